/*
 * Turns the home card's prediction outcome into the stored widget snapshot and keeps that snapshot
 * current. Publishes, flagged publishes and widget pokes all run in order on one daemon thread.
 * Each publish stores a snapshot straight away, raises a generation counter and, when a database
 * service is given, starts two chained asynchronous lookups for the baby's name and its last feed,
 * diaper and sleep. Once the lookups finish, the enriched snapshot is republished on the same
 * queue, but only if no newer publish has happened in the meantime. The flagged variants publish
 * an empty noData snapshot carrying a hidden or preview-ended flag through the same path.
 */
package com.pelromex.babytracker_android.btai;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.Diaper;
import com.pelromex.babytracker_android.data_objects.Feed;
import com.pelromex.babytracker_android.data_objects.Formula;
import com.pelromex.babytracker_android.data_objects.MainStats;
import com.pelromex.babytracker_android.data_objects.Nursing;
import com.pelromex.babytracker_android.data_objects.NursingSession;
import com.pelromex.babytracker_android.data_objects.Pumped;
import com.pelromex.babytracker_android.data_objects.Sleep;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Configuration;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The producer half of the home widget. The home card hands over the
 * {@link BTAIWhatsNextLogic.Outcome} it computed; the snapshot is derived from it,
 * published, and then enriched with the baby's name and last activity info when a
 * database service is available. All work runs on a single background queue.
 */
final class BTAIWidgetPublisher {

    static final XLogger log = XLoggerFactory.getXLogger(BTAIWidgetPublisher.class);

