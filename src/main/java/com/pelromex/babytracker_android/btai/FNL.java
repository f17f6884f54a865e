/*
 * Groups FN's windowed constants into lookup maps, so a caller holding a window can fetch the
 * matching key without naming a constant. Integer-keyed maps take a day count between 2 and 7, and
 * String-keyed maps take a label such as "7d". Two private helpers turn an alternating key, value
 * argument list into a HashMap, and each public field is filled once by them during class
 * initialization. A window with no entry gives null from get, so callers must handle absent
 * windows.
 */
package com.pelromex.babytracker_android.btai;

import java.util.HashMap;
import java.util.Map;

/**
 * Lookup tables from a day window to a feature key of {@link FN}.
 *
 * <p>Features whose key depends on a number of days use
 * {@link #d_after_wake_window_duration} etc.; features keyed by a label
 * such as "7d" use {@link #baby_avg_feed_interval} etc.</p>
 */
public final class FNL {

    private FNL() {}

    // -------------------------------------------------------------------------
    // Maps keyed by number of days
    // -------------------------------------------------------------------------

    private static Map<Integer, String> days(Object... k) {
        // Reads k in pairs, with Integer keys at even positions (int literals autobox) and String
        // values at odd ones. For example, days(2, a, 3, b) loops for i = 0 and i = 2 and yields
        // {2=a, 3=b}, and a repeated key keeps its last value. An odd-length list or a wrongly
        // typed element throws during class initialization, surfacing as
        // ExceptionInInitializerError.
        Map<Integer, String> m = new HashMap<>();
        for (int i = 0; i < k.length; i += 2) m.put((Integer) k[i], (String) k[i + 1]);
        return m;
    }

    /**
     * Holds days 2 to 5 only, so get(6) returns null here even though d_sleep_duration answers for
     * 6.
     */
    public static final Map<Integer, String> d_after_wake_window_duration = days(
            2, FN.d2_after_wake_window_duration,
            3, FN.d3_after_wake_window_duration,
            4, FN.d4_after_wake_window_duration,
            5, FN.d5_after_wake_window_duration);

    /**
     * Keys run 2 to 7, so get(1) or get(8) returns null. Passing an int autoboxes to Integer and
     * matches, but a long boxes to Long and never matches.
     */
    public static final Map<Integer, String> d_mins_since_last_wet = days(
            2, FN.d2_mins_since_last_wet,
            3, FN.d3_mins_since_last_wet,
            4, FN.d4_mins_since_last_wet,
            5, FN.d5_mins_since_last_wet,
            6, FN.d6_mins_since_last_wet,
            7, FN.d7_mins_since_last_wet);

    public static final Map<Integer, String> d_mins_to_wake_up = days(
            2, FN.d2_mins_to_wake_up,
            3, FN.d3_mins_to_wake_up,
            4, FN.d4_mins_to_wake_up,
            5, FN.d5_mins_to_wake_up,
            6, FN.d6_mins_to_wake_up,
            7, FN.d7_mins_to_wake_up);

    /**
     * For example, get(4) returns FN.d4_sleep_duration and get(7) returns FN.d7_sleep_duration.
     */
    public static final Map<Integer, String> d_sleep_duration = days(
            2, FN.d2_sleep_duration,
            3, FN.d3_sleep_duration,
            4, FN.d4_sleep_duration,
            5, FN.d5_sleep_duration,
            6, FN.d6_sleep_duration,
            7, FN.d7_sleep_duration);

    public static final Map<Integer, String> d_sleep_onset_delta = days(
            2, FN.d2_sleep_onset_delta,
            3, FN.d3_sleep_onset_delta,
            4, FN.d4_sleep_onset_delta,
            5, FN.d5_sleep_onset_delta,
            6, FN.d6_sleep_onset_delta,
            7, FN.d7_sleep_onset_delta);

    public static final Map<Integer, String> d_sleep_so_far = days(
            2, FN.d2_sleep_so_far,
            3, FN.d3_sleep_so_far,
            4, FN.d4_sleep_so_far,
            5, FN.d5_sleep_so_far,
            6, FN.d6_sleep_so_far,
            7, FN.d7_sleep_so_far);

