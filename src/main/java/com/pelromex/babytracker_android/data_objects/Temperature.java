/*
 * Records one temperature reading for a baby, held as a TemperatureMeasure that keeps its own
 * Fahrenheit or Celsius flag. A reading with a non-positive value counts as absent: getTemperature
 * returns null for it, isValid then fails, putValues writes a zero, and the cursor constructor
 * maps a stored zero back to null. It also supplies chart data, reporting the value converted to
 * the unit chosen in the configuration.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelromex.babytracker_android.R;

import java.util.Date;

public class Temperature extends BabyActivity implements ChartViewDataInterface {
	private TemperatureMeasure temperature;
	
	/**
	 * New readings start from a preset default in the chosen unit; the objectID and Baby
	 * constructors use the same pair of defaults.
	 */
	public Temperature(boolean isEnglish) {
		this.temperature = new TemperatureMeasure(isEnglish);
		if (isEnglish) {
			this.temperature.setEnglishMeasure(true);
			this.temperature.setValue(97.6f);
		}
		else {
			this.temperature.setEnglishMeasure(false);
			this.temperature.setValue(36.5f);
		}
	}
	public Temperature(String objectID, boolean isEnglish) {
		super(objectID);
		this.temperature = new TemperatureMeasure(isEnglish);
		if (isEnglish) {
			this.temperature.setEnglishMeasure(true);
			this.temperature.setValue(97.6f);
		}
		else {
			this.temperature.setEnglishMeasure(false);
			this.temperature.setValue(36.5f);
		}
	}
	public Temperature(Temperature temp) {
		super(temp);
		if (temp != null) {
			if (temp.getTemperature() != null) {
				this.temperature = new TemperatureMeasure(temp.getTemperature());
			}
			else {
				this.temperature = null;
			}
		}
	}

	/**
	 * A stored value of zero or less means no reading, which matches the 0.0 that putValues writes
	 * when there is none.
	 */
	public Temperature(Cursor cursor) {
		super(cursor);
		float temp = (float)cursor.getDouble(6);
		boolean isEnglish = false;
		if (cursor.getInt(7) != 0) {
			isEnglish = true;
		}
		if (temp > 0) {
			this.temperature = new TemperatureMeasure(isEnglish);
			this.temperature.setValue(temp);
			this.temperature.setEnglishMeasure(isEnglish);
		}
		else {
			this.temperature = null;
		}
	}
	
	public Temperature(Baby baby, boolean isEnglish) {
		this.setBaby(baby);
		Date d = new Date();
		this.setTime(d);
		this.temperature = new TemperatureMeasure(isEnglish);
		if (isEnglish) {
			this.temperature.setEnglishMeasure(true);
			this.temperature.setValue(97.6f);
		}
		else {
			this.temperature.setEnglishMeasure(false);
			this.temperature.setValue(36.5f);
		}
	}
	
	/**
	 * Hides non-positive values, so callers see null rather than a zero reading, while the field
	 * itself still holds the object.
	 */
	public TemperatureMeasure getTemperature() {
		if (this.temperature != null && this.temperature.getValue() <= 0) {
			return null;
		}
		return temperature;
	}

	public void setTemperature(TemperatureMeasure temperature) {
		if (temperature != null) {
			this.temperature = new TemperatureMeasure(temperature);
		}
		else {
			this.temperature = null;
		}
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.ActivityTypeTemperature;
	}

	@Override
	public String toReviewString(Context context) {
		// Prefixes the localized label and formats the value in the configured unit, so a stored
		// Celsius 36.5 shows as 97.7 with the Fahrenheit label when the setting is Fahrenheit.
		if (this.getTemperature() != null) {
			String result = context.getString(R.string.Temperature) + " "
					+ this.getTemperature().getValueStringOnSetting(context);
			return result;
		}
		return "";
	}

	@Override
	public boolean isValid() {

		if (super.isValid() == false) {
			return false;
		}
		if (this.getTemperature() != null) {
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	public void putValues(ContentValues values) {
		super.putValues(values);
		
		// With no reading, a zero value and the Fahrenheit flag are written; that zero is what the
		// cursor constructor later reads as absent.
		if (this.getTemperature() != null) {
			values.put("Temp", this.temperature.getValue());
			if (this.temperature.isEnglishMeasure()) {
				values.put("IsEnglishScale", 1);
			}
			else {
				values.put("IsEnglishScale", 0);
			}
		}
		else {
			values.put("Temp", 0.0);
			values.put("IsEnglishScale", 1);
		}
	}

	// implementing ChartViewDataInterface
	@Override
	public Date getDay() {
		return this.getTime();
	}
	@Override
	public float getData(Context context) {
		// Converted to the configured unit, so a chart plots one scale even when readings were
		// entered in different units.
		return this.temperature.getValueOnSetting(context);
	}
	@Override
	public float getStatData(Context context) {
		return this.getData(context);
	}

	@Override
	public boolean hasChanges(BCObject object) {
		if (super.hasChanges(object)) {
			return true;
		}
		if (object instanceof Temperature == false) {
			return true;
		}
		Temperature t = (Temperature)object;
		if ((this.temperature == null && t.getTemperature() != null) ||
			(this.temperature != null && t.getTemperature() == null)) {
			return true;
		}
		if (this.temperature != null && t.getTemperature() != null) {
			if (this.temperature.equals(t.getTemperature()) == false) {
				return true;
			}
		}
		return false;
	}

	// implementing ChartViewDataInterface
	@Override
	public int getQueryIndex() {
		// Always 0, and the setter ignores its argument, so no query index is kept.
		return 0;
	}
	
	@Override
	public void setQueryIndex(int index) {
	}
}
