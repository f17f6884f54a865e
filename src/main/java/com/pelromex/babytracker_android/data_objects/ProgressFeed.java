/*
 * Holds a total feed count plus nursing, expressed and formula breakdowns.
 */
package com.pelromex.babytracker_android.data_objects;

public class ProgressFeed {
    public int count;
    public ProgressNursing nursing;
    public ProgressExpressed expressed;
    public ProgressFormula formula;

}
