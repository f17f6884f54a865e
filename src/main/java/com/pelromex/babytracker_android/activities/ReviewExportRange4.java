/*
 * Lets the user choose a date range for a baby's review report, then has the database service
 * generate the report file and shares it as a PDF. onCreate takes an ExportParam from the host
 * activity, holding the baby, activity types, an "other" description and the first record time.
 * The radio group either applies a preset range through setPeriod or enables two day pickers,
 * which report back through setNewDate. onOK checks the range and needs the service bound in
 * onResume. It then requests the file, converts it to a FileProvider URI and launches an
 * ACTION_SEND intent. When that intent returns, onActivityResult navigates back.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.BTDayPicker;
import com.pelromex.babytracker_android.component.DatePickerCallbackInterface;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.OtherActivityDescription;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.EnumSet;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ReviewExportRange4 extends Fragment implements DatePickerCallbackInterface, ServiceConnection {

    /**
     * Input supplied by the host activity. firstRecordTime is used only by the all-time preset.
     */
    public static class ExportParam {
        Baby baby;
        EnumSet<ActivityType> activityTypes;
        OtherActivityDescription otherActivityDescription;
        Date firstRecordTime;
    }

    static final XLogger log = XLoggerFactory.getXLogger(ReviewExportRange4.class);
    /**
     * FromTag and ToTag are the target request codes given to the day pickers. They come back as
     * the tag argument of setNewDate, which tells the two pickers apart.
     */
    static final int FromTag = 1;
    static final int ToTag = 2;
    /**
     * Fragment-manager tags for the two picker dialogs.
     */
    private final String FromTagStr = "FromTagStr";
    private final String ToTagStr = "ToTagStr";
    /**
     * The defaults match the this-week preset checked in onCreateView: from the start of the
     * current week until now.
     */
    private Date fromDay = BTDateTime.startDayOfTheDayInWeek(new Date());
    private Date toDay = new Date();

    private RadioGroup radioGroup;
    private Button buttonFrom;
    private Button buttonTo;
    private EditText textFrom;
    private EditText textTo;
    private Button buttonOK;

    private ExportParam param = null;
    private BTDatabaseService dbService = null;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.entry("onCreate");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The host activity must implement FragmentParamInterface. If the fragment has no activity
        // here, param stays null and onOK later returns without doing anything.
        param = (ExportParam) ((FragmentParamInterface)activity).getFragmentParam();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");
        View view = inflater.inflate(R.layout.review_export4, container, false);
        firebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());
        buttonFrom = view.findViewById(R.id.review_export_range_from_button);
        buttonFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFrom();
            }
        });
        // Both date buttons start disabled because the initial preset is not custom.
        buttonFrom.setEnabled(false);
        buttonTo = view.findViewById(R.id.review_export_range_to_button);
        buttonTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTo();
            }
        });
        buttonTo.setEnabled(false);
        textFrom = view.findViewById(R.id.review_export_range_from);
        textTo = view.findViewById(R.id.review_export_range_to);
        radioGroup = view.findViewById(R.id.review_export_range_radio_group);
        // The preset is checked before the listener is attached, so this initial check does not
        // call setPeriod. The field initializers already hold this preset's range.
        radioGroup.check(R.id.review_export_range_radio_this_week);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the custom option enables the date buttons. setPeriod has no branch for
                // custom, so choosing it keeps the previous preset's dates as the starting values.
                buttonFrom.setEnabled(checkedId == R.id.review_export_range_radio_custom);
                buttonTo.setEnabled(checkedId == R.id.review_export_range_radio_custom);
                setPeriod();
                showFromTo();
            }
        });
        buttonOK = view.findViewById(R.id.input_ok);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOK();
            }
        });
        // Fills both text fields from the initial fromDay and toDay.
        showFromTo();
        return view;
    }

    public void onResume() {
        super.onResume();
        log.entry("onResume");
        {
            // Logs a screen_view analytics event each time the fragment resumes.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Review Export Range");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        // dbService stays null until onServiceConnected runs. Until then, onOK returns silently.
        dbService = null;
        Intent intent = new Intent(activity, BTDatabaseService.class);
        activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public void onPause() {
        log.entry("onPause");
        Activity activity = getActivity();
        if (activity != null) {
            activity.unbindService(this);
            dbService = null;
        }
        super.onPause();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        log.entry("onServiceConnected");
        BTDatabaseService.DatabaseBinder binder = (BTDatabaseService.DatabaseBinder) service;
        // Only stores the service; no query runs until OK is pressed.
        dbService = binder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        log.entry("onServiceDisconnected");
        dbService = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.entry("onActivityResult");
        // 100 is the request code of the share intent started in startSendEmailIntent
        if (requestCode == 100) {
            // Any result code, whether the share was sent or cancelled, leads to the same back
            // navigation.
            FragmentActivity activity = getActivity();
            if (activity == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onFrom() {
        log.entry("onFrom");
        if (getActivity() == null) {
            return;
        }
        FragmentManager fm = getParentFragmentManager();
        BTDayPicker datePick = new BTDayPicker();
        Bundle args = new Bundle();
        // Restores the week-start default if fromDay is null, so the picker always gets a valid
        // initial time.
        if (fromDay == null) {
            fromDay = BTDateTime.startDayOfTheDayInWeek(new Date());
        }
        args.putLong(BTDayPicker.DatePickerInitDateKey, fromDay.getTime());
        datePick.setArguments(args);
        // Registers this fragment as the picker's target with FromTag, so the chosen date comes
        // back through setNewDate.
        datePick.setTargetFragment(this, FromTag);
        // showNow commits the dialog transaction immediately instead of queueing it.
        datePick.showNow(fm, FromTagStr);
    }

    private void onTo() {
        log.entry("onTo");
        if (getActivity() == null) {
            return;
        }
        FragmentManager fm = getParentFragmentManager();
        BTDayPicker datePick = new BTDayPicker();
        Bundle args = new Bundle();
        if (toDay == null) {
            toDay = new Date();
        }
        args.putLong(BTDayPicker.DatePickerInitDateKey, toDay.getTime());
        datePick.setArguments(args);
        datePick.setTargetFragment(this, ToTag);
        datePick.showNow(fm, ToTagStr);
    }

    private void onOK() {
        log.entry("onOK");
        Activity act = getActivity();
        if (act == null) return;
        if (dbService == null) return;
        if (param == null) return;
        // A start after the end is rejected, for example from the 10th to the 3rd. Equal instants
        // pass.
        if (fromDay == null || toDay == null || fromDay.getTime() > toDay.getTime()) {
            Utility.showErrorAlert(act, R.string.please_select_a_valid_period);
            return;
        }

        // Locks the UI for the duration of the async report request. The callback unlocks it
        // before it handles the result.
        lockUI(true);
        dbService.getReviewReportForBabyAsync(param.baby, param.activityTypes, param.otherActivityDescription,
                fromDay, toDay,
                new DatabaseCallback() {
                    @Override
                    public void DatabaseDone(DatabaseResult result) {
                        lockUI(false);
                        if (result.resultCode == 0) {
                            // On success the result value is taken to be the generated report
                            // File.
                            File f = (File) result.resultValue;
                            // The authority string must match a FileProvider declared for the app,
                            // otherwise getUriForFile throws IllegalArgumentException.
                            Uri uri = FileProvider.getUriForFile(act, "com.pelromex.babytracker_android.provider", f);
                            startSendEmailIntent(uri);
                        } else {
                            Utility.showErrorAlert(act, R.string.unexpected_error);
                        }
                    }
                },null );
    }

    private void startSendEmailIntent(Uri uri) {
        log.entry("startSendEmailIntent");
        try {
            // Sends the report as a PDF stream with a fixed subject line. If starting the activity
            // throws, for example because no app handles the intent, the error is logged and the
            // screen stays open.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Baby Tracker Report");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String exceptionAsString = sw.toString();
            String msg = e.getMessage() + "\r\n" + exceptionAsString;
            log.error(msg);
        }
    }

    /**
     * Recomputes the range from the checked preset. Last week shifts now back seven days and takes
     * that week's start and end. Last month takes the first day of this month and steps back one
     * day, landing on the previous month's last day, for example the last day of February when
     * today is in March. It then takes that month's bounds. All time uses param.firstRecordTime,
     * or now when that is unknown. Custom matches no branch and changes nothing.
     */
    private void setPeriod() {
        log.entry("setPeriod");
        int id = radioGroup.getCheckedRadioButtonId();
        if (id == R.id.review_export_range_radio_this_week) {
            fromDay = BTDateTime.startDayOfTheDayInWeek(new Date());
            toDay = new Date();
        } else if (id == R.id.review_export_range_radio_last_week) {
            fromDay = BTDateTime.startDayOfTheDayInWeek(BTDateTime.nextdaySameTime(new Date(), -7));
            toDay = BTDateTime.endDayOfTheDayInWeek(BTDateTime.nextdaySameTime(new Date(), -7));
        } else if (id == R.id.review_export_range_radio_this_month) {
            fromDay = BTDateTime.startDayOfTheDayInMonth(new Date());
            toDay = new Date();
        } else if (id == R.id.review_export_range_radio_last_month) {
            Date monthDay = BTDateTime.startDayOfTheDayInMonth(new Date());
            monthDay = BTDateTime.nextdaySameTime(monthDay, -1);
            fromDay = BTDateTime.startDayOfTheDayInMonth(monthDay);
            toDay = BTDateTime.endDayOfTheDayInMonth(monthDay);
        } else if (id == R.id.review_export_range_radio_last_7) {
            fromDay = BTDateTime.nextdaySameTime(new Date(), -7);
            toDay = new Date();
        } else if (id == R.id.review_export_range_radio_last_30) {
            fromDay = BTDateTime.nextdaySameTime(new Date(), -30);
            toDay = new Date();
        } else if (id == R.id.review_export_range_radio_all_time) {
            if (param == null || param.firstRecordTime == null) {
                fromDay = new Date();
            } else {
                fromDay = param.firstRecordTime;
            }
            toDay = new Date();
        }
    }

    @Override
    public void setNewDate(Date date, int tag) {
        log.entry("setNewDate");
        if (tag == FromTag) {
            fromDay = date;
        } else if (tag == ToTag) {
            toDay = date;
        }
        showFromTo();
    }

    /**
     * Returns early when the fragment is detached. A null date is shown as empty text.
     */
    private void showFromTo() {
        log.entry("showFromTo");
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (fromDay != null) {
            textFrom.setText(BTDateTime.shortStringForDateOnly(activity.getApplicationContext(), fromDay, true));
        } else {
            textFrom.setText("");
        }
        if (toDay != null) {
            textTo.setText(BTDateTime.shortStringForDateOnly(activity.getApplicationContext(), toDay, true));
        } else {
            textTo.setText("");
        }
    }

    /**
     * Any exception is caught and logged with its stack trace. That includes the
     * NullPointerException raised when getActivity returns null and the ClassCastException raised
     * when the activity does not implement MainActions.
     */
    private void lockUI(boolean lock) {
        try {
            MainActions actions = (MainActions) getActivity();
            actions.onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, lock);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String exceptionAsString = sw.toString();
            String msg = e.getMessage() + "\r\n" + exceptionAsString;
            log.error(msg);
        }
    }

}
