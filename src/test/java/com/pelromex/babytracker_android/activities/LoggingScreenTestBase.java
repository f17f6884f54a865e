/*
 * Holds the steps every logging screen test shares: a setup that starts the database service,
 * saves a baby and brings up MainActivity4, and helpers that click and type in views, wait for a
 * fragment in the main container and read results through the service. All waiting goes through
 * waitUntil, which waits on a condition and then idles the main looper so that work posted after
 * the database thread answers has run before the test goes on. Tests check storage with call and
 * saved, and what screens show with openReview or alertMessage.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.component.ReviewItemAdapter4;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ReviewData4;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Shared steps of the logging screen tests: the database service bound as the screens bind it, a
 * baby, and MainActivity4 started with its home page, from which the screens are opened.
 */
abstract class LoggingScreenTestBase {

    protected Application app;
    protected BTDatabaseService service;
    protected Baby baby;
    /**
     * The activity in which the helpers look up views; the screen shown in its main container is
     * the one under test.
     */
    protected MainActivity4 main;

    @Before
    public void startMain() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh holder (an earlier test's one uses that test's database) and the app's services
        // bound before the holder binds them.
        service = StartTestSupport.start();
        // Volumes use non-English units, the unit the tests type and compare amounts in.
        SingletoneHolder.getInstance(app).getConfiguration().setUsesEnglishVolumeMeasure(false);
        baby = new Baby();
        baby.setName("Ann");
        // Born 60 days ago; the L keeps 60 * 24 * 3600 * 1000 = 5,184,000,000 ms in long
        // arithmetic, past the int maximum of 2,147,483,647.
        baby.setDob(new Date(System.currentTimeMillis() - 60L * 24 * 3600 * 1000));
        // A result code of 0 is taken as success throughout these tests.
        assertEquals(0, call(cb -> service.saveBabyAsync(baby, cb, null)).resultCode);
        // setup() takes the activity through create, start and resume, so its views exist when the
        // helpers look them up.
        main = Robolectric.buildActivity(MainActivity4.class).setup().get();
        waitUntil(() -> homeBaby() != null);
    }

    private Object homeBaby() {
        return SettingsTestSupport.homeBaby(main);
    }

    /** Sends a request to the service; its answer arrives on the main looper. */
    protected DatabaseResult call(Consumer<DatabaseCallback> request) throws Exception {
        return StartTestSupport.call(request);
    }

    /** Runs the main looper until the condition holds; the database answers on its own thread. */
    protected void waitUntil(BooleanSupplier condition) throws Exception {
        StartTestSupport.waitUntil("condition", condition);
        // Idled once more after the condition holds so that whatever the last step posted to the
        // main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view of the home page or of the open screen, as the user does. */
    protected void click(int id) throws Exception {
        View v = main.findViewById(id);
        // A missing id fails with the view's resource name rather than a null pointer.
        assertTrue("no view " + main.getResources().getResourceEntryName(id), v != null);
        v.performClick();
        // Idling runs the work the click posted, such as a fragment change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(int id, String text) {
        EditText edit = main.findViewById(id);
        // No idle here: setText alone changes the field, whose value is read when OK is clicked.
        edit.setText(text);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T waitForScreen(Class<T> screen) throws Exception {
        // The fragment must be both of the wanted class and resumed, so one that is added but
        // still starting is not handed back. The result is the container's fragment cast to the
        // wanted type.
        waitUntil(() -> screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.main_container4))
                && main.getSupportFragmentManager().findFragmentById(R.id.main_container4).isResumed());
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.main_container4);
    }

    /** Waits until the home page is back with its baby read again, which its buttons need. */
    protected void waitForHome() throws Exception {
        waitForScreen(HomeActivity4.class);
        waitUntil(() -> homeBaby() != null);
    }

    /** Saves with the screen's OK button and waits until the home page is back. */
    protected void saveAndReturnHome() throws Exception {
        click(R.id.input_ok);
        waitForHome();
    }

    /** The review list opened with home's review button, once it shows its entries. */
    protected ReviewData4 openReview() throws Exception {
        click(R.id.main_review);
        // The list must hold at least one row, so a review with nothing saved would never end this
        // wait.
        waitUntil(() -> reviewData() != null && reviewData().size() > 0);
        return reviewData();
    }

    private ReviewData4 reviewData() {
        RecyclerView list = main.findViewById(R.id.review_list);
        // Null until the review screen has its list with an adapter attached, which lets the wait
        // above treat it as not ready.
        return list == null || list.getAdapter() == null ? null : ((ReviewItemAdapter4) list.getAdapter()).getReviewData();
    }

    /** The entries of one kind saved for the baby since yesterday, read through the service. */
    @SuppressWarnings("unchecked")
    protected ArrayList<Activity> saved(ActivityType type) throws Exception {
        Date now = new Date();
        // The window runs from 24 hours before now to one hour after, so an entry stamped at the
        // moment of saving falls inside it.
        DatabaseResult r = call(cb -> service.getAllActivityForBabyAsync(baby, EnumSet.of(type),
                new Date(now.getTime() - 24L * 3600 * 1000), new Date(now.getTime() + 3600L * 1000), cb, null));
        assertEquals(0, r.resultCode);
        return (ArrayList<Activity>) r.resultValue;
    }

    /** The message of the alert the screen shows, or null. */
    protected String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that was shown and then dismissed counts as no alert.
        if (dialog == null || !dialog.isShowing()) return null;
        return shadowOf(dialog).getMessage().toString();
    }
}
