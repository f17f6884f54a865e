/*
 * Callbacks a milestone row uses to report photo and record taps by position.
 */
package com.pelromex.babytracker_android.component;

public interface ChartMilestoneListenerInterface {
    public void onShowPhoto(int position);
    public void onShowRecord(int position);
}
