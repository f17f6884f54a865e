/*
 * Shows one baby's logged activities for a chosen review category and day as a list with a
 * statistics cell. From it the user can pick a day, open an entry for editing, delete selected
 * entries, email a report, and run an in-app purchase that unlocks the full version. Each onResume
 * resets the header and binds BTDatabaseService; onServiceConnected then starts loadStatInfo and
 * loadActivityList, whose async callbacks fill ReviewItemAdapter only while the visible flag is
 * set. Tab, day, toggle and delete changes all go through reloadAllData, which redraws the header
 * with adjustHead before querying again. Navigation, UI locking and ad hiding are requested from
 * the host activity, cast to MainActions.
 */
package com.pelromex.babytracker_android.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.BTDayPicker;
import com.pelromex.babytracker_android.component.ChartBaseView;
import com.pelromex.babytracker_android.component.DatePickerCallbackInterface;
import com.pelromex.babytracker_android.component.HScrollDayPickerView;
import com.pelromex.babytracker_android.component.ReviewItemAdapter;
import com.pelromex.babytracker_android.component.ReviewStatCell;
import com.pelromex.babytracker_android.component.ReviewTabView;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.BTLineChartData;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.BabyActivity;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartViewDataObject;
import com.pelromex.babytracker_android.data_objects.OtherSelectionType;
import com.pelromex.babytracker_android.data_objects.ReviewOtherTypeParam;
import com.pelromex.babytracker_android.data_objects.ReviewReportParam;
import com.pelromex.babytracker_android.data_objects.ReviewStatInfo;
import com.pelromex.babytracker_android.data_objects.ReviewType;
import com.pelromex.babytracker_android.data_objects.Temperature;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.google_play_bill.IabHelper;
import com.pelromex.babytracker_android.google_play_bill.IabResult;
import com.pelromex.babytracker_android.google_play_bill.Inventory;
import com.pelromex.babytracker_android.google_play_bill.Purchase;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.ReviewReportTask;
import com.pelromex.babytracker_android.utility.URLUtility;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.UUID;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The implemented interfaces are the entry points for tab clicks, day picker swipes, the database
 * service binding and the date dialog result; all of them end up in setReviewType, setReviewDay or
 * the load methods below.
 */
