/*
 * Hosts the app's screens as fragments swapped in and out of one container. Fragments send
 * requests through onMainActions, and the back handler reads the back stack depth together with
 * popLevel to decide how many entries one back press removes. The activity also handles
 * window-wide work: edge-to-edge inset padding for each fragment view, two counted touch locks
 * with delayed spinners, showing or hiding the banner ad fragment as the ad-free state changes,
 * and theme switching for night mode, driven by shake, the light sensor or the system uiMode. A
 * launch intent can carry a backup file to import or a widget's baby and activity type; onCreate
 * hands these to the home fragment, and onNewIntent restarts the task when a new intent carries
 * either. The loadingPage flag is shared state: most navigation cases set it and ignore requests
 * while it is set, and PageLoaded, back presses, onResume and the night-mode refresh clear it.
 */
package com.pelromex.babytracker_android.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.backup.BackupService;
import com.pelromex.babytracker_android.btai.BTAIPlusAnalytics;
import com.pelromex.babytracker_android.btai.BTAIPlusManager;
import com.pelromex.babytracker_android.btai.BTAIWhatsNextWidgetProvider;
import com.pelromex.babytracker_android.component.AdmobAD4;
import com.pelromex.babytracker_android.component.MessageProgressDialog;
import com.pelromex.babytracker_android.component.TransparentProgressDialog;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.sync.SyncService;
import com.pelromex.babytracker_android.utility.BTCrashKeys;
import com.pelromex.babytracker_android.utility.Configuration;
import com.pelromex.babytracker_android.utility.PurchaseHandler;
import com.pelromex.babytracker_android.utility.ShakeDetector;
import com.pelromex.babytracker_android.utility.URLUtility;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Implements MainActions so fragments can ask for navigation and UI changes, and
 * FragmentParamInterface so a newly shown fragment can read the value stored just before its
 * transaction. It also implements the shake and sensor listeners that drive night mode.
 */
public class MainActivity4 extends AppCompatActivity implements MainActions, FragmentParamInterface, ShakeDetector.Listener, SensorEventListener {
    /**
     * Tag of the banner ad fragment in ad_container4. loadAdBanner adds a fragment only when none
     * with this tag exists, and unloadAD finds it by the same tag to remove it.
     */
    static final String MoPubAdTag = "MoPubAdTag";
    /**
     * Tag of the home fragment. onCreate looks it up to reuse a restored instance, the back
     * handler finds it at the bottom of the stack, and BabyAdded and SyncLoginOnForceBabyInfo put
     * a fresh one under this tag.
     */
    static final String HomeTag = "HomeTag";
    static final String SettingsTag = "SettingsTag";
    /**
     * Prefixes for timer input fragment tags; popLevel is appended at commit time. For example,
     * NursingTimerInputTag with popLevel 1 gives NursingTimerInputTag1, and the back handler
     * rebuilds the same string to find that fragment and cancel it.
     */
    static final String NursingTimerInputTag = "NursingTimerInputTag";
    static final String PumpTimerInputTag = "PumpTimerInputTag";
    static final String OtherTimerInputTag = "OtherTimerInputTag";

    /**
     * Intent extra keys for launches from a home screen widget: the baby ID string, the
     * ActivityType as its int value, and the widget ID. A widget ID of 0 means no widget, and
     * onNewIntent then ignores the intent unless it carries a URI.
     */
    public static final String kMainIntentBabyIDParam = "kMainIntentBabyIDParam";
    public static final String kMainIntentActivityType = "kMainIntentActivityType";
    public static final String kMainIntentWidgetID = "kMainIntentWidgetID";

    // The maximum interval between a user touch and a navigation to an external
    // URL for that navigation to be considered "user-initiated". Beyond this
    // window, a navigation to http(s) is treated as an unintentional ad-driven
    // redirect and blocked.
    private static final long AD_CLICK_TOUCH_WINDOW_MS = 3000L;
    /**
     * Number of outstanding lockUI(true) calls. The first lock blocks touches and schedules
     * lockRunable, and touches come back only when the count falls to zero again. onResume forces
     * it to zero, and back presses are ignored while it is above zero.
     */
    private AtomicInteger lockCount = new AtomicInteger(0);
    /**
     * lockRunable shows this spinner 2000 ms after the first lock, so short locks never show it.
     * lockHandler is created on the main thread in onCreate and is also used to cancel the pending
     * runnable.
     */
    private TransparentProgressDialog lockSpin;
    private Handler lockHandler;
    private Runnable lockRunable;

    /**
     * A second, independent lock counter with the same rules. Its spinner can also show a message
     * through showMsgOnMsgLock.
     */
    private AtomicInteger msgLockCount = new AtomicInteger(0);
    private MessageProgressDialog msgLockSpin;
    private Handler msgLockHandler;
    private Runnable msgLockRunable;

    /**
     * Launch state handed to the home fragment: whether an imported backup was unpacked, whether
     * an import failed, and whether this launch came with an incoming file URI at all.
     */
    private boolean hasDataClone = false;
    private boolean failedImport = false;
    private boolean launchedForImport = false;
    /**
     * Widget launch values read from the intent in onCreate and forwarded to the home fragment.
     */
    private String babyID;
    private ActivityType activityType;
    private int widgetID = 0;

    /**
     * Set true in onResume and false in onPause. It is protected, so same-package code and
     * subclasses can check whether the activity is in front.
     */
    protected boolean visible = false;

    /**
     * Navigation gate. It is set when a navigation case starts a transaction, so repeated requests
     * such as a double tap are dropped. PageLoaded, an accepted back press, onResume or
     * switchNightMode clears it.
     */
    private boolean loadingPage = false;
    /**
     * Set only when super.onCreate failed and the activity restarted itself. onDestroy then wraps
     * super.onDestroy in a try, because the activity was never fully created.
     */
    private boolean createRecovered = false;
    /**
     * The night mode state the current theme was applied for. onResume and onConfigurationChanged
     * compare the configuration against it, so the theme is switched only on an actual change.
     */
    private boolean onNightMode = false;
    /**
     * How many back stack entries the next back press removes. It starts at 1. BabyEdit,
     * SyncCreateGroup and SyncResetPassword raise it so a later back press unwinds the whole
     * nested flow, and it returns to 1 after such a multi-entry pop.
     */
    private int popLevel = 1;
    /**
     * Value stored just before a fragment transaction and returned by getFragmentParam, so the new
     * fragment reads its input from here. Each navigation overwrites it.
     */
    private Object fragmentParam;

    /**
     * Shake detection toggles manual night mode through hearShake. It is started in onResume and
     * stopped in onPause.
     */
    private ShakeDetector shakeDetector = new ShakeDetector( this );
    /**
     * The light sensor while it is registered, and null otherwise; onPause uses the null to skip
     * unregistering.
     */
    private Sensor lightSensor;
    /**
     * Time of the last night mode flip from a shake or the light sensor. Both handlers ignore
     * events within 3000 ms of it, so flickering light or one long shake cannot toggle repeatedly.
     * It is null before the first flip.
     */
    private Date lastNightModeChangedTime = null;

    /**
     * Boolean intent extras for the import result: MainIntentExtra tells whether a data clone is
     * ready, and MainIntentFailImportExtra whether an import failed.
     */
    public static String MainIntentExtra = "MainIntentExtra";
    public static String MainIntentFailImportExtra = "MainIntentFailImportExtra";

    /**
     * True once the banner fragment has been requested. loadAd skips adding another fragment while
     * it is set, and unloadAD clears it.
     */
    private boolean adLoaded = false;
    // True between onCreate and the first onWindowFocusChanged: the ad load is
    // deferred until the activity window has focus.
    private boolean adLoadPending = false;
    /**
     * The banner fragment added by loadAdBanner. unloadAD asks it to unload before removing it,
     * then drops the reference.
     */
    private AdmobAD4 admobAD = null;
    /**
     * Billing wrapper created in onCreate. Its callbacks push readiness, price and entitlement
     * changes to the settings fragment when that fragment is the one on screen.
     */
    PurchaseHandler purchaseHandler;

    // Timestamp of the most recent user touch on the activity. Used to tell
    // whether a navigation to an external URL was triggered by the user or
    // kicked off by an ad SDK in the background.
    private volatile long lastUserTouchTimeMs = 0L;

    // URL of the most recent outbound navigation we saw.
    public volatile String lastAdUrl = "";
    /**
     * Whether that navigation was blocked. Both fields are public and volatile, so other threads
     * see the latest values.
     */
    public volatile boolean lastAdWasBlocked = false;

    /**
     * Logger used for entry traces and for the stack traces of exceptions that are caught and not
     * rethrown.
     */
    static final XLogger log = XLoggerFactory.getXLogger(MainActivity4.class);

