// Stand-in for the datatransport runtime (outside code, not rebuilt): no transport is on this device,
// so its factories support no encoding.
package s0;

import android.content.Context;
import java.util.Collections;
import java.util.Set;

public class o_2 {
    private static o_2 instance;

    public static void b(Context context) {
        if (instance == null) {
            instance = new o_2();
        }
    }

    public static o_2 a() {
        if (instance == null) {
            throw new IllegalStateException("Not initialized!");
        }
        return instance;
    }

    public Factory c(q0.a_2 destination) {
        return new Factory(new i_2(), this);
    }

    /** A transport factory: h its context, i the encodings it supports, j its runtime. */
    public static class Factory {
        public final Object h;
        public final Set<Object> i = Collections.emptySet();
        public final Object j;

        Factory(i_2 context, o_2 runtime) {
            this.h = context;
            this.j = runtime;
        }
    }
}
