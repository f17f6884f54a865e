/*
 * Receiver for diaper alarms; all handling comes from AlarmReceiverBase4.
 */
package com.pelromex.babytracker_android.utility;

public class AlarmReceiverDiaper4 extends AlarmReceiverBase4 {

}
