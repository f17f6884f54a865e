package com.pelromex.babytracker_android.btai;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Client-side decision engine for the Group Plus subscription. It reads only the {@code Entitled},
 * {@code ExpiresAt} and {@code Subscriptions} fields of a report. Clock and storage are injected, so
 * every transition can run without Android or the network.
 *
 * <p>The client keeps its state in one persisted JSON blob: the last successful report (entitlement
 * plus the per-subscription BoundToThisGroup flags), the subscription tokens it owns, the
 * recently-bound tokens (with missing-token bookkeeping), and the tokens still waiting for a bind.
 */
public final class BTAIGroupPlus {

    /**
     * Sent as the Store value of every bind and pull entry; the server-side store name for Play
     * purchases.
     */
    public static final String STORE_GOOGLE = "google";

    // ----- schedule constants -----
    public static final long MISSING_TOKEN_TTL_MS = 7L * 24 * 60 * 60 * 1000;
    /**
     * A missing token is pruned once this many reports name it, whichever comes first against the
     * TTL.
     */
    public static final int MISSING_TOKEN_REPORTS = 3;
    /**
     * Added past the deadline before isEntitled turns false, so a pull finishing right at the
     * deadline does not flicker gating.
     */
    public static final long DEADLINE_GRACE_MS = 30_000;
    public static final long PERIODIC_THROTTLE_MS = 60L * 60 * 1000;
    /**
     * Applies to every attempt, forced or not, so a caller looping on shouldPull(true) still waits
     * 10s between tries.
     */
    public static final long IMMEDIATE_SPACING_MS = 10_000;
    /**
     * The pull body is cut to this many entries; owned tokens are filled first, so
     * bound-but-not-owned ones drop off first.
     */
    public static final int MAX_SUBSCRIPTIONS_PER_PULL = 10;

    /** The lease length after a successful entitled pull: 7 days. */
    public static final long READER_LEASE_MS = 7L * 24 * 60 * 60 * 1000;

    /** Server report container. */
    public static final class Report {
        public final boolean entitled;
        /**
         * Seconds, not milliseconds: deadlineMs multiplies by 1000 before comparing with the
         * clock.
         */
        public final long expiresAtSec; // unix seconds, 0 if absent
        public final List<Subscription> subscriptions;

        Report(boolean entitled, long expiresAtSec, List<Subscription> subscriptions) {
            this.entitled = entitled;
            this.expiresAtSec = expiresAtSec;
            this.subscriptions = subscriptions;
        }
    }

    /** One subscription row in a report (and a pull-body entry we send back). */
    public static final class Subscription {
        public final String id;
        public final boolean held; // sent as "Held" in pull bodies
        public final boolean boundToThisGroup; // parsed from "BoundToThisGroup" in reports

        Subscription(String id, boolean held, boolean boundToThisGroup) {
            this.id = id;
            this.held = held;
            this.boundToThisGroup = boundToThisGroup;
        }
    }

    /** Injectable clock so time-based scenarios run in plain JVM tests. */
    public interface Clock {
        long nowMs();
    }

    /** Injectable durable state: string values under string keys. */
    public interface Storage {
        String get(String key);

        void put(String key, String value);
    }

    public static final String STORAGE_KEY = "group_plus_state";

    private final Storage storage;
    private final Clock clock;

    // Persisted state (see class doc).
    private boolean hasReport; // a successful pull has landed at least once
    private boolean entitled; // report eligibility (even before the deadline check)
    private long expiresAtSec; // report ExpiresAt; 0 if absent
    private long pulledAtMs; // client time of the last successful pull
    private final List<Subscription> reportSubscriptions = new ArrayList<>(); // last report, for the paywall

    private final Set<String> owned = new LinkedHashSet<>();
    private final List<BoundToken> bound = new ArrayList<>();
    private final Set<String> pending = new LinkedHashSet<>(); // tokens to bind next sync

    // Throttle state (in-memory only, not persisted).
    private long lastAttemptMs;

    private static final class BoundToken {
        String id;
        /**
         * A zero here is the "owned" marker, so a real missing time of exactly 0 would be read as
         * owned.
         */
        long missingSinceMs; // when the token stopped being owned; 0 = owned
        /**
         * Reset to 0 whenever the missing clock starts or the token is owned again; only
         * applyReport raises it.
         */
        int missingReports; // reports naming it since that moment
    }

    public BTAIGroupPlus(Storage storage, Clock clock) {
        this.storage = storage;
        this.clock = clock;
        load();
    }

    // ----- report decode -----

