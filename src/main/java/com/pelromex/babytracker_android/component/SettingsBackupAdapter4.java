/*
 * Feeds the backup settings RecyclerView from two sources. The fixed rows come first, one per
 * SettingsBackup4.SettingItemType constant at the position of its ordinal, followed by the backup
 * rows, one per entry of the current collection's backupList. getItemViewType picks a code for
 * each position, onCreateViewHolder turns that code into one of four inner holders, and
 * onBindViewHolder fills it. The holders read the shared collectionInfo and report taps through
 * the one callback, and setCollectionInfo is the only way the row count changes.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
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
import com.pelromex.babytracker_android.activities.SettingsBackup4;
import com.pelromex.babytracker_android.backup.BackupCollectionInfo;
import com.pelromex.babytracker_android.backup.BackupFileInfo;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Configuration;

/**
 * Rows of the backup page: the SettingItemType constants in declaration order, then one row per
 * backup of the collection, newest first as the backend sorted them.
 */
public class SettingsBackupAdapter4 extends RecyclerView.Adapter {
    /**
     * Implemented by the page: turnOff is called when the switch is turned off, backupNow from the
     * Backup now row, and clickOnBackupItem with the tapped backup's info.
     */
    public interface ItemCallback {
        void turnOff();
        void backupNow();
        void clickOnBackupItem(BackupFileInfo info);
    }

    /**
     * Application context, kept for formatting dates and reading the configuration, independent of
     * any one view's lifetime.
     */
    private Context context;
    private BackupCollectionInfo collectionInfo = null;
    /**
     * Set by the owner; every tap is dropped while it is null.
     */
    public ItemCallback callback;

    public SettingsBackupAdapter4(Context context) {
        super();
        this.context = context.getApplicationContext();
    }

    /**
     * A null collection (a failed listing) shows no backup rows and no last backup time.
     */
    public void setCollectionInfo(BackupCollectionInfo info) {
        this.collectionInfo = info;
        // Redraws everything, because both the number of backup rows and the BackupNowHeader text
        // depend on the collection.
        notifyDataSetChanged();
    }

    private int backupCount() {
        // A collection whose backupList is null counts as zero backups, the same as a null
        // collection.
        if (collectionInfo == null || collectionInfo.backupList == null) {
            return 0;
        }
        return collectionInfo.backupList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Codes come from getItemViewType: 1 is a header, 2 the cloud switch, 3 Backup now, and 0
        // (the default branch) a backup entry.
        switch (viewType) {
            case 1:
                return new HeadViewHolder(inflater.inflate(R.layout.settings_cell_head4, parent, false));
            case 2:
                return new SwitchViewHolder(inflater.inflate(R.layout.settings_cell_item_switch4, parent, false));
            case 3:
                return new BackupNowViewHolder(inflater.inflate(R.layout.settings_cell_item4, parent, false));
            default:
                return new BackupItemViewHolder(inflater.inflate(R.layout.settings_cell_item_detail4, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Worked example: with N constants and three backups there are N + 3 rows; position N + 2
        // binds backupList index 2, and since N + 3 < N + 3 is false, its divider is hidden.
        int fixedCount = SettingsBackup4.SettingItemType.values().length;
        // Every position past the constants has view type 0, so the holder is always a
        // BackupItemViewHolder, and the list is non-null here because backupCount was above zero.
        if (position >= fixedCount) {
            ((BackupItemViewHolder) holder).setInfo(collectionInfo.backupList.get(position - fixedCount),
                    position + 1 < getItemCount());
            return;
        }
        SettingsBackup4.SettingItemType type = SettingsBackup4.SettingItemType.values()[position];
        // Fixed rows are told apart by holder class; the header holder also needs the type to pick
        // its text.
        if (holder instanceof HeadViewHolder) {
            ((HeadViewHolder) holder).setType(type);
        } else if (holder instanceof SwitchViewHolder) {
            ((SwitchViewHolder) holder).show();
        } else if (holder instanceof BackupNowViewHolder) {
            ((BackupNowViewHolder) holder).show();
        }
    }

    @Override
    public int getItemCount() {
        // For example, a null collection shows only the fixed rows.
        return SettingsBackup4.SettingItemType.values().length + backupCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= SettingsBackup4.SettingItemType.values().length) {
            return 0;
        }
        // Any constant other than CloudTypeSwitch and BackupNow becomes a header row, including
        // constants added later.
        switch (SettingsBackup4.SettingItemType.values()[position]) {
            case CloudTypeSwitch:
                return 2;
            case BackupNow:
                return 3;
            default:
                return 1;
        }
    }

    private class HeadViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.settings_cell_head_text);
        }

