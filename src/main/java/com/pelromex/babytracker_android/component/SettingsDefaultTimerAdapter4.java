/*
 * Shows one on/off switch per timer category and keeps each switch tied to its own Configuration
 * flag. getItemViewType is not overridden, so every row uses view type 0 and the switch layout. On
 * bind, setType records the row's type and shows the flag for that type; on a user toggle, the
 * listener picks the setter by the recorded type, writes the flag and then reports the type. The
 * showing field mutes the listener while setType sets the switch from stored state.
 */
package com.pelromex.babytracker_android.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.activities.SettingsDefaultTimer4;
import com.pelromex.babytracker_android.utility.Configuration;

/**
 * One switch row per SettingDefaultTimerItemType constant: whether the input page of that
 * category opens with its timer. A change is saved here before the tap is reported.
 */
public class SettingsDefaultTimerAdapter4 extends RecyclerView.Adapter {
    /**
     * Called after the matching Configuration flag has been written, with the type of the toggled
     * row.
     */
    public interface ItemCallback {
        void clickOnItem(SettingsDefaultTimer4.SettingDefaultTimerItemType type);
    }

    public ItemCallback callback;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same switch layout, so viewType is never consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_cell_item_switch4, parent, false);
        return new SwitchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((SwitchViewHolder) holder).setType(SettingsDefaultTimer4.SettingDefaultTimerItemType.values()[position]);
    }

    @Override
    public int getItemCount() {
        // One row per enum constant, indexed by position in onBindViewHolder.
        return SettingsDefaultTimer4.SettingDefaultTimerItemType.values().length;
    }

    private class SwitchViewHolder extends RecyclerView.ViewHolder {
        private Button button;
        private SwitchCompat switchCompat;
        private View divider;
        /**
         * Nursing is only the value before the first bind; setType replaces it.
         */
        private SettingsDefaultTimer4.SettingDefaultTimerItemType type = SettingsDefaultTimer4.SettingDefaultTimerItemType.Nursing;
        // Set while the stored state is shown, so that setChecked does not write it back.
        private boolean showing = false;

        SwitchViewHolder(@NonNull View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.settings_cell_item_button);
            // The button only carries the label; the switch is the control.
            button.setEnabled(false);
            divider = itemView.findViewById(R.id.settings_cell_item_divide);
            switchCompat = itemView.findViewById(R.id.settings_cell_item_switch_switch);
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (showing) {
                        return;
                    }
                    Configuration config = SingletoneHolder.getInstance(itemView.getContext()).getConfiguration();
                    // Switches on the type field that setType filled in, so a recycled holder
                    // writes the flag of the row it now shows. A constant without a case writes
                    // nothing but is still reported.
                    switch (type) {
                        case Nursing:
                            config.setDefaultOnNursingTimer(isChecked);
                            break;
                        case Pump:
                            config.setUsePumpTimer(isChecked);
                            break;
                        case Others:
                            config.setUseOtherActivityTimer(isChecked);
                            break;
                    }
                    // Reported only after the flag is saved, so the page reads the new value.
                    if (callback != null) {
                        callback.clickOnItem(type);
                    }
                }
            });
        }

        void setType(SettingsDefaultTimer4.SettingDefaultTimerItemType type) {
            // The type is stored before the switch is set, so later user toggles on this holder go
            // to the right flag.
            this.type = type;
            Configuration config = SingletoneHolder.getInstance(itemView.getContext()).getConfiguration();
            showing = true;
            switch (type) {
                case Nursing:
                    button.setText(itemView.getResources().getString(R.string.Nursing));
                    switchCompat.setChecked(config.isDefaultOnNursingTimer());
                    divider.setVisibility(View.VISIBLE);
                    break;
                case Pump:
                    button.setText(itemView.getResources().getString(R.string.Pumping));
                    switchCompat.setChecked(config.isUsePumpTimer());
                    divider.setVisibility(View.VISIBLE);
                    break;
                case Others:
                    button.setText(itemView.getResources().getString(R.string.Others));
                    switchCompat.setChecked(config.isUseOtherActivityTimer());
                    // Only the Others row hides its divider; the other two show it.
                    divider.setVisibility(View.GONE);
                    break;
            }
            // Reset so that user toggles are saved again.
            showing = false;
        }
    }
}
