/*
 * Fills the explanatory text of a settings header row from its SettingItemType. Most header types
 * show a fixed string resource. VersionHead builds a status line from the shared Plus manager and
 * the trial flag. Any other type hides the text, so setType must run on each bind to restore
 * visibility on a recycled holder.
 */
package com.pelromex.babytracker_android.component;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.activities.SettingsActivity4;
import com.pelromex.babytracker_android.btai.BTAIPlusManager;
import com.pelromex.babytracker_android.utility.Configuration;

public class SettingsActivityCellHeadViewHolder4 extends RecyclerView.ViewHolder {
    private TextView textView;

    public SettingsActivityCellHeadViewHolder4(@NonNull View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.settings_cell_head_text);
    }

    public void setType(SettingsActivity4.SettingItemType type) {
        // A holder recycled from the default case arrives with the text GONE, so it is made
        // visible before the switch.
        textView.setVisibility(View.VISIBLE);
        switch (type) {
            case RateHead: {
                textView.setText(itemView.getResources().getString(R.string.if_you_enjoy_using_baby_tracker_would_you_mind_taking_a_moment_to_rate_it_it_wont_take_more_than_a_m));
            }
            break;
            case PreferencesHead: {
                textView.setText(itemView.getResources().getString(R.string.you_can_change_preference_settings_to_fit_your_needs));
            }
            break;
            case BackupHead: {
                textView.setText(itemView.getResources().getString(R.string.connect_to_the_cloud_to));
            }
            break;
            case ExportHead: {
                textView.setText(itemView.getResources().getString(R.string.export_data_to_another_device));
            }
            break;
            case VersionHead: {
                BTAIPlusManager plusManager = BTAIPlusManager.getSharedOrNull();
                // isPlusGroup is true only when there is no own subscription, so the two flags
                // never both hold.
                boolean isPlus = (plusManager != null && plusManager.hasPlusSubscription());
                boolean isPlusGroup = (plusManager != null && !isPlus && plusManager.hasGroupPlus());
                // Null when no Plus manager exists, and then no sharing sentence is added to the
                // text.
                Boolean isPlusOwn = (plusManager != null ? plusManager.ownSubscriptionSharedWithThisGroup() : null);


                Configuration config = SingletoneHolder.getInstance(itemView.getContext().getApplicationContext()).getConfiguration();
                boolean isTrial = config.isTrialVersion();

                Resources resource = itemView.getResources();
                String text;
                // The order is own Plus subscription, then group Plus, then the free trial, then
                // the full version. For example, a trial user whose own subscription is shared
                // with this group gets settings_head_plus_only, a space, then
                // settings_head_plus_shared_this_group.
                if (isPlus) {
                    text = resource.getString(isTrial ?
                            R.string.settings_head_plus_only :
                            R.string.settings_head_plus_and_full);
                    if (Boolean.TRUE.equals(isPlusOwn)) {
                        text += " " + resource.getString(R.string.settings_head_plus_shared_this_group);
                    }
                    else if (Boolean.FALSE.equals(isPlusOwn)) {
                        text += " " + resource.getString(R.string.settings_head_plus_shared_other_group);
                    }
                }
                else if (isPlusGroup) {
                    text = resource.getString(R.string.settings_head_group_plus);
                }
                else if (isTrial) {
                    text = resource.getString(R.string.settings_head_free);
                }
                else {
                    text = resource.getString(R.string.settings_head_full_only);
                }

                textView.setText(text);
            }
            break;
            // Types with no header text clear and collapse the view so the row takes no space.
            default: {
                textView.setText("");
                textView.setVisibility(View.GONE);
            }
            break;
        }
    }
}
