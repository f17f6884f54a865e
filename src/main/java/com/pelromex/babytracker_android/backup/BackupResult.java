/*
 * Result of one backup operation; resultCode 0 marks success.
 */
package com.pelromex.babytracker_android.backup;

public class BackupResult {
    public int resultCode;
    public Error error;
    public Object resultValue;
    public Object callContext;
}
