/*
 * Holds one refresh's widget figures as a single immutable snapshot. Every field is public and
 * final and is set once by the only constructor, so renderers read fields directly and never
 * change them. The class has no logic of its own. Any agreement between related fields, such as a
 * quota flag and the counts behind it, depends entirely on the caller that builds the instance.
 */
package widgetdata;

import java.util.List;

/**
 * The numbers every home-screen widget renders, built once per refresh by
 * AnkiSessionHelper.buildUsageStats from the stored card history, deck cache and quota.
 */
public final class UsageStats {
    public final int todayCount;
    public final int dailyQuota;
    public final boolean quotaReached;
    /**
     * A float, unlike the integer counts. Nothing here clamps it, so its range is whatever the
     * builder passes.
     */
    public final float quotaProgress;
    public final int totalDue;
    public final int totalNew;
    public final int totalLearn;
    public final int totalCards;
    public final int totalDecks;
    public final boolean ankiReady;
    public final int cardsInWindow;
    public final int activeDaysInWindow;
    public final int daysInWindow;
    public final int streakOverallRate;
    /** 16 weeks, oldest first, of 7 day counts each, Monday first. */
    public final List<? extends List<Integer>> weeks;
    public final int daysSinceMonday;
    public final int reviewStreak;
    public final boolean freeDayToday;
    public final boolean liteDayActive;
    /** The lite-day card target, or null when today is not a lite day. */
    public final Integer liteDayQuota;
    public final boolean freeDayActive;
    public final int gatedCount;
    public final int unlocksToday;
    public final int unlocksTotal;
    /** Null when no gated app has a score. */
    public final Integer avgAddiction;
    /**
     * Set only from the constructor argument; this class reads no clock.
     */
    public final long updatedAt;

    /**
     * Stores each argument as given and checks nothing. For example, quotaReached is not derived
     * from todayCount and dailyQuota, and liteDayActive is not tied to a non-null liteDayQuota, so
     * callers must pass values that agree. weeks is kept by reference, not copied, so later
     * changes to the caller's list show through here.
     */
    public UsageStats(int todayCount, int dailyQuota, boolean quotaReached, float quotaProgress, int totalDue, int totalNew, int totalLearn, int totalCards, int totalDecks, boolean ankiReady, int cardsInWindow, int activeDaysInWindow, int daysInWindow, int streakOverallRate, List<? extends List<Integer>> weeks, int daysSinceMonday, int reviewStreak, boolean freeDayToday, boolean liteDayActive, Integer liteDayQuota, boolean freeDayActive, int gatedCount, int unlocksToday, int unlocksTotal, Integer avgAddiction, long updatedAt) {
        this.todayCount = todayCount;
        this.dailyQuota = dailyQuota;
        this.quotaReached = quotaReached;
        this.quotaProgress = quotaProgress;
        this.totalDue = totalDue;
        this.totalNew = totalNew;
        this.totalLearn = totalLearn;
        this.totalCards = totalCards;
        this.totalDecks = totalDecks;
        this.ankiReady = ankiReady;
        this.cardsInWindow = cardsInWindow;
        this.activeDaysInWindow = activeDaysInWindow;
        this.daysInWindow = daysInWindow;
        this.streakOverallRate = streakOverallRate;
        this.weeks = weeks;
        this.daysSinceMonday = daysSinceMonday;
        this.reviewStreak = reviewStreak;
        this.freeDayToday = freeDayToday;
        this.liteDayActive = liteDayActive;
        this.liteDayQuota = liteDayQuota;
        this.freeDayActive = freeDayActive;
        this.gatedCount = gatedCount;
        this.unlocksToday = unlocksToday;
        this.unlocksTotal = unlocksTotal;
        this.avgAddiction = avgAddiction;
        this.updatedAt = updatedAt;
    }
}
