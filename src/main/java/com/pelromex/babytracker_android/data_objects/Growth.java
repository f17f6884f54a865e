/*
 * Growth record holding an optional weight, length and head size, each a measure that remembers
 * its own unit system. Rows are read from cursor columns 6 to 10 and written back as Weight,
 * Length, Head and two unit flags, with length and head sharing one flag. Getters hide zero-valued
 * measures as null, which isValid, toReviewString and hasChanges rely on. For charts, queryIndex
 * chooses which value getData returns, so it must be set before getData is called.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.utility.GrowthCalculator;

import java.util.Date;

public class Growth extends BabyActivity implements ChartViewDataInterface {
    private WeightMeasure weight;
    private LengthMeasure length;
    private LengthMeasure head;
    private boolean deleted;


    /**
     * A measure holding exactly 0 reads as missing; e.g. the zero weight created by the boolean
     * constructors returns null here.
     */
    public WeightMeasure getWeight() {
        if (weight != null && weight.getValue() == 0.0f) {
            return null;
        }
        return weight;
    }



    /**
     * Columns 6, 7 and 8 are weight, length and head; 9 and 10 are the length and weight unit
     * flags, nonzero meaning English. The !(x > 0) tests also treat NaN and negatives as no value.
     */
    public Growth(Cursor cursor) {
        super(cursor);

        float w = (float) cursor.getDouble(6);
        float l = (float) cursor.getDouble(7);
        float h = (float) cursor.getDouble(8);
        int sl = cursor.getInt(9);
        int sw = cursor.getInt(10);

        boolean isLenghtEnglishMeasurement = sl != 0;
        boolean isWeightEnglishMeasurement = sw != 0;

        if (!(w > 0)) {
            this.weight = null;
        } else {
            this.weight = new WeightMeasure(isWeightEnglishMeasurement);
            this.weight.setValue(w);
            this.weight.setEnglishMeasure(isWeightEnglishMeasurement);
        }

        if (!(l > 0)) {
            this.length = null;
        } else {
            this.length = new LengthMeasure(isLenghtEnglishMeasurement);
            this.length.setValue(l);
            this.length.setEnglishMeasure(isLenghtEnglishMeasurement);
        }

        if (!(h > 0)) {
            this.head = null;
        } else {
            // Head reuses the length flag because the row stores one unit flag for both.
            this.head = new LengthMeasure(isLenghtEnglishMeasurement);
            this.head.setValue(h);
            this.head.setEnglishMeasure(isLenghtEnglishMeasurement);
        }

        deleted = false;
    }


    /**
     * Sets the baby and the current time only; all three measures stay null until set.
     */
    public Growth(Baby b) {
        this.setBaby(b);
        this.setTime(new Date());
    }

    /**
     * Builds a new measure from value through its copy constructor rather than keeping value
     * itself; null clears the field. setLength and setHead work the same way.
     */
    public void setWeight(WeightMeasure value) {

        if (value != null) {
            weight = new WeightMeasure(value);
        } else {
            weight = null;
        }
    }

    public LengthMeasure getLength() {
        if (length != null && length.getValue() == 0.0f) {
            return null;
        }
        return length;
    }

    public void setLength(LengthMeasure value) {

        if (value != null) {
            length = new LengthMeasure(value);
        } else {
            length = null;
        }
    }

    public LengthMeasure getHead() {
        if (head != null && head.getValue() == 0.0f) {
            return null;
        }
        return head;
    }

    public void setHead(LengthMeasure value) {

        if (value != null) {
            head = new LengthMeasure(value);
        } else {
            head = null;
        }
    }

    /**
     * BMI needs a positive length and weight; otherwise 0 is returned without calling
     * GrowthCalculator.
     */
    public float getBMI() {
        if (length == null || length.getValue() <= 0 || weight == null || weight.getValue() <= 0) {
            return 0.0f;
        }

        return GrowthCalculator.getBMIFromLength(this.length, this.weight);
    }


    /**
     * The getters may hand over null; a null length or head becomes a zero-valued English
     * LengthMeasure, which the getters still report as missing.
     */
    public Growth(Growth other) {
        super(other);
        if (other != null) {
            weight = new WeightMeasure(other.getWeight());
            length = new LengthMeasure(other.getLength());
            head = new LengthMeasure(other.getHead());
            deleted = other.isDeleted();
        }
    }


    /**
     * Starts with empty measures in the given units so values can be filled in later; deleted
     * begins false.
     */
    public Growth(String objectID, boolean isWeightEnglishMeasurement, boolean isLengthEnglishMeasurement) {
        super(objectID);

        this.weight = new WeightMeasure(isWeightEnglishMeasurement);
        this.length = new LengthMeasure(isLengthEnglishMeasurement);
        this.head = new LengthMeasure(isLengthEnglishMeasurement);
        this.deleted = false;
    }

    public Growth(boolean isWeightEnglishMeasurement, boolean isLengthEnglishMeasurement) {
        this.weight = new WeightMeasure(isWeightEnglishMeasurement);
        this.length = new LengthMeasure(isLengthEnglishMeasurement);
        this.head = new LengthMeasure(isLengthEnglishMeasurement);
        this.deleted = false;
    }


    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.ActivityTypeGrowth;
    }


    /**
     * Appends each present value with its localized format string, in the order length, weight,
     * head, each shown in the user's display unit.
     */
    @Override
    public String toReviewString(Context c) {
        String s = c.getString(R.string.Growth);
        if (this.getLength() != null) {
            s = s + String.format(c.getString(R.string.length_dae4d77cc6b5f765264bdf22b5c911f4), this.length.getValueStringOnSetting(c));
        }

        if (this.getWeight() != null) {
            s = s + String.format(c.getString(R.string.weight_1247f6161aba7121dccca3fd061e11a4), this.weight.getValueStringOnSetting(c));
        }

        if (this.getHead() != null) {
            s = s + String.format(c.getString(R.string.head_size_b51d32d2e41db5c0e4d39f2e991687f8), this.head.getValueStringOnSetting(c));
        }

        return s;
    }

    /**
     * Head and length must share a unit system when both are positive, since only one length flag
     * is saved; at least one value must be present.
     */
    @Override
    public boolean isValid() {
        boolean valid = super.isValid();
        if (valid == false) {
            return false;
        }

        if (this.head != null && this.head.getValue() > 0 && this.length != null && this.length.getValue() > 0) {
            valid = this.head.isEnglishMeasure() == this.length.isEnglishMeasure();
        }

        if (valid == false) {
            return false;
        }

        return this.getWeight() != null || this.getLength() != null || this.getHead() != null;
    }

    /**
     * A missing weight is saved as 0.0 with the English flag 1. The length flag comes from length
     * if positive, else from head, else defaults to English.
     */
    public void putValues(ContentValues values) {
        super.putValues(values);

// Weight, IsEnglishWeightScale, Length, Head, IsEnglishLengthScale
        if (weight != null && weight.getValue() > 0) {
            values.put("Weight", (double) weight.getValue());
            values.put("IsEnglishWeightScale", weight.isEnglishMeasure() ? 1 : 0);
        } else {
            values.put("Weight", 0.0);
            values.put("IsEnglishWeightScale", 1);
        }

        boolean isEnglishLengthScale = true;
        if (length != null && length.getValue() > 0) {
            isEnglishLengthScale = length.isEnglishMeasure();
        } else if (head != null && head.getValue() > 0) {
            isEnglishLengthScale = head.isEnglishMeasure();
        }

        values.put("IsEnglishLengthScale", isEnglishLengthScale ? 1 : 0);

        if (length != null && length.getValue() > 0) {
            values.put("Length", (double) length.getValue());
        } else {
            values.put("Length", 0.0);
        }

        if (head != null && head.getValue() > 0) {
            values.put("Head", (double) head.getValue());
        } else {
            values.put("Head", 0.0);
        }

    }

