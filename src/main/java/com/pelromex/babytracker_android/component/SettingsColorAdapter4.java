/*
 * Builds the font and colour settings list from SettingColorItemType: getItemViewType maps each
 * constant to one of four layouts, onCreateViewHolder inflates it, and onBindViewHolder has the
 * holder load its current value from the Configuration reached through SingletoneHolder. The radio
 * group and switch rows write a user change into that Configuration and then call the callback.
 * Holders that show stored values raise a showing flag while setting their widgets, because
 * setting a widget from code fires the same listener that a user tap does. Only the head holder
 * uses the bound type; the other holders each show one fixed setting.
 */
package com.pelromex.babytracker_android.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.activities.SettingsColor4;
import com.pelromex.babytracker_android.utility.Configuration;

/**
 * Rows of the font and colour page, one per SettingColorItemType constant in declaration order.
 * Colour scheme and colour blind choices are saved at once; the font scale is only reported, the
 * page saves it on OK.
 */
public class SettingsColorAdapter4 extends RecyclerView.Adapter {
    /**
     * clickOnItem fires after a colour scheme or colour blind value has already been written;
     * onScaleChanged carries the dragged scale, from 0.8 to 1.4.
     */
    public interface ItemCallback {
        void clickOnItem(SettingsColor4.SettingColorItemType type);
        void onScaleChanged(float scale);
    }

    public ItemCallback callback;

    /**
     * Font scale steps of 0.1 from 0.8 to 1.4, the range Configuration clamps the system scale to.
     */
    private static final float MinScale = 0.8f;
    /**
     * Used as the seek bar maximum; progress p maps to MinScale + p / 10, so 0 is 0.8, 3 is 1.1
     * and 6 is 1.4.
     */
    private static final int ScaleSteps = 6;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view types come from getItemViewType: 1 for both heads, 2 for the font size, 3 for
        // the colour scheme, and anything else gets the colour blind switch.
        switch (viewType) {
            case 1:
                return new HeadViewHolder(inflater.inflate(R.layout.settings_cell_head4, parent, false));
            case 2:
                return new FontSizeViewHolder(inflater.inflate(R.layout.settings_cell_item_seek4, parent, false));
            case 3:
                return new ColorSchemeViewHolder(inflater.inflate(R.layout.settings_cell_item_color_scheme4, parent, false));
            default:
                return new ColorBlindViewHolder(inflater.inflate(R.layout.settings_cell_item_switch4, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SettingsColor4.SettingColorItemType type = SettingsColor4.SettingColorItemType.values()[position];
        if (holder instanceof HeadViewHolder) {
            ((HeadViewHolder) holder).setType(type);
        } else if (holder instanceof FontSizeViewHolder) {
            ((FontSizeViewHolder) holder).show();
        } else if (holder instanceof ColorSchemeViewHolder) {
            ((ColorSchemeViewHolder) holder).show();
        } else if (holder instanceof ColorBlindViewHolder) {
            ((ColorBlindViewHolder) holder).show();
        }
    }

    @Override
    public int getItemCount() {
        return SettingsColor4.SettingColorItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Every constant not listed maps to 0 and so to the colour blind switch layout.
        switch (SettingsColor4.SettingColorItemType.values()[position]) {
            case ColorHead:
            case ColorBlindHead:
                return 1;
            case FontSize:
                return 2;
            case ColorScheme:
                return 3;
            default:
                return 0;
        }
    }

    private class HeadViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.settings_cell_head_text);
        }

