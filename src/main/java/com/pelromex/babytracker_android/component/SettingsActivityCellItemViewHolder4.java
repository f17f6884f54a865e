/*
 * Binds a single settings row. The constructor finds the title button and divider and forwards
 * taps with the holder's current adapter position. setType picks the title string and divider
 * state for a SettingItemType, starting by restoring the visible divider and enabled button, so a
 * reused holder never keeps the look of its last type. Types without a case fall to an empty,
 * disabled row.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.activities.SettingsActivity4;

/**
 * Plain settings row: a tappable title and a divider; the tap is passed up by position and the
 * adapter turns it into an item type.
 */
public class SettingsActivityCellItemViewHolder4 extends RecyclerView.ViewHolder {
    public interface ItemCallback {
        void clickOnPosition(int position);
    }

    private Button button;
    private View divider;

    /**
     * Set by the adapter; taps are ignored while it is null.
     */
    public ItemCallback callback;

    public SettingsActivityCellItemViewHolder4(@NonNull View itemView) {
        super(itemView);

        button = itemView.findViewById(R.id.settings_cell_item_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    // Read at tap time, so it follows moves made since binding; for a holder that
                    // is no longer bound it is RecyclerView.NO_POSITION (-1), which is passed on
                    // as is.
                    callback.clickOnPosition(getBindingAdapterPosition());
                }
            }
        });
        divider = itemView.findViewById(R.id.settings_cell_item_divide);
    }

    /**
     * The divider shows by default; the adapter hides it for the last row of a group.
     */
    public void setType(SettingsActivity4.SettingItemType type) {
        // Reset first because holders are reused: a holder last bound to an unknown type, left
        // empty and disabled, becomes tappable again when bound to About.
        divider.setVisibility(View.VISIBLE);
        button.setEnabled(true);
        switch (type) {
            case Preferences:
                button.setText(itemView.getResources().getString(R.string.settings_item_preferences));
                break;
            case DataBackup:
                button.setText(itemView.getResources().getString(R.string.settings_item_data_backup));
                break;
            // Sync, ExportCSV, PrivacyOptions and LikeUS hide the divider themselves, whatever the
            // adapter set before this call.
            case Sync:
                button.setText(itemView.getResources().getString(R.string.settings_item_sync));
                divider.setVisibility(View.GONE);
                break;
            case ExportDataClone:
                button.setText(itemView.getResources().getString(R.string.settings_item_data_clone));
                break;
            case ExportCSV:
                button.setText(itemView.getResources().getString(R.string.settings_item_export_csv));
                divider.setVisibility(View.GONE);
                break;
            case IconLegend:
                button.setText(itemView.getResources().getString(R.string.settings_item_icon_legend));
                break;
            case FAQ:
                button.setText(itemView.getResources().getString(R.string.settings_item_faq));
                break;
            case EmailSupport:
                button.setText(itemView.getResources().getString(R.string.settings_item_email_support));
                break;
            case PrivacyOptions:
                button.setText(itemView.getResources().getString(R.string.settings_item_privacy_options));
                divider.setVisibility(View.GONE);
                break;
            case RateUS:
                button.setText(itemView.getResources().getString(R.string.rate_baby_tracker));
                break;
            case ShareWithFriend:
                button.setText(itemView.getResources().getString(R.string.settings_item_share_with_friend));
                break;
            case LikeUS:
                button.setText(itemView.getResources().getString(R.string.settings_item_like_us));
                divider.setVisibility(View.GONE);
                break;
            case About:
                button.setText(itemView.getResources().getString(R.string.settings_item_about));
                break;
            case ExplorePlus:
                button.setText(itemView.getResources().getString(R.string.settings_item_explore_plus));
                break;
            default:
                button.setText("");
                button.setEnabled(false);
                break;
        }
    }

    /**
     * setType resets the divider, so this call lasts only if made after setType; for example,
     * setDividerVisible(false) followed by setType(About) shows the divider again.
     */
    public void setDividerVisible(boolean visible) {
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
