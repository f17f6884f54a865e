/*
 * Sets a sleep start two hours back and a wake-up ninety minutes later through the screen's wheel
 * tags. It then saves and checks the stored start and duration.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Sleep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class InputSleepActivity4Test extends LoggingScreenTestBase {

    @Test
    public void sleepStartAndWakeUpAreSavedAsTimeAndDuration() throws Exception {
        click(R.id.main_sleep);
        InputSleepActivity4 screen = waitForScreen(InputSleepActivity4.class);
        // Start two hours back and wake-up 90 minutes later, as the pickers hand them over.
        Date start = new Date((System.currentTimeMillis() / 60000 - 120) * 60000);
        screen.setNewDate(start, InputBaseActivity4.DayDateWheelTag);
        screen.setNewDate(start, InputBaseActivity4.TimeDateWheelTag);
        screen.setNewDate(new Date(start.getTime() + 90 * 60000), InputSleepActivity4.WakeupTimeWheelTag);
        saveAndReturnHome();

        ArrayList<com.pelromex.babytracker_android.data_objects.Activity> saved = saved(ActivityType.ActivityTypeSleep);
        assertEquals(1, saved.size());
        // The comparison is in whole minutes, so stored seconds cannot make it fail.
        assertEquals(start.getTime() / 60000, saved.get(0).getTime().getTime() / 60000);
        assertEquals(90, ((Sleep) saved.get(0)).getDuration());
    }
}
