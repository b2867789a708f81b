/*
 * Checks the native method channel that MainActivity exposes to the Flutter UI. Calls go through
 * the engine's messenger on the channel "com.velvoro.ixranex/native". Each test reads the replies
 * and, where the effect is stored, the shared preferences the handlers write. The activity is
 * launched with an analytics package extra, which one test expects to be handed out exactly once.
 */
package com.velvoro.ixranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import app.ixranex.internal.SmartScheduler;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainActivityChannelTest {
    /**
     * Records every reply instead of only the last one. This lets a test prove that a method was
     * answered exactly once.
     */
    static final class Reply implements MethodChannel.Result {
        final List<Object> values = new ArrayList<>();
        String error;
        boolean notImplemented;

        @Override
        public void success(Object value) {
            values.add(value);
        }

        @Override
        public void error(String code, String message, Object details) {
            error = code;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }
    }

    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("analytics_package", "com.example.video")).setup().get();
        prefs = activity.getSharedPreferences("IxranexPrefs", 0);
    }

    private Reply send(String method, Object args) {
        Reply reply = new Reply();
        // Sends the call straight into the engine's messenger as the Flutter side would.
        // Synchronous handlers have replied by the time send returns.
        activity.flutterEngine.messenger.send("com.velvoro.ixranex/native", new MethodCall(method, args), reply);
        return reply;
    }

    private Object call(String method, Object args) {
        Reply reply = send(method, args);
        // Requires exactly one success value, and the method name in the failure message shows
        // which call broke.
        assertEquals(method, 1, reply.values.size());
        return reply.values.get(0);
    }

    @Test
    public void settingsRoundTrip() {
        call("setFrictionMode", "phrase");
        assertEquals("phrase", call("getFrictionMode", null));
        call("setFrictionMode", 42);
        // A mode that is not a string falls back to "anki".
        assertEquals("anki", call("getFrictionMode", null));
        call("setAnkiCardRange", Map.of("min", 0, "max", 7));
        // A minimum of 0 is raised to 1, while the maximum is kept as given.
        assertEquals(Map.of("min", 1, "max", 7), call("getAnkiCardRange", null));
        call("setSuperchargeMultiplier", 2.5);
        assertEquals(2.5, call("getSuperchargeMultiplier", null));
        call("setSuperchargeEnabled", false);
        assertEquals(false, call("getSuperchargeEnabled", null));
    }

    @Test
    public void syncProfileSettingsClampsAndLocksTheFreeDayForTheWeek() {
        // A daily quota of 0 is clamped up to 1 and a multiplier of 9.0 down to 3.0. The free
        // weekday is stored together with the current ISO week as a lock.
        call("syncProfileSettings", Map.of("daily_card_quota", 0, "supercharge_multiplier", 9.0, "free_day_weekday", 3));
        assertEquals(1, call("getDailyCardQuota", null));
        assertEquals(3.0, call("getSuperchargeMultiplier", null));
        assertEquals(3, prefs.getInt("free_day_weekday", 0));
        assertEquals(SmartScheduler.formatIsoWeek(System.currentTimeMillis()), prefs.getString("free_day_week_lock", null));
        // The second sync still succeeds but leaves the weekday at 3, because the week is already
        // locked.
        assertEquals(Boolean.TRUE, call("syncProfileSettings", Map.of("free_day_weekday", 5)));
        assertEquals(3, prefs.getInt("free_day_weekday", 0));
    }

    @Test
    public void backupSnapshotRestoresTypes() {
        prefs.edit().putInt("daily_card_quota", 30).putFloat("supercharge_multiplier", 2.0f).putStringSet("gated_packages", new HashSet<>(Arrays.asList("com.a", "com.b"))).putString("friction_mode", "mixed").commit();
        Object snapshot = call("getBackupSnapshot", null);
        prefs.edit().clear().putString("stale", "x").commit();
        // Restoring replaces the whole preference file. The stale key is gone afterwards, the
        // reply is the snapshot's key count, and each value returns with its original type.
        assertEquals(((Map) snapshot).size(), call("restoreBackupSnapshot", snapshot));
        assertEquals(30, prefs.getInt("daily_card_quota", 0));
        assertEquals(2.0f, prefs.getFloat("supercharge_multiplier", 0f), 0f);
        assertEquals(new HashSet<>(Arrays.asList("com.a", "com.b")), prefs.getStringSet("gated_packages", null));
        assertEquals("mixed", prefs.getString("friction_mode", null));
        assertTrue(!prefs.contains("stale"));
        // An argument that is not a map is rejected with the error code INVALID_ARGS.
        assertEquals("INVALID_ARGS", send("restoreBackupSnapshot", "not a map").error);
    }

    @Test
    public void gatedAndWhitelistListsMergeTheDefaults() {
        PackageInfo clock = new PackageInfo();
        clock.packageName = "com.android.deskclock";
        // Installing a clock package lets the whitelist merge it in as a default alarm app, next
        // to the user's own entry.
        Shadows.shadowOf(activity.getPackageManager()).installPackage(clock);
        call("setGatedPackages", Arrays.asList("com.a", "com.b"));
        assertEquals(new HashSet<>(Arrays.asList("com.a", "com.b")), new HashSet<>((List) call("getGatedPackages", null)));
        call("setWhitelistPackages", Arrays.asList("com.notes"));
        List whitelist = (List) call("getWhitelistPackages", null);
        assertTrue(whitelist.contains("com.notes") && whitelist.contains("com.android.deskclock"));
        assertTrue(((List) call("getDefaultAlarmPackages", null)).contains("com.android.deskclock"));
    }

    @Test
    public void ankiPermissionIsAnsweredOnceByTheResult() {
        // No answer is sent until the permission result arrives.
        Reply reply = send("requestAnkiPermission", null);
        assertTrue(reply.values.isEmpty());
        // Result 0 is a grant and -1 a denial. Only the first result for request code 4092 is
        // answered, so the reply holds a single TRUE.
        activity.onRequestPermissionsResult(4092, new String[]{"com.ichi2.anki.permission.READ_WRITE_DATABASE"}, new int[]{0});
        activity.onRequestPermissionsResult(4092, new String[]{"com.ichi2.anki.permission.READ_WRITE_DATABASE"}, new int[]{-1});
        assertEquals(Arrays.asList(Boolean.TRUE), reply.values);
    }

    @Test
    public void analyticsPackageIsHandedOutOnce() {
        assertEquals("com.example.video", call("takePendingAnalyticsPackage", null));
        assertNull(call("takePendingAnalyticsPackage", null));
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertTrue(send("noSuchMethod", null).notImplemented);
    }
}
