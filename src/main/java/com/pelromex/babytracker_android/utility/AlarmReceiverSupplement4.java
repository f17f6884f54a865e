/*
 * Declares no members of its own; AlarmReceiverBase4 supplies all behavior.
 */
package com.pelromex.babytracker_android.utility;

public class AlarmReceiverSupplement4 extends AlarmReceiverBase4 {
}
