/*
 * Robolectric tests of WidgetInputActivity as opened by the buttons of the older home-screen
 * widget. tapWidgetButton stores widget settings for the saved baby, builds the widget's
 * RemoteViews, applies them to real views and clicks a button. It then builds the activity from
 * the intent the click started. Each test acts on the fragment shown in the activity's widget
 * container. It checks the service for what was saved, and in one case checks ShadowWidgetHost for
 * the list reload. The pause-and-resume tests keep the ActivityController to drive the lifecycle,
 * then idle the main looper so queued work runs before the asserts.
 */
package com.pelromex.babytracker_android.activities;

import static com.pelromex.babytracker_android.activities.StartTestSupport.call;
import static com.pelromex.babytracker_android.activities.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RemoteViews;

import androidx.fragment.app.Fragment;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.component.BTWidgetHelper;
import com.pelromex.babytracker_android.component.ShadowWidgetHost;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.Diaper;
import com.pelromex.babytracker_android.data_objects.DiaperStatus;
import com.pelromex.babytracker_android.data_objects.MedicationSelection;
import com.pelromex.babytracker_android.data_objects.NursingSession;
import com.pelromex.babytracker_android.data_objects.NursingSessionState;
import com.pelromex.babytracker_android.data_objects.WidgetSettings;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.EnumSet;

