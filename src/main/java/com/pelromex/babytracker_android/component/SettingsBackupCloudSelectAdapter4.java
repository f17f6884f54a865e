/*
 * Lists the cloud backup choices as a header row followed by button rows, and forwards a tapped
 * button to the page through the callback. getItemViewType gives view type 1 only to the Header
 * constant, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it from
 * the enum constant at the same position. Row order and count therefore follow SettingItemType
 * exactly. Each button holder keeps its bound type in a field that its click listener reads, so a
 * recycled row reports the type it was last bound to.
 */
package com.pelromex.babytracker_android.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.activities.SettingsBackupCloudSelect4;

/**
 * Rows of the cloud select page, one per SettingItemType constant in declaration order: a header
 * and one row per backend.
 */
public class SettingsBackupCloudSelectAdapter4 extends RecyclerView.Adapter {
    /**
     * Implemented by the page; it receives the type of the tapped button row, never Header,
     * because header rows have no click listener.
     */
    public interface ItemCallback {
        void clickOnItem(SettingsBackupCloudSelect4.SettingItemType type);
    }

    /**
     * Public and assigned from outside after construction; it is null until then, and clicks are
     * dropped while it is null.
     */
    public ItemCallback callback;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // getItemViewType returns 1 only for Header; every other value gets the button layout.
        if (viewType == 1) {
            return new HeadViewHolder(inflater.inflate(R.layout.settings_cell_head4, parent, false));
        }
        return new ItemViewHolder(inflater.inflate(R.layout.settings_cell_item4, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position indexes the enum directly, and getItemCount returns values().length, so the
        // index is always in range.
        SettingsBackupCloudSelect4.SettingItemType type = SettingsBackupCloudSelect4.SettingItemType.values()[position];
        if (holder instanceof HeadViewHolder) {
            ((HeadViewHolder) holder).textView.setText(
                    holder.itemView.getResources().getString(R.string.to_enable_cloud_backup_please_select_a_provider));
        } else if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).setType(type);
        }
    }

    @Override
    public int getItemCount() {
        return SettingsBackupCloudSelect4.SettingItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        if (SettingsBackupCloudSelect4.SettingItemType.values()[position] == SettingsBackupCloudSelect4.SettingItemType.Header) {
            return 1;
        }
        return 0;
    }

    private static class HeadViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.settings_cell_head_text);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private Button button;
        private View divider;
        /**
         * Dropbox is only the value before the first bind; setType overwrites it on every bind.
         */
        private SettingsBackupCloudSelect4.SettingItemType type = SettingsBackupCloudSelect4.SettingItemType.Dropbox;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.settings_cell_item_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, so the row reports its current binding
                    // rather than the type it had when the holder was created.
                    if (callback != null) {
                        callback.clickOnItem(type);
                    }
                }
            });
            divider = itemView.findViewById(R.id.settings_cell_item_divide);
        }

        void setType(SettingsBackupCloudSelect4.SettingItemType type) {
            this.type = type;
            if (type == SettingsBackupCloudSelect4.SettingItemType.Dropbox) {
                button.setText(itemView.getResources().getString(R.string.settings_backup_dropbox));
                // The divider shows only under the Dropbox row and is hidden for every other type.
                divider.setVisibility(View.VISIBLE);
            } else {
                // The Google Drive type is served by the local backend (see BackupHandler).
                button.setText(itemView.getResources().getString(R.string.settings_backup_local));
                divider.setVisibility(View.GONE);
            }
        }
    }
}
