/*
 * Robolectric tests that check what the home-screen widget providers render from app preferences.
 * setUp seeds the IxranexPrefs store with a card history, a quota, a deck cache, an unlock
 * history, and gated apps with scores. place() puts a widget of a given provider and minimum size
 * on the shadow AppWidgetManager and returns its rendered view, which the tests check for texts,
 * child counts and cell colours. One test sends refreshWidgets over the Flutter channel of a
 * started MainActivity and then fires the scheduled repeating alarm, changing the deck cache
 * before each. sizeRules calls CompatHelper.computeWidgetSize directly, first with no options and
 * then with maximums only.
 */
package com.velvoro.ixranex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import app.widget.compat.CompatHelper;
import com.velvoro.ixranex.MainActivity;
import com.velvoro.ixranex.R;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import widgetdata.WidgetKind;
import widgetdata.WidgetSize;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000); setUp subtracts multiples of it from now to
     * back-date history entries.
     */
    private static final long DAY = 86_400_000L;

    private Context context;
    private AppWidgetManager manager;
    private ShadowAppWidgetManager shadow;
    private SharedPreferences prefs;
    /**
     * Read once in setUp, so every seeded "today" timestamp is the same instant.
     */
    private long now;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(context);
        shadow = Shadows.shadowOf(manager);
        // Mode 0 is Context.MODE_PRIVATE; the assertions below only hold if the widgets read this
        // same preferences file.
        prefs = context.getSharedPreferences("IxranexPrefs", 0);
        now = System.currentTimeMillis();
        // 3 cards today, 2 yesterday, 1 twenty days ago; quota 4; two cached decks; two unlocks
        // today and one older; two gated apps scored 40 and 55.
        JSONArray cards = new JSONArray();
        // Six entries give "6 cards in 16 weeks", since twenty days back is inside 16 weeks. The
        // three at now give "3 / 4 cards today", and today plus yesterday give the 2-day streak;
        // the twenty-day-old card is not adjacent, so it does not lengthen it.
        for (long ts : new long[] {now, now, now, now - DAY, now - DAY, now - 20 * DAY}) {
            cards.put(new JSONObject().put("timestamp", ts));
        }
        // The cards-due widget sums these: due 7 + 3 = 10, new 2 + 0 = 2, learning 1 + 4 = 5, and
        // total 50 + 30 = 80 over 2 decks.
        JSONArray decks = new JSONArray()
                .put(new JSONObject().put("dueCount", 7).put("newCount", 2).put("learnCount", 1).put("totalCards", 50))
                .put(new JSONObject().put("dueCount", 3).put("newCount", 0).put("learnCount", 4).put("totalCards", 30));
        // Two entries at now and one three days back give "2 unlocks today · 3 in all".
        JSONArray unlocks = new JSONArray().put(new JSONObject().put("timestamp", now)).put(new JSONObject().put("timestamp", now)).put(new JSONObject().put("timestamp", now - 3 * DAY));
        // commit() returns only after the write is stored.
        prefs.edit().putString("anki_card_history", cards.toString()).putInt("daily_card_quota", 4)
                .putString("anki_decks_cache", decks.toString()).putBoolean("anki_ready_cache", true)
                .putString("unlock_history", unlocks.toString())
                .putStringSet("gated_packages", new HashSet<>(Arrays.asList("com.a", "com.b")))
                .putInt("addiction_score_com.a", 40).putInt("addiction_score_com.b", 55).commit();
    }

    /**
     * Stores only the minimum width and height (in dp) as the widget's options, leaving the
     * maximums unset, and returns the view the shadow manager holds for that id.
     */
    private View place(Class<? extends AppWidgetProvider> provider, int layout, int minWidth, int minHeight) {
        int id = shadow.createWidget(provider, layout);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeight);
        manager.updateAppWidgetOptions(id, options);
        return shadow.getViewFor(id);
    }

    /**
     * The id must name a TextView under root, or the cast or the null lookup throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int todayIndex() {
        // Maps Calendar's Sunday-first 1..7 to a Monday-first 0..6 row index: Monday (2) gives (2
        // + 5) % 7 = 0, Saturday (7) gives 5 and Sunday (1) gives 6.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /**
     * The grid's children are weekday rows and each row's children are week columns; the cell
     * background must be a ColorDrawable or the cast throws.
     */
    private int cellColour(ViewGroup grid, int row, int column) {
        View cell = ((ViewGroup) grid.getChildAt(row)).getChildAt(column);
        return ((ColorDrawable) cell.getBackground()).getColor();
    }

    @Test
    public void heatmapShowsSixteenWeeksWithTodayColouredByQuota() {
        View root = place(HeatmapWidgetProvider.class, R.layout.widget_heatmap, 250, 300);
        assertEquals("6 cards in 16 weeks", text(root, R.id.widget_window));
        assertTrue(text(root, R.id.widget_streak).startsWith("2-day streak"));
        ViewGroup grid = root.findViewById(R.id.widget_heatmap);
        assertEquals(7, grid.getChildCount());
        // Seven weekday rows by sixteen week columns; column 15 is the current week, so its row
        // todayIndex() is today's cell.
        assertEquals(16, ((ViewGroup) grid.getChildAt(0)).getChildCount());
        // 3 of a quota of 4 is the third step; an empty past day is the "none" colour.
        assertEquals(context.getColor(R.color.widget_heat_3), cellColour(grid, todayIndex(), 15));
        // Row 0, column 0 is the Monday fifteen weeks back, older than the oldest seeded card, so
        // it has no cards.
        assertEquals(context.getColor(R.color.widget_heat_none), cellColour(grid, 0, 0));
        // Sunday (row 6) of the current week is still ahead unless today is Sunday, when that cell
        // is today itself.
        if (todayIndex() < 6) {
            assertEquals(context.getColor(R.color.widget_heat_future), cellColour(grid, 6, 15));
        }
    }

    @Test
    public void cardsDueSumsTheDeckCache() {
        View root = place(CardsDueWidgetProvider.class, R.layout.widget_cards_due, 250, 110);
        assertEquals("10 due", text(root, R.id.widget_due));
        assertEquals("2 new · 5 learning", text(root, R.id.widget_new_learn));
        assertEquals("2 decks · 80 cards", text(root, R.id.widget_decks));
    }

    @Test
    public void statsShowQuotaStreakUnlocksAndScores() {
        View root = place(StatsWidgetProvider.class, R.layout.widget_stats, 250, 200);
        assertEquals("3 / 4 cards today", text(root, R.id.widget_today));
        // 3 of a quota of 4 is 75 on the progress bar.
        assertEquals(75, ((ProgressBar) root.findViewById(R.id.widget_quota_progress)).getProgress());
        assertEquals("2 unlocks today · 3 in all", text(root, R.id.widget_unlocks));
        // Scores 40 and 55 average 47.5, shown as 47, so the fraction is dropped.
        assertEquals("2 gated apps · average score 47", text(root, R.id.widget_gated));
    }

    @Test
    public void heatmapGoalShowsLiteDayAndDropsRowsThatDoNotFit() {
        // %tF formats the date as year-month-day; Locale.US keeps the digits ASCII whatever the
        // default locale is.
        String today = String.format(Locale.US, "%tF", Calendar.getInstance());
        prefs.edit().putBoolean("lite_day_enabled", true).putStringSet("lite_day_dates", Collections.singleton(today)).putInt("lite_day_card_target", 2).commit();
        // Height 200 leaves 200 - 141 - 28 = 31 for the grid: two rows of cells.
        View root = place(HeatmapGoalWidgetProvider.class, R.layout.widget_heatmap_goal, 250, 200);
        assertEquals("Lite day: 2 cards", text(root, R.id.widget_day_state));
        assertEquals(2, ((ViewGroup) root.findViewById(R.id.widget_heatmap)).getChildCount());
    }

    @Test
    public void dashboardShowsFreeDayAndHidesHeatmapWithoutRoom() {
        // todayIndex() + 1 is today in a Monday-first 1..7 numbering, stored here as the free
        // weekday.
        int weekday = todayIndex() + 1;
        // A quota of 3 equals the three cards seeded for today, which gives the "goal reached"
        // text.
        prefs.edit().putBoolean("free_day_enabled", true).putInt("free_day_weekday", weekday).putInt("daily_card_quota", 3).commit();
        // Height 180 is under the dashboard's 165 header plus 28: no grid.
        View root = place(DashboardWidgetProvider.class, R.layout.widget_dashboard, 250, 180);
        assertEquals("Free day: no cards needed", text(root, R.id.widget_day_state));
        assertEquals("3 / 3 cards today: goal reached", text(root, R.id.widget_today));
        assertEquals("10 due", text(root, R.id.widget_due));
        assertEquals(View.GONE, root.findViewById(R.id.widget_heatmap).getVisibility());
    }

    @Test
    public void comboShowsDueTodayAndACompactHeatmap() {
        View root = place(ComboWidgetProvider.class, R.layout.widget_combo, 250, 140);
        assertEquals("10 due", text(root, R.id.widget_due));
        assertEquals("3 / 4 cards today", text(root, R.id.widget_today));
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.widget_heatmap)).getChildCount());
    }

    @Test
    public void refreshWidgetsAndItsSweepAlarmUpdatePlacedWidgets() throws Exception {
        // The widget exists before the activity starts, so the refresh has a placed widget to
        // update.
        int id = shadow.createWidget(CardsDueWidgetProvider.class, R.layout.widget_cards_due);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Changed after the widget's first render, so "42 due" can only come from the refresh.
        prefs.edit().putString("anki_decks_cache", "[{\"dueCount\":42}]").commit();
        // A one-slot array lets the anonymous callback hand back the reply, since an inner class
        // may only capture effectively final locals.
        Object[] reply = new Object[1];
        activity.flutterEngine.messenger.send("com.velvoro.ixranex/native", new MethodCall("refreshWidgets", null), new MethodChannel.Result() {
            public void success(Object value) { reply[0] = value; }
            public void error(String code, String message, Object details) { }
            public void notImplemented() { }
        });
        // Checked straight after send with no looper idling, so the handler must reply before send
        // returns.
        assertEquals(Boolean.TRUE, reply[0]);
        assertEquals("42 due", text(shadow.getViewFor(id), R.id.widget_due));
        // The 30-minute sweep alarm reaches the manifest's receiver, which renders the new cache
        ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(1_800_000L, alarm.getIntervalMs());
        // A new value, so "5 due" can only come from the alarm's render.
        prefs.edit().putString("anki_decks_cache", "[{\"dueCount\":5}]").commit();
        // Fires the alarm's PendingIntent; the broadcast is delivered on the main looper, which
        // must be idled before the view is read.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals("5 due", text(shadow.getViewFor(id), R.id.widget_due));
    }

    @Test
    public void sizeRules() {
        int id = shadow.createWidget(HeatmapWidgetProvider.class, R.layout.widget_heatmap);
        // No options: width 250 and the kind's fallback height (230, 270 for the dashboard, 200
        // for the combo); 230 - 123 - 28 = 79 fits six rows of the 10.4375 cells of 16 weeks.
        WidgetSize size = CompatHelper.computeWidgetSize(manager, id, WidgetKind.HEATMAP);
        assertEquals(250, size.width);
        assertEquals(230, size.height);
        assertEquals(16, size.columns);
        // A delta of 0 demands exact float equality.
        assertEquals(10.4375F, size.cellSize, 0F);
        assertEquals(6, size.rows);
        assertFalse(size.compact);
        // Same id, other kinds: the kind alone picks the fallback height.
        assertEquals(270, CompatHelper.computeWidgetSize(manager, id, WidgetKind.DASHBOARD).height);
        assertEquals(200, CompatHelper.computeWidgetSize(manager, id, WidgetKind.COMBO).height);
        // Without minimums the maximums cap the fallbacks; under 150 high is compact.
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 120);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 149);
        manager.updateAppWidgetOptions(id, options);
        size = CompatHelper.computeWidgetSize(manager, id, WidgetKind.CARDS_DUE);
        assertEquals(120, size.width);
        assertEquals(149, size.height);
        assertTrue(size.compact);
        assertEquals(12, size.columns);
        // No room under the header: one column of size 1 and no rows.
        size = CompatHelper.computeWidgetSize(manager, id, WidgetKind.DASHBOARD);
        assertEquals(1, size.columns);
        assertEquals(0, size.rows);
        assertEquals(1F, size.cellSize, 0F);
    }
}
