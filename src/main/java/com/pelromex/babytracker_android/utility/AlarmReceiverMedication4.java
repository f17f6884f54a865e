/*
 * Adds no members; every behavior comes from AlarmReceiverBase4 unchanged.
 */
package com.pelromex.babytracker_android.utility;

public class AlarmReceiverMedication4 extends AlarmReceiverBase4 {
}
