package com.pelromex.babytracker_android.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import com.pelromex.babytracker_android.R;
import java.util.Date;

/**
 * Settings cache backed by SharedPreferences. Each field stays null until first read, then mirrors
 * the stored value. Locks are string literals, which are interned, so every instance and any other
 * code locking the same literal share one lock per key. A getter and setter for the same key
 * exclude each other.
 */
public class Configuration {
    private Integer colorSchema = null;

    private Boolean useOtherActivityTimer = null;
    public boolean isUseOtherActivityTimer() {
        synchronized ("BabyTrackerUseOtherActivityTimer") {
            if (useOtherActivityTimer != null)
                return useOtherActivityTimer;
            // On the first read with no stored key, the default is persisted, so later contains()
            // checks succeed and the setters' skip test can apply. The default here is false.
            if (getSharedPreferences().contains("BabyTrackerUseOtherActivityTimer")) {
                useOtherActivityTimer = getSharedPreferences().getBoolean("BabyTrackerUseOtherActivityTimer", false);
            } else {
                useOtherActivityTimer = false;

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerUseOtherActivityTimer", useOtherActivityTimer);
                editor.apply();
            }

            return useOtherActivityTimer;
        }
    }
    public void setUseOtherActivityTimer(boolean useOtherActivityTimer) {
        synchronized ("BabyTrackerUseOtherActivityTimer") {
            // The write is skipped only when the cache matches and the key is already stored. A
            // cached value whose key has been removed from storage is written again. The same
            // pattern applies to every setter below.
            if (this.useOtherActivityTimer != null &&
                    useOtherActivityTimer == this.useOtherActivityTimer &&
                    getSharedPreferences().contains("BabyTrackerUseOtherActivityTimer"))
                return;
            this.useOtherActivityTimer = useOtherActivityTimer;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerUseOtherActivityTimer", this.useOtherActivityTimer);
            editor.apply();
        }
    }

    private Boolean usePumpTimer = null;
    public boolean isUsePumpTimer() {
        synchronized ("BabyTrackerUsePumpTimer") {
            if (usePumpTimer != null)
                return usePumpTimer;
            // The default is true, and it is persisted on first read.
            if (getSharedPreferences().contains("BabyTrackerUsePumpTimer")) {
                usePumpTimer = getSharedPreferences().getBoolean("BabyTrackerUsePumpTimer", true);
            } else {
                usePumpTimer = true;

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerUsePumpTimer", usePumpTimer);
                editor.apply();
            }

            return usePumpTimer;
        }
    }
    public void setUsePumpTimer(boolean usePumpTimer) {
        synchronized ("BabyTrackerUsePumpTimer") {
            if (this.usePumpTimer != null &&
                    usePumpTimer == this.usePumpTimer &&
                    getSharedPreferences().contains("BabyTrackerUsePumpTimer"))
                return;
            this.usePumpTimer = usePumpTimer;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerUsePumpTimer", this.usePumpTimer);
            editor.apply();
        }
    }

    private Boolean defaultOnNursingTimer = null;
    public boolean isDefaultOnNursingTimer() {
        synchronized ("BabyTrackerDefaultOnNursingTimer") {
            if (defaultOnNursingTimer != null)
                return defaultOnNursingTimer;
            if (getSharedPreferences().contains("BabyTrackerDefaultOnNursingTimer")) {
                // The getBoolean default is never used, because contains() was checked first. It
                // simply matches the persisted default of true.
                defaultOnNursingTimer =
                        getSharedPreferences().getBoolean("BabyTrackerDefaultOnNursingTimer", true);
            } else {
                defaultOnNursingTimer = true;

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerDefaultOnNursingTimer", defaultOnNursingTimer);
                editor.apply();
            }

            return defaultOnNursingTimer;
        }
    }
    public void setDefaultOnNursingTimer(boolean defaultOnNursingTimer) {
        synchronized ("BabyTrackerDefaultOnNursingTimer") {
            if (this.defaultOnNursingTimer != null &&
                    defaultOnNursingTimer == this.defaultOnNursingTimer &&
                    getSharedPreferences().contains("BabyTrackerDefaultOnNursingTimer"))
                return;
            this.defaultOnNursingTimer = defaultOnNursingTimer;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerDefaultOnNursingTimer", this.defaultOnNursingTimer);
            editor.apply();
        }
    }

