/*
 * Base for user-editable pick-list entries that add a name and description to BCObject's identity;
 * subclasses supply only getSelectionType. Name and description are read from cursor columns 2 and
 * 3 and written as Name and Description after the parent's values. Edits are detected field by
 * field, and entries are ordered by name.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public abstract class EditableSelection extends BCObject implements Comparable<EditableSelection> {

    private String name;
    private String desc;

    public EditableSelection() {
        super();
    }

    public EditableSelection(String id) {
        super(id);
    }


    public EditableSelection(EditableSelection other) {
        super(other);
        if(other != null) {
            name = other.name;
            desc = other.desc;
        }
    }


    /**
     * Expects the cursor already positioned on a row with the name at index 2 and the description
     * at index 3.
     */
    public EditableSelection(Cursor cursor) {
        super(cursor);
        name = cursor.getString(2);
        desc = cursor.getString(3);
    }


    public abstract EditableSelectionType getSelectionType();

    public String getName(Context c) {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc(Context c) {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void putValues(ContentValues values) {
        super.putValues(values);
        values.put("Name", name);
        values.put("Description", desc);
    }


    /**
     * Entries whose object ID starts with "EasyLogSeed" count as seed items; a null ID is never a
     * seed item.
     */
    public boolean isSeedItem() {
        if (getObjectID() == null) {
            return false;
        }
        return getObjectID().startsWith("EasyLogSeed");
    }


    /**
     * Parent differences win first; then name and description are compared null-aware, so null
     * versus "" counts as a change, and an object of another type always counts as changed.
     */
    public boolean hasChanges(BCObject newObject) {
        if (super.hasChanges(newObject)) {
            return true;
        }

        if (newObject instanceof EditableSelection) {
            EditableSelection other = (EditableSelection) newObject;
            if (name == null && other.name != null) {
                return true;
            }
            if (name != null && other.name == null) {
                return true;
            }

            if (name != null && other.name != null && !name.equals(other.name)) {
                return true;
            }

            if (desc == null && other.desc != null) {
                return true;
            }

            if (desc != null && other.desc == null) {
                return true;
            }

            if (desc != null && other.desc != null && !desc.equals(other.desc)) {
                return true;
            }

            return false;

        } else {
            return true;
        }
    }

    /**
     * Entries without a name sort after named ones, e.g. "Bath" before "Nap" and a null-named
     * entry after both; named entries follow case-sensitive String order.
     */
    @Override
    public int compareTo(EditableSelection another) {
        if (name == null) {
            return 1;
        }

        if (another == null || another.name == null) {
            return -1;
        }

        return name.compareTo(another.name);
    }
}
