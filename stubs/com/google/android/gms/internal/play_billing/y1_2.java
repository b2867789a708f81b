// Stand-in for the builder of Play Billing's second billing-event message (outside code, not rebuilt).
package com.google.android.gms.internal.play_billing;

public class y1_2 extends MessageBuilder {
    public y1_2(z1_2 event) {
        super(event);
    }
}
