package com.pelromex.babytracker_android.utility;

import android.content.SharedPreferences;
import java.util.Date;

/**
 * Holds app settings, each cached in a nullable field and backed by one SharedPreferences key. A
 * null field means the key has not been read yet in this instance; the first getter call loads it,
 * or writes the default if the key is absent, so the key always exists after one read.
 */
public class Configuration {
    private CloudBackendType cloudType;
    private Integer diaperAlarmGapMinutes;
    private Integer feedingAlarmGapMinutes;
    private Date lastAskUpgradeDate;
    private Integer medicationAlarmGapMinutes;
    private Integer pumpingAlarmGapMinutes;
    private Integer showTimeFormatSwitchTip;
    private Boolean showingClockOnDiaper;
    private Boolean showingClockOnFeed;
    private Boolean showingClockOnOthers;
    private Boolean showingClockOnPump;
    private Boolean showingClockOnSleep;
    private Integer sleepAlarmGapMinutes;
    private Integer temperatureAlarmGapMinutes;

    /**
     * The stored int is used as an index into values(), so each val must equal the constant's
     * declaration position (None=0, Dropbox=1, GoogleDrive=2). Reordering constants or changing a
     * val breaks the lookup of values saved on disk.
     */
    public enum CloudBackendType {
        CloudBackendTypeNone(0),
        CloudBackendTypeDropbox(1),
        CloudBackendTypeGoogleDrive(2);

        private int val;
        public int getValue() { return this.val; }

        private CloudBackendType(int val) {
            this.val = val;
        }
    }

    /**
     * Keeps a defensive copy, so the caller can later change its Date without changing the cached
     * value. The check uses reference inequality, so passing an equal but distinct Date object
     * still rewrites the key. A null argument throws at getTime().
     */
    public void setLastAskUpgradeDate(Date lastAskUpgradeDate){
        String key = "BabyTrackerLastASkUpgradeDate";
        // The lock is a string literal, and literals are interned, so the lock is one object
        // shared by every Configuration instance and by any other code that locks the same
        // literal. Each setting gets its own lock, and its getter and setter share it.
        synchronized (key) {
            if (this.lastAskUpgradeDate == null || lastAskUpgradeDate != this.lastAskUpgradeDate || !getSharedPreferences().contains(key)){
                // The field is updated before the apply() call. apply() writes to disk
                // asynchronously, so reads in this process see the new value without waiting for
                // the write.
                this.lastAskUpgradeDate = new Date(lastAskUpgradeDate.getTime());

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putLong(key, this.lastAskUpgradeDate.getTime());
                editor.apply();
            }
        }
    }

    /**
     * Returns the cached type. On first call with no stored key, it defaults to GoogleDrive, saves
     * that, and stamps the backup time.
     */
    public Configuration.CloudBackendType getCloudType() {
        String key = "BabyTrackerCloudType";
        synchronized (key) {
            if (cloudType != null) {
                return cloudType;
            }

            if (getSharedPreferences().contains(key)) {
                int cloudTypeInt = getSharedPreferences().getInt(key, CloudBackendType.CloudBackendTypeGoogleDrive.getValue());
                // A stored int outside 0..2 throws ArrayIndexOutOfBoundsException here. For
                // example, a stored 2 gives values()[2], which is GoogleDrive.
                cloudType = CloudBackendType.values()[cloudTypeInt];
            } else {
                cloudType = CloudBackendType.CloudBackendTypeGoogleDrive;

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(key, cloudType.getValue());
                editor.apply();
                // Runs only on the path that creates the key, so a stored value never triggers
                // this timestamp.
                this.setAndroidBackupTime(new Date());
            }
            return cloudType;
        }
    }

    /**
     * Target must be non-null, since target.getValue() is called on it.
     */
    public void setCloudType(Configuration.CloudBackendType target) {
        String key = "BabyTrackerCloudType";
        synchronized (key) {
            // The skip also requires the key to exist, so a preferences file cleared behind the
            // cache is written again even when the value looks unchanged.
            if (this.cloudType != null && target == this.cloudType && getSharedPreferences().contains(key)) {
                return;
            }

            // Round-trips through values() by val. This yields target itself as long as each val
            // matches its position.
            this.cloudType = CloudBackendType.values()[target.getValue()];

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(key, cloudType.getValue());
            editor.apply();

            // Any choice other than Dropbox clears the Dropbox access. Choosing GoogleDrive also
            // stamps the backup time; None does neither of these extra steps beyond the clearing.
            if (target != CloudBackendType.CloudBackendTypeDropbox) {
                this.setDropboxAccess(null);
                if (target == CloudBackendType.CloudBackendTypeGoogleDrive) {
                    this.setAndroidBackupTime(new Date());
                }
            }
        }
    }

