/*
 * Renders a settings row with a label button and a side text showing the setting's current value,
 * for the night mode, nap time and photo size settings. Button taps are passed up as the holder's
 * binding position through callback. setType fills in the label and the value from the shared
 * configuration held by SingletoneHolder.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.activities.SettingsPreferences4;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.Date;

public class SettingsPreferencesCellItemDetailViewHolder4 extends RecyclerView.ViewHolder {
    private Button button;
    private TextView detail;
    private View divider;

    public ItemCallback callback;

    public interface ItemCallback {
        void clickOnPosition(int position);
    }

    public SettingsPreferencesCellItemDetailViewHolder4(@NonNull View itemView) {
        super(itemView);
        button = itemView.findViewById(R.id.settings_cell_item_button);
        // The listener is attached once, here, and reads callback and the position at tap time, so
        // it stays correct when the holder is rebound to another row; a null callback ignores the
        // tap.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.clickOnPosition(getBindingAdapterPosition());
                }
            }
        });
        detail = itemView.findViewById(R.id.settings_cell_item_detail_text);
        divider = itemView.findViewById(R.id.settings_cell_item_divide);
    }

    /**
     * Types other than these three leave every view as it was.
     */
    public void setType(SettingsPreferences4.SettingsPreferencesItemType type) {
        switch (type) {
            case NightMode:
                button.setText(itemView.getResources().getString(R.string.night_mode));
                button.setEnabled(true);

                // Read from the shared configuration on every bind rather than cached, so the text
                // reflects any change made since the last bind.
                boolean isNightMode = SingletoneHolder.getInstance(button.getContext()).getConfiguration().isNightMode();
                if (isNightMode) {
                    detail.setText(itemView.getResources().getString(R.string.On));
                }
                else {
                    detail.setText(itemView.getResources().getString(R.string.Off));
                }
                // Only the night mode row shows its divider; the nap time and photo size rows hide
                // it.
                divider.setVisibility(View.VISIBLE);
                break;
            case NapTime:
                button.setText(itemView.getResources().getString(R.string.nap_daytime_sleep));
                button.setEnabled(true);

                // The stored nap start and end values are turned into times on today's date so
                // they can be formatted; the text is the two short times joined by " - ".
                Date start = BTDateTime.timeOfTheDay(new Date(), SingletoneHolder.getInstance(button.getContext()).getConfiguration().getNapStartMinute());
                Date end = BTDateTime.timeOfTheDay(new Date(), SingletoneHolder.getInstance(button.getContext()).getConfiguration().getNapEndMinute());
                detail.setText(BTDateTime.shortStringForTimeOnly(detail.getContext(), start) + " - " + BTDateTime.shortStringForTimeOnly(detail.getContext(), end));
                divider.setVisibility(View.GONE);
                break;
            case PhotoSize:
                button.setText(itemView.getResources().getString(R.string.photo_size));
                button.setEnabled(true);
                detail.setText(SingletoneHolder.getInstance(detail.getContext()).getConfiguration().getPhotoSize().toString(detail.getContext()));
                divider.setVisibility(View.GONE);
                break;
        }
    }
}
