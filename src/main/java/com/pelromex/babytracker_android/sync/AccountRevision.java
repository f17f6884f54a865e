/*
 * Holds one account ID as a boxed Integer, so it may be null.
 */
package com.pelromex.babytracker_android.sync;

public class AccountRevision
{
    public Integer AccountID;
}