    /**
     * The default of 120 minutes (2 hours) is used and persisted when the key is missing. The same
     * pattern repeats for the diaper, sleep, pumping, temperature and medication gaps.
     */
    public int getFeedingAlarmGapMinutes(){
        String key = "BabyTrackerFeedingAlarmGapMinutes";
        final int defaultMinutes = 120;
        synchronized (key) {
            if (feedingAlarmGapMinutes != null) {
                return feedingAlarmGapMinutes;
            }

            if (getSharedPreferences().contains(key)) {
                // The fallback passed to getInt is never used here, because contains(key) was just
                // checked.
                feedingAlarmGapMinutes = getSharedPreferences().getInt(key, defaultMinutes);
            } else {
                feedingAlarmGapMinutes = defaultMinutes;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(key, feedingAlarmGapMinutes);
                editor.apply();
            }
            return feedingAlarmGapMinutes;
        }
    }

    /**
     * Does not write when the value is unchanged and already stored. Any int is accepted, and no
     * range check is made.
     */
    public void setFeedingAlarmGapMinutes(int minutes){
        String key = "BabyTrackerFeedingAlarmGapMinutes";
        synchronized (key) {
            // minutes == feedingAlarmGapMinutes unboxes the Integer. The null check before it
            // prevents a NullPointerException.
            if (feedingAlarmGapMinutes != null && minutes == feedingAlarmGapMinutes && getSharedPreferences().contains(key)) {
                return;
            }

            feedingAlarmGapMinutes = Integer.valueOf(minutes);
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(key, feedingAlarmGapMinutes);
            editor.apply();
        }
    }

    public int getDiaperAlarmGapMinutes(){
        String key = "BabyTrackerDiaperAlarmGapMinutes";
        final int defaultMinutes = 120;
        synchronized (key) {
            if (diaperAlarmGapMinutes != null) {
                return diaperAlarmGapMinutes;
            }

            if (getSharedPreferences().contains(key)) {
                diaperAlarmGapMinutes = getSharedPreferences().getInt(key, defaultMinutes);
            } else {
                diaperAlarmGapMinutes = defaultMinutes;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(key, diaperAlarmGapMinutes);
                editor.apply();
            }
            return diaperAlarmGapMinutes;
        }
    }

    public void setDiaperAlarmGapMinutes(int minutes){
        String key = "BabyTrackerDiaperAlarmGapMinutes";
        synchronized (key) {
            if (diaperAlarmGapMinutes != null && minutes == diaperAlarmGapMinutes && getSharedPreferences().contains(key)) {
                return;
            }

            diaperAlarmGapMinutes = Integer.valueOf(minutes);
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(key, diaperAlarmGapMinutes);
            editor.apply();
        }
    }

    public int getSleepAlarmGapMinutes(){
        String key = "BabyTrackerSleepAlarmGapMinutes";
        final int defaultMinutes = 120;
        synchronized (key) {
            if (sleepAlarmGapMinutes != null) {
                return sleepAlarmGapMinutes;
            }

            if (getSharedPreferences().contains(key)) {
                sleepAlarmGapMinutes = getSharedPreferences().getInt(key, defaultMinutes);
            } else {
                sleepAlarmGapMinutes = defaultMinutes;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(key, sleepAlarmGapMinutes);
                editor.apply();
            }
            return sleepAlarmGapMinutes;
        }
    }

    public void setSleepAlarmGapMinutes(int minutes){
        String key = "BabyTrackerSleepAlarmGapMinutes";
        synchronized (key) {
            if (sleepAlarmGapMinutes != null && minutes == sleepAlarmGapMinutes && getSharedPreferences().contains(key)) {
                return;
            }

            sleepAlarmGapMinutes = Integer.valueOf(minutes);
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(key, sleepAlarmGapMinutes);
            editor.apply();
        }
    }

    public int getPumpingAlarmGapMinutes(){
        String key = "BabyTrackerPumpingAlarmGapMinutes";
        final int defaultMinutes = 120;
        synchronized (key) {
            if (pumpingAlarmGapMinutes != null) {
                return pumpingAlarmGapMinutes;
            }

            if (getSharedPreferences().contains(key)) {
                pumpingAlarmGapMinutes = getSharedPreferences().getInt(key, defaultMinutes);
            } else {
                pumpingAlarmGapMinutes = defaultMinutes;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(key, pumpingAlarmGapMinutes);
                editor.apply();
            }
            return pumpingAlarmGapMinutes;
        }
    }

