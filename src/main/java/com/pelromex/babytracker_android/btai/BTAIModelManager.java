package com.pelromex.babytracker_android.btai;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Loads and serves the AI models, cached per age bucket. At most one bucket's models are kept in memory; loading a model of
 * another bucket evicts the others. Loads are coalesced (a target loading on another thread is awaited, not loaded twice).
 */
public final class BTAIModelManager {
    static final XLogger log = XLoggerFactory.getXLogger(BTAIModelManager.class);
    /** Locates the installed model pack directory of an age bucket, or null if none is installed. */
    public interface PackLocator {
        @WorkerThread @Nullable File installedPackDirectory(@NonNull BTAIAgeBucket ab);
    }

    public static final class ModelException extends Exception {
        public ModelException(@NonNull String message) { super(message); }

        public ModelException(@NonNull String message, @NonNull Throwable cause) { super(message, cause); }
    }

    // region Types

    public static final class DiaperTypePrediction {
        public final int topClass;
        public final Map<Integer, Double> probabilities;

        DiaperTypePrediction(int tc, Map<Integer, Double> p) { topClass = tc; this.probabilities = p; }
    }

    // endregion

    /** Test hook: tests set this to a directory of per-bucket model folders. */
    @VisibleForTesting
    static volatile String modelsDirectoryOverride;
    private static volatile BTAIModelManager shared;

    /** Prewarm order: sleep duration and onset, the next-feed targets, the diaper interval, then the diaper classifier. */
    private static final BTAITarget[] PREWARM_ORDER = {
            BTAITarget.SLEEP_DURATION, BTAITarget.SLEEP_DURATION_P25, BTAITarget.SLEEP_DURATION_P75, BTAITarget.SLEEP_ONSET,
            BTAITarget.SLEEP_ONSET_P25, BTAITarget.SLEEP_ONSET_P75, BTAITarget.NEXT_FEED_WAKE, BTAITarget.NEXT_FEED_WAKE_P25,
            BTAITarget.NEXT_FEED_WAKE_P75, BTAITarget.NEXT_FEED_FEED, BTAITarget.NEXT_FEED_FEED_P25, BTAITarget.NEXT_FEED_FEED_P75,
            BTAITarget.NEXT_FEED_DIAPER, BTAITarget.NEXT_FEED_DIAPER_P25, BTAITarget.NEXT_FEED_DIAPER_P75, BTAITarget.DIAPER_INTERVAL,
            BTAITarget.DIAPER_TYPE };

    private static final int MAX_CACHED_BUCKETS = 1;
    private final Object lock = new Object();
    private final Map<BTAIAgeBucket, EnumMap<BTAITarget, BTAIModel>> buckets = new EnumMap<>(BTAIAgeBucket.class);
    private final Set<BTAIAgeBucket> prewarmedBuckets = EnumSet.noneOf(BTAIAgeBucket.class);
    /** In-flight loads keyed "bucket/target": a second caller awaits the first load instead of parsing the same file again. */
    private final Map<String, CompletableFuture<BTAIModel>> inFlight = new HashMap<>();
    private final PackLocator locator;
    private final Executor prewarmExecutor;
    private int loadFailureCount;

    /** Clears the counter of model load failures. */
    public void resetLoadFailureCount() { synchronized (lock) { loadFailureCount = 0; } }

    /** The failure count since the last reset or take, then clears it. */
    public int takeLoadFailureCount() { synchronized (lock) { int n = loadFailureCount; loadFailureCount = 0; return n; } }

