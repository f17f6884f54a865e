package com.pelromex.babytracker_android.utility;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import com.pelromex.babytracker_android.btai.BTAIPlusManager;
import java.util.Date;

/**
 * Preference cache backed by the default shared preferences. Each value is read lazily, cached in
 * a field, and written back with apply(). A missing key is filled in on first read, so later
 * contains() checks succeed. Each key is guarded by synchronized on its own string literal.
 * Interned literals are shared JVM-wide, so any other code locking the same literal contends with
 * these methods.
 */
public class Configuration {
    /**
     * The int values are explicit and separate from ordinal(), so reordering the constants does
     * not change getValue().
     */
    public enum EasyLogVersion {
        EasyLogVersionTrial(0),
        EasyLogVersionUnlimited(1),
        EasyLogVersionExport(2),
        EasyLogVersionFull (3);

        private int val;
        EasyLogVersion(int value) {
            val = value;
        }

        public int getValue() {
            return val;
        }
    }


    private Boolean showAI;
    public boolean isShowAI() {
        // Locking on the key literal serializes the check-load-store on the cached field per key.
        // Different keys never block each other.
        synchronized ("EasyLogShowAI") {
            if (showAI != null)
                return showAI;
            // The default passed to getBoolean is never used here, because contains() was checked
            // first. It only matters if the key is removed between the two calls.
            if (getSharedPreferences().contains("EasyLogShowAI"))
                showAI = getSharedPreferences().getBoolean("EasyLogShowAI", true);
            else {
                // First read with no stored value writes the default, so the stored value and the
                // cached field agree from then on.
                showAI = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogShowAI", showAI);
                editor.apply();
            }
            return showAI;
        }
    }

    /**
     * Static read that skips the instance cache and the locks. It never writes the default back,
     * and it can lag an apply() still in flight.
     */
    public static boolean isShowAI(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("EasyLogShowAI", true);
    }

    public void setShowAI(boolean _showAI) {
        synchronized ("EasyLogShowAI") {
            // Skips the write only when the cached value, the new value and the stored key all
            // agree. If the key was removed behind the cache, it is written again.
            if (showAI != null && _showAI == showAI && getSharedPreferences().contains("EasyLogShowAI"))
                return;
            else {
                showAI = _showAI;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogShowAI", showAI);
                editor.apply();
            }
        }
    }

    private Boolean exportUnlocked;
    public boolean isExportUnlocked() {
        synchronized ("EasyLogExportUnlocked") {
            if (exportUnlocked != null)
                return exportUnlocked;
            if (getSharedPreferences().contains("EasyLogExportUnlocked"))
                exportUnlocked = getSharedPreferences().getBoolean("EasyLogExportUnlocked", false);
            else {
                exportUnlocked = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogExportUnlocked", exportUnlocked);
                editor.apply();
            }
            return exportUnlocked;
        }
    }

    public void setExportUnlocked(boolean _exportUnlocked) {
        synchronized ("EasyLogExportUnlocked") {
            if (exportUnlocked != null && _exportUnlocked == exportUnlocked && getSharedPreferences().contains("EasyLogExportUnlocked"))
                return;
            else {
                exportUnlocked = _exportUnlocked;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogExportUnlocked", exportUnlocked);
                editor.apply();
            }
        }
    }

    private Boolean unlimitedRecord;
    public boolean isUnlimitedRecord() {
        synchronized ("EasyLogUnlimitedRecord") {
            if (unlimitedRecord != null)
                return unlimitedRecord;
            if (getSharedPreferences().contains("EasyLogUnlimitedRecord"))
                unlimitedRecord = getSharedPreferences().getBoolean("EasyLogUnlimitedRecord", true);
            else {
                unlimitedRecord = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogUnlimitedRecord", unlimitedRecord);
                editor.apply();
            }
            return unlimitedRecord;
        }
    }

    public void setUnlimitedRecord(boolean _unlimitedRecord) {
        synchronized ("EasyLogUnlimitedRecord") {
            if (unlimitedRecord != null && _unlimitedRecord == unlimitedRecord && getSharedPreferences().contains("EasyLogUnlimitedRecord"))
                return;
            else {
                unlimitedRecord = _unlimitedRecord;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogUnlimitedRecord", unlimitedRecord);
                editor.apply();
            }
        }
    }

    private Boolean isTrialVersion;
    public EasyLogVersion getVersionStatus() {
        // Checked first, so a trial reports Full no matter what the unlimited and export flags
        // say.
        if (isTrialVersion()) // trial and full have the same status
            return EasyLogVersion.EasyLogVersionFull;
        else if (isUnlimitedRecord() && isExportUnlocked())
            return EasyLogVersion.EasyLogVersionFull;
        else if (isExportUnlocked())
            return EasyLogVersion.EasyLogVersionExport;
        else if (isUnlimitedRecord())
            return EasyLogVersion.EasyLogVersionUnlimited;
        else
            return EasyLogVersion.EasyLogVersionTrial;
    }

