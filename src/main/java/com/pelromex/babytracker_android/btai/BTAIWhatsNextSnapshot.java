package com.pelromex.babytracker_android.btai;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//
// BTAIWhatsNextSnapshot — the "What's Next" data published for the home-screen
// widget. Snapshots are stored as one JSON blob in an app-private
// SharedPreferences file, and every BTAIWhatsNextWidgetProvider is poked after
// each write so it re-renders from the blob.
//

public final class BTAIWhatsNextSnapshot {

    public static final String STATE_CONTENT = "content";
    public static final String STATE_NO_DATA = "noData";
    public static final String STATE_STALE_DATA = "staleData";
    public static final String STATE_NEEDS_MODELS = "needsModels";
    public static final String STATE_BABY_TOO_OLD = "babyTooOld";

    /** The baby this snapshot belongs to. */
    public String babyID;
    public String babyName;
    public String state;
    public double generatedAt;
    public boolean isAsleep;
    public Boolean asleepNoEstimate;

    public Double sleepStart;
    public Double predictedWake;
    public Double durationLow;
    public Double durationHigh;
    public Double wakeUp;
    public Double p25;
    public Double p50;
    public Double p75;

    public Double expectedSleepMinutes;

    public Double feed;
    public boolean feedStrong;
    public Boolean feedContextMissing;
    public Double diaper;
    public Boolean diaperContextMissing;

    public Boolean wakeRefreshedInWindow;

    public LastInfo lastSleepInfo;
    public LastInfo lastFeedInfo;
    public LastInfo lastDiaperInfo;

    public Double accessEndsAt;
    public Boolean previewEnded;
    public Boolean nursingNow;

    public Boolean hideFeedDiaper;

    public Boolean hiddenByUser;

    public Boolean staleLongSleep;
    public Boolean staleRunningSleep;

    public Double validUntil;

    public Integer babyAgeDays;
    public Integer napStartMinute;    // minutes-of-day, local tz
    public Integer napEndMinute;

    // ── Persistence ──

    public static final String PREFS = "btai_widget";
    private static final String KEY_STORE = "snapshot_store";

    private static final class Store {
        /**
         * Each entry is a string array whose layout is set by the writer; nothing in this class
         * reads it.
         */
        List<String[]> babies = new ArrayList<>();
        String currentBabyID;
        Map<String, BTAIWhatsNextSnapshot> snapshots = new HashMap<>();
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE = app-only file.
        return context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Store loadStore(Context context) {
        String json = prefs(context).getString(KEY_STORE, null);
        if (json == null) return null;
        try {
            return new Gson().fromJson(json, Store.class);
        } catch (Exception e) {
            // Any parse failure is treated as no store, so a publish after a corrupt read starts
            // from an empty store and drops the other babies' snapshots.
            return null; // corrupt blob -> treated as empty, next publish overwrites
        }
    }

    private static void saveStore(Context context, Store store) {
        SharedPreferences.Editor e = prefs(context).edit();
        // A reset removes the key instead of writing an empty store.
        if (store == null) e.remove(KEY_STORE);
        else e.putString(KEY_STORE, new Gson().toJson(store));
        // apply() writes asynchronously; the widgets poked next read the in-memory preferences,
        // which are already updated.
        e.apply();
        // Wake every placed widget so it re-renders from the blob.
        BTAIWhatsNextWidgetProvider.pokeAll(context);
    }

    /**
     * Every publish makes this baby the current one and replaces only its own entry; other babies'
     * snapshots are kept.
     */
    public static void publish(Context context, BTAIWhatsNextSnapshot snap) {
        Store store = loadStore(context);
        if (store == null) store = new Store();
        store.currentBabyID = snap.babyID;
        store.snapshots.put(snap.babyID, snap);
        saveStore(context, store);
    }

    public static void clearAll(Context context) {
        saveStore(context, null); // null -> remove(KEY_STORE) inside saveStore
    }

    /** Loads the snapshot for {@code babyID}, or for the current baby when null. */
    public static BTAIWhatsNextSnapshot load(Context context, String babyID) {
        Store store = loadStore(context);
        if (store == null || store.snapshots == null) return null;
        // A null id falls back to the last published baby; an unknown id yields null.
        return store.snapshots.get(babyID != null ? babyID : store.currentBabyID);
    }

    // ── Predicates ──

    /** A missing state is treated as "content". */
    public String resolvedState() {
        return state != null ? state : STATE_CONTENT;
    }

    /**
     * Whether scheduledAt (epoch seconds) falls inside the persisted nap window
     * (minutes of day, local time). Without a window this is false.
     */
    public boolean isNapTime(Double scheduledAt) {
        if (scheduledAt == null || napStartMinute == null || napEndMinute == null) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        // Epoch seconds are converted to milliseconds and read in the device's default time zone.
        cal.setTimeInMillis((long) (scheduledAt * 1000.0));
        int min = cal.get(Calendar.HOUR_OF_DAY) * 60
                + cal.get(Calendar.MINUTE);
        // The end minute is exclusive, and a window that crosses midnight (start after end) never
        // matches.
        return min >= napStartMinute && min < napEndMinute;
    }

    public boolean useNapWording(Double scheduledAt) {
        // Nap wording only from 90 days of age and inside the nap window.
        return babyAgeDays != null && babyAgeDays >= 90 && isNapTime(scheduledAt);
    }

    /** Headline time: the predicted wake while asleep, the p50 onset while awake. */
    public Double headlineTarget() {
        // Either value may be null, for example when asleep without an estimate.
        return isAsleep ? predictedWake : p50;
    }

    public static final class LastInfo {
        public Double at;
        public String detail;
        public Double sleepingSince;
        public String timeSuffix;
        public String timeText;
    }
}
