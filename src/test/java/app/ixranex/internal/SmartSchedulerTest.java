/*
 * Robolectric tests of SmartScheduler's schedule and day rules, plus the channel calls that expose
 * them. They cover the usage-stats permission gate, how usage minutes and today's unlocks map to
 * score, tier, session length and card count, the quota supercharge, free and lite days, the
 * once-per-ISO-week free-day lock and ISO week formatting. setUp moves the default zone so local
 * time is about noon, opens the "IxranexPrefs" prefs and grants usage access. Each test then seeds
 * usage events and JSON histories before calling.
 */
package app.ixranex.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import app.session.util.AnkiSessionHelper;
import com.velvoro.ixranex.MainActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartSchedulerTest {
    private static final long MINUTE = 60_000L;
    /**
     * Captured when the instance is created, before setUp changes the zone. JUnit makes a new
     * instance per test, so tearDown restores the zone that was in effect before this test.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private Context context;
    private SharedPreferences prefs;
    private long now;

    @Before
    public void setUp() {
        // A zone in which it is now about noon, so that today has room for the seeded usage.
        long realNow = System.currentTimeMillis();
        // realNow mod 24 h is the UTC time of day, and the offset moves it to local 12:00. For
        // example, at 03:00 UTC the offset is +9 h, and at 20:00 UTC it is −8 h. Either way, the
        // seeded 3-hours-ago usage and "24 h ago" history fall on today and yesterday
        // respectively.
        int offset = (int) (12 * 60 * MINUTE - realNow % (24 * 60 * MINUTE));
        TimeZone.setDefault(new SimpleTimeZone(offset, "Noon"));
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("IxranexPrefs", 0);
        now = System.currentTimeMillis();
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * Sets the usage-stats app op for this app's uid and package through the shadow AppOpsManager.
     */
    private void setUsageAccess(int mode) {
        AppOpsManager ops = context.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), mode);
    }

    /**
     * Adds a resume event 3 hours before now and a pause event minutes later. For the largest
     * value used, 120, the session ends an hour before now and stays inside today. Events
     * accumulate per package, so each case uses its own package name.
     */
    private void useFor(String pkg, int minutes) {
        UsageStatsManager usm = context.getSystemService(UsageStatsManager.class);
        long start = now - 3 * 60 * MINUTE;
        shadowOf(usm).addEvent(pkg, start, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(usm).addEvent(pkg, start + minutes * MINUTE, UsageEvents.Event.ACTIVITY_PAUSED);
    }

    /**
     * Each entry is a JSON object turned into a string, so the stored value is an array of
     * strings, not of objects. Each call replaces the whole history under key, and commit writes
     * synchronously, so the next read sees it.
     */
    private void seedHistory(String key, String pkg, long... timestamps) throws Exception {
        JSONArray history = new JSONArray();
        for (long ts : timestamps) {
            history.put(new JSONObject().put("timestamp", ts).put("packageName", pkg).put("mode", "anki").toString());
        }
        prefs.edit().putString(key, history.toString()).commit();
    }

    private long[] times(int count, long ts) {
        long[] out = new long[count];
        Arrays.fill(out, ts);
        return out;
    }

    /**
     * Maps Calendar's Sunday-first DAY_OF_WEEK (1 to 7) to Monday=1 through Sunday=7. Monday gives
     * (2+5)%7+1 = 1, and Sunday gives (1+5)%7+1 = 7.
     */
    private int weekday(int calendarOffsetDays) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, calendarOffsetDays);
        return (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    @Test
    public void usageSignalNeedsTheUsageStatsAppOp() {
        useFor("app.video", 60);
        setUsageAccess(AppOpsManager.MODE_ERRORED);
        assertFalse(SmartScheduler.hasUsageStatsPermission(context));
        assertEquals(0.0, (Double) SmartScheduler.INSTANCE.computeSchedule(context, "app.video", false).getSignals().get("usage"), 1e-9);
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        assertTrue(SmartScheduler.hasUsageStatsPermission(context));
        // With access allowed, 60 minutes of use gives a usage signal of about 0.5. With the op
        // errored, it gives 0.0.
        assertEquals(0.5, (Double) SmartScheduler.INSTANCE.computeSchedule(context, "app.video", false).getSignals().get("usage"), 0.01);
    }

    @Test
    public void scoreTiersMinutesAndCards() throws Exception {
        // critical sessions last 9 minutes, and card counts run from 2 to 12.
        prefs.edit().putInt("session_duration_critical", 9).putInt("anki_min_cards", 2).putInt("anki_max_cards", 12).commit();
        // The rows straddle each tier boundary at 24/25, 49/50 and 72/75. The last two rows differ
        // only by one unlock, which is enough to move the score from 72 (high) to 75 (critical).
        Object[][] cases = {
            // minutes of use, unlocks today, score, tier, session minutes
            {48, 0, 24, "low", 20}, {50, 0, 25, "moderate", 12}, {98, 0, 49, "moderate", 12},
            {100, 0, 50, "high", 7}, {120, 4, 72, "high", 7}, {120, 5, 75, "critical", 9},
        };
        for (Object[] c : cases) {
            // A distinct package per case, such as app.m48.u0, keeps one case's usage events and
            // unlocks from adding to another's.
            String pkg = "app.m" + c[0] + ".u" + c[1];
            useFor(pkg, (Integer) c[0]);
            seedHistory("unlock_history", pkg, times((Integer) c[1], now - MINUTE));
            SmartScheduleResult r = SmartScheduler.INSTANCE.computeSchedule(context, pkg, false);
            assertEquals(pkg, c[2], r.rawScore);
            assertEquals(pkg, c[3], r.addictionTier);
            assertEquals(pkg, c[4], r.sessionMinutes);
            // Cards are 2 plus round(10 × score / 100). Score 24 gives 4, score 49 gives 7, and
            // score 75 gives 2 + round(7.5) = 10.
            assertEquals(pkg, 2 + Math.round(10 * (Integer) c[2] / 100.0), r.cardCount);
        }
        // Yesterday's unlocks and other apps' unlocks don't count; peak hours add a tenth.
        seedHistory("unlock_history", "app.other", times(10, now - MINUTE));
        prefs.edit().putBoolean("peak_hours_enabled", true).putInt("peak_hours_start", 0).putInt("peak_hours_end", 24).commit();
        SmartScheduleResult peak = SmartScheduler.INSTANCE.computeSchedule(context, "app.idle", false);
        assertEquals(10, peak.rawScore);
        assertEquals(0.0, (Double) peak.getSignals().get("unlocks"), 1e-9);
        seedHistory("unlock_history", "app.idle", times(10, now - 24 * 60 * MINUTE));
        assertEquals(10, SmartScheduler.INSTANCE.computeSchedule(context, "app.idle", false).rawScore);
    }

    @Test
    public void quotaReachedSuperchargesTheSession() throws Exception {
        prefs.edit().putInt("daily_card_quota", 3).commit();
        // Card history ignores packageName. Two of the three entries fall today, so 2 of 3 is
        // below the quota.
        seedHistory("anki_card_history", "", now - 2 * MINUTE, now - MINUTE, now - 24 * 60 * MINUTE);
        assertEquals(2, SmartScheduler.countTodayCards(context));
        assertFalse(SmartScheduler.isDailyQuotaReached(context));
        assertFalse(SmartScheduler.INSTANCE.computeSchedule(context, "app.x", false).isSupercharged);

        seedHistory("anki_card_history", "", now - 3 * MINUTE, now - 2 * MINUTE, now - MINUTE);
        assertTrue(SmartScheduler.isDailyQuotaReached(context));
        SmartScheduleResult r = SmartScheduler.INSTANCE.computeSchedule(context, "app.x", false);
        assertTrue(r.isSupercharged);
        // Once the quota is reached, the session grows to 30 minutes. Turning supercharge off
        // returns it to 20, the same length the low tier gives above.
        assertEquals(30, r.sessionMinutes);

        prefs.edit().putBoolean("supercharge_enabled", false).commit();
        assertEquals(20, SmartScheduler.INSTANCE.computeSchedule(context, "app.x", false).sessionMinutes);
    }

    @Test
    public void freeDayAndLiteDay() {
        // The date is written in the same format the lite-day dates use, so today's entry matches.
        String today = AnkiSessionHelper.formatDate(Calendar.getInstance());
        prefs.edit().putInt("free_day_weekday", weekday(0)).putBoolean("lite_day_enabled", true)
                .putInt("lite_day_card_target", 0).putStringSet("lite_day_dates", Collections.singleton(today)).commit();
        // The weekday matches today, but free_day_enabled is still unset, so today is not free. A
        // lite target of 0 comes back as 1.
        assertFalse(SmartScheduler.isFreeDay(context, now));
        assertEquals(Integer.valueOf(1), SmartScheduler.getLiteDayTarget(SmartScheduler.INSTANCE, context));

        prefs.edit().putBoolean("free_day_enabled", true).commit();
        assertTrue(SmartScheduler.isFreeDay(context, now));
        assertFalse(SmartScheduler.isFreeDay(context, now + 24 * 60 * MINUTE));
        // Once today is a free day, the lite target is null even though today is listed as a lite
        // day.
        assertNull(SmartScheduler.getLiteDayTarget(SmartScheduler.INSTANCE, context));

        prefs.edit().putInt("free_day_weekday", weekday(1)).putInt("lite_day_card_target", 5)
                .putStringSet("lite_day_dates", Collections.singleton("2000-01-01")).commit();
        // The date list no longer contains today, so there is no lite target. tomorrowStartMillis
        // falls within the next 24 hours.
        assertNull(SmartScheduler.getLiteDayTarget(SmartScheduler.INSTANCE, context));
        assertTrue(SmartScheduler.tomorrowStartMillis() > now);
        assertTrue(SmartScheduler.tomorrowStartMillis() <= now + 24 * 60 * MINUTE);
    }

    @Test
    public void channelRepliesWithTheSchedule() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        useFor("app.feed", 100);
        Map<?, ?> info = (Map<?, ?>) call(activity, "getSmartAppSessionInfo", "app.feed");
        assertEquals(50, info.get("rawScore"));
        assertEquals("high", info.get("addictionTier"));
        // The call also stores the score under addiction_score_ followed by the package name.
        assertEquals(50, prefs.getInt("addiction_score_app.feed", -1));

        Map<String, Object> settings = new HashMap<>();
        settings.put("free_day_enabled", true);
        settings.put("free_day_weekday", weekday(0));
        call(activity, "syncProfileSettings", settings);
        // Turning on a free day stamps the current ISO week as the lock, so the next call's
        // attempt to move the free day to tomorrow's weekday is refused. The stored weekday stays
        // today's, and the status still reports active.
        assertEquals(SmartScheduler.formatIsoWeek(now), prefs.getString("free_day_week_lock", ""));
        settings.put("free_day_weekday", weekday(1));
        call(activity, "syncProfileSettings", settings);
        assertEquals(weekday(0), prefs.getInt("free_day_weekday", 0));
        assertEquals(Boolean.TRUE, ((Map<?, ?>) call(activity, "getFreeDayStatus", null)).get("isActive"));
    }

    /**
     * Returns whatever success stored by the time send returns. A reply that arrives later is not
     * seen, and null comes back. error and notImplemented throw instead.
     */
    private Object call(MainActivity activity, String method, Object arguments) {
        Object[] reply = new Object[1];
        activity.flutterEngine.messenger.send("com.velvoro.ixranex/native", new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                reply[0] = value;
            }

            @Override
            public void error(String code, String message, Object details) {
                throw new AssertionError(code + ": " + message);
            }

            @Override
            public void notImplemented() {
                throw new AssertionError(method + " not implemented");
            }
        });
        return reply[0];
    }

    @Test
    public void freeDayWeekdayChangesOncePerIsoWeek() {
        // With no lock stored the result is true. The only false case is a lock for the current
        // week combined with a different weekday; a lock from the previous week allows the change.
        assertTrue(SmartScheduler.isWeekLockRequired(context, 2));
        prefs.edit().putInt("free_day_weekday", 3).putString("free_day_week_lock", SmartScheduler.formatIsoWeek(now)).commit();
        assertTrue(SmartScheduler.isWeekLockRequired(context, 3));
        assertFalse(SmartScheduler.isWeekLockRequired(context, 4));
        prefs.edit().putString("free_day_week_lock", SmartScheduler.formatIsoWeek(now - 7 * 24 * 60 * MINUTE)).commit();
        assertTrue(SmartScheduler.isWeekLockRequired(context, 4));
    }

    @Test
    public void isoWeekUsesIsoWeekYear() {
        // Calendar uses the test's noon zone, and noon keeps each date clear of midnight. The
        // cases check a mid-December week, an early-January day counted in the previous ISO year's
        // week 53, and a late-December day counted as week 01 of the next ISO year.
        Calendar cal = Calendar.getInstance();
        cal.set(2026, Calendar.DECEMBER, 16, 12, 0);
        assertEquals("2026-W51", SmartScheduler.formatIsoWeek(cal.getTimeInMillis()));
        cal.set(2021, Calendar.JANUARY, 1, 12, 0);
        assertEquals("2020-W53", SmartScheduler.formatIsoWeek(cal.getTimeInMillis()));
        cal.set(2024, Calendar.DECEMBER, 30, 12, 0);
        assertEquals("2025-W01", SmartScheduler.formatIsoWeek(cal.getTimeInMillis()));
    }
}