    private Boolean autoBackup;
    public boolean isAutoBackup() {
        synchronized ("EasyLogAutoBackup") {
            if (autoBackup != null)
                return autoBackup;
            if (getSharedPreferences().contains("EasyLogAutoBackup"))
                autoBackup = getSharedPreferences().getBoolean("EasyLogAutoBackup", false);
            else {
                autoBackup = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogAutoBackup", autoBackup);
                editor.apply();
            }
            return autoBackup;
        }
    }

    public void setAutoBackup(boolean _autoBackup) {
        synchronized ("EasyLogAutoBackup") {
            if (autoBackup != null && _autoBackup == autoBackup && getSharedPreferences().contains("EasyLogAutoBackup"))
                return;
            else {
                autoBackup = _autoBackup;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogAutoBackup", autoBackup);
                editor.apply();
            }
        }
    }

    private Integer napStartMinute;
    public int getNapStartMinute() {
        synchronized ("BabyTrackerNapStartMin") {
            if (napStartMinute != null)
                return napStartMinute;
            // Minutes since midnight. 480 = 8 × 60 (8:00 am).
            if (getSharedPreferences().contains("BabyTrackerNapStartMin"))
                napStartMinute = getSharedPreferences().getInt("BabyTrackerNapStartMin", 480);
            else {
                napStartMinute = 480; // 8 am
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("BabyTrackerNapStartMin", napStartMinute);
                editor.apply();
            }
            return napStartMinute;
        }
    }

    public void setNapStartMinute(int _startMinute) {
        synchronized ("BabyTrackerNapStartMin") {
            if (napStartMinute != null && _startMinute == napStartMinute && getSharedPreferences().contains("BabyTrackerNapStartMin"))
                return;
            else {
                napStartMinute = _startMinute;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("BabyTrackerNapStartMin", napStartMinute);
                editor.apply();
            }
        }
    }

    private Integer napEndMinute;
    public int getNapEndMinute() {
        synchronized ("BabyTrackerNapEndMin") {
            if (napEndMinute != null)
                return napEndMinute;
            if (getSharedPreferences().contains("BabyTrackerNapEndMin"))
                napEndMinute = getSharedPreferences().getInt("BabyTrackerNapEndMin", 1170);
            else {
                napEndMinute = 1170; // 7:30 pm
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("BabyTrackerNapEndMin", napEndMinute);
                editor.apply();
            }
            return napEndMinute;
        }
    }

    public void setNapEndMinute(int _endMinute) {
        synchronized ("BabyTrackerNapEndMin") {
            if (napEndMinute != null && _endMinute == napEndMinute && getSharedPreferences().contains("BabyTrackerNapEndMin"))
                return;
            else {
                napEndMinute = _endMinute;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("BabyTrackerNapEndMin", napEndMinute);
                editor.apply();
            }
        }
    }

    private Date lastBackupTime;
    /**
     * The returned Date is the cached instance itself, so a caller that mutates it changes the
     * cached value without persisting it.
     */
    public Date getLastBackupTime() {
        synchronized ("EasyLogLastBackupTime") {
            if (lastBackupTime != null)
                return lastBackupTime;
            if (getSharedPreferences().contains("EasyLogLastBackupTime")) {
                // Stored as epoch milliseconds. The new Date() default only applies if the key
                // vanishes after the contains() check.
                long longTime = getSharedPreferences().getLong("EasyLogLastBackupTime", new Date().getTime());
                lastBackupTime = new Date(longTime);
            }
            else {
                // With no backup on record, the time of this first read is stored as the last
                // backup time. Elapsed time since backup therefore starts at first use, not at
                // zero.
                lastBackupTime = new Date();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putLong("EasyLogLastBackupTime", lastBackupTime.getTime());
                editor.apply();
            }
            return lastBackupTime;
        }
    }

    public void setLastBackupTime(Date _lastBackupTime) {
        synchronized ("EasyLogLastBackupTime") {
            // _lastBackupTime must be non-null, because equals and getTime are called on it.
            if (lastBackupTime != null && _lastBackupTime.equals(lastBackupTime) && getSharedPreferences().contains("EasyLogLastBackupTime"))
                return;
            else {
                // A copy is cached, so later changes to the caller's Date do not reach the cache.
                lastBackupTime = new Date(_lastBackupTime.getTime());
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putLong("EasyLogLastBackupTime", lastBackupTime.getTime());
                editor.apply();
            }
        }
    }

