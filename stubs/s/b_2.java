// Stand-in for androidx.core FileProvider's path strategy (outside code): the authority and its named roots.
package s;

import java.util.HashMap;

public final class b_2 {
    public final String a;
    public final HashMap b = new HashMap();

    public b_2(String authority) {
        this.a = authority;
    }
}
