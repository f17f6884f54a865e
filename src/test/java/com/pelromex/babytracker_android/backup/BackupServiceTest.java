/*
 * Runs backup and restore end to end through the settings pages of MainActivity4. Each test starts
 * the services and the home page, opens Data backup from settings and backs up, then empties the
 * database and restores by tapping the backup's row. Backups land either in the app's local backup
 * folder or, with the Dropbox backend, under the folder kept by DropboxHostStandIn, which the app
 * finds through the BabyTrackerDropboxHost preference. The sign-in test follows the Dropbox
 * redirect back into the running MainActivity4. Database checks go through SettingsTestSupport.db,
 * with StartTestSupport.call blocking until each asynchronous answer arrives.
 */
package com.pelromex.babytracker_android.backup;

import static com.pelromex.babytracker_android.activities.SettingsTestSupport.app;
import static com.pelromex.babytracker_android.activities.StartTestSupport.call;
import static com.pelromex.babytracker_android.activities.SettingsTestSupport.db;
import static com.pelromex.babytracker_android.activities.SettingsTestSupport.row;
import static com.pelromex.babytracker_android.activities.SettingsTestSupport.tap;
import static com.pelromex.babytracker_android.activities.SettingsTestSupport.top;
import static com.pelromex.babytracker_android.activities.StartTestSupport.waitUntil;
import static com.pelromex.babytracker_android.activities.SettingsTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.dropbox.core.oauth.DbxCredential;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.activities.HomeActivity4;
import com.pelromex.babytracker_android.activities.MainActivity4;
import com.pelromex.babytracker_android.activities.SettingsActivity4;
import com.pelromex.babytracker_android.activities.SettingsBackup4;
import com.pelromex.babytracker_android.activities.SettingsBackupCloudSelect4;
import com.pelromex.babytracker_android.activities.SettingsTestSupport;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.utility.Configuration;
import com.pelromex.babytracker_android.utility.URLUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import dropboxhost.DropboxHostStandIn;

