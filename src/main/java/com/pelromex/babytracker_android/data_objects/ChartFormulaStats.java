/*
 * Holds current and previous daily summaries; no constructor sets them, so both start null.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class ChartFormulaStats extends ChartStatsBase {
    public ArrayList<StatFormulaPumpedDailySummary> statList;
    public ArrayList<StatFormulaPumpedDailySummary> prevStatList;
}
