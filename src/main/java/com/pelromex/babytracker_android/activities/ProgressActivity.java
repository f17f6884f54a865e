/*
 * Shows a progress summary for one baby: a swipeable banner of recent entries above feed, diaper,
 * sleep and pump cards, each opening a filtered review when tapped. onCreate takes the baby from
 * the host activity, onCreateView inflates the layout, caches every view and wires the title and
 * card handlers, and onResume binds to BTDatabaseService. When the binding connects, the UI is
 * locked, progress data is requested asynchronously, and the callback unlocks the UI and fills the
 * cards through showDate. onPause unbinds again, so each resume/pause pair binds once and unbinds
 * once. All navigation and UI locking go through the host activity's MainActions interface, which
 * the host must implement along with FragmentParamInterface.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ProgressData;
import com.pelromex.babytracker_android.data_objects.VolumeMeasure;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Fragment that also acts as its own ServiceConnection, so the same instance is passed to
 * bindService and unbindService and receives the connect and disconnect callbacks.
 */
public class ProgressActivity extends Fragment implements ServiceConnection {
    /**
     * Shared by every instance; entry() marks lifecycle and callback steps, and error() records
     * failures caught in lockUI.
     */
    static final XLogger log = XLoggerFactory.getXLogger(ProgressActivity.class);

    /**
     * Assigned in onCreateView and used in onResume, which relies on the view having been created
     * first.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Holds the bound database service only between onServiceConnected and onPause or
     * onServiceDisconnected, and is null outside that window.
     */
    private BTDatabaseService dbService = null;

    /**
     * Supplied by the host in onCreate; it can stay null, and it is passed unchanged to the data
     * query and to every navigation call.
     */
    private Baby baby = null;

    /**
     * True only between onResume and onPause.
     */
    protected boolean visible = false;

    /**
     * Shows either the generic progress title or the baby's possibly shortened name.
     */
    private TextView progressTitleName;

    /**
     * Banner views: a pager of recent entries, a row of page dots, and a label shown instead when
     * there is nothing to page through.
     */
    private FrameLayout progressBannerCard;
    private ViewPager progressBannerViewPager;
    private LinearLayout progressBannerDots;
    private TextView progressBannerEmpty;

    /**
     * Feed card views; each sub-row (nursing, expressed, formula) is a LinearLayout that showDate
     * hides when its data is absent.
     */
    private FrameLayout progressFeedCard;
    private TextView progressFeedCardBGIcon;
    private LinearLayout progressFeedCardDetails;
    private LinearLayout progressFeedCardFeed;
    private TextView progressFeedCardFeedCountIcon;
    private TextView progressFeedCardFeedCountTitle;
    private TextView progressFeedCardFeedCountNum;
    private TextView progressFeedCardFeedCountUnit;
    private LinearLayout progressFeedCardNursing;
    private TextView progressFeedCardNursingIcon;
    private TextView progressFeedCardNursingTitle;
    private TextView progressFeedCardNursingNum;
    private TextView progressFeedCardNursingUnit;
    private LinearLayout progressFeedCardExpressed;
    private TextView progressFeedCardExpressedIcon;
    private TextView progressFeedCardExpressedTitle;
    private TextView progressFeedCardExpressedNum;
    private TextView progressFeedCardExpressedUnit;
    private LinearLayout progressFeedCardFormula;
    private TextView progressFeedCardFormulaIcon;
    private TextView progressFeedCardFormulaTitle;
    private TextView progressFeedCardFormulaNum;
    private TextView progressFeedCardFormulaUnit;

