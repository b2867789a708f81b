// Stand-in for AppCompat's drawable utilities (AndroidX internals, not rebuilt): a is an empty inset
// rectangle, c(value, fallback) a tint mode.
package k;

import android.graphics.PorterDuff;
import android.graphics.Rect;

public final class x_2 {
    public static final Rect a = new Rect();

    public static PorterDuff.Mode c(int value, PorterDuff.Mode fallback) {
        return fallback;
    }
}
