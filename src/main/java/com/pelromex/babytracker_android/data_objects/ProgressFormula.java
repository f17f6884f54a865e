/*
 * Holds a count and total volume of formula feeds.
 */
package com.pelromex.babytracker_android.data_objects;

public class ProgressFormula {
    public int count;
    public VolumeMeasure amount;
}
