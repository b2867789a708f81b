// Stand-in for AndroidX's saved-state registry (AndroidX internals, not rebuilt): a owner, c lock,
// d providers by key, e attached, f restored bundle, g restored, h may still change state.
package V;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class b_2 {
    public Object a;
    public final Object c = new Object();
    public final Map<String, U.d_2> d = new HashMap<>();
    public boolean e;
    public Bundle f;
    public boolean g;
    public boolean h = true;

    public void a() {
        e = true;
    }
}