    /** Parse a report body. Unknown fields are ignored. */
    public static Report parseReport(String body) {
        JsonObject o = JsonParser.parseString(body).getAsJsonObject();
        // A missing or null Entitled reads as false; a non-boolean value throws from Gson.
        boolean entitled = o.has("Entitled") && !o.get("Entitled").isJsonNull() && o.get("Entitled").getAsBoolean();
        // Absent ExpiresAt gives 0, which deadlineMs treats as "no cap", not as an expired time.
        long expiresAtSec = o.has("ExpiresAt") && !o.get("ExpiresAt").isJsonNull() ? o.get("ExpiresAt").getAsLong() : 0;
        List<Subscription> subs = new ArrayList<>();
        if (o.has("Subscriptions") && o.get("Subscriptions").isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray("Subscriptions")) {
                if (!e.isJsonObject())
                    continue;
                JsonObject s = e.getAsJsonObject();
                // Rows without an id are skipped so later id comparisons never meet a null.
                if (!s.has("SubscriptionID") || s.get("SubscriptionID").isJsonNull())
                    continue;
                boolean here = s.has("BoundToThisGroup") && !s.get("BoundToThisGroup").isJsonNull()
                        && s.get("BoundToThisGroup").getAsBoolean();
                // Every reported row is marked held; held only matters for what we send, not for
                // reports.
                subs.add(new Subscription(s.get("SubscriptionID").getAsString(), true, here));
            }
        }
        return new Report(entitled, expiresAtSec, subs);
    }

    // ----- report application -----

    /** Apply a successful pull/bind report. Returns true when entitlement flipped (caller refreshes gating). */
    public synchronized boolean applyReport(Report r) {
        long now = clock.nowMs();
        // Taken before the fields change so the return value compares old and new effective
        // entitlement, including the lease.
        boolean wasEntitled = isEntitled();
        hasReport = true;
        entitled = r.entitled;
        expiresAtSec = r.expiresAtSec;
        pulledAtMs = now;
        reportSubscriptions.clear();
        reportSubscriptions.addAll(r.subscriptions);

        // A bound token that is no longer owned gets a strike for each report that still names it.
        for (BoundToken bt : bound) {
            // Only tokens on the missing clock count; a token owned again since the last
            // setOwnedTokens is skipped even if missingSinceMs is stale.
            if (bt.missingSinceMs == 0 || owned.contains(bt.id))
                continue;
            for (Subscription s : r.subscriptions) {
                if (s.id.equals(bt.id)) {
                    bt.missingReports++;
                    break;
                }
            }
        }
        // Runs after the strikes so a token reaching its third report is dropped within this same
        // call.
        pruneMissing(now);
        save();
        return wasEntitled != isEntitled();
    }

    /**
     * The client-side entitlement deadline: {@code pulledAt + READER_LEASE_MS}, capped at
     * {@code ExpiresAt} when present. 0 when there is no report or the report was not entitled.
     */
    public synchronized long deadlineMs() {
        if (!hasReport || !entitled)
            return 0;
        long leaseMs = pulledAtMs + READER_LEASE_MS;
        if (expiresAtSec > 0)
            return Math.min(leaseMs, expiresAtSec * 1000L); // take the earliest: never outlive ExpiresAt
        return leaseMs;
    }

    /** True when the last entitled report is still inside its lease (plus grace). */
    public synchronized boolean isEntitled() {
        long d = deadlineMs();
        // A deadline of 0 means no entitled report, so grace never applies to it.
        return d > 0 && clock.nowMs() < d + DEADLINE_GRACE_MS;
    }

    public synchronized boolean hasReport() {
        return hasReport;
    }

    /**
     * True when an owned subscription in the last report is bound to this group, false when owned ones
     * appear but none is, null when unknown.
     */
    public synchronized Boolean ownSubscriptionBoundHere() {
        // Null means unknown; callers must tell it apart from false.
        if (!hasReport || owned.isEmpty())
            return null;
        Boolean answer = null;
        for (Subscription s : reportSubscriptions) {
            if (owned.contains(s.id)) {
                if (s.boundToThisGroup)
                    return true;
                // Keep scanning: a later owned row may still be bound here, which wins.
                answer = false;
            }
        }
        return answer;
    }

    /** Forget the report and the throttle; tokens are kept. */
    public synchronized void clear() {
        hasReport = false;
        entitled = false;
        expiresAtSec = 0;
        pulledAtMs = 0;
        reportSubscriptions.clear();
        // Also lifts the 10s spacing so the next shouldPull can run at once.
        lastAttemptMs = 0;
        save();
    }

    // ----- attempt triggers -----

    /**
     * Never within 10s of the last attempt. Otherwise true when {@code force} is set, when there is a
     * pending bind, when no pull has succeeded yet, or when the last successful pull is an hour old.
     */
    public synchronized boolean shouldPull(boolean force) {
        long now = clock.nowMs();
        // lastAttemptMs of 0 means no attempt since start or clear, so the spacing check is
        // skipped.
        if (lastAttemptMs > 0 && now - lastAttemptMs < IMMEDIATE_SPACING_MS)
            return false;
        if (force)
            return true;
        if (!pending.isEmpty())
            return true;
        // pulledAtMs of 0 means no successful pull yet, which forces a pull.
        return pulledAtMs == 0 || now - pulledAtMs >= PERIODIC_THROTTLE_MS;
    }

    public synchronized void markPullAttempt() {
        lastAttemptMs = clock.nowMs();
    }

    /** The next pull is no longer held back by the attempt spacing. */
    public synchronized void clearThrottle() {
        lastAttemptMs = 0;
    }

    // ----- tokens -----

    /** Replace the full owned-token set. Returns true when binds are pending. */
    public synchronized boolean setOwnedTokens(Collection<String> ids) {
        long now = clock.nowMs();
        owned.clear();
        for (String id : ids) {
            // Null and empty ids are dropped so they never reach pending or a pull body.
            if (id != null && !id.isEmpty())
                owned.add(id);
        }
        for (String id : owned) {
            // Already-bound tokens are not re-queued; pending is a set, so repeats add nothing.
            if (!isBound(id))
                pending.add(id);
        }
        for (BoundToken bt : bound) {
            if (owned.contains(bt.id)) {
                bt.missingSinceMs = 0; // owned again
                bt.missingReports = 0;
            } else if (bt.missingSinceMs == 0) {
                // Starts only on the first report of absence; later calls keep the original time
                // so the 7-day TTL is not reset.
                bt.missingSinceMs = now; // no longer owned — start the missing clock
                bt.missingReports = 0;
            }
        }
        save();
        return !pending.isEmpty();
    }

    /** A purchased token: own it and queue a bind (unless already bound). Returns true when binds are pending. */
    public synchronized boolean tokenPurchased(String id) {
        if (id == null || id.isEmpty())
            return !pending.isEmpty();
        owned.add(id);
        for (BoundToken bt : bound) {
            if (bt.id.equals(id)) {
                bt.missingSinceMs = 0; // owned again
                bt.missingReports = 0;
            }
        }
        if (!isBound(id))
            pending.add(id);
        save();
        return !pending.isEmpty();
    }

    /** Queue every owned token for bind. */
    public synchronized void markAllOwnedPending() {
        pending.addAll(owned);
        save();
    }

    /** Tokens waiting for a bind. */
    public synchronized List<String> pendingBindTokens() {
        return new ArrayList<>(pending);
    }

    public synchronized boolean hasPendingBinds() {
        return !pending.isEmpty();
    }

    /** A bind succeeded: the token joins the bound set and leaves the pending set. */
    public synchronized void bindSucceeded(String id) {
        pending.remove(id);
        // Added at most once, so bound holds no duplicate ids.
        if (!isBound(id)) {
            BoundToken bt = new BoundToken();
            bt.id = id;
            bound.add(bt);
        }
        for (BoundToken bt : bound) {
            if (bt.id.equals(id)) {
                bt.missingSinceMs = 0;
                bt.missingReports = 0;
            }
        }
        save();
    }

    /** A bind was rejected: drop it from the pending set, keep it owned. */
    public synchronized void bindRejected(String id) {
        // Unlike bindSucceeded the token is not added to bound, so the next setOwnedTokens queues
        // it again while owned.
        pending.remove(id);
        save();
    }

    // ----- what to send -----

    /**
     * The pull body entries: owned tokens first (held), then bound tokens not owned (not held), at most
     * {@link #MAX_SUBSCRIPTIONS_PER_PULL}. Pending-only tokens are not sent.
     */
    public synchronized List<Subscription> subscriptionsForPull() {
        // A pull can come long after the last report, so the TTL is checked here too rather than
        // only in applyReport.
        pruneMissing(clock.nowMs()); // drop missing tokens whose TTL lapsed since the last report
        List<Subscription> out = new ArrayList<>();
        for (String id : owned) {
            if (out.size() >= MAX_SUBSCRIPTIONS_PER_PULL)
                break;
            out.add(new Subscription(id, true, false));
        }
        for (BoundToken bt : bound) {
            if (out.size() >= MAX_SUBSCRIPTIONS_PER_PULL)
                break;
            if (!owned.contains(bt.id))
                out.add(new Subscription(bt.id, false, false));
        }
        return out;
    }

    /** Owned subscription ids. */
    public synchronized List<String> ownedTokens() {
        return new ArrayList<>(owned);
    }

    private boolean isBound(String id) {
        for (BoundToken bt : bound) {
            if (bt.id.equals(id))
                return true;
        }
        return false;
    }

    /** Bound-set pruning: a missing token is dropped after the 7-day TTL or after 3 reports. */
    private void pruneMissing(long nowMs) {
        boolean dirty = false;
        for (int i = bound.size() - 1; i >= 0; i--) {
            BoundToken bt = bound.get(i);
            // Either limit drops the token: more than 7 days missing, or 3 reports naming it.
            if (bt.missingSinceMs > 0 && (nowMs - bt.missingSinceMs > MISSING_TOKEN_TTL_MS
                    || bt.missingReports >= MISSING_TOKEN_REPORTS)) {
                bound.remove(i);
                dirty = true;
            }
        }
        // Saves only on change, since callers like subscriptionsForPull may not save otherwise.
        if (dirty)
            save();
    }

    // ----- body builders -----

    /** Bind POST body. */
    public static String bindBody(String proof) {
        JsonObject o = new JsonObject();
        o.addProperty("Store", STORE_GOOGLE);
        o.addProperty("Proof", proof);
        return o.toString();
    }

    /** Pull POST body. */
    public static String pullBody(List<Subscription> subscriptions) {
        JsonArray arr = new JsonArray();
        for (Subscription s : subscriptions) {
            JsonObject sub = new JsonObject();
            sub.addProperty("Store", STORE_GOOGLE);
            sub.addProperty("SubscriptionID", s.id);
            sub.addProperty("Held", s.held);
            arr.add(sub);
        }
        JsonObject o = new JsonObject();
        o.add("Subscriptions", arr);
        return o.toString();
    }

    // ----- persistence (one JSON blob) -----

    private void save() {
        JsonObject o = new JsonObject();
        o.addProperty("hasReport", hasReport);
        o.addProperty("entitled", entitled);
        o.addProperty("expiresAt", expiresAtSec);
        o.addProperty("pulledAt", pulledAtMs);
        JsonArray subs = new JsonArray();
        for (Subscription s : reportSubscriptions) {
            JsonObject so = new JsonObject();
            so.addProperty("id", s.id);
            so.addProperty("here", s.boundToThisGroup);
            subs.add(so);
        }
        o.add("subs", subs);
        JsonArray own = new JsonArray();
        for (String id : owned)
            own.add(id);
        o.add("owned", own);
        JsonArray bo = new JsonArray();
        for (BoundToken bt : bound) {
            JsonObject bto = new JsonObject();
            bto.addProperty("id", bt.id);
            bto.addProperty("missingSince", bt.missingSinceMs);
            bto.addProperty("missingReports", bt.missingReports);
            bo.add(bto);
        }
        o.add("bound", bo);
        JsonArray pe = new JsonArray();
        for (String id : pending)
            pe.add(id);
        o.add("pending", pe);
        // The whole state is rewritten on every change; there are no partial updates.
        storage.put(STORAGE_KEY, o.toString());
    }

    private void load() {
        String blob = storage.get(STORAGE_KEY);
        if (blob == null || blob.isEmpty())
            return;
        try {
            JsonObject o = JsonParser.parseString(blob).getAsJsonObject();
            hasReport = bool(o, "hasReport");
            entitled = bool(o, "entitled");
            expiresAtSec = num(o, "expiresAt");
            pulledAtMs = num(o, "pulledAt");
            if (o.has("subs")) {
                for (JsonElement e : o.getAsJsonArray("subs")) {
                    JsonObject so = e.getAsJsonObject();
                    reportSubscriptions.add(new Subscription(so.get("id").getAsString(), true, bool(so, "here")));
                }
            }
            if (o.has("owned")) {
                for (JsonElement e : o.getAsJsonArray("owned"))
                    owned.add(e.getAsString());
            }
            if (o.has("bound")) {
                for (JsonElement e : o.getAsJsonArray("bound")) {
                    JsonObject bto = e.getAsJsonObject();
                    BoundToken bt = new BoundToken();
                    bt.id = bto.get("id").getAsString();
                    bt.missingSinceMs = num(bto, "missingSince");
                    bt.missingReports = (int) num(bto, "missingReports");
                    bound.add(bt);
                }
            }
            if (o.has("pending")) {
                for (JsonElement e : o.getAsJsonArray("pending"))
                    pending.add(e.getAsString());
            }
        } catch (Exception e) {
            // Corrupt blob: start empty rather than crash.
            hasReport = false;
            entitled = false;
            expiresAtSec = 0;
            pulledAtMs = 0;
            reportSubscriptions.clear();
            owned.clear();
            bound.clear();
            pending.clear();
        }
    }

    private static boolean bool(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    private static long num(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : 0;
    }
}
