/*
 * Turns a row into the warning form of the detail row, for DataBackup only. For that type, setType
 * sets the backup title, enables it, shows the Off string as the detail and shows the divider. Any
 * other type leaves the row's views as they were.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.activities.SettingsActivity4;

/**
 * Settings row with a warning mark and a detail text; the adapter uses it for DataBackup while no
 * cloud backend is selected. The tap and its callback are those of the detail row.
 */
public class SettingsActivityCellItemWarningViewHolder4 extends SettingsActivityCellItemDetailViewHolder4 {
    /**
     * Own references to the row's views, found by id in the constructor after the parent
     * constructor has run.
     */
    private Button button;
    private TextView detail;
    private View divider;

    public SettingsActivityCellItemWarningViewHolder4(@NonNull View itemView) {
        super(itemView);
        button = itemView.findViewById(R.id.settings_cell_item_button);
        detail = itemView.findViewById(R.id.settings_cell_item_detail_text);
        divider = itemView.findViewById(R.id.settings_cell_item_divide);
    }

    @Override
    public void setType(SettingsActivity4.SettingItemType type) {
        switch (type) {
            case DataBackup:
                button.setText(itemView.getResources().getString(R.string.settings_item_data_backup));
                button.setEnabled(true);
                detail.setText(itemView.getResources().getString(R.string.Off));
                divider.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
