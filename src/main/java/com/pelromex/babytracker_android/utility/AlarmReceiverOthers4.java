/*
 * Inherits everything from AlarmReceiverBase4; the class body is empty.
 */
package com.pelromex.babytracker_android.utility;

public class AlarmReceiverOthers4 extends AlarmReceiverBase4 {
}
