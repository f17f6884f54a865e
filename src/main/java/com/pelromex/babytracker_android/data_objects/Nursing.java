/*
 * Nursing is a feeding record that holds nursing durations in minutes and the side the session
 * finished on. Durations are kept either per side (left and right) or as one combined
 * bothDuration, and isValid accepts exactly one of these modes. toReviewString and toReportString
 * render the total time and the side label. getBarChartData cuts the session into start/end pairs
 * at each boundary from BTDateTime.endTimeofTheDay, using getTimeSlide, so a session that crosses
 * midnight becomes one chart bar per day.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.ArrayList;
import java.util.Date;

public class Nursing extends Feed {
	private NursingFinishSide finishSide;
	private int leftDuration;
	private int rightDuration;
	private int bothDuration;
	
	public Nursing() {
		super();
	}
	
	public Nursing(String objectID) {
		super(objectID);
	}
	
	public Nursing(Nursing nursing) {
		super(nursing);
		if (nursing != null) {
			if (nursing.getFinishSide() != null) {
				// Indexes values() by getValue(), which works because each NursingFinishSide value
				// equals its ordinal.
				this.finishSide = NursingFinishSide.values()[nursing.getFinishSide().getValue()];
			}
			else {
				this.finishSide = null;
			}
			this.leftDuration = nursing.getLeftDuration();
			this.rightDuration = nursing.getRightDuration();
			this.bothDuration = nursing.getBothDuration();
		}
	}
	
	public Nursing(Cursor cursor) {
		super(cursor);
		// Column 7 is used directly as an index into values(), so a number outside 0..2 throws
		// ArrayIndexOutOfBoundsException.
		finishSide = NursingFinishSide.values()[cursor.getInt(7)];
		leftDuration = cursor.getInt(8);
		rightDuration = cursor.getInt(9);
		bothDuration = cursor.getInt(10);
	}
	
	/**
	 * A new session starts now with the same default on both sides. bothDuration stays 0, so it is
	 * in per-side mode.
	 */
	public Nursing(Baby baby, int defaultDuration) {
		super();
		this.setBaby(baby);
		this.setTime(new Date());
		setLeftDuration(defaultDuration);
		setRightDuration(defaultDuration);
		this.finishSide = NursingFinishSide.NursingFinishSideNotSet;
		
	}

	public NursingFinishSide getFinishSide() {
		 // A null field reads as NotSet, so putValues and toReviewString never see null.
		 if (finishSide == null) {
			 return NursingFinishSide.NursingFinishSideNotSet; 
		 }
		 else {
			 return finishSide;
		 }
	}

	public void setFinishSide(NursingFinishSide finishSide) {
		this.finishSide = NursingFinishSide.values()[finishSide.getValue()];
	}

	public int getLeftDuration() {
		return leftDuration;
	}

	public void setLeftDuration(int leftDuration) {
		this.leftDuration = leftDuration;
	}

	public int getRightDuration() {
		return rightDuration;
	}

	public void setRightDuration(int rightDuration) {
		this.rightDuration = rightDuration;
	}

	public int getBothDuration() {
		return bothDuration;
	}

	public void setBothDuration(int bothDuration) {
		this.bothDuration = bothDuration;
	}

	@Override
	public ActivityType getActivityType() {

        return ActivityType.ActivityTypeNursing;
    }

	@Override
	public String toReviewString(Context context) {
		// “Nursing 20m”
		String res = context.getString(R.string.Nursing);
		// In per-side mode the two sides are summed (left 10 plus right 5 gives 15 minutes).
		// Otherwise bothDuration is shown.
		if (leftDuration > 0 || rightDuration > 0) {
			res = res + String.format("  %s", BTDateTime.durationString(context, leftDuration+rightDuration));
		}
		else {
			res = res + String.format("  %s", BTDateTime.durationString(context, bothDuration));
		}
		// NotSet falls to default and appends no side label.
		switch(getFinishSide()) {
		case NursingFinishSideLeft:
			res += context.getString(R.string.start_side_l_4639616fe759e47442d65b7cd4f35c0c);
			break;
		case NursingFinishSideRight:
			res += context.getString(R.string.start_side_r_92ab12244b1db75c1183c9ce089336f9);
			break;
		default:
			break;
		}
		return res;
	}
	
	@Override
	public String toReportString(Context context) {
		return context.getString(R.string.Feeding) + " " + toReviewString(context);
	}
	
	@Override
	public boolean isValid() {
		// Exactly one mode must hold. For example, left 0, right 0, both 20 is valid, left 10 with
		// both 5 is invalid, and all zeros is invalid.
		return super.isValid() && ( 
				(leftDuration == 0 && rightDuration == 0 && bothDuration > 0) || 
				(bothDuration == 0 && (leftDuration > 0||rightDuration > 0)));
	}

	@Override
	public void putValues(ContentValues values) {
		super.putValues(values);
		values.put("FinishSide", getFinishSide().getValue());
		values.put("LeftDuration", leftDuration);
		values.put("RightDuration", rightDuration);
		values.put("BothDuration", bothDuration);
	}
	
	@Override
	public ArrayList<ChartViewBarDataInterface> getBarChartData() {
		// The list from getTimeSlide always has an even length, so every item opened on an even
		// index gets its end on the next odd index.
		ArrayList<Date> dates = getTimeSlide();
		ArrayList<ChartViewBarDataInterface> data = new ArrayList<ChartViewBarDataInterface>();
		int i = 0;
		SleepPatternItemData item = null;
		for (Date date: dates) {
			if (i % 2 == 0) {
				item = new SleepPatternItemData();
				item.setStartTime(date);
			}
			else {
				item.setEndTime(date);
				data.add(item);
			}
			i++;
		}
		return data;
	}
	
	private ArrayList<Date> getTimeSlide() {
		// Uses bothDuration when set, otherwise the per-side sum, matching toReviewString.
		int duration = bothDuration == 0 ? (leftDuration + rightDuration) : bothDuration;
		// The long literals make the multiply 64-bit. For example, 30 minutes gives 1,800,000 ms.
		long interval = duration * 60l * 1000l;
		Date endDate = new Date(getTime().getTime() + interval);
		// If the session ends exactly on the boundary, the end moves back 1 ms so the last bar
		// stays within the starting slice.
		if (endDate.getTime() == BTDateTime.endTimeofTheDay(getTime()).getTime()) {
			endDate = new Date(getTime().getTime() + interval - 1);  // go around.
		}
		ArrayList<Date> result = new ArrayList<Date>();
		Date d = getTime();
		result.add(d);
		Date endSliceDate = BTDateTime.endTimeofTheDay(d);
		// Each crossed boundary adds a pair: the millisecond before it closes the current slice
		// and the boundary opens the next. This keeps the list length even.
		while (endSliceDate.getTime() < endDate.getTime()) {
			result.add(new Date(endSliceDate.getTime() - 1));
			result.add(endSliceDate);
			endSliceDate = BTDateTime.endTimeofTheDay(endSliceDate);
			// Stops after 30 iterations, when the size reaches 61. endDate is still appended
			// afterwards, so the pairing stays even.
			if (result.size() > 60) // Error prevention. Otherwise there might be dead end!
				break;
		}
		result.add(endDate);
		return result;
	}
	
	@Override
	public boolean hasChanges(BCObject obj) {
		if (super.hasChanges(obj))
			return true;
		if (!(obj instanceof Nursing))
			return true;
		Nursing item = (Nursing)obj;
		// Compares the raw fields, so null and NotSet count as different even though getFinishSide
		// reports both as NotSet.
		return finishSide != item.finishSide || leftDuration != item.leftDuration 
				|| rightDuration != item.rightDuration || bothDuration != item.bothDuration;
	}
}
