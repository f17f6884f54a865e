package com.pelromex.babytracker_android.btai;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.BTSQLiteOpenHelper;
import com.pelromex.babytracker_android.sync.SyncService;

import java.util.concurrent.Executor;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
* Entry point of the on-device "BT AI" layer: wires the model pack
* downloader and model manager, the predictor over the main database
* ({@link BTAIPredictor}), and the entitlement side ({@link BTAIPlusManager}).
*
* Wiring: {@link BTAIDatabaseEventStore} reads the main schema on the
* AI database handler of {@link BTDatabaseService} (bound here), and the
* Plus trial is persisted via {@link BTSQLiteOpenHelper}.
*/
public final class BTAI {
    static final XLogger log = XLoggerFactory.getXLogger(BTAI.class);

    private BTAI() {}

    private static boolean initialized = false;

    /**
     * Idempotent: only the first call does anything. Binds the database
     * and sync services and initializes every AI component.
     */
    public static synchronized void initialize(final Context context) {
        log.entry("initialize");
        // Later calls return here before touching any service, so the two bindings and the hooks
        // exist at most once per process.
        if (initialized) { return; }
        initialized = true;

        // The application context outlives any activity, so the bindings and the components hold
        // no activity alive.
        final Context app = context.getApplicationContext();
        // main-looper executor for the downloader
        Executor uiExecutor = new Handler(app.getMainLooper())::post;
        // Packs go under the no-backup directory, so they are left out of device backups.
        BTAIModelDownloader.initialize(app.getNoBackupFilesDir(), uiExecutor);
        // the pack server's URL is a setting of this machine
        BTAIModelDownloader.setPackUrl(app.getSharedPreferences("btai_models", Context.MODE_PRIVATE).getString("pack_url", null));
        // The manager finds a bucket's model files through the downloader's install directory; the
        // downloader must therefore be initialized first.
        BTAIModelManager.initialize(bucket ->
                BTAIModelDownloader.getShared().installedPackDirectory(bucket));
        // a newly installed pack drops that bucket's loaded model
        BTAIModelDownloader.getShared().setOnPackInstalled(
                bucket -> BTAIModelManager.getShared().unloadBucket(bucket));
        // before a pack install, unload the models of every bucket
        BTAIModelDownloader.getShared().setPreInstallHook(() -> {
            // Every bucket is unloaded, not just the one being installed, because the install may
            // touch files of any pack.
            for (BTAIAgeBucket bucket : BTAIAgeBucket.values()) {
                BTAIModelManager.getShared().unloadBucket(bucket);
            }
        });
        // Stale packs are removed only after both hooks are set, so any unload they trigger is
        // observed.
        BTAIModelDownloader.getShared().cleanupStalePacks();
        BTAIDatabaseEventStore store = new BTAIDatabaseEventStore(
                app.getDatabasePath("babytracker.db"));
        // The predictor gets the store before the database service connects; until then the store
        // has no database thread set.
        BTAIPredictor.initialize(BTAIModelManager.getShared(), store);

        // bind the database service so the store reads, and the trial
        // reconcile writes, run on its AI database handler
        app.bindService(new Intent(app, BTDatabaseService.class),
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    // a wrong-typed binder gets unbound and bound again
                    if (!(binder instanceof BTDatabaseService.DatabaseBinder)) {
                        // The connection returns without setting the store's thread, trial
                        // persister or widget service; those wait for the rebind.
                        rebind(app, this, binder, BTDatabaseService.class);
                        return;
                    }
                    final BTDatabaseService service =
                        ((BTDatabaseService.DatabaseBinder) binder).getService();
                    final android.os.Handler handler = service.getBTAIDatabaseHandler();
                    // Store reads go through this handler from now on, and onServiceDisconnected
                    // sets the thread back to null.
                    store.setDatabaseThread(handler);
                    // trial persist path: the reconcile runs on the
                    // database handler
                    final Runnable persist = () -> handler.post(() -> {
                        // A failed reconcile is only logged, so it never ends the database
                        // handler's thread.
                        try {
                            BTSQLiteOpenHelper.reconcilePlusTrialDate(
                                SingletoneHolder.getInstance(app)
                                    .getDatabaseImple().getHelper().getWritableDatabase());
                        } catch (Exception e) {
                            log.error("btai: trial persist failed: " + e);
                        }
                    });
                    // The entitlement side calls the same runnable later, so every trial persist
                    // is posted to the database handler.
                    BTAIPlusManager.getShared().setTrialPersister(persist);
                    // reconcile once right away
                    persist.run();
                    BTAIWhatsNextController.setWidgetDatabaseService(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Only the store's thread is cleared; the trial persister keeps the old
                    // handler.
                    store.setDatabaseThread(null);
                }
            }, Context.BIND_AUTO_CREATE);

