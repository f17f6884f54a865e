package com.pelromex.babytracker_android.utility;

import android.content.SharedPreferences;
import java.util.Date;

/**
 * Contains UI options and configuration
 */
public class Configuration {

    private Boolean reviewOrder;

    public void setReviewOrder(boolean isReview) {
        // Locks on the key literal; string literals are interned, so every instance shares this
        // lock, while other settings use their own keys and don't block on it.
        synchronized ("EasyLogReviewOrder") {
            // Writes only when nothing is cached yet, the value differs, or the key is not stored,
            // so repeated calls with the same value skip the disk write.
            if (reviewOrder == null || (isReview != reviewOrder) || !getSharedPreferences().contains("EasyLogReviewOrder")) { // not cached, changed, or not stored yet
                // The cache is set before apply(), which writes in the background, so later reads
                // in this process see the new value at once.
                reviewOrder = isReview;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean("EasyLogReviewOrder", reviewOrder);
                editor.apply();
            }
        }
    }

    private static final String showWeekAgeKey = "EasyLogShowWeekAge";
    private Boolean showWeekAge;

    /**
     * Lazy getter: the first call reads from storage; when the key is absent, it stores the
     * default (false) so the key exists from then on.
     */
    public boolean isShowWeekAge() {
        // Guarded by the shared interned key string, like every accessor here; it also covers the
        // cache check, so two first calls can't both load and store.
        synchronized (showWeekAgeKey) {
            if(showWeekAge != null) return showWeekAge; // cached
            if (getSharedPreferences().contains(showWeekAgeKey)) {
                showWeekAge = getSharedPreferences().getBoolean(showWeekAgeKey, false);
            } else {
                showWeekAge = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(showWeekAgeKey, showWeekAge);
                editor.apply();
            }
            return showWeekAge;
        }
    }

    /**
     * Same rule as the other setters: a write happens only when the cache is empty, the value
     * differs, or storage lacks the key.
     */
    public void setShowWeekAge(boolean bShow) {
        synchronized (showWeekAgeKey) {
            if (showWeekAge == null || (bShow != showWeekAge) || !getSharedPreferences().contains(showWeekAgeKey)) {
                showWeekAge = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(showWeekAgeKey, showWeekAge);
                editor.apply();
            }
        }
    }

    private static final String lastSyncTimeKey = "EasyLogLastSyncTime";

    private Date lastSyncTime;

    /**
     * Returns null until a sync time has been set; a stored 0 also counts as never synced.
     */
    public Date getLastSyncTime() {
        synchronized (lastSyncTimeKey) {
            // The cached Date itself is returned, so a caller that calls setTime on it changes
            // this cache too.
            if(lastSyncTime != null) return lastSyncTime;
            if(getSharedPreferences().contains(lastSyncTimeKey)) {
                long time = getSharedPreferences().getLong(lastSyncTimeKey, 0);
                // Zero is taken as "no time", so a value of 0 leaves the cache null, and the next
                // call reads storage again.
                if(time != 0) {
                    // Builds a Date from the stored epoch milliseconds, e.g. 1000 becomes one
                    // second after the epoch.
                    lastSyncTime = new Date();
                    lastSyncTime.setTime(time);
                }
            }
            return lastSyncTime;
        }
    }

    /**
     * time must not be null, since time.getTime() is called before anything else.
     */
    public void setLastSyncTime(Date time) {
        synchronized (lastSyncTimeKey){
           // Compares milliseconds rather than Date identity, so an equal time held in another
           // Date object does not cause a write.
           if(lastSyncTime == null || time.getTime() != lastSyncTime.getTime() || !getSharedPreferences().contains(lastSyncTimeKey)) {
               // Stores a copy, so the caller changing its own Date afterwards does not change the
               // cached or stored value.
               lastSyncTime = new Date(time.getTime());
               SharedPreferences.Editor editor = getSharedPreferences().edit();
               editor.putLong(lastSyncTimeKey, lastSyncTime.getTime());
               editor.apply();
           }
        }
    }

    private static final String syncOffWarningKey = "EasyLogShowSyncOffWarning";
    private Boolean showSyncOffWarning;

    /**
     * Defaults to false when the key is absent, and that default is written at once.
     */
    public boolean isShowSyncOffWarning() {
        synchronized (syncOffWarningKey) {
            if(showSyncOffWarning != null) return showSyncOffWarning; // cached
            if (getSharedPreferences().contains(syncOffWarningKey)) {
                showSyncOffWarning = getSharedPreferences().getBoolean(syncOffWarningKey, false);
            } else {
                showSyncOffWarning = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(syncOffWarningKey, showSyncOffWarning);
                editor.apply();
            }
            return showSyncOffWarning;
        }
    }

