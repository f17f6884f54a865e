/*
 * Shows a baby's statistics charts as a fragment: the user picks a chart category, a period and a
 * review day, and can export the visible chart as a PDF report. The fragment binds to
 * BTDatabaseService in onResume, and data loads only once onServiceConnected supplies the service.
 * Every reload path (type, period, date, swipe) goes through getCurrentChartView, which builds or
 * reuses one ChartViewBase4 inside chartContent before calling its loadData. Review day and period
 * type live in the configuration from SingletoneHolder, with local fields as fallbacks. Chart
 * pages report back through a listener that locks the UI, changes period on swipes and opens host
 * editors or other activities.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.component.BTDayPicker;
import com.pelromex.babytracker_android.component.ChartViewAllPage4;
import com.pelromex.babytracker_android.component.ChartViewBase4;
import com.pelromex.babytracker_android.component.ChartViewDiaperPage4;
import com.pelromex.babytracker_android.component.ChartViewFeed4;
import com.pelromex.babytracker_android.component.ChartViewOthers4;
import com.pelromex.babytracker_android.component.ChartViewPumpPage4;
import com.pelromex.babytracker_android.component.ChartViewSleepPage4;
import com.pelromex.babytracker_android.component.DatePickerCallbackInterface;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ChartAllStats;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartDiaperStats;
import com.pelromex.babytracker_android.data_objects.ChartFormulaStats;
import com.pelromex.babytracker_android.data_objects.ChartGrowthStats4;
import com.pelromex.babytracker_android.data_objects.ChartMedicationStatsItem4;
import com.pelromex.babytracker_android.data_objects.ChartNursingStats;
import com.pelromex.babytracker_android.data_objects.ChartOtherActivityStatsItem4;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartPumpingStats4;
import com.pelromex.babytracker_android.data_objects.ChartSleepStats4;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.ChartSupplementStatsItem;
import com.pelromex.babytracker_android.data_objects.ChartTemperatureStats4;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.data_objects.PhotoViewParam;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartActivity4 extends Fragment implements ServiceConnection, DatePickerCallbackInterface, NightModeChangedInterface {

    /**
     * Tag under which the day picker dialog is added to the parent fragment manager.
     */
    static final String dayPickerTag = "ChartActivity4DayPickerTag";
    /**
     * Request code given to the day picker as target request code, and passed by moveToNextPeriod
     * to setNewDate.
     */
    static final int DayDateWheelTag = 2;

    /**
     * Set only by onServiceConnected; onResume, onCreateView and onServiceDisconnected reset it to
     * null, and date changes and exports are ignored while it is null.
     */
    private BTDatabaseService dbService = null;
    /**
     * Baby whose charts are shown, taken from the host activity in onCreate and passed to every
     * loadData, export and navigation call.
     */
    private Baby baby = null;

    private TextView textTitleName;
    private Button buttonTitleDate;

    private TextView textChartSwipeTips;

    private RadioGroup typeGroup;
    private RadioButton buttonTypeAll;
    private RadioButton buttonTypeFeed;
    private RadioButton buttonTypeDiaper;
    private RadioButton buttonTypeSleep;
    private RadioButton buttonTypePump;
    private RadioButton buttonTypeOther;

    private Button buttonTabSwitch;
    private RadioGroup periodGroup;
    private RadioButton buttonPeriodWeekly;
    private RadioButton buttonPeriodMonthly;
    private RadioButton buttonPeriod7Day;
    private RadioButton buttonPeriod30Day;

    private ConstraintLayout chartTab;
    private ConstraintLayout chartContent;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Both night-mode hooks are empty, so a night-mode reload triggers no chart reload from this
     * fragment.
     */
    @Override
    public void afterReload() {}
    @Override
    public void beforeReload() {}

    /**
     * True from onResume until onPause.
     */
    protected boolean visible = false;

    /**
     * Exact chart view type, including sub-pages such as a feeding or other sub-type, remembered
     * in onPause. It is consumed once when getCurrentChartView next builds a feeding or others
     * page, so that page can reopen on the same sub-page.
     */
    private ChartViewType savedChartViewType = null;

    /**
     * Top-level category picked in the type radio group; getCurrentChartView maps a page's
     * sub-page type to this level before comparing.
     */
    private ChartViewType chartType = ChartViewType.ChartViewTypeAll;

    /**
     * Fallback review day used only when the configuration has no saved day; it starts as the
     * fragment's construction time.
     */
    private Date _reviewDay = new Date();

    /**
     * The configuration's saved day wins, then the local field, which is recreated as now if null.
     * A detached fragment gets the current time without touching either.
     */
    protected Date getReviewDay() {
        if (this.getActivity() != null) {
            Date day = SingletoneHolder.getInstance(this.getActivity().getApplicationContext()).getConfiguration()
                    .getSavedChartReviewDay();
            if (day != null) return day;

            if (_reviewDay == null) {
                _reviewDay = new Date();
            }
            return _reviewDay;
        } else {
            return (new Date());
        }
    }
    /**
     * Writes the configuration first and the field second; while detached nothing changes, so a
     * following getReviewDay still returns the old day.
     */
    protected void setReviewDay(Date day) {
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().setSavedChartReviewDay(day);
        _reviewDay = day;
    }

    /**
     * Cached period type; null means it is re-read from the configuration on next access.
     * getCurrentChartView clears it, and onSpecialPeriod sets it directly without persisting it.
     */
    private ChartPeriodType _periodType;

    /**
     * Lazily loads the period from the configuration. When detached, Weekly is cached as the
     * fallback and stays until something clears the field.
     */
    protected ChartPeriodType getPeriodType() {
        if (_periodType == null) {
            if (this.getActivity() != null) {
                Activity activity = this.getActivity();
                _periodType = SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration()
                        .getSavedChartPeriodType();
            } else {
                _periodType = ChartPeriodType.ChartPeriodTypeWeekly;
            }
        }
        return _periodType;
    }
    /**
     * Persists the period and updates the cache; ignored while detached.
     */
    protected void setPeriodType(ChartPeriodType periodType) {
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().setSavedChartPeriodType(periodType);
        _periodType = periodType;
    }

    static final XLogger log = XLoggerFactory
            .getXLogger(ChartActivity4.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        // The host activity must implement FragmentParamInterface and hand out a Baby, otherwise
        // the casts throw; a detached fragment leaves baby null.
        baby = (Baby) ((FragmentParamInterface) activity).getFragmentParam();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");

        // A new layout is being inflated, so any previous chart page belongs to the old hierarchy.
        // Clearing it makes getCurrentChartView build a fresh page into the new chartContent.
        currentChartView = null;
        dbService = null;

        View v = inflater.inflate(R.layout.chart_activity4, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(v.getContext());

        textTitleName = v.findViewById(R.id.chart_title_name);
        buttonTitleDate = v.findViewById(R.id.chart_title_date);
        buttonTitleDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDate();
            }
        });

        View btn = v.findViewById(R.id.chart_title_home);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHome();
            }
        });

        btn = v.findViewById(R.id.chart_title_review);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChart();
            }
        });

        btn = v.findViewById(R.id.chart_title_progress);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onProgress();
            }
        });

        chartContent = v.findViewById(R.id.chart_content);

        chartTab = v.findViewById(R.id.chart_tab);

        buttonTypeAll = v.findViewById(R.id.chart_type_all);
        buttonTypeFeed = v.findViewById(R.id.chart_type_feed);
        buttonTypeDiaper = v.findViewById(R.id.chart_type_diaper);
        buttonTypeSleep = v.findViewById(R.id.chart_type_sleep);
        buttonTypePump = v.findViewById(R.id.chart_type_pump);
        buttonTypeOther = v.findViewById(R.id.chart_type_other);

        buttonPeriodWeekly = v.findViewById(R.id.chart_period_weekly);
        buttonPeriodMonthly = v.findViewById(R.id.chart_period_monthly);
        buttonPeriod7Day = v.findViewById(R.id.chart_period_7day);
        buttonPeriod30Day = v.findViewById(R.id.chart_period_30day);

        typeGroup = v.findViewById(R.id.chart_type);
        // Maps each type radio id to a category; ids outside the six buttons are ignored.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.chart_type_all) {
                    onChartTypeChange(ChartViewType.ChartViewTypeAll);
                }
                else if (checkedId == R.id.chart_type_feed) {
                    onChartTypeChange(ChartViewType.ChartViewTypeFeeding);
                }
                else if (checkedId == R.id.chart_type_diaper) {
                    onChartTypeChange(ChartViewType.ChartViewTypeDiaper);
                }
                else if (checkedId == R.id.chart_type_sleep) {
                    onChartTypeChange(ChartViewType.ChartViewTypeSleep);
                }
                else if (checkedId == R.id.chart_type_pump) {
                    onChartTypeChange(ChartViewType.ChartViewTypeFeedingPump);
                }
                else if (checkedId == R.id.chart_type_other) {
                    onChartTypeChange(ChartViewType.ChartViewTypeOther);
                }
            }
        });

        buttonTabSwitch = v.findViewById(R.id.chart_tab_switch);
        buttonTabSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTabSwitch();
            }
        });

        periodGroup = v.findViewById(R.id.chart_period);

        // The listener is removed while showPeriod checks the saved period, so restoring the
        // selection does not call onPeriodTypeChange. Later programmatic checks do reach the
        // listener, where the equality test in onPeriodTypeChange turns them into no-ops.
        periodGroup.setOnCheckedChangeListener(null);
        showPeriod();
        periodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.chart_period_weekly) {
                    onPeriodTypeChange(ChartPeriodType.ChartPeriodTypeWeekly);
                } else if (checkedId == R.id.chart_period_monthly) {
                    onPeriodTypeChange(ChartPeriodType.ChartPeriodTypeMonthly);
                } else if (checkedId == R.id.chart_period_7day) {
                    onPeriodTypeChange(ChartPeriodType.ChartPeriodTypeLast7Days);
                } else if (checkedId == R.id.chart_period_30day) {
                    onPeriodTypeChange(ChartPeriodType.ChartPeriodTypeLast30Days);
                }
            }
        });

        Button exportButton = v.findViewById(R.id.chart_title_export);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onExport();
            }
        });

        textChartSwipeTips = v.findViewById(R.id.chart_swipe_tips);
        // The swipe hint starts hidden; getCurrentChartView decides whether to show it.
        textChartSwipeTips.setVisibility(View.INVISIBLE);

        // Fills the title and date button before any data is loaded.
        showReviewDay(getReviewDay());

        return v;
    }

    @Override
    public void onResume() {

        super.onResume();

        log.entry("onResume");

        // The host must implement MainActions; it is told the page loaded before the service is
        // bound.
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        ((MainActions) activity).onMainActions(
                MainActions.MainActionsType.MainActionsTypePageLoaded, null);

        visible = true;
        dbService = null;

        // Data is loaded only after binding completes, in onServiceConnected. dbService is cleared
        // just before, so no load runs against a stale service reference.
        activity.bindService(new Intent(activity, BTDatabaseService.class), this, Service.BIND_AUTO_CREATE);

    }

    @Override
    public void onPause() {
        log.entry("onPause");
        visible = false;
        
        Activity activity = this.getActivity();
        if (activity != null) {
            // Pairs with the bindService in onResume.
            activity.unbindService(this);
        }
        // Remember the exact page type so a rebuilt page can return to the same sub-page. The
        // current page itself is kept and reused on the next resume unless the view hierarchy is
        // recreated.
        if (currentChartView != null) {
            savedChartViewType = currentChartView.getChartViewType();
        }

        super.onPause();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is expected to be BTDatabaseService.DatabaseBinder. With the service in hand,
        // the current chart page is built or reattached and loads the saved day and period.
        dbService = ((BTDatabaseService.DatabaseBinder) service).getService();

        ChartViewBase4 view = getCurrentChartView();
        if (view != null) {
            view.loadData(baby, getReviewDay(), getPeriodType(), dbService);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        log.entry("onServiceDisconnected");
        dbService = null;
    }

    @Override
    public void setNewDate(Date newDate, int resultCode) {
        log.entry("setNewDate");
        if (dbService != null) {

            if (newDate.compareTo(new Date()) > 0) {
                newDate = new Date();
            }

            setReviewDay(newDate);
            showReviewDay(newDate);

            ChartViewBase4 view = getCurrentChartView();
            if (view != null) {
                view.loadData(baby, getReviewDay(), getPeriodType(), dbService);
            }
        }
    }

    /**
     * Needs both a bound service and a chart page. The report uses the page's own type, period,
     * day and stats, so it matches what is on screen, including sub-pages.
     */
    private void onExport() {
        log.entry("onExport");

        if (dbService == null || currentChartView == null) {
            return;
        }

        // The UI is locked before the async request and unlocked first thing in its callback,
        // whatever the result.
        lockUI(true);

        dbService.getChartReportForBabyAsync(baby, currentChartView.getChartViewType(),
                currentChartView.getPeriodType(), currentChartView.getReviewDay(), currentChartView.getStats(),
                new DatabaseCallback() {
                    @Override
                    public void DatabaseDone(DatabaseResult result) {
                        lockUI(false);
                        // A result code of 0 means resultValue holds the generated File; any other
                        // code shows the generic error alert.
                        if (result.resultCode == 0) {
                            File f = (File) result.resultValue;

                            FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }

                            // getUriForFile only succeeds for a provider with this authority whose
                            // configured paths include the file.
                            Uri uri = FileProvider.getUriForFile(activity,
                                    "com.pelromex.babytracker_android.provider", f);

                            startSendEmailIntent(uri);
                        } else {
                            FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            Utility.showErrorAlert(activity, R.string.unexpected_error);
                        }
                    }
                }, null);
    }

    /**
     * Hands the PDF to any app that accepts ACTION_SEND, with a fixed subject line. Failures, such
     * as no app able to handle the intent, are logged instead of crashing the fragment.
     */
    private void startSendEmailIntent(Uri uri) {
        log.entry("startSendEmailIntent");
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Baby Tracker Report");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            // The message and the full stack trace are joined into a single log entry.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            exceptionAsString = e.getMessage() + "\r\n" + exceptionAsString;

            log.error(exceptionAsString);
        }
    }

    /**
     * onChart, onHome and onProgress each ask the host to navigate, passing the baby so the next
     * screen shows the same one. Nothing happens while detached.
     */
    private void onChart() {
        log.entry("onChart");

        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        ((MainActions) activity).onMainActions(
                MainActions.MainActionsType.MainActionsTypeChart2Review, baby);
    }

    private void onHome() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        ((MainActions) activity).onMainActions(
                MainActions.MainActionsType.MainActionsTypeChart2Home, baby);
    }

    private void onProgress() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        ((MainActions) activity).onMainActions(
                MainActions.MainActionsType.MainActionsTypeChart2Progress, baby);
    }

    /**
     * Opens BTDayPicker seeded with the current review day in milliseconds, with this fragment as
     * target under request code DayDateWheelTag.
     */
    private void onDate() {
        log.entry("onDate");
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        FragmentManager fm = this.getParentFragmentManager();

        try {
            BTDayPicker popup = new BTDayPicker();

            Bundle args = new Bundle();
            args.putLong(BTDayPicker.DatePickerInitDateKey, getReviewDay().getTime());
            popup.setArguments(args);
            popup.setTargetFragment(this, DayDateWheelTag);
            // showNow adds the dialog synchronously. Any exception it raises, for instance after
            // the fragment manager has saved its state, is logged.
            popup.showNow(fm, dayPickerTag);

        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            exceptionAsString = e.getMessage() + "\r\n" + exceptionAsString;

            log.error(exceptionAsString);
        }

    }

    /**
     * Only a real change rebuilds the page. getCurrentChartView sees that the existing page's
     * category no longer equals chartType, discards it, and creates the new page, which then
     * loads.
     */
    private void onChartTypeChange(ChartViewType newType) {
        log.entry("onChartTypeChange");
        if (chartType != newType) {
            chartType = newType;
            ChartViewBase4 view = getCurrentChartView();
            if (view != null) {
                view.loadData(baby, getReviewDay(), getPeriodType(), dbService);
            }
        }
    }

    private void onPeriodTypeChange(ChartPeriodType newPeriodType) {
        log.entry("onPeriodTypeChange");

        // Re-selecting the current period is ignored, which is what ends the chain when showPeriod
        // checks a radio button programmatically.
        if (newPeriodType != getPeriodType()) {
            setPeriodType(newPeriodType);

            // Rolling periods always end today, so the review day resets to now. Weekly and
            // Monthly keep the chosen day, e.g. a review day in March still shows March after
            // switching to Monthly.
            if (getPeriodType() == ChartPeriodType.ChartPeriodTypeLast30Days ||
                    getPeriodType() == ChartPeriodType.ChartPeriodTypeLast7Days) {
                setReviewDay(new Date());
            }
            // The title is refreshed before the reload, so it shows the new range while data
            // loads.
            showReviewDay(getReviewDay());

            ChartViewBase4 view = getCurrentChartView();
            if (view != null) {
                view.loadData(baby, getReviewDay(), getPeriodType(), dbService);
            }
        }
    }

    /**
     * True when the type buttons are expanded and the period group is collapsed to its checked
     * button; false for the reverse.
     */
    private boolean tabOnType = true;

    /**
     * Rebuilds the tab bar from tabOnType. The expanded group gets the large horizontal weight. In
     * type mode it is 6 against 1.8, so the type group takes about 77% of the shared width (6 /
     * 7.8). In period mode it is 1 against 6, about 86% for periods. The switch button is
     * stretched across the collapsed group.
     */
    private void showTab() {
        ConstraintSet conSet = new ConstraintSet();
        conSet.clone(chartTab);

        if (tabOnType) {
            conSet.setHorizontalWeight(R.id.chart_type, 6);
            conSet.setHorizontalWeight(R.id.chart_period, 1.8f);
            buttonTypeAll.setVisibility(View.VISIBLE);
            buttonTypeFeed.setVisibility(View.VISIBLE);
            buttonTypeDiaper.setVisibility(View.VISIBLE);
            buttonTypeSleep.setVisibility(View.VISIBLE);
            buttonTypePump.setVisibility(View.VISIBLE);
            buttonTypeOther.setVisibility(View.VISIBLE);

            // If no period is checked the id is -1, and all four period buttons are hidden.
            int checkPeriod = periodGroup.getCheckedRadioButtonId();
            buttonPeriodWeekly.setVisibility(checkPeriod == R.id.chart_period_weekly ? View.VISIBLE : View.GONE);
            buttonPeriodMonthly.setVisibility(checkPeriod == R.id.chart_period_monthly ? View.VISIBLE : View.GONE);
            buttonPeriod7Day.setVisibility(checkPeriod == R.id.chart_period_7day ? View.VISIBLE : View.GONE);
            buttonPeriod30Day.setVisibility(checkPeriod == R.id.chart_period_30day ? View.VISIBLE : View.GONE);

            conSet.connect(R.id.chart_tab_switch, ConstraintSet.START, R.id.chart_period, ConstraintSet.START, 0);
            conSet.connect(R.id.chart_tab_switch, ConstraintSet.END, R.id.chart_period, ConstraintSet.END, 0);

        } else {

            conSet.setHorizontalWeight(R.id.chart_type, 1);
            conSet.setHorizontalWeight(R.id.chart_period, 6);

            int checkId = typeGroup.getCheckedRadioButtonId();

            buttonTypeAll.setVisibility(checkId == R.id.chart_type_all ? View.VISIBLE : View.GONE);
            buttonTypeFeed.setVisibility(checkId == R.id.chart_type_feed ? View.VISIBLE : View.GONE);
            buttonTypeDiaper.setVisibility(checkId == R.id.chart_type_diaper ? View.VISIBLE : View.GONE);
            buttonTypeSleep.setVisibility(checkId == R.id.chart_type_sleep ? View.VISIBLE : View.GONE);
            buttonTypePump.setVisibility(checkId == R.id.chart_type_pump ? View.VISIBLE : View.GONE);
            buttonTypeOther.setVisibility(checkId == R.id.chart_type_other ? View.VISIBLE : View.GONE);

            buttonPeriodWeekly.setVisibility(View.VISIBLE);
            buttonPeriodMonthly.setVisibility(View.VISIBLE);
            buttonPeriod7Day.setVisibility(View.VISIBLE);
            buttonPeriod30Day.setVisibility(View.VISIBLE);

            conSet.connect(R.id.chart_tab_switch, ConstraintSet.START, R.id.chart_type, ConstraintSet.START, 0);
            conSet.connect(R.id.chart_tab_switch, ConstraintSet.END, R.id.chart_type, ConstraintSet.END, 0);

        }

        // beginDelayedTransition must run before applyTo so the weight and visibility changes
        // animate.
        TransitionManager.beginDelayedTransition(chartTab);
        conSet.applyTo(chartTab);
    }

    private void onTabSwitch() {
        log.entry("onTabSwitch");
        tabOnType = !(tabOnType);
        showTab();
    }

    /**
     * Handles swipes: left moves forward (isPrevious false), right moves back. Rolling periods and
     * Last24Hours are anchored to now, so swipes do nothing for them. Example: Weekly with a
     * review day on the 10th and a right swipe gives the 3rd at the same time of day. A forward
     * step past now is clamped by setNewDate.
     */
    private void moveToNextPeriod(boolean isPrevious) {

        log.entry("moveToNextPeriod");

        if (getPeriodType() == ChartPeriodType.ChartPeriodTypeLast7Days ||
                getPeriodType() == ChartPeriodType.ChartPeriodTypeLast24Hours ||
                getPeriodType() == ChartPeriodType.ChartPeriodTypeLast30Days) {
            return;
        }

        Date newDay = getReviewDay();

        switch (getPeriodType()) {
            case ChartPeriodTypeDaily:
                newDay = BTDateTime.nextdaySameTime(getReviewDay(), isPrevious ? -1 : 1);
                break;
            case ChartPeriodTypeWeekly:
                newDay = BTDateTime.nextWeekSameTime(getReviewDay(), isPrevious ? -1 : 1);
                break;
            case ChartPeriodTypeMonthly:
                newDay = BTDateTime.nextMonthSameTime(getReviewDay(), isPrevious ? -1 : 1);
                break;
            // None and any other type keep the day, so setNewDate reloads the same period.
            default:
                break;
        }

        // The first swipe turns the swipe hint off in the configuration for good.
        Activity activity = this.getActivity();
        if (activity != null) {
            SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().setShowChartSwipeTip(false);
            textChartSwipeTips.setVisibility(View.INVISIBLE);
        }

        setNewDate(newDay, DayDateWheelTag);
    }

    /**
     * Syncs the period radio group with getPeriodType. Daily, None and Last24Hours have no button,
     * so the group is hidden and the switch disabled. showTab runs first, and setEnablePeriod may
     * run it again to fall back to type mode.
     */
    private void showPeriod() {
        log.entry("showPeriod");
        boolean hasPeriod = true;
        switch (getPeriodType()) {
            case ChartPeriodTypeWeekly:
                periodGroup.check(R.id.chart_period_weekly);
                break;
            case ChartPeriodTypeMonthly:
                periodGroup.check(R.id.chart_period_monthly);
                break;
            case ChartPeriodTypeLast7Days:
                periodGroup.check(R.id.chart_period_7day);
                break;
            case ChartPeriodTypeLast30Days:
                periodGroup.check(R.id.chart_period_30day);
                break;
            case ChartPeriodTypeDaily:
            case ChartPeriodTypeNone:
            case ChartPeriodTypeLast24Hours:
            default:
                hasPeriod = false;
                break;
        }

        showTab();

        setEnablePeriod(hasPeriod);
    }

    /**
     * The single chart page currently placed in chartContent. It is rebuilt only when the category
     * changes or the view hierarchy is recreated.
     */
    private ChartViewBase4 currentChartView = null;

    /**
     * Common step of every reload. It returns the page for chartType, reusing the existing one
     * when its category matches, and otherwise builds, wires and adds a new one. Returns null when
     * detached.
     */
    private ChartViewBase4 getCurrentChartView() {
        log.entry("getCurrentChartView");

        Activity act = this.getActivity();
        if (act == null) {
            return null;
        }

        // display tap tips if needed
        if (SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().isShowChartSwipeTip() &&
                chartType != ChartViewType.ChartViewTypeOther &&
                getPeriodType() != ChartPeriodType.ChartPeriodTypeLast7Days &&
                getPeriodType() != ChartPeriodType.ChartPeriodTypeLast30Days
        ) {
            // The hint appears only while the configuration still asks for it, and never for the
            // Other category or a rolling period.
            textChartSwipeTips.setVisibility(View.VISIBLE);
        } else {
            textChartSwipeTips.setVisibility(View.INVISIBLE);
        }

        // existing view
        if (currentChartView != null) {
            ChartViewType viewType = currentChartView.getChartViewType();

            // map sub-page types to their main chart type
            if (viewType == ChartViewType.ChartViewTypeOtherGrowth ||
                    viewType == ChartViewType.ChartViewTypeOtherJoy ||
                    viewType == ChartViewType.ChartViewTypeOtherMedication ||
                    viewType == ChartViewType.ChartViewTypeOtherMilestone ||
                    viewType == ChartViewType.ChartViewTypeOtherOthers ||
                    viewType == ChartViewType.ChartViewTypeOtherTemperature) {
                viewType = ChartViewType.ChartViewTypeOther;
            } else if (viewType == ChartViewType.ChartViewTypeFeedingNursing ||
                    viewType == ChartViewType.ChartViewTypeFeedingFormula ||
                    viewType == ChartViewType.ChartViewTypeFeedingSupplement) {
                viewType = ChartViewType.ChartViewTypeFeeding;
            }

            // A matching page is reused on its current sub-page. If it is no longer attached, it
            // is first removed from any old parent, since a View can have only one parent and
            // addView would otherwise throw.
            if (viewType == chartType) {
                if (!currentChartView.isAttached()) {
                    // The old parent is expected to be a ConstraintLayout.
                    ConstraintLayout parent = (ConstraintLayout) currentChartView.getParent();
                    if (parent != null) {
                        parent.removeView(currentChartView);
                    }
                    currentChartView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    ));

                    chartContent.addView(currentChartView);
                }

                return currentChartView;
            }

            // the view is not matching with current chart view type, remove it
            chartContent.removeAllViews();
            currentChartView = null;
        }

        switch (chartType) {
            case ChartViewTypeAll:
                currentChartView = new ChartViewAllPage4(act);
                break;
            case ChartViewTypeFeeding:
                // A sub-page remembered in onPause is restored once and then cleared, so later
                // category switches open the default page.
                if (savedChartViewType != null) {
                    currentChartView = new ChartViewFeed4(act, savedChartViewType);
                    savedChartViewType = null;
                } else {
                    currentChartView = new ChartViewFeed4(act);
                }
                break;
            case ChartViewTypeDiaper:
                currentChartView = new ChartViewDiaperPage4(act);
                break;
            case ChartViewTypeSleep:
                currentChartView = new ChartViewSleepPage4(act);
                break;
            case ChartViewTypeFeedingPump:
                currentChartView = new ChartViewPumpPage4(act);
                break;
            case ChartViewTypeOther:
                if (savedChartViewType != null) {
                    currentChartView = new ChartViewOthers4(act, savedChartViewType);
                    savedChartViewType = null;
                } else {
                    currentChartView = new ChartViewOthers4(act);
                }
                break;
        }

        if (currentChartView != null) {
            // Dropping the cached period forces a re-read from the configuration, discarding any
            // special period a previous page set through onSpecialPeriod.
            _periodType = null;
            // The new page gets the review day here; its data is loaded by the caller once this
            // method returns.
            currentChartView.setReviewDay(getReviewDay());
            currentChartView.listener = new ChartViewBase4.ChartViewListener4() {
                @Override
                public void onLoadData() {
                    // Loading start and end lock and unlock the host UI.
                    lockUI(true);
                }

                @Override
                public void onLoadDataDone() {
                    lockUI(false);
                }

                @Override
                public void onSwipeLeft() {
                    // A left swipe moves forward, a right swipe moves back.
                    moveToNextPeriod(false);
                }

                @Override
                public void onSwipeRight() {
                    moveToNextPeriod(true);
                }

                @Override
                public void onSpecialPeriod(ChartPeriodType newType) {
                    // A page can switch to a period that may have no radio button, such as Daily.
                    // The period is cached but not saved, so it lasts until the next page is
                    // built, and showPeriod hides the period group when needed.
                    _periodType = newType;
                    showPeriod();
                    showReviewDay(getReviewDay());
                }

                @Override
                public void showActivityEditor(com.pelromex.babytracker_android.data_objects.Activity activity) {
                    // Routes the tapped record to the host's matching input screen. All four
                    // diaper variants open the same diaper editor, and types not listed are
                    // ignored.
                    MainActions actions = (MainActions) act;
                    switch (activity.getActivityType()) {
                        case ActivityTypeDiaperPee:
                        case ActivityTypeDiaperPoo:
                        case ActivityTypeDiaperMixed:
                        case ActivityTypeDiaper:
                            actions.onMainActions(
                                    MainActions.MainActionsType.MainActionsTypeInputDiaper, activity);
                            break;
                        case ActivityTypeSleep:
                            actions.onMainActions(
                                    MainActions.MainActionsType.MainActionsTypeInputSleep, activity);
                            break;
                        case ActivityTypeNursing:
                            actions.onMainActions(
                                    MainActions.MainActionsType.MainActionsTypeInputNursing, activity);
                            break;
                        case ActivityTypeMilestone:
                            actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputMilestone, activity);
                            break;
                        case ActivityTypePumped:
                            actions.onMainActions(
                                    MainActions.MainActionsType.MainActionsTypeInputPumped, activity);
                            break;
                        case ActivityTypePump:
                            actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputPump, activity);
                            break;
                        case ActivityTypeFormula:
                            actions.onMainActions(
                                    MainActions.MainActionsType.MainActionsTypeInputFormula, activity);
                            break;
                        case ActivityTypeOtherFeed:
                            actions.onMainActions(
                                    MainActions.MainActionsType.MainActionsTypeInputOtherFeed, activity);
                            break;
                        case ActivityTypeGrowth:
                            actions.onMainActions(
                                    MainActions.MainActionsType.MainActionsTypeInputGrowth, activity);
                            break;
                        case ActivityTypeVaccine:
                            actions.onMainActions(
                                    MainActions.MainActionsType.MainActionsTypeInputVaccine, activity);
                            break;
                        case ActivityTypeMedicine:
                            actions.onMainActions(
                                    MainActions.MainActionsType.MainActionsTypeInputMedication, activity);
                            break;
                        case ActivityTypeTemperature:
                            actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputTemperature, activity);
                            break;
                        case ActivityTypeOtherActivity:
                            actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputOtherActivity, activity);
                            break;
                        case ActivityTypeJoy:
                            actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputJoy, activity);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void showPhotos(PhotoViewParam param) {
                    Intent intent = new Intent(act, PhotoViewActivity.class);
                    Gson gson = new Gson();
                    // Photo parameters travel as a JSON string extra under a fixed key.
                    intent.putExtra("PhotoViewActivityParam", gson.toJson(param, PhotoViewParam.class));
                    startActivity(intent);
                }

                @Override
                public void showFullChartView(ChartBlockType type, ChartStatsBase statsBase) {
                    // The full-screen activity gets block type, review day and period as JSON. The
                    // stats are serialized with the concrete class the block type implies, so Gson
                    // writes that class's fields rather than only those of ChartStatsBase. Block
                    // types not listed send an empty string.
                    Intent intent = new Intent(act, ChartFullScreenActivity4.class);
                    String statsJson = "";

                    Gson gson = new Gson();
                    intent.putExtra("ChartFullScreenActivityChartBlockType",
                            gson.toJson(type, ChartBlockType.class));
                    intent.putExtra("ChartFullScreenActivityReviewDay",
                            gson.toJson(getReviewDay(), Date.class));
                    intent.putExtra("ChartFullScreenActivityPeriodType",
                            gson.toJson(getPeriodType(), ChartPeriodType.class));

                    switch (type) {
                        case ChartBlockTypeAllSleep:
                        case ChartBlockTypeAllDiaper:
                        case ChartBlockTypeAllFeed:
                        case ChartBlockTypeAllPump:
                        case ChartBlockTypeAllPattern:
                            statsJson = gson.toJson(statsBase, ChartAllStats.class);
                            break;
                        case ChartBlockTypeFeedNursingHours:
                        case ChartBlockTypeFeedNursingTimes:
                        case ChartBlockTypeFeedNursingPattern:
                            statsJson = gson.toJson(statsBase, ChartNursingStats.class);
                            break;
                        case ChartBlockTypeFeedBottleTimes:
                        case ChartBlockTypeFeedBottleAmount:
                            statsJson = gson.toJson(statsBase, ChartFormulaStats.class);
                            break;
                        case ChartBlockTypeDiaperTimes:
                        case ChartBlockTypeDiaperPattern:
                            statsJson = gson.toJson(statsBase, ChartDiaperStats.class);
                            break;
                        case ChartBlockTypeSleepHours:
                        case ChartBlockTypeSleepTimes:
                        case ChartBlockTypeSleepPattern:
                            statsJson = gson.toJson(statsBase, ChartSleepStats4.class);
                            break;
                        case ChartBlockTypePumpHours:
                        case ChartBlockTypePumpTimes:
                        case ChartBlockTypePumpAmount:
                        case ChartBlockTypePumpPattern:
                            statsJson = gson.toJson(statsBase, ChartPumpingStats4.class);
                            break;
                        case ChartBlockTypeOthersGrowthLength:
                        case ChartBlockTypeOthersGrowthWeight:
                        case ChartBlockTypeOthersGrowthHead:
                        case ChartBlockTypeOthersGrowthBMI:
                            statsJson = gson.toJson(statsBase, ChartGrowthStats4.class);
                            break;
                        case ChartBlockTypeOthersTemperatureDaily:
                        case ChartBlockTypeOthersTemperatureLast24:
                            statsJson = gson.toJson(statsBase, ChartTemperatureStats4.class);
                            break;
                        case ChartBlockTypeOthersMedicationItem:
                            statsJson = gson.toJson(statsBase, ChartMedicationStatsItem4.class);
                            break;
                        case ChartBlockTypeOthersOtherActivityItem:
                            statsJson = gson.toJson(statsBase, ChartOtherActivityStatsItem4.class);
                            break;
                        case ChartBlockTypeFeedSupplementItem:
                            statsJson = gson.toJson(statsBase, ChartSupplementStatsItem.class);
                            break;
                    }

                    intent.putExtra("ChartFullScreenActivityChartStats", statsJson);

                    startActivity(intent);

                }
            };

            // New pages fill chartContent.
            currentChartView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            chartContent.addView(currentChartView);

            // The header is refreshed after the new page is added, so the radio selection and date
            // text reflect the freshly read period.
            showPeriod();
            showReviewDay(getReviewDay());

            // A screen_view analytics event is logged each time a page is built, not when one is
            // reused.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, currentChartView.screenName());
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, currentChartView.getClass().getSimpleName());
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        }

        return currentChartView;
    }

    /**
     * With no selectable period, period mode is left first so the type buttons are usable again.
     * INVISIBLE rather than GONE keeps the group's space in the tab bar layout.
     */
    private void setEnablePeriod(boolean hasPeriod) {
        log.entry("setEnablePeriod");
        if (!hasPeriod && !tabOnType) {
            onTabSwitch();
        }

        buttonTabSwitch.setEnabled(hasPeriod);

        periodGroup.setVisibility(hasPeriod ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Updates the title and date button. The title is the baby's name only when the configuration
     * reports several babies and the name is non-empty. Names of 20 or more characters are cut to
     * 17 plus "...", so a 25-character name becomes its first 17 characters and the ellipsis.
     */
    private void showReviewDay(Date d) {

        log.entry("showReviewDay");

        Activity act = this.getActivity();
        if (act == null) {
            return;
        }

        String title = "";

        if (SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().isHasMultipleBaby()
                && baby != null && baby.getName() != null && baby.getName().length() > 0) {
            if (baby.getName().length() < 20) {
                title = baby.getName();
            } else {
                title = baby.getName().substring(0, 17) + "...";
            }
        } else {
            title = getString(R.string.Chart);
        }

        textTitleName.setText(title);

        String date;

        // Date text comes from the stored review day and period.
        switch (getPeriodType()) {
            case ChartPeriodTypeDaily:
                date = BTDateTime.reviewDayString(act.getApplicationContext(), getReviewDay());
                break;
            case ChartPeriodTypeWeekly:
            case ChartPeriodTypeLast7Days:
            case ChartPeriodTypeLast30Days:
                // Weekly and rolling periods show a start to end range.
                Date begin = BTDateTime.periodStartDay(getReviewDay(), getPeriodType());
                Date end = BTDateTime.periodEndDay(getReviewDay(), getPeriodType());

                // Each end gets a year only when it is not in the current year. Example: a range
                // from late December to early January, viewed in January, shows the start with its
                // year and the end without.
                date = BTDateTime.shortStringForMonthAndDayWithYear(begin, !BTDateTime.isSameYear(begin, new Date())) +
                        " - " + BTDateTime.shortStringForMonthAndDayWithYear(end, !BTDateTime.isSameYear(end, new Date()));

                break;
            case ChartPeriodTypeMonthly:
                date = BTDateTime.shortStringForMonthWithYear(getReviewDay(),
                        !BTDateTime.isSameYear(getReviewDay(), new Date()));
                break;
            case ChartPeriodTypeNone:
            case ChartPeriodTypeLast24Hours:
            default:
                date = "";
                break;
        }

        buttonTitleDate.setText(date);

        // The date button opens the picker. It is disabled for rolling periods, which always end
        // today, and for None; Daily, Weekly, Monthly and Last24Hours keep it enabled.
        switch (getPeriodType()) {
            case ChartPeriodTypeLast30Days:
            case ChartPeriodTypeLast7Days:
            case ChartPeriodTypeNone:
                buttonTitleDate.setEnabled(false);
                break;
            default:
                buttonTitleDate.setEnabled(true);
                break;
        }

    }

    /**
     * Forwards the lock state to the host. It can run from an asynchronous database callback after
     * the fragment is detached; the resulting exception is logged instead of thrown.
     */
    private void lockUI(boolean lock) {
        try {
            ((MainActions) this.getActivity()).onMainActions(
                    MainActions.MainActionsType.MainActionsTypeLockUI, lock);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            exceptionAsString = e.getMessage() + "\r\n" + exceptionAsString;

            log.error(exceptionAsString);
        }
    }
}
