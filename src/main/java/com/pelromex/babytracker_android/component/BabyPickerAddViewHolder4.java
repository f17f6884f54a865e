/*
 * Holds the add row and turns a click on its button into onAddBaby on the callback last passed to
 * setCallback; until a callback is set, clicks do nothing.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;

public class BabyPickerAddViewHolder4 extends RecyclerView.ViewHolder {

    private BabyPickerItemCallback4 callback = null;

    public BabyPickerAddViewHolder4(View itemView) {
        super(itemView);

        Button addButton = itemView.findViewById(R.id.baby_select_cell_add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a callback set after construction still
                // takes effect.
                if (callback != null) {
                    callback.onAddBaby();
                }
            }
        });
    }

    public void setCallback(BabyPickerItemCallback4 cb) {
        callback = cb;
    }
}
