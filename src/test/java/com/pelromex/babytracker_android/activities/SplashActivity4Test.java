/*
 * Checks the launch path from SplashActivity4 through MainActivity4 to HomeActivity4 on a fresh
 * database for each test. The first test launches from the package's launcher intent and checks
 * the baby's name on home and the recorded current baby. The other two start the splash with a
 * view intent for a data clone and read the intent it starts. A readable clone is flagged as an
 * import, and home confirms and restores the exported state. A missing file is flagged as failed
 * and leaves the data and dialogs untouched.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.BabyHolder;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The launch: SplashActivity4 opens MainActivity4, which shows HomeActivity4 with the current
 * baby; launched with a data clone it hands the import result over and the home imports it.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivity4Test {

    /**
     * The database service bound for this test; it is rebound in setUp each time.
     */
    private BTDatabaseService db;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Drops the previous test's holder and services so each launch sees only this test's data.
        db = StartTestSupport.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Null while the main layout has no name view yet, so waits can poll it before home is shown.
     */
    private String shownName(MainActivity4 main) {
        TextView name = main.findViewById(R.id.main_name);
        return name == null ? null : name.getText().toString();
    }

    @Test
    public void launcherStartsHomeWithTheSavedBaby() throws Exception {
        // Saved through the database service, as a restore or a group join brings a baby: none is
        // current yet.
        Baby baby = StartTestSupport.saveBaby(db, "Mia");

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent comes from the manifest, so this checks that SplashActivity4 is the
        // entry point.
        assertEquals(SplashActivity4.class.getName(), launcher.getComponent().getClassName());
        MainActivity4 main = StartTestSupport.launch(launcher);

        StartTestSupport.waitUntil("the baby's name on home", () -> "Mia".equals(shownName(main)));
        assertTrue(StartTestSupport.shown(main) instanceof HomeActivity4);
        // The baby home chose is recorded as current, which What's Next reads.
        assertEquals(baby.getObjectID(), SingletoneHolder.getInstance(app).getConfiguration().getCurrentBabyID());
    }

    @Test
    public void cloneMadeByTheExportIsImportedAtLaunch() throws Exception {
        StartTestSupport.saveBaby(db, "Cloned");
        DatabaseResult exported = StartTestSupport.call(cb -> db.exportDataCloneAsync(cb, null));
        assertEquals(0, exported.resultCode);
        // Shared as the app shares files: through its FileProvider.
        File shared = new File(app.getFilesDir(), "clone.btcp.zip");
        Files.copy(((File) exported.resultValue).toPath(), shared.toPath());
        // The data changes after the export; the import brings the exported state back.
        ArrayList<BabyHolder> before = (ArrayList<BabyHolder>) StartTestSupport.call(cb -> db.getAllBabyIncludeHideAsync(true, cb, null)).resultValue;
        assertEquals(0, StartTestSupport.call(cb -> db.deleteBabyAsync(before.get(0).getBaby(), cb, null)).resultCode);
        // After the delete and the new save, the database holds only "Later", so home can show
        // "Cloned" only if the import ran.
        StartTestSupport.saveBaby(db, "Later");

        // The authority must match the provider the app declares or no URI is produced.
        Uri uri = FileProvider.getUriForFile(app, "com.pelromex.babytracker_android.provider", shared);
        Robolectric.buildActivity(SplashActivity4.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Each extra is read with the default opposite to the expected value, so a missing extra
        // fails the assertion.
        assertTrue(next.getBooleanExtra(MainActivity4.MainIntentExtra, false));
        assertFalse(next.getBooleanExtra(MainActivity4.MainIntentFailImportExtra, true));
        MainActivity4 main = Robolectric.buildActivity(MainActivity4.class, next).setup().get();

        // Overwrite warning, then the success message.
        StartTestSupport.waitUntil("the overwrite warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Kept so the next wait ends only when a new dialog, the result, has replaced the warning.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        StartTestSupport.waitUntil("the clone result", () -> ShadowAlertDialog.getLatestAlertDialog() != warning);
        // The result message is the Success string followed by a newline.
        assertEquals(app.getString(R.string.Success) + "\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        StartTestSupport.waitUntil("the imported baby on home", () -> "Cloned".equals(shownName(main)));
        ArrayList<BabyHolder> after = (ArrayList<BabyHolder>) StartTestSupport.call(cb -> db.getAllBabyIncludeHideAsync(true, cb, null)).resultValue;
        // One baby left means the import replaced "Later" instead of adding beside it.
        assertEquals(1, after.size());
        assertEquals("Cloned", after.get(0).getBaby().getName());
    }

    @Test
    public void failedImportIsFlaggedAndKeepsTheData() throws Exception {
        Baby baby = StartTestSupport.saveBaby(db, "Kept");
        SingletoneHolder.getInstance(app).getConfiguration().setCurrentBabyID(baby.getObjectID());

        // This file is never created, so reading it fails in the splash.
        Uri missing = Uri.fromFile(new File(app.getFilesDir(), "no-such-clone.btcp"));
        Robolectric.buildActivity(SplashActivity4.class, new Intent(Intent.ACTION_VIEW, missing)).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Defaults are again opposite to the expected values, so both flags must really be set
        // that way.
        assertFalse(next.getBooleanExtra(MainActivity4.MainIntentExtra, true));
        assertTrue(next.getBooleanExtra(MainActivity4.MainIntentFailImportExtra, false));
        MainActivity4 main = Robolectric.buildActivity(MainActivity4.class, next).setup().get();

        StartTestSupport.waitUntil("the kept baby on home", () -> "Kept".equals(shownName(main)));
        // A failed import shows no dialog at all, neither the warning nor a result.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
