package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RemoteViews;

import androidx.fragment.app.Fragment;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.component.BTWidgetHelper;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.Diaper;
import com.pelromex.babytracker_android.data_objects.DiaperStatus;
import com.pelromex.babytracker_android.data_objects.NursingSession;
import com.pelromex.babytracker_android.data_objects.NursingSessionState;
import com.pelromex.babytracker_android.data_objects.WidgetSettings;
import com.pelromex.babytracker_android.backup.BackupService;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.sync.SyncService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The older widget's buttons open WidgetInputActivity for the widget's baby; what is entered
 * there is saved through the database service.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetInputActivityTest {
    private Application app;
    private BTDatabaseService service;
    private Baby baby;

    /**
     * A fresh holder and database for this test's app (the holder of an earlier test keeps its
     * own), with the database, backup and sync services that the app's parts bind at once, all
     * created before any bind answers, as Android creates a bound service before it connects.
     */
    static BTDatabaseService startServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field holder = SingletoneHolder.class.getDeclaredField("sInstance");
        holder.setAccessible(true);
        if (holder.get(null) != null) {
            SingletoneHolder.getInstance(app).getDatabaseImple().getHelper().close();
        }
        holder.set(null, null);
        app.deleteDatabase("babytracker.db");
        List<Service> services = new ArrayList<>();
        for (Class<? extends Service> c : Arrays.asList(BTDatabaseService.class, BackupService.class, SyncService.class)) {
            Service service = Robolectric.buildService(c).get();
            Intent intent = new Intent(app, c);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c), service.onBind(intent));
            services.add(service);
        }
        for (Service service : services) {
            service.onCreate();
        }
        SingletoneHolder.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        return (BTDatabaseService) services.get(0);
    }

    private static DatabaseResult call(Consumer<DatabaseCallback> request) throws Exception {
        final DatabaseResult[] result = new DatabaseResult[1];
        final CountDownLatch latch = new CountDownLatch(1);
        request.accept(r -> {
            result[0] = r;
            latch.countDown();
        });
        // Answers may need the main looper, so it runs while waiting.
        for (int i = 0; i < 2000 && !latch.await(10, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer from the database", latch.getCount() == 0);
        return result[0];
    }

    static void waitUntil(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = startServices();
        baby = new Baby();
        baby.setName("Ann");
        baby.setDob(new Date(System.currentTimeMillis() - 60L * 24 * 3600 * 1000));
        assertEquals(0, call(cb -> service.saveBabyAsync(baby, cb, null)).resultCode);
    }

    /** Adds a widget for the baby and taps one of its buttons; returns the screen it opens. */
    private ActivityController<WidgetInputActivity> tapWidgetButton(ActivityType type, int buttonID) {
        WidgetSettings settings = new WidgetSettings();
        settings.widgetID = 5;
        settings.baby = baby;
        settings.buttonSet = EnumSet.of(type);
        SingletoneHolder.getInstance(app).getConfiguration().setWidgetSettings(app, settings);
        RemoteViews views = BTWidgetHelper.getRemoteView(app, settings);
        BTWidgetHelper.setWidgetViews(app, views, settings);
        View widget = views.apply(app, new FrameLayout(app));
        widget.findViewById(buttonID).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the widget button opened nothing", opened);
        assertEquals(WidgetInputActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(WidgetInputActivity.class, opened).setup();
    }

    private Fragment shown(WidgetInputActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.main_container_widget);
    }

    @Test
    public void diaperEnteredFromTheWidgetIsSaved() throws Exception {
        WidgetInputActivity input = tapWidgetButton(ActivityType.ActivityTypeDiaper, R.id.IBDiaper).get();
        assertTrue(shown(input) instanceof InputDiaperActivity);
        waitUntil("the database service", () -> ((InputBaseActivity) shown(input)).dbService != null);
        ((RadioButton) input.findViewById(R.id.DiaperRBDirty)).setChecked(true);
        input.findViewById(R.id.InputBSave).performClick();
        waitUntil("the save", input::isFinishing);

        DatabaseResult last = call(cb -> service.getLastDiaperForBabyAsync(baby, cb, null));
        Diaper saved = (Diaper) last.resultValue;
        assertNotNull(saved);
        assertEquals(DiaperStatus.DiaperStatusPoopy, saved.getStatus());
        assertEquals(baby.getObjectID(), saved.getBaby().getObjectID());
    }

    @Test
    public void nursingTimerFromTheWidgetKeepsItsSession() throws Exception {
        SingletoneHolder.getInstance(app).getConfiguration().setDefaultOnNursingTimer(true);
        WidgetInputActivity input = tapWidgetButton(ActivityType.ActivityTypeNursing, R.id.IBNursing).get();
        // With the timer as default, the screen looks up or creates the baby's session first.
        waitUntil("the nursing timer", () -> shown(input) instanceof WidghetNursingTimerActivity
                && ((WidghetNursingTimerActivity) shown(input)).dbService != null);
        assertEquals(View.GONE, input.findViewById(R.id.NursingIBDetail).getVisibility());

        input.findViewById(R.id.NursingTimerBLStart).performClick();
        input.findViewById(R.id.InputBSave).performClick();
        waitUntil("the save", input::isFinishing);

        NursingSession session = (NursingSession) call(cb -> service.getNursingSessionForBabyAsync(baby, cb, null)).resultValue;
        assertNotNull(session);
        assertEquals(NursingSessionState.NursingSessionStateLeftRunning, session.getState());
    }
}
