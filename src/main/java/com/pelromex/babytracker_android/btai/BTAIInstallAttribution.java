package com.pelromex.babytracker_android.btai;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;
import java.util.UUID;

/**
 * Install-attribution engine: reports an opaque install id, the app/OS versions and the Play install
 * referrer (or the reason it could not be read) once per install.
 *
 * State machine: the referrer is read once, retryable read failures are retried up to
 * {@link #REFERRER_RETRIES} attempts in total, then the body is posted (spaced) until the server
 * answers 200/201. A week after the first attempt the engine gives up. Storage and clock are
 * injected (reusing BTAIGroupPlus's interfaces); the Play-library glue lives in
 * {@link BTAIInstallReferrerReader}.
 */
public final class BTAIInstallAttribution {

    /** Give up one week after the first attempt. */
    public static final long GIVE_UP_MS = 7L * 24 * 60 * 60 * 1000;
    /** Spacing of re-posts (and of referrer re-reads after a failure). */
    public static final long POST_SPACING_MS = 30_000;
    /** Total referrer read attempts for retryable failures before the error is final. */
    public static final int REFERRER_RETRIES = 3;
    /** A referrer read unanswered for this long counts as a failed attempt (a hung read must not wedge the engine). */
    public static final long REFERRER_READ_TIMEOUT_MS = 30_000;

    static final String KEY_INSTALL_ID = "BTInstallID";
    static final String KEY_REPORTED = "BTInstallReported";
    static final String KEY_FIRST_ATTEMPT = "BTInstallFirstAttempt";
    static final String KEY_REFERRER = "BTInstallReferrer";
    static final String KEY_REFERRER_ERROR = "BTInstallReferrerError";
    static final String KEY_REFERRER_FAILURES = "BTInstallReferrerFailures";

    /** What the caller should do next. */
    public enum Next {
        /** Nothing to do now (reported, read in flight, or throttled). */
        NOTHING,
        /** Past the give-up window — marked as reported, stop. */
        GAVE_UP,
        /** The referrer is unresolved — read it from the Play Install Referrer service. */
        READ_REFERRER,
        /** The referrer is resolved — post the body. */
        POST,
    }

    private final BTAIGroupPlus.Storage storage;
    private final BTAIGroupPlus.Clock clock;
    private long lastPostMs; // in-memory POST throttle
    private long readingSinceMs; // non-zero while a referrer read is in flight (timeout detection)
    private long lastReferrerFailureMs; // spacing between referrer read retries

    public BTAIInstallAttribution(BTAIGroupPlus.Storage storage, BTAIGroupPlus.Clock clock) {
        this.storage = storage;
        this.clock = clock;
    }

    /** The install's opaque id — a random UUID generated once, lowercase. */
    public synchronized String installId() {
        String id = storage.get(KEY_INSTALL_ID);
        if (id == null || id.isEmpty()) {
            // Lowercase under Locale.US so the id's form does not depend on the device locale.
            id = UUID.randomUUID().toString().toLowerCase(java.util.Locale.US);
            storage.put(KEY_INSTALL_ID, id);
        }
        return id;
    }

    public synchronized boolean isReported() {
        // Set both on a 200/201 ack and on giving up, so both end the engine for good.
        return "1".equals(storage.get(KEY_REPORTED));
    }

    public synchronized boolean referrerResolved() {
        // Either a stored referrer or a final error counts; from then on only posting remains.
        return storage.get(KEY_REFERRER) != null || storage.get(KEY_REFERRER_ERROR) != null;
    }

    /** The engine's decision now (see {@link Next}). */
    public synchronized Next next() {
        if (isReported())
            return Next.NOTHING;
        long now = clock.nowMs();
        // The give-up window is anchored at the first attempt ever.
        long firstAttempt = parseLong(storage.get(KEY_FIRST_ATTEMPT));
        if (firstAttempt <= 0) {
            // The first call to next() starts the week-long give-up window, and the window
            // survives restarts.
            storage.put(KEY_FIRST_ATTEMPT, Long.toString(now));
        } else if (now - firstAttempt > GIVE_UP_MS) {
            storage.put(KEY_REPORTED, "1");
            return Next.GAVE_UP;
        }
        if (!referrerResolved()) {
            if (readingSinceMs > 0) {
                // A referrer read is in flight (or hung) — hung past the timeout counts as a failed attempt.
                if (now - readingSinceMs < REFERRER_READ_TIMEOUT_MS)
                    return Next.NOTHING;
                // Counted as a retryable failure; after the third total attempt the TIMEOUT error
                // becomes final.
                referrerFailed("TIMEOUT", true);
                if (!referrerResolved())
                    return Next.NOTHING; // spacing before the retry
            } else {
                if (lastReferrerFailureMs > 0 && now - lastReferrerFailureMs < POST_SPACING_MS)
                    return Next.NOTHING;
                // Marks the read as in flight; a second next() call returns NOTHING rather than
                // starting another read.
                readingSinceMs = now;
                return Next.READ_REFERRER;
            }
        }
        if (lastPostMs > 0 && now - lastPostMs < POST_SPACING_MS)
            return Next.NOTHING;
        return Next.POST;
    }

