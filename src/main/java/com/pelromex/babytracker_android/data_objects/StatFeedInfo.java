/*
 * Accumulates one period's feeding totals (nursing minutes and counts, plus formula and pumped
 * volumes and counts) and renders them as a localized summary. infoString builds a nursing part
 * and then a bottle part. Each part is shown when it has data or when its configuration switch
 * does not hide it. The two parts are joined by a comma or a line break.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.utility.BTDateTime;

public class StatFeedInfo {
    public int nursingSumMinutes;
    public int nursingSumLeftMinutes;
    public int nursingSumRightMinutes;
    public int nursingTimes;
    public VolumeMeasure formulaSumAmount;
    public int formulaTimes;
    public VolumeMeasure pumpedSumAmount;
    public int pumpedTimes;

    /**
     * Only the feed counts decide this; minutes or volumes with all three counts at zero do not
     * count as data.
     */
    public boolean hasData() {

        return ((this.nursingTimes != 0) ||
                (this.pumpedTimes != 0) ||
                (this.formulaTimes != 0));

    }

    public String infoString(boolean useLineSeparator, Context context)
    {
        String description = "";
        // Nursing is left out only when the configuration hides it and no minutes are recorded.
        if (SingletoneHolder.getInstance(
                context).getConfiguration().isHideNursing() == false ||
                this.nursingSumMinutes != 0) {
            description += context.getString(R.string.Nursing);
            // The minute breakdown appears only for a positive total. Inside the parentheses each
            // side is listed only when positive, with two spaces between them when both are.
            if (this.nursingSumMinutes > 0) {
                description += " " + BTDateTime.durationString(context,
                        nursingSumMinutes) + " ";
                description += "(";
                boolean needAppendSepratingSpaces = false;
                if (this.nursingSumLeftMinutes > 0) {
                    description += context.getString(R.string.L);
                    description += " " + BTDateTime.durationShortString(context,
                            nursingSumLeftMinutes);
                    needAppendSepratingSpaces = true;
                }
                if (this.nursingSumRightMinutes > 0) {
                    if (needAppendSepratingSpaces) {
                        description += "  ";
                    }
                    description += context.getString(R.string.R);
                    description += " " + BTDateTime.durationShortString(context,
                            nursingSumRightMinutes);
                }
                description += ")";
            }
            description += "  " + BTDateTime.timesStringShowZero(context,
                    nursingTimes);
        }

        // Built with the English-measure flag from the configuration, so that its formatted string
        // follows the user's unit setting.
        VolumeMeasure bottleFeedAmount = new VolumeMeasure(
                SingletoneHolder.getInstance(
                        context).getConfiguration().isUsesEnglishVolumeMeasure());
        bottleFeedAmount.setEnglishMeasure(
                SingletoneHolder.getInstance(
                        context).getConfiguration().isUsesEnglishVolumeMeasure());

        // Both amounts are converted to the configured unit before summing, and a null amount
        // counts as 0.
        float formulaAmount = 0;
        if (this.formulaSumAmount != null) {
            formulaAmount = this.formulaSumAmount.getValueOnSetting (context);
        }
        float pumpedAmount = 0;
        if (this.pumpedSumAmount != null) {
            pumpedAmount = this.pumpedSumAmount.getValueOnSetting (context);
        }
        bottleFeedAmount.setValue(formulaAmount + pumpedAmount);
        // The bottle part appears when the combined amount is non-zero, or when pumped or formula
        // is not hidden; in that second case a zero amount is still printed.
        if ((bottleFeedAmount.getValue() != 0) ||
                (SingletoneHolder.getInstance(
                        context).getConfiguration().isHidePumped() == false ||
                        SingletoneHolder.getInstance(
                                context).getConfiguration().isHideFormula() == false)) {

            // A separator is added only after a nursing part, so the bottle text never starts with
            // one.
            if (description.length() > 0) {
                if (useLineSeparator) {
                    description += System.lineSeparator();
                } else {
                    description += ",  ";
                }
            }

            // A zero combined amount prints just the bottle label and amount. Formula alone or
            // pumped alone prints that kind with its own count. When both are present, it prints
            // the combined amount and count, followed by each kind's figures. Formula 120 over 2
            // feeds and pumped 60 over 1, in the same unit, give 180 over 3, then pumped 60 over 1
            // and formula 120 over 2.
            if (bottleFeedAmount.getValue() == 0) {
                description += context.getString(R.string.Bottle);
                description += " " + bottleFeedAmount.getValueStringOnSetting(context);
            } else if (this.pumpedSumAmount.getValue() == 0) {
                // No pumped!!
                description += context.getString(R.string.Formula);
                description += " " + this.formulaSumAmount.getValueStringOnSetting(context);
                description += " / " + BTDateTime.timesStringShowZero(context, formulaTimes);
            } else if (this.formulaSumAmount.getValue() == 0) {
                // No Formula!!
                description += context.getString(R.string.Pumped);
                description += " " + this.pumpedSumAmount.getValueStringOnSetting(context);
                description += " / " + BTDateTime.timesStringShowZero(context, pumpedTimes);
            } else {
                description += context.getString(R.string.Bottle);
                description += " " + bottleFeedAmount.getValueStringOnSetting(context) +
                        "/" + BTDateTime.timesStringShowZero(context, formulaTimes + pumpedTimes);

                description += " (";

                description += context.getString(R.string.pumped);
                description += " " + this.pumpedSumAmount.getValueStringOnSetting(context) +
                        "/" + BTDateTime.timesStringShowZero(context, pumpedTimes);

                description += ",  ";

                description += context.getString(R.string.formula);
                description += " " + this.formulaSumAmount.getValueStringOnSetting(context) +
                        "/" + BTDateTime.timesStringShowZero(context, formulaTimes);

                description += ")";
            }
        } // end if has value to display!

        return description;
    }
}
