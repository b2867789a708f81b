/*
 * Tests the full-screen gate activity's screens and what each button does. The screens covered are
 * missing Anki, the card lock, retrigger, completion, phrase, time bank and cooldown. Each test
 * installs fake packages with launcher activities and builds the gate intent as the service would,
 * then finds views by the start of their text. The checks cover the next started activity, the
 * service's static lease maps and the unlock history in the preferences. setUp clears the static
 * lease state and the service instance, because they outlive any single activity or test.
 */
package com.velvoro.ixranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OverlayActivityTest {
    private static final String FEED = "com.example.feed";
    private static final String ANKI = "com.ichi2.anki";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("IxranexPrefs", 0);
        IxranexAccessibilityService.leaseDurations.clear();
        IxranexAccessibilityService.leasedPackages.clear();
        IxranexAccessibilityService.leaseStartTimes.clear();
        IxranexAccessibilityService.instance = null;
        install(FEED, "Feed");
    }

    /**
     * Installs a package with a label and a launcher activity, so launch intents for it resolve
     * and its name can appear in the screen text.
     */
    private void install(String pkg, String label) throws Exception {
        PackageManager pm = app.getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    /** The intent as the service's gate builds it. */
    private static Intent gate(String mode, int cards, int minutes) {
        return new Intent(RuntimeEnvironment.getApplication(), OverlayActivity.class)
                .putExtra("target_package", FEED).putExtra("anki_mode_type", mode)
                .putExtra("card_target", cards).putExtra("session_minutes", minutes)
                .putExtra("is_supercharged", false);
    }

    private static ActivityController<OverlayActivity> open(Intent intent) {
        return Robolectric.buildActivity(OverlayActivity.class, intent).setup();
    }

    /**
     * Searches the view tree depth-first and returns the first TextView whose text starts with the
     * prefix, or null if none does.
     */
    private static TextView find(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static TextView find(OverlayActivity activity, String prefix) {
        TextView view = find(activity.findViewById(android.R.id.content), prefix);
        assertNotNull("no view with text " + prefix, view);
        return view;
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The service is only created, not connected, and is published through the static instance
     * field, which is where the activity finds it to start a session.
     */
    private IxranexAccessibilityService connectService() {
        IxranexAccessibilityService service = Robolectric.buildService(IxranexAccessibilityService.class).create().get();
        IxranexAccessibilityService.instance = service;
        return service;
    }

    /**
     * The history is a JSON array of strings, and each string holds one JSON object. The last
     * entry is the newest unlock.
     */
    private JSONObject lastUnlock() throws Exception {
        JSONArray history = new JSONArray(prefs.getString("unlock_history", "[]"));
        return new JSONObject(history.getString(history.length() - 1));
    }

    @Test
    public void missingScreenOffersTheStoreAndCloses() {
        // No Anki package is installed here, so the gate shows the install screen instead of a
        // lock.
        OverlayActivity activity = open(gate(null, 3, 15)).get();
        find(activity, "AnkiDroid Required");
        find(activity, "Install AnkiDroid to unlock Feed");

        find(activity, "Get AnkiDroid on Play Store").performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ichi2.anki", store.getDataString());

        find(activity, "Close App").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockScreenStartsTheCountedAnkiSession() throws Exception {
        install(ANKI, "AnkiDroid");
        IxranexAccessibilityService service = connectService();
        OverlayActivity activity = open(gate(null, 7, 12).putExtra("smart_label", "High 62")).get();
        find(activity, "App Locked");
        find(activity, "Review 7 cards to unlock Feed for 12 mins.");
        find(activity, "⚡ High 62 · 12 mins");

        find(activity, "Start Review (7 Cards)").performClick();
        // Starting the review hands the card target and the target package to the service,
        // launches Anki and closes the gate.
        assertTrue(service.sessionActive);
        assertEquals(7, service.cardTarget);
        assertEquals(FEED, service.targetPackage);
        assertEquals(ANKI, nextStarted().getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void retriggerLockScreenInAnUnknownMode() throws Exception {
        install(ANKI, "AnkiDroid");
        // An unrecognised friction mode still shows the card lock. The retrigger flag switches it
        // to the "Time Expired" wording.
        prefs.edit().putString("friction_mode", "other").apply();
        OverlayActivity activity = open(gate(null, 4, 9).putExtra("is_retrigger", true)).get();
        find(activity, "Time Expired");
        find(activity, "Review 4 cards for +9 mins of Feed.");
    }

    @Test
    public void completionGrantsTheLeaseRecordsTheUnlockAndReturns() throws Exception {
        install(ANKI, "AnkiDroid");
        OverlayActivity activity = open(gate("completion", 5, 10)).get();
        find(activity, "+5 cards reviewed · 10 mins granted");

        // The 10 minutes granted become a lease of 600,000 ms.
        assertEquals(Long.valueOf(600_000L), IxranexAccessibilityService.leaseDurations.get(FEED));
        assertTrue(IxranexAccessibilityService.leasedPackages.contains(FEED));
        assertEquals(1, prefs.getInt("unlock_count", 0));
        assertEquals("anki", lastUnlock().getString("mode"));
        assertEquals(FEED, lastUnlock().getString("packageName"));

        // The target app is relaunched only after a delay, so the clock is advanced 1.2 s first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(FEED, nextStarted().getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phraseStepRunsToItsEndThenUnlocks() throws Exception {
        install(ANKI, "AnkiDroid");
        prefs.edit().putString("friction_mode", "phrase")
                .putStringSet("phrases", new HashSet<>(Arrays.asList("My own reason"))).apply();
        OverlayActivity activity = open(gate(null, 3, 8)).get();
        find(activity, "“My own reason”");

        // With one custom phrase, the first acknowledgement moves on to another phrase that starts
        // with "I " and grants nothing yet.
        find(activity, "I acknowledge").performClick();
        find(activity, "“I ");
        assertFalse(IxranexAccessibilityService.leasedPackages.contains(FEED));

        find(activity, "I acknowledge").performClick();
        // The second acknowledgement unlocks for the gate's 8 minutes, which is 480,000 ms.
        assertEquals(Long.valueOf(480_000L), IxranexAccessibilityService.leaseDurations.get(FEED));
        assertEquals("phrase", lastUnlock().getString("mode"));
        assertEquals(FEED, nextStarted().getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyTimeBankStartsAFiveCardSession() throws Exception {
        install(ANKI, "AnkiDroid");
        IxranexAccessibilityService service = connectService();
        prefs.edit().putString("friction_mode", "time_bank").putInt("anki_card_seconds", 30).apply();
        OverlayActivity activity = open(gate(null, 3, 15)).get();
        find(activity, "Time Bank Empty");
        find(activity, "No minutes remaining in Time Bank.\nReview flashcards (1 card = 30s) to earn time for Feed.");

        // The empty-bank button starts a session with a target of 5 cards, whatever card target
        // the gate intent carried.
        find(activity, "Review 5 Flashcards (+5 mins)").performClick();
        assertTrue(service.sessionActive);
        assertEquals(5, service.cardTarget);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeBankWithBalanceContinuesAsATimeBankUnlock() throws Exception {
        install(ANKI, "AnkiDroid");
        install("com.example.focus", "Focus");
        // A balance of 61 seconds is shown as 2 minutes, so a started minute counts as a whole
        // one. Of the two focus packages, only the installed one is expected to get a row.
        prefs.edit().putString("friction_mode", "time_bank").putLong("time_bank_balance_seconds", 61)
                .putStringSet("focus_packages", new HashSet<>(Arrays.asList("com.example.focus", "com.example.gone"))).apply();
        OverlayActivity activity = open(gate(null, 3, 15)).get();
        find(activity, "Time Bank Active");
        find(activity, "2 minutes available in Time Bank.");

        ((View) find(activity, "Focus").getParent()).performClick();
        assertEquals("com.example.focus", nextStarted().getComponent().getPackageName());

        find(activity, "Continue to Feed").performClick();
        assertEquals("time_bank", lastUnlock().getString("mode"));
        assertTrue(IxranexAccessibilityService.leasedPackages.contains(FEED));
        assertEquals(FEED, nextStarted().getComponent().getPackageName());
    }

    @Test
    public void cooldownScreenSendsToAnki() throws Exception {
        install(ANKI, "AnkiDroid");
        prefs.edit().putString("friction_mode", "time_bank").apply();
        // The cooldown ends 125 s from now, about 02:05. Time passes before the screen renders, so
        // only the "02:0" prefix is checked.
        Intent intent = gate(null, 3, 15).putExtra("cooldown_end_time_ms", System.currentTimeMillis() + 125_000L);
        OverlayActivity activity = open(intent).get();
        find(activity, "Productive Cooldown Break");
        find(activity, "⏳ 02:0");

        find(activity, "Study Anki to Clear Cooldown").performClick();
        assertEquals(ANKI, nextStarted().getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onStopFinishesOnlyWhileTheScreenIsOn() throws Exception {
        install(ANKI, "AnkiDroid");
        PowerManager power = app.getSystemService(PowerManager.class);
        shadowOf(power).setIsInteractive(false);
        ActivityController<OverlayActivity> dark = open(gate(null, 3, 15));
        // With the screen off, stopping does not finish the gate, but the static visibility flag
        // is still cleared.
        dark.pause().stop();
        assertFalse(dark.get().isFinishing());
        assertFalse(OverlayActivity.overlayVisible);

        shadowOf(power).setIsInteractive(true);
        ActivityController<OverlayActivity> lit = open(gate(null, 3, 15));
        assertTrue(OverlayActivity.overlayVisible);
        lit.pause().stop();
        // With the screen on, leaving the gate finishes it.
        assertTrue(lit.get().isFinishing());
    }
}