// chart view
public Date getDay() {
    return this.getTime();
}

    /**
     * queryIndex 0 to 3 selects length, weight, head or BMI, converted to display units for the
     * first three; any other index, or a null measure, gives 0. Unlike the getters, this reads the
     * raw fields.
     */
    public float getData(Context c) {
        switch(this.getQueryIndex()) {
            case 0:
                if (length != null) {
                    return length.getValueOnSetting(c);
                }
                break;
            case 1:
                if (weight != null) {
                    return weight.getValueOnSetting(c);
                }
                break;
            case 2:
                if (head != null) {
                    return head.getValueOnSetting(c);
                }
                break;
            case 3:
                if (length != null && weight != null && length.getValue() > 0 && weight.getValue() > 0) {
                    return GrowthCalculator.getBMIFromLength(length, weight);
                }
                break;

        }
        return 0.0f;
    }

    /**
     * Statistics use the same value as the chart.
     */
    public float getStatData(Context c) {
        return this.getData(c);
    }

    /**
     * Chart series selector, 0 by default, so getData returns length until it is changed.
     */
    private int queryIndex = 0;
    public int getQueryIndex() {
        return queryIndex;
    }
    public void setQueryIndex(int index) {
        queryIndex = index;
    }

    /**
     * After the parent check, each measure is compared null-aware using equals, then the deleted
     * flag; a non-Growth object always counts as changed.
     */
    public boolean hasChanges(BCObject newObject) {
        if (super.hasChanges(newObject)) {
            return true;
        }

        if (newObject instanceof Growth) {
            Growth compareWith = (Growth)newObject;
            if (weight == null && compareWith.getWeight() != null) {
                return true;
            }
            if (weight != null && compareWith.getWeight() == null) {
                return true;
            }
            if (weight != null && compareWith.getWeight() != null && !weight.equals(compareWith.getWeight())) {
                return true;
            }
            if (length == null && compareWith.getLength() != null) {
                return true;
            }
            if (length != null && compareWith.getLength() == null) {
                return true;
            }
            if (length != null && compareWith.getLength() != null && !length.equals(compareWith.getLength())) {
                return true;
            }
            if (head == null && compareWith.getHead() != null) {
                return true;
            }
            if (head != null && compareWith.getHead() == null) {
                return true;
            }
            if (head != null && compareWith.getHead() != null && !head.equals(compareWith.getHead())) {
                return true;
            }
            if (deleted != compareWith.deleted) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

}
