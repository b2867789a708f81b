// Stand-in for Play Billing's second billing-event message (outside code, not rebuilt): t() is its details.
package com.google.android.gms.internal.play_billing;

public class z1_2 {
    public y1_2 l() {
        return new y1_2(new z1_2());
    }

    public N1_2 t() {
        return new N1_2();
    }

    public static void w(z1_2 event, N1_2 details) {
    }
}
