/*
 * Editable selection entry of the feed-description kind; storage, comparison and edit detection
 * come from EditableSelection, and getSelectionType reports EditableSelectionTypeFeedDesc.
 */
package com.pelromex.babytracker_android.data_objects;

import android.database.Cursor;

public class FeedDescription extends EditableSelection {
    public FeedDescription() {
        super();
    }

    public FeedDescription(FeedDescription other) {
        super(other);
    }

    public FeedDescription(String id) {
        super(id);
    }

    public FeedDescription(Cursor cursor) {
        super(cursor);
    }

    public EditableSelectionType getSelectionType() {
        return EditableSelectionType.EditableSelectionTypeFeedDesc;
    }
}
