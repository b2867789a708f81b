// Stand-in for Play Billing's purchase-event message (outside code, not rebuilt).
package com.google.android.gms.internal.play_billing;

public class C1_2 {
}
