/*
 * A distinct AlarmReceiverBase4 subclass with nothing added or overridden here.
 */
package com.pelromex.babytracker_android.utility;

public class AlarmReceiverNursing4 extends AlarmReceiverBase4 {
}
