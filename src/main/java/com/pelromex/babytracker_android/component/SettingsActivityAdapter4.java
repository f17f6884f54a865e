/*
 * Builds the settings list from SettingItemType values in declaration order. Each row is dropped
 * or kept according to the trial flag, the consent privacy requirement, purchaseReady and Plus
 * access. The visible list is rebuilt on every call, so getItemCount, getItemViewType,
 * onBindViewHolder and the click handlers only agree while that state stays the same between
 * calls. View types are 1 for headers, 2 for Upgrade, 3 for DataBackup when no cloud backend is
 * set, and 0 for every other row. Clicks turn a position back into its type and pass it to
 * ItemCallback, while setPrice and setPurchaseReady trigger a full refresh.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.activities.SettingsActivity4;
import com.pelromex.babytracker_android.btai.BTAIPlusManager;
import com.pelromex.babytracker_android.utility.Configuration;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivityAdapter4 extends RecyclerView.Adapter {
    /**
     * Receives the type of the tapped row instead of a position, so callers need not know which
     * rows are hidden.
     */
    public interface ItemCallback {
        void clickOnItem(SettingsActivity4.SettingItemType type);
    }

    /**
     * Holds the application context from the constructor, used to read the configuration and the
     * consent state.
     */
    private Context context;
    /**
     * Stays null until setPrice. It is passed to the Upgrade row on each bind, which shows empty
     * text for null or "".
     */
    private String price = null;
    /**
     * The Upgrade row stays hidden until this is true, and even then only in the trial version.
     */
    private boolean purchaseReady = false;
    /**
     * May stay null, in which case taps resolve to a type and are then ignored.
     */
    public ItemCallback callback;

    /**
     * Reads the configuration, consent state and Plus manager again on each call. For example, in
     * the trial version with purchaseReady false, Upgrade is left out, and every later row moves
     * up one position.
     */
    private List<SettingsActivity4.SettingItemType> getVisibleItems() {
        Configuration config = SingletoneHolder.getInstance(context).getConfiguration();
        boolean isTrial = config.isTrialVersion();

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
        boolean isPrivacyRequired = (consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);

        List<SettingsActivity4.SettingItemType> visibleList = new ArrayList<>();
        for(SettingsActivity4.SettingItemType type : SettingsActivity4.SettingItemType.values()) {
            if (type == SettingsActivity4.SettingItemType.PrivacyOptions) {
                // The privacy-options row needs both the trial version and a consent status of
                // REQUIRED.
                if (isTrial && isPrivacyRequired) {
                    visibleList.add(type);
                }
            }
            else if (type == SettingsActivity4.SettingItemType.Upgrade) {
                if (isTrial && purchaseReady) {
                    visibleList.add(type);
                }
            }
            else if (type == SettingsActivity4.SettingItemType.ExplorePlus) {
                // Visible only when it is not Plus
                BTAIPlusManager plusManager = BTAIPlusManager.getSharedOrNull();
                // When no shared Plus manager exists, the row counts as not Plus, so ExplorePlus
                // is shown.
                if (plusManager == null || !plusManager.hasPlusAccess()) {
                    visibleList.add(type);
                }
            }
            else {
                visibleList.add(type);
            }
        }

        return visibleList;
    }

    /**
     * Keeping the application context instead of the given one means the adapter does not hold on
     * to an activity.
     */
    public SettingsActivityAdapter4(Context context) {
        super();

        this.context = context.getApplicationContext();
    }

    public void setPrice(String priceString) {
        price = priceString;

        // A full refresh re-binds the Upgrade row, which is where the new price reaches its
        // holder.
        SettingsActivityAdapter4.this.notifyDataSetChanged();
    }

    public void setPurchaseReady(boolean purchaseReady) {
        this.purchaseReady = purchaseReady;

        // Changing this can add or remove the Upgrade row and change the item count, so the whole
        // list is refreshed.
        SettingsActivityAdapter4.this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // The viewType values are the ones getItemViewType returns, and every other value falls to
        // the plain item cell.
        switch (viewType) {
            case 1: {
                View groupView = inflater.inflate(R.layout.settings_cell_head4, viewGroup, false);
                SettingsActivityCellHeadViewHolder4 groupHolder = new SettingsActivityCellHeadViewHolder4(groupView);

                holder = groupHolder;
            }
            break;

            case 2: {
                View groupView = inflater.inflate(R.layout.settings_cell_item_detail4, viewGroup, false);
                SettingsActivityCellItemDetailViewHolder4 groupHolder = new SettingsActivityCellItemDetailViewHolder4(groupView);
                // The three click handlers work the same way. Each resolves the position against a
                // freshly built visible list, so it maps to what is shown now, and it ignores
                // out-of-range positions such as NO_POSITION (-1).
                groupHolder.callback = new SettingsActivityCellItemDetailViewHolder4.ItemCallback() {
                    @Override
                    public void clickOnPosition(int position) {
                        List<SettingsActivity4.SettingItemType> visibleItems = getVisibleItems();
                        if (position < 0 || position >= visibleItems.size()) {
                            return;
                        }

                        SettingsActivity4.SettingItemType type = visibleItems.get(position);
                        if (SettingsActivityAdapter4.this.callback != null) {
                            SettingsActivityAdapter4.this.callback.clickOnItem(type);
                        }
                    }
                };

                holder = groupHolder;
            }
            break;

            case 3: {
                View groupView = inflater.inflate(R.layout.settings_cell_item_image_detail4, viewGroup, false);
                SettingsActivityCellItemWarningViewHolder4 groupHolder = new SettingsActivityCellItemWarningViewHolder4(groupView);
                groupHolder.callback = new SettingsActivityCellItemWarningViewHolder4.ItemCallback() {
                    @Override
                    public void clickOnPosition(int position) {
                        List<SettingsActivity4.SettingItemType> visibleItems = getVisibleItems();
                        if (position < 0 || position >= visibleItems.size()) {
                            return;
                        }

                        SettingsActivity4.SettingItemType type = visibleItems.get(position);
                        if (SettingsActivityAdapter4.this.callback != null) {
                            SettingsActivityAdapter4.this.callback.clickOnItem(type);
                        }
                    }
                };

                holder = groupHolder;
            }
            break;

            default: {
                View groupView = inflater.inflate(R.layout.settings_cell_item4, viewGroup, false);
                SettingsActivityCellItemViewHolder4 groupHolder = new SettingsActivityCellItemViewHolder4(groupView);
                groupHolder.callback = new SettingsActivityCellItemViewHolder4.ItemCallback() {
                    @Override
                    public void clickOnPosition(int position) {
                        List<SettingsActivity4.SettingItemType> visibleItems = getVisibleItems();
                        if (position < 0 || position >= visibleItems.size()) {
                            return;
                        }

                        SettingsActivity4.SettingItemType type = visibleItems.get(position);
                        if (SettingsActivityAdapter4.this.callback != null) {
                            SettingsActivityAdapter4.this.callback.clickOnItem(type);
                        }
                    }
                };

                holder = groupHolder;
            }
            break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Out-of-range positions bind nothing and leave the holder as it was.
        List<SettingsActivity4.SettingItemType> visibleItems = getVisibleItems();
        if (position < 0 || position >= visibleItems.size()) {
            return;
        }

        SettingsActivity4.SettingItemType type = visibleItems.get(position);

        // The casts below rely on getItemViewType having sent header types to type 1 and Upgrade
        // to type 2.
        switch (type) {
            case RateHead:
            case ExportHead:
            case BackupHead:
            case SupportHead:
            case PreferencesHead:
            case VersionHead: {
                ((SettingsActivityCellHeadViewHolder4)holder).setType(type);
            }
            break;

            case Upgrade: {
                ((SettingsActivityCellItemDetailViewHolder4)holder).setType(type);
                ((SettingsActivityCellItemDetailViewHolder4)holder).setPrice(price);
            }
            break;

            default: {
                // The default branch covers both type 0 and type 3 (DataBackup without a cloud
                // backend), so the holder class is checked before casting.
                if (holder instanceof SettingsActivityCellItemViewHolder4) {
                    ((SettingsActivityCellItemViewHolder4) holder).setType(type);

                    // EmailSupport shows a divider only when PrivacyOptions comes right after it.
                    // About and ExplorePlus show one whenever any row follows, so the last row
                    // gets none.
                    if (type == SettingsActivity4.SettingItemType.EmailSupport) {
                        ((SettingsActivityCellItemViewHolder4) holder).setDividerVisible(
                                (position + 1 < visibleItems.size() &&
                                        visibleItems.get(position + 1) == SettingsActivity4.SettingItemType.PrivacyOptions));
                    }
                    else if (type == SettingsActivity4.SettingItemType.About || type == SettingsActivity4.SettingItemType.ExplorePlus) {
                        ((SettingsActivityCellItemViewHolder4) holder).setDividerVisible(
                                (position + 1 < visibleItems.size()));
                    }
                }
                else if(holder instanceof SettingsActivityCellItemWarningViewHolder4) {
                    ((SettingsActivityCellItemWarningViewHolder4) holder).setType(type);
                }
            }
            break;
        }
    }

    @Override
    public int getItemCount() {
        // Recomputed on each call, so the count follows the current trial, consent, purchase and
        // Plus state.
        return getVisibleItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        List<SettingsActivity4.SettingItemType> visibleItems = getVisibleItems();
        if (position < 0 || position >= visibleItems.size()) {
            // Same fallback as binding: out-of-range positions use the plain item type.
            return 0;
        }

        SettingsActivity4.SettingItemType type = visibleItems.get(position);
        switch (type) {
            case RateHead:
            case ExportHead:
            case BackupHead:
            case SupportHead:
            case PreferencesHead:
            case VersionHead: {
                return 1;
            }

            case Upgrade: {
                return 2;
            }

            // DataBackup uses the warning cell only while no cloud backend is configured.
            // Otherwise it is an ordinary item.
            case DataBackup: {
                Configuration config = SingletoneHolder.getInstance(context).getConfiguration();
                if (config.getCloudType() == Configuration.CloudBackendType.CloudBackendTypeNone) {
                    return 3;
                }
                else {
                    return 0;
                }
            }

            default: {
                return 0;
            }
        }
    }
}
