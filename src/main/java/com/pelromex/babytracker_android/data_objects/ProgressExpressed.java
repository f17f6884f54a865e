/*
 * Holds a count and total volume of expressed-milk feeds.
 */
package com.pelromex.babytracker_android.data_objects;

public class ProgressExpressed {
    public int count;
    public VolumeMeasure amount;
}
