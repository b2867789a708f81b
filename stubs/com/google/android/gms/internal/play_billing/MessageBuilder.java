// Stand-in for the protobuf-lite builder of Play Billing's logging messages (outside code, not rebuilt):
// h is the message being built, c() readies it for a change, a() builds it.
package com.google.android.gms.internal.play_billing;

public class MessageBuilder {
    public final Object h;

    public MessageBuilder(Object message) {
        this.h = message;
    }

    public void c() {
    }

    public Object a() {
        return h;
    }
}
