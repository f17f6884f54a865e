package com.pelromex.babytracker_android.utility;

import android.content.Context;
import android.content.SharedPreferences;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.WidgetSettings;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Widget lookups and the getter and setter pairs for the boolean display options, which are
 * cached in fields and persisted in shared preferences.
 */
public class Configuration {
    private Boolean widgetShowAgo = null;
    private ArrayList<WidgetSettings> widgetSettingList;
    private Boolean hideNursing = null;
    private Boolean hidePumped = null;
    private Boolean hideFomular = null;
    private Boolean hideSupplement = null;
    private Boolean hideDiaper = null;
    private Boolean hideSleep = null;
    private Boolean hidePumping = null;
    private Boolean hideGrowth = null;
    private Boolean hideOthers = null;
    private Boolean hideMilestone = null;
    private Boolean hideJoy = null;
    private Boolean hideTemperature = null;
    private Boolean hideMedicine = null;

    /**
     * Returns a fresh list, so callers can't change the shared setting list through it; the
     * elements are the same objects held in that list. Matching is by baby object ID, not by
     * reference, so any Baby instance with the same ID finds its widgets. An empty result means no
     * widget is bound to that baby.
     */
    public ArrayList<WidgetSettings> getWidgetSettingsForBaby(Baby baby) {
        // Every widget-list method locks on this string literal. String literals are interned, so
        // any code anywhere that synchronizes on the same text shares this lock; the name must
        // stay identical across these methods for them to exclude each other.
        synchronized ("BabyTrackerWidgetSetting") {
            ArrayList<WidgetSettings> ret = new ArrayList<>();
            for (WidgetSettings e : getWidgetSettingList()){
                if (e.baby.getObjectID().equals(baby.getObjectID())){
                    ret.add(e);
                }
            }
            return ret;
        }
    }

    /**
     * Replaces the Baby held by each matching widget setting with the given instance, so widgets
     * show the baby's current details. It only writes the list back when at least one entry
     * matched.
     */
    public void updateWidgetSettingsBabyInfoForBaby(Context context, Baby baby) {
        boolean updated = false;
        ArrayList<WidgetSettings> widgetSettings;
        synchronized ("BabyTrackerWidgetSetting") {
            // The list is edited in place while the lock is held, so the new Baby is visible to
            // other readers at once, before it is persisted.
            widgetSettings = getWidgetSettingList();
            for (WidgetSettings e : widgetSettings){
                if (e.baby.getObjectID().equals(baby.getObjectID())){
                    e.baby = baby;
                    updated = true;
                }
            }
        }
        // The save happens after the lock is released, so another thread can change the list
        // between the edit and this write; the write stores whatever this reference then holds.
        if (updated) {
            setWidgetSettingList(context, widgetSettings);
        }
    }

    /**
     * Same ID matching as getWidgetSettingsForBaby. The IDs are collected into a list first,
     * because the count is unknown until the scan ends and the array size must be fixed. For
     * example, two matching widgets 5 and 9 give {5, 9}; no match gives an empty array, never
     * null.
     */
    public int[] getWidgetIDsForBaby(Baby baby) {
        synchronized ("BabyTrackerWidgetSetting") {
            ArrayList<WidgetSettings> widgetSettings = getWidgetSettingList();
            ArrayList<Integer> ids = new ArrayList<>();
            for (WidgetSettings w : widgetSettings){
                if (w.baby.getObjectID().equals(baby.getObjectID())){
                    ids.add(w.widgetID);
                }
            }
            int[] ret = new int[ids.size()];
            int i = 0;
            for (Integer e:ids){
                ret[i++] = e;
            }
            return ret;
        }
    }

    /**
     * The array is sized to the full list, so it has one slot per widget setting in list order; an
     * empty list gives an empty array.
     */
    public int[] getAllWidgetIDs() {
        synchronized ("BabyTrackerWidgetSetting") {
            ArrayList<WidgetSettings> widgetSettings = getWidgetSettingList();
            int[] ret = new int[widgetSettings.size()];
            int i = 0;
            for (WidgetSettings w : widgetSettings){
                ret[i++] = w.widgetID;
            }
            return ret;
        }
    }

