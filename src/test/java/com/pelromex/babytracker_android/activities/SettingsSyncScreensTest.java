/*
 * Runs the sync pages as the settings page opens them, against one local sync server shared by
 * every test in the class. openSync builds a fresh device with a saved baby and leaves
 * MainActivity4 on the sync login page. The group test creates a group on one device and logs in
 * to it from a second. It checks the group on the info page and turns sync off there. The reset
 * test first refuses an unknown email and then sends the reset for a group made straight through
 * the sync service.
 */
package com.pelromex.babytracker_android.activities;

import static com.pelromex.babytracker_android.activities.SettingsTestSupport.row;
import static com.pelromex.babytracker_android.activities.SettingsTestSupport.tap;
import static com.pelromex.babytracker_android.activities.SettingsTestSupport.top;
import static com.pelromex.babytracker_android.sync.SyncTestDevice.syncCall;
import static com.pelromex.babytracker_android.sync.SyncTestDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.sync.SyncTestDevice;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import syncserver.SyncServer;

/**
 * The sync pages as the settings page opens them: one device creates a group, a second logs in
 * to it, sees it on the sync info page and turns sync off there; a password reset is asked for
 * from the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSyncScreensTest {
    /**
     * Started once for the class and stopped after all tests, so groups made by one test stay on
     * it for the others.
     */
    private static SyncServer server;
    /**
     * The device of the running test; openSync replaces it, so after a second call the fields
     * refer to the second device.
     */
    private SyncTestDevice device;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SyncTestDevice.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Stops whichever device the test left; null when the test never reached openSync.
     */
    @After
    public void stopDevice() {
        if (device != null) device.stop();
    }

    /** A new device with a baby, on the login page the settings page opens while sync is off. */
    private MainActivity4 openSync() throws Exception {
        // The current device, which is null on the first call, is passed in and replaced by a new
        // one.
        device = SyncTestDevice.start(device);
        Baby baby = new Baby();
        baby.setName("Ann");
        baby.setGender(true);
        // Forty days in milliseconds is 3,456,000,000, which is past the int range, hence the long
        // literal.
        baby.setDob(new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000));
        // Starts at -1 so the wait only ends once the callback has reported result code 0.
        final int[] saved = {-1};
        device.db.saveBabyAsync(baby, r -> saved[0] = r.resultCode, null);
        waitUntil("the baby saved", () -> saved[0] == 0);
        // Built after the baby is saved so the home page loads that baby before the settings
        // button is tapped.
        MainActivity4 main = Robolectric.buildActivity(MainActivity4.class).setup().get();
        waitUntil("home page", () -> top(main) instanceof HomeActivity4 && top(main).isResumed());
        SettingsActivity4 settings = tap(main, top(main).getView().findViewById(R.id.main_setting), SettingsActivity4.class);
        // With sync off, the sync row's button opens the login page.
        tap(main, row(settings, R.id.settings_list, main.getString(R.string.settings_item_sync))
                .findViewById(R.id.settings_cell_item_button), SettingsSyncLogin4.class);
        return main;
    }

    @Test
    public void aGroupMadeOnOneDeviceIsJoinedFromTheSecondsLoginPage() throws Exception {
        MainActivity4 first = openSync();
        SettingsSyncLogin4 login = (SettingsSyncLogin4) top(first);
        // The first device creates the group from the login page.
        SettingsSyncCreateGroup4 create = tap(first, login.getView().findViewById(R.id.LoginCreateGroup), SettingsSyncCreateGroup4.class);
        View page = create.getView();
        ((EditText) page.findViewById(R.id.settings_sync_create_group_email)).setText("screens@example.com");
        ((EditText) page.findViewById(R.id.settings_sync_create_group_reenter_email)).setText("screens@example.com");
        ((EditText) page.findViewById(R.id.settings_sync_create_group_password)).setText("password1");
        ((EditText) page.findViewById(R.id.settings_sync_create_group_reenter_password)).setText("password1");
        page.findViewById(R.id.input_ok).performClick();
        // Sync switched on in that device's configuration and the create page gone show that the
        // server accepted the group.
        waitUntil("the group made", () -> device.config.isSync() && !(top(first) instanceof SettingsSyncCreateGroup4));

        // A second device that knows nothing of the group; it reaches the server only through the
        // email and password.
        MainActivity4 main = openSync();
        ((EditText) main.findViewById(R.id.LoginEmail)).setText("screens@example.com");
        ((EditText) main.findViewById(R.id.LoginPassword)).setText("password1");
        main.findViewById(R.id.InputBSave).performClick();
        // Logging in asks for confirmation in a dialog, which is accepted here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("logged in", () -> device.config.isSync() && !(top(main) instanceof SettingsSyncLogin4));

        // After login the settings page is on top; the cast fails the test if it is not.
        SettingsActivity4 settings = (SettingsActivity4) top(main);
        // With sync on, the same row now opens the info page instead of the login page.
        SettingsSyncInfo4 info = tap(main, row(settings, R.id.settings_list, main.getString(R.string.settings_item_sync))
                .findViewById(R.id.settings_cell_item_button), SettingsSyncInfo4.class);
        assertEquals("screens@example.com", ((TextView) info.getView().findViewById(R.id.settings_sync_info_group)).getText().toString());
        tap(main, info.getView().findViewById(R.id.settings_sync_info_turn_off), SettingsActivity4.class);
        // Turning off is recorded at once, by the time the settings page is back on top.
        assertFalse(device.config.isSync());
    }

    /**
     * Checks that the newest dialog is still showing. The match is on a prefix of its message, so
     * text appended after the resource string does not break it.
     */
    private static boolean alertShown(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && shadowOf(d).getMessage().toString().startsWith(message);
    }

    @Test
    public void aPasswordResetIsSentOnlyForAGroupThatExists() throws Exception {
        MainActivity4 main = openSync();
        // The group is made straight through the sync service; result code 0 means the server
        // accepted it.
        assertEquals(0, syncCall(cb -> device.sync.createGroup("reset@example.com", "password1", cb, null)).resultCode);
        SettingsSyncForgotPassword4 forgot = tap(main, top(main).getView().findViewById(R.id.LoginResetPassword),
                SettingsSyncForgotPassword4.class);
        EditText email = forgot.getView().findViewById(R.id.settings_sync_forgot_password_email);
        // An email with no group on the server must be refused with the does-not-exist message.
        email.setText("nobody@example.com");
        forgot.getView().findViewById(R.id.input_ok).performClick();
        waitUntil("the refusal", () -> alertShown(main.getString(R.string.the_group_does_not_exist)));

        // The page stays open after the refusal, so the same field is retyped and OK pressed
        // again.
        email.setText("reset@example.com");
        forgot.getView().findViewById(R.id.input_ok).performClick();
        waitUntil("the reset sent", () -> alertShown(main.getString(R.string.follow_the_directions_in_the_email_to_reset_your_password)));
    }
}
