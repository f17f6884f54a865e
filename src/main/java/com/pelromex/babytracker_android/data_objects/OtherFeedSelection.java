/*
 * Defines a selectable feed type that extends the editable selection list with a bottle flag. The
 * flag is read from cursor column 4, written as IsBottle, copied by the copy constructor and
 * compared in hasChanges. getName swaps the English names of built-in seed entries for localized
 * strings.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelromex.babytracker_android.R;

public class OtherFeedSelection extends EditableSelection {

    /**
     * Marks types given by bottle; stored as 1 or 0.
     */
    private boolean bottle;

    public OtherFeedSelection() {
        super();
    }

    public OtherFeedSelection(String objectID) {
        super(objectID);
    }

    /**
     * A null source leaves bottle false, after the base copy constructor has run.
     */
    public OtherFeedSelection(OtherFeedSelection other) {
        super(other);
        if (other != null) {
            bottle = other.isBottle();
        }
    }

    public OtherFeedSelection(Cursor cursor) {
        super(cursor);
        bottle = cursor.getInt(4) != 0;
    }

    public boolean isBottle() {
        return bottle;
    }

    public void setBottle(boolean bottle) {
        this.bottle = bottle;
    }

    public EditableSelectionType getSelectionType() {
        return EditableSelectionType.EditableSelectionTypeOtherFeedSelection;
    }

    public void putValues(ContentValues values) {
        super.putValues(values);
        values.put("IsBottle", bottle ? 1 : 0);
    }

    /**
     * Only seed items whose base name exactly matches one of nine English names are translated. A
     * user-created entry, or a seed whose name has been edited, is returned as it stands.
     */
    @Override
    public String getName(Context context) {
        String predefinedName = super.getName(context);
        if (this.isSeedItem()) {
            if (predefinedName.equals("Cereal")) {
                predefinedName = context.getString(R.string.Cereal);
            } else if (predefinedName.equals("Finger Foods")) {
                predefinedName = context.getString(R.string.finger_foods);
            } else if (predefinedName.equals("Fruit")) {
                predefinedName = context.getString(R.string.Fruit);
            } else if (predefinedName.equals("Juice")) {
                predefinedName = context.getString(R.string.Juice);
            } else if (predefinedName.equals("Meat")) {
                predefinedName = context.getString(R.string.Meat);
            } else if (predefinedName.equals("Milk")) {
                predefinedName = context.getString(R.string.Milk);
            } else if (predefinedName.equals("Veggies")) {
                predefinedName = context.getString(R.string.Veggies);
            } else if (predefinedName.equals("Vitamins")) {
                predefinedName = context.getString(R.string.Vitamins);
            } else if (predefinedName.equals("Water")) {
                predefinedName = context.getString(R.string.Water);
            }
        }
        return predefinedName;
    }

    /**
     * Checks the base fields and the runtime type first; when those match, the only extra
     * difference is the bottle flag.
     */
    public boolean hasChanges(BCObject object) {
        boolean result = super.hasChanges(object) || !(object instanceof OtherFeedSelection);
        if (result) {
            return result;
        }
        OtherFeedSelection otherFeedSelection = (OtherFeedSelection)object;
        result = (bottle != otherFeedSelection.bottle);
        return result;
    }

}
