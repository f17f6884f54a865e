/*
 * Normal item row used in edit mode: the inherited tap listener is replaced, so a tap asks the
 * callback to end editing instead of selecting or unselecting.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;

public class SelectionItemDisableViewHolder4 extends SelectionItemViewHolder4 {

    public SelectionItemDisableViewHolder4(View v) {
        super(v);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.shouldEndEdit();
                }
            }
        });
    }
}
