/*
 * Checks the breast-milk stock. A timed pump session of 60 ml left and 40 ml right is saved. The
 * inventory screen, reached from the pump screen, must show their sum, 100. Lowering it to 70 must
 * leave a stored total of 70 and exactly one pump adjustment of -30. The review list afterwards
 * must still count only one Pump, the real session.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Pump;
import com.pelromex.babytracker_android.data_objects.ReviewData4;
import com.pelromex.babytracker_android.data_objects.VolumeMeasure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class InventoryActivity4Test extends LoggingScreenTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void pumpedMilkIsShownAndALowerStockIsSavedAsAnAdjustment() throws Exception {
        // 100 ml pumped with the pump screen's timer, as the user does.
        click(R.id.main_pump);
        InputPumpActivity4 pump = waitForScreen(InputPumpActivity4.class);
        // Ten minutes before now, 10 * 60 * 1000 = 600,000 ms; both the day wheel and the time
        // wheel are set so the session starts at that moment.
        Date start = new Date(System.currentTimeMillis() - 10 * 60 * 1000);
        pump.setNewDate(start, InputBaseActivity4.DayDateWheelTag);
        pump.setNewDate(start, InputBaseActivity4.TimeDateWheelTag);
        click(R.id.pump_mode_timer_left);
        click(R.id.pump_mode_timer_stop);
        type(R.id.pump_amount_left, "60");
        type(R.id.pump_amount_right, "40");
        saveAndReturnHome();

        click(R.id.main_pump);
        waitForScreen(InputPumpActivity4.class);
        click(R.id.pump_inventory);
        waitForScreen(InventoryActivity4.class);
        EditText stock = main.findViewById(R.id.input_inventory_inventory);
        // The stock is read asynchronously, so the test waits until the field shows 60 + 40; trim
        // ignores padding around the number.
        waitUntil(() -> stock.getText().toString().trim().equals("100"));

        // 30 ml used: the stock is set to 70.
        type(R.id.input_inventory_inventory, "70");
        click(R.id.input_ok);
        waitForScreen(InputPumpActivity4.class);

        VolumeMeasure total = (VolumeMeasure) call(cb -> service.getBreastMilkInvertoryAsync(cb, null)).resultValue;
        assertEquals(70f, total.getValueOnSetting(app), 0.01f);
        ArrayList<Pump> adjustments = (ArrayList<Pump>) call(cb -> service.getAllPumpAdjustmentAsync(cb, null)).resultValue;
        assertEquals(1, adjustments.size());
        // The adjustment is the new stock minus the old one: 70 - 100 = -30.
        assertEquals(-30f, adjustments.get(0).getAmount().getValueOnSetting(app), 0.01f);

        // The day's review lists the pump session, not the correction.
        main.onBackPressed();
        // Back from the pump screen to home, where the review button is.
        waitForHome();
        ReviewData4 review = openReview();
        int pumps = 0;
        for (int i = 0; i < review.size(); i++) {
            if (review.getActivity(i) instanceof Pump) pumps++;
        }
        assertEquals(1, pumps);
    }
}
