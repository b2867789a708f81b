// Stand-in for Play Billing's load-event message (outside code, not rebuilt).
package com.google.android.gms.internal.play_billing;

public class V1 {
}
