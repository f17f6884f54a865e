package com.pelromex.babytracker_android.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import com.pelromex.babytracker_android.btai.BTAIPlusAnalytics;
import com.pelromex.babytracker_android.btai.BTAIWhatsNextController;
import com.pelromex.babytracker_android.component.BTWidgetHelper4;
import java.util.Date;
import java.util.UUID;

/**
 * Preference-backed settings. Most values are cached in a field after the first read, so a direct
 * edit to the preferences file is not seen until this object is rebuilt. Each getter seeds a
 * missing key with its default, which is why the setters also write whenever the key is absent.
 */
public class Configuration {
    private Context context;

    private Integer            lastNursingMinsSide;
    public int getLastNursingMinsSide(){
        // The lock is the interned string literal, so every Configuration instance, and any other
        // code that locks the same literal, shares one monitor per key.
        synchronized ("EasyLogLastNursingMinsSide"){
            int r;
            if (this.lastNursingMinsSide != null){
                // A cached value above 60 is clamped and returned, but the stored value is left
                // unchanged until the next write.
                if (this.lastNursingMinsSide > 60){this.lastNursingMinsSide = 60;}
                return this.lastNursingMinsSide;
            }
            if (getSharedPreferences().contains("EasyLogLastNursingMinsSide")){
                // A value stored above 60 is returned unclamped on this first read and is only
                // capped on later calls.
                this.lastNursingMinsSide = getSharedPreferences().getInt("EasyLogLastNursingMinsSide", 10);
            } else {
                this.lastNursingMinsSide = 10;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("EasyLogLastNursingMinsSide", this.lastNursingMinsSide);
                editor.apply();
            }
            r = this.lastNursingMinsSide;
            return r;
        }
    }
    public void setLastNursingMinsSide(int lastNursingMinsSide){
        synchronized ("EasyLogLastNursingMinsSide"){
            // The write is skipped only when the cache already holds this value and the key
            // exists. A missing key is always rewritten, so clearing preferences while this object
            // lives does not leave them empty.
            if ((this.lastNursingMinsSide == null)||(lastNursingMinsSide != this.lastNursingMinsSide)
                    ||(!getSharedPreferences().contains("EasyLogLastNursingMinsSide"))){
                this.lastNursingMinsSide = lastNursingMinsSide;
                // The cap is applied before storing, so 75 is saved and cached as 60. No lower
                // bound is applied, so 0 or negative values are stored as given.
                if (this.lastNursingMinsSide > 60){this.lastNursingMinsSide = 60;}
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("EasyLogLastNursingMinsSide", this.lastNursingMinsSide);
                editor.apply();
            }

        }
    }

    private Float                    lastHeadSize;
    public float  getLastHeadSize(){
        // The range depends on the length unit. If the unit setting changes, a value kept in the
        // other unit may fall outside the new range and read as the midpoint.
        float minValue, maxValue;
        if (isUsesEnglishLengthMeasure()){
            minValue = 10; maxValue = 20;
        } else {
            minValue = 25; maxValue = 50;
        }
        synchronized ("EasyLogLastHeadSize") {
            float r;
            if (this.lastHeadSize == null) {
                if (getSharedPreferences().contains("EasyLogLastHeadSize")){
                    // The default argument is never used here because the key is known to exist.
                    // It only mirrors the seeding value.
                    this.lastHeadSize = getSharedPreferences().getFloat("EasyLogLastHeadSize", (float)((maxValue + minValue)/2.0f));
                } else {
                    // Seeds the midpoint of the range: (10+20)/2 = 15 in English units, (25+50)/2
                    // = 37.5 in metric.
                    this.lastHeadSize = (float)((maxValue + minValue)/2.0f);
                    SharedPreferences.Editor editor = getSharedPreferences().edit();
                    editor.putFloat("EasyLogLastHeadSize", this.lastHeadSize);
                    editor.apply();
                }
                r = this.lastHeadSize;
            } else {
                r = this.lastHeadSize;
            }
            // Out-of-range values are replaced only in the returned result. The stored and cached
            // value stays as it was, so a later unit switch can bring it back into range.
            if ((r > maxValue)||(r < minValue)){
                r = (float)((maxValue + minValue)/2.0f);
            }
            return r;
        }
    }
    public void setLastHeadSize(float lastHeadSize){
        synchronized ("EasyLogLastHeadSize") {
            // The setter does no range check. An out-of-range value is stored and cached, and
            // getLastHeadSize then reports the midpoint instead.
            if ((this.lastHeadSize == null) || (lastHeadSize != this.lastHeadSize)
                    || (!getSharedPreferences().contains("EasyLogLastHeadSize"))){
                this.lastHeadSize = lastHeadSize;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putFloat("EasyLogLastHeadSize", this.lastHeadSize);
                editor.apply();
            }
        }
    }