        /**
         * Both head constants share this holder; any type other than ColorHead gets the colour
         * blind title.
         */
        void setType(SettingsColor4.SettingColorItemType type) {
            if (type == SettingsColor4.SettingColorItemType.ColorHead) {
                textView.setText(itemView.getResources().getString(R.string.settings_color_scheme_head));
            } else {
                textView.setText(itemView.getResources().getString(R.string.settings_color_blind_head));
            }
        }
    }

    private class FontSizeViewHolder extends RecyclerView.ViewHolder {
        private SeekBar seekBar;
        private TextView title;

        FontSizeViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.settings_cell_item_seek_title);
            seekBar = itemView.findViewById(R.id.settings_cell_item_seek_bar);
            seekBar.setMax(ScaleSteps);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // Only a drag is reported; show() sets the stored value without reporting it.
                    if (fromUser && callback != null) {
                        // Dividing by 10f keeps the maths in float; an int division would give 0
                        // for every progress below 10.
                        callback.onScaleChanged(MinScale + progress / 10f);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
        }

        void show() {
            title.setText(itemView.getResources().getString(R.string.settings_font_size));
            float scale = SingletoneHolder.getInstance(itemView.getContext()).getConfiguration().getFontScale();
            // This is the inverse of the listener formula. For a scale of 1.1, (1.1 - 0.8) * 10 in
            // float is close to 3 but not exactly 3, and Math.round brings it to 3. A stored scale
            // outside 0.8 to 1.4 falls outside 0 to 6 and is clamped by the SeekBar. Because
            // fromUser is false here, nothing is reported.
            seekBar.setProgress(Math.round((scale - MinScale) * 10));
        }
    }

    private class ColorSchemeViewHolder extends RecyclerView.ViewHolder {
        private RadioGroup group;
        /**
         * True only inside show(), so the check calls made there are not saved back as a user
         * choice.
         */
        private boolean showing = false;

        ColorSchemeViewHolder(@NonNull View itemView) {
            super(itemView);
            group = itemView.findViewById(R.id.settings_color_scheme_radio);
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    if (showing) {
                        return;
                    }
                    // Maps radio ids to schemas 0 to 3. radio_1 and any other id, including the -1
                    // that RadioGroup sends when it is cleared, fall through to 0.
                    int schema = 0;
                    if (checkedId == R.id.settings_color_scheme_radio_2) {
                        schema = 1;
                    } else if (checkedId == R.id.settings_color_scheme_radio_3) {
                        schema = 2;
                    } else if (checkedId == R.id.settings_color_scheme_radio_4) {
                        schema = 3;
                    }
                    // The schema is saved before the callback, so the page already sees the new
                    // schema when it is told.
                    SingletoneHolder.getInstance(itemView.getContext()).getConfiguration().setColorSchema(schema);
                    if (callback != null) {
                        callback.clickOnItem(SettingsColor4.SettingColorItemType.ColorScheme);
                    }
                }
            });
        }

        void show() {
            showing = true;
            // Any stored value other than 1, 2 or 3 checks the first radio, which matches the 0
            // the listener writes for that radio.
            switch (SingletoneHolder.getInstance(itemView.getContext()).getConfiguration().getColorSchema()) {
                case 1:
                    group.check(R.id.settings_color_scheme_radio_2);
                    break;
                case 2:
                    group.check(R.id.settings_color_scheme_radio_3);
                    break;
                case 3:
                    group.check(R.id.settings_color_scheme_radio_4);
                    break;
                default:
                    group.check(R.id.settings_color_scheme_radio_1);
                    break;
            }
            // Must be reset so that later user taps reach Configuration again.
            showing = false;
        }
    }

    private class ColorBlindViewHolder extends RecyclerView.ViewHolder {
        private Button button;
        private SwitchCompat switchCompat;
        private boolean showing = false;

        ColorBlindViewHolder(@NonNull View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.settings_cell_item_button);
            // The button only labels the row; disabling it leaves the switch as the only control.
            button.setEnabled(false);
            switchCompat = itemView.findViewById(R.id.settings_cell_item_switch_switch);
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (showing) {
                        return;
                    }
                    Configuration config = SingletoneHolder.getInstance(itemView.getContext()).getConfiguration();
                    // The value is written before the callback runs, the same order the scheme row
                    // uses.
                    config.setColorblind(isChecked);
                    if (callback != null) {
                        callback.clickOnItem(SettingsColor4.SettingColorItemType.ColorBlind);
                    }
                }
            });
        }

        void show() {
            showing = true;
            button.setText(itemView.getResources().getString(R.string.settings_color_blind));
            // setChecked fires the listener when the state changes, and showing makes it return
            // before anything is written.
            switchCompat.setChecked(SingletoneHolder.getInstance(itemView.getContext()).getConfiguration().isColorblind());
            showing = false;
        }
    }
}
