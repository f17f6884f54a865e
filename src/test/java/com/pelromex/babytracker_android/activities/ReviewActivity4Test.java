/*
 * Three Robolectric tests. The first saves three entries for a baby, opens the review list from
 * home, edits the diaper through its editor and deletes the sleep, checking both the list and the
 * database. The other two build components of the older review screen directly from a themed
 * context, with no activity. The helpers review, listed, rowOf and entries all read the screen
 * currently shown. They return null, -1 or 0 while the review list is not up, so the waitUntil
 * conditions built on them keep polling instead of throwing.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.HScrollDayPickerView;
import com.pelromex.babytracker_android.component.ReviewItemAdapter;
import com.pelromex.babytracker_android.component.ReviewStatCell;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.Diaper;
import com.pelromex.babytracker_android.data_objects.Nursing;
import com.pelromex.babytracker_android.data_objects.ReviewData4;
import com.pelromex.babytracker_android.data_objects.Sleep;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.utility.BTDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;

/**
 * The review list of today opened from home: a diaper, a sleep and a nursing entry are shown, the
 * diaper is edited through its editor and the sleep is deleted. The older review screen's list
 * heads its rows with the statistics cell.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewActivity4Test {

    /**
     * Milliseconds in an hour, as a long so that products such as 24 * HOUR stay long.
     */
    private static final long HOUR = 3600L * 1000;

    private BTDatabaseService db;
    private MainActivity4 main;

    /**
     * Null whenever another screen, such as the diaper editor, is shown.
     */
    private ReviewActivity4 review() {
        return StartTestSupport.shown(main) instanceof ReviewActivity4 ? (ReviewActivity4) StartTestSupport.shown(main) : null;
    }

    private ReviewData4 listed() {
        RecyclerView list = main.findViewById(R.id.review_list);
        if (review() == null || list == null) return null;
        // The list's adapter is cast to ReviewItemAdapter4 to reach the data behind its rows.
        return ((com.pelromex.babytracker_android.component.ReviewItemAdapter4) list.getAdapter()).getReviewData();
    }

    /** The list row of the first entry of the kind, or -1. */
    private int rowOf(ActivityType type) {
        ReviewData4 data = listed();
        if (data == null) return -1;
        // Rows without an activity are skipped, and the first matching row wins.
        for (int i = 0; i < data.size(); i++) {
            Activity a = data.getActivity(i);
            if (a != null && a.getActivityType() == type) return i;
        }
        return -1;
    }

    private int entries() {
        ReviewData4 data = listed();
        int n = 0;
        // Counts only rows that hold an activity. It gives 0 before the list exists.
        for (int i = 0; data != null && i < data.size(); i++) {
            if (data.getActivity(i) != null) n++;
        }
        return n;
    }

    @Test
    public void dayEntriesAreShownEditedAndDeleted() throws Exception {
        // The service is started here rather than in a setup method, because only this test uses
        // the database.
        db = StartTestSupport.start();
        Baby baby = StartTestSupport.saveBaby(db, "Leo");
        Date now = new Date();
        Diaper diaper = new Diaper(baby);
        // The entries are 3, 2 and 1 hours ago, so the diaper, the sleep and the nursing are
        // seeded in that order.
        diaper.setTime(new Date(now.getTime() - 3 * HOUR));
        assertEquals(0, StartTestSupport.call(cb -> db.saveDiaperAsync(diaper, cb, null)).resultCode);
        Sleep sleep = new Sleep(baby);
        sleep.setTime(new Date(now.getTime() - 2 * HOUR));
        sleep.setDuration(30);
        assertEquals(0, StartTestSupport.call(cb -> db.saveSleepAsync(sleep, cb, null)).resultCode);
        Nursing nursing = new Nursing(baby, 10);
        nursing.setTime(new Date(now.getTime() - HOUR));
        assertEquals(0, StartTestSupport.call(cb -> db.saveNursingAsync(nursing, cb, null)).resultCode);

        Application app = RuntimeEnvironment.getApplication();
        main = StartTestSupport.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        StartTestSupport.waitUntil("home", () -> StartTestSupport.shown(main) instanceof HomeActivity4 && main.findViewById(R.id.main_review) != null);
        // The review button is clicked again on each poll until the review list is shown, and the
        // wait ends only when all 3 entries are listed.
        StartTestSupport.waitUntil("the review list", () -> {
            if (review() == null) {
                main.findViewById(R.id.main_review).performClick();
            }
            return entries() == 3;
        });

        // shown: each entry has its row, drawn by the list
        assertTrue(rowOf(ActivityType.ActivityTypeDiaper) >= 0);
        assertTrue(rowOf(ActivityType.ActivityTypeSleep) >= 0);
        assertTrue(rowOf(ActivityType.ActivityTypeNursing) >= 0);
        RecyclerView list = main.findViewById(R.id.review_list);
        // scrolled to, as the user does
        list.scrollToPosition(rowOf(ActivityType.ActivityTypeDiaper));
        StartTestSupport.waitUntil("the diaper row drawn", () -> list.findViewHolderForAdapterPosition(rowOf(ActivityType.ActivityTypeDiaper)) != null);
        View diaperRow = list.findViewHolderForAdapterPosition(rowOf(ActivityType.ActivityTypeDiaper)).itemView;
        // The row's time text is filled when the row is drawn.
        assertTrue(((TextView) diaperRow.findViewById(R.id.review_cell_time)).getText().length() > 0);

        // edited: the row's button opens the diaper editor with the entry, saved with a note
        diaperRow.findViewById(R.id.review_cell_select).performClick();
        StartTestSupport.waitUntil("the diaper editor", () -> StartTestSupport.shown(main) instanceof InputDiaperActivity4 && StartTestSupport.shown(main).isResumed());
        ((EditText) main.findViewById(R.id.input_note)).setText("changed");
        main.findViewById(R.id.input_ok).performClick();
        // The count stays at 3 and the diaper's note changes, so the edit replaced the entry
        // rather than adding one.
        StartTestSupport.waitUntil("back on the review list", () -> review() != null && entries() == 3
                && "changed".equals(listed().getActivity(rowOf(ActivityType.ActivityTypeDiaper)).getNote()));

        // deleted: the swipe button's action on the sleep row
        Method delete = ReviewActivity4.class.getDeclaredMethod("itemDelete", int.class);
        delete.setAccessible(true);
        delete.invoke(review(), rowOf(ActivityType.ActivityTypeSleep));
        StartTestSupport.waitUntil("the list without the sleep", () -> entries() == 2 && rowOf(ActivityType.ActivityTypeSleep) < 0);

        // Sleep entries are queried over the 24 hours up to the test's start. With none found, the
        // sleep is gone from storage, not only from the list.
        ArrayList<?> sleeps = (ArrayList<?>) StartTestSupport.call(cb -> db.getAllActivityForBabyAsync(baby,
                EnumSet.of(ActivityType.ActivityTypeSleep), new Date(now.getTime() - 24 * HOUR), now, cb, null)).resultValue;
        assertEquals(0, sleeps.size());
    }

    @Test
    public void olderReviewListHeadsWithStatistics() {
        // ReviewActivity, which nothing opens, lists through this adapter: row 0 is the statistics cell
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // A null convertView makes the adapter build a fresh view for row 0.
        View head = new ReviewItemAdapter(context).getView(0, null, new ListView(context));
        assertTrue(head instanceof ReviewStatCell);
        assertEquals(context.getString(R.string.Feeding), ((TextView) head.findViewById(R.id.ReviewTVNursing)).getText().toString());
    }

    @Test
    public void olderReviewDayStripFollowsTheNextToday() {
        // the older review screen's day strip moved on a day, as after midnight: its first slot is the old today
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // The picker is taken from the older review layout inflated on its own, not from a running
        // screen.
        HScrollDayPickerView picker = View.inflate(context, R.layout.review_activity, null).findViewById(R.id.ReviewDayPicker);
        Date today = picker.getToday();
        // With today moved one day forward, the slot tagged Day1 should show the old today.
        picker.setToday(BTDateTime.nextdaySameTime(today, 1));
        assertEquals(BTDateTime.shortStringForDayOnly(today), ((TextView) picker.findViewWithTag("Day1")).getText().toString());
    }
}
