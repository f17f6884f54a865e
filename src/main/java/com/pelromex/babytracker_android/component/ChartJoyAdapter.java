/*
 * A list adapter that reuses the milestone adapter's activity list and listener but displays each
 * entry in a ChartJoyCell, forwarding the cell's photo and record taps to the adapter's listener.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ChartJoyAdapter extends ChartMilestoneAdapter {
    public ChartJoyAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Out-of-range positions yield no view.
        if (position < 0 || position >= activityList.size()) {
            return null;
        }

        ChartJoyCell cell = null;

        // Only a ChartJoyCell is recycled. Any other convertView is discarded, and a new cell is
        // built.
        if (convertView != null && convertView instanceof ChartJoyCell) {
            cell = (ChartJoyCell) convertView;
        } else {
            cell = new ChartJoyCell(context, null);
            // The adapter's listener is read at tap time, so a listener set after the cell is
            // created still receives events.
            cell.listener = new ChartMilestoneListenerInterface() {
                @Override
                public void onShowPhoto(int position) {
                    if (listener != null) {
                        listener.onShowPhoto(position);
                    }
                }

                @Override
                public void onShowRecord(int position) {
                    if (listener != null) {
                        listener.onShowRecord(position);
                    }
                }
            };
        }

        cell.setActivity(activityList.get(position), position);

        return cell;
    }

}
