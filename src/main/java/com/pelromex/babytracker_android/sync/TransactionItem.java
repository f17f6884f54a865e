/*
 * Loads one transaction log row from a Cursor into plain fields.
 */
package com.pelromex.babytracker_android.sync;

import android.database.Cursor;

public class TransactionItem
{
    public int SyncID;
    public TransactionLogOpCode OPCode;
    public String Transaction;

    public TransactionItem() {}

    public TransactionItem(Cursor c) {
        super();
        SyncID = c.getInt(0);
        // Column 1 is used as an ordinal index into values(). A number outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException.
        OPCode = TransactionLogOpCode.values()[c.getInt(1)];
        Transaction = c.getString(2);
    }
}
