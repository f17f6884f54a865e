/*
 * Lets the user pick the start and end of a nap window, stored as minute counts in the shared
 * Configuration reached through SingletoneHolder. Two buttons open a BTTimePicker dialog tagged
 * NightStartTag or NightEndTag and seeded with today's date at the stored minute. When the picker
 * reports back through setNewDate, the tag decides which value is written and which label is
 * refreshed. The labels are filled once in onCreateView and again after each change, while OK
 * sends MainActionsTypeInputBack to the host.
 */
package com.pelromex.babytracker_android.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.component.BTTimePicker;
import com.pelromex.babytracker_android.component.DatePickerCallbackInterface;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SettingsNapTime4 extends Fragment implements DatePickerCallbackInterface {

    static final XLogger log = XLoggerFactory.getXLogger(SettingsNapTime4.class);
    /**
     * Request codes passed to setTargetFragment. setNewDate compares tagID with these same values,
     * so 1 selects the start time and 2 the end time.
     */
    final static int NightStartTag = 1;
    final static int NightEndTag = 2;
    /**
     * Assigned in onCreateView before showStartTime and showEndTime first write to them.
     */
    TextView textStart;
    TextView textEnd;
    private FirebaseAnalytics firebaseAnalytics;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log.entry("onCreateView");

        View win = inflater.inflate(R.layout.settings_nap_time4, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(win.getContext());

        textStart = win.findViewById(R.id.settings_nap_time_from_time);
        textEnd = win.findViewById(R.id.settings_nap_time_to_time);

        Button btn = win.findViewById(R.id.settings_nap_time_from);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsNapTime4.this.showTimeWheel(true);
            }
        });

        btn = win.findViewById(R.id.settings_nap_time_to);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsNapTime4.this.showTimeWheel(false);
            }
        });

        btn = win.findViewById(R.id.input_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
            }
        });

        // Must run after textStart and textEnd are assigned above. If no activity is attached,
        // both methods return and the labels keep their layout text.
        showStartTime();
        showEndTime();

        return win;
    }

    @Override
    public void onResume() {
        super.onResume();
        log.entry("onResume");

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Settings Nap Time");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
    }

    /**
     * isFrom decides both the picker's initial time (start minute when true, end minute when
     * false) and the tag the picker is sent with.
     */
    private void showTimeWheel(boolean isFrom) {
        log.entry("showTimeWheel");

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm == null) {
            return;
        }
        BTTimePicker timePicker = new BTTimePicker();
        Bundle bundle = new Bundle();
        Date date = isFrom ?
                BTDateTime.timeOfTheDay(new Date(), SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().getNapStartMinute()) :
                BTDateTime.timeOfTheDay(new Date(), SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().getNapEndMinute());
        // The seed time is passed as epoch milliseconds from Date.getTime under this key.
        bundle.putLong("TimePickerInitDateKey", date.getTime());
        timePicker.setArguments(bundle);
        timePicker.setTargetFragment(this, isFrom ? NightStartTag : NightEndTag);
        // showNow commits the dialog transaction at once instead of scheduling it.
        timePicker.showNow(fm, null);
    }

    private void showStartTime() {
        log.entry("showStartTime");

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The stored minute count is turned back into a Date on today's date so BTDateTime can
        // format it as a short time string.
        Date date = BTDateTime.timeOfTheDay(new Date(), SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().getNapStartMinute());
        String str = BTDateTime.shortStringForTimeOnly(activity.getApplicationContext(), date);
        textStart.setText(str);
    }

    private void showEndTime() {
        log.entry("showEndTime");


        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Date date = BTDateTime.timeOfTheDay(new Date(), SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().getNapEndMinute());
        String str = BTDateTime.shortStringForTimeOnly(activity.getApplicationContext(), date);
        textEnd.setText(str);
    }

    @Override
    public void setNewDate(Date date, int tagID) {
        log.entry("setNewDate");

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The picked Date is reduced, through BTDateTime.minutesFrom, to an offset from the start
        // of its own day, so its calendar day is discarded. That offset is what the getters above
        // feed back into timeOfTheDay, so the setters and getters must use the same unit. A tagID
        // other than 1 or 2 leaves the configuration and labels unchanged.
        Date start = BTDateTime.startTimeOfTheDay(date);
        int minutes = BTDateTime.minutesFrom(start, date);

        if (tagID == NightStartTag) {
            SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().setNapStartMinute(minutes);
            showStartTime();
        } else if (tagID == NightEndTag) {
            SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().setNapEndMinute(minutes);
            showEndTime();
        }
    }
}