    /**
     * Outer row holding the diaper and sleep cards side by side, so it can be hidden as one when
     * both are missing.
     */
    private LinearLayout progressDiaperSleepCard;
    private FrameLayout progressDiaperCard;
    private TextView progressDiaperCardBGIcon;
    private LinearLayout progressDiaperCardDiaper;
    private TextView progressDiaperCardIcon;
    private TextView progressDiaperCardTitle;
    private TextView progressDiaperCardNum;
    private TextView progressDiaperCardUnit;
    private FrameLayout progressSleepCard;
    private TextView progressSleepCardBGIcon;
    private LinearLayout progressSleepCardSleep;
    private LinearLayout progressSleepCardDetails;
    private TextView progressSleepCardIcon;
    private TextView progressSleepCardTitle;
    private TextView progressSleepCardNum;
    private TextView progressSleepCardUnit;
    private TextView progressSleepCardHoursIcon;
    private TextView progressSleepCardHoursTitle;
    private TextView progressSleepCardHoursNum;
    private TextView progressSleepCardHoursUnit;

    /**
     * Pump card views, grouped into count, duration and amount sub-groups.
     */
    private FrameLayout progressPumpCard;
    private TextView progressPumpCardBGIcon;
    private LinearLayout progressPumpCardContent;
    private LinearLayout progressPumpCardTimesGroup;
    private TextView progressPumpCardIcon;
    private TextView progressPumpCardTitle;
    private TextView progressPumpCount;
    private TextView progressPumpTimesUnit;
    private LinearLayout progressPumpCardHoursGroup;
    private TextView progressPumpHours;
    private TextView progressPumpHoursUnit;
    private LinearLayout progressPumpCardAmountGroup;
    private TextView progressPumpAmount;
    private TextView progressPumpUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The cast throws ClassCastException if the host activity does not implement
            // FragmentParamInterface.
            this.baby = (Baby) ((FragmentParamInterface) activity).getFragmentParam();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");
        final View ret = inflater.inflate(R.layout.activity_progress, container, false);

        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(ret.getContext());

        this.progressTitleName = (TextView) ret.findViewById(R.id.progress_title_name);
        // Title buttons forward straight to the host through onHome, onReview and onChart.
        ret.findViewById(R.id.progress_title_home).setOnClickListener((v) -> { onHome(); });
        ret.findViewById(R.id.progress_title_review).setOnClickListener((v) -> { onReview(); });
        ret.findViewById(R.id.progress_title_chart).setOnClickListener((v) -> { onChart(); });
        String text;
        Activity activity = getActivity();
        // The generic title is used when the fragment is detached, when the configuration reports
        // a single baby, or when the baby or its name is missing or empty.
        if (activity == null
                || !SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().isHasMultipleBaby()
                || baby == null || baby.getName() == null || baby.getName().length() <= 0) {
            text = getString(R.string.Progress);
        }
        else {
            // Names shorter than 30 characters are shown unchanged; longer ones keep 27 characters
            // plus "...", so a 35-character name becomes 30 characters, and a name of exactly 30
            // is cut the same way.
            int maxNameLength = 30;
            if (baby.getName().length() < maxNameLength) {
                text = baby.getName();
            }
            else {
                text = baby.getName().substring(0, maxNameLength - 3) + "...";
            }
        }
        progressTitleName.setText(text);

