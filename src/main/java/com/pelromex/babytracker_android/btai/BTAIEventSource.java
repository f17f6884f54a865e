/*
 * Declares the read-only queries that fetch one baby's events and profile, each keyed by a baby id
 * string. List queries take boxed time bounds. Single-row lookups take a boundary time and return
 * BTAIEvents value types.
 */
package com.pelromex.babytracker_android.btai;

import java.util.List;

/** Read-only access to a baby's tracked events and profile data. */
public interface BTAIEventSource {

    /** Time zone offset at {@code timestamp}. */
    double timezoneOffset(double timestamp);

    BTAIEvents.BabyInfo babyInfo(String babyId);

    /**
     * Both bounds are boxed Double, so a caller may pass null for either one.
     */
    List<BTAIEvents.FeedEvent> feeds(String babyId, Double from, Double to);

    List<BTAIEvents.DiaperEvent> diapers(String babyId, Double from, Double to);

    List<BTAIEvents.SleepEvent> sleeps(String babyId, Double from, Double to);

    List<BTAIEvents.TemperatureEvent> temperatures(String babyId, Double from, Double to);

    BTAIEvents.SleepEvent lastSleepRow(String babyId, double boundary);

    BTAIEvents.SleepEvent latestSleepIgnoringDurationCap(String babyId);

    BTAIEvents.TimedValue lastWeightG(String babyId, double boundary);

    BTAIEvents.TimedValue lastLengthMm(String babyId, double boundary);

    Double firstSolidTime(String babyId);
}
