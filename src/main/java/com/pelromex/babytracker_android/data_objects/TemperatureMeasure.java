/*
 * Temperature value with a unit flag, where the English flag means Fahrenheit and the other means
 * Celsius, as the labels in getValueString show. Conversions follow C = 5(F − 32)/9 and F = 9C/5 +
 * 32, and the on-setting methods read the target unit from the shared Configuration. Display
 * strings use the default-locale NumberFormat with at most one decimal place.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.utility.Configuration;

import java.text.NumberFormat;

public class TemperatureMeasure extends Measure {

	public TemperatureMeasure(boolean isEnglish) {
		this.setEnglishMeasure(isEnglish);
	}
	
	/**
	 * A null source gives a Fahrenheit value of zero.
	 */
	public TemperatureMeasure(TemperatureMeasure measure) {
		super(measure);
		if (measure == null) {
			this.setEnglishMeasure(true);
			this.setValue(0);
		}
	}
	
	// the returned value should match whatever the current setting for temperature to display and input
	@Override
	public float getValueOnSetting(Context context) {
		Configuration conf = SingletoneHolder.getInstance(context).getConfiguration();
		if (conf.isUsesEnglishTemperatureMeasure()) {
			if (this.isEnglishMeasure()) {
				return this.getValue();
			}
			// Stored Celsius shown in Fahrenheit, e.g. 37 gives 9*37/5 + 32 = 98.6.
			return 9*this.getValue()/5 + 32;
		}
		if (this.isEnglishMeasure()) {
			// Stored Fahrenheit shown in Celsius, e.g. 98.6 gives 5*(98.6 − 32)/9 = 37.
			return 5*(this.getValue() - 32)/9;
		}
		return this.getValue();
	}

	// the returned value will always match the international measurement system, i.e., equiv. of Celsius
	@Override
	public float getValueOnInternational() {
		if (this.isEnglishMeasure()) {
			return 5*(this.getValue() - 32)/9;
		}
		return this.getValue();
	}
	

	@Override
	public String getValueString(Context context) {
		String result = "";
		// Uses the stored unit, not the configuration, so the label always matches the raw value.
		if (this.isEnglishMeasure()) {
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(1);
			result = formatter.format(this.getValue()) + " " + context.getString(R.string.degree_fahrenheit);
		}
		else {
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(1);
			result = formatter.format(this.getValue()) + " " + context.getString(R.string.degree_celsius);
		}
		return result;
	}

	@Override
	public String getValueStringOnSetting(Context context) {
		String result = "";
		Configuration conf = SingletoneHolder.getInstance(context).getConfiguration();
		// The unit label and the converted value both follow the same setting, so they stay
		// consistent; e.g. 98.64 in Fahrenheit formats as 98.6 followed by the Fahrenheit label.
		if (conf.isUsesEnglishTemperatureMeasure()) {
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(1);
			result = formatter.format(this.getValueOnSetting(context)) + " " + context.getString(R.string.degree_fahrenheit);
		}
		else {
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(1);
			result = formatter.format(this.getValueOnSetting(context)) + " " + context.getString(R.string.degree_celsius);
		}
		return result;
	}
	
	@Override
	public String getValueStringOnSettingNoUnit(Context context) {
		String result = "";
		Configuration conf = SingletoneHolder.getInstance(context).getConfiguration();
		// Both branches produce the same text; the setting only matters inside getValueOnSetting.
		if (conf.isUsesEnglishTemperatureMeasure()) {
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(1);
			result = formatter.format(this.getValueOnSetting(context));
		}
		else {
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(1);
			result = formatter.format(this.getValueOnSetting(context));
		}
		return result;		
	}

	/**
	 * Reuses the full on-setting string, unit included.
	 */
	@Override
	public String getShortValueStringOnSetting(Context context) {
		return this.getValueStringOnSetting(context);
	}
}