    /**
     * Lazy load: the field caches the stored value after the first read, so later calls skip
     * shared preferences. When the key is absent the default false is written back at once, so the
     * key exists from then on. The check-and-set runs under a lock named after the preference key;
     * the same pattern is repeated for every option below.
     */
    public boolean isWidgetShowAgo() {
        synchronized ("BabyTrackerWidgetShowAgo") {
            if (widgetShowAgo != null) return widgetShowAgo;
            if (getSharedPreferences().contains("BabyTrackerWidgetShowAgo")) {
                widgetShowAgo = getSharedPreferences().getBoolean("BabyTrackerWidgetShowAgo", false);
            } else {
                widgetShowAgo = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerWidgetShowAgo", widgetShowAgo);
                editor.apply();
            }
            return widgetShowAgo;
        }
    }

    public void setWidgetShowAgo(boolean newVal) {
        synchronized ("BabyTrackerWidgetShowAgo") {
            // The write is skipped only when the cached value is already loaded, equal to the new
            // value and the key is really stored. If the field was never loaded or the key has
            // gone, the value is written even when it looks unchanged.
            if ((widgetShowAgo != null) && (newVal == widgetShowAgo) && (getSharedPreferences().contains("BabyTrackerWidgetShowAgo"))) {
                // no action required
                return;
            }
            widgetShowAgo = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerWidgetShowAgo", newVal);
            // apply() commits to memory at once and writes to disk in the background, so the call
            // doesn't block the caller's thread.
            editor.apply();
        }
    }

    /**
     * Unlike the hide options, this one defaults to true when no value is stored yet.
     */
    private Boolean showLastSupplement = null;
    public boolean isShowLastSupplement() {
        synchronized ("BabyTrackerShowLastSupplement") {
            if (showLastSupplement != null) return showLastSupplement;
            if (getSharedPreferences().contains("BabyTrackerShowLastSupplement")) {
                // The fallback true matches the default written below, so both branches agree on a
                // missing key.
                showLastSupplement = getSharedPreferences().getBoolean("BabyTrackerShowLastSupplement", true);
            } else {
                showLastSupplement = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerShowLastSupplement", showLastSupplement);
                editor.apply();
            }
            return showLastSupplement;
        }
    }

    public void setShowLastSupplement(boolean newVal) {
        synchronized ("BabyTrackerShowLastSupplement") {
            if ((showLastSupplement != null) && (newVal == showLastSupplement) && (getSharedPreferences().contains("BabyTrackerShowLastSupplement"))) {
                // no action required
                return;
            }
            showLastSupplement = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerShowLastSupplement", newVal);
            editor.apply();
        }
    }


    /**
     * Defaults to false, so nursing entries are shown until the user hides them.
     */
    public boolean isHideNursing(){
        synchronized ("BabyTrackerHideNursing"){
            if (hideNursing != null) return hideNursing;
            if (getSharedPreferences().contains("BabyTrackerHideNursing")){
                hideNursing = getSharedPreferences().getBoolean("BabyTrackerHideNursing", false);
            } else {
                hideNursing = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideNursing", hideNursing);
                editor.apply();
            }
            return hideNursing;
        }
    }

    public void setHideNursing(boolean newVal){
        synchronized ("BabyTrackerHideNursing"){
            // Same skip rule as setWidgetShowAgo: all three conditions must hold for the early
            // return.
            if ((hideNursing != null) && (hideNursing == newVal) && (getSharedPreferences().contains("BabyTrackerHideNursing"))) return;
            hideNursing = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHideNursing", hideNursing);
            editor.apply();
            // Each hide setter calls resetMainImageRation() after a real change. An unchanged
            // value returns early and skips it. The widget and supplement setters don't make this
            // call.
            resetMainImageRation();
        }
    }

    public boolean isHidePumped(){
        synchronized ("BabyTrackerHidePumped"){
            if (hidePumped != null) return hidePumped;
            if (getSharedPreferences().contains("BabyTrackerHidePumped")){
                hidePumped = getSharedPreferences().getBoolean("BabyTrackerHidePumped", false);
            } else {
                hidePumped = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHidePumped", hidePumped);
                editor.apply();
            }
            return hidePumped;
        }
    }

    public void setHidePumped(boolean newVal){
        synchronized ("BabyTrackerHidePumped"){
            if ((hidePumped != null) && (hidePumped == newVal) && (getSharedPreferences().contains("BabyTrackerHidePumped"))) return;
            hidePumped = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHidePumped", hidePumped);
            editor.apply();
            resetMainImageRation();
        }
    }

    /**
     * The accessor name says Formula but the field and preference key keep the spelling Fomular.
     * Renaming the key would drop values already saved under the old name.
     */
    public boolean isHideFormula(){
        synchronized ("BabyTrackerHideFomular"){
            if (hideFomular != null) return hideFomular;
            if (getSharedPreferences().contains("BabyTrackerHideFomular")){
                hideFomular = getSharedPreferences().getBoolean("BabyTrackerHideFomular", false);
            } else {
                hideFomular = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideFomular", hideFomular);
                editor.apply();
            }
            return hideFomular;
        }
    }

