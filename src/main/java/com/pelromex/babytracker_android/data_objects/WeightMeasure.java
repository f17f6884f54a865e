/*
 * Stores a weight as pounds when isEnglishMeasure() is true and as kilograms otherwise, and
 * converts between the two with LBS_TO_KG. Getters either keep the stored unit or switch to the
 * unit chosen in the app configuration read through SingletoneHolder. Pound text shows whole
 * pounds plus whole ounces, and kilogram text shows up to two decimals.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;

import java.text.NumberFormat;

public class WeightMeasure extends Measure {

	// kilograms per pound
	private static final float LBS_TO_KG = 0.45359236F;

	public WeightMeasure(boolean isEnglishMeasureMeasure) {
		super();
		setEnglishMeasure(isEnglishMeasureMeasure);
	}

	/**
	 * When the source is null, the measure falls back to pounds with a value of zero.
	 */
	public WeightMeasure(WeightMeasure aWeightMeasure) {
		super(aWeightMeasure);
		if(aWeightMeasure == null){
			setEnglishMeasure(true);
			setValue(0);
		}
	}
	
	public String getLBSString(Context context)
	{
		// Kilograms are divided by LBS_TO_KG and truncated to whole pounds, so 3 kg gives about
		// 6.61 lbs, shown as 6.
		float v = isEnglishMeasure()?getValue():getValue()/LBS_TO_KG;
		return String.format(context.getString(R.string.x_lbs), (int)v);
	}

	public String getLBSStringNoUnit()
	{
		float v = isEnglishMeasure()?getValue():getValue()/LBS_TO_KG;
		return Integer.toString((int)v);
	}
	
	public String getOZString(Context context)
	{
		float v = isEnglishMeasure()?getValue():getValue()/LBS_TO_KG;
		// Ounces come from the fractional pound times 16, truncated: 6.61 lbs gives 0.61*16≈9.8,
		// shown as 9.
		return String.format(context.getString(R.string.x_oz), (int)((v-(int)v)*16));
	}

	public String getOZStringNoUnit()
	{
		float v = isEnglishMeasure()?getValue():getValue()/LBS_TO_KG;
		return Integer.toString((int)((v-(int)v)*16));
	}

	@Override
	public float getValueOnSetting(Context context) {
		// Converts only when the stored unit differs from the configured one, so the returned
		// number is always in the configured unit.
		if(SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishWeightMeasure()){
			if(isEnglishMeasure()) return getValue();
			else return getValue()/LBS_TO_KG;			
		}else{
			if(isEnglishMeasure()) return getValue()*LBS_TO_KG;
			else return getValue();
		}
	}
	
	@Override
	public String getShortValueStringOnSetting(Context context) {
		return getValueStringOnSetting(context);
	}

	@Override
	public float getValueOnInternational() {
		if(isEnglishMeasure()) return getValue()*LBS_TO_KG;
		else return getValue();			
	}

	
	
	@Override
	public String getValueString(Context context){
		if(isEnglishMeasure()){
			int pound = (int) getValue();
			int ounce = (int)((getValue()-pound)*16);
			// When the value is a whole number of pounds, the ounce part is left out.
			if(ounce > 0){
				return String.format(context.getString(R.string.x_lbs_x_oz), pound, ounce);
			}else{
				return String.format(context.getString(R.string.x_lbs), pound);
			}
		}else{
			// Formatting follows the default locale and uses at most two fraction digits.
			NumberFormat format = NumberFormat.getInstance();
			format.setMaximumFractionDigits(2);
			return String.format(context.getString(R.string.kg), format.format(getValue()));
		}
	}

	@Override
	public String getValueStringOnSetting(Context context) {
		if(SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishWeightMeasure()){
			int pound = (int) getValueOnSetting(context);
			int ounce = (int)((getValueOnSetting(context)-pound)*16);
			if(ounce > 0){
				return String.format(context.getString(R.string.x_lbs_x_oz), pound, ounce);
			}else{
				return String.format(context.getString(R.string.x_lbs), pound);
			}
		}else{
			NumberFormat format = NumberFormat.getInstance();
			format.setMaximumFractionDigits(2);
			return String.format(context.getString(R.string.kg), format.format(getValueOnSetting(context)));
		}
	}

	@Override
	public String getValueStringOnSettingNoUnit(Context context) {
		// Even when pounds are configured, this gives decimal pounds rather than pounds and
		// ounces.
		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(2);
		return format.format(getValueOnSetting(context));
	}
}