        progressBannerCard = (FrameLayout) ret.findViewById(R.id.progressBannerCard);
        progressBannerViewPager = (ViewPager) ret.findViewById(R.id.progressBannerViewPager);
        progressBannerDots = (LinearLayout) ret.findViewById(R.id.progressBannerDots);
        progressBannerEmpty = (TextView) ret.findViewById(R.id.progressBannerEmpty);
        // Heights are only known after the first layout pass, so the banner size is checked from a
        // one-shot global layout listener.
        ret.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Remove the listener to avoid being called multiple times
                ret.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Only adjust while the fragment is attached
                if (isAdded()) {
                    // Get screen height
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    // Example: a 2000-pixel-high screen gives maxHeight 1000, so a banner measured
                    // at 1200 is capped at 1000 while one at 900 is left alone.
                    int screenHeight = displayMetrics.heightPixels;
                    // Calculate half of the screen height
                    int maxHeight = screenHeight / 2;
                    // Check if the view's height is greater than the half the screen
                    if (progressBannerCard.getHeight() > maxHeight) {
                        // Modify the layout parameters to set the height
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressBannerCard.getLayoutParams();
                        // The weight must be cleared, or the LinearLayout parent would ignore the
                        // fixed height and keep sharing out spare space by weight; the cast
                        // assumes the banner's parent is a LinearLayout.
                        params.weight = 0.0f;
                        params.height = maxHeight;
                        progressBannerCard.setLayoutParams(params);
                    }
                }
            }
        });

        // Every card child is cached here so showDate and the color setters can update them
        // without repeated lookups.
        progressFeedCard = (FrameLayout) ret.findViewById(R.id.progressFeedCard);
        progressFeedCardBGIcon = (TextView) ret.findViewById(R.id.progressFeedCardBGIcon);
        progressFeedCardDetails = (LinearLayout) ret.findViewById(R.id.progressFeedCardDetails);
        progressFeedCardFeed = (LinearLayout) ret.findViewById(R.id.progressFeedCardFeed);
        progressFeedCardFeedCountIcon = (TextView) ret.findViewById(R.id.progressFeedCardFeedCountIcon);
        progressFeedCardFeedCountTitle = (TextView) ret.findViewById(R.id.progressFeedCardFeedCountTitle);
        progressFeedCardFeedCountNum = (TextView) ret.findViewById(R.id.progressFeedCardFeedCountNum);
        progressFeedCardFeedCountUnit = (TextView) ret.findViewById(R.id.progressFeedCardFeedCountUnit);
        progressFeedCardNursing = (LinearLayout) ret.findViewById(R.id.progressFeedCardNursing);
        progressFeedCardNursingIcon = (TextView) ret.findViewById(R.id.progressFeedCardNursingIcon);
        progressFeedCardNursingTitle = (TextView) ret.findViewById(R.id.progressFeedCardNursingTitle);
        progressFeedCardNursingNum = (TextView) ret.findViewById(R.id.progressFeedCardNursingNum);
        progressFeedCardNursingUnit = (TextView) ret.findViewById(R.id.progressFeedCardNursingUnit);
        progressFeedCardExpressed = (LinearLayout) ret.findViewById(R.id.progressFeedCardExpressed);
        progressFeedCardExpressedIcon = (TextView) ret.findViewById(R.id.progressFeedCardExpressedIcon);
        progressFeedCardExpressedTitle = (TextView) ret.findViewById(R.id.progressFeedCardExpressedTitle);
        progressFeedCardExpressedNum = (TextView) ret.findViewById(R.id.progressFeedCardExpressedNum);
        progressFeedCardExpressedUnit = (TextView) ret.findViewById(R.id.progressFeedCardExpressedUnit);
        progressFeedCardFormula = (LinearLayout) ret.findViewById(R.id.progressFeedCardFormula);
        progressFeedCardFormulaIcon = (TextView) ret.findViewById(R.id.progressFeedCardFormulaIcon);
        progressFeedCardFormulaTitle = (TextView) ret.findViewById(R.id.progressFeedCardFormulaTitle);
        progressFeedCardFormulaNum = (TextView) ret.findViewById(R.id.progressFeedCardFormulaNum);
        progressFeedCardFormulaUnit = (TextView) ret.findViewById(R.id.progressFeedCardFormulaUnit);

        progressDiaperSleepCard = (LinearLayout) ret.findViewById(R.id.progressDiaperSleepCard);
        progressDiaperCard = (FrameLayout) ret.findViewById(R.id.progressDiaperCard);
        progressDiaperCardBGIcon = (TextView) ret.findViewById(R.id.progressDiaperCardBGIcon);
        progressDiaperCardDiaper = (LinearLayout) ret.findViewById(R.id.progressDiaperCardDiaper);
        progressDiaperCardIcon = (TextView) ret.findViewById(R.id.progressDiaperCardIcon);
        progressDiaperCardTitle = (TextView) ret.findViewById(R.id.progressDiaperCardTitle);
        progressDiaperCardNum = (TextView) ret.findViewById(R.id.progressDiaperCardNum);
        progressDiaperCardUnit = (TextView) ret.findViewById(R.id.progressDiaperCardUnit);
        progressSleepCard = (FrameLayout) ret.findViewById(R.id.progressSleepCard);
        progressSleepCardBGIcon = (TextView) ret.findViewById(R.id.progressSleepCardBGIcon);
        progressSleepCardSleep = (LinearLayout) ret.findViewById(R.id.progressSleepCardSleep);
        progressSleepCardDetails = (LinearLayout) ret.findViewById(R.id.progressSleepCardDetails);
        progressSleepCardIcon = (TextView) ret.findViewById(R.id.progressSleepCardIcon);
        progressSleepCardTitle = (TextView) ret.findViewById(R.id.progressSleepCardTitle);
        progressSleepCardNum = (TextView) ret.findViewById(R.id.progressSleepCardNum);
        progressSleepCardUnit = (TextView) ret.findViewById(R.id.progressSleepCardUnit);
        progressSleepCardHoursIcon = (TextView) ret.findViewById(R.id.progressSleepCardHoursIcon);
        progressSleepCardHoursTitle = (TextView) ret.findViewById(R.id.progressSleepCardHoursTitle);
        progressSleepCardHoursNum = (TextView) ret.findViewById(R.id.progressSleepCardHoursNum);
        progressSleepCardHoursUnit = (TextView) ret.findViewById(R.id.progressSleepCardHoursUnit);

        progressPumpCard = (FrameLayout) ret.findViewById(R.id.progressPumpCard);
        progressPumpCardBGIcon = (TextView) ret.findViewById(R.id.progressPumpCardBGIcon);
        progressPumpCardContent = (LinearLayout) ret.findViewById(R.id.progressPumpCardContent);
        progressPumpCardTimesGroup = (LinearLayout) ret.findViewById(R.id.progressPumpCardTimesGroup);
        progressPumpCardIcon = (TextView) ret.findViewById(R.id.progressPumpCardIcon);
        progressPumpCardTitle = (TextView) ret.findViewById(R.id.progressPumpCardTitle);
        progressPumpCount = (TextView) ret.findViewById(R.id.progressPumpCount);
        progressPumpTimesUnit = (TextView) ret.findViewById(R.id.progressPumpTimesUnit);
        progressPumpCardHoursGroup = (LinearLayout) ret.findViewById(R.id.progressPumpCardHoursGroup);
        progressPumpHours = (TextView) ret.findViewById(R.id.progressPumpHours);
        progressPumpHoursUnit = (TextView) ret.findViewById(R.id.progressPumpHoursUnit);
        progressPumpCardAmountGroup = (LinearLayout) ret.findViewById(R.id.progressPumpCardAmountGroup);
        progressPumpAmount = (TextView) ret.findViewById(R.id.progressPumpAmount);
        progressPumpUnit = (TextView) ret.findViewById(R.id.progressPumpUnit);

        // Must run after the card fields are assigned, since it attaches listeners to them.
        setupCardButtons();

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();

        log.entry("onResume");
        // Log the screen view
        Bundle bundle = new Bundle();
        // Sent on every resume, so returning to this screen logs another screen view.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Progress");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        Activity activity = getActivity();
        // Without a host there is nothing to notify or bind through, so visible stays false and no
        // data is loaded.
        if (activity == null)
            return;

        ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);

        // Set before binding, so it is already true when the connection callback arrives.
        visible = true;

        // Cleared so no stale service from an earlier binding is used before onServiceConnected
        // supplies the new one.
        dbService = null;
        // BIND_AUTO_CREATE starts the service if needed; the connection is delivered later through
        // onServiceConnected on this same instance.
        activity.bindService(
                new Intent(activity, BTDatabaseService.class),
                this,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        log.entry("onPause");
        visible = false;

        Activity activity = getActivity();
        if (activity != null) {
            // Uses the same ServiceConnection instance that was bound in onResume.
            activity.unbindService(this);
            dbService = null;
        }
        super.onPause();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        log.entry("onServiceConnected");
        BTDatabaseService.DatabaseBinder binder = (BTDatabaseService.DatabaseBinder) iBinder;
        this.dbService = binder.getService();

        // Keeps the user from acting while the query runs; the lock is released inside the
        // callback.
        lockUI(true);

        // The final null is the third argument of the async query, passed as is.
        this.dbService.getProgressDataForBabyAsync(baby, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                // If the fragment was removed before the result arrived, both the unlock and the
                // view updates are skipped, since the views and host may be gone.
                if (isAdded()) {
                    lockUI(false);
                    // Only result code 0 is rendered; any other code leaves the screen as it was
                    // after the UI is unlocked.
                    switch (result.resultCode) {
                        case 0:
                            ProgressData data = (ProgressData)result.resultValue;
                            showDate(data);
                            break;
                    }
                }
            }
        }, null);

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        log.entry("onServiceDisconnected");
        this.dbService = null;
    }

    /**
     * Converts density-independent pixels to pixels; at density 2.0, 10 dp becomes 20 px, and
     * negative input stays negative.
     */
    private float pixelFromDps(float dps) {
        return dps * getResources().getDisplayMetrics().density;
    }

    /**
     * Fills the banner pager from data.lastList and builds one dot per page, with the dot for the
     * current page in the theme color.
     */
    private void setupBanner(ProgressData data) {
        // A null or empty list clears the adapter and the dots and shows the empty label instead.
        if (data.lastList == null || data.lastList.isEmpty()) {
            progressBannerViewPager.setAdapter(null);
            progressBannerDots.removeAllViews();
            progressBannerEmpty.setVisibility(View.VISIBLE);
            return;
        }
        progressBannerEmpty.setVisibility(View.GONE);
        // Tapping a banner page opens the unfiltered review through onBannerTapped.
        ProgressBannerAdapter adapter = new ProgressBannerAdapter(getContext(), data.lastList);
        adapter.setTapListener(this::onBannerTapped);
        progressBannerViewPager.setAdapter(adapter);

        // Old dots are removed first so a reload does not add a second row.
        progressBannerDots.removeAllViews();
        int dotsCount = data.lastList.size();
        TextView[] dots = new TextView[dotsCount];

        // Reads the theme's color attribute, falling back to dark gray if it is not set; the
        // TypedArray is recycled once the value has been copied.
        TypedArray a = requireContext().obtainStyledAttributes(new int[]{ R.attr.theme_color });
        int themeColor = a.getColor(0, Color.DKGRAY);
        a.recycle();

        // A negative bottom margin of 10 dp, for example -20 px at density 2.0, pulls the dot row
        // down past its container's bottom edge.
        int botMargin = (int) pixelFromDps(-10.0f);
        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new TextView(getContext());
            dots[i].setText("•"); // Unicode bullet
            dots[i].setTextSize(32);
            // The pager starts on page 0, so only the first dot starts highlighted.
            dots[i].setTextColor(i == 0 ? themeColor : Color.LTGRAY);
            dots[i].setIncludeFontPadding(false);
            dots[i].setPadding(0, 0, 0, 0);
            progressBannerDots.addView(dots[i]);
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) progressBannerDots.getLayoutParams();
        lp.bottomMargin = botMargin;
        progressBannerDots.setLayoutParams(lp);

        // Keeps the dots in step with swipes by recoloring every dot whenever a page is selected;
        // the scroll callbacks are not needed.
        progressBannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setTextColor(i == position ? themeColor : Color.LTGRAY);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Renders loaded progress data: each card and sub-row is shown when its part of data is
     * non-null and hidden otherwise, and the banner height is then set from how many cards remain.
     */
    private void showDate(ProgressData data) {
        log.entry("showDate");

        setupBanner(data);
        if (data.feed != null) {
            progressFeedCard.setVisibility(View.VISIBLE);
            // %d uses the default locale, so digits follow the device's number format.
            progressFeedCardFeedCountNum.setText(String.format("%d", data.feed.count));
            if (data.feed.nursing != null) {
                progressFeedCardNursing.setVisibility(View.VISIBLE);
                // Integer division truncates: a stored value of 150 is shown as 2, and anything
                // under 60 is shown as 0.
                int minutes = data.feed.nursing.minutes / 60;
                progressFeedCardNursingNum.setText(String.format("%d", minutes));
            }
            else {
                progressFeedCardNursing.setVisibility(View.GONE);
            }
            if (data.feed.expressed != null) {
                progressFeedCardExpressed.setVisibility(View.VISIBLE);
                progressFeedCardExpressedNum.setText(VolumeMeasure.valueStringForProgress(getContext(), data.feed.expressed.amount));
                progressFeedCardExpressedUnit.setText(VolumeMeasure.unitForProgress(getContext(), data.feed.expressed.amount));
            }
            else {
                progressFeedCardExpressed.setVisibility(View.GONE);
            }
            if (data.feed.formula != null) {
                progressFeedCardFormula.setVisibility(View.VISIBLE);
                progressFeedCardFormulaNum.setText(VolumeMeasure.valueStringForProgress(getContext(), data.feed.formula.amount));
                progressFeedCardFormulaUnit.setText(VolumeMeasure.unitForProgress(getContext(), data.feed.formula.amount));
            }
            else {
                progressFeedCardFormula.setVisibility(View.GONE);
            }
        }
        else {
            progressFeedCard.setVisibility(View.GONE);
        }
        // The shared row stays visible if either card has data, and each card inside it is then
        // shown or hidden separately.
        if (data.diaper != null || data.sleep != null) {
            progressDiaperSleepCard.setVisibility(View.VISIBLE);
            if (data.diaper != null) {
                progressDiaperCard.setVisibility(View.VISIBLE);
                progressDiaperCardNum.setText(String.format("%d", data.diaper.count));
            }
            else {
                progressDiaperCard.setVisibility(View.GONE);
            }
            if (data.sleep != null) {
                progressSleepCard.setVisibility(View.VISIBLE);
                progressSleepCardNum.setText(String.format("%d", data.sleep.count));
                // Same truncating division by 60 as the nursing value.
                int minutes = data.sleep.minutes / 60;
                progressSleepCardHoursNum.setText(String.format("%d", minutes));
            }
            else {
                progressSleepCard.setVisibility(View.GONE);
            }
        }
        else {
            progressDiaperSleepCard.setVisibility(View.GONE);
        }
        if (data.pump != null) {
            progressPumpCard.setVisibility(View.VISIBLE);
            progressPumpCount.setText(String.format("%d", data.pump.count));
            // Same truncating division by 60; the amount and its unit are both formatted by
            // VolumeMeasure from the same value.
            int minutes = data.pump.minutes / 60;
            progressPumpHours.setText(String.format("%d", minutes));
            progressPumpAmount.setText(VolumeMeasure.valueStringForProgress(getContext(), data.pump.amount));
            progressPumpUnit.setText(VolumeMeasure.unitForProgress(getContext(), data.pump.amount));
        }
        else {
            progressPumpCard.setVisibility(View.GONE);
        }
        // Read back from the visibilities just set, so it is true only when feed, diaper/sleep and
        // pump data are all null.
        boolean noCards = progressFeedCard.getVisibility() == View.GONE &&
                progressDiaperSleepCard.getVisibility() == View.GONE &&
                progressPumpCard.getVisibility() == View.GONE;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) progressBannerCard.getLayoutParams();
        // With no cards, the banner gets a fixed third of the screen: a 1800-pixel-high screen
        // gives 600 pixels, and the weight is cleared so that height applies.
        if (noCards) {
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            int newHeight = screenHeight / 3;
            lp.weight = 0;
            lp.height = newHeight;
        }
        else {
            // With cards present, a height of 0 and a weight of 1 make the banner take whatever
            // vertical space the cards leave in the LinearLayout parent.
            lp.weight = 1;
            lp.height = 0;
        }
        progressBannerCard.setLayoutParams(lp);
    }

    /**
     * Gives each card press feedback by recoloring its text while touched, and a tap action on
     * release.
     */
    private void setupCardButtons() {
        progressFeedCard.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                // Returning true on ACTION_DOWN claims the gesture, so the card also receives the
                // matching ACTION_UP or ACTION_CANCEL.
                case MotionEvent.ACTION_DOWN:
                    setFeedColor(true);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    setFeedColor(false);
                    return true;
                // A release restores the colors and then navigates; a cancel only restores the
                // colors.
                case MotionEvent.ACTION_UP:
                    setFeedColor(false);
                    onFeedTapped();
                    return true;
            }
            // Other actions, such as moves, are not consumed by this listener.
            return false;
        });
        progressDiaperCard.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setDiaperColor(true);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    setDiaperColor(false);
                    return true;
                case MotionEvent.ACTION_UP:
                    setDiaperColor(false);
                    onDiaperTapped();
                    return true;
            }
            return false;
        });
        progressSleepCard.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setSleepColor(true);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    setSleepColor(false);
                    return true;
                case MotionEvent.ACTION_UP:
                    setSleepColor(false);
                    onSleepTapped();
                    return true;
            }
            return false;
        });
        progressPumpCard.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setPumpColor(true);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    setPumpColor(false);
                    return true;
                case MotionEvent.ACTION_UP:
                    setPumpColor(false);
                    onPumpTapped();
                    return true;
            }
            return false;
        });
    }

    /**
     * While pressed (highlighted true) the feed card text turns light gray, and on release it goes
     * back to white.
     */
    private void setFeedColor(boolean highlighted) {
        int colorHighlighted = Color.WHITE;
        int colorNormal = Color.LTGRAY;
        // The colors are picked by the flag as written: true selects colorNormal (light gray) and
        // false selects colorHighlighted (white).
        int color = highlighted ? colorNormal : colorHighlighted;

        progressFeedCardBGIcon.setTextColor(color);
        progressFeedCardFeedCountIcon.setTextColor(color);
        progressFeedCardFeedCountTitle.setTextColor(color);
        progressFeedCardFeedCountNum.setTextColor(color);
        progressFeedCardFeedCountUnit.setTextColor(color);
        progressFeedCardNursingIcon.setTextColor(color);
        progressFeedCardNursingTitle.setTextColor(color);
        progressFeedCardNursingNum.setTextColor(color);
        progressFeedCardNursingUnit.setTextColor(color);
        progressFeedCardExpressedIcon.setTextColor(color);
        progressFeedCardExpressedTitle.setTextColor(color);
        progressFeedCardExpressedNum.setTextColor(color);
        progressFeedCardExpressedUnit.setTextColor(color);
        progressFeedCardFormulaIcon.setTextColor(color);
        progressFeedCardFormulaTitle.setTextColor(color);
        progressFeedCardFormulaNum.setTextColor(color);
        progressFeedCardFormulaUnit.setTextColor(color);
    }
    /**
     * Same pressed and released color mapping as setFeedColor, applied to the diaper card's text
     * views.
     */
    private void setDiaperColor(boolean highlighted) {
        int colorHighlighted = Color.WHITE;
        int colorNormal = Color.LTGRAY;
        int color = highlighted ? colorNormal : colorHighlighted;

        progressDiaperCardBGIcon.setTextColor(color);
        progressDiaperCardIcon.setTextColor(color);
        progressDiaperCardTitle.setTextColor(color);
        progressDiaperCardNum.setTextColor(color);
        progressDiaperCardUnit.setTextColor(color);
    }
    /**
     * Same color mapping, applied to the sleep card's background icon, count row and hours number
     * and unit.
     */
    private void setSleepColor(boolean highlighted) {
        int colorHighlighted = Color.WHITE;
        int colorNormal = Color.LTGRAY;
        int color = highlighted ? colorNormal : colorHighlighted;

        progressSleepCardBGIcon.setTextColor(color);
        progressSleepCardIcon.setTextColor(color);
        progressSleepCardTitle.setTextColor(color);
        progressSleepCardNum.setTextColor(color);
        progressSleepCardUnit.setTextColor(color);
        progressSleepCardHoursNum.setTextColor(color);
        progressSleepCardHoursUnit.setTextColor(color);
    }
    /**
     * Same color mapping, applied to each text view in the pump card's count, hours and amount
     * groups.
     */
    private void setPumpColor(boolean highlighted) {
        int colorHighlighted = Color.WHITE;
        int colorNormal = Color.LTGRAY;
        int color = highlighted ? colorNormal : colorHighlighted;

        progressPumpCardBGIcon.setTextColor(color);
        progressPumpCardIcon.setTextColor(color);
        progressPumpCardTitle.setTextColor(color);
        progressPumpCount.setTextColor(color);
        progressPumpTimesUnit.setTextColor(color);
        progressPumpHours.setTextColor(color);
        progressPumpHoursUnit.setTextColor(color);
        progressPumpAmount.setTextColor(color);
        progressPumpUnit.setTextColor(color);
    }

    /**
     * The banner opens the review with no filter; each card handler below passes its own category.
     */
    private void onBannerTapped() {
        navigateToReview(ProgressReviewFragment.FilterType.ALL);
    }

    private void onFeedTapped() {
        navigateToReview(ProgressReviewFragment.FilterType.FEED);
    }

    private void onDiaperTapped() {
        navigateToReview(ProgressReviewFragment.FilterType.DIAPER);
    }

    private void onSleepTapped() {
        navigateToReview(ProgressReviewFragment.FilterType.SLEEP);
    }

    private void onPumpTapped() {
        navigateToReview(ProgressReviewFragment.FilterType.PUMP);
    }

    /**
     * Asks the host to open the progress review, passing an array of the baby and the filter;
     * nothing happens if the fragment is detached.
     */
    private void navigateToReview(ProgressReviewFragment.FilterType filter) {
        MainActions mainActions = (MainActions)getActivity();
        if (mainActions != null) {
            // The order matters: baby first, then filter, as one Object array.
            Object[] params = new Object[] { baby, filter };
            mainActions.onMainActions(MainActions.MainActionsType.MainActionsTypeProgressReview, params);
        }
    }

    /**
     * onHome, onReview and onChart each pass only the baby, with a different action type, and do
     * nothing when detached.
     */
    private void onHome() {
        MainActions mainActions = (MainActions)getActivity();
        if (mainActions != null) {
            mainActions.onMainActions(MainActions.MainActionsType.MainActionsTypeProgress2Home, baby);
        }
    }

    private void onReview() {
        MainActions mainActions = (MainActions)getActivity();
        if (mainActions != null) {
            mainActions.onMainActions(MainActions.MainActionsType.MainActionsTypeProgress2Review, baby);
        }
    }

    private void onChart() {
        MainActions mainActions = (MainActions)getActivity();
        if (mainActions != null) {
            mainActions.onMainActions(MainActions.MainActionsType.MainActionsTypeProgress2Chart, baby);
        }
    }

    /**
     * Asks the host to lock or unlock its UI; any failure, such as a missing host or one that does
     * not implement MainActions, is logged rather than thrown.
     */
    protected void lockUI(boolean lock) {
        try {
            ((MainActions) getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, lock);
        }
        catch (Exception ex) {
            // Builds a single log message from the exception message, a CR LF line break and the
            // full stack trace.
            final StringWriter result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            ex.printStackTrace(printWriter);
            String stackTrace = result.toString();
            String message = ex.getMessage() + "\r\n" + stackTrace;
            log.error(message);
        }
    }
}
