/*
 * Holds a diaper change count for the progress summary.
 */
package com.pelromex.babytracker_android.data_objects;

public class ProgressDiaper {
    public int count;

}