    public void setPumpingAlarmGapMinutes(int minutes){
        String key = "BabyTrackerPumpingAlarmGapMinutes";
        synchronized (key) {
            if (pumpingAlarmGapMinutes != null && minutes == pumpingAlarmGapMinutes && getSharedPreferences().contains(key)) {
                return;
            }

            pumpingAlarmGapMinutes = Integer.valueOf(minutes);
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(key, pumpingAlarmGapMinutes);
            editor.apply();
        }
    }

    public int getTemperatureAlarmGapMinutes(){
        String key = "BabyTrackerTemperatureAlarmGapMinutes";
        final int defaultMinutes = 120;
        synchronized (key) {
            if (temperatureAlarmGapMinutes != null) {
                return temperatureAlarmGapMinutes;
            }

            if (getSharedPreferences().contains(key)) {
                temperatureAlarmGapMinutes = getSharedPreferences().getInt(key, defaultMinutes);
            } else {
                temperatureAlarmGapMinutes = defaultMinutes;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(key, temperatureAlarmGapMinutes);
                editor.apply();
            }
            return temperatureAlarmGapMinutes;
        }
    }

    public void setTemperatureAlarmGapMinutes(int minutes){
        String key = "BabyTrackerTemperatureAlarmGapMinutes";
        synchronized (key) {
            if (temperatureAlarmGapMinutes != null && minutes == temperatureAlarmGapMinutes && getSharedPreferences().contains(key)) {
                return;
            }

            temperatureAlarmGapMinutes = Integer.valueOf(minutes);
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(key, temperatureAlarmGapMinutes);
            editor.apply();
        }
    }

    public int getMedicationAlarmGapMinutes(){
        String key = "BabyTrackerMedicationAlarmGapMinutes";
        final int defaultMinutes = 120;
        synchronized (key) {
            if (medicationAlarmGapMinutes != null) {
                return medicationAlarmGapMinutes;
            }

            if (getSharedPreferences().contains(key)) {
                medicationAlarmGapMinutes = getSharedPreferences().getInt(key, defaultMinutes);
            } else {
                medicationAlarmGapMinutes = defaultMinutes;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(key, medicationAlarmGapMinutes);
                editor.apply();
            }
            return medicationAlarmGapMinutes;
        }
    }

    public void setMedicationAlarmGapMinutes(int minutes){
        String key = "BabyTrackerMedicationAlarmGapMinutes";
        synchronized (key) {
            if (medicationAlarmGapMinutes != null && minutes == medicationAlarmGapMinutes && getSharedPreferences().contains(key)) {
                return;
            }

            medicationAlarmGapMinutes = Integer.valueOf(minutes);
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(key, medicationAlarmGapMinutes);
            editor.apply();
        }
    }

    /**
     * Clock display defaults to false and is persisted on first read. The diaper, sleep, others
     * and pump flags follow the same rules.
     */
    public boolean isShowingClockOnFeed() {
        String key = "BabyTrackerShowingClockOnFeed";
        synchronized (key) {
            if (showingClockOnFeed != null) {
                return showingClockOnFeed;
            }

            if (getSharedPreferences().contains(key)) {
                showingClockOnFeed = getSharedPreferences().getBoolean(key, false);
            } else {
                showingClockOnFeed = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(key, showingClockOnFeed);
                editor.apply();
            }
            return showingClockOnFeed;
        }
    }

    public void setShowingClockOnFeed(boolean showingClockOnFeed) {
        String key = "BabyTrackerShowingClockOnFeed";
        synchronized (key) {
            // The boolean parameter shadows the field, so this.showingClockOnFeed refers to the
            // cache and the bare name refers to the argument.
            if (this.showingClockOnFeed != null && showingClockOnFeed == this.showingClockOnFeed && getSharedPreferences().contains(key)) {
                return;
            }

            this.showingClockOnFeed = showingClockOnFeed;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(key, this.showingClockOnFeed);
            editor.apply();
        }
    }

    public boolean isShowingClockOnDiaper() {
        String key = "BabyTrackerShowingClockOnDiaper";
        synchronized (key) {
            if (showingClockOnDiaper != null) {
                return showingClockOnDiaper;
            }

            if (getSharedPreferences().contains(key)) {
                showingClockOnDiaper = getSharedPreferences().getBoolean(key, false);
            } else {
                showingClockOnDiaper = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(key, showingClockOnDiaper);
                editor.apply();
            }
            return showingClockOnDiaper;
        }
    }

