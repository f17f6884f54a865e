/*
 * Sets up the shared state of the settings, alarm and backup tests: a fresh holder, bound services
 * and a saved baby. It also starts MainActivity4 on its home page and finds list rows by their
 * text. startMain calls startServices and then waits until the home page has read its baby through
 * reflection. tap clicks a view and waits for the expected fragment to be on top and resumed. row
 * lays a RecyclerView out so all of its rows exist as children and then searches them with
 * withText.
 */
package com.pelromex.babytracker_android.activities;

import static com.pelromex.babytracker_android.activities.StartTestSupport.call;
import static com.pelromex.babytracker_android.activities.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.backup.BackupService;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.database.BTDatabaseService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/**
 * Shared steps of the settings, alarm and backup tests: a fresh holder, the database and backup
 * services bound as the screens bind them, a baby, MainActivity4 on its home page, and taps on list rows by text.
 */
public final class SettingsTestSupport {
    private SettingsTestSupport() {}

    /**
     * Set by startServices and overwritten on each call, so they hold only the current test's
     * objects.
     */
    public static Application app;
    public static BTDatabaseService db;
    public static BackupService backup;
    public static Baby baby;

    /** Fresh holder (it would keep an earlier test's application), the bound services and a baby. */
    public static void startServices() throws Exception {
        // Rebuilds the holder and binds the database, sync and backup services before anything
        // reads them.
        db = StartTestSupport.start();
        backup = StartTestSupport.backup;
        app = RuntimeEnvironment.getApplication();
        baby = new Baby();
        baby.setName("Ann");
        baby.setGender(true);
        // Sixty days before now, in milliseconds.
        baby.setDob(new Date(System.currentTimeMillis() - 60L * 24 * 3600 * 1000));
        assertEquals(0, call(cb -> db.saveBabyAsync(baby, cb, null)).resultCode);
    }

    public static MainActivity4 startMain() throws Exception {
        startServices();
        MainActivity4 main = Robolectric.buildActivity(MainActivity4.class).setup().get();
        // The home page fills in its baby after a database answer, so the wait ends only once that
        // field is set.
        waitUntil("home page with its baby", () -> homeBaby(main) != null);
        return main;
    }

    /** The baby the home page has loaded, which its buttons hand to the screens. */
    public static Object homeBaby(MainActivity4 main) {
        if (!(top(main) instanceof HomeActivity4)) return null;
        try {
            java.lang.reflect.Field f = HomeActivity4.class.getDeclaredField("currentBaby");
            f.setAccessible(true);
            return f.get(top(main));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static Fragment top(MainActivity4 main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container4);
    }

    /** Taps a view of the page on top and waits for the page of the given class. */
    public static <T extends Fragment> T tap(MainActivity4 main, View view, Class<T> page) throws Exception {
        view.performClick();
        waitUntil(page.getSimpleName(), () -> page.isInstance(top(main)) && top(main).isResumed());
        return page.cast(top(main));
    }

    /** The row of the page's list whose text (or one of its texts) is the given string. */
    public static View row(Fragment page, int listID, String text) throws Exception {
        // View.NO_ID turns off the child filter, so the first row holding the text is taken.
        return row(page, listID, text, View.NO_ID);
    }

    /** As row(), among the rows that hold a view with the given id. */
    public static View row(Fragment page, int listID, String text, int childID) throws Exception {
        RecyclerView list = page.getView().findViewById(listID);
        // A 1080-wide, 100000-tall exact size lets the list bind every row at once; only bound
        // rows are children, and the search below would miss rows past a screen height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        // Rows are searched in layout order and the first match wins, so duplicate labels resolve
        // to the upper row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View found = withText(list.getChildAt(i), text);
            if (found != null && (childID == View.NO_ID || list.getChildAt(i).findViewById(childID) != null)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly; returns the first
     * such view or null.
     */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