    private Float                    lastWeight;
    public float  getLastWeight(){
        float minValue, maxValue;
        if (isUsesEnglishWeightMeasure()){
            // The weight range depends on the weight unit setting, not the length unit. The seeded
            // midpoint is 15 in English units and 7 in metric.
            minValue = 0; maxValue = 30;
        } else {
            minValue = 0; maxValue = 14;
        }
        synchronized ("EasyLogLastWeight") {
            float r;
            if (this.lastWeight == null) {
                if (getSharedPreferences().contains("EasyLogLastWeight")){
                    this.lastWeight = getSharedPreferences().getFloat("EasyLogLastWeight", (float)((maxValue + minValue)/2.0f));
                } else {
                    this.lastWeight = (float)((maxValue + minValue)/2.0f);
                    SharedPreferences.Editor editor = getSharedPreferences().edit();
                    editor.putFloat("EasyLogLastWeight", this.lastWeight);
                    editor.apply();
                }
                r = this.lastWeight;
            } else {
                r = this.lastWeight;
            }
            // The range is inclusive at both ends, so 0 is accepted, and the clamp affects only
            // the returned value.
            if ((r > maxValue)||(r < minValue)){
                r = (float)((maxValue + minValue)/2.0f);
            }
            return r;
        }
    }
    public void setLastWeight(float lastWeight){
        synchronized ("EasyLogLastWeight") {
            if ((this.lastWeight == null) || (lastWeight != this.lastWeight)
                    || (!getSharedPreferences().contains("EasyLogLastWeight"))){
                this.lastWeight = lastWeight;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putFloat("EasyLogLastWeight", this.lastWeight);
                editor.apply();
            }
        }
    }

    private Float                    lastHeight;
    public float  getLastHeight(){
        float minValue, maxValue;
        // Midpoints are (15+34)/2 = 24.5 in English units and (40+88)/2 = 64 in metric.
        if (isUsesEnglishLengthMeasure()){
            minValue = 15; maxValue = 34;
        } else {
            minValue = 40; maxValue = 88;
        }
        synchronized ("EasyLogLastHeight") {
            float r;
            if (this.lastHeight == null) {
                if (getSharedPreferences().contains("EasyLogLastHeight")){
                    this.lastHeight = getSharedPreferences().getFloat("EasyLogLastHeight", (float)((maxValue + minValue)/2.0f));
                } else {
                    this.lastHeight = (float)((maxValue + minValue)/2.0f);
                    SharedPreferences.Editor editor = getSharedPreferences().edit();
                    editor.putFloat("EasyLogLastHeight", this.lastHeight);
                    editor.apply();
                }
                r = this.lastHeight;
            } else {
                r = this.lastHeight;
            }
            if ((r > maxValue)||(r < minValue)){
                r = (float)((maxValue + minValue)/2.0f);
            }
            return r;
        }
    }
    public void setLastHeight(float lastHeight){
        synchronized ("EasyLogLastHeight") {
            if ((this.lastHeight == null) || (lastHeight != this.lastHeight)
                 || (!getSharedPreferences().contains("EasyLogLastHeight"))){
                this.lastHeight = lastHeight;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putFloat("EasyLogLastHeight", this.lastHeight);
                editor.apply();
            }
        }
    }

