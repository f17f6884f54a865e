/*
 * Holds a fixed set of public String constants, each binding a readable identifier to a short
 * opaque key string that other code passes around instead of the identifier. The class has no
 * state or behaviour: its private constructor blocks instances, and FNL builds its day-keyed and
 * label-keyed lookup maps from the windowed constants here. Every field is a static final String
 * set from a literal, so Java treats it as a compile-time constant and copies the value into each
 * class that reads it. Editing a value therefore reaches those classes only after they are
 * recompiled.
 */
package com.pelromex.babytracker_android.btai;

/**
 * Final and holding only static constants, so code uses it through the class name, as in
 * FN.age_days, and never through an object.
 */
public final class FN {

    /**
     * Together with final on the class, this leaves the static fields as the only usable part of
     * FN, and it also keeps FN out of reach of any subclass.
     */
    private FN() {}  // Prevent instantiation

    /**
     * Identifiers keep a lowercase, underscore-separated spelling rather than usual Java constant
     * style, and are listed in plain string order, so last_12h sorts before last_3h. The value,
     * not the identifier, is what readers receive. Renaming an identifier changes only source,
     * while changing a value changes the key every reader sees.
     */
    public static final String age_days = "f742bb614";
    /**
     * The avg_*_interval_3 entries and avg_feed_interval_7 carry a window in the identifier, but
     * unlike the baby_* windowed keys below, none appears in an FNL map, so callers must name them
     * directly.
     */
    public static final String avg_awake_last_3 = "f5cda6431";
    public static final String avg_dirty_interval_3 = "f214c8fbf";
    public static final String avg_feed_interval_3 = "f4bfa2d2a";
    public static final String avg_feed_interval_7 = "fe5d00659";
    public static final String avg_formula_interval_3 = "f3e6088d9";
    public static final String avg_nursing_interval_3 = "f169173c9";
    public static final String avg_wet_interval_3 = "f7ccc4661";
    /**
     * awake_before_sleep and its _pct_of_typical and _vs_typical forms are three separate keys
     * with unrelated values; the suffix lives only in the identifier and nothing here links a
     * variant to its base.
     */
    public static final String awake_before_sleep = "fc992a7cd";
    public static final String awake_before_sleep_pct_of_typical = "f9174144f";
    public static final String awake_before_sleep_vs_typical = "f2b1289c6";
    public static final String awake_duration = "fa8dfd0f1";
    public static final String awake_pct_of_typical = "f6e1ce091";
    public static final String awake_pct_of_ytd = "fdc8dc920";
    public static final String awake_ratio = "f22a92128";
    public static final String awake_ratio_progress = "f3aecf41b";
    /**
     * These two are the values of FNL.baby_avg_feed_interval under labels "3d" and "7d". A new
     * window added here is not reachable by label until a matching pair is added to that map.
     */
    public static final String baby_avg_feed_interval_3d = "f5dfdc3c1";
    public static final String baby_avg_feed_interval_7d = "f38c06f4d";
    /**
     * The only entry of FNL.baby_avg_sleep_dur_this_hour, reached with label "7d".
     */
    public static final String baby_avg_sleep_dur_this_hour_7d = "f038d692e";
    /**
     * The 2d, 3d, 5d and 7d entries fill FNL.baby_avg_sleep_duration. There is no 4d or 6d
     * constant, so get("4d") on that map returns null.
     */
    public static final String baby_avg_sleep_duration_2d = "fc4527fc2";
    public static final String baby_avg_sleep_duration_3d = "f66432ada";
    public static final String baby_avg_sleep_duration_5d = "f3e7af848";
    public static final String baby_avg_sleep_duration_7d = "f738d947d";
    public static final String baby_avg_sleep_start_mins_7d = "fd79f64bb";
    /**
     * Same 2d, 3d, 5d and 7d windows as the sleep-duration family, feeding
     * FNL.baby_avg_wake_window.
     */
    public static final String baby_avg_wake_window_2d = "fbd2d6865";
    public static final String baby_avg_wake_window_3d = "f2b626e97";
    public static final String baby_avg_wake_window_5d = "fba297099";
    public static final String baby_avg_wake_window_7d = "fa35c5bfd";
    public static final String baby_avg_wake_window_this_hour_7d = "f0f100f1d";
    public static final String baby_avg_wet_interval_7d = "f2da0be8c";
    /**
     * The *_trend constants, here and for naps, sleep duration and wake window, sit in no FNL map
     * and must be named directly.
     */
    public static final String baby_feed_interval_trend = "f54173edb";
    public static final String baby_feed_type = "fcfc166d9";
    /**
     * A separate key with its own value, not an alias of baby_feed_type; the _1 suffix exists only
     * in the identifier.
     */
    public static final String baby_feed_type_1 = "f16cf8baa";
    /**
     * Only 2d, 3d and 7d exist for feeds per day, so FNL.baby_feeds_per_day has no "5d" entry,
     * unlike the naps and sleep-duration maps.
     */
    public static final String baby_feeds_per_day_2d = "f0fc59dac";
    public static final String baby_feeds_per_day_3d = "f99f4585c";
    public static final String baby_feeds_per_day_7d = "f9415b977";
    public static final String baby_nap_start_time_std_7d = "f05447bc4";
    /**
     * Windows 2d, 3d, 5d and 7d, matching the keys of FNL.baby_naps_per_day.
     */
    public static final String baby_naps_per_day_2d = "fcfc545c7";
    public static final String baby_naps_per_day_3d = "f9119bc0b";
    public static final String baby_naps_per_day_5d = "f9597c9b7";
    public static final String baby_naps_per_day_7d = "f4668ed1c";
    public static final String baby_naps_per_day_trend = "f134cb519";
    /**
     * This plain constant shares its identifier with the FNL map field baby_nursing_fraction, yet
     * that map holds only the _3d and _7d values, not this one.
     */
    public static final String baby_nursing_fraction = "f00417169";
    public static final String baby_nursing_fraction_3d = "f29f90e28";
    public static final String baby_nursing_fraction_7d = "fa894321b";
    public static final String baby_sleep_duration_std_7d = "fbf021017";
    public static final String baby_sleep_duration_trend = "fb6bec677";
    /**
     * Each of these 7d-only constants is the single entry of the FNL map with the same stem, for
     * example baby_total_sleep_per_day under "7d".
     */
    public static final String baby_total_sleep_per_day_7d = "fffb6888f";
    public static final String baby_wake_window_std_7d = "f3c1fa4a7";
    public static final String baby_wake_window_trend = "f782f703e";
    public static final String baby_wet_diapers_per_day_7d = "f18dd9b34";
    public static final String breast_ratio_last_24h = "fb215cf34";
    public static final String breast_ratio_since_wake = "f898a016f";
    public static final String current_diaper_type = "f4213dca1";
    public static final String current_feed_type = "f1bc20313";
    public static final String current_formula_ml = "fd46a4510";
    public static final String current_nursing_mins = "f1006e1ef";
    public static final String current_pumped_ml = "f23d2b280";
    /**
     * The d2_ to d7_ families are the values of FNL's Integer-keyed maps, and the digit after d is
     * the map key. For example, FNL.d_sleep_duration.get(3) yields the value of d3_sleep_duration.
     */
    public static final String d2_after_wake_window_duration = "f86c36285";
    public static final String d2_mins_since_last_wet = "f37325c43";
    public static final String d2_mins_to_wake_up = "fccde3487";
    public static final String d2_sleep_duration = "f00949569";
    public static final String d2_sleep_onset_delta = "fde052c24";
    public static final String d2_sleep_so_far = "ff30625b7";
    public static final String d2_time_awake_so_far = "fd9873c25";
    public static final String d2_wake_window_duration = "f84b86da4";
    /**
     * d3, d4 and d5 each repeat all eight suffixes of d2, so those three day counts are present in
     * every Integer-keyed FNL map.
     */
    public static final String d3_after_wake_window_duration = "fc2f7c067";
    public static final String d3_mins_since_last_wet = "fba1c0640";
    public static final String d3_mins_to_wake_up = "f1394ee7d";
    public static final String d3_sleep_duration = "fabb9720a";
    public static final String d3_sleep_onset_delta = "fcec298a1";
    public static final String d3_sleep_so_far = "f9371c9de";
    public static final String d3_time_awake_so_far = "ff34ad8b6";
    public static final String d3_wake_window_duration = "f951b229d";
    public static final String d4_after_wake_window_duration = "f1181cb94";
    public static final String d4_mins_since_last_wet = "f294ebf2c";
    public static final String d4_mins_to_wake_up = "f5c8c5ba2";
    public static final String d4_sleep_duration = "fcf935224";
    public static final String d4_sleep_onset_delta = "f46270512";
    public static final String d4_sleep_so_far = "fffe59ebe";
    public static final String d4_time_awake_so_far = "f6935879d";
    public static final String d4_wake_window_duration = "f9d5555f7";
    public static final String d5_after_wake_window_duration = "f0d41c623";
    public static final String d5_mins_since_last_wet = "f802e0d86";
    public static final String d5_mins_to_wake_up = "f3145a10f";
    public static final String d5_sleep_duration = "fc5e08512";
    public static final String d5_sleep_onset_delta = "fcda49ded";
    public static final String d5_sleep_so_far = "fb697a34d";
    public static final String d5_time_awake_so_far = "f137f5299";
    public static final String d5_wake_window_duration = "f33e076f5";
    /**
     * d6 and d7 have no after_wake_window_duration or time_awake_so_far constant, matching
     * FNL.d_after_wake_window_duration and FNL.d_time_awake_so_far, which hold keys 2 to 5 only.
     */
    public static final String d6_mins_since_last_wet = "f2413e238";
    public static final String d6_mins_to_wake_up = "f63076d43";
    public static final String d6_sleep_duration = "fbd12b6ac";
    public static final String d6_sleep_onset_delta = "f78af1cac";
    public static final String d6_sleep_so_far = "f5aae0b3d";
    public static final String d6_wake_window_duration = "fcaaa1317";
    public static final String d7_mins_since_last_wet = "f3218211f";
    public static final String d7_mins_to_wake_up = "f071bd5f0";
    public static final String d7_sleep_duration = "fbff2490b";
    public static final String d7_sleep_onset_delta = "f195b9d2a";
    public static final String d7_sleep_so_far = "f322e2b14";
    public static final String d7_wake_window_duration = "fd49a61f1";
    public static final String day_of_week = "ffa4c1a3d";
    public static final String days_since_first_solid = "fd2077c41";
    public static final String days_since_last_weight = "f071ca9f5";
    /**
     * Hour-windowed counts use different window sets per family: diaper_count has only 6h, while
     * dirty_count has 6h, 12h, 24h and since_wake. None of them is in an FNL map.
     */
    public static final String diaper_count_last_6h = "fcf573a33";
    public static final String dirty_count_last_12h = "fea1a0779";
    public static final String dirty_count_last_24h = "fe8ebdaae";
    public static final String dirty_count_last_6h = "f125b044b";
    public static final String dirty_count_since_wake = "f71abc32e";
    public static final String due_age_days = "fbbfc84ea";
    public static final String event_type = "f57c45f1a";
    public static final String expected_mins_to_sleep = "f1f9fe666";
    /**
     * feed_count has the widest window set here, with 2h, 3h, 6h, 12h and 24h plus since_wake.
     */
    public static final String feed_count_last_12h = "f43dfc826";
    public static final String feed_count_last_24h = "fea6dc11f";
    public static final String feed_count_last_2h = "f1360b445";
    public static final String feed_count_last_3h = "f433e9350";
    public static final String feed_count_last_6h = "fb9fd8136";
    public static final String feed_count_since_wake = "fa7481f12";
    public static final String feed_gap_pct_of_typical = "f25f90803";
    public static final String feed_gap_vs_typical = "fddd72263";
    public static final String feed_gap_vs_ytd = "f403e0238";
    public static final String feed_interval_range = "f378ee9d9";
    public static final String feed_interval_std = "fe9773065";
    public static final String feed_ml_last_2h = "f4cb9d35f";
    public static final String feed_to_diaper_lag = "f886feca3";
    public static final String feed_to_diaper_lag_vs_typical = "f541e9cef";
    /**
     * formula_count covers 3h, 6h, 12h and 24h plus since_wake; formula_ml offers only 24h and
     * since_wake.
     */
    public static final String formula_count_last_12h = "f16a02413";
    public static final String formula_count_last_24h = "ffbbae6be";
    public static final String formula_count_last_3h = "ff82314be";
    public static final String formula_count_last_6h = "fe516c44a";
    public static final String formula_count_since_wake = "f25c37dfb";
    public static final String formula_ml_last_24h = "fb8d6da01";
    public static final String formula_ml_since_wake = "f741521d0";
    public static final String formula_ml_vs_typical = "fff7d2e10";
    public static final String gender = "fd38722b3";
    public static final String last_diaper_type = "f6bd10330";
    public static final String last_feed_to_dirty_lag = "f2b61a18f";
    public static final String last_feed_to_wet_lag = "f2d0da273";
    public static final String last_feed_type = "fd4ab3d19";
    public static final String last_formula_ml = "f7f10b5cb";
    public static final String last_length_mm = "f0e632d3a";
    public static final String last_nursing_mins = "f4f45b070";
    /**
     * Distinct from last_nursing_mins, with its own value; the _1 suffix gives a separate key, as
     * with baby_feed_type_1.
     */
    public static final String last_nursing_mins_1 = "fbfe20bf1";
    public static final String last_pumped_ml = "f02db8db7";
    public static final String last_sleep_duration = "fe49614ba";
    public static final String last_solid_to_sleep_lag = "f37fbb9ea";
    public static final String last_temp_c = "f43dd04bb";
    public static final String last_wake_duration = "f2cd26e0c";
    public static final String last_weight_g = "f16fc68b9";
    public static final String local_hour = "ff80e6d4e";
    public static final String mins_since_last_diaper = "f3b521476";
    public static final String mins_since_last_dirty_diaper = "f30658ab5";
    public static final String mins_since_last_feed = "f53ca22ff";
    public static final String mins_since_last_solid = "fb0c21616";
    public static final String mins_since_last_temp = "fec0077bb";
    public static final String mins_since_last_wet_diaper = "ffadbdeaa";
    public static final String mixed_count_since_wake = "f0fb35ffc";
    /**
     * nursing_count uses the same 3h, 6h, 12h, 24h and since_wake windows as formula_count.
     */
    public static final String nursing_count_last_12h = "f9c854ad4";
    public static final String nursing_count_last_24h = "fbbcff944";
    public static final String nursing_count_last_3h = "fcf46639a";
    public static final String nursing_count_last_6h = "f3408b0b7";
    public static final String nursing_count_since_wake = "f63eb488d";
    public static final String other_feed_count_since_wake = "f44a26b5c";
    public static final String predicted_feed_after_sleep = "f5e935f10";
    public static final String predicted_mins_to_next_sleep = "f23aaa983";
    public static final String predicted_sleep_duration = "f3bf1f109";
    /**
     * prev_diaper_type and prev_diaper_type_window, like the prev_feed_type pair below, are two
     * independent keys.
     */
    public static final String prev_diaper_type = "f063d9485";
    public static final String prev_diaper_type_window = "fd4b1e14c";
    public static final String prev_feed_type = "fef3f6f94";
    public static final String prev_feed_type_window = "f4b592adf";
    public static final String prev_sleep_duration = "f0809316b";
    public static final String prev_wake_duration = "f3f41d26a";
    /**
     * pumped_count has only 12h, 24h and since_wake.
     */
    public static final String pumped_count_last_12h = "f50afb7f4";
    public static final String pumped_count_last_24h = "f46e6a53d";
    public static final String pumped_count_since_wake = "f9ce00784";
    public static final String pumped_ml_since_wake = "ffeb7c90e";
    public static final String sleep_duration_ratio = "fd0597d0d";
    public static final String sleep_number_today = "f66012e46";
    public static final String sleep_pct_of_this_hour_typical = "fb9d199e2";
    public static final String sleep_so_far_vs_ytd = "fcf6748a1";
    public static final String time_awake_so_far = "f22cd6f56";
    public static final String time_sleep_so_far = "f4763e5c5";
    public static final String today_sleep_vs_7d = "f706cdf50";
    public static final String today_wake_window_vs_7d = "ff4c68418";
    public static final String total_nursing_mins_since_wake = "f73706fe4";
    /**
     * total_sleep shares the 3h, 6h, 12h and 24h windows of the wet_count family, which also adds
     * since_wake.
     */
    public static final String total_sleep_last_12h = "f590a5ca2";
    public static final String total_sleep_last_24h = "f876e2eaa";
    public static final String total_sleep_last_3h = "f13deaba1";
    public static final String total_sleep_last_6h = "f835ba200";
    public static final String utc_hour = "f1889afc1";
    public static final String wake_vs_ytd_delta = "fb37e42dd";
    public static final String wet_count_last_12h = "fad7a329f";
    public static final String wet_count_last_24h = "f179e2802";
    public static final String wet_count_last_3h = "f191c23e1";
    public static final String wet_count_last_6h = "f49ecea5c";
    public static final String wet_count_since_wake = "f8b4cff0e";
    public static final String wet_gap_vs_typical = "f18763336";
    /**
     * The ytd_* block repeats the eight d2 suffixes as ytd_sleep_duration, ytd_sleep_onset_delta
     * and so on, but these keys sit outside FNL's Integer maps, so no day number retrieves them.
     */
    public static final String ytd_after_sleep_duration = "f4cdea307";
    public static final String ytd_after_wake_window_duration = "fc654dfe2";
    public static final String ytd_avg_feed_interval_3 = "fac42ee09";
    public static final String ytd_awake_duration = "fd5543039";
    public static final String ytd_feed_count_3h = "faae1a1cd";
    public static final String ytd_feed_interval = "f16e9ffe9";
    public static final String ytd_last_feed_type = "f798c1ff2";
    public static final String ytd_mins_since_last_feed = "fee8e56f2";
    public static final String ytd_mins_since_last_wet = "f1b29209c";
    public static final String ytd_mins_to_next_feed = "f3165b992";
    public static final String ytd_mins_to_wake_up = "f6ea8fd85";
    public static final String ytd_sleep_duration = "f0cfa99c5";
    public static final String ytd_sleep_onset_delta = "f52e492f5";
    public static final String ytd_sleep_so_far = "f94c6fcb6";
    public static final String ytd_time_awake_after_sleep = "f0155c3b1";
    public static final String ytd_time_awake_so_far = "fc57e4057";
    public static final String ytd_wake_window_duration = "ff5bce2d6";
    /**
     * The last entry by string order; a new constant keeps the listing sorted only if placed by
     * its identifier.
     */
    public static final String ytd_wet_count_3h = "f032dc0cb";
}