    /** A successful referrer read: store the values verbatim. */
    public synchronized void referrerRead(String referrer, long referrerClickTimestamp, long installBeginTimestamp, boolean googlePlayInstant) {
        // Cleared first so a late result after a timeout still stores, and the timeout clock
        // stops.
        readingSinceMs = 0;
        JsonObject o = new JsonObject();
        if (referrer == null) {
            // An explicit JSON null keeps the Referrer key in the stored object.
            o.add("Referrer", JsonNull.INSTANCE);
        } else {
            o.addProperty("Referrer", referrer);
        }
        o.addProperty("ReferrerClickAt", referrerClickTimestamp);
        o.addProperty("InstallBeginAt", installBeginTimestamp);
        o.addProperty("PlayInstant", googlePlayInstant);
        storage.put(KEY_REFERRER, o.toString());
    }

    /**
     * A failed read: a retryable failure gets {@link #REFERRER_RETRIES} attempts in total before the
     * error is stored; other failures store the error immediately ("UNKNOWN" when null).
     */
    public synchronized void referrerFailed(String errorCode, boolean retryable) {
        readingSinceMs = 0;
        // Ignores failures that arrive after a value or final error was stored, such as a late
        // callback after a timeout.
        if (referrerResolved())
            return;
        if (retryable) {
            // Persisted so the 3-attempt budget survives restarts; a bad stored count parses as 0.
            int failures = (int) parseLong(storage.get(KEY_REFERRER_FAILURES)) + 1;
            storage.put(KEY_REFERRER_FAILURES, Integer.toString(failures));
            // Example: the first and second failures only start 30s spacing; the third stores the
            // error.
            if (failures < REFERRER_RETRIES) {
                lastReferrerFailureMs = clock.nowMs();
                return;
            }
        }
        storage.put(KEY_REFERRER_ERROR, errorCode == null ? "UNKNOWN" : errorCode);
    }

    /** One POST attempt — starts the 30s re-post spacing. */
    public synchronized void markPostAttempt() {
        lastPostMs = clock.nowMs();
    }

    /** The post answered; only a 200 or 201 ends the series. Returns true on ack. */
    public boolean postAnswered(int responseCode) {
        synchronized (this) {
            // Any other code, including other 2xx codes, leaves the engine posting again after the
            // spacing.
            if (responseCode == 200 || responseCode == 201) {
                storage.put(KEY_REPORTED, "1");
                return true;
            }
            return false;
        }
    }

    /** The POST body: InstallReferrer and ReferrerError are written as null when absent (never omitted). */
    public synchronized String body(String appVersion, String osVersion, boolean freshInstall) {
        JsonObject o = new JsonObject();
        o.addProperty("InstallID", installId());
        o.addProperty("AppType", 0);
        o.addProperty("Platform", "android");
        o.addProperty("AppVersion", appVersion);
        o.addProperty("OSVersion", osVersion);
        o.addProperty("FreshInstall", freshInstall);
        String referrer = storage.get(KEY_REFERRER);
        String error = storage.get(KEY_REFERRER_ERROR);
        if (referrer != null) {
            // The stored referrer object is embedded as JSON, not as a string.
            o.add("InstallReferrer", JsonParser.parseString(referrer));
            o.add("ReferrerError", JsonNull.INSTANCE);
        } else {
            o.add("InstallReferrer", JsonNull.INSTANCE);
            if (error == null) {
                o.add("ReferrerError", JsonNull.INSTANCE);
            } else {
                o.addProperty("ReferrerError", error);
            }
        }
        // serializeNulls keeps the explicit null fields in the output.
        return new GsonBuilder().serializeNulls().create().toJson(o);
    }

    private static long parseLong(String s) {
        if (s == null)
            return 0;
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
