/*
 * Shows statistics for a review period as six text lines: nursing, bottle, pumping, sleep and two
 * diaper lines. setStatInfo first picks the visible lines from the ReviewType, then fills in text
 * from ReviewStatInfo. A line is filled only for activity groups present in atypes whose info
 * block is non-null, and lines that are not refilled keep their earlier text. The views are looked
 * up by ID on every call, and the cell keeps no state beyond its inflated layout.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.ReviewStatInfo;
import com.pelromex.babytracker_android.data_objects.ReviewType;
import com.pelromex.babytracker_android.data_objects.VolumeMeasure;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.EnumSet;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ReviewStatCell extends RelativeLayout {

    static final XLogger log = XLoggerFactory.getXLogger(ReviewStatCell.class);

    public ReviewStatCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the stats layout into this RelativeLayout, so the later findViewById calls find
        // the six TextViews.
        inflate(context, R.layout.review_stat_info, this);
    }

    public void setStatInfo(ReviewStatInfo statInfo, EnumSet<ActivityType> atypes, ReviewType reviewType){
        log.entry("setStatInfo");
        // Visibility is set before text; with ReviewTypeOther the whole cell is hidden, but its
        // text is still filled in.
        adjustStatInfoView(reviewType);
        showStatInfo(statInfo, atypes);
    }

    private void showStatInfo(ReviewStatInfo statInfo, EnumSet<ActivityType> atypes){
        log.entry("showStatInfo");
        TextView tvNursingView = (TextView) findViewById(R.id.ReviewTVNursing);
        TextView tvBottleView = (TextView) findViewById(R.id.ReviewTVBottle);
        TextView tvDiaperView = (TextView) findViewById(R.id.ReviewTVDiaper);
        TextView tvDiaper1View = (TextView) findViewById(R.id.ReviewTVDiaper1);
        TextView tvSleepView = (TextView) findViewById(R.id.ReviewTVSleep);
        TextView tvPumpingView = (TextView) findViewById(R.id.ReviewTVPumping);

        // Missing data resets the lines to bare titles and clears the bottle line and the second
        // diaper line.
        if (statInfo == null || atypes == null){
            tvDiaperView.setText(getContext().getString(R.string.diaper_change));
            tvDiaper1View.setText("");
            tvSleepView.setText(getContext().getString(R.string.Sleep));
            tvPumpingView.setText(getContext().getString(R.string.Pumping));
            tvNursingView.setText(getContext().getString(R.string.Feeding));
            tvBottleView.setText("");
            return;
        }

        boolean bshownFeeding = false;

        // Nursing, formula or pumped activity turns on the feeding group: the nursing, bottle and
        // pumping lines.
        if (atypes.contains(ActivityType.ActivityTypeNursing) ||
            atypes.contains(ActivityType.ActivityTypeFormula) ||
            atypes.contains(ActivityType.ActivityTypePumped)){
            bshownFeeding = true;
            if (statInfo.statFeedInfo != null) {
                String str = getContext().getString(R.string.Nursing);
                // For example, a 45-minute total with 20 left and 25 right gives the title, the
                // 45-minute duration, then "(L 20m  R 25m)" in BTDateTime's format, then the
                // count. A zero side is left out, and a zero total skips the parenthesis entirely,
                // leaving only the count.
                if (statInfo.statFeedInfo.nursingSumMinutes > 0) {
                    str += " " + BTDateTime.durationShortString(getContext(), statInfo.statFeedInfo.nursingSumMinutes);
                    str += " ";
                    str += "(";
                    if (statInfo.statFeedInfo.nursingSumLeftMinutes > 0){
                        str += getContext().getString(R.string.L);
                        str += " ";
                        str += BTDateTime.durationShortString(getContext(), statInfo.statFeedInfo.nursingSumLeftMinutes);
                    }
                    if (statInfo.statFeedInfo.nursingSumRightMinutes > 0){
                        // The two-space separator appears only when both sides are present.
                        if (statInfo.statFeedInfo.nursingSumLeftMinutes > 0){
                            str += "  ";
                        }
                        str += getContext().getString(R.string.R);
                        str += " ";
                        str += BTDateTime.durationShortString(getContext(), statInfo.statFeedInfo.nursingSumRightMinutes);
                    }
                    str += ")";
                }
                // The count is appended even when it is zero, through timesStringShowZero.
                str += "  " + BTDateTime.timesStringShowZero(getContext(), statInfo.statFeedInfo.nursingTimes);
                tvNursingView.setText(str);
            }
        } else {
            bshownFeeding = false;
        }

        if (bshownFeeding) {
            if (statInfo.statFeedInfo != null) {
                // The unit follows the app-wide English volume setting read through
                // SingletoneHolder.
                VolumeMeasure volumeMeasure = new VolumeMeasure(SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure());
                volumeMeasure.setEnglishMeasure(SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure());

                // Total bottle volume adds the formula and pumped amounts after each is converted
                // to the user's unit; a null amount counts as 0, so 60 formula and 40 pumped give
                // 100.
                float fSumAmount = (statInfo.statFeedInfo.formulaSumAmount == null ? 0: statInfo.statFeedInfo.formulaSumAmount.getValueOnSetting(getContext())) + (statInfo.statFeedInfo.pumpedSumAmount==null? 0: statInfo.statFeedInfo.pumpedSumAmount.getValueOnSetting(getContext()));
                volumeMeasure.setValue(fSumAmount);

                String str = getContext().getString(R.string.Bottle);
                str += " ";
                str += volumeMeasure.getValueStringOnSetting(getContext());
                str += " (";
                // The breakdown lists pumped first, then formula, each only when its amount is
                // non-null.
                if (statInfo.statFeedInfo.pumpedSumAmount != null){
                    str += getContext().getString(R.string.pumped);
                    str += " ";
                    str += statInfo.statFeedInfo.pumpedSumAmount.getValueStringOnSetting(getContext());
                    str += ", ";
                }
                if (statInfo.statFeedInfo.formulaSumAmount != null){
                    str += getContext().getString(R.string.formula);
                    str += " ";
                    str += statInfo.statFeedInfo.formulaSumAmount.getValueStringOnSetting(getContext());
                }
                str += ")";
                tvBottleView.setText(str);
            }
        }

        // This line is gated by the feeding group and statFeedInfo, but its figures come from
        // statPumpingInfo: when that is null the amount is 0 and no count is shown.
        if (bshownFeeding && statInfo.statFeedInfo != null) {

            String str = getContext().getString(R.string.Pumping);
            VolumeMeasure volumeMeasure = new VolumeMeasure(SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure());
            float fAmount = statInfo.statPumpingInfo!=null? statInfo.statPumpingInfo.getAmountSum(): 0;
            volumeMeasure.setValue(fAmount);
            volumeMeasure.setEnglishMeasure(SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure());
            str += " ";
            str += volumeMeasure.getValueStringOnSetting(getContext());
            if (statInfo.statPumpingInfo != null){
                str += " ";
                str += BTDateTime.timesStringShowZero(getContext(), statInfo.statPumpingInfo.getCountSum());
            }
            tvPumpingView.setText(str);
        }

        if (atypes.contains(ActivityType.ActivityTypeSleep)){
            if (statInfo.statSleepInfo != null) {
                String str = getContext().getString(R.string.Slept);
                // The sleep duration appears only when positive, while the count is always
                // appended.
                if (statInfo.statSleepInfo.sleepMins > 0) {
                    str += " " + BTDateTime.durationString(getContext(), statInfo.statSleepInfo.sleepMins) + ",";
                }
                str += "  " + BTDateTime.timesStringShowZero(getContext(), statInfo.statSleepInfo.sleepCount);
                tvSleepView.setText(str);
            }
        }

        if (atypes.contains(ActivityType.ActivityTypeDiaper) ||
            atypes.contains(ActivityType.ActivityTypeDiaperMixed) ||
            atypes.contains(ActivityType.ActivityTypeDiaperPee) ||
            atypes.contains(ActivityType.ActivityTypeDiaperPoo)){

            if (statInfo.statDiaperInfo != null) {
                String str = getContext().getString(R.string.diaper_change);
                str += " ";
                // Total changes add dry, wet, dirty and mixed, so 1 + 3 + 2 + 1 gives 7; the
                // second line lists each count separately.
                int diaperChange = statInfo.statDiaperInfo.dryCount + statInfo.statDiaperInfo.peeCount + statInfo.statDiaperInfo.pooCount + statInfo.statDiaperInfo.mixedCount;
                str += BTDateTime.timesStringShowZero(getContext(), diaperChange);
                tvDiaperView.setText(str);

                String str1 = getContext().getString(R.string.wet);
                str1 += " ";
                str1 += statInfo.statDiaperInfo.peeCount;
                str1 += ", ";
                str1 += getContext().getString(R.string.dirty);
                str1 += " ";
                str1 += statInfo.statDiaperInfo.pooCount;
                str1 += ", ";
                str1 += getContext().getString(R.string.mixed_table);
                str1 += " ";
                str1 += statInfo.statDiaperInfo.mixedCount;
                str1 += ", ";
                str1 += getContext().getString(R.string.dry);
                str1 += " ";
                str1 += statInfo.statDiaperInfo.dryCount;

                tvDiaper1View.setText(str1);
            }
        }

    }

    private void adjustStatInfoView(ReviewType reviewType){
        log.entry("adjustStatInfoView");
        TextView tvNursingView = (TextView) findViewById(R.id.ReviewTVNursing);
        TextView tvBottleView = (TextView) findViewById(R.id.ReviewTVBottle);
        TextView tvDiaperView = (TextView) findViewById(R.id.ReviewTVDiaper);
        TextView tvDiaper1View = (TextView) findViewById(R.id.ReviewTVDiaper1);
        TextView tvSleepView = (TextView) findViewById(R.id.ReviewTVSleep);
        TextView tvPumpingView = (TextView) findViewById(R.id.ReviewTVPumping);


        // Each case except Other sets all six lines and makes the cell visible again, undoing an
        // earlier hide; Other hides the whole cell and leaves its children untouched.
        switch (reviewType) {
            case ReviewTypeAll:
                setVisibility(VISIBLE);
                tvNursingView.setVisibility(VISIBLE);
                tvBottleView.setVisibility(VISIBLE);
                tvDiaperView.setVisibility(VISIBLE);
                tvDiaper1View.setVisibility(VISIBLE);
                tvSleepView.setVisibility(VISIBLE);
                tvPumpingView.setVisibility(VISIBLE);
                break;
            case ReviewTypeFeed:
                setVisibility(VISIBLE);
                tvNursingView.setVisibility(VISIBLE);
                tvBottleView.setVisibility(VISIBLE);
                tvDiaperView.setVisibility(GONE);
                tvDiaper1View.setVisibility(GONE);
                tvSleepView.setVisibility(GONE);
                tvPumpingView.setVisibility(VISIBLE);
                break;
            case ReviewTypeSleep:
                setVisibility(VISIBLE);
                tvNursingView.setVisibility(GONE);
                tvBottleView.setVisibility(GONE);
                tvDiaperView.setVisibility(GONE);
                tvDiaper1View.setVisibility(GONE);
                tvSleepView.setVisibility(VISIBLE);
                tvPumpingView.setVisibility(GONE);
                break;
            case ReviewTypeDiaper:
                setVisibility(VISIBLE);
                tvNursingView.setVisibility(GONE);
                tvBottleView.setVisibility(GONE);
                tvDiaperView.setVisibility(VISIBLE);
                tvDiaper1View.setVisibility(VISIBLE);
                tvSleepView.setVisibility(GONE);
                tvPumpingView.setVisibility(GONE);
                break;
            case ReviewTypeOther:
                setVisibility(GONE);
                break;
        }
    }
}
