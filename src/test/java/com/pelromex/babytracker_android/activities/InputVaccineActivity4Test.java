/*
 * Drives the vaccine logging path as a user would: home's other-button group opens the vaccine
 * screen, its type field opens the vaccine list, a row is chosen, and OK brings the vaccine screen
 * back for a note before saving. The saved entry is then read through the base class and compared
 * with the chosen row.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.EditableSelection;
import com.pelromex.babytracker_android.data_objects.Vaccine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InputVaccineActivity4Test extends LoggingScreenTestBase {

    @Test
    public void vaccinePickedFromItsListIsSaved() throws Exception {
        click(R.id.main_other);
        click(R.id.other_button_group_vaccine);
        waitForScreen(InputVaccineActivity4.class);
        click(R.id.vaccine_type);
        VaccineSelectionActivity4 list = waitForScreen(VaccineSelectionActivity4.class);
        // The rows arrive asynchronously, so get(1) only works once the adapter holds a list.
        waitUntil(() -> list.adapter.getSelectionList() != null);
        // The row's select button reports its position to the screen.
        EditableSelection picked = list.adapter.getSelectionList().get(1).getSelection();
        list.itemSelected(1);
        click(R.id.input_ok);
        waitForScreen(InputVaccineActivity4.class);
        type(R.id.input_note, "left leg");
        saveAndReturnHome();

        ArrayList<com.pelromex.babytracker_android.data_objects.Activity> saved = saved(ActivityType.ActivityTypeVaccine);
        // Exactly one vaccine must exist since yesterday, and the matching object ID ties its
        // stored type to row 1.
        assertEquals(1, saved.size());
        assertEquals(picked.getObjectID(), ((Vaccine) saved.get(0)).getVaccineType().getObjectID());
        assertEquals("left leg", saved.get(0).getNote());
    }
}