    private Boolean useDueDayForGrowth = null;
    public boolean isUseDueDayForGrowth() {
        synchronized ("BabyTrackerUseDueDayForGrowth") {
            if (useDueDayForGrowth != null)
                return useDueDayForGrowth;
            if (getSharedPreferences().contains("BabyTrackerUseDueDayForGrowth")) {
                // The default is false.
                useDueDayForGrowth = getSharedPreferences().getBoolean("BabyTrackerUseDueDayForGrowth", false);
            } else {
                useDueDayForGrowth = false;

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerUseDueDayForGrowth", useDueDayForGrowth);
                editor.apply();
            }

            return useDueDayForGrowth;
        }
    }
    public void setUseDueDayForGrowth(boolean useDueDayForGrowth) {
        synchronized ("BabyTrackerUseDueDayForGrowth") {
            if (this.useDueDayForGrowth != null &&
                    useDueDayForGrowth == this.useDueDayForGrowth &&
                    getSharedPreferences().contains("BabyTrackerUseDueDayForGrowth"))
                return;
            this.useDueDayForGrowth = useDueDayForGrowth;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerUseDueDayForGrowth", this.useDueDayForGrowth);
            editor.apply();
        }
    }

    private Boolean showDailyReviewForOthers = null;
    public boolean isShowDailyReviewForOthers() {
        synchronized ("BabyTrackerShowDailyReviewForOthers") {
            if (showDailyReviewForOthers != null)
                return showDailyReviewForOthers;
            if (getSharedPreferences().contains("BabyTrackerShowDailyReviewForOthers")) {
                // The default is true.
                showDailyReviewForOthers =
                        getSharedPreferences().getBoolean("BabyTrackerShowDailyReviewForOthers", true);
            } else {
                showDailyReviewForOthers = true;

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerShowDailyReviewForOthers", showDailyReviewForOthers);
                editor.apply();
            }

            return showDailyReviewForOthers;
        }
    }
    public void setShowDailyReviewForOthers(boolean showDailyReviewForOthers) {
        synchronized ("BabyTrackerShowDailyReviewForOthers") {
            if (this.showDailyReviewForOthers != null &&
                    showDailyReviewForOthers == this.showDailyReviewForOthers &&
                    getSharedPreferences().contains("BabyTrackerShowDailyReviewForOthers"))
                return;
            this.showDailyReviewForOthers = showDailyReviewForOthers;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerShowDailyReviewForOthers", this.showDailyReviewForOthers);
            editor.apply();
        }
    }

    /**
     * Picks one of 16 styles from night state, colorblind flag and schema. Schema 0, and any value
     * outside 1 to 3, falls to the variant 1 style.
     */
    public int getThemeID(Context context) {
        if (isNightModeTriggered(context)) {
            if (isColorblind()) {
                switch (getColorSchema()) {
                    case 1:
                        return R.style.AppThemeNightBlind2;
                    case 2:
                        return R.style.AppThemeNightBlind3;
                    case 3:
                        return R.style.AppThemeNightBlind4;
                    default:
                        return R.style.AppThemeNightBlind1;
                }
            } else {
                switch (getColorSchema()) {
                    case 1:
                        return R.style.AppThemeNight2;
                    case 2:
                        return R.style.AppThemeNight3;
                    case 3:
                        return R.style.AppThemeNight4;
                    default:
                        return R.style.AppThemeNight1;
                }
            }
        } else {
            if (isColorblind()) {
                switch (getColorSchema()) {
                    case 1:
                        return R.style.AppThemeNormalBlind2;
                    case 2:
                        return R.style.AppThemeNormalBlind3;
                    case 3:
                        return R.style.AppThemeNormalBlind4;
                    default:
                        return R.style.AppThemeNormalBlind1;
                }
            } else {
                switch (getColorSchema()) {
                    case 1:
                        return R.style.AppThemeNormal2;
                    case 2:
                        return R.style.AppThemeNormal3;
                    case 3:
                        return R.style.AppThemeNormal4;
                    default:
                        return R.style.AppThemeNormal1;
                }
            }
        }
    }

