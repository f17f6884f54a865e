package com.pelromex.babytracker_android.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import androidx.preference.PreferenceManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import java.util.Locale;
import java.util.Map;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class Configuration {
    static final XLogger log = XLoggerFactory.getXLogger(Configuration.class);

    private static final String REMOTE_CONFIG_KEY_MEDIATION_PROVIDER = "mediation_provider";
    private static final String REMOTE_CONFIG_KEY_REFRESH_INTERVAL = "refresh_interval";

    private static final String LOCAL_CONFIG_KEY_ENGLISH_LENGTH_MEASURE = "EasyLogEnglishLengthMeasure";
    private static final String LOCAL_CONFIG_KEY_ENGLISH_VOLUME_MEASURE = "EasyLogEnglishVolumeMeasure";
    private static final String LOCAL_CONFIG_KEY_ENGLISH_WEIGHT_MEASURE = "EasyLogEnglishWeightMeasure";
    private static final String LOCAL_CONFIG_KEY_ENGLISH_TEMPERATURE_MEASURE = "EasyLogEnglishTemperatureMeasure";

    private static final String LOCAL_CONFIG_KEY_LAST_FORMULA_AMOUNT = "EasyLogLastFormulaAmount";
    private static final String LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT = "EasyLogLastPumpAmount";
    private static final String LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_LEFT = "EasyLogLastPumpAmountLeft";
    private static final String LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_RIGHT = "EasyLogLastPumpAmountRight";
    private static final String LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_LEFT = "EasyLogLastPumpDurationLeft";
    private static final String LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_RIGHT = "EasyLogLastPumpDurationRight";
    private static final String LOCAL_CONFIG_KEY_LAST_PUMPED_AMOUNT = "EasyLogLastPumpedAmount";
    private static final String LOCAL_CONFIG_KEY_LAST_NURSING_MINS = "EasyLogLastNursingMins";
    private static final String LOCAL_CONFIG_KEY_VERSION_HISTORY = "EasyLogVersionHistory";

    private static final int NURSING_MINUTES_CAP = 60;

    // Remote config cached locally
    private FirebaseRemoteConfig remoteConfig = null;
    private Context context;

    /**
     * Built lazily on first use and kept in remoteConfig, so the settings, defaults and fetch
     * below run once per Configuration instance.
     */
    private FirebaseRemoteConfig getRemoteConfig() {
        if (remoteConfig == null) {
            log.entry("getRemoteConfig");
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(30)
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            // These defaults apply until a fetched config is activated, so reads right after setup
            // see "admob" and 45.
            Map<String, Object> defaults = Map.ofEntries(
                    Map.entry(REMOTE_CONFIG_KEY_MEDIATION_PROVIDER, "admob"),
                    Map.entry(REMOTE_CONFIG_KEY_REFRESH_INTERVAL, 45)
            );
            remoteConfig.setDefaultsAsync(defaults);
            // The settings, defaults and fetch calls are all asynchronous and none is awaited, so
            // the instance may be returned before any of them completes.
            remoteConfig.fetchAndActivate();
        }
        return remoteConfig;
    }

    // --- Version History ---

    public boolean hasOlderVersionInHistory() {
        // check if version history holds a version other than the current one
        int currentVersionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersionCode = pInfo.versionCode;
        } catch (Exception e) {
            // version code stays 0 when unavailable
        }

        String versionHistory = getSharedPreferences().getString(LOCAL_CONFIG_KEY_VERSION_HISTORY, "");
        // An absent or empty history means no earlier version is known.
        if (versionHistory == null || versionHistory.isEmpty()) {
            return false;
        }

        int[] versionCodes;
        try {
            Gson gson = new Gson();
            // Any history that is not a JSON int array counts as having no older version instead
            // of failing the caller.
            versionCodes = gson.fromJson(versionHistory, int[].class);
            if (versionCodes == null) return false;
        } catch (Exception e) {
            return false;
        }

        // Any recorded code different from the current one counts, whether it is newer or older.
        // For example, history [12,13] with current 13 returns true; history [13] alone returns
        // false.
        for (int versionCode : versionCodes) {
            if (versionCode != currentVersionCode) {
                return true;
            }
        }
        return false;
    }

    public void updateVersionHistory() {
        // update version code history
        int currentVersionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersionCode = pInfo.versionCode;
        } catch (Exception e) {
            // version code stays 0 when unavailable
        }

        // The history is a JSON int array in default shared preferences, such as "[12,13]", and it
        // only grows by appending.
        String versionHistory = getSharedPreferences().getString(LOCAL_CONFIG_KEY_VERSION_HISTORY, "");

        Gson gson = new Gson();
        int[] versionCodes = null;
        try {
            // Parse failures are ignored. versionCodes then stays null and the history is
            // rewritten below as just the current code, which discards unreadable entries.
            versionCodes = gson.fromJson(versionHistory, int[].class);
        } catch (Exception e) { }
        if (versionCodes != null) {
            // check if current version is in history
            for (int versionCode : versionCodes) {
                // Codes already present are not appended again, so the array holds each version at
                // most once.
                if (versionCode == currentVersionCode) {
                    return;
                }
            }
            // append current version to array
            int[] versionCodesNew = new int[versionCodes.length + 1];
            System.arraycopy(versionCodes, 0, versionCodesNew, 0, versionCodes.length);
            versionCodesNew[versionCodes.length] = currentVersionCode;
            versionHistory = gson.toJson(versionCodesNew);
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(LOCAL_CONFIG_KEY_VERSION_HISTORY, versionHistory);
            // apply() writes to disk asynchronously; the in-memory preferences see the new value
            // immediately.
            editor.apply();
            return;
        }

        // An empty string parses to null, so the first run lands here and stores a one-element
        // array such as [13].
        versionCodes = new int[1];
        versionCodes[0] = currentVersionCode;
        versionHistory = gson.toJson(versionCodes);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(LOCAL_CONFIG_KEY_VERSION_HISTORY, versionHistory);
        editor.apply();
    }

    // --- Unit Measurements ---

    private SharedPreferences getSharedPreferences() {
        // Every access goes through the default preferences file for this context, the same one
        // the androidx preference screens use.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private boolean getDefaultUnitUseEnglish() {
        try {
            // The unit defaults to English only when the device country matches the US by ISO3
            // code. getISO3Country can throw for locales without a three-letter code, and English
            // units are used then.
            return Locale.getDefault().getISO3Country().equalsIgnoreCase(Locale.US.getISO3Country());
        } catch (Exception e) {
            return true;
        }
    }

    private float getDefaultFormulaAmount() {
        // The default amount follows the volume unit: 2.0 when English volume is in use, 100.0
        // otherwise. Calling this may itself persist the volume preference on first use.
        if (isUsesEnglishVolumeMeasure()) {
            return 2.0f;
        } else {
            return 100.0f;
        }
    }

    public boolean isUsesEnglishLengthMeasure() {
        // Each property locks on its own key constant. String literals are interned, so all
        // Configuration instances share one lock per key, and a getter and setter for the same key
        // never interleave.
        synchronized (LOCAL_CONFIG_KEY_ENGLISH_LENGTH_MEASURE) {
            // After the first read, the value comes from the cached field and preferences are no
            // longer consulted.
            if (usesEnglishLengthMeasure != null) {
                return usesEnglishLengthMeasure;
            }
            // The contains() check separates "never stored" from "stored". On first access the
            // locale default is written back, so the unit stays fixed even if the device locale
            // changes later.
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_ENGLISH_LENGTH_MEASURE)) {
                usesEnglishLengthMeasure = getSharedPreferences().getBoolean(LOCAL_CONFIG_KEY_ENGLISH_LENGTH_MEASURE, getDefaultUnitUseEnglish());
            } else {
                usesEnglishLengthMeasure = getDefaultUnitUseEnglish();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(LOCAL_CONFIG_KEY_ENGLISH_LENGTH_MEASURE, usesEnglishLengthMeasure);
                editor.apply();
            }
            return usesEnglishLengthMeasure;
        }
    }
    /**
     * null means the value has not been loaded yet; the getter fills it once, and the setter keeps
     * it in step with preferences.
     */
    private Boolean usesEnglishLengthMeasure;

    public void setUsesEnglishLengthMeasure(boolean usesEnglishLengthMeasure) {
        synchronized (LOCAL_CONFIG_KEY_ENGLISH_LENGTH_MEASURE) {
            // A write is skipped only when the cached value matches and the key is already
            // persisted. If the key was removed from preferences, the same value is written again.
            if (this.usesEnglishLengthMeasure != null && usesEnglishLengthMeasure == this.usesEnglishLengthMeasure &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_ENGLISH_LENGTH_MEASURE)) {
                return;
            }
            this.usesEnglishLengthMeasure = usesEnglishLengthMeasure;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(LOCAL_CONFIG_KEY_ENGLISH_LENGTH_MEASURE, usesEnglishLengthMeasure);
            editor.apply();
        }
    }

    public boolean isUsesEnglishVolumeMeasure() {
        synchronized (LOCAL_CONFIG_KEY_ENGLISH_VOLUME_MEASURE) {
            if (usesEnglishVolumeMeasure != null) {
                return usesEnglishVolumeMeasure;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_ENGLISH_VOLUME_MEASURE)) {
                usesEnglishVolumeMeasure = getSharedPreferences().getBoolean(LOCAL_CONFIG_KEY_ENGLISH_VOLUME_MEASURE, getDefaultUnitUseEnglish());
            } else {
                usesEnglishVolumeMeasure = getDefaultUnitUseEnglish();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(LOCAL_CONFIG_KEY_ENGLISH_VOLUME_MEASURE, usesEnglishVolumeMeasure);
                editor.apply();
            }
            return usesEnglishVolumeMeasure;
        }
    }
    private Boolean usesEnglishVolumeMeasure;

    public void setUsesEnglishVolumeMeasure(boolean usesEnglishVolumeMeasure) {
        synchronized (LOCAL_CONFIG_KEY_ENGLISH_VOLUME_MEASURE) {
            if (this.usesEnglishVolumeMeasure != null && usesEnglishVolumeMeasure == this.usesEnglishVolumeMeasure &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_ENGLISH_VOLUME_MEASURE)) {
                return;
            }
            this.usesEnglishVolumeMeasure = usesEnglishVolumeMeasure;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(LOCAL_CONFIG_KEY_ENGLISH_VOLUME_MEASURE, usesEnglishVolumeMeasure);
            editor.apply();
        }
    }

    public boolean isUsesEnglishWeightMeasure() {
        synchronized (LOCAL_CONFIG_KEY_ENGLISH_WEIGHT_MEASURE) {
            if (usesEnglishWeightMeasure != null) {
                return usesEnglishWeightMeasure;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_ENGLISH_WEIGHT_MEASURE)) {
                usesEnglishWeightMeasure = getSharedPreferences().getBoolean(LOCAL_CONFIG_KEY_ENGLISH_WEIGHT_MEASURE, getDefaultUnitUseEnglish());
            } else {
                usesEnglishWeightMeasure = getDefaultUnitUseEnglish();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(LOCAL_CONFIG_KEY_ENGLISH_WEIGHT_MEASURE, usesEnglishWeightMeasure);
                editor.apply();
            }
            return usesEnglishWeightMeasure;
        }
    }
    private Boolean usesEnglishWeightMeasure;

    public void setUsesEnglishWeightMeasure(boolean usesEnglishWeightMeasure) {
        synchronized (LOCAL_CONFIG_KEY_ENGLISH_WEIGHT_MEASURE) {
            if (this.usesEnglishWeightMeasure != null && usesEnglishWeightMeasure == this.usesEnglishWeightMeasure &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_ENGLISH_WEIGHT_MEASURE)) {
                return;
            }
            this.usesEnglishWeightMeasure = usesEnglishWeightMeasure;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(LOCAL_CONFIG_KEY_ENGLISH_WEIGHT_MEASURE, usesEnglishWeightMeasure);
            editor.apply();
        }
    }

    public boolean isUsesEnglishTemperatureMeasure() {
        synchronized (LOCAL_CONFIG_KEY_ENGLISH_TEMPERATURE_MEASURE) {
            if (usesEnglishTemperatureMeasure != null) {
                return usesEnglishTemperatureMeasure;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_ENGLISH_TEMPERATURE_MEASURE)) {
                usesEnglishTemperatureMeasure = getSharedPreferences().getBoolean(LOCAL_CONFIG_KEY_ENGLISH_TEMPERATURE_MEASURE, getDefaultUnitUseEnglish());
            } else {
                usesEnglishTemperatureMeasure = getDefaultUnitUseEnglish();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(LOCAL_CONFIG_KEY_ENGLISH_TEMPERATURE_MEASURE, usesEnglishTemperatureMeasure);
                editor.apply();
            }
            return usesEnglishTemperatureMeasure;
        }
    }
    private Boolean usesEnglishTemperatureMeasure;

    public void setUsesEnglishTemperatureMeasure(boolean usesEnglishTemperatureMeasure) {
        synchronized (LOCAL_CONFIG_KEY_ENGLISH_TEMPERATURE_MEASURE) {
            if (this.usesEnglishTemperatureMeasure != null && usesEnglishTemperatureMeasure == this.usesEnglishTemperatureMeasure &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_ENGLISH_TEMPERATURE_MEASURE)) {
                return;
            }
            this.usesEnglishTemperatureMeasure = usesEnglishTemperatureMeasure;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(LOCAL_CONFIG_KEY_ENGLISH_TEMPERATURE_MEASURE, usesEnglishTemperatureMeasure);
            editor.apply();
        }
    }

    // --- Last Recorded Values ---

    public float getLastFormulaAmount() {
        synchronized (LOCAL_CONFIG_KEY_LAST_FORMULA_AMOUNT) {
            if (lastFormulaAmount != null) {
                return lastFormulaAmount;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_FORMULA_AMOUNT)) {
                // The stored default is fixed when first written. Changing the volume unit later
                // does not rescale an already saved amount.
                lastFormulaAmount = getSharedPreferences().getFloat(LOCAL_CONFIG_KEY_LAST_FORMULA_AMOUNT, getDefaultFormulaAmount());
            } else {
                lastFormulaAmount = getDefaultFormulaAmount();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putFloat(LOCAL_CONFIG_KEY_LAST_FORMULA_AMOUNT, lastFormulaAmount);
                editor.apply();
            }
            return lastFormulaAmount;
        }
    }
    /**
     * A boxed Float lets null mean "not loaded". Comparisons with the float argument unbox it, so
     * two NaN values are never equal and NaN is always rewritten.
     */
    private Float lastFormulaAmount;

    public void setLastFormulaAmount(float lastFormulaAmount) {
        synchronized (LOCAL_CONFIG_KEY_LAST_FORMULA_AMOUNT) {
            if (this.lastFormulaAmount != null && lastFormulaAmount == this.lastFormulaAmount &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_FORMULA_AMOUNT)) {
                return;
            }
            this.lastFormulaAmount = lastFormulaAmount;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putFloat(LOCAL_CONFIG_KEY_LAST_FORMULA_AMOUNT, lastFormulaAmount);
            editor.apply();
        }
    }

    public float getLastPumpedAmount() {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMPED_AMOUNT) {
            if (lastPumpedAmount != null) {
                return lastPumpedAmount;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMPED_AMOUNT)) {
                // Pumped and pump amounts share the formula default, so they start at the same 2.0
                // or 100.0 as formula.
                lastPumpedAmount = getSharedPreferences().getFloat(LOCAL_CONFIG_KEY_LAST_PUMPED_AMOUNT, getDefaultFormulaAmount());
            } else {
                lastPumpedAmount = getDefaultFormulaAmount();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putFloat(LOCAL_CONFIG_KEY_LAST_PUMPED_AMOUNT, lastPumpedAmount);
                editor.apply();
            }
            return lastPumpedAmount;
        }
    }
    private Float lastPumpedAmount;

    public void setLastPumpedAmount(float lastPumpedAmount) {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMPED_AMOUNT) {
            if (this.lastPumpedAmount != null && lastPumpedAmount == this.lastPumpedAmount &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMPED_AMOUNT)) {
                return;
            }
            this.lastPumpedAmount = lastPumpedAmount;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putFloat(LOCAL_CONFIG_KEY_LAST_PUMPED_AMOUNT, lastPumpedAmount);
            editor.apply();
        }
    }

    public float getLastPumpAmount() {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT) {
            if (lastPumpAmount != null) {
                return lastPumpAmount;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT)) {
                lastPumpAmount = getSharedPreferences().getFloat(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT, getDefaultFormulaAmount());
            } else {
                lastPumpAmount = getDefaultFormulaAmount();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putFloat(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT, lastPumpAmount);
                editor.apply();
            }
            return lastPumpAmount;
        }
    }
    private Float lastPumpAmount;

    public void setLastPumpAmount(float lastPumpAmount) {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT) {
            if (this.lastPumpAmount != null && lastPumpAmount == this.lastPumpAmount &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT)) {
                return;
            }
            this.lastPumpAmount = lastPumpAmount;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putFloat(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT, lastPumpAmount);
            editor.apply();
        }
    }

    public float getLastPumpAmountLeft() {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_LEFT) {
            if (lastPumpAmountLeft != null) {
                return lastPumpAmountLeft;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_LEFT)) {
                // Per-side amounts start at zero rather than at the formula default.
                lastPumpAmountLeft = getSharedPreferences().getFloat(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_LEFT, 0.0f);
            } else {
                lastPumpAmountLeft = 0.0f;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putFloat(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_LEFT, lastPumpAmountLeft);
                editor.apply();
            }
            return lastPumpAmountLeft;
        }
    }
    private Float lastPumpAmountLeft;

    public void setLastPumpAmountLeft(float lastPumpAmountLeft) {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_LEFT) {
            if (this.lastPumpAmountLeft != null && lastPumpAmountLeft == this.lastPumpAmountLeft &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_LEFT)) {
                return;
            }
            this.lastPumpAmountLeft = lastPumpAmountLeft;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putFloat(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_LEFT, lastPumpAmountLeft);
            editor.apply();
        }
    }

    public float getLastPumpAmountRight() {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_RIGHT) {
            if (lastPumpAmountRight != null) {
                return lastPumpAmountRight;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_RIGHT)) {
                lastPumpAmountRight = getSharedPreferences().getFloat(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_RIGHT, 0.0f);
            } else {
                lastPumpAmountRight = 0.0f;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putFloat(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_RIGHT, lastPumpAmountRight);
                editor.apply();
            }
            return lastPumpAmountRight;
        }
    }
    private Float lastPumpAmountRight;

    public void setLastPumpAmountRight(float lastPumpAmountRight) {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_RIGHT) {
            if (this.lastPumpAmountRight != null && lastPumpAmountRight == this.lastPumpAmountRight &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_RIGHT)) {
                return;
            }
            this.lastPumpAmountRight = lastPumpAmountRight;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putFloat(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_RIGHT, lastPumpAmountRight);
            editor.apply();
        }
    }

    public int getLastPumpDurationLeft() {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_LEFT) {
            if (lastPumpDurationLeft != null) {
                return lastPumpDurationLeft;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_LEFT)) {
                // Per-side pump durations default to 10.
                lastPumpDurationLeft = getSharedPreferences().getInt(LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_LEFT, 10);
            } else {
                lastPumpDurationLeft = 10;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_LEFT, lastPumpDurationLeft);
                editor.apply();
            }
            return lastPumpDurationLeft;
        }
    }
    private Integer lastPumpDurationLeft;

    public void setLastPumpDurationLeft(int lastPumpDurationLeft) {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_LEFT) {
            if (this.lastPumpDurationLeft != null && lastPumpDurationLeft == this.lastPumpDurationLeft &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_LEFT)) {
                return;
            }
            this.lastPumpDurationLeft = lastPumpDurationLeft;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_LEFT, lastPumpDurationLeft);
            editor.apply();
        }
    }

    public int getLastPumpDurationRight() {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_RIGHT) {
            if (lastPumpDurationRight != null) {
                return lastPumpDurationRight;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_RIGHT)) {
                lastPumpDurationRight = getSharedPreferences().getInt(LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_RIGHT, 10);
            } else {
                lastPumpDurationRight = 10;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_RIGHT, lastPumpDurationRight);
                editor.apply();
            }
            return lastPumpDurationRight;
        }
    }
    private Integer lastPumpDurationRight;

    public void setLastPumpDurationRight(int lastPumpDurationRight) {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_RIGHT) {
            if (this.lastPumpDurationRight != null && lastPumpDurationRight == this.lastPumpDurationRight &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_RIGHT)) {
                return;
            }
            this.lastPumpDurationRight = lastPumpDurationRight;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_RIGHT, lastPumpDurationRight);
            editor.apply();
        }
    }

    /**
     * The cap is 60. A cached value above it is lowered to 60 before returning. A value read from
     * preferences on first access is returned as stored.
     */
    public int getLastNursingMins() {
        synchronized (LOCAL_CONFIG_KEY_LAST_NURSING_MINS) {
            if (lastNursingMins != null) {
                if (lastNursingMins > NURSING_MINUTES_CAP) {
                    lastNursingMins = NURSING_MINUTES_CAP;
                }
                return lastNursingMins;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_NURSING_MINS)) {
                // The default nursing time is 20 when nothing is stored.
                lastNursingMins = getSharedPreferences().getInt(LOCAL_CONFIG_KEY_LAST_NURSING_MINS, 20);
            } else {
                lastNursingMins = 20;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(LOCAL_CONFIG_KEY_LAST_NURSING_MINS, lastNursingMins);
                editor.apply();
            }
            return lastNursingMins;
        }
    }
    private Integer lastNursingMins;

    public void setLastNursingMins(int lastNursingMins) {
        synchronized (LOCAL_CONFIG_KEY_LAST_NURSING_MINS) {
            // The equality check uses the unclamped argument. For example, with 60 cached, set(90)
            // is not equal to 60, gets clamped to 60, and 60 is written again.
            if (this.lastNursingMins != null && lastNursingMins == this.lastNursingMins &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_NURSING_MINS)) {
                return;
            }
            // Values above 60 are stored as 60. Zero and negative values pass through unchanged.
            if (lastNursingMins > NURSING_MINUTES_CAP) {
                lastNursingMins = NURSING_MINUTES_CAP;
            }
            this.lastNursingMins = lastNursingMins;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(LOCAL_CONFIG_KEY_LAST_NURSING_MINS, lastNursingMins);
            editor.apply();
        }
    }
}
