/*
 * Holds a result code, value, caller context and error for callbacks.
 */
package com.pelromex.babytracker_android.sync;

public class SyncResult {
    public int resultCode;
    public Object resultValue;
    public Object callContext;
    public Error error;
}