    /**
     * Not cached. Every call reads the preferences, so this returns null until an ID has been set.
     */
    public String                getCurrentBabyID(){
        synchronized ("EasyLogCurrentBabyID"){
            String r;
            r = getSharedPreferences().getString("EasyLogCurrentBabyID", null);
            return r;
        }
    }
    public void setCurrentBabyID(String currentBabyID){
        // The controller and analytics refresh calls run outside the lock, so they do not run
        // while the key's monitor is held.
        boolean changed = true;
        synchronized ("EasyLogCurrentBabyID"){
            String storedValue = getSharedPreferences().getString("EasyLogCurrentBabyID", null);
            // The comparison is null-safe. Passing null when nothing is stored counts as no change
            // and fires no notifications.
            if (storedValue != null ? storedValue.equals(currentBabyID) : currentBabyID == null) {
                changed = false;
            }
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            // The value is written even when it is unchanged. Only the notifications depend on the
            // comparison.
            editor.putString("EasyLogCurrentBabyID", currentBabyID);
            editor.apply();
        }
        if (changed) {
            BTAIWhatsNextController.noteCurrentBabyChanged();
            BTAIPlusAnalytics.refreshState();
        }
    }

    private Integer    pumpedExpireHours;
    public int  getPumpedExpireHours(){
        synchronized ("EasyLogPumpedExpireHours"){
            if (this.pumpedExpireHours != null){
                return this.pumpedExpireHours;
            }
            if (getSharedPreferences().contains("EasyLogPumpedExpireHours")){
                this.pumpedExpireHours = getSharedPreferences().getInt("EasyLogPumpedExpireHours", 120);
            } else {
                this.pumpedExpireHours = 120;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("EasyLogPumpedExpireHours", this.pumpedExpireHours);
                editor.apply();
            }
            return this.pumpedExpireHours;
        }
    }
    /**
     * Unlike the other setters, this one always writes, with no range check.
     */
    public void setPumpedExpireHours(int pumpedExpireHours){
        synchronized ("EasyLogPumpedExpireHours"){
            this.pumpedExpireHours = pumpedExpireHours;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt("EasyLogPumpedExpireHours", this.pumpedExpireHours);
            editor.apply();
        }
    }

    private Date lastAskRateDay;
    public  Date  getLastAskRateDay(){
        synchronized ("EasyLogLastAskRateDay"){
            if (this.lastAskRateDay != null){
                return this.lastAskRateDay;
            }
            if (getSharedPreferences().contains("EasyLogLastAskRateDay")){
                // The fallback to the current time is never used, because the key's presence was
                // just checked.
                long v = getSharedPreferences().getLong("EasyLogLastAskRateDay", new Date().getTime());
                this.lastAskRateDay = new Date();
                // The cached Date is returned to callers as is, so a caller that mutates it
                // changes the cached value without persisting the change.
                this.lastAskRateDay.setTime(v);
            } else {
                // On first read, the current time is stored as the last ask date.
                this.lastAskRateDay = new Date();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putLong("EasyLogLastAskRateDay", this.lastAskRateDay.getTime());
                editor.apply();
            }
            return this.lastAskRateDay;
        }
    }
    public void setLastAskRateDay(Date lastAskRateDay){
        synchronized ("EasyLogLastAskRateDay"){
            // A null argument throws NullPointerException unless the cache is still empty. The
            // stored copy keeps later changes to the caller's Date out of the cache.
            if ((this.lastAskRateDay == null)||(!lastAskRateDay.equals(this.lastAskRateDay))
                ||(!getSharedPreferences().contains("EasyLogLastAskRateDay"))){
                this.lastAskRateDay = new Date(lastAskRateDay.getTime());
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putLong("EasyLogLastAskRateDay", this.lastAskRateDay.getTime());
                editor.apply();
            }
        }
    }

    private Integer     askRateCount;
    public  int         getAskRateCount(){
        // This key uses a different prefix from most others. The preference name must stay as
        // written, or existing stored counts are lost.
        synchronized ("BabyTrackerAskRateCount"){
            if (this.askRateCount != null){
                return this.askRateCount;
            }
            if (getSharedPreferences().contains("BabyTrackerAskRateCount")){
                this.askRateCount = getSharedPreferences().getInt("BabyTrackerAskRateCount", 0);
            } else {
                this.askRateCount = 0;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("BabyTrackerAskRateCount", 0);
                editor.apply();
            }
            return this.askRateCount;
        }
    }
    public  void        setAskRateCount(int askRateCount){
        synchronized ("BabyTrackerAskRateCount"){
            if ((this.askRateCount == null)||(askRateCount != this.askRateCount)
                   ||(!getSharedPreferences().contains("BabyTrackerAskRateCount"))){
                this.askRateCount = askRateCount;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("BabyTrackerAskRateCount", this.askRateCount);
                editor.apply();
            }
        }
    }

