// Stand-in for AndroidX window's insets reader (AndroidX internals, not rebuilt): the window insets of an activity.
package i0;

import android.app.Activity;

public class a_2 {
    public static final a_2 a = new a_2();

    public B.e0_2 a(Activity activity) {
        return new B.e0_2();
    }
}
