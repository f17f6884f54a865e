/*
 * Common base for the older picker's cells, holding the item type that subclasses set and the
 * callback they report to. The adapter checks a recycled view's kind through getItemType.
 * cancelDeletion does nothing here and is overridden by the baby cell.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BabyPickerItemViewBase extends FrameLayout {

    protected BabyPickerItemType itemType;
    protected BabyPickerItemCallback callback;

    public BabyPickerItemViewBase(final Context context, AttributeSet attrs, BabyPickerItemCallback callback) {
        super(context, attrs);

        this.callback = callback;
    }

    public BabyPickerItemType getItemType() {
        return itemType;
    }

    public void cancelDeletion() {
    }

    public enum BabyPickerItemType {
        BabyPickerItemTypeBaby,
        BabyPickerItemTypeAddNew,
    }

}
