/*
 * Starts the full app from SplashActivity4 with one saved baby and checks the home page's What's
 * Next card against the database. The pack URL is stored in the btai_models preferences before
 * BTAI.initialize, so the downloader fetches the 1_3m pack from the local BTAIPackServer. The card
 * first settles on its no-data text once the models are ready and its loading overlay is gone. A
 * sleep saved through BTDatabaseService then has to reach the card with no further call from the
 * test, turning its text to the asleep-since state.
 */
package com.pelromex.babytracker_android.btai;

import static com.pelromex.babytracker_android.activities.StartTestSupport.call;
import static com.pelromex.babytracker_android.activities.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.activities.MainActivity4;
import com.pelromex.babytracker_android.activities.SplashActivity4;
import com.pelromex.babytracker_android.activities.StartTestSupport;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.Sleep;
import com.pelromex.babytracker_android.database.BTDatabaseService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

import btaipackserver.BTAIPackServer;

/**
 * The What's Next card on the home page follows what is written through the database service.
 */
@RunWith(RobolectricTestRunner.class)
public class BTAIWhatsNextControllerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void entryWrittenThroughTheDatabaseServiceChangesTheCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File served = tmp.newFolder("served");
        BTAIPackMaker.writePack(new File(served, "1_3m.zip"), BTAIAgeBucket.MONTHS_1_TO_3, false);
        try (BTAIPackServer server = new BTAIPackServer(served)) {
            // commit() stores the URL before BTAI.initialize runs below.
            app.getSharedPreferences("btai_models", Context.MODE_PRIVATE).edit().putString("pack_url", server.getUrl()).commit();
            BTDatabaseService service = StartTestSupport.start();
            // BTAI starts once per process, so an earlier test's app would answer.
            Field initialized = BTAI.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            // Clearing the static flag makes initialize run again against this test's application.
            initialized.set(null, false);
            BTAI.initialize(app);
            Baby baby = StartTestSupport.saveBaby(service, "Ann");
            // The current baby is set before launch so the home page shows this baby's card.
            SingletoneHolder.getInstance(app).getConfiguration().setCurrentBabyID(baby.getObjectID());
            MainActivity4 main = StartTestSupport.launch(new Intent(app, SplashActivity4.class));
            View card = main.findViewById(R.id.btai_whatsnext_card);
            TextView state = card.findViewById(R.id.btai_state_text);
            // The models arrive from the pack server, and the card has nothing to tell yet.
            waitUntil("the card", () -> BTAIModelDownloader.getShared().modelsReady(40)
                    && card.findViewById(R.id.btai_loading_overlay).getVisibility() == View.GONE);
            // With no events stored yet, the card shows the no-data text.
            assertEquals(app.getString(R.string.btai_state_no_data), state.getText().toString());

            // A sleep started ten minutes ago, written through the database service.
            Sleep sleep = new Sleep(baby);
            // Ten minutes back in milliseconds, with only the start time set.
            sleep.setTime(new Date(System.currentTimeMillis() - 10 * 60 * 1000));
            assertEquals(0, call(cb -> service.saveSleepAsync(sleep, cb, null)).resultCode);
            // With an empty argument, the format leaves out the time, and startsWith compares the
            // text that comes before it.
            waitUntil("the card to change", () -> state.getText().toString().startsWith(app.getString(R.string.btai_asleep_since, "")));
        } finally {
            // The downloader is shared, so its URL is cleared for later tests.
            BTAIModelDownloader.setPackUrl(null);
        }
    }
}
