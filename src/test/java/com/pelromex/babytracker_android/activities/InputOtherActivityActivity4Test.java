/*
 * Tests the other-activity screen reached through openOther. An activity picked from its list is
 * saved with a typed duration and note. A timed entry keeps the time its timer was started. An
 * entry with no activity chosen is refused. The picking tests wait for the shown selection_list
 * adapter to load, select position 1, and confirm with input_ok to return to the entry screen.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.SelectionAdapter4;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.EditableSelection;
import com.pelromex.babytracker_android.data_objects.OtherActivity;
import com.pelromex.babytracker_android.data_objects.OtherActivitySession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InputOtherActivityActivity4Test extends LoggingScreenTestBase {

    private void openOther() throws Exception {
        click(R.id.main_other);
        click(R.id.other_button_group_other);
        waitForScreen(InputOtherActivityActivity4.class);
    }

    @Test
    public void activityPickedFromItsListIsSavedWithDuration() throws Exception {
        openOther();
        click(R.id.other_activity_type);
        OtherActivitySelectionActivity4 list = waitForScreen(OtherActivitySelectionActivity4.class);
        SelectionAdapter4 adapter = (SelectionAdapter4) ((RecyclerView) main.findViewById(R.id.selection_list)).getAdapter();
        waitUntil(() -> adapter.getSelectionList() != null && !adapter.getSelectionList().isEmpty());
        // Row 1 of the list, below the free-text row, is the first entry.
        EditableSelection picked = adapter.getSelectionList().get(0).getSelection();
        // List index 0 is selected as position 1, so the object ID compared below is the one that
        // was chosen.
        list.itemSelected(1);
        click(R.id.input_ok);
        waitForScreen(InputOtherActivityActivity4.class);
        type(R.id.other_activity_detail_duration, "25");
        type(R.id.input_note, "in the park");
        saveAndReturnHome();

        ArrayList<com.pelromex.babytracker_android.data_objects.Activity> saved = saved(ActivityType.ActivityTypeOtherActivity);
        assertEquals(1, saved.size());
        OtherActivity other = (OtherActivity) saved.get(0);
        // getDesc holds the chosen activity, and it must match the picked entry by object ID.
        assertEquals(picked.getObjectID(), other.getDesc().getObjectID());
        // The typed 25 is stored as the duration unchanged.
        assertEquals(25, other.getDuration());
        assertEquals("in the park", other.getNote());
    }

    @Test
    public void timedActivityKeepsTheTimeItWasStarted() throws Exception {
        openOther();
        click(R.id.other_activity_type);
        OtherActivitySelectionActivity4 list = waitForScreen(OtherActivitySelectionActivity4.class);
        SelectionAdapter4 adapter = (SelectionAdapter4) ((RecyclerView) main.findViewById(R.id.selection_list)).getAdapter();
        waitUntil(() -> adapter.getSelectionList() != null && !adapter.getSelectionList().isEmpty());
        list.itemSelected(1);
        click(R.id.input_ok);
        InputOtherActivityActivity4 screen = waitForScreen(InputOtherActivityActivity4.class);
        click(R.id.other_activity_mode_switch);
        // Flipping the mode switch must turn the screen's activity into an OtherActivitySession
        // before the start button is pressed.
        waitUntil(() -> screen.activity instanceof OtherActivitySession);
        click(R.id.other_activity_time_start);
        // The clock is read after the first press, so a start recorded by that press is at or
        // before this value.
        long started = System.currentTimeMillis();
        // Sleeping over a second before the second press separates it from the start. A saved time
        // taken at the stop would therefore be later than started.
        Thread.sleep(1100);
        click(R.id.other_activity_time_start);
        saveAndReturnHome();

        OtherActivity other = (OtherActivity) saved(ActivityType.ActivityTypeOtherActivity).get(0);
        // The saved time must not be later than started, which holds only if the press that began
        // the timer set it.
        assertTrue(other.getTime().getTime() <= started);
    }

    @Test
    public void entryWithoutActivityIsRefusedWithItsMessage() throws Exception {
        openOther();
        type(R.id.other_activity_detail_duration, "10");
        click(R.id.input_ok);
        waitUntil(() -> alertMessage() != null);

        assertEquals(app.getString(R.string.please_select_an_activity), alertMessage().trim());
        // The refusal keeps the entry screen in main_container4 and stores nothing.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container4) instanceof InputOtherActivityActivity4);
        assertTrue(saved(ActivityType.ActivityTypeOtherActivity).isEmpty());
    }
}
