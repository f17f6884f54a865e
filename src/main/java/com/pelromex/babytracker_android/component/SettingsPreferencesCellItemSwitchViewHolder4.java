/*
 * Renders a settings row whose switch turns one boolean preference on or off and saves the change
 * right away. setType labels the row and sets the switch from the shared configuration, or, for
 * the notification row, from BTAIOngoingNotification, and then records the row's type. A touch
 * flag separates user toggles from the ones setType makes. Only a change that follows a touch and
 * has a callback set writes the setting for the recorded type and then reports the holder's
 * position through callback, which the adapter turns back into a type. The label button is
 * disabled, leaving the switch as the row's only input.
 */
package com.pelromex.babytracker_android.component;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.activities.SettingsPreferences4;
import com.pelromex.babytracker_android.btai.BTAIOngoingNotification;
import com.pelromex.babytracker_android.btai.BTAIWhatsNextController;

public class SettingsPreferencesCellItemSwitchViewHolder4 extends RecyclerView.ViewHolder {
    private Button button;
    private SwitchCompat switchCompat;
    private View divider;

    /**
     * Required for saving: while it is null, toggles save nothing and report nothing.
     */
    public ItemCallback callback;

    public interface ItemCallback {
        void clickOnPosition(int position);
    }

    // Set when the user touches the switch, so that programmatic setChecked calls don't write the configuration
    private boolean switchByTouch = false;
    /**
     * The type of the row currently bound; the checked-change listener uses it to pick which
     * setting to write. It holds SwitchTimeFormat until the first setType.
     */
    private SettingsPreferences4.SettingsPreferencesItemType type = SettingsPreferences4.SettingsPreferencesItemType.SwitchTimeFormat;

