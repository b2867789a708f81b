// Stand-in for Play Billing's delegation-request parameters message (outside code, not rebuilt).
package com.google.android.gms.internal.play_billing;

public class h1 {
    /** The serialized message; the stand-in holds no fields. */
    public byte[] b() {
        return new byte[0];
    }
}
