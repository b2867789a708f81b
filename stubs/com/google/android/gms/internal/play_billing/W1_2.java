// Stand-in for Play Billing's logged-value message (outside code, not rebuilt).
package com.google.android.gms.internal.play_billing;

public class W1_2 {
}
