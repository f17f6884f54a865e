package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelromex.babytracker_android.google_play_bill.Base64;
import com.pelromex.babytracker_android.google_play_bill.Base64DecoderException;
import com.pelromex.babytracker_android.utility.GsonUtils;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.UUID;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * This class define a BCObject with functions
 */
public class BCObject {

    /**
     * Logger shared by the class.
     */
    static final XLogger log = XLoggerFactory.getXLogger(BCObject.class);

    /**
     * Fixed at construction; there is no setter.
     */
    private final String objectID;     // can only set at creation
    private Date timestamp;
    private boolean newFlage;

    /**
     * Constructor
     */
    public BCObject() {
        // A fresh object gets a random UUID and counts as new until setSaved is called.
        this.objectID = UUID.randomUUID().toString();
        newFlage = true;
    }

    /**
     * Constructor
     *
     * @param id - object id
     */
    public BCObject(String id) {
        // An object built from an existing ID is treated as already stored.
        this.objectID = id;
        newFlage = false;
    }

    /**
     * Constructor
     *
     * @param clone - object to clone
     */
    public BCObject(BCObject clone) {
        // Copying null yields an unsaved-looking object with a fresh UUID, a null timestamp and
        // newFlage false.
        if (clone != null) {
            this.objectID = clone.getObjectID();
            // Dates are copied so that the two objects never share a mutable Date.
            this.timestamp = (clone.getTimestamp() != null) ? new Date(clone.getTimestamp().getTime()) : null;
            this.newFlage = clone.isNew();
        } else {
            this.objectID = UUID.randomUUID().toString();
        }
    }

    /**
     * Constructor
     *
     * @param c : cursor
     */
    public BCObject(Cursor c) {
        // Cursor layout: column 0 is the ID and column 1 is the timestamp in seconds, as a double.
        objectID = c.getString(0);
        // Seconds are scaled to milliseconds, e.g. 1.5 seconds becomes 1500 ms.
        double dataValue = c.getDouble(1) * 1000.0;
        long dateValue = (long) dataValue;
        // A zero or negative stored value becomes the epoch instead of null, so the timestamp from
        // a cursor is never null.
        if (dateValue > 0) {
            this.timestamp = new Date(dateValue);
        } else {
            this.timestamp = new Date(0);
        }
        newFlage = false;
    }

    /**
     * get object id of object
     *
     * @return object id
     */
    public String getObjectID() {
        return objectID;
    }

    /**
     * Get time stamp
     *
     * @return time stamp
     */
    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Set time stamp
     *
     * @param timestamp the time stamp, copied
     */
    public void setTimestamp(Date timestamp) {
        // Stores a copy so that later changes to the caller's Date don't leak in.
        if (timestamp != null) {
            this.timestamp = new Date(timestamp.getTime());
        } else {
            this.timestamp = null;
        }
    }

    /**
     * Return true if this is a new generated object
     *
     * @return new flag
     */
    public boolean isNew() {
        return this.newFlage;
    }

    /**
     * Compare object id with other object
     *
     * @param other : the other object
     * @return true (equals), false : not equal
     */
    public boolean isEqualToBCObject(BCObject other) {
        // Compares IDs only, and gives false if either ID is null or other is null.
        if (this.objectID != null && other != null && other.getObjectID() != null) {
            return this.objectID.equals(other.getObjectID());
        } else return false;
    }

    /**
     * Check if object is valid
     *
     * @return : true if it is valid
     */
    public boolean isValid() {
        // A null or empty ID is invalid.
        if (objectID != null && !objectID.equals(""))
            return true;
        else
            return false;
    }

    /**
     * Call after it is saved to local db, it will set newFlag to false
     */
    public void setSaved() {
        newFlage = false;
    }

    /**
     * Mark the object as new again
     */
    public void resetToNew() {
        newFlage = true;
    }

    /**
     * Get the string
     *
     * @return the string
     */
    @Override
    public String toString() {
        String str = super.toString();
        str += " object id:" + objectID;
        return str;
    }

    /**
     * get Hashable of object
     */
    @Override
    public int hashCode() {
        // Throws if objectID is null, which can happen through the id constructor.
        return objectID.hashCode();
    }

    /**
     * Output value to contentvalue
     */
    public void putValues(ContentValues values) {
        values.put("ID", objectID);
        // Stored as seconds in a double, with 0 for a null timestamp, mirroring the cursor
        // constructor.
        double timeValue = ((timestamp != null) ? (double) timestamp.getTime() / 1000.0 : 0);
        values.put("Timestamp", timeValue);
    }

    /**
     * Get object info as json string
     */
    private String toJsonString() {
        // Serializes the BCObject fields only, as declared by the BCObject.class type token.
        String jsonStr = GsonUtils
                .getGson()
                .toJson(this, BCObject.class);
        return jsonStr;
    }

    /**
     * Change to base64 encoded string
     */
    public String toJsonStringBase64Encoded() throws UnsupportedEncodingException {
        String jsonStr = toJsonString();
        // Encoded as UTF-8 before Base64 so that decoding can use the same charset.
        byte[] encodeData = jsonStr.getBytes("UTF-8");
        return Base64.encode(encodeData);
    }

    /**
     * get BCOject from json string
     */
    private static BCObject getBCObjectFromJson(String jsonStr) {
        BCObject retObj = GsonUtils
                .getGson()
                .fromJson(jsonStr, BCObject.class);
        return retObj;
    }

    /**
     * get bcobject from base64encoded json string
     */
    public static BCObject getBCOjectFromBase64EncodedJson(String datastr) throws Base64DecoderException, UnsupportedEncodingException {
        // Inverse of toJsonStringBase64Encoded, and always yields a plain BCObject.
        byte[] decodedData = Base64.decode(datastr);
        String jsonStr = new String(decodedData, "UTF-8");
        return getBCObjectFromJson(jsonStr);
    }

    /**
     * Here to check bcobject has changes, comparing to new object
     *
     * @return true if it has changes
     */
    public boolean hasChanges(BCObject compareBCObject) {
        // Only the object ID is compared here; the timestamp is ignored.
        if (compareBCObject == null)
            return true;

        // One side null and the other not counts as a change.
        if ((compareBCObject.objectID == null && objectID != null) ||
                (compareBCObject.objectID != null && objectID == null))
            return true;

        if (compareBCObject.objectID != null && objectID != null && !compareBCObject.objectID.equals(objectID))
            return true;

        return false;
    }



}
