/*
 * Turns a TransactionItem's encoded Transaction string into a BCObject and copies its SyncID and
 * OPCode.
 */
package com.pelromex.babytracker_android.sync;

import com.pelromex.babytracker_android.data_objects.BCObject;
import com.pelromex.babytracker_android.google_play_bill.Base64DecoderException;

import java.io.UnsupportedEncodingException;

public class TransactionItemObject {
    public int SyncID;
    public TransactionLogOpCode OPCode;
    public BCObject Transaction;

    public TransactionItemObject(TransactionItem item) throws Base64DecoderException, UnsupportedEncodingException {
        super();
        // Decoding runs first, so a Base64DecoderException or UnsupportedEncodingException stops
        // construction and no object is produced.
        this.Transaction = BCObject.getBCOjectFromBase64EncodedJson(item.Transaction);
        this.SyncID = item.SyncID;
        this.OPCode = item.OPCode;
    }
}
