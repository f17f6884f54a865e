/*
 * Binds one settings row to its button. The constructor wires the button tap to the callback with
 * the row's binding adapter position, and setType fills in the button title and the divider
 * visibility for one item type. The adapter must assign callback before taps count; a tap with no
 * callback set is dropped.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.activities.SettingsPreferences4;

/**
 * Plain preferences row that opens a sub page; the tap is passed up by position and the adapter
 * turns it into an enum constant.
 */
public class SettingsPreferencesCellItemViewHolder4 extends RecyclerView.ViewHolder {
    private Button button;
    private View divider;

    public ItemCallback callback;

    public interface ItemCallback {
        void clickOnPosition(int position);
    }

    public SettingsPreferencesCellItemViewHolder4(@NonNull View itemView) {
        super(itemView);
        button = itemView.findViewById(R.id.settings_cell_item_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // getBindingAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row
                    // is being removed or rebound, and that value is passed on as is.
                    callback.clickOnPosition(getBindingAdapterPosition());
                }
            }
        });
        divider = itemView.findViewById(R.id.settings_cell_item_divide);
    }

    /**
     * Only the rows the adapter shows as plain rows set a title; the divider hides under the last
     * row of a group.
     */
    public void setType(SettingsPreferences4.SettingsPreferencesItemType type) {
        switch (type) {
            case FontsColors:
                button.setText(itemView.getResources().getString(R.string.settings_item_fonts_colors));
                divider.setVisibility(View.VISIBLE);
                break;
            case HideShowButtons:
                button.setText(itemView.getResources().getString(R.string.settings_item_hide_show_buttons));
                divider.setVisibility(View.VISIBLE);
                break;
            case DefaultTimer:
                button.setText(itemView.getResources().getString(R.string.settings_item_default_timer));
                divider.setVisibility(View.GONE);
                break;
            case Unit:
                button.setText(itemView.getResources().getString(R.string.settings_item_units));
                divider.setVisibility(View.GONE);
                break;
            // Other types leave the text and divider as they were, so a recycled holder keeps the
            // previous row's title.
            default:
                break;
        }
    }
}
