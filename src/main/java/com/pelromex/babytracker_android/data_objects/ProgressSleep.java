/*
 * Holds a sleep count and total minutes.
 */
package com.pelromex.babytracker_android.data_objects;

public class ProgressSleep {
    public int count;
    public int minutes;
}
