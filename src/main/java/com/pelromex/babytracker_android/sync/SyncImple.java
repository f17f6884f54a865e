/*
 * Keeps this device's data in step with a sync server that shares one data set across a group of
 * devices. It creates, joins, resets and leaves groups, and it turns the database service's upload
 * queues into HTTP uploads. It also fetches other devices' transaction logs and pictures and
 * merges them locally. Most public operations run blocking HTTP calls and wait on the asynchronous
 * database and backup services through CountDownLatch, then report through a SyncCallback posted
 * to the main looper. Nearly every step checks the isNetworkOK flag, dbService and the sync switch
 * in Configuration. Authenticated calls send the in-memory session cookies; on a 401 they log in
 * again once, keep the new session only when the account ID matches the stored one, and retry
 * once, and a handler reruns the whole pass about every ten minutes.
 */
package com.pelromex.babytracker_android.sync;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.backup.BackupCallback;
import com.pelromex.babytracker_android.backup.BackupResult;
import com.pelromex.babytracker_android.backup.BackupService;
import com.pelromex.babytracker_android.btai.BTAIGroupPlus;
import com.pelromex.babytracker_android.btai.BTAIInstallAttribution;
import com.pelromex.babytracker_android.btai.BTAIPlusManager;
import com.pelromex.babytracker_android.component.BTWidgetHelper4;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.JoinGroupPictureList;
import com.pelromex.babytracker_android.data_objects.Picture;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Configuration;
import com.pelromex.babytracker_android.utility.URLUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;
import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SyncImple implements ServiceConnection {
    static final XLogger log = XLoggerFactory.getXLogger(SyncImple.class);

    static final String DevRootURL = "https://dev.babytrackers.com";
    /**
     * Resolved once, when the class is loaded, so the system property must be set before this
     * class is first touched; every endpoint constant below is built from this value and never
     * changes afterwards.
     */
    static final String RootURL = pickRootURL();
    static final String CreateGroupURL = RootURL + "/staging_account";
    static final String UploadDBSeedURL = RootURL + "/staging_account/seed";
    static final String UploadPictureStagingURL = RootURL + "/staging_account/picture";
    static final String CreateGroupFinalURL = RootURL + "/staging_account";
    static final String LoginURL = RootURL + "/session";
    static final String UploadTransactionURL = RootURL + "/account/transaction";
    static final String UploadPictureURL = RootURL + "/account/picture";
    static final String DownloadSeedURL = RootURL + "/account/seed";
    /**
     * sendDownloadPicture appends the picture file name directly to this prefix without any
     * encoding, so the name must already be a valid URL path segment.
     */
    static final String DownloadPictureURL = RootURL + "/account/picture/";//{pictureName}
    static final String DownloadDeviceListURL = RootURL + "/account/device";
    /**
     * sendGetTransactionLog appends the device ID, a slash and the last sync ID; for example
     * device "abc" with last ID 120 ends the path in "/account/transaction/abc/120".
     */
    static final String DownloadTransactionLogURL = RootURL + "/account/transaction/";//{deviceUUID}/{lastSyncID}
    static final String DisconnectURL = RootURL + "/session";
    static final String ForgotPasswordURL = RootURL + "/account/forgot_password";
    static final String InstallURL = RootURL + "/install"; // BTAI install report (unauthenticated)
    static final String ResetGroupURL = RootURL + "/account_reset";
    static final String DeviceTokenURL = RootURL + "/device_token";
    static final String TrialStartURL = RootURL + "/account/trial_start"; // BTAI pay-gate: GET/POST trial-start time
    static final String PlusBindURL = RootURL + "/account/plus/bind"; // BTAI plus subscription binding
    static final String PlusPullURL = RootURL + "/account/plus"; // BTAI plus group report pull
    static final String UploadCloneDataURL = RootURL + "/account/clonedata";


    private static String pickRootURL() {
        // Setting the system property babytracker.sync.local_port points sync at a server on this
        // machine (the stand-in in stubs/syncserver); without it the production server is used.
        String localPort = System.getProperty("babytracker.sync.local_port");
        // The pattern accepts one to five digits only: "8080" selects the loopback server, while
        // "80a", an empty string or "123456" fall back to the production server.
        if (localPort != null && localPort.matches("\\d{1,5}")) {
            return "http://127.0.0.1:" + localPort;
        }
        return "https://prodapp.babytrackers.com";
    }

    /**
     * A sentinel code outside the HTTP range that the send methods return when isNetworkOK is
     * false. Callers compare it with expected success codes like any other failure, so it always
     * counts as a failed request.
     */
    static final int NoInternetResponseCode = 999999;
    static final int UploadDeviceTokenCountLimit = 50;

    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };
    /**
     * Created lazily by getHandler; it carries the delayed reruns of runnableCheckTransaction.
     */
    private Handler handler = null;

    /**
     * Fired by the handler when the scheduled interval ends. It runs a pass with invokeNow true
     * and forceCallNow false, and only while sync is on. checkNewTransactionRoutine posts the next
     * run, so the cycle continues by itself.
     */
    private Runnable runnableCheckTransaction = new Runnable() {
        public void run() {
            if(SingletoneHolder.getInstance(context).getConfiguration().isSync()) {
                SyncImple.this.checkNewTransactionRoutine(true, false);
            }
        }
    };

    /**
     * The handler is bound to the looper of the thread that first asks for it. All later reposts
     * of the routine therefore run on that thread, whichever thread made the later call.
     */
    private Handler getHandler()
    {
        if(handler == null)
        {
            handler = new Handler(Looper.myLooper());
        }
        return handler;
    }

    /**
     * Always the application context, set in the constructor; it serves string lookups, service
     * binding, Configuration access and main-looper callbacks.
     */
    private Context context;
    /**
     * Holds the session cookies in memory only. saveCookies fills it from Set-Cookie headers, and
     * every authenticated request sends all stored cookies joined with ";". A new instance
     * therefore sends no Cookie header until some response has set one.
     */
    private CookieManager cookieManager;

    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected. Most operations check it for
     * null and fail with an unexpected-error result while the binding is still pending.
     */
    private BTDatabaseService dbService = null;
    /**
     * Used only by joinGroup, to back up the exported clone file to a configured cloud backend
     * before the seed replaces the database.
     */
    private BackupService backupService = null;

    /**
     * Set by joinGroup just before its first sync pass and passed to mergeTransactionLogs.
     * checkNewTransaction clears it only when a pass reaches its end without an early error
     * return, so merges keep the flag until one complete pass succeeds.
     */
    private boolean isInJoinGroupProcess = false;

    /**
     * Starts both bindings with BIND_AUTO_CREATE. They complete later through onServiceConnected,
     * so dbService and backupService are still null right after this returns.
     */
    public void connectDatabase()
    {
        log.entry("connectDatabase");
        connectDatabaseOnly();
        connectBackup();
    }

    private void connectDatabaseOnly()
    {
        log.entry("connectDatabaseOnly");
        Intent serviceIntent = new Intent(context, BTDatabaseService.class);
        context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
    }

    private void connectBackup()
    {
        log.entry("connectBackup");
        Intent serviceIntent = new Intent(context, BackupService.class);
        context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
    }


    /**
     * One connection object serves both bindings, so the component's class name decides which
     * field is filled. A binder that fails the cast leaves the field null and starts the same
     * binding again.
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        log.entry("onServiceConnected");
        String name = className.getClassName();
        if(name.equals(BTDatabaseService.class.getName()))
        {
            try {
                BTDatabaseService.DatabaseBinder binder = (BTDatabaseService.DatabaseBinder) service;
                dbService = binder.getService();

            } catch (Exception ex) {
                log.error("onServiceConnected exception: " + ex.getMessage());
                dbService = null;
                connectDatabaseOnly();
            }
        }
        else if(name.equals(BackupService.class.getName()))
        {
            try {
                BackupService.BackupBinder binder = (BackupService.BackupBinder) service;
                backupService = binder.getService();
            } catch (Exception ex) {
                log.error("onServiceConnected exception: " + ex.getMessage());
                backupService = null;
                connectBackup();
            }
        }
    }

    /**
     * Clears only the field of the service that went away; the other binding stays in use.
     */
    public void onServiceDisconnected(ComponentName className) {
        log.entry("onServiceDisconnected");
        String name = className.getClassName();
        if(name.equals(BTDatabaseService.class.getName()))
        {
            dbService = null;
        }
        else if(name.equals(BackupService.class.getName()))
        {
            backupService = null;
        }
    }

    /**
     * Sets up the cookie store and the application context, then starts watching the default
     * network and creates the notification channel. The instance can be used for network work only
     * once the network callback has reported a connection.
     */
    public SyncImple(Context context) {
        log.entry("SyncImple");
        // A null store gives CookieManager its default in-memory store. saveCookies adds cookies
        // to that store directly, so the accept-all policy plays no part in which cookies are
        // kept.
        cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

        // Keeping only the application context means this long-lived object never holds on to an
        // Activity.
        this.context = context.getApplicationContext();

        // Only the default network is watched. isNetworkOK follows its available, lost and
        // unavailable events, and every other method reads that flag before touching the network.
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // The network is up: give the BTAI install report a chance to go out.
                log.info("Network OK");
                isNetworkOK = true;

                BTAIPlusManager btaiPlus = BTAIPlusManager.getSharedOrNull();
                if (btaiPlus != null) {
                    btaiPlus.requestInstallReport();
                }
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                log.info("Network down");
                isNetworkOK = false;
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                log.info("Network Unavailable");
                isNetworkOK = false;
            }
        };

        ConnectivityManager connectivityManager = this.context.getSystemService(ConnectivityManager.class);
        // Registration runs on its own thread, so the constructor returns at once. Until
        // onAvailable first fires, isNetworkOK stays false and every network step reports no
        // internet.
        new Thread(() -> {
                    try {
                        connectivityManager.registerDefaultNetworkCallback(networkCallback);
                    } catch (Exception ex) {
                        log.error("monitor network exception: " + ex.getMessage());
                        // If the callback cannot be registered, the flag is forced on and nothing
                        // ever turns it off. Requests are then attempted and succeed or fail on
                        // their own.
                        isNetworkOK = true;
                    }
                },
                "BT-NetworkCallbackReg").start();

        createNotificationChannel();
    }

    /**
     * Written from the connectivity callback thread and read from whatever threads run sync work,
     * so it is volatile.
     */
    private volatile boolean isNetworkOK = false;

    /**
     * Creates the high-importance channel used for new-record notifications. It uses the same
     * string resource for name and description, vibrates, bypasses Do Not Disturb and hides
     * badges.
     */
    private void createNotificationChannel() {
        log.entry("createNotificationChannel");
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.new_record_notification);
            String description = context.getString(R.string.new_record_notification);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel("SYNC_NOTIFICATION_CHANNEL_ID", name, importance);
            channel.setDescription(description);
            channel.enableVibration(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                channel.setAllowBubbles(true);
            }

            channel.setBypassDnd(true);
            channel.setShowBadge(false);
            // 1 means VISIBILITY_PUBLIC.
            channel.setLockscreenVisibility(1);
            // Falls back from the default notification sound to the alarm sound, then to the
            // ringtone. When none of them resolves, setSound is not called at all.
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if(defaultUri == null)
            {
                defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                if(defaultUri == null)
                {
                    defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                }
            }
            if(defaultUri != null)
            {
                channel.setSound(defaultUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            }

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Creates a new group from this device's data. It clears the local transaction log, resets the
     * device ID and opens a staging account (200). It then uploads the zipped database (201) and
     * every app picture to staging (201 each), finalizes with a PUT (200) that returns the account
     * ID, stores account and credentials and turns sync on. The first failed step reports -1, with
     * the server's message when there is one; success reports 0.
     */
    public void createGroup(String userNmae, String password, SyncCallback callback, Object callContext) {
        log.entry("createGroup");
        SyncResult result = new SyncResult();
        result.callContext = callContext;
        result.resultCode = -1;
        result.resultValue = null;

        if(!this.isNetworkOK)
        {
            log.error("no internet createGroup");
            result.error = new Error(context.getString(R.string.no_internet_connection));
            doneCallback(callback, result);
            return;
        }

        this.progressCallback(callback, callContext, context.getString(R.string.creating_group));
        if(this.dbService == null)
        {
            log.error("no dbService");
            result.error = new Error(context.getString(R.string.unexpected_error));
            doneCallback(callback, result);
            return;
        }

        // Empties the local transaction log before the group exists, blocking on the latch until
        // the database service answers. The seed upload below then carries the data, so older
        // queued transactions are not uploaded again.
        CountDownLatch delSignal = new CountDownLatch(1);
        DatabaseResult delResult = new DatabaseResult();
        this.dbService.deleteAllTransactionLog(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult r) {
                delResult.resultCode = r.resultCode;
                delResult.resultValue = r.resultValue;
                delSignal.countDown();
            }
        }, null);
        try {
            delSignal.await();
        }
        catch(Exception ex)
        {
            StringWriter exWriter = new StringWriter();
            ex.printStackTrace(new PrintWriter(exWriter));
            String exStr = exWriter.toString();
            exStr = ex.getMessage() + "\r\n" + exStr;
            log.error(exStr);
            result.resultCode = -1;
            doneCallback(callback, result);
            return;
        }
        if(delResult.resultCode != 0)
        {
            log.error("delete trans log error.");
            result.error = new Error(context.getString(R.string.unexpected_error));
            doneCallback(callback, result);
            return;
        }

        // A fresh device ID is generated before any request, because sendCreateGroup puts the
        // device ID into its request body.
        SingletoneHolder.getInstance(this.context).getConfiguration().resetDeviceID();
        // Expects exactly 200. A 409 comes back carrying the account-exists message and ends the
        // method here, like any other code.
        ResponseDetails resp = this.sendCreateGroup(userNmae, password);
        if(resp.ResponseCode != 200)
        {
            if(resp.ErrorMsg != null && resp.ErrorMsg.length() > 0) {
                result.error = new Error(resp.ErrorMsg);
            }
            doneCallback(callback, result);
            return;
        }

        this.progressCallback(callback, callContext, context.getString(R.string.uploading_seed_database));
        // sendUploadSeed zips the local database and posts it as multipart data to the staging
        // seed endpoint; anything but 201 stops the creation.
        resp = this.sendUploadSeed();
        if(resp.ResponseCode != 201)
        {
            if(resp.ErrorMsg != null && resp.ErrorMsg.length() > 0) {
                result.error = new Error(resp.ErrorMsg);
            }
            doneCallback(callback, result);
            return;

        }

        // Every app picture goes to the staging picture endpoint, and the first answer other than
        // 201 aborts the whole creation. A file that vanished returns -1000 and also aborts here,
        // while a directory is answered with 201 and passes.
        List<File> pictureList = Arrays.asList(URLUtility.getAppAllPictures(this.context));
        for(File f: pictureList)
        {
            this.progressCallback(callback, callContext, context.getString(R.string.uploading_photo)  + " " + f.getName());
            resp = this.sendUploadPicture(f, true);
            if(resp.ResponseCode != 201)
            {
                if(resp.ErrorMsg != null && resp.ErrorMsg.length() > 0) {
                    result.error = new Error(resp.ErrorMsg);
                }
                doneCallback(callback, result);
                return;

            }
        }

        this.progressCallback(callback, callContext, context.getString(R.string.starting_sync));
        // The PUT turns the staging account into the real group. Its 200 body is the account JSON
        // that getAccountIDFromResponse reads.
        resp = this.sendCreateGroupFinal();
        if(resp.ResponseCode != 200)
        {
            if(resp.ErrorMsg != null && resp.ErrorMsg.length() > 0) {
                result.error = new Error(resp.ErrorMsg);
            }
            doneCallback(callback, result);
            return;

        }

        // 0 means the finalize body was empty or could not be parsed into an AccountID.
        int accountID = getAccountIDFromResponse((String)resp.Extr);
        if(accountID == 0)
        {
            log.error("can't get account id");
            resp.ResponseCode = -1;
            doneCallback(callback, result);
            return;
        }

        // Account ID and credentials are stored only after the server has confirmed the group.
        // login() later reuses these stored credentials, and checkAccountIDFromResponse compares
        // every re-login against this ID.
        SingletoneHolder.getInstance(this.context).getConfiguration().setCurrentSyncAccountID(accountID);
        SingletoneHolder.getInstance(this.context).getConfiguration().setUserName(userNmae);
        SingletoneHolder.getInstance(this.context).getConfiguration().setPassword(password);

        // The token fetch finishes asynchronously, so the token upload can run after this method
        // has already reported success. uploadDeviceToken does nothing when this token was already
        // uploaded.
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    log.error("Fetching FCM registration token failed");
                    return;
                }

                String token = task.getResult();
                if(token != null && token.length() > 0) {
                    SingletoneHolder.getInstance(SyncImple.this.context).getConfiguration().setDeviceToken(token);
                    SyncImple.this.uploadDeviceToken(null, null);
                }
            }
        });

        // Sync is switched on only after every upload succeeded. The last sync time is stamped
        // here, so the routine call below finds zero elapsed minutes and does not run a pass at
        // once.
        SingletoneHolder.getInstance(this.context).getConfiguration().setSync(true);
        SingletoneHolder.getInstance(this.context).getConfiguration().setShowSyncOffWarning(false);
        SingletoneHolder.getInstance(this.context).getConfiguration().setDisableSyncWarning(false);
        SingletoneHolder.getInstance(this.context).getConfiguration().setLastSyncTime(new Date());

        // btai_plus: a freshly created group starts without remembered plus
        // state; the subscriptions this device owns are queued for binding.
        {
            BTAIPlusManager btaiPlus = BTAIPlusManager.getSharedOrNull();
            if (btaiPlus != null) {
                btaiPlus.clearGroupPlus();
                btaiPlus.groupPlus().markAllOwnedPending();
            }
        }

        // invokeNow is false and the last sync time is only moments old, so this only schedules
        // the next pass: 10 minus 0 elapsed minutes gives a delay of 600000 ms.
        checkNewTransactionRoutine(false, true);

        // forceCallNow true is handed to shouldPull, so the subscription report for the new group
        // can be pulled right away instead of waiting for the normal cadence.
        groupPlusSync(true);

        result.resultCode = 0;
        doneCallback(callback, result);
        return;
    }

    /**
     * Joins an existing group. It logs in with the given credentials, exports and saves a clone of
     * the current local data, downloads the group's seed and swaps it in as the database, then
     * fetches the pictures the new database lists. Only after that are account, credentials and
     * the sync switch stored and the first sync pass run. Results: 0 success, 6001 when login
     * answers 307, 6000 for 401 or 400, and -1 otherwise.
     */
    public void joinGroup(String userNmae, String password, SyncCallback callback, Object callContext) {
        log.entry("joinGroup");
        SyncResult result = new SyncResult();
        result.callContext = callContext;
        result.resultCode = -1;
        result.resultValue = null;

        if(!this.isNetworkOK)
        {
            log.error("no internet joinGroup");
            result.error = new Error(context.getString(R.string.no_internet_connection));
            doneCallback(callback, result);
            return;
        }

        if(this.dbService == null)
        {
            log.error("no dbService joinGroup");
            result.error = new Error(context.getString(R.string.unexpected_error));
            doneCallback(callback, result);
            return;
        }

        // A new device ID is created before logging in, because login sends it as part of the
        // device info and this device joins the group as a new member.
        SingletoneHolder.getInstance(this.context).getConfiguration().resetDeviceID();

        this.progressCallback(callback, callContext, context.getString(R.string.joining_group));

        // Login answers: 307 stores the given credentials and reports 6001; 401 or 400 report
        // 6000; anything else, including no internet, reports -1.
        ResponseDetails resp = this.login(userNmae, password);
        if(resp.ResponseCode != 200)
        {
            if(resp.ErrorMsg != null && resp.ErrorMsg.length() > 0) {
                result.error = new Error(resp.ErrorMsg);
            }
            if(resp.ResponseCode == 307) {
                SingletoneHolder.getInstance(this.context).getConfiguration().setUserName(userNmae);
                SingletoneHolder.getInstance(this.context).getConfiguration().setPassword(password);
                result.resultCode = 6001;
            }
            else if(resp.ResponseCode == 401 || resp.ResponseCode == 400){
                result.resultCode = 6000;
            }else {
                result.resultCode = -1;
            }
            doneCallback(callback, result);
            return;
        }

        // The login body carries the account JSON. 0 means it held no usable AccountID, and the
        // join stops there.
        int accountID = getAccountIDFromResponse((String)resp.Extr);
        if(accountID == 0)
        {
            log.error("can't get account id");
            resp.ResponseCode = -1;
            doneCallback(callback, result);
            return;
        }

        // btai_plus: the plus state remembered for the old group does not carry
        // over to the new one; clear it and queue owned subscriptions for binding.
        {
            BTAIPlusManager btaiPlus = BTAIPlusManager.getSharedOrNull();
            if (btaiPlus != null) {
                btaiPlus.clearGroupPlus();
                btaiPlus.refreshSubscriptionState();
                btaiPlus.groupPlus().markAllOwnedPending();

                // btai trial: the new group may not know this device's trial yet.
                // Adopt the group's earlier trial start if it has one, otherwise
                // upload the local one.
                btaiPlus.setTrialReportedToServer(false);
                // Trial reconciliation with server value acc and local value loc, both in Unix
                // seconds. acc 1000, loc 1500: the server's earlier start is adopted and marked
                // reported. acc 0 (no trial on the server) or acc 2000, with loc 1500: the local
                // start is uploaded. acc -1 (request failed) skips both branches and leaves the
                // trial unreported for reconcileTrialStartIfNeeded to retry.
                long acc = getTrialStartTime();
                Double loc = btaiPlus.trialStartSeconds();
                if (acc > 0 && (loc == null || acc < loc)) {
                    log.info("btai trial: join group adopting server trial start "
                            + acc + " (local was " + loc + ")");
                    btaiPlus.adoptServerTrialStart(acc);
                    btaiPlus.setTrialReportedToServer(true);
                } else if (acc >= 0 && loc != null) {
                    log.info("btai trial: join group uploading local trial start "
                            + loc + " (server had " + acc + ")");
                    long newAcc = updateTrialStartTime(loc.longValue());
                    if (newAcc >= 0) {
                        // The server answers with the group's effective start. Example: loc 1500.0
                        // is sent as 1500 and the server replies 1200; 1500 - 1200 = 300 > 1, so
                        // 1200 is adopted. A reply of 1500 differs by less than a second and is
                        // not adopted.
                        if (newAcc > 0 && loc - newAcc > 1.0) {
                            btaiPlus.adoptServerTrialStart((double) newAcc);
                        }
                        btaiPlus.setTrialReportedToServer(true);
                    }
                }
            }
        }

        this.progressCallback(callback, callContext, context.getString(R.string.downloading_seed_database));

        // The data this device held before the join is exported to a clone file before the seed
        // replaces the database; the latch blocks until the export finishes.
        CountDownLatch dataCloneSignal = new CountDownLatch(1);
        DatabaseResult dataCloneResult = new DatabaseResult();
        this.dbService.exportDataCloneAsync(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult r) {
                dataCloneResult.resultCode = r.resultCode;
                dataCloneResult.resultValue = r.resultValue;
                dataCloneSignal.countDown();
            }
        }, null);
        try {
            dataCloneSignal.await();
        }
        catch(Exception ex)
        {
            StringWriter exWriter = new StringWriter();
            ex.printStackTrace(new PrintWriter(exWriter));
            String exStr = exWriter.toString();
            exStr = ex.getMessage() + "\r\n" + exStr;
            log.error(exStr);
            result.resultCode = -1;
            doneCallback(callback, result);
            return;
        }

        if(dataCloneResult.resultCode == 0)
        {
            File cloneFile = (File)dataCloneResult.resultValue;

            BackupResult backupResult = new BackupResult();
            backupResult.resultCode = -1;
            // With a cloud backend configured the clone goes there first. When no backend is set,
            // backupResult keeps its -1, which sends the clone to the server upload below.
            if(backupService != null && backupService.getCloudType() != Configuration.CloudBackendType.CloudBackendTypeNone)
            {
                CountDownLatch backupSignal = new CountDownLatch(1);
                backupService.doBackupCloneFile(cloneFile, new BackupCallback() {
                    @Override
                    public void BackupDone(BackupResult r) {
                        backupResult.resultCode = r.resultCode;
                        backupResult.resultValue = r.resultValue;
                        backupSignal.countDown();
                    }
                }, null);
                try {
                    backupSignal.await();
                }
                catch(Exception ex)
                {
                    StringWriter exWriter = new StringWriter();
                    ex.printStackTrace(new PrintWriter(exWriter));
                    String exStr = exWriter.toString();
                    exStr = ex.getMessage() + "\r\n" + exStr;
                    log.error(exStr);
                    result.resultCode = -1;
                    doneCallback(callback, result);
                    return;
                }
            }

            if(backupResult.resultCode != 0){
                // no cloud backup of the clone: upload it to the server instead
                String deviceID = SingletoneHolder.getInstance(context).getConfiguration().getDeviceID();
                // The clone is uploaded under this device's ID. A failure is only logged; the join
                // continues without it.
                resp = sendUploadCloneData(cloneFile, deviceID);
                if (resp.ResponseCode != 201){
                    log.error("upload clone data failed, device id:" + deviceID + ", error: " + resp.ErrorMsg);
                }
            }
        }
        else
        {
            log.error("can not create upload clone data");
        }

        // On 200, Extr holds the downloaded zip as a File. getResonseFile returns null when the
        // download cannot be saved, and the null check below catches that case.
        resp = this.sendDownloadSeed();
        if(resp.ResponseCode != 200)
        {
            if(resp.ErrorMsg != null && resp.ErrorMsg.length() > 0) {
                result.error = new Error(resp.ErrorMsg);
            }
            doneCallback(callback, result);
            return;
        }

        File seedFile = (File)resp.Extr;
        // The seed is unpacked into an empty folder, so the database file found there can only
        // come from the server's seed.
        File unzipFolder = URLUtility.getEmptyDateCloneFolder(this.context);
        if(seedFile == null || unzipFolder == null)
        {
            log.error("seed file or unzip folder is null");
            result.resultCode = -1;
            doneCallback(callback, result);
            return;
        }

        if(!URLUtility.unzipFile(seedFile, unzipFolder))
        {
            log.error("unzip failed");
            result.resultCode = -1;
            doneCallback(callback, result);
            return;
        }

        // Failing to delete the zip is only logged; the unpacked copy is what the swap uses.
        if(!seedFile.delete())
        {
            log.error("can't delete seed zip file");
        }

        log.info("start replace db");

        // The seed must hold EasyLog.db at its top level. The database service swaps it in and
        // answers with the pictures and babies the new database refers to, as a
        // JoinGroupPictureList.
        File dbFile = new File(unzipFolder, "EasyLog.db");
        CountDownLatch replaceSignal = new CountDownLatch(1);
        DatabaseResult replaceResult = new DatabaseResult();
        this.dbService.replaceDBWithGroupSeedAndReturnPictureListAsync(dbFile, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult r) {
                replaceResult.resultCode = r.resultCode;
                replaceResult.resultValue = r.resultValue;
                replaceSignal.countDown();
            }
        }, null);
        try {
            replaceSignal.await();
        }
        catch(Exception ex)
        {
            StringWriter exWriter = new StringWriter();
            ex.printStackTrace(new PrintWriter(exWriter));
            String exStr = exWriter.toString();
            exStr = ex.getMessage() + "\r\n" + exStr;
            log.error(exStr);
            result.resultCode = -1;
            doneCallback(callback, result);
            return;
        }

        if(replaceResult.resultCode != 0)
        {
            result.resultCode = -1;
            doneCallback(callback, result);
            return;
        }
        JoinGroupPictureList joinGroypPictureList = (JoinGroupPictureList) replaceResult.resultValue;
        // Picture downloads are best effort: every missing photo and thumbnail is fetched,
        // failures are logged and skipped, and the join still succeeds.
        for(Picture pic : joinGroypPictureList.PictureList)
        {
            File targetFile = pic.getPictureFile(context);
            if(targetFile != null && targetFile.exists() == false)
            {
                resp = this.sendDownloadPicture(targetFile.getName());
                if(resp.ResponseCode == 200)
                {
                    File tmpFile = (File)resp.Extr;
                    if(tmpFile != null)
                    {
                        URLUtility.copyFile(tmpFile, targetFile);
                        tmpFile.delete();
                    }
                    else
                    {
                        log.error("download pic failed, tmp file null");
                    }
                }
                else
                {
                    log.error("download pic failed, " + resp.ErrorMsg);
                }

            }
            // Thumbnails are checked separately, so a thumbnail is fetched even when its full
            // picture already existed locally.
            File thumbFile = pic.getThumbnailFile(context);
            if(thumbFile.exists() == false)
            {
                resp = this.sendDownloadPicture(thumbFile.getName());
                if(resp.ResponseCode == 200)
                {
                    File tmpFile = (File)resp.Extr;
                    if(tmpFile != null) {
                        URLUtility.copyFile(tmpFile, thumbFile);
                        tmpFile.delete();
                    }
                    else
                    {
                        log.error("download pic failed, tmp file is null");
                        continue;
                    }
                }
                else
                {
                    log.error("download pic failed, " + resp.ErrorMsg);
                }

            }
        }

        // A baby's picture and its landscape copy, as creating the group uploaded both.
        ArrayList<File> babyFiles = new ArrayList<>();
        // Babies without a picture file are skipped. For the rest both files are queued whether
        // they exist or not, and the loop below fetches only the missing ones.
        for(Baby baby : joinGroypPictureList.BabyList)
        {
            if(baby.getPictureFile(context) != null)
            {
                babyFiles.add(baby.getPictureFile(context));
                babyFiles.add(baby.getPictureLandscapeFile(context));
            }
        }
        for(File targetFile : babyFiles)
        {
            if(targetFile.exists() == false)
            {
                resp = this.sendDownloadPicture(targetFile.getName());
                if(resp.ResponseCode == 200)
                {
                    File tmpFile = (File)resp.Extr;
                    if(tmpFile != null) {
                        URLUtility.copyFile(tmpFile, targetFile);
                        tmpFile.delete();
                    }
                    else
                    {
                        log.error("download pic failed, tmp fiel null");
                        continue;
                    }
                }
                else
                {
                    log.error("download pic failed, " + resp.ErrorMsg);
                }

            }
        }

        // Account and credentials are saved only after the database swap and downloads. A join
        // that fails earlier therefore leaves the previously stored account settings unchanged.
        SingletoneHolder.getInstance(this.context).getConfiguration().setCurrentSyncAccountID(accountID);
        SingletoneHolder.getInstance(this.context).getConfiguration().setUserName(userNmae);
        SingletoneHolder.getInstance(this.context).getConfiguration().setPassword(password);

        SingletoneHolder.getInstance(this.context).getConfiguration().setSync(true);
        SingletoneHolder.getInstance(this.context).getConfiguration().setShowSyncOffWarning(false);
        SingletoneHolder.getInstance(this.context).getConfiguration().setDisableSyncWarning(false);

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            log.error("Fetching FCM registration token failed");
                            return;
                        }

                        String token = task.getResult();
                        if(token != null && token.length() > 0) {
                            SingletoneHolder.getInstance(SyncImple.this.context).getConfiguration().setDeviceToken(token);
                            SyncImple.this.uploadDeviceToken(null, null);
                        }
                    }
                });

        this.progressCallback(callback, callContext, context.getString(R.string.starting_sync));
        // start all check routine to download transaction from other devices and to send transactions.
        this.isInJoinGroupProcess = true;
        this.checkNewTransactionRoutine(true, true);

        result.resultCode = 0;
        doneCallback(callback, result);
    }

    /**
     * Replaces the group's server data with this device's data. It clears the local transaction
     * log, posts the credentials to the reset endpoint (200), then follows the same seed,
     * staging-picture and finalize steps as createGroup. Like createGroup it stores account and
     * credentials, turns sync on, stamps the last sync time and schedules the routine; the first
     * failed step reports -1.
     */
    public void resetGroup(String userName, String password, SyncCallback callback, Object callContext) {
        log.entry("resetGroup");
        SyncResult result = new SyncResult();
        result.callContext = callContext;
        result.resultCode = -1;
        result.resultValue = null;

        if(!this.isNetworkOK)
        {
            log.error("no internet resetGroup");
            result.error = new Error(context.getString(R.string.no_internet_connection));
            doneCallback(callback, result);
            return;
        }

        if(this.dbService == null)
        {
            log.error("resetGroup on no dbService");
            result.error = new Error(context.getString(R.string.unexpected_error));
            doneCallback(callback, result);
            return;
        }

        // As in the other group operations, a fresh device ID is created first, because
        // sendResetGroup sends it in the request body.
        SingletoneHolder.getInstance(this.context).getConfiguration().resetDeviceID();

        this.progressCallback(callback, callContext, context.getString(R.string.joining_group));

        CountDownLatch delSignal = new CountDownLatch(1);
        DatabaseResult delResult = new DatabaseResult();
        this.dbService.deleteAllTransactionLog(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult r) {
                delResult.resultCode = r.resultCode;
                delResult.resultValue = r.resultValue;
                delSignal.countDown();
            }
        }, null);
        try {
            delSignal.await();
        }
        catch(Exception ex)
        {
            StringWriter exWriter = new StringWriter();
            ex.printStackTrace(new PrintWriter(exWriter));
            String exStr = exWriter.toString();
            exStr = ex.getMessage() + "\r\n" + exStr;
            log.error(exStr);
            result.resultCode = -1;
            doneCallback(callback, result);
            return;
        }
        if(delResult.resultCode != 0)
        {
            log.error("delete trans log error.");
            result.error = new Error(context.getString(R.string.unexpected_error));
            doneCallback(callback, result);
            return;
        }

        // sendResetGroup posts the user name, password, device and app info. A 409 comes back with
        // the account-exists message and ends the method, like any non-200 code.
        ResponseDetails resp = this.sendResetGroup(userName, password);
        if(resp.ResponseCode != 200)
        {
            if(resp.ErrorMsg != null && resp.ErrorMsg.length() > 0) {
                result.error = new Error(resp.ErrorMsg);
            }
            doneCallback(callback, result);
            return;
        }

        this.progressCallback(callback, callContext, context.getString(R.string.uploading_seed_database));
        resp = this.sendUploadSeed();
        if(resp.ResponseCode != 201)
        {
            if(resp.ErrorMsg != null && resp.ErrorMsg.length() > 0) {
                result.error = new Error(resp.ErrorMsg);
            }
            doneCallback(callback, result);
            return;

        }

        List<File> pictureList = Arrays.asList(URLUtility.getAppAllPictures(this.context));
        for(File f: pictureList)
        {
            this.progressCallback(callback, callContext, context.getString(R.string.uploading_photo)  + " " + f.getName());
            resp = this.sendUploadPicture(f, true);
            if(resp.ResponseCode != 201)
            {
                if(resp.ErrorMsg != null && resp.ErrorMsg.length() > 0) {
                    result.error = new Error(resp.ErrorMsg);
                }
                doneCallback(callback, result);
                return;

            }
        }

        this.progressCallback(callback, callContext, context.getString(R.string.starting_sync));
        resp = this.sendCreateGroupFinal();
        if(resp.ResponseCode != 200)
        {
            if(resp.ErrorMsg != null && resp.ErrorMsg.length() > 0) {
                result.error = new Error(resp.ErrorMsg);
            }
            doneCallback(callback, result);
            return;

        }

        int accountID = getAccountIDFromResponse((String)resp.Extr);
        if(accountID == 0)
        {
            log.error("can't get account id");
            resp.ResponseCode = -1;
            doneCallback(callback, result);
            return;
        }

        SingletoneHolder.getInstance(this.context).getConfiguration().setCurrentSyncAccountID(accountID);
        SingletoneHolder.getInstance(this.context).getConfiguration().setUserName(userName);
        SingletoneHolder.getInstance(this.context).getConfiguration().setPassword(password);

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            log.error("Fetching FCM registration token failed");
                            return;
                        }

                        String token = task.getResult();
                        if(token != null && token.length() > 0) {
                            SingletoneHolder.getInstance(SyncImple.this.context).getConfiguration().setDeviceToken(token);
                            SyncImple.this.uploadDeviceToken(null, null);
                        }
                    }
                });

        SingletoneHolder.getInstance(this.context).getConfiguration().setSync(true);
        SingletoneHolder.getInstance(this.context).getConfiguration().setShowSyncOffWarning(false);
        SingletoneHolder.getInstance(this.context).getConfiguration().setDisableSyncWarning(false);

        SingletoneHolder.getInstance(this.context).getConfiguration().setLastSyncTime(new Date());

        // btai_plus: forget the remembered group plus state.
        {
            BTAIPlusManager btaiPlus = BTAIPlusManager.getSharedOrNull();
            if (btaiPlus != null) {
                btaiPlus.clearGroupPlus();
            }
        }

        // The last sync time was just stamped, so this only schedules a pass ten minutes ahead.
        checkNewTransactionRoutine(false, true);

        groupPlusSync(true);

        result.resultCode = 0;
        doneCallback(callback, result);

    }

    /**
     * Ends the server session and turns sync off locally. Results: 0 when the server answers 200,
     * 6000 for a final 401, and -1 with the server message otherwise.
     */
    public void disconnect(SyncCallback callback, Object callContext) {
        log.entry("disconnect");
        SyncResult result = new SyncResult();
        result.callContext = callContext;
        result.resultCode = -1;
        result.resultValue = null;

        if(!this.isNetworkOK)
        {
            log.error("no internet disconnect");
            result.error = new Error(context.getString(R.string.no_internet_connection));
            doneCallback(callback, result);
            return;
        }

        if(this.dbService == null)
        {
            log.error("no dbService disconnect");
            result.error = new Error(context.getString(R.string.unexpected_error));
            doneCallback(callback, result);
            return;
        }

        // A 401 triggers one re-login with the stored credentials and one retry. If the login's
        // account does not match the stored one, the first 401 stands.
        ResponseDetails resp = this.sendDisconnect();
        if(resp.ResponseCode == 401)
        {
            resp = this.login();
            if(resp.ResponseCode == 200)
            {
                if(this.checkAccountIDFromResponse((String)resp.Extr))
                {
                    resp = this.sendDisconnect();
                }
            }
        }

        if(resp.ResponseCode != 200)
        {
            if(resp.ResponseCode == 401){
                result.resultCode = 6000;
            }
            else {
                result.resultCode = -1;
                if (resp.ErrorMsg != null && resp.ErrorMsg.length() > 0) {
                    result.error = new Error(resp.ErrorMsg);
                }
            }
            // Sync is turned off whatever the server answered, so a failed disconnect still stops
            // local syncing.
            SingletoneHolder.getInstance(this.context).getConfiguration().setSync(false);
        }else {
            result.resultCode = 0;
            SingletoneHolder.getInstance(this.context).getConfiguration().setSync(false);
        }

        // Widgets are refreshed after the sync switch changes.
        BTWidgetHelper4.updateAllWidget(this.context);
        doneCallback(callback, result);
        return;
    }

    /**
     * Sends the stored push token to the server when it differs from the last uploaded one.
     * Results: 0 on 200 or 201, or when there is nothing to send; 6000 for a final 401; -1
     * otherwise. Called without a callback from the token listeners and from checkNewTransaction.
     */
    public void uploadDeviceToken(SyncCallback callback, Object callContext) {
        log.entry("uploadDeviceToken");
        SyncResult result = new SyncResult();
        result.callContext = callContext;
        result.resultCode = -1;
        result.resultValue = null;

        if(!this.isNetworkOK)
        {
            log.error("no internet uploadDeviceToken");
            result.error = new Error(context.getString(R.string.no_internet_connection));
            doneCallback(callback, result);
            return;
        }

        String deviceToken = SingletoneHolder.getInstance(this.context).getConfiguration().getDeviceToken();
        String uploadDeviceToken = SingletoneHolder.getInstance(this.context).getConfiguration().getDeviceTokenUploaded();
        // Uploads only a non-empty token that has not been uploaded. Example: stored "A", uploaded
        // "A" skips the request and reports 0; stored "B", uploaded "A" sends "B". An empty stored
        // token always skips.
        if(deviceToken != null && deviceToken.length() > 0 && (uploadDeviceToken == null || uploadDeviceToken.length() == 0 || deviceToken.equals(uploadDeviceToken) == false))
        {
            result.resultCode = -1;
            ResponseDetails resp = this.sendDeviceToken(deviceToken);
            if(resp.ResponseCode == 401)
            {
                resp = this.login();
                if(resp.ResponseCode == 200)
                {
                    if(this.checkAccountIDFromResponse((String)resp.Extr))
                    {
                        resp = this.sendDeviceToken(deviceToken);
                    }
                }
            }
            int responseCode = resp.ResponseCode;
            if(responseCode != 200 && responseCode != 201){
                if(responseCode == 401){
                    result.resultCode = 6000;
                }else{
                    result.resultCode = -1;
                    if(resp.ErrorMsg != null && resp.ErrorMsg.length() > 0)
                    {
                        result.error = new Error(resp.ErrorMsg);
                    }
                }
            }else{
                result.resultCode = 0;
                // Remembering the uploaded token makes repeated calls no-ops until the token
                // changes.
                SingletoneHolder.getInstance(this.context).getConfiguration().setDeviceTokenUploaded(deviceToken);
            }
        }
        else
        {
            result.resultCode = 0;
        }
        doneCallback(callback, result);
        return;
    }

    /**
     * Asks the server to send a password reset for the user name. Results: 0 on 200, 400 for a 400
     * answer, -1 for anything else; the server's message is passed on when present.
     */
    public void resetPassword(String userName, SyncCallback callback, Object callContext) {
        log.entry("resetPassword");
        SyncResult result = new SyncResult();
        result.callContext = callContext;
        result.resultCode = -1;
        result.resultValue = null;

        if(!this.isNetworkOK)
        {
            log.error("no internet resetPassword");
            result.error = new Error(context.getString(R.string.no_internet_connection));
            doneCallback(callback, result);
            return;
        }

        if(this.dbService == null)
        {
            log.error("no dbService resetPassword");
            result.error = new Error(context.getString(R.string.unexpected_error));
            doneCallback(callback, result);
            return;
        }

        ResponseDetails resp = this.sendResetPassword(userName);
        if(resp.ResponseCode != 200) {
            if(resp.ErrorMsg != null && resp.ErrorMsg.length() > 0)
            {
                result.error = new Error(resp.ErrorMsg);
            }
            // Only 400 is passed through as the result code; every other failure keeps -1.
            if(resp.ResponseCode == 400) {
                result.resultCode = resp.ResponseCode;
            }
            doneCallback(callback, result);
            return;
        }
        else
        {
            result.resultCode = 0;
            doneCallback(callback, result);
            return;
        }
    }

    /**
     * Drains the local transaction upload queue, and the photo queue when withPhoto is set, then
     * runs a full routine pass at once. The result is a failure if any step failed, otherwise 0.
     */
    public void uploadNewTransaction(boolean withPhoto, SyncCallback callback, Object callContext) {
        log.entry("uploadNewTransaction");
        SyncResult result = new SyncResult();
        // Starts at 0, so it stays a success unless a step below fails. A photo failure replaces a
        // transaction failure.
        result.resultCode = 0;
        result.resultValue = null;

        if(!SingletoneHolder.getInstance(this.context).getConfiguration().isSync())
        {
            log.error("sync on no syncing.");
            result.resultCode = -1;
            result.error = new Error(context.getString(R.string.sync_is_disabled));
            doneCallback(callback, result);
            return;
        }

        if(!this.isNetworkOK)
        {
            log.error("no internet uploadNewTransaction");
            result.resultCode = -1;
            result.error = new Error(context.getString(R.string.no_internet_connection));
            doneCallback(callback, result);
            return;
        }

        if(this.dbService == null)
        {
            log.error("uploadNewTransaction on dbService null");
            result.error = new Error(context.getString(R.string.unexpected_error));
            result.resultCode = -1;
            doneCallback(callback, result);
            return;
        }

        // Transaction and photo upload failures do not stop the later steps; each step runs
        // regardless.
        SyncResult transactionResult = this.startUploadTransactionImpl();
        if(transactionResult.resultCode != 0)
        {
            result = transactionResult;
        }

        if(withPhoto)
        {
            SyncResult photoResult = this.startUploadPhoto();
            if(photoResult.resultCode != 0)
            {
                result = photoResult;
            }
        }

        // Runs a complete pass right away and reschedules the next one. That pass downloads from
        // other devices and works through both upload queues again.
        checkNewTransactionRoutine(true, true);

        doneCallback(callback, result);
        return;

    }

    /**
     * Uploads one transaction and maps the answer to 0 (201) or -1. A 401 gets one re-login and
     * retry. A login refused with 401 or 307, or one whose account does not match, switches sync
     * off with a warning.
     */
    private SyncResult uploadTransactionImpl(TransactionItem transactionItem) {
        //expected be called from other thread, must be synchronous.
        log.entry("uploadTransactionImpl");
        SyncResult result = new SyncResult();
        result.resultCode = -1;
        result.resultValue = null;

        if(!this.isNetworkOK)
        {
            log.error("no internet uploadTransactionImpl");
            result.error = new Error(context.getString(R.string.no_internet_connection));
            return result;
        }

        if(!SingletoneHolder.getInstance(this.context).getConfiguration().isSync())
        {
            log.error("sync on not syncing.");
            result.error = new Error(context.getString(R.string.sync_is_disabled));
            return result;
        }

        ResponseDetails resp = this.sendUploadTransaction(transactionItem);
        // 401 goes on to the re-login branch below; any code other than 201 or 401 fails at once
        // with the server's message.
        if(resp.ResponseCode != 201 && resp.ResponseCode != 401)
        {
            if(resp.ErrorMsg != null && resp.ErrorMsg.length() > 0) {
                result.error = new Error(resp.ErrorMsg);
            }
            result.resultCode = -1;
            return result;
        }

        if(resp.ResponseCode == 401)
        {
            resp = this.login();
            if(resp.ResponseCode == 200)
            {
                // The retry is made only if the login belongs to the stored account. A mismatch
                // means the credentials now open a different group, so sync is switched off
                // instead.
                if(this.checkAccountIDFromResponse((String)resp.Extr))
                {
                    resp = this.sendUploadTransaction(transactionItem);
                    if(resp.ResponseCode != 201)
                    {
                        if(resp.ErrorMsg != null && resp.ErrorMsg.length() > 0) {
                            result.error = new Error(resp.ErrorMsg);
                        }
                    }
                }
                else
                {
                    log.info("turn off sync 1");
                    SingletoneHolder.getInstance(this.context).getConfiguration().setSync(false);
                    SingletoneHolder.getInstance(this.context).getConfiguration().setSyncOffErrorString( context.getString(R.string.login_failed));
                    SingletoneHolder.getInstance(this.context).getConfiguration().setShowSyncOffWarning(true);
                    result.error = new Error(context.getString(R.string.login_failed));
                    result.resultCode = -1;
                    return result;
                }
            }
            else if(resp.ResponseCode == 401 || resp.ResponseCode == 307)
            {
                log.info("turn off sync 2");
                SingletoneHolder.getInstance(this.context).getConfiguration().setSync(false);
                SingletoneHolder.getInstance(this.context).getConfiguration().setSyncOffErrorString( context.getString(R.string.login_failed));
                SingletoneHolder.getInstance(this.context).getConfiguration().setShowSyncOffWarning(true);
                result.error = new Error(context.getString(R.string.login_failed));
                result.resultCode = -1;
                return result;
            }
        }
        // Reached with 201 either from the first send or from the retry; any other code leaves
        // resultCode at -1.
        if(resp.ResponseCode == 201)
        {
            result.resultCode = 0;
        }
        return result;
    }

    /**
     * Callback form of uploadTransactionImpl for a single item. On success it also has the
     * database service delete the item and continue with the next queued upload.
     */
    public void uploadTransaction(TransactionItem transactionItem, SyncCallback callback, Object callContext) {
        //expected be called from other thread, must be synchronous.
        log.entry("uploadTransaction");
        SyncResult result = new SyncResult();
        result.callContext = callContext;
        result.resultCode = -1;
        result.resultValue = null;

        if(!SingletoneHolder.getInstance(this.context).getConfiguration().isSync())
        {
            log.error("uploadTransaction on no sync");
            result.error = new Error(context.getString(R.string.sync_is_disabled));
            doneCallback(callback, result);
            return;
        }

        if(!this.isNetworkOK)
        {
            log.error("no internet uploadTransaction");
            result.error = new Error(context.getString(R.string.no_internet_connection));
            doneCallback(callback, result);
            return;
        }

        ResponseDetails resp = this.sendUploadTransaction(transactionItem);
        if(resp.ResponseCode != 201 && resp.ResponseCode != 401)
        {
            if(resp.ErrorMsg != null && resp.ErrorMsg.length() > 0) {
                result.error = new Error(resp.ErrorMsg);
            }
            doneCallback(callback, result);
            return;
        }

        if(resp.ResponseCode == 401)
        {
            resp = this.login();
            if(resp.ResponseCode == 200)
            {
                if(this.checkAccountIDFromResponse((String)resp.Extr))
                {
                    resp = this.sendUploadTransaction(transactionItem);
                    if(resp.ResponseCode != 201)
                    {
                        if(resp.ErrorMsg != null && resp.ErrorMsg.length() > 0) {
                            result.error = new Error(resp.ErrorMsg);
                        }
                    }
                }
                else
                {
                    log.info("turn off sync 3");
                    SingletoneHolder.getInstance(this.context).getConfiguration().setSync(false);
                    SingletoneHolder.getInstance(this.context).getConfiguration().setSyncOffErrorString( context.getString(R.string.login_failed));
                    SingletoneHolder.getInstance(this.context).getConfiguration().setShowSyncOffWarning(true);
                    result.error = new Error(context.getString(R.string.login_failed));
                    doneCallback(callback, result);
                    return;
                }
            }
            else if(resp.ResponseCode == 401 || resp.ResponseCode == 307)
            {
                log.info("turn off sync 4");
                SingletoneHolder.getInstance(this.context).getConfiguration().setSync(false);
                SingletoneHolder.getInstance(this.context).getConfiguration().setSyncOffErrorString( context.getString(R.string.login_failed));
                SingletoneHolder.getInstance(this.context).getConfiguration().setShowSyncOffWarning(true);
                result.error = new Error(context.getString(R.string.login_failed));
                doneCallback(callback, result);
                return;
            }
        }
        if(resp.ResponseCode == 201)
        {
            result.resultCode = 0;
            // The null callback means this method does not wait for the deletion; the callback
            // reports success before the database service has finished.
            this.dbService.deleteTransactionLogAndStartUploadNewTransaction(transactionItem, null, null);
        }
        doneCallback(callback, result);
        return;
    }

    /**
     * Uploads every queued photo in order. It returns 0 once the queue is empty, or the first
     * failure it meets.
     */
    private SyncResult startUploadPhoto() {
        log.entry("startUploadPhoto");
        SyncResult result = new SyncResult();
        result.resultCode = -1;
        result.resultValue = null;

        if(!this.isNetworkOK)
        {
            log.error("no internet startUploadPhoto");
            result.error = new Error(context.getString(R.string.no_internet_connection));
            return result;
        }

        if(SingletoneHolder.getInstance(this.context).getConfiguration().isSync() == false)
        {
            log.error("startUploadPhoto on no sync");
            result.error = new Error(context.getString(R.string.sync_is_disabled));
            return result;
        }

        if(this.dbService == null)
        {
            log.error("startUploadPhoto on dbService null");
            result.error = new Error(context.getString(R.string.unexpected_error));
            return result;
        }

        // Blocks on the latch until the database service returns the head of the photo upload
        // queue; a null name means the queue is empty.
        CountDownLatch firstSignal = new CountDownLatch(1);
        DatabaseResult getFirstResult = new DatabaseResult();
        this.dbService.getFirstUploadPhoto(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult r) {
                getFirstResult.resultCode = r.resultCode;
                getFirstResult.resultValue = r.resultValue;
                firstSignal.countDown();
            }
        }, null);
        try {
            firstSignal.await();
        }
        catch(Exception ex)
        {
            StringWriter exWriter = new StringWriter();
            ex.printStackTrace(new PrintWriter(exWriter));
            String exStr = exWriter.toString();
            exStr = ex.getMessage() + "\r\n" + exStr;
            log.error(exStr);
            result.resultCode = -1;
            return result;
        }

        if(getFirstResult.resultCode != 0)
        {
            result.resultCode = -1;
            return result;
        }

        // The queue is drained from its head: upload the photo, delete its record, then read the
        // head again. The first upload failure stops the loop and leaves that record at the head
        // for the next pass, so photos go up in queue order.
        String photoFileName = (String) getFirstResult.resultValue;
        while(photoFileName != null)
        {
            SyncResult photoResult = this.uploadPhotoImpl(photoFileName);
            if(photoResult.resultCode != 0)
            {
                return photoResult;
            }

            // A record is deleted only after its upload succeeded, so a photo that failed is tried
            // again on the next pass.
            CountDownLatch delSignal = new CountDownLatch(1);
            DatabaseResult delResult = new DatabaseResult();
            this.dbService.deleteUploadPhoto(photoFileName, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult r) {
                    delResult.resultCode = r.resultCode;
                    delSignal.countDown();
                }
            }, null);
            try {
                delSignal.await();
            }
            catch(Exception ex)
            {
                StringWriter exWriter = new StringWriter();
                ex.printStackTrace(new PrintWriter(exWriter));
                String exStr = exWriter.toString();
                exStr = ex.getMessage() + "\r\n" + exStr;
                log.error(exStr);
                result.resultCode = -1;
                return result;
            }
            if (delResult.resultCode != 0) {
                log.error("db delete upload photo record failed");
                result.resultCode = -1;
                return result;
            }

            CountDownLatch nextSignal = new CountDownLatch(1);
            DatabaseResult getNextResult = new DatabaseResult();
            this.dbService.getFirstUploadPhoto(new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult r) {
                    getNextResult.resultCode = r.resultCode;
                    getNextResult.resultValue = r.resultValue;
                    nextSignal.countDown();
                }
            }, null);
            try {
                nextSignal.await();
            }
            catch(Exception ex)
            {
                StringWriter exWriter = new StringWriter();
                ex.printStackTrace(new PrintWriter(exWriter));
                String exStr = exWriter.toString();
                exStr = ex.getMessage() + "\r\n" + exStr;
                log.error(exStr);
                result.resultCode = -1;
                return result;
            }
            if(getNextResult.resultCode != 0)
            {
                result.resultCode = -1;
                return result;
            }
            photoFileName = (String)getNextResult.resultValue;
        }
        result.resultCode = 0;
        return result;
    }

    /**
     * Uploads one photo to the account picture endpoint and maps the answer to 0 or -1, with the
     * same single re-login retry and sync switch-off rules as uploadTransactionImpl. An empty name
     * returns -1 without a request.
     */
    private SyncResult uploadPhotoImpl(String photoName) {
        log.entry("uploadPhotoImpl");
        SyncResult result = new SyncResult();
        result.resultCode = -1;
        result.resultValue = null;

        if(SingletoneHolder.getInstance(this.context).getConfiguration().isSync() == false)
        {
            log.error("uploadPhotoImpl on no sync");
            result.error = new Error(context.getString(R.string.sync_is_disabled));
            return result;
        }

        if(photoName == null || photoName.length() == 0)
        {
            return result;
        }

        if(!this.isNetworkOK)
        {
            log.error("no internet uploadPhotoImpl");
            result.error = new Error(context.getString(R.string.no_internet_connection));
            return result;
        }

        ResponseDetails resp = this.sendUploadPicture(new File(photoName), false);
        // -1000 means the file no longer exists. It is accepted like 201, so the queue can move
        // past photos that were deleted locally.
        if(resp.ResponseCode != 201 && resp.ResponseCode != 401 && resp.ResponseCode != -1000)
        {
            if(resp.ErrorMsg != null && resp.ErrorMsg.length() > 0) {
                result.error = new Error(resp.ErrorMsg);
            }
            result.resultCode = -1;
            return result;
        }

        if(resp.ResponseCode == 401)
        {
            resp = this.login();
            if(resp.ResponseCode == 200)
            {
                if(this.checkAccountIDFromResponse((String)resp.Extr))
                {
                    resp = this.sendUploadPicture(new File(photoName), false);
                    if(resp.ResponseCode != 201)
                    {
                        if(resp.ErrorMsg != null && resp.ErrorMsg.length() > 0) {
                            result.error = new Error(resp.ErrorMsg);
                        }
                    }
                }
                else
                {
                    log.info("turn off sync 5");
                    SingletoneHolder.getInstance(this.context).getConfiguration().setSync(false);
                    SingletoneHolder.getInstance(this.context).getConfiguration().setSyncOffErrorString( context.getString(R.string.login_failed));
                    SingletoneHolder.getInstance(this.context).getConfiguration().setShowSyncOffWarning(true);
                    result.error = new Error(context.getString(R.string.login_failed));
                    result.resultCode = -1;
                    return result;
                }
            }
            else if(resp.ResponseCode == 401 || resp.ResponseCode == 307)
            {
                log.info("turn off sync 6");
                SingletoneHolder.getInstance(this.context).getConfiguration().setSync(false);
                SingletoneHolder.getInstance(this.context).getConfiguration().setSyncOffErrorString( context.getString(R.string.login_failed));
                SingletoneHolder.getInstance(this.context).getConfiguration().setShowSyncOffWarning(true);
                result.error = new Error(context.getString(R.string.login_failed));
                result.resultCode = -1;
                return result;
            }
        }
        // A missing file counts as uploaded, which lets startUploadPhoto delete its record instead
        // of stalling on it.
        if(resp.ResponseCode == 201 || resp.ResponseCode == -1000)
        {
            if(resp.ResponseCode == -1000)
            {
                log.error("can not find pic file");
            }
            result.resultCode = 0;
        }
        return result;
    }

    /**
     * Callback form of uploadPhotoImpl for a single named photo. On success, including a missing
     * file, it also has the database service delete the item and continue with the next queued
     * picture.
     */
    public void uploadPicture(String photoName, SyncCallback callback, Object callContext) {
        log.entry("uploadPicture");
        //expected be called from other thread, must be synchronous.
        SyncResult result = new SyncResult();
        result.callContext = callContext;
        result.resultCode = -1;
        result.resultValue = null;

        if(SingletoneHolder.getInstance(this.context).getConfiguration().isSync() == false)
        {
            log.error("uploadPicture on no sync");
            result.error = new Error(context.getString(R.string.sync_is_disabled));
            doneCallback(callback, result);
            return;
        }

        if(!this.isNetworkOK)
        {
            log.error("no internet uploadPicture");
            result.error = new Error(context.getString(R.string.no_internet_connection));
            doneCallback(callback, result);
            return;
        }

        ResponseDetails resp = this.sendUploadPicture(new File(photoName), false);
        if(resp.ResponseCode != 201 && resp.ResponseCode != 401 && resp.ResponseCode != -1000)
        {
            if(resp.ErrorMsg != null && resp.ErrorMsg.length() > 0) {
                result.error = new Error(resp.ErrorMsg);
            }
            doneCallback(callback, result);
            return;
        }

        if(resp.ResponseCode == 401)
        {
            resp = this.login();
            if(resp.ResponseCode == 200)
            {
                if(this.checkAccountIDFromResponse((String)resp.Extr))
                {
                    resp = this.sendUploadPicture(new File(photoName), false);
                    if(resp.ResponseCode != 201)
                    {
                        if(resp.ErrorMsg != null && resp.ErrorMsg.length() > 0) {
                            result.error = new Error(resp.ErrorMsg);
                        }
                    }
                }
                else
                {
                    log.info("turn off sync 7");
                    SingletoneHolder.getInstance(this.context).getConfiguration().setSync(false);
                    SingletoneHolder.getInstance(this.context).getConfiguration().setSyncOffErrorString( context.getString(R.string.login_failed));
                    SingletoneHolder.getInstance(this.context).getConfiguration().setShowSyncOffWarning(true);
                    result.error = new Error(context.getString(R.string.login_failed));
                    doneCallback(callback, result);
                    return;
                }
            }
            else if(resp.ResponseCode == 401 || resp.ResponseCode == 307)
            {
                log.info("turn off sync 8");
                SingletoneHolder.getInstance(this.context).getConfiguration().setSync(false);
                SingletoneHolder.getInstance(this.context).getConfiguration().setSyncOffErrorString( context.getString(R.string.login_failed));
                SingletoneHolder.getInstance(this.context).getConfiguration().setShowSyncOffWarning(true);
                result.error = new Error(context.getString(R.string.login_failed));
                doneCallback(callback, result);
                return;
            }
        }
        if(resp.ResponseCode == 201 || resp.ResponseCode == -1000)
        {
            if(resp.ResponseCode == -1000)
            {
                log.error("can not find pic file");
            }
            result.resultCode = 0;
            // Also reached for a missing file (-1000), so the queue item is removed either way;
            // the callback does not wait for the deletion.
            this.dbService.deletePictureItemAndStartUploadNewPicture(photoName, null, null);

        }


        doneCallback(callback, result);
        return;
    }

    /***********************************************
     * Runs the sync check when invokeNow is set or the last sync is at least
     * 10 minutes old, then, while sync stays enabled, reschedules itself on
     * the handler for the next 10-minute mark.
     */
    private SyncResult checkNewTransactionRoutine(boolean invokeNow, boolean forceCallNow) {
        log.entry("checkNewTransactionRoutine");
        // Removing any pending post first keeps at most one scheduled run of
        // runnableCheckTransaction, however often this method is called.
        this.getHandler().removeCallbacks(this.runnableCheckTransaction);

        SyncResult tryResult = new SyncResult();
        tryResult.resultCode = 0;

        boolean tryInvoke = invokeNow;
        // The pass also runs when at least ten minutes have passed since the last sync, even with
        // invokeNow false; for example, a sync 12 minutes ago gives 12 >= 10.
        Date lastCheckTime = SingletoneHolder.getInstance(this.context).getConfiguration().getLastSyncTime();
        if(lastCheckTime != null) {
            Date nowDate = new Date();
            int differenceMinutes = BTDateTime.minutesFrom(lastCheckTime, nowDate);
            if(differenceMinutes >= 10)
            {
                tryInvoke = true;
            }
        }

        if(tryInvoke) {
            tryResult = this.checkNewTransactionRoutineImpl(forceCallNow);
        }


        // With sync off nothing is posted, which ends the cycle until a caller starts it again.
        if(SingletoneHolder.getInstance(this.context).getConfiguration().isSync() == false)
        {
            return tryResult;
        }

        // Delay until the next pass is 10 minus the minutes since the last sync, clamped to 0..10.
        // Example: 3 minutes ago gives 7 minutes, or 420000 ms; 12 minutes ago gives -2, clamped
        // to 0. No recorded sync at all gives the full 10.
        int minutes = 0;
        Date lastSyncTime = SingletoneHolder.getInstance(this.context).getConfiguration().getLastSyncTime();
        if(lastSyncTime != null) {
            Date nextTime = new Date();
            minutes = BTDateTime.minutesFrom(lastSyncTime, nextTime);
            minutes = 10 - minutes;
            if(minutes > 10)
            {
                minutes = 10;
            }
            else if(minutes < 0)
            {
                minutes = 0;
            }
        }
        else
        {
            minutes = 10;
        }
        // minutes is at most 10, so the product stays well inside int range: 10 * 60000 = 600000
        // ms.
        long delay = minutes * 60000;
        if(delay <= 0)
        {
            // When the interval has already run out, the next pass is posted 100 ms ahead.
            delay = 100;
        }
        this.getHandler().postDelayed(this.runnableCheckTransaction, delay);
        return tryResult;
    }

    /**
     * Public, callback-based trigger for an immediate pass. It reports -1 at once when sync is
     * off; otherwise it runs the pass with both flags set and reports its result.
     */
    public void checkNewTransactionRoutine(SyncCallback callback, Object callContext) {
        log.entry("checkNewTransactionRoutine");
        if(!SingletoneHolder.getInstance(this.context).getConfiguration().isSync())
        {
            SyncResult syncResult = new SyncResult();
            syncResult.callContext = callContext;
            syncResult.resultCode = -1;
            syncResult.resultValue = null;
            syncResult.error = new Error(context.getString(R.string.sync_is_disabled));
            doneCallback(callback, syncResult);
            return;
        }

        SingletoneHolder.getInstance(this.context).getConfiguration().checkDeviceTokenType();
        SyncResult syncResult = this.checkNewTransactionRoutine(true, true);
        doneCallback(callback, syncResult);
        return;
    }


    /**
     * One full sync pass, in this order: download other devices' transactions, download queued
     * photos, upload queued transactions, upload queued photos. Then it stamps the last sync time,
     * reconciles the trial start and runs the subscription sync. Every step runs even after an
     * earlier failure, and the last failing step's result is the one returned.
     */
    private SyncResult checkNewTransactionRoutineImpl(boolean forceCallNow) { //used for sync check manually and routine check.
        log.entry("checkNewTransactionRoutineImpl");
        SyncResult result = new SyncResult();
        result.resultCode = -1;
        result.resultValue = null;

        if(!this.isNetworkOK)
        {
            log.error("no internet checkNewTransactionRoutineImpl");
            result.error = new Error(context.getString(R.string.no_internet_connection));
            // The last sync time is stamped even without a network, so the next attempt waits
            // another ten minutes instead of retrying at once; the failure counter also grows.
            SingletoneHolder.getInstance(this.context).getConfiguration().setLastSyncTime(new Date());
            SingletoneHolder.getInstance(this.context).getConfiguration().increaseSyncFailedCount();
            return result;
        }

        // With sync off the method returns without stamping the time or counting a failure.
        if(SingletoneHolder.getInstance(this.context).getConfiguration().isSync() == false)
        {
            log.error("checkNewTransactionRoutineImpl on no sync");
            result.error = new Error(context.getString(R.string.sync_is_disabled));
            return result;
        }

        if(this.dbService == null)
        {
            log.error("checkNewTransactionRoutineImpl on dbService null");
            result.error = new Error(context.getString(R.string.unexpected_error));
            SingletoneHolder.getInstance(this.context).getConfiguration().setLastSyncTime(new Date());
            SingletoneHolder.getInstance(this.context).getConfiguration().increaseSyncFailedCount();
            return result;
        }


        result.resultCode = 0;
        // result starts at 0 and is replaced by each failing step's result in turn.
        SyncResult checkResult = this.checkNewTransaction();
        if(checkResult.resultCode != 0)
        {
            result = checkResult;
        }

        // even error with all transaction download, keep photo upload/download running.
        SyncResult dlbPhotoResult = this.startDownloadPhoto(true);
        if(dlbPhotoResult.resultCode != 0) {
            result = dlbPhotoResult;
        }

        SyncResult ulTransactionResult = startUploadTransactionImpl();
        if(ulTransactionResult.resultCode != 0)
        {
            result = ulTransactionResult;
        }

        SyncResult photoResult = this.startUploadPhoto();
        if(photoResult.resultCode != 0)
        {
            result = photoResult;
        }


        // Stamped after the four steps, so the next scheduled pass is measured from their end.
        SingletoneHolder.getInstance(this.context).getConfiguration().setLastSyncTime(new Date());

        // btai trial: re-report the trial start if an earlier report failed,
        // and adopt an earlier group trial start if the server has one.
        reconcileTrialStartIfNeeded();

        // btai_plus: the subscription routine (rides this 10-minute cadence).
        groupPlusSync(forceCallNow);

        return result;
    }

    /**
     * Uploads every queued transaction in queue order. It returns 0 when the queue is empty, or
     * the first failure it meets.
     */
    private SyncResult startUploadTransactionImpl() { //used for sync check manually and routine check.
        log.entry("startUploadTransactionImpl");
        SyncResult result = new SyncResult();
        result.resultCode = -1;
        result.resultValue = null;

        if(!this.isNetworkOK)
        {
            log.error("no internet startUploadTransactionImpl");
            result.error = new Error(context.getString(R.string.no_internet_connection));
            return result;
        }

        if(SingletoneHolder.getInstance(this.context).getConfiguration().isSync() == false)
        {
            log.error("startUploadTransactionImpl on no sync");
            result.error = new Error(context.getString(R.string.sync_is_disabled));
            return result;
        }

        if(this.dbService == null)
        {
            log.error("startUploadTransactionImpl on dbService null");
            result.error = new Error(context.getString(R.string.unexpected_error));
            return result;
        }

        CountDownLatch uploadSignal = new CountDownLatch(1);
        DatabaseResult uploadResult = new DatabaseResult();
        this.dbService.getFirstSyncTransactionLog(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult r) {
                uploadResult.resultCode = r.resultCode;
                uploadResult.resultValue = r.resultValue;
                uploadSignal.countDown();
            }
        }, null);
        try {
            uploadSignal.await();
        }
        catch(Exception ex)
        {
            StringWriter exWriter = new StringWriter();
            ex.printStackTrace(new PrintWriter(exWriter));
            String exStr = exWriter.toString();
            exStr = ex.getMessage() + "\r\n" + exStr;
            log.error(exStr);
            result.resultCode = -1;
            return result;
        }

        if(uploadResult.resultCode != 0)
        {
            result.resultCode = -1;
            return result;
        }

        // Same head-first drain as the photo queue. An item is deleted only after the server
        // answered 201, and the first failure leaves it at the head, so later transactions are
        // never uploaded before an earlier one.
        TransactionItem first = (TransactionItem)uploadResult.resultValue;
        while(first != null)
        {
            SyncResult aUploadResult = this.uploadTransactionImpl(first);
            if(aUploadResult.resultCode != 0)
            {
                return aUploadResult;
            }

            CountDownLatch deleteSignal = new CountDownLatch(1);
            DatabaseResult deleteResult = new DatabaseResult();
            this.dbService.deleteSyncTransactionLog(first, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult r) {
                    deleteResult.resultCode = r.resultCode;
                    deleteResult.resultValue = r.resultValue;
                    deleteSignal.countDown();
                }
            }, null);
            try {
                deleteSignal.await();
            }
            catch(Exception ex)
            {
                StringWriter exWriter = new StringWriter();
                ex.printStackTrace(new PrintWriter(exWriter));
                String exStr = exWriter.toString();
                exStr = ex.getMessage() + "\r\n" + exStr;
                log.error(exStr);
                result.resultCode = -1;
                return result;
            }
            if(deleteResult.resultCode != 0)
            {
                result.resultCode = -1;
                return result;
            }

            CountDownLatch getNextSignal = new CountDownLatch(1);
            DatabaseResult getNextResult = new DatabaseResult();
            this.dbService.getFirstSyncTransactionLog(new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult r) {
                    getNextResult.resultCode = r.resultCode;
                    getNextResult.resultValue = r.resultValue;
                    getNextSignal.countDown();
                }
            }, null);
            try {
                getNextSignal.await();
            }
            catch(Exception ex)
            {
                StringWriter exWriter = new StringWriter();
                ex.printStackTrace(new PrintWriter(exWriter));
                String exStr = exWriter.toString();
                exStr = ex.getMessage() + "\r\n" + exStr;
                log.error(exStr);
                result.resultCode = -1;
                return result;
            }
            if(getNextResult.resultCode != 0)
            {
                result.resultCode = -1;
                return result;
            }
            first = (TransactionItem)getNextResult.resultValue;
        }
        result.resultCode = 0;
        return result;
    }

    /**
     * Fetches one queued photo into the app picture directory and settles its queue record:
     * deleted when the file is in place, failed count raised otherwise. It returns -1 only when
     * sync is off, there is no network, the name is empty, dbService is missing, a login problem
     * occurs or the wait is interrupted; ordinary download failures return 0.
     */
    private SyncResult downloadPhotoImpl(String photoName) {
        log.entry("downloadPhotoImpl");
        SyncResult result = new SyncResult();
        result.resultCode = -1;
        result.resultValue = null;

        if(!this.isNetworkOK)
        {
            log.error("no internet downloadPhotoImpl");
            result.error = new Error(context.getString(R.string.no_internet_connection));
            return result;
        }

        if(SingletoneHolder.getInstance(this.context).getConfiguration().isSync() == false)
        {
            log.error("downloadPhotoImpl on no sync");
            result.error = new Error(context.getString(R.string.sync_is_disabled));
            return result;
        }

        if(photoName == null || photoName.length() == 0 || dbService == null)
        {
            return result;
        }

        ResponseDetails resp = null;
        // The target is the app picture directory plus the queued name; a file already there is
        // never downloaded again.
        File newPhotoFile = URLUtility.getAppPictureDirectory(this.context);
        newPhotoFile = new File(newPhotoFile, photoName);
        if(!newPhotoFile.exists()) {
            resp = this.sendDownloadPicture(photoName);

            // A 401 gets one re-login. A matching account retries, a mismatch or a refused (401)
            // or redirected (307) login switches sync off, and any other login failure returns -1
            // without changing the queue record.
            if(resp.ResponseCode == 401)
            {
                resp = this.login();
                if(resp.ResponseCode == 200)
                {
                    if(this.checkAccountIDFromResponse((String)resp.Extr))
                    {
                        resp = this.sendDownloadPicture(photoName);
                    }
                    else
                    {
                        log.info("turn off sync 9");
                        SingletoneHolder.getInstance(this.context).getConfiguration().setSync(false);
                        SingletoneHolder.getInstance(this.context).getConfiguration().setSyncOffErrorString( context.getString(R.string.login_failed));
                        SingletoneHolder.getInstance(this.context).getConfiguration().setShowSyncOffWarning(true);
                        result.resultCode = -1;
                        return result;
                    }
                }
                else if(resp.ResponseCode == 401 || resp.ResponseCode == 307)
                {
                    log.info("turn off sync 10");
                    SingletoneHolder.getInstance(this.context).getConfiguration().setSync(false);
                    SingletoneHolder.getInstance(this.context).getConfiguration().setSyncOffErrorString( context.getString(R.string.login_failed));
                    SingletoneHolder.getInstance(this.context).getConfiguration().setShowSyncOffWarning(true);
                    result.resultCode = -1;
                    return result;
                }
                else
                {
                    result.resultCode = -1;
                    return result;
                }
            }
        }
        else
        {
            // already on disk: only the download record needs removing
            resp = new ResponseDetails();
            // A 200 with no file makes the shared code below skip the copy and go straight to
            // deleting the record.
            resp.ResponseCode = 200;
            resp.Extr = null;
        }

        // Exactly one database call below counts this latch down: either the record deletion or
        // the failed-count increase.
        CountDownLatch downloadSignal = new CountDownLatch(1);
        if(resp.ResponseCode == 200) {
            boolean tmpFileMissing = false;
            // Entered when a file came back, or when the picture is still not on disk.
            if(resp.Extr != null || !newPhotoFile.exists())
            {
                File tmpFile = (File) resp.Extr;
                File targetFile = URLUtility.getAppPictureDirectory(this.context);
                targetFile = new File(targetFile, photoName);

                // A 200 whose body could not be saved counts as a failed attempt, and the record
                // stays queued.
                if (tmpFile == null) {
                    log.error("download pic failed, tmp file null");
                    tmpFileMissing = true;
                    dbService.increaseDownloadPhotoFileFailedCount(photoName, new DatabaseCallback() {
                        @Override
                        public void DatabaseDone(DatabaseResult r) {
                            downloadSignal.countDown();
                        }
                    }, null);
                }
                else
                {
                    URLUtility.copyFile(tmpFile, targetFile);
                    tmpFile.delete();
                }
            }
            if(!tmpFileMissing)
            {
                dbService.deleteDownloadPhotoFile(photoName, new DatabaseCallback() {
                    @Override
                    public void DatabaseDone(DatabaseResult r) {
                        downloadSignal.countDown();
                    }
                }, null);
            }
        }
        else
        {
            // Any other code, including a retry that failed after re-login, raises the failed
            // count. The method still returns 0, so startDownloadPhoto goes on to the next record.
            log.error("download pic failed, " + resp.ErrorMsg);
            dbService.increaseDownloadPhotoFileFailedCount(photoName, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult r) {
                    downloadSignal.countDown();
                }
            }, null);
        }
        try {
            downloadSignal.await();
        }
        catch(Exception ex)
        {
            StringWriter exWriter = new StringWriter();
            ex.printStackTrace(new PrintWriter(exWriter));
            String exStr = exWriter.toString();
            exStr = ex.getMessage() + "\r\n" + exStr;
            log.error(exStr);
            result.resultCode = -1;
            return result;
        }
        result.resultCode = 0;
        return result;
    }

    /**
     * Works through the photo download queue one record at a time until no record is left to take.
     * noFailedLimit applies only to the first query, as described below.
     */
    private SyncResult startDownloadPhoto(boolean noFailedLimit) {
        log.entry("startDownloadPhoto");
        SyncResult result = new SyncResult();
        result.resultCode = -1;
        result.resultValue = null;

        if(!this.isNetworkOK)
        {
            log.error("no internet startDownloadPhoto");
            result.error = new Error(context.getString(R.string.no_internet_connection));
            return result;
        }

        if(SingletoneHolder.getInstance(this.context).getConfiguration().isSync() == false)
        {
            log.error("startDownloadPhoto on no sync");
            result.error = new Error(context.getString(R.string.sync_is_disabled));
            return result;
        }

        if(this.dbService == null)
        {
            log.error("startDownloadPhoto on dbService null");
            result.error = new Error(context.getString(R.string.unexpected_error));
            return result;
        }


        CountDownLatch getFirstSinal =new  CountDownLatch(1);
        DatabaseResult getFirstResult = new DatabaseResult();
        // The first query takes a record whatever its failed count. The follow-up query below
        // passes false, so a record that failed three times is passed over and the loop ends.
        this.dbService.getFirstDownloadPhotoWithNoFailedLimit(noFailedLimit, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult r) {
                getFirstResult.resultCode = r.resultCode;
                getFirstResult.resultValue = r.resultValue;
                getFirstSinal.countDown();
            }
        }, null);
        try {
            getFirstSinal.await();
        }
        catch(Exception ex)
        {
            StringWriter exWriter = new StringWriter();
            ex.printStackTrace(new PrintWriter(exWriter));
            String exStr = exWriter.toString();
            exStr = ex.getMessage() + "\r\n" + exStr;
            log.error(exStr);
            result.resultCode = -1;
            return result;
        }
        String photoFileName = null;
        // A failed first query is treated like an empty queue, and the method reports success.
        if(getFirstResult.resultCode == 0) {
            photoFileName = (String)getFirstResult.resultValue;
        }

        while(photoFileName != null)
        {
            SyncResult downloadPhotoResult = this.downloadPhotoImpl(photoFileName);
            // Only a -1 from downloadPhotoImpl (sync off, no network, login trouble or an
            // interrupted wait) stops the loop; ordinary download failures were already recorded
            // and return 0.
            if(downloadPhotoResult.resultCode != 0)
            {
                return downloadPhotoResult;
            }

            CountDownLatch downloadPhotoSignal = new CountDownLatch(1);
            DatabaseResult downloadPhotoQueryResult = new DatabaseResult();
            this.dbService.getFirstDownloadPhotoWithNoFailedLimit(false, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult r) {
                    downloadPhotoQueryResult.resultCode = r.resultCode;
                    downloadPhotoQueryResult.resultValue = r.resultValue;
                    downloadPhotoSignal.countDown();
                }
            }, null);
            try {
                downloadPhotoSignal.await();
            }
            catch(Exception ex)
            {
                StringWriter exWriter = new StringWriter();
                ex.printStackTrace(new PrintWriter(exWriter));
                String exStr = exWriter.toString();
                exStr = ex.getMessage() + "\r\n" + exStr;
                log.error(exStr);
                result.resultCode = -1;
                return result;
            }
            // A failed follow-up query ends the loop normally, and the method still returns 0.
            if(downloadPhotoQueryResult.resultCode != 0)
            {
                photoFileName = null;
            }
            else {
                photoFileName = (String)downloadPhotoQueryResult.resultValue;
            }
        }
        result.resultCode = 0;
        return result;
    }

    /**
     * Compares the server's per-device sync positions with the local ones and downloads and merges
     * what each other device added. It then uploads the device token and clears
     * isInJoinGroupProcess. Login problems return -1 and may switch sync off; a failed device
     * download returns 0 early.
     */
    private SyncResult checkNewTransaction() { //used for sync check manually and routine check.
        log.entry("checkNewTransaction");
        SyncResult result = new SyncResult();
        result.resultCode = -1;
        result.resultValue = null;

        if(!this.isNetworkOK)
        {
            log.error("no internet checkNewTransaction");
            result.error = new Error(context.getString(R.string.no_internet_connection));
            return result;
        }

        if(this.dbService == null)
        {
            log.error("checkNewTransaction on dbService null");
            result.error = new Error(context.getString(R.string.unexpected_error));
            return result;
        }

        CountDownLatch infoSignal = new CountDownLatch(1);
        DatabaseResult infoResult = new DatabaseResult();
        // Reads, for every device whose transactions were merged before, the highest SyncID
        // already applied here.
        this.dbService.getAllMergedTransactionDeviceInfo(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult r) {
                infoResult.resultCode = r.resultCode;
                infoResult.resultValue = r.resultValue;
                infoSignal.countDown();
            }
        }, null);
        try {
            infoSignal.await();
        }
        catch(Exception ex)
        {
            StringWriter exWriter = new StringWriter();
            ex.printStackTrace(new PrintWriter(exWriter));
            String exStr = exWriter.toString();
            exStr = ex.getMessage() + "\r\n" + exStr;
            log.error(exStr);
            result.resultCode = -1;
            return result;
        }
        if(infoResult.resultCode != 0)
        {
            result.resultCode = -1;
            return result;
        }

        ArrayList<DeviceSyncInfo> localDeviceSyncInfoList = (ArrayList<DeviceSyncInfo>) infoResult.resultValue;


        // On 200 the body is a JSON array of DeviceSyncInfo holding each device's UUID and latest
        // SyncID on the server.
        ResponseDetails resp = this.sendGetDeviceList();
        if(resp.ResponseCode == 401)
        {
            resp = this.login();
            if(resp.ResponseCode == 200)
            {
                if(this.checkAccountIDFromResponse((String)resp.Extr))
                {
                    resp = this.sendGetDeviceList();
                }
                else
                {
                    log.info("turn off sync 11");
                    SingletoneHolder.getInstance(this.context).getConfiguration().setSync(false);
                    SingletoneHolder.getInstance(this.context).getConfiguration().setSyncOffErrorString( context.getString(R.string.login_failed));
                    SingletoneHolder.getInstance(this.context).getConfiguration().setShowSyncOffWarning(true);
                    result.resultCode = -1;
                    result.error = new Error(context.getString(R.string.login_failed));
                    return result;
                }
            }
            else if(resp.ResponseCode == 401 || resp.ResponseCode == 307)
            {
                log.info("turn off sync 12");
                SingletoneHolder.getInstance(this.context).getConfiguration().setSync(false);
                SingletoneHolder.getInstance(this.context).getConfiguration().setSyncOffErrorString( context.getString(R.string.login_failed));
                SingletoneHolder.getInstance(this.context).getConfiguration().setShowSyncOffWarning(true);
                result.error = new Error(context.getString(R.string.login_failed));
                result.resultCode = -1;
                return result;
            }
        }

        if(resp.ResponseCode != 200)
        {
            if(resp.ErrorMsg != null && resp.ErrorMsg.length() > 0) {
                result.error = new Error(resp.ErrorMsg);
            }
            result.resultCode = -1;
            return result;
        }
        else
        {
            //process device sync info
            String deviceSyncInfoString =(String) resp.Extr;
            Gson gson = new Gson();
            Type targetClassType = new TypeToken<ArrayList<DeviceSyncInfo>>() {}.getType();
            ArrayList<DeviceSyncInfo> remoteDeviceSyncInfoList = null;
            try {
                remoteDeviceSyncInfoList = gson.fromJson(deviceSyncInfoString, targetClassType);
            }
            catch (Exception ex)
            {
                StringWriter exWriter = new StringWriter();
                ex.printStackTrace(new PrintWriter(exWriter));
                String exStr = exWriter.toString();
                exStr = ex.getMessage() + "\r\n" + exStr;
                log.error(exStr);
                result.resultCode = -1;
                return result;
            }
            // An empty device list counts as success, and the token upload and flag clearing still
            // run.
            if(remoteDeviceSyncInfoList == null || remoteDeviceSyncInfoList.size() == 0)
            {
                this.uploadDeviceToken(null, null);
                this.isInJoinGroupProcess = false;
                result.resultCode = 0;
                return result;
            }
            else
            {
                for(DeviceSyncInfo remoteDeviceSync : remoteDeviceSyncInfoList)
                {
                    //dont need to download own trans.
                    if(remoteDeviceSync.DeviceUUID.equals(SingletoneHolder.getInstance(this.context).getConfiguration().getDeviceID()))
                    {
                        continue;
                    }
                    DeviceSyncInfo localDeviceSync = null;
                    for(DeviceSyncInfo aLocalDeviceSync : localDeviceSyncInfoList)
                    {
                        if(aLocalDeviceSync.DeviceUUID.equals(remoteDeviceSync.DeviceUUID))
                        {
                            localDeviceSync = aLocalDeviceSync;
                            break;
                        }
                    }
                    String needDownloadDeviceID = null;
                    int needDownLoadLastSyncID = 0;
                    // Example: local LastSyncID 120 and remote 150 download from 120; equal IDs
                    // download nothing. A device with no local entry is downloaded from 0, meaning
                    // its whole log.
                    if(localDeviceSync != null)
                    {
                        if(localDeviceSync.LastSyncID < remoteDeviceSync.LastSyncID)
                        {
                            needDownloadDeviceID = localDeviceSync.DeviceUUID;
                            needDownLoadLastSyncID = localDeviceSync.LastSyncID;
                        }
                    }
                    else
                    {
                        needDownloadDeviceID = remoteDeviceSync.DeviceUUID;
                        needDownLoadLastSyncID = 0;
                    }

                    if(needDownloadDeviceID != null)
                    {
                        TransactionDownloadDetails downloadResult = new TransactionDownloadDetails();
                        downloadResult.responseDetails = new ResponseDetails();
                        downloadResult.responseDetails.ResponseCode = 200;
                        // Seeded as a 200 with a full page, so the loop below runs at least once.
                        downloadResult.count = 500;

                        // Pages of up to 500 are fetched until a page comes back smaller. Example:
                        // 1200 new transactions give pages of 500, 500 and 200, with the start ID
                        // moving to each page's last SyncID. Exactly 500 left costs one extra
                        // request that returns 0 items.
                        while(downloadResult.responseDetails.ResponseCode == 200 && downloadResult.count >= 500)
                        {
                            downloadResult = this.downloadTransactionAndMergeForDevice(needDownloadDeviceID, needDownLoadLastSyncID);
                            if(downloadResult.responseDetails.ResponseCode == 200)
                            {
                                needDownLoadLastSyncID = downloadResult.lastSyncID;
                            }
                        }

                        // A failed device ends the pass for all remaining devices but reports 0,
                        // so the rest of the routine still runs. The next pass starts again from
                        // the sync IDs stored in the database, and the join flag and token upload
                        // are skipped this time.
                        if(downloadResult.responseDetails.ResponseCode != 200)
                        {
                            log.error("download transaction has error, device id:" + needDownloadDeviceID);
                            result.resultCode = 0;
                            return result;
                        }
                    }
                }
            }
        }

        this.uploadDeviceToken(null, null);
        this.isInJoinGroupProcess = false;
        result.resultCode = 0;
        return result;
    }

    /**
     * Downloads one page of a device's transaction log after syncID and merges it into the
     * database. The returned details give the response, the page size and the last SyncID to
     * continue from. On failure, count is 0 and lastSyncID stays at syncID, so paging stops.
     */
    private TransactionDownloadDetails downloadTransactionAndMergeForDevice(String deviceID, int syncID) {
        log.info("start download transaction for: " + deviceID);
        TransactionDownloadDetails details = new TransactionDownloadDetails();
        if(!this.isNetworkOK)
        {
            details.responseDetails = new ResponseDetails();
            details.responseDetails.ResponseCode = SyncImple.NoInternetResponseCode;
            details.responseDetails.ErrorMsg = context.getString(R.string.no_internet_connection);
            return details;
        }
        details.responseDetails = this.sendGetTransactionLog(deviceID, syncID);
        if(details.responseDetails.ResponseCode == 401)
        {
            details.responseDetails = this.login();
            if(details.responseDetails.ResponseCode == 200)
            {
                if(this.checkAccountIDFromResponse((String)details.responseDetails.Extr))
                {
                    details.responseDetails = this.sendGetTransactionLog(deviceID, syncID);
                }
                else
                {
                    log.info("turn off sync 13");
                    SingletoneHolder.getInstance(this.context).getConfiguration().setSync(false);
                    SingletoneHolder.getInstance(this.context).getConfiguration().setSyncOffErrorString( context.getString(R.string.login_failed));
                    SingletoneHolder.getInstance(this.context).getConfiguration().setShowSyncOffWarning(true);
                    // The code is forced to 401 with the login-failed text, so the caller's paging
                    // loop stops and reports the device as failed.
                    details.responseDetails.ResponseCode = 401;
                    details.responseDetails.ErrorMsg = context.getString(R.string.login_failed);
                    return details;
                }
            }
            else if(details.responseDetails.ResponseCode == 401 || details.responseDetails.ResponseCode == 307)
            {
                log.info("turn off sync 14");
                SingletoneHolder.getInstance(this.context).getConfiguration().setSync(false);
                SingletoneHolder.getInstance(this.context).getConfiguration().setSyncOffErrorString( context.getString(R.string.login_failed));
                SingletoneHolder.getInstance(this.context).getConfiguration().setShowSyncOffWarning(true);
                details.responseDetails.ResponseCode = 401;
                details.responseDetails.ErrorMsg = context.getString(R.string.login_failed);
                return details;
            }
            else
            {
                // Any other login failure is returned as it is, with a login-failed message filled
                // in when it carried none.
                if(details.responseDetails.ErrorMsg == null || details.responseDetails.ErrorMsg.length() == 0)
                {
                    details.responseDetails.ErrorMsg = context.getString(R.string.login_failed);
                }

                return details;
            }
        }

        if(details.responseDetails.ResponseCode != 200)
        {
            details.count = 0;
            details.lastSyncID = syncID;
            return details;
        }
        else
        {
            String transactionLogString =(String) details.responseDetails.Extr;
            Gson gson = new Gson();
            Type targetClassType = new TypeToken<ArrayList<TransactionItem>>() {}.getType();
            ArrayList<TransactionItem> transactionItemArrayList = null;
            try {
                transactionItemArrayList = gson.fromJson(transactionLogString, targetClassType);
            }
            catch (Exception ex)
            {
                StringWriter exWriter = new StringWriter();
                ex.printStackTrace(new PrintWriter(exWriter));
                String exStr = exWriter.toString();
                exStr = ex.getMessage() + "\r\n" + exStr;
                log.error(exStr);
                details.responseDetails = new ResponseDetails();
                // Unparsable JSON is reported as 500 with the start ID unchanged, so paging stops.
                details.responseDetails.ResponseCode = 500;
                details.count = 0;
                details.lastSyncID = syncID;
                return details;
            }

            if(transactionItemArrayList != null && transactionItemArrayList.size() > 0)
            {
                log.info("start merge transaction for: " + deviceID);
                CountDownLatch mergeSignal = new CountDownLatch(1);
                DatabaseResult mergeResult = new DatabaseResult();
                // isInJoinGroupProcess is passed along, so the database service can treat merges
                // made during a join differently; the latch blocks until the merge answers.
                this.dbService.mergeTransactionLogs(deviceID, transactionItemArrayList, this.isInJoinGroupProcess, new DatabaseCallback() {
                    @Override
                    public void DatabaseDone(DatabaseResult r) {
                        mergeResult.resultCode = r.resultCode;
                        mergeResult.resultValue = r.resultValue;
                        mergeSignal.countDown();
                    }
                }, null);
                try {
                    mergeSignal.await();
                }
                catch(Exception ex)
                {
                    StringWriter exWriter = new StringWriter();
                    ex.printStackTrace(new PrintWriter(exWriter));
                    String exStr = exWriter.toString();
                    exStr = ex.getMessage() + "\r\n" + exStr;
                    log.error(exStr);
                    details.responseDetails = new ResponseDetails();
                    details.responseDetails.ResponseCode = 500;
                    details.count = 0;
                    details.lastSyncID = syncID;
                    return details;
                }
                // A merge failure is only logged. count and lastSyncID are still taken from the
                // page, so paging continues past it.
                if(mergeResult.resultCode != 0)
                {
                    log.error("db merge return error, device id: " + deviceID);
                }
                details.count = transactionItemArrayList.size();
                // The next start ID is the SyncID of the last item, in the order the server
                // returned them.
                details.lastSyncID = transactionItemArrayList.get(transactionItemArrayList.size() - 1).SyncID;
                return details;
            }
            else
            {
                details.count = 0;
                details.lastSyncID = syncID;
                return details;
            }
        }
    }

    public void startCheckNewTransaction(ArrayList<DeviceSyncInfo> deviceSyncInfoArray, SyncCallback callback, Object callContext) {
        log.entry("startCheckNewTransaction");
        SyncResult result = new SyncResult();
        result.callContext = callContext;
        result.resultCode = -1;
        result.resultValue = null;
        doneCallback(callback, result);
    }

    public void downloadPicture(String pictureName, SyncCallback callback, Object callContext) {
        log.entry("downloadPicture");
        SyncResult result = new SyncResult();
        result.callContext = callContext;
        result.resultCode = -1;
        result.resultValue = null;

        doneCallback(callback, result);
    }

    /**
     * Outcome of one HTTP call. ResponseCode is the HTTP status, NoInternetResponseCode, -1 for a
     * local failure, -1000 for a missing upload file, or 401 when an exception mentioned an
     * authentication challenge.
     */
    private class ResponseDetails {
        /**
         * Stays -1 unless the request produced a status or a sentinel.
         */
        public int ResponseCode = -1;
        public String ErrorMsg;
        /**
         * The response body as a String for JSON endpoints, a downloaded File for seed and picture
         * downloads, and null otherwise.
         */
        public Object Extr;

    }

    /**
     * Sends DELETE on the session endpoint with the stored cookies. 200 and 401 carry no ErrorMsg;
     * 401 is left for the caller's re-login.
     */
    private ResponseDetails sendDisconnect()  {
        log.entry("sendDisconnect");
        HttpURLConnection con = null;
        ResponseDetails details = new ResponseDetails();

        if(!this.isNetworkOK)
        {
            log.error("no internet sendDisconnect");
            details.ResponseCode = NoInternetResponseCode;
            details.ErrorMsg = context.getString(R.string.no_internet_connection);
            return details;
        }
        try {
            URL url = new URL(DisconnectURL);
            con = getOpenedConnection(url);
            con.setRequestProperty("Connection", "close");

            con.setDoInput(true);
            con.setRequestMethod("DELETE");

            if(this.cookieManager.getCookieStore().getCookies().size() > 0)
            {
                // Each stored HttpCookie contributes its string form, name=value, joined into a
                // single Cookie header.
                con.setRequestProperty("Cookie", TextUtils.join(";",  this.cookieManager.getCookieStore().getCookies()));
            }

            details.ResponseCode = con.getResponseCode();
            if(details.ResponseCode != 200 && details.ResponseCode != 401)
            {
                String errorMsg = this.getResponseErrorString(con);
                if(errorMsg.isEmpty())
                {
                    errorMsg = context.getString(R.string.unexpected_error);
                }
                log.error(errorMsg);
                details.ErrorMsg = errorMsg;
            }

            saveCookies(con);
            return details;

        } catch (Exception e) {

            // Every send method handles exceptions the same way: it first tries to read the status
            // the connection already has.
            String exceptionMsg = e.getMessage();
            if(exceptionMsg == null)
            {
                exceptionMsg = "";
            }
            int responseCode = 0;
            try {
                // con is still null when the URL could not be opened; this call then throws as
                // well and the code becomes -1.
                responseCode = con.getResponseCode();
            }
            catch (Exception ex2)
            {
                // An exception whose message mentions an authentication challenge is reported as
                // 401, so callers take their re-login path; other failures report -1.
                if(exceptionMsg != null && exceptionMsg.contains("authentication challenge"))
                {
                    responseCode = 401;
                }
                else
                {
                    responseCode = -1;
                }
                exceptionMsg = exceptionMsg + " + get exception again: " + ex2.getMessage();
            }

            log.error(exceptionMsg);
            details.ErrorMsg = context.getString(R.string.unexpected_error);
            details.ResponseCode = responseCode;
            return details;
        } finally {
            if(con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * GET of one device's transaction log after lastSyncID. On 200, Extr holds the JSON array of
     * TransactionItem; 401 carries no ErrorMsg.
     */
    private ResponseDetails sendGetTransactionLog(String deviceID, int lastSyncID)  {
        log.entry("sendGetTransactionLog");
        log.info("sending get transaction log, device id: " + deviceID + " syncid: " + lastSyncID);

        HttpURLConnection con = null;
        ResponseDetails details = new ResponseDetails();

        if(!this.isNetworkOK)
        {
            log.error("no internet sendGetTransactionLog");
            details.ResponseCode = NoInternetResponseCode;
            details.ErrorMsg = context.getString(R.string.no_internet_connection);
            return details;
        }

        try {
            URL url = new URL(DownloadTransactionLogURL + deviceID + "/" + lastSyncID);

            con = getOpenedConnection(url);
            con.setRequestProperty("Connection", "close");
            con.setDoInput(true);
            con.setRequestMethod("GET");

            if(this.cookieManager.getCookieStore().getCookies().size() > 0)
            {
                con.setRequestProperty("Cookie", TextUtils.join(";",  this.cookieManager.getCookieStore().getCookies()));
            }

            details.ResponseCode = con.getResponseCode();
            if(details.ResponseCode != 200 && details.ResponseCode != 401) {
                String errorMsg = this.getResponseErrorString(con);
                if (errorMsg.isEmpty()) {
                    errorMsg = context.getString(R.string.unexpected_error);
                }
                log.error(errorMsg);
                details.ErrorMsg = errorMsg;
            }
            else if(details.ResponseCode == 200)
            {
                details.Extr = getResponseString(con);
            }
            saveCookies(con);
            return details;
        } catch (Exception e) {

            String exceptionMsg = e.getMessage();
            if(exceptionMsg == null)
            {
                exceptionMsg = "";
            }
            int responseCode = 0;
            try {
                responseCode = con.getResponseCode();
            }
            catch (Exception ex2)
            {
                if(exceptionMsg != null && exceptionMsg.contains("authentication challenge"))
                {
                    responseCode = 401;
                }
                else
                {
                    responseCode = -1;
                }
                exceptionMsg = exceptionMsg + " + get exception again: " + ex2.getMessage();
            }
            log.error(exceptionMsg);
            details.ErrorMsg = context.getString(R.string.unexpected_error);
            details.ResponseCode = responseCode;
            return details;
        } finally {
            if(con != null) {
                con.disconnect();
            }
        }
    }
    /**
     * GET of the group's device list. On 200, Extr holds the JSON array of DeviceSyncInfo that
     * checkNewTransaction parses.
     */
    private ResponseDetails sendGetDeviceList()  {
        log.entry("sendGetDeviceList");

        HttpURLConnection con = null;
        ResponseDetails details = new ResponseDetails();

        if(!this.isNetworkOK)
        {
            log.error("no internet sendGetDeviceList");
            details.ResponseCode = NoInternetResponseCode;
            details.ErrorMsg = context.getString(R.string.no_internet_connection);
            return details;
        }

        try {
            URL url = new URL(DownloadDeviceListURL);
            con = getOpenedConnection(url);

            con.setRequestProperty("Connection", "close");
            con.setDoInput(true);
            con.setRequestMethod("GET");

            if(this.cookieManager.getCookieStore().getCookies().size() > 0)
            {
                con.setRequestProperty("Cookie", TextUtils.join(";",  this.cookieManager.getCookieStore().getCookies()));
            }

            details.ResponseCode = con.getResponseCode();
            if(details.ResponseCode != 200 && details.ResponseCode != 401) {
                String errorMsg = this.getResponseErrorString(con);
                if (errorMsg.isEmpty()) {
                    errorMsg = context.getString(R.string.unexpected_error);
                }
                log.error(errorMsg);
                details.ErrorMsg = errorMsg;
            }
            else if(details.ResponseCode == 200)
            {
                details.Extr = getResponseString(con);
            }

            saveCookies(con);
            return details;

        } catch (Exception e) {

            String exceptionMsg = e.getMessage();
            if(exceptionMsg == null)
            {
                exceptionMsg = "";
            }

            int responseCode = 0;
            try {
                responseCode = con.getResponseCode();
            }
            catch (Exception ex2)
            {
                if(exceptionMsg != null && exceptionMsg.contains("authentication challenge"))
                {
                    responseCode = 401;
                }
                else
                {
                    responseCode = -1;
                }
                exceptionMsg = exceptionMsg + " + get exception again: " + ex2.getMessage();
            }


            log.error(exceptionMsg);
            details.ResponseCode = responseCode;
            details.ErrorMsg = context.getString(R.string.unexpected_error);
            return details;
        } finally {
            if(con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * POSTs one TransactionItem as JSON. 201 means accepted; 201 and 401 carry no ErrorMsg, any
     * other code carries the server's error body.
     */
    private ResponseDetails sendUploadTransaction(TransactionItem transactionItem)  {
        log.entry("sendUploadTransaction");
        HttpURLConnection con = null;
        ResponseDetails details = new ResponseDetails();

        if(!this.isNetworkOK)
        {
            log.error("no internet sendUploadTransaction");
            details.ResponseCode = NoInternetResponseCode;
            details.ErrorMsg = context.getString(R.string.no_internet_connection);
            return details;
        }
        try {

            Gson gson = new Gson();
            String requestBodyString = gson.toJson(transactionItem, TransactionItem.class);
            byte[] requestBodyBytes = requestBodyString.getBytes("UTF-8");

            URL url = new URL(UploadTransactionURL);
            con = getOpenedConnection(url);

            // The body bytes are counted in UTF-8 before streaming, so the fixed length matches
            // exactly what os.write sends.
            con.setFixedLengthStreamingMode(requestBodyBytes.length);

            con.setRequestProperty("Connection", "close");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("charset", "utf-8");
            con.setRequestProperty("Content-Length", Integer.toString(requestBodyBytes.length));

            if(this.cookieManager.getCookieStore().getCookies().size() > 0)
            {
                con.setRequestProperty("Cookie", TextUtils.join(";",  this.cookieManager.getCookieStore().getCookies()));
            }

            // Send POST output.
            OutputStream os = con.getOutputStream();
            os.write(requestBodyBytes);
            os.flush();

            details.ResponseCode = con.getResponseCode();
            if(details.ResponseCode != 201 && details.ResponseCode != 401)
            {
                String errorMsg = this.getResponseErrorString(con);
                if(errorMsg.isEmpty())
                {
                    errorMsg = context.getString(R.string.unexpected_error);
                }
                log.error(errorMsg);
                details.ErrorMsg = errorMsg;
            }
            saveCookies(con);
            return details;

        } catch (Exception e) {

            String exceptionMsg = e.getMessage();
            if(exceptionMsg == null)
            {
                exceptionMsg = "";
            }

            int responseCode = 0;
            try {
                responseCode = con.getResponseCode();
            }
            catch (Exception ex2)
            {
                if(exceptionMsg != null && exceptionMsg.contains("authentication challenge"))
                {
                    responseCode = 401;
                }
                else
                {
                    responseCode = -1;
                }
                exceptionMsg = exceptionMsg + " + get exception again: " + ex2.getMessage();
            }


            log.error(exceptionMsg);
            details.ErrorMsg = context.getString(R.string.unexpected_error);
            details.ResponseCode = responseCode;
            return details;
        } finally {
            if(con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Logs in again with the credentials stored by the last successful create, join or reset.
     */
    private ResponseDetails login()  {
        log.entry("login");
        String userName = SingletoneHolder.getInstance(this.context).getConfiguration().getUserName();
        String password = SingletoneHolder.getInstance(this.context).getConfiguration().getPassword();

        return this.login(userName, password);
    }

    /**
     * POSTs the credentials plus this device's ID, name and app info to the session endpoint.
     * saveCookies then keeps the new session cookie for later requests. On 200, Extr holds the
     * account JSON; 409 is returned without message or body.
     */
    private ResponseDetails login(String userName, String password)  {
        log.entry("login");

        HttpURLConnection con = null;
        ResponseDetails details = new ResponseDetails();

        if(!this.isNetworkOK)
        {
            log.error("no internet login");
            details.ResponseCode = NoInternetResponseCode;
            details.ErrorMsg = context.getString(R.string.no_internet_connection);
            return details;
        }

        try {

            UserInfo userInfo = new UserInfo();
            userInfo.EmailAddress = userName;
            userInfo.Password = password;
            userInfo.Device = new Device_Info(SingletoneHolder.getInstance(this.context).getConfiguration().getDeviceID(),
                    SingletoneHolder.getInstance(this.context).getConfiguration().getDeviceName());
            userInfo.AppInfo = new App_Info();

            Gson gson = new Gson();
            String requestBodyString = gson.toJson(userInfo, UserInfo.class);
            byte[] requestBodyBytes = requestBodyString.getBytes("UTF-8");

            URL url = new URL(LoginURL);
            con = getOpenedConnection(url);

            con.setFixedLengthStreamingMode(requestBodyBytes.length);

            con.setRequestProperty("Connection", "close");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("charset", "utf-8");
            con.setRequestProperty("Content-Length", Integer.toString(requestBodyBytes.length));

            // Send POST output.
            OutputStream os = con.getOutputStream();
            os.write(requestBodyBytes);
            os.flush();

            details.ResponseCode = con.getResponseCode();
            if(details.ResponseCode != 200 && details.ResponseCode != 409) {
                String errorMsg = this.getResponseErrorString(con);
                if (errorMsg.isEmpty()) {
                    errorMsg = context.getString(R.string.unexpected_error);
                }
                log.error(errorMsg);
                details.ErrorMsg = errorMsg;
            }
            else if(details.ResponseCode == 200)
            {
                details.Extr = getResponseString(con);
            }

            saveCookies(con);
            return details;
        } catch (Exception e) {

            String exceptionMsg = e.getMessage();
            if(exceptionMsg == null)
            {
                exceptionMsg = "";
            }

            int responseCode = 0;
            try {
                responseCode = con.getResponseCode();
            }
            catch (Exception ex2)
            {
                if(exceptionMsg != null && exceptionMsg.contains("authentication challenge"))
                {
                    responseCode = 401;
                }
                else
                {
                    responseCode = -1;
                }
                exceptionMsg = exceptionMsg + " + get exception again: " + ex2.getMessage();
            }


            log.error(exceptionMsg);
            details.ErrorMsg = context.getString(R.string.unexpected_error);
            details.ResponseCode = responseCode;
            return details;
        } finally {
            if(con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * POSTs a password reset request for the user name. 200 and 409 carry no ErrorMsg; other codes
     * carry the server's error body.
     */
    private ResponseDetails sendResetPassword(String userName)  {
        log.entry("sendResetPassword");
        HttpURLConnection con = null;
        ResponseDetails details = new ResponseDetails();
        if(!this.isNetworkOK)
        {
            log.error("no internet sendResetPassword");
            details.ResponseCode = NoInternetResponseCode;
            details.ErrorMsg = context.getString(R.string.no_internet_connection);
            return details;
        }
        try {

            App_Info app_info = new App_Info();
            // The body is assembled by hand. JSONObject.quote escapes the address; the default
            // locale's language code, for example "en", and the numeric AppInfo fields are
            // inserted as they are.
            String requestBodyString = "{\"EmailAddress\": " + JSONObject.quote(userName) + "," +
                                        "\"Language\": \"" + Locale.getDefault().getLanguage() + "\"," +
                                        "\"AppInfo\":{\"AccountType\":" + app_info.AccountType +",\"AppType\":" + app_info.AppType + "}}";
            byte[] requestBodyBytes = requestBodyString.getBytes("UTF-8");

            URL url = new URL(ForgotPasswordURL);
            con = getOpenedConnection(url);

            con.setFixedLengthStreamingMode(requestBodyBytes.length);

            con.setRequestProperty("Connection", "close");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("charset", "utf-8");
            con.setRequestProperty("Content-Length", Integer.toString(requestBodyBytes.length));

            // Send POST output.
            OutputStream os = con.getOutputStream();
            os.write(requestBodyBytes);
            os.flush();

            details.ResponseCode = con.getResponseCode();
            if(details.ResponseCode != 200&& details.ResponseCode != 409) {
                String errorMsg = this.getResponseErrorString(con);
                if (errorMsg.isEmpty()) {
                    errorMsg = context.getString(R.string.unexpected_error);
                }
                log.error(errorMsg);
                details.ErrorMsg = errorMsg;
            }

            saveCookies(con);
            return details;
        } catch (Exception e) {

            String exceptionMsg = e.getMessage();
            if(exceptionMsg == null)
            {
                exceptionMsg = "";
            }

            int responseCode = 0;
            try {
                responseCode = con.getResponseCode();
            }
            catch (Exception ex2)
            {
                if(exceptionMsg != null && exceptionMsg.contains("authentication challenge"))
                {
                    responseCode = 401;
                }
                else
                {
                    responseCode = -1;
                }
                exceptionMsg = exceptionMsg + " + get exception again: " + ex2.getMessage();
            }
            log.error(exceptionMsg);
            details.ErrorMsg = context.getString(R.string.unexpected_error);
            details.ResponseCode = responseCode;
            return details;
        } finally {
            if(con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Uploads one picture as multipart form data, to the staging endpoint during group creation or
     * reset and to the account endpoint otherwise. 201 means stored; 408 and 401 get localized
     * messages.
     */
    private ResponseDetails sendUploadPicture(File pictureFile, boolean isStaging)  {
        log.entry("sendUploadPicture");
        HttpURLConnection con = null;
        ResponseDetails details = new ResponseDetails();

        if(!this.isNetworkOK)
        {
            log.error("no internet sendUploadPicture");
            details.ResponseCode = NoInternetResponseCode;
            details.ErrorMsg = context.getString(R.string.no_internet_connection);
            return details;
        }
        try {

            // A missing file returns -1000 without any request, which the upload queues treat as
            // done.
            if(!pictureFile.exists())
            {
                log.error("can't find pic file");
                details.ResponseCode = -1000;
                details.ErrorMsg = context.getString(R.string.unexpected_error);
                return details;
            }

            boolean isDir = pictureFile.isDirectory();
            if(isDir)
            {
                // directories are not uploaded, treat them as done
                details.ResponseCode = 201;
                return details;
            }

            URL url = null;
            if(isStaging)
            {
                url = new URL(UploadPictureStagingURL);
            }
            else
            {
                url = new URL(UploadPictureURL);
            }

            con = getOpenedConnection(url);

            con.setRequestProperty("Connection", "close");

            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod("POST");

            String boundary = "__BABY_TRACKER_BOUNDARY____Photo__";

            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            con.setDoOutput(true);
            con.setDoInput(true);


            if(this.cookieManager.getCookieStore().getCookies().size() > 0)
            {
                con.setRequestProperty("Cookie", TextUtils.join(";",  this.cookieManager.getCookieStore().getCookies()));
            }

            String contentDispositionStr = "Content-Disposition: form-data; name=\"picture\"; filename=\"" + pictureFile.getName() +"\"";
            // Framing: a leading CRLF, the boundary line, the part headers naming the file and a
            // blank line go before the image bytes; a CRLF and the closing boundary with "--" go
            // after them.
            String contentLine1 = "\r\n--" + boundary + "\r\n" + contentDispositionStr + "\r\n" + "Content-Type: image/jpeg" + "\r\n\r\n";
            String contentLine3 = "\r\n--" + boundary + "--\r\n";

            // The declared length is the prefix plus suffix plus the file size, and the streamed
            // body must total exactly that. The int cast caps it, so the file must stay well under
            // 2 GB.
            long contentLength = (contentLine1.length() + contentLine3.length() + pictureFile.length());

            con.setFixedLengthStreamingMode((int)contentLength);

            con.setRequestProperty("Content-Length", Integer.toString((int)contentLength));

            OutputStream os = con.getOutputStream();


            PrintWriter writer = new PrintWriter(new OutputStreamWriter(os, "UTF-8"), true); // true = autoFlush, important!
            writer.append(contentLine1);

            // append does not trigger PrintWriter's auto-flush, so this explicit flush is what
            // puts the part header into the stream ahead of the raw image bytes.
            writer.flush();

            FileInputStream inputStream = new FileInputStream(pictureFile);
            byte[] buffer = new byte[4096];
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1)
            {
                // Image bytes go straight to the connection stream, bypassing the text writer, so
                // they are not re-encoded.
                os.write(buffer, 0, bytesRead);
            }
            os.flush(); // Important before continuing with writer!
            inputStream.close();

            // End of multipart/form-data.
            writer.append(contentLine3);
            writer.flush();
            // Closing the writer also closes the connection's output stream; getResponseCode then
            // reads the answer.
            writer.close();

            details.ResponseCode = con.getResponseCode();
            if(details.ResponseCode == 408)
            {
                details.ErrorMsg = context.getString(R.string.timeout);
            }
            else if(details.ResponseCode == 401)
            {
                details.ErrorMsg = context.getString(R.string.unauthorized);
            }
            else if(details.ResponseCode != 201)
            {
                String errorMsg = this.getResponseErrorString(con);
                if(errorMsg.isEmpty())
                {
                    errorMsg = context.getString(R.string.unexpected_error);
                }
                log.error(errorMsg);
                details.ErrorMsg = errorMsg;
            }
            saveCookies(con);
            return details;
        } catch (Exception e) {

            String exceptionMsg = e.getMessage();
            if(exceptionMsg == null)
            {
                exceptionMsg = "";
            }

            int responseCode = 0;
            try {
                responseCode = con.getResponseCode();
            }
            catch (Exception ex2)
            {
                if(exceptionMsg != null && exceptionMsg.contains("authentication challenge"))
                {
                    responseCode = 401;
                }
                else
                {
                    responseCode = -1;
                }
                exceptionMsg = exceptionMsg + " + get exception again: " + ex2.getMessage();
            }


            log.error(exceptionMsg);
            details.ErrorMsg = context.getString(R.string.unexpected_error);
            details.ResponseCode = responseCode;
            return details;
        } finally {
            if(con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Uploads the exported clone file as multipart data, with part name clonedata and the device
     * ID as file name. 201 means stored; a missing file returns -1, not the -1000 used for
     * pictures.
     */
    private ResponseDetails sendUploadCloneData(File cloneFile, String device_id)  {
        log.entry("sendUploadCloneData");
        HttpURLConnection con = null;
        ResponseDetails details = new ResponseDetails();

        if(!this.isNetworkOK)
        {
            log.error("no internet sendUploadCloneData");
            details.ResponseCode = NoInternetResponseCode;
            details.ErrorMsg = context.getString(R.string.no_internet_connection);
            return details;
        }
        try {

            if(!cloneFile.exists())
            {
                log.error("can't find clone file");
                details.ResponseCode = -1;
                details.ErrorMsg = context.getString(R.string.unexpected_error);
                return details;
            }

            URL url = new URL(UploadCloneDataURL);

            con = getOpenedConnection(url);

            con.setRequestProperty("Connection", "close");

            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod("POST");

            String boundary = "__BABY_TRACKER_BOUNDARY____Photo__";

            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            con.setDoOutput(true);
            con.setDoInput(true);


            if(this.cookieManager.getCookieStore().getCookies().size() > 0)
            {
                con.setRequestProperty("Cookie", TextUtils.join(";",  this.cookieManager.getCookieStore().getCookies()));
            }

            String contentDispositionStr = "Content-Disposition: form-data; name=\"clonedata\"; filename=\"" + device_id +"\"";
            String contentLine1 = "\r\n--" + boundary + "\r\n" + contentDispositionStr + "\r\n" + "Content-Type: application/zip" + "\r\n\r\n";
            String contentLine3 = "\r\n--" + boundary + "--\r\n";

            long contentLength = (contentLine1.length() + contentLine3.length() + cloneFile.length());

            con.setFixedLengthStreamingMode((int)contentLength);

            con.setRequestProperty("Content-Length", Integer.toString((int)contentLength));

            OutputStream os = con.getOutputStream();


            PrintWriter writer = new PrintWriter(new OutputStreamWriter(os, "UTF-8"), true); // true = autoFlush, important!
            writer.append(contentLine1);

            writer.flush();

            FileInputStream inputStream = new FileInputStream(cloneFile);
            byte[] buffer = new byte[4096];
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1)
            {
                os.write(buffer, 0, bytesRead);
            }
            os.flush(); // Important before continuing with writer!
            inputStream.close();

            // End of multipart/form-data.
            writer.append(contentLine3);
            writer.flush();
            writer.close();

            details.ResponseCode = con.getResponseCode();
            if(details.ResponseCode == 408)
            {
                details.ErrorMsg = context.getString(R.string.timeout);
            }
            else if(details.ResponseCode == 401)
            {
                details.ErrorMsg = context.getString(R.string.unauthorized);
            }
            else if(details.ResponseCode != 201)
            {
                String errorMsg = this.getResponseErrorString(con);
                if(errorMsg.isEmpty())
                {
                    errorMsg = context.getString(R.string.unexpected_error);
                }
                log.error(errorMsg);
                details.ErrorMsg = errorMsg;
            }
            saveCookies(con);
            return details;
        } catch (Exception e) {

            String exceptionMsg = e.getMessage();
            if(exceptionMsg == null)
            {
                exceptionMsg = "";
            }

            int responseCode = 0;
            try {
                responseCode = con.getResponseCode();
            }
            catch (Exception ex2)
            {
                if(exceptionMsg != null && exceptionMsg.contains("authentication challenge"))
                {
                    responseCode = 401;
                }
                else
                {
                    responseCode = -1;
                }
                exceptionMsg = exceptionMsg + " + get exception again: " + ex2.getMessage();
            }


            log.error(exceptionMsg);
            details.ErrorMsg = context.getString(R.string.unexpected_error);
            details.ResponseCode = responseCode;
            return details;
        } finally {
            if(con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Zips the local database with URLUtility.createDBZipFile and uploads it as the staging seed,
     * file name seed.zip. 201 means stored.
     */
    private ResponseDetails sendUploadSeed()  {
        log.entry("sendUploadSeed");
        HttpURLConnection con = null;
        ResponseDetails details = new ResponseDetails();

        if(!this.isNetworkOK)
        {
            log.error("no internet sendUploadSeed");
            details.ResponseCode = NoInternetResponseCode;
            details.ErrorMsg = context.getString(R.string.no_internet_connection);
            return details;
        }
        try {

            File zipFile = URLUtility.createDBZipFile(this.context);
            // No zip file means nothing to send; -1 is returned before a connection is opened.
            if(zipFile == null)
            {
                log.error("can't zip db");
                details.ResponseCode = -1;
                details.ErrorMsg = context.getString(R.string.unexpected_error);
                return details;
            }

            URL url = new URL(UploadDBSeedURL);
            con = getOpenedConnection(url);

            con.setRequestProperty("Connection", "close");

            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod("POST");

            // A different boundary from the picture uploads; the framing and length rules are the
            // same as in sendUploadPicture.
            String boundary = "__BABY_TRACKER_BOUNDARY____SEED__";

            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            con.setDoOutput(true);
            con.setDoInput(true);


            if(this.cookieManager.getCookieStore().getCookies().size() > 0)
            {
                con.setRequestProperty("Cookie", TextUtils.join(";",  this.cookieManager.getCookieStore().getCookies()));
            }

            String line1 = "\r\n--" + boundary +  "\r\n" + "Content-Disposition: form-data; name=\"seed\"; filename=\"seed.zip\"\r\nContent-Type: application/zip\r\n\r\n";
            String line2 = "\r\n--" + boundary + "--\r\n";

            long contentLength = line1.length() + line2.length() + zipFile.length();

            con.setFixedLengthStreamingMode((int)contentLength);

            con.setRequestProperty("Content-Length", Integer.toString((int)contentLength));

            OutputStream os = con.getOutputStream();


            PrintWriter writer = new PrintWriter(new OutputStreamWriter(os, "UTF-8"), true); // true = autoFlush, important!
            writer.append(line1);

            writer.flush();

            FileInputStream inputStream = new FileInputStream(zipFile);
            byte[] buffer = new byte[4096];
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1)
            {
                os.write(buffer, 0, bytesRead);
            }
            os.flush(); // Important before continuing with writer!
            inputStream.close();

            // End of multipart/form-data.
            writer.append(line2);
            writer.flush();
            writer.close();

            details.ResponseCode = con.getResponseCode();
            if(details.ResponseCode == 408)
            {
                details.ErrorMsg = context.getString(R.string.timeout);
            }
            else if(details.ResponseCode == 401)
            {
                details.ErrorMsg = context.getString(R.string.unauthorized);
            }
            else if(details.ResponseCode != 201)
            {
                String errorMsg = this.getResponseErrorString(con);
                if(errorMsg.isEmpty())
                {
                    errorMsg = context.getString(R.string.unexpected_error);
                }
                log.error(errorMsg);
                details.ErrorMsg = errorMsg;
            }
            saveCookies(con);
            return details;
        } catch (Exception e) {

            String exceptionMsg = e.getMessage();
            if(exceptionMsg == null)
            {
                exceptionMsg = "";
            }

            int responseCode = 0;
            try {
                responseCode = con.getResponseCode();
            }
            catch (Exception ex2)
            {
                if(exceptionMsg != null && exceptionMsg.contains("authentication challenge"))
                {
                    responseCode = 401;
                }
                else
                {
                    responseCode = -1;
                }
                exceptionMsg = exceptionMsg + " + get exception again: " + ex2.getMessage();
            }


            log.error(exceptionMsg);
            details.ErrorMsg = context.getString(R.string.unexpected_error);
            details.ResponseCode = responseCode;
            return details;
        } finally {
            if(con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * PUT without a body that finalizes the staging account. On 200, Extr holds the account JSON;
     * 424 gets the no-seed-uploaded message, 409 carries neither message nor body.
     */
    private ResponseDetails sendCreateGroupFinal()  {
        log.entry("sendCreateGroupFinal");
        HttpURLConnection con = null;
        ResponseDetails details = new ResponseDetails();
        if(!this.isNetworkOK)
        {
            log.error("no internet sendCreateGroupFinal");
            details.ResponseCode = NoInternetResponseCode;
            details.ErrorMsg = context.getString(R.string.no_internet_connection);
            return details;
        }
        try {

            URL url = new URL(CreateGroupFinalURL);
            con = getOpenedConnection(url);

            con.setRequestProperty("Connection", "close");

            con.setDoInput(true);
            con.setRequestMethod("PUT");
            con.setRequestProperty("charset", "utf-8");

            if(this.cookieManager.getCookieStore().getCookies().size() > 0)
            {
                con.setRequestProperty("Cookie", TextUtils.join(";",  this.cookieManager.getCookieStore().getCookies()));
            }

            details.ResponseCode = con.getResponseCode();
            if(details.ResponseCode == 408)
            {
                details.ErrorMsg = context.getString(R.string.timeout);
            }
            else if(details.ResponseCode == 401)
            {
                details.ErrorMsg = context.getString(R.string.unauthorized);
            }
            else if(details.ResponseCode == 424)
            {
                details.ErrorMsg = context.getString(R.string.no_database_seed_uploaded);
            }
            else if (details.ResponseCode != 200 && details.ResponseCode != 409) {
                String errorMsg = this.getResponseErrorString(con);
                if (errorMsg.isEmpty()) {
                    errorMsg = context.getString(R.string.unexpected_error);
                }
                log.error(errorMsg);
                details.ErrorMsg = errorMsg;
            }
            else if(details.ResponseCode == 200)
            {
                details.Extr = getResponseString(con);
            }
            saveCookies(con);
            return details;
        } catch (Exception e) {

            String exceptionMsg = e.getMessage();
            if(exceptionMsg == null)
            {
                exceptionMsg = "";
            }

            int responseCode = 0;
            try {
                responseCode = con.getResponseCode();
            }
            catch (Exception ex2)
            {
                if(exceptionMsg != null && exceptionMsg.contains("authentication challenge"))
                {
                    responseCode = 401;
                }
                else
                {
                    responseCode = -1;
                }
                exceptionMsg = exceptionMsg + " + get exception again: " + ex2.getMessage();
            }
            log.error(exceptionMsg);
            details.ErrorMsg = context.getString(R.string.unexpected_error);
            details.ResponseCode = responseCode;
            return details;
        } finally {
            if(con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * POSTs user name, password, device info and app info to open a staging account. 200 means
     * created; 409 gets the account-exists message.
     */
    private ResponseDetails sendCreateGroup(String userName, String password)  {
        log.entry("sendCreateGroup");
        HttpURLConnection con = null;
        ResponseDetails details = new ResponseDetails();
        if(!this.isNetworkOK)
        {
            log.error("no internet sendCreateGroup");
            details.ResponseCode = NoInternetResponseCode;
            details.ErrorMsg = context.getString(R.string.no_internet_connection);
            return details;
        }
        try {

            UserInfo userInfo = new UserInfo();
            userInfo.EmailAddress = userName;
            userInfo.Password = password;
            userInfo.Device = new Device_Info(SingletoneHolder.getInstance(this.context).getConfiguration().getDeviceID(),
                    SingletoneHolder.getInstance(this.context).getConfiguration().getDeviceName());
            userInfo.AppInfo = new App_Info();

            Gson gson = new Gson();
            String requestBodyString = gson.toJson(userInfo, UserInfo.class);
            byte[] requestBodyBytes = requestBodyString.getBytes("UTF-8");

            URL url = new URL(CreateGroupURL);
            con = getOpenedConnection(url);

            con.setFixedLengthStreamingMode(requestBodyBytes.length);

            con.setRequestProperty("Connection", "close");

            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("charset", "utf-8");
            con.setRequestProperty("Content-Length", Integer.toString(requestBodyBytes.length));

            // Send POST output.
            OutputStream os = con.getOutputStream();
            os.write(requestBodyBytes);
            os.flush();

            details.ResponseCode = con.getResponseCode();
            if(details.ResponseCode != 200 && details.ResponseCode != 409) {
                String errorMsg = this.getResponseErrorString(con);
                if (errorMsg.isEmpty()) {
                    errorMsg = context.getString(R.string.unexpected_error);
                }
                log.error(errorMsg);
                details.ErrorMsg = errorMsg;
            }
            else if(details.ResponseCode == 409)
            {
                details.ErrorMsg = context.getString(R.string.account_exists);
            }

            saveCookies(con);
            return details;
        } catch (Exception e) {

            String exceptionMsg = e.getMessage();
            if(exceptionMsg == null)
            {
                exceptionMsg = "";
            }

            int responseCode = 0;
            try {
                responseCode = con.getResponseCode();
            }
            catch (Exception ex2)
            {
                if(exceptionMsg != null && exceptionMsg.contains("authentication challenge"))
                {
                    responseCode = 401;
                }
                else
                {
                    responseCode = -1;
                }
                exceptionMsg = exceptionMsg + " + get exception again: " + ex2.getMessage();
            }
            log.error(exceptionMsg);
            details.ErrorMsg = context.getString(R.string.unexpected_error);
            details.ResponseCode = responseCode;
            return details;
        } finally {
            if(con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * POSTs the same user, device and app info as sendCreateGroup to the reset endpoint, with the
     * same handling of 200, 409 and other codes.
     */
    private ResponseDetails sendResetGroup(String userName, String password)  {
        log.entry("sendResetGroup");
        HttpURLConnection con = null;
        ResponseDetails details = new ResponseDetails();
        if(!this.isNetworkOK)
        {
            log.error("no internet sendResetGroup");
            details.ResponseCode = NoInternetResponseCode;
            details.ErrorMsg = context.getString(R.string.no_internet_connection);
            return details;
        }
        try {

            UserInfo userInfo = new UserInfo();
            userInfo.EmailAddress = userName;
            userInfo.Password = password;
            userInfo.Device = new Device_Info(SingletoneHolder.getInstance(this.context).getConfiguration().getDeviceID(),
                    SingletoneHolder.getInstance(this.context).getConfiguration().getDeviceName());
            userInfo.AppInfo = new App_Info();

            Gson gson = new Gson();
            String requestBodyString = gson.toJson(userInfo, UserInfo.class);
            byte[] requestBodyBytes = requestBodyString.getBytes("UTF-8");

            URL url = new URL(ResetGroupURL);
            con = getOpenedConnection(url);

            con.setFixedLengthStreamingMode(requestBodyBytes.length);

            con.setRequestProperty("Connection", "close");

            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("charset", "utf-8");
            con.setRequestProperty("Content-Length", Integer.toString(requestBodyBytes.length));

            // Send POST output.
            OutputStream os = con.getOutputStream();
            os.write(requestBodyBytes);
            os.flush();

            details.ResponseCode = con.getResponseCode();
            if(details.ResponseCode != 200 && details.ResponseCode != 409) {
                String errorMsg = this.getResponseErrorString(con);
                if (errorMsg.isEmpty()) {
                    errorMsg = context.getString(R.string.unexpected_error);
                }
                log.error(errorMsg);
                details.ErrorMsg = errorMsg;
            }
            else if(details.ResponseCode == 409)
            {
                details.ErrorMsg = context.getString(R.string.account_exists);
            }

            saveCookies(con);
            return details;
        } catch (Exception e) {

            String exceptionMsg = e.getMessage();
            if(exceptionMsg == null)
            {
                exceptionMsg = "";
            }

            int responseCode = 0;
            try {
                responseCode = con.getResponseCode();
            }
            catch (Exception ex2)
            {
                if(exceptionMsg != null && exceptionMsg.contains("authentication challenge"))
                {
                    responseCode = 401;
                }
                else
                {
                    responseCode = -1;
                }
                exceptionMsg = exceptionMsg + " + get exception again: " + ex2.getMessage();
            }
            log.error(exceptionMsg);
            details.ErrorMsg = context.getString(R.string.unexpected_error);
            details.ResponseCode = responseCode;
            return details;
        } finally {
            if(con != null) {
                con.disconnect();
            }
        }
    }


    /**
     * GETs the group's seed zip. On 200, Extr holds the saved File or null if saving failed; 404
     * and 401 get localized messages; other codes come back without ErrorMsg.
     */
    private ResponseDetails sendDownloadSeed()  {
        log.entry("sendDownloadSeed");
        HttpURLConnection con = null;
        ResponseDetails details = new ResponseDetails();
        if(!this.isNetworkOK)
        {
            log.error("no internet sendDownloadSeed");
            details.ResponseCode = NoInternetResponseCode;
            details.ErrorMsg = context.getString(R.string.no_internet_connection);
            return details;
        }
        try {

            URL url = new URL(DownloadSeedURL);
            con = getOpenedConnection(url);

            con.setRequestProperty("Connection", "close");

            con.setDoInput(true);
            con.setRequestMethod("GET");
            if(this.cookieManager.getCookieStore().getCookies().size() > 0)
            {
                con.setRequestProperty("Cookie", TextUtils.join(";",  this.cookieManager.getCookieStore().getCookies()));
            }

            details.ResponseCode = con.getResponseCode();
            if(details.ResponseCode == 404)
            {
                details.ErrorMsg = context.getString(R.string.no_seed_found);
            }
            else if(details.ResponseCode == 401)
            {
                details.ErrorMsg = context.getString(R.string.unauthorized);
            }
            else if(details.ResponseCode == 200)
            {
                details.Extr = getResonseFile(con);
            }
            saveCookies(con);
            return details;
        } catch (Exception e) {

            String exceptionMsg = e.getMessage();
            if(exceptionMsg == null)
            {
                exceptionMsg = "";
            }

            int responseCode = 0;
            try {
                responseCode = con.getResponseCode();
            }
            catch (Exception ex2)
            {
                if(exceptionMsg != null && exceptionMsg.contains("authentication challenge"))
                {
                    responseCode = 401;
                }
                else
                {
                    responseCode = -1;
                }
                exceptionMsg = exceptionMsg + " + get exception again: " + ex2.getMessage();
            }
            log.error(exceptionMsg);
           details.ErrorMsg = context.getString(R.string.unexpected_error);
            details.ResponseCode = responseCode;
            return details;
        } finally {
            if(con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * GETs one picture by file name. On 200, Extr holds a temporary File or null; callers copy it
     * to its final place and delete it.
     */
    private ResponseDetails sendDownloadPicture(String pictureFileName)  {
        log.entry("sendDownloadPicture");
        HttpURLConnection con = null;
        ResponseDetails details = new ResponseDetails();
        if(!this.isNetworkOK)
        {
            log.error("no internet sendDownloadPicture");
            details.ResponseCode = NoInternetResponseCode;
            details.ErrorMsg = context.getString(R.string.no_internet_connection);
            return details;
        }
        try {

            URL url = new URL(DownloadPictureURL + pictureFileName);
            con = getOpenedConnection(url);

            con.setRequestProperty("Connection", "close");

            con.setDoInput(true);
            con.setRequestMethod("GET");
            if(this.cookieManager.getCookieStore().getCookies().size() > 0)
            {
                con.setRequestProperty("Cookie", TextUtils.join(";",  this.cookieManager.getCookieStore().getCookies()));
            }

            details.ResponseCode = con.getResponseCode();
            if(details.ResponseCode == 404)
            {
                details.ErrorMsg = context.getString(R.string.no_record_found);
            }
            else if(details.ResponseCode == 401)
            {
                details.ErrorMsg = context.getString(R.string.unauthorized);
            }
            else if(details.ResponseCode == 200)
            {
                details.Extr = getResonseFile(con);
            }
            saveCookies(con);
            return details;
        } catch (Exception e) {

            String exceptionMsg = e.getMessage();
            if(exceptionMsg == null)
            {
                exceptionMsg = "";
            }

            int responseCode = 0;
            try {
                responseCode = con.getResponseCode();
            }
            catch (Exception ex2)
            {
                if(exceptionMsg != null && exceptionMsg.contains("authentication challenge"))
                {
                    responseCode = 401;
                }
                else
                {
                    responseCode = -1;
                }
                exceptionMsg = exceptionMsg + " + get exception again: " + ex2.getMessage();
            }
            log.error(exceptionMsg);
            details.ErrorMsg = context.getString(R.string.unexpected_error);
            details.ResponseCode = responseCode;
            return details;
        } finally {
            if(con != null) {
                con.disconnect();
            }
        }
    }

    /******************************************************************************************
     * BTAI pay-gate trial-start endpoint
     *
     * A trialStartTime of 0 reads the group's current trial start (GET); a positive
     * Unix time in seconds proposes one (POST). The server answers
     * {"TrialStartTime": N}.
     *****************************************************************************************/
    private ResponseDetails sendTrialStartTime(long trialStartTime)  {
        log.entry("sendTrialStartTime");
        HttpURLConnection con = null;
        ResponseDetails details = new ResponseDetails();

        if(!this.isNetworkOK)
        {
            log.error("no internet sendTrialStartTime");
            details.ResponseCode = NoInternetResponseCode;
            details.ErrorMsg = context.getString(R.string.no_internet_connection);
            return details;
        }
        try {

            URL url = new URL(TrialStartURL);

            con = getOpenedConnection(url);

            con.setRequestProperty("Connection", "close");

            con.setRequestProperty("charset", "utf-8");
            con.setDoInput(true);

            if(this.cookieManager.getCookieStore().getCookies().size() > 0)
            {
                con.setRequestProperty("Cookie", TextUtils.join(";",  this.cookieManager.getCookieStore().getCookies()));
            }

            // Any proposal of 0 or less is sent as a GET; only a positive time is POSTed.
            if(trialStartTime > 0)
            {
                String requestBodyString = "{\"TrialStartTime\": " + trialStartTime + "}";
                byte[] requestBodyBytes = requestBodyString.getBytes("UTF-8");

                con.setFixedLengthStreamingMode(requestBodyBytes.length);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Content-Length", Integer.toString(requestBodyBytes.length));

                // Send POST output.
                OutputStream os = con.getOutputStream();
                os.write(requestBodyBytes);
                os.flush();
            }
            else
            {
                con.setRequestMethod("GET");
            }

            // Only 200 sets Extr. Every other code, 401 included, reads the error body into
            // ErrorMsg.
            details.ResponseCode = con.getResponseCode();
            if(details.ResponseCode == 200)
            {
                details.Extr = getResponseString(con);
            }
            else
            {
                String errorMsg = this.getResponseErrorString(con);
                if(errorMsg.isEmpty())
                {
                    errorMsg = context.getString(R.string.unexpected_error);
                }
                log.error(errorMsg);
                details.ErrorMsg = errorMsg;
            }
            saveCookies(con);
            return details;
        } catch (Exception e) {

            String exceptionMsg = e.getMessage();
            if(exceptionMsg == null)
            {
                exceptionMsg = "";
            }

            int responseCode = 0;
            try {
                responseCode = con.getResponseCode();
            }
            catch (Exception ex2)
            {
                if(exceptionMsg != null && exceptionMsg.contains("authentication challenge"))
                {
                    responseCode = 401;
                }
                else
                {
                    responseCode = -1;
                }
                exceptionMsg = exceptionMsg + " + get exception again: " + ex2.getMessage();
            }


            log.error(exceptionMsg);
            details.ErrorMsg = context.getString(R.string.unexpected_error);
            details.ResponseCode = responseCode;
            return details;
        } finally {
            if(con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Reads TrialStartTime from the response. Example: {"TrialStartTime": 1700} gives 1700, a null
     * or missing field gives 0, and a null string or invalid JSON gives -1.
     */
    private long parseTrialStartSeconds(String extr)
    {
        // {"TrialStartTime": N} with N in Unix seconds.
        if (extr == null) return -1;
        try {
            JSONObject obj = new JSONObject(extr);
            if (obj.isNull("TrialStartTime")) {
                return 0; // group has no trial start yet
            }
            // A value that is present but not numeric also falls back to 0.
            return obj.optLong("TrialStartTime", 0);
        } catch (Exception e) {
            log.error("btai trial: invalid trial_start response: " + e);
            return -1;
        }
    }

    /** One trial-start round trip with the same one-shot 401 re-login/retry as the
     *  other endpoints. Returns the raw response for the caller to interpret. */
    private ResponseDetails trialStartRoundTrip(long proposedSeconds)
    {
        // A 401 gets one login; the retry is sent only when that login belongs to the stored
        // account. Otherwise the login's response is returned, and its code is the caller's
        // failure code.
        ResponseDetails details = this.sendTrialStartTime(proposedSeconds);
        if(details.ResponseCode == 401)
        {
            details = this.login();
            if(details.ResponseCode == 200)
            {
                if(this.checkAccountIDFromResponse((String)details.Extr))
                {
                    details = this.sendTrialStartTime(proposedSeconds);
                }
            }
        }
        return details;
    }

    /** Propose [trialStartSeconds] for the group and return the group's effective
     *  trial start in seconds, or -1 when sync is off or on any failure. */
    public long updateTrialStartTime(long trialStartSeconds)
    {
        log.entry("updateTrialStartTime");
        ResponseDetails details;
        // With sync off no request is made and -1 is returned, which joinGroup and
        // reconcileTrialStartIfNeeded treat as not reported.
        if(!SingletoneHolder.getInstance(this.context).getConfiguration().isSync())
        {
            return -1;
        }
        details = this.trialStartRoundTrip(trialStartSeconds);
        if(details.ResponseCode != 200)
        {
            log.error("btai trial: trial_start update failed, code " + details.ResponseCode);
            return -1;
        }
        long effective = parseTrialStartSeconds((String)details.Extr);
        log.info("btai trial: server trial start after update = "
                + effective + " (sent " + trialStartSeconds + ")");
        return effective;
    }

    /** The group's current trial start (0 = none yet), or -1 on any failure. */
    public long getTrialStartTime()
    {
        log.entry("getTrialStartTime");
        // Passing 0 makes sendTrialStartTime issue a GET, so this only reads and never proposes a
        // start.
        ResponseDetails details = this.trialStartRoundTrip(0);
        if(details.ResponseCode != 200)
        {
            log.error("btai trial: trial_start get failed, code " + details.ResponseCode);
            return -1;
        }
        long effective = parseTrialStartSeconds((String)details.Extr);
        log.info("btai trial: server trial start = " + effective);
        return effective;
    }

    /** Re-report the locally remembered trial start when it hasn't reached the
     *  server yet, and adopt an earlier group trial start if the server has one. */
    public void reconcileTrialStartIfNeeded()
    {
        BTAIPlusManager btaiPlus = BTAIPlusManager.getSharedOrNull();
        if (btaiPlus == null) {
            return;
        }
        Double local = btaiPlus.trialStartSeconds();
        // Nothing to do without a local trial start, or when the server already has it.
        if (local == null || btaiPlus.isTrialReportedToServer()) {
            return;
        }
        log.info("btai trial: routine re-reporting trial start " + local);
        long effective = updateTrialStartTime(local.longValue());
        if (effective < 0) {
            return;
        }
        // A second of slack absorbs the truncation of the double local start to whole seconds.
        // Example: local 1500.7 is sent as 1500 and the server answers 1500; the 0.7 difference is
        // not adopted.
        if (effective > 0 && (local.doubleValue() - effective) > 1.0) {
            log.info("btai trial: routine adopting earlier group trial start " + effective);
            btaiPlus.adoptServerTrialStart((double) effective);
        }
        // Marked as reported whenever the server answered, whether or not its value was adopted.
        btaiPlus.setTrialReportedToServer(true);
    }

    /******************************************************************************************
     * BTAI plus endpoints. The request bodies and report parsing live in
     * BTAIGroupPlus; this transport only posts the JSON and hands back the answer.
     *****************************************************************************************/
    private ResponseDetails sendPlusRequest(String urlString, String bodyString) {
        log.entry("sendPlusRequest");
        HttpURLConnection con = null;
        ResponseDetails details = new ResponseDetails();

        // Always POST with a JSON body and the session cookies; the caller builds the body through
        // BTAIGroupPlus.
        if (!this.isNetworkOK) {
            log.error("no internet sendPlusRequest");
            details.ResponseCode = NoInternetResponseCode;
            details.ErrorMsg = context.getString(R.string.no_internet_connection);
            return details;
        }

        try {
            URL url = new URL(urlString);
            con = getOpenedConnection(url);
            con.setRequestProperty("Connection", "close");
            con.setRequestProperty("charset", "utf-8");
            con.setDoInput(true);
            if (this.cookieManager.getCookieStore().getCookies().size() > 0) {
                con.setRequestProperty("Cookie", TextUtils.join(";", this.cookieManager.getCookieStore().getCookies()));
            }

            byte[] bodyBytes = bodyString.getBytes("UTF-8");
            con.setFixedLengthStreamingMode(bodyBytes.length);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Content-Length", Integer.toString(bodyBytes.length));

            OutputStream os = con.getOutputStream();
            os.write(bodyBytes);
            os.flush();

            details.ResponseCode = con.getResponseCode();
            // Only 200 sets Extr; every other code carries the server's error body or the
            // unexpected-error text.
            if (details.ResponseCode == 200) {
                details.Extr = getResponseString(con);
            } else {
                String errorMsg = this.getResponseErrorString(con);
                if (errorMsg.isEmpty()) {
                    errorMsg = context.getString(R.string.unexpected_error);
                }
                log.error(errorMsg);
                details.ErrorMsg = errorMsg;
            }
            saveCookies(con);
            return details;
        } catch (Exception e) {
            String exceptionMsg = e.getMessage();
            if (exceptionMsg == null) {
                exceptionMsg = "";
            }

            int responseCode;
            try {
                responseCode = con.getResponseCode();
            } catch (Exception ex2) {
                if (exceptionMsg != null && exceptionMsg.contains("authentication challenge")) {
                    responseCode = 401;
                } else {
                    responseCode = -1;
                }
                exceptionMsg = exceptionMsg + " + get exception again: " + ex2.getMessage();
            }

            log.error(exceptionMsg);
            details.ErrorMsg = context.getString(R.string.unexpected_error);
            details.ResponseCode = responseCode;
            return details;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /** Same one-shot 401 re-login/retry as the other authenticated endpoints. */
    private ResponseDetails plusRoundTrip(String urlString, String bodyString) {
        // Same single 401 re-login and retry as the other authenticated calls; a login whose
        // account does not match leaves the login response as the result.
        ResponseDetails details = this.sendPlusRequest(urlString, bodyString);

        if (details.ResponseCode == 401) {
            details = this.login();
            if (details.ResponseCode == 200) {
                if (this.checkAccountIDFromResponse((String) details.Extr)) {
                    details = this.sendPlusRequest(urlString, bodyString);
                }
            }
        }
        return details;
    }

    /**
     * The subscription routine, run from the sync schedule. Pending token binds
     * go first, then the group report is pulled, but only when BTAIGroupPlus
     * says a pull is due; forceCallNow is passed on to that check.
     */
    public void groupPlusSync(boolean forceCallNow) {
        BTAIPlusManager btaiPlus = BTAIPlusManager.getSharedOrNull();
        // Nothing runs without the manager, with sync off, or without a network.
        if (btaiPlus == null || !SingletoneHolder.getInstance(this.context).getConfiguration().isSync() || !this.isNetworkOK) {
            return;
        }

        BTAIGroupPlus plus = btaiPlus.groupPlus();

        if (!plus.shouldPull(forceCallNow)) {
            return;
        }
        // The attempt is recorded before any request, so it counts even when every request below
        // fails.
        plus.markPullAttempt();

        boolean reportApplied = false;
        boolean changedEntitlement = false;

        // Each pending token is bound separately. 200 settles it either way, 400 rejects it, and
        // any other code leaves it pending for a later run.
        List<String> pendingBinds = plus.pendingBindTokens();
        for (String token : pendingBinds) {
            ResponseDetails details = this.plusRoundTrip(PlusBindURL, BTAIGroupPlus.bindBody(token));

            if (details.ResponseCode == 200) {
                try {
                    BTAIGroupPlus.Report report = BTAIGroupPlus.parseReport((String) details.Extr);
                    boolean hasOurs = false;
                    // The bind counts as done only if the report lists this token as bound to this
                    // group.
                    for (BTAIGroupPlus.Subscription sub : report.subscriptions) {
                        if (sub.id.equals(token) && sub.boundToThisGroup) {
                            hasOurs = true;
                        }
                    }
                    if (hasOurs) {
                        plus.bindSucceeded(token);
                        log.info("btai plus: token bound to this group, entitled="
                                + report.entitled + " expiresAt=" + report.expiresAtSec);
                    } else {
                        // Answered, but the token was not bound: stop retrying it.
                        plus.bindRejected(token);
                        log.warn("btai plus: server did not bind the token (expired/revoked?)");
                    }
                    // Even a rejected bind's report is applied, because it still describes the
                    // group's current entitlement.
                    changedEntitlement |= plus.applyReport(report);
                    reportApplied = true;
                } catch (Exception e) {
                    log.error("btai plus: invalid bind response: " + e);
                }
            } else if (details.ResponseCode == 400) {
                plus.bindRejected(token);
                log.error("btai plus: bind rejected (400): " + details.ErrorMsg);
            } else {
                log.error("btai plus: bind failed, code " + details.ResponseCode + " -- will retry");
            }
        }

        // The pull presents the subscriptions BTAIGroupPlus chooses and applies the group report
        // it gets back. A failure only logs and leaves the stored state unchanged.
        List<BTAIGroupPlus.Subscription> presented = plus.subscriptionsForPull();
        ResponseDetails details = this.plusRoundTrip(PlusPullURL, BTAIGroupPlus.pullBody(presented));

        if (details.ResponseCode == 200) {
            try {
                BTAIGroupPlus.Report report = BTAIGroupPlus.parseReport((String) details.Extr);
                changedEntitlement |= plus.applyReport(report);
                reportApplied = true;
                log.info("btai plus: group report entitled=" + report.entitled
                        + " expiresAt=" + report.expiresAtSec
                        + " presented=" + presented.size()
                        + " immediate=" + forceCallNow);
            } catch (Exception e) {
                log.error("btai plus: invalid pull response: " + e);
            }
        } else {
            log.error("btai plus: pull failed, code " + details.ResponseCode);
        }

        // Notify once, after every report of this run has been applied.
        if (reportApplied) {
            btaiPlus.onGroupReportApplied(changedEntitlement);
        }
    }

    /******************************************************************************************
     * BTAI install report: tells the server this device's install attribution.
     * Unauthenticated.
     *****************************************************************************************/
    public void reportInstallIfNeeded()
    {
        // Sends the install-attribution report when the attribution state says a post is due.
        // READ_REFERRER only starts reading the install referrer, and GAVE_UP stops for good;
        // every branch returns without waiting for later steps.
        if (!installReportAllowed()) {
            return;
        }
        BTAIPlusManager btaiPlus = BTAIPlusManager.getSharedOrNull();
        if (btaiPlus == null) {
            return;
        }
        BTAIInstallAttribution attribution = btaiPlus.installAttribution();
        switch (attribution.next()) {
            case GAVE_UP:
                log.warn("btai install: no acknowledgement within 7 days, giving up");
                return;
            case READ_REFERRER:
                log.info("btai install: reading the Play install referrer");
                btaiPlus.readInstallReferrer();
                return;
            case POST:
                if (!this.isNetworkOK) {
                    log.info("btai install: no network, waiting for it");
                    return;
                }
                // The attempt is recorded before sending, so BTAIInstallAttribution can count it
                // even if the call below fails.
                attribution.markPostAttempt();
                int responseCode = sendInstallRequest(attribution.body("6.04 (188)",
                        Build.VERSION.RELEASE, btaiPlus.isFreshInstall()));
                // postAnswered decides from the status code whether this report is settled;
                // otherwise it is posted again on a later call.
                if (attribution.postAnswered(responseCode)) {
                    log.info("btai install: posted, answered " + responseCode + " fresh="
                            + btaiPlus.isFreshInstall());
                    return;
                }
                log.warn("btai install: post answered " + responseCode
                        + ", retrying on a later foreground or launch");
                return;
            default:
                break;
        }
    }

    /**
     * One report round trip. Returns the HTTP response code, or -1 for any
     * exception. No cookies are sent.
     */
    private int sendInstallRequest(String bodyString)
    {
        HttpURLConnection con = null;
        try {
            con = getOpenedConnection(new URL(InstallURL));
            if (con == null)
            {
                return -1;
            }

            // Explicit timeouts of 15 s to connect and 60 s to read; the other requests keep the
            // connection defaults.
            con.setConnectTimeout(15_000);
            con.setReadTimeout(60_000);

            con.setRequestProperty("Connection", "close");
            con.setRequestProperty("charset", "utf-8");

            byte[] bodyBytes = bodyString.getBytes("UTF-8");
            con.setFixedLengthStreamingMode(bodyBytes.length);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");

            OutputStream os = con.getOutputStream();
            os.write(bodyBytes);
            os.flush();

            int responseCode = con.getResponseCode();
            // Any status outside 200..299 logs the server's error text when there is one; the raw
            // code is returned either way.
            if (responseCode < 200 || responseCode >= 300)
            {
                String errMsg = getResponseErrorString(con);
                if (!errMsg.isEmpty())
                {
                    log.warn("btai install: server said: " + errMsg);
                }
            }
            return responseCode;
        }
        catch (Exception ex)
        {
            log.error("btai install: post failed: " + ex.getMessage());
            return -1;
        }
        finally
        {
            if (con != null)
            {
                con.disconnect();
            }
        }
    }

    /**
     * POSTs the push token with the session cookies. 200 and 201 both count as success; 408 and
     * 401 get localized messages, and other codes carry the server's error body.
     */
    private ResponseDetails sendDeviceToken(String deviceToken) {
        log.entry("sendDeviceToken");
        HttpURLConnection con = null;
        ResponseDetails details = new ResponseDetails();

        if(!this.isNetworkOK)
        {
            log.error("no internet sendDeviceToken");
            details.ResponseCode = NoInternetResponseCode;
            details.ErrorMsg = context.getString(R.string.no_internet_connection);
            return details;
        }
        try {

            // The token is concatenated into the JSON text as it is, and TokenAppType is the fixed
            // value 5.
            String requestBodyString = "{\"TokenNative\": \"" + deviceToken + "\",\"TokenAppType\":5}";
            byte[] requestBodyBytes = requestBodyString.getBytes("UTF-8");

            URL url = new URL(DeviceTokenURL);

            con = getOpenedConnection(url);

            con.setFixedLengthStreamingMode(requestBodyBytes.length);

            con.setRequestProperty("Connection", "close");

            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("charset", "utf-8");
            con.setRequestProperty("Content-Length", Integer.toString(requestBodyBytes.length));

            if(this.cookieManager.getCookieStore().getCookies().size() > 0)
            {
                con.setRequestProperty("Cookie", TextUtils.join(";",  this.cookieManager.getCookieStore().getCookies()));
            }
            // Send POST output.

            OutputStream os = con.getOutputStream();
            os.write(requestBodyBytes);
            os.flush();

            details.ResponseCode = con.getResponseCode();
            if(details.ResponseCode != 200 && details.ResponseCode != 201)
            {
                String errorMsg = this.getResponseErrorString(con);
                if(errorMsg.isEmpty())
                {
                    errorMsg = context.getString(R.string.unexpected_error);
                }
                log.error(errorMsg);
                if(details.ResponseCode == 408)
                {
                    details.ErrorMsg = context.getString(R.string.timeout);
                }
                else if(details.ResponseCode == 401)
                {
                    details.ErrorMsg = context.getString(R.string.unauthorized);
                }
                else {
                    details.ErrorMsg = errorMsg;
                }
            }
            saveCookies(con);
            return details;
        } catch (Exception e) {

            String exceptionMsg = e.getMessage();
            if(exceptionMsg == null)
            {
                exceptionMsg = "";
            }

            int responseCode = 0;
            try {
                responseCode = con.getResponseCode();
            }
            catch (Exception ex2)
            {
                if(exceptionMsg != null && exceptionMsg.contains("authentication challenge"))
                {
                    responseCode = 401;
                }
                else
                {
                    responseCode = -1;
                }
                exceptionMsg = exceptionMsg + " + get exception again: " + ex2.getMessage();
            }
            log.error(exceptionMsg);
            details.ErrorMsg = context.getString(R.string.unexpected_error);
            details.ResponseCode = responseCode;
            return details;
        } finally {
            if(con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Adds every Set-Cookie value from a response to the shared store, so the next request sends
     * the session it carries.
     */
    private void saveCookies(HttpURLConnection con)
    {
        log.entry("saveCookies");
        List<String> cookiesHeader = con.getHeaderFields().get("Set-Cookie");

        if(cookiesHeader != null)
        {
            for (String cookie : cookiesHeader)
            {
                List<HttpCookie> cookieList = HttpCookie.parse(cookie);
                // HttpCookie.parse can return several cookies for one header, but only the first
                // one is stored. The null URI files it globally, so it is sent with every request.
                this.cookieManager.getCookieStore().add(null, cookieList.get(0));
            }
        }
    }

    /**
     * Reads the error body as one string, with lines joined without separators, or returns "" on
     * failure.
     */
    private String getResponseErrorString(HttpURLConnection con)
    {
        log.entry("getResponseErrorString");
        try {
            // getErrorStream can be null when there is no error body; the reader then throws and
            // "" is returned.
            InputStream responseStream = con.getErrorStream();
            InputStreamReader streamReader = new InputStreamReader(responseStream);
            BufferedReader bufReader = new BufferedReader(streamReader);
            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                sb.append(line);
            }
            String response = sb.toString();
            return response;
        }
        catch(Exception ex)
        {
            StringWriter exWriter = new StringWriter();
            ex.printStackTrace(new PrintWriter(exWriter));
            String exStr = exWriter.toString();
            exStr = ex.getMessage() + "\r\n" + exStr;
            log.error(exStr);
            return "";
        }
    }

    /**
     * Reads the response body as one string, with lines joined without separators; any failure
     * returns "".
     */
    private String getResponseString(HttpURLConnection con)
    {
        log.entry("getResponseString");
        try {
            InputStream responseStream = con.getInputStream();
            InputStreamReader streamReader = new InputStreamReader(responseStream);
            BufferedReader bufReader = new BufferedReader(streamReader);
            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                sb.append(line);
            }
            String response = sb.toString();
            return response;
        }
        catch(Exception ex)
        {
            StringWriter exWriter = new StringWriter();
            ex.printStackTrace(new PrintWriter(exWriter));
            String exStr = exWriter.toString();
            exStr = ex.getMessage() + "\r\n" + exStr;
            log.error(exStr);
            return "";
        }
    }

    /**
     * Saves the response body to a new download file named from the Content-Disposition header. It
     * returns that file, or null when the header has no usable name, no local file can be created,
     * or the copy fails.
     */
    private File getResonseFile(HttpURLConnection con)
    {
        log.entry("getResonseFile");
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            String fileName = "";

            String disposition = con.getHeaderField("Content-Disposition");

            if (disposition != null) {
                // extracts file name from header field
                int index = disposition.indexOf("filename=");
                if (index > 0) {
                    // The name is everything after `filename="` up to, but not including, the last
                    // character. Example: `attachment; filename="a.jpg"` gives a.jpg, skipping the
                    // ten characters of `filename="` and dropping the closing quote.
                    fileName = disposition.substring(index + 10,
                            disposition.length() - 1);
                }
            }
            if(fileName.length() == 0)
            {
                log.error("file name is empty");
                return null;
            }
            // URLUtility decides where the file goes; a null there ends the download before the
            // body is read.
            File localFile = URLUtility.getNewDownloadFile(context, fileName);
            if(localFile == null)
            {
                log.error("can't get local file");
                return null;
            }

            inputStream = con.getInputStream();
            outputStream = new FileOutputStream(localFile);

            int bytesRead = -1;
            byte[] buffer = new byte[1024];
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            return localFile;
        }
        catch(Exception ex)
        {
            StringWriter exWriter = new StringWriter();
            ex.printStackTrace(new PrintWriter(exWriter));
            String exStr = exWriter.toString();
            exStr = ex.getMessage() + "\r\n" + exStr;
            log.error(exStr);
            return null;
        }
        finally
        {
            try {
                if(outputStream != null)
                {
                    outputStream.close();
                }
                if(inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch(Exception ex)
            {
                log.error("excpetion on closing file");
            }
        }
    }

    /**
     * Records the outcome in the failure counter: reset on 0, increased on anything else. It then
     * posts the result to the callback on the main looper.
     */
    private void doneCallback(SyncCallback callback, SyncResult result)
    {
        log.entry("doneCallback");
        if(result.resultCode == 0)
        {
            SingletoneHolder.getInstance(this.context).getConfiguration().resetSyncFailedCount();
        }
        else
        {
            SingletoneHolder.getInstance(this.context).getConfiguration().increaseSyncFailedCount();
        }

        if(callback != null)
        {
            new Handler(context.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            callback.SyncDone(result);
                        }
                    }
            );
        }

        // A callContext that is a DatabaseCallback is also told it is done, with code 0 on the
        // main looper, whatever the sync result was.
        if(result.callContext != null && result.callContext instanceof DatabaseCallback)
        {
            DatabaseCallback cb = (DatabaseCallback)result.callContext;
            new Handler(context.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            DatabaseResult dbResult = new DatabaseResult();
                            dbResult.resultCode = 0;
                            cb.DatabaseDone(dbResult);
                        }
                    }
            );
        }
    }

    /**
     * Posts a progress text to the callback on the main looper, wrapped in a SyncResult with the
     * caller's context; without a callback nothing happens.
     */
    private void progressCallback(SyncCallback callback, Object callContext, String str)
    {
        log.entry("progressCallback");
        if(callback != null)
        {
            new Handler(context.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            SyncResult progressResult = new SyncResult();
                            progressResult.resultValue = str;
                            progressResult.callContext = callContext;
                            callback.SyncPrograss(progressResult);
                        }
                    }
            );
        }
    }

    /**
     * Parses AccountRevision JSON and returns its AccountID. It returns 0 for null, empty or
     * unparsable input, and 0 is what callers treat as no account.
     */
    private Integer getAccountIDFromResponse(String jsonString)
    {
        log.entry("getAccountIDFromResponse");
        Integer accountID = 0;
        if(jsonString == null || jsonString.length() == 0)
        {
            return accountID;
        }

        try {
            Gson gson = new Gson();
            AccountRevision accountRevision = gson.fromJson(jsonString, AccountRevision.class);
            if(accountRevision != null)
            {
                accountID = accountRevision.AccountID;
            }
        }
        catch(Exception ex)
        {
            // unparsable response: keep 0
        }
        return accountID;
    }

    /**
     * True only when the response's AccountID equals the stored account ID. Example: stored 42
     * with a response of 42 gives true, a response of 43 gives false, and callers then switch sync
     * off.
     */
    private boolean checkAccountIDFromResponse(String jsonString)
    {
        log.entry("checkAccountIDFromResponse");
        Integer accountID = 0;
        if(jsonString == null || jsonString.length() == 0)
        {
            return false;
        }

        // No stored account (0) always gives false, so a re-login before any group was stored
        // never counts as a match.
        if(SingletoneHolder.getInstance(this.context).getConfiguration().getCurrentSyncAccountID() == 0)
        {
            return false;
        }

        accountID = getAccountIDFromResponse(jsonString);

        if(accountID.equals(SingletoneHolder.getInstance(this.context).getConfiguration().getCurrentSyncAccountID()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Opens the connection without connecting yet. Failures are logged and return null; most
     * callers do not check for null, and the resulting exception lands in their catch block with
     * code -1.
     */
    private static HttpURLConnection getOpenedConnection(URL orignURL)
    {
        log.entry("getOpenedConnection");
        try {
            return (HttpURLConnection) orignURL.openConnection();
        }
        catch(Exception ex)
        {
            StringWriter exWriter = new StringWriter();
            ex.printStackTrace(new PrintWriter(exWriter));
            String exStr = exWriter.toString();
            exStr = ex.getMessage() + "\r\n" + exStr;
            log.error(exStr);
            return null;
        }
    }

    private static void trustAllHosts() {
        log.entry("trustAllHosts");
        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            }

            public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            }
        } };

        // Install the all-trusting trust manager
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ex) {
            StringWriter exWriter = new StringWriter();
            ex.printStackTrace(new PrintWriter(exWriter));
            String exStr = exWriter.toString();
            exStr = ex.getMessage() + "\r\n" + exStr;
            log.error(exStr);
        }
    }

    /**
     * Result of one page download: the response, the number of items on the page, and the SyncID
     * to continue after.
     */
    private class TransactionDownloadDetails
    {
        public ResponseDetails responseDetails;
        public int count; //fewer than 500 means no more data needs to be downloaded.
        /**
         * The SyncID of the page's last item on success; on failure or an empty page it is the
         * start ID that was passed in.
         */
        public int lastSyncID;
        public boolean needReset;
    }

    /**
     * Whether the BTAI install-attribution report may be sent.
     */
    public static boolean installReportAllowed()
    {
        // Always true, so reportInstallIfNeeded never stops at this check.
        return true;
    }
}
