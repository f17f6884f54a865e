/*
 * Turns on the default nursing timer in the shared Configuration and opens nursing from the feed
 * menu. It moves the start ten minutes back and runs the left timer, then the right. It checks the
 * session state and the left time shown, stops the timer, and types four right minutes and a note.
 * It then verifies the stored durations, finish side and note.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Nursing;
import com.pelromex.babytracker_android.data_objects.NursingFinishSide;
import com.pelromex.babytracker_android.data_objects.NursingSessionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class InputNursingActivity4Test extends LoggingScreenTestBase {

    @Test
    public void timerKeepsTheLeftMinutesAcrossTheSwitchToTheRight() throws Exception {
        SingletoneHolder.getInstance(app).getConfiguration().setDefaultOnNursingTimer(true);
        click(R.id.main_feed);
        click(R.id.feed_button_nursing);
        InputNursingActivity4 screen = waitForScreen(InputNursingActivity4.class);

        // The user sets the start ten minutes back, as the date and time pickers do.
        Date start = new Date(System.currentTimeMillis() - 10 * 60 * 1000);
        // Both tags receive the same Date, so day and time together place the start ten minutes
        // back.
        screen.setNewDate(start, InputBaseActivity4.DayDateWheelTag);
        screen.setNewDate(start, InputBaseActivity4.TimeDateWheelTag);
        click(R.id.nursing_mode_timer_left);
        click(R.id.nursing_mode_timer_right);
        assertEquals(NursingSessionState.NursingSessionStateRightRunning, screen.session.getState());
        // Comparing only the first five characters ignores whatever follows them. Ten minutes
        // since the moved start shows as 10:00.
        assertEquals("10:00", ((EditText) main.findViewById(R.id.nursing_mode_timer_left_time)).getText().toString().substring(0, 5));
        click(R.id.nursing_mode_timer_stop);
        type(R.id.nursing_mode_timer_right_time, "4");
        type(R.id.input_note, "sleepy");
        saveAndReturnHome();

        ArrayList<com.pelromex.babytracker_android.data_objects.Activity> saved = saved(ActivityType.ActivityTypeNursing);
        assertEquals(1, saved.size());
        Nursing nursing = (Nursing) saved.get(0);
        // The left minutes come from the timer (10) and the right minutes from the typed value
        // (4).
        assertEquals(10, nursing.getLeftDuration());
        assertEquals(4, nursing.getRightDuration());
        assertEquals(NursingFinishSide.NursingFinishSideLeft, nursing.getFinishSide());
        assertEquals("sleepy", nursing.getNote());
    }
}
