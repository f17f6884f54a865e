/*
 * Separate holder class for hidden babies, behaving exactly like BabyPickerViewHolder4.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;

public class BabyPickerHiddenViewHolder4 extends BabyPickerViewHolder4 {
    public BabyPickerHiddenViewHolder4(View itemView) {
        super(itemView);
    }
}
