/*
 * Reads a supplement type's id, name and unit from string columns 0, 1 and 2 of the current cursor
 * row.
 */
package com.pelromex.babytracker_android.data_objects;

import android.database.Cursor;

public class SupplementUniqueItem {
	public String typeID = null;
	public String typeName = null;
	public String unit = null;
	
	public SupplementUniqueItem(Cursor c) {
		super();
		typeID = c.getString(0);
		typeName = c.getString(1);
		unit = c.getString(2);
	}
}
