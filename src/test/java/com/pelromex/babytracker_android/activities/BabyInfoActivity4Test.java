/*
 * Each test starts from StartTestSupport.start with no baby saved, so the launch lands on
 * BabyInfoActivity4. The first test fills in name, gender, birth day and birth time, then taps OK.
 * It checks the home screen, its empty-state tips, and the single baby read back from
 * BTDatabaseService. The second test enters only a due day and checks that this value becomes the
 * saved birth day.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.BabyHolder;
import com.pelromex.babytracker_android.database.BTDatabaseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

/**
 * With no baby yet the home sends the user to BabyInfoActivity4; the baby entered there is saved
 * and shown on the home screen, whose rows tell what a tap on them adds.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyInfoActivity4Test {

    /**
     * Assigned fresh before every test, and later queried to read back what the screen saved.
     */
    private BTDatabaseService db;

    @Before
    public void setUp() throws Exception {
        db = StartTestSupport.start();
    }

    @Test
    public void firstBabyIsAddedThroughTheForcedBabyInfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity4 main = StartTestSupport.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        StartTestSupport.waitUntil("the baby info input", () -> StartTestSupport.shown(main) instanceof BabyInfoActivity4);
        BabyInfoActivity4 info = (BabyInfoActivity4) StartTestSupport.shown(main);
        // The input must be in its forced mode when it is reached from a launch with no baby
        // saved.
        assertTrue(info.forceAdd);

        ((EditText) main.findViewById(R.id.baby_info_name)).setText("Noa");
        ((RadioGroup) main.findViewById(R.id.baby_info_gender)).check(R.id.baby_info_girl);
        // Ten days back is 10 × 24 × 3600 × 1000 = 864,000,000 ms. The L suffix makes the whole
        // product long.
        Date born = new Date(System.currentTimeMillis() - 10L * 24 * 3600 * 1000);
        // What the day and time wheels hand back; the birth date needs both.
        info.setNewDate(born, BabyInfoActivity4.BirthDayTag);
        info.setNewDate(born, BabyInfoActivity4.BirthTimeTag);
        main.findViewById(R.id.baby_info_ok).performClick();

        // The fragment type alone could match before the name view is filled, so the name text is
        // part of the condition.
        StartTestSupport.waitUntil("home with the new baby", () -> {
            TextView name = main.findViewById(R.id.main_name);
            return StartTestSupport.shown(main) instanceof HomeActivity4 && name != null && "Noa".equals(name.getText().toString());
        });
        // With nothing logged yet each row of the home says what a tap on it adds.
        int[] tips = {R.id.main_feed_tips, R.id.main_diaper_tips, R.id.main_sleep_tips, R.id.main_pump_tips, R.id.main_other_tips};
        int[] words = {R.string.add_feeding_record, R.string.add_diaper_change_record_ce73274ee0f1b4120c36f0172f9f4213,
                R.string.add_sleep_record, R.string.add_pumping_record, R.string.add_other_activity_record};
        // tips and words are parallel arrays: the i-th tip view must be visible and show the i-th
        // string.
        for (int i = 0; i < tips.length; i++) {
            TextView tip = main.findViewById(tips[i]);
            assertEquals(View.VISIBLE, tip.getVisibility());
            assertEquals(app.getString(words[i]), tip.getText().toString());
        }
        // StartTestSupport.call waits for the callback-style query to answer. Its resultValue here
        // is the list of baby holders.
        ArrayList<BabyHolder> babies = (ArrayList<BabyHolder>) StartTestSupport.call(cb -> db.getAllBabyIncludeHideAsync(true, cb, null)).resultValue;
        assertEquals(1, babies.size());
        Baby saved = babies.get(0).getBaby();
        assertEquals("Noa", saved.getName());
        // The girl chosen on the form must be stored with gender false.
        assertEquals(false, saved.isGender());
    }

    @Test
    public void aBabyWithOnlyADueDayIsAsOldAsThatDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity4 main = StartTestSupport.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        StartTestSupport.waitUntil("the baby info input", () -> StartTestSupport.shown(main) instanceof BabyInfoActivity4);
        BabyInfoActivity4 info = (BabyInfoActivity4) StartTestSupport.shown(main);
        ((EditText) main.findViewById(R.id.baby_info_name)).setText("Noa");
        ((RadioGroup) main.findViewById(R.id.baby_info_gender)).check(R.id.baby_info_girl);
        Date due = new Date(System.currentTimeMillis() - 10L * 24 * 3600 * 1000);
        // Only the due day is set; no birth day or birth time is given.
        info.setNewDate(due, BabyInfoActivity4.DueDayTag);
        main.findViewById(R.id.baby_info_ok).performClick();
        StartTestSupport.waitUntil("home", () -> StartTestSupport.shown(main) instanceof HomeActivity4);

        ArrayList<BabyHolder> babies = (ArrayList<BabyHolder>) StartTestSupport.call(cb -> db.getAllBabyIncludeHideAsync(true, cb, null)).resultValue;
        // The stored birth day must equal the due date to the millisecond, so the due day is taken
        // over unchanged.
        assertEquals(due, babies.get(0).getBaby().getBirthDay());
    }
}
