// Stand-in for the builder of Play Billing's billing-event details (outside code, not rebuilt).
package com.google.android.gms.internal.play_billing;

public class L1_2 extends MessageBuilder {
    public L1_2(N1_2 details) {
        super(details);
    }
}
