// Stand-in for the builder of Play Billing's billing-event message (outside code, not rebuilt).
package com.google.android.gms.internal.play_billing;

public class w1_2 extends MessageBuilder {
    public w1_2(x1_2 event) {
        super(event);
    }
}