    private Boolean    donotRate;
    public boolean                isDonotRate() {
        synchronized ("EasyLogDonotAskRate") {
            if (this.donotRate != null){
                return this.donotRate;
            }
            if (getSharedPreferences().contains("EasyLogDonotAskRate")) {
                this.donotRate = getSharedPreferences().getBoolean("EasyLogDonotAskRate", false);
            } else {
                this.donotRate = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogDonotAskRate", false);
                editor.apply();
            }
            return this.donotRate;
        }
    }
    public void                 setDonotRate(boolean donotRate) {
        synchronized ("EasyLogDonotAskRate") {
            if ((this.donotRate == null)||(donotRate != this.donotRate)||
                 (!getSharedPreferences().contains("EasyLogDonotAskRate"))){
                this.donotRate = donotRate;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogDonotAskRate", this.donotRate);
                editor.apply();
            }
        }
    }

    private Boolean    checkSessionBeforeInput;
    public boolean                isCheckSessionBeforeInput() {
        synchronized ("EasyLogCheckSession") {
            if (this.checkSessionBeforeInput != null){
                return this.checkSessionBeforeInput;
            }
            if (getSharedPreferences().contains("EasyLogCheckSession")) {
                // Defaults to true when absent, and the default is persisted on first read.
                this.checkSessionBeforeInput = (getSharedPreferences().getBoolean("EasyLogCheckSession", true));
            } else {
                this.checkSessionBeforeInput = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogCheckSession", true);
                editor.apply();
            }
            return this.checkSessionBeforeInput;
        }
    }
    public void                 setCheckSessionBeforeInput(boolean checkSessionBeforeInput) {
        synchronized ("EasyLogCheckSession") {
            if ((this.checkSessionBeforeInput == null)||(checkSessionBeforeInput != this.checkSessionBeforeInput)||
                 (!getSharedPreferences().contains("EasyLogCheckSession"))){
                this.checkSessionBeforeInput = checkSessionBeforeInput;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogCheckSession", this.checkSessionBeforeInput);
                editor.apply();
            }
        }
    }

    private String     deviceID;
    public String       getDeviceID(){
        synchronized ("EasyLogDeviceID"){
            if (this.deviceID != null){
                return this.deviceID;
            }
            // A stored empty string is treated as missing and replaced with a new random UUID, so
            // this never returns an empty string.
            this.deviceID = "";
            if (getSharedPreferences().contains("EasyLogDeviceID")){
                this.deviceID = getSharedPreferences().getString("EasyLogDeviceID", "");
            }
            if (this.deviceID.length() == 0){
                this.deviceID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putString("EasyLogDeviceID", this.deviceID);
                editor.apply();
            }
            return this.deviceID;
        }
    }
    /**
     * After this, the next getDeviceID call generates and stores a fresh UUID. The token and
     * upload state are cleared because they belong to the old ID.
     */
    public void         resetDeviceID(){
        synchronized ("EasyLogDeviceID"){
            this.deviceID = null;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.remove("EasyLogDeviceID");
            editor.apply();
            // These calls run while the device ID monitor is held, so any lock they take is
            // acquired inside this one.
            setDeviceToken("");
            setDeviceTokenUploaded("");
        }
    }
    /**
     * Avoids repeating the manufacturer when the model already starts with it. The check is
     * case-sensitive.
     */
    public String       getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    private String     revisionID;
    /**
     * Same lazy rule as the device ID: a missing or empty value becomes a newly generated UUID,
     * which is persisted at once.
     */
    public String       getRevisionID(){
        synchronized ("EasyLogRevision"){
            if (this.revisionID != null){
                return this.revisionID;
            }
            this.revisionID = "";
            if (getSharedPreferences().contains("EasyLogRevision")){
                this.revisionID = getSharedPreferences().getString("EasyLogRevision", "");
            }
            if (this.revisionID.length() == 0){
                this.revisionID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putString("EasyLogRevision", this.revisionID);
                editor.apply();
            }
            return this.revisionID;
        }
    }
    public void         setRevisionID(String revisionID){
        synchronized ("EasyLogRevision"){
            // A null argument throws NullPointerException once the cache is filled.
            if ((this.revisionID == null)||(!revisionID.equals(this.revisionID))
                    ||(!getSharedPreferences().contains("EasyLogRevision"))){
                this.revisionID = revisionID;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putString("EasyLogRevision", this.revisionID);
                editor.apply();
            }
        }
    }

