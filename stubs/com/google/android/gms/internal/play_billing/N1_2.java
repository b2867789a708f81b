// Stand-in for Play Billing's billing-event details message (outside code, not rebuilt).
package com.google.android.gms.internal.play_billing;

public class N1_2 {
    public L1_2 l() {
        return new L1_2(new N1_2());
    }

    public static void s(N1_2 details, boolean flag) {
    }
}