    public void setShowSyncOffWarning(boolean bShow) {
        synchronized (syncOffWarningKey) {
            if (showSyncOffWarning == null || (bShow != showSyncOffWarning) || !getSharedPreferences().contains(syncOffWarningKey)) {
                showSyncOffWarning = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(syncOffWarningKey, showSyncOffWarning);
                editor.apply();
            }
        }
    }

    private static final String syncOffErrorKey = "BabyTrackerSyncOffErrorString";
    private String syncOffErrorString;
    /**
     * No change check and no default is written; an absent key gives "" and that empty string is
     * cached.
     */
    public String getSyncOffErrorString() {
        synchronized (syncOffErrorKey) {
            // A cached "" counts as loaded, so storage is read at most once, until a setter stores
            // null.
            if(syncOffErrorString != null) return syncOffErrorString; // cached
            syncOffErrorString = getSharedPreferences().getString(syncOffErrorKey, "");
            return syncOffErrorString;
        }
    }

    /**
     * Always writes, even when msg equals the cached value, unlike the boolean setters.
     */
    public void setSyncOffErrorString(String msg) {
        synchronized (syncOffErrorKey) {
            // After a null msg, the cache is null again, so the next get reads storage.
            syncOffErrorString = msg;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(syncOffErrorKey, syncOffErrorString);
            editor.apply();
        }
    }

    // specific UI properties (tip shown control)

    private static final String chartTabsSwipeTipKey = "BabyTrackerShowChartSwipeTipKey";
    private Boolean showChartSwipeTip;

    /**
     * Tip flags default to true: a tip shows until it is turned off, and the default is stored on
     * first read.
     */
    public boolean isShowChartSwipeTip() {
        synchronized (chartTabsSwipeTipKey) {
            if(showChartSwipeTip != null) return showChartSwipeTip; // cached
            if (getSharedPreferences().contains(chartTabsSwipeTipKey)) {
                // The true fallback here applies only if the stored value is unreadable as a
                // boolean; the contains check already covers an absent key.
                showChartSwipeTip = getSharedPreferences().getBoolean(chartTabsSwipeTipKey, true);
            } else {
                showChartSwipeTip = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(chartTabsSwipeTipKey, showChartSwipeTip);
                editor.apply();
            }
            return showChartSwipeTip;
        }
    }

    /**
     * Usually called with false once the tip has been seen; the value goes into the cache first,
     * then to storage through apply().
     */
    public void setShowChartSwipeTip(boolean bShow) {
        synchronized (chartTabsSwipeTipKey) {
            if (showChartSwipeTip == null || (bShow != showChartSwipeTip) || !getSharedPreferences().contains(chartTabsSwipeTipKey)) {
                showChartSwipeTip = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(chartTabsSwipeTipKey, showChartSwipeTip);
                editor.apply();
            }
        }
    }

    private static final String babySwipeTipKey = "BabyTrackerShowBabySwipeTipKey";
    private Boolean showBabySwipeTip;

    /**
     * Same lazy load as the other tip getters: the default is true and is written when the key is
     * absent.
     */
    public boolean isShowBabySwipeTip() {
        synchronized (babySwipeTipKey) {
            if(showBabySwipeTip != null) return showBabySwipeTip; // cached
            if (getSharedPreferences().contains(babySwipeTipKey)) {
                showBabySwipeTip = getSharedPreferences().getBoolean(babySwipeTipKey, true);
            } else {
                showBabySwipeTip = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(babySwipeTipKey, showBabySwipeTip);
                editor.apply();
            }
            return showBabySwipeTip;
        }
    }

    public void setShowBabySwipeTip(boolean bShow) {
        synchronized (babySwipeTipKey) {
            if (showBabySwipeTip == null || (bShow != showBabySwipeTip) || !getSharedPreferences().contains(babySwipeTipKey)) {
                showBabySwipeTip = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(babySwipeTipKey, showBabySwipeTip);
                editor.apply();
            }
        }
    }

    private static final String babyInfoKey = "BabyTrackerShowBabyInfoTip";
    private Boolean showBabyInfoTip;

    /**
     * Same lazy load: the default is true and is written on first read.
     */
    public boolean isShowBabyInfoTip() {
        synchronized (babyInfoKey) {
            if(showBabyInfoTip != null) return showBabyInfoTip; // cached
            if (getSharedPreferences().contains(babyInfoKey)) {
                showBabyInfoTip = getSharedPreferences().getBoolean(babyInfoKey, true);
            } else {
                showBabyInfoTip = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(babyInfoKey, showBabyInfoTip);
                editor.apply();
            }
            return showBabyInfoTip;
        }
    }

