/*
 * Runs group sync between devices created one after another by SyncTestDevice, against a local
 * SyncServer started once for the class. Each test builds data on a first device, uploads it, then
 * starts a fresh device that joins the group. Because that start erases the earlier device's
 * settings, database and pictures, anything found afterwards came from the server. Database and
 * sync calls are asynchronous; dbCall and syncCall wait for their answers by running the main
 * looper. Other tests cover a refused password, a push token upload, and the scheduled check
 * stopping after disconnect.
 */
package com.pelromex.babytracker_android.sync;

import static com.pelromex.babytracker_android.sync.SyncTestDevice.syncCall;
import static com.pelromex.babytracker_android.sync.SyncTestDevice.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.Diaper;
import com.pelromex.babytracker_android.data_objects.Picture;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.TokenHandler;
import com.pelromex.babytracker_android.utility.URLUtility;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import syncserver.SyncServer;

/**
 * Group sync between two devices through the sync server stand-in (stubs/syncserver), as the
 * settings pages drive it through SyncService. The devices follow one another in this process:
 * the second one starts with no settings and no database of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncImpleTest {
    /**
     * Shared by every test and started once, so each test uses its own group email to avoid
     * meeting another test's group.
     */
    private static SyncServer server;
    /**
     * The current device. Each SyncTestDevice.start stops the one given to it, so only one device
     * runs at a time.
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

    @After
    public void stopDevice() {
        // Null when a test failed before any device was started.
        if (device != null) device.stop();
    }

    /**
     * Passes a callback that stores the answer and then runs the main looper until it arrives,
     * failing on timeout.
     */
    private static DatabaseResult dbCall(Consumer<DatabaseCallback> request) throws Exception {
        final DatabaseResult[] result = new DatabaseResult[1];
        request.accept(r -> result[0] = r);
        waitUntil("the database answer", () -> result[0] != null);
        return result[0];
    }

    private void createGroup(String email) throws Exception {
        // Starting here also clears whatever a device from an earlier step left behind.
        device = SyncTestDevice.start(device);
        // A result code of 0 is success. The group is only usable once the configuration reports
        // sync on.
        assertEquals(0, syncCall(cb -> device.sync.createGroup(email, "password1", cb, null)).resultCode);
        assertTrue(device.config.isSync());
    }

    /** The next device joins the group; joining downloads the others' pictures and logs. */
    private void joinGroup(String email) throws Exception {
        // The previous device is stopped and its data erased before the join, so the join has to
        // download everything.
        device = SyncTestDevice.start(device);
        assertEquals(0, syncCall(cb -> device.sync.joinGroup(email, "password1", cb, null)).resultCode);
        assertTrue(device.config.isSync());
    }

    private Baby saveBaby(String pictureName) throws Exception {
        Baby baby = new Baby();
        baby.setName("Ann");
        baby.setGender(true);
        // The long literal keeps the product in long: 40 × 24 × 3600 × 1000 = 3,456,000,000 ms,
        // which is above the int maximum of 2,147,483,647.
        baby.setDob(new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000));
        baby.setPictureName(pictureName);
        if (pictureName != null) {
            // As the baby screen writes a new photo: the picture and its landscape copy.
            writePictures(baby.getPictureFile(device.app), baby.getPictureLandscapeFile(device.app));
        }
        assertEquals(0, dbCall(cb -> device.db.saveBabyAsync(baby, cb, null)).resultCode);
        return baby;
    }

    private static void writePictures(File... files) throws Exception {
        for (File f : files) {
            // Each file's bytes include its own name, so a file fetched under the wrong name fails
            // the byte comparison.
            Files.write(f.toPath(), ("picture " + f.getName()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The files' bytes on this device, by name. */
    private static Map<String, byte[]> bytes(File... files) throws Exception {
        Map<String, byte[]> read = new HashMap<>();
        for (File f : files) {
            read.put(f.getName(), Files.readAllBytes(f.toPath()));
        }
        return read;
    }

    /** Waits until each file is in this device's picture folder with the bytes it had on the other. */
    private void waitForPictures(Map<String, byte[]> sent) throws Exception {
        for (Map.Entry<String, byte[]> e : sent.entrySet()) {
            File f = new File(URLUtility.getAppPictureDirectory(device.app), e.getKey());
            // A download can still be in progress, so the loop waits for the full length before
            // comparing contents.
            waitUntil(e.getKey(), () -> f.length() == e.getValue().length);
            assertArrayEquals(e.getKey(), e.getValue(), Files.readAllBytes(f.toPath()));
        }
    }

    @Test
    public void anEntryLoggedOnOneDeviceArrivesOnTheDeviceThatLogsIn() throws Exception {
        createGroup("family@example.com");
        Baby baby = saveBaby(null);
        Diaper diaper = new Diaper(baby);
        diaper.setTime(new Date());
        assertEquals(0, dbCall(cb -> device.db.saveDiaperAsync(diaper, cb, null)).resultCode);
        // The entry reaches the server only through this upload; the joining device never sees the
        // first device's database.
        assertEquals(0, syncCall(cb -> device.sync.uploadNewTransaction(false, cb, null)).resultCode);

        // The first device's database is erased here, so the diaper can only arrive from the
        // server.
        joinGroup("family@example.com");
        // Joining downloads the other devices' logs at once and merges them.
        waitUntil("the entry from the first device", () -> {
            try {
                // Queries a window of one hour (3,600,000 ms) on each side of the diaper's time,
                // for diaper entries only.
                DatabaseResult r = dbCall(cb -> device.db.getAllActivityForBabyAsync(baby, EnumSet.of(ActivityType.ActivityTypeDiaper),
                        new Date(diaper.getTime().getTime() - 3600000), new Date(diaper.getTime().getTime() + 3600000), cb, null));
                for (Object a : (List<?>) r.resultValue) {
                    // The entry is matched by object ID, which the sync must keep unchanged.
                    if (((Activity) a).getObjectID().equals(diaper.getObjectID())) return true;
                }
                return false;
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so dbCall's are wrapped.
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void anEntryPhotoAndItsThumbnailArriveOnTheDeviceThatLogsIn() throws Exception {
        createGroup("photo@example.com");
        Diaper diaper = new Diaper(saveBaby(null));
        diaper.setTime(new Date());
        Picture pic = new Picture();
        pic.setActivityID(diaper.getObjectID());
        // As the input screen leaves a photo: the picture and its thumbnail beside it.
        writePictures(pic.getPictureFile(device.app), pic.getThumbnailFile(device.app));
        diaper.loadPictureNote(new ArrayList<>(Arrays.asList(pic)));
        assertEquals(0, dbCall(cb -> device.db.saveDiaperAsync(diaper, cb, null)).resultCode);
        assertEquals(0, syncCall(cb -> device.sync.uploadNewTransaction(true, cb, null)).resultCode);
        // The bytes are read now, because the join that follows deletes this device's pictures.
        Map<String, byte[]> sent = bytes(pic.getPictureFile(device.app), pic.getThumbnailFile(device.app));

        joinGroup("photo@example.com");
        waitForPictures(sent);
    }

    @Test
    public void aBabyPhotoChangedInTheGroupArrivesOnTheDeviceThatLogsIn() throws Exception {
        // The baby and its photo are saved before the group exists, so the group is created with
        // them already present.
        device = SyncTestDevice.start(device);
        Baby baby = saveBaby(UUID.randomUUID().toString());
        assertEquals(0, syncCall(cb -> device.sync.createGroup("babyphoto@example.com", "password1", cb, null)).resultCode);
        // The group's seed holds this photo; the joining device fetches it with its landscape copy.
        Map<String, byte[]> sent = bytes(baby.getPictureFile(device.app), baby.getPictureLandscapeFile(device.app));
        // A new name means new files. The first photo's files stay on disk, and the joining device
        // must fetch both sets.
        baby.setPictureName(UUID.randomUUID().toString());
        writePictures(baby.getPictureFile(device.app), baby.getPictureLandscapeFile(device.app));
        assertEquals(0, dbCall(cb -> device.db.saveBabyAsync(baby, cb, null)).resultCode);
        assertEquals(0, syncCall(cb -> device.sync.uploadNewTransaction(true, cb, null)).resultCode);
        // sent now holds four files: both photos, each with its landscape copy.
        sent.putAll(bytes(baby.getPictureFile(device.app), baby.getPictureLandscapeFile(device.app)));

        joinGroup("babyphoto@example.com");
        waitForPictures(sent);
    }

    @Test
    public void aPhotoTheServerLacksDoesNotStopTheJoin() throws Exception {
        createGroup("lostphoto@example.com");
        Diaper diaper = new Diaper(saveBaby(null));
        diaper.setTime(new Date());
        Picture pic = new Picture();
        pic.setActivityID(diaper.getObjectID());
        // The photo's files never reached this device's picture folder, so the server never gets them.
        diaper.loadPictureNote(new ArrayList<>(Arrays.asList(pic)));
        assertEquals(0, dbCall(cb -> device.db.saveDiaperAsync(diaper, cb, null)).resultCode);
        assertEquals(0, syncCall(cb -> device.sync.uploadNewTransaction(true, cb, null)).resultCode);

        // Each download the server answers 404 is tried a few times and then passed over.
        joinGroup("lostphoto@example.com");
        // joinGroup has already asserted success, so the join finished although the photo never
        // arrived.
        assertFalse(pic.getPictureFile(device.app).exists());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        createGroup("refused@example.com");
        // A second device, with no data of its own, tries the right group with the wrong password.
        device = SyncTestDevice.start(device);
        SyncResult r = syncCall(cb -> device.sync.joinGroup("refused@example.com", "password2", cb, null));
        // A refused join answers 6000 and leaves sync off on the device.
        assertEquals(6000, r.resultCode);
        assertFalse(device.config.isSync());
    }

    @Test
    public void aNewPushTokenIsUploadedWhileSyncIsOn() throws Exception {
        createGroup("token@example.com");
        // The service is built directly and told of a new token, as the platform would on a token
        // change.
        TokenHandler tokens = Robolectric.buildService(TokenHandler.class).create().get();
        tokens.onNewToken("token-1");
        // The upload is asynchronous; it is complete once the configuration records the token as
        // uploaded.
        waitUntil("the token upload", () -> "token-1".equals(device.config.getDeviceTokenUploaded()));
    }

    @Test
    public void turningSyncOffStopsTheScheduledChecks() throws Exception {
        createGroup("off@example.com");
        // The handler field is private, and its looper is the one the periodic checks are queued
        // on.
        Field handler = SyncService.class.getDeclaredField("handler");
        handler.setAccessible(true);
        ShadowLooper syncLooper = shadowOf(((SyncHandler) handler.get(device.sync)).getLooper());
        // Creating the group schedules the next check ten minutes on.
        assertNotEquals(Duration.ZERO, syncLooper.getNextScheduledTaskTime());

        assertEquals(0, syncCall(cb -> device.sync.disconnect(cb, null)).resultCode);
        assertFalse(device.config.isSync());
        // Eleven minutes covers the ten-minute delay, so the queued check runs.
        syncLooper.idleFor(Duration.ofMinutes(11));
        // The check came due, found sync off and scheduled no other.
        assertEquals(Duration.ZERO, syncLooper.getNextScheduledTaskTime());
    }
}
