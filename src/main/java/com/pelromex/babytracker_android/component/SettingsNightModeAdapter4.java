/*
 * Builds the night mode settings list, in which each SettingsNightModeItemType constant maps to a
 * heading, a switch, a start or end time row, or a sensitivity bar. Every read and write goes
 * through getConfig, which asks SingletoneHolder for the Configuration using the application
 * context kept at construction. A switch toggle saves its flag, posts a full redraw and reports
 * the row. The redraw matters because the time rows are enabled by the Scheduled flag and the
 * sensitivity bar by the auto flag. The time rows only report taps, while the sensitivity bar
 * saves on each drag step and reports when the drag is released.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.activities.SettingsNightMode4;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Configuration;

import java.util.Date;

/**
 * Rows of the night mode page, one per SettingsNightModeItemType constant in declaration order.
 * Switches and the sensitivity bar save their value here before the tap is reported; the start and
 * end rows only report the tap, the page opens the time picker.
 */
public class SettingsNightModeAdapter4 extends RecyclerView.Adapter {
    /**
     * Called with the row after its value is saved, on a tap of the start or end row, or at the
     * end of a sensitivity drag.
     */
    public interface ItemCallback {
        void clickOnItem(SettingsNightMode4.SettingsNightModeItemType itemType);
    }

    private Context context;
    public ItemCallback callback;

