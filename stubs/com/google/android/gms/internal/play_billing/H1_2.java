// Stand-in for Play Billing's logging metadata message (outside code, not rebuilt).
package com.google.android.gms.internal.play_billing;

public class H1_2 {
    public G1_2 l() {
        return new G1_2(new H1_2());
    }

    public static void E(H1_2 metadata, int status) {
    }
}
