// Stand-in for Play Billing's telemetry-event message (outside code, not rebuilt).
package com.google.android.gms.internal.play_billing;

public class T1_2 {
}