    public void setHideFormula(boolean newVal){
        synchronized ("BabyTrackerHideFomular"){
            if ((hideFomular != null) && (hideFomular == newVal) && (getSharedPreferences().contains("BabyTrackerHideFomular"))) return;
            hideFomular = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHideFomular", hideFomular);
            editor.apply();
            resetMainImageRation();
        }
    }

    public boolean isHideSupplement(){
        synchronized ("BabyTrackerHideSupplement"){
            if (hideSupplement != null) return hideSupplement;
            if (getSharedPreferences().contains("BabyTrackerHideSupplement")){
                hideSupplement = getSharedPreferences().getBoolean("BabyTrackerHideSupplement", false);
            } else {
                hideSupplement = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideSupplement", hideSupplement);
                editor.apply();
            }
            return hideSupplement;
        }
    }

    public void setHideSupplement(boolean newVal){
        synchronized ("BabyTrackerHideSupplement"){
            if ((hideSupplement != null) && (hideSupplement == newVal) && (getSharedPreferences().contains("BabyTrackerHideSupplement"))) return;
            hideSupplement = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHideSupplement", hideSupplement);
            editor.apply();
            resetMainImageRation();
        }
    }

    /**
     * Feeding counts as fully hidden only when all four feeding kinds are hidden; one visible kind
     * makes this false. Each call may load and store its default on first use.
     */
    public boolean isHideAllFeeding(){
        return isHideNursing() && isHidePumped() && isHideFormula() && isHideSupplement();
    }

    public boolean isHideDiaper(){
        synchronized ("BabyTrackerHideDiaper"){
            if (hideDiaper != null) return hideDiaper;
            if (getSharedPreferences().contains("BabyTrackerHideDiaper")){
                hideDiaper = getSharedPreferences().getBoolean("BabyTrackerHideDiaper", false);
            } else {
                hideDiaper = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideDiaper", hideDiaper);
                editor.apply();
            }
            return hideDiaper;
        }
    }

    public void setHideDiaper(boolean newVal){
        synchronized ("BabyTrackerHideDiaper"){
            if ((hideDiaper != null) && (hideDiaper == newVal) && (getSharedPreferences().contains("BabyTrackerHideDiaper"))) return;
            hideDiaper = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHideDiaper", hideDiaper);
            editor.apply();
            resetMainImageRation();
        }
    }

    /**
     * The remaining hide options follow the same rules as isHideNursing: default false, stored on
     * first read, cached afterwards.
     */
    public boolean isHideSleep(){
        synchronized ("BabyTrackerHideSleep"){
            if (hideSleep != null) return hideSleep;
            if (getSharedPreferences().contains("BabyTrackerHideSleep")){
                hideSleep = getSharedPreferences().getBoolean("BabyTrackerHideSleep", false);
            } else {
                hideSleep = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideSleep", hideSleep);
                editor.apply();
            }
            return hideSleep;
        }
    }

    public void setHideSleep(boolean newVal){
        synchronized ("BabyTrackerHideSleep"){
            if ((hideSleep != null) && (hideSleep == newVal) && (getSharedPreferences().contains("BabyTrackerHideSleep"))) return;
            hideSleep = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHideSleep", hideSleep);
            editor.apply();
            resetMainImageRation();
        }
    }

    public boolean isHidePumping(){
        synchronized ("BabyTrackerHidePumping"){
            if (hidePumping != null) return hidePumping;
            if (getSharedPreferences().contains("BabyTrackerHidePumping")){
                hidePumping = getSharedPreferences().getBoolean("BabyTrackerHidePumping", false);
            } else {
                hidePumping = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHidePumping", hidePumping);
                editor.apply();
            }
            return hidePumping;
        }
    }

    public void setHidePumping(boolean newVal){
        synchronized ("BabyTrackerHidePumping"){
            if ((hidePumping != null) && (hidePumping == newVal) && (getSharedPreferences().contains("BabyTrackerHidePumping"))) return;
            hidePumping = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHidePumping", hidePumping);
            editor.apply();
            resetMainImageRation();
        }
    }

