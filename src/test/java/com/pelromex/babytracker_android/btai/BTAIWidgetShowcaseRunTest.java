/*
 * Writes the showcase request file, starts the runner from it, and checks three things: the runner
 * consumes the file, saves a What's Next snapshot and posts notification 4810. The notification
 * permission is granted first so that the post is not refused.
 */
package com.pelromex.babytracker_android.btai;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/**
 * A runner started by its request file: the notification showcase posts its case as the ongoing
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BTAIWidgetShowcaseRunTest {

    @Test
    public void notificationCaseStartsFromRequestFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        File trigger = new File(app.getFilesDir(), "btai_notif_showcase_run.json");
        // The request asks for the case at index 0.
        try (FileWriter w = new FileWriter(trigger)) { w.write("{\"index\": 0}"); }

        BTAIWidgetShowcaseRun.autoStartIfRequested(app);

        // The file is already gone before any looper work runs, so a request is taken only once.
        assertFalse(trigger.exists());
        // Advances the main looper's clock seven seconds so that the showcase's delayed steps run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNotNull(BTAIWhatsNextSnapshot.load(app, null));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(4810));
    }
}
