/*
 * Presents days of activities as one flat list for display: each day group takes one header
 * position followed by one position per activity, and every lookup walks that same layout. With
 * two days holding 2 and 1 activities, positions 0 and 3 are headers, 1, 2 and 4 are activities,
 * size is 5, and index 5 reports loading.
 */
package com.pelromex.babytracker_android.data_objects;

import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.ArrayList;
import java.util.Date;

public class ReviewData4 {
    public ArrayList<ReviewDataItem4> list;
    public Date firstRecordTime;

    public int size()
    {
        int result = 0;
        if (list != null)
        {
            for (ReviewDataItem4 item : list)
            {
                result ++;
                result += item.activityList.size();
            }
        }
        return result;
    }

    /**
     * A null list reports every index as an item; indexes past the last group report loading.
     */
    public ReviewDataType getType(int index)
    {
        if (list == null) return ReviewDataType.ReviewTypeItem;
        int i = 0;
        for (ReviewDataItem4 item : list)
        {
            if (index == i) {
                return ReviewDataType.ReviewTypeStat;
            }
            i++;
            if (index >= i && index < (i + item.activityList.size())) return ReviewDataType.ReviewTypeItem;
            i += item.activityList.size();
        }
        return ReviewDataType.ReviewTypeLoading;
    }

    /**
     * Returns null for header positions and out-of-range indexes; this and the lookups below
     * expect list to be set.
     */
    public Activity getActivity(int index)
    {
        int i = 0;
        for (ReviewDataItem4 item : list)
        {
            if (index == i) {
                return null;
            }
            i++;
            if (index >= i && index < (i + item.activityList.size()))
            {
                // index - i is the offset within the day, e.g. index 2 with i at 1 gives the day's
                // second activity.
                return item.activityList.get(index - i);
            }
            i += item.activityList.size();
        }
        return null;
    }

    public ReviewDataItem4 getDataItem(int index)
    {
        int i = 0;
        for (ReviewDataItem4 item : list)
        {
            if (index == i) return item;
            i++;
            if (index >= i && index < i + item.activityList.size()) return null;
            i += item.activityList.size();
        }
        return null;
    }

    public Date getItemDate(int index)
    {
        int i = 0;
        for (ReviewDataItem4 item : list)
        {
            if (index == i) return item.day;
            i++;
            if (index >= i && index < i + item.activityList.size()) return item.day;
            i += item.activityList.size();
        }
        return null;
    }

    /**
     * Returns the header position of the first group whose day, compared at start of day, is on or
     * before the given day, or -1 when none is.
     */
    public int getItemPosition(Date day)
    {
        int i = 0;

        for (ReviewDataItem4 item : list)
        {
            if (BTDateTime.startTimeOfTheDay(day).compareTo(BTDateTime.startTimeOfTheDay(item.day)) >= 0) return i;
            i++;
            i += item.activityList.size();
        }
        return -1;
    }

    public boolean isEmpty()
    {
        return list == null || list.size() == 0;
    }

    public enum ReviewDataType
    {
        ReviewTypeStat,
        ReviewTypeLoading,
        ReviewTypeItem
    }

}
