// Stand-in for AppCompat's resource loader (AndroidX internals): a(context, id) loads a drawable.
package g;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class a_2 {
    public static Drawable a(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
