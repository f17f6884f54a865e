/*
 * Models a sleep entry whose duration is kept non-negative on every path that sets it: copies,
 * cursor rows and the setter. It renders a review line, writes its columns for storage and
 * compares changes against another Sleep. For charts, getTimeSlide splits the sleep span at day
 * boundaries into start and end dates, which getBarChartData groups pairwise into one bar item per
 * segment.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.ArrayList;
import java.util.Date;

public class Sleep extends BabyActivity {

    private int duration;

    public Sleep() {
        super();
    }

    public Sleep(String identifier)
    {
        super(identifier);
    }

    public Sleep(Sleep input)
    {
        super(input);
        if (input != null)
        {
            duration = input.getDuration();
            if (duration < 0) duration = 0;
        }
    }

    public Sleep(Cursor cursor)
    {
        super(cursor);
        // Column 6 of the row holds the duration.
        duration = cursor.getInt(6);
        if (duration < 0) duration = 0;
    }

    public Sleep(Baby baby)
    {
        super();
        setBaby(baby);
        setTime(new Date());
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
        if (this.duration < 0) this.duration = 0;
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.ActivityTypeSleep;
    }

    @Override
    public String toReviewString(Context context) {
        if (getDuration() > 0) {
            return String.format(context.getString(R.string.slept_73bd779c1615bba23f12b2d2268d520c), BTDateTime.durationString(context,getDuration()));
        }
        return context.getString(R.string.started_sleeping_9f5731b92d3fafabcc4d0255cd96543b);
    }

    @Override
    public void putValues(ContentValues contentValues) {
        super.putValues(contentValues);

        if (duration < 0) contentValues.put("Duration", 0);
        else contentValues.put("Duration", duration);

        contentValues.put("LocationID", "");
        contentValues.put("DescID", "");
    }

    @Override
    public ArrayList<ChartViewBarDataInterface> getBarChartData() {
        ArrayList<Date> dates = getTimeSlide();
        ArrayList<ChartViewBarDataInterface> result = new ArrayList<>();

        int i = 0;
        SleepPatternItemData item = null;
        for (Date date : dates)
        {
            // Even entries open a bar and odd entries close and add it; the list from getTimeSlide
            // always has an even count.
            if (i % 2 == 0)
            {
                item = new SleepPatternItemData();
                item.setStartTime(date);
            } else {
                item.setEndTime(date);
                result.add(item);
            }
            i++;
        }

        return result;
    }

    private ArrayList<Date> getTimeSlide() {
        if (duration <= 0) return new ArrayList<>();
        // Duration is in minutes, so 90 gives an end 5,400,000 ms after the start; the long
        // multiplier keeps large values from overflowing int.
        Date end = new Date(getTime().getTime() + duration * 60000L);
        // An end landing exactly on the boundary after the start is moved back 1 ms.
        if (end.getTime() == BTDateTime.endTimeofTheDay(getTime()).getTime()) end = new Date(getTime().getTime() + duration * 60000L - 1);
        ArrayList<Date> result = new ArrayList<>();
        Date current = getTime();
        result.add(current);
        Date dayEnd = BTDateTime.endTimeofTheDay(current);
        // For each boundary crossed, a segment ends 1 ms before it and the next starts on it; with
        // one boundary B between start S and end E the list is S, B-1, B, E, giving two bars.
        while(dayEnd.getTime() < end.getTime())
        {
            Date prevEnd = new Date(dayEnd.getTime() - 1);
            result.add(prevEnd); // add prev end
            result.add(dayEnd); // add new start
            dayEnd = BTDateTime.endTimeofTheDay(dayEnd);

            // Stops adding boundaries once the list passes 60 entries.
            if (result.size() > 60) break;
        }
        result.add(end);
        return result;
    }

    /**
     * Any parent difference or a non-Sleep comparison counts as a change; otherwise only duration
     * is compared.
     */
    @Override
    public boolean hasChanges(BCObject other)
    {
        if (super.hasChanges(other)) return true;
        if (!(other instanceof Sleep)) return true;
        Sleep otherSleep = (Sleep)other;
        if (duration != otherSleep.duration) return true;
        return false;
    }
}
