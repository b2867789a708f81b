// Stand-in for library classes that the optimizer merged into one (outside code, not rebuilt): app metadata, a
// datatransport transport, a styled-attributes reader (h: the TypedArray), a keyboard-state holder (i).
package G0;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class b_2 {
    public Object h;
    public Object i;

    public b_2(s0.i_2 context, p0.b_2 encoding, g_2 transformer, s0.o_2 runtime) {
    }

    public b_2(String libraryPath, String throttleThreshold, String nativeLibraryDir) {
    }

    private b_2(TypedArray attributes) {
        this.h = attributes;
    }

    public static b_2 F(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        return new b_2(context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    public ColorStateList x(int index) {
        return ((TypedArray) h).getColorStateList(index);
    }

    public void I() {
        ((TypedArray) h).recycle();
    }
}