    private String     syncGroupRevisionID;
    public String       getSyncGroupRevisionID(){
        synchronized ("BabyTrackerSyncGroupRevision"){
            if (this.syncGroupRevisionID != null){
                return this.syncGroupRevisionID;
            }
            this.syncGroupRevisionID = "";
            if (getSharedPreferences().contains("BabyTrackerSyncGroupRevision")){
                this.syncGroupRevisionID = getSharedPreferences().getString("BabyTrackerSyncGroupRevision", "");
            }
            if (this.syncGroupRevisionID.length() == 0){
                this.syncGroupRevisionID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putString("BabyTrackerSyncGroupRevision", this.syncGroupRevisionID);
                editor.apply();
            }
            return this.syncGroupRevisionID;
        }
    }
    public void         setSyncGroupRevisionID(String syncGroupRevisionID){
        synchronized ("BabyTrackerSyncGroupRevision"){
            // Same rule as setRevisionID: a null argument throws once the cache holds a value.
            if ((this.syncGroupRevisionID == null)||(!syncGroupRevisionID.equals(this.syncGroupRevisionID))
                    ||(!getSharedPreferences().contains("BabyTrackerSyncGroupRevision"))){
                this.syncGroupRevisionID = syncGroupRevisionID;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putString("BabyTrackerSyncGroupRevision", this.syncGroupRevisionID);
                editor.apply();
            }
        }
    }

    private String     deviceSyncRevisionID;
    public String       getDeviceSyncRevisionID(){
        synchronized ("BabyTrackerDeviceSyncRevision"){
            if (this.deviceSyncRevisionID != null){
                return this.deviceSyncRevisionID;
            }
            this.deviceSyncRevisionID = "";
            if (getSharedPreferences().contains("BabyTrackerDeviceSyncRevision")){
                this.deviceSyncRevisionID = getSharedPreferences().getString("BabyTrackerDeviceSyncRevision", "");
            }
            if (this.deviceSyncRevisionID.length() == 0){
                this.deviceSyncRevisionID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putString("BabyTrackerDeviceSyncRevision", this.deviceSyncRevisionID);
                editor.apply();
            }
            return this.deviceSyncRevisionID;
        }
    }
    public void         setDeviceSyncRevisionID(String deviceSyncRevisionID){
        synchronized ("BabyTrackerDeviceSyncRevision"){
            // Same rule again: a null argument throws once the cache holds a value.
            if ((this.deviceSyncRevisionID == null)||(!deviceSyncRevisionID.equals(this.deviceSyncRevisionID))
                    ||(!getSharedPreferences().contains("BabyTrackerDeviceSyncRevision"))){
                this.deviceSyncRevisionID = deviceSyncRevisionID;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putString("BabyTrackerDeviceSyncRevision", this.deviceSyncRevisionID);
                editor.apply();
            }
        }
    }

    /**
     * Absent state defaults to trial and is persisted on first read.
     */
    private Boolean    isTrialVersion;
    public boolean                isTrialVersion() {
        synchronized ("EasyLogTrialVersion") {
            if (this.isTrialVersion != null){
                return this.isTrialVersion;
            }
            if (getSharedPreferences().contains("EasyLogTrialVersion")) {
                this.isTrialVersion = getSharedPreferences().getBoolean("EasyLogTrialVersion", true);
            } else {
                this.isTrialVersion = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogTrialVersion", this.isTrialVersion);
                editor.apply();
            }
            return this.isTrialVersion;
        }
    }
    public void                 setTrialVersion(boolean trialVersion) {
        synchronized ("EasyLogTrialVersion") {
            if ((this.isTrialVersion == null)||(trialVersion != this.isTrialVersion)||
                    (!getSharedPreferences().contains("EasyLogTrialVersion"))){
                this.isTrialVersion = trialVersion;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogTrialVersion", this.isTrialVersion);
                editor.apply();
                // The widget is refreshed only on the switch to the full version. The image ratio
                // is reset on any actual change, in either direction.
                if (!trialVersion) {
                    BTWidgetHelper4.updateWidgetInfo(this.context);
                }
                resetMainImageRation();
            }
        }
    }
}
