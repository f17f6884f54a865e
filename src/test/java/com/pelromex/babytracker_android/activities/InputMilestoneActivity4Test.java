/*
 * Opens the milestone screen from the other menu and chooses the first stored milestone in its
 * picker. It then adds a note and saves. Finally it checks that the stored milestone points to the
 * picked type by object ID and keeps the note.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.SelectionAdapter4;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.EditableSelection;
import com.pelromex.babytracker_android.data_objects.Milestone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InputMilestoneActivity4Test extends LoggingScreenTestBase {

    @Test
    public void milestonePickedFromItsListIsSaved() throws Exception {
        click(R.id.main_other);
        click(R.id.other_button_group_milestone);
        waitForScreen(InputMilestoneActivity4.class);
        click(R.id.milestone_type);
        MilestoneSelectionActivity4 list = waitForScreen(MilestoneSelectionActivity4.class);
        // The adapter is read from the shown selection_list so the test can wait until it holds
        // rows.
        SelectionAdapter4 adapter = (SelectionAdapter4) ((RecyclerView) main.findViewById(R.id.selection_list)).getAdapter();
        waitUntil(() -> adapter.getSelectionList() != null && !adapter.getSelectionList().isEmpty());
        // Row 1 of the list, below the free-text row, reports its position to the screen.
        EditableSelection picked = adapter.getSelectionList().get(0).getSelection();
        // The picked object comes from list index 0 and is selected as position 1, so these two
        // numbers must stay one apart.
        list.itemSelected(1);
        click(R.id.input_ok);
        waitForScreen(InputMilestoneActivity4.class);
        type(R.id.input_note, "on the mat");
        saveAndReturnHome();

        ArrayList<com.pelromex.babytracker_android.data_objects.Activity> saved = saved(ActivityType.ActivityTypeMilestone);
        assertEquals(1, saved.size());
        // Compared by object ID, because the stored milestone is read back separately from the
        // picked one.
        assertEquals(picked.getObjectID(), ((Milestone) saved.get(0)).getMilestoneType().getObjectID());
        assertEquals("on the mat", saved.get(0).getNote());
    }
}
