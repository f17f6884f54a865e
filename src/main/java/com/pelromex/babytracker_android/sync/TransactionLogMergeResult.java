package com.pelromex.babytracker_android.sync;

/**
 * Merge outcomes whose numeric values 0 to 3 match their declaration order; getValue returns that
 * number.
 */
public enum TransactionLogMergeResult {
    TransactionLogMergeResultSuccess(0),
    TransactionLogMergeResultIgnored(1),
    TransactionLogMergeResultRejected(2),
    TransactionLogMergeResultError(3);


    private int val;

    TransactionLogMergeResult(int val) {
        this.val = val;
    }

    public int getValue() {
        return val;
    }
}
