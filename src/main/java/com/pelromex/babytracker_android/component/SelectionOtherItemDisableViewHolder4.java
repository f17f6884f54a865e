/*
 * Reuses the textBox and callback of SelectionOtherItemViewHolder4 and adds one touch hook on the
 * text box.
 */
package com.pelromex.babytracker_android.component;

import android.view.MotionEvent;
import android.view.View;

/**
 * The free-text row shown during edit mode: it stays editable, and touching it first asks to end
 * the edit of the row being renamed.
 */
public class SelectionOtherItemDisableViewHolder4 extends SelectionOtherItemViewHolder4 {

    public SelectionOtherItemDisableViewHolder4(View v) {
        super(v);
        textBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN asks, so one touch sends shouldEndEdit once rather than on
                // every move or release; with no callback, nothing is asked.
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN && callback != null) {
                    callback.shouldEndEdit();
                }
                // Returning false leaves the touch to the EditText, so it still takes the focus.
                return false;
            }
        });
    }
}
