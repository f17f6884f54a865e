/*
 * Length value in inches or centimetres, chosen per measure, and converted to the unit the app
 * configuration asks for when read or shown. Conversion uses 0.3937 inches per centimetre, and
 * strings are formatted with the default-locale NumberFormat to at most two fraction digits.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;

import java.text.NumberFormat;

public class LengthMeasure extends Measure {
    public LengthMeasure(boolean isEnglishMeasure) {
        this.setEnglishMeasure(isEnglishMeasure);
    }

    /**
     * A null source yields 0 in English units instead of leaving the fields unset.
     */
    public LengthMeasure(LengthMeasure other) {
        super(other);
        if(other == null) {
            this.setEnglishMeasure(true);
            this.setValue(0);
        }
    }

    /**
     * Converts only when the stored and display units differ; e.g. 50 cm shown in inches gives 50
     * × 0.3937 = 19.685, and 10 inches shown metric gives 10 / 0.3937 ≈ 25.4.
     */
    public float getValueOnSetting(Context c) {
        boolean isEnglishDisplay = SingletoneHolder.getInstance(c).getConfiguration().isUsesEnglishLengthMeasure();
        if (isEnglishDisplay) {
            if(this.isEnglishMeasure()) {
                return this.getValue();
            } else {
                return this.getValue() * 0.3937f;
            }
        } else {
            if (this.isEnglishMeasure()) {
                return this.getValue() / 0.3937f;
            } else {
                return this.getValue();
            }
        }
    }

    /**
     * Returns centimetres whatever the display setting.
     */
    public float getValueOnInternational() {
        if (this.isEnglishMeasure()) {
            return this.getValue() / 0.3937f;
        } else {
            return this.getValue();
        }
    }

    /**
     * Uses the stored unit, not the display setting.
     */
    public String getValueString(Context c) {
        String s = "";

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        if (this.isEnglishMeasure()) {

            s = String.format(c.getString(R.string.xinches), nf.format(this.getValue()));
        } else {
            s = String.format(c.getString(R.string.cm), nf.format(this.getValue()));
        }

        return s;
    }

    /**
     * Picks the unit label from the same setting that getValueOnSetting converts to, so the number
     * and the label agree.
     */
    public String getValueStringOnSetting(Context c) {
        boolean isEnglishDisplay = SingletoneHolder.getInstance(c).getConfiguration().isUsesEnglishLengthMeasure();

        String v = "";
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        if (isEnglishDisplay) {
            v = String.format(c.getString(R.string.xinches), nf.format(this.getValueOnSetting(c)));
        } else {
            v = String.format(c.getString(R.string.cm), nf.format(this.getValueOnSetting(c)));
        }

        return v;
    }

    public String getShortValueStringOnSetting(Context c) {
        return this.getValueStringOnSetting(c);
    }

    public String getValueStringOnSettingNoUnit(Context c) {
        String v = "";

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        v = nf.format(this.getValueOnSetting(c));

        return v;
    }

}