    // Relaunch in a fresh task when the new intent carries an import URI or a widget ID.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log.entry("onNewIntent");
        // The Dropbox sign-in comes back on the db-<app key> scheme; SettingsBackupCloudSelect4
        // finishes it when it resumes.
        if (intent.getScheme() != null && intent.getScheme().startsWith("db-")) {
            DropboxAuthHelper.storeRedirectUri(getApplicationContext(), intent.getData());
            return;
        }
        // A new intent with neither a file URI nor a widget ID changes nothing, and the current
        // screen stays as it is.
        boolean hasIncomingUri = resolveIncomingUri(intent) != null;
        boolean hasWidgetID = intent.getIntExtra(kMainIntentWidgetID, 0) != 0;
        if (!hasIncomingUri && !hasWidgetID) {
            return;
        }
        // The intent is copied with its action, data and extras and started as a new task that
        // clears this one, so the next onCreate reads the URI or widget extras and rebuilds the
        // home fragment from them. It goes through the overridden startActivity, which screens
        // only http and https view intents.
        Intent restart = new Intent(intent);
        restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(restart);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState )
    {
        // Saved fragment state is restored inside super.onCreate, which is why only that call is
        // guarded.
        try {
            super.onCreate( savedInstanceState );
        } catch (IllegalStateException e) {
            // Fragment state restoration failed. Mark the super call as made via
            // reflection so finishing does not fail, then restart cleanly.
            try {
                java.lang.reflect.Field mCalledField = android.app.Activity.class.getDeclaredField("mCalled");
                mCalledField.setAccessible(true);
                mCalledField.setBoolean(this, true);
            } catch (Exception reflectEx) {
                log.warn("onCreate: could not set mCalled via reflection: " + reflectEx.getMessage());
            }
            log.error("onCreate: fragment state restoration failed, restarting clean: " + e.getMessage());
            // createRecovered makes onDestroy tolerate the half-created state. The restarted
            // instance comes from a plain launch intent, so it starts without saved state.
            createRecovered = true;
            finish();
            Intent restart = new Intent(this, MainActivity4.class);
            restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(restart);
            return;
        }
        log.entry( "onCreate" );
        // Registers the shared SingletoneHolder as an observer of this activity's lifecycle, so it
        // receives the lifecycle events that follow.
        getLifecycle().addObserver(SingletoneHolder.getInstance(this.getApplicationContext()));
        SplashScreen.installSplashScreen(this);

        // Taken from the splash screen's import result before importData, which may set it; the
        // value is then handed to the home fragment below.
        hasDataClone = getIntent().getBooleanExtra(MainIntentExtra, false);
        failedImport = getIntent().getBooleanExtra(MainIntentFailImportExtra, false);

        // A file shared to or opened with the app is imported at once, before any fragment exists,
        // so the home fragment below sees the result in hasDataClone and failedImport.
        Uri incomingUri = resolveIncomingUri(getIntent());
        if (incomingUri != null) {
            launchedForImport = true;
            importData(incomingUri);
        }

        // Starts the database, backup and sync services. startService can throw, for example when
        // the system refuses to start a service while the app is in the background; the failure is
        // only logged, so the UI still comes up.
        try {
            startService( new Intent( this, BTDatabaseService.class ) );
            startService( new Intent( this, BackupService.class ) );
            startService( new Intent( this, SyncService.class ) );
        }
        catch(Exception e) {
            log.error( "startService exception: " + e.getMessage() );
        }

        // The theme must be chosen before setContentView inflates the layout. When no
        // configuration is available, the default theme stays and night mode is treated as off.
        Configuration config = SingletoneHolder.getInstance( this.getApplicationContext() ).getConfiguration();
        if (config != null) {
            onNightMode = config.isNightModeTriggered(getApplicationContext());
            setTheme(config.getThemeID(getApplicationContext()));
        }
        else {
            onNightMode = false;
        }

        // Draws behind the system bars. The insets listeners below then add the bar sizes back as
        // padding and margins.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);

        setContentView(R.layout.activity_main4);

        // The navigation bar color depends on the ad-free state and is set again whenever that
        // state or the theme changes.
        updateNavigationBarColor();
        View root = findViewById(R.id.activity_main4_root);
        View main_container = findViewById(R.id.main_container4);
        View ad_container = findViewById(R.id.ad_container4);
        // Ad-free users never see the banner area. It starts as GONE, and the fragment insets
        // listener reads that state to decide whether page content must clear the navigation bar
        // itself.
        if (BTAIPlusManager.getShared().isAdFree()) {
            ad_container.setVisibility(View.GONE);
        }

        // Root-level insets: the container gets only side padding, and the ad container takes the
        // bottom inset so the banner sits above the navigation bar. The insets are returned
        // unconsumed, so each fragment view's own listener still receives them.
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, windowInsets) -> {
            Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            main_container.setPadding(bars.left, 0, bars.right, 0);
            ad_container.setPadding(bars.left, 0, bars.right, bars.bottom);
            return windowInsets;
        });
        // Asks for an insets pass now, so the listener runs even when the window already has its
        // insets.
        ViewCompat.requestApplyInsets(root);

        // Runs for the view of each fragment added directly to this activity's FragmentManager,
        // including the ad fragment and restored fragments. The false argument leaves out child
        // fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                View mainSetting = v.findViewById(R.id.main_setting);
                // The base top margin of main_setting is read once, at view creation. Each insets
                // pass then sets base plus status bar height rather than adding the inset to a
                // margin that is already shifted. Example: base 8 and top inset 24 give 32 on
                // every pass.
                final int mainSettingBaseTopMargin = mainSetting != null
                        ? ((ViewGroup.MarginLayoutParams) mainSetting.getLayoutParams()).topMargin
                        : 0;

                // Per-fragment insets: the known title views get the status bar height as their
                // top margin, replacing the layout's margin. Views a fragment lacks are simply not
                // found and skipped.
                ViewCompat.setOnApplyWindowInsetsListener(v, (view, windowInsets) -> {
                    Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    View input_ok = view.findViewById(R.id.input_ok);
                    if (input_ok != null) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) input_ok.getLayoutParams();
                        lp.topMargin = bars.top;
                        input_ok.setLayoutParams(lp);
                    }
                    View input_title_icon = view.findViewById(R.id.input_title_icon);
                    if (input_title_icon != null) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) input_title_icon.getLayoutParams();
                        lp.topMargin = bars.top;
                        input_title_icon.setLayoutParams(lp);
                    }
                    if (mainSetting != null) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mainSetting.getLayoutParams();
                        lp.topMargin = mainSettingBaseTopMargin + bars.top;
                        mainSetting.setLayoutParams(lp);
                    }
                    View review_title = view.findViewById(R.id.review_title);
                    if (review_title != null) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) review_title.getLayoutParams();
                        lp.topMargin = bars.top;
                        review_title.setLayoutParams(lp);
                    }
                    View chart_title = view.findViewById(R.id.chart_title);
                    if (chart_title != null) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) chart_title.getLayoutParams();
                        lp.topMargin = bars.top;
                        chart_title.setLayoutParams(lp);
                    }
                    View progress_title = view.findViewById(R.id.progress_title);
                    if (progress_title != null) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) progress_title.getLayoutParams();
                        lp.topMargin = bars.top;
                        progress_title.setLayoutParams(lp);
                    }
                    View progressReviewTopBar = view.findViewById(R.id.progressReviewTopBar);
                    if (progressReviewTopBar != null) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) progressReviewTopBar.getLayoutParams();
                        lp.topMargin = bars.top;
                        progressReviewTopBar.setLayoutParams(lp);
                    }
                    // When the ad banner container is GONE (ad-free), the content reaches the
                    // nav bar: add the bottom inset as bottom padding on every scrollable
                    // descendant and as bottom margin on pinned controls, then consume the insets.
                    // The inset is cached in a tag so the global layout listener can re-apply it.
                    View ad_container_check = findViewById(R.id.ad_container4);
                    // Example: with the banner hidden and a 48 px navigation bar, bottomInset is
                    // 48. With the banner visible it is 0, because the ad container already
                    // carries the bar padding.
                    int bottomInset = (ad_container_check != null && ad_container_check.getVisibility() == View.GONE)
                            ? bars.bottom
                            : 0;
                    view.setTag(R.id.btai_content_bottom_inset, bottomInset);
                    applyBottomInsetToScrollables(view, bottomInset);
                    applyBottomInsetToPinnedControls(view, bottomInset);
                    // Consuming the insets stops them from reaching the fragment's children, so
                    // nested views do not pad themselves a second time.
                    return WindowInsetsCompat.CONSUMED;
                });
                // Triggers the listener for the new view, so its margins and padding are set
                // before the first frame, even when the window insets have not changed.
                ViewCompat.requestApplyInsets(v);

                // Lists and pager items can appear after the insets callback ran, so each global
                // layout applies the cached inset to scrollables again. The padding is always
                // original plus inset, so repeated passes do not grow it.
                final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
                    Object cached = v.getTag(R.id.btai_content_bottom_inset);
                    if (cached instanceof Integer) {
                        applyBottomInsetToScrollables(v, (Integer) cached);
                    }
                };
                v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                // A view that is detached and attached again can get a different ViewTreeObserver.
                // The listener is therefore moved to the current observer on attach, removed first
                // so it is never registered twice, and removed on detach so a view off screen does
                // no layout work.
                v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(@NonNull View view) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                    }
                    @Override
                    public void onViewDetachedFromWindow(@NonNull View view) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    }
                });

                // Sets the status bar icon contrast from the new page's title background.
                updateStatusBarAppearance(v);
            }
        }, false);

        // activityType falls back to ActivityType.fromValue(0) when the extra is missing, and
        // widgetID 0 means the launch did not come from a widget.
        babyID = getIntent().getStringExtra(kMainIntentBabyIDParam);
        activityType = ActivityType.fromValue(getIntent().getIntExtra(kMainIntentActivityType, 0));
        widgetID = getIntent().getIntExtra(kMainIntentWidgetID, 0);

        // The banner is not added here. onWindowFocusChanged loads it the first time the window
        // gains focus, and ShowAD requests do nothing until then.
        if (!BTAIPlusManager.getShared().isAdFree()) {
            // Defer ad load until the first window focus — see onWindowFocusChanged.
            adLoadPending = true;
        }

        // After a restore the back stack can hold several entries. All but the first are popped,
        // so the activity reopens on the home fragment. Example: a count of 4 gives 3 pops,
        // leaving entry 0.
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        log.info( "count: " + count );
        for( int i = 0; i < count - 1; i++ ) {
            fm.popBackStackImmediate();
        }

        HomeActivity4 firstFragment;
        // A restored home fragment is reused when one exists, so it is not added twice. Either way
        // it receives this launch's import and widget values before it is shown.
        Fragment lastFragment = fm.findFragmentByTag(HomeTag);
        if (lastFragment == null) {
            firstFragment = new HomeActivity4();

            firstFragment.hasDataClone = hasDataClone;
            firstFragment.failedImport = failedImport;
            firstFragment.launchedForImport = launchedForImport;

            firstFragment.widgetID = widgetID;
            firstFragment.widgetActivityType = activityType;
            firstFragment.widgetBabyID = babyID;

            try {
                // Home is added to the back stack, so with only home on screen the entry count is
                // 1, which the back handler treats as the bottom of the app.
                // commitAllowingStateLoss avoids the exception a plain commit raises once state
                // has been saved.
                fm.beginTransaction().add( R.id.main_container4, firstFragment, HomeTag ).addToBackStack( null ).commitAllowingStateLoss();
            }
            catch( Exception error ) {
                StringWriter sw = new StringWriter(  );
                error.printStackTrace( new PrintWriter( sw ) );
                String stackTrace = sw.toString();
                String eMsg = error.getMessage() + "\r\n" + stackTrace;
                log.error( eMsg );
            }
        }
        else {
            firstFragment = (HomeActivity4) lastFragment;

            firstFragment.hasDataClone = hasDataClone;
            firstFragment.failedImport = failedImport;
            firstFragment.launchedForImport = launchedForImport;

            firstFragment.widgetID = widgetID;
            firstFragment.widgetActivityType = activityType;
            firstFragment.widgetBabyID = babyID;
        }

        // Each delayed show task checks isFinishing and isDestroyed, because it fires 2000 ms
        // later, when the window may no longer be valid for a dialog.
        lockSpin = new TransparentProgressDialog( this, R.drawable.spin_gray );
        lockHandler = new Handler();
        lockRunable = new Runnable() {
            @Override
            public void run() {
                if (lockSpin != null && !isFinishing() && !isDestroyed()) {
                    lockSpin.show();
                }

            }
        };

        msgLockSpin = new MessageProgressDialog( this, R.drawable.spin_gray );
        msgLockHandler = new Handler();
        msgLockRunable = new Runnable() {
            @Override
            public void run() {
                if (msgLockSpin != null && !isFinishing() && !isDestroyed()) {
                    msgLockSpin.show();
                }

            }
        };

        // Billing callbacks reach the settings fragment only when it is the fragment in
        // main_container4; otherwise the values are dropped. The settings case in onMainActions
        // reads them from purchaseHandler when that page opens.
        purchaseHandler = new PurchaseHandler(this, new PurchaseHandler.PurchaseHandlerCallback() {
            @Override
            public void purchaseHandlerReadyStateChanged(boolean ready) {
                log.entry("purchaseHandlerReadyStateChanged");

                FragmentManager fm = getSupportFragmentManager();
                if (fm != null) {
                    Fragment topFragment = fm.findFragmentById(R.id.main_container4);
                    if (topFragment instanceof SettingsActivity4) {
                        ((SettingsActivity4) topFragment).setPurchaseReady(ready);
                    }
                }

            }

            @Override
            public void purchaseStateChanged(boolean purchased) {
                log.entry("purchaseStateChanged");

                Configuration config = SingletoneHolder.getInstance(getApplicationContext()).getConfiguration();
                // Trial is the inverse of purchased, and the ads and the settings page react only
                // when that value flips. Example: trial true and purchased true give a new trial
                // of false; that is a change, so the banner is removed if the user is now ad-free
                // and shown otherwise.
                boolean originalTrial = config.isTrialVersion();
                config.setTrialVersion(!purchased);

                if (originalTrial != !purchased) {
                    log.info("full_version entitlement changed: trial " + originalTrial + " -> " + !purchased);
                    if (BTAIPlusManager.getShared().isAdFree()) {
                        unloadAD();
                    } else {
                        loadAd();

                    }

                    FragmentManager fm = getSupportFragmentManager();
                    if (fm != null) {
                        Fragment topFragment = fm.findFragmentById(R.id.main_container4);
                        if (topFragment instanceof SettingsActivity4) {
                            ((SettingsActivity4) topFragment).reload();
                        }
                    }
                }

            }

            @Override
            public void purchasePriceReady(String price) {
                log.entry("purchasePriceReady");
                // A null or empty price is ignored, so the settings page keeps what it already
                // shows.
                if (price != null && price.length() != 0) {
                    FragmentManager fm = getSupportFragmentManager();
                    if (fm != null) {
                        Fragment topFragment = fm.findFragmentById(R.id.main_container4);
                        if (topFragment instanceof SettingsActivity4) {
                            ((SettingsActivity4) topFragment).setPrice(price);
                        }
                    }
                }

            }

            @Override
            public void purchaseError(String error) {
                log.entry("purchaseError");
                if (error != null) {
                    log.error("purchaseError: " + error);
                }

            }
        });

        // Registered with this activity as the lifecycle owner, so the dispatcher drops the
        // callback when the activity is destroyed. It is enabled from the start and replaces the
        // default back behaviour completely.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // While either lock is held the press is swallowed, so the user cannot leave a
                // page that has the UI locked.
                if( lockCount.get() <= 0 && msgLockCount.get() <= 0) {
                    clearFocusBeforeTransaction("back");
                    // Every accepted back press clears loadingPage, which also reopens navigation
                    // if a page never sent PageLoaded.
                    loadingPage = false;
                    FragmentManager fm = getSupportFragmentManager();
                    int count = fm.getBackStackEntryCount();
                    if( count > 1 ) {
                        // Cancel any visible timer input fragment before popping it.
                        InputNursingActivity4 nursingFragment = (InputNursingActivity4) fm.findFragmentByTag(NursingTimerInputTag + popLevel);
                        if (nursingFragment != null && nursingFragment.isVisible()) {
                            nursingFragment.onCancel();
                        }
                        InputPumpActivity4 pumpFragment = (InputPumpActivity4) fm.findFragmentByTag(PumpTimerInputTag + popLevel);
                        if (pumpFragment != null && pumpFragment.isVisible()) {
                            pumpFragment.onCancel();
                        }
                        InputOtherActivityActivity4 otherFragment = (InputOtherActivityActivity4) fm.findFragmentByTag(OtherTimerInputTag + popLevel);
                        if (otherFragment != null && otherFragment.isVisible()) {
                            otherFragment.onCancel();
                        }

                        // Multi-entry pop. Example: count 5 and popLevel 2 give popto 3, and
                        // popping inclusively from entry 3 removes entries 3 and 4. If popto drops
                        // below 1 it is clamped, so entry 0, the home fragment, always stays.
                        if(popLevel > 1 ) {
                            int popto = count - popLevel;
                            if (popto < 1) {
                                popto = 1;
                            }
                            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(popto);
                            fm.popBackStack( entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE );
                            popLevel = 1;
                        }
                        else {
                            // Normal case: only the top entry is removed.
                            fm.popBackStack();
                        }
                    }
                    else {
                        // At home, a true result from dismissSubButtons ends the press there. If
                        // it returns false or no home is found, the task moves to the background,
                        // which keeps the activity alive instead of finishing it.
                        if( count == 1 ) {
                            HomeActivity4 homeFragment = (HomeActivity4) fm.findFragmentByTag(HomeTag);
                            if( homeFragment == null || !homeFragment.dismissSubButtons() ) {
                                moveTaskToBack( true );
                            }

                        }
                    }
                }


            };
        });

        // The purchase state is queried once all callbacks and UI exist; the result arrives
        // through purchaseStateChanged.
        purchaseHandler.quirePurchaseState();

        BTAIPlusManager.getShared().addListener(plusAdListener);
    }

    /**
     * Follows ad-free changes from BTAIPlusManager: it hides or shows the banner and switches the
     * navigation bar between transparent and gray. It is added at the end of onCreate and removed
     * in onDestroy.
     */
    private final BTAIPlusManager.Listener plusAdListener = () -> {
        if (BTAIPlusManager.getShared().isAdFree()) unloadAD();
        else loadAd();
        updateNavigationBarColor();
    };

    /**
     * Walks the content tree and adds `bottomInset` as extra bottom padding on any
     * ScrollView, NestedScrollView, AbsListView (ListView, GridView) or RecyclerView, so the
     * user can scroll lists fully clear of the gesture nav bar / home indicator.
     */
    private void applyBottomInsetToScrollables(View view, int bottomInset) {
        // Vertical scrollers and lists count as scrollable. Other ViewGroups are searched
        // recursively, so nested lists anywhere in the page get the inset.
        boolean isScrollView = view instanceof ScrollView || view instanceof NestedScrollView;
        boolean isScrollable = isScrollView
                || view instanceof AbsListView
                || view instanceof RecyclerView;

        // Horizontal carousels: recurse into children so each item view picks up the inset
        // as it mounts. Cache the inset in the view's tag so an attach-listener attached
        // below can re-apply it for items that mount after the insets callback.
        if (view instanceof RecyclerView
                && view.getParent() instanceof ViewPager2) {
            // The holder array is shared with the listener, so a later call only writes the new
            // inset into it. For example, after inset 48 and then 0, items that attach later use
            // 0. The listener is added once, on the first call.
            RecyclerView rv = (RecyclerView) view;
            Object existing = rv.getTag(R.id.btai_content_bottom_inset);
            if (existing instanceof int[]) {
                ((int[]) existing)[0] = bottomInset;
            } else {
                final int[] holder = new int[] { bottomInset };
                rv.setTag(R.id.btai_content_bottom_inset, holder);
                rv.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                    @Override
                    public void onChildViewAttachedToWindow(@NonNull View child) {
                        applyBottomInsetToScrollables(child, holder[0]);
                    }
                    @Override
                    public void onChildViewDetachedFromWindow(@NonNull View child) { }
                });
            }
            // The pager's own RecyclerView is not padded. Falling through to the ViewGroup branch
            // pads inside each page that is currently attached.
            isScrollable = false;
        }

        if (isScrollable && isScrollView) {
            // ScrollView / NestedScrollView: pad its single child on top of the child's original padding.
            ViewGroup scrollableH = (ViewGroup) view;
            if (scrollableH.getChildCount() != 0) {
                View child = scrollableH.getChildAt(0);
                int origBottom;
                // The original padding is cached on first sight, so later calls compute from it
                // rather than from values that are already padded. Example: original 16 and inset
                // 48 give 64; a later call with inset 0 restores 16.
                Object cachedPadding = child.getTag(R.id.btai_original_bottom_padding);
                if (cachedPadding instanceof Integer) {
                    origBottom = (Integer) cachedPadding;
                } else {
                    origBottom = child.getPaddingBottom();
                    child.setTag(R.id.btai_original_bottom_padding, origBottom);
                }
                int newBottom = origBottom + bottomInset;
                // Padding is set only when it changes, because setPadding requests a new layout,
                // and this method also runs from a global layout listener.
                if (child.getPaddingBottom() != newBottom) {
                    child.setPadding(child.getPaddingLeft(), child.getPaddingTop(),
                            child.getPaddingRight(), newBottom);
                }
            }
        }
        else if (isScrollable) {
            // List-like scrollable: pad the view itself; it keeps clipping to padding only
            // when there is no inset and it clipped originally.
            ViewGroup scrollable = (ViewGroup) view;
            int[] origHolder;
            Object cached = view.getTag(R.id.btai_original_bottom_padding);
            if (cached instanceof int[]) {
                origHolder = (int[]) cached;
            } else {
                // The cache holds two values: the original bottom padding, and 1 if the list
                // clipped to its padding or 0 if it did not.
                origHolder = new int[] { view.getPaddingBottom(), scrollable.getClipToPadding() ? 1 : 0 };
                view.setTag(R.id.btai_original_bottom_padding, origHolder);
            }
            // With an inset the list draws into its padding, so rows scroll under the navigation
            // bar and the last row can still scroll clear of it. With no inset the original
            // clipping returns. Example: original clip true with inset 48 gives false, and inset 0
            // gives true again.
            boolean sceneClip = (bottomInset == 0) && (origHolder[1] == 1);
            if (scrollable.getClipToPadding() != sceneClip) scrollable.setClipToPadding(sceneClip);
            int pNewPad = origHolder[0] + bottomInset;
            if (view.getPaddingBottom() != pNewPad) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                        view.getPaddingRight(), pNewPad);
            }
        }
        else if (view instanceof ViewGroup) {
            // Recurse on non-scrollable containers (and horizontal carousels) to reach nested scrolls.
            ViewGroup group = (ViewGroup) view;
            // Recurses into the current children; children added later are picked up by the global
            // layout listener.
            for (int i = 0; i < group.getChildCount(); i++) {
                applyBottomInsetToScrollables(group.getChildAt(i), bottomInset);
            }
        }
    }

    /**
     * Adds the gesture-nav inset to the bottom margin of controls pinned to the bottom of
     * a fragment, on top of their original bottom margin.
     */
    private void applyBottomInsetToPinnedControls(View root, int bottomInset) {
        // Controls fixed to a page's bottom edge that must rise above the navigation bar. IDs
        // missing from a page are skipped.
        final int[] pinnedIds = {
                R.id.nursing_mode_switch,
                R.id.pump_mode_switch,
                R.id.other_activity_mode_switch,
                R.id.input_alarm_bg,
                R.id.baby_info_ok
        };
        for (int id : pinnedIds) {
            View v = root.findViewById(id);
            // Only views whose layout params support margins are moved.
            if (v != null && v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                // Uses the same tag key as the scrollable padding cache, here holding the original
                // bottom margin. As there, the margin is original plus inset, so repeated insets
                // do not stack. Example: margin 12 and inset 48 give 60.
                Object cached = v.getTag(R.id.btai_original_bottom_padding);
                int origBottom;
                if (cached instanceof Integer) {
                    origBottom = (Integer) cached;
                } else {
                    origBottom = lp.bottomMargin;
                    v.setTag(R.id.btai_original_bottom_padding, origBottom);
                }
                int newBottom = origBottom + bottomInset;
                if (lp.bottomMargin != newBottom) {
                    lp.bottomMargin = newBottom;
                    v.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * With the banner shown, the navigation bar gets a solid gray behind the ad. When ad-free it
     * is transparent, so the page content, padded by the insets listener, shows through. From API
     * 29 the system contrast scrim is also turned off, or it would tint the transparent bar.
     */
    private void updateNavigationBarColor() {
        boolean hasInset = !BTAIPlusManager.getShared().isAdFree();
        if (hasInset) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.text_gray, getTheme()));
        } else {
            getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                getWindow().setNavigationBarContrastEnforced(false);
        }
    }

    @Override
    protected void onDestroy() {
        log.entry("onDestroy");
        // Unregisters the ad-free listener and cancels pending spinner tasks and any spinner still
        // showing, so neither a delayed show nor a dialog outlives the window.
        BTAIPlusManager.getShared().removeListener(plusAdListener);
        if (lockHandler != null) lockHandler.removeCallbacks(lockRunable);
        if (lockSpin != null && lockSpin.isShowing()) lockSpin.dismiss();
        if (msgLockHandler != null) msgLockHandler.removeCallbacks(msgLockRunable);
        if (msgLockSpin != null && msgLockSpin.isShowing()) msgLockSpin.dismiss();

        // Normal path. After a failed onCreate, super.onDestroy may throw IllegalStateException
        // because the base activity was never set up; that is logged instead of crashing.
        if (!createRecovered) {
            super.onDestroy();
            return;
        }
        try {
            super.onDestroy();
        } catch (IllegalStateException e) {
            log.warn("onDestroy after failed onCreate: " + e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        log.entry("onPause");
        super.onPause();
        visible = false;
        // Sensors are released whenever the activity leaves the front and registered again in
        // onResume. lightSensor is cleared so the next pause does not unregister twice.
        shakeDetector.stop();
        if (lightSensor != null) {
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            if (sensorManager != null) {
                sensorManager.unregisterListener(this, lightSensor);
                lightSensor = null;
            }

        }
    }

    @Override
    protected void onResume() {
        log.entry("onResume");
        super.onResume();

        // Each time the app comes to the front, it refreshes the subscription and analytics state
        // and calls pokeAllAsync for the widget provider.
        BTAIPlusManager.getShared().refreshSubscriptionState();

        BTAIPlusManager.getShared().requestInstallReport();

        BTAIPlusAnalytics.refreshState();

        // Removes every notification this app has posted once the user opens the app.
        NotificationManagerCompat.from(getApplicationContext()).cancelAll();

        BTAIWhatsNextWidgetProvider.pokeAllAsync(getApplicationContext());

        Configuration config = SingletoneHolder.getInstance(this.getApplicationContext()).getConfiguration();
        if (config != null) {
            // If the configuration now disagrees with onNightMode, the flag is flipped, the theme
            // is applied again and the page is refreshed.
            if (onNightMode != config.isNightModeTriggered(getApplicationContext())) {
                onNightMode = !onNightMode;

                setTheme(config.getThemeID(getApplicationContext()));

                switchNightMode();
            }
        }

        visible = true;
        loadingPage = false;
        // A page that stopped without unlocking would leave touches blocked, so both counters are
        // forced to zero and their spinners and touch flags are cleared on every resume.
        if( lockCount.getAndSet( 0 ) > 0 ) {
            lockHandler.removeCallbacks( lockRunable );

            if( lockSpin != null && lockSpin.isShowing()) {
                lockSpin.dismiss();
            }

            getWindow().clearFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE );

        }
        if( msgLockCount.getAndSet( 0 ) > 0 ) {
            msgLockHandler.removeCallbacks( msgLockRunable );

            if( msgLockSpin != null && msgLockSpin.isShowing()) {
                msgLockSpin.dismiss();
            }

            getWindow().clearFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE );
        }

        // Shake detection runs whenever the activity is resumed. The light sensor is registered
        // only if the device has one, at UI rate.
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            shakeDetector.start(sensorManager);
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (lightSensor != null) {
                sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus after creation loads the banner, so the ad request waits until the
        // window is shown. adLoadPending makes this happen once only.
        if (hasFocus && adLoadPending) {
            adLoadPending = false;
            loadAd();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate. The configuration context sets the app's own font scale and the
        // device's stable density for everything this activity inflates, overriding the system
        // font size and display size settings. If the holder or its configuration cannot be read
        // this early, the font scale stays 1. FontScaleChanged recreates the activity so this runs
        // again.
        android.content.res.Configuration override = new android.content.res.Configuration();
        override.setToDefaults();
        override.fontScale = 1f;
        try {
            override.fontScale = SingletoneHolder.getInstance(base).getConfiguration().getFontScale();
        } catch (Exception ignored) {
            override.fontScale = 1f;
        }
        override.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
        Context ctx = base.createConfigurationContext(override);
        super.attachBaseContext(ctx);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        log.entry("onConfigurationChanged");

        // Called only for configuration changes the activity handles itself instead of being
        // recreated. Only the night bits of uiMode are compared; a differing value is stored in
        // the configuration and applied as a theme switch.
        int currentNightMode = (getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK);
        boolean nextNightMode = (currentNightMode == android.content.res.Configuration.UI_MODE_NIGHT_YES);
        if (nextNightMode != onNightMode) {
            SingletoneHolder.getInstance(this.getApplicationContext()).getConfiguration().setNightModeTriggered(nextNightMode);
            onNightMode = nextNightMode;
            setTheme(SingletoneHolder.getInstance(getApplicationContext()).getConfiguration().getThemeID(getApplicationContext()));

            switchNightMode();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first finger down of a gesture sets the timestamp that checkAndLogAdUrl reads.
        // Every event is still passed on unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastUserTouchTimeMs = System.currentTimeMillis();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Both startActivity overloads screen the intent first. A blocked redirect returns without
     * starting anything and without throwing.
     */
    @Override
    public void startActivity(Intent intent) {
        if (checkAndLogAdUrl(intent)) return;
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (checkAndLogAdUrl(intent)) return;
        super.startActivity(intent, options);
    }

    private boolean checkAndLogAdUrl(Intent intent) {
        // Only ACTION_VIEW intents whose data is an http or https URI are screened. Everything
        // else, including content URIs and in-app intents, returns false and starts normally.
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) return false;
        android.net.Uri data = intent.getData();
        if (data == null) return false;
        String scheme = data.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) return false;

        long now = System.currentTimeMillis();
        long msSinceTouch = now - lastUserTouchTimeMs;
        // Example: a touch at 10000 ms and an intent at 12500 ms give 2500, which is within 3000,
        // so it is allowed; at 13001 ms the gap is 3001 and it is blocked. Before any touch the
        // stamp is 0, so the gap is the whole clock value and the intent is blocked.
        boolean blocked = msSinceTouch > AD_CLICK_TOUCH_WINDOW_MS;

        String url = data.toString();
        // Both fields are updated for allowed and blocked URLs alike.
        lastAdUrl = url;
        lastAdWasBlocked = blocked;

        if (blocked) {
            log.warn("Blocked ad auto-redirect (no user touch, " + msSinceTouch + "ms): " + url);
            try {
                Bundle params = new Bundle();
                // The event keeps only the first 100 characters of the URL, and a null host is
                // sent as an empty string. Analytics failures are logged and do not change the
                // blocking result.
                params.putString("url", url.length() > 100 ? url.substring(0, 100) : url);
                String host = data.getHost();
                params.putString("host", host == null ? "" : host);
                params.putLong("ms_since_touch", msSinceTouch);
                FirebaseAnalytics.getInstance(this).logEvent("ad_auto_redirect_blocked", params);
            } catch (Exception e) {
                log.error("ad_auto_redirect_blocked firebase event failed: " + e.getMessage());
            }
            return true;
        } else {
            log.info("Ad URL opened by user (touch " + msSinceTouch + "ms ago): " + url);
            return false;
        }
    }

    /**
     * Central router for requests from fragments. Most cases follow one pattern: skip if
     * loadingPage is set, set it, store data in fragmentParam, replace main_container4 with a new
     * fragment and push it on the back stack. Commit exceptions are logged, not thrown. Other
     * cases lock the UI, control the banner, switch the theme or go back.
     */
    @Override
    public void onMainActions(MainActionsType type, Object data) {
        FragmentManager fm;
        // Focus and the keyboard are cleared before every action, including actions that start no
        // transaction.
        clearFocusBeforeTransaction(type == null ? "mainAction" : type.name());
        switch (type) {
            case MainActionsTypeLockUI:
                try {
                    // data must be a Boolean. A null or another type throws on the cast or
                    // unboxing; that is caught and logged, and the lock count stays unchanged.
                    lockUI((Boolean) data);
                } catch (Exception error) {
                    StringWriter sw = new StringWriter();
                    error.printStackTrace(new PrintWriter(sw));
                    String stackTrace = sw.toString();
                    String eMsg = error.getMessage() + "\r\n" + stackTrace;
                    log.error(eMsg);
                }
                break;
            case MainActionsTypeGoBabyInfoForceInput:
                try {
                    if (!loadingPage) {
                        loadingPage = true;

                        // The fragment reads a new Baby instance built from data, not data itself.
                        // This page replaces the current one without a back stack entry, so a back
                        // press cannot reveal the replaced page.
                        fragmentParam = new Baby((Baby) data);

                        BabyInfoActivity4 babyInfoActivity = new BabyInfoActivity4();
                        babyInfoActivity.forceAdd = true;

                        fm = getSupportFragmentManager();
                        if (fm != null) {
                            fm.beginTransaction().replace(R.id.main_container4, babyInfoActivity).commitAllowingStateLoss();
                        }
                    }
                }
                catch( Exception error ) {
                    StringWriter sw = new StringWriter(  );
                    error.printStackTrace( new PrintWriter( sw ) );
                    String stackTrace = sw.toString();
                    String eMsg = error.getMessage() + "\r\n" + stackTrace;
                    log.error( eMsg );
                }
                break;
            case MainActionsTypeSyncLoginOnForceBabyInfo:
                if (!loadingPage) {
                    loadingPage = true;

                    // Goes back first, then replaces the container with a fresh home fragment
                    // tagged HomeTag, with no back stack entry. The back handler clears
                    // loadingPage when no lock is held, so this case normally leaves the gate
                    // open.
                    onBackPressed();

                    HomeActivity4 home = new HomeActivity4();

                    fm = getSupportFragmentManager();
                    if (fm != null) {
                        try {
                            fm.beginTransaction().replace(R.id.main_container4, home, HomeTag).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeBabyEdit:
                try {
                    if( !loadingPage ) {
                        loadingPage = true;

                        fragmentParam = new Baby( (Baby) data );

                        BabyInfoActivity4 babyInfoActivity = new BabyInfoActivity4();

                        // Editing a baby is a nested flow. popLevel is raised so the back press
                        // that leaves it unwinds all of its pages, as computed in the back
                        // handler.
                        popLevel++;

                        fm = getSupportFragmentManager();
                        if( fm != null ) {
                            try {
                                fm.beginTransaction().replace( R.id.main_container4, babyInfoActivity ).addToBackStack( null ).commitAllowingStateLoss();
                            }
                            catch( Exception error ) {
                                StringWriter sw = new StringWriter(  );
                                error.printStackTrace( new PrintWriter( sw ) );
                                String stackTrace = sw.toString();
                                String eMsg = error.getMessage() + "\r\n" + stackTrace;
                                log.error( eMsg );
                            }
                        }
                    }
                }
                catch( Exception error ) {
                    StringWriter sw = new StringWriter(  );
                    error.printStackTrace( new PrintWriter( sw ) );
                    String stackTrace = sw.toString();
                    String eMsg = error.getMessage() + "\r\n" + stackTrace;
                    log.error( eMsg );
                }
                break;
            case MainActionsTypeShowHideButtons:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    SettingsHideButton4 settingsHideButtonActivity = new SettingsHideButton4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, settingsHideButtonActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeSettingsDefaultTimer:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    SettingsDefaultTimer4 settingsDefaultTimerActivity = new SettingsDefaultTimer4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, settingsDefaultTimerActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeBabyAdded:
                if( !loadingPage ) {
                    loadingPage = true;

                    // A new home fragment replaces the current page without a back stack entry.
                    // The entries below stay, so the count does not change.
                    HomeActivity4 home = new HomeActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, home, HomeTag ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeBabySelect:
                try {
                    if( !loadingPage ) {
                        loadingPage = true;

                        BabyPickerActivity4 babyPicker = new BabyPickerActivity4();

                        fm = getSupportFragmentManager();
                        if( fm != null ) {
                            try {
                                fm.beginTransaction().replace( R.id.main_container4, babyPicker ).addToBackStack( null ).commitAllowingStateLoss();
                            }
                            catch( Exception error ) {
                                StringWriter sw = new StringWriter(  );
                                error.printStackTrace( new PrintWriter( sw ) );
                                String stackTrace = sw.toString();
                                String eMsg = error.getMessage() + "\r\n" + stackTrace;
                                log.error( eMsg );
                            }
                        }
                    }
                }
                catch( Exception error ) {
                    StringWriter sw = new StringWriter(  );
                    error.printStackTrace( new PrintWriter( sw ) );
                    String stackTrace = sw.toString();
                    String eMsg = error.getMessage() + "\r\n" + stackTrace;
                    log.error( eMsg );
                }
                break;
            case MainActionsTypeInputDiaper:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    InputDiaperActivity4 inputDiaper = new InputDiaperActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, inputDiaper ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeInputSleep:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    InputSleepActivity4 inputSleep = new InputSleepActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, inputSleep ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeInputFormula:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    InputFormulaActivity4 inputFormula = new InputFormulaActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, inputFormula ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeInputPumped:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    InputPumpedActivity4 inputPumped = new InputPumpedActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, inputPumped ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeInputOtherFeed:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    InputSupplementActivity4 inputSupplement = new InputSupplementActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, inputSupplement ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeInputOtherFeedType:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    SupplementSelectionActivity4 supplementSelection = new SupplementSelectionActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, supplementSelection ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeInputNursingTimer:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    InputNursingActivity4 inputNursingFeed = new InputNursingActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            // Tagged with the timer prefix plus popLevel so the back handler can
                            // cancel this page. The plain nursing case below has no tag, so a back
                            // press does not cancel it.
                            fm.beginTransaction().replace( R.id.main_container4, inputNursingFeed, NursingTimerInputTag + popLevel ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeInputNursing:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    InputNursingActivity4 inputNursingFeed = new InputNursingActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, inputNursingFeed ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeInputPump:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    InputPumpActivity4 inputPump = new InputPumpActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            // Tagged like the nursing timer, so a back press can cancel it in the
                            // same way.
                            fm.beginTransaction().replace( R.id.main_container4, inputPump, PumpTimerInputTag + popLevel ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeInputVaccine:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    InputVaccineActivity4 inputVaccine = new InputVaccineActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, inputVaccine ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeVaccineSelect:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    VaccineSelectionActivity4 vaccineSelection = new VaccineSelectionActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, vaccineSelection ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeVaccineSelectionEdit:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    VaccineSelectionEditActivity4 vaccineSelectionEdit = new VaccineSelectionEditActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, vaccineSelectionEdit ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeInputMedication:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    InputMedicationActivity4 inputMedicine = new InputMedicationActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, inputMedicine ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeMedicationSelect:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    MedicationSelectionActivity4 medicationSelection = new MedicationSelectionActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, medicationSelection ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeMedicationSelectionEdit:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    MedicationSelectionEditActivity4 medicationSelectionEdit = new MedicationSelectionEditActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, medicationSelectionEdit ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeInputMilestone:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    InputMilestoneActivity4 inputMilestone = new InputMilestoneActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, inputMilestone ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeInputMilestoneType:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    MilestoneSelectionActivity4 milestoneSelection = new MilestoneSelectionActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, milestoneSelection ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeInputJoy:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    InputJoyActivity4 inputHappy = new InputJoyActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, inputHappy ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeReview:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    ReviewActivity4 reviewPage = new ReviewActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, reviewPage ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeProgressReview:
                if( !loadingPage ) {
                    loadingPage = true;

                    // Input data is [Baby, ProgressReviewFragment.FilterType]
                    Object[] paramList = (Object[]) data;
                    // data is an Object array holding a Baby and then a FilterType. Only the Baby
                    // is stored as fragmentParam; both go to the fragment's factory method.
                    Baby baby = (Baby) paramList[0];
                    ProgressReviewFragment.FilterType filterType = (ProgressReviewFragment.FilterType) paramList[1];
                    fragmentParam = baby;

                    ProgressReviewFragment reviewPage = ProgressReviewFragment.newInstance(baby, filterType);

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, reviewPage ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeChart2Review:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    ReviewActivity4 reviewPage = new ReviewActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            // Cross navigation among review, chart and progress: the current
                            // page's entry is popped and the new page pushed, so the depth stays
                            // the same and back returns to the page below. popBackStack is queued
                            // and runs before the commit that follows it.
                            fm.popBackStack();
                            fm.beginTransaction().replace( R.id.main_container4, reviewPage ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeInputGrowth:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    InputGrowthActivity4 inputLinearMeasure = new InputGrowthActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, inputLinearMeasure ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeInputOtherActivity:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    InputOtherActivityActivity4 inputOtherTimer = new InputOtherActivityActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            // Tagged with OtherTimerInputTag plus popLevel so the back handler can
                            // cancel it.
                            fm.beginTransaction().replace( R.id.main_container4, inputOtherTimer, OtherTimerInputTag + popLevel ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeInputOtherActivityType:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    OtherActivitySelectionActivity4 otherTimerSelection = new OtherActivitySelectionActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, otherTimerSelection ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeInputTemperature:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    InputTemperatureActivity4 inputMeasureTemperature = new InputTemperatureActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, inputMeasureTemperature ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeChart:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    ChartActivity4 chartPage = new ChartActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, chartPage ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeProgress:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    ProgressActivity progressPage = new ProgressActivity();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, progressPage ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeReview2Chart:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    ChartActivity4 chartPage = new ChartActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.popBackStack();
                            fm.beginTransaction().replace( R.id.main_container4, chartPage ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeReview2Home:
                // Going home from these pages uses the back dispatcher, so the back handler's lock
                // checks and timer cancels apply.
                getOnBackPressedDispatcher().onBackPressed();
                break;
            case MainActionsTypeChart2Home:
                getOnBackPressedDispatcher().onBackPressed();
                break;
            case MainActionsTypeProgress2Home:
                getOnBackPressedDispatcher().onBackPressed();
                break;
            case MainActionsTypeProgress2Review:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    ReviewActivity4 reviewPage = new ReviewActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.popBackStack();
                            fm.beginTransaction().replace( R.id.main_container4, reviewPage ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeProgress2Chart:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    ChartActivity4 chartPage = new ChartActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.popBackStack();
                            fm.beginTransaction().replace( R.id.main_container4, chartPage ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeReview2Progress:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    ProgressActivity progressPage = new ProgressActivity();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.popBackStack();
                            fm.beginTransaction().replace( R.id.main_container4, progressPage ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeChart2Progress:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    ProgressActivity progressPage = new ProgressActivity();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.popBackStack();
                            fm.beginTransaction().replace( R.id.main_container4, progressPage ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeSettings:
                if (!loadingPage) {
                    loadingPage = true;

                    fragmentParam = data;

                    SettingsActivity4 settingsActivity = new SettingsActivity4();
                    // The settings page gets billing readiness when it is created. A trial user
                    // also gets the cached price, or a product query starts and the price arrives
                    // later through purchasePriceReady.
                    settingsActivity.setPurchaseReady(purchaseHandler.isReady());

                    Configuration config = SingletoneHolder.getInstance(getApplicationContext()).getConfiguration();
                    if (config.isTrialVersion()) {
                        String price = purchaseHandler.getPrice();
                        if (price != null && price.length() > 0) {
                            settingsActivity.setPrice(purchaseHandler.getPrice());
                        }
                        else {
                            purchaseHandler.quireProducts();
                        }

                    }

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, settingsActivity, SettingsTag).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeSettingsIconLegend:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    SettingsIconLegend4 settingsIconLegendActivity = new SettingsIconLegend4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, settingsIconLegendActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeSyncLogin:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    SettingsSyncLogin4 settingsSyncLoginActivity = new SettingsSyncLogin4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, settingsSyncLoginActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeSyncSyncInfo:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    SettingsSyncInfo4 settingsSyncInfoActivity = new SettingsSyncInfo4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, settingsSyncInfoActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeSyncCreateGroup:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    // Like BabyEdit, the sync group and password pages start a nested flow that a
                    // single back press unwinds.
                    popLevel++;

                    SettingsSyncCreateGroup4 settingsSyncCreateGroupActivity = new SettingsSyncCreateGroup4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, settingsSyncCreateGroupActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeSyncResetPassword:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    popLevel++;

                    SettingsSyncForgotPassword4 settingsSyncForgotPasswordActivity = new SettingsSyncForgotPassword4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, settingsSyncForgotPasswordActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypePreferences:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    SettingsPreferences4 settingsPreferenceActivity = new SettingsPreferences4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, settingsPreferenceActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeNightMode:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    SettingsNightMode4 nightModeActivity = new SettingsNightMode4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, nightModeActivity).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeSettingsColor:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    SettingsColor4 settingsColorActivity = new SettingsColor4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, settingsColorActivity).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeUnits:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    SettingsUnits4 unitActivity = new SettingsUnits4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, unitActivity).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeSettingsNapTime:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    SettingsNapTime4 napTimeActivity = new SettingsNapTime4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, napTimeActivity).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeSettingsPhotoSize:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    SettingsPhotoSize4 photoSizeActivity = new SettingsPhotoSize4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, photoSizeActivity).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeInputInventory:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    InventoryActivity4 inventoryActivity = new InventoryActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, inventoryActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            // The alarm selection and edit pages for each kind follow the same push pattern, with
            // data as the page's input.
            case MainActionsTypeAlarmFeedSelect:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    AlarmSelectionFeed4 alarmSelectionFeedActivity = new AlarmSelectionFeed4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, alarmSelectionFeedActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeAlarmFeedEdit:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    AlarmEditFeed4 alarmEditFeedActivity = new AlarmEditFeed4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, alarmEditFeedActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeAlarmDiaperSelect:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    AlarmSelectionDiaper4 alarmSelectionDiaperActivity = new AlarmSelectionDiaper4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, alarmSelectionDiaperActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeAlarmDiaperEdit:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    AlarmEditDiaper4 alarmEditDiaperActivity = new AlarmEditDiaper4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, alarmEditDiaperActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeAlarmSleepSelect:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    AlarmSelectionSleep4 alarmSelectionSleepActivity = new AlarmSelectionSleep4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, alarmSelectionSleepActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeAlarmSleepEdit:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    AlarmEditSleep4 alarmEditSleepActivity = new AlarmEditSleep4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, alarmEditSleepActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeAlarmPumpSelect:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    AlarmSelectionPump4 alarmSelectionPumpActivity = new AlarmSelectionPump4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, alarmSelectionPumpActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeAlarmPumpEdit:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    AlarmEditPump4 alarmEditPumpActivity = new AlarmEditPump4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, alarmEditPumpActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeAlarmOtherSelect:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    AlarmSelectionOthers4 alarmSelectionOtherActivity = new AlarmSelectionOthers4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, alarmSelectionOtherActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeAlarmOtherEdit:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    AlarmEditOthers4 alarmEditOtherActivity = new AlarmEditOthers4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, alarmEditOtherActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeSettingsBackupCloudSelect:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    SettingsBackupCloudSelect4 backupCloudSelect = new SettingsBackupCloudSelect4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, backupCloudSelect ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeSettingsBackup:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    SettingsBackup4 backup = new SettingsBackup4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, backup ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeShowAD:
                // While the first ad load is still waiting for window focus, ShowAD does nothing,
                // because the focus handler will load the ad.
                if (!adLoadPending) {
                    loadAd();
                }
                break;
            case MainActionsTypeHideAd:
                // Hides the banner area and removes the ad fragment; see unloadAD.
                unloadAD();
                break;
            case MainActionsTypeUIModeChanged:
                // Reads night mode again from the configuration and refreshes the page theme.
                onUIModeChanged();
                break;
            case MainActionsTypeMsgLockUI:
                try {
                    msgLockUI((Boolean) data);
                } catch (Exception error) {
                    StringWriter sw = new StringWriter(  );
                    error.printStackTrace( new PrintWriter( sw ) );
                    String stackTrace = sw.toString();
                    String eMsg = error.getMessage() + "\r\n" + stackTrace;
                    log.error( eMsg );
                }
                break;
            case MainActionsTypeReviewOtherType:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    ReviewOtherTypeActivity4 reviewOtherTypeActivity = new ReviewOtherTypeActivity4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, reviewOtherTypeActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeReviewExportRange:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    ReviewExportRange4 reviewExportRangeActivity = new ReviewExportRange4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, reviewExportRangeActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeFAQs:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    SettingsFAQ4 faqActivity = new SettingsFAQ4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, faqActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeSettingsAbout:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    SettingsAbout4 settingsAboutActivity = new SettingsAbout4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, settingsAboutActivity ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeWhatsNextPaywall:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    BTAIPaywall4 paywall = new BTAIPaywall4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, paywall ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypeWhatsNextInfo:
                if( !loadingPage ) {
                    loadingPage = true;

                    fragmentParam = data;

                    BTAIWhatsNextInfo4 info = new BTAIWhatsNextInfo4();

                    fm = getSupportFragmentManager();
                    if( fm != null ) {
                        try {
                            fm.beginTransaction().replace( R.id.main_container4, info ).addToBackStack( null ).commitAllowingStateLoss();
                        }
                        catch( Exception error ) {
                            StringWriter sw = new StringWriter(  );
                            error.printStackTrace( new PrintWriter( sw ) );
                            String stackTrace = sw.toString();
                            String eMsg = error.getMessage() + "\r\n" + stackTrace;
                            log.error( eMsg );
                        }
                    }
                }
                break;
            case MainActionsTypePurchase:
                purchaseHandler.doPurchase();
                break;
            case MainActionsTypeShowMsgOnMsgLock:
                // The message is also stored as fragmentParam; data must be a String.
                fragmentParam = data;
                showMsgOnMsgLock((String) data);
                break;
            case MainActionsTypeInputBack:
                // Input pages leave through the same back path as the system back press.
                onBackPressed();
                break;
            case MainActionsTypePageLoaded:
                // A page reports that it has finished loading, which reopens navigation.
                loadingPage = false;
                break;
            case MainActionsTypeFontScaleChanged:
                // Recreating runs attachBaseContext again, which applies the new font scale from
                // the configuration.
                this.recreate();
                break;
        }
    }

    /**
     * Returns whatever the latest navigation stored. It is null until the first navigation, and
     * each later one replaces it, so a page reads it while it is being created.
     */
    @Override
    public Object getFragmentParam() {
        return this.fragmentParam;
    }

    /**
     * Hides the soft keyboard for the focused view and clears its focus, so a page about to be
     * replaced does not keep the keyboard open. It also posts a task that runs after the current
     * message and records, with the reason, the focused view class before and after through
     * BTCrashKeys. Nothing is recorded when no view was focused at either time.
     */
    private void clearFocusBeforeTransaction(String reason) {
        View focused = getCurrentFocus();
        final String before = focused == null ? null : focused.getClass().getSimpleName();
        getWindow().getDecorView().post(() -> {
            View now = getCurrentFocus();
            String after = now == null ? null : now.getClass().getSimpleName();
            if (before == null && after == null) return;
            BTCrashKeys.navigation(reason, before, after);
        });
        if (focused == null) return;
        try {
            android.view.inputmethod.InputMethodManager imm =
                    (android.view.inputmethod.InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Keyboard failures are logged, and focus is still cleared.
            if (imm != null) imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        } catch (Exception e) {
            log.error("clearFocusBeforeTransaction: hideSoftInput failed: " + e.getMessage());
        }
        focused.clearFocus();
    }

    /**
     * Counted lock, so nested callers can lock and unlock independently. Example: lock, lock,
     * unlock leaves the count at 1 and touches blocked; the next unlock reaches 0 and restores
     * them. An unlock with no lock held would go negative, so the count is reset to 0.
     */
    private void lockUI( boolean lock ) {
        if( lock ) {
            if( lockCount.incrementAndGet() == 1 ) {
                getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE );
                // The spinner appears only if the lock lasts 2000 ms. Shorter locks block touches
                // with nothing shown.
                lockHandler.postDelayed( lockRunable, 2000 );
            }
        }
        else {
            if( lockCount.decrementAndGet() <= 0 ) {
                lockCount.set( 0 );
                lockHandler.removeCallbacks( lockRunable );
                if( lockSpin != null && lockSpin.isShowing() ) {
                    lockSpin.dismiss();
                }

                getWindow().clearFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE );
            }
        }
    }

    /**
     * Counts the same way as lockUI, for the message spinner. The two counters are separate but
     * set and clear the same window flag.
     */
    private void msgLockUI( boolean lock ) {
        if( lock ) {
            if( msgLockCount.incrementAndGet() == 1 ) {
                getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE );
                msgLockHandler.postDelayed( msgLockRunable, 2000 );
            }
        }
        else {
            if( msgLockCount.decrementAndGet() <= 0 ) {
                msgLockCount.set( 0 );
                msgLockHandler.removeCallbacks( msgLockRunable );
                if( msgLockSpin != null && msgLockSpin.isShowing() ) {
                    msgLockSpin.dismiss();
                }

                getWindow().clearFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE );
            }
        }
    }

    /**
     * Shows text on the message spinner. It does nothing only before onCreate has created the
     * spinner.
     */
    private void showMsgOnMsgLock( String msg ) {
        if( msgLockSpin != null ) {
            msgLockSpin.showMsg( msg );
        }
    }

    /**
     * A shake toggles night mode only when night mode is enabled in manual rather than automatic
     * mode, and not within 3000 ms of the last flip. Example: after a flip at 0 ms, a shake at
     * 2500 ms is ignored and one at 3000 ms flips again. The new state is stored in the
     * configuration before the theme is applied.
     */
    @Override
    public void hearShake() {
        if( SingletoneHolder.getInstance(this.getApplicationContext()).getConfiguration().isNightMode() && !SingletoneHolder.getInstance(this.getApplicationContext()).getConfiguration().isNightModeAuto() && (lastNightModeChangedTime == null || new Date().getTime() - lastNightModeChangedTime.getTime() >= 3000) ) {
            onNightMode = !onNightMode;

            SingletoneHolder.getInstance(this.getApplicationContext()).getConfiguration().setNightModeTriggered(onNightMode);
            lastNightModeChangedTime = new Date();
            setTheme(SingletoneHolder.getInstance(getApplicationContext()).getConfiguration().getThemeID(getApplicationContext()));

            switchNightMode();
        }
    }

    /**
     * Makes the banner area visible and adds the ad fragment once. The visibility change and
     * insets request run on every call, even when adLoaded is already true.
     */
    private void loadAd() {
        log.entry("loadAd");
        View ad_container = findViewById(R.id.ad_container4);
        // Showing the banner area drops the bottom inset from the fragments, because their insets
        // listener applies it only while the ad container is GONE.
        if (ad_container != null && ad_container.getVisibility() != View.VISIBLE) {
            ad_container.setVisibility(View.VISIBLE);
            // Layout grew: re-apply window insets so the page content's
            // inset accounting includes the newly-visible ad area.
            ViewCompat.requestApplyInsets(ad_container.getRootView());
        }
        if (adLoaded) return;
        adLoaded = true;
        loadAdBanner();
    }

    /**
     * Adds the ad fragment to ad_container4 unless one tagged MoPubAdTag already exists, as it can
     * after saved fragments are restored.
     */
    private void loadAdBanner() {
        log.entry("loadAdBanner");
        String tagName = MoPubAdTag;
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment lastFragment = fragmentManager.findFragmentByTag(tagName);
        if( lastFragment == null ) {
            admobAD = new AdmobAD4();
            try {
                fragmentManager.beginTransaction().add(R.id.ad_container4, admobAD, tagName).commitAllowingStateLoss();
            } catch (Exception error) {
                StringWriter sw = new StringWriter();
                error.printStackTrace(new PrintWriter(sw));
                String stackTrace = sw.toString();
                String eMsg = error.getMessage() + "\r\n" + stackTrace;
                log.error(eMsg);
            }
        }
    }

    /**
     * Clears adLoaded first, so a later loadAd adds a new ad fragment. The fragment is also looked
     * up by tag, so it is removed even when admobAD is null, as it is after a restore.
     */
    private void unloadAD() {
        log.entry("unloadAD");
        adLoaded = false;
        View ad_container = findViewById(R.id.ad_container4);
        if (ad_container != null && ad_container.getVisibility() != View.GONE) {
            ad_container.setVisibility(View.GONE);
            // Layout shrunk: re-apply window insets so the page content's
            // padding/inset accounting drops the now-removed ad area.
            ViewCompat.requestApplyInsets(ad_container.getRootView());
        }
        if( admobAD != null ) {
            admobAD.unloadAd();
            admobAD = null;
        }
        String tagName = MoPubAdTag;
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment lastFragment = fragmentManager.findFragmentByTag(tagName);
        if( lastFragment != null ) {
            try {
                fragmentManager.beginTransaction().remove(lastFragment).commitAllowingStateLoss();
            }
            catch (Exception error) {
                StringWriter sw = new StringWriter(  );
                error.printStackTrace( new PrintWriter( sw ) );
                String stackTrace = sw.toString();
                String eMsg = error.getMessage() + "\r\n" + stackTrace;
                log.error( eMsg );
            }
        }
    }

    /**
     * In automatic night mode, a lux reading below the configured threshold means night. Example:
     * with threshold 10, a reading of 4 gives night and 25 gives day. The theme switches only on a
     * change and not within 3000 ms of the previous flip, so light near the threshold cannot make
     * the UI flicker.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            if (SingletoneHolder.getInstance(this.getApplicationContext()).getConfiguration().isNightMode() && SingletoneHolder.getInstance(this.getApplicationContext()).getConfiguration().isNightModeAuto() && (lastNightModeChangedTime == null || new Date().getTime() - lastNightModeChangedTime.getTime() >= 3000) && event.values != null && event.values.length > 0) {
                boolean nextNightMode = event.values[0] < SingletoneHolder.getInstance(getApplicationContext()).getConfiguration().getNightModeThreshold();
                if (onNightMode != nextNightMode) {
                    SingletoneHolder.getInstance(getApplicationContext()).getConfiguration().setNightModeTriggered(nextNightMode);
                    onNightMode = nextNightMode;
                    setTheme(SingletoneHolder.getInstance(getApplicationContext()).getConfiguration().getThemeID(getApplicationContext()));

                    lastNightModeChangedTime = new Date();

                    switchNightMode();
                }
            }
        }
    }

    /**
     * Accuracy changes do not affect the light readings used here, so nothing is done.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Unlike the sensor and shake paths, this reads the triggered state from the configuration
     * instead of computing it, then applies the theme and refreshes the page.
     */
    private void onUIModeChanged() {
        log.entry("uiModeChanged");
        onNightMode = SingletoneHolder.getInstance(this.getApplicationContext()).getConfiguration().isNightModeTriggered(getApplicationContext());
        setTheme(SingletoneHolder.getInstance(getApplicationContext()).getConfiguration().getThemeID(getApplicationContext()));

        switchNightMode();
    }

    /**
     * Sets the status-bar icon appearance (light vs dark) from the average color
     * of the top strip (up to 50px) of the given bitmap.
     *
     * @param bitmap Bitmap to sample; when null the current night mode decides.
     */
    public void updateStatusBarForBitmap(Bitmap bitmap) {
        boolean lightStatusBar;
        if (bitmap == null) {
            lightStatusBar = !onNightMode;
        } else {
            // Example: a 1080x30 bitmap gives a 30 px strip, and scaling it to one pixel with
            // filtering yields its averaged color.
            int stripH = Math.min(bitmap.getHeight(), 50);
            Bitmap topStrip = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), stripH);
            Bitmap avg = Bitmap.createScaledBitmap(topStrip, 1, 1, true);
            int color = avg.getPixel(0, 0);
            topStrip.recycle();
            avg.recycle();
            // A luminance above 0.5 counts as a light background, which asks for dark status bar
            // icons.
            lightStatusBar = ColorUtils.calculateLuminance(color) > 0.5;
        }

        androidx.core.view.WindowInsetsControllerCompat ctrl =
                androidx.core.view.WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        ctrl.setAppearanceLightStatusBars(lightStatusBar);
    }

    /**
     * Icon contrast comes from the first title background that has a plain color, checked in the
     * order input, review, chart. Pages without one get light icons in night mode and dark icons
     * otherwise.
     */
    private void updateStatusBarAppearance(View v) {
        int[] titleBgIds = { R.id.input_title_bg, R.id.review_title_bg, R.id.chart_title_bg };
        boolean isLightBackground = !onNightMode;
        for (int titleBgId : titleBgIds) {
            View bg = v.findViewById(titleBgId);
            if (bg != null && bg.getBackground() instanceof ColorDrawable) {
                int color = ((ColorDrawable) bg.getBackground()).getColor();
                isLightBackground = ColorUtils.calculateLuminance(color) > 0.5;
                break;
            }
        }

        androidx.core.view.WindowInsetsControllerCompat ctrl =
                androidx.core.view.WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        ctrl.setAppearanceLightStatusBars(isLightBackground);
    }

    /**
     * Applies a new theme to the page on screen by detaching and attaching it again, which
     * rebuilds its view under the activity's current theme. The navigation bar color is updated
     * afterwards in every case except when the activity is finishing.
     */
    private void switchNightMode(){
        log.entry("switchNightMode");

        // Skip the refresh when the activity is finishing.
        if (isFinishing()) return;

        clearFocusBeforeTransaction("nightMode");

        // While a navigation is in progress the page refresh is skipped, but the navigation bar
        // color is still updated.
        if( !loadingPage ) {
            try {
                loadingPage = true;

                FragmentManager fm = getSupportFragmentManager();
                if (fm == null) return;

                Fragment topFragment = fm.findFragmentById(R.id.main_container4);
                if (topFragment == null) return;

                NightModeChangedInterface nightModeInterface = null;
                if (topFragment instanceof NightModeChangedInterface) {
                    nightModeInterface = (NightModeChangedInterface) topFragment;
                }

                // Pages that implement NightModeChangedInterface get beforeReload and afterReload
                // calls around the rebuild.
                if (nightModeInterface != null) {
                    nightModeInterface.beforeReload();
                }

                FragmentTransaction destroyingFt = fm.beginTransaction();
                // Reordering is turned off so the detach and the attach run as two real steps;
                // with reordering allowed, the pair could cancel out and the view would not be
                // rebuilt.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    destroyingFt.setReorderingAllowed(false);
                }
                destroyingFt.detach(topFragment).commitAllowingStateLoss();

                FragmentTransaction creatingFt = fm.beginTransaction();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    creatingFt.setReorderingAllowed(false);
                }
                creatingFt.attach(topFragment).commitAllowingStateLoss();
                // Runs both transactions now, so afterReload sees the rebuilt view.
                fm.executePendingTransactions();

                if (nightModeInterface != null) {
                    nightModeInterface.afterReload();
                }
            } catch (Exception e) {
                // Swallow: the detach/attach pair is a best-effort refresh; on
                // failure the fragment stays in place until the next trigger.
            }
            finally {
                // loadingPage is cleared here on every path, including the early returns and
                // errors.
                loadingPage = false;
            }
        }
        updateNavigationBarColor();
    }

    /**
     * Returns the Uri carried by an incoming intent. For ACTION_SEND the
     * file arrives via EXTRA_STREAM; otherwise it's the intent data.
     */
    private Uri resolveIncomingUri(Intent intent) {
        // A null intent, or one without data, gives null, which callers treat as no import.
        if (intent == null) return null;
        String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action)) {
            return intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        return intent.getData();
    }

    /**
     * Checks whether the given URI points to a file ending in .btcp or .btcp.zip.
     * Queries the display name first and falls back to the URI path.
     */
    private boolean isBtcpUri(Uri uri) {
        // For content URIs the path is often opaque, so the display name is used as the real file
        // name. Example: Backup.BTCP.zip lowercases to backup.btcp.zip and matches. Query failures
        // fall through to the path check.
        try {
            android.database.Cursor cursor = getContentResolver().query(
                    uri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                cursor.close();
                if (name != null) {
                    String lower = name.toLowerCase();
                    return lower.endsWith(".btcp") || lower.endsWith(".btcp.zip");
                }
            }
            // Closes the cursor when it exists but has no row.
            if (cursor != null) cursor.close();
        } catch (Exception ignored) {
        }
        String path = uri.getPath();
        if (path != null) {
            String lower = path.toLowerCase();
            return lower.endsWith(".btcp") || lower.endsWith(".btcp.zip");
        }
        return false;
    }

    /**
     * A URI that is not a btcp file marks the import failed without being read. Otherwise the
     * stream is unzipped into the clone folder, and hasDataClone becomes the unzip result. Any
     * exception marks the import failed, and a null stream leaves both flags as they were read
     * from the intent.
     */
    private void importData(Uri uri) {
        log.entry( "importData" );

        if (!isBtcpUri(uri)) {
            log.warn("importData: URI does not appear to be a .btcp file, skipping");
            hasDataClone = false;
            failedImport = true;
            return;
        }

        InputStream is;

        try {
            is = this.getContentResolver().openInputStream(uri);
            if(is != null) {
                hasDataClone = URLUtility.unzipFile(is, URLUtility.getEmptyDateCloneFolder(getApplicationContext()));

                log.info("hasDataClone: " + hasDataClone);
            }
        } catch( Exception error ) {
            hasDataClone = false;
            failedImport = true;
        }
    }

    // Returns whether the character at the 1-based position in the bit string is '1'.
    private boolean hasAttribute(String bits, int position) {
        // A position past the end counts as absent: for example, bits 101 and position 5 give
        // false. The position must be 1 or more.
        return bits.length() >= position && bits.charAt(position - 1) == '1';
    }

    /**
     * Requires vendor consent plus a 1 in purposeConsents at each listed purpose. Example:
     * consents 1101 with purposes [1, 2, 4] give true, and [3] gives false. An empty list gives
     * true whenever vendor consent is given.
     */
    private boolean hasConsentFor(ArrayList<Integer> purposes, String purposeConsents, boolean hasVendorConsent) {
        if (!hasVendorConsent) {
            return false;
        }
        for (Integer purpose : purposes) {
            if (!hasAttribute(purposeConsents, purpose)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each purpose passes on either basis: its legitimate-interest bit together with vendor
     * legitimate interest, or its consent bit together with vendor consent. Because && binds
     * tighter than ||, the condition groups that way. The first purpose that fails both returns
     * false, and an empty list returns true.
     */
    private boolean hasConsentOrLegitimateInterestFor(ArrayList<Integer> purposes, String purposeConsents,
            String purposeLegitimateInterests, boolean hasVendorConsent, boolean hasVendorLegitimateInterest) {
        for (Integer purpose : purposes) {
            if (hasAttribute(purposeLegitimateInterests, purpose) && hasVendorLegitimateInterest
                    || hasAttribute(purposeConsents, purpose) && hasVendorConsent) {
                continue;
            }
            return false;
        }
        return true;
    }

}
