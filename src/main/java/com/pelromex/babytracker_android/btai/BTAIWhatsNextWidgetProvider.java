/*
 * Keeps the home-screen widgets in step with the stored what's-next snapshot by building
 * RemoteViews from it and scheduling alarms for the next moment the display changes. System widget
 * callbacks render directly. Tick alarms and clock or timezone changes go through pokeAll, which
 * refreshes the ongoing notification, renders every placed widget and reschedules. Rendering
 * always ends in scheduleTick, which asks the renderer for the next change and the next flip time
 * and sets one alarm for each. Both alarms carry the same action, so either one comes back here
 * through onReceive, and onDisabled cancels both.
 */
package com.pelromex.babytracker_android.btai;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SizeF;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.activities.MainActivity4;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Home-screen widget host. Renders the cached {@link BTAIWhatsNextSnapshot} via
 * {@link BTAIWidgetRender}.
 *
 * State changes:
 *  - Widget pokes flow through {@link BTAIWidgetPublisher}, which calls pokeAll on its
 *    background queue.
 *  - The {@link #ACTION_TICK} alarm and time / timezone changes also trigger pokeAll, which
 *    reloads the cached snapshot and re-renders.
 */
public class BTAIWhatsNextWidgetProvider extends AppWidgetProvider {

    static final XLogger log = XLoggerFactory.getXLogger(BTAIWhatsNextWidgetProvider.class);

    /**
     * Custom action carried by both the tick and the flip alarm; onReceive matches it to trigger a
     * refresh.
     */
    private static final String ACTION_TICK = "com.pelromex.babytracker_android.BTAI_WIDGET_TICK";
    /**
     * Distinct request codes keep the three PendingIntents apart; tick and flip share component
     * and action, so only the request code stops one from replacing the other.
     */
    private static final int REQ_OPEN = 4801;
    private static final int REQ_TICK = 4802;
    private static final int REQ_FLIP = 4803;

    @Override
    public void onUpdate(@NonNull Context context, @NonNull AppWidgetManager manager, @NonNull int[] appWidgetIds) {
        renderAll(context, manager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(@NonNull Context context, @NonNull AppWidgetManager manager, int appWidgetId, @NonNull Bundle newOptions) {
        renderOne(context, manager, appWidgetId);
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        // The superclass dispatches the standard widget broadcasts to onUpdate, onDisabled and the
        // other callbacks; only the tick and clock actions are handled here.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (ACTION_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            pokeAll(context);
        }
    }

    @Override
    public void onDisabled(@NonNull Context context) {
        // Runs when the last widget instance is removed. A later pokeAll can still set the tick
        // alarm again while the ongoing notification is enabled.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.cancel(tickIntent(context));
            am.cancel(flipIntent(context));
        }
        super.onDisabled(context);
    }

    /**
     * Kick a widget refresh from anywhere; the work runs on the publisher's background queue.
     */
    public static void pokeAllAsync(@NonNull Context context) {
        BTAIWidgetPublisher.poke(context);
    }

    /**
     * Works synchronously on the caller's thread; pokeAllAsync is the route onto the publisher
     * queue. Any exception is logged and dropped, so a failed refresh leaves the previous widget
     * contents.
     */
    public static void pokeAll(@NonNull Context context) {
        try {
            // Refresh the ongoing notification on every poke, even when no homescreen BTAI widget is
            // present.
            BTAIOngoingNotification.update(context);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            if (manager == null) {
                return;
            }
            ComponentName component = new ComponentName(context, BTAIWhatsNextWidgetProvider.class);
            int[] ids = manager.getAppWidgetIds(component);
            if (ids == null || ids.length == 0) {
                // No widget on the home screen. Only keep the tick alarm going while the
                // ongoing notification is enabled.
                if (BTAIOngoingNotification.isEnabled(context)) {
                    scheduleTick(context);
                }
                return;
            }
            // renderAll also reschedules both alarms after drawing.
            renderAll(context, manager, ids);
        } catch (Exception e) {
            log.error("btai widget: poke failed: " + e);
        }
    }

    private static void renderAll(@NonNull Context context, @NonNull AppWidgetManager manager, @NonNull int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            renderOne(context, manager, id);
        }
        // Scheduled once per batch, after every id has been drawn, not once per widget.
        scheduleTick(context);
    }

    private static void renderOne(@NonNull Context context, @NonNull AppWidgetManager manager, int appWidgetId) {
        try {
            // The stored snapshot is read again for each widget id, so every render reflects
            // whatever was last published.
            BTAIWhatsNextSnapshot snapshot = BTAIWhatsNextSnapshot.load(context, null);
            // Current time in fractional seconds, the same unit the publisher uses for the
            // snapshot's timestamps.
            double now = System.currentTimeMillis() / 1000.0;
            Bundle options = manager.getAppWidgetOptions(appWidgetId);
            RemoteViews views;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // One layout per reported size so the launcher picks the matching one; each
                // sized layout gets its own click handler before they are combined.
                List<SizeF> sizes = options.getParcelableArrayList(AppWidgetManager.OPTION_APPWIDGET_SIZES);
                if (sizes != null && !sizes.isEmpty()) {
                    Map<SizeF, RemoteViews> byBucket = new HashMap<>();
                    for (SizeF size : sizes) {
                        // The reported sizes are float dp values truncated to whole dp before
                        // choosing a layout bucket.
                        RemoteViews sized = buildFor(context, snapshot, now, (int) size.getWidth(), (int) size.getHeight());
                        sized.setOnClickPendingIntent(R.id.wn_root, openAppIntent(context));
                        byBucket.put(size, sized);
                    }
                    // On API 31 and later the launcher picks, from this map, the layout whose size
                    // matches the widget's current size.
                    views = new RemoteViews(byBucket);
                } else {
                    views = buildBestFit(context, snapshot, now, options);
                    views.setOnClickPendingIntent(R.id.wn_root, openAppIntent(context));
                }
            } else {
                views = buildBestFit(context, snapshot, now, options);
                views.setOnClickPendingIntent(R.id.wn_root, openAppIntent(context));
            }
            manager.updateAppWidget(appWidgetId, views);
        } catch (Exception e) {
            log.error("btai widget: render failed for id " + appWidgetId + ": " + e);
        }
    }

    @NonNull
    private static RemoteViews buildBestFit(@NonNull Context context, @NonNull BTAIWhatsNextSnapshot snapshot, double now, @NonNull Bundle options) {
        // Falls back to the minimum width and maximum height, or 250 by 110 dp when the options
        // lack them; those defaults give bucket 1.
        return buildFor(context, snapshot, now,
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 110));
    }

    @NonNull
    private static RemoteViews buildFor(@NonNull Context context, @NonNull BTAIWhatsNextSnapshot snapshot, double now, int widthDp, int heightDp) {
        // Height decides first, then width: 180×300 gives bucket 2, 180×110 gives 0, 250×110 gives
        // 1.
        int bucket = heightDp >= 240 ? 2 : (widthDp < 200 ? 0 : 1);
        return new BTAIWidgetRender(context, snapshot, now, bucket).build(widthDp, heightDp);
    }

    @NonNull
    private static PendingIntent openAppIntent(@NonNull Context context) {
        Intent intent = new Intent(context, MainActivity4.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TOP reuses an existing instance of the activity instead of stacking a new one; API
        // 31 and later demand an explicit mutability flag such as IMMUTABLE.
        return PendingIntent.getActivity(context, REQ_OPEN, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @NonNull
    private static PendingIntent tickIntent(@NonNull Context context) {
        Intent intent = new Intent(context, BTAIWhatsNextWidgetProvider.class);
        intent.setAction(ACTION_TICK);
        return PendingIntent.getBroadcast(context, REQ_TICK, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Separate request code for the flip alarm so it does not overwrite the tick PendingIntent. */
    @NonNull
    private static PendingIntent flipIntent(@NonNull Context context) {
        Intent intent = new Intent(context, BTAIWhatsNextWidgetProvider.class);
        intent.setAction(ACTION_TICK);
        return PendingIntent.getBroadcast(context, REQ_FLIP, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Schedule the next widget tick. Two alarms can be pending:
     *  - The next change reported by the renderer.
     *  - The next flip reported by the renderer, scheduled exactly when allowed.
     */
    private static void scheduleTick(@NonNull Context context) {
        BTAIWhatsNextSnapshot snapshot = BTAIWhatsNextSnapshot.load(context, null);
        double now = System.currentTimeMillis() / 1000.0;
        // Bucket 1 is passed only so the renderer can answer the two time queries below.
        BTAIWidgetRender render = new BTAIWidgetRender(context, snapshot, now, 1);
        Double latestMinuteAt = render.nextChangeSeconds();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        // Minute tick. If nextChangeSeconds is null, nothing changes anymore → cancel.
        if (latestMinuteAt == null) {
            // Returning here leaves any pending flip alarm untouched.
            am.cancel(tickIntent(context));
            return;
        }
        // Seconds are converted to epoch milliseconds. The alarm is inexact, may fire in idle
        // mode, and as RTC it does not wake a sleeping device.
        am.setAndAllowWhileIdle(AlarmManager.RTC, (long) (latestMinuteAt * 1000), tickIntent(context));

        Double flipAt = new BTAIWidgetRender(context, snapshot, now, 1).nextFlipSeconds();
        if (flipAt == null) {
            am.cancel(flipIntent(context));
            return;
        }
        // Half a second is added so the render the alarm triggers reads a time past the flip
        // boundary; a flip at 1000.0 s fires at 1 000 500 ms.
        long millis = (long) (flipAt * 1000) + 500;
        // From API 31 exact alarms need the matching permission, and setExact would throw a
        // SecurityException without it, so an inexact alarm is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
            am.setAndAllowWhileIdle(AlarmManager.RTC, millis, flipIntent(context));
        } else {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC, millis, flipIntent(context));
        }
    }
}
