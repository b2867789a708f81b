/*
 * Tests that the accessibility service reacts correctly to foreground-window and click events. It
 * must gate listed apps, let exempt apps through, count down leases and warn when an unlisted app
 * is used too long. It must also count Anki answers and save where the usage pill is dragged. Each
 * test writes settings to the shared preferences, then feeds the service synthetic events through
 * the helpers below. After each event the main looper is idled, so any work the service posts runs
 * before the assertions read its fields or the next started activity.
 */
package com.velvoro.ixranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;
import app.session.util.AnkiSessionHelper;
import java.util.Calendar;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityServiceTest {
    /**
     * SOCIAL is the only gated package set in setUp, and NEWS is never gated. Switching to NEWS is
     * therefore the neutral way to take SOCIAL out of the foreground.
     */
    private static final String SOCIAL = "com.example.social";
    private static final String NEWS = "com.example.news";

    private Application app;
    private SharedPreferences prefs;
    private IxranexAccessibilityService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("IxranexPrefs", 0);
        // The preferences are written before the service is set up and connected, so the service
        // sees a gated SOCIAL and a 10-second leakage threshold from its first event.
        prefs.edit().putStringSet("gated_packages", Set.of(SOCIAL)).putInt("leakage_threshold_seconds", 10).commit();
        service = Robolectric.setupService(IxranexAccessibilityService.class);
        service.onServiceConnected();
    }

    @After
    public void tearDown() {
        service.onDestroy();
        // Leases are granted through a static helper, so a lease left over from one test would
        // otherwise still apply in the next.
        AnkiSessionHelper.revokeSessionLease(SOCIAL);
    }

    /**
     * Simulates an app coming to the front with a window-state-change event carrying the package
     * and an activity class name.
     */
    private void front(String pkg) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(pkg + ".MainActivity");
        service.onAccessibilityEvent(event);
        // Idling the main looper runs anything the event handler posted, such as starting the gate
        // activity or adding a pill.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Simulates a tap on a view whose text is the given label. This is how the Anki answer buttons
     * are recognised.
     */
    private void click(String pkg, String text) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED);
        event.setPackageName(pkg);
        event.getText().add(text);
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock in small steps, so that each delayed tick runs at its own time. */
    private void idleMillis(long ms) {
        // For example, 2500 ms runs as 25 steps of 100 ms.
        for (long t = 0; t < ms; t += 100) shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void gatedAppOpensGateWithSchedule() {
        // With the settings from setUp, the first gate asks for one card and grants 20 minutes. It
        // is neither supercharged nor a retrigger.
        front(SOCIAL);
        Intent gate = nextStarted();
        assertEquals(OverlayActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals(SOCIAL, gate.getStringExtra("target_package"));
        assertEquals(1, gate.getIntExtra("card_target", 0));
        assertEquals(20, gate.getIntExtra("session_minutes", 0));
        assertNotNull(gate.getStringExtra("smart_label"));
        assertFalse(gate.getBooleanExtra("is_supercharged", true));
        assertFalse(gate.getBooleanExtra("is_retrigger", true));
    }

    @Test
    public void whitelistedLeasedSnoozedAndFreeDayPass() {
        prefs.edit().putStringSet("whitelist_packages", Set.of(SOCIAL)).commit();
        // Preference changes are only picked up after an explicit reload.
        service.reloadPreferences();
        front(SOCIAL);
        assertNull(nextStarted());

        prefs.edit().remove("whitelist_packages").commit();
        service.reloadPreferences();
        // A snooze that ends a minute from now exempts SOCIAL from the gate.
        service.snoozedUntil.put(SOCIAL, System.currentTimeMillis() + 60_000L);
        // Switching to NEWS first makes SOCIAL come to the front anew, so the gate decision runs
        // again for it.
        front(NEWS);
        front(SOCIAL);
        assertNull(nextStarted());

        service.snoozedUntil.clear();
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        // Converts Calendar numbering (Sunday 1 to Saturday 7) to Monday 1 to Sunday 7. For
        // Monday, (2 + 5) % 7 + 1 = 1. For Sunday, (1 + 5) % 7 + 1 = 7.
        int weekday = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        prefs.edit().putBoolean("free_day_enabled", true).putInt("free_day_weekday", weekday).commit();
        front(NEWS);
        front(SOCIAL);
        assertNull(nextStarted());

        prefs.edit().putBoolean("free_day_enabled", false).commit();
        AnkiSessionHelper.grantSessionLease(SOCIAL, 5);
        front(NEWS);
        front(SOCIAL);
        assertNull(nextStarted());
        // A leased package opens without a gate and is still tracked as the active package.
        assertEquals(SOCIAL, service.activePackage);
    }

    @Test
    public void leaseCountsDownToWindDownAndRelock() {
        // The expected numbers treat this lease as sixty seconds. After 2.5 s, 58 s remain. After
        // another second away, 57 s remain.
        AnkiSessionHelper.grantSessionLease(SOCIAL, 1);
        front(SOCIAL);
        assertNotNull(service.usagePill);
        idleMillis(2500);
        assertEquals(Long.valueOf(58), service.warningSeconds);
        assertTrue(service.usagePillText.getText().toString().contains("58s"));

        // Leaving the leased app removes the usage pill, and the wind-down pill takes over the
        // countdown.
        front(NEWS);
        assertNull(service.usagePill);
        // Robolectric's own animation runner can't animate a window's root view (the pill's fade-in).
        ShadowView.setUseRealViewAnimations(true);
        idleMillis(1000);
        assertNotNull(service.windDownPill);
        assertTrue(service.windDownText.getText().toString().contains("57s"));

        // This brings the total to 61.5 s, past the lease's end. The lease is dropped, the active
        // package is cleared and the gate is reopened for SOCIAL.
        idleMillis(58000);
        assertFalse(IxranexAccessibilityService.leasedPackages.contains(SOCIAL));
        assertNull(service.windDownPill);
        assertEquals("", service.activePackage);
        Intent relock = nextStarted();
        assertEquals(SOCIAL, relock.getStringExtra("target_package"));
        assertTrue(relock.getBooleanExtra("is_retrigger", false));
        // A retrigger gate asks for 3 cards where the first gate asked for 1.
        assertEquals(3, relock.getIntExtra("card_target", 0));
    }

    /**
     * Opens the leakage prompt for the ungated NEWS app. The first 9 s stay under the 10-second
     * threshold, so no prompt may appear yet.
     */
    private ViewGroup leakagePrompt() {
        front(NEWS);
        idleMillis(9000);
        assertNull(service.leakagePromptView);
        // The check reads the wall clock, which Robolectric's looper does not move.
        service.leakageStart -= 10_000L;
        // Further ticks let the threshold check run against the shifted start time.
        idleMillis(6000);
        assertTrue(service.leakagePromptShowing);
        return (ViewGroup) service.leakagePromptView;
    }

    /**
     * The prompt's last three children are its buttons. A value of 0 picks the third from the end,
     * 1 the second from the end and 2 the last one. Every button must remove the prompt.
     */
    private void tapButton(ViewGroup prompt, int fromEnd) {
        prompt.getChildAt(prompt.getChildCount() - 3 + fromEnd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.leakagePromptView);
    }

    @Test
    public void leakagePromptGateButtonGatesApp() {
        // The first of the three buttons adds NEWS to the gated set and opens the gate for it at
        // once.
        tapButton(leakagePrompt(), 0);
        assertTrue(prefs.getStringSet("gated_packages", Set.of()).contains(NEWS));
        assertEquals(NEWS, nextStarted().getStringExtra("target_package"));
    }

    @Test
    public void leakagePromptWhitelistButtonWhitelistsApp() {
        tapButton(leakagePrompt(), 1);
        assertTrue(prefs.getStringSet("whitelist_packages", Set.of()).contains(NEWS));
        // Thirty seconds later the prompt has not come back for the now-whitelisted app.
        idleMillis(30000);
        assertNull(service.leakagePromptView);
    }

    @Test
    public void leakagePromptDismissSnoozesForAnHour() {
        tapButton(leakagePrompt(), 2);
        // An hour is 3,600,000 ms. The looser 3,500,000 bound leaves room for time that passes
        // during the test.
        assertTrue(service.snoozedUntil.get(NEWS) > System.currentTimeMillis() + 3_500_000L);
        idleMillis(30000);
        assertNull(service.leakagePromptView);
        assertNull(nextStarted());
    }

    /**
     * Registers a launchable Anki activity so the helper can start it. It then checks that Anki
     * was launched and that the progress overlay is shown.
     */
    private void startAnkiSession(int cards) throws Exception {
        ComponentName anki = new ComponentName("com.ichi2.anki", "com.ichi2.anki.IntentHandler");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(anki);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(anki, launcher);
        AnkiSessionHelper.startAnkiSession(cards, app, SOCIAL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.ichi2.anki", nextStarted().getComponent().getPackageName());
        assertNotNull(service.ankiOverlay);
    }

    @Test
    public void ankiSessionCountsAnswersToCompletion() throws Exception {
        startAnkiSession(2);

        // Revealing an answer is not counted. A rating button such as "Good" counts one reviewed
        // card.
        click("com.ichi2.anki", "Show answer");
        click("com.ichi2.anki", "Good");
        assertEquals(1, service.cardsReviewed);
        TextView progress = service.ankiOverlay.findViewById(android.R.id.text1);
        assertTrue(progress.getText().toString().startsWith("1 / 2"));

        // "Again" also counts as an answer. It brings the count to the target of 2, which ends the
        // session, removes the overlay and opens the completion gate.
        click("com.ichi2.anki", "Again");
        assertTrue(service.sessionFinished);
        assertNull(service.ankiOverlay);
        Intent done = nextStarted();
        assertEquals("completion", done.getStringExtra("anki_mode_type"));
        assertEquals(SOCIAL, done.getStringExtra("target_package"));
        assertEquals(20, done.getIntExtra("session_minutes", 0));
        // Each counted answer is stored as one entry in the card history.
        assertEquals(2, AnkiSessionHelper.parseJsonArray(prefs.getString("anki_card_history", "[]")).length());
    }

    @Test
    public void ankiPillCloseEndsSession() throws Exception {
        startAnkiSession(5);
        ((ViewGroup) service.ankiOverlay).getChildAt(2).performClick();
        assertNull(service.ankiOverlay);
        assertFalse(service.sessionActive);
        // Once the session is closed, further answer clicks are ignored.
        click("com.ichi2.anki", "Good");
        assertEquals(0, service.cardsReviewed);
    }

    @Test
    public void usagePillDragSavesPosition() {
        AnkiSessionHelper.grantSessionLease(SOCIAL, 5);
        front(SOCIAL);
        ViewGroup pill = service.usagePill;
        long t = SystemClock.uptimeMillis();
        // The drag moves the pill by 30 px across and 80 px down. The expected values imply a
        // start at x 0 and y 48 dp.
        pill.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pill.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 130, 180, 0));
        pill.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 130, 180, 0));
        assertEquals(30, prefs.getInt("usage_pill_x", 0));
        assertEquals(service.dpToPx(48) + 80, prefs.getInt("usage_pill_y", 0));
        assertNotNull(service.usagePill);
    }
}
