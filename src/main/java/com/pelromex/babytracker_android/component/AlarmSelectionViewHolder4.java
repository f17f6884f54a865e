/*
 * Binds one Alarm4 to a list cell that has a switch for enabling the alarm and a button for
 * selecting it. Both controls report to a Callback using the holder's current adapter position.
 * The switch listener blocks enabling until the app may schedule exact alarms and post
 * notifications. Interval alarms show their duration and, when enabled, the next firing time. Time
 * alarms show the clock time and the repeat days. The adjustingValue flag is set while binding, so
 * that setting the switch in code does not report a change.
 */
package com.pelromex.babytracker_android.component;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Alarm4;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.Date;

public class AlarmSelectionViewHolder4 extends RecyclerView.ViewHolder {

    /**
     * Implemented by the adapter, which passes each event on to the screen's handler.
     */
    public interface Callback {
        void onDisabled(int position, boolean disabled);
        void onSelected(int position);
        void onPermission();
    }

    private TextView topTitle;
    private TextView title;
    private TextView subtitle;
    private Button button;
    private View line;
    private SwitchCompat switchCompat;

    /**
     * True only while bindAlarm runs; the switch listener ignores changes made during that time.
     */
    private boolean adjustingValue = false;
    private Callback callback;

    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning the switch off always reports disabled = true. Turning it on passes two
            // permission checks first.
            if (!adjustingValue && callback != null) {
                if (isChecked) {
                    // On Android 12 and later, if exact alarms are not allowed, the system
                    // settings page is opened and nothing is reported.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        AlarmManager alarmManager = (AlarmManager) itemView.getContext().getSystemService(Context.ALARM_SERVICE);
                        if (!alarmManager.canScheduleExactAlarms()) {
                            // cannot set alarm
                            Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                            itemView.getContext().startActivity(intent);
                            return;
                        }
                    }
                    // On Android 13 and later, if notification permission is missing, the callback
                    // is asked to request it and the enable is not reported.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ActivityCompat.checkSelfPermission(itemView.getContext(), Manifest.permission.POST_NOTIFICATIONS)
                                != PackageManager.PERMISSION_GRANTED) {
                            // request for permission
                            callback.onPermission();
                            return;
                        }
                    }
                }

                // The callback receives disabled = !isChecked, so checked means the alarm is
                // enabled.
                callback.onDisabled(getBindingAdapterPosition(), !isChecked);
            }
        }
    };

    public AlarmSelectionViewHolder4(View itemView) {
        super(itemView);

        switchCompat = itemView.findViewById(R.id.alarm_cell_switch);
        switchCompat.setOnCheckedChangeListener(switchListener);
        topTitle = itemView.findViewById(R.id.alarm_cell_top_title);
        title = itemView.findViewById(R.id.alarm_cell_title);
        subtitle = itemView.findViewById(R.id.alarm_cell_subtitle);
        button = itemView.findViewById(R.id.alarm_cell_button);
        // The button reports the position of the row at the moment of the click, not the position
        // at bind time.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onSelected(getBindingAdapterPosition());
            }
        });
        line = itemView.findViewById(R.id.settings_cell_item_divide);
    }

    public void bindAlarm(Alarm4 alarm) {
        // A null alarm leaves the cell as it was.
        if (alarm == null) return;

        adjustingValue = true;

        // The switch is set while adjustingValue is true, so this does not fire onDisabled.
        switchCompat.setChecked(!alarm.isDisabled());
        // A positive interval marks an interval alarm; zero or less is shown as a time alarm.
        if (alarm.interval > 0) {
            // interval alarm
            if (alarm.isDisabled()) {
                // INVISIBLE keeps the top title's space for disabled interval alarms, while time
                // alarms use GONE and remove it.
                topTitle.setVisibility(View.INVISIBLE);

                title.setText(BTDateTime.durationString(topTitle.getContext(), alarm.interval));
            } else {
                topTitle.setVisibility(View.VISIBLE);
                String topTitleStr = itemView.getContext().getString(R.string.interval) + "/" + itemView.getContext().getString(R.string.next);
                topTitle.setText(topTitleStr);

                String titleStr = BTDateTime.durationString(topTitle.getContext(), alarm.interval);
                // With a set alarm time, the title becomes "<duration>/<next time>", where the
                // next time is computed from now. Without one, the duration is shown alone.
                if (alarm.alarmTime != null) {
                    titleStr += "/";
                    Date date = alarm.getNextOffTimeForTime(new Date());
                    titleStr += BTDateTime.shortStringForTimeOnly(title.getContext(), date);
                }
                title.setText(titleStr);
            }

            subtitle.setText(getTypeString(alarm));

        } else {
            // time alarm
            topTitle.setVisibility(View.GONE);

            String subTitleStr = getTypeString(alarm);
            boolean firstOne = true;
            // The first repeat day follows the type after ", " and each later day after "/".
            // Example: a Sleep alarm repeating on two days gives "Sleep, <day1>/<day2>"; with no
            // repeat days the type is shown alone.
            for (Alarm4.RepeatDay day : alarm.repeatDay) {
                if (firstOne) {
                    subTitleStr += ", ";
                    firstOne = false;
                } else {
                    subTitleStr += "/";
                }
                // The repeat day's value plus one is passed to weekDayString.
                subTitleStr += BTDateTime.weekDayString(day.getValue() + 1);
            }
            subtitle.setText(subTitleStr);

            title.setText(BTDateTime.shortStringForTimeOnly(title.getContext(), alarm.alarmTime));
        }

        adjustingValue = false;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Maps the alarm type to its localized label. A null alarm or an unlisted type gives an empty
     * string.
     */
    private String getTypeString(Alarm4 alarm) {
        if (alarm == null) return "";

        switch (alarm.alarmType) {
            case AlarmTypeSleep:
                return itemView.getContext().getString(R.string.Sleep);
            case AlarmTypeNursing:
                return itemView.getContext().getString(R.string.Nursing);
            case AlarmTypeFormula:
                return itemView.getContext().getString(R.string.Formula);
            case AlarmTypePumped:
                return itemView.getContext().getString(R.string.Pumped);
            case AlarmTypePump:
                return itemView.getContext().getString(R.string.Pumping);
            case AlarmTypeDiaper:
                return itemView.getContext().getString(R.string.diaper_change);
            case AlarmTypeSupplements:
                return itemView.getContext().getString(R.string.Supplement);
            case AlarmTypeTemperature:
                return itemView.getContext().getString(R.string.Temperature);
            case AlarmTypeMedicine:
                return itemView.getContext().getString(R.string.medication);
            case AlarmTypeOthers:
                return itemView.getContext().getString(R.string.other_activity);
            default:
        }
        return "";
    }
}