/**
 * The older widget's buttons open WidgetInputActivity for the widget's baby; what is entered
 * there is saved through the database service, and the widget's list is told.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class WidgetInputActivityTest {
    private Application app;
    private BTDatabaseService service;
    private Baby baby;

    @Before
    public void setUp() throws Exception {
        // Saves a baby born 60 days ago. The 60L keeps the day arithmetic in long.
        app = RuntimeEnvironment.getApplication();
        service = StartTestSupport.start();
        baby = new Baby();
        baby.setName("Ann");
        baby.setDob(new Date(System.currentTimeMillis() - 60L * 24 * 3600 * 1000));
        assertEquals(0, call(cb -> service.saveBabyAsync(baby, cb, null)).resultCode);
    }

    /** Adds a widget for the baby and taps one of its buttons; returns the screen it opens. */
    private ActivityController<WidgetInputActivity> tapWidgetButton(ActivityType type, int buttonID) {
        WidgetSettings settings = new WidgetSettings();
        // Widget id 5 is checked again in the listsChanged entry "5 " + R.id.LVInfo after the
        // diaper save.
        settings.widgetID = 5;
        settings.baby = baby;
        // The set holds only the one activity type, so the widget has only that type's button to
        // tap.
        settings.buttonSet = EnumSet.of(type);
        // The settings are stored in the shared configuration before the views are built.
        SingletoneHolder.getInstance(app).getConfiguration().setWidgetSettings(app, settings);
        RemoteViews views = BTWidgetHelper.getRemoteView(app, settings);
        BTWidgetHelper.setWidgetViews(app, views, settings);
        // Applying the RemoteViews to a FrameLayout gives real views whose buttons fire the
        // intents set on them.
        View widget = views.apply(app, new FrameLayout(app));
        widget.findViewById(buttonID).performClick();
        // The shadow application records the started activity. A null means the tapped button had
        // no intent.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the widget button opened nothing", opened);
        assertEquals(WidgetInputActivity.class.getName(), opened.getComponent().getClassName());
        // setup() takes the activity from that intent through create, start and resume.
        return Robolectric.buildActivity(WidgetInputActivity.class, opened).setup();
    }

    private Fragment shown(WidgetInputActivity a) {
        // The fragment currently in the widget container.
        return a.getSupportFragmentManager().findFragmentById(R.id.main_container_widget);
    }

    @Test
    public void diaperEnteredFromTheWidgetIsSaved() throws Exception {
        WidgetInputActivity input = tapWidgetButton(ActivityType.ActivityTypeDiaper, R.id.IBDiaper).get();
        assertTrue(shown(input) instanceof InputDiaperActivity);
        // The fragment's service must be bound before saving, otherwise the save click would
        // arrive before the service is set.
        waitUntil("the database service", () -> ((InputBaseActivity) shown(input)).dbService != null);
        ((RadioButton) input.findViewById(R.id.DiaperRBDirty)).setChecked(true);
        input.findViewById(R.id.InputBSave).performClick();
        // The activity finishing marks the end of the save.
        waitUntil("the save", input::isFinishing);

        DatabaseResult last = call(cb -> service.getLastDiaperForBabyAsync(baby, cb, null));
        Diaper saved = (Diaper) last.resultValue;
        assertNotNull(saved);
        assertEquals(DiaperStatus.DiaperStatusPoopy, saved.getStatus());
        assertEquals(baby.getObjectID(), saved.getBaby().getObjectID());
        // and the widget's list is told to reload
        ShadowWidgetHost host = Shadow.extract(AppWidgetManager.getInstance(app));
        assertTrue(host.listsChanged.toString(), host.listsChanged.contains("5 " + R.id.LVInfo));
    }

    /** The widget's nursing button with the timer as default, once the timer has its session. */
    private WidgetInputActivity openNursingTimer() throws Exception {
        // With the timer as the default, the nursing button leads to the timer screen.
        SingletoneHolder.getInstance(app).getConfiguration().setDefaultOnNursingTimer(true);
        WidgetInputActivity input = tapWidgetButton(ActivityType.ActivityTypeNursing, R.id.IBNursing).get();
        // With the timer as default, the screen looks up or creates the baby's session first.
        waitUntil("the nursing timer", () -> shown(input) instanceof WidghetNursingTimerActivity
                && ((WidghetNursingTimerActivity) shown(input)).dbService != null);
        return input;
    }

    @Test
    public void nursingTimerFromTheWidgetKeepsItsSession() throws Exception {
        WidgetInputActivity input = openNursingTimer();
        // The timer opened from the widget hides its detail button.
        assertEquals(View.GONE, input.findViewById(R.id.NursingIBDetail).getVisibility());

        // Starting the left side and saving leaves the session running rather than ending it.
        input.findViewById(R.id.NursingTimerBLStart).performClick();
        input.findViewById(R.id.InputBSave).performClick();
        waitUntil("the save", input::isFinishing);

        NursingSession session = (NursingSession) call(cb -> service.getNursingSessionForBabyAsync(baby, cb, null)).resultValue;
        assertNotNull(session);
        assertEquals(NursingSessionState.NursingSessionStateLeftRunning, session.getState());
    }

    @Test
    public void nursingTimerIsShownOnceAfterTheScreenPausesAndResumes() throws Exception {
        SingletoneHolder.getInstance(app).getConfiguration().setDefaultOnNursingTimer(true);
        // The controller is kept so the test can pause and resume the activity.
        ActivityController<WidgetInputActivity> controller = tapWidgetButton(ActivityType.ActivityTypeNursing, R.id.IBNursing);
        WidgetInputActivity input = controller.get();
        waitUntil("the nursing timer", () -> shown(input) instanceof WidghetNursingTimerActivity);

        // e.g. a dialog over the screen: it binds the database service again on resume
        controller.pause().resume();
        // Runs the main-thread work queued by the resume.
        shadowOf(Looper.getMainLooper()).idle();
        // the database answers in order, so the screen's own lookup is answered by now
        call(cb -> service.getNursingSessionForBabyAsync(baby, cb, null));
        // Runs the callbacks delivered by the lookup.
        shadowOf(Looper.getMainLooper()).idle();

        // One back stack entry means the timer fragment was added once, not again after the
        // resume.
        assertEquals(1, input.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void medicationSelectionEditsStayAfterTheScreenPausesAndResumes() throws Exception {
        MedicationSelection med = new MedicationSelection();
        med.setName("Ibuprofen");
        med.setUnit("ml");
        med.setAmountPerTime(2.5f);
        // Interval 360, which is 6 hours if stored in minutes as the edit screen's interval field
        // is.
        med.setInterval(360);
        assertEquals(0, call(cb -> service.saveMedicineSelectionAsync(med, cb, null)).resultCode);
        ActivityController<WidgetInputActivity> controller = tapWidgetButton(ActivityType.ActivityTypeMedicine, R.id.IBMedication);
        WidgetInputActivity input = controller.get();
        // the medication list's edit button opens the selection's edit screen this way
        input.onMainActions(MainActions.MainActionsType.MainActionsTypeMedicationSelectionEdit, med);
        // Runs the queued transaction so the edit screen's views exist.
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = input.findViewById(R.id.MedicationNameEditText);
        assertEquals("Ibuprofen", name.getText().toString());
        // The name is changed before the pause and checked after the resume.
        name.setText("Ibuprofen forte");

        // e.g. a dialog over the screen
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ibuprofen forte", ((EditText) input.findViewById(R.id.MedicationNameEditText)).getText().toString());
    }

    @Test
    public void nursingTimerStoppedAtZeroMinutesIsRefusedAndKeepsItsSession() throws Exception {
        WidgetInputActivity input = openNursingTimer();

        input.findViewById(R.id.NursingTimerBLStart).performClick();
        // Stopping right after starting gives a zero-minute nursing.
        input.findViewById(R.id.NursingTimerBStop).performClick();
        input.findViewById(R.id.InputBSave).performClick();
        // The save is refused with an alert dialog rather than by finishing the activity.
        waitUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // The session is still stored after the refusal.
        assertNotNull(call(cb -> service.getNursingSessionForBabyAsync(baby, cb, null)).resultValue);
    }
}
