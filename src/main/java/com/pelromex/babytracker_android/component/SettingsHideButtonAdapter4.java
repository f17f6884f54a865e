/*
 * Builds the hide/show buttons list, in which seven heading constants get a title row and every
 * other constant gets a switch row. Each switch constant is paired with a label and a hide getter
 * in setType and with a hide setter in the listener, so both switch statements in SwitchViewHolder
 * must cover the same constants. The switch shows the inverse of the stored hide flag and writes
 * the inverse back. A showing flag mutes the listener while the stored state is shown.
 */
package com.pelromex.babytracker_android.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.activities.SettingsHideButton4;
import com.pelromex.babytracker_android.utility.Configuration;

/**
 * Rows of the hide/show buttons page, one per SettingHideButtonItemType constant in declaration
 * order. A switch is on while its button shows on the main page; a change is saved here as the
 * matching hide flag before the tap is reported.
 */
public class SettingsHideButtonAdapter4 extends RecyclerView.Adapter {
    /**
     * Receives the type of the toggled row after its hide flag has been saved.
     */
    public interface ItemCallback {
        void clickOnItem(SettingsHideButton4.SettingHideButtonItemType itemType);
    }

    public ItemCallback callback;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View type 1 is given only to the seven heading constants; every other type gets the
        // switch layout.
        if (viewType == 1) {
            return new HeadViewHolder(inflater.inflate(R.layout.settings_cell_head4, parent, false));
        }
        return new SwitchViewHolder(inflater.inflate(R.layout.settings_cell_item_switch4, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SettingsHideButton4.SettingHideButtonItemType type = SettingsHideButton4.SettingHideButtonItemType.values()[position];
        if (holder instanceof HeadViewHolder) {
            ((HeadViewHolder) holder).setType(type);
        } else if (holder instanceof SwitchViewHolder) {
            ((SwitchViewHolder) holder).setType(type);
        }
    }

    @Override
    public int getItemCount() {
        return SettingsHideButton4.SettingHideButtonItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // MainHead through OthersSubHead are headings; every other constant becomes a switch row.
        switch (SettingsHideButton4.SettingHideButtonItemType.values()[position]) {
            case MainHead:
            case FeedingSubHead:
            case DiaperHead:
            case SleepHead:
            case PumpHead:
            case OthersHead:
            case OthersSubHead:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Static because it needs nothing from the adapter; it only sets a title.
     */
    private static class HeadViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.settings_cell_head_text);
        }

        void setType(SettingsHideButton4.SettingHideButtonItemType type) {
            int textID;
            // Each heading constant maps to its own title string; OthersSubHead, and any other
            // type that reaches here, gets the default title.
            switch (type) {
                case MainHead:
                    textID = R.string.settings_hide_button_head;
                    break;
                case FeedingSubHead:
                    textID = R.string.Feeding;
                    break;
                case DiaperHead:
                    textID = R.string.diaper_change;
                    break;
                case SleepHead:
                    textID = R.string.Sleep;
                    break;
                case PumpHead:
                    textID = R.string.Pumping;
                    break;
                case OthersHead:
                    textID = R.string.Others;
                    break;
                default:
                    textID = R.string.settings_hide_button_others_sub_head;
                    break;
            }
            textView.setText(itemView.getResources().getString(textID));
        }
    }

    private class SwitchViewHolder extends RecyclerView.ViewHolder {
        private Button button;
        private SwitchCompat switchCompat;
        /**
         * Nursing is only the value before the first bind; setType replaces it.
         */
        private SettingsHideButton4.SettingHideButtonItemType type = SettingsHideButton4.SettingHideButtonItemType.Nursing;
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
                    Configuration config = SingletoneHolder.getInstance(itemView.getContext()).getConfiguration();
                    // A switch that is on means the button is shown: turning it on gives hide =
                    // false, and turning it off gives hide = true.
                    boolean hide = !isChecked;
                    switch (type) {
                        case Nursing: config.setHideNursing(hide); break;
                        case Pumped: config.setHidePumped(hide); break;
                        case Formula: config.setHideFormula(hide); break;
                        case Supplement: config.setHideSupplement(hide); break;
                        case Diaper: config.setHideDiaper(hide); break;
                        case Sleep: config.setHideSleep(hide); break;
                        case Pump: config.setHidePumping(hide); break;
                        case Growth: config.setHideGrowth(hide); break;
                        case Milestone: config.setHideMilestone(hide); break;
                        case Others: config.setHideOthers(hide); break;
                        case Joy: config.setHideJoy(hide); break;
                        case Temperature: config.setHideTemperature(hide); break;
                        case Medication: config.setHideMedicine(hide); break;
                        case Vaccine: config.setHideVaccine(hide); break;
                        // Constants without a case write nothing, but the callback below still
                        // fires.
                        default: break;
                    }
                    if (callback != null) {
                        callback.clickOnItem(type);
                    }
                }
            });
        }

        void setType(SettingsHideButton4.SettingHideButtonItemType type) {
            this.type = type;
            Configuration config = SingletoneHolder.getInstance(itemView.getContext()).getConfiguration();
            int textID;
            boolean hidden;
            // The default branch reads the Vaccine flag, so any switch constant not listed here
            // shows the vaccine label and state, while the listener's default writes nothing for
            // it.
            switch (type) {
                case Nursing: textID = R.string.Nursing; hidden = config.isHideNursing(); break;
                case Pumped: textID = R.string.Pumped; hidden = config.isHidePumped(); break;
                case Formula: textID = R.string.Formula; hidden = config.isHideFormula(); break;
                case Supplement: textID = R.string.Supplement; hidden = config.isHideSupplement(); break;
                case Diaper: textID = R.string.diaper_change; hidden = config.isHideDiaper(); break;
                case Sleep: textID = R.string.Sleep; hidden = config.isHideSleep(); break;
                case Pump: textID = R.string.Pump; hidden = config.isHidePumping(); break;
                case Growth: textID = R.string.Growth; hidden = config.isHideGrowth(); break;
                case Milestone: textID = R.string.Milestone; hidden = config.isHideMilestone(); break;
                case Others: textID = R.string.Others; hidden = config.isHideOthers(); break;
                case Joy: textID = R.string.Joy; hidden = config.isHideJoy(); break;
                case Temperature: textID = R.string.Temperature; hidden = config.isHideTemperature(); break;
                case Medication: textID = R.string.medication; hidden = config.isHideMedicine(); break;
                default: textID = R.string.vaccine; hidden = config.isHideVaccine(); break;
            }
            // The label is set before muting, since only setChecked fires the listener.
            button.setText(itemView.getResources().getString(textID));
            showing = true;
            // Inverted like the listener: a stored hidden value of true shows the switch off.
            switchCompat.setChecked(!hidden);
            showing = false;
        }
    }
}
