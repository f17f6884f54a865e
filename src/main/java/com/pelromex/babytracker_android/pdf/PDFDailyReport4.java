/*
 * Builds a daily report on PDFReport4. It supplies a title from the review type and the baby and a
 * date-range subtitle from the review start and end days. Its content is drawn by passing each
 * item of a ReviewData4 to drawList.
 */
package com.pelromex.babytracker_android.pdf;

import android.content.Context;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.ReviewData4;
import com.pelromex.babytracker_android.data_objects.ReviewDataItem4;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.Date;
import java.util.EnumSet;

public class PDFDailyReport4 extends PDFReport4 {


    private Date reviewStartDay;
    public Date getReviewStartDay() {
        return reviewStartDay;
    }
    public void setReviewStartDay(Date reviewStartDay) {
        this.reviewStartDay = reviewStartDay;
    }


    private Date reviewEndDay;
    public Date getReviewEndDay() {
        return reviewEndDay;
    }
    public void setReviewEndDay(Date reviewEndDay) {
        this.reviewEndDay = reviewEndDay;
    }

    public PDFDailyReport4(Context context){
        super(context);
    }

    @Override
    public String getTitle() {
        // Only a set holding exactly the pumping type gets the pumping title, without the baby's
        // name or type string.
        if (getReviewType().equals(EnumSet.of(ActivityType.ActivityTypePump))){
            return String.format(context.getString(R.string.daily_report), context.getString(R.string.Pumping));
        }
        if (getBaby() != null) {
            String title = String.format(context.getString(R.string.daily_report), getBaby().getName());
            title += ": " + getTypeString();
            return title;
        }
        // Without a baby, and outside the pumping case, the title is empty.
        return "";
    }

    @Override
    public String getDurationTitle() {
        // The range is shown only when both days are set; otherwise the subtitle is empty.
        if (getReviewStartDay() != null && getReviewEndDay() != null) {
            return String.format("%s - %s", BTDateTime.shortStringForDateOnly(this.context, getReviewStartDay()), BTDateTime.shortStringForDateOnly(this.context, getReviewEndDay()));
        }
        return  "";
    }

    @Override
    protected void drawContent(Object rawData) {
        // Any other input type draws nothing.
        if (rawData instanceof ReviewData4) {
            ReviewData4 data = (ReviewData4)rawData;
            for (ReviewDataItem4 item : data.list){
                this.drawList(item, this.context);
            }

        }
    }
}
