// Stand-in for the protobuf-lite builder of Play Billing's delegation metadata (outside code, not rebuilt).
package com.google.android.gms.internal.play_billing;

public class G0_2 extends MessageBuilder {
    G0_2(n0_2 message) {
        super(message);
    }
}
