// Stand-in for Play Billing's billing-result message (outside code, not rebuilt).
package com.google.android.gms.internal.play_billing;

public class B1_2 {
    public static Builder s() {
        return new Builder();
    }

    public static void u(B1_2 result, String debugMessage) {
    }

    public static class Builder extends MessageBuilder {
        Builder() {
            super(new B1_2());
        }

        public void f(int responseCode) {
        }
    }
}
