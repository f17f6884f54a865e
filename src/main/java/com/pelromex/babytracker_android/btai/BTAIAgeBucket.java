package com.pelromex.babytracker_android.btai;

/**
* Baby age bucket: routing unit of the AI layer (model packs are per
* bucket). Folder names are also the backtest's summary keys.
*/
public enum BTAIAgeBucket {
    WEEKS_0_TO_4("0_4w"),
    MONTHS_1_TO_3("1_3m"),
    MONTHS_3_TO_6("3_6m"),
    MONTHS_6_TO_12("6_12m"),
    YEARS_1_TO_2("1_2y"),
    YEARS_2_PLUS("2y_plus");

    public final String folderName;

    BTAIAgeBucket(String folderName) {
        this.folderName = folderName;
    }

    /** Age in days since birth; 730 days and more map to YEARS_2_PLUS. */
    public static BTAIAgeBucket forAgeDays(int ageDays) {
        // Lower bounds are inclusive: day 28 is already MONTHS_1_TO_3, day 365 is YEARS_1_TO_2.
        // Negative ages fall into WEEKS_0_TO_4.
        if (ageDays < 28) { return WEEKS_0_TO_4; }
        if (ageDays < 90) { return MONTHS_1_TO_3; }
        if (ageDays < 180) { return MONTHS_3_TO_6; }
        if (ageDays < 365) { return MONTHS_6_TO_12; }
        if (ageDays < 730) { return YEARS_1_TO_2; }
        return YEARS_2_PLUS;
    }
}
