/*
 * A separate named type over AlarmReceiverBase4, with an empty body.
 */
package com.pelromex.babytracker_android.utility;

public class AlarmReceiverSleep4 extends AlarmReceiverBase4 {
}
