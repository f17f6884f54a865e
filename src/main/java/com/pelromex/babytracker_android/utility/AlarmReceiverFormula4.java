/*
 * An empty subclass of AlarmReceiverBase4 that inherits all its behavior.
 */
package com.pelromex.babytracker_android.utility;

public class AlarmReceiverFormula4 extends AlarmReceiverBase4 {
}
