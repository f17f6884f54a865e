package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Abstract base for activities that belong to one baby.
 */
public abstract class BabyActivity extends Activity {

    private Baby baby;

    /**
     * Default Constructor
     */
    public BabyActivity() {

    }

    /**
     * Default Constructor
     */
    public BabyActivity(String objectId) {
        super(objectId);
    }

    /**
     * copy constructor
     */
    public BabyActivity(BabyActivity clone) {
        super(clone);

        if (clone != null) {
            // A copy of null yields a Baby with a fresh UUID, not a null baby.
            this.baby = new Baby(clone.getBaby());
        }
    }


    /**
     * Constructor
     *
     * @param c : the cursor of table
     */
    public BabyActivity(Cursor c) {
        super(c);
        // Column 5 holds the baby ID; only the ID is loaded, not the other baby fields.
        baby = new Baby(c.getString(5));
    }

    public Baby getBaby() {
        return baby;
    }

    public void setBaby(Baby baby) {
        if (baby != null) {
            // Stores a copy, so later edits to the caller's baby don't affect this activity.
            this.baby = new Baby(baby);
        } else {
            this.baby = null;
        }
    }


    /**
     * Check if activity is valid
     *
     * @return : true if it is valid
     */
    public boolean isValid() {
        if (super.isValid()
                && baby != null
                && baby.getObjectID() != null
                && baby.getObjectID().length() != 0) {
            return true;
        } else return false;
    }

    /**
     * Output value to contentvalue
     */
    public void putValues(ContentValues values) {
        super.putValues(values);
        // Throws if baby is null, so call this only on a valid activity.
        values.put("BabyID", baby.getObjectID());
    }

    /**
     * Here to check bcobject has changes, comparing to new object
     *
     * @return true if it has changes
     */
    public boolean hasChanges(BCObject compareBCObject) {
        if (super.hasChanges(compareBCObject))
            return true;

        if (!(compareBCObject instanceof BabyActivity))
            return true;

        BabyActivity compareObj = (BabyActivity) compareBCObject;
        if ((baby == null && compareObj.getBaby() != null) ||
                (baby != null && compareObj.getBaby() == null))
            return true;

        // Babies are compared by ID only, not by their other fields.
        if (baby != null && compareObj.getBaby() != null && !baby.getObjectID().equals(compareObj.getBaby().getObjectID()))
            return true;

        return false;
    }

}