        /**
         * CloudTypeHeader and BackupNowHeader have their own strings, and every other header type
         * gets the restore heading.
         */
        void setType(SettingsBackup4.SettingItemType type) {
            switch (type) {
                case CloudTypeHeader:
                    textView.setText(itemView.getResources().getString(R.string.connect_to_the_cloud_to));
                    break;
                case BackupNowHeader:
                    // The newest backup of this device, as the backend found it.
                    if (collectionInfo != null && collectionInfo.lastBackupTime != null) {
                        // The last backup time fills the settings_backup_last_backup format as a
                        // date string, a space, then a time string.
                        textView.setText(String.format(itemView.getResources().getString(R.string.settings_backup_last_backup),
                                BTDateTime.shortStringForDateOnly(context, collectionInfo.lastBackupTime) + " "
                                        + BTDateTime.shortStringForTimeOnly(context, collectionInfo.lastBackupTime)));
                    } else {
                        textView.setText(itemView.getResources().getString(R.string.settings_backup_no_backup));
                    }
                    break;
                default:
                    textView.setText(itemView.getResources().getString(R.string.settings_backup_restore_head));
                    break;
            }
        }
    }

    private class SwitchViewHolder extends RecyclerView.ViewHolder {
        private Button button;
        private SwitchCompat switchCompat;
        /**
         * True while show() sets the switch from code, so the change listener ignores that change.
         */
        private boolean showing = false;

        SwitchViewHolder(@NonNull View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.settings_cell_item_button);
            // The title button is only a label in this row; the switch carries the action.
            button.setEnabled(false);
            switchCompat = itemView.findViewById(R.id.settings_cell_item_switch_switch);
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The page is only open while a backend is on, so only switching off acts.
                    if (!showing && !isChecked && callback != null) {
                        callback.turnOff();
                    }
                }
            });
        }

        void show() {
            Configuration.CloudBackendType type = SingletoneHolder.getInstance(context).getConfiguration().getCloudType();
            if (type == Configuration.CloudBackendType.CloudBackendTypeDropbox) {
                button.setText(itemView.getResources().getString(R.string.settings_backup_dropbox));
            } else {
                button.setText(itemView.getResources().getString(R.string.settings_backup_local));
            }
            showing = true;
            // Without the showing guard, binding while the backend type is CloudBackendTypeNone
            // would turn the switch off and call turnOff.
            switchCompat.setChecked(type != Configuration.CloudBackendType.CloudBackendTypeNone);
            showing = false;
        }
    }

    private class BackupNowViewHolder extends RecyclerView.ViewHolder {
        private Button button;
        private View divider;

        BackupNowViewHolder(@NonNull View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.settings_cell_item_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.backupNow();
                    }
                }
            });
            divider = itemView.findViewById(R.id.settings_cell_item_divide);
        }

        void show() {
            button.setText(itemView.getResources().getString(R.string.settings_backup_now));
            divider.setVisibility(View.GONE);
        }
    }

    private class BackupItemViewHolder extends RecyclerView.ViewHolder {
        private Button button;
        private TextView detail;
        private View divider;
        /**
         * The bound backup, kept so a click reports the row's current entry; it is null before the
         * first bind, and clicks are ignored then.
         */
        private BackupFileInfo info = null;

        BackupItemViewHolder(@NonNull View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.settings_cell_item_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null && info != null) {
                        callback.clickOnBackupItem(info);
                    }
                }
            });
            detail = itemView.findViewById(R.id.settings_cell_item_detail_text);
            divider = itemView.findViewById(R.id.settings_cell_item_divide);
        }

        void setInfo(BackupFileInfo info, boolean hasNext) {
            this.info = info;
            button.setText(info.deviceName);
            // A missing timestamp clears the detail, so a reused holder does not show the previous
            // backup's time.
            if (info.timestamp != null) {
                detail.setText(BTDateTime.shortStringForDateOnly(context, info.timestamp) + " "
                        + BTDateTime.shortStringForTimeOnly(context, info.timestamp));
            } else {
                detail.setText("");
            }
            // hasNext is false only for the last row of the list, the one backup row without a
            // divider.
            divider.setVisibility(hasNext ? View.VISIBLE : View.GONE);
        }
    }
}
