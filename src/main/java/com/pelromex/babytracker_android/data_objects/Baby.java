/*
 * Models a baby record on top of BCObject's ID and timestamp: name, date of birth, due day, a
 * boolean gender and a picture file base name. A row is read by the Cursor constructor, whose base
 * class takes columns 0 and 1 while this class takes columns 2 to 6. putValues writes the same
 * data back under named columns, with dates as seconds in a double. getBirthDay and
 * getGrowthBirthDay pick between dob and dueDay, and isValid depends on that choice. The picture
 * methods build file paths under the app picture directory, and hasChanges compares each field
 * with another Baby.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.utility.URLUtility;

import java.io.File;
import java.util.Date;

/**
 * Define a Baby info class
 */
public class Baby extends BCObject implements Cloneable {

    private String name;
    /**
     * dob and dueDay are stored as private copies by the setters and the copy constructor, but the
     * getters return the stored Date itself, so a caller that changes it changes this Baby.
     */
    private Date dob;
    private Date dueDay;
    private boolean gender;
    private String pictureName;

    /**
     * Default constructor
     */
    public Baby() {

    }

    /**
     * Default constructor
     */
    public Baby(String objectId) {
        // Keeps the given ID and marks the object as not new, as for a record that already exists.
        super(objectId);
    }

    /**
     * copy constructor
     */
    public Baby(Baby clone) {
        // The base copy takes the ID, timestamp and new flag. With a null clone the base class
        // makes a fresh random ID and the fields below keep their defaults of null and false.
        super(clone);

        if (clone != null) {
            this.name = clone.getName();
            // Dates are copied because Date is mutable; the strings are shared because they are
            // immutable.
            this.dob = (clone.getDob() != null) ? new Date(clone.getDob().getTime()) : null;
            this.dueDay = (clone.getDueDay() != null) ? new Date(clone.getDueDay().getTime()) : null;
            this.gender = clone.isGender();
            this.pictureName = clone.getPictureName();
        }
    }


    /**
     * Constructor
     *
     * @param c : the cursor of table
     */
    public Baby(Cursor c) {
        // The base constructor reads the ID from column 0 and the timestamp from column 1, so this
        // row must also hold the Baby columns 2 to 6 read below.
        super(c);
        name = c.getString(2);

        // Stored seconds become milliseconds, so 1500000000.0 gives 1500000000000 ms; the cast to
        // long drops any fraction of a millisecond.
        double dataValue = c.getDouble(3) * 1000.0;
        long dateValue = (long) dataValue;
        if (dateValue > 0) {
            this.dob = new Date(dateValue);
        } else {
            // A missing DOB is null, like dueDay.
            this.dob = null;
        }

        // putValues writes 0.0 for a missing due day, and it comes back here as null, so null
        // survives a save and reload.
        dataValue = c.getDouble(4) * 1000.0;
        dateValue = (long) dataValue;
        if (dateValue > 0) {
            this.dueDay = new Date(dateValue);
        } else {
            this.dueDay = null;
        }

        int genderValue = c.getInt(5);
        // Any nonzero int counts as true; putValues writes 1 or 0.
        this.gender = (genderValue != 0) ? true : false;

        pictureName = c.getString(6);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDob() {
        return dob;
    }

    public void setDob(Date dob) {
        this.dob = (dob != null) ? new Date(dob.getTime()) : null;
    }

    public Date getDueDay() {
        return dueDay;
    }

    public void setDueDay(Date dueDay) {
        this.dueDay = (dueDay != null) ? new Date(dueDay.getTime()) : null;
    }

    public boolean isGender() {
        return gender;
    }

    public void setGender(boolean gender) {
        this.gender = gender;
    }

    public String getPictureName() {
        return pictureName;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public String getPictureNameLandscape() {
        return pictureName + "_l";
    }

    /**
     * Returns null when there is no picture name or the file is not an existing regular file;
     * otherwise it decodes the file with a 32-bit ARGB_8888 config.
     */
    public Bitmap getPictureImage(Context context) {
        if (pictureName != null && pictureName.length() > 0) {
            File f = getPictureFile(context);
            if (f != null && f.exists() && f.isFile()) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bmp = BitmapFactory.decodeFile(f.getPath(), bounds);
                return bmp;
            }
        }
        return null;
    }

    /**
     * Builds <picture directory>/<pictureName>.jpg, so "abc" gives abc.jpg; the file is not
     * checked for existence here.
     */
    public File getPictureFile(Context context) {
        if (pictureName != null && pictureName.length() > 0) {
            File parentFile = URLUtility.getAppPictureDirectory(context);
            if (parentFile != null) {
                File f = new File(parentFile, pictureName + ".jpg");
                return f;
            }
            // parentFile is null at this point, so the result is null when the picture directory
            // is not available.
            return parentFile;
        }
        return null;
    }

    public Bitmap getPictureLandscapeImage(Context context) {
        if (getPictureNameLandscape() != null && getPictureNameLandscape().length() > 0) {
            File f = getPictureLandscapeFile(context);
            if (f != null && f.exists() && f.isFile()) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bmp = BitmapFactory.decodeFile(f.getPath(), bounds);
                return bmp;
            }
        }
        return null;
    }

