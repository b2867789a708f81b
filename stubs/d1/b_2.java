// Stand-in for the Flutter engine's binary messenger (outside code, not rebuilt). Channels register
// their handler under a name; the UI's side sends a MethodCall to a channel by name and gets the
// reply through its own result callback: success, error or not-implemented.
package d1;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
    private final Map<String, m1.n_2> handlers = new HashMap<>();

    public void setHandler(String channel, m1.n_2 handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Sends a call to the named channel; a channel with no handler answers not-implemented. */
    public void send(String channel, l1.g_2 call, Z0.m_2 result) {
        m1.n_2 handler = handlers.get(channel);
        if (handler == null) {
            result.b();
        } else {
            handler.m(call, result);
        }
    }
}
