package com.pelromex.babytracker_android.sync;

import com.google.gson.annotations.SerializedName;

/**
 * Log operation codes whose val matches each constant's ordinal, which TransactionItem relies on
 * when indexing values().
 */
public enum TransactionLogOpCode {
    /**
     * With SerializedName, Gson reads and writes each constant as its number string, for example
     * "2" for Delete.
     */
    @SerializedName("0")
    TransactionLogOpCodeInsert(0),

    @SerializedName("1")
    TransactionLogOpCodeUpdate(1),

    @SerializedName("2")
    TransactionLogOpCodeDelete(2),

    @SerializedName("3")
    TransactionLogOpCodeRelive(3),

    @SerializedName("4")
    TransactionLogOpCodeConflict(4);

    private int val;

    TransactionLogOpCode(int val) {
        this.val = val;
    }

    public int getValue() {
        return val;
    }
}
