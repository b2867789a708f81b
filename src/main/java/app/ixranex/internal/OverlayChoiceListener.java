/*
 * Handles the choices an overlay offers for one package: start an Anki session, open the app
 * directly, or open it while recording a time-bank unlock. The value 0 starts the session, 1 opens
 * the app, and any other value takes the time-bank path. Every path vibrates first.
 */
package app.ixranex.internal;

import android.view.View;

import com.velvoro.ixranex.OverlayActivity;

import app.session.util.AnkiSessionHelper;

public final class OverlayChoiceListener implements View.OnClickListener {
    public final int action;
    public final OverlayActivity activity;
    public final String packageName;

    public OverlayChoiceListener(int action, OverlayActivity activity, String packageName) {
        this.action = action;
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0: startSession(this.activity, this.packageName, view); return;
            case 1: openApp(this.activity, this.packageName, view); return;
            default: openAppWithTimeBank(this.activity, this.packageName, view); return;
        }
    }

    /**
     * The unlock is recorded under the "time_bank" tag before the app is launched.
     */
    private static void openAppWithTimeBank(final OverlayActivity activity, String packageName, View view) {
        activity.vibrate();
        activity.recordUnlock(packageName, "time_bank");
        activity.launchApp(packageName);
    }

    private static void startSession(final OverlayActivity activity, final String packageName, View view) {
        activity.vibrate();
        // A null package becomes "" so startAnkiSession never receives null. 5 fills the slot that
        // OverlayDismissListener fills with its requestCode. The overlay closes as soon as the
        // session call returns.
        AnkiSessionHelper.startAnkiSession(5, activity, packageName == null ? "" : packageName);
        activity.finish();
    }

    /**
     * Unlike openAppWithTimeBank, no unlock is recorded.
     */
    private static void openApp(final OverlayActivity activity, final String packageName, View view) {
        activity.vibrate();
        activity.launchApp(packageName);
    }
}
