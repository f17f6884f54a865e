/*
 * Downloads an age bucket's model pack on demand and installs it in an app directory. A single
 * shared instance must be created with initialize before getShared, and the pack URL must be set
 * before any download can succeed. ensurePack checks the installed folder first. If the pack is
 * missing, it queues work on one worker thread, where install fetches the zip, unpacks it into a
 * staging folder and validates every target model. Only then does it rename the staging folder
 * over the bucket folder. Callers learn the outcome through callbackExecutor, and listeners are
 * told on the worker thread.
 */
package com.pelromex.babytracker_android.btai;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pelromex.babytracker_android.utility.URLUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Fetches an age bucket's model pack from the pack server and installs it under
 * {@code <dir>/btai_packs/<bucket folder>}, one {@code .btm} file per {@link BTAITarget}.
 *
 * A pack is a zip of the bucket's {@code <target>.btm} files, served at
 * {@code <pack URL>/<bucket folder>.zip}; the pack URL is a setting ({@link #setPackUrl}). A pack
 * is unpacked into a staging folder and every model is parsed before the pack replaces the
 * installed one, so a broken pack is refused and leaves the installed pack as it was.
 * Downloads run one at a time on a worker thread; results are reported on the callback executor.
 */
public final class BTAIModelDownloader {
    static final XLogger log = XLoggerFactory.getXLogger(BTAIModelDownloader.class);

    /** The outcome of a pack request: ok, or the error that stopped it. */
    public interface Completion {
        void done(boolean ok, @Nullable Exception error);
    }

    /** Told of each newly installed pack. */
    public interface PackInstalledListener {
        void packInstalled(@NonNull BTAIAgeBucket bucket);
    }

    private static final String PACKS_FOLDER = "btai_packs";
    /**
     * The staging folder and the temporary zip sit beside the bucket folders in packsDir. Their
     * names never equal a bucket's folderName, so cleanupStalePacks treats leftovers such as
     * "<folder>.staging" as stale and deletes them.
     */
    private static final String STAGING_SUFFIX = ".staging";
    private static final String DOWNLOAD_SUFFIX = ".zip.tmp";
    /**
     * Thirty seconds, applied separately to connecting and to each read, so a slow but steady
     * download has no overall limit.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * Calling initialize again replaces this instance; anyone holding the earlier instance keeps
     * using its own worker and folder.
     */
    private static volatile BTAIModelDownloader shared;
    private static volatile String packUrl;

    private final File packsDir;
    private final Executor callbackExecutor;
    /**
     * With one thread, downloads never run in parallel. A second request for the same bucket waits
     * behind the first and then finds the pack installed. The daemon flag keeps the thread from
     * holding the process open.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "btai-pack-download");
        t.setDaemon(true);
        return t;
    });
    private volatile PackInstalledListener onPackInstalled;
    private volatile Runnable preInstallHook;

    private BTAIModelDownloader(@NonNull File dir, @NonNull Executor callbackExecutor) {
        this.packsDir = new File(dir, PACKS_FOLDER);
        this.callbackExecutor = callbackExecutor;
    }

    /** Creates the shared instance over {@code dir}; callbacks run on {@code callbackExecutor}. */
    public static void initialize(@NonNull File dir, @NonNull Executor callbackExecutor) {
        shared = new BTAIModelDownloader(dir, callbackExecutor);
    }

    @NonNull
    public static BTAIModelDownloader getShared() {
        BTAIModelDownloader s = shared;
        // Fails fast with IllegalStateException when getShared is called before initialize.
        if (s == null) { throw new IllegalStateException("BTAIModelDownloader.initialize() not called"); }
        return s;
    }

    /** The pack server's base URL (setting); null or empty leaves downloads failing. */
    public static void setPackUrl(@Nullable String url) {
        packUrl = url;
    }

    public void setOnPackInstalled(@Nullable PackInstalledListener listener) { onPackInstalled = listener; }

    /** Runs on the worker thread right before a pack replaces the installed files. */
    public void setPreInstallHook(@Nullable Runnable hook) { preInstallHook = hook; }

    /** The bucket's pack folder when every target's model is installed there, else null. */
    @Nullable
    public File installedPackDirectory(@NonNull BTAIAgeBucket bucket) {
        File dir = new File(packsDir, bucket.folderName);
        return isComplete(dir) ? dir : null;
    }

    public boolean modelsReady(int ageDays) {
        return installedPackDirectory(BTAIAgeBucket.forAgeDays(ageDays)) != null;
    }

    /** Ensures the pack of the bucket for {@code ageDays}. */
    public void ensureModels(int ageDays, @NonNull Completion completion) {
        ensurePack(BTAIAgeBucket.forAgeDays(ageDays), completion);
    }

    /** Downloads and installs the bucket's pack unless it is already installed. */
    public void ensurePack(@NonNull BTAIAgeBucket bucket, @NonNull Completion completion) {
        log.entry("ensurePack");
        // This fast path runs on the caller's thread, yet the completion is still posted to
        // callbackExecutor, so callers never get it inline.
        if (installedPackDirectory(bucket) != null) {
            callbackExecutor.execute(() -> completion.done(true, null));
            return;
        }
        worker.execute(() -> {
            // A request queued behind another download of the same bucket finds it installed.
            if (installedPackDirectory(bucket) != null) {
                callbackExecutor.execute(() -> completion.done(true, null));
                return;
            }
            try {
                install(bucket);
                callbackExecutor.execute(() -> completion.done(true, null));
            } catch (Exception e) {
                log.error("btai packs: " + bucket.folderName + " FAILED: " + e);
                callbackExecutor.execute(() -> completion.done(false, e));
            }
        });
    }

    /** Removes what an interrupted download left behind and anything that is no complete pack. */
    public void cleanupStalePacks() {
        log.entry("cleanupStalePacks");
        File[] files = packsDir.listFiles();
        // listFiles returns null when packsDir does not exist yet, for example before the first
        // install, so there is nothing to clean.
        if (files == null) { return; }
        for (File f : files) {
            BTAIAgeBucket bucket = bucketOf(f.getName());
            // A folder named like a bucket survives only if it is complete, while temporary names
            // such as "<folder>.zip.tmp" have no bucket and are always removed.
            if (bucket == null || !isComplete(f)) {
                log.info("btai packs: removing stale " + f.getName());
                deleteRecursively(f);
            }
        }
    }

    @WorkerThread
    private void install(@NonNull BTAIAgeBucket bucket) throws IOException {
        String base = packUrl;
        // A blank setting counts as unset, so "   " fails the same way as null.
        if (base == null || base.trim().isEmpty()) { throw new IOException("no model pack URL set"); }
        if (!packsDir.isDirectory() && !packsDir.mkdirs()) { throw new IOException("cannot create " + packsDir); }
        File download = new File(packsDir, bucket.folderName + DOWNLOAD_SUFFIX);
        File staging = new File(packsDir, bucket.folderName + STAGING_SUFFIX);
        try {
            // Trailing slashes are stripped before joining, so a base of ".../packs//" still
            // yields ".../packs/<folder>.zip".
            fetch(new URL(base.replaceAll("/+$", "") + "/" + bucket.folderName + ".zip"), download);
            // Clears a staging folder left by an earlier failure. Without this, mkdirs would
            // return false on the existing folder and the unpack would be refused.
            deleteRecursively(staging);
            if (!staging.mkdirs() || !URLUtility.unzipFile(download, staging)) { throw new IOException("cannot unpack " + download); }
            // Every target must be there and parse as this bucket's model.
            for (BTAITarget target : BTAITarget.values()) {
                File model = new File(staging, target.fileName + ".btm");
                if (!model.isFile()) { throw new IOException("pack " + bucket.folderName + " lacks " + model.getName()); }
                // The parsed model is discarded; this call only serves as a check, and any
                // exception it throws aborts before the installed pack is touched.
                BTAIModel.parse(BTAIModel.readAllBytes(model), target.fileName, bucket.folderName);
            }
            Runnable hook = preInstallHook;
            // The hook runs only after every model has validated, and just before the old folder
            // is deleted.
            if (hook != null) { hook.run(); }
            File dest = new File(packsDir, bucket.folderName);
            // The old folder is removed first so that the rename has no existing target in its
            // way.
            deleteRecursively(dest);
            if (!staging.renameTo(dest)) { throw new IOException("cannot install " + dest); }
            log.info("btai packs: " + bucket.folderName + " installed");
        } finally {
            // Runs on both success and failure; after a successful rename the staging folder no
            // longer exists, so deleting it does nothing.
            download.delete();
            deleteRecursively(staging);
        }
        PackInstalledListener listener = onPackInstalled;
        // Reached only when no exception was thrown. The listener runs on the worker thread, not
        // on callbackExecutor, and before the completion is posted.
        if (listener != null) { listener.packInstalled(bucket); }
    }

    private static void fetch(URL url, File out) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            int code = conn.getResponseCode();
            // Any status other than 200, such as 404, throws before the output file is opened, so
            // nothing is written.
            if (code != HttpURLConnection.HTTP_OK) { throw new IOException("pack download HTTP " + code + " for " + url); }
            // A read failure midway leaves a partial file, which the finally block in install
            // deletes.
            try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) { os.write(buf, 0, n); }
            }
        } finally {
            conn.disconnect();
        }
    }

    /** A pack folder holds, for every target, its .btm or the .btn it was converted to. */
    private static boolean isComplete(File dir) {
        // Either extension satisfies a target, so a pack whose models were converted still counts
        // as installed.
        if (!dir.isDirectory()) { return false; }
        for (BTAITarget target : BTAITarget.values()) {
            if (!new File(dir, target.fileName + ".btm").isFile()
                    && !new File(dir, target.fileName + BTAIModel.NODE_TABLE_EXTENSION).isFile()) {
                return false;
            }
        }
        return true;
    }

    @Nullable
    private static BTAIAgeBucket bucketOf(String name) {
        for (BTAIAgeBucket b : BTAIAgeBucket.values()) {
            if (b.folderName.equals(name)) { return b; }
        }
        return null;
    }

    private static void deleteRecursively(File f) {
        // listFiles returns null for plain files and missing paths, so recursion stops there;
        // delete results are ignored.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) { deleteRecursively(c); }
        }
        f.delete();
    }
}
