/*
 * Runs one of three periodic checks for the accessibility service, chosen by mode, and reposts
 * itself on the matching handler while that loop's flag on the service stays set. Mode 0 watches
 * how long an app without a lease has been tracked and posts a task once a configurable threshold
 * passes. Mode 1 counts down the active app's session lease each second and relocks the app when
 * the lease runs out. Any other mode refreshes the overlay every 15 seconds. All state lives in
 * fields of the service, so these loops and the service read and write it directly.
 */
package app.ixranex.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import com.velvoro.ixranex.IxranexAccessibilityService;

import app.dispatch.TaskRunnable;
import kotlin.jvm.internal.Intrinsics;
import app.session.util.AnkiSessionHelper;

import java.util.LinkedHashMap;

public final class AccessibilityTickRunnable implements Runnable {
    public final int mode;
    public final IxranexAccessibilityService service;

    public AccessibilityTickRunnable(IxranexAccessibilityService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        IxranexAccessibilityService service = this.service;
        boolean active = true;
        // Default repost interval of 5 s, used only by mode 0; the other modes overwrite it before
        // posting.
        long delayMs = 5000;

        switch (mode) {
            case 0: {
                // Nothing is checked while no package is tracked or tracking is suspended, but the
                // loop still reposts below.
                if (service.leakPackage.length() != 0 && !service.leakageSuspended) {
                    SharedPreferences prefs = service.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE);
                    if (prefs.getBoolean("leakage_detection_enabled", true)) {
                        // A package that is leased, blocked or exempt is not tracked, so the else
                        // branch clears its tracking instead.
                        if (!IxranexAccessibilityService.leasedPackages.contains(service.leakPackage) &&
                            !service.blockedPackages.contains(service.leakPackage) &&
                            !service.exemptPackages.contains(service.leakPackage) &&
                            !service.isExempt(service.leakPackage)) {
                            long now = System.currentTimeMillis();
                            // The threshold is read in seconds with a default of 120, giving
                            // 120000 ms; multiplying by a long keeps large values from overflowing
                            // int.
                            long limitMs = prefs.getInt("leakage_threshold_seconds", 120) * 1000L;
                            Long pauseUntil = (Long) service.snoozedUntil.get(service.leakPackage);
                            // The task is posted only once any snooze has passed (a missing entry
                            // counts as 0), tracking has a start time, and the elapsed time
                            // reaches the limit; e.g. a start 125 s ago qualifies under the 120 s
                            // default.
                            if (now >= (pauseUntil != null ? pauseUntil.longValue() : 0L) &&
                                service.leakageStart > 0 &&
                                now - service.leakageStart >= limitMs) {
                                String pkg = service.leakPackage;
                                // The task is posted to the main handler rather than run on this
                                // tick's handler.
                                service.mainHandler.post(new TaskRunnable(service, 3, pkg));
                            }
                        } else {
                            service.leakPackage = "";
                            service.leakageStart = 0L;
                            service.resetLeakage();
                        }
                    }
                }
                // Rescheduling stops once leakageTicker is null, which ends this loop after the
                // current run.
                if (service.leakageTicker != null) {
                    service.tickHandler.postDelayed(this, delayMs);
                }
                return;
            }
            case 1: {
                SharedPreferences prefs = service.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE);
                String activePackage = service.activePackage;
                // With no active package, or one no longer in the allowed set, all session UI is
                // removed.
                if (activePackage.length() == 0 || !IxranexAccessibilityService.leasedPackages.contains(activePackage)) {
                    service.clearOverlay();
                    service.removePill();
                    service.hidePill();
                } else {
                    LinkedHashMap leases = IxranexAccessibilityService.leaseDurations;
                    Long storedRemaining = (Long) leases.get(activePackage);
                    // A missing lease reads as 0, so it expires on this tick; e.g. 1500 ms left
                    // becomes 500, while 800 becomes -200 and is clamped to 0.
                    long remaining = (storedRemaining != null ? storedRemaining.longValue() : 0L) - 1000;
                    long newRemaining = remaining < 0 ? 0L : remaining;
                    leases.put(activePackage, newRemaining);

                    boolean enabled = prefs.getBoolean("wind_down_warning_enabled", true);
                    // Integer division rounds down, so 59999 ms shows as 59 s.
                    long seconds = newRemaining / 1000;

                    // Expiry tears down the session UI and state before it revokes the lease and
                    // shows the relock overlay, so the next tick finds no active package.
                    if (newRemaining <= 0) {
                        leases.remove(activePackage);
                        service.removePill();
                        service.hidePill();
                        service.activePackage = "";
                        service.clearOverlay();
                        AnkiSessionHelper.revokeSessionLease(activePackage);
                        Log.d("IxranexAccessibilityService", "Session expired for " + activePackage + "! Triggering in-app relock overlay...");
                        IxranexAccessibilityService.showRelockOverlay(service, activePackage, true, 12);
                    } else if (Intrinsics.areEqual(service.currentPackage, activePackage)) {
                        service.warningSeconds = (enabled && seconds <= 60) ? Long.valueOf(seconds) : null;
                        service.updateOverlay(false);
                    } else {
                        // When the session app is in the background, a wind-down pill is shown
                        // only in the final 60 seconds; otherwise any pill is removed.
                        if (enabled && seconds <= 60) {
                            WindDownPillTask task = new WindDownPillTask(service, activePackage, seconds);
                            // The pill task runs on the main thread: directly when this tick is
                            // already on it, otherwise through mainHandler.
                            if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                                task.run();
                            } else {
                                service.mainHandler.post(task);
                            }
                        } else {
                            service.removePill();
                        }
                    }
                }
                // The countdown repeats every 1000 ms while sessionTicking stays true, so each
                // tick subtracts exactly one second.
                if (service.sessionTicking) {
                    delayMs = 1000;
                    service.sessionHandler.postDelayed(this, delayMs);
                }
                return;
            }
            default: {
                // With no foreground package the overlay loop stops: pillTicker is cleared and
                // nothing is reposted.
                if (service.currentPackage.length() == 0) {
                    active = false;
                }
                if (!active) {
                    service.pillTicker = null;
                } else {
                    service.updateOverlay(true);
                    // The overlay refresh reposts every 15 s while pillTicker is set.
                    if (service.pillTicker != null) {
                        delayMs = 15000;
                        service.pillHandler.postDelayed(this, delayMs);
                    }
                }
                return;
            }
        }
    }
}
