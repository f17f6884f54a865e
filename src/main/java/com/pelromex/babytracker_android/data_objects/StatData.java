/*
 * Plain holder for an average, a minimum and a maximum, each starting at zero.
 */
package com.pelromex.babytracker_android.data_objects;

public class StatData {

    public float average = 0;
    public float min = 0;
    public float max = 0;

}