    private Boolean nightMode = null;
    public boolean isNightMode() {
        synchronized("BabyTrackerNightMode") {
            if (nightMode != null)
                return nightMode;
            // The default is false, so night mode starts off.
            if (getSharedPreferences().contains("BabyTrackerNightMode")) {
                nightMode = getSharedPreferences().getBoolean("BabyTrackerNightMode", false);
            } else {
                nightMode = false;

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerNightMode", nightMode);
                editor.apply();
            }

            return nightMode;
        }
    }
    public void setNightMode(boolean nightMode) {
        synchronized("BabyTrackerNightMode") {
            if (this.nightMode != null &&
                    nightMode == this.nightMode &&
                    getSharedPreferences().contains("BabyTrackerNightMode"))
                return;
            this.nightMode = nightMode;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerNightMode", this.nightMode);
            editor.apply();

            // Turning night mode off also clears the trigger. setNightModeTriggered stamps the
            // current time, so the stamp must be cleared afterwards. Reversing these two calls
            // would leave a stale manual-change time behind.
            if (!nightMode) {
                setNightModeTriggered(false);
                setLastNightModeChangeTime(null);
            }
        }
    }

    private Float nightModeAlpha = null;
    public float getNightModeAlpha() {
        synchronized("BabyTrackerNightModeAlpha") {
            if (nightModeAlpha != null)
                return nightModeAlpha;
            if (getSharedPreferences().contains("BabyTrackerNightModeAlpha")) {
                // The default alpha is 0.5.
                nightModeAlpha =
                        getSharedPreferences().getFloat("BabyTrackerNightModeAlpha", 0.5f);
            } else {
                nightModeAlpha = 0.5f;

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putFloat("BabyTrackerNightModeAlpha", nightModeAlpha);
                editor.apply();
            }

            return nightModeAlpha;
        }
    }
    public void setNightModeAlpha(float nightModeAlpha) {
        synchronized("BabyTrackerNightModeAlpha") {
            // Floats are compared exactly, so any different bit value causes a write.
            if (this.nightModeAlpha != null &&
                    nightModeAlpha == this.nightModeAlpha &&
                    getSharedPreferences().contains("BabyTrackerNightModeAlpha"))
                return;
            this.nightModeAlpha = nightModeAlpha;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putFloat("BabyTrackerNightModeAlpha", this.nightModeAlpha);
            editor.apply();
        }
    }

    private Float nightModeThreshold = null;
    public float getNightModeThreshold() {
        synchronized("BabyTrackerNightModeThreshold") {
            if (nightModeThreshold != null)
                return nightModeThreshold;
            if (getSharedPreferences().contains("BabyTrackerNightModeThreshold")) {
                // The default threshold is 20.0.
                nightModeThreshold =
                        getSharedPreferences().getFloat("BabyTrackerNightModeThreshold", 20.0f);
            } else {
                nightModeThreshold = 20.0f;

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putFloat("BabyTrackerNightModeThreshold", nightModeThreshold);
                editor.apply();
            }

            return nightModeThreshold;
        }
    }

    public void setNightModeThreshold(float nightModeThreshold) {
        synchronized("BabyTrackerNightModeThreshold") {
            // Exact float comparison, as in setNightModeAlpha.
            if (this.nightModeThreshold != null &&
                    nightModeThreshold == this.nightModeThreshold &&
                    getSharedPreferences().contains("BabyTrackerNightModeThreshold"))
                return;

            this.nightModeThreshold = nightModeThreshold;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putFloat("BabyTrackerNightModeThreshold", this.nightModeThreshold);
            editor.apply();
        }
    }

    private Boolean nightModeAuto = null;
    public boolean isNightModeAuto() {
        synchronized("BabyTrackerNightModeAuto") {
            // Following dark mode or a schedule disables auto, but the stored auto value stays
            // untouched and returns once both are off.
            if (isFollowDarkMode())
                return false;
            else if (isScheduleNightMode())
                return false;
            else
                return isNightModeAutoBase();
        }
    }
    /**
     * Raw stored value, ignoring the overrides. It takes no lock itself and is only called under
     * the NightModeAuto lock.
     */
    private boolean isNightModeAutoBase() {
        if (nightModeAuto != null)
            return nightModeAuto;
        if (getSharedPreferences().contains("BabyTrackerNightModeAuto")) {
            nightModeAuto = getSharedPreferences().getBoolean("BabyTrackerNightModeAuto", false);
        } else {
            nightModeAuto = false;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerNightModeAuto", nightModeAuto);
            editor.apply();
        }

        return nightModeAuto;
    }
    public void setNightModeAuto(boolean nightModeAuto) {
        synchronized("BabyTrackerNightModeAuto") {
            if (this.nightModeAuto != null &&
                    nightModeAuto == this.nightModeAuto &&
                    getSharedPreferences().contains("BabyTrackerNightModeAuto"))
                return;
            this.nightModeAuto = nightModeAuto;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerNightModeAuto", this.nightModeAuto);
            editor.apply();
        }
    }

