/*
 * Adds a check to GridView touch handling. When a listener is set, each ACTION_DOWN is tested with
 * pointToPosition, and the listener is called if the touch hits no item. Only one listener is
 * held, and setting null turns the check off.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * GridView that tells its listener when a touch lands on no item, so the baby picker can cancel a
 * pending delete.
 */
public class TouchDetectGridView extends GridView {

    public interface TouchDetectGridViewTouchEmptyListener {
        void onGridViewEmptyTouched();
    }

    private TouchDetectGridViewTouchEmptyListener emptyTouchListener;

    public TouchDetectGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyTouchListener(TouchDetectGridViewTouchEmptyListener listener) {
        this.emptyTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch down outside every item is reported; the touch itself goes on as usual.
        if (emptyTouchListener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && pointToPosition((int) event.getX(), (int) event.getY()) == AdapterView.INVALID_POSITION) {
            emptyTouchListener.onGridViewEmptyTouched();
        }
        // Always passes the event on, so item clicks and scrolling work as usual.
        return super.onTouchEvent(event);
    }
}
