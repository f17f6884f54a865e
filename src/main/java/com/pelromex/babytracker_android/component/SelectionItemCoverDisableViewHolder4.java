/*
 * Hidden-item row used in edit mode: the cover row with its unhide button disabled.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;

public class SelectionItemCoverDisableViewHolder4 extends SelectionItemCoverViewHolder4 {

    public SelectionItemCoverDisableViewHolder4(View v) {
        super(v);
        buttonHide.setEnabled(false);
    }
}
