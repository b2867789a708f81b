// Stand-in for Play Billing's log event message (outside code, not rebuilt).
package com.google.android.gms.internal.play_billing;

/**
 * Every setter here ignores its arguments, unlike Play Billing's real message, which stores them
 * in the event.
 */
public class P1_2 {
    public static Builder t() {
        return new Builder();
    }

    public static void r(P1_2 event, V1 load) {
    }

    public static void s(P1_2 event, W1_2 value) {
    }

    public static void u(P1_2 event, x1_2 billing) {
    }

    public static void v(P1_2 event, z1_2 billing) {
    }

    public static void w(P1_2 event, C1_2 purchase) {
    }

    public static void x(P1_2 event, F1_2 api) {
    }

    public static class Builder extends MessageBuilder {
        Builder() {
            super(new P1_2());
        }

        public void e(H1_2 metadata) {
        }
    }
}
