/*
 * An empty subclass, so its behavior is exactly AlarmReceiverBase4's.
 */
package com.pelromex.babytracker_android.utility;

public class AlarmReceiverTemperature4 extends AlarmReceiverBase4 {
}
