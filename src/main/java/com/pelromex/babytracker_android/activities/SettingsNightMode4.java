/*
 * Presents night-mode settings as a RecyclerView from SettingsNightModeAdapter4 and reacts to row
 * taps through the adapter's callback. Taps on NightStart or NightEnd open a BTTimePicker seeded
 * with today's date at the stored minute and tagged NightStartTag or NightEndTag. Every other row
 * kind sends MainActionsTypeUIModeChanged to the host activity. setNewDate writes the picked
 * minute to the shared Configuration, makes the adapter rebind its rows and signals a UI mode
 * change again. OK sends MainActionsTypeInputBack, and onResume logs an analytics screen view.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.component.BTTimePicker;
import com.pelromex.babytracker_android.component.DatePickerCallbackInterface;
import com.pelromex.babytracker_android.component.SettingsNightModeAdapter4;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SettingsNightMode4 extends Fragment implements DatePickerCallbackInterface {

    static final XLogger log = XLoggerFactory.getXLogger(SettingsNightMode4.class);
    /**
     * Request codes for setTargetFragment. setNewDate tells start from end by comparing tagID with
     * these values.
     */
    final static int NightStartTag = 1;
    final static int NightEndTag = 2;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Held as a field so that setNewDate can call notifyDataSetChanged after a time is saved.
     */
    private SettingsNightModeAdapter4 adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log.entry("onCreateView");

        View win = inflater.inflate(R.layout.settings_night_mode4, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(win.getContext());

        RecyclerView list = win.findViewById(R.id.settings_list);

        adapter = new SettingsNightModeAdapter4(win.getContext());
        adapter.callback = new SettingsNightModeAdapter4.ItemCallback() {
            @Override
            public void clickOnItem(SettingsNightModeItemType itemType) {
                // The default label sits with the first three cases, so any value other than
                // NightStart and NightEnd, for example FollowSystem or Sensitivity, falls into the
                // UI-mode-changed branch. Only the two time rows open the picker.
                switch (itemType) {
                    case ScheduledHead:
                    case Scheduled:
                    case NightMode:
                    default:
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            // Returning here exits clickOnItem without sending anything when the
                            // fragment is detached.
                            return;
                        }
                        ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypeUIModeChanged, null);
                        break;
                    case NightStart:
                        SettingsNightMode4.this.showTimeWheel(true);
                        break;
                    case NightEnd:
                        SettingsNightMode4.this.showTimeWheel(false);
                        break;
                }
            }
        };
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(win.getContext()));

        Button btn = win.findViewById(R.id.input_ok);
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

        return win;
    }

    @Override
    public void onResume() {
        super.onResume();
        log.entry("onResume");

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Settings Night Mode");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
    }

    public enum SettingsNightModeItemType {
        NightMode,
        FollowSystem,
        ScheduledHead,
        Scheduled,
        NightStart,
        NightEnd,
        ShakeHead,
        ShakeToSwitch,
        AutoWithScreenBrightness,
        SensitivityHead,
        Sensitivity,
    }

    @Override
    public void setNewDate(Date date, int tagID) {
        log.entry("setNewDate");

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The picked Date is reduced to an offset from the start of its own day, and setNightStart
        // and setNightEnd receive that offset. The day itself is discarded.
        Date start = BTDateTime.startTimeOfTheDay(date);
        int minutes = BTDateTime.minutesFrom(start, date);

        // The host is told of a UI mode change after either branch, and also when tagID matches
        // neither tag.
        if (tagID == NightStartTag) {
            SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().setNightStart(minutes);
            // Rebinds every row so the list reflects the changed configuration.
            adapter.notifyDataSetChanged();
        } else if (tagID == NightEndTag) {
            SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().setNightEnd(minutes);
            adapter.notifyDataSetChanged();
        }
        ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypeUIModeChanged, null);
    }

    private void showTimeWheel(boolean isStart) {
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
        // isStart selects getNightStart or getNightEnd as the picker's starting time, and the
        // matching tag below.
        Date date = isStart ?
                BTDateTime.timeOfTheDay(new Date(), SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().getNightStart()) :
                BTDateTime.timeOfTheDay(new Date(), SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().getNightEnd());
        bundle.putLong("TimePickerInitDateKey", date.getTime());
        timePicker.setArguments(bundle);
        timePicker.setTargetFragment(this, isStart ? NightStartTag : NightEndTag);
        // showNow shows the dialog immediately rather than on a later frame.
        timePicker.showNow(fm, null);
    }
}
