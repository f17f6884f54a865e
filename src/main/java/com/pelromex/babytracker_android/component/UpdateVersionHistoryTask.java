/*
 * Runs updateVersionHistory on the configuration from the singleton holder, on an AsyncTask
 * background thread. There is no result and no UI step afterwards.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.os.AsyncTask;

import com.pelromex.babytracker_android.SingletoneHolder;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Adds the running version code to the version history kept by the configuration, off the main
 * thread. Started by every new Configuration; it waits for the holder that builds that
 * configuration to finish before it reads it.
 */
public class UpdateVersionHistoryTask extends AsyncTask<Void, Void, Void> {
    static final XLogger log = XLoggerFactory.getXLogger(UpdateVersionHistoryTask.class);
    private Context context;

    public UpdateVersionHistoryTask(Context context) {
        log.entry("UpdateVersionHistoryTask");
        // Only the application context is kept, so the running task holds no Activity in memory.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... nothing) {
        log.entry("doInBackground");
        SingletoneHolder.getInstance(context).getConfiguration().updateVersionHistory();
        return null;
    }
}
