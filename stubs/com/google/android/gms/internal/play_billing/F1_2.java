// Stand-in for Play Billing's API-event message (outside code, not rebuilt).
package com.google.android.gms.internal.play_billing;

public class F1_2 {
    public static MessageBuilder r() {
        return new MessageBuilder(new F1_2());
    }

    public static void s(F1_2 event, D1_2 action) {
    }

    public static void t(F1_2 event, B1_2 result) {
    }

    public static void u(F1_2 event) {
    }

    public static void v(F1_2 event, T1_2 telemetry) {
    }

    public static void w(F1_2 event, int type) {
    }
}
