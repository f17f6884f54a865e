/*
 * Sets weight, length and temperature to metric in the shared Configuration. It then records a
 * growth entry and a temperature entry through their screens under the other menu. It checks the
 * weight unit label on screen, the stored values, that an untouched head field leaves head null,
 * and that the stored weight is metric.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Growth;
import com.pelromex.babytracker_android.data_objects.Temperature;
import com.pelromex.babytracker_android.utility.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InputGrowthActivity4Test extends LoggingScreenTestBase {

    @Test
    public void growthAndTemperatureAreSavedInMetricUnits() throws Exception {
        Configuration configuration = SingletoneHolder.getInstance(app).getConfiguration();
        // These settings are made before any screen opens, so the unit label and measures checked
        // below reflect them.
        configuration.setUsesEnglishWeightMeasure(false);
        configuration.setUsesEnglishLengthMeasure(false);
        configuration.setUsesEnglishTemperatureMeasure(false);
        click(R.id.main_other);
        click(R.id.other_button_group_growth);
        waitForScreen(InputGrowthActivity4.class);
        // Compares the weight unit label with that string resource, so the metric choice above
        // must show on screen.
        assertEquals(app.getString(R.string.kg_ebe86682666f2ab3da0843ed3097e4b3), ((TextView) main.findViewById(R.id.growth_weight_unit)).getText().toString());
        type(R.id.growth_weight, "4.2");
        type(R.id.growth_length, "55");
        saveAndReturnHome();

        ArrayList<com.pelromex.babytracker_android.data_objects.Activity> saved = saved(ActivityType.ActivityTypeGrowth);
        assertEquals(1, saved.size());
        Growth growth = (Growth) saved.get(0);
        assertEquals(4.2f, growth.getWeight().getValue(), 0.01f);
        assertEquals(55f, growth.getLength().getValue(), 0.01f);
        // No head value is typed, so head must stay null rather than become zero.
        assertNull(growth.getHead());
        assertFalse(growth.getWeight().isEnglishMeasure());

        // A second entry in the same test reaches the temperature screen the same way. It is
        // counted under its own type, so the growth entry does not affect its count.
        click(R.id.main_other);
        click(R.id.other_button_group_temperature);
        waitForScreen(InputTemperatureActivity4.class);
        type(R.id.temperature_value, "37.8");
        type(R.id.input_note, "after vaccine");
        saveAndReturnHome();

        saved = saved(ActivityType.ActivityTypeTemperature);
        assertEquals(1, saved.size());
        assertEquals(37.8f, ((Temperature) saved.get(0)).getTemperature().getValue(), 0.01f);
        assertEquals("after vaccine", saved.get(0).getNote());
    }
}
