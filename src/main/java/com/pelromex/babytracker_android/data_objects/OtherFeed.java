/*
 * Models a feeding of something other than breast milk or formula, such as a food or drink chosen
 * from a list, with an optional volume, unit text and description. It reads a row from a Cursor,
 * writes its fields back through putValues, and compares two feeds field by field in hasChanges.
 * Setters for the feed type and amount store copies, and so do the copy constructor's branches for
 * the type, amount and description. toReviewString builds a one-line summary, and toReportString
 * adds a feeding prefix to it.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelromex.babytracker_android.R;

import java.text.NumberFormat;
import java.util.Date;

public class OtherFeed extends Feed {

    /**
     * Type chosen from the editable selection list; when null, the summary falls back to the
     * generic supplement label.
     */
    private OtherFeedSelection feedType;
    /**
     * Null when no positive amount was read from the database; putValues writes such a feed as
     * 0.0.
     */
    private VolumeMeasure amount;
    /**
     * Free-text unit shown after the amount. It is stored as an empty string when null, so a
     * reloaded feed has "" rather than null.
     */
    private String unit;
    /**
     * Optional description; only its object ID is stored and compared.
     */
    private FeedDescription desc;

    public OtherFeed() {
        super();
    }

    public OtherFeed(String objectID) {
        super(objectID);
    }

    /**
     * A new entry for the baby, timed now, with an English-scale zero amount and no description;
     * setAmount stores a copy of the measure built here.
     */
    public OtherFeed(Baby baby) {
        super();
        this.setBaby(baby);
        this.setTime(new Date());
        VolumeMeasure vm = new VolumeMeasure(true);
        vm.setEnglishMeasure(true);
        vm.setValue(0);
        this.setAmount(vm);
        desc = null;
    }

    /**
     * Copies the type, amount and description so edits to this feed do not reach the source; the
     * unit string is shared because strings are immutable.
     */
    public OtherFeed(OtherFeed other) {
        super(other);
        if (other != null) {
            feedType = other.getFeedType() == null ? null : new OtherFeedSelection(other.getFeedType());
            amount = other.getAmount() != null ? new VolumeMeasure(other.getAmount()) : null;
            unit = other.getUnit();
            if (other.getDesc() != null) {
                desc = new FeedDescription(other.getDesc());
            } else {
                desc = null;
            }
        }
    }

    /**
     * Reads columns 6 to 10 after the base class has read its own; the column order must match the
     * query that produced the cursor.
     */
    public OtherFeed(Cursor cursor) {
        super(cursor);
        feedType = new OtherFeedSelection(cursor.getString(7));
        float value = (float)cursor.getDouble(8);
        // Zero or negative means no amount, so a row written with no amount (0.0) reads back as a
        // null amount.
        if (value > 0) {
            boolean isEnglishScale = cursor.getInt(9) != 0;
            amount = new VolumeMeasure(isEnglishScale);
            amount.setValue(value);
            amount.setEnglishMeasure(isEnglishScale);
        } else {
            amount = null;
        }
        unit = cursor.getString(10);
        String descriptionID = cursor.getString(6);
        // A null or empty description ID gives no description rather than an object with an empty
        // ID.
        if (descriptionID != null && descriptionID.length() > 0) {
            desc = new FeedDescription(descriptionID);
        } else {
            desc = null;
        }
    }

    public OtherFeedSelection getFeedType() {
        return feedType;
    }

    /**
     * Stores a copy, so later edits to the caller's selection do not change this feed.
     */
    public void setFeedType(OtherFeedSelection feedType) {
        if (feedType != null) {
            this.feedType = new OtherFeedSelection(feedType);
        } else {
            this.feedType = null;
        }
    }

    public VolumeMeasure getAmount() {
        return amount;
    }

    /**
     * Always wraps the argument in a new VolumeMeasure, so the caller keeps its own instance.
     */
    public void setAmount(VolumeMeasure amount) {
        this.amount = new VolumeMeasure(amount);
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public FeedDescription getDesc() {
        return desc;
    }

    /**
     * Unlike the type and amount setters, this keeps the caller's reference.
     */
    public void setDesc(FeedDescription desc) {
        this.desc = desc;
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.ActivityTypeOtherFeed;
    }

    /**
     * Builds "type name [amount [unit]]"; for example Juice, 4.567 and "oz" give "Juice 4.57 oz".
     * The number uses the default locale's digits and separators.
     */
    @Override
    public String toReviewString(Context context) {
        String reviewString;
        if (this.getFeedType() != null) {
            reviewString = this.getFeedType().getName(context);
        } else {
            reviewString = context.getString(R.string.Supplement);
        }
        // A zero amount is left out entirely, so "Juice 0 oz" never appears; the unit is shown
        // only together with an amount.
        if (amount != null && amount.getValue() > 0) {
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(2);
            reviewString += " " + nf.format(amount.getValue());
            if (unit != null && unit.length() > 0) {
                reviewString += " " + unit;
            }

        }
        return reviewString;
    }
    
    /**
     * Same text as the review string, prefixed with the localized "Feeding" word and a space.
     */
    public String toReportString(Context context) {
        return context.getString(R.string.Feeding) + " " + toReviewString(context);
    }

    /**
     * Writes the columns that the Cursor constructor reads back: TypeID, Amount, IsEnglishScale,
     * Unit and DescID.
     */
    public void putValues(ContentValues values) {
        super.putValues(values);
        values.put("TypeID", feedType.getObjectID());
        if (amount != null) {
            values.put("Amount", (double) amount.getValue());
            values.put("IsEnglishScale", amount.isEnglishMeasure() ? 1 : 0);
        } else {
            // Placeholder row for no amount: 0.0 reads back as a null amount, and the scale flag
            // is set to English.
            values.put("Amount", 0.0);
            values.put("IsEnglishScale", 1);

        }
        if (unit != null) {
            values.put("Unit", unit);
        } else {
            values.put("Unit", "");
        }
        // DescID is left out when there is no description, so the column keeps whatever value the
        // database gives it.
        if (desc != null) {
            values.put("DescID", desc.getObjectID());
        }
    }

    /**
     * True when the base fields differ, when the object is not an OtherFeed, or when any of type,
     * amount, unit or description differs. Null against non-null counts as a change at each step,
     * and the first difference found returns.
     */
    public boolean hasChanges(BCObject object) {
        boolean result = super.hasChanges(object) || !(object instanceof OtherFeed);
        if (result) {
            return result;
        }
        OtherFeed otherFeed = (OtherFeed)object;
        if ((feedType == null && otherFeed.getFeedType() != null) ||
                (feedType != null && otherFeed.getFeedType() == null)) {
            return true;
        }
        if (feedType != null && otherFeed.getFeedType() != null) {
            // Types are compared through their own hasChanges, which includes their bottle flag.
            result = feedType.hasChanges(otherFeed.getFeedType());
            if (result) {
                return true;
            }
        }
        if ((amount == null && otherFeed.getAmount() != null) ||
                (amount != null && otherFeed.getAmount() == null)) {
            return true;
        }
        if (amount != null && otherFeed.getAmount() != null &&
                !amount.equals(otherFeed.getAmount())) {
            return true;
        }
        if ((unit == null && otherFeed.getUnit() != null) ||
                (unit!= null && otherFeed.getUnit() == null)) {
            return true;
        }
        if (unit != null && otherFeed.getUnit() != null &&
                !unit.equals(otherFeed.getUnit())) {
            return true;
        }
        if ((desc == null && otherFeed.getDesc() != null) ||
                (desc != null && otherFeed.getDesc() == null)) {
            return true;
        }
        // Descriptions are compared by object ID only, so edits inside a description with the same
        // ID do not count here.
        if (desc != null && otherFeed.getDesc() != null &&
                !desc.getObjectID().equals(otherFeed.getDesc().getObjectID())) {
            return true;
        }

        return false;
    }

}
