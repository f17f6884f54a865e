/*
 * Saves two babies, makes the first one current through the configuration, and launches to a home
 * screen showing Ada. The test then asks the main activity for the baby-select action and waits
 * for BabyPickerActivity4's list to fill. It finds Ben's row by its text and taps that row's
 * button. Home must then show Ben, and the configuration must hold Ben's object id.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.database.BTDatabaseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Switching babies: the baby picker opened from the home lists both babies, and picking one makes
 * it the current baby shown on the home.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyPickerActivity4Test {

    private BTDatabaseService db;

    @Before
    public void setUp() throws Exception {
        db = StartTestSupport.start();
    }

    /**
     * Returns null while home's name view is not in the hierarchy, so the waits can poll it before
     * home exists.
     */
    private static String shownName(MainActivity4 main) {
        TextView name = main.findViewById(R.id.main_name);
        return name == null ? null : name.getText().toString();
    }

    @Test
    public void pickingTheOtherBabySwitchesHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Baby first = StartTestSupport.saveBaby(db, "Ada");
        Baby second = StartTestSupport.saveBaby(db, "Ben");
        // Set before the launch, so it decides which of the two babies home opens on.
        SingletoneHolder.getInstance(app).getConfiguration().setCurrentBabyID(first.getObjectID());
        MainActivity4 main = StartTestSupport.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        StartTestSupport.waitUntil("Ada on home", () -> "Ada".equals(shownName(main)));

        // What a tap on the baby picture asks for.
        main.onMainActions(MainActions.MainActionsType.MainActionsTypeBabySelect, null);
        // Three items means two baby cells plus the add cell. Requiring three laid-out children as
        // well ensures that getChildAt below finds real rows.
        StartTestSupport.waitUntil("the picker with both babies and the add cell", () -> {
            RecyclerView list = main.findViewById(R.id.baby_select_list);
            return StartTestSupport.shown(main) instanceof BabyPickerActivity4 && list != null
                    && list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3;
        });
        RecyclerView list = main.findViewById(R.id.baby_select_list);
        int benRow = -1;
        // Only the first two children are searched, since the add cell is taken to be the third.
        // If Ben is never found, benRow stays -1, getChildAt returns null, and the click line
        // fails with a NullPointerException.
        for (int i = 0; i < 2; i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.baby_select_cell_name);
            if ("Ben".equals(name.getText().toString())) benRow = i;
        }
        list.getChildAt(benRow).findViewById(R.id.baby_select_cell_button).performClick();

        StartTestSupport.waitUntil("Ben on home", () -> StartTestSupport.shown(main) instanceof HomeActivity4 && "Ben".equals(shownName(main)));
        // The configuration must have switched to Ben's id, not merely the text on home.
        assertEquals(second.getObjectID(), SingletoneHolder.getInstance(app).getConfiguration().getCurrentBabyID());
    }
}