    /** Creates the shared instance; call once before {@link #getShared()}. */
    public static void initialize(@NonNull PackLocator locator) {
        // prewarm workers: one fewer than the cores, between 2 and 4 daemon threads
        int nThreads = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors() - 1));

        shared = new BTAIModelManager(locator, Executors.newFixedThreadPool(nThreads, r -> {
            Thread t = new Thread(r, "btai-prewarm");
            t.setDaemon(true);
            return t;
        }));
    }

    @NonNull
    public static BTAIModelManager getShared() {
        BTAIModelManager s = shared;
        if (s == null) { throw new IllegalStateException("BTAIModelManager.initialize() not called"); }
        return s;
    }

    BTAIModelManager(@NonNull PackLocator locator, @NonNull Executor prewarmExecutor) {
        this.locator = locator;
        this.prewarmExecutor = prewarmExecutor;
    }

    /** Checks that the bucket has a model source and schedules its models to load in the background. */
    @WorkerThread
    public void loadBucket(@NonNull BTAIAgeBucket ab) throws ModelException {
        log.entry("loadBucket");
        // With the test hook set, the pack locator is skipped entirely, so a bucket counts as
        // available even if its folder under the override is empty; missing files then surface per
        // target during prewarm.
        if (modelsDirectoryOverride == null && locator.installedPackDirectory(ab) == null) {
            log.error("btai models: no model source for bucket " + ab.folderName);
            throw new ModelException("no model source for bucket " + ab.folderName);
        }
        schedulePrewarm(ab);
    }

    /** Schedules a bucket's models to load in the background (no-op if already scheduled). */
    private void schedulePrewarm(@NonNull BTAIAgeBucket ab) {
        synchronized (lock) {
            // The mark is set before any task runs, so a second call while loads are still queued
            // schedules nothing. Eviction and unloadBucket clear it, which lets the bucket prewarm
            // again.
            if (!prewarmedBuckets.add(ab)) { return; }
        }
        final long startMs = System.currentTimeMillis();
        final AtomicInteger loaded = new AtomicInteger();
        final AtomicInteger failed = new AtomicInteger();
        // One task per target; the last task to finish, whichever thread it runs on, writes the
        // single summary log line.
        final AtomicInteger remaining = new AtomicInteger(PREWARM_ORDER.length);
        for (final BTAITarget target : PREWARM_ORDER) {
            prewarmExecutor.execute(() -> {
                // Prewarm passes countFailure=false, so its failures never touch loadFailureCount;
                // only the interactive calls below count.
                try { loadedModel(target, ab, false); loaded.incrementAndGet(); } catch (ModelException ignored) { failed.incrementAndGet(); }
                if (remaining.decrementAndGet() == 0) {
                    long ms = System.currentTimeMillis() - startMs;
                    if (failed.get() > 0) { log.warn("btai models: prewarm " + ab.folderName + ": " + loaded.get() + " loaded, " + failed.get() + " FAILED (" + ms + "ms)"); }
                    else { log.info("btai models: prewarm " + ab.folderName + ": all " + loaded.get() + " loaded in " + ms + "ms"); }
                }
            });
        }
    }

    /** Drops the bucket's resident models and forgets its prewarm mark. */
    public void unloadBucket(@NonNull BTAIAgeBucket ab) {
        log.info("btai models: bucket " + ab.folderName + " unloaded");
        // A load already in flight for this bucket is not cancelled and will put its model back
        // into the cache when it completes.
        synchronized (lock) { buckets.remove(ab); prewarmedBuckets.remove(ab); } }

    public double predict(@NonNull BTAITarget target, @NonNull BTAIAgeBucket ab, @NonNull Map<String, Double> features) throws ModelException {
        BTAIModel model = loadedModel(target, ab, true);
        // Objective 0 is the only kind accepted for regression; the diaper classifier (objective
        // 1) is rejected here.
        if (model.objective != BTAIModel.OBJECTIVE_REGRESSION) { throw new ModelException(target.fileName + " is not a regression model"); }
        return model.predict(model.buildFeatureVector(features));
    }

    /** Diaper-type classifier: label probabilities + top class in one pass (winner ties pick the first listed class, like argmax). */
    @NonNull
    public DiaperTypePrediction predictDiaperType(@NonNull BTAIAgeBucket ab, @NonNull Map<String, Double> features) throws ModelException {
        log.entry("predictDiaperType");

        BTAIModel model = loadedModel(BTAITarget.DIAPER_TYPE, ab, true);
        if (model.objective != BTAIModel.OBJECTIVE_MULTICLASS) { throw new ModelException("diaper_type is not a classifier"); }

        double[] probParams = model.predictProbabilities(model.buildFeatureVector(features));

        Map<Integer, Double> probabilities = new HashMap<>();
        // Strict greater-than keeps the earliest index on ties, so equal probabilities resolve to
        // the first class label. An empty probability array would make the classLabels[0] lookup
        // below throw.
        int topIndex = 0;
        for (int i = 0; i < probParams.length; i++) {
            probabilities.put(model.classLabels[i], probParams[i]);
            if (probParams[i] > probParams[topIndex]) { topIndex = i; }
        }
        return new DiaperTypePrediction(model.classLabels[topIndex], probabilities);
    }

    public String[] featureNames(@NonNull BTAITarget target, @NonNull BTAIAgeBucket ab) throws ModelException {
        BTAIModel model = loadedModel(target, ab, true);
        // A copy is returned so callers cannot change the cached model's feature order.
        String[] copy = new String[model.featureNames.length];
        System.arraycopy(model.featureNames, 0, copy, 0, copy.length);
        return copy;
    }

    // region Non-Interface methods

    /** Opens a `.btn` node table, converting a `.btm` file to one first. */
    @WorkerThread
    @NonNull
    private static BTAIModel openNodeTable(@NonNull File file, @NonNull BTAITarget target, @NonNull BTAIAgeBucket ab, @NonNull String key) throws IOException {
        long t0 = System.currentTimeMillis();
        // A .btm is converted once into a .btn beside it; later loads find the .btn directly in
        // modelFile.
        if (!file.getName().endsWith(".btn")) {
            File nodeFile = new File(file.getParentFile(), target.fileName + ".btn");
            File tmp = new File(file.getParentFile(), target.fileName + ".btn.tmp");
            try {
                BTAIModel.convert(file, tmp, target.fileName, ab.folderName);
                // Writing to a temp file and renaming means a crash mid-conversion never leaves a
                // partial .btn that would be picked up on the next load. The finally block removes
                // the temp file whether or not the rename succeeded.
                if (!tmp.renameTo(nodeFile)) { throw new IOException("cannot rename " + tmp.getName()); }
            } finally {
                tmp.delete();
            }
            // A leftover .btm is harmless, since modelFile prefers the .btn when both exist.
            if (!file.delete()) { log.warn("btai models: " + key + " converted but .btm not removed"); }
            log.info("btai models: " + key + " converted to node table in " + (System.currentTimeMillis() - t0) + "ms bytes=" + nodeFile.length());
            t0 = System.currentTimeMillis();
            file = nodeFile;
        }
        BTAIModel model = BTAIModel.open(file, target.fileName, ab.folderName);
        log.info("btai models: " + key + " mapped in " + (System.currentTimeMillis() - t0) + "ms bytes=" + file.length());
        return model;
    }

    @WorkerThread
    private File modelFile(@NonNull BTAITarget target, @NonNull BTAIAgeBucket ab) throws ModelException {
        String locatorDirectory = modelsDirectoryOverride;
        File packDir = (locatorDirectory != null) ? new File(locatorDirectory, ab.folderName) : locator.installedPackDirectory(ab);
        if (packDir == null) {
            // no source at all; not counted as a load failure
            log.error("btai models: " + target.fileName + ".btm NOT FOUND for bucket " + ab.folderName);
            throw new ModelException(target.fileName + ".btm not found for bucket " + ab.folderName);
        }
        // The .btn shortcut is skipped under the test hook, because that path always parses the
        // raw .btm instead of mapping a node table.
        if (locatorDirectory == null) {
            File btn = new File(packDir, target.fileName + ".btn");
            if (btn.isFile()) { return btn; }
        }
        File btm = new File(packDir, target.fileName + ".btm");
        if (!btm.isFile()) {
            log.error("btai models: " + target.fileName + ".btm NOT FOUND for bucket " + ab.folderName);
            throw new ModelException(target.fileName + ".btm not found for bucket " + ab.folderName);
        }
        return btm;
    }

    @WorkerThread
    @NonNull
    private BTAIModel loadedModel(@NonNull BTAITarget target, @NonNull BTAIAgeBucket ab, boolean countFailure) throws ModelException {
        String key = ab.folderName + "/" + target.fileName;
        CompletableFuture<BTAIModel> future;
        boolean loader = false;

        // Check residency and claim an in-flight future under the lock, so a target loading on the prewarm executor is awaited (not double-loaded) and a resident model never re-parses
        synchronized (lock) {
            EnumMap<BTAITarget, BTAIModel> bucketModels = buckets.get(ab);
            if (bucketModels != null) {
                BTAIModel resident = bucketModels.get(target);
                if (resident != null) { return resident; }
            }
            // The key is "bucket/target", so the same target loading for two different buckets
            // runs as two separate loads.
            future = inFlight.get(key);
            if (future == null) {
                future = new CompletableFuture<>();
                inFlight.put(key, future);
                loader = true;
            }
        }
        if (loader) {
            File modelFile;
            try {
                modelFile = modelFile(target, ab);
            } catch (ModelException e) {
                // The in-flight entry is removed before the future fails, so the next caller
                // starts a fresh attempt rather than picking up this failure.
                synchronized (lock) { inFlight.remove(key); }
                future.completeExceptionally(e);
                throw e;
            }
            try {
                long t0 = System.currentTimeMillis();
                BTAIModel model;
                if (modelsDirectoryOverride != null) {
                    byte[] raw = BTAIModel.readAllBytes(modelFile);
                    model = BTAIModel.parse(raw, target.fileName, ab.folderName);
                    log.info("btai models: " + key + " parsed (test hook) in " + (System.currentTimeMillis() - t0) + "ms bytes=" + raw.length);
                } else { model = openNodeTable(modelFile, target, ab, key); }
                synchronized (lock) {
                    // keep at most MAX_CACHED_BUCKETS: evict every other bucket wholesale
                    if (!buckets.containsKey(ab) && buckets.size() >= MAX_CACHED_BUCKETS) {
                        for (BTAIAgeBucket other : EnumSet.copyOf(buckets.keySet())) {
                            if (other != ab) {
                                log.info("btai models: evicting bucket " + other.folderName + " (cache cap " + MAX_CACHED_BUCKETS + ")");
                                buckets.remove(other);
                                prewarmedBuckets.remove(other);
                            }
                        }
                    }
                    buckets.computeIfAbsent(ab, k -> new EnumMap<>(BTAITarget.class)).put(target, model);
                    inFlight.remove(key);
                }
                log.info("btai models: " + key + " loaded");
                // The future completes only after the model is in the cache, so a waiter that
                // wakes up and calls again finds it resident.
                future.complete(model);
                return model;
            } catch (Exception e) {
                synchronized (lock) {
                    inFlight.remove(key);
                    // Only load or parse failures land here; a missing file threw earlier and is
                    // never counted.
                    if (countFailure) { loadFailureCount++; }
                }

                log.error("btai models: " + key + " FAILED to load: " + e);
                future.completeExceptionally(e);
                throw new ModelException(key + " failed to load", e);
            }
        } else {
            try {
                return future.join();
            } catch (CompletionException e) {
                synchronized (lock) {
                    // waiters of a failed load: a missing model file (ModelException) is not counted as a failure
                    if (countFailure && !(e.getCause() instanceof ModelException)) { loadFailureCount++; }
                }

                throw new ModelException(key + " failed to load", e.getCause() != null ? e.getCause() : e);
            }
        }
    }

    // endregion
}