    private Boolean sync;
    public boolean isSync() {
        synchronized ("EasyLogSync") {
            if (sync != null)
                return sync;
            if (getSharedPreferences().contains("EasyLogSync"))
                sync = getSharedPreferences().getBoolean("EasyLogSync", false);
            else {
                sync = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogSync", sync);
                editor.apply();
            }
            return sync;
        }
    }

    private String syncGroup;
    public void setSync(boolean _sync) {
        synchronized ("EasyLogSync") {
            if (sync != null && _sync == sync && getSharedPreferences().contains("EasyLogSync"))
                return;
            else {
                sync = _sync;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogSync", sync);
                editor.apply();
                // Turning sync off clears lastSyncTime and any group plus state. Turning it on
                // touches neither.
                if (!sync) {
                    lastSyncTime = null;
                    // The manager may not exist yet. In that case only the local state is cleared.
                    BTAIPlusManager btAIPlusManager = BTAIPlusManager.getSharedOrNull();
                    if (btAIPlusManager != null)
                        btAIPlusManager.clearGroupPlus();
                }
            }
        }
    }

    public String getSyncGroup() {
        synchronized ("EasyLogSyncGroup") {
            if (syncGroup != null)
                return syncGroup;
            // No stored group reads as the empty string, and nothing is written back. Unlike the
            // other getters, the cache is filled even when the key is absent.
            syncGroup = getSharedPreferences().getString("EasyLogSyncGroup", "");
            return syncGroup;
        }
    }

    /**
     * Always writes, with no equality short-circuit. A null argument leaves the cached field null,
     * so the next get reloads from storage.
     */
    public void setSyncGroup(String _syncGroup) {
        synchronized ("EasyLogSyncGroup") {
            // The group uses a separate lock from sync, so setSync and setSyncGroup do not exclude
            // each other.
            syncGroup = _syncGroup;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString("EasyLogSyncGroup", syncGroup);
            editor.apply();
        }
    }

    private Date lastSyncTime;
    private Long syncID;
    public long getSyncID() {
        synchronized ("EasyLogSyncID") {
            // each call hands out the next id, starting at 1
            syncID = getSharedPreferences().getLong("EasyLogSyncID", 0) + 1;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putLong("EasyLogSyncID", syncID);
            editor.apply();
            return syncID;
        }
    }

    /**
     * After removal the next getSyncID returns 1 again.
     */
    public void resetSyncID() {
        synchronized ("EasyLogSyncID") {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.remove("EasyLogSyncID");
            editor.apply();
            // This field is only ever written, never read for the next id.
            syncID = (long)0;
        }
    }

    private EasyLogPhotoSize photoSize;
    public EasyLogPhotoSize getPhotoSize() {
        synchronized ("EasyLogPhotoSizeKey") {
            if (photoSize != null)
                return photoSize;
            if (getSharedPreferences().contains("EasyLogPhotoSizeKey")) {
                // The stored int indexes values() directly. It assumes getValue() equals the
                // ordinal, and an out-of-range stored int throws ArrayIndexOutOfBoundsException.
                int iPhoto = getSharedPreferences().getInt("EasyLogPhotoSizeKey", 0);
                photoSize = EasyLogPhotoSize.values()[iPhoto];
            } else {
                photoSize = EasyLogPhotoSize.EasyLogPhotoSizeSmall;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("EasyLogPhotoSizeKey", photoSize.getValue());
                editor.apply();
            }
            return photoSize;
        }
    }

    public void setPhotoSize(EasyLogPhotoSize _photoSize) {
        synchronized ("EasyLogPhotoSizeKey") {
            if (photoSize != null && _photoSize == photoSize && getSharedPreferences().contains("EasyLogPhotoSizeKey"))
                return;
            else {
                // Round-trips through values()[getValue()], which only yields the same constant
                // when getValue() matches the ordinal. A null argument throws.
                photoSize = EasyLogPhotoSize.values()[_photoSize.getValue()];
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("EasyLogPhotoSizeKey", photoSize.getValue());
                editor.apply();
            }
        }
    }

    private Boolean noPersonalData;
    public boolean isNoPersonalData() {
        // The key spelling is kept exactly as stored. Changing it would orphan existing saved
        // values.
        synchronized ("BabyTrackerNoPersonalDate") {
            // Same lazy load as the other getters, written as one nested branch instead of an
            // early return.
            if (noPersonalData == null) {
                if (getSharedPreferences().contains("BabyTrackerNoPersonalDate"))
                    noPersonalData = getSharedPreferences().getBoolean("BabyTrackerNoPersonalDate", false);
                else {
                    noPersonalData = false;
                    SharedPreferences.Editor editor = getSharedPreferences().edit();
                    editor.putBoolean("BabyTrackerNoPersonalDate", noPersonalData);
                    editor.apply();
                }
            }
            return noPersonalData;
        }
    }

