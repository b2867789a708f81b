// Stand-in for RecyclerView's layout params (AndroidX internals, not rebuilt): a holds the decoration insets.
package T;

import android.graphics.Rect;
import android.view.ViewGroup;

public class w extends ViewGroup.MarginLayoutParams {
    public final Rect a = new Rect();

    public w(int width, int height) {
        super(width, height);
    }
}