    public boolean isHideGrowth(){
        synchronized ("BabyTrackerHideGrowth"){
            if (hideGrowth != null) return hideGrowth;
            if (getSharedPreferences().contains("BabyTrackerHideGrowth")){
                hideGrowth = getSharedPreferences().getBoolean("BabyTrackerHideGrowth", false);
            } else {
                hideGrowth = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideGrowth", hideGrowth);
                editor.apply();
            }
            return hideGrowth;
        }
    }

    public void setHideGrowth(boolean newVal){
        synchronized ("BabyTrackerHideGrowth"){
            if ((hideGrowth != null) && (hideGrowth == newVal) && (getSharedPreferences().contains("BabyTrackerHideGrowth"))) return;
            hideGrowth = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHideGrowth", hideGrowth);
            editor.apply();
            resetMainImageRation();
        }
    }

    public boolean isHideMilestone(){
        synchronized ("BabyTrackerHideMilestone"){
            if (hideMilestone != null) return hideMilestone;
            if (getSharedPreferences().contains("BabyTrackerHideMilestone")){
                hideMilestone = getSharedPreferences().getBoolean("BabyTrackerHideMilestone", false);
            } else {
                hideMilestone = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideMilestone", hideMilestone);
                editor.apply();
            }
            return hideMilestone;
        }
    }

    public void setHideMilestone(boolean newVal){
        synchronized ("BabyTrackerHideMilestone"){
            if ((hideMilestone != null) && (hideMilestone == newVal) && (getSharedPreferences().contains("BabyTrackerHideMilestone"))) return;
            hideMilestone = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHideMilestone", hideMilestone);
            editor.apply();
            resetMainImageRation();
        }
    }

    public boolean isHideOthers(){
        synchronized ("BabyTrackerHideOthers"){
            if (hideOthers != null) return hideOthers;
            if (getSharedPreferences().contains("BabyTrackerHideOthers")){
                hideOthers = getSharedPreferences().getBoolean("BabyTrackerHideOthers", false);
            } else {
                hideOthers = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideOthers", hideOthers);
                editor.apply();
            }
            return hideOthers;
        }
    }

    public void setHideOthers(boolean newVal){
        synchronized ("BabyTrackerHideOthers"){
            if ((hideOthers != null) && (hideOthers == newVal) && (getSharedPreferences().contains("BabyTrackerHideOthers"))) return;
            hideOthers = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHideOthers", hideOthers);
            editor.apply();
            resetMainImageRation();
        }
    }

    public boolean isHideJoy(){
        synchronized ("BabyTrackerHideJoy"){
            if (hideJoy != null) return hideJoy;
            if (getSharedPreferences().contains("BabyTrackerHideJoy")){
                hideJoy = getSharedPreferences().getBoolean("BabyTrackerHideJoy", false);
            } else {
                hideJoy = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideJoy", hideJoy);
                editor.apply();
            }
            return hideJoy;
        }
    }

    public void setHideJoy(boolean newVal){
        synchronized ("BabyTrackerHideJoy"){
            if ((hideJoy != null) && (hideJoy == newVal) && (getSharedPreferences().contains("BabyTrackerHideJoy"))) return;
            hideJoy = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHideJoy", hideJoy);
            editor.apply();
            resetMainImageRation();
        }
    }

    public boolean isHideTemperature(){
        synchronized ("BabyTrackerHideTemperature"){
            if (hideTemperature != null) return hideTemperature;
            if (getSharedPreferences().contains("BabyTrackerHideTemperature")){
                hideTemperature = getSharedPreferences().getBoolean("BabyTrackerHideTemperature", false);
            } else {
                hideTemperature = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideTemperature", hideTemperature);
                editor.apply();
            }
            return hideTemperature;
        }
    }

    public void setHideTemperature(boolean newVal){
        synchronized ("BabyTrackerHideTemperature"){
            if ((hideTemperature != null) && (hideTemperature == newVal) && (getSharedPreferences().contains("BabyTrackerHideTemperature"))) return;
            hideTemperature = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHideTemperature", hideTemperature);
            editor.apply();
            resetMainImageRation();
        }
    }

    /**
     * Like the other hide options, this reads with the lock named after its own key, so reads of
     * different options don't block each other.
     */
    public boolean isHideMedicine(){
        synchronized ("BabyTrackerHideMedicine"){
            if (hideMedicine != null) return hideMedicine;
            if (getSharedPreferences().contains("BabyTrackerHideMedicine")){
                hideMedicine = getSharedPreferences().getBoolean("BabyTrackerHideMedicine", false);
            } else {
                hideMedicine = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideMedicine", hideMedicine);
                editor.apply();
            }
            return hideMedicine;
        }
    }

}