public class ReviewActivity
        extends Fragment
        implements ReviewTabView.ReviewTabClickListener, HScrollDayPickerView.DayPickerDayChangeListener, ServiceConnection, DatePickerCallbackInterface {
    /**
     * Every method logs its own name through log.entry, so the log shows the order of lifecycle
     * and callback steps.
     */
    final static XLogger log = XLoggerFactory.getXLogger(ReviewActivity.class);

    /**
     * Passed as the request code when BTDayPicker is shown with this fragment as its target;
     * setNewDate does not read callerTag, so the value is not checked on return.
     */
    final static int DayDateWheelTag = 1;

    /**
     * Created in onCreateView and holding the item list, the stat info, delete mode and the delete
     * selection; every method that touches it assumes onCreateView has already run.
     */
    private ReviewItemAdapter adapter;
    /**
     * Null until onServiceConnected, and set to null again on disconnect and at every onResume;
     * each query method returns early while it is null, and onServiceConnected reruns the loads
     * once binding completes.
     */
    private BTDatabaseService dbService = null;
    /**
     * Taken from the host's fragment parameter in onCreate and passed unchanged to every query, to
     * chart navigation, to item editing and to the share report.
     */
    private Baby baby = null;
    /**
     * A null value means All, which getReviewType fills in; loadStatInfo and loadActivityList
     * compare the raw field, and null is not ReviewTypeOther there, so they behave like the
     * default.
     */
    private ReviewType reviewType;
    /**
     * The day chosen in the picker, defaulted to now by getReviewDay; in Other/Temperature mode
     * with daily off, getReviewDay returns last24HoursReviewDay instead while this field keeps the
     * picker's day.
     */
    private Date reviewDay;
    /**
     * Created in onCreate and shared by reference: onOtherTypeClick hands this same object to the
     * host and onShare puts it into the report parameters; otherActivityDescription is only
     * consulted for OtherSelectionTypeOther.
     */
    private ReviewOtherTypeParam otherTypeParam;
    /**
     * Set by adjustHead to the end of the current hour each time the Other/Temperature header is
     * drawn; it anchors the last-24-hours query window and is the day getReviewDay returns in that
     * mode.
     */
    private Date last24HoursReviewDay;

    // In-app billing
    private final String key1 = "YOUR_PLAY_LICENSE_KEY_PART_1";
    private final String key2 = "YOUR_PLAY_LICENSE_KEY_PART_2";
    private final String key3 = "YOUR_PLAY_LICENSE_KEY_PART_3";
    private final String key4 = "YOUR_PLAY_LICENSE_KEY_PART_4";
    /**
     * Created anew on each onBuy; disposed and nulled when setup fails or construction throws, and
     * onPurchaseHelperReady returns while it is null.
     */
    private IabHelper purchaseHelper = null;
    /**
     * The product id used both to launch the purchase flow and to look the purchase up in the
     * inventory and in the finished Purchase.
     */
    private final String skuFullVersion = "full_version";
    /**
     * A fresh random UUID for each purchase flow; onPurchased only accepts a purchase whose
     * developer payload equals it.
     */
    private String purchasePayload;
    // In-app billing
    // receivers
    private BroadcastReceiver databaseResetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Posting to the main looper keeps the adapter and view updates on the UI thread
            // whatever thread delivers the broadcast.
            new Handler(BabyTrackerApplication.getInstance().getContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Skipped in delete mode because loadActivityListDBCallback replaces the items
                    // and forces delete mode off, which would throw away the user's current
                    // selection.
                    if (adapter.isDeleteMode())
                        return;

                    loadStatInfo();
                    loadActivityList();
                }
            });
        }
    };
    // UI control
    protected boolean visible = false;

    /**
     * A fragment needs a public no-argument constructor so the framework can recreate it; state is
     * set up in onCreate instead.
     */
    public ReviewActivity() {
    }

    // you can see this activity's lifecircle for this method
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity act = getActivity();
        if (act != null) {
            // The host must implement FragmentParamInterface and its parameter must be a Baby, or
            // these casts throw ClassCastException; with no activity attached, baby stays null.
            FragmentParamInterface activity = (FragmentParamInterface) act;
            baby = (Baby)activity.getFragmentParam();
        }

        // Starts with the All filter and no description, so getOtherSelectString shows All and
        // loadActivityList queries the whole Other category set.
        otherTypeParam = new ReviewOtherTypeParam();
        otherTypeParam.otherActivityDescription = null;
        otherTypeParam.otherSelectionType = OtherSelectionType.OtherSelectionTypeAll;
    }

    @Override
    // inflate a layout with additional elements from a given layout
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");

        // attachToRoot is false because the fragment returns the view and the container attaches
        // it.
        View view = inflater.inflate(R.layout.review_activity, container, false);
        HScrollDayPickerView dayPicker = view.findViewById(R.id.ReviewDayPicker);
        dayPicker.setListener(this);
        ReviewTabView tab = view.findViewById(R.id.ReviewTab);
        tab.setChartImage(false);
        tab.setListener(this);

        // The adapter is built here, which is why enterDeleteMode, setReviewType and the load
        // callbacks need onCreateView to have run first.
        adapter = new ReviewItemAdapter(view.getContext());
        ListView reviewList = view.findViewById(R.id.ReviewListView);
        reviewList.setAdapter(adapter);
        reviewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onReviewItemClick(position);
            }
        });
        // The scroll state is kept so onScroll only moves the title during a real drag or fling;
        // calls that arrive while idle, for example after a layout pass, leave the title alone.
        reviewList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // keeps the statistics title of the stat cell pinned while the cell scrolls away
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    return;

                if (visibleItemCount == 0)
                    return;

                if (getReviewType() == ReviewType.ReviewTypeOther)
                    return;

                // Only runs while the stat cell is the first visible row; after it has scrolled
                // fully away, the margin stays at the last value set.
                if (firstVisibleItem > 0)
                    return;

                // A cell that is not scrolled up (top at or below zero) gets a top margin of 0, so
                // the title sits at its normal place.
                int sectionTop = 0;
                View sectionHeader = view.getChildAt(0);

                if (sectionHeader != null && sectionHeader instanceof ReviewStatCell) {
                    FrameLayout group = sectionHeader.findViewById(R.id.ReviewStatisticsTitle);
                    if (group == null)
                        return;

                    // bottom holds the cell's height, not its bottom edge, so top + bottom is the
                    // part of the cell still on screen when top is negative.
                    int top = sectionHeader.getTop();
                    int bottom = sectionHeader.getHeight();
                    // Example with a 300px cell and a 60px title: at top -100, 200px show, which
                    // is more than 60, so the margin is 100 and the title stays at the list top;
                    // at top -270, 30px show, so the margin is 240 (300 - 60) and the title slides
                    // out with the cell's bottom.
                    if (top < 0) {
                        if (group.getHeight() < top + bottom)
                            sectionTop = -1 * top;
                        else
                            sectionTop = bottom - group.getHeight();
                    }

                    // Assumes the title's layout params are MarginLayoutParams; writing the margin
                    // back and requesting layout on the cell is what actually moves the title.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) group.getLayoutParams();
                    params.topMargin = sectionTop;
                    group.setLayoutParams(params);
                    sectionHeader.requestLayout();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
            }
        });
        // Each header button only forwards to a private handler below; the delete cancel button is
        // bound to onDelectCancelClick.
        ImageButton backButton = view.findViewById(R.id.ReviewIBBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        Button dateButton = view.findViewById(R.id.ReviewBDate);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimeClick();
            }
        });
        ToggleButton tbDaily = view.findViewById(R.id.ReviewTBOthersDaily);
        tbDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDailyClick();
            }
        });
        Button bOthers = view.findViewById(R.id.ReviewBOthers);
        bOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOtherTypeClick();
            }
        });
        ImageButton deleteButton = view.findViewById(R.id.ReviewIBDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick();
            }
        });
        Button deleteCancelButton = view.findViewById(R.id.ReviewDeleteCancel);
        deleteCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelectCancelClick();
            }
        });
        Button deleteConfirmButton = view.findViewById(R.id.ReviewDeleteConfirm);
        deleteConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteConfirmClick();
            }
        });
        ImageButton shareButton = view.findViewById(R.id.ReviewIBShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShare();
            }
        });
        return view;
    }

    @Override
    // loads all the values needed in the UI when the activity is used
    public void onResume() {

        super.onResume();
        log.entry("onResume");

        // With no activity the whole resume is skipped, including the service binding and the
        // receiver registration.
        final Activity act = getActivity();
        if (act == null)
            return;

        // The host must implement MainActions; page-loaded is reported before any view is reset.
        MainActions mainActivity = (MainActions) act;
        mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);

        visible = true;
        // Empties the list so rows from the previous day or type do not show while the service
        // binds and the reload runs.
        adapter.setItemList(new ArrayList<com.pelromex.babytracker_android.data_objects.Activity>());
        ReviewTabView tab = act.findViewById(R.id.ReviewTab);
        tab.setReviewType(getReviewType());
        adapter.setReviewType(getReviewType());
        // adjustHead runs before the picker and date button are set because, in Other/Temperature
        // mode, it refreshes last24HoursReviewDay, which getReviewDay then returns.
        adjustHead();
        HScrollDayPickerView dayPicker = act.findViewById(R.id.ReviewDayPicker);
        dayPicker.setSelectedDay(getReviewDay());
        showReviewDay();

        // Cleared so any load triggered before the new binding completes returns early;
        // onServiceConnected starts the real loads.
        dbService = null;
        // kick start binding process
        if (act != null)
            act.bindService(new Intent(act, BTDatabaseService.class), ReviewActivity.this, Context.BIND_AUTO_CREATE);
        else
            log.error("no activity");

        // The list is empty at this point, so top buttons stay hidden (hasItem is false) until
        // loadActivityListDBCallback calls enterDeleteMode again with items.
        enterDeleteMode(false);

        // The prompt appears while the user has not opted out and more than two days have passed
        // since the stored ask date: three days shows it, two does not. Both buttons set the
        // opt-out, and dismissing with back leaves it unset, so the prompt can come back on a
        // later resume.
        if (BabyTrackerApplication.getInstance().getConfiguration().isDonotRate() == false) {
            Date lastAskTime = BabyTrackerApplication.getInstance().getConfiguration().getLastAskRateDay();
            if (BTDateTime.daysBetween(lastAskTime, new Date()) > 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setCancelable(true);
                builder.setMessage(getString(R.string.if_you_enjoy_using_baby_tracker_would_you_mind_taking_a_moment_to_rate_it_it_wont_take_more_than_a_m));
                builder.setTitle(R.string.rate_baby_tracker);
                builder.setPositiveButton(R.string.rate_it_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String appPackageName = act.getPackageName();
                        // The market scheme opens the store app; when no app handles it,
                        // ActivityNotFoundException triggers the web store URL instead.
                        Uri marketName = Uri.parse("market://details?id=" + appPackageName);
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketName);
                        try {
                            startActivity(marketIntent);
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        BabyTrackerApplication.getInstance().getConfiguration().setDonotRate(true);
                    }
                });
                builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BabyTrackerApplication.getInstance().getConfiguration().setDonotRate(true);
                    }
                });
                builder.show();

            }

        }

        // Registered last, after the views and binding are set up, so a reset broadcast finds the
        // adapter ready.
        LocalBroadcastManager.getInstance(act).registerReceiver(databaseResetReceiver, new IntentFilter("DatabaseResetBroadcast"));
    }

    @Override
    // unload the UI values required
    public void onPause() {
        log.entry("onPause");

        // Cleared before unbinding so callbacks from queries still in flight drop their results.
        visible = false;
        final Activity act = getActivity();

        // Unbinding and unregistering both depend on an attached activity; if it is gone, neither
        // step runs.
        if (act != null) {
            // release binding
            act.unbindService(this);
            LocalBroadcastManager.getInstance(act).unregisterReceiver(databaseResetReceiver);
        }

        // always do this step after we clean up ourselves
        super.onPause();
    }

    @Override
    // implements the interface between the activity and the database service
    public void onServiceConnected(ComponentName name, IBinder service) {
        log.entry("onServiceConnected");

        // The cast to DatabaseBinder relies on the service returning its local binder within this
        // process.
        dbService = ((BTDatabaseService.DatabaseBinder) service).getService();
        // Loads start here because this is the first point where dbService is usable after
        // onResume.
        loadStatInfo();
        loadActivityList();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // After this, loads return early until the next onResume binds again.
        log.entry("onServiceDisconnected");

        // reset service
        dbService = null;
    }

    @Override
    // handles the review tab onclick response event
    public void onReviewTypeChanged(ReviewType type) {
        // setReviewType reloads only when the new type differs from the current one.
        setReviewType(type);
    }

    @Override
    // handles the chart click view event for the activity view after clicking on the graph
    public void onChartClicked () {
        log.entry("onChartClicked");

        // Leaves delete mode first so the selection does not remain when the chart page opens.
        enterDeleteMode(false);
        final Activity act = getActivity();
        if (act == null)
            return;

        BabyTrackerApplication.getInstance().getConfiguration();
        gotoChart();
    }

    // private methods
    private void onBuy() {

        log.entry("onBuy");
        final Activity act = getActivity();
        if (act == null)
            return;

        // try create and initialized purchase helper
        try {
            // The key parts are joined in the order key1, key4, key3, key2 to form the public key
            // passed to IabHelper.
            String base64EncodedPublicKey = key1 + key4 + key3 + key2;
            purchaseHelper = new IabHelper(act, base64EncodedPublicKey);
            purchaseHelper.enableDebugLogging(true, "purchaseHelper");
            // Setup finishes asynchronously; only a successful result moves on to
            // onPurchaseHelperReady.
            purchaseHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        log.error("onIabSetupFinished failed");

                        // The failed helper is disposed and nulled so onPurchaseHelperReady and
                        // later flows never use it.
                        purchaseHelper.dispose();
                        purchaseHelper = null;

                        AlertDialog.Builder builder = new AlertDialog.Builder(act);
                        builder.setCancelable(true);
                        builder.setMessage(R.string.please_sign_in_to_google_play);
                        builder.setTitle(R.string.Error);
                        builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }

                        });
                        builder.show();
                    } else {
                        // IAB is fully set up, start the purchase for the full version
                        onPurchaseHelperReady();
                    }
                }
            });
        } catch (Exception e) {
            // If construction or setup start throws, any helper already created is disposed and
            // the field is cleared; no dialog is shown on this path.
            log.error("can't create purchase handler");
            if (purchaseHelper != null)
                purchaseHelper.dispose();
            purchaseHelper = null;
        }
    }

    private void onPurchaseHelperReady() {
        log.entry("onPurchaseHelperReady");
        if (purchaseHelper == null)
            return;

        final Activity act = getActivity();
        if (act == null)
            return;

        // A new payload per launch means a Purchase from an earlier flow will not match in
        // onPurchased.
        purchasePayload = UUID.randomUUID().toString();

        IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
                = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result,
                                              Purchase purchase) {
                if (result.isFailure()) {

                    // item already owned: query inventory to see if we already have purchases
                    if (result.getResponse() == 7) {
                        // For the already-owned response, the inventory is queried instead:
                        // onVerifyPurchase unlocks and a restore success dialog follows, otherwise
                        // an unexpected error dialog appears.
                        purchaseHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                boolean unlocked = onVerifyPurchase(result, inv);
                                if (unlocked) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(act);
                                    builder.setCancelable(true);
                                    builder.setMessage(BabyTrackerApplication.getInstance().getString(R.string.Success));
                                    builder.setTitle(R.string.restore_my_purchase);
                                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }

                                    });
                                    builder.show();
                                } else {
                                    // unexpected error
                                    AlertDialog.Builder builder = new AlertDialog.Builder(act);
                                    builder.setCancelable(true);
                                    builder.setMessage(BabyTrackerApplication.getInstance().getString(R.string.unexpected_error));
                                    builder.setTitle(R.string.Error);
                                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }

                                    });
                                    builder.show();
                                }
                            }
                        });
                    } else {
                        // regular failed purchasing
                        AlertDialog.Builder builder = new AlertDialog.Builder(act);
                        builder.setCancelable(true);
                        builder.setMessage(result.getMessage());
                        builder.setTitle(R.string.Error);
                        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }

                        });
                        builder.show();
                    }
                } else {
                    // A successful flow still has to pass the payload and product checks in
                    // onPurchased before anything unlocks.
                    onPurchased(purchase);
                }
            }
        };

        // Starts the purchase UI for the full version product with this flow's listener and
        // payload.
        purchaseHelper.launchPurchaseFlow(act, skuFullVersion, 10001,
                mPurchaseFinishedListener, purchasePayload);
    }

    private boolean onVerifyPurchase(IabResult result, Inventory inv) {
        log.entry("onVerifyPurchase");
        // Returns true and unlocks only when the inventory query succeeded and lists the full
        // version product; in every other case nothing changes and the result is false.
        if (result.isSuccess()) {
            if (inv.hasPurchase(skuFullVersion)) {
                //payload verification skipped
                unlockFeatures();
                return true;
            } else
                return false;
        }
        return false;
    }

    private void onPurchased(Purchase purchase) {
        log.entry("onPurchased");
        // Both the payload and the product must match; a mismatch on either silently does nothing,
        // with no dialog and no unlock.
        String payload = purchase.getDeveloperPayload();
        String orderedSku = purchase.getSku();
        if (payload.equals(purchasePayload)) {
            if (orderedSku.equals(skuFullVersion)) {
                // congratulations
                Activity act = getActivity();
                // The welcome dialog needs an attached activity, but unlockFeatures runs either
                // way.
                if (act != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(act);
                    builder.setCancelable(true);
                    builder.setMessage(R.string.welcome_to_the_full_version_of_baby_tracker);
                    builder.setTitle(R.string.Success);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    });
                    builder.show();
                }
                // upgrade the app
                unlockFeatures();
            }
        }
    }

    private void unlockFeatures() {
        log.entry("updateFeatures");
        // The trial flag is cleared before the activity check, so the configuration is updated
        // even if the fragment is detached and the view updates are skipped.
        BabyTrackerApplication.getInstance().getConfiguration().setTrialVersion(false);

        FragmentActivity act = getActivity();
        if (act == null)
            return;

        ReviewTabView tab = act.findViewById(R.id.ReviewTab);
        // Updates the tab's chart image, then asks the host to hide ads.
        tab.setChartImage(false);

        MainActions mainActivity = (MainActions)act;
        mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeHideAd, null);
    }

    private void gotoChart() {
        log.entry("gotoChart");
        FragmentActivity act = getActivity();
        if (act == null)
            return;

        MainActions mainActivity = (MainActions)act;
        // The host opens the chart page for the same baby this review shows.
        mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeChart, baby);
    }

    @Override
    public void DayChanged(Date day) {
        log.entry("DayChanged");
        // The swipe came from the picker itself, so the picker is not set again.
        setReviewDay(day, false);
    }

    @Override
    public void setNewDate(Date date, int callerTag) {
        log.entry("setNewDate");
        // A date from the dialog must be pushed into the picker strip, so updatePicker is true.
        setReviewDay(date, true);
    }

    private void loadStatInfo() {
        log.entry("loadStatInfo");

        // Returns while unbound; the Other type has no statistics cell, so nothing is queried for
        // it.
        if (dbService == null)
            return;

        // for other type the stat is not shown
        if (reviewType == ReviewType.ReviewTypeOther)
            return;

        // lockUI is paired: locked before the async call and unlocked first thing in the callback,
        // before the visible check, so the lock is released even after a pause.
        lockUI(true);
        // Sums are queried for the category set from getActivityType on the day getReviewDay
        // returns.
        dbService.getReviewSumInfoAtDayAsync(getActivityType(), getReviewDay(), baby , new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                if (visible == false)
                    return;
                loadStatInfoDBCallback(result);
            }
        }, null);
    }

    private void onBackClick() {
        log.entry("onBackClick");

        FragmentActivity act = getActivity();
        if (act == null)
            return;

        MainActions mainActivity = (MainActions)act;
        mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
    }

    private void onDailyClick() {
        log.entry("onDailyClick");

        Activity act = getActivity();
        if (act == null)
            return;

        // The toggle is saved to the configuration, which adjustHead, loadActivityList,
        // getReviewDay and onShare all read, so one change moves the header, the query range and
        // the report day.
        ToggleButton tbDaily = act.findViewById(R.id.ReviewTBOthersDaily);
        BabyTrackerApplication.getInstance().getConfiguration().setShowDailyReviewForOthers(tbDaily.isChecked());
        adjustHead();
        reloadAllData();
        // anyway exit delete mode if on
        enterDeleteMode(false);
    }

    private void onOtherTypeClick() {
        log.entry("onOtherTypeClick");

        FragmentActivity act = getActivity();
        if (act == null)
            return;

        enterDeleteMode(false);
        MainActions mainActivity = (MainActions)act;
        // Hands the host this fragment's own otherTypeParam object rather than a copy.
        mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeReviewOtherType, otherTypeParam);
    }

    private void onTimeClick() {
        log.entry("onTimeClick");

        FragmentManager fm = getFragmentManager();
        if (fm == null)
            return;

        enterDeleteMode(false);

        BTDayPicker datePicker = new BTDayPicker();
        Bundle b = new Bundle();
        Date date = getReviewDay();
        // The dialog starts on the current review day, passed as epoch milliseconds.
        b.putLong(BTDayPicker.DatePickerInitDateKey, date.getTime());
        datePicker.setArguments(b);
        // Setting this fragment as target, with DayDateWheelTag as request code, ties the dialog's
        // result to setNewDate here.
        datePicker.setTargetFragment(this, DayDateWheelTag); // set myself
        datePicker.show(fm, "");
    }

    private void onDeleteClick() {
        log.entry("onDeleteClick");
        enterDeleteMode(true);
    }

    private void onDelectCancelClick() {
        log.entry("onDelectCancelClick");
        enterDeleteMode(false);
    }

    private void onDeleteConfirmClick() {
        log.entry("onDeleteConfirmClick");

        // While unbound, confirming does nothing and delete mode stays on.
        if (dbService == null)
            return;

        ArrayList<com.pelromex.babytracker_android.data_objects.Activity> deleteList = adapter.getDeleteList();
        // A null or empty selection just leaves delete mode without touching the database.
        if (deleteList != null && deleteList.size() > 0) {
            lockUI(true);
            dbService.deleteActivityListAsync(deleteList, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult result) {
                    lockUI(false);
                    if (visible == false)
                        return;
                    FragmentActivity act = getActivity();
                    if (act == null) {
                        return;
                    }

                    // A nonzero result code shows an error, but the code still leaves delete mode
                    // and reloads, so the list reflects whatever was actually deleted.
                    if (result.resultCode != 0) {
                        // something goes wrong
                        AlertDialog.Builder builder = new AlertDialog.Builder(act);
                        builder.setCancelable(true);
                        builder.setMessage(getString(R.string.unexpected_error));
                        builder.setTitle(R.string.Error);
                        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }

                        });
                        builder.show();
                    }
                    enterDeleteMode(false);
                    reloadAllData();
                }
            }, null);
        } else {
            // nothing to delete, anyway exit
            enterDeleteMode(false);
        }
    }

    private void onReviewItemClick(int position) {
        log.entry("onReviewItemClick");

        if (adapter == null)
            return;

        FragmentActivity act = getActivity();
        if (act == null)
            return;

        com.pelromex.babytracker_android.data_objects.Activity item = (com.pelromex.babytracker_android.data_objects.Activity)adapter.getItem(position);
        // Positions whose item is null open nothing.
        if (item == null)
            return;

        // The editor receives the entry with this fragment's baby attached.
        if (item instanceof BabyActivity) {
            ((BabyActivity)item).setBaby(baby);
        }

        MainActions mainActivity = (MainActions)act;

        // All four diaper variants open the diaper editor; any activity type not listed here falls
        // through and opens nothing.
        switch (item.getActivityType()) {
            case ActivityTypeDiaper:
            case ActivityTypeDiaperMixed:
            case ActivityTypeDiaperPee:
            case ActivityTypeDiaperPoo: {
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputDiaper, item);
                break;
            }
            case ActivityTypeSleep: {
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputSleep, item);
                break;
            }
            case ActivityTypeNursing: {
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputNursing, item);
                break;
            }
            case ActivityTypePumped: {
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputPumped, item);
                break;
            }
            case ActivityTypeFormula: {
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputFormula, item);
                break;
            }
            case ActivityTypeOtherFeed: {
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputOtherFeed, item);
                break;
            }
            case ActivityTypeMilestone: {
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputMilestone, item);
                break;
            }
            case ActivityTypePump: {
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputPump, item);
                break;
            }
            case ActivityTypeGrowth: {
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputGrowth, item);
                break;
            }
            case ActivityTypeVaccine: {
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputVaccine, item);
                break;
            }
            case ActivityTypeMedicine: {
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputMedication, item);
                break;
            }
            case ActivityTypeTemperature: {
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputTemperature, item);
                break;
            }
            case ActivityTypeOtherActivity: {
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputOtherActivity, item);
                break;
            }
            case ActivityTypeJoy: {
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputJoy, item);
                break;
            }
        }
    }

    private void showReviewDay() {
        log.entry("showReviewDay");
        final Activity act = getActivity();
        if (act == null)
            return;

        // The date button may be missing from the current layout, so its text is only set when
        // found.
        final Button timeButton = act.findViewById(R.id.ReviewBDate);
        if (timeButton != null) {
            String display = BTDateTime.shortStringForDateOnly(getActivity(), getReviewDay());
            timeButton.setText(display);
        }
    }

    private void loadStatInfoDBCallback(DatabaseResult result) {
        log.entry("loadStatInfoDBCallback");

        // On failure the stat cell receives null info for the current category set.
        if (result.resultCode == 0) {
            ReviewStatInfo info = (ReviewStatInfo)result.resultValue;
            adapter.setStatInfo(info, getActivityType());
        } else {
            adapter.setStatInfo(null, getActivityType());
        }
    }

    private void loadActivityList() {
        log.entry("loadActivityList");

        if (dbService == null)
            return;

        Date startTime;
        Date endTime;
        EnumSet<ActivityType> actType;

        // The special branch covers the Other type except All with daily on; that case falls to
        // the last branch and uses the day range. Example: Other, Growth, daily off gives the
        // range from epoch to Long.MAX_VALUE and the set containing only Growth.
        if (reviewType == ReviewType.ReviewTypeOther &&
                ( !(getOtherReviewType() == OtherSelectionType.OtherSelectionTypeAll &&
                        BabyTrackerApplication.getInstance().getConfiguration().isShowDailyReviewForOthers()))) {
            // in special cases we need to query every event within that day
            if (BabyTrackerApplication.getInstance().getConfiguration().isShowDailyReviewForOthers()) {
                startTime = BTDateTime.startTimeOfTheDay(getReviewDay());
                endTime = BTDateTime.endTimeofTheDay(getReviewDay());
            } else {
                if (getOtherReviewType() == OtherSelectionType.OtherSelectionTypeTemperature) {
                    // With daily off, Temperature queries the last-24-hours window around
                    // last24HoursReviewDay, which adjustHead sets to the end of the current hour.
                    startTime = BTDateTime.periodStartTime(last24HoursReviewDay, ChartPeriodType.ChartPeriodTypeLast24Hours);
                    endTime = BTDateTime.periodEndTime(last24HoursReviewDay, ChartPeriodType.ChartPeriodTypeLast24Hours);
                } else {
                    // Other selections with daily off are not limited in time: the range runs from
                    // epoch to the largest Date.
                    startTime = new Date(0);
                    endTime = new Date(Long.MAX_VALUE);
                }
            }

            // Maps the other selection to a single activity type; OtherSelectionTypeOther yields
            // null so the query goes by description instead.
            switch (getOtherReviewType()) {
                case OtherSelectionTypeAll: {
                    actType = getActivityType();
                    break;
                }
                case OtherSelectionTypeGrowth: {
                    actType = EnumSet.of(ActivityType.ActivityTypeGrowth);
                    break;
                }
                case OtherSelectionTypeMedication: {
                    actType = EnumSet.of(ActivityType.ActivityTypeMedicine);
                    break;
                }
                case OtherSelectionTypePhoto: {
                    actType = EnumSet.of(ActivityType.ActivityTypeJoy);
                    break;
                }
                case OtherSelectionTypeMilestone: {
                    actType = EnumSet.of(ActivityType.ActivityTypeMilestone);
                    break;
                }
                case OtherSelectionTypeOtherAll: {
                    actType = EnumSet.of(ActivityType.ActivityTypeOtherActivity);
                    break;
                }
                case OtherSelectionTypeOther: {
                    actType = null;
                    break;
                }
                case OtherSelectionTypeTemperature: {
                    actType = EnumSet.of(ActivityType.ActivityTypeTemperature);
                    break;
                }
                case OtherSelectionTypeVaccine: {
                    actType = EnumSet.of(ActivityType.ActivityTypeVaccine);
                    break;
                }
                default: {
                    actType = null;
                    break;
                }
            }

            if (actType != null) {
                lockUI(true);
                dbService.getAllActivityForBabyAsync(baby, actType, startTime, endTime, new DatabaseCallback() {
                    @Override
                    public void DatabaseDone(DatabaseResult result) {
                        lockUI(false);
                        if (visible == false)
                            return;

                        loadActivityListDBCallback(result);
                    }
                }, null);
            } else {
                // only other type can reach here
                if (otherTypeParam.otherActivityDescription != null) {
                    lockUI(true);
                    dbService.getOtherActivityForBabyAsync(
                            baby,
                            otherTypeParam.otherActivityDescription,
                            startTime,
                            endTime,
                            new DatabaseCallback() {
                                @Override
                                public void DatabaseDone(DatabaseResult result) {
                                    lockUI(false);
                                    if (visible == false)
                                        return;

                                    loadActivityListDBCallback(result);
                                }
                            }, null);
                } else {
                    log.error("no other type");
                }
            }
        } else {
            // Handles every non-Other type, plus Other with All and daily on, using the category
            // set and the start and end of the review day.
            lockUI(true);
            dbService.getAllActivityForBabyAsync(baby, getActivityType(), getStartTime(), getEndTime(), new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult result) {
                    lockUI(false);
                    if (visible == false)
                        return;

                    loadActivityListDBCallback(result);
                }
            }, null);
        }
    }

    private void loadActivityListDBCallback(DatabaseResult result) {
        log.entry("loadActivityListDBCallback");

        // Type, delete mode and day are set on the adapter before the items so rows are built with
        // the current settings.
        adapter.setReviewType(getReviewType());
        adapter.setDeleteMode(false);
        adapter.setReviewDay(getReviewDay());

        if (result.resultCode == 0) {
            adapter.setItemList((ArrayList<com.pelromex.babytracker_android.data_objects.Activity>)(result.resultValue));
        } else
            adapter.setItemList(new ArrayList<com.pelromex.babytracker_android.data_objects.Activity>());

        // Runs again now that hasItem is known, so the top buttons reappear when the list has
        // rows.
        enterDeleteMode(false);

        if (reviewType == ReviewType.ReviewTypeOther && getOtherReviewType() == OtherSelectionType.OtherSelectionTypeTemperature) {
            // The temperature chart is fed from the same result the list just used.
            showTemperatureChart((ArrayList<com.pelromex.babytracker_android.data_objects.Activity>)result.resultValue);
        }
    }

    private void showTemperatureChart(ArrayList<com.pelromex.babytracker_android.data_objects.Activity> list) {
        log.entry("showTemperatureChart");
        Activity act = getActivity();
        if (act == null)
            return;

        ChartBaseView chart = act.findViewById(R.id.ReviewTemperatureChart);
        BTLineChartData dataObject = new BTLineChartData();

        dataObject.dataList = new ArrayList<>();
        // Only Temperature entries become chart points; any other activity in the list is skipped.
        for (com.pelromex.babytracker_android.data_objects.Activity item : list) {
            if (item instanceof Temperature) {
                Temperature temp = (Temperature)item;
                ChartViewDataObject dataObj = new ChartViewDataObject(temp, getActivity());
                dataObject.dataList.add(dataObj);
            }
        }
        // Line colour comes from a theme attribute and line width from a dimension resource, so
        // both follow the current theme and screen.
        dataObject.lineColor = Utility.getAttributeColor(R.attr.text_others_green, getActivity());
        dataObject.lineWidth = this.getResources().getDimensionPixelSize(R.dimen.chart_line_width);
        chart.addLineChartData(dataObject);
    }

    private void showOtherBar() {
        log.entry("showOtherBar");
        Activity act = getActivity();
        if (act == null)
            return;

        ToggleButton tbDaily = act.findViewById(R.id.ReviewTBOthersDaily);
        Button bOthers = act.findViewById(R.id.ReviewBOthers);

        // Temperature labels the off state "last 24 hours", since that is the window
        // loadActivityList uses when daily is off.
        if (getOtherReviewType() != OtherSelectionType.OtherSelectionTypeTemperature) {
            tbDaily.setTextOn(getResources().getString(R.string.daily_on));
            tbDaily.setTextOff(getResources().getString(R.string.daily_off));
        } else {
            tbDaily.setTextOff(getResources().getString(R.string.last_24_hours));
            tbDaily.setTextOn(getResources().getString(R.string.daily_on));
        }

        // The toggle and the selection label are re-synced from the configuration and
        // otherTypeParam on every header redraw.
        tbDaily.setChecked(BabyTrackerApplication.getInstance().getConfiguration().isShowDailyReviewForOthers());
        bOthers.setText(getOtherSelectString());
    }

    private void adjustHead () {
        log.entry("adjustHead");

        Activity act = getActivity();
        if (act == null)
            return;

        FrameLayout fl = act.findViewById(R.id.ReviewFLOthers);
        HScrollDayPickerView dayPicker = act.findViewById(R.id.ReviewDayPicker);
        Button dateButton = act.findViewById(R.id.ReviewBDate);
        TextView titleSeperate = act.findViewById(R.id.ReviewTitleSeperate);
        ViewGroup temperatureFrame = act.findViewById(R.id.ReviewTemperatureChartBG);

        // The four non-Other types show the same header: no Others bar, day picker and date button
        // visible, and no temperature chart.
        switch (getReviewType()) {

            case ReviewTypeAll: {
                fl.setVisibility(View.GONE);
                dayPicker.setVisibility(View.VISIBLE);
                dateButton.setVisibility(View.VISIBLE);
                dateButton.setEnabled(true);
                titleSeperate.setVisibility(View.VISIBLE);
                temperatureFrame.setVisibility(View.GONE);
                break;
            }
            case ReviewTypeFeed: {
                fl.setVisibility(View.GONE);
                dayPicker.setVisibility(View.VISIBLE);
                dateButton.setVisibility(View.VISIBLE);
                dateButton.setEnabled(true);
                titleSeperate.setVisibility(View.VISIBLE);
                temperatureFrame.setVisibility(View.GONE);
                break;
            }
            case ReviewTypeSleep: {
                fl.setVisibility(View.GONE);
                dayPicker.setVisibility(View.VISIBLE);
                dateButton.setVisibility(View.VISIBLE);
                dateButton.setEnabled(true);
                titleSeperate.setVisibility(View.VISIBLE);
                temperatureFrame.setVisibility(View.GONE);
                break;
            }
            case ReviewTypeDiaper: {
                fl.setVisibility(View.GONE);
                dayPicker.setVisibility(View.VISIBLE);
                dateButton.setVisibility(View.VISIBLE);
                dateButton.setEnabled(true);
                titleSeperate.setVisibility(View.VISIBLE);
                temperatureFrame.setVisibility(View.GONE);
                break;
            }
            case ReviewTypeOther: {
                fl.setVisibility(View.VISIBLE);
                showOtherBar();

                // The day controls only show in daily mode; otherwise the Other list is not tied
                // to a day.
                if (BabyTrackerApplication.getInstance().getConfiguration().isShowDailyReviewForOthers()) {
                    // either day picker and daily showed
                    dayPicker.setVisibility(View.VISIBLE);
                    dateButton.setVisibility(View.VISIBLE);
                    dateButton.setEnabled(true);
                    titleSeperate.setVisibility(View.VISIBLE);
                } else {
                    dayPicker.setVisibility(View.GONE);
                    dateButton.setVisibility(View.GONE);
                    dateButton.setEnabled(false);
                    titleSeperate.setVisibility(View.GONE);
                }

                if (getOtherReviewType() == OtherSelectionType.OtherSelectionTypeTemperature) {
                    // Refreshed on every redraw, so the last-24-hours window moves forward each
                    // time the header is adjusted.
                    last24HoursReviewDay = BTDateTime.endOfThisHour(new Date());
                    ChartBaseView temperatureChart = act.findViewById(R.id.ReviewTemperatureChart);
                    // The English measure setting gives an axis from 92 to 106 with 7 base lines;
                    // otherwise it runs from 34 to 44 with 5.
                    if (BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishTemperatureMeasure()) {
                        temperatureChart.setMin(92);
                        temperatureChart.setMax(106);
                        temperatureChart.setBaseLineCount(7);
                    } else {
                        temperatureChart.setMin(34);
                        temperatureChart.setMax(44);
                        temperatureChart.setBaseLineCount(5);
                    }

                    // Both branches pass getReviewDay; in last-24-hours mode that returns the
                    // last24HoursReviewDay just set above.
                    if (BabyTrackerApplication.getInstance().getConfiguration().isShowDailyReviewForOthers()) {
                        temperatureChart.setPeriodType(ChartPeriodType.ChartPeriodTypeDaily);
                        temperatureChart.setReviewDay(getReviewDay());
                    } else {
                        temperatureChart.setPeriodType(ChartPeriodType.ChartPeriodTypeLast24Hours);
                        temperatureChart.setReviewDay(getReviewDay());
                    }

                    temperatureFrame.setVisibility(View.VISIBLE);
                } else {
                    temperatureFrame.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    private void reloadAllData () {
        log.entry("reloadAllData");
        // adjustHead goes first so last24HoursReviewDay is fresh before the queries read
        // getReviewDay.
        adjustHead();
        loadStatInfo();
        loadActivityList();
    }

    private void enterDeleteMode (boolean enter) {
        log.entry("enterDeleteMode");
        // The adapter is updated before the activity check, so its delete mode changes even when
        // the views cannot be reached.
        adapter.setDeleteMode(enter);

        Activity act = getActivity();
        if (act == null)
            return;

        LinearLayout topButtonBG = act.findViewById(R.id.ReivewTopButtonBG);
        // Top buttons are hidden in delete mode or when the list is empty; the delete bar shows
        // only in delete mode.
        topButtonBG.setVisibility((enter == true || adapter.hasItem() == false)?(View.GONE):(View.VISIBLE));

        LinearLayout deleteButtonBG = act.findViewById(R.id.ReviewDeleteConfirmBG);
        deleteButtonBG.setVisibility((enter == true)?(View.VISIBLE):(View.GONE));
    }

    private void onShare() {
        log.entry("onShare");
        final Activity act = getActivity();
        if (act == null)
            return;

        // Without storage permission it asks and returns right away, so this tap builds no report;
        // a later tap proceeds once permission is granted.
        if (act.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //ask for permission
            act.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            return;
        }

        ReviewReportParam param = new ReviewReportParam();
        param.baby = baby;
        param.reviewType = this.reviewType;
        // The report gets no day for Other with daily off, matching the list, which is not limited
        // to a day in that mode.
        if (reviewType != ReviewType.ReviewTypeOther)
            param.reviewDay = reviewDay;
        else {
            if (BabyTrackerApplication.getInstance().getConfiguration().isShowDailyReviewForOthers())
                param.reviewDay = reviewDay;
            else
                param.reviewDay = null;
        }
        param.otherTypeParam = otherTypeParam;
        // Stat info and rows come straight from the adapter, so the report matches what is on
        // screen.
        param.statInfo = adapter.getStatInfo();
        param.activityList = adapter.getActivityList();
        File dir = URLUtility.getDailyReportFolder(getActivity());
        // Without a report folder, an error dialog is shown and no task starts.
        if (dir == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setCancelable(true);
            builder.setMessage(getString(R.string.unexpected_error));
            builder.setTitle(R.string.Error);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }

            });
            builder.show();
            return;
        }

        // Locked here and unlocked in onReportCreated, which runs on both success and failure.
        lockUI(true);
        ReviewReportTask task = new ReviewReportTask(getActivity(), dir, new ReviewReportTask.OnReportDoneListener() {
            @Override
            public void onReportCreated(File file) {
                log.entry("onReportCreated");
                lockUI(false);
                if (file != null){
                    Uri attachmentUri;
                    // On Android N and newer a content URI from FileProvider is required; its
                    // authority string must match a provider declared in the manifest. Older
                    // versions use a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        attachmentUri = FileProvider.getUriForFile(getActivity(), "com.pelromex.babytracker_android.provider", file);
                    } else {
                        attachmentUri = Uri.fromFile(file);
                    }
                    startSendEmailIntent(attachmentUri);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(act);
                    builder.setCancelable(true);
                    builder.setMessage(getString(R.string.unexpected_error));
                    builder.setTitle(R.string.Error);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    });
                    builder.show();
                }
            }
        });
        // The report is written asynchronously; the email intent only starts from the callback.
        task.execute(param);
    }

    private void startSendEmailIntent (Uri file){
        try {
            // Sends the report as an HTML attachment with a subject and a body line stamped with
            // today's date and time.
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/html");
            email.putExtra(Intent.EXTRA_SUBJECT, "Baby Tracker Report");
            email.putExtra(
                    Intent.EXTRA_STREAM,
                    file);
            email.putExtra(
                    Intent.EXTRA_TEXT,
                    "Baby Tracker Report, created on " + BTDateTime.shortStringForDateOnly(getActivity(), new Date()) + " at " + BTDateTime.shortStringForTimeOnly(getActivity(), new Date()));
            startActivity(email);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String stacktrace = sw.toString();
            String errorMessage = e.getMessage() + "\r\n" + stacktrace;
            log.error(errorMessage);
        }
    }

    /**
     * Maps the review tab to the set of activity types used for list and stat queries; unknown
     * types fall back to all activities.
     */
    private EnumSet<ActivityType> getActivityType () {
        EnumSet<ActivityType> actType = null;

        switch (getReviewType()) {
            case ReviewTypeAll: {
                actType = ActivityType.ActivityTypeAll;
                break;
            }
            case ReviewTypeFeed: {
                actType = EnumSet.of(ActivityType.ActivityTypeFormula, ActivityType.ActivityTypeNursing, ActivityType.ActivityTypeOtherFeed, ActivityType.ActivityTypePumped, ActivityType.ActivityTypePump);
                break;
            }
            case ReviewTypeSleep: {
                actType = EnumSet.of(ActivityType.ActivityTypeSleep);
                break;
            }
            case ReviewTypeDiaper: {
                // Only the base Diaper type is queried here, even though item clicks also handle
                // the Mixed, Pee and Poo variants.
                actType = EnumSet.of(ActivityType.ActivityTypeDiaper);
                break;
            }
            case ReviewTypeOther: {
                actType = EnumSet.of(ActivityType.ActivityTypeMilestone, ActivityType.ActivityTypeGrowth, ActivityType.ActivityTypeOtherActivity, ActivityType.ActivityTypeJoy, ActivityType.ActivityTypeTemperature, ActivityType.ActivityTypeMedicine, ActivityType.ActivityTypeVaccine);
                break;
            }
            default: {
                actType = ActivityType.ActivityTypeAll;
                break;
            }
        }

        return actType;
    }

    /**
     * A null review day (for example last24HoursReviewDay before adjustHead has set it) widens the
     * start to epoch.
     */
    private Date getStartTime () {
        if (getReviewDay() != null) {
            return BTDateTime.startTimeOfTheDay(getReviewDay());
        } else {
            return new Date(0);
        }
    }

    /**
     * Likewise, a null day widens the end to the largest Date.
     */
    private Date getEndTime () {
        if (getReviewDay() != null) {
            return BTDateTime.endTimeofTheDay(getReviewDay());
        } else {
            return new Date(Long.MAX_VALUE);
        }
    }

    /**
     * Lazily defaults to All, so callers never see null.
     */
    public ReviewType getReviewType () {
        if (reviewType == null)
            reviewType = ReviewType.ReviewTypeAll;

        return reviewType;
    }

    public void setReviewType(ReviewType type) {
        log.entry("setReviewType");
        // Choosing the current type again does nothing, so tapping the active tab does not reload.
        if (type != reviewType) {
            reviewType = type;
            // The list is cleared first so the old type's rows do not show while the async reload
            // runs.
            adapter.setItemList(new ArrayList<com.pelromex.babytracker_android.data_objects.Activity>());
            adapter.setReviewType(type);
            enterDeleteMode(false);
            reloadAllData();
        }
    }

    public Date getReviewDay () {
        // Lazily defaults to the current time, so the first review shows today.
        if (reviewDay == null)
            reviewDay = new Date();

        // In Other/Temperature mode with daily off, the anchor for the last-24-hours window is
        // returned instead of the picked day.
        if (getReviewType() == ReviewType.ReviewTypeOther &&
                getOtherReviewType() == OtherSelectionType.OtherSelectionTypeTemperature &&
                !BabyTrackerApplication.getInstance().getConfiguration().isShowDailyReviewForOthers()) {
            return last24HoursReviewDay;
        } else
            return reviewDay;
    }

    public void setReviewDay (Date day, boolean updatePicker) {
        log.entry("setReviewDay");
        Activity act = getActivity();
        if (act == null)
            return;

        // Compares against the raw field, and a date on the same calendar day is ignored, so
        // picking another time on the shown day does not reload.
        if (BTDateTime.isSameDay(day, reviewDay) == false) {
            reviewDay = day;
            showReviewDay();
            if (updatePicker) {
                HScrollDayPickerView dayPicker = act.findViewById(R.id.ReviewDayPicker);
                dayPicker.setSelectedDay(day);
            }
            enterDeleteMode(false);
            reloadAllData();
        }
    }

    public OtherSelectionType getOtherReviewType() {
        // A null selection becomes All, so the switches in this class always get a value.
        if (otherTypeParam.otherSelectionType == null)
            otherTypeParam.otherSelectionType = OtherSelectionType.OtherSelectionTypeAll;

        return otherTypeParam.otherSelectionType;
    }

    /**
     * Only stores the selection; nothing reloads here, so the header and list catch up on the next
     * adjustHead and load, such as the one onResume starts.
     */
    public void setOtherReviewType(OtherSelectionType type) {
        otherTypeParam.otherSelectionType = type;
    }

    private String getOtherSelectString() {
        // Selections with no case below, and Other without a description, give an empty label.
        String result = "";
        switch (getOtherReviewType()) {
            case OtherSelectionTypeAll: {
                result = getString(R.string.All);
                break;
            }
            case OtherSelectionTypeGrowth: {
                result = getString(R.string.Growth);
                break;
            }
            case OtherSelectionTypeMedication: {
                result = getString(R.string.medication);
                break;
            }
            case OtherSelectionTypeMilestone: {
                result = getString(R.string.Milestone);
                break;
            }
            case OtherSelectionTypeOther: {
                if (otherTypeParam.otherActivityDescription != null)
                    result = otherTypeParam.otherActivityDescription.getName(getActivity());
                else
                    result = "";
                break;
            }
            case OtherSelectionTypePhoto: {
                result = getString(R.string.Joy);
                break;
            }
            case OtherSelectionTypeOtherAll: {
                result = getString(R.string.all_others_2c586d9816ad40df813e4eb55d862fec);
                break;
            }
            case OtherSelectionTypeTemperature: {
                result = getString(R.string.Temperature);
                break;
            }
            case OtherSelectionTypeVaccine: {
                result = getString(R.string.vaccine);
                break;
            }
        }

        return result;
    }

    private void lockUI(boolean lock) {
        try {
            // The host cast and call are wrapped so a missing or non-MainActions activity is
            // logged instead of crashing an async callback.
            MainActions mainActivity = (MainActions)getActivity();
            mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, Boolean.valueOf(lock));
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String stacktrace = sw.toString();
            String errorMessage = e.getMessage() + "\r\n" + stacktrace;
            log.error(errorMessage);
        }
    }

}