/**
 * Backup and restore from the settings screen: the local backend, Dropbox through the stand-in
 * host, the Dropbox sign-in, and a backup that is gone by the time it is restored.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupServiceTest {
    private ActivityController<MainActivity4> controller;
    private MainActivity4 main;
    private Configuration config;
    /**
     * Set only by the tests that start the host.
     */
    private DropboxHostStandIn dropbox;

    @After
    public void stopHost() {
        // Only the Dropbox tests start a host. It is stopped after each test so the next test
        // begins without it.
        if (dropbox != null) dropbox.stop();
    }

    private void start() throws Exception {
        SettingsTestSupport.startServices();
        controller = Robolectric.buildActivity(MainActivity4.class).setup();
        main = controller.get();
        // Later steps find pages with top(main), so nothing is tapped until the home page is on
        // top.
        waitUntil("home page", () -> top(main) instanceof HomeActivity4);
        config = SingletoneHolder.getInstance(app).getConfiguration();
        // A recent backup on record keeps the scheduled backup a day away, and a recent Android
        // backup keeps the local backend on (BackupLocalImple.backupReturned).
        config.setLastBackupTime(new Date());
        config.setAndroidBackupTime(new Date());
    }

    private SettingsActivity4 openSettings() throws Exception {
        // Taps the home page's settings control and returns the page of the given class once it is
        // on top.
        return tap(main, top(main).getView().findViewById(R.id.main_setting), SettingsActivity4.class);
    }

    private View dataBackupButton(SettingsActivity4 settings) throws Exception {
        // The row is found by its visible title, so it follows the current string resources.
        return row(settings, R.id.settings_list, main.getString(R.string.settings_item_data_backup)).findViewById(R.id.settings_cell_item_button);
    }

    /** Backs up from the backup page and waits for the new backup's row. */
    private View backUpNow(SettingsBackup4 page) throws Exception {
        String device = config.getDeviceName();
        // The "no backup" text shows that the list has loaded empty, so the next row to appear is
        // the new backup.
        waitUntil("backup list", () -> withText(page.getView(), main.getString(R.string.settings_backup_no_backup)) != null);
        row(page, R.id.settings_list, main.getString(R.string.settings_backup_now)).findViewById(R.id.settings_cell_item_button).performClick();
        // The new backup's row is titled with this device's name.
        waitUntil("backup row", () -> withText(page.getView(), device) != null);
        return row(page, R.id.settings_list, device).findViewById(R.id.settings_cell_item_button);
    }

    private int babyCount() throws Exception {
        // getAllBabyAsync answers with an ArrayList, and only its size is used.
        return ((ArrayList<?>) call(cb -> db.getAllBabyAsync(cb, null)).resultValue).size();
    }

    private void emptyDatabase() throws Exception {
        // SettingsTestSupport.baby is the only baby, so deleting it leaves the database empty, and
        // a working restore is the only way Ann can come back.
        assertEquals(0, call(cb -> db.deleteBabyAsync(SettingsTestSupport.baby, cb, null)).resultCode);
        assertEquals(0, babyCount());
    }

    private void restoreAndCheck(View backupRow) throws Exception {
        // Tapping a backup's row restores it, and the page returns to settings when the restore
        // finishes.
        backupRow.performClick();
        waitUntil("restore", () -> top(main) instanceof SettingsActivity4);
        ArrayList<?> babies = (ArrayList<?>) call(cb -> db.getAllBabyAsync(cb, null)).resultValue;
        // Exactly one baby named Ann means the deleted baby came back from the backup, and came
        // back once.
        assertEquals(1, babies.size());
        assertEquals("Ann", ((Baby) babies.get(0)).getName());
    }

    @Test
    public void localBackupThenRestoreIntoAnEmptiedDatabase() throws Exception {
        start();
        // Local backup is the backend a new install starts with.
        assertEquals(Configuration.CloudBackendType.CloudBackendTypeGoogleDrive, config.getCloudType());
        SettingsBackup4 page = tap(main, dataBackupButton(openSettings()), SettingsBackup4.class);
        View backupRow = backUpNow(page);
        // The local backend writes the backup as one .btbk file in the app's backup folder.
        File[] files = URLUtility.getAppBackupFolder(app).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".btbk"));

        emptyDatabase();
        restoreAndCheck(backupRow);
    }

    /** The Dropbox host stand-in, named by the app's setting; answers the folder it keeps. */
    private File startDropboxHost() throws Exception {
        // The host keeps its files under the cache directory, and its backups folder is checked
        // after a backup.
        File root = new File(app.getCacheDir(), "dropboxhost");
        dropbox = new DropboxHostStandIn(root);
        // commit() writes the preference before returning, so the backup started next already uses
        // this host.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("BabyTrackerDropboxHost", dropbox.getHost()).commit();
        return root;
    }

    @Test
    public void dropboxBackupAndRestoreThroughTheStandInHost() throws Exception {
        start();
        File root = startDropboxHost();
        // What the Dropbox sign-in would leave: a credential, then the Dropbox backend.
        config.setDropboxCredential(new DbxCredential("standin-token").toString());
        // Both the backup service and the configuration are switched, matching the state a
        // finished sign-in leaves.
        SettingsTestSupport.backup.setCloudType(Configuration.CloudBackendType.CloudBackendTypeDropbox, null, null);
        config.setCloudType(Configuration.CloudBackendType.CloudBackendTypeDropbox);

        SettingsBackup4 page = tap(main, dataBackupButton(openSettings()), SettingsBackup4.class);
        View backupRow = backUpNow(page);
        // A Dropbox backup lands in the host's backups folder, not in the local backup folder.
        File[] kept = new File(root, "backups").listFiles();
        assertEquals(1, kept.length);
        assertTrue(kept[0].getName().endsWith(".btbk"));

        emptyDatabase();
        restoreAndCheck(backupRow);
    }

    @Test
    public void dropboxSignInFromDataBackupEndsWithADropboxBackup() throws Exception {
        start();
        File root = startDropboxHost();
        SettingsBackup4 local = tap(main, dataBackupButton(openSettings()), SettingsBackup4.class);
        waitUntil("backup list", () -> withText(local.getView(), main.getString(R.string.settings_backup_no_backup)) != null);
        // Tapping the page's switch leads back to settings, where Data backup then opens the cloud
        // choice.
        local.getView().findViewById(R.id.settings_cell_item_switch_switch).performClick();
        waitUntil("settings", () -> top(main) instanceof SettingsActivity4 && top(main).isResumed());
        SettingsBackupCloudSelect4 select = tap(main, dataBackupButton((SettingsActivity4) top(main)), SettingsBackupCloudSelect4.class);
        // Choosing Dropbox starts the browser on the sign-in page, which is recorded as the next
        // started activity.
        withText(select.getView(), main.getString(R.string.settings_backup_dropbox)).performClick();

        // The browser opens the sign-in page; the user signs in there and it redirects to the app.
        Uri signIn = shadowOf(app).getNextStartedActivity().getData();
        // Stopping the screen puts the app in the background, as it is while the browser is open.
        controller.pause().stop();
        // The redirect carries a code and echoes the state taken from the sign-in URI, so the
        // app's state check matches.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("db-YOUR_DROPBOX_APP_KEY://2/auth?code=signin1&state="
                + Uri.encode(signIn.getQueryParameter("state")))).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving against the manifest checks that the redirect's scheme reaches MainActivity4.
        ActivityInfo taker = app.getPackageManager().resolveActivity(redirect, 0).activityInfo;
        assertEquals(MainActivity4.class.getName(), taker.name);
        // singleTask: the running MainActivity4, under the sign-in, takes it in onNewIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, taker.launchMode);
        // Calling restart and then newIntent hands the redirect to the existing instance, as the
        // platform does for singleTask.
        controller.restart().newIntent(redirect).resume();

        waitUntil("Dropbox as the backup", () -> config.getCloudType() == Configuration.CloudBackendType.CloudBackendTypeDropbox);
        // The stored credential carries the code signin1 from the redirect, so that code was
        // exchanged at the host.
        assertTrue(config.getDropboxCredential().contains("standin-signin1"));
        waitUntil("settings", () -> top(main) instanceof SettingsActivity4 && top(main).isResumed());
        backUpNow(tap(main, dataBackupButton((SettingsActivity4) top(main)), SettingsBackup4.class));
        // After the sign-in, the backup goes to the host as one file in its backups folder.
        assertEquals(1, new File(root, "backups").listFiles().length);
    }

    @Test
    public void restoringABackupThatIsGoneShowsTheError() throws Exception {
        start();
        SettingsBackup4 page = tap(main, dataBackupButton(openSettings()), SettingsBackup4.class);
        View backupRow = backUpNow(page);
        // Deleting every local backup file leaves the row on the page pointing at nothing.
        for (File f : URLUtility.getAppBackupFolder(app).listFiles()) {
            assertTrue(f.delete());
        }
        backupRow.performClick();
        waitUntil("error alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the generic unexpected_error text followed by a newline.
        assertEquals(main.getString(R.string.unexpected_error) + "\n", shadowOf(alert).getMessage().toString());
        // The failed restore leaves the backup page on top and the database with its one baby
        // untouched.
        assertTrue(top(main) instanceof SettingsBackup4);
        assertEquals(1, babyCount());
    }
}
