// Stand-in for the Flutter embedding's keyboard manager (outside code): h maps pressed keys.
package b1;

import java.util.HashMap;
import java.util.Map;

public class v_2 {
    public final Map<Object, Object> h = new HashMap<>();
}