    private boolean isInDayPeriod(Date startTime, Date endTime, Date currentTime) {
        // The inverse of isInNightPeriod. When start is after end, day lies between end and start
        // on the same date. Otherwise day wraps midnight. Boundary instants are excluded here as
        // well.
        if (startTime.after(endTime)) {
            return currentTime.before(startTime) && currentTime.after(endTime);
        } else {
            Date prevEndTime = BTDateTime.nextdaySameTime(endTime, -1);
            Date nextStartTime = BTDateTime.nextdaySameTime(startTime);
            return (currentTime.after(prevEndTime) && currentTime.before(startTime)) ||
                    (currentTime.after(endTime) && currentTime.before(nextStartTime));
        }
    }
    private boolean isInNightPeriod(Date startTime, Date endTime, Date currentTime) {
        // Start before end is a same-day window. Otherwise the window wraps midnight, so both
        // yesterday's start to today's end and today's start to tomorrow's end are checked.
        // Example: start 22:00, end 06:00, now 02:00 is after yesterday's 22:00 and before 06:00,
        // so it is night. All comparisons are strict, so the exact boundary instants count as
        // neither period.
        if (startTime.before(endTime)) {
            return currentTime.after(startTime) && currentTime.before(endTime);
        } else {
            Date prevStartTime = BTDateTime.nextdaySameTime(startTime, -1);
            Date nextEndTime = BTDateTime.nextdaySameTime(endTime);
            return (currentTime.after(prevStartTime) && currentTime.before(endTime)) ||
                    (currentTime.after(startTime) && currentTime.before(nextEndTime));
        }
    }

