/*
 * Acts on one package from the accessibility service: mode 0 gates it, mode 1 whitelists it, and
 * any other mode snoozes it. The first two modes rewrite both string sets in the IxranexPrefs
 * preferences so the package ends up in one set and is removed from the other, then make the
 * service reload its lists. Every mode clears the service's last-package record and refreshes its
 * state before removing the overlay.
 */
package app.ixranex.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.view.View;

import com.velvoro.ixranex.IxranexAccessibilityService;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import app.session.util.AnkiSessionHelper;

/** Moves a package onto the gated list or the whitelist, or skips its gate for an hour. */
public final class PackageListToggleListener implements View.OnClickListener {
    public final int mode;
    public final IxranexAccessibilityService service;
    public final String packageName;

    public PackageListToggleListener(IxranexAccessibilityService service, String packageName, int mode) {
        this.mode = mode;
        this.service = service;
        this.packageName = packageName;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Serves both as the default for getStringSet and as the fallback when it still returns
        // null.
        Set<String> emptySet = Collections.emptySet();
        switch (mode) {
            case 0: {
                SharedPreferences prefs = service.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE);
                Set<String> storedGated = prefs.getStringSet("gated_packages", emptySet);
                // The set returned by getStringSet must not be modified in place, so it is copied
                // into a LinkedHashSet, which keeps insertion order. Adding a package that is
                // already present changes nothing.
                Set<String> gated = new LinkedHashSet<>(storedGated == null ? emptySet : storedGated);
                gated.add(packageName);
                Set<String> storedWhitelist = prefs.getStringSet("whitelist_packages", emptySet);
                Set<String> whitelist = new LinkedHashSet<>(storedWhitelist != null ? storedWhitelist : emptySet);
                whitelist.remove(packageName);
                // Both sets go through one editor, so apply stores them together. apply writes to
                // disk asynchronously, and the in-memory values are updated before
                // reloadPackageLists runs.
                prefs.edit().putStringSet("gated_packages", gated)
                        .putStringSet("whitelist_packages", whitelist).apply();
                service.reloadPackageLists();
                // Resetting lastPackage to "" and lastPackageTime to 0 discards the service's
                // record of the last package before refreshState runs.
                service.lastPackage = "";
                service.lastPackageTime = 0L;
                service.refreshState();
                service.removeOverlay();
                // Revokes any session lease for the newly gated package before the gate overlay is
                // shown for it. false and 14 are passed as they stand.
                AnkiSessionHelper.revokeSessionLease(packageName);
                IxranexAccessibilityService.showGateOverlay(service, packageName, false, 14);
                return;
            }
            case 1: {
                SharedPreferences prefs = service.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE);
                Set<String> storedWhitelist = prefs.getStringSet("whitelist_packages", emptySet);
                Set<String> whitelist = new LinkedHashSet<>(storedWhitelist == null ? emptySet : storedWhitelist);
                whitelist.add(packageName);
                Set<String> storedGated = prefs.getStringSet("gated_packages", emptySet);
                Set<String> gated = new LinkedHashSet<>(storedGated != null ? storedGated : emptySet);
                gated.remove(packageName);
                prefs.edit().putStringSet("whitelist_packages", whitelist)
                        .putStringSet("gated_packages", gated).apply();
                service.reloadPackageLists();
                service.lastPackage = "";
                service.lastPackageTime = 0L;
                service.refreshState();
                service.removeOverlay();
                return;
            }
            default: {
                // skip the gate for this package for one hour
                service.snoozedUntil.put(packageName, System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS);
                service.lastPackage = "";
                service.lastPackageTime = 0L;
                service.refreshState();
                service.removeOverlay();
                return;
            }
        }
    }
}
