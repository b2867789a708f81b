// Stand-in for Play Billing's billing-event message (outside code, not rebuilt): w() is its details.
package com.google.android.gms.internal.play_billing;

public class x1_2 {
    public w1_2 l() {
        return new w1_2(new x1_2());
    }

    public N1_2 w() {
        return new N1_2();
    }

    public static void r(x1_2 event, N1_2 details) {
    }
}
