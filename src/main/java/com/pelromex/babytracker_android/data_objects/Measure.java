/*
 * Abstract base for measurements that stores a float value with a flag for English or other units,
 * and leaves unit conversion and unit-aware formatting to subclasses through the abstract methods.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import java.text.NumberFormat;
import java.util.Objects;

public abstract class Measure {
    private boolean englishMeasure;
    private float value;

    public boolean isEnglishMeasure() {
        return englishMeasure;
    }

    public void setEnglishMeasure(boolean englishMeasure) {
        this.englishMeasure = englishMeasure;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public abstract float getValueOnSetting (Context context);
    public abstract float getValueOnInternational ();

    public abstract String getValueStringOnSetting (Context context);
    public abstract String getValueString(Context context);
    public abstract String getShortValueStringOnSetting (Context context);
    public abstract String getValueStringOnSettingNoUnit (Context context);
    /**
     * Formats the raw value with the default locale and at most two decimals, with no unit and no
     * conversion; in an English locale 1234.567 gives "1,234.57".
     */
    public String getValueStringNoUnit(){
        NumberFormat temperatureFormat = NumberFormat.getInstance();
        temperatureFormat.setMaximumFractionDigits(2);
        return temperatureFormat.format(getValue());
    }

    public Measure(){

    }

    /**
     * A null source gives value 0 with englishMeasure true, whereas the no-argument constructor
     * leaves englishMeasure false.
     */
    public Measure(Measure measure){
        if (measure != null){
            this.englishMeasure = measure.isEnglishMeasure();
            this.value = measure.getValue();
        } else {
            this.englishMeasure = true;
            this.value = 0;
        }

    }

    /**
     * Requires the same concrete class, so two subclasses holding the same value and flag are not
     * equal; Float.compare makes NaN equal to NaN and 0.0 unequal to -0.0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Measure measure = (Measure) o;
        return englishMeasure == measure.englishMeasure &&
                Float.compare(measure.value, value) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(englishMeasure, value);
    }
}
