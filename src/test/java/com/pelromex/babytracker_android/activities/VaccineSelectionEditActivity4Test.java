/*
 * Checks the vaccine edit screen reached from the vaccine picker on the input-vaccine screen,
 * using the screen helpers of LoggingScreenTestBase. openEditFromPicker walks from the home page's
 * other button through the input page and the picker to the edit screen. It returns the picker so
 * a test can watch its list after saving. One test saves a name and description and finds them in
 * the picker and in the database. The other presses OK with an empty name and expects an alert,
 * staying on the edit screen.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.EditableSelectionHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VaccineSelectionEditActivity4Test extends LoggingScreenTestBase {

    /** Opens the edit screen with the vaccine picker's add button. */
    private VaccineSelectionActivity4 openEditFromPicker() throws Exception {
        click(R.id.main_other);
        click(R.id.other_button_group_vaccine);
        waitForScreen(InputVaccineActivity4.class);
        click(R.id.vaccine_type);
        VaccineSelectionActivity4 list = waitForScreen(VaccineSelectionActivity4.class);
        // The add button is pressed only after the picker's list has loaded, so the new entry
        // appears in a list that was already there.
        waitUntil(() -> list.adapter.getSelectionList() != null);
        click(R.id.selection_add);
        waitForScreen(VaccineSelectionEditActivity4.class);
        return list;
    }

    /**
     * True when some entry matches both name and description exactly; a list not yet loaded counts
     * as no match.
     */
    private static boolean has(ArrayList<EditableSelectionHolder> list, String name, String desc) {
        if (list == null) return false;
        for (EditableSelectionHolder h : list) {
            if (name.equals(h.getSelection().getName(null)) && desc.equals(h.getSelection().getDesc(null))) return true;
        }
        return false;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void addedVaccineIsSavedAndListedInThePicker() throws Exception {
        VaccineSelectionActivity4 list = openEditFromPicker();
        type(R.id.selection_name, "BCG");
        type(R.id.selection_desc, "Tuberculosis");
        click(R.id.input_ok);
        waitForScreen(VaccineSelectionActivity4.class);
        // The picker reloads its list after the save, so the wait covers that database round trip.
        waitUntil(() -> has(list.adapter.getSelectionList(), "BCG", "Tuberculosis"));

        // Read back through the database service as well, so the entry is known to be stored and
        // not only shown.
        Object listed = call(cb -> service.getAllVaccineSelectionIncludeHideAsync(false, cb, null)).resultValue;
        assertTrue(has((ArrayList<EditableSelectionHolder>) listed, "BCG", "Tuberculosis"));
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        openEditFromPicker();
        click(R.id.input_ok);
        waitUntil(() -> alertMessage() != null);
        // The message is compared after trimming, so surrounding whitespace in the dialog text
        // does not matter.
        assertEquals(app.getString(R.string.please_enter_a_name), alertMessage().trim());
        // The refusal keeps the edit screen open.
        waitForScreen(VaccineSelectionEditActivity4.class);
    }
}