    private Boolean nightModeTriggered = null;
    /**
     * Works out whether the night theme applies now. It is always false while night mode is off.
     * With follow-dark-mode on API 29 or later, the system UI mode decides and the stored flag is
     * ignored. Without a schedule, the stored flag is returned as is. With a schedule, see below.
     */
    public boolean isNightModeTriggered(Context context) {
        synchronized("BabyTrackerNightModeTriggered") {
            if (!isNightMode())
                return false;

            boolean nightModeTriggeredBase = isNightModeTriggeredBase();

            // The system night UI mode is only consulted from API 29 (Q). Below that,
            // follow-dark-mode has no effect here and the schedule or manual flag decides.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isFollowDarkMode()) {
                int currentNightMode = context.getResources()
                        .getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
                if (currentNightMode == android.content.res.Configuration.UI_MODE_NIGHT_YES) {
                    return true;
                } else {
                    return false;
                }
            } else if (!isScheduleNightMode()) {
                return nightModeTriggeredBase;
            } else {
                // Scheduled mode: a manual toggle, stamped by lastNightModeChangeTime, holds only
                // until the clock crosses into the other period. If the last change fell in an
                // earlier period than the current one, the schedule takes over again and the stamp
                // is cleared.
                Date currentTime = new Date();
                Date dayTime = BTDateTime.timeOfTheDay(currentTime, getNightStart());
                Date nightTime = BTDateTime.timeOfTheDay(currentTime, getNightEnd());
                boolean inNightPeriod = isInNightPeriod(dayTime, nightTime, currentTime);
                if (inNightPeriod) {
                    // No recorded manual change, or auto mode on, means the schedule alone
                    // decides.
                    if (getLastNightModeChangeTime() == null || isNightModeAuto()) {
                        nightModeTriggeredBase = true;
                    } else {
                        // The stored flag already agrees with the schedule, so the manual stamp is
                        // no longer needed.
                        if (nightModeTriggeredBase) {
                            setLastNightModeChangeTime(null);
                        } else {
                            // The user switched night off during night. That holds while the stamp
                            // is inside this same night window, and ends once the stamp predates
                            // it.
                            if (!isInNightPeriod(dayTime, nightTime, getLastNightModeChangeTime())) {
                                setLastNightModeChangeTime(null);
                                nightModeTriggeredBase = true;
                            }
                        }
                    }
                } else {
                    if (getLastNightModeChangeTime() == null || isNightModeAuto()) {
                        nightModeTriggeredBase = false;
                    } else {
                        if (!nightModeTriggeredBase) {
                            setLastNightModeChangeTime(null);
                        } else {
                            // The same rule mirrored: a manual switch to night during the day
                            // lasts only for that day window.
                            if (!isInDayPeriod(dayTime, nightTime, getLastNightModeChangeTime())) {
                                setLastNightModeChangeTime(null);
                                nightModeTriggeredBase = false;
                            }
                        }
                    }
                }

                // This writes only when the value changes, and a change also stamps
                // lastNightModeChangeTime with now.
                setNightModeTriggeredFromSchedule(nightModeTriggeredBase);
                return nightModeTriggeredBase;
            }
        }
    }
    /**
     * Not synchronized and public. Callers inside isNightModeTriggered already hold that lock, but
     * other callers do not.
     */
    public boolean isNightModeTriggeredBase() {
        if (nightModeTriggered != null)
            return nightModeTriggered;
        if (getSharedPreferences().contains("BabyTrackerNightModeTriggered")) {
            nightModeTriggered = getSharedPreferences().getBoolean("BabyTrackerNightModeTriggered", false);
        } else {
            nightModeTriggered = false;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerNightModeTriggered", nightModeTriggered);
            editor.apply();
        }

        return nightModeTriggered;
    }
    private void setNightModeTriggeredFromSchedule(boolean nightModeTriggered) {
        if (this.nightModeTriggered != null &&
                nightModeTriggered == this.nightModeTriggered &&
                getSharedPreferences().contains("BabyTrackerNightModeTriggered"))
            return;
        this.nightModeTriggered = nightModeTriggered;

        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean("BabyTrackerNightModeTriggered", this.nightModeTriggered);
        editor.apply();

        // Any change to the trigger records when it happened. isNightModeTriggered compares this
        // time against the schedule windows.
        setLastNightModeChangeTime(new Date());
    }
    public void setNightModeTriggered(boolean nightModeTriggered) {
        if (this.nightModeTriggered != null &&
                nightModeTriggered == this.nightModeTriggered &&
                getSharedPreferences().contains("BabyTrackerNightModeTriggered"))
            return;
        this.nightModeTriggered = nightModeTriggered;

        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean("BabyTrackerNightModeTriggered", this.nightModeTriggered);
        editor.apply();

        // A manual toggle records its time. The scheduled branch treats that time as an override
        // until the next period boundary.
        setLastNightModeChangeTime(new Date());
    }

    private Date installDate = null;
    public Date getInstallDate() {
        synchronized("BabyTrackerInstallDate") {
            if (installDate != null)
                return installDate;
            if (getSharedPreferences().contains("BabyTrackerInstallDate")) {
                // The fallback of now is never used, because contains() was checked first.
                long lastUpdate = getSharedPreferences().getLong("BabyTrackerInstallDate", new Date().getTime());
                installDate = new Date(lastUpdate);
            } else {
                // The first read fixes the install date to now and persists it, so it stays stable
                // across later launches.
                installDate = new Date();

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putLong("BabyTrackerInstallDate", installDate.getTime());
                editor.apply();
            }

            return installDate;
        }
    }
    /**
     * Only ever moves the install date earlier. A null argument, or a date that is not earlier
     * than the stored one, leaves it unchanged. The check reads storage, not the cache. If the key
     * is absent, the fallback of now means any past date is accepted.
     */
    public void resetInstallDate(Date dateLessThan) {
        if (dateLessThan == null)
            return;

        synchronized("BabyTrackerInstallDate") {
            long oldDateTime = getSharedPreferences().getLong("BabyTrackerInstallDate", new Date().getTime());
            if (oldDateTime > dateLessThan.getTime()) {
                // Updates the cache together with storage, so getInstallDate returns the new value
                // without rereading.
                installDate = new Date(dateLessThan.getTime());

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putLong("BabyTrackerInstallDate", installDate.getTime());
                editor.apply();
            }
        }
    }

    private Date lastAskUpgradeDate = null;
    public Date getLastAskUpgradeDate() {
        // The key spelling with a capital S must stay as is, or previously stored values would no
        // longer be found.
        synchronized("BabyTrackerLastASkUpgradeDate") {
            if (lastAskUpgradeDate != null)
                return lastAskUpgradeDate;
            if (getSharedPreferences().contains("BabyTrackerLastASkUpgradeDate")) {
                long lastUpdate = getSharedPreferences().getLong("BabyTrackerLastASkUpgradeDate", 0);
                lastAskUpgradeDate = new Date(lastUpdate);
            } else {
                // Epoch 0 stands for never asked, so any elapsed-time check against it sees a very
                // large gap.
                lastAskUpgradeDate = new Date(0);

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putLong("BabyTrackerLastASkUpgradeDate", lastAskUpgradeDate.getTime());
                editor.apply();
            }

            return lastAskUpgradeDate;
        }
    }
}