    public void setShowBabyInfoTip(boolean bShow) {
        synchronized (babyInfoKey) {
            if (showBabyInfoTip == null || (bShow != showBabyInfoTip) || !getSharedPreferences().contains(babyInfoKey)) {
                showBabyInfoTip = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(babyInfoKey, showBabyInfoTip);
                editor.apply();
            }
        }
    }
    private static final String reviewTipKey = "BabyTrackerShowReviewTip";
    private Boolean showReviewTip;

    /**
     * Same lazy load: the default is true and is written on first read.
     */
    public boolean isShowReviewTip() {
        synchronized (reviewTipKey) {
            if(showReviewTip != null) return showReviewTip; // cached
            if (getSharedPreferences().contains(reviewTipKey)) {
                showReviewTip = getSharedPreferences().getBoolean(reviewTipKey, true);
            } else {
                showReviewTip = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(reviewTipKey, showReviewTip);
                editor.apply();
            }
            return showReviewTip;
        }
    }

    public void setShowReviewTip(boolean bShow) {
        synchronized (reviewTipKey) {
            if (showReviewTip == null || (bShow != showReviewTip) || !getSharedPreferences().contains(reviewTipKey)) {
                showReviewTip = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(reviewTipKey, showReviewTip);
                editor.apply();
            }
        }
    }

    private static final String chartTipKey = "EasyLogShowChartTip";
    private Boolean showChartTip;

    /**
     * Same lazy load: the default is true and is written on first read.
     */
    public boolean isShowChartTip() {
        synchronized (chartTipKey) {
            if(showChartTip != null) return showChartTip; // cached
            if (getSharedPreferences().contains(chartTipKey)) {
                showChartTip = getSharedPreferences().getBoolean(chartTipKey, true);
            } else {
                showChartTip = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(chartTipKey, showChartTip);
                editor.apply();
            }
            return showChartTip;
        }
    }

    public void setShowChartTip(boolean bShow) {
        synchronized (chartTipKey) {
            if (showChartTip == null || (bShow != showChartTip) || !getSharedPreferences().contains(chartTipKey)) {
                showChartTip = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(chartTipKey, showChartTip);
                editor.apply();
            }
        }
    }

    private static final String settingTipKey = "BabyTrackerShowSettingTip";
    private Boolean showSettingTip;

    /**
     * Same lazy load: the default is true and is written on first read.
     */
    public boolean isShowSettingTip() {
        synchronized (settingTipKey) {
            if(showSettingTip != null) return showSettingTip; // cached
            if (getSharedPreferences().contains(settingTipKey)) {
                showSettingTip = getSharedPreferences().getBoolean(settingTipKey, true);
            } else {
                showSettingTip = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(settingTipKey, showSettingTip);
                editor.apply();
            }
            return showSettingTip;
        }
    }

    public void setShowSettingTip(boolean bShow) {
        synchronized (settingTipKey) {
            if (showSettingTip == null || (bShow != showSettingTip) || !getSharedPreferences().contains(settingTipKey)) {
                showSettingTip = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(settingTipKey, showSettingTip);
                editor.apply();
            }
        }
    }

    private static final String addTipKey = "BabyTrackerShowAddTip";
    private Boolean showAddTip;

    /**
     * Same lazy load: the default is true and is written on first read.
     */
    public boolean isShowAddTip() {
        synchronized (addTipKey) {
            if(showAddTip != null) return showAddTip; // cached
            if (getSharedPreferences().contains(addTipKey)) {
                showAddTip = getSharedPreferences().getBoolean(addTipKey, true);
            } else {
                showAddTip = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(addTipKey, showAddTip);
                editor.apply();
            }
            return showAddTip;
        }
    }

    public void setShowAddTip(boolean bShow) {
        synchronized (addTipKey) {
            if (showAddTip == null || (bShow != showAddTip) || !getSharedPreferences().contains(addTipKey)) {
                showAddTip = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(addTipKey, showAddTip);
                editor.apply();
            }
        }
    }

    private static final String subCancelTipKey = "BabyTrackerShowSubCancelTip";
    private Boolean showSubCancelTip;

    /**
     * Same lazy load: the default is true and is written on first read.
     */
    public boolean isShowSubCancelTip() {
        synchronized (subCancelTipKey) {
            if(showSubCancelTip != null) return showSubCancelTip; // cached
            if (getSharedPreferences().contains(subCancelTipKey)) {
                showSubCancelTip = getSharedPreferences().getBoolean(subCancelTipKey, true);
            } else {
                showSubCancelTip = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(subCancelTipKey, showSubCancelTip);
                editor.apply();
            }
            return showSubCancelTip;
        }
    }

