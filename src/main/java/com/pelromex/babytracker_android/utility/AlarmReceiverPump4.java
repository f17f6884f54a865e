/*
 * An empty AlarmReceiverBase4 subclass that adds no fields or methods.
 */
package com.pelromex.babytracker_android.utility;

public class AlarmReceiverPump4 extends AlarmReceiverBase4 {
}
