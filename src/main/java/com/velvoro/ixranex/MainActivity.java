/*
 * Connects a Flutter method channel to Android. configureFlutterEngine sends each incoming call to
 * handleMethodCall, which matches the method name and then does one of three things: it replies at
 * once, it launches a job on the activity's coroutine scope that receives the reply object, or it
 * parks the reply until onRequestPermissionsResult. Most branches read or write keys in one
 * private preferences file, so a value written by a setter is what the matching getter, the
 * scheduler and the accessibility service read later. collectPreferencesSnapshot and
 * restorePreferencesSnapshot work as a pair: the first tags values with their type, and the second
 * decodes those tags after wiping the file.
 */
package com.velvoro.ixranex;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.SupervisorKt;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import app.widget.compat.CompatHelper;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.accessibility.AccessibilityManager;

import io.flutter.embedding.android.FlutterActivity;

import com.velvoro.ixranex.widget.WidgetSweepReceiver;

import io.flutter.embedding.engine.FlutterEngine;

import app.ixranex.internal.AddNotesJob;
import app.ixranex.internal.CheckPackageJob;
import app.ixranex.internal.CreateDeckJob;
import app.ixranex.internal.FetchItemsJob;
import app.ixranex.internal.GetDecksJob;
import app.ixranex.internal.OpenPackageJob;
import core.ScopeExceptionHandler;
import app.ixranex.internal.SmartScheduleResult;
import app.ixranex.internal.SmartScheduler;

import app.session.util.AnkiSessionHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import logging.LogHelper;

/**
 * The activity behind handleMethodCall. Every setting it reads or writes lives in the
 * "IxranexPrefs" preferences file. It holds at most one pending permission callback and at most one
 * pending analytics package at a time.
 */
public final class MainActivity extends FlutterActivity {
    public static final int REQUEST_NONE = 0;

    /**
     * Holds the reply of the permission request branch while the system dialog is open.
     * onRequestPermissionsResult calls it with the grant outcome and then sets the field back to
     * null.
     */
    public Consumer<Boolean> pendingPermissionCallback;
    /**
     * Package name taken from the "analytics_package" intent extra. onCreate and onNewIntent set
     * it only when the extra is non-empty, so an intent without the extra keeps the earlier value.
     * takePendingAnalyticsPackage returns it and resets it to null, so each value reaches the Dart
     * side at most once.
     */
    public String analyticsPackage;
    public List packageList;

    /**
     * Request code passed to requestPermissionsCompat. onRequestPermissionsResult ignores results
     * carrying any other code, so both places must keep using this field.
     */
    public final int permissionRequestCode = 4092;
    /**
     * Scope used by the channel branches whose work runs as a job: deck creation, deck listing,
     * note adding, the two package branches and the installed-app listing.
     */
    public final CoroutineScope coroutineScope;

    public MainActivity() {
        // Jobs start on the main dispatcher. The SupervisorJob stops one failing job from
        // cancelling the scope and its other jobs.
        MainCoroutineDispatcher mainDispatcher = Dispatchers.getMain();
        CoroutineContext context = mainDispatcher.plus(SupervisorKt.SupervisorJob(null));
        // The handler is registered under CoroutineExceptionHandler.Key, so exceptions that a
        // launched job does not catch go to it rather than to the thread's default handler.
        this.coroutineScope = CoroutineScopeKt.CoroutineScope(context.plus(new ScopeExceptionHandler(CoroutineExceptionHandler.Key)));
    }

