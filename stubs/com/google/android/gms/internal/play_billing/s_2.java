// Stand-in for Play Billing's internal logger (outside code, not rebuilt): h and i log a warning.
package com.google.android.gms.internal.play_billing;

import android.util.Log;

public final class s_2 {
    public static void h(String tag, String message) {
        Log.w(tag, message);
    }

    public static void i(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }
}
