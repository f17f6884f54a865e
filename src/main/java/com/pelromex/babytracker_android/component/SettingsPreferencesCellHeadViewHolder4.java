/*
 * Renders a settings header row as one line of explanatory text chosen by item type. For the
 * header constants, setType loads a string resource into the text view. For every other constant
 * it empties the view and hides it, so the row takes no space. The holder keeps no state besides
 * the text view it looks up.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.activities.SettingsPreferences4;

public class SettingsPreferencesCellHeadViewHolder4 extends RecyclerView.ViewHolder {
    /**
     * Looked up once in the constructor from settings_cell_head_text and reused on every bind.
     */
    private TextView textView;

    public SettingsPreferencesCellHeadViewHolder4(@NonNull View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.settings_cell_head_text);
    }

    /**
     * Called from the adapter's onBindViewHolder with the constant at the bound position; it may
     * run many times on one holder as the holder is recycled.
     */
    public void setType(SettingsPreferences4.SettingsPreferencesItemType type) {
        // Reset to visible first because holders are recycled: a holder that last showed a
        // non-header type was set to GONE, and without this reset it would stay hidden after being
        // bound to a header.
        textView.setVisibility(View.VISIBLE);
        switch (type) {
            case UIHead:
                // The text comes from the resources of the row's own view, so it follows that
                // view's current locale and configuration.
                textView.setText(itemView.getResources().getString(R.string.customize_ui_for_baby_tracker));
                break;
            case SwitchTimeFormatHead:
                textView.setText(itemView.getResources().getString(R.string.tap_the_time_labels_on_the_main_page));
                break;
            case DefaultTimerHead:
                textView.setText(itemView.getResources().getString(R.string.use_the_timer_to_track_nursing_));
                break;
            case UnitHead:
                textView.setText(itemView.getResources().getString(R.string.you_can_change_units_if_any_system_default_does_not_work_for_you));
                break;
            case ReviewOrderHead:
                textView.setText(itemView.getResources().getString(R.string.want_to_see_the_last_log_first));
                break;
            case PatternTopHead:
                textView.setText(itemView.getResources().getString(R.string.checking_the_pattern_often));
                break;
            case FlipPatternHead:
                textView.setText(itemView.getResources().getString(R.string.for_the_pattern_chart_if_you_prefer_having_the_morning_hours_at_the_bottom_the_afternoon_hours_at_the_top_flip_the_pattern_chart));
                break;
            case AgeGrowthHead:
                textView.setText(itemView.getResources().getString(R.string.for_premature_baby_this_will_adjust_age_based_on_due_date_for_growth_records));
                break;
            case WeekAgeHead:
                textView.setText(itemView.getResources().getString(R.string.age_in_weeks_will_give_you_actual_days));
                break;
            case SplitSleepHead:
                textView.setText(itemView.getResources().getString(R.string.statistical_analysis_can_use_midnight_to_split_overnight_sleep_time_to_2_days));
                break;
            case NapTimeHead:
                textView.setText(itemView.getResources().getString(R.string.adjust_the_daytime_period_to_fit_your_baby_s_schedule));
                break;
            case NursingStartHead:
                textView.setText(itemView.getResources().getString(R.string.count_last_feeding_time_using_nursing_start_or_finish_time));
                break;
            case ShowLastSupplementHead:
                textView.setText(itemView.getResources().getString(R.string.show_last_supplement_tip));
                break;
            case BlackWhiteReportHead:
                textView.setText(itemView.getResources().getString(R.string.if_you_want_to_print_reports_to_a_monochrome_printer_));
                break;
            case PhotoSizeHead:
                textView.setText(itemView.getResources().getString(R.string.you_can_reduce_space_usage_and_speed_up_backup_restore_by_scaling_photos_to_one_of_the_sizes_listed_));
                break;
            case NightMode:
            case NapTime:
            case PhotoSize:
            case ShowAI:
            default:
                // Non-header types land here; the text is cleared as well as hidden, so no earlier
                // header text stays behind on the reused view.
                textView.setText("");
                textView.setVisibility(View.GONE);
                break;
        }
    }
}
