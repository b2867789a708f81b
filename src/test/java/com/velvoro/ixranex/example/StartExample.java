package com.velvoro.ixranex.example;

import android.content.Intent;
import com.velvoro.ixranex.MainActivity;
import java.util.Arrays;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The UI's part: starts MainActivity and sends a handful of calls over its method channel. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private MainActivity activity;

    @Test
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("analytics_package", "com.example.video")).setup().get();
        send("setFrictionMode", "phrase");
        send("getFrictionMode", null);
        send("setAnkiCardRange", Map.of("min", 3, "max", 8));
        send("getAnkiCardRange", null);
        send("syncProfileSettings", Map.of("daily_card_quota", 25, "supercharge_multiplier", 2.0, "free_day_weekday", 7));
        Object snapshot = send("getBackupSnapshot", null);
        send("setGatedPackages", Arrays.asList("com.example.video", "com.example.social"));
        send("restoreBackupSnapshot", snapshot);
        send("getGatedPackages", null);
        send("getWhitelistPackages", null);
        send("getAccessibilityServiceStatus", null);
        send("takePendingAnalyticsPackage", null);
        send("takePendingAnalyticsPackage", null);
        send("noSuchMethod", null);
    }

    private Object send(String method, Object args) {
        Object[] reply = new Object[1];
        activity.flutterEngine.messenger.send("com.velvoro.ixranex/native", new l1.g_2(method, args), new Z0.m_2() {
            @Override
            public void d(Object value) {
                reply[0] = value;
                System.out.println(method + "(" + args + ") -> " + value);
            }

            @Override
            public void a(String code, String message, Object details) {
                System.out.println(method + "(" + args + ") -> error " + code + ": " + message);
            }

            @Override
            public void b() {
                System.out.println(method + "(" + args + ") -> not implemented");
            }
        });
        return reply[0];
    }
}
