/*
 * Formats one or two lines summarizing sleep and nap counts and durations from its public fields,
 * and reports whether any sleep was recorded.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.utility.BTDateTime;

public class StatSleepInfo {
	public int napCount;
	public int napMins;
	public int sleepCount;
	public int sleepMins;
	
	public boolean hasData() {
		return sleepCount > 0;
	}
	
	public String infoString(boolean multiline, Context context) {
		boolean hideEmpty = SingletoneHolder.getInstance(context)
				.getConfiguration().isHideSleep();
		// Output is suppressed only when the hide-sleep setting is on and sleepMins is zero; a
		// nonzero sleepCount alone does not keep the text.
		if (!hideEmpty || sleepMins>0) {
			String s = "";
			String s1 = context.getString(R.string.Slept);
			if (sleepMins > 0) {
				String d = BTDateTime.durationString(context, sleepMins);
				s1 += " " + d + ',';
			}
			s1 += "  " + BTDateTime.timesStringShowZero(context, sleepCount);
			s += s1;
			// The nap part is added only when napCount is positive; it is joined by a line
			// separator when multiline is true and by a comma otherwise.
			if (napCount > 0) {
				String s2 = context.getString(R.string.Nap);
				if (napMins > 0) {
					String d2 = BTDateTime.durationString(context, napMins);
					s2 += " " + d2 + ',';
				}
				s2 += "  " + BTDateTime.timesStringShowZero(context, napCount);
				if (multiline) {
					s += System.lineSeparator();
				} else {
					s += ",  ";
				}
				s += s2;
			}
			return s;
		} else {
			return "";
		}
	}
	
}
