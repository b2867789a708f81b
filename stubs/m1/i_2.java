// Stand-in for the Flutter engine's MethodChannel (outside code, not rebuilt): a named channel on a
// messenger; b(handler) sets the handler that answers the calls sent to that name.
package m1;

public final class i_2 {
    public final d1.b_2 messenger;
    public final String name;
    public final l_2 codec;

    public i_2(d1.b_2 messenger, String name, l_2 codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void b(n_2 handler) {
        messenger.setHandler(name, handler);
    }
}
