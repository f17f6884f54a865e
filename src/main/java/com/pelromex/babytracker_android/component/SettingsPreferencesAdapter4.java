/*
 * Shows one settings row per constant of SettingsPreferences4.SettingsPreferencesItemType, with
 * each row's position equal to that constant's ordinal. getItemViewType sorts each constant into a
 * header (1), detail (2), switch (3) or plain item (0) row. onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder hands the constant to that holder's setType.
 * Taps in detail, switch and plain rows come back as adapter positions, are turned back into
 * constants, and reach whoever set the adapter's callback; header rows have no click path.
 */
package com.pelromex.babytracker_android.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.activities.SettingsPreferences4;

public class SettingsPreferencesAdapter4 extends RecyclerView.Adapter {
    /**
     * Fixed when the adapter is built and never reassigned, so getItemCount always reports exactly
     * one row per enum constant.
     */
    private int size = SettingsPreferences4.SettingsPreferencesItemType.values().length;

    /**
     * Receiver for row taps, set from outside. The holders' listeners read this field only when a
     * tap happens, so it may be set or replaced after holders exist; while it is null, taps are
     * dropped.
     */
    public ItemCallback callback;

    public interface ItemCallback {
        void clickOnItem(SettingsPreferences4.SettingsPreferencesItemType type);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the value from getItemViewType; any value other than 1, 2 or 3 falls through
        // to the plain item layout in the last branch.
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == 2) {
            View view = layoutInflater.inflate(R.layout.settings_cell_item_detail4, parent, false);
            SettingsPreferencesCellItemDetailViewHolder4 vh = new SettingsPreferencesCellItemDetailViewHolder4(view);
            vh.callback = new SettingsPreferencesCellItemDetailViewHolder4.ItemCallback() {
                @Override
                public void clickOnPosition(int position) {
                    // The holder reports getBindingAdapterPosition, which is -1
                    // (RecyclerView.NO_POSITION) when the row is no longer bound. The range check
                    // drops that value, and any position past the last constant, instead of
                    // letting the values() lookup throw.
                    if (position >= 0 && position < SettingsPreferences4.SettingsPreferencesItemType.values().length) {
                        SettingsPreferences4.SettingsPreferencesItemType type = SettingsPreferences4.SettingsPreferencesItemType.values()[position];
                        if (callback != null) {
                            callback.clickOnItem(type);
                        }
                    }
                }
            };
            return vh;
        } else if (viewType == 3) {
            View view = layoutInflater.inflate(R.layout.settings_cell_item_switch4, parent, false);
            SettingsPreferencesCellItemSwitchViewHolder4 vh = new SettingsPreferencesCellItemSwitchViewHolder4(view);

            vh.callback = new SettingsPreferencesCellItemSwitchViewHolder4.ItemCallback() {
                @Override
                public void clickOnPosition(int position) {
                    if (position >= 0 && position < SettingsPreferences4.SettingsPreferencesItemType.values().length) {
                        SettingsPreferences4.SettingsPreferencesItemType type = SettingsPreferences4.SettingsPreferencesItemType.values()[position];
                        if (callback != null) {
                            callback.clickOnItem(type);
                        }
                    }
                }
            };
            return vh;
        } else if (viewType == 1) {
            View view = layoutInflater.inflate(R.layout.settings_cell_head4, parent, false);
            // Header rows get no callback because they only show text.
            return new SettingsPreferencesCellHeadViewHolder4(view);
        } else {
            View view = layoutInflater.inflate(R.layout.settings_cell_item4, parent, false);
            SettingsPreferencesCellItemViewHolder4 vh = new SettingsPreferencesCellItemViewHolder4(view);

            vh.callback = new SettingsPreferencesCellItemViewHolder4.ItemCallback() {
                @Override
                public void clickOnPosition(int position) {
                    if (position >= 0 && position < SettingsPreferences4.SettingsPreferencesItemType.values().length) {
                        SettingsPreferences4.SettingsPreferencesItemType type = SettingsPreferences4.SettingsPreferencesItemType.values()[position];
                        if (callback != null) {
                            callback.clickOnItem(type);
                        }
                    }
                }
            };
            return vh;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each holder is given its type by an instanceof test on its class rather than by
        // viewType, and only the first matching branch runs.
        if (position >= 0 && position < SettingsPreferences4.SettingsPreferencesItemType.values().length) {
            SettingsPreferences4.SettingsPreferencesItemType type = SettingsPreferences4.SettingsPreferencesItemType.values()[position];
            if (holder instanceof SettingsPreferencesCellHeadViewHolder4) {
                SettingsPreferencesCellHeadViewHolder4 vh = (SettingsPreferencesCellHeadViewHolder4) holder;
                vh.setType(type);
            }
            else if (holder instanceof SettingsPreferencesCellItemDetailViewHolder4) {
                SettingsPreferencesCellItemDetailViewHolder4 vh = (SettingsPreferencesCellItemDetailViewHolder4) holder;
                vh.setType(type);
            }
            else if (holder instanceof SettingsPreferencesCellItemSwitchViewHolder4) {
                SettingsPreferencesCellItemSwitchViewHolder4 vh = (SettingsPreferencesCellItemSwitchViewHolder4) holder;
                vh.setType(type);
            }
            else if (holder instanceof SettingsPreferencesCellItemViewHolder4) {
                SettingsPreferencesCellItemViewHolder4 vh = (SettingsPreferencesCellItemViewHolder4) holder;
                vh.setType(type);
            }
        }
    }

    @Override
    public int getItemCount() {
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: the position whose constant is NapTime returns 2, so it is built as a detail
        // row and bound through SettingsPreferencesCellItemDetailViewHolder4.setType. Constants
        // not listed here, and out-of-range positions, return 0 and use the plain item layout.
        if (position >= 0 && position < SettingsPreferences4.SettingsPreferencesItemType.values().length) {
            SettingsPreferences4.SettingsPreferencesItemType type = SettingsPreferences4.SettingsPreferencesItemType.values()[position];
            switch (type) {
                case UIHead:
                case SwitchTimeFormatHead:
                case DefaultTimerHead:
                case UnitHead:
                case ReviewOrderHead:
                case PatternTopHead:
                case FlipPatternHead:
                case AgeGrowthHead:
                case WeekAgeHead:
                case SplitSleepHead:
                case NapTimeHead:
                case NursingStartHead:
                case ShowLastSupplementHead:
                case BlackWhiteReportHead:
                case PhotoSizeHead:
                    return 1;
                case NightMode:
                case NapTime:
                case PhotoSize:
                    return 2;
                case ShowAI:
                case WhatsNextNotification:
                case SwitchTimeFormat:
                case ReviewOrder:
                case PatternTop:
                case FlipPattern:
                case AgeGrowth:
                case WeekAge:
                case SplitSleep:
                case NursingStart:
                case ShowLastSupplement:
                case BlackWhiteReport:
                    return 3;
                default:
                    return 0;
            }
        }
        return 0;
    }
}
