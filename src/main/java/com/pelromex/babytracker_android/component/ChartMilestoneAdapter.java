/*
 * Backs a list of activities with ChartMilestoneCell rows, reusing a convert view when it is
 * already such a cell and otherwise creating one. Each new cell gets a listener that forwards
 * photo and record taps, with their row positions, to the adapter's own listener field. That field
 * is read at tap time, so it can be set or changed after cells exist.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelromex.babytracker_android.data_objects.Activity;

import java.util.ArrayList;

public class ChartMilestoneAdapter extends BaseAdapter {
    protected Context context;
    protected ArrayList<Activity> activityList;
    public ChartMilestoneListenerInterface listener = null;

    public ChartMilestoneAdapter(Context context) {
        super();
        activityList = new ArrayList<>();
        this.context = context;
    }

    @Override
    public int getCount() {
        return activityList.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < activityList.size())
            return activityList.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= activityList.size())
            return null;
        ChartMilestoneCell cell;
        // Reused cells keep the forwarding listener they were created with, so only a fresh cell
        // needs one.
        if (convertView != null && convertView instanceof ChartMilestoneCell)
            cell = (ChartMilestoneCell)convertView;
        else {
            cell = new ChartMilestoneCell(context);
            cell.listener = new ChartMilestoneListenerInterface() {
                @Override
                public void onShowPhoto(int position) {
                    if (ChartMilestoneAdapter.this.listener != null)
                        ChartMilestoneAdapter.this.listener.onShowPhoto(position);
                }

                @Override
                public void onShowRecord(int position) {
                    if (ChartMilestoneAdapter.this.listener != null)
                        ChartMilestoneAdapter.this.listener.onShowRecord(position);
                }
            };
        }

        // setActivity also stores the position that the tap callbacks report.
        cell.setActivity(activityList.get(position), position);
        return cell;
    }

    public ArrayList<Activity> getActivityList() {
        return activityList;
    }

    /**
     * Keeps the passed list itself rather than a copy, so later changes to it appear after the
     * next notifyDataSetChanged.
     */
    public void setActivityList(ArrayList<Activity> activityList) {
        this.activityList = activityList;
        notifyDataSetChanged();
    }
}
