// Stand-in for AndroidX's window compat by API level (AndroidX internals): d and e let the window's
// content go under the system bars when they are hidden.
package B;

import android.view.Window;

public final class F_2 {
    public static void d(Window window, boolean hide) {
        window.setDecorFitsSystemWindows(!hide);
    }

    public static void e(Window window, boolean hide) {
        window.setDecorFitsSystemWindows(!hide);
    }
}
