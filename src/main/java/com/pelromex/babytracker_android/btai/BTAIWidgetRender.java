/*
 * Turns one What's Next snapshot plus the current time and a widget size bucket into RemoteViews
 * and plain text lines. Both build and summaryLines first ask showsMessageState. When it is true,
 * they show a single message chosen by messageText. Otherwise the headline, feed and diaper rows
 * and the timeline use the snapshot's epoch-second times, formatted against now. nextChangeSeconds
 * and nextFlipSeconds report when the shown text would next differ, so callers know when to
 * re-render.
 */
package com.pelromex.babytracker_android.btai;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelromex.babytracker_android.R;

import java.util.Calendar;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Renders a {@link BTAIWhatsNextSnapshot} into the RemoteViews of the What's Next home-screen
 * widget (layout btai_widget_whats_next), which the ongoing notification restyles too.
 *
 * Size buckets: 0 small (headline only), 1 medium (headline and the feed / diaper rows), 2 large
 * (rows and the timeline line). A missing snapshot or a state other than content shows the
 * message row instead of the predictions.
 */
public final class BTAIWidgetRender {
    static final XLogger log = XLoggerFactory.getXLogger(BTAIWidgetRender.class);

    /** Night runs from 19:00 to 07:00 local time. */
    private static final int NIGHT_START_HOUR = 19;
    /**
     * Together these make hours 19 through 23 and 0 through 6 night; 07:00 is already day.
     */
    private static final int NIGHT_END_HOUR = 7;

    private final Context context;
    @Nullable private final BTAIWhatsNextSnapshot snapshot;
    /**
     * Epoch seconds as a double; isNight and time multiply it by 1000 to get milliseconds.
     */
    private final double now;
    private final int bucket;

    public BTAIWidgetRender(@NonNull Context context, @Nullable BTAIWhatsNextSnapshot snapshot, double now, int bucket) {
        this.context = context;
        this.snapshot = snapshot;
        this.now = now;
        this.bucket = bucket;
    }

    /** No snapshot, or its predictions are past their validity. */
    public boolean isExpired() {
        // A null validUntil means the snapshot never expires; an expiry equal to now already
        // counts as expired.
        return snapshot == null || (snapshot.validUntil != null && now >= snapshot.validUntil);
    }

