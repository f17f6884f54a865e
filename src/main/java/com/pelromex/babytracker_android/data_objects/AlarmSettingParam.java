/*
 * Holds the two inputs for an alarm setting: a baby and an alarm type.
 */
package com.pelromex.babytracker_android.data_objects;

public class AlarmSettingParam {
    public Baby baby;
    public AlarmType alarmType;
}