    /**
     * Like d_after_wake_window_duration, limited to keys 2 to 5.
     */
    public static final Map<Integer, String> d_time_awake_so_far = days(
            2, FN.d2_time_awake_so_far,
            3, FN.d3_time_awake_so_far,
            4, FN.d4_time_awake_so_far,
            5, FN.d5_time_awake_so_far);

    public static final Map<Integer, String> d_wake_window_duration = days(
            2, FN.d2_wake_window_duration,
            3, FN.d3_wake_window_duration,
            4, FN.d4_wake_window_duration,
            5, FN.d5_wake_window_duration,
            6, FN.d6_wake_window_duration,
            7, FN.d7_wake_window_duration);

    // -------------------------------------------------------------------------
    // Label-keyed nested maps
    // -------------------------------------------------------------------------

    private static Map<String, String> labels(Object... k) {
        // Same pairing as days but with String keys, matched by equals, so "7D" or "7" finds
        // nothing where "7d" does.
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < k.length; i += 2) m.put((String) k[i], (String) k[i + 1]);
        return m;
    }

    /**
     * Only "3d" and "7d" are present; get("2d") returns null even though the sleep and wake-window
     * maps accept "2d".
     */
    public static final Map<String, String> baby_avg_feed_interval = labels(
            "3d", FN.baby_avg_feed_interval_3d,
            "7d", FN.baby_avg_feed_interval_7d);

    public static final Map<String, String> baby_avg_sleep_dur_this_hour = labels(
            "7d", FN.baby_avg_sleep_dur_this_hour_7d);

    public static final Map<String, String> baby_avg_sleep_duration = labels(
            "2d", FN.baby_avg_sleep_duration_2d,
            "3d", FN.baby_avg_sleep_duration_3d,
            "5d", FN.baby_avg_sleep_duration_5d,
            "7d", FN.baby_avg_sleep_duration_7d);

    public static final Map<String, String> baby_avg_sleep_start_mins = labels(
            "7d", FN.baby_avg_sleep_start_mins_7d);

    public static final Map<String, String> baby_avg_wake_window = labels(
            "2d", FN.baby_avg_wake_window_2d,
            "3d", FN.baby_avg_wake_window_3d,
            "5d", FN.baby_avg_wake_window_5d,
            "7d", FN.baby_avg_wake_window_7d);

    public static final Map<String, String> baby_avg_wake_window_this_hour = labels(
            "7d", FN.baby_avg_wake_window_this_hour_7d);

    public static final Map<String, String> baby_avg_wet_interval = labels(
            "7d", FN.baby_avg_wet_interval_7d);

    /**
     * No "5d" entry, unlike baby_naps_per_day and baby_avg_sleep_duration.
     */
    public static final Map<String, String> baby_feeds_per_day = labels(
            "2d", FN.baby_feeds_per_day_2d,
            "3d", FN.baby_feeds_per_day_3d,
            "7d", FN.baby_feeds_per_day_7d);

    public static final Map<String, String> baby_nap_start_time_std = labels(
            "7d", FN.baby_nap_start_time_std_7d);

    public static final Map<String, String> baby_naps_per_day = labels(
            "2d", FN.baby_naps_per_day_2d,
            "3d", FN.baby_naps_per_day_3d,
            "5d", FN.baby_naps_per_day_5d,
            "7d", FN.baby_naps_per_day_7d);

    /**
     * Maps only the windowed values; FN.baby_nursing_fraction itself is not reachable through this
     * map.
     */
    public static final Map<String, String> baby_nursing_fraction = labels(
            "3d", FN.baby_nursing_fraction_3d,
            "7d", FN.baby_nursing_fraction_7d);

    public static final Map<String, String> baby_sleep_duration_std = labels(
            "7d", FN.baby_sleep_duration_std_7d);

    public static final Map<String, String> baby_total_sleep_per_day = labels(
            "7d", FN.baby_total_sleep_per_day_7d);

    public static final Map<String, String> baby_wake_window_std = labels(
            "7d", FN.baby_wake_window_std_7d);

    public static final Map<String, String> baby_wet_diapers_per_day = labels(
            "7d", FN.baby_wet_diapers_per_day_7d);

    public static final Map<String, String> today_sleep_vs = labels(
            "7d", FN.today_sleep_vs_7d);

    /**
     * Like the other single-entry maps, answers only for "7d".
     */
    public static final Map<String, String> today_wake_window_vs = labels(
            "7d", FN.today_wake_window_vs_7d);
}