    public boolean isNight() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis((long) (now * 1000.0));
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        return hour >= NIGHT_START_HOUR || hour < NIGHT_END_HOUR;
    }

    /** True when the card shows one message line instead of predictions. */
    public boolean showsMessageState() {
        // A content-state snapshot can still fall into the message view, either when asleep with
        // no estimate or when there is no headline time.
        return snapshot == null
                || !BTAIWhatsNextSnapshot.STATE_CONTENT.equals(snapshot.resolvedState())
                || (snapshot.isAsleep && Boolean.TRUE.equals(snapshot.asleepNoEstimate))
                || snapshot.headlineTarget() == null;
    }

    @NonNull
    public RemoteViews build(int widthDp, int heightDp) {
        log.entry("build");
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.btai_widget_whats_next);
        String name = snapshot != null && snapshot.babyName != null ? snapshot.babyName : "";
        views.setTextViewText(R.id.wn_baby_name, name);
        views.setTextViewText(R.id.wn_pill, context.getString(R.string.btai_whats_next_title));
        if (showsMessageState()) {
            String message = messageText();
            views.setTextViewText(R.id.wn_message, message);
            views.setTextViewText(R.id.wn_message_row_text, message);
            views.setViewVisibility(R.id.wn_message_group, View.VISIBLE);
            // The message group is shown and the single message row is hidden, while both get the
            // same text.
            views.setViewVisibility(R.id.wn_message_row, View.GONE);
            views.setViewVisibility(R.id.wn_headline, View.GONE);
            views.setViewVisibility(R.id.wn_rows, View.GONE);
            views.setViewVisibility(R.id.wn_gap_timeline, View.GONE);
            views.setViewVisibility(R.id.wn_timeline, View.GONE);
            return views;
        }
        views.setViewVisibility(R.id.wn_message_group, View.GONE);
        views.setViewVisibility(R.id.wn_message_row, View.GONE);
        views.setViewVisibility(R.id.wn_headline, View.VISIBLE);
        views.setTextViewText(R.id.wn_headline, headline());
        // Rows need a medium or large bucket and at least 100 dp of height. So a large bucket at
        // 90 dp shows the timeline but no rows.
        boolean rows = bucket >= 1 && heightDp >= 100;
        views.setViewVisibility(R.id.wn_rows, rows ? View.VISIBLE : View.GONE);
        if (rows) {
            String feed = feedRow();
            String diaper = diaperRow();
            views.setTextViewText(R.id.wn_row_feed, feed != null ? feed : "");
            views.setViewVisibility(R.id.wn_row_feed, feed != null ? View.VISIBLE : View.GONE);
            views.setTextViewText(R.id.wn_row_diaper, diaper != null ? diaper : "");
            views.setViewVisibility(R.id.wn_row_diaper, diaper != null ? View.VISIBLE : View.GONE);
        }
        boolean timeline = bucket >= 2;
        views.setViewVisibility(R.id.wn_gap_timeline, timeline ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.wn_timeline, timeline ? View.VISIBLE : View.GONE);
        if (timeline) {
            // snapshot is non-null here because showsMessageState returned false. The line reads
            // "Now <time> → <headline time>" in the device's time format.
            views.setTextViewText(R.id.wn_timeline, context.getString(R.string.btai_timeline_now) + " " + time(now)
                    + "  \u2192  " + time(snapshot.headlineTarget()));
        }
        return views;
    }

    /** Title and the main line, for the collapsed notification and the widget dumps. */
    @NonNull
    public String[] summaryLines() {
        String title = context.getString(R.string.btai_whats_next_title);
        if (showsMessageState()) { return new String[] { title, messageText() }; }
        String feed = feedRow();
        // When a feed row exists, it becomes the second line under the headline; otherwise the
        // title leads and the headline follows.
        return feed != null ? new String[] { headline(), feed } : new String[] { title, headline() };
    }

    /** The next whole minute, when the shown minutes count down; null when nothing changes. */
    @Nullable
    public Double nextChangeSeconds() {
        if (isExpired() || showsMessageState()) { return null; }
        // Example: now = 125 gives floor(2.08) = 2, so the next change is at 180 s.
        return (Math.floor(now / 60.0) + 1) * 60.0;
    }

    /** The next moment a shown time is reached, so the card's wording flips; null when none is ahead. */
    @Nullable
    public Double nextFlipSeconds() {
        if (snapshot == null) { return null; }
        Double next = null;
        // Picks the earliest time strictly after now; past or null entries are skipped, so a feed
        // already due adds nothing.
        Double[] times = { snapshot.headlineTarget(), snapshot.feed, snapshot.diaper, snapshot.validUntil };
        for (Double t : times) {
            if (t != null && t > now && (next == null || t < next)) { next = t; }
        }
        return next;
    }

    // region text

    @NonNull
    private String messageText() {
        if (snapshot == null) { return context.getString(R.string.btai_state_no_data); }
        switch (snapshot.resolvedState()) {
            case BTAIWhatsNextSnapshot.STATE_STALE_DATA:
                if (Boolean.TRUE.equals(snapshot.staleRunningSleep)) { return context.getString(R.string.btai_state_stale_running_sleep); }
                if (Boolean.TRUE.equals(snapshot.staleLongSleep)) { return context.getString(R.string.btai_state_stale_long_sleep); }
                return context.getString(R.string.btai_state_stale);
            case BTAIWhatsNextSnapshot.STATE_NEEDS_MODELS:
                return context.getString(R.string.btai_state_unavailable);
            case BTAIWhatsNextSnapshot.STATE_BABY_TOO_OLD:
                return context.getString(R.string.btai_state_baby_too_old);
            case BTAIWhatsNextSnapshot.STATE_NO_DATA:
                return context.getString(R.string.btai_state_no_data);
            default:
                // Also reached for a content state that showsMessageState rejected, such as asleep
                // with no estimate or no headline time.
                return context.getString(R.string.btai_state_asleep_no_estimate);
        }
    }

    @NonNull
    private String headline() {
        // Only called after showsMessageState is false, so snapshot and its headline target are
        // non-null.
        Double target = snapshot.headlineTarget();
        if (snapshot.isAsleep) { return context.getString(R.string.btai_wake_likely_by, time(target)); }
        return context.getString(R.string.btai_around_time, time(target));
    }

    @Nullable
    private String feedRow() {
        if (snapshot.feed == null || Boolean.TRUE.equals(snapshot.hideFeedDiaper)) { return null; }
        // A feed time at or before now shows the due wording instead of a countdown.
        if (snapshot.feed <= now) { return context.getString(R.string.btai_row_feed_due); }
        return context.getString(R.string.btai_row_feed_normal, duration(snapshot.feed - now), time(snapshot.feed));
    }

    @Nullable
    private String diaperRow() {
        if (snapshot.diaper == null || Boolean.TRUE.equals(snapshot.hideFeedDiaper)) { return null; }
        if (snapshot.diaper <= now) { return context.getString(R.string.btai_row_diaper_due); }
        return context.getString(R.string.btai_row_diaper_normal, duration(snapshot.diaper - now));
    }

    @NonNull
    private String time(@Nullable Double epochSeconds) {
        if (epochSeconds == null) { return ""; }
        // DateFormat.getTimeFormat follows the device's 12- or 24-hour setting.
        return DateFormat.getTimeFormat(context).format(new Date((long) (epochSeconds * 1000.0)));
    }

    /** Whole minutes, rounded up, as "1h 5m", "45m". */
    @NonNull
    private String duration(double seconds) {
        // Rounding up means 30 s shows as 1m, 3600 s as 60 minutes gives "1h", and 3900 s as 65
        // minutes gives "1h 5m".
        int minutes = (int) Math.ceil(seconds / 60.0);
        int hours = minutes / 60;
        String min = context.getString(R.string.btai_min_unit);
        String hr = context.getString(R.string.btai_hr_unit);
        if (hours == 0) { return minutes + min; }
        if (minutes % 60 == 0) { return hours + hr; }
        return hours + hr + " " + (minutes % 60) + min;
    }

    // endregion
}
