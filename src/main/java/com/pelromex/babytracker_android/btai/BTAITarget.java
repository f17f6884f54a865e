/*
 * Lists the model targets, each bound to a fixed file-name stem. Five targets come as a triple of
 * base, P25 and P75 constants, while DIAPER_INTERVAL and DIAPER_TYPE stand alone, making 17
 * constants.
 */
package com.pelromex.babytracker_android.btai;

/**
 * Every trained model target. Each constant carries the file name of its model.
 */
public enum BTAITarget {
    SLEEP_ONSET("sleep_onset"),
    SLEEP_ONSET_P25("sleep_onset_p25"),
    SLEEP_ONSET_P75("sleep_onset_p75"),
    SLEEP_DURATION("sleep_duration"),
    SLEEP_DURATION_P25("sleep_duration_p25"),
    SLEEP_DURATION_P75("sleep_duration_p75"),
    NEXT_FEED_WAKE("next_feed_wake"),
    NEXT_FEED_WAKE_P25("next_feed_wake_p25"),
    NEXT_FEED_WAKE_P75("next_feed_wake_p75"),
    NEXT_FEED_DIAPER("next_feed_diaper"),
    NEXT_FEED_DIAPER_P25("next_feed_diaper_p25"),
    NEXT_FEED_DIAPER_P75("next_feed_diaper_p75"),
    NEXT_FEED_FEED("next_feed_feed"),
    NEXT_FEED_FEED_P25("next_feed_feed_p25"),
    NEXT_FEED_FEED_P75("next_feed_feed_p75"),
    DIAPER_INTERVAL("diaper_interval"),
    DIAPER_TYPE("diaper_type");

    /**
     * Every value matches the lowercase constant name, but it is stored separately, so renaming a
     * constant leaves fileName unchanged.
     */
    public final String fileName;
    BTAITarget(String fileName) { this.fileName = fileName; }
}
