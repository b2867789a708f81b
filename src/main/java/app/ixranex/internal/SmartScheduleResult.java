/*
 * Immutable value holding one schedule outcome: card count, session minutes, a score label with
 * its raw score, a tier string, a supercharged flag and a map of signals. equals, hashCode and
 * toString all cover all seven fields. scoreLabel, addictionTier and signals must be non-null,
 * because equals and hashCode call methods on them directly and would throw NullPointerException
 * otherwise.
 */
package app.ixranex.internal;

import java.util.Map;

public final class SmartScheduleResult {
    public final int cardCount;
    public final int sessionMinutes;
    public final String scoreLabel;
    public final int rawScore;
    public final String addictionTier;
    public final boolean isSupercharged;
    /**
     * Held as Object although the constructor only accepts a Map; getSignals casts it back.
     */
    public final Object signals;

    public SmartScheduleResult(int cardCount, int sessionMinutes, String scoreLabel, int rawScore, String addictionTier, boolean isSupercharged, Map signals) {
        this.cardCount = cardCount;
        this.sessionMinutes = sessionMinutes;
        this.scoreLabel = scoreLabel;
        this.rawScore = rawScore;
        this.addictionTier = addictionTier;
        this.isSupercharged = isSupercharged;
        this.signals = signals;
    }

    /**
     * Returns a raw Map. The constructor only ever stores a Map here, so this cast cannot fail.
     */
    public final Map getSignals() {
        return (Map) signals;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SmartScheduleResult)) {
            return false;
        }
        SmartScheduleResult it = (SmartScheduleResult) other;
        if (cardCount != it.cardCount || sessionMinutes != it.sessionMinutes || !scoreLabel.equals(it.scoreLabel)) {
            return false;
        }
        if (rawScore != it.rawScore || !addictionTier.equals(it.addictionTier)) {
            return false;
        }
        if (isSupercharged != it.isSupercharged) {
            return false;
        }
        // Map.equals compares entry by entry, so two distinct maps with the same contents count as
        // equal.
        if (signals.equals(it.signals)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field in declaration order is added, then the total is multiplied by 31. For
        // example, cardCount 2 and sessionMinutes 3 give (2*31+3)*31 = 2015 before scoreLabel's
        // hash is added. signals is added last, without a final multiply.
        int result = Integer.hashCode(cardCount) * 31;
        result = (scoreLabel.hashCode() + (result + sessionMinutes) * 31) * 31;
        result = (addictionTier.hashCode() + (result + rawScore) * 31) * 31;
        result = (Boolean.hashCode(isSupercharged) + result) * 31;
        return signals.hashCode() + result;
    }

    @Override
    public String toString() {
        return "SmartScheduleResult(cardCount=" + cardCount + ", sessionMinutes=" + sessionMinutes + ", scoreLabel=" + scoreLabel + ", rawScore=" + rawScore + ", addictionTier=" + addictionTier + ", isSupercharged=" + isSupercharged + ", signals=" + signals + ')';
    }
}
