/*
 * Builds a one-line pumping summary from public totals: a count, an optional total, left and right
 * amounts, and left and right durations. Whether anything is shown depends on the app's
 * hide-pumping setting and on count.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.utility.BTDateTime;

public class StatPumpInfo4 {
	public int count;
	public VolumeMeasure totalAmount;
	public VolumeMeasure leftAmount;
	public VolumeMeasure rightAmount;
	public int leftDuration;
	public int rightDuration;
	
	public boolean hasData() {
		return count > 0;
	}
	
	public String infoString(boolean dashes, Context context) {
		boolean cl = false;
		boolean cr = false;
		boolean hideEmpty = SingletoneHolder.getInstance(context)
				.getConfiguration().isHidePumping();
		// Returns an empty string only when hiding is on and count is zero; otherwise the line
		// starts with the label and the count, even when the count is zero.
		if (!hideEmpty || count>0) {
			String s = context.getString(R.string.Pumping) + " " + BTDateTime.timesStringShowZero(context, count) + " ";
			if (totalAmount != null && totalAmount.getValue() > 0) {
				s += totalAmount.getValueStringOnSetting(context) + " ";
			}
			if (leftAmount != null && leftAmount.getValue() > 0) {
				s += context.getString(R.string.L);
				cl = true;
				s += " " + leftAmount.getValueStringOnSetting(context) + " ";
			}
			if (leftDuration > 0) {
				// cl and cr make each side letter appear once, ahead of that side's amount or,
				// when there is no amount, ahead of its duration; with only a left duration the
				// text reads L followed by the duration.
				if (!cl) {
					s += context.getString(R.string.L);
					cl = true;
				}
				String duration = BTDateTime.durationShortString(context, leftDuration);
				s += " " + duration + " ";
			}
			if (rightAmount != null && rightAmount.getValue() > 0) {
				s += context.getString(R.string.R);
				cr = true;
				s += " " + rightAmount.getValueStringOnSetting(context) + " ";
			}
			if (rightDuration > 0) {
				if (!cr) {
					s += context.getString(R.string.R);
					cr = true;
				}
				String duration = BTDateTime.durationShortString(context, rightDuration);
				s += " " + duration + " ";
			}
			return s;
		} else {
			return "";
		}
	}
	
}
