/*
 * Supplies the shared setup for the sync tests: a local SyncServer on the port RootURL names, and
 * devices that replace one another. start stops the previous device, clears the database holder,
 * preferences, database file and pictures, and binds the sync, backup and database services. It
 * then creates those services, runs the main looper, and reports the network as available.
 * waitUntil drives the main looper until a condition holds, and syncCall uses it to turn a
 * callback into a returned result.
 */
package com.pelromex.babytracker_android.sync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.backup.BackupService;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.utility.Configuration;
import com.pelromex.babytracker_android.utility.URLUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import syncserver.SyncServer;

/**
 * What the sync tests share: the sync server stand-in on the port RootURL names, and devices
 * that follow one another in this process, each starting with no settings, no database and no
 * pictures, its services bound as Android binds them and its network reported up.
 */
public final class SyncTestDevice {
    /**
     * Read through -D on the test JVM. startServer sets a default only when no value was given.
     */
    private static final String PORT_PROPERTY = "babytracker.sync.local_port";

    /**
     * Public so the tests can reach the current device's application, services and configuration
     * directly.
     */
    public Application app;
    public BTDatabaseService db;
    public SyncService sync;
    public Configuration config;
    /**
     * The controllers of this device's bound services, destroyed by stop.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    /** RootURL is fixed when SyncImple is first loaded, so the property must be set by then. */
    public static SyncServer startServer() throws Exception {
        if (System.getProperty(PORT_PROPERTY) == null) {
            System.setProperty(PORT_PROPERTY, "18431");
        }
        // Refuses to run unless RootURL points at this machine, so the tests never reach a remote
        // server.
        assertTrue("sync must point at this machine (-D" + PORT_PROPERTY + "), not " + SyncImple.RootURL,
                SyncImple.RootURL.startsWith("http://127.0.0.1:"));
        SyncServer server = new SyncServer(Integer.parseInt(SyncImple.RootURL.substring(SyncImple.RootURL.lastIndexOf(':') + 1)));
        server.start();
        return server;
    }

    public static SyncTestDevice start(SyncTestDevice previous) throws Exception {
        if (previous != null) previous.stop();
        SyncTestDevice d = new SyncTestDevice();
        d.app = RuntimeEnvironment.getApplication();
        // sInstance is SingletoneHolder's private static instance. Its database helper is closed
        // before the reset so the database file can be deleted below.
        Field holder = SingletoneHolder.class.getDeclaredField("sInstance");
        holder.setAccessible(true);
        if (holder.get(null) != null) {
            SingletoneHolder.getInstance(d.app).getDatabaseImple().getHelper().close();
        }
        // With the holder cleared, the next getInstance builds a fresh holder for this device.
        holder.set(null, null);
        // commit writes the cleared preferences before returning, so the new services see none of
        // the old settings.
        PreferenceManager.getDefaultSharedPreferences(d.app).edit().clear().commit();
        d.app.deleteDatabase("babytracker.db");
        for (File f : URLUtility.getAppAllPictures(d.app)) {
            f.delete();
        }

        d.sync = d.bind(SyncService.class);
        d.bind(BackupService.class);
        d.db = d.bind(BTDatabaseService.class);
        // All created before any bind answers (those come on the main looper), as Android creates
        // a bound service before it connects.
        for (ServiceController<? extends Service> s : d.services) {
            // Creating the services here, while bind answers wait on the main looper, matches
            // Android's order of creating a service before connecting to it.
            s.get().onCreate();
        }
        d.config = SingletoneHolder.getInstance(d.app).getConfiguration();
        // Delivers the queued bind connections.
        shadowOf(Looper.getMainLooper()).idle();

        // The system reports the network to the callback SyncImple registers.
        ConnectivityManager cm = d.app.getSystemService(ConnectivityManager.class);
        // The callback is registered asynchronously, so the loop waits for it before reporting the
        // network.
        waitUntil("network callback", () -> !shadowOf(cm).getNetworkCallbacks().isEmpty());
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            // Any network instance will do; the callback only needs to hear that a network is
            // available.
            cb.onAvailable(ShadowNetwork.newInstance(1));
        }
        return d;
    }

    private <T extends Service> T bind(Class<T> type) {
        ServiceController<T> controller = Robolectric.buildService(type);
        services.add(controller);
        Intent intent = new Intent(app, type);
        // Makes bindService with this intent connect to the binder this controller's service
        // returns.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), controller.get().onBind(intent));
        return controller.get();
    }

    public void stop() {
        for (ServiceController<? extends Service> s : services) {
            // Destroying the services is what ends this device before the next one starts.
            s.destroy();
        }
        services.clear();
    }

    /** Runs the main looper (where database and sync answers arrive) until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) throws Exception {
        // At most 1500 rounds, each running the main looper and sleeping 10 ms: about 15 seconds
        // before giving up.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks the condition again so a timeout fails with the name of what was awaited.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    public static SyncResult syncCall(Consumer<SyncCallback> request) throws Exception {
        final SyncResult[] result = new SyncResult[1];
        // Progress reports are ignored; only the SyncDone result ends the wait.
        request.accept(new SyncCallback() {
            @Override
            public void SyncPrograss(SyncResult r) {
            }

            @Override
            public void SyncDone(SyncResult r) {
                result[0] = r;
            }
        });
        waitUntil("the sync answer", () -> result[0] != null);
        return result[0];
    }
}
