/*
 * Holds a type ID and a type name read from columns 0 and 1 of a Cursor row.
 */
package com.pelromex.babytracker_android.data_objects;

import android.database.Cursor;

public class OtherActivityUniqueItem {
    public String typeID;
    public String typeName;

    public OtherActivityUniqueItem(Cursor cursor) {
        typeID = cursor.getString(0);
        typeName = cursor.getString(1);
    }
}
