/*
 * Drives the diaper entry screen from home using the base class helpers. It checks the labels of
 * the diaper_state radio group and picks the dirty option. It then types a note, saves, and reads
 * the stored diaper activities back to confirm there is exactly one entry with the expected status
 * and note.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Diaper;
import com.pelromex.babytracker_android.data_objects.DiaperStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InputDiaperActivity4Test extends LoggingScreenTestBase {

    @Test
    public void dirtyDiaperWithNoteIsSaved() throws Exception {
        click(R.id.main_diaper);
        waitForScreen(InputDiaperActivity4.class);
        RadioGroup choices = main.findViewById(R.id.diaper_state);
        StringBuilder words = new StringBuilder();
        // Joins every child label with a trailing space. Four buttons therefore give the exact
        // string compared below, trailing space included, and a reordered or added button fails
        // the check.
        for (int i = 0; i < choices.getChildCount(); i++) words.append(((RadioButton) choices.getChildAt(i)).getText()).append(' ');
        assertEquals("Wet Dirty Mixed Dry ", words.toString());
        click(R.id.diaper_dirty);
        type(R.id.input_note, "green");
        saveAndReturnHome();

        ArrayList<com.pelromex.babytracker_android.data_objects.Activity> saved = saved(ActivityType.ActivityTypeDiaper);
        assertEquals(1, saved.size());
        assertEquals(DiaperStatus.DiaperStatusPoopy, ((Diaper) saved.get(0)).getStatus());
        assertEquals("green", saved.get(0).getNote());
    }
}
