package com.pelromex.babytracker_android.utility;
import android.content.SharedPreferences;
import java.util.Date;

/**
 * Each setting is cached in a nullable wrapper field, where null means "not yet loaded from
 * SharedPreferences"; getters fill the cache once and setters keep cache and storage in step.
 * getSharedPreferences() is declared elsewhere in this class.
 */
public class Configuration {
    private Boolean showScrollDayPicker;
    public void setShowScrollDayPicker(boolean showScrollDayPicker) {
        String key = "BabyTrackerShowScrollDayPicker";
        // Locking on a string literal locks the interned String shared by every use of that
        // literal in the process, so the getter and setter for the same key serialize with each
        // other, and with any other code that synchronizes on the same literal.
        synchronized (key) {
            // Writes happen when the cache is still unloaded, when the value differs, or when the
            // key is missing from storage; this last check rewrites the value if the preference
            // file was cleared while the cached value stayed the same.
            if (this.showScrollDayPicker == null ||
                    showScrollDayPicker != this.showScrollDayPicker ||
                    !getSharedPreferences().contains(key)) {
                this.showScrollDayPicker = showScrollDayPicker;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.showScrollDayPicker);
                // apply() updates the in-memory preferences at once and writes to disk
                // asynchronously, so no result or error reaches this caller.
                edit.apply();
            }
        }
    }

    private Boolean pumpTimerStartLocked;

    /**
     * Returns true when nothing is stored yet, and writes that default so that later contains()
     * checks in the setter see the key.
     */
    public boolean isPumpTimerStartLocked() {
        String key = "BabyTrackerPumpTimerStartLocked";
        synchronized (key) {
            if (pumpTimerStartLocked == null) {
                if (getSharedPreferences().contains(key)) {
                    // The fallback passed to getBoolean matches the default written below, so both
                    // paths agree if the stored entry vanishes between contains() and
                    // getBoolean().
                    pumpTimerStartLocked = getSharedPreferences().getBoolean(key, true);
                } else {
                    pumpTimerStartLocked = true; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, pumpTimerStartLocked);
                    edit.apply();
                }
            }
            // Returned under the lock so another thread cannot see a half-initialized value.
            return pumpTimerStartLocked;
        }
    }

    public void setPumpTimerStartLocked(boolean pumpTimerStartLocked) {
        String key = "BabyTrackerPumpTimerStartLocked";
        synchronized (key) {
            // The same three-part condition as the other setters: unloaded, changed, or missing
            // from storage.
            if (this.pumpTimerStartLocked == null ||
                    pumpTimerStartLocked != this.pumpTimerStartLocked ||
                    !getSharedPreferences().contains(key)) {
                this.pumpTimerStartLocked = pumpTimerStartLocked;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.pumpTimerStartLocked);
                edit.apply();
            }
        }
    }

    private Boolean colorReport;

    /**
     * Defaults to true when the key is absent.
     */
    public boolean isColorReport() {
        String key = "BabyTrackerColorReport";
        synchronized (key) {
            if (colorReport == null) {
                if (getSharedPreferences().contains(key)) {
                    colorReport = getSharedPreferences().getBoolean(key, true);
                } else {
                    colorReport = true; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, colorReport);
                    edit.apply();
                }
            }
            return colorReport;
        }
    }

    public void setColorReport(boolean colorReport) {
        String key = "BabyTrackerColorReport";
        synchronized (key) {
            if (this.colorReport == null ||
                    colorReport != this.colorReport ||
                    !getSharedPreferences().contains(key)) {
                this.colorReport = colorReport;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.colorReport);
                edit.apply();
            }
        }
    }

    private Boolean useIconBadge;

    /**
     * The field name differs from the key, "BabyTrackerShowIconBadge"; the key, not the field
     * name, selects the stored value, so renaming the key would lose existing users' settings.
     * Defaults to false.
     */
    public boolean isUseIconBadge() {
        String key = "BabyTrackerShowIconBadge";
        synchronized (key) {
            if (useIconBadge == null) {
                if (getSharedPreferences().contains(key)) {
                    useIconBadge = getSharedPreferences().getBoolean(key, false);
                } else {
                    useIconBadge = false; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, useIconBadge);
                    edit.apply();
                }
            }
            return useIconBadge;
        }
    }

    public void setUseIconBadge(boolean useIconBadge) {
        String key = "BabyTrackerShowIconBadge";
        synchronized (key) {
            if (this.useIconBadge == null ||
                    useIconBadge != this.useIconBadge ||
                    !getSharedPreferences().contains(key)) {
                this.useIconBadge = useIconBadge;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.useIconBadge);
                edit.apply();
            }
        }
    }

    private Boolean lineChart;

    /**
     * Defaults to false when the key is absent.
     */
    public boolean isLineChart() {
        String key = "BTLineChartKey";
        synchronized (key) {
            if (lineChart == null) {
                if (getSharedPreferences().contains(key)) {
                    lineChart = getSharedPreferences().getBoolean(key, false);
                } else {
                    lineChart = false; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, lineChart);
                    edit.apply();
                }
            }
            return lineChart;

        }
    }

    public void setLineChart(boolean lineChart) {
        String key = "BTLineChartKey";
        synchronized (key) {
            if (this.lineChart == null ||
                    lineChart != this.lineChart ||
                    !getSharedPreferences().contains(key)) {
                this.lineChart = lineChart;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.lineChart);
                edit.apply();
            }
        }
    }

    private Boolean topPattern;

    /**
     * Defaults to true when the key is absent.
     */
    public boolean isTopPattern() {
        String key = "BTTopPatternKey";
        synchronized (key) {
            if (topPattern == null) {
                if (getSharedPreferences().contains(key)) {
                    topPattern = getSharedPreferences().getBoolean(key, true);

                } else {
                    topPattern = true; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, topPattern);
                    edit.apply();
                }
            }
            return topPattern;

        }
    }

    public void setTopPattern(boolean topPattern) {
        String key = "BTTopPatternKey";
        synchronized (key) {
            if (this.topPattern == null ||
                    topPattern != this.topPattern ||
                    !getSharedPreferences().contains(key)) {
                this.topPattern = topPattern;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.topPattern);
                edit.apply();
            }
        }
    }

    private Boolean tapToSwitchTimeFormat;

    /**
     * Defaults to false when the key is absent.
     */
    public boolean isTapToSwitchTimeFormat() {
        String key = "BTTapToSwitchTimeFormatKey";
        synchronized (key) {
            if (tapToSwitchTimeFormat == null) {
                if (getSharedPreferences().contains(key)) {
                    tapToSwitchTimeFormat = getSharedPreferences().getBoolean(key, false);

                } else {
                    tapToSwitchTimeFormat = false; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, tapToSwitchTimeFormat);
                    edit.apply();
                }
            }
            return tapToSwitchTimeFormat;
        }
    }

    public void setTapToSwitchTimeFormat(boolean tapToSwitchTimeFormat) {
        String key = "BTTapToSwitchTimeFormatKey";
        synchronized (key) {
            if (this.tapToSwitchTimeFormat == null ||
                    tapToSwitchTimeFormat != this.tapToSwitchTimeFormat ||
                    !getSharedPreferences().contains(key)) {
                this.tapToSwitchTimeFormat = tapToSwitchTimeFormat;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.tapToSwitchTimeFormat);
                edit.apply();
            }
        }
    }

    private Boolean followDarkMode;

    /**
     * Defaults to false when the key is absent.
     */
    public boolean isFollowDarkMode() {
        String key = "BabyTrackerFollowDarkMode";
        synchronized (key) {
            if (followDarkMode == null) {
                if (getSharedPreferences().contains(key)) {
                    followDarkMode = getSharedPreferences().getBoolean(key, false);

                } else {
                    followDarkMode = false; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, followDarkMode);
                    edit.apply();
                }
            }
            return followDarkMode;
        }
    }

    public void setFollowDarkMode(boolean followDarkMode) {
        String key = "BabyTrackerFollowDarkMode";
        synchronized (key) {
            if (this.followDarkMode == null ||
                    followDarkMode != this.followDarkMode ||
                    !getSharedPreferences().contains(key)) {
                this.followDarkMode = followDarkMode;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.followDarkMode);
                edit.apply();
            }
        }
    }

    private Boolean scheduleNightMode;

    /**
     * Defaults to false when the key is absent.
     */
    public boolean isScheduleNightMode() {
        String key = "BTScheduleNightModeKey";
        synchronized (key) {
            if (scheduleNightMode == null) {
                if (getSharedPreferences().contains(key)) {
                    scheduleNightMode = getSharedPreferences().getBoolean(key, false);

                } else {
                    scheduleNightMode = false; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, scheduleNightMode);
                    edit.apply();
                }
            }
            return scheduleNightMode;
        }
    }

    public void setScheduleNightMode(boolean scheduleNightMode) {
        String key = "BTScheduleNightModeKey";
        synchronized (key) {
            if (this.scheduleNightMode == null ||
                    scheduleNightMode != this.scheduleNightMode ||
                    !getSharedPreferences().contains(key)) {
                this.scheduleNightMode = scheduleNightMode;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.scheduleNightMode);
                edit.apply();
            }
        }
    }

    private Integer nightStart;

    /**
     * The value is in minutes after midnight; the default 23 * 60 = 1380 is 23:00. No range check
     * is made here, so callers must supply a value from 0 to 1439.
     */
    public int getNightStart() {
        String key = "BTNightStart";
        synchronized (key) {
            if (nightStart == null) {
                if (getSharedPreferences().contains(key)) {
                    nightStart = getSharedPreferences().getInt(key, 23 * 60);

                } else {
                    nightStart = 23 * 60; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putInt(key, nightStart);
                    edit.apply();
                }
            }
            return nightStart;
        }
    }

    /**
     * Stores the given minute count as is; an out-of-range value is persisted unchanged.
     */
    public void setNightStart(int nightStart) {
        String key = "BTNightStart";
        synchronized (key) {
            if (this.nightStart == null ||
                    nightStart != this.nightStart ||
                    !getSharedPreferences().contains(key)) {
                this.nightStart = nightStart;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putInt(key, this.nightStart);
                edit.apply();
            }
        }
    }

    private Integer nightEnd;

    /**
     * The value is in minutes after midnight; the default 6 * 60 = 360 is 06:00. Because it is
     * smaller than the default start of 1380, callers must handle a night window that crosses
     * midnight.
     */
    public int getNightEnd() {
        String key = "BTNightEnd";
        synchronized (key) {
            if (nightEnd == null) {
                if (getSharedPreferences().contains(key)) {
                    nightEnd = getSharedPreferences().getInt(key, 6 * 60);

                } else {
                    nightEnd = 6 * 60; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putInt(key, nightEnd);
                    edit.apply();
                }
            }
            return nightEnd;
        }
    }

    public void setNightEnd(int nightEnd) {
        String key = "BTNightEnd";
        synchronized (key) {
            if (this.nightEnd == null ||
                    nightEnd != this.nightEnd ||
                    !getSharedPreferences().contains(key)) {
                this.nightEnd = nightEnd;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putInt(key, this.nightEnd);
                edit.apply();
            }
        }
    }

    private Date lastNightModeChangeTime;

    /**
     * Unlike the other getters, no default is written. The method returns null when the key is
     * absent or the stored millisecond value is zero or negative.
     */
    public Date getLastNightModeChangeTime() {
        String key = "BTLastNightModeChangeTimeKey";
        synchronized (key) {
            // A stored but non-positive timestamp leaves the cache null, so every call re-reads
            // storage until a positive time is set.
            if (lastNightModeChangeTime == null) {
                if (getSharedPreferences().contains(key)) {
                    // The value is read as epoch milliseconds, the same form that Date.getTime()
                    // writes in the setter.
                    long timestamp = getSharedPreferences().getLong(key, 0);
                    if (timestamp > 0)
                        lastNightModeChangeTime = new Date(timestamp);
                }
            }
            return lastNightModeChangeTime;
        }
    }

    /**
     * Always writes, even when the time is unchanged; passing null removes the key, so the getter
     * then returns null.
     */
    public void setLastNightModeChangeTime(Date lastNightModeChangeTime) {
        String key = "BTLastNightModeChangeTimeKey";
        synchronized (key) {
            // The caller's Date object is cached, not a copy, so mutating it after this call
            // changes the cached value without updating storage.
            this.lastNightModeChangeTime = lastNightModeChangeTime;
            SharedPreferences.Editor edit = getSharedPreferences().edit();
            if (this.lastNightModeChangeTime != null)
                edit.putLong(key, lastNightModeChangeTime.getTime());
            else
                edit.remove(key);
            edit.apply();
        }
    }

    private Integer colorSchema;

    /**
     * Defaults to 0 when the key is absent; the meaning of each number is decided by callers.
     */
    public int getColorSchema() {
        String key = "BTColorSchemaKey";
        synchronized (key) {
            if (colorSchema == null) {
                if (getSharedPreferences().contains(key)) {
                    colorSchema = getSharedPreferences().getInt(key, 0);

                } else {
                    colorSchema = 0; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putInt(key, colorSchema);
                    edit.apply();
                }
            }
            return colorSchema;

        }
    }

    public void setColorSchema(int colorSchema) {
        String key = "BTColorSchemaKey";
        synchronized (key) {
            if (this.colorSchema == null ||
                    colorSchema != this.colorSchema ||
                    !getSharedPreferences().contains(key)) {
                this.colorSchema = colorSchema;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putInt(key, this.colorSchema);
                edit.apply();
            }
        }
    }

    private Boolean colorblind;

    /**
     * The key is "BabyTrackerColorblindChart"; the value defaults to false.
     */
    public boolean isColorblind() {
        String key = "BabyTrackerColorblindChart";
        synchronized (key) {
            if (colorblind == null) {
                if (getSharedPreferences().contains(key)) {
                    colorblind = getSharedPreferences().getBoolean(key, false);

                } else {
                    colorblind = false; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, colorblind);
                    edit.apply();
                }
            }
            return colorblind;
        }
    }

    public void setColorblind(boolean colorblind) {
        String key = "BabyTrackerColorblindChart";
        synchronized (key) {
            if (this.colorblind == null ||
                    colorblind != this.colorblind ||
                    !getSharedPreferences().contains(key)) {
                this.colorblind = colorblind;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.colorblind);
                edit.apply();
            }
        }
    }

    private Boolean hasMultipleBaby;

    /**
     * Defaults to false when the key is absent.
     */
    public boolean isHasMultipleBaby() {
        String key = "BTHasMultipleBabyKey";
        synchronized (key) {
            if (hasMultipleBaby == null) {
                if (getSharedPreferences().contains(key)) {
                    hasMultipleBaby = getSharedPreferences().getBoolean(key, false);

                } else {
                    hasMultipleBaby = false; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, hasMultipleBaby);
                    edit.apply();
                }
            }
            return hasMultipleBaby;
        }
    }

    public void setHasMultipleBaby(boolean hasMultipleBaby) {
        String key = "BTHasMultipleBabyKey";
        synchronized (key) {
            if (this.hasMultipleBaby == null ||
                    hasMultipleBaby != this.hasMultipleBaby ||
                    !getSharedPreferences().contains(key)) {
                this.hasMultipleBaby = hasMultipleBaby;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.hasMultipleBaby);
                edit.apply();
            }
        }
    }

    private Boolean keepScreenOn;

    /**
     * The field is keepScreenOn but the key is "BabyTrackerDisableScreenLockonTimer"; both refer
     * to the same stored value, which defaults to true.
     */
    public boolean isKeepScreenOn() {
        String key = "BabyTrackerDisableScreenLockonTimer";
        synchronized (key) {
            if (keepScreenOn == null) {
                if (getSharedPreferences().contains(key)) {
                    keepScreenOn = getSharedPreferences().getBoolean(key, true);

                } else {
                    keepScreenOn = true; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, keepScreenOn);
                    edit.apply();
                }
            }
            return keepScreenOn;
        }
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        String key = "BabyTrackerDisableScreenLockonTimer";
        synchronized (key) {
            if (this.keepScreenOn == null ||
                    keepScreenOn != this.keepScreenOn ||
                    !getSharedPreferences().contains(key)) {
                this.keepScreenOn = keepScreenOn;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.keepScreenOn);
                edit.apply();
            }
        }
    }

    private Boolean reviewHideDetails;

    /**
     * Defaults to false when the key is absent.
     */
    public boolean isReviewHideDetails() {
        String key = "BabyTrackerReviewHideDetails";
        synchronized (key) {
            if (reviewHideDetails == null) {
                if (getSharedPreferences().contains(key)) {
                    reviewHideDetails = getSharedPreferences().getBoolean(key, false);

                } else {
                    reviewHideDetails = false; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, reviewHideDetails);
                    edit.apply();
                }
            }
            return reviewHideDetails;
        }
    }

    public void setReviewHideDetails(boolean reviewHideDetails) {
        String key = "BabyTrackerReviewHideDetails";
        synchronized (key) {
            if (this.reviewHideDetails == null ||
                    reviewHideDetails != this.reviewHideDetails ||
                    !getSharedPreferences().contains(key)) {
                this.reviewHideDetails = reviewHideDetails;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.reviewHideDetails);
                edit.apply();
            }
        }
    }

}
