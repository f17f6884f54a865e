/*
 * Holds a type ID, type name and unit read from the first three columns of the current cursor row.
 */
package com.pelromex.babytracker_android.data_objects;

import android.database.Cursor;

public class MedicationUniqueItem {
    public String typeID;
    public String typeName;
    public String unit;

    public MedicationUniqueItem(Cursor cursor){
        typeID = cursor.getString(0);
        typeName = cursor.getString(1);
        unit = cursor.getString(2);
    }
}
