/*
 * Models one breast-pump session as an Activity: a total volume, optional per-side volumes,
 * per-side durations in minutes, a finish side, a sides setting and an optional label. Instances
 * come from the constructors (new entry, copy or database Cursor row). They are written back
 * through putValues into ContentValues and rendered by toReviewString and getBarChartData. Every
 * VolumeMeasure setter stores a new VolumeMeasure built from its argument rather than the argument
 * itself. The per-side amounts can be null after a Cursor load of a row without per-side columns,
 * so readers check them for null before use.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.ArrayList;
import java.util.Date;

public class Pump extends Activity {

	private PumpFinishSide finishSide;
	private PumpSides sides;
	private VolumeMeasure amount;
	/**
	 * A non-empty label switches putValues to a layout that writes every side field as zero.
	 */
	private String label;
	private VolumeMeasure leftAmount;
	private VolumeMeasure rightAmount;
	/**
	 * Minutes spent on each side; getTimeSlide adds them to get the session length.
	 */
	private int leftDuration;
	private int rightDuration;

	/**
	 * Builds a new session timed now, with all three volumes in the same unit, no finish side and
	 * both sides.
	 */
	public Pump(boolean isECMeasure, float totalAmount, float leftAmount, float rightAmount, int leftMin, int rightMin) {
		super();

		setTime(new Date());

		VolumeMeasure amount = new VolumeMeasure(isECMeasure);
		amount.setEnglishMeasure(isECMeasure);
		amount.setValue(totalAmount);
		this.setAmount(amount);
		
		amount = new VolumeMeasure(isECMeasure);
		amount.setEnglishMeasure(isECMeasure);
		amount.setValue(leftAmount);
		this.setLeftAmount(amount);
		
		amount = new VolumeMeasure(isECMeasure);
		amount.setEnglishMeasure(isECMeasure);
		amount.setValue(rightAmount);
		this.setRightAmount(amount);
		
		this.leftDuration = leftMin;
		this.rightDuration = rightMin;

		this.finishSide = PumpFinishSide.PumpFinishSideNone;
		this.sides = PumpSides.PumpSidesBoth;
	}

	/**
	 * Gives the same result as the first constructor, with the time zone string handed to the
	 * Activity constructor.
	 */
	public Pump(String timeZoneString, boolean isECMeasure, float totalAmount, float leftAmount, float rightAmount, int leftMin, int rightMin) {
		super(timeZoneString);

		this.finishSide = PumpFinishSide.PumpFinishSideNone;
		this.sides = PumpSides.PumpSidesBoth;

		setTime(new Date());

		VolumeMeasure amount = new VolumeMeasure(isECMeasure);
		amount.setEnglishMeasure(isECMeasure);
		amount.setValue(totalAmount);
		this.setAmount(amount);
		
		amount = new VolumeMeasure(isECMeasure);
		amount.setEnglishMeasure(isECMeasure);
		amount.setValue(leftAmount);
		this.setLeftAmount(amount);
		
		amount = new VolumeMeasure(isECMeasure);
		amount.setEnglishMeasure(isECMeasure);
		amount.setValue(rightAmount);
		this.setRightAmount(amount);
		
		this.leftDuration = leftMin;
		this.rightDuration = rightMin;

	}

	/**
	 * Copies another Pump. A null argument leaves only what super(other) sets, and the volume
	 * setters give this copy its own VolumeMeasure instances.
	 */
	public Pump(Pump other) {
		super(other);
		if (other != null) {
			this.setFinishSide(other.getFinishSide());
			this.setSides(other.getSides());
			this.setAmount(other.getAmount());
			this.setLeftAmount(other.getLeftAmount());
			this.setRightAmount(other.getRightAmount());
			this.setLeftDuration(other.getLeftDuration());
			this.setRightDuration(other.getRightDuration());
			this.label = other.label;
		}
	}

	/**
	 * Reads a row whose columns 5 to 9 hold finish side, sides, total amount, unit flag and label,
	 * and whose columns 11 to 14 hold per-side amounts and durations. The stored ints for finish
	 * side and sides index the enum's values() array, so they must equal the constants' ordinals.
	 */
	public Pump(Cursor dbCursor) {
		super(dbCursor);

		this.finishSide = PumpFinishSide.values()[dbCursor.getInt(5)];

		this.sides = PumpSides.values()[dbCursor.getInt(6)];

		float amountValue = (float) dbCursor.getDouble(7);

		// A nonzero int here selects the English scale for the total and for both side volumes.
		boolean isECPump = dbCursor.getInt(8) != 0;

		this.amount = new VolumeMeasure(isECPump);
		this.amount.setValue(amountValue);
		this.amount.setEnglishMeasure(isECPump);

		this.label = dbCursor.getString(9);
		
		// Older rows may lack the per-side columns
		try {
			float leftValue = (float) dbCursor.getDouble(11);
			float rightValue = (float) dbCursor.getDouble(12);

			this.leftAmount = new VolumeMeasure(isECPump);
			this.leftAmount.setValue(leftValue);
			this.leftAmount.setEnglishMeasure(isECPump);
			
			this.rightAmount = new VolumeMeasure(isECPump);
			this.rightAmount.setValue(rightValue);
			this.rightAmount.setEnglishMeasure(isECPump);
			
			this.leftDuration = dbCursor.getInt(13);
			this.rightDuration = dbCursor.getInt(14);
		}
		catch (Exception e) {
			this.leftAmount = null;
			this.rightAmount = null;
			this.leftDuration = 0;
			this.rightDuration = 0;
		}
	}

	public PumpFinishSide getFinishSide() {
		return this.finishSide;
	}

	/**
	 * Maps the argument through values()[getValue()]. For the declared constants this returns the
	 * same constant, because each value equals its ordinal. Null is stored as null.
	 */
	public void setFinishSide(PumpFinishSide finishSide) {
		if (finishSide != null) {
			this.finishSide = PumpFinishSide.values()[finishSide.getValue()];
		} else {
			this.finishSide = null;
		}
	}

	public PumpSides getSides() {
		return this.sides;
	}

	/**
	 * Follows the same rule as setFinishSide: ordinal lookup by value, with null kept as null.
	 */
	public void setSides(PumpSides sides) {
		if (sides != null) {
			this.sides = PumpSides.values()[sides.getValue()];
		} else {
			this.sides = null;
		}
	}

	public VolumeMeasure getAmount() {
		return this.amount;
	}

	public void setAmount(VolumeMeasure amount) {
		this.amount = new VolumeMeasure(amount);
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getLeftDuration() {
		return this.leftDuration;
	}

	public void setLeftDuration(int duration) {
		this.leftDuration = duration;
	}

	public int getRightDuration() {
		return this.rightDuration;
	}

	public void setRightDuration(int duration) {
		this.rightDuration = duration;
	}

	public VolumeMeasure getLeftAmount() {
		return this.leftAmount;
	}

	public void setLeftAmount(VolumeMeasure amount) {
		this.leftAmount = new VolumeMeasure(amount);
	}

	public VolumeMeasure getRightAmount() {
		return this.rightAmount;
	}

	public void setRightAmount(VolumeMeasure amount) {
		this.rightAmount = new VolumeMeasure(amount);
	}

	/**
	 * When either side has a positive volume, sums both non-null sides into a new measure whose
	 * unit follows the left side if present, otherwise the right. For example, left 2.5 and right
	 * 3.0 give 5.5. Otherwise it returns the stored total itself, not a copy.
	 */
	public VolumeMeasure getTotalAmount() {
		if ((this.leftAmount != null && this.leftAmount.getValue() > 0.0f) ||
			(this.rightAmount != null && this.rightAmount.getValue() > 0.0f)) {
			VolumeMeasure result = new VolumeMeasure(true);
			if (this.leftAmount != null) {
				result.setEnglishMeasure(this.leftAmount.isEnglishMeasure());
			}
			else if (this.rightAmount != null) {
				result.setEnglishMeasure(this.rightAmount.isEnglishMeasure());
			}

			float value = 0.0f;
			if (this.leftAmount != null) {
				value += this.leftAmount.getValue();
			}
			if (this.rightAmount != null) {
				value += this.rightAmount.getValue();
			}
			result.setValue(value);
			return result;
		}
		else {
			return this.getAmount();
		}
	}

	@Override
	public boolean isValid() {
		return super.isValid();
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.ActivityTypePump;
	}

	@Override
	public String toReviewString(Context context) {
		String pumpAmountText = "";
		boolean hasLeftSide = false;
		boolean hasRightSide = false;
		// With no positive total, each side with a positive volume is listed separately. For
		// example, left 2 and right 3 give R.string.L, the left text, a space, R.string.R, then
		// the right text.
		if (this.amount == null || this.amount.getValue() == 0.0f) {
			if (this.leftAmount != null && this.leftAmount.getValue() > 0.0f) {
				pumpAmountText += context.getString(R.string.L);
				pumpAmountText += this.leftAmount.getValueStringOnSetting(context);
				hasLeftSide = true;
			}
			if (this.rightAmount != null && this.rightAmount.getValue() > 0.0f) {
				if (pumpAmountText.length() > 0) {
					pumpAmountText += " ";
				}
				pumpAmountText += context.getString(R.string.R);
				pumpAmountText += this.rightAmount.getValueStringOnSetting(context);
				hasRightSide = true;
			}
		}
		else {
			// With a total, the total stands for both sides only when both sides are positive. A
			// single positive side shows that side instead, and no positive side shows the total.
			if (this.leftAmount != null &&
					this.leftAmount.getValue() > 0.0f &&
					this.rightAmount != null &&
					this.rightAmount.getValue() > 0.0f) {

				pumpAmountText = this.amount.getValueStringOnSetting(context);
				hasLeftSide = true;
				hasRightSide = true;
			}
			else if (this.leftAmount != null && this.leftAmount.getValue() > 0.0f) {
				pumpAmountText = context.getString(R.string.L);
				pumpAmountText += this.leftAmount.getValueStringOnSetting(context);
				hasLeftSide = true;
			}
			else if (this.rightAmount != null && this.rightAmount.getValue() > 0.0f) {
				pumpAmountText = context.getString(R.string.R);
				pumpAmountText += this.rightAmount.getValueStringOnSetting(context);
				hasRightSide = true;
			}
			
			if (!hasLeftSide && !hasRightSide) {
				pumpAmountText = this.amount.getValueStringOnSetting(context);
			}
		}
		
		// Durations are appended after any volume text, separated by a space and formatted by
		// BTDateTime.durationShortString.
		if (this.getLeftDuration() > 0) {
			if (pumpAmountText.length() > 0) {
				pumpAmountText += " ";
			}
			pumpAmountText += context.getString(R.string.L);
			int leftDuration = this.getLeftDuration();
			String halfDurationStr = BTDateTime.durationShortString(context, leftDuration);
			pumpAmountText += halfDurationStr;
			hasLeftSide = true;
		}
		
		if (this.getRightDuration() > 0) {
			if (pumpAmountText.length() > 0) {
				pumpAmountText += " ";
			}
			pumpAmountText += context.getString(R.string.R);
			int rightDuration = this.getRightDuration();
			String halfDurationStr = BTDateTime.durationShortString(context, rightDuration);
			pumpAmountText += halfDurationStr;
			hasRightSide = true;
		}
		
		// Side names are used only when no volume or duration text was produced.
		if (pumpAmountText.length() == 0) {
			if (hasLeftSide && hasRightSide) {
				pumpAmountText += context.getString(R.string.both_sides_8e87b6051ba6b030f6c2727f06defb0a);
			}
			else if (hasLeftSide) {
				pumpAmountText += context.getString(R.string.left_side_e769a33108cfbdc20d7f43cea23d7497);
			}
			else if (hasRightSide) {
				pumpAmountText += context.getString(R.string.right_side_54ce6e83a02421aaf856f5fc4bd0c1fa);
			}
		}

		// The finish-side text is appended directly with no separator; PumpFinishSideNone adds
		// nothing.
		switch (this.finishSide) {
			case PumpFinishSideLeft:
				pumpAmountText += context.getString(R.string.start_side_l_657df92ac481e99359a9d998083a5d95);
				break;
			case PumpFinishSideRight:
				pumpAmountText += context.getString(R.string.start_side_r_f5c5878162521a18a80ac7d49fdde74e);
				break;
		default:
			break;
		}

		if (pumpAmountText.length() == 0) {
			pumpAmountText = context.getString(R.string.Pump);
		}

		return pumpAmountText;
	}

	@Override
	public void putValues(ContentValues data) {
		super.putValues(data);

		// A labelled record keeps only label, total and unit. Finish side, sides, per-side volumes
		// and durations are written as zero.
		if (this.label != null && this.label.length() > 0) {
			data.put("Label", this.label);
			data.put("FinishSide", 0);
			data.put("Sides", 0);
			if (this.amount != null) {
				data.put("Amount", (double) this.amount.getValue());
				data.put("IsEnglishScale", this.amount.isEnglishMeasure()?1:0);
			}
			else {
				data.put("Amount", 0.0);
				data.put("IsEnglishScale", 1);
			}
			data.put("PumpedID", "");
			data.put("LeftAmount", 0.0);
			data.put("RightAmount", 0.0);
			data.put("LeftDuration", 0);
			data.put("RightDuration", 0);
		}
		else {
			data.put("FinishSide", this.finishSide.getValue());
			data.put("Sides", this.sides.getValue());
			// A total is written only when positive. Otherwise Amount is 0 and the unit flag comes
			// from the first side with a positive volume, defaulting to 1.
			if (this.amount != null && this.amount.getValue() > 0.0f) {
				data.put("Amount", (double) this.amount.getValue());
				data.put("IsEnglishScale", this.amount.isEnglishMeasure()?1:0);
			}
			else {
				int isEnglishScale;
				if (this.leftAmount != null && this.leftAmount.getValue() > 0.0f) {
					isEnglishScale = this.leftAmount.isEnglishMeasure()?1:0;
				}
				else if (this.rightAmount != null && this.rightAmount.getValue() > 0.0f) {
					isEnglishScale = this.rightAmount.isEnglishMeasure()?1:0;
				}
				else {
					isEnglishScale = 1;
				}
				data.put("Amount", 0.0);
				data.put("IsEnglishScale", isEnglishScale);
			}
			data.put("PumpedID", "");

			if (this.leftAmount != null) {
				data.put("LeftAmount", (double) this.leftAmount.getValue());
			}
			else {
				data.put("LeftAmount", 0.0);
			}

			if (this.rightAmount != null) {
				data.put("RightAmount", (double) this.rightAmount.getValue());
			}
			else {
				data.put("RightAmount", 0.0);
			}

			data.put("LeftDuration", this.leftDuration);
			data.put("RightDuration", this.rightDuration);
		}
	}

	@Override
	public ArrayList<ChartViewBarDataInterface> getBarChartData() {
		ArrayList<Date> timeSlide = this.getTimeSlide();
		ArrayList<ChartViewBarDataInterface> values = new ArrayList<ChartViewBarDataInterface>();
		int timeSlideIndex = 0;
		SleepPatternItemData patternData = null;
		for (Date time : timeSlide) {
			if (timeSlideIndex % 2 == 0) {
				patternData = new SleepPatternItemData();
				patternData.setStartTime(time);
			}
			else {
				patternData.setEndTime(time);
				values.add(patternData);
			}

			timeSlideIndex ++;
		}
		return values;
	}
	
	/**
	 * Lists the start, the end and the day boundaries for the session's span. The length is left
	 * plus right minutes, or 10 when that sum is not positive. For each boundary B from
	 * BTDateTime.endTimeofTheDay that falls before the end, it adds B minus one millisecond and
	 * then B, splitting the span by day. For example, 15 plus 5 minutes starting shortly before B
	 * gives start, B-1, B, end, which becomes two bars. The loop stops once the list passes 60
	 * entries.
	 */
	private ArrayList<Date> getTimeSlide() {
		int durationMinute = this.leftDuration + this.rightDuration;
		if (durationMinute <= 0) {
			durationMinute = 10; // default 10mins
		}
		long durationMS = durationMinute * 60000L;
		Date endTime = new Date(this.getTime().getTime() + durationMS);
		// An end that lands exactly on the start's day boundary is moved back one millisecond, so
		// the end stays inside the start's day.
		if (endTime.getTime() == BTDateTime.endTimeofTheDay(this.getTime()).getTime()) {
			endTime = new Date(this.getTime().getTime() + durationMS - 1);
		}
		long endTimeMS = endTime.getTime();
		
		ArrayList<Date> values = new ArrayList<Date>();
		
		Date startTime = this.getTime();
		values.add(startTime);
		
		Date nextEndTime = BTDateTime.endTimeofTheDay(startTime);
		while (nextEndTime.getTime() < endTimeMS) {
			values.add(new Date(nextEndTime.getTime() - 1));
			values.add(nextEndTime);
			nextEndTime = BTDateTime.endTimeofTheDay(nextEndTime);
			
			if (values.size() > 60) {
				break;
			}
		}
		values.add(endTime);
		
		return values;
	}
	
	@Override
	public boolean hasChanges(BCObject other) {
		if (super.hasChanges(other))
			return true;

		if (!(other instanceof Pump))
			return true;

		Pump P2 = (Pump)other;
		if (this.finishSide != P2.finishSide ||
			this.sides != P2.sides ||
			this.leftDuration != P2.leftDuration ||
			this.rightDuration != P2.rightDuration) {
			return true;
		}
		
		if ((this.amount == null && P2.getAmount() != null) ||
			(this.amount != null && P2.getAmount() == null)) {
			return true;
		}
		else if (this.amount != null && P2.getAmount() != null) {
			if (!this.amount.equals(P2.getAmount())) {
				return true;
			}
		}

		if ((this.leftAmount == null && P2.getLeftAmount() != null) ||
			(this.leftAmount != null && P2.getLeftAmount() == null)) {
			return true;
		}
		else if (this.leftAmount != null && P2.getLeftAmount() != null) {
			if (!this.leftAmount.equals(P2.getLeftAmount())) {
				return true;
			}
		}

		if ((this.rightAmount == null && P2.getRightAmount() != null) ||
			(this.rightAmount != null && P2.getRightAmount() == null)) {
			return true;
		}
		else if (this.rightAmount != null && P2.getRightAmount() != null) {
			if (!this.rightAmount.equals(P2.getRightAmount())) {
				return true;
			}
		}

		if ((this.label == null && P2.getLabel() != null) ||
			(this.label != null && P2.getLabel() == null)) {
			return true;
		}
		else if (this.label != null && P2.getLabel() != null) {
			if (!this.label.equals(P2.getLabel())) {
				return true;
			}
		}

		return false;
	}

}
