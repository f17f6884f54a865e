/*
 * Tests the supplement screen, which openSupplement reaches through the feed menu. One test picks
 * a listed supplement and checks the stored amount is metric. Another combines a picked Vitamins
 * entry with a free-text Rice water entry, checks the home feed detail and the entry times, then
 * reopens the entry from the openReview list with both amounts filled. The last test refuses
 * saving with nothing chosen. Selection happens in SupplementSelectionActivity4, where adapter
 * positions sit one above the selection list indices.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.SelectionAdapter4;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.EditableSelection;
import com.pelromex.babytracker_android.data_objects.OtherFeed;
import com.pelromex.babytracker_android.data_objects.ReviewData4;
import com.pelromex.babytracker_android.data_objects.Supplements4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class InputSupplementActivity4Test extends LoggingScreenTestBase {

    private void openSupplement() throws Exception {
        click(R.id.main_feed);
        click(R.id.feed_button_other);
        waitForScreen(InputSupplementActivity4.class);
    }

    @Test
    public void supplementPickedFromItsListIsSavedInMillilitres() throws Exception {
        openSupplement();
        // supplement_type_0 opens the picker for the first supplement slot, whose amount goes in
        // supplement_amount_0.
        click(R.id.supplement_type_0);
        SupplementSelectionActivity4 list = waitForScreen(SupplementSelectionActivity4.class);
        SelectionAdapter4 adapter = (SelectionAdapter4) ((RecyclerView) main.findViewById(R.id.selection_list)).getAdapter();
        waitUntil(() -> adapter.getSelectionList() != null && !adapter.getSelectionList().isEmpty());
        // Row 1 of the list, below the free-text row, reports its position to the screen.
        EditableSelection picked = adapter.getSelectionList().get(0).getSelection();
        list.itemSelected(1);
        click(R.id.input_ok);
        waitForScreen(InputSupplementActivity4.class);
        type(R.id.supplement_amount_0, "15");
        type(R.id.input_note, "with lunch");
        saveAndReturnHome();

        ArrayList<com.pelromex.babytracker_android.data_objects.Activity> saved = saved(ActivityType.ActivityTypeOtherFeed);
        assertEquals(1, saved.size());
        OtherFeed feed = (OtherFeed) saved.get(0);
        assertEquals(picked.getObjectID(), feed.getFeedType().getObjectID());
        assertEquals(15f, feed.getAmount().getValue(), 0.01f);
        // No unit setting is changed in this test, so the stored amount must be metric.
        assertFalse(feed.getAmount().isEnglishMeasure());
        assertEquals("with lunch", feed.getNote());
    }

    @Test
    public void pickedAndTypedSupplementsBothShowAsTheLastFeed() throws Exception {
        openSupplement();
        // The user sets the time ten minutes back, as the date and time pickers do.
        InputSupplementActivity4 screen = (InputSupplementActivity4) main.getSupportFragmentManager().findFragmentById(R.id.main_container4);
        Date start = new Date(System.currentTimeMillis() - 10 * 60 * 1000);
        screen.setNewDate(start, InputBaseActivity4.DayDateWheelTag);
        screen.setNewDate(start, InputBaseActivity4.TimeDateWheelTag);
        click(R.id.supplement_type_0);
        SupplementSelectionActivity4 list = waitForScreen(SupplementSelectionActivity4.class);
        RecyclerView rows = main.findViewById(R.id.selection_list);
        SelectionAdapter4 adapter = (SelectionAdapter4) rows.getAdapter();
        waitUntil(() -> adapter.getSelectionList() != null && !adapter.getSelectionList().isEmpty());
        for (int i = 0; i < adapter.getSelectionList().size(); i++) {
            // Selects every entry named Vitamins at position i + 1, because adapter position 0 is
            // the free-text row.
            if (adapter.getSelectionList().get(i).getSelection().getName(app).equals("Vitamins")) list.itemSelected(i + 1);
        }
        ((EditText) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selection_item_others)).setText("Rice water");
        click(R.id.input_ok);
        waitForScreen(InputSupplementActivity4.class);
        // Amount 0 goes to the first slot and amount 1 to the second. The home text below pairs
        // them as Rice water 30 and Vitamins 1.
        type(R.id.supplement_amount_0, "30");
        type(R.id.supplement_amount_1, "1");
        saveAndReturnHome();

        TextView last = main.findViewById(R.id.main_feed_detail);
        waitUntil(() -> last.getText().length() > 0);
        // The home feed detail lists both items in slot order, each followed by its amount.
        assertEquals("Rice water 30 Vitamins 1", last.getText().toString());
        for (com.pelromex.babytracker_android.data_objects.Activity item : saved(ActivityType.ActivityTypeOtherFeed)) {
            // Each stored entry must fall before one minute past the moved start. This shows both
            // kept the time set ten minutes back rather than the save time.
            assertTrue(item.getTime().before(new Date(start.getTime() + 60 * 1000)));
        }

        // The review lists the entry once and opens it with both items for editing.
        ReviewData4 review = openReview();
        RecyclerView reviewList = main.findViewById(R.id.review_list);
        int row = 0;
        while (row < review.size() && !(review.getActivity(row) instanceof Supplements4)) row++;
        assertTrue(row < review.size());
        final int entryRow = row;
        reviewList.scrollToPosition(entryRow);
        waitUntil(() -> reviewList.findViewHolderForAdapterPosition(entryRow) != null);
        // Pressing the row's select button reopens the entry. Both amount fields being filled
        // shows the two items were opened together.
        reviewList.findViewHolderForAdapterPosition(entryRow).itemView.findViewById(R.id.review_cell_select).performClick();
        waitForScreen(InputSupplementActivity4.class);
        assertEquals("30", ((EditText) main.findViewById(R.id.supplement_amount_0)).getText().toString());
        assertEquals("1", ((EditText) main.findViewById(R.id.supplement_amount_1)).getText().toString());
    }

    @Test
    public void entryWithoutSupplementIsRefusedWithItsMessage() throws Exception {
        openSupplement();
        // Nothing is picked or typed before input_ok, so please_select_a_supplement is expected.
        click(R.id.input_ok);
        waitUntil(() -> alertMessage() != null);

        assertEquals(app.getString(R.string.please_select_a_supplement), alertMessage().trim());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container4) instanceof InputSupplementActivity4);
        assertTrue(saved(ActivityType.ActivityTypeOtherFeed).isEmpty());
    }
}
