/*
 * Holds a pump session count, total minutes and total volume.
 */
package com.pelromex.babytracker_android.data_objects;

public class ProgressPump {
    public int count;
    public int minutes;
    public VolumeMeasure amount;

}
