/*
 * Enumerates the alarm categories, each with a fixed int from getValue and a short text ID from
 * getTypeID.
 */
package com.pelromex.babytracker_android.data_objects;

public enum AlarmType {
    AlarmTypeFeed(0),
    AlarmTypeDiaper(1),
    AlarmTypeSleep(2),
    AlarmTypeTemperature(3),
    AlarmTypeMedication(4),
    AlarmTypePumping(5);

    private int val;

    /**
     * Each stored value equals the constant's declaration position, from 0 for AlarmTypeFeed up to
     * 5 for AlarmTypePumping.
     */
    AlarmType(int i) {
        val = i;
    }

    public int getValue() {
        return val;
    }

    /**
     * Maps a constant to its short name, for example AlarmTypeSleep gives "Sleep"; a constant
     * without a case reaches the final return.
     */
    public String getTypeID() {
        switch (this) {
            case AlarmTypeFeed:
                return "Feed";
            case AlarmTypeDiaper:
                return "Diaper";
            case AlarmTypeSleep:
                return "Sleep";
            case AlarmTypeTemperature:
                return "Temperature";
            case AlarmTypeMedication:
                return "Medication";
        }
        return "";
    }

}
