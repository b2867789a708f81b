// Stand-in for Play Billing's delegation-request metadata message (outside code, not rebuilt).
package com.google.android.gms.internal.play_billing;

public class n0_2 {
    public static G0_2 r() {
        return new G0_2(new n0_2());
    }

    public static void s(n0_2 metadata, String versionCode) {
    }

    public static void t(n0_2 metadata, String packageName) {
    }

    public static void u(n0_2 metadata) {
    }

    public static void v(n0_2 metadata) {
    }

    public static void w(n0_2 metadata) {
    }

    /** The serialized message; the stand-in holds no fields. */
    public byte[] b() {
        return new byte[0];
    }
}
