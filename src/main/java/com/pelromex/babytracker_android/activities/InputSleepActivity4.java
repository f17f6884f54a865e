/*
 * Input screen for a sleep entry whose end is stored as a duration in minutes from the start time,
 * so the wake-up moment is start plus duration. A time picker opened from the wake button reports
 * back through setNewDate with the wake-up request code, and that call turns the picked clock time
 * into a duration. Other date changes go to the base first, and the duration is then shifted so
 * the wake moment stays put. showWakeup redraws the wake date, the duration and the clear button
 * from the model after each change, and beforeReload dismisses any open picker.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.BTTimePicker;
import com.pelromex.babytracker_android.data_objects.Sleep;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputSleepActivity4 extends InputBaseActivity4 {
    static final XLogger log = XLoggerFactory.getXLogger(InputSleepActivity4.class);

    protected String screenName() { return "Sleep Input"; }
    protected int getLayoutID() { return R.layout.input_sleep4;}

    /**
     * Fragment tag for the picker, used both to show it and to find it again in beforeReload.
     * WakeupTimeWheelTag is the request code that setNewDate checks for.
     */
    private final String WakeupTimeWheelTagStr = "InputSleepActivityWakeupTimeWheelTagStr";
    static final int WakeupTimeWheelTag = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // convert existing sleep time to the duration format
        if (this.activity == null || this.activity.isNew() ) {
            return;
        }
        Sleep sleep = (Sleep)activity;
        // An existing sleep with a zero duration is given the minutes from its start until now.
        if (sleep.getDuration() == 0) {
            Date end = new Date();
            sleep.setDuration(BTDateTime.minutesFrom(sleep.getTime(), end));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Button wakeupTime = view
                .findViewById(R.id.sleep_wake_date_button);
        wakeupTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onWakeupTimeClick();
            }
        });

        Button clearWakeup = view
                .findViewById(R.id.sleep_wake_date_clear);
        clearWakeup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onDeleteWakeup();
            }
        });
        return view;
    }

    @Override
    protected void saveActivityDB() {
        log.entry("saveActivityDB");
        dbService.saveSleepAsync((Sleep)activity, new DatabaseCallback(){
            @Override
            public void DatabaseDone( DatabaseResult result ) {
                onSaveDBCallBack(result);
            }
        }, null);
    }

    @Override
    public void setNewDate(Date date, int code) {
        log.entry("setNewDate");
        // check for null
        if (this.activity == null) {
            log.error("setNewDate: activity is null, ignoring");
            return;
        }

        // for sleep, if code is WakeupTimeWheelTag it is a wakeup time
        if (code == WakeupTimeWheelTag) {
            Sleep sleep = (Sleep) activity;
            // wakeup time, calculate date from entry time and duration
            // if wakeup is less than entry time, add 24h
            Date btdate = BTDateTime.mergeDayandTime(sleep.getTime(), date);
            // The picked clock time is first placed on the start day. If that lands before the
            // start, it moves to the next day. For example, a start at 22:00 and a pick of 06:30
            // give 06:30 the next day and a duration of 510 minutes.
            if (btdate.getTime() < sleep.getTime().getTime()) {
                // adjust to new day
                btdate = BTDateTime.mergeDayandTime(
                        BTDateTime.nextdaySameTime(sleep.getTime()), date);
            }
            sleep.setDuration(BTDateTime.minutesFrom(sleep.getTime(), btdate));
            showWakeup();
            return;
        } else {
            Sleep sleep = (Sleep) activity;
            // The start and duration are captured before the base call replaces the start time.
            Date old = sleep.getTime();
            int duration = sleep.getDuration();

            // NOTE: the activity data structure is kind of changing
            // when time changes the old version will be lost
            super.setNewDate(date, code);
            // adjust the wakeup duration if date is changed
            int newduration = 0;
            // The duration shrinks by the minutes the start moved, so the wake moment stays fixed.
            // For example, a start at 20:00 with 600 minutes (wake 06:00) moved to 21:00 gives
            // 540. A zero duration stays zero.
            if (duration > 0) {
                // if duration is present
                newduration = duration
                        - BTDateTime.minutesFrom(old, sleep.getTime());
                Date wake = new Date(sleep.getTime().getTime() + newduration
                        * 60 * 1000);
                Date now = new Date();
                // A wake moment later than now is pulled back to now.
                if (wake.compareTo(now) > 0) {
                    // wakeup is in the future, make it current
                    newduration = BTDateTime.minutesFrom(sleep.getTime(), now);
                }
            }
            sleep.setDuration(newduration);
            showWakeup();
        }
    }

    @Override
    protected void showActivityInfo() {
        log.entry("showActivityInfo");
        super.showActivityInfo();
        showWakeup();
    }

    /**
     * Clearing the wake-up sets the duration to 0, which showWakeup treats as having no wake time.
     */
    private void onDeleteWakeup() {
        log.entry("onDeleteWakeup");
        ((Sleep) this.activity).setDuration(0);
        showWakeup();
    }

    private void onWakeupTimeClick() {
        log.entry("onWakeupTimeClick");
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        FragmentManager fm = getParentFragmentManager();
        try {
            BTTimePicker newFragment = new BTTimePicker();
            Bundle args = new Bundle();
            Sleep sleep = (Sleep) this.activity;
            // The picker opens at the current wake moment, or at the current time when there is
            // none.
            Date initDate = new Date();
            if (sleep.getDuration() > 0) {
                initDate = new Date(sleep.getTime().getTime()
                        + sleep.getDuration() * 60 * 1000);
            }
            args.putLong("TimePickerInitDateKey",
                    initDate.getTime());
            newFragment.setArguments(args);
            // Targeting this fragment with WakeupTimeWheelTag is what setNewDate relies on to
            // treat the result as a wake time. showNow adds the picker under the tag that
            // beforeReload searches for.
            newFragment.setTargetFragment(this, WakeupTimeWheelTag);
            newFragment.showNow(fm, WakeupTimeWheelTagStr);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String stacktrace = sw.toString();
            String error = e.getMessage() + "\r\n" + stacktrace;
            log.error(error);
        }
    }

    private void showWakeup() {
        log.entry("showWakeup");
        Activity activity = getActivity();
        if (activity == null)
            return;
        Sleep sleep = (Sleep) this.activity;
        // These views are looked up through the host activity, not through the fragment's own
        // view.
        TextView wakeupDate = (TextView) activity
                .findViewById(R.id.sleep_wake_date);
        TextView wakeupDuration = (TextView) activity
                .findViewById(R.id.sleep_wake_duration);
        Button clearWakeup = (Button) activity
                .findViewById(R.id.sleep_wake_date_clear);
        // A positive duration shows the wake date, the duration text and the clear button. A zero
        // or negative one blanks both texts and hides the button.
        if (sleep.getDuration() > 0) {
            Date wakeDate = new Date(sleep.getTime().getTime()
                    + sleep.getDuration() * 60 * 1000);
            wakeupDate.setText(BTDateTime.shortStringForDateTime(activity.getApplicationContext(),
                    wakeDate, true));
            wakeupDuration.setText(BTDateTime.durationString(activity.getApplicationContext(),
                    sleep.getDuration()));
            clearWakeup.setVisibility(View.VISIBLE);
        } else {
            clearWakeup.setVisibility(View.GONE);
            wakeupDate.setText("");
            wakeupDuration.setText("");
        }
    }

    @Override
    public void beforeReload() {
        log.entry("beforeReload");
        // we need to check if there is a drum screen up, handle it
        super.beforeReload();
        Activity activity = getActivity();
        if (activity != null) {
            FragmentManager fm = getParentFragmentManager();
            Fragment previous = fm
                    .findFragmentByTag(WakeupTimeWheelTagStr);
            // A picker still open under the tag is dismissed so it does not stay on screen across
            // the reload.
            if (previous != null) {
                // cancel wheel
                BTTimePicker fragment = (BTTimePicker) previous;
                fragment.dismiss();
            }
        }
    }

}
