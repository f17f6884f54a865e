package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.backup.BackupService;
import com.pelromex.babytracker_android.data_objects.Baby;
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
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Shared steps of the settings, alarm and backup tests: a fresh holder, the database and backup
 * services bound as the screens bind them, a baby, MainActivity4 on its home page, and taps on list rows by text.
 */
public final class SettingsTestSupport {
    private SettingsTestSupport() {}

    public static Application app;
    public static BTDatabaseService db;
    public static BackupService backup;
    public static Baby baby;

    /** Fresh holder (it would keep an earlier test's application) and a bound database service. */
    public static void startServices() throws Exception {
        Field f = SingletoneHolder.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // All three services are known and created before any waiting connection is answered, as
        // Android creates a service before it connects it.
        ServiceController<BTDatabaseService> dbController = bind(BTDatabaseService.class);
        ServiceController<SyncService> syncController = bind(SyncService.class);
        ServiceController<BackupService> backupController = bind(BackupService.class);
        db = dbController.get();
        backup = backupController.get();
        syncController.get().onCreate();
        db.onCreate();
        backup.onCreate();
        SingletoneHolder.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        baby = new Baby();
        baby.setName("Ann");
        baby.setGender(true);
        baby.setDob(new Date(System.currentTimeMillis() - 60L * 24 * 3600 * 1000));
        assertEquals(0, call(cb -> db.saveBabyAsync(baby, cb, null)).resultCode);
    }

    private static <T extends Service> ServiceController<T> bind(Class<T> type) {
        ServiceController<T> controller = Robolectric.buildService(type);
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), controller.get().onBind(intent));
        return controller;
    }

    public static MainActivity4 startMain() throws Exception {
        startServices();
        MainActivity4 main = Robolectric.buildActivity(MainActivity4.class).setup().get();
        waitUntil("home page", () -> top(main) instanceof HomeActivity4);
        return main;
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
        return row(page, listID, text, View.NO_ID);
    }

    /** As row(), among the rows that hold a view with the given id. */
    public static View row(Fragment page, int listID, String text, int childID) throws Exception {
        RecyclerView list = page.getView().findViewById(listID);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View found = withText(list.getChildAt(i), text);
            if (found != null && (childID == View.NO_ID || list.getChildAt(i).findViewById(childID) != null)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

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

    /** Runs the main looper until the condition holds (answers come from background threads). */
    public static void waitUntil(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            // Frames (layout) come due as the clock moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
