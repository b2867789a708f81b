/*
 * Dismiss listener that keeps the request code, activity and package name it will need at tap
 * time.
 */
package app.ixranex.internal;

import android.view.View;

import com.velvoro.ixranex.OverlayActivity;

import app.session.util.AnkiSessionHelper;

/** Starts an Anki session for the package, if there is one, then closes the overlay. */
public final class OverlayDismissListener implements View.OnClickListener {
    public final String packageName;
    public final OverlayActivity activity;
    public final int requestCode;

    public OverlayDismissListener(int requestCode, OverlayActivity activity, String packageName) {
        this.packageName = packageName;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // A null package skips the session call entirely, where OverlayChoiceListener would pass
        // "" instead. The overlay closes either way.
        if (this.packageName != null) {
            AnkiSessionHelper.startAnkiSession(this.requestCode, this.activity, this.packageName);
        }
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
