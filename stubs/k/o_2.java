// Stand-in for AppCompat's drawable tinting (AndroidX internals, not rebuilt).
package k;

import android.graphics.drawable.Drawable;

public final class o_2 {
    public static void c(Drawable drawable, i0_2 tint, int[] state) {
    }
}