    public void setShowSubCancelTip(boolean bShow) {
        synchronized (subCancelTipKey) {
            if (showSubCancelTip == null || (bShow != showSubCancelTip) || !getSharedPreferences().contains(subCancelTipKey)) {
                showSubCancelTip = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(subCancelTipKey, showSubCancelTip);
                editor.apply();
            }
        }
    }

    private static final String otherButtonTipKey = "BabyTrackerShowOtherSubButtonTip";
    private Boolean showOtherSubButtonTip;

    /**
     * The key name differs from the field name; changing the key string loses the stored value
     * already saved under it.
     */
    public boolean isShowOtherSubButtonTip() {
        synchronized (otherButtonTipKey) {
            if(showOtherSubButtonTip != null) return showOtherSubButtonTip; // cached
            if (getSharedPreferences().contains(otherButtonTipKey)) {
                showOtherSubButtonTip = getSharedPreferences().getBoolean(otherButtonTipKey, true);
            } else {
                showOtherSubButtonTip = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(otherButtonTipKey, showOtherSubButtonTip);
                editor.apply();
            }
            return showOtherSubButtonTip;
        }
    }

    public void setShowOtherSubButtonTip(boolean bShow) {
        synchronized (otherButtonTipKey) {
            if (showOtherSubButtonTip == null || (bShow != showOtherSubButtonTip) || !getSharedPreferences().contains(otherButtonTipKey)) {
                showOtherSubButtonTip = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(otherButtonTipKey, showOtherSubButtonTip);
                editor.apply();
            }
        }
    }

    private static final String feedButtonTipKey = "BabyTrackerShowFeedSubButtonTip";
    private Boolean showFeedSubButtonTip;

    /**
     * The key name differs from the field name; changing the key string loses the stored value
     * already saved under it.
     */
    public boolean isShowFeedSubButtonTip() {
        synchronized (feedButtonTipKey) {
            if(showFeedSubButtonTip != null) return showFeedSubButtonTip; // cached
            if (getSharedPreferences().contains(feedButtonTipKey)) {
                showFeedSubButtonTip = getSharedPreferences().getBoolean(feedButtonTipKey, true);
            } else {
                showFeedSubButtonTip = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(feedButtonTipKey, showFeedSubButtonTip);
                editor.apply();
            }
            return showFeedSubButtonTip;
        }
    }

    public void setShowFeedSubButtonTip(boolean bShow) {
        synchronized (feedButtonTipKey) {
            if (showFeedSubButtonTip == null || (bShow != showFeedSubButtonTip) || !getSharedPreferences().contains(feedButtonTipKey)) {
                showFeedSubButtonTip = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(feedButtonTipKey, showFeedSubButtonTip);
                editor.apply();
            }
        }
    }

    private static final String scrollTipKey = "BabyTrackerShowScrollOnInfoView";
    private Boolean showScrollOnInfoView;

    /**
     * Same lazy load: the default is true and is written on first read.
     */
    public boolean isShowScrollOnInfoView() {
        synchronized (scrollTipKey) {
            if(showScrollOnInfoView != null) return showScrollOnInfoView; // cached
            if (getSharedPreferences().contains(scrollTipKey)) {
                showScrollOnInfoView = getSharedPreferences().getBoolean(scrollTipKey, true);
            } else {
                showScrollOnInfoView = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(scrollTipKey, showScrollOnInfoView);
                editor.apply();
            }
            return showScrollOnInfoView;
        }
    }

    public void setShowScrollOnInfoView(boolean bShow) {
        synchronized (scrollTipKey) {
            if (showScrollOnInfoView == null || (bShow != showScrollOnInfoView) || !getSharedPreferences().contains(scrollTipKey)) {
                showScrollOnInfoView = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(scrollTipKey, showScrollOnInfoView);
                editor.apply();
            }
        }
    }

    private static final String dayPickerTipKey = "BabyTrackerShowScrollDayPicker";
    private Boolean showScrollDayPicker;

    /**
     * Only a getter exists here, so this flag is only ever written with its default of true.
     */
    public boolean isShowScrollDayPicker() {
        synchronized (dayPickerTipKey) {
            if(showScrollDayPicker != null) return showScrollDayPicker; // cached
            if (getSharedPreferences().contains(dayPickerTipKey)) {
                showScrollDayPicker = getSharedPreferences().getBoolean(dayPickerTipKey, true);
            } else {
                showScrollDayPicker = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(dayPickerTipKey, showScrollDayPicker);
                editor.apply();
            }
            return showScrollDayPicker;
        }
    }

}
