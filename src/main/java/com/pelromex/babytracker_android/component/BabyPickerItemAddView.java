/*
 * Add cell for the older picker. It inflates its layout into itself and marks its type as the add
 * kind, so the adapter can tell whether a recycled view can be reused. It reports both a tap and a
 * long press on its button as onAddBaby.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.pelromex.babytracker_android.R;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class BabyPickerItemAddView extends BabyPickerItemViewBase {
    static final XLogger log = XLoggerFactory.getXLogger(BabyPickerItemAddView.class);

    public BabyPickerItemAddView(final Context context, AttributeSet attrs, BabyPickerItemCallback callback) {
        super(context, attrs, callback);
        log.entry("BabyPickerItemAddView");

        // getItemType relies on this, because the base class leaves the type unset.
        itemType = BabyPickerItemType.BabyPickerItemTypeAddNew;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no inflater the cell stays empty and no listener is wired.
        if (inflater != null) {
            inflater.inflate(R.layout.baby_select_new, this);
            Button buttonCancelDelete = findViewById(R.id.BabySelectCancelDeletion);
            buttonCancelDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    log.entry("buttonCancelDelete click");
                    if (callback != null) {
                        callback.onAddBaby();
                    }
                }
            });
            buttonCancelDelete.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    log.entry("buttonCancelDelete long pressed");
                    if (callback != null) {
                        callback.onAddBaby();
                    }
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
    }
}
