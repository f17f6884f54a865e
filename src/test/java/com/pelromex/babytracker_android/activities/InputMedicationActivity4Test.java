/*
 * Robolectric tests of the medication entry screen and the selection list and edit screens it
 * opens, driven from home through LoggingScreenTestBase's helpers (click, type, waitForScreen,
 * call, saved). Selections are saved through the service before the list opens so the list loads
 * them. Saved entries are then read back by activity type, and stored selections through the
 * service, to check what each screen wrote.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.EditableSelectionHolder;
import com.pelromex.babytracker_android.data_objects.Medication;
import com.pelromex.babytracker_android.data_objects.MedicationSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InputMedicationActivity4Test extends LoggingScreenTestBase {

    /**
     * Goes home → other → medication → the medication field, which opens the picker.
     */
    private MedicationSelectionActivity4 openPicker() throws Exception {
        click(R.id.main_other);
        click(R.id.other_button_group_medication);
        waitForScreen(InputMedicationActivity4.class);
        click(R.id.medicine_type);
        MedicationSelectionActivity4 list = waitForScreen(MedicationSelectionActivity4.class);
        // A non-null selection list means the adapter has loaded. The list may still be empty.
        waitUntil(() -> list.adapter.getSelectionList() != null);
        return list;
    }

    /** Saves Ibuprofen, 2.5 ml a time, and opens the list with its row shown. */
    private MedicationSelectionActivity4 openPickerOnIbuprofen(MedicationSelection med) throws Exception {
        med.setName("Ibuprofen");
        med.setUnit("ml");
        med.setAmountPerTime(2.5f);
        // Saved before openPicker so the list loads it on opening.
        assertEquals(0, call(cb -> service.saveMedicineSelectionAsync(med, cb, null)).resultCode);
        MedicationSelectionActivity4 list = openPicker();
        // Row 0 only has a holder once the list has drawn it.
        waitUntil(() -> list.rv.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    @Test
    public void medicationPickedFromItsListIsSavedWithDoseAndNote() throws Exception {
        MedicationSelection med = new MedicationSelection();
        MedicationSelectionActivity4 list = openPickerOnIbuprofen(med);
        // The row's select button, as the user taps it.
        RecyclerView.ViewHolder row = list.rv.findViewHolderForAdapterPosition(0);
        row.itemView.findViewById(R.id.selection_select).performClick();
        // Confirming the picker returns to the input screen, which the next line waits for.
        click(R.id.input_ok);
        waitForScreen(InputMedicationActivity4.class);
        type(R.id.medicine_amount, "3");
        type(R.id.input_note, "fever");
        saveAndReturnHome();

        ArrayList<com.pelromex.babytracker_android.data_objects.Activity> saved = saved(ActivityType.ActivityTypeMedicine);
        assertEquals(1, saved.size());
        Medication medication = (Medication) saved.get(0);
        // Comparing object IDs shows that the entry refers to the picked selection rather than a
        // copy with another ID.
        assertEquals(med.getObjectID(), medication.getMedicationSelection().getObjectID());
        // The typed 3 is stored instead of the selection's 2.5 per time.
        assertEquals(3f, medication.getAmount(), 0.01f);
        assertEquals("fever", medication.getNote());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void medicationAddedInTheEditScreenIsStoredAndListed() throws Exception {
        openPicker();
        click(R.id.selection_add);
        waitForScreen(MedicationSelectionEditActivity4.class);
        type(R.id.selection_name, "Paracetamol");
        type(R.id.selection_desc, "for pain");
        type(R.id.selection_amount, "5");
        type(R.id.selection_unit, "ml");
        type(R.id.selection_interval, "1.5");
        click(R.id.input_ok);
        MedicationSelectionActivity4 list = waitForScreen(MedicationSelectionActivity4.class);
        waitUntil(() -> list.adapter.getSelectionList() != null && list.adapter.getSelectionList().size() == 1);

        // resultValue is untyped, so the unchecked cast is suppressed on the method.
        ArrayList<EditableSelectionHolder> stored = (ArrayList<EditableSelectionHolder>)
                call(cb -> service.getAllMedicineSelectionIncludeHideAsync(false, cb, null)).resultValue;
        assertEquals(1, stored.size());
        MedicationSelection sel = (MedicationSelection) stored.get(0).getSelection();
        // The name and description getters take a context, so they are read with the app.
        assertEquals("Paracetamol", sel.getName(app));
        assertEquals("for pain", sel.getDesc(app));
        assertEquals(5f, sel.getAmountPerTime(), 0.01f);
        assertEquals("ml", sel.getUnit());
        // The interval typed as 1.5 is stored as 90, which is 1.5 × 60.
        assertEquals(90, sel.getInterval());
        waitUntil(() -> list.rv.findViewHolderForAdapterPosition(0) != null);
        android.widget.TextView name = list.rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selection_name);
        // The new selection is shown in the list as well as stored.
        assertEquals("Paracetamol", name.getText().toString());
    }

    @Test
    public void editsOfAMedicationStayOnScreenAcrossAPauseAndResume() throws Exception {
        MedicationSelectionActivity4 list = openPickerOnIbuprofen(new MedicationSelection());
        // The row's edit button, as the user taps it.
        list.rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selection_edit).performClick();
        MedicationSelectionEditActivity4 edit = waitForScreen(MedicationSelectionEditActivity4.class);
        type(R.id.selection_name, "Ibuprofen forte");
        // The user switches to another app and back: the screen pauses and resumes.
        main.getSupportFragmentManager().beginTransaction().setMaxLifecycle(edit, Lifecycle.State.STARTED).commitNow();
        main.getSupportFragmentManager().beginTransaction().setMaxLifecycle(edit, Lifecycle.State.RESUMED).commitNow();

        // The field is read after the resume, so a reset on resume would show "Ibuprofen" again.
        assertEquals("Ibuprofen forte", ((EditText) main.findViewById(R.id.selection_name)).getText().toString());
    }

    @Test
    public void medicationWithNoUnitIsUnchangedAgainstItsCopy() {
        MedicationSelection med = new MedicationSelection();
        med.setName("Vitamin D");
        // Only the name is set, so the unit is unset in both the original and its copy.
        assertFalse(med.hasChanges(new MedicationSelection(med)));
    }

    @Test
    public void savingWithoutAMedicationIsRefused() throws Exception {
        click(R.id.main_other);
        click(R.id.other_button_group_medication);
        waitForScreen(InputMedicationActivity4.class);
        // An amount is typed but no medication is picked.
        type(R.id.medicine_amount, "2");
        click(R.id.input_ok);
        waitUntil(() -> alertMessage() != null);

        assertEquals(app.getString(R.string.please_select_a_medication), alertMessage().trim());
        // The input screen stays in the main container, and no medicine entry is saved.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container4) instanceof InputMedicationActivity4);
        assertTrue(saved(ActivityType.ActivityTypeMedicine).isEmpty());
    }
}