    /**
     * Same as getPictureFile but uses the landscape name, so "abc" gives abc_l.jpg.
     */
    public File getPictureLandscapeFile(Context context) {
        if (getPictureNameLandscape() != null && getPictureNameLandscape().length() > 0) {
            File parentFile = URLUtility.getAppPictureDirectory(context);
            if (parentFile != null) {
                File f = new File(parentFile, getPictureNameLandscape() + ".jpg");
                return f;
            }
            return parentFile;
        }
        return null;
    }

    /**
     * get birth value either from dob or due day
     *
     * @return dob if set, otherwise due day
     */
    public Date getBirthDay() {
        // A dob at epoch zero counts as unset, just like a null one. The result can still be null
        // if dueDay is also missing.
        if (dob == null || dob.getTime() == 0) {
            return dueDay;
        }
        return dob;
    }

    /**
     * get birth value using for growth, either from dob or due day
     *
     * @return the birth day used for growth
     */
    public Date getGrowthBirthDay(Context context) {
        // When the configuration asks for the due day, the preference is reversed: dueDay first,
        // with dob as fallback when dueDay is null or at epoch zero.
        if (SingletoneHolder.getInstance(context).getConfiguration().isUseDueDayForGrowth()) {
            if (dueDay == null || dueDay.getTime() == 0) {
                return dob;
            }
            return dueDay;
        } else {
            return getBirthDay();
        }
    }

    /**
     * Check if baby is valid
     *
     * @return : true if it is valid
     */
    public boolean isValid() {
        // Needs a non-empty ID, a non-null name (an empty name passes) and a birth day from dob or
        // dueDay that is not epoch zero.
        if (super.isValid()
                && name != null
                && getBirthDay() != null
                && getBirthDay().getTime() != 0) {
            return true;
        } else
            return false;
    }

    /**
     * Get the string
     *
     * @return the string
     */
    @Override
    public String toString() {
        String str = super.toString();
        str += " baby name:" + name;

        return str;
    }

    /**
     * Output value to contentvalue
     */
    public void putValues(ContentValues values) {
        super.putValues(values);
        // Nulls are written as "" and 0.0, so every column gets a value; on reload, the 0.0 dates
        // turn back into null, but the empty name and picture come back as "".
        if (name != null) {
            values.put("Name", name);
        } else {
            values.put("Name", "");
        }
        if (dob != null) {
            // Milliseconds become seconds with a fraction kept, for example 1500000000500 ms gives
            // 1500000000.5.
            values.put("DOB", (double) dob.getTime() / 1000.0);
        } else {
            values.put("DOB", 0.0);
        }

        if (dueDay != null) {
            values.put("DueDay", (double) dueDay.getTime() / 1000.0);
        } else {
            values.put("DueDay", 0.0);
        }

        values.put("Gender", (gender) ? 1 : 0);

        if (pictureName != null) {
            values.put("Picture", pictureName);
        } else {
            values.put("Picture", "");
        }
    }

    /**
     * Here to check bcobject has changes, comparing to new object
     *
     * @return boolean : true if it has changes
     */
    @Override
    public boolean hasChanges(BCObject compareBCObject) {
        // The base check returns true for a null argument and compares only object IDs, so
        // timestamp differences are not reported.
        if (super.hasChanges(compareBCObject))
            return true;

        // An object of any type other than Baby counts as changed.
        if (!(compareBCObject instanceof Baby))
            return true;

        Baby compareObj = (Baby) compareBCObject;

        // Exactly one side being null counts as a change; when both are null the field is equal.
        if ((compareObj.name == null && name != null) ||
                (compareObj.name != null && name == null))
            return true;

        if (compareObj.name != null && name != null && !compareObj.name.equals(name))
            return true;

        if ((compareObj.dob == null && dob != null) ||
                (compareObj.dob != null && dob == null))
            return true;

        // Date.equals compares the millisecond values.
        if (compareObj.dob != null && dob != null && !compareObj.dob.equals(dob))
            return true;

        if ((compareObj.dueDay == null && dueDay != null) ||
                (compareObj.dueDay != null && dueDay == null))
            return true;

        if (compareObj.dueDay != null && dueDay != null && !compareObj.dueDay.equals(dueDay))
            return true;

        if (compareObj.gender != gender) {
            return true;
        }

        if ((compareObj.pictureName == null && pictureName != null) ||
                (compareObj.pictureName != null && pictureName == null))
            return true;

        if (compareObj.pictureName != null && pictureName != null && !compareObj.pictureName.equals(pictureName))
            return true;

        return false;
    }


}
