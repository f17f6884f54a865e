/*
 * A diaper activity record that stores a status and an amount. A stored pair of Wet with amount
 * None is reported, displayed and compared as Dry, and Dry is written back to storage as Wet/None.
 * It can be built from defaults, a copy, a database cursor or a baby, and it writes itself into
 * ContentValues. For pattern charts it turns its time into a ten-minute span, split into bar
 * segments at each day boundary.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.ArrayList;
import java.util.Date;

public class Diaper extends BabyActivity
{
	/**
	 * The raw stored status. getStatus may report Dry in its place, so read this field directly
	 * only when the stored form is needed.
	 */
	private DiaperStatus status;
	private DiaperAmount amount;

    public Diaper()
    {
        super();
        status = DiaperStatus.DiaperStatusWet;
        amount = DiaperAmount.DiaperAmountNone;
    }

    public Diaper(String objectId)
    {
        super(objectId);
        status = DiaperStatus.DiaperStatusWet;
        amount = DiaperAmount.DiaperAmountNone;
    }

    public Diaper(Diaper diaper)
    {
        super(diaper);
        if (diaper != null)
        {
            // Reads the derived status, so a source stored as Wet with amount None is copied as
            // status Dry with amount None. putValues later turns that back into Wet/None.
            if (diaper.getStatus() != null)
                status = DiaperStatus.values()[diaper.getStatus().getValue()];
            else
                status = null;
            if (diaper.getAmount() != null)
                amount = DiaperAmount.values()[diaper.getAmount().getValue()];
            else
                amount = null;
        }
    }

    public Diaper(Cursor cursor)
    {
        super(cursor);
        // Status is read from cursor column 6 and amount from column 9. Each int is used as an
        // index into values(), so an out-of-range value throws ArrayIndexOutOfBoundsException.
        status = DiaperStatus.values()[cursor.getInt(6)];
        amount = DiaperAmount.values()[cursor.getInt(9)];
    }

	/**
	 * Leaves amount at its field default of null, not None. getStatus therefore reports Wet, and
	 * putValues would write the amount as Normal.
	 */
	public Diaper(Baby dstBaby)
	{
		super();
		setBaby(dstBaby);
		setTime(new Date());
		setStatus(DiaperStatus.DiaperStatusWet);
	}

    public DiaperStatus getStatus()
    {
         // Only the pair Wet and None becomes Dry; for example, Wet with Light stays Wet, and Wet
         // with a null amount also stays Wet.
         if (status == DiaperStatus.DiaperStatusWet && amount == DiaperAmount.DiaperAmountNone)
            return DiaperStatus.DiaperStatusDry;
        else
            return status;
    }
    public void setStatus(DiaperStatus status)
    {
        // Maps the code back through values(); a null argument throws NullPointerException.
        this.status = DiaperStatus.values()[status.getValue()];
    }

    public DiaperAmount getAmount()
    {
        return amount;
    }
    public void setAmount(DiaperAmount amount)
    {
        this.amount = DiaperAmount.values()[amount.getValue()];
    }

	public static final String STATUS_TAG = "Status";
	public static final String AMOUNT_TAG = "Amount";

    public ActivityType getActivityType()
    {
        return ActivityType.ActivityTypeDiaper;
    }

    @Override
    public String toReviewString(Context c)
    {
        String ret = "";
        DiaperStatus displayStatus = status;
        // A null status gives an empty string. Otherwise the same Wet/None-to-Dry rule picks which
        // status label to show.
        if (status == null) return ret;
        if (status == DiaperStatus.DiaperStatusWet && amount == DiaperAmount.DiaperAmountNone)
            displayStatus = DiaperStatus.DiaperStatusDry;
        return displayStatus.toString(c);
    }

	@Override
	public void putValues(ContentValues cv)
	{
		super.putValues(cv);
		// Dry is written as Wet with amount None, the pair that getStatus turns back into Dry.
		// This changes the object's own fields, not just the values written.
		if (status == DiaperStatus.DiaperStatusDry)
		{
			status = DiaperStatus.DiaperStatusWet;
			amount = DiaperAmount.DiaperAmountNone;
		}
		cv.put(STATUS_TAG, status.getValue());
		// A null amount is both written and kept as Normal.
		if (amount == null)
			amount = DiaperAmount.DiaperAmountNormal;
		cv.put(AMOUNT_TAG, amount.getValue());
	}

    /**
     * Pairs the span points in order into start/end segments: points 0 and 1 form the first bar,
     * points 2 and 3 the next, and so on. The point count is always even (the start, two per
     * crossed boundary, then the end), so every item gets an end time.
     */
    public ArrayList<ChartViewBarDataInterface> getBarChartData()
    {
        ArrayList<Date> timeSlideList = getTimeSlide();
        ArrayList<ChartViewBarDataInterface> patternList = new ArrayList<ChartViewBarDataInterface>();
        SleepPatternItemData itemData = null;
        int i = 0;
        for (Date date : timeSlideList)
        {
            if (i % 2 == 0)
            {
                itemData = new SleepPatternItemData();
                itemData.setStartTime(date);
            }
            else
            {
                itemData.setEndTime(date);
                patternList.add(itemData);
            }
            i++;
        }
        return patternList;
    }

    /**
     * For a boundary b from BTDateTime.endTimeofTheDay lying inside the span, the points are the
     * start, b minus 1 ms, b, and the end. That gives two bars: one from the start to b minus 1
     * ms, and one from b to the end.
     */
    private ArrayList<Date> getTimeSlide()
    {
        Date startTime = getTime();
        // The span is a fixed ten minutes: 10 * 60 * 1000 = 600,000 ms.
        Date endTime = new Date(getTime().getTime() + 10 * 60 * 1000);
        // If the span would end exactly on the day boundary, it is shortened by 1 ms. The loop
        // below then finds b not less than the end and adds no split.
        if (endTime.getTime() == BTDateTime.endTimeofTheDay(getTime()).getTime())
            endTime = new Date(getTime().getTime() + 10 * 60 * 1000 - 1);
        ArrayList<Date> timeSlideList = new ArrayList<Date>();
        timeSlideList.add(startTime);
        Date dayEndTime = BTDateTime.endTimeofTheDay(startTime);
        // For each boundary the span crosses, adds a closing point 1 ms before it and an opening
        // point on it, so that no bar spans two days.
        while (dayEndTime.getTime() < endTime.getTime())
        {
            timeSlideList.add(new Date(dayEndTime.getTime() - 1));
            timeSlideList.add(dayEndTime);
            dayEndTime = BTDateTime.endTimeofTheDay(dayEndTime);
        }
        timeSlideList.add(endTime);
        return timeSlideList;
    }

	/**
	 * Any change in the base class, or an object that is not a Diaper, counts as changed.
	 */
	public boolean hasChanges(BCObject obj)
	{
		if (super.hasChanges(obj)) return true;
		if (!(obj instanceof Diaper)) return true;
		Diaper diaper = (Diaper)obj;
		// Compares the derived status of both objects (Wet/None reads as Dry).
		if (diaper.getStatus() != this.getStatus()) return true;
		// Amounts are compared as stored, so a null amount against None counts as a change.
		if (diaper.getAmount() != this.amount) return true;
		return false;
	}
}
