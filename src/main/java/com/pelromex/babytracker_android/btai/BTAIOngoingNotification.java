package com.pelromex.babytracker_android.btai;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.activities.MainActivity4;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The optional "What's next" ongoing (persistent) notification: a DecoratedCustomViewStyle notification whose expanded view is
 * rendered by the same {@link BTAIWidgetRender} the home-screen widget uses, restyled for the shade in {@link #decorate}.
 * <p>
 * Enabled by default; needs POST_NOTIFICATIONS (API 33+). The collapsed view shows the renderer's summary lines.
 */
public final class BTAIOngoingNotification {
    static final XLogger log = XLoggerFactory.getXLogger(BTAIOngoingNotification.class);
    private static final String CHANNEL_ID = "btai_whatsnext";
    private static final int NOTIFICATION_ID = 4810;
    /** Preference key of the user's on/off switch. */
    private static final String KEY_ENABLED = "notification_enabled";

    /** Widget content width this notification mirrors. */
    static final int CONTENT_WIDTH_DP = 328;

    /** The widget body height this mirrors. */
    static final int CONTENT_HEIGHT_DP = 155;

    /** Extra top padding of the card root in the shade. */
    private static final int CONTENT_TOP_PAD_DP = 0;

    private static final int CONTENT_BOTTOM_PAD_DP = 0;

    /** Top padding of the timeline, replacing the hidden timeline gap view. */
    static final int TIMELINE_GAP_DP = 9;

    /** Title color on the shade's light cards. */
    private static final int TITLE_COLOR_DAY = 0xFF1F1F1F;

    /** Title color on the shade's dark cards. */
    private static final int TITLE_COLOR_NIGHT = 0xFFE3E3E3;

    /** Title text size in the shade, in sp. */
    private static final int TITLE_SP = 14;

    private BTAIOngoingNotification() {}

    /**
     * These preferences share the file named "btai_widget".
     */
    private static SharedPreferences prefs(Context context) { return context.getSharedPreferences("btai_widget", Context.MODE_PRIVATE); }

    public static boolean isEnabled(Context context) { return prefs(context).getBoolean(KEY_ENABLED, true); }

    public static void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply();
        // Turning the switch on pokes the widget publisher instead of posting directly.
        if (enabled) { BTAIWidgetPublisher.poke(context); } else { cancel(context); }
    }

    /**
     * Posts or refreshes the notification from the published snapshot the widget reads, or cancels it when notifications are
     * not allowed, the user turned it off, or there is no valid, visible snapshot. Re-posting with the stable ID is the update.
     */
    @WorkerThread
    public static void update(@NonNull Context context) {
        final NotificationManager nm;
        try {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) { return; }
            // Losing permission also removes any notification already showing, not just new ones.
            if (!notificationsAllowed(context, nm)) { nm.cancel(NOTIFICATION_ID); return; }
            // The channel is created before the user switch is checked, so it exists even while
            // the notification is off.
            ensureChannel(context, nm);
            if (!isEnabled(context)) { nm.cancel(NOTIFICATION_ID); return; }
            BTAIWhatsNextSnapshot snapshot = BTAIWhatsNextSnapshot.load(context, null);
            if (snapshot == null) { nm.cancel(NOTIFICATION_ID); return; }
            // The renderer takes the current time in seconds, matching the snapshot's time fields.
            BTAIWidgetRender render = new BTAIWidgetRender(context, snapshot, System.currentTimeMillis() / 1000.0, 1);
            // An expired snapshot or one hidden by the user removes the notification instead of
            // leaving stale content up.
            if (render.isExpired() || Boolean.TRUE.equals(snapshot.hiddenByUser)) { nm.cancel(NOTIFICATION_ID); return; }
            // Built at 376 dp wide, not CONTENT_WIDTH_DP.
            RemoteViews content = render.build(376, CONTENT_HEIGHT_DP);
            decorate(context, content, render, snapshot.babyName);
            String[] summary = render.summaryLines();
            // summaryLines is expected to return at least two entries; fewer would throw, and the
            // catch below would log it and skip this update.
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.alarm_small)
                    .setContentTitle(summary[0])
                    .setContentText(summary[1])
                    .setStyle(new Notification.DecoratedCustomViewStyle())
                    .setCustomBigContentView(content)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setShowWhen(false)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID + 1,
                            new Intent(context, MainActivity4.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { builder.setChannelId(CHANNEL_ID); }
            // Re-posting under the same ID replaces the notification; with setOnlyAlertOnce,
            // refreshes do not alert again.
            nm.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            log.error("btai notification: update failed: " + e);
        }
    }

    /** Removes the notification. */
    public static void cancel(@NonNull Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) { nm.cancel(NOTIFICATION_ID); }
    }

    /** Whether the system allows this app to post notifications; the user's switch is not checked here. */
    public static boolean isPermitted(@NonNull Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm != null && notificationsAllowed(context, nm);
    }

    private static boolean notificationsAllowed(@NonNull Context context, @NonNull NotificationManager nm) {
        // The runtime POST_NOTIFICATIONS grant is checked only on API 33 and above; older versions
        // rely on areNotificationsEnabled alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) { return false; }
        return nm.areNotificationsEnabled();
    }

    private static void ensureChannel(@NonNull Context context, @NonNull NotificationManager nm) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { return; }
        // Creating a channel that already exists is allowed, so this runs on every update.
        // IMPORTANCE_LOW makes it show without sound.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.btai_whats_next_title), NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        nm.createNotificationChannel(channel);
    }

    /**
     * Restyles the widget card for the notification shade: no card background, a title with the baby's name, no pill or
     * bottom gap, and the message row instead of the message group.
     */
    static void decorate(@NonNull Context context, @NonNull RemoteViews content, @NonNull BTAIWidgetRender render, @Nullable String babyName) {
        content.setInt(R.id.wn_root, "setBackgroundResource", 0); // strip the widget root's card
        float density = context.getResources().getDisplayMetrics().density;
        String title = context.getString(R.string.btai_whats_next_title);
        // A blank name leaves just the plain title; otherwise the trimmed name follows after a
        // bullet.
        if (babyName != null && !babyName.trim().isEmpty()) { title += " \u2022 " + babyName.trim(); }
        content.setTextViewText(R.id.wn_baby_name, title);
        content.setTextViewTextSize(R.id.wn_baby_name, TypedValue.COMPLEX_UNIT_SP, TITLE_SP);
        content.setTextColor(R.id.wn_baby_name, render.isNight() ? TITLE_COLOR_NIGHT : TITLE_COLOR_DAY);
        content.setViewPadding(R.id.wn_baby_name, Math.round(8 * density), 0, 0, 0);
        content.setViewVisibility(R.id.wn_pill, android.view.View.GONE);
        content.setViewVisibility(R.id.wn_gap_bottom, android.view.View.GONE);

        // vertical padding of the card root inside the shade's content frame
        int rootId = R.id.wn_root;
        // Both pads are 0 dp, so this clears whatever padding the widget layout sets on the root.
        content.setViewPadding(rootId,
            0,
            Math.round(CONTENT_TOP_PAD_DP * density),
            0, Math.round(CONTENT_BOTTOM_PAD_DP * density));
        content.setViewVisibility(R.id.wn_gap_timeline, android.view.View.GONE);
        // The hidden gap view's spacing moves onto the timeline's top padding, 9 dp converted to
        // px by density.
        content.setViewPadding(R.id.wn_timeline, 0, Math.round(TIMELINE_GAP_DP * density), 0, 0);
        if (render.showsMessageState()) { // single-row message layout
            content.setViewVisibility(R.id.wn_message_group, android.view.View.GONE);
            content.setViewVisibility(R.id.wn_message_row, android.view.View.VISIBLE);
        }
    }
}
