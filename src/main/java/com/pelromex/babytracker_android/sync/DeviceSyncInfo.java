/*
 * Maps one device's sync position between a database row and ContentValues.
 */
package com.pelromex.babytracker_android.sync;

import android.content.ContentValues;
import android.database.Cursor;

public class DeviceSyncInfo {
    public String DeviceUUID;
    public int LastSyncID;

    public DeviceSyncInfo() {
        super();
    }

    /**
     * Reads column 0 as DeviceUUID and column 1 as LastSyncID, so the query must select them in
     * that order.
     */
    public DeviceSyncInfo(Cursor c) {
        super();
        DeviceUUID = c.getString(0);
        LastSyncID = c.getInt(1);
    }

    /**
     * Writes the values under the column names "DeviceID" and "SyncID", which differ from the
     * field names.
     */
    public void putValues(ContentValues values) {
        values.put("DeviceID", DeviceUUID);
        values.put("SyncID", LastSyncID);
    }
}
