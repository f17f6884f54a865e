/*
 * Describes one record entry in the progress summary: its category, numeric value, date and record
 * ID, each as a public field. Every display method switches on lastType to pick a theme color, a
 * one-character icon code, a title, a formatted value and a unit. getDetailString joins the title,
 * value and unit, and the date methods format the date in the default locale. Duration categories
 * hold the value in minutes, and counts are truncated to whole numbers.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.pelromex.babytracker_android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProgressLast  {
    /**
     * Feeding-related kinds share the feeding color; pump kinds share the pumping color. The value
     * formatting differs per kind.
     */
    public enum ProgressLastType {
        ProgressLastTypeFeedCount,
        ProgressLastTypeNursingCount,
        ProgressLastTypeNursingMinute,
        ProgressLastTypeExpressedCount,
        ProgressLastTypeExpressedAmount,
        ProgressLastTypeFormulaCount,
        ProgressLastTypeFormulaAmount,
        ProgressLastTypeDiaperCount,
        ProgressLastTypeSleepMaxMinute,
        ProgressLastTypePumpCount,
        ProgressLastTypePumpMinute,
        ProgressLastTypePumpAmount

    }

    public ProgressLastType lastType;
    /**
     * Holds a count, a duration in minutes or a volume, depending on lastType.
     */
    public float lastValue;
    public Date date;
    /**
     * Object ID of the activity that produced this record.
     */
    public String recordID;

    public ProgressLast() {

    }

    public ProgressLast(ProgressLastType type, float value, Date date, String recordID) {
        this.lastType = type;
        this.lastValue = value;
        this.date = date;
        this.recordID = recordID;
    }

    /**
     * Looks up the category's theme attribute and falls back to a fixed color when the theme does
     * not define it. The TypedArray is recycled after the read, as the Android API requires.
     */
    public int getColor(Context context) {
        int resColor;
        int defaultColor;
        switch (lastType) {
        case ProgressLastTypeFeedCount:
        case ProgressLastTypeNursingCount:
        case ProgressLastTypeNursingMinute:
        case ProgressLastTypeExpressedCount:
        case ProgressLastTypeExpressedAmount:
        case ProgressLastTypeFormulaCount:
        case ProgressLastTypeFormulaAmount:
            resColor = R.attr.textFeeding;
            defaultColor = Color.parseColor("#E8622A");
            break;

        case ProgressLastTypeDiaperCount:
            resColor = R.attr.textDiaper;
            defaultColor = Color.parseColor("#3E80C8");
            break;

        case ProgressLastTypeSleepMaxMinute:
            resColor = R.attr.textSleep;
            defaultColor = Color.parseColor("#3EA87A");
            break;

        case ProgressLastTypePumpCount:
        case ProgressLastTypePumpMinute:
        case ProgressLastTypePumpAmount:
            resColor = R.attr.textPumping;
            defaultColor = Color.parseColor("#A08060");
            break;
        default:
            return Color.WHITE;
        }
        TypedArray a = context.obtainStyledAttributes(new int[] { resColor }) ;
        int color = a.getColor(0, defaultColor);
        a.recycle();
        return color;
    }

    /**
     * Returns a single-character code per category group, or an empty string for an unknown type.
     */
    public String getIconString() {
        switch (lastType) {
        case ProgressLastTypeFeedCount:
            return "B";

        case ProgressLastTypeNursingCount:
        case ProgressLastTypeNursingMinute:
            return "I";

        case ProgressLastTypeExpressedCount:
        case ProgressLastTypeExpressedAmount:
            return "J";

        case ProgressLastTypeFormulaCount:
        case ProgressLastTypeFormulaAmount:
            return "K";

        case ProgressLastTypeDiaperCount:
            return "A";

        case ProgressLastTypeSleepMaxMinute:
            return "C";


        case ProgressLastTypePumpCount:
        case ProgressLastTypePumpMinute:
        case ProgressLastTypePumpAmount:
            return "D";

        default:
            return "";
        }
    }

    public String getTitleString(Context context) {
        switch (lastType) {
        case ProgressLastTypeFeedCount:
            return context.getString(R.string.Feeding);

        case ProgressLastTypeNursingCount:
        case ProgressLastTypeNursingMinute:
            return context.getString(R.string.Nursing);

        case ProgressLastTypeExpressedCount:
        case ProgressLastTypeExpressedAmount:
            return context.getString(R.string.Pumped);

        case ProgressLastTypeFormulaCount:
        case ProgressLastTypeFormulaAmount:
            return context.getString(R.string.Formula);

        case ProgressLastTypeDiaperCount:
            return context.getString(R.string.diaper_change);

        case ProgressLastTypeSleepMaxMinute:
            return context.getString(R.string.Sleep);


        case ProgressLastTypePumpCount:
        case ProgressLastTypePumpMinute:
        case ProgressLastTypePumpAmount:
            return context.getString(R.string.Pump);

        default:
            return "";
        }
    }

    /**
     * In the minute types the cast applies before the division, so the result is whole hours
     * truncated: 150.9 minutes gives 150 / 60 = 2. Volume types are formatted by VolumeMeasure.
     */
    public String getValueString(Context context) {
        switch (lastType) {
        case ProgressLastTypeFeedCount:
            return String.format("%d", (int) lastValue);

        case ProgressLastTypeNursingCount:
            return String.format("%d", (int) lastValue);

        case ProgressLastTypeNursingMinute:
            return String.format("%d", (int) lastValue / 60);

        case ProgressLastTypeExpressedCount:
            return String.format("%d", (int) lastValue);

        case ProgressLastTypeExpressedAmount:
            return VolumeMeasure.valueStringForProgressFromValue(context, lastValue);

        case ProgressLastTypeFormulaCount:
            return String.format("%d", (int) lastValue);

        case ProgressLastTypeFormulaAmount:
            return VolumeMeasure.valueStringForProgressFromValue(context, lastValue);

        case ProgressLastTypeDiaperCount:
            return String.format("%d", (int) lastValue);

        case ProgressLastTypeSleepMaxMinute:
            // The value is taken as minutes; 125 gives 2 hours and 5 minutes in the xhxm format.
            return durationShortString(context, (int)lastValue);


        case ProgressLastTypePumpCount:
            return String.format("%d", (int) lastValue);

        case ProgressLastTypePumpMinute:
            return String.format("%d", (int) lastValue / 60);

        case ProgressLastTypePumpAmount:
            return VolumeMeasure.valueStringForProgressFromValue(context, lastValue);

        default:
            return "";
        }
    }

    /**
     * Matches getValueString: minute types show an hours unit because their value was divided by
     * 60, and the longest-sleep entry shows a "Longest" label in place of a unit.
     */
    public String getUnitString(Context context) {
        switch (lastType) {
        case ProgressLastTypeFeedCount:
            return context.getString(R.string.Times);

        case ProgressLastTypeNursingCount:
            return context.getString(R.string.Times);

        case ProgressLastTypeNursingMinute:
            return context.getString(R.string.Hours);

        case ProgressLastTypeExpressedCount:
            return context.getString(R.string.Times);

        case ProgressLastTypeExpressedAmount:
            return VolumeMeasure.unitForProgressFromValue(context, lastValue);

        case ProgressLastTypeFormulaCount:
            return context.getString(R.string.Times);

        case ProgressLastTypeFormulaAmount:
            return VolumeMeasure.unitForProgressFromValue(context, lastValue);

        case ProgressLastTypeDiaperCount:
            return context.getString(R.string.Times);

        case ProgressLastTypeSleepMaxMinute:
            return context.getString(R.string.Longest);


        case ProgressLastTypePumpCount:
            return context.getString(R.string.Times);

        case ProgressLastTypePumpMinute:
            return context.getString(R.string.Hours);

        case ProgressLastTypePumpAmount:
            return VolumeMeasure.unitForProgressFromValue(context, lastValue);

        default:
            return "";
        }
    }

    /**
     * A new formatter is created on each call; a null date gives an empty string.
     */
    public String getMonthString() {
        if (date == null) {
            return "";
        } else {
            return new SimpleDateFormat("MMM", Locale.getDefault()).format(date);
        }
    }

    public String getDayString() {
        if (date == null) {
            return "";
        } else {
            return new SimpleDateFormat("d", Locale.getDefault()).format(date);
        }
    }
    public String getYearString() {
        if (date == null) {
            return "";
        } else {
            return new SimpleDateFormat("yyyy", Locale.getDefault()).format(date);
        }
    }

    /**
     * For example "Nursing 2 Hours", with single spaces even when the value or unit is empty.
     */
    public String getDetailString(Context context) {
        String result = getTitleString(context) + " " + getValueString(context) + " " + getUnitString(context);
        return result;
    }

    public String getDateTimeString() {
        if (date == null) {
            return "";
        } else {
            return new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault()).format(date);
        }
    }

    /**
     * Splits minutes into hours and remainder; 0 gives an empty string, 45 gives the minutes-only
     * format, and 120 gives the hours-only format.
     */
    private String durationShortString(Context context, int duration) {
        int hours = duration / 60;
        int minutes = duration % 60;
        if (hours == 0 && minutes == 0) {
            return "";
        } else if (hours == 0) {
            return String.format(context.getString(R.string.xm), minutes);
        } else if (minutes == 0) {
            return String.format(context.getString(R.string.xh), hours);
        } else {
            return String.format(context.getString(R.string.xhxm),hours, minutes);
        }
    }

}