        // sync service: trial start, group Plus sync and install reports;
        // the reporters are cleared again on disconnect
        app.bindService(new Intent(app, SyncService.class),
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    if (!(binder instanceof SyncService.SyncBinder)) {
                        // None of the three reporters is set until a binder of the right type
                        // connects.
                        rebind(app, this, binder, SyncService.class);
                        return;
                    }
                    SyncService service = ((SyncService.SyncBinder) binder).getService();
                    BTAIPlusManager.getShared().setTrialReporter(
                        service::btaiReportTrialStartAsync);
                    BTAIPlusManager.getShared().setGroupPlusSyncer(
                        service::btaiGroupPlusSyncAsync);
                    BTAIPlusManager.getShared().setInstallReporter(
                        service::btaiInstallReportAsync);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // While the sync service is disconnected, all three reporters are null.
                    BTAIPlusManager.getShared().setTrialReporter(null);
                    BTAIPlusManager.getShared().setGroupPlusSyncer(null);
                    BTAIPlusManager.getShared().setInstallReporter(null);
                }
            }, Context.BIND_AUTO_CREATE);

        // The entitlement manager is initialized after its setters were registered; the services
        // connect asynchronously, so the setters run later in practice.
        BTAIPlusManager.initialize(app);
        BTAIPlusAnalytics.initialize(app, store);
        BTAIWhatsNextController.initialize(app, store,
            BTAIPredictor.getShared(),
            BTAIModelDownloader.getShared(),
            BTAIModelManager.getShared(),
            BTAIPlusManager.getShared(),
            () -> SingletoneHolder.getInstance(app)
                .getConfiguration().getCurrentBabyID());
        // The four runners are started last, once every component they may use has been
        // initialized.
        BTAIBacktestRunner.autoStartIfRequested(app);
        BTAIShowcaseRun.autoStartIfRequested(app);
        BTAILoopMatchRun.autoStartIfRequested(app);
        BTAIWidgetShowcaseRun.autoStartIfRequested(app);
    }

    /**
     * A connection that got an unexpected binder: unbind and bind again,
     * posted to the main thread.
     */
    private static void rebind(final Context context, final ServiceConnection conn,
                               final IBinder binder, final Class<?> serviceClass) {
        log.error("btai: " + serviceClass.getSimpleName()
            + " connected with " + (binder == null ? "null" : binder.getClass().getName())
            + ", rebinding");
        // Unbinding and binding again is posted to the main looper rather than done inside the
        // connection callback.
        Handler mainLooper = new Handler(context.getMainLooper());
        mainLooper.post(() -> {
            try {
                // If the connection is no longer registered, unbinding throws; that is logged and
                // the bind still goes ahead.
                context.unbindService(conn);
            } catch (IllegalArgumentException e) {
                log.error("btai: unbind before rebind failed: " + e);
            }
            context.bindService(new Intent(context, serviceClass), conn, Context.BIND_AUTO_CREATE);
        });
    }
}
