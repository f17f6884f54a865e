package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * This class define a bottle feed info
 */
public abstract class Bottle extends Feed {

    /**
     * Null only when not set; rows read from a cursor always have an amount.
     */
    private VolumeMeasure amount;

    /**
     * Default Constructor
     */
    public Bottle() {

    }

    /**
     * Default Constructor
     */
    public Bottle(String objectId) {
        super(objectId);
    }

    /**
     * copy constructor
     */
    public Bottle(Bottle clone) {
        super(clone);

        if (clone != null) {
            if (clone.getAmount() != null) {
                // Deep copy, so edits on the clone don't affect the original.
                this.amount = new VolumeMeasure(clone.getAmount());
            } else {
                this.amount = null;
            }
        }
    }

    /**
     * Constructor
     *
     * @param c : the cursor of table
     */
    public Bottle(Cursor c) {
        super(c);
        // Columns 7 and 8 hold the amount and whether it is in English units.
        float amountValue = (float) c.getDouble(7);
        boolean isEnglishMeasure = (c.getInt(8) != 0) ? true : false;
        amount = new VolumeMeasure(isEnglishMeasure);
        amount.setValue(amountValue);
        // Set again after construction, which may be needed if setValue interacts with the unit
        // flag.
        amount.setEnglishMeasure(isEnglishMeasure);
    }


    //////////// set and get
    public VolumeMeasure getAmount() {
        return amount;
    }

    public void setAmount(VolumeMeasure amount) {
        if (amount != null) {
            this.amount = new VolumeMeasure(amount);
        } else {
            this.amount = null;
        }
    }


    /**
     * Check if bottle is valid
     *
     * @return : true if it is valid
     */
    public boolean isValid() {
        if (super.isValid()
                && amount != null) {
            return true;
        } else return false;
    }

    /**
     * Output value to contentvalue
     */
    public void putValues(ContentValues values) {
        super.putValues(values);
        if (amount != null) {
            // A null amount is stored as 0.0 in English units, so it reloads as a zero amount
            // rather than null.
            values.put("Amount", Double.valueOf(amount.getValue()));
            values.put("IsEnglishScale", (amount.isEnglishMeasure()) ? 1 : 0);
        } else {
            values.put("Amount", 0.0);
            values.put("IsEnglishScale", 1);
        }
    }

    /**
     * Here to check bcobject has changes, comparing to new object
     *
     * @return true if it has changes
     */
    public boolean hasChanges(BCObject compareBCObject) {
        if (super.hasChanges(compareBCObject))
            return true;

        if (!(compareBCObject instanceof Bottle))
            return true;

        Bottle compareObj = (Bottle) compareBCObject;
        if ((amount == null && compareObj.getAmount() != null) ||
                (amount != null && compareObj.getAmount() == null))
            return true;

        // Relies on VolumeMeasure.equals for value comparison.
        if (amount != null && compareObj.getAmount() != null && !amount.equals(compareObj.getAmount()))
            return true;

        return false;
    }
}