    public SettingsNightModeAdapter4(Context context) {
        super();
        // The context passed in must not be null. Only its application context is kept, so the
        // adapter holds no reference to the calling activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Fetched on every call rather than cached, so each read and write goes to whatever
     * SingletoneHolder returns at that moment.
     */
    private Configuration getConfig() {
        return SingletoneHolder.getInstance(context).getConfiguration();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view types come from getItemViewType: 1 for the heads, 2 for the start and end rows,
        // 3 for the sensitivity bar, and anything else gets the switch layout.
        switch (viewType) {
            case 1:
                return new HeadViewHolder(inflater.inflate(R.layout.settings_cell_head4, parent, false));
            case 2:
                return new TimeViewHolder(inflater.inflate(R.layout.settings_cell_item_detail4, parent, false));
            case 3:
                return new SensitivityViewHolder(inflater.inflate(R.layout.settings_cell_item_seek4, parent, false));
            default:
                return new SwitchViewHolder(inflater.inflate(R.layout.settings_cell_item_switch4, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SettingsNightMode4.SettingsNightModeItemType type = SettingsNightMode4.SettingsNightModeItemType.values()[position];
        if (holder instanceof HeadViewHolder) {
            ((HeadViewHolder) holder).setType(type);
        } else if (holder instanceof TimeViewHolder) {
            ((TimeViewHolder) holder).setType(type);
        } else if (holder instanceof SensitivityViewHolder) {
            ((SensitivityViewHolder) holder).show();
        } else if (holder instanceof SwitchViewHolder) {
            ((SwitchViewHolder) holder).setType(type);
        }
    }

    @Override
    public int getItemCount() {
        return SettingsNightMode4.SettingsNightModeItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        switch (SettingsNightMode4.SettingsNightModeItemType.values()[position]) {
            case ScheduledHead:
            case ShakeHead:
            case SensitivityHead:
                return 1;
            case NightStart:
            case NightEnd:
                return 2;
            case Sensitivity:
                return 3;
            // Every constant not listed, which covers the switch types SwitchViewHolder handles,
            // gets the switch layout.
            default:
                return 0;
        }
    }

    /**
     * Shared by all holders; a null callback drops the report, but any value has already been
     * saved.
     */
    private void report(SettingsNightMode4.SettingsNightModeItemType type) {
        if (callback != null) {
            callback.clickOnItem(type);
        }
    }

    private class HeadViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.settings_cell_head_text);
        }

        /**
         * ScheduledHead and ShakeHead have their own titles; every other type, SensitivityHead
         * included, gets the sensitivity title.
         */
        void setType(SettingsNightMode4.SettingsNightModeItemType type) {
            switch (type) {
                case ScheduledHead:
                    textView.setText(itemView.getResources().getString(R.string.settings_night_scheduled_head));
                    break;
                case ShakeHead:
                    textView.setText(itemView.getResources().getString(R.string.settings_night_shake_head));
                    break;
                default:
                    textView.setText(itemView.getResources().getString(R.string.settings_night_sensitivity_head));
                    break;
            }
        }
    }

    private class SwitchViewHolder extends RecyclerView.ViewHolder {
        private Button button;
        private SwitchCompat switchCompat;
        /**
         * NightMode is only the value before the first bind; setType replaces it.
         */
        private SettingsNightMode4.SettingsNightModeItemType type = SettingsNightMode4.SettingsNightModeItemType.NightMode;
        // Set while the stored state is shown, so that setChecked does not write it back.
        private boolean showing = false;

        SwitchViewHolder(@NonNull View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.settings_cell_item_button);
            button.setEnabled(false);
            switchCompat = itemView.findViewById(R.id.settings_cell_item_switch_switch);
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (showing) {
                        return;
                    }
                    // Uses the bound type; a type with no case writes nothing but still triggers
                    // the redraw and the report.
                    switch (type) {
                        case NightMode:
                            getConfig().setNightMode(isChecked);
                            break;
                        case FollowSystem:
                            getConfig().setFollowDarkMode(isChecked);
                            break;
                        case Scheduled:
                            getConfig().setScheduleNightMode(isChecked);
                            break;
                        // Shake and screen brightness are the two ways of switching, so turning one
                        // on turns the other off.
                        case ShakeToSwitch:
                            // Both rows share the single auto flag. Turning shake on stores auto =
                            // false, so after the redraw the brightness switch shows off and the
                            // sensitivity bar is disabled; turning shake off stores auto = true.
                            getConfig().setNightModeAuto(!isChecked);
                            break;
                        case AutoWithScreenBrightness:
                            getConfig().setNightModeAuto(isChecked);
                            break;
                        default:
                            break;
                    }
                    // Redrawn after the tap is handled, since one switch can change another row.
                    itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                    // Runs at once, before the posted redraw.
                    report(type);
                }
            });
        }

        void setType(SettingsNightMode4.SettingsNightModeItemType type) {
            this.type = type;
            // Mutes the listener for the setChecked calls below.
            showing = true;
            switch (type) {
                case NightMode:
                    button.setText(itemView.getResources().getString(R.string.night_mode));
                    switchCompat.setChecked(getConfig().isNightMode());
                    break;
                case FollowSystem:
                    button.setText(itemView.getResources().getString(R.string.settings_night_follow_system));
                    switchCompat.setChecked(getConfig().isFollowDarkMode());
                    break;
                case Scheduled:
                    button.setText(itemView.getResources().getString(R.string.settings_night_scheduled));
                    switchCompat.setChecked(getConfig().isScheduleNightMode());
                    break;
                case ShakeToSwitch:
                    button.setText(itemView.getResources().getString(R.string.settings_night_shake));
                    // The shake row shows the inverse of the auto flag, so exactly one of the two
                    // rows is on after each bind.
                    switchCompat.setChecked(!getConfig().isNightModeAuto());
                    break;
                case AutoWithScreenBrightness:
                    button.setText(itemView.getResources().getString(R.string.settings_night_auto_brightness));
                    switchCompat.setChecked(getConfig().isNightModeAuto());
                    break;
                // Any other type leaves the label and switch state the recycled holder last
                // showed.
                default:
                    break;
            }
            showing = false;
        }
    }

    private class TimeViewHolder extends RecyclerView.ViewHolder {
        private Button button;
        private TextView detail;
        private View divider;
        private SettingsNightMode4.SettingsNightModeItemType type = SettingsNightMode4.SettingsNightModeItemType.NightStart;

        TimeViewHolder(@NonNull View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.settings_cell_item_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only reports the tap; this row does not change the stored time itself.
                    report(type);
                }
            });
            detail = itemView.findViewById(R.id.settings_cell_item_detail_text);
            divider = itemView.findViewById(R.id.settings_cell_item_divide);
        }

        void setType(SettingsNightMode4.SettingsNightModeItemType type) {
            this.type = type;
            // Stored as minutes of the day and shown as a clock time on today's date.
            int minutes;
            // Any type other than NightStart is treated as the end row.
            if (type == SettingsNightMode4.SettingsNightModeItemType.NightStart) {
                button.setText(itemView.getResources().getString(R.string.settings_night_start));
                minutes = getConfig().getNightStart();
                divider.setVisibility(View.VISIBLE);
            } else {
                button.setText(itemView.getResources().getString(R.string.settings_night_end));
                minutes = getConfig().getNightEnd();
                divider.setVisibility(View.GONE);
            }
            // The times only matter while the schedule is on.
            button.setEnabled(getConfig().isScheduleNightMode());
            // The text is rebuilt on every bind, so a changed start or end time shows once the row
            // is bound again, for example by the redraw a switch posts.
            Date time = BTDateTime.timeOfTheDay(new Date(), minutes);
            detail.setText(BTDateTime.shortStringForTimeOnly(detail.getContext(), time));
        }
    }

    private class SensitivityViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private SeekBar seekBar;

        SensitivityViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.settings_cell_item_seek_title);
            seekBar = itemView.findViewById(R.id.settings_cell_item_seek_bar);
            // The threshold range on the bar is 0 to 80, as on the older night mode page.
            seekBar.setMax(80);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // Saved on every user step, so one drag writes many intermediate values; the
                    // setProgress call in show() passes fromUser as false and writes nothing.
                    if (fromUser) {
                        getConfig().setNightModeThreshold(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    // Reported once per drag, at release, after the last value has already been
                    // saved.
                    report(SettingsNightMode4.SettingsNightModeItemType.Sensitivity);
                }
            });
        }

        void show() {
            title.setText(itemView.getResources().getString(R.string.settings_night_sensitivity));
            // The stored threshold is cast to int for the bar; a value outside 0 to 80 is clamped
            // by the SeekBar.
            seekBar.setProgress((int) getConfig().getNightModeThreshold());
            // The bar can be dragged only while the auto flag is on, which is the state the
            // ShakeToSwitch row shows as off.
            seekBar.setEnabled(getConfig().isNightModeAuto());
        }
    }
}