    public void setNoPersonalData(boolean _noPersonalData) {
        synchronized ("BabyTrackerNoPersonalDate") {
            if (noPersonalData != null && _noPersonalData == noPersonalData && getSharedPreferences().contains("BabyTrackerNoPersonalDate"))
                return;
            else {
                noPersonalData = _noPersonalData;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerNoPersonalDate", noPersonalData);
                editor.apply();
            }
        }
    }

    private Boolean ratedUS;
    public boolean isRatedUS() {
        synchronized ("EasyLogRatedUS") {
            if (ratedUS != null)
                return ratedUS;
            if (getSharedPreferences().contains("EasyLogRatedUS"))
                ratedUS = getSharedPreferences().getBoolean("EasyLogRatedUS", false);
            else {
                ratedUS = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogRatedUS", ratedUS);
                editor.apply();
            }
            return ratedUS;
        }
    }

    public void setRatedUS(boolean _ratedUS) {
        synchronized ("EasyLogRatedUS") {
            if (ratedUS != null && _ratedUS == ratedUS && getSharedPreferences().contains("EasyLogRatedUS"))
                return;
            else {
                ratedUS = _ratedUS;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogRatedUS", ratedUS);
                editor.apply();
            }
        }
    }

    private Boolean facebookLikedUS;
    public boolean isFacebookLikedUS() {
        synchronized ("EasyLogFacebookLikedUS") {
            if (facebookLikedUS != null)
                return facebookLikedUS;
            if (getSharedPreferences().contains("EasyLogFacebookLikedUS"))
                facebookLikedUS = getSharedPreferences().getBoolean("EasyLogFacebookLikedUS", false);
            else {
                facebookLikedUS = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogFacebookLikedUS", facebookLikedUS);
                editor.apply();
            }
            return facebookLikedUS;
        }
    }

    public void setFacebookLikedUS(boolean _facebookLikedUS) {
        synchronized ("EasyLogFacebookLikedUS") {
            if (facebookLikedUS != null && _facebookLikedUS == facebookLikedUS && getSharedPreferences().contains("EasyLogFacebookLikedUS"))
                return;
            else {
                facebookLikedUS = _facebookLikedUS;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogFacebookLikedUS", facebookLikedUS);
                editor.apply();
            }
        }
    }

    private Boolean nursingStatFromBegin;
    public boolean isNursingStatFromBegin() {
        synchronized ("EasyLogNursingStatFromBegin") {
            if (nursingStatFromBegin != null)
                return nursingStatFromBegin;
            if (getSharedPreferences().contains("EasyLogNursingStatFromBegin"))
                nursingStatFromBegin = getSharedPreferences().getBoolean("EasyLogNursingStatFromBegin", true);
            else {
                nursingStatFromBegin = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogNursingStatFromBegin", nursingStatFromBegin);
                editor.apply();
            }
            return nursingStatFromBegin;
        }
    }

    public void setNursingStatFromBegin(boolean _nursingStatFromBegin) {
        synchronized ("EasyLogNursingStatFromBegin") {
            if (nursingStatFromBegin != null && _nursingStatFromBegin == nursingStatFromBegin && getSharedPreferences().contains("EasyLogNursingStatFromBegin"))
                return;
            else {
                nursingStatFromBegin = _nursingStatFromBegin;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogNursingStatFromBegin", nursingStatFromBegin);
                editor.apply();
            }
        }
    }

    private Boolean midnightSplit;
    public boolean isMidnightSplit() {
        synchronized ("EasyLogMidnightSplit") {
            if (midnightSplit != null)
                return midnightSplit;
            if (getSharedPreferences().contains("EasyLogMidnightSplit"))
                midnightSplit = getSharedPreferences().getBoolean("EasyLogMidnightSplit", true);
            else {
                midnightSplit = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogMidnightSplit", midnightSplit);
                editor.apply();
            }
            return midnightSplit;
        }
    }

    public void setMidnightSplit(boolean _midnightSplit) {
        synchronized ("EasyLogMidnightSplit") {
            if (midnightSplit != null && _midnightSplit == midnightSplit && getSharedPreferences().contains("EasyLogMidnightSplit"))
                return;
            else {
                midnightSplit = _midnightSplit;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogMidnightSplit", midnightSplit);
                editor.apply();
            }
        }
    }

    private Boolean reviewOrder;
    /**
     * Only a getter exists for this key here. The stored value changes only through code that
     * writes the preference directly.
     */
    public boolean isReviewOrder() {
        synchronized ("EasyLogReviewOrder") {
            if (reviewOrder != null)
                return reviewOrder;
            if (getSharedPreferences().contains("EasyLogReviewOrder"))
                reviewOrder = getSharedPreferences().getBoolean("EasyLogReviewOrder", false);
            else {
                reviewOrder = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogReviewOrder", reviewOrder);
                editor.apply();
            }
            return reviewOrder;
        }
    }

}