    public SettingsPreferencesCellItemSwitchViewHolder4(@NonNull View itemView) {
        super(itemView);
        button = itemView.findViewById(R.id.settings_cell_item_button);
        // Disabled so the label does not take taps; the row is changed only through the switch.
        button.setEnabled(false);
        switchCompat = itemView.findViewById(R.id.settings_cell_item_switch_switch);

        switchCompat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press starts a user toggle. The flag stays true after the gesture ends
                // and is cleared only by the next setType.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    switchByTouch = true;
                }
                // Returning false leaves the event unconsumed, so the switch still handles the
                // touch and flips itself.
                return false;
            }
        });
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both checks gate the write as well as the report: with callback null, a user
                // toggle flips the switch but saves nothing.
                if (callback != null && switchByTouch) {
                    switch (type) {
                        case SwitchTimeFormat:
                            SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().setTapToSwitchTimeFormat(isChecked);
                            break;
                        case ReviewOrder:
                            // Stored inverted because the switch means reverse order. Turning the
                            // switch on saves setReviewOrder(false), and setType shows
                            // !isReviewOrder(), so a stored false shows the switch on.
                            SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().setReviewOrder(!isChecked);
                            break;
                        case PatternTop:
                            SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().setTopPattern(isChecked);
                            break;
                        case FlipPattern:
                            SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().setFlipPattern(isChecked);
                            break;
                        case AgeGrowth:
                            SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().setUseDueDayForGrowth(isChecked);
                            break;
                        case WeekAge:
                            SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().setShowWeekAge(isChecked);
                            break;
                        case SplitSleep:
                            SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().setMidnightSplit(isChecked);
                            break;
                        case NursingStart:
                            SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().setNursingStatFromBegin(isChecked);
                            break;
                        case ShowLastSupplement:
                            SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().setShowLastSupplement(isChecked);
                            break;
                        case BlackWhiteReport:
                            // Also inverted because the switch means black and white: turning it
                            // on saves setColorReport(false), which matches !isColorReport() in
                            // setType.
                            SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().setColorReport(!isChecked);
                            break;
                        case ShowAI:
                            SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().setShowAI(isChecked);
                            // Called after setShowAI, so the stored value is already updated when
                            // the controller is notified.
                            BTAIWhatsNextController.getShared().onShowAIChanged();
                            break;
                        case WhatsNextNotification:
                            // This setting is not kept in the configuration; its state goes to
                            // BTAIOngoingNotification, and the application context is passed so no
                            // activity context is handed on.
                            BTAIOngoingNotification.setEnabled(switchCompat.getContext().getApplicationContext(), isChecked);
                            break;
                        case NursingStartHead:
                        case NapTimeHead:
                        case SplitSleepHead:
                        case WeekAgeHead:
                        case AgeGrowthHead:
                        case FlipPatternHead:
                        case PatternTopHead:
                        case ReviewOrderHead:
                        case UnitHead:
                        case DefaultTimerHead:
                        case SwitchTimeFormatHead:
                        case NightMode:
                        case NapTime:
                        case UIHead:
                        case PhotoSizeHead:
                        case BlackWhiteReportHead:
                        case ShowLastSupplementHead:
                        // Header, detail and other types write nothing, but the callback below
                        // still runs.
                        default:
                            break;
                    }
                    // Reported after the write, so the receiver runs once the value is saved. The
                    // position is -1 if the row was unbound, and the adapter's range check
                    // discards it.
                    callback.clickOnPosition(getBindingAdapterPosition());
                }
            }
        });
        divider = itemView.findViewById(R.id.settings_cell_item_divide);
    }

    public void setType(SettingsPreferences4.SettingsPreferencesItemType type) {
        // Cleared here, before setChecked, so a touch made while the holder showed an earlier row
        // cannot make this bind's setChecked count as a user change.
        switchByTouch = false;
        switch (type) {
            case SwitchTimeFormat:
                button.setText(itemView.getResources().getString(R.string.tap_to_switch_time_format));
                switchCompat.setChecked(SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().isTapToSwitchTimeFormat());
                divider.setVisibility(View.GONE);
                break;
            case ReviewOrder:
                button.setText(itemView.getResources().getString(R.string.reverse_review_order));
                // Inverted to match setReviewOrder(!isChecked) in the listener.
                switchCompat.setChecked(!SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().isReviewOrder());
                divider.setVisibility(View.GONE);
                break;
            case PatternTop:
                button.setText(itemView.getResources().getString(R.string.pattern_on_top));
                switchCompat.setChecked(SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().isTopPattern());
                divider.setVisibility(View.GONE);
                break;
            case FlipPattern:
                button.setText(itemView.getResources().getString(R.string.flip_pattern));
                switchCompat.setChecked(SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().isFlipPattern());
                divider.setVisibility(View.GONE);
                break;
            case AgeGrowth:
                button.setText(itemView.getResources().getString(R.string.use_adjusted_age_for_growth));
                switchCompat.setChecked(SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().isUseDueDayForGrowth());
                divider.setVisibility(View.GONE);
                break;
            case WeekAge:
                button.setText(itemView.getResources().getString(R.string.show_age_in_weeks));
                switchCompat.setChecked(SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().isShowWeekAge());
                divider.setVisibility(View.GONE);
                break;
            case SplitSleep:
                button.setText(itemView.getResources().getString(R.string.split_sleep_time_at_midnight));
                switchCompat.setChecked(SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().isMidnightSplit());
                divider.setVisibility(View.GONE);
                break;
            case NursingStart:
                button.setText(itemView.getResources().getString(R.string.show_nursing_interval_from_start));
                switchCompat.setChecked(SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().isNursingStatFromBegin());
                divider.setVisibility(View.GONE);
                break;
            case ShowLastSupplement:
                button.setText(itemView.getResources().getString(R.string.show_last_supplement));
                switchCompat.setChecked(SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().isShowLastSupplement());
                divider.setVisibility(View.GONE);
                break;
            case BlackWhiteReport:
                button.setText(itemView.getResources().getString(R.string.export_black_and_white_reports));
                // Inverted to match setColorReport(!isChecked) in the listener.
                switchCompat.setChecked(!SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().isColorReport());
                divider.setVisibility(View.GONE);
                break;
            case ShowAI:
                button.setText(itemView.getResources().getString(R.string.btai_whats_next_title));
                switchCompat.setChecked(SingletoneHolder.getInstance(switchCompat.getContext()).getConfiguration().isShowAI());
                // ShowAI is the only switch row that shows its divider.
                divider.setVisibility(View.VISIBLE);
                break;
            case WhatsNextNotification:
                button.setText(itemView.getResources().getString(R.string.btai_notification_setting));
                // The switch shows on only when the notification is both enabled and permitted;
                // without permission it shows off even if the stored enabled value is true.
                switchCompat.setChecked(BTAIOngoingNotification.isEnabled(switchCompat.getContext().getApplicationContext()) &&
                        BTAIOngoingNotification.isPermitted(switchCompat.getContext().getApplicationContext()));
                divider.setVisibility(View.GONE);
                break;
            case NursingStartHead:
            case NapTimeHead:
            case SplitSleepHead:
            case WeekAgeHead:
            case AgeGrowthHead:
            case FlipPatternHead:
            case PatternTopHead:
            case ReviewOrderHead:
            case UnitHead:
            case DefaultTimerHead:
            case SwitchTimeFormatHead:
            case NightMode:
            case NapTime:
            case UIHead:
            case PhotoSizeHead:
            case BlackWhiteReportHead:
            case ShowLastSupplementHead:
            default:
                // Other types leave the label, switch and divider as they were.
                break;
        }
        // Stored last, after setChecked. During that call the listener still sees the previous
        // type, but switchByTouch is false, so nothing is written.
        this.type = type;
    }
}
