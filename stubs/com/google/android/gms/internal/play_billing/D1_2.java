// Stand-in for Play Billing's logged broadcast actions (outside code, not rebuilt).
package com.google.android.gms.internal.play_billing;

public enum D1_2 {
    BROADCAST_ACTION_UNSPECIFIED,
    IN_APP_BILLING_RESULT_UPDATE_ACTION
}
