// Stand-in for Play Billing's event logger (outside code, not rebuilt): it keeps the events it is given, with their codes.
package E0;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    public final List<Object> events = new ArrayList<>();

    public void E(Object event, int code) {
        events.add(event);
        events.add(code);
    }
}
