// Stand-in for the Flutter engine's key-event channel (outside code, not rebuilt): a is its message
// channel; with no engine behind it, a sent message gets no reply.
package l1;

public class b_2 {
    public final Channel a = new Channel();

    public static class Channel {
        public void f(Object message, Object reply) {
        }
    }
}
