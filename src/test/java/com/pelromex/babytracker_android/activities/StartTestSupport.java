/*
 * Shared setup for the start tests: it resets app-wide state left by earlier tests and binds the
 * database, sync and backup services as Android would. It also launches through the splash and
 * runs the main looper until database answers arrive. start must come before any activity is
 * built, since the holder and the screens bind to these services. call and saveBaby turn callback
 * requests into blocking steps by polling waitUntil. launch builds the splash, reads the activity
 * it started and builds that MainActivity4.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.backup.BackupService;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.sync.SyncService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * What the start tests share: a fresh app state, the database service bound as Android binds it,
 * the launch from the splash screen, and waiting for the database thread's answers.
 */
public final class StartTestSupport {
    private StartTestSupport() {}

    /** The backup service that start() bound. */
    public static BackupService backup;

    /**
     * Drops the holder of an earlier test (its database lives in that test's folder) and binds the
     * app's services (database, sync, backup) for the bindService calls of the screens and the
     * holder, as Android would.
     */
    public static BTDatabaseService start() throws Exception {
        // Clears the holder's static instance by reflection so getInstance below builds a new one
        // for this test's application.
        Field f = SingletoneHolder.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        // FileProvider keeps the folders of the first app it served (an earlier test's data folder).
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        // All three binders are registered before any service is created or any connection
        // answered.
        ServiceController<BTDatabaseService> db = bind(app, BTDatabaseService.class);
        ServiceController<SyncService> sync = bind(app, SyncService.class);
        ServiceController<BackupService> backup = bind(app, BackupService.class);
        // All three are created before any waiting connection is answered, as Android creates a
        // service before it connects it (the controllers' create() would run the queue between).
        sync.get().onCreate();
        db.get().onCreate();
        backup.get().onCreate();
        StartTestSupport.backup = backup.get();
        // Creating the holder issues its bindService calls, and idling the looper then delivers
        // the connections.
        SingletoneHolder.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        return db.get();
    }

    /**
     * Registers the service's binder for this exact intent, so a bindService call with an equal
     * intent connects to this controller's service.
     */
    private static <T extends Service> ServiceController<T> bind(Application app, Class<T> type) {
        ServiceController<T> controller = Robolectric.buildService(type);
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), controller.get().onBind(intent));
        return controller;
    }

    /**
     * The callback stores the result and counts the latch down. Because answers are posted to the
     * main looper, waiting on the latch alone would hang, so waitUntil runs the looper.
     */
    public static DatabaseResult call(Consumer<DatabaseCallback> request) throws Exception {
        final DatabaseResult[] result = new DatabaseResult[1];
        final CountDownLatch latch = new CountDownLatch(1);
        request.accept(r -> {
            result[0] = r;
            latch.countDown();
        });
        // Answers are posted to the main looper.
        waitUntil("an answer from the database", () -> latch.getCount() == 0);
        return result[0];
    }

    /**
     * The date of birth is forty days back, in milliseconds. A non-zero result code fails the
     * test, so callers get a saved baby.
     */
    public static Baby saveBaby(BTDatabaseService db, String name) throws Exception {
        Baby baby = new Baby();
        baby.setName(name);
        baby.setGender(true);
        baby.setDob(new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000));
        assertEquals(0, call(cb -> db.saveBabyAsync(baby, cb, null)).resultCode);
        return baby;
    }

    /** Runs the main looper until the condition holds (answers come from the database thread). */
    public static void waitUntil(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            // Frames (layout) come due as the clock moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Starts SplashActivity4 with the intent and then the MainActivity4 it starts. */
    public static MainActivity4 launch(Intent splashIntent) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity4.class, splashIntent).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity4.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity4.class, next).setup().get();
    }

    /**
     * The fragment in the main container, the same lookup as SettingsTestSupport.top.
     */
    public static Fragment shown(MainActivity4 main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container4);
    }
}
