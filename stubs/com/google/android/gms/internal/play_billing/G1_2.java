// Stand-in for the builder of Play Billing's logging metadata (outside code, not rebuilt): g sets a delay.
package com.google.android.gms.internal.play_billing;

public class G1_2 extends MessageBuilder {
    public G1_2(H1_2 metadata) {
        super(metadata);
    }

    public void g(long delayMs) {
    }
}
