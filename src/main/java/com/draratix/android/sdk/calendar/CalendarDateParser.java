/*
 * Parses a date string by trying each pattern in CalendarEventParser.DATE_FORMATS in order, in UTC
 * with a US locale. It returns the first Date produced, or null when no pattern fits. Each attempt
 * builds a fresh SimpleDateFormat, so no formatter state carries between patterns. Every outcome
 * is logged under the calendar controller tag.
 */
package com.draratix.android.sdk.calendar;

import com.draratix.android.sdk.utility.DraraTixLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CalendarDateParser {

    @Nullable
    public static final Date parseDate(@NotNull String stringDate) {
        String str;
        Date date;
        // The first match wins, so list order decides which pattern applies when a string fits
        // several.
        Iterator<String> it = CalendarEventParser.DATE_FORMATS.iterator();
        while (true) {
            if (!it.hasNext()) {
                // Running out of patterns leaves both the matched pattern and the result null.
                str = null;
                date = null;
                break;
            }
            String next = it.next();
            try {
                DateFormat dateFormat = new SimpleDateFormat(next, Locale.US);
                // Strings with no zone information are read as UTC, not as the device's zone.
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                date = dateFormat.parse(stringDate);
                if (date != null) {
                    str = next;
                    break;
                }
            } catch (IllegalArgumentException unused) {
            } catch (ParseException unused2) {
                // An invalid pattern (IllegalArgumentException) is skipped silently. A string that
                // does not fit this pattern is logged, and the loop tries the next one.
                DraraTixLog.e("CalendarEventController", "Error parsing date " + stringDate);
            }
        }
        if (date == null) {
            DraraTixLog.d("CalendarEventController", "No parser for " + stringDate);
        } else {
            DraraTixLog.d("CalendarEventController", stringDate + " parsed with " + str);
        }
        return date;
    }
}
