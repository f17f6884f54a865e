/*
 * Chart kinds: top-level groups with codes 0 to 4, and finer feeding and other subtypes with codes
 * 5 to 14. Each code equals the constant's ordinal. A chart kind can be mapped to a ReviewType, to
 * a fixed English name through toString(), or to a localized label through toString(Context).
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import com.pelromex.babytracker_android.R;

public enum ChartViewType
{
    ChartViewTypeAll(0),
    ChartViewTypeFeeding(1),
    ChartViewTypeDiaper(2),
    ChartViewTypeSleep(3),
    ChartViewTypeOther(4),
    ChartViewTypeFeedingNursing(5),
    ChartViewTypeFeedingFormula(6),
    ChartViewTypeFeedingPump(7),
    ChartViewTypeFeedingSupplement(8),
    ChartViewTypeOtherGrowth(9),
    ChartViewTypeOtherMilestone(10),
    ChartViewTypeOtherJoy(11),
    ChartViewTypeOtherOthers(12),
    ChartViewTypeOtherMedication(13),
    ChartViewTypeOtherTemperature(14);

    private int val;
    ChartViewType(int val)
    {
        this.val = val;
    }
    /**
     * Takes the integer code from the given ReviewType's getValue.
     */
    ChartViewType(ReviewType reviewType)
    {
        val = reviewType.getValue();
    }

    public int getValue()
    {
        return val;
    }

    /**
     * Maps by position, not by ReviewType code. While val is below the number of ReviewType
     * constants, it returns the constant at index val; for example, ChartViewTypeSleep (3) returns
     * ReviewType.values()[3] whenever ReviewType has at least four constants.
     */
    public ReviewType toReviewType()
    {
        if (val < ReviewType.values().length)
            return ReviewType.values()[val];

        // This switch is reached only when val is at least the ReviewType count. Feeding subtypes
        // then map to ReviewTypeFeed and other subtypes to ReviewTypeOther. Medication and
        // Temperature have no case here and fall through to null.
        switch (this)
        {
            case ChartViewTypeFeedingNursing:
            case ChartViewTypeFeedingFormula:
            case ChartViewTypeFeedingPump:
            case ChartViewTypeFeedingSupplement:
                return ReviewType.ReviewTypeFeed;
            case ChartViewTypeOtherGrowth:
            case ChartViewTypeOtherMilestone:
            case ChartViewTypeOtherJoy:
            case ChartViewTypeOtherOthers:
                return ReviewType.ReviewTypeOther;
        }
        return null;
    }

    /**
     * Fixed English names that do not depend on the locale. Medication and Temperature have no
     * case and return an empty string.
     */
    public String toString()
    {
        switch (this)
        {
            case ChartViewTypeAll:
                return "overview";
            case ChartViewTypeFeeding:
                return "feeding";
            case ChartViewTypeDiaper:
                return "diaper change";
            case ChartViewTypeSleep:
                return "sleep";
            case ChartViewTypeOther:
                return "other activity";
            case ChartViewTypeFeedingNursing:
                return "nursing";
            case ChartViewTypeFeedingFormula:
                return "formula";
            case ChartViewTypeFeedingPump:
                return "Pumping";
            case ChartViewTypeFeedingSupplement:
                return "Supplement";
            case ChartViewTypeOtherGrowth:
                return "growth";
            case ChartViewTypeOtherMilestone:
                return "milestone";
            case ChartViewTypeOtherJoy:
                return "joy";
            case ChartViewTypeOtherOthers:
                return "Others";
        }
        return "";
    }

    /**
     * Localized labels from string resources. As with toString(), Medication and Temperature
     * return an empty string.
     */
    public String toString(Context context)
    {
        switch (this)
        {
            case ChartViewTypeAll:
                return context.getString(R.string.overview);
            case ChartViewTypeFeeding:
                return context.getString(R.string.feeding);
            case ChartViewTypeDiaper:
                return context.getString(R.string.diaper_change_93595fdf55c7064ccdb7ed0b5e2e0ad9);
            case ChartViewTypeSleep:
                return context.getString(R.string.sleep);
            case ChartViewTypeOther:
                return context.getString(R.string.other_activity_6ded32d417c6011ea3e1ca0167c8858e);
            case ChartViewTypeFeedingNursing:
                return context.getString(R.string.nursing);
            case ChartViewTypeFeedingFormula:
                return context.getString(R.string.formula);
            case ChartViewTypeFeedingPump:
                return context.getString(R.string.Pumping);
            case ChartViewTypeFeedingSupplement:
                return context.getString(R.string.Supplement);
            case ChartViewTypeOtherGrowth:
                return context.getString(R.string.growth);
            case ChartViewTypeOtherMilestone:
                return context.getString(R.string.milestone);
            case ChartViewTypeOtherJoy:
                return context.getString(R.string.joy);
            case ChartViewTypeOtherOthers:
                return context.getString(R.string.Others);
        }
        return "";
    }
}
