/*
 * Holds a nursing session count and total minutes.
 */
package com.pelromex.babytracker_android.data_objects;

public class ProgressNursing {
    public int count;
    public int minutes;
}