    public void setShowingClockOnDiaper(boolean showingClockOnDiaper) {
        String key = "BabyTrackerShowingClockOnDiaper";
        synchronized (key) {
            if (this.showingClockOnDiaper != null && showingClockOnDiaper == this.showingClockOnDiaper && getSharedPreferences().contains(key)) {
                return;
            }

            this.showingClockOnDiaper = showingClockOnDiaper;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(key, this.showingClockOnDiaper);
            editor.apply();
        }
    }

    public boolean isShowingClockOnSleep() {
        String key = "BabyTrackerShowingClockOnSleep";
        synchronized (key) {
            if (showingClockOnSleep != null) {
                return showingClockOnSleep;
            }

            if (getSharedPreferences().contains(key)) {
                showingClockOnSleep = getSharedPreferences().getBoolean(key, false);
            } else {
                showingClockOnSleep = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(key, showingClockOnSleep);
                editor.apply();
            }
            return showingClockOnSleep;
        }
    }

    public void setShowingClockOnSleep(boolean showingClockOnSleep) {
        String key = "BabyTrackerShowingClockOnSleep";
        synchronized (key) {
            if (this.showingClockOnSleep != null && showingClockOnSleep == this.showingClockOnSleep && getSharedPreferences().contains(key)) {
                return;
            }

            this.showingClockOnSleep = showingClockOnSleep;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(key, this.showingClockOnSleep);
            editor.apply();
        }
    }

    public boolean isShowingClockOnOthers() {
        String key = "BabyTrackerShowingClockOnOthers";
        synchronized (key) {
            if (showingClockOnOthers != null) {
                return showingClockOnOthers;
            }

            if (getSharedPreferences().contains(key)) {
                showingClockOnOthers = getSharedPreferences().getBoolean(key, false);
            } else {
                showingClockOnOthers = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(key, showingClockOnOthers);
                editor.apply();
            }
            return showingClockOnOthers;
        }
    }

    public void setShowingClockOnOthers(boolean showingClockOnOthers) {
        String key = "BabyTrackerShowingClockOnOthers";
        synchronized (key) {
            if (this.showingClockOnOthers != null && showingClockOnOthers == this.showingClockOnOthers && getSharedPreferences().contains(key)) {
                return;
            }

            this.showingClockOnOthers = showingClockOnOthers;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(key, this.showingClockOnOthers);
            editor.apply();
        }
    }

    public boolean isShowingClockOnPump() {
        String key = "BabyTrackerShowingClockOnPump";
        synchronized (key) {
            if (showingClockOnPump != null) {
                return showingClockOnPump;
            }

            if (getSharedPreferences().contains(key)) {
                showingClockOnPump = getSharedPreferences().getBoolean(key, false);
            } else {
                showingClockOnPump = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(key, showingClockOnPump);
                editor.apply();
            }
            return showingClockOnPump;
        }
    }

    public void setShowingClockOnPump(boolean showingClockOnPump) {
        String key = "BabyTrackerShowingClockOnPump";
        synchronized (key) {
            if (this.showingClockOnPump != null && showingClockOnPump == this.showingClockOnPump && getSharedPreferences().contains(key)) {
                return;
            }

            this.showingClockOnPump = showingClockOnPump;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(key, this.showingClockOnPump);
            editor.apply();
        }
    }

    /**
     * Stored as an int, not a flag, with a default of 0. Callers decide what the values mean.
     */
    public int getShowTimeFormatSwitchTip() {
        String key = "BabyTrackerShowTimeFormatSwitchTip";
        final int defaultValue = 0;
        synchronized (key) {
            if (showTimeFormatSwitchTip != null) {
                return showTimeFormatSwitchTip;
            }

            if (getSharedPreferences().contains(key)) {
                showTimeFormatSwitchTip = getSharedPreferences().getInt(key, defaultValue);
            } else {
                showTimeFormatSwitchTip = defaultValue;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(key, showTimeFormatSwitchTip);
                editor.apply();
            }
            return showTimeFormatSwitchTip;
        }
    }

    public void setShowTimeFormatSwitchTip(int showTimeFormatSwitchTip) {
        String key = "BabyTrackerShowTimeFormatSwitchTip";
        synchronized (key) {
            // The parameter shadows the field here as well. The comparison unboxes the cached
            // Integer only after the null check.
            if (this.showTimeFormatSwitchTip != null && showTimeFormatSwitchTip == this.showTimeFormatSwitchTip && getSharedPreferences().contains(key)) {
                return;
            }

            this.showTimeFormatSwitchTip = showTimeFormatSwitchTip;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(key, this.showTimeFormatSwitchTip);
            editor.apply();
        }
    }

}