    /**
     * Stores a list of maps as one JSON array string in preferences. For example, a list holding
     * the map {id=1} is stored as [{"id":1}]. A null list or an element that is not a Map throws
     * inside the try. The error is then logged and nothing is written, so the previously cached
     * string stays in place.
     */
    public static final void cacheDecksForWidgets(MainActivity activity, List list) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (Map map : (List<Map>) list) {
                // JSONObject copies each map's entries. Nested values keep whatever JSON form the
                // org.json library gives them.
                jsonArray.put(new JSONObject(map));
            }
            // apply queues the disk write and updates the in-memory preferences at once, so a
            // reader in the same process sees the new string immediately.
            activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().putString("anki_decks_cache", jsonArray.toString()).apply();
        } catch (Exception e) {
            LogHelper.logError(e, "Failed to cache decks for widgets: ", "MainActivity");
        }
    }

    /**
     * Re-registers the accessibility service by writing the enabled-services setting twice. It
     * only does so when WRITE_SECURE_SETTINGS is granted. Otherwise it returns false and
     * touches nothing. Any exception while writing is logged and also yields false.
     */
    public static boolean restartAccessibilityService(MainActivity activity) {
        if (CompatHelper.checkSelfPermission(activity, "android.permission.WRITE_SECURE_SETTINGS") == PackageManager.PERMISSION_GRANTED) {
            try {
                // Full flattened name of this app's service, in the form
                // package/fully.qualified.Class. The filter below compares against exactly this
                // string.
                String serviceName = new ComponentName(activity, IxranexAccessibilityService.class).flattenToString();
                String enabled = Settings.Secure.getString(activity.getContentResolver(), "enabled_accessibility_services");
                // A missing setting is treated as an empty string. Example with "p/p.S" as this
                // service: "a/.X::p/p.S" splits into ["a/.X", "", "p/p.S"].
                Iterable parts = StringsKt.split(enabled == null ? "" : enabled, new String[]{":"}, false, 0);
                ArrayList others = new ArrayList();
                for (Object part : parts) {
                    String name = (String) part;
                    // Keeps only the non-empty pieces that differ from this service's name, so in
                    // the example only "a/.X" survives. This makes sure the service is appended
                    // once, at the end.
                    if (name.length() > 0 && !name.equals(serviceName)) {
                        others.add(part);
                    }
                }
                // Write the list without the service, then with it again, so the system rebinds it
                List services = CollectionsKt.toMutableList(others);
                // With limit -1 the join never truncates, so the "..." marker is never inserted.
                // In the example the first write is "a/.X".
                String withoutService = CollectionsKt.joinToString(services, ":", "", "", -1, "...", null);
                // The list written here no longer contains this service, so the other enabled
                // services keep their entries while this one is taken out.
                Settings.Secure.putString(activity.getContentResolver(), "enabled_accessibility_services", withoutService);
                services.add(serviceName);
                String withService = CollectionsKt.joinToString(services, ":", "", "", -1, "...", null);
                // The second write adds the service back, giving "a/.X:p/p.S" in the example.
                Settings.Secure.putString(activity.getContentResolver(), "enabled_accessibility_services", withService);
                // Also sets accessibility_enabled to 1. True is returned only after all three
                // writes finish without throwing.
                Settings.Secure.putInt(activity.getContentResolver(), "accessibility_enabled", 1);
                return true;
            } catch (Exception e) {
                LogHelper.logError(e, "Failed to auto-restart accessibility service: ", "MainActivity");
                return false;
            }
        }
        return false;
    }

    /**
     * Dispatches one channel call. call.arguments has whatever shape the Dart side sent, so every
     * branch checks the type before use and falls back to a default. After a successful name match
     * the branch returns, so notImplemented at the end is reached only for a null or unknown
     * method name.
     */
    public static final void handleMethodCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        Object arguments = call.arguments;
        String method = call.method;

        // A null method name skips the switch and goes straight to notImplemented.
        if (method != null) {
            // Used when the caller gives no file name for an exported package
            String fileName = "ixranex-deck-options.apkg";
            // The case labels are String.hashCode values of the method names, and each case
            // re-checks the name with equals. A different name whose hash collides breaks out to
            // notImplemented. A new method needs both its hash label and its equals check.
            switch (method.hashCode()) {
                case -2064600152:
                    if (!method.equals("getInactivityTimeoutSeconds")) {
                        break;
                    }
                    result.success(120);
                    return;
                case -2042653597:
                    if (!method.equals("clearDeepSeekHistory")) {
                        break;
                    }
                    // The three keys are removed in one apply. The stored memory text, the
                    // understanding levels and the API key are kept.
                    activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().remove("deepseek_history").remove("deepseek_pending_memory").remove("deepseek_memory_last_count").apply();
                    result.success(Boolean.TRUE);
                    return;
                case -1986817282:
                    if (!method.equals("setCooldownDurationMinutes")) {
                        break;
                    }
                    result.success(Boolean.TRUE);
                    return;
                case -1945135961: {
                    if (!method.equals("setDeepSeekMemory")) {
                        break;
                    }
                    // A non-String or null argument stores an empty string rather than removing
                    // the key, so the getter then replies "" in both cases.
                    String memory = arguments instanceof String ? (String) arguments : null;
                    if (memory == null) {
                        memory = "";
                    }
                    activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().putString("deepseek_memory", memory).apply();
                    result.success(Boolean.TRUE);
                    return;
                }
                case -1932155232:
                    if (!method.equals("setDefaultMultiplier")) {
                        break;
                    }
                    result.success(Boolean.TRUE);
                    return;
                case -1914387944: {
                    if (!method.equals("setPhrases")) {
                        break;
                    }
                    // Elements go through String.valueOf, so the number 5 is stored as "5", and
                    // duplicates collapse in toSet. A missing or non-list argument leaves
                    // phraseSet null, and putStringSet with null removes the key.
                    List phrases = arguments instanceof List ? (List) arguments : null;
                    SharedPreferences.Editor edit = activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit();
                    Set phraseSet = null;
                    if (phrases != null) {
                        ArrayList values = new ArrayList(CollectionsKt.collectionSizeOrDefault(phrases, 10));
                        for (Object phrase : phrases) {
                            values.add(String.valueOf(phrase));
                        }
                        phraseSet = CollectionsKt.toSet(values);
                    }
                    edit.putStringSet("phrases", phraseSet).apply();
                    result.success(Boolean.TRUE);
                    return;
                }
                case -1854601817:
                    if (!method.equals("hasUsageStatsPermission")) {
                        break;
                    }
                    result.success(SmartScheduler.hasUsageStatsPermission(activity));
                    return;
                case -1839679152: {
                    if (!method.equals("getGatedPackages")) {
                        break;
                    }
                    // A stored set is returned as a list in the set's iteration order, which is
                    // not necessarily the order in which the names were sent.
                    Iterable stringSet = activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).getStringSet("gated_packages", SetsKt.emptySet());
                    Iterable packages;
                    if (stringSet == null) {
                        packages = SetsKt.emptySet();
                    } else {
                        packages = stringSet;
                    }
                    ArrayList names = new ArrayList(CollectionsKt.collectionSizeOrDefault(packages, 10));
                    for (String name : (Iterable<String>) packages) {
                        // Names that begin with this fixed prefix go through trimIndent, which
                        // removes their common leading indentation and blank first and last lines.
                        // All other names are passed through unchanged.
                        if (StringsKt.startsWith(name, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu", false)) {
                            name = StringsKt.trimIndent(name);
                        }
                        names.add(name);
                    }
                    result.success(CollectionsKt.toList(names));
                    return;
                }
                case -1832609124:
                    if (!method.equals("getBackupSnapshot")) {
                        break;
                    }
                    // The reply is the type-tagged map built by collectPreferencesSnapshot. The
                    // restore branch accepts exactly that shape back.
                    result.success(activity.collectPreferencesSnapshot());
                    return;
                case -1828169245: {
                    if (!method.equals("getAnkiCardHistory")) {
                        break;
                    }
                    String history = activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).getString("anki_card_history", "[]");
                    if (history == null) {
                        history = "[]";
                    }
                    result.success(history);
                    return;
                }
                case -1694610826: {
                    if (!method.equals("getSmartAppSessionInfo")) {
                        break;
                    }
                    // A non-String argument becomes "". An empty name replies null before any
                    // schedule is computed.
                    String packageName = arguments instanceof String ? (String) arguments : null;
                    if (packageName == null) {
                        packageName = "";
                    }
                    if (packageName.length() == 0) {
                        result.success(null);
                        return;
                    }
                    SmartScheduleResult schedule = SmartScheduler.INSTANCE.computeSchedule(activity, packageName, false);
                    // Persists the raw score under "addiction_score_" plus the package name; for
                    // "com.example" the key is "addiction_score_com.example". The score branch
                    // further down computes the same schedule but stores nothing.
                    activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().putInt("addiction_score_".concat(packageName), schedule.rawScore).apply();
                    // Seconds left on the session lease that the grant branch gives the package.
                    // This value is the one field this reply adds beyond the score branch's reply.
                    long remainingSeconds = AnkiSessionHelper.getRemainingLeaseSeconds(packageName);
                    Pair rawScorePair = TuplesKt.to("rawScore", schedule.rawScore);
                    Pair scoreLabelPair = TuplesKt.to("scoreLabel", schedule.scoreLabel);
                    Pair tierPair = TuplesKt.to("addictionTier", schedule.addictionTier);
                    Pair cardCountPair = TuplesKt.to("cardCount", schedule.cardCount);
                    Pair sessionMinutesPair = TuplesKt.to("sessionMinutes", schedule.sessionMinutes);
                    Pair superchargedPair = TuplesKt.to("isSupercharged", schedule.isSupercharged);
                    Pair remainingPair = TuplesKt.to("activeRemainingSeconds", remainingSeconds);
                    Map signals = schedule.getSignals();
                    // Each signal value is narrowed to a float. For example, 0.1234567891 becomes
                    // about 0.12345679f. mapCapacity sizes the LinkedHashMap for all entries, and
                    // signals keep their iteration order.
                    LinkedHashMap signalValues = new LinkedHashMap(MapsKt.mapCapacity(signals.size()));
                    for (Map.Entry entry : (Set<Map.Entry>) signals.entrySet()) {
                        signalValues.put(entry.getKey(), (float) ((Number) entry.getValue()).doubleValue());
                    }
                    // mapOf with several pairs builds a LinkedHashMap in pair order, so the Dart
                    // side receives the keys in the order listed here.
                    result.success(MapsKt.mapOf(rawScorePair, scoreLabelPair, tierPair, cardCountPair, sessionMinutesPair, superchargedPair, remainingPair, TuplesKt.to("signals", signalValues)));
                    return;
                }
                case -1671553131:
                    if (!method.equals("addAnkiNotes")) {
                        break;
                    }
                    // This branch does not reply itself. result and call are passed to the job,
                    // which runs on the scope's main dispatcher.
                    BuildersKt.launch(activity.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new AddNotesJob(activity, result, call).run(cont));
                    return;
                case -1653190135: {
                    if (!method.equals("getAnkiRetriggerCardRange")) {
                        break;
                    }
                    SharedPreferences prefs = activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE);
                    // The defaults 3 and 8 apply until the matching setter writes values. When
                    // that setter gets no bounds at all, it writes 1 and 10 instead.
                    int minCards = prefs.getInt("anki_retrigger_min_cards", 3);
                    int maxCards = prefs.getInt("anki_retrigger_max_cards", 8);
                    result.success(MapsKt.mapOf(TuplesKt.to("min", minCards), TuplesKt.to("max", maxCards)));
                    return;
                }
                case -1588355216:
                    if (!method.equals("requestOverlayPermission")) {
                        break;
                    }
                    // Opens the draw-over-other-apps screen for this package through a "package:"
                    // URI. TRUE means the screen was launched, not that permission was granted.
                    // The overlay permission check branch reports the actual state.
                    activity.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + activity.getPackageName())));
                    result.success(Boolean.TRUE);
                    return;
                case -1552806231:
                    if (!method.equals("getAnkiDecks")) {
                        break;
                    }
                    // The deck-listing job gets the reply object and answers later; the channel
                    // thread is not blocked.
                    BuildersKt.launch(activity.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new GetDecksJob(activity, result).run(cont));
                    return;
                case -1528898643:
                    if (!method.equals("getIsQuotaSupercharged")) {
                        break;
                    }
                    result.success(SmartScheduler.isDailyQuotaReached(activity));
                    return;
                case -1527794955:
                    if (!method.equals("getUnlockCount")) {
                        break;
                    }
                    result.success(activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).getInt("unlock_count", 0));
                    return;
                case -1519887892: {
                    if (!method.equals("getFreeDayStatus")) {
                        break;
                    }
                    // isActive is evaluated for the current time. endsAtMs is the scheduler's
                    // start of the next day, and it is sent even when no free day is active.
                    // isLiteDay is true exactly when the lite-day target is non-null, and in that
                    // case the target itself is sent as liteDayCardTarget; otherwise null is sent.
                    boolean isFreeDay = SmartScheduler.isFreeDay(activity, System.currentTimeMillis());
                    Integer liteDayTarget = SmartScheduler.getLiteDayTarget(SmartScheduler.INSTANCE, activity);
                    result.success(MapsKt.mapOf(TuplesKt.to("isActive", isFreeDay), TuplesKt.to("endsAtMs", SmartScheduler.tomorrowStartMillis()), TuplesKt.to("isLiteDay", liteDayTarget != null), TuplesKt.to("liteDayCardTarget", liteDayTarget)));
                    return;
                }
                case -1480945817:
                    if (!method.equals("openAccessibilitySettings")) {
                        break;
                    }
                    activity.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                    result.success(Boolean.TRUE);
                    return;
                case -1475580358:
                    if (!method.equals("getLeakageThresholdSeconds")) {
                        break;
                    }
                    result.success(120);
                    return;
                case -1409692996: {
                    if (!method.equals("getAppUsageScore")) {
                        break;
                    }
                    // Same reply shape as the session-info branch, minus the remaining lease
                    // seconds. This branch also writes no score to preferences.
                    String packageName = arguments instanceof String ? (String) arguments : null;
                    if (packageName == null) {
                        packageName = "";
                    }
                    if (packageName.length() == 0) {
                        result.success(null);
                        return;
                    }
                    SmartScheduleResult schedule = SmartScheduler.INSTANCE.computeSchedule(activity, packageName, false);
                    Pair rawScorePair = TuplesKt.to("rawScore", schedule.rawScore);
                    Pair scoreLabelPair = TuplesKt.to("scoreLabel", schedule.scoreLabel);
                    Pair tierPair = TuplesKt.to("addictionTier", schedule.addictionTier);
                    Pair cardCountPair = TuplesKt.to("cardCount", schedule.cardCount);
                    Pair sessionMinutesPair = TuplesKt.to("sessionMinutes", schedule.sessionMinutes);
                    Pair superchargedPair = TuplesKt.to("isSupercharged", schedule.isSupercharged);
                    Map signals = schedule.getSignals();
                    LinkedHashMap signalValues = new LinkedHashMap(MapsKt.mapCapacity(signals.size()));
                    for (Map.Entry entry : (Set<Map.Entry>) signals.entrySet()) {
                        signalValues.put(entry.getKey(), (float) ((Number) entry.getValue()).doubleValue());
                    }
                    result.success(MapsKt.mapOf(rawScorePair, scoreLabelPair, tierPair, cardCountPair, sessionMinutesPair, superchargedPair, TuplesKt.to("signals", signalValues)));
                    return;
                }
                case -1358056935: {
                    if (!method.equals("pingAccessibilityService")) {
                        break;
                    }
                    // The service refresh runs only when the running check passes. The reply is
                    // that same boolean.
                    boolean running = isAccessibilityServiceRunning(activity);
                    if (running) {
                        AnkiSessionHelper.refreshService();
                    }
                    result.success(running);
                    return;
                }
                case -1338528385:
                    if (!method.equals("getDeepSeekApiKey")) {
                        break;
                    }
                    result.success(activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).getString("deepseek_api_key", ""));
                    return;
                case -1321231828:
                    if (!method.equals("getDefaultMultiplier")) {
                        break;
                    }
                    result.success(1.0);
                    return;
                case -1284340520:
                    if (!method.equals("clearCooldown")) {
                        break;
                    }
                    result.success(Boolean.TRUE);
                    return;
                case -1278420829:
                    if (!method.equals("setFocusPackages")) {
                        break;
                    }
                    result.success(Boolean.TRUE);
                    return;
                case -1274826425: {
                    if (!method.equals("checkAnkiInstalled")) {
                        break;
                    }
                    // getPackageInfo throws when the package is not installed or not visible,
                    // which is the only way installed becomes false. The outcome is also cached in
                    // preferences under the ready-cache key.
                    boolean installed = true;
                    try {
                        activity.getPackageManager().getPackageInfo("com.ichi2.anki", 0);
                    } catch (Exception e) {
                        installed = false;
                    }
                    activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().putBoolean("anki_ready_cache", installed).apply();
                    result.success(installed);
                    return;
                }
                case -1142587695: {
                    if (!method.equals("openAnkiPackage")) {
                        break;
                    }
                    // This branch and the save branch share the default fileName declared above. A
                    // missing or non-String fileName keeps that default.
                    Map map = arguments instanceof Map ? (Map) arguments : null;
                    Object nameValue = map != null ? map.get("fileName") : null;
                    String name = nameValue instanceof String ? (String) nameValue : null;
                    if (name != null) {
                        fileName = name;
                    }
                    Object bytesValue = map != null ? map.get("bytes") : null;
                    // The bytes must arrive as a byte array, which is how the standard codec
                    // delivers a Uint8List. Any other type replies FALSE without launching the
                    // job.
                    byte[] bytes = bytesValue instanceof byte[] ? (byte[]) bytesValue : null;
                    if (bytes == null) {
                        result.success(Boolean.FALSE);
                        return;
                    }
                    OpenPackageJob job = new OpenPackageJob(activity, result, fileName, bytes);
                    BuildersKt.launch(activity.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> job.run(cont));
                    return;
                }
                case -1120150572: {
                    if (!method.equals("restoreBackupSnapshot")) {
                        break;
                    }
                    // A non-map argument gets an INVALID_ARGS error, so the preferences file is
                    // not wiped.
                    Map map = arguments instanceof Map ? (Map) arguments : null;
                    if (map == null) {
                        result.error("INVALID_ARGS", "Expected a preference map", null);
                        return;
                    }
                    int restored = activity.restorePreferencesSnapshot(map);
                    // Widgets are redrawn after the restore, and the reply is the key count
                    // returned by restorePreferencesSnapshot.
                    CompatHelper.updateAllWidgets(activity);
                    result.success(restored);
                    return;
                }
                case -1112053702:
                    if (!method.equals("getDeepSeekHistory")) {
                        break;
                    }
                    result.success(activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).getString("deepseek_history", "[]"));
                    return;
                case -1103342674:
                    if (!method.equals("setLeakageThresholdSeconds")) {
                        break;
                    }
                    result.success(Boolean.TRUE);
                    return;
                case -1004983141:
                    if (!method.equals("getDeepSeekMemory")) {
                        break;
                    }
                    result.success(activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).getString("deepseek_memory", ""));
                    return;
                case -994901420: {
                    if (!method.equals("setSuperchargeEnabled")) {
                        break;
                    }
                    Boolean boolValue = arguments instanceof Boolean ? (Boolean) arguments : null;
                    // A missing or non-Boolean argument stores true.
                    activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().putBoolean("supercharge_enabled", boolValue != null ? boolValue.booleanValue() : true).apply();
                    result.success(Boolean.TRUE);
                    return;
                }
                case -906706100:
                    if (!method.equals("setMilestoneIntervalMinutes")) {
                        break;
                    }
                    result.success(Boolean.TRUE);
                    return;
                case -892354107:
                    if (!method.equals("getAnkiDeckId")) {
                        break;
                    }
                    // Replies -1 when no id is stored. That is the same value the id setter writes
                    // for unsupported argument types.
                    result.success(activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).getLong("anki_deck_id", -1L));
                    return;
                case -821697292: {
                    if (!method.equals("grantActiveSession")) {
                        break;
                    }
                    // The package name comes from the "packageName" entry. A missing or non-String
                    // value becomes "".
                    Map map = arguments instanceof Map ? (Map) arguments : null;
                    Object packageValue = map != null ? map.get("packageName") : null;
                    String packageName = packageValue instanceof String ? (String) packageValue : null;
                    if (packageName == null) {
                        packageName = "";
                    }
                    Object minutesValue = map != null ? map.get("minutes") : null;
                    Number minutesNumber = minutesValue instanceof Number ? (Number) minutesValue : null;
                    // minutes falls back to 15 when absent or not a number. A fractional value is
                    // truncated, so 7.9 becomes 7. No upper or lower bound is applied here.
                    int minutes = minutesNumber != null ? minutesNumber.intValue() : 15;
                    // An empty package name skips the grant, but the reply is still TRUE.
                    if (packageName.length() > 0) {
                        AnkiSessionHelper.grantSessionLease(packageName, minutes);
                    }
                    result.success(Boolean.TRUE);
                    return;
                }
                case -809898475: {
                    if (!method.equals("setAnkiRetriggerCardRange")) {
                        break;
                    }
                    Map map = arguments instanceof Map ? (Map) arguments : null;
                    Object minValue = map != null ? map.get("min") : null;
                    Number minNumber = minValue instanceof Number ? (Number) minValue : null;
                    int minCards = minNumber != null ? minNumber.intValue() : 1;
                    Object maxValue = map != null ? map.get("max") : null;
                    Number maxNumber = maxValue instanceof Number ? (Number) maxValue : null;
                    int maxCards = maxNumber != null ? maxNumber.intValue() : 10;
                    // min is raised to at least 1, and max to at least that adjusted min. For
                    // example, {min:0,max:0} stores 1 and 1; {min:5,max:3} stores 5 and 5; a
                    // missing map stores 1 and 10.
                    activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().putInt("anki_retrigger_min_cards", RangesKt.coerceAtLeast(minCards, 1)).putInt("anki_retrigger_max_cards", RangesKt.coerceAtLeast(maxCards, RangesKt.coerceAtLeast(minCards, 1))).apply();
                    result.success(Boolean.TRUE);
                    return;
                }
                case -801392077:
                    if (!method.equals("getFrictionMode")) {
                        break;
                    }
                    result.success(activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).getString("friction_mode", "anki"));
                    return;
                case -793120033: {
                    if (!method.equals("getSessionDurations")) {
                        break;
                    }
                    SharedPreferences prefs = activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE);
                    // Each tier falls back to its own default (20, 12, 7, 5) until a value is
                    // stored. Both write paths enforce a floor of 2.
                    result.success(MapsKt.mapOf(TuplesKt.to("low", prefs.getInt("session_duration_low", 20)), TuplesKt.to("moderate", prefs.getInt("session_duration_moderate", 12)), TuplesKt.to("high", prefs.getInt("session_duration_high", 7)), TuplesKt.to("critical", prefs.getInt("session_duration_critical", 5))));
                    return;
                }
                case -785006642:
                    if (!method.equals("getAnkiCardSeconds")) {
                        break;
                    }
                    result.success(60);
                    return;
                case -738321216: {
                    if (!method.equals("setAnkiCardRange")) {
                        break;
                    }
                    Map map = arguments instanceof Map ? (Map) arguments : null;
                    Object minValue = map != null ? map.get("min") : null;
                    Number minNumber = minValue instanceof Number ? (Number) minValue : null;
                    int minCards = minNumber != null ? minNumber.intValue() : 1;
                    Object maxValue = map != null ? map.get("max") : null;
                    Number maxNumber = maxValue instanceof Number ? (Number) maxValue : null;
                    int maxCards = maxNumber != null ? maxNumber.intValue() : 10;
                    // Same coercion as the retrigger range, applied to the separate min and max
                    // card keys that the card-range getter reads with defaults 1 and 10.
                    activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().putInt("anki_min_cards", RangesKt.coerceAtLeast(minCards, 1)).putInt("anki_max_cards", RangesKt.coerceAtLeast(maxCards, RangesKt.coerceAtLeast(minCards, 1))).apply();
                    result.success(Boolean.TRUE);
                    return;
                }
                case -676308166: {
                    if (!method.equals("getSmartSchedulingEnabled")) {
                        break;
                    }
                    // Reading this setting can change it.
                    boolean hasPerm = SmartScheduler.hasUsageStatsPermission(activity);
                    SharedPreferences prefs = activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE);
                    boolean enabled = prefs.getBoolean("smart_scheduling_enabled", true);
                    // If the stored value is true (which is also the default) but usage-stats
                    // permission is missing, false is persisted and returned. The setting then
                    // stays off even after the permission comes back, until it is set again.
                    if (enabled && !hasPerm) {
                        prefs.edit().putBoolean("smart_scheduling_enabled", false).apply();
                        result.success(Boolean.FALSE);
                        return;
                    }
                    result.success(enabled);
                    return;
                }
                case -607823341:
                    if (!method.equals("getDefaultAlarmPackages")) {
                        break;
                    }
                    result.success(CollectionsKt.toList(CompatHelper.getAlarmAppPackages(activity)));
                    return;
                case -509516034:
                    if (!method.equals("openUsageAccessSettings")) {
                        break;
                    }
                    // A failure to open the screen is only logged, and the reply is TRUE either
                    // way.
                    try {
                        activity.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
                    } catch (Exception e) {
                        LogHelper.logError(e, "Error opening usage access settings: ", "MainActivity");
                    }
                    result.success(Boolean.TRUE);
                    return;
                case -507620601:
                    if (!method.equals("autoRestartAccessibilityService")) {
                        break;
                    }
                    // Replies false when the secure-settings permission is missing or any write
                    // throws. Otherwise it replies true after the remove-then-add rewrite.
                    result.success(restartAccessibilityService(activity));
                    return;
                case -501740955:
                    if (!method.equals("getWindDownWarningEnabled")) {
                        break;
                    }
                    result.success(activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).getBoolean("wind_down_warning_enabled", true));
                    return;
                case -420690846: {
                    if (!method.equals("setAnkiOverlayPlacement")) {
                        break;
                    }
                    // A missing or non-String placement stores "notch_center", which is also the
                    // getter's default.
                    String placement = arguments instanceof String ? (String) arguments : null;
                    if (placement == null) {
                        placement = "notch_center";
                    }
                    activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().putString("anki_overlay_placement", placement).apply();
                    result.success(Boolean.TRUE);
                    return;
                }
                case -303044426: {
                    if (!method.equals("setChallengeRetriggerIntervalMinutes")) {
                        break;
                    }
                    // Integer and other Number arguments are truncated to int, so 2.9 stores 2.
                    // Any other argument stores 0, which is the getter's default as well.
                    int minutes = arguments instanceof Integer ? ((Number) arguments).intValue() : arguments instanceof Number ? ((Number) arguments).intValue() : 0;
                    activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().putInt("challenge_retrigger_interval_minutes", minutes).apply();
                    result.success(Boolean.TRUE);
                    return;
                }
                case -278718636: {
                    if (!method.equals("refreshWidgets")) {
                        break;
                    }
                    // Widgets are redrawn first. The periodic sweep alarm is armed only when the
                    // alarm service is available.
                    CompatHelper.updateAllWidgets(activity);
                    Object systemService = activity.getSystemService(Context.ALARM_SERVICE);
                    AlarmManager alarmManager = systemService instanceof AlarmManager ? (AlarmManager) systemService : null;
                    if (alarmManager != null) {
                        Intent sweepIntent = new Intent(activity, WidgetSweepReceiver.class);
                        sweepIntent.setAction("com.velvoro.ixranex.widget.SWEEP");
                        // The request code 2001 and the action identify one PendingIntent. Because of
                        // that, setting the alarm again replaces the earlier alarm and does not
                        // add a second one.
                        PendingIntent broadcast = PendingIntent.getBroadcast(activity, 2001, sweepIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            // RTC is wall-clock time and does not wake the device. The first sweep comes about 30
                            // minutes from now and then roughly every 30 minutes, with the system
                            // free to batch it. A failure to schedule is ignored, and the reply is
                            // still TRUE.
                            alarmManager.setInexactRepeating(AlarmManager.RTC, AlarmManager.INTERVAL_HALF_HOUR + System.currentTimeMillis(), AlarmManager.INTERVAL_HALF_HOUR, broadcast);
                        } catch (Exception e) {
                        }
                    }
                    result.success(Boolean.TRUE);
                    return;
                }
                case -210642199:
                    if (!method.equals("requestAnkiPermission")) {
                        break;
                    }
                    // Answers TRUE at once when the permission is already granted. Otherwise the reply
                    // is deferred to onRequestPermissionsResult.
                    if (CompatHelper.checkSelfPermission(activity, "com.ichi2.anki.permission.READ_WRITE_DATABASE") == PackageManager.PERMISSION_GRANTED) {
                        result.success(Boolean.TRUE);
                        return;
                    }
                    // The reply is kept as a callback and completed later by
                    // onRequestPermissionsResult with the dialog's outcome.
                    activity.pendingPermissionCallback = result::success;
                    CompatHelper.requestPermissionsCompat(activity, new String[]{"com.ichi2.anki.permission.READ_WRITE_DATABASE"}, activity.permissionRequestCode);
                    return;
                case -167425586: {
                    if (!method.equals("setSuperchargeMultiplier")) {
                        break;
                    }
                    Number multiplier = arguments instanceof Number ? (Number) arguments : null;
                    float floatValue = multiplier != null ? multiplier.floatValue() : 1.5f;
                    // The value is clamped into [1.2, 3.0]: 5 stores 3.0, 1.0 stores 1.2, and a
                    // missing argument stores 1.5.
                    activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().putFloat("supercharge_multiplier", RangesKt.coerceIn(floatValue, 1.2f, 3.0f)).apply();
                    result.success(Boolean.TRUE);
                    return;
                }
                case -118222895: {
                    if (!method.equals("setAnkiDeckId")) {
                        break;
                    }
                    // Long and Integer arguments are stored as a long. Any other type, for example
                    // a double or null, stores -1.
                    long deckId = arguments instanceof Long ? ((Number) arguments).longValue() : arguments instanceof Integer ? ((Number) arguments).intValue() : -1L;
                    activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().putLong("anki_deck_id", deckId).apply();
                    result.success(Boolean.TRUE);
                    return;
                }
                case 20486050:
                    if (!method.equals("getLeakageDetectionEnabled")) {
                        break;
                    }
                    result.success(Boolean.FALSE);
                    return;
                case 60318613:
                    if (!method.equals("checkAccessibilityPermission")) {
                        break;
                    }
                    // Reports only whether the service appears in the enabled-services setting,
                    // not whether an instance is running. The status branch combines both.
                    result.success(isAccessibilityServiceEnabled(activity));
                    return;
                case 109360447: {
                    if (!method.equals("setFrictionMode")) {
                        break;
                    }
                    String frictionMode = arguments instanceof String ? (String) arguments : null;
                    if (frictionMode == null) {
                        frictionMode = "anki";
                    }
                    activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().putString("friction_mode", frictionMode).apply();
                    result.success(Boolean.TRUE);
                    return;
                }
                case 135027010:
                    if (!method.equals("setAnkiCardSeconds")) {
                        break;
                    }
                    result.success(Boolean.TRUE);
                    return;
                case 166983494: {
                    if (!method.equals("setSmartSchedulingEnabled")) {
                        break;
                    }
                    Boolean boolValue = arguments instanceof Boolean ? (Boolean) arguments : null;
                    // A non-Boolean argument counts as false.
                    boolean enabled = boolValue != null ? boolValue.booleanValue() : false;
                    boolean hasUsage = SmartScheduler.hasUsageStatsPermission(activity);
                    // Enabling without usage-stats permission stores false and replies FALSE, so
                    // FALSE here means the request was refused. Disabling takes the other path and
                    // always replies TRUE.
                    if (enabled && !hasUsage) {
                        activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().putBoolean("smart_scheduling_enabled", false).apply();
                        result.success(Boolean.FALSE);
                        return;
                    }
                    activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().putBoolean("smart_scheduling_enabled", enabled).apply();
                    result.success(Boolean.TRUE);
                    return;
                }
                case 180051632:
                    if (!method.equals("createAnkiDeck")) {
                        break;
                    }
                    // The deck-creation job receives the call for its arguments and the result for
                    // its reply.
                    BuildersKt.launch(activity.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new CreateDeckJob(activity, result, call).run(cont));
                    return;
                case 193811986: {
                    if (!method.equals("setWhitelistPackages")) {
                        break;
                    }
                    // A non-list argument stores an empty set. Elements go through String.valueOf
                    // and duplicates collapse.
                    List packages = arguments instanceof List ? (List) arguments : null;
                    SharedPreferences prefs = activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE);
                    Set whitelist;
                    if (packages != null) {
                        ArrayList values = new ArrayList(CollectionsKt.collectionSizeOrDefault(packages, 10));
                        Iterator iterator = packages.iterator();
                        while (iterator.hasNext()) {
                            values.add(String.valueOf(iterator.next()));
                        }
                        whitelist = CollectionsKt.toSet(values);
                    } else {
                        whitelist = SetsKt.emptySet();
                    }
                    // Only the first flag is set here. On the next read,
                    // ensureWhitelistInitialized adds the dialer and alarm packages back, so this
                    // call cannot keep them off the list.
                    prefs.edit().putBoolean("whitelist_initialized", true).putStringSet("whitelist_packages", whitelist).apply();
                    AnkiSessionHelper.refreshService();
                    result.success(Boolean.TRUE);
                    return;
                }
                case 276258488:
                    if (!method.equals("openAnkiStoreListing")) {
                        break;
                    }
                    try {
                        // If no app handles the market scheme, startActivity throws and the web
                        // store page is opened instead. The reply is TRUE on either path.
                        Intent storeIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.ichi2.anki"));
                        storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(storeIntent);
                    } catch (Exception e) {
                        Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.ichi2.anki"));
                        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(webIntent);
                    }
                    result.success(Boolean.TRUE);
                    return;
                case 285493443: {
                    if (!method.equals("getActiveSessionRemainingSeconds")) {
                        break;
                    }
                    // A missing or non-String argument passes "" to the session helper.
                    String packageName = arguments instanceof String ? (String) arguments : null;
                    if (packageName == null) {
                        packageName = "";
                    }
                    result.success(AnkiSessionHelper.getRemainingLeaseSeconds(packageName));
                    return;
                }
                case 293211060:
                    if (!method.equals("hasAnkiPermission")) {
                        break;
                    }
                    result.success(CompatHelper.checkSelfPermission(activity, "com.ichi2.anki.permission.READ_WRITE_DATABASE") == PackageManager.PERMISSION_GRANTED);
                    return;
                case 316103338:
                    if (!method.equals("getCooldownRemainingSeconds")) {
                        break;
                    }
                    result.success(0L);
                    return;
                case 341550705: {
                    if (!method.equals("setWindDownWarningEnabled")) {
                        break;
                    }
                    Boolean boolValue = arguments instanceof Boolean ? (Boolean) arguments : null;
                    activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().putBoolean("wind_down_warning_enabled", boolValue != null ? boolValue.booleanValue() : true).apply();
                    result.success(Boolean.TRUE);
                    return;
                }
                case 353475194:
                    if (!method.equals("requestIgnoreBatteryOptimizations")) {
                        break;
                    }
                    // The reply is TRUE even when neither settings screen could be opened; those
                    // failures are only logged.
                    activity.openBatteryOptimizationSettings(activity);
                    result.success(Boolean.TRUE);
                    return;
                case 368430183: {
                    if (!method.equals("getFreeDayUsage")) {
                        break;
                    }
                    String usage = activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).getString("free_day_usage", "[]");
                    if (usage == null) {
                        usage = "[]";
                    }
                    result.success(usage);
                    return;
                }
                case 392723734:
                    if (!method.equals("setLeakageDetectionEnabled")) {
                        break;
                    }
                    result.success(Boolean.TRUE);
                    return;
                case 415789135: {
                    if (!method.equals("getAccessibilityServiceStatus")) {
                        break;
                    }
                    // The status is "disabled" whenever the service is missing from the enabled
                    // setting, even if an instance is running. It is "stalled" when the service is
                    // listed but not running, and "active" otherwise. For example, listed and not
                    // running gives "stalled". hasSecureSettings tells the caller whether the
                    // auto-restart branch can succeed.
                    boolean isPermissionGranted = isAccessibilityServiceEnabled(activity);
                    boolean isRunning = isAccessibilityServiceRunning(activity);
                    boolean hasSecureSettings = CompatHelper.checkSelfPermission(activity, "android.permission.WRITE_SECURE_SETTINGS") == PackageManager.PERMISSION_GRANTED;
                    String status;
                    if (!isPermissionGranted) {
                        status = "disabled";
                    } else if (!isRunning) {
                        status = "stalled";
                    } else {
                        status = "active";
                    }
                    if (Intrinsics.areEqual(status, "active")) {
                        AnkiSessionHelper.refreshService();
                    }
                    result.success(MapsKt.mapOf(TuplesKt.to("status", status), TuplesKt.to("isPermissionGranted", isPermissionGranted), TuplesKt.to("isRunning", isRunning), TuplesKt.to("hasSecureSettings", hasSecureSettings)));
                    return;
                }
                case 438827584:
                    if (!method.equals("getMilestoneIntervalMinutes")) {
                        break;
                    }
                    result.success(20);
                    return;
                case 623845316: {
                    if (!method.equals("setGatedPackages")) {
                        break;
                    }
                    // Same conversion as for phrases. A missing list passes null to putStringSet,
                    // which removes the key. The service is refreshed after the edit is applied.
                    List packages = arguments instanceof List ? (List) arguments : null;
                    SharedPreferences.Editor edit = activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit();
                    Set gatedSet = null;
                    if (packages != null) {
                        ArrayList values = new ArrayList(CollectionsKt.collectionSizeOrDefault(packages, 10));
                        for (Object packageName : packages) {
                            values.add(String.valueOf(packageName));
                        }
                        gatedSet = CollectionsKt.toSet(values);
                    }
                    edit.putStringSet("gated_packages", gatedSet).apply();
                    AnkiSessionHelper.refreshService();
                    result.success(Boolean.TRUE);
                    return;
                }
                case 636655450:
                    if (!method.equals("getSuperchargeMultiplier")) {
                        break;
                    }
                    // The stored float is widened to a double for the channel, so a stored 1.2f
                    // arrives as about 1.2000000476837158.
                    result.success((double) activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).getFloat("supercharge_multiplier", 1.5f));
                    return;
                case 636970234: {
                    if (!method.equals("getUnlockHistory")) {
                        break;
                    }
                    String history = activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).getString("unlock_history", "[]");
                    if (history == null) {
                        history = "[]";
                    }
                    result.success(history);
                    return;
                }
                case 670531633: {
                    if (!method.equals("setDailyCardQuota")) {
                        break;
                    }
                    Number quotaNumber = arguments instanceof Number ? (Number) arguments : null;
                    // A missing argument stores 20. Values below 1 are raised to 1, so 0 stores 1.
                    int quota = quotaNumber != null ? quotaNumber.intValue() : 20;
                    activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().putInt("daily_card_quota", RangesKt.coerceAtLeast(quota, 1)).apply();
                    result.success(Boolean.TRUE);
                    return;
                }
                case 763854920:
                    if (!method.equals("getSuperchargeEnabled")) {
                        break;
                    }
                    result.success(activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).getBoolean("supercharge_enabled", true));
                    return;
                case 804735390: {
                    if (!method.equals("getWhitelistPackages")) {
                        break;
                    }
                    SharedPreferences prefs = activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE);
                    // This may write the merged whitelist first. apply updates the in-memory map
                    // at once, so the read below already sees the merged set.
                    activity.ensureWhitelistInitialized(prefs);
                    Set<String> whitelist = prefs.getStringSet("whitelist_packages", SetsKt.emptySet());
                    result.success(CollectionsKt.toList(whitelist == null ? SetsKt.emptySet() : whitelist));
                    return;
                }
                case 884833460:
                    if (!method.equals("setInactivityTimeoutSeconds")) {
                        break;
                    }
                    result.success(Boolean.TRUE);
                    return;
                case 955652541:
                    if (!method.equals("getTimeBankBalance")) {
                        break;
                    }
                    result.success(0L);
                    return;
                case 1037430206:
                    if (!method.equals("getDeepSeekMemoryLastCount")) {
                        break;
                    }
                    result.success(activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).getInt("deepseek_memory_last_count", 0));
                    return;
                case 1093121612: {
                    if (!method.equals("getAnkiCardRange")) {
                        break;
                    }
                    SharedPreferences prefs = activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE);
                    int minCards = prefs.getInt("anki_min_cards", 1);
                    int maxCards = prefs.getInt("anki_max_cards", 10);
                    result.success(MapsKt.mapOf(TuplesKt.to("min", minCards), TuplesKt.to("max", maxCards)));
                    return;
                }
                case 1136559971:
                    if (!method.equals("clearUnlockHistory")) {
                        break;
                    }
                    // Resets the count to 0 and removes both the unlock history and the card
                    // history. The card-history clear branch removes only the latter.
                    activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().putInt("unlock_count", 0).remove("unlock_history").remove("anki_card_history").apply();
                    result.success(Boolean.TRUE);
                    return;
                case 1183411104:
                    if (!method.equals("getTodayCardsReviewedCount")) {
                        break;
                    }
                    result.success(SmartScheduler.countTodayCards(activity));
                    return;
                case 1205505187: {
                    if (!method.equals("launchAnkiApp")) {
                        break;
                    }
                    // getLaunchIntentForPackage returns null when the package is absent or has no
                    // launcher entry.
                    Intent launchIntentForPackage = activity.getPackageManager().getLaunchIntentForPackage("com.ichi2.anki");
                    if (launchIntentForPackage != null) {
                        launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(launchIntentForPackage);
                        result.success(Boolean.TRUE);
                        return;
                    }
                    try {
                        // The store page is only attempted here. The reply is FALSE even if the
                        // store opened, and an exception while opening it is ignored.
                        Intent storeIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.ichi2.anki"));
                        storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(storeIntent);
                    } catch (Exception e) {
                    }
                    result.success(Boolean.FALSE);
                    return;
                }
                case 1268805416: {
                    if (!method.equals("openDeckLibrary")) {
                        break;
                    }
                    // The reply is TRUE only when startActivity did not throw.
                    Intent libraryIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://ankiweb.net/shared/decks"));
                    libraryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        activity.startActivity(libraryIntent);
                        result.success(Boolean.TRUE);
                    } catch (Exception e) {
                        result.success(Boolean.FALSE);
                    }
                    return;
                }
                case 1324786897: {
                    if (!method.equals("syncProfileSettings")) {
                        break;
                    }
                    // Partial update. Only keys that are present with the expected type are
                    // written, all through one editor applied at the end. A non-map argument
                    // writes nothing and still replies TRUE.
                    Map map = arguments instanceof Map ? (Map) arguments : null;
                    if (map != null) {
                        SharedPreferences prefs = activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = prefs.edit();
                        Object targetValue = map.get("target_card_count");
                        Number targetCards = targetValue instanceof Number ? (Number) targetValue : null;
                        if (targetCards != null) {
                            // Card counts and the base count are raised to at least 1. For
                            // example, 0 stores 1.
                            edit.putInt("target_card_count", RangesKt.coerceAtLeast(targetCards.intValue(), 1));
                        }
                        Object baseValue = map.get("smart_base_cards");
                        Number baseCards = baseValue instanceof Number ? (Number) baseValue : null;
                        if (baseCards != null) {
                            edit.putInt("smart_base_cards", RangesKt.coerceAtLeast(baseCards.intValue(), 1));
                        }
                        Object smartValue = map.get("smart_scheduling_enabled");
                        Boolean smartEnabled = smartValue instanceof Boolean ? (Boolean) smartValue : null;
                        if (smartEnabled != null) {
                            edit.putBoolean("smart_scheduling_enabled", smartEnabled.booleanValue());
                        }
                        Object windDownValue = map.get("wind_down_warning_enabled");
                        Boolean windDownEnabled = windDownValue instanceof Boolean ? (Boolean) windDownValue : null;
                        if (windDownEnabled != null) {
                            edit.putBoolean("wind_down_warning_enabled", windDownEnabled.booleanValue());
                        }
                        Object pillValue = map.get("usage_pill_enabled");
                        Boolean pillEnabled = pillValue instanceof Boolean ? (Boolean) pillValue : null;
                        if (pillEnabled != null) {
                            edit.putBoolean("usage_pill_enabled", pillEnabled.booleanValue());
                        }
                        Object lowValue = map.get("session_duration_low");
                        Number low = lowValue instanceof Number ? (Number) lowValue : null;
                        if (low != null) {
                            // The four session tiers use the same floor of 2 as the
                            // session-duration setter, so 1 stores 2.
                            edit.putInt("session_duration_low", RangesKt.coerceAtLeast(low.intValue(), 2));
                        }
                        Object moderateValue = map.get("session_duration_moderate");
                        Number moderate = moderateValue instanceof Number ? (Number) moderateValue : null;
                        if (moderate != null) {
                            edit.putInt("session_duration_moderate", RangesKt.coerceAtLeast(moderate.intValue(), 2));
                        }
                        Object highValue = map.get("session_duration_high");
                        Number high = highValue instanceof Number ? (Number) highValue : null;
                        if (high != null) {
                            edit.putInt("session_duration_high", RangesKt.coerceAtLeast(high.intValue(), 2));
                        }
                        Object criticalValue = map.get("session_duration_critical");
                        Number critical = criticalValue instanceof Number ? (Number) criticalValue : null;
                        if (critical != null) {
                            edit.putInt("session_duration_critical", RangesKt.coerceAtLeast(critical.intValue(), 2));
                        }
                        Object peakValue = map.get("peak_hours_enabled");
                        Boolean peakEnabled = peakValue instanceof Boolean ? (Boolean) peakValue : null;
                        if (peakEnabled != null) {
                            edit.putBoolean("peak_hours_enabled", peakEnabled.booleanValue());
                        }
                        Object peakStartValue = map.get("peak_hours_start");
                        Number peakStart = peakStartValue instanceof Number ? (Number) peakStartValue : null;
                        if (peakStart != null) {
                            // The start hour is clamped to 0–23 and the end hour to 0–24. For
                            // example, 25 stores 23 as a start and 24 as an end.
                            edit.putInt("peak_hours_start", RangesKt.coerceIn(peakStart.intValue(), 0, 23));
                        }
                        Object peakEndValue = map.get("peak_hours_end");
                        Number peakEnd = peakEndValue instanceof Number ? (Number) peakEndValue : null;
                        if (peakEnd != null) {
                            edit.putInt("peak_hours_end", RangesKt.coerceIn(peakEnd.intValue(), 0, 24));
                        }
                        Object archetypeNameValue = map.get("user_archetype_name");
                        String archetypeName = archetypeNameValue instanceof String ? (String) archetypeNameValue : null;
                        if (archetypeName != null) {
                            edit.putString("user_archetype_name", archetypeName);
                        }
                        Object taglineValue = map.get("user_archetype_tagline");
                        String tagline = taglineValue instanceof String ? (String) taglineValue : null;
                        if (tagline != null) {
                            edit.putString("user_archetype_tagline", tagline);
                        }
                        Object quotaValue = map.get("daily_card_quota");
                        Number quota = quotaValue instanceof Number ? (Number) quotaValue : null;
                        if (quota != null) {
                            edit.putInt("daily_card_quota", RangesKt.coerceAtLeast(quota.intValue(), 1));
                        }
                        Object multiplierValue = map.get("supercharge_multiplier");
                        Number multiplier = multiplierValue instanceof Number ? (Number) multiplierValue : null;
                        if (multiplier != null) {
                            // Same clamp as the multiplier setter: 0.5 stores 1.2.
                            edit.putFloat("supercharge_multiplier", RangesKt.coerceIn(multiplier.floatValue(), 1.2f, 3.0f));
                        }
                        Object superchargeValue = map.get("supercharge_enabled");
                        Boolean superchargeEnabled = superchargeValue instanceof Boolean ? (Boolean) superchargeValue : null;
                        if (superchargeEnabled != null) {
                            edit.putBoolean("supercharge_enabled", superchargeEnabled.booleanValue());
                        }
                        Object freeDayValue = map.get("free_day_enabled");
                        Boolean freeDayEnabled = freeDayValue instanceof Boolean ? (Boolean) freeDayValue : null;
                        if (freeDayEnabled != null) {
                            edit.putBoolean("free_day_enabled", freeDayEnabled.booleanValue());
                        }
                        Object weekdayValue = map.get("free_day_weekday");
                        Number weekdayNumber = weekdayValue instanceof Number ? (Number) weekdayValue : null;
                        if (weekdayNumber != null) {
                            // The weekday is clamped to 1–7, so 9 becomes 7. The weekday and its
                            // lock are written only when isWeekLockRequired returns true for it.
                            // Otherwise neither key changes in this call.
                            int weekday = RangesKt.coerceIn(weekdayNumber.intValue(), 1, 7);
                            if (SmartScheduler.isWeekLockRequired(activity, weekday)) {
                                // The previous weekday is read from the stored preferences
                                // (default 6), not from the pending editor.
                                int previousWeekday = prefs.getInt("free_day_weekday", 6);
                                String weekLock = prefs.getString("free_day_week_lock", "");
                                if (weekLock == null) {
                                    weekLock = "";
                                }
                                edit.putInt("free_day_weekday", weekday);
                                // The lock gets the current ISO week string when the weekday
                                // changes or no lock is stored yet. For example, stored 6 and
                                // incoming 3 sets the lock; incoming 6 with a lock already present
                                // leaves it alone.
                                if (weekday != previousWeekday || weekLock.length() == 0) {
                                    edit.putString("free_day_week_lock", SmartScheduler.formatIsoWeek(System.currentTimeMillis()));
                                }
                            }
                        }
                        Object liteDayValue = map.get("lite_day_enabled");
                        Boolean liteDayEnabled = liteDayValue instanceof Boolean ? (Boolean) liteDayValue : null;
                        if (liteDayEnabled != null) {
                            edit.putBoolean("lite_day_enabled", liteDayEnabled.booleanValue());
                        }
                        Object liteTargetValue = map.get("lite_day_card_target");
                        Number liteTarget = liteTargetValue instanceof Number ? (Number) liteTargetValue : null;
                        if (liteTarget != null) {
                            edit.putInt("lite_day_card_target", RangesKt.coerceAtLeast(liteTarget.intValue(), 1));
                        }
                        Object datesValue = map.get("lite_day_dates");
                        List dates = datesValue instanceof List ? (List) datesValue : null;
                        if (dates != null) {
                            // Only String elements are kept, so ["a", 5, null] stores {"a"}. An
                            // empty list stores an empty set rather than removing the key.
                            ArrayList dateStrings = new ArrayList();
                            for (Object date : dates) {
                                if (date instanceof String) {
                                    dateStrings.add(date);
                                }
                            }
                            edit.putStringSet("lite_day_dates", CollectionsKt.toSet(dateStrings));
                        }
                        edit.apply();
                    }
                    result.success(Boolean.TRUE);
                    return;
                }
                case 1409667890: {
                    if (!method.equals("setDeepSeekMemoryLastCount")) {
                        break;
                    }
                    // Only an Integer is accepted. A Long, which is how the codec sends a Dart int
                    // beyond 32 bits, and null both store 0.
                    Integer count = arguments instanceof Integer ? (Integer) arguments : null;
                    activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().putInt("deepseek_memory_last_count", count != null ? count.intValue() : 0).apply();
                    result.success(Boolean.TRUE);
                    return;
                }
                case 1503410265:
                    if (!method.equals("getDeepSeekUnderstandingLevels")) {
                        break;
                    }
                    result.success(activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).getString("deepseek_understanding_levels", "{}"));
                    return;
                case 1536198156:
                    if (!method.equals("clearAnkiCardHistory")) {
                        break;
                    }
                    activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().remove("anki_card_history").apply();
                    result.success(Boolean.TRUE);
                    return;
                case 1561561360: {
                    if (!method.equals("takePendingAnalyticsPackage")) {
                        break;
                    }
                    // One-shot read: the pending package is returned and cleared, so a second call
                    // before the next intent replies null.
                    String pending = activity.analyticsPackage;
                    activity.analyticsPackage = null;
                    result.success(pending);
                    return;
                }
                case 1610684453:
                    if (!method.equals("getDailyCardQuota")) {
                        break;
                    }
                    result.success(activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).getInt("daily_card_quota", 20));
                    return;
                case 1614073367:
                    if (!method.equals("checkOverlayPermission")) {
                        break;
                    }
                    result.success(Settings.canDrawOverlays(activity));
                    return;
                case 1639203789: {
                    if (!method.equals("setDeepSeekUnderstandingLevels")) {
                        break;
                    }
                    // A missing or non-String argument stores "{}", which matches the getter's
                    // default.
                    String levels = arguments instanceof String ? (String) arguments : null;
                    if (levels == null) {
                        levels = "{}";
                    }
                    activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().putString("deepseek_understanding_levels", levels).apply();
                    result.success(Boolean.TRUE);
                    return;
                }
                case 1743040560:
                    if (!method.equals("getDefaultPhonePackages")) {
                        break;
                    }
                    result.success(CollectionsKt.toList(CompatHelper.getDialerPackages(activity)));
                    return;
                case 1822004566:
                    if (!method.equals("getAnkiOverlayPlacement")) {
                        break;
                    }
                    result.success(activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).getString("anki_overlay_placement", "notch_center"));
                    return;
                case 1875686193:
                    if (!method.equals("setTimeBankBalance")) {
                        break;
                    }
                    result.success(Boolean.TRUE);
                    return;
                case 1935912330:
                    if (!method.equals("getCooldownDurationMinutes")) {
                        break;
                    }
                    result.success(5);
                    return;
                case 1958119403: {
                    if (!method.equals("setSessionDurations")) {
                        break;
                    }
                    Map map = arguments instanceof Map ? (Map) arguments : null;
                    SharedPreferences.Editor edit = activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit();
                    // Each tier is optional and has a floor of 2, so low 1 stores 2. A missing map
                    // writes nothing, but the editor is still applied and the reply is TRUE.
                    Object lowValue = map != null ? map.get("low") : null;
                    Number low = lowValue instanceof Number ? (Number) lowValue : null;
                    if (low != null) {
                        edit.putInt("session_duration_low", RangesKt.coerceAtLeast(low.intValue(), 2));
                    }
                    Object moderateValue = map != null ? map.get("moderate") : null;
                    Number moderate = moderateValue instanceof Number ? (Number) moderateValue : null;
                    if (moderate != null) {
                        edit.putInt("session_duration_moderate", RangesKt.coerceAtLeast(moderate.intValue(), 2));
                    }
                    Object highValue = map != null ? map.get("high") : null;
                    Number high = highValue instanceof Number ? (Number) highValue : null;
                    if (high != null) {
                        edit.putInt("session_duration_high", RangesKt.coerceAtLeast(high.intValue(), 2));
                    }
                    Object criticalValue = map != null ? map.get("critical") : null;
                    Number critical = criticalValue instanceof Number ? (Number) criticalValue : null;
                    if (critical != null) {
                        edit.putInt("session_duration_critical", RangesKt.coerceAtLeast(critical.intValue(), 2));
                    }
                    edit.apply();
                    result.success(Boolean.TRUE);
                    return;
                }
                case 1969176290:
                    if (!method.equals("clearUnlockedApps")) {
                        break;
                    }
                    // Empties the three static lease collections on the service class, dropping
                    // every lease held in them within this process.
                    IxranexAccessibilityService.leasedPackages.clear();
                    IxranexAccessibilityService.leaseStartTimes.clear();
                    IxranexAccessibilityService.leaseDurations.clear();
                    result.success(Boolean.TRUE);
                    return;
                case 2004739414:
                    if (!method.equals("getInstalledApps")) {
                        break;
                    }
                    // The installed-app job answers through result. The shown drawableToBase64
                    // helper produces base64 icon strings of the kind such a listing can carry.
                    BuildersKt.launch(activity.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new FetchItemsJob(activity, result).run(cont));
                    return;
                case 2016286091: {
                    if (!method.equals("setDeepSeekApiKey")) {
                        break;
                    }
                    // A missing or non-String argument stores an empty string.
                    String apiKey = arguments instanceof String ? (String) arguments : null;
                    if (apiKey == null) {
                        apiKey = "";
                    }
                    activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().putString("deepseek_api_key", apiKey).apply();
                    result.success(Boolean.TRUE);
                    return;
                }
                case 2026436030: {
                    if (!method.equals("saveAnkiPackage")) {
                        break;
                    }
                    Map map = arguments instanceof Map ? (Map) arguments : null;
                    Object nameValue = map != null ? map.get("fileName") : null;
                    String name = nameValue instanceof String ? (String) nameValue : null;
                    if (name != null) {
                        fileName = name;
                    }
                    Object bytesValue = map != null ? map.get("bytes") : null;
                    byte[] bytes = bytesValue instanceof byte[] ? (byte[]) bytesValue : null;
                    if (bytes == null) {
                        result.success(Boolean.FALSE);
                        return;
                    }
                    // Same argument handling as the open branch, but the bytes go to a different
                    // job type.
                    CheckPackageJob job = new CheckPackageJob(activity, result, fileName, bytes);
                    BuildersKt.launch(activity.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> job.run(cont));
                    return;
                }
                case 2063156290:
                    if (!method.equals("getChallengeRetriggerIntervalMinutes")) {
                        break;
                    }
                    result.success(activity.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).getInt("challenge_retrigger_interval_minutes", 0));
                    return;
                case 2079768210:
                    if (!method.equals("isIgnoringBatteryOptimizations")) {
                        break;
                    }
                    // Replies false when the power service is unavailable.
                    result.success(isIgnoringBatteryOptimizations(activity));
                    return;
                default:
                    break;
            }
        }
        // Reached for a null method, an unknown name, or a hash match whose name differs.
        result.notImplemented();
    }

    /**
     * Turns a drawable into a small base64 image string, or null when anything throws. A
     * BitmapDrawable that holds a bitmap is used as is. Any other drawable is first drawn onto a
     * new ARGB bitmap.
     */
    public static String drawableToBase64(Drawable drawable) {
        Bitmap bitmap;
        byte[] byteArray;
        try {
            if ((drawable instanceof BitmapDrawable) && ((BitmapDrawable) drawable).getBitmap() != null) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                int width = drawable.getIntrinsicWidth();
                // Intrinsic sizes are -1 for drawables without a size, and createBitmap rejects
                // values below 1, so both sides are floored to 1.
                if (width < 1) {
                    width = 1;
                }
                int height = drawable.getIntrinsicHeight();
                if (height < 1) {
                    height = 1;
                }

                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                // setBounds fills the whole canvas, so the drawable is stretched to the bitmap's
                // size.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }

            // Scales to exactly 48x48 without keeping the aspect ratio, so a 96x48 source is
            // squeezed horizontally.
            Bitmap copy = Bitmap.createScaledBitmap(bitmap, 48, 48, true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // WEBP_LOSSY exists only from API 30. Older devices use JPEG at the same quality 60,
            // and JPEG has no alpha channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                copy.compress(Bitmap.CompressFormat.WEBP_LOSSY, 60, byteArrayOutputStream);
            } else {
                copy.compress(Bitmap.CompressFormat.JPEG, 60, byteArrayOutputStream);
            }
            // createScaledBitmap may return the source itself when it is already 48x48. Recycling
            // it then would free a bitmap the drawable still owns, so only a separate copy is
            // recycled.
            if (copy != bitmap) {
                copy.recycle();
            }
            byteArray = byteArrayOutputStream.toByteArray();
            // NO_WRAP keeps the result on one line with no newline characters.
            return Base64.encodeToString(byteArray, Base64.NO_WRAP);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Comparing parsed ComponentNames lets both "pkg/.Svc" and "pkg/pkg.Svc" forms match this
     * service. Entries that do not parse yield null and are skipped. A missing setting returns
     * false.
     */
    public static boolean isAccessibilityServiceEnabled(MainActivity mainActivity) {
        ComponentName serviceComponent = new ComponentName(mainActivity, IxranexAccessibilityService.class);
        String enabledServices = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServices != null) {
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            splitter.setString(enabledServices);
            while (splitter.hasNext()) {
                ComponentName componentNameInstance = ComponentName.unflattenFromString(splitter.next());
                if (componentNameInstance != null && componentNameInstance.equals(serviceComponent)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A non-null static instance on the service class answers true without any system query.
     * Otherwise the method looks for an enabled service entry whose package is this app and whose
     * class name is the service class. Any exception returns false.
     */
    public static boolean isAccessibilityServiceRunning(MainActivity mainActivity) {
        if (IxranexAccessibilityService.instance != null) {
            return true;
        }
        try {
            Object systemService = mainActivity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            AccessibilityManager accessibilityManager = (systemService instanceof AccessibilityManager) ? (AccessibilityManager) systemService : null;
            // FEEDBACK_ALL_MASK asks for enabled services of every feedback type, so the service
            // is found whatever feedback type it declares.
            List<AccessibilityServiceInfo> enabledAccessibilityServiceList = accessibilityManager != null ? accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK) : null;
            if (enabledAccessibilityServiceList == null || enabledAccessibilityServiceList.isEmpty()) {
                return false;
            }
            for (AccessibilityServiceInfo accessibilityServiceInfo : enabledAccessibilityServiceList) {
                ResolveInfo resolveInfo = accessibilityServiceInfo.getResolveInfo();
                ServiceInfo serviceInfo;
                String packageName = null;
                if (resolveInfo != null && (serviceInfo = resolveInfo.serviceInfo) != null) {
                    packageName = serviceInfo.packageName;
                }
                if (Intrinsics.areEqual(packageName, mainActivity.getPackageName())) {
                    ResolveInfo serviceResolveInfo = accessibilityServiceInfo.getResolveInfo();
                    ServiceInfo serviceInfo2;
                    String serviceName = null;
                    if (serviceResolveInfo != null && (serviceInfo2 = serviceResolveInfo.serviceInfo) != null) {
                        serviceName = serviceInfo2.name;
                    }
                    if (Intrinsics.areEqual(serviceName, IxranexAccessibilityService.class.getName())) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception exception) {
            return false;
        }
    }

    public static boolean isIgnoringBatteryOptimizations(MainActivity activity) {
        Object systemService = activity.getSystemService(Context.POWER_SERVICE);
        PowerManager powerManager = systemService instanceof PowerManager ? (PowerManager) systemService : null;
        if (powerManager != null) {
            // True when this package is exempt from battery optimizations.
            return powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
        }
        return false;
    }

    @Override
    public final void configureFlutterEngine(FlutterEngine engine) {
        AnkiSessionHelper.registerGeneratedPlugins(engine);
        // The channel name and codec must match the Dart side. Every call on this channel,
        // whatever its name, goes to handleMethodCall with this activity.
        new MethodChannel(engine.messenger, "com.velvoro.ixranex/native", StandardMethodCodec.INSTANCE).setMethodCallHandler((call, result) -> handleMethodCall(this, call, result));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        // Keeps the extra only when it is non-empty, so a launch without it leaves the field null.
        String packageName = (intent != null) ? intent.getStringExtra("analytics_package") : null;
        if (packageName != null && packageName.length() != 0) {
            this.analyticsPackage = packageName;
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that created
        // the activity.
        setIntent(intent);
        String packageName = intent.getStringExtra("analytics_package");
        if (packageName != null && packageName.length() != 0) {
            this.analyticsPackage = packageName;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.permissionRequestCode) {
            // An empty grantResults, as when the request is interrupted, counts as denied.
            boolean granted = grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            Consumer<Boolean> callback = this.pendingPermissionCallback;
            if (callback != null) {
                callback.accept(granted);
            }
            // The callback is cleared after use, so a later result with the same code replies to
            // nothing.
            this.pendingPermissionCallback = null;
        }
    }

    /**
     * Adds the device's dialer and alarm packages to the whitelist.
     */
    public final void ensureWhitelistInitialized(SharedPreferences sharedPreferences) {
        Set defaults = SetsKt.plus(CompatHelper.getDialerPackages(this), CompatHelper.getAlarmAppPackages(this));
        Set stringSet = sharedPreferences.getStringSet("whitelist_packages", SetsKt.emptySet());
        if (stringSet == null) {
            stringSet = SetsKt.emptySet();
        }
        Set merged = CollectionsKt.toSet(SetsKt.plus(stringSet, defaults));
        // Returns early only when the v2 flag is set and every default is already stored.
        // Otherwise the merged set is written along with both flags. For example, stored {a} and
        // defaults {d, c} store {a, d, c}. A default removed by a setter is added back on the next
        // call.
        if (sharedPreferences.getBoolean("whitelist_initialized_v2", false) && stringSet.containsAll(defaults)) {
            return;
        }
        sharedPreferences.edit().putBoolean("whitelist_initialized", true).putBoolean("whitelist_initialized_v2", true).putStringSet("whitelist_packages", merged).apply();
    }

    /**
     * Highest refresh rate among the display modes with the current resolution, or 0 when the
     * display or its mode is unavailable. API 30 and later use the activity's own display.
     */
    public final float getMaxRefreshRate() {
        Display.Mode mode;
        Display display = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? getDisplay() : getWindowManager().getDefaultDisplay();
        if (display == null || (mode = display.getMode()) == null) {
            return 0.0f;
        }
        Display.Mode[] supportedModes = display.getSupportedModes();
        // Only modes with the current resolution count
        ArrayList sameResolution = new ArrayList();
        for (Display.Mode m : supportedModes) {
            // For example, modes 1080x2400@60, 1080x2400@120 and 1440x3200@144 with current
            // 1080x2400 leave the first two, so the result is 120.
            if (m.getPhysicalWidth() == mode.getPhysicalWidth() && m.getPhysicalHeight() == mode.getPhysicalHeight()) {
                sameResolution.add(m);
            }
        }
        Float maxRate;
        Iterator it = sameResolution.iterator();
        if (!it.hasNext()) {
            maxRate = null;
        } else {
            float rate = ((Display.Mode) it.next()).getRefreshRate();
            while (it.hasNext()) {
                rate = Math.max(rate, ((Display.Mode) it.next()).getRefreshRate());
            }
            maxRate = rate;
        }

        return (maxRate != null) ? maxRate : 0.0f;
    }

    /**
     * Builds the backup map from every entry in the preferences file, keyed by preference name.
     */
    public final LinkedHashMap collectPreferencesSnapshot() {
        SharedPreferences prefs = getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE);
        LinkedHashMap snapshot = new LinkedHashMap();

        Map allPrefs = prefs.getAll();

        // Values whose type would be lost in transfer are wrapped with a "__t" type tag
        for (Map.Entry entry : (Set<Map.Entry>) allPrefs.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();

            Object encoded;
            if (value == null) {
                encoded = MapsKt.mapOf(new Pair("__t", "null"), new Pair("v", null));
            } else if (value instanceof String || value instanceof Boolean || value instanceof Long || value instanceof Double) {
                // These four types go through unchanged, and restore writes them as boolean, long
                // or string. For example, a stored Long 7 is sent as 7.
                encoded = value;
            } else if (value instanceof Integer) {
                Long longValue = (long) ((Number) value).intValue();
                // An int 5 becomes {"__t":"int","v":5L}, which restore turns back into putInt(5).
                encoded = MapsKt.mapOf(new Pair("__t", "int"), new Pair("v", longValue));
            } else if (value instanceof Float) {
                Double dValue = (double) ((Number) value).floatValue();
                // A float 1.5f becomes {"__t":"float","v":1.5}, which restore turns back into
                // putFloat.
                encoded = MapsKt.mapOf(new Pair("__t", "float"), new Pair("v", dValue));
            } else if (value instanceof Set) {
                Iterable elements = (Iterable) value;
                ArrayList transformed = new ArrayList(CollectionsKt.collectionSizeOrDefault(elements, 10));
                for (Object element : elements) {
                    transformed.add(String.valueOf(element));
                }
                // A set {"a","b"} becomes {"__t":"string_set","v":["a","b"]}, in the set's
                // iteration order.
                encoded = MapsKt.mapOf(new Pair("__t", "string_set"), new Pair("v", transformed));
            } else {
                String strValue = value.toString();
                encoded = MapsKt.mapOf(new Pair("__t", "string"), new Pair("v", strValue));
            }

            snapshot.put(key, encoded);
        }

        return snapshot;
    }

    /**
     * First opens the per-package exemption dialog. If that launch throws, it falls back to the
     * general optimization list, and a second failure is only logged.
     */
    public final void openBatteryOptimizationSettings(MainActivity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            startActivity(intent);
        } catch (Exception exception) {
            try {
                startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
            } catch (Exception e) {
                LogHelper.logError(e, "Error opening battery optimization settings: ", "MainActivity");
            }
        }
    }

    /**
     * Replaces the whole "IxranexPrefs" file with the given map and returns how many keys it holds
     * afterwards. Entries with a non-String key are skipped. Any key not in the map is gone after
     * this call, because the editor starts from clear().
     */
    public final int restorePreferencesSnapshot(Map map) {
        SharedPreferences prefs = getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            String name = key instanceof String ? (String) key : null;
            if (name == null) {
                continue;
            }
            if (value == null) {
                editor.remove(name);
            } else if (value instanceof Boolean) {
                editor.putBoolean(name, (Boolean) value);
            } else if (value instanceof Number) {
                editor.putLong(name, ((Number) value).longValue());
            } else if (value instanceof String) {
                editor.putString(name, (String) value);
            } else if (value instanceof List) {
                Iterable values = (Iterable) value;
                ArrayList destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(values, 10));
                for (Object element : values) {
                    destination.add(String.valueOf(element));
                }
                editor.putStringSet(name, CollectionsKt.toSet(destination));
            } else if (value instanceof Map) {
                Map typed = (Map) value;
                Object typeValue = typed.get("__t");
                String type = typeValue instanceof String ? (String) typeValue : null;
                Object stored = typed.get("v");
                // A map without a String "__t" is skipped. So is an unknown tag, including "null",
                // which hits the default case. Each known tag writes only when "v" has the
                // expected type, so {"__t":"int","v":7} stores int 7 while {"__t":"int","v":"7"}
                // stores nothing.
                if (type != null) {
                    switch (type) {
                        case "string_set": {
                            List list = stored instanceof List ? (List) stored : null;
                            if (list != null) {
                                ArrayList destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
                                Iterator iterator = list.iterator();
                                while (iterator.hasNext()) {
                                    destination.add(String.valueOf(iterator.next()));
                                }
                                editor.putStringSet(name, CollectionsKt.toSet(destination));
                            }
                            break;
                        }
                        case "string":
                            if (stored != null) {
                                editor.putString(name, stored.toString());
                            }
                            break;
                        case "int": {
                            Number number = stored instanceof Number ? (Number) stored : null;
                            if (number != null) {
                                editor.putInt(name, number.intValue());
                            }
                            break;
                        }
                        case "long": {
                            Number number = stored instanceof Number ? (Number) stored : null;
                            if (number != null) {
                                editor.putLong(name, number.longValue());
                            }
                            break;
                        }
                        case "boolean": {
                            Boolean bool = stored instanceof Boolean ? (Boolean) stored : null;
                            if (bool != null) {
                                editor.putBoolean(name, bool.booleanValue());
                            }
                            break;
                        }
                        case "float": {
                            Number number = stored instanceof Number ? (Number) stored : null;
                            if (number != null) {
                                editor.putFloat(name, number.floatValue());
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
        // commit writes synchronously, so the service refresh and the final count see the restored
        // file.
        editor.commit();
        AnkiSessionHelper.refreshService();
        // Clears the three static lease collections after the refresh.
        IxranexAccessibilityService.leasedPackages.clear();
        IxranexAccessibilityService.leaseStartTimes.clear();
        IxranexAccessibilityService.leaseDurations.clear();
        // Skipped entries, null values and unusable tags are not counted. For example, a map with
        // three usable entries and one non-String key returns 3.
        return prefs.getAll().size();
    }
}
