package com.pelromex.babytracker_android.btai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.widget.TextView;

import com.pelromex.babytracker_android.R;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import btaipackserver.BTAIPackServer;

/**
 * The downloader installing the project-made pack from the pack server stand-in, refusing a
 * broken one, and predictions from a known event history with the installed pack, shown on the
 * What's Next card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BTAIModelDownloaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private BTAIPackServer server;
    private BTAIModelDownloader downloader;

    @Before
    public void setUp() throws Exception {
        File served = tmp.newFolder("served");
        BTAIPackMaker.writePack(new File(served, "0_4w.zip"), BTAIAgeBucket.WEEKS_0_TO_4, false);
        BTAIPackMaker.writePack(new File(served, "1_3m.zip"), BTAIAgeBucket.MONTHS_1_TO_3, true);
        server = new BTAIPackServer(served);
        BTAIModelDownloader.initialize(tmp.newFolder("nobackup"), Runnable::run);
        BTAIModelDownloader.setPackUrl(server.getUrl());
        downloader = BTAIModelDownloader.getShared();
    }

    @After
    public void tearDown() {
        server.close();
        BTAIModelDownloader.setPackUrl(null);
    }

    private Exception ensure(BTAIAgeBucket bucket, boolean expectOk) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        boolean[] ok = new boolean[1];
        Exception[] error = new Exception[1];
        downloader.ensurePack(bucket, (success, e) -> { ok[0] = success; error[0] = e; done.countDown(); });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(expectOk, ok[0]);
        return error[0];
    }

    @Test
    public void installsPackAndRefusesBrokenOne() throws Exception {
        BTAIAgeBucket[] installed = new BTAIAgeBucket[1];
        downloader.setOnPackInstalled(b -> installed[0] = b);
        assertFalse(downloader.modelsReady(10));
        assertNull(ensure(BTAIAgeBucket.WEEKS_0_TO_4, true));
        assertTrue(downloader.modelsReady(10));
        assertEquals(BTAIAgeBucket.WEEKS_0_TO_4, installed[0]);

        Exception error = ensure(BTAIAgeBucket.MONTHS_1_TO_3, false);
        assertTrue(error.getMessage(), error.getMessage().contains("truncated"));
        assertNull(downloader.installedPackDirectory(BTAIAgeBucket.MONTHS_1_TO_3));
        // nothing of the refused pack is left behind
        assertEquals(1, downloader.installedPackDirectory(BTAIAgeBucket.WEEKS_0_TO_4).getParentFile().list().length);
    }

    /** A baby born at a UTC midnight; its first sleep starts at 08:00 on its tenth day. */
    private static final double BIRTH = 1_700_000_000.0 - 1_700_000_000.0 % 86400.0;
    private static final double FIRST_SLEEP = BIRTH + 10 * 86400.0 + 8 * 3600;

    private static BTAIMemoryEventStore babyStore() {
        BTAIMemoryEventStore store = new BTAIMemoryEventStore();
        store.setBaby(BIRTH, null, 0);
        return store;
    }

    @Test
    public void predictsSleepDurationFromTheInstalledPack() throws Exception {
        ensure(BTAIAgeBucket.WEEKS_0_TO_4, true);
        BTAIModelManager manager = new BTAIModelManager(downloader::installedPackDirectory, Runnable::run);
        BTAIMemoryEventStore store = babyStore();
        store.addSleep(FIRST_SLEEP, 120);
        // the next sleep starts after an hour awake
        double sleepStart = FIRST_SLEEP + 120 * 60 + 3600;

        BTAIPredictor.SleepDurationPrediction p = new BTAIPredictor(manager, store)
                .sleepDurationPredictionWithRange("baby", sleepStart, sleepStart + 600);

        assertNotNull(p);
        // last sleep 120 min > 90: 100 + 5; the quartile trees give 80 and 130
        assertEquals(105.0, p.minutes, 1e-9);
        assertEquals(80.0, p.lowMinutes, 1e-9);
        assertEquals(130.0, p.highMinutes, 1e-9);

        // a sleep running for 10 minutes: What's Next expects the wake 105 minutes after its start
        store.addSleep(sleepStart, 0);
        double now = sleepStart + 600;
        BTAIWhatsNextLogic.Outcome o = BTAIWhatsNextLogic.compute("baby", now, store,
                new BTAIPredictor(manager, store), (id, age) -> downloader.modelsReady(age),
                new BTAIWhatsNextLogic.WalkMemo());
        assertEquals(BTAIWhatsNextLogic.Kind.ASLEEP, o.kind);
        assertEquals(sleepStart + 105 * 60, o.predictedWake, 1e-6);
        BTAIWhatsNextCardView.clockOverrideSeconds = now;
        try {
            BTAIWhatsNextCardView card = new BTAIWhatsNextCardView(
                    new android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
            card.showOutcome(o, false);
            // counts down to the early end of the range, the p25 tree's 80 minutes after the start
            TextView big = card.findViewById(R.id.btai_sleep_big);
            assertTrue(big.getText().toString(), big.getText().toString().startsWith("1h 10m"));
        } finally {
            BTAIWhatsNextCardView.clockOverrideSeconds = null;
        }
    }

    @Test
    public void sleepDurationFeaturesCountTheTimeAwake22HoursBefore() {
        BTAIMemoryEventStore store = babyStore();
        store.addSleep(FIRST_SLEEP, 60);
        store.addSleep(FIRST_SLEEP + 20 * 3600, 60);
        // 22 hours before this onset the baby had been awake 30 minutes after the first sleep
        double sleepStart = FIRST_SLEEP + 23.5 * 3600;

        assertEquals(30.0, BTAISleepDurationFeatures.compute("baby", sleepStart, sleepStart, store)
                .get(FN.ytd_time_awake_so_far), 1e-9);
    }
}
