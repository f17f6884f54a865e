/*
 * Base for feeding activities: saves an empty DescID along with the parent's values, and draws a
 * feed as chart bars covering twenty minutes from its time, split at day boundaries.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.ArrayList;
import java.util.Date;

public  abstract class Feed extends BabyActivity {

    public Feed() {
        super();
    }

    public Feed(String id) {
        super(id);
    }

    public Feed(Feed other) {
        super(other);
    }

    public Feed(Cursor cursor) {
        super(cursor);
    }

    public void putValues(ContentValues values) {
        super.putValues(values);

        values.put("DescID", "");
    }

    @Override
    public ArrayList<ChartViewBarDataInterface> getBarChartData() {
        ArrayList<Date> timeList = this.getTimeSlide();

        ArrayList<ChartViewBarDataInterface> l = new ArrayList<>();
        SleepPatternItemData tmp = null;
        int index = 0;

        // The time list has even length, so even positions open a bar and odd positions close it
        // and add it.
        for (Date d : timeList) {
            if (index % 2 == 0) {
                tmp = new SleepPatternItemData();

                tmp.setStartTime(d);
           } else {
               tmp.setEndTime(d);
               l.add(tmp);
           }

            index++;
        }


        return l;
    }


    /**
     * Builds the start, then for each BTDateTime.endTimeofTheDay boundary before the end a pair of
     * boundary minus 1 ms and boundary, then the end. E.g. a 23:50 start with a midnight boundary
     * gives 23:50, 23:59:59.999, 00:00, 00:10. An end landing exactly on the boundary moves back 1
     * ms.
     */
    private ArrayList<Date> getTimeSlide() {
        Date endTime = new Date(this.getTime().getTime() + 20 * 60 * 1000);
        if (endTime.getTime() == BTDateTime.endTimeofTheDay(this.getTime()).getTime()) {
            endTime = new Date(this.getTime().getTime() + 20 * 60 * 1000 - 1);
        }

        ArrayList<Date> list = new ArrayList<>();
        Date curTime = this.getTime();
        list.add(curTime);
        curTime = BTDateTime.endTimeofTheDay(curTime);

        while(curTime.getTime() < endTime.getTime())
        {
            list.add(new Date(curTime.getTime() - 1));
            list.add(curTime);

            curTime = BTDateTime.endTimeofTheDay(curTime);
        }

        list.add(endTime);

        return list;

    }
}
