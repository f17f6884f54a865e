/*
 * Supplies the selection type and display name for other-activity descriptions, a kind of
 * EditableSelection. Seed items stored under one of five English names are shown with the matching
 * string resource, e.g. "Tummy Time" shows R.string.tummy_time. Any other name, and every item
 * that is not a seed item, is shown as stored.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;
import android.database.Cursor;

import com.pelromex.babytracker_android.R;

public class OtherActivityDescription extends EditableSelection {
    public OtherActivityDescription() {
        super();
    }

    public OtherActivityDescription(String objectID) {
        super(objectID);
    }

    public OtherActivityDescription(OtherActivityDescription desc) {
        super(desc);
    }

    public OtherActivityDescription(Cursor cursor) {
        super(cursor);
    }

    /**
     * Tags these selections as other-activity descriptions when EditableSelection code needs the
     * kind.
     */
    @Override
    public EditableSelectionType getSelectionType() {
        return EditableSelectionType.EditableSelectionTypeOtherActivityDesc;
    }

    @Override
    public String getName(Context context) {
        String name = super.getName(context);

        if (isSeedItem()) {
            if (name.equals("Crawling")) {
                return context.getString(R.string.Crawling);
            } else if (name.equals("Cruising")) {
                return context.getString(R.string.Cruising);
            } else if (name.equals("Story Time")) {
                return context.getString(R.string.story_time);
            } else if (name.equals("TV Time")) {
                return context.getString(R.string.tv_time);
            } else if (name.equals("Tummy Time")) {
                return context.getString(R.string.tummy_time);
            }
        }

        return name;
    }
}