    /**
     * A single worker keeps tasks in submission order and makes it the only thread that reads or
     * writes generation. The daemon flag keeps it from holding the process open.
     */
    private static final ExecutorService widgetQueue = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "btai-widget");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Publish generation, touched only on the widget queue. An enriched snapshot is republished
     * only while no later publish, for any baby, has happened, since the widget shows the last
     * published baby.
     */
    private static long generation;

    private BTAIWidgetPublisher() { }

    static void poke(@NonNull Context context) {
        // The application context is captured so a queued task never keeps an Activity alive.
        Context appContext = context.getApplicationContext();
        widgetQueue.execute(() -> {
            try {
                // Runs after any publishes queued earlier, so the render sees their stored
                // snapshots.
                BTAIWhatsNextWidgetProvider.pokeAll(appContext);
            } catch (Exception e) {
                log.error("btai widget poke failed: " + e);
            }
        });
    }

    static void publish(@NonNull Context context, @NonNull BTAIWhatsNextLogic.Outcome outcome,
                        @NonNull String baby_id, @NonNull BTAIPlusManager manager,
                        boolean nursing_now, @Nullable BTDatabaseService database) {
        Context appContext = context.getApplicationContext();
        widgetQueue.execute(() -> {
            try {
                BTAIWhatsNextSnapshot snapshot = fromOutcome(appContext, outcome, baby_id, manager, nursing_now);
                // Bumped before storing, so an enrichment still in flight from an earlier publish
                // sees a different value and drops its republish.
                generation++;
                BTAIWhatsNextSnapshot.publish(appContext, snapshot);
                // Without a database service the snapshot stays as first published, with an empty
                // name and no last-activity info.
                if (database != null) {
                    enrich(appContext, snapshot, database);
                }
            } catch (Exception e) {
                log.error("btai widget publish failed: " + e);
            }
        });
    }

    /** Publishes a snapshot flagged as hidden by the user; no outcome is needed. */
    static void publishHidden(@NonNull Context context, @NonNull String baby_id, @NonNull BTAIPlusManager manager, @Nullable BTDatabaseService database) {
        Context appContext = context.getApplicationContext();
        widgetQueue.execute(() -> {
            // Unlike the other publish tasks, the snapshot is built outside any try block;
            // publishFlagged only catches failures raised while storing and enriching.
            BTAIWhatsNextSnapshot snapshot = flagged(appContext, baby_id, manager);
            snapshot.hiddenByUser = true;
            publishFlagged(appContext, snapshot, database, "publishHidden");
        });
    }

    static void publishPreviewEnded(@NonNull Context context, @NonNull String baby_id, @NonNull BTAIPlusManager manager, @Nullable BTDatabaseService database) {
        Context appContext = context.getApplicationContext();
        widgetQueue.execute(() -> {
            BTAIWhatsNextSnapshot snapshot = flagged(appContext, baby_id, manager);
            snapshot.previewEnded = true;
            publishFlagged(appContext, snapshot, database, "publishPreviewEnded");
        });
    }

    /** Builds a fresh noData snapshot, keeping only the baby name from the stored one. */
    @NonNull
    private static BTAIWhatsNextSnapshot flagged(@NonNull Context appContext, @NonNull String baby_id, @NonNull BTAIPlusManager manager) {
        BTAIWhatsNextSnapshot snapshot = new BTAIWhatsNextSnapshot();
        // The empty string replaces a null id, so the lookup below and any later enrichment always
        // get a non-null id.
        snapshot.babyID = baby_id == null ? "" : baby_id;
        // The previous snapshot for this baby supplies the name, so the widget keeps showing it
        // before enrichment runs again.
        BTAIWhatsNextSnapshot existing = BTAIWhatsNextSnapshot.load(appContext, snapshot.babyID);
        snapshot.babyName = existing == null || existing.babyName == null ? "" : existing.babyName;
        snapshot.generatedAt = System.currentTimeMillis() / 1000.0;
        snapshot.accessEndsAt = manager.accessEndsAtSeconds();
        // State stays noData; the hiddenByUser or previewEnded flag set by the caller tells the
        // renderer which case applies.
        snapshot.state = "noData";
        return snapshot;
    }

    private static void publishFlagged(@NonNull Context appContext, @NonNull BTAIWhatsNextSnapshot snapshot,
                                       @Nullable BTDatabaseService database, @NonNull String where) {
        try {
            // Same generation bump as in publish, so a flagged snapshot also blocks older
            // enrichments from overwriting it.
            generation++;
            BTAIWhatsNextSnapshot.publish(appContext, snapshot);
            if (database != null) {
                enrich(appContext, snapshot, database);
            }
        } catch (Exception e) {
            log.error("btai widget " + where + " failed: " + e);
        }
    }

    @NonNull
    private static BTAIWhatsNextSnapshot fromOutcome(@NonNull Context appContext,
                                                     @NonNull BTAIWhatsNextLogic.Outcome outcome,
                                                     @NonNull String baby_id,
                                                     @NonNull BTAIPlusManager manager,
                                                     boolean nursing_now) {
        Configuration cfg = SingletoneHolder.getInstance(appContext.getApplicationContext()).getConfiguration();
        double now = System.currentTimeMillis() / 1000.0;
        BTAIWhatsNextSnapshot snapshot = new BTAIWhatsNextSnapshot();
        snapshot.babyID = baby_id == null ? "" : baby_id;
        // The name starts empty here and is filled in only by enrich.
        snapshot.babyName = "";
        snapshot.generatedAt = now;
        // Night window settings from the configuration.
        snapshot.napStartMinute = cfg.getNapStartMinute();
        snapshot.napEndMinute = cfg.getNapEndMinute();
        // Card and widget share one view-mode decision: the card's own rows toggle.
        snapshot.hideFeedDiaper = appContext.getSharedPreferences("btai_card", Context.MODE_PRIVATE)
                .getBoolean("rows_collapsed", true);
        snapshot.nursingNow = nursing_now;
        snapshot.accessEndsAt = manager.accessEndsAtSeconds();

        // Kinds that carry no prediction return early with only the header fields filled; ASLEEP
        // and any other kind fall through to the prediction fields below.
        switch (outcome.kind) {
            case NO_DATA:
            case NEEDS_MODELS:
                // NO_DATA and NEEDS_MODELS share one case and differ only in the state string.
                snapshot.state = outcome.kind == BTAIWhatsNextLogic.Kind.NEEDS_MODELS ? "needsModels" : "noData";
                return snapshot;
            case STALE_DATA:
                snapshot.state = "staleData";
                return snapshot;
            case STALE_LONG_SLEEP:
                snapshot.state = "staleData";
                snapshot.staleLongSleep = true;
                return snapshot;
            case STALE_RUNNING_SLEEP:
                snapshot.state = "staleData";
                snapshot.staleRunningSleep = true;
                return snapshot;
            case BABY_TOO_OLD:
                snapshot.state = "babyTooOld";
                return snapshot;
            case ASLEEP_NO_ESTIMATE:
                snapshot.state = "noData";
                snapshot.asleepNoEstimate = true;
                // sleepStart is the only outcome field this state copies.
                snapshot.sleepStart = outcome.sleepStart;
                return snapshot;
            default:
                break;
        }

        // Only ASLEEP counts as asleep; every other kind reaching this point is handled as awake.
        snapshot.isAsleep = outcome.kind == BTAIWhatsNextLogic.Kind.ASLEEP;
        snapshot.babyAgeDays = outcome.ageDays;
        snapshot.feed = outcome.feed;
        snapshot.feedStrong = outcome.feedStrong;
        snapshot.feedContextMissing = outcome.feedContextMissing;
        snapshot.diaper = outcome.diaper;
        snapshot.diaperContextMissing = outcome.diaperContextMissing;
        // Only one branch's fields get filled: wake estimate and duration range while asleep, or
        // wake-up time and the low, median and high sleep-onset times while awake.
        if (snapshot.isAsleep) {
            snapshot.sleepStart = outcome.sleepStart;
            snapshot.predictedWake = outcome.predictedWake;
            snapshot.durationLow = outcome.wakeLow;
            snapshot.durationHigh = outcome.wakeHigh;
            snapshot.wakeRefreshedInWindow = outcome.wakeRefreshedInWindow;
        } else {
            snapshot.wakeUp = outcome.wakeUp;
            snapshot.p25 = outcome.onsetLow;
            snapshot.p50 = outcome.onsetP50;
            snapshot.p75 = outcome.onsetHigh;
            snapshot.expectedSleepMinutes = outcome.expectedSleepMinutes;
        }
        // The prediction stays valid for 8 hours.
        snapshot.validUntil = now + 8 * 60 * 60;
        return snapshot;
    }

    private static void enrich(@NonNull Context appContext,
                               @NonNull BTAIWhatsNextSnapshot snapshot,
                               @NonNull BTDatabaseService database) {
        Context app = appContext.getApplicationContext();
        // Read on the widget thread, since enrich is only called from queued tasks. It marks which
        // publish this enrichment belongs to.
        final long gen = generation;
        // The lookups fill the same snapshot object that was already published, then republish it.
        database.getBabyWithBabyIDAsync(snapshot.babyID, result -> {
            // If the baby can't be found, nothing is republished and the first published snapshot
            // stays as it is.
            if (result.resultCode != 0 || !(result.resultValue instanceof Baby)) {
                return;
            }
            Baby baby = (Baby) result.resultValue;
            snapshot.babyName = baby.getName();
            MainStats mainStats = new MainStats(app);
            database.getMainStatInfoAsync(ActivityType.ActivityTypeAll, baby, new Date(), mainStats, result1 -> {
                if (result1.resultCode == 0 && result1.resultValue instanceof MainStats) {
                    fillLastInfo(app, snapshot, (MainStats) result1.resultValue);
                }
                // The republish hops back onto the widget queue so the generation check and the
                // store happen on the thread that owns generation. It runs even when the stats
                // lookup failed, which still delivers the baby name.
                widgetQueue.execute(() -> {
                    // If publish A takes generation 1 and publish B raises it to 2 before A's
                    // lookups finish, A's result is dropped, so an older baby can't replace the
                    // newer snapshot.
                    if (gen != generation) {
                        return;
                    }
                    try {
                        BTAIWhatsNextSnapshot.publish(app, snapshot);
                    } catch (Exception e) {
                        log.error("btai widget enrich publish failed: " + e);
                    }
                });
            }, null);
        }, null);
    }

    private static void fillLastInfo(@NonNull Context appContext,
                                     @NonNull BTAIWhatsNextSnapshot snapshot,
                                     @NonNull MainStats stats) {
        // Each block is guarded on its own, so a failure in one leaves the other two results in
        // place.
        Configuration cfg = SingletoneHolder.getInstance(appContext).getConfiguration();
        try {
            snapshot.lastFeedInfo = feedInfo(appContext, cfg, stats);
        } catch (Exception e) {
            log.error("btai widget: feed info failed: " + e);
        }
        try {
            snapshot.lastDiaperInfo = diaperInfo(appContext, cfg, stats);
        } catch (Exception e) {
            log.error("btai widget: diaper info failed: " + e);
        }
        try {
            snapshot.lastSleepInfo = sleepInfo(appContext, cfg, stats);
        } catch (Exception e) {
            log.error("btai widget: sleep info failed: " + e);
        }
    }

    @Nullable
    private static BTAIWhatsNextSnapshot.LastInfo feedInfo(@NonNull Context appContext,
                                                           @NonNull Configuration cfg,
                                                           @NonNull MainStats stats) {
        Feed feed = stats.getLastFeed();
        if (feed == null) {
            return null;
        }
        BTAIWhatsNextSnapshot.LastInfo info = new BTAIWhatsNextSnapshot.LastInfo();
        Date at = feed.getTime();
        // Formula and pumped amounts are formatted according to the app's unit setting.
        if (feed instanceof Formula) {
            info.detail = String.format(appContext.getString(R.string.formula_6a0d3c745b680fe8ae9df3153023e75a),
                    ((Formula) feed).getAmount().getValueStringOnSetting(appContext));
        } else if (feed instanceof Pumped) {
            info.detail = String.format(appContext.getString(R.string.pumped_edf6288fe4181d8aa8b9af11fa482fcb),
                    ((Pumped) feed).getAmount().getValueStringOnSetting(appContext));
        } else if (feed instanceof NursingSession) {
            NursingSession nursingSession = (NursingSession) feed;
            // A running side gets one suffix marker and a paused session another; any other state
            // shows the plain nursing label with no suffix.
            switch (nursingSession.getState()) {
                case NursingSessionStateLeftRunning:
                    info.detail = appContext.getString(R.string.nursing_on_left);
                    info.timeSuffix = " \u25B6";
                    break;
                case NursingSessionStateRightRunning:
                    info.detail = appContext.getString(R.string.nursing_on_right);
                    info.timeSuffix = " \u25B6";
                    break;
                case NursingSessionStateLeftPaused:
                case NursingSessionStateRightPaused:
                    info.detail = appContext.getString(R.string.nursing_paused);
                    info.timeSuffix = " \u2759\u2759";
                    break;
                default:
                    info.detail = appContext.getString(R.string.Nursing);
                    break;
            }
        } else if (feed instanceof Nursing) {
            Nursing nursing = (Nursing) feed;
            // Side durations are whole minutes, as the end-time arithmetic below shows; 10 left
            // plus 15 right gives 25.
            int totalDuration = nursing.getLeftDuration() + nursing.getRightDuration();
            String detail = String.format(appContext.getString(R.string.nursing_6815a490b7f95946ed8884e9be86ed4f),
                    BTDateTime.durationString(appContext, totalDuration));
            switch (nursing.getFinishSide()) {
                case NursingFinishSideLeft:
                    detail = detail + " " + appContext.getString(R.string.L);
                    break;
                case NursingFinishSideRight:
                    detail = detail + " " + appContext.getString(R.string.R);
                    break;
                default:
                    break;
            }
            info.detail = detail;
            // When stats count from the end, the time is moved past the session: starting at 08:00
            // with 25 minutes it becomes 08:25.
            if (!cfg.isNursingStatFromBegin()) {
                at = new Date(nursing.getTime().getTime() + 60 * 1000L * totalDuration);
            }
        } else {
            info.detail = "";
        }
        // Exactly one of timeText (a preformatted clock time) and at (epoch seconds) is set,
        // depending on the clock setting for feeds.
        if (cfg.isShowingClockOnFeed()) {
            info.timeText = BTDateTime.shortStringForDateTime(appContext, at, true);
        } else {
            info.at = at.getTime() / 1000.0;
        }
        return info;
    }

    @Nullable
    private static BTAIWhatsNextSnapshot.LastInfo diaperInfo(@NonNull Context appContext,
                                                             @NonNull Configuration cfg,
                                                             @NonNull MainStats stats) {
        Diaper diaper = stats.getLastDiaper();
        if (diaper == null) {
            return null;
        }
        BTAIWhatsNextSnapshot.LastInfo info = new BTAIWhatsNextSnapshot.LastInfo();
        // The detail is the diaper status text; the time handling follows the same either-or rule
        // as feeds.
        info.detail = diaper.getStatus().toString(appContext);
        if (cfg.isShowingClockOnDiaper()) {
            info.timeText = BTDateTime.shortStringForDateTime(appContext, diaper.getTime(), true);
        } else {
            info.at = diaper.getTime().getTime() / 1000.0;
        }
        return info;
    }

    @Nullable
    private static BTAIWhatsNextSnapshot.LastInfo sleepInfo(@NonNull Context appContext,
                                                            @NonNull Configuration cfg,
                                                            @NonNull MainStats stats) {
        Sleep sleep = stats.getLastSleep();
        if (sleep == null) {
            return null;
        }
        BTAIWhatsNextSnapshot.LastInfo info = new BTAIWhatsNextSnapshot.LastInfo();
        int duration = sleep.getDuration();
        // A duration of zero or less is read as a sleep still in progress: sleepingSince records
        // its start, no detail is set, and the shown time is the start time.
        if (duration <= 0) {
            // Still asleep.
            info.sleepingSince = sleep.getTime().getTime() / 1000.0;
            info.timeSuffix = " \uD83D\uDCA4";
            if (cfg.isShowingClockOnSleep()) {
                info.timeText = BTDateTime.shortStringForDateTime(appContext, sleep.getTime(), true);
            } else {
                info.at = sleep.getTime().getTime() / 1000.0;
            }
            return info;
        }
        info.detail = duration <= 0 ? appContext.getString(R.string.fell_asleep)
                : String.format(appContext.getString(R.string.slept), BTDateTime.durationString(appContext, duration));
        // The end is the start plus the duration in minutes: 13:00 with 90 gives 14:30. The clock
        // form shows the range, otherwise at holds the end in seconds.
        Date endAt = new Date(sleep.getTime().getTime() + 60 * 1000L * duration);
        if (cfg.isShowingClockOnSleep()) {
            info.timeText = String.format("%s - %s",
                    BTDateTime.shortStringForDateTime(appContext, sleep.getTime(), true),
                    BTDateTime.shortStringForDateTime(appContext, endAt, true));
        } else {
            info.at = endAt.getTime() / 1000.0;
        }
        return info;
    }
}
