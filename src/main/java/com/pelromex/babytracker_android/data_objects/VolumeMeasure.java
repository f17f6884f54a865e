/*
 * Volume value with a unit flag, where the English flag means fluid ounces and the other
 * millilitres, converted by the factor 29.5735. The on-setting methods read the target unit from
 * the shared Configuration, while getValueString and getShortValueStringOnSetting use the stored
 * unit. The static progress helpers pick a display unit and a value together, switching metric
 * amounts above 50000 to litres, and they must stay in step with each other.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.utility.Configuration;

import java.text.NumberFormat;

public class VolumeMeasure extends Measure {

	public VolumeMeasure(boolean isEnglish) {
		this.setEnglishMeasure(isEnglish);
	}
	
	/**
	 * A null source gives an ounce value of zero.
	 */
	public VolumeMeasure(VolumeMeasure measure) {
		super(measure);
		
		if (measure == null) {
			this.setEnglishMeasure(true);
			this.setValue(0);
		}
	}	
	
	@Override
	public float getValueOnSetting(Context context) {
		Configuration conf = SingletoneHolder.getInstance(context).getConfiguration();
		if (conf.isUsesEnglishVolumeMeasure()) {
			if (this.isEnglishMeasure()) {
				return this.getValue();
			}
			// Stored millilitres shown in ounces, e.g. 59.147 / 29.5735 = 2.0.
			return this.getValue()/29.5735f;
		}
		if (this.isEnglishMeasure()) {
			// Stored ounces shown in millilitres, e.g. 2 * 29.5735 = 59.147.
			return this.getValue()*29.5735f;
		}
		return this.getValue();
	}
	
	@Override
	public float getValueOnInternational() {
		if (this.isEnglishMeasure()) {
			// Always returns millilitres, whatever the setting.
			return this.getValue()*29.5735f;
		}
		return this.getValue();
	}
	
	@Override
	public String getValueString(Context context) {
		String result = "";
		// Ounces keep up to two decimals and millilitres none, and each number is inserted into a
		// localized format string.
		if (this.isEnglishMeasure()) {
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(2);
			result = String.format(context.getString(R.string.oz), formatter.format(this.getValue()));
		}
		else {
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(0);
			result = String.format(context.getString(R.string.ml), formatter.format(this.getValue()));
		}
		return result;
	}
	
	@Override
	public String getShortValueStringOnSetting(Context context) {
		String result = "";
		// Despite its name, this checks the stored unit, not the configuration, and ounces keep
		// only one decimal here.
		if (this.isEnglishMeasure()) {
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(1);
			result = String.format(context.getString(R.string.oz_5a1b40e7fe3d0613e3bf945ab525cd83), formatter.format(this.getValue()));
		}
		else {
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(0);
			result = String.format(context.getString(R.string.ml_aebeb2e47348575a61aaaaffc14ea1fb), formatter.format(this.getValue()));
		}
		return result;
	}

	
	@Override
	public String getValueStringOnSetting(Context context) {
		String result = "";
		Configuration conf = SingletoneHolder.getInstance(context).getConfiguration();
		if (conf.isUsesEnglishVolumeMeasure()) {
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(2);
			result = String.format(context.getString(R.string.oz), formatter.format(this.getValueOnSetting(context)));
		}
		else {
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(0);
			result = String.format(context.getString(R.string.ml), formatter.format(this.getValueOnSetting(context)));
		}
		return result;
	}
	
	@Override
	public String getValueStringOnSettingNoUnit(Context context) {
		String result = "";
		Configuration conf = SingletoneHolder.getInstance(context).getConfiguration();
		if (conf.isUsesEnglishVolumeMeasure()) {
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(2);
			result = formatter.format(this.getValueOnSetting(context));
		}
		else {
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(0);
			result = formatter.format(this.getValueOnSetting(context));
		}
		return result;
	}
	
	public static String unitForProgress(Context context, VolumeMeasure measure) {
		Configuration conf = SingletoneHolder.getInstance(context).getConfiguration();
		if (conf.isUsesEnglishVolumeMeasure()) {
			// With ounces configured, the same ounce label is used for every amount, including a
			// null measure.
			return context.getString(R.string.oz_2dcb56dcf9ccfce02857f07a3c326745);
		}
		if (measure == null) {
			return context.getString(R.string.ml_9830e1f81f623b33106acc186b93374e);
		}
		// The threshold must match valueForProgress so that the unit and the number agree; for
		// 60000 ml this returns the litre label.
		if (measure.getValueOnSetting(context) > 50000) {
			return context.getString(R.string.Liter);
		}
		return context.getString(R.string.ml_9830e1f81f623b33106acc186b93374e);
	}
	
	public static float valueForProgress(Context context, VolumeMeasure measure) {
		// A null measure reads as 0 in either unit system.
		if (measure == null) {
			return 0;
		}
		float value = measure.getValueOnSetting(context);
		Configuration conf = SingletoneHolder.getInstance(context).getConfiguration();
		if (conf.isUsesEnglishVolumeMeasure()) {
			return value;
		}
		// 60000 ml becomes 60, which pairs with the litre label from unitForProgress.
		if (value > 50000) {
			return value / 1000;  // liter
		}
		return value;
	}
	
	public static String valueStringForProgress(Context context, VolumeMeasure measure) {
		Configuration conf = SingletoneHolder.getInstance(context).getConfiguration();
		if (conf.isUsesEnglishVolumeMeasure()) {
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(2);
			return formatter.format(valueForProgress(context, measure));
		}
		// The int cast truncates, so 62.7 litres shows as 62 and 250.9 ml as 250.
		return String.format("%d", (int)valueForProgress(context, measure));
	}

	public static String unitForProgressFromValue(Context context, float volume) {
		Configuration conf = SingletoneHolder.getInstance(context).getConfiguration();
		// Building the measure in the configured unit makes getValueOnSetting return volume
		// unchanged, so volume must already be in the display unit;
		// valueStringForProgressFromValue relies on the same rule.
		VolumeMeasure measure = new VolumeMeasure(conf.isUsesEnglishVolumeMeasure());
		measure.setValue(volume);
		return unitForProgress(context, measure);
	}
	
	public static String valueStringForProgressFromValue(Context context, float volume) {
		Configuration conf = SingletoneHolder.getInstance(context).getConfiguration();
		VolumeMeasure measure = new VolumeMeasure(conf.isUsesEnglishVolumeMeasure());
		measure.setValue(volume);
		return valueStringForProgress(context, measure);
	}
}
