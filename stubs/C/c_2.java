// Stand-in for an AndroidX view-compat helper (AndroidX internals, not rebuilt).
package C;

import android.view.View;

public final class c_2 {
    public static void n(View view) {
    }
}
