/*
 * Tests the pumping screen opened from home. The cases are a timed session in English volume, the
 * manual-entry switch hiding once a side starts, and the inventory screen setting the milk stock.
 * The timed test moves the start ten minutes back, runs left, right and left again, stops, and
 * types the amounts. It then checks the stored pump and its totals, and confirms the service holds
 * no pump session after saving.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Pump;
import com.pelromex.babytracker_android.data_objects.VolumeMeasure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class InputPumpActivity4Test extends LoggingScreenTestBase {

    @Test
    public void timedPumpingIsSavedInOuncesAndClosesTheSession() throws Exception {
        // English volume is switched on before the screen opens, so the stored amounts are
        // expected in English measure.
        SingletoneHolder.getInstance(app).getConfiguration().setUsesEnglishVolumeMeasure(true);
        click(R.id.main_pump);
        InputPumpActivity4 screen = waitForScreen(InputPumpActivity4.class);

        Date start = new Date(System.currentTimeMillis() - 10 * 60 * 1000);
        screen.setNewDate(start, InputBaseActivity4.DayDateWheelTag);
        screen.setNewDate(start, InputBaseActivity4.TimeDateWheelTag);
        click(R.id.pump_mode_timer_left);
        click(R.id.pump_mode_timer_right);
        // The timer runs left, right, then left again before stop, and the left duration still
        // comes out as 10 minutes from the moved start.
        click(R.id.pump_mode_timer_left);
        click(R.id.pump_mode_timer_stop);
        type(R.id.pump_amount_left, "2");
        type(R.id.pump_amount_right, "1.5");
        saveAndReturnHome();

        // Pumping is the mother's, not the baby's, so only the entries that are no inventory
        // adjustment are counted.
        ArrayList<Pump> saved = new ArrayList<>();
        for (com.pelromex.babytracker_android.data_objects.Activity a : saved(ActivityType.ActivityTypePump)) {
            if (!"InventoryAdjustment".equals(((Pump) a).getLabel())) saved.add((Pump) a);
        }
        assertEquals(1, saved.size());
        Pump pump = saved.get(0);
        assertTrue(pump.getTotalAmount().isEnglishMeasure());
        // The total is the sum of the typed sides, 2 + 1.5 = 3.5.
        assertEquals(3.5f, pump.getTotalAmount().getValue(), 0.01f);
        assertEquals(2f, pump.getLeftAmount().getValue(), 0.01f);
        assertEquals(10, pump.getLeftDuration());
        // A null session after saving shows the timer session was closed.
        assertNull(call(cb -> service.getPumpSessionAsync(cb, null)).resultValue);
    }

    @Test
    public void aStartedTimerOffersNoSwitchToManualEntry() throws Exception {
        // Leaving the timer removes its session, so the switch goes once a side has started.
        click(R.id.main_pump);
        waitForScreen(InputPumpActivity4.class);
        click(R.id.pump_mode_timer_left);

        assertEquals(View.GONE, main.findViewById(R.id.pump_mode_switch).getVisibility());
    }

    @Test
    public void inventoryOpenedFromPumpingIsSetToTheEnteredStock() throws Exception {
        click(R.id.main_pump);
        waitForScreen(InputPumpActivity4.class);
        click(R.id.pump_inventory);
        waitForScreen(InventoryActivity4.class);
        type(R.id.input_inventory_inventory, "250");
        click(R.id.input_ok);
        waitForScreen(InputPumpActivity4.class);

        // Reads the stored stock back through the service and compares it in the unit of the
        // current setting, so the 250 typed reads back as 250.
        VolumeMeasure stock = (VolumeMeasure) call(cb -> service.getBreastMilkInvertoryAsync(cb, null)).resultValue;
        assertEquals(250f, stock.getValueOnSetting(app), 0.01f);
    }
}
