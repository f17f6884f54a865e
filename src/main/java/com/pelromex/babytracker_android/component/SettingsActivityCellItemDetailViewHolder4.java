/*
 * Holds the Upgrade row, which has an action button, a detail text showing the price and a divider
 * that is hidden for this row. Button taps report the row's adapter position through ItemCallback.
 * setType records the row type, and setPrice stores the price. Each of them writes the price text
 * when the type is Upgrade, so the text is right whichever runs first; the adapter calls setType
 * and then setPrice.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.activities.SettingsActivity4;

public class SettingsActivityCellItemDetailViewHolder4 extends RecyclerView.ViewHolder {
    public interface ItemCallback {
        void clickOnPosition(int position);
    }

    private TextView detail;
    private View divider;
    private Button button;

    /**
     * Stored so a later setType call can show a price that arrived first.
     */
    private String priceString = null;
    /**
     * Stays null until setType runs, and setPrice only writes the text once this is Upgrade.
     */
    SettingsActivity4.SettingItemType type = null;

    public ItemCallback callback;

    public SettingsActivityCellItemDetailViewHolder4(@NonNull View itemView) {
        super(itemView);

        button = itemView.findViewById(R.id.settings_cell_item_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    // The position may be NO_POSITION (-1). The adapter's handler rejects it as
                    // out of range.
                    callback.clickOnPosition(getBindingAdapterPosition());
                }
            }
        });

        detail = (TextView)itemView.findViewById(R.id.settings_cell_item_detail_text);
        divider = itemView.findViewById(R.id.settings_cell_item_divide);
    }

    public void setType(SettingsActivity4.SettingItemType type) {
        switch (type) {
            case Upgrade: {
                button.setText(itemView.getResources().getString(R.string.remove_all_ads));
                button.setEnabled(true);
                // A null or empty price leaves the detail text blank instead of showing stale text
                // from a recycled row.
                if (priceString == null || priceString.length() == 0) {
                    detail.setText("");
                }
                else {
                    detail.setText(priceString);
                }
                divider.setVisibility(View.GONE);
            }
            break;

            // Other types leave the views untouched but are still recorded below.
            default: {
            }
            break;
        }

        this.type = type;
    }

    public void setPrice(String priceString) {
        this.priceString = priceString;

        // Before setType has run, the price is only stored and the text is not changed.
        if (type != null && (type == SettingsActivity4.SettingItemType.Upgrade)) {
            if (priceString == null || priceString.length() == 0) {
                detail.setText("");
            }
            else {
                detail.setText(priceString);
            }
        }
    }

    /**
     * Reads versionName from the package manager for this app's own package, and returns "0" if
     * the lookup throws.
     */
    private String getAppVersion() {
        try {
            return detail.getContext().getApplicationContext().getPackageManager()
                    .getPackageInfo(detail.getContext().getApplicationContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "0";
        }
    }
}
