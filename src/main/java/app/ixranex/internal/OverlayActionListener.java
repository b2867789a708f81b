/*
 * Turns a tap on an overlay button into one of eight actions, chosen by the integer given at
 * construction. Values 0 to 6 act on the OverlayActivity: they open Anki's store listing, close
 * the overlay with a fade, launch Anki and close, or advance to the next step, and most of them
 * vibrate first. Any other value makes the accessibility service drop its progress overlay and go
 * to the home screen. The stored context is cast separately in each branch.
 */
package app.ixranex.internal;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.velvoro.ixranex.IxranexAccessibilityService;
import com.velvoro.ixranex.OverlayActivity;

/** Click handler for the overlay's buttons and for the Quit button of the service's Anki progress overlay. */
public final class OverlayActionListener implements View.OnClickListener {
    /**
     * Fixed at construction, so a given listener instance runs the same branch on every tap.
     */
    public final int action;
    public final ContextWrapper context;

    /**
     * action picks the branch: 0 to 6 need context to be an OverlayActivity, and any other value
     * needs the IxranexAccessibilityService, or the cast throws ClassCastException.
     */
    public OverlayActionListener(ContextWrapper context, int action) {
        this.action = action;
        this.context = context;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                Context overlay = (OverlayActivity) context;
                // Open Anki's store page, falling back to the web store when no market app is installed
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.ichi2.anki"));
                    // FLAG_ACTIVITY_NEW_TASK opens the store in its own task instead of stacking
                    // it onto the overlay's task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    overlay.startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.ichi2.anki"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    overlay.startActivity(intent);
                }
                return;
            }
            case 1: {
                Activity overlay = (OverlayActivity) context;
                overlay.finish();
                // Called after finish so that the closing transition uses fades.
                overlay.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            }
            case 2: {
                OverlayActivity overlay = (OverlayActivity) context;
                overlay.vibrate();
                Intent launchIntent = overlay.getPackageManager()
                        .getLaunchIntentForPackage("com.ichi2.anki");
                // getLaunchIntentForPackage returns null when Anki is not installed or has no
                // launcher entry. In that case nothing starts, but the overlay still finishes
                // below.
                if (launchIntent != null) {
                    // CLEAR_TOP together with NEW_TASK brings an existing Anki task forward at its
                    // launcher activity instead of stacking a new copy.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    overlay.startActivity(launchIntent);
                }
                overlay.finish();
                return;
            }
            case 3: {
                OverlayActivity overlay = (OverlayActivity) context;
                overlay.vibrate();
                overlay.showNextStep();
                return;
            }
            // Runs exactly the steps of case 2, so a change to how Anki is launched must be made
            // in both places.
            case 4: {
                OverlayActivity overlay = (OverlayActivity) context;
                overlay.vibrate();
                Intent launchIntent = overlay.getPackageManager()
                        .getLaunchIntentForPackage("com.ichi2.anki");
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    overlay.startActivity(launchIntent);
                }
                overlay.finish();
                return;
            }
            case 5: {
                OverlayActivity overlay = (OverlayActivity) context;
                overlay.vibrate();
                overlay.showNextStep();
                return;
            }
            // Advances like cases 3 and 5, but skips the vibration.
            case 6: {
                OverlayActivity overlay = (OverlayActivity) context;
                overlay.showNextStep();
                return;
            }
            default: {
                IxranexAccessibilityService service = (IxranexAccessibilityService) context;
                Log.d("IxranexAccessibilityService", "User tapped Quit on Anki progress overlay");
                // The progress overlay is dismissed first. Then GLOBAL_ACTION_HOME sends the user
                // to the home screen, as a Home key press would.
                service.dismissProgressOverlay();
                service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
                return;
            }
        }
    }
}
