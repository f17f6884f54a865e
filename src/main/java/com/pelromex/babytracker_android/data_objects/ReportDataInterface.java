/*
 * Implemented by records that can produce a localized line of text for reports.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

public interface ReportDataInterface {

    String toReportString(Context context);
}
