/*
 * Runs any import in onCreate, so the hasDataClone and failedImport flags are settled before
 * onResume. onResume builds the intent that carries those flags to MainActivity4 and then finishes
 * the splash screen.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.utility.URLUtility;

import java.io.InputStream;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

// Splash screen: imports data if launched with a URI, then goes to the main activity.
public class SplashActivity4 extends Activity {
    static final XLogger log = XLoggerFactory.getXLogger(SplashActivity4.class);

    /**
     * Set true only when URLUtility.unzipFile reports success for a stream opened from the launch
     * URI; failedImport is set only when opening or unzipping throws.
     */
    boolean hasDataClone = false;
    boolean failedImport = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity4);
        log.entry("onCreate");

        hasDataClone = false;

        // Check if app launched with a data URI
        Intent upLevelIntent = getIntent();
        Uri data = upLevelIntent.getData();
        if(data != null) {
            // Clean up data before executing to prevent repeat import
            upLevelIntent.setData(null);
            importData(data);
        }
    }

    @Override
    protected void onResume() {
        log.entry("onResume");
        super.onResume();

        // Goes to main activity, clearing activities above it
        Intent intent = new Intent(SplashActivity4.this, MainActivity4.class);
        intent.putExtra(MainActivity4.MainIntentExtra, this.hasDataClone);
        intent.putExtra(MainActivity4.MainIntentFailImportExtra, this.failedImport);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a MainActivity4 already in the task and removes the
        // activities above it; finish keeps the splash out of the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.finish();
    }

    private void importData(Uri data) {
        XLogger log = SplashActivity4.log;
        log.entry("importData");

        try {
            InputStream stream = getContentResolver().openInputStream(data);
            // A null stream leaves both flags false, so the main activity is told neither that
            // data arrived nor that the import failed.
            if(stream != null) {
                this.hasDataClone = URLUtility.unzipFile(stream,
                        URLUtility.getEmptyDateCloneFolder(getApplicationContext()));
                log.info("hasDataClone: " + this.hasDataClone);
            }
        } catch (Exception e) {
            this.hasDataClone = false;
            this.failedImport = true;
        }
    }
}
