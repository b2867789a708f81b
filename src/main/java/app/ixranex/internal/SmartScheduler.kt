package app.ixranex.internal

import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Process
import app.session.util.AnkiSessionHelper
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.math.roundToInt
import org.json.JSONObject

/**
 * Scores how heavily an app is used today and turns the score into the gate's card count and
 * session length, from the settings stored in "IxranexPrefs".
 */
object SmartScheduler {

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE)

    private fun todayStartMillis(now: Long = System.currentTimeMillis()): Long =
        Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

    @JvmStatic
    fun tomorrowStartMillis(): Long =
        Calendar.getInstance().apply {
            timeInMillis = todayStartMillis()
            add(Calendar.DAY_OF_YEAR, 1)
        }.timeInMillis

    @JvmStatic
    fun hasUsageStatsPermission(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        } else {
            @Suppress("DEPRECATION")
            appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        }
        return mode == AppOpsManager.MODE_ALLOWED
    }

    @JvmStatic
    fun countTodayCards(context: Context): Int =
        AnkiSessionHelper.countSince(
            AnkiSessionHelper.parseJsonArray(prefs(context).getString("anki_card_history", "[]")),
            todayStartMillis(),
        )

    @JvmStatic
    fun isDailyQuotaReached(context: Context): Boolean =
        countTodayCards(context) >= prefs(context).getInt("daily_card_quota", 20).coerceAtLeast(1)

    /** Monday = 1 .. Sunday = 7, the numbering of the stored free-day weekday. */
    private fun isoWeekday(now: Long): Int {
        val dayOfWeek = Calendar.getInstance().apply { timeInMillis = now }.get(Calendar.DAY_OF_WEEK)
        return (dayOfWeek + 5) % 7 + 1
    }

    @JvmStatic
    fun isFreeDay(context: Context, now: Long): Boolean {
        val prefs = prefs(context)
        return prefs.getBoolean("free_day_enabled", false) &&
            isoWeekday(now) == prefs.getInt("free_day_weekday", 6)
    }

    @JvmStatic
    fun getLiteDayTarget(scheduler: SmartScheduler, context: Context): Int? {
        val now = System.currentTimeMillis()
        val prefs = prefs(context)
        if (scheduler.isFreeDay(context, now) || !prefs.getBoolean("lite_day_enabled", false)) return null
        val today = AnkiSessionHelper.formatDate(Calendar.getInstance().apply { timeInMillis = now })
        val dates = prefs.getStringSet("lite_day_dates", emptySet()) ?: emptySet()
        return if (today in dates) prefs.getInt("lite_day_card_target", 1).coerceAtLeast(1) else null
    }

    @JvmStatic
    fun formatIsoWeek(ms: Long): String {
        val cal = GregorianCalendar().apply {
            firstDayOfWeek = Calendar.MONDAY
            minimalDaysInFirstWeek = 4
            timeInMillis = ms
        }
        return String.format(Locale.US, "%04d-W%02d", cal.weekYear, cal.get(Calendar.WEEK_OF_YEAR))
    }

    /** Whether the free-day weekday may be stored now: it changes at most once per ISO week. */
    @JvmStatic
    fun isWeekLockRequired(context: Context, weekday: Int): Boolean {
        val prefs = prefs(context)
        val lock = prefs.getString("free_day_week_lock", "") ?: ""
        return lock.isEmpty() ||
            lock != formatIsoWeek(System.currentTimeMillis()) ||
            weekday == prefs.getInt("free_day_weekday", 6)
    }

    /** Today's foreground time of pkg in minutes, from the usage events since midnight. */
    private fun foregroundMinutesToday(context: Context, pkg: String, now: Long): Double {
        if (!hasUsageStatsPermission(context)) return 0.0
        val start = todayStartMillis(now)
        val usm = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val events = usm.queryEvents(start, now) ?: return 0.0
        val event = UsageEvents.Event()
        var foregroundSince: Long? = null
        var total = 0L
        while (events.getNextEvent(event)) {
            if (event.packageName != pkg) continue
            when (event.eventType) {
                UsageEvents.Event.ACTIVITY_RESUMED -> foregroundSince = foregroundSince ?: event.timeStamp
                UsageEvents.Event.ACTIVITY_PAUSED -> {
                    total += event.timeStamp - (foregroundSince ?: start)
                    foregroundSince = null
                }
            }
        }
        if (foregroundSince != null) total += now - foregroundSince
        return total / 60000.0
    }

    private fun unlocksToday(context: Context, pkg: String, now: Long): Int {
        val history = AnkiSessionHelper.parseJsonArray(prefs(context).getString("unlock_history", "[]"))
        val start = todayStartMillis(now)
        var count = 0
        for (i in 0 until history.length()) {
            val entry = history.opt(i)
            val record = entry as? JSONObject ?: try { JSONObject(entry.toString()) } catch (_: Exception) { null }
            if (record != null && record.optString("packageName") == pkg && record.optLong("timestamp", 0L) >= start) count++
        }
        return count
    }

    private fun isPeakHour(prefs: SharedPreferences, now: Long): Boolean {
        if (!prefs.getBoolean("peak_hours_enabled", false)) return false
        val hour = Calendar.getInstance().apply { timeInMillis = now }.get(Calendar.HOUR_OF_DAY)
        val startHour = prefs.getInt("peak_hours_start", 18)
        val endHour = prefs.getInt("peak_hours_end", 23)
        return if (startHour <= endHour) hour in startHour until endHour else hour >= startHour || hour < endHour
    }

    fun computeSchedule(context: Context, pkg: String, isRetrigger: Boolean): SmartScheduleResult {
        val prefs = prefs(context)
        val now = System.currentTimeMillis()
        val signals = linkedMapOf(
            "usage" to (foregroundMinutesToday(context, pkg, now) / 120.0).coerceIn(0.0, 1.0),
            "unlocks" to (unlocksToday(context, pkg, now) / 10.0).coerceIn(0.0, 1.0),
            "peakHours" to if (isPeakHour(prefs, now)) 1.0 else 0.0,
        )
        val score = ((signals.getValue("usage") * 0.6 + signals.getValue("unlocks") * 0.3 +
            signals.getValue("peakHours") * 0.1) * 100).roundToInt().coerceIn(0, 100)
        val tier = when {
            score < 25 -> "low"
            score < 50 -> "moderate"
            score < 75 -> "high"
            else -> "critical"
        }
        val defaultMinutes = when (tier) {
            "low" -> 20
            "moderate" -> 12
            "high" -> 7
            else -> 5
        }
        var minutes = prefs.getInt("session_duration_$tier", defaultMinutes)
        val minCards = prefs.getInt("anki_min_cards", 1)
        val maxCards = prefs.getInt("anki_max_cards", 10).coerceAtLeast(minCards)
        val cardCount = minCards + ((maxCards - minCards) * score / 100.0).roundToInt()
        val supercharged = prefs.getBoolean("supercharge_enabled", true) && isDailyQuotaReached(context)
        if (supercharged) minutes = (minutes * prefs.getFloat("supercharge_multiplier", 1.5f)).roundToInt()
        val label = tier.replaceFirstChar { it.uppercaseChar() } + " usage ($score/100)"
        return SmartScheduleResult(cardCount, minutes, label, score, tier, supercharged, signals)
    }
}
