/*
 * Subclasses AlarmReceiverBase4 without adding or overriding any of its members.
 */
package com.pelromex.babytracker_android.utility;

public class AlarmReceiverPumped4 extends AlarmReceiverBase4 {
}
