/*
 * A card view that shows one of three things: a one-line message with an icon, an expired or
 * upgrade state, or a full prediction with a sleep block or due row, a timeline and feed and
 * diaper cue rows. A loading or unavailable overlay can sit on top of any of them. showOutcome is
 * the main entry point: it stores the outcome, schedules a re-render 30 seconds later so
 * countdowns move, and then either falls back to showMessage or fills the views through
 * renderSleepBlock and the row-text helpers. Every time value is in epoch seconds held as a
 * double, and "now" comes from clockOverrideSeconds when that is set. The fold state of the cue
 * rows is kept in the "btai_card" preferences.
 */
package com.pelromex.babytracker_android.btai;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.utility.Configuration;

/** Card view rendering the What's Next states. */
public class BTAIWhatsNextCardView extends FrameLayout {

    /**
     * Callbacks for the info button and for both plus buttons, the header plus and the continue
     * button in the expired group; init wires all three, and each tap is ignored while no listener
     * is set.
     */
    public interface Listener {
        void onInfoTapped();
        void onContinueWithPlus();
    }

    /**
     * A feed cue within five minutes either side of now reads as due; further ahead it gets a
     * countdown, and more than five minutes behind it reads as passed.
     */
    private static final double DUE_WINDOW_MINUTES = 5.0;
    /**
     * Frame interval of the loading dots animation.
     */
    private static final long LOADING_DOTS_MS = 500L;
    /**
     * Upper limit of the near-wake window, which is 45 minutes.
     */
    private static final double NEAR_WAKE_MAX_SECONDS = 2700.0;
    /**
     * Both age limits are inclusive, so a night feed can show only from day 42 through day 183.
     */
    private static final int NIGHT_FEED_AGE_MAX_DAYS = 183;
    private static final int NIGHT_FEED_AGE_MIN_DAYS = 42;
    /**
     * Compared with hour*60+minute in the local zone, so 1290 is 21:30.
     */
    private static final int NIGHT_FEED_WINDOW_START_MINUTE = 1290;
    /**
     * Interval of the self-refresh that re-renders the last outcome.
     */
    private static final long TICK_MS = 30000L;

    // When set, used instead of the current time (in seconds).
    static volatile Double clockOverrideSeconds;

    private Listener listener;

    private TextView title;
    private TextView infoButton;
    private View headerSpacer;
    private TextView badge;

    // MARK: - Views

    private TextView stateIcon;
    private TextView headerPlus;
    private View stateRow;
    private TextView stateText;
    private LinearLayout rows;
    private LinearLayout sleepBlock;
    private TextView sleepIcon;
    private TextView sleepCaption;
    private TextView sleepBig;
    private TextView sleepSub;
    private LinearLayout dueRow;
    private TextView dueIcon;
    private TextView dueText;
    private BTAITimelineView timeline;
    private BTAIFoldLineView foldButton;
    private LinearLayout cueRows;
    private View rowFeed;
    private TextView rowFeedText;
    private View rowDiaper;
    private TextView rowDiaperText;
    private TextView footerHint;
    private View footerDivider;
    private LinearLayout plusGroup;
    private View blurLayer;
    private View loadingCard;
    private TextView loadingTitle;
    private TextView loadingHidden;
    private TextView textView;
    private TextView warningText;
    /**
     * Reposts itself every 500 ms while the overlay is loading and the card is attached; once
     * either condition fails the chain ends, and showLoadingOverlay and detaching also remove any
     * pending post.
     */
    private final Runnable loadingDotsRunnable = new Runnable() {
        @Override
        public void run() {
            if (!loadingVisible || !isAttachedToWindow()) return;
            updateLoadingDots();
            postDelayed(this, LOADING_DOTS_MS);
        }
    };

    /**
     * All three constructors run init, so every view field is bound before any public method can
     * be called.
     */
    public BTAIWhatsNextCardView(Context c) { super(c); init(); }
    public BTAIWhatsNextCardView(Context c, AttributeSet a) { super(c, a); init(); }
    public BTAIWhatsNextCardView(Context c, AttributeSet a, int s) { super(c, a, s); init(); }

    private void init() {
        // Passing true for attachToRoot makes the inflated views children of this card, which lets
        // the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_btai_whatsnext_card, this, true);
        title = findViewById(R.id.btai_title);
        infoButton = findViewById(R.id.btai_info);
        headerSpacer = findViewById(R.id.btai_header_spacer);
        infoButton.setOnClickListener(v -> { if (listener != null) listener.onInfoTapped(); });
        badge = findViewById(R.id.btai_badge);
        headerPlus = findViewById(R.id.btai_header_plus);
        headerPlus.setOnClickListener(v -> { if (listener != null) listener.onContinueWithPlus(); });
        stateRow = findViewById(R.id.btai_state_group);
        stateIcon = findViewById(R.id.btai_state_icon);
        stateText = findViewById(R.id.btai_state_text);
        rows = findViewById(R.id.btai_rows);
        sleepBlock = findViewById(R.id.btai_sleep_block);
        sleepIcon = findViewById(R.id.btai_sleep_icon);
        sleepCaption = findViewById(R.id.btai_sleep_caption);
        sleepBig = findViewById(R.id.btai_sleep_big);
        sleepSub = findViewById(R.id.btai_sleep_sub);
        dueRow = findViewById(R.id.btai_due_group);
        dueIcon = findViewById(R.id.btai_due_icon);
        dueText = findViewById(R.id.btai_due_text);
        sleepIcon.setTextColor(BTAITimelineView.SLEEP_GREEN);
        dueIcon.setTextColor(BTAITimelineView.SLEEP_GREEN);
        timeline = findViewById(R.id.btai_timeline);
        foldButton = findViewById(R.id.btai_fold);
        cueRows = findViewById(R.id.btai_cue_rows);
        rowFeed = findViewById(R.id.btai_row_feed);
        rowFeedText = findViewById(R.id.btai_row_feed_text);
        SharedPreferences card = getContext().getSharedPreferences("btai_card", Context.MODE_PRIVATE);
        // With no saved value the cue rows start collapsed.
        boolean collapsed = card.getBoolean("rows_collapsed", true);
        foldButton.setCollapsed(collapsed, false);
        cueRows.setVisibility(collapsed ? GONE : VISIBLE);
        // The toggled state is saved before the animation runs, so the next card that is built
        // reads it back in init.
        foldButton.setOnClickListener(v -> {
            boolean collapsedNow = !foldButton.isCollapsed();
            SharedPreferences card1 = getContext().getSharedPreferences("btai_card", Context.MODE_PRIVATE);
            card1.edit().putBoolean("rows_collapsed", collapsedNow).apply();
            foldButton.setCollapsed(collapsedNow, true);
            cueRows.setVisibility(collapsedNow ? GONE : VISIBLE);
            // The fold button's negative bottom margin depends on the new collapsed state, so it
            // has to be recomputed on every toggle.
            updateFoldBottomGap();
        });
        rowDiaper = findViewById(R.id.btai_row_diaper);
        rowDiaperText = findViewById(R.id.btai_row_diaper_text);
        footerHint = findViewById(R.id.btai_footer_hint);
        footerDivider = findViewById(R.id.btai_footer_divider);
        // Must run after footerDivider and foldButton are bound, because updateFoldBottomGap reads
        // both.
        updateFoldBottomGap();
        plusGroup = findViewById(R.id.btai_expired_group);
        loadingCard = findViewById(R.id.btai_loading_overlay);
        // The content behind the overlay; setOverlayShown blurs this view, not the overlay.
        blurLayer = findViewById(R.id.btai_card_content);
        loadingTitle = findViewById(R.id.btai_overlay_title);
        loadingHidden = findViewById(R.id.btai_loading_ghost);
        textView = findViewById(R.id.btai_loading_text);
        warningText = findViewById(R.id.btai_unavailable_text);
        findViewById(R.id.btai_continue_plus).setOnClickListener(v -> {
            if (listener != null) listener.onContinueWithPlus();
        });
    }

    public void setListener(Listener l) { listener = l; }

    /**
     * The outcome the tick re-renders. It is null outside outcome mode, which also stops the tick
     * from doing anything.
     */
    private BTAIWhatsNextLogic.Outcome lastOutcome;
    private boolean lastNursingNow;

    private double getNowS() {
        // The volatile field is read once into a local, so the null check and the returned value
        // see the same reading.
        Double override = clockOverrideSeconds;
        return override != null ? override : System.currentTimeMillis() / 1000.0;
    }

    public void setTimelineCaptions(boolean on) { timeline.setShowsCaptions(on); }

    /**
     * Re-renders through showOutcome, which posts the next tick itself, so the 30-second chain
     * keeps going while an outcome is stored and the card stays attached.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (lastOutcome == null || !isAttachedToWindow()) return;
            showOutcome(lastOutcome, lastNursingNow);
        }
    };

    /**
     * Converts seconds to milliseconds and formats with the device's time format, so the output
     * follows the user's 12- or 24-hour setting.
     */
    private String fmtTime(double t) {
        java.text.DateFormat f = android.text.format.DateFormat.getTimeFormat(getContext());
        return f.format(new java.util.Date((long) (t * 1000.0)));
    }

    /**
     * Puts a medium-weight typeface span over the text before the first newline, so "A\nB" gets a
     * span on [0,1). Input with no newline, or with the newline at index 0, comes back unchanged.
     * The new SpannableString is built from toString, so any spans on the input are lost.
     */
    public static CharSequence boldFirstLine(CharSequence s) {
        if (s == null) return null;
        String full = s.toString();
        int nl = full.indexOf('\n');
        if (nl <= 0) return s;
        SpannableString sp = new SpannableString(full);
        sp.setSpan(new android.text.style.TypefaceSpan("sans-serif-medium"), 0, nl,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * Only the two stale-sleep messages get a bold first line; every other resource comes back as
     * a plain string.
     */
    public static CharSequence stateMessage(Context ctx, int resId) {
        String s = ctx.getString(resId);
        if (resId == R.string.btai_state_stale_long_sleep
                || resId == R.string.btai_state_stale_running_sleep) return boldFirstLine(s);
        return s;
    }

    /**
     * Uses "/" as the icon and the theme's theme_color attribute as the icon color.
     */
    public void showMessage(CharSequence text) {
        showMessage(text, "/", resolveAttrColor(R.attr.theme_color));
    }

    /**
     * stopTick clears the stored outcome, so a pending tick cannot overwrite this message with an
     * older outcome. The body rows and the plus group are hidden, and only the state row shows.
     */
    public void showMessage(CharSequence text, String icon, int color) {
        stopTick();
        loadingUnavailable = false;
        title.setText(R.string.btai_whats_next_title);
        headerPlus.setVisibility(GONE);
        stateIcon.setText(icon);
        stateIcon.setTextColor(color);
        stateText.setText(text);
        stateRow.setVisibility(VISIBLE);
        rows.setVisibility(GONE);
        plusGroup.setVisibility(GONE);
        infoButton.setVisibility(VISIBLE);
        updateInfoPlacement();
    }

    /**
     * Clearing lastOutcome also makes onAttachedToWindow skip the re-render.
     */
    private void stopTick() {
        lastOutcome = null;
        removeCallbacks(tickRunnable);
    }

    /**
     * Detaching removed both runnables, so re-rendering the stored outcome restarts the tick and
     * the dots chain is posted again while loading.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (lastOutcome != null) showOutcome(lastOutcome, lastNursingNow);
        if (loadingVisible) {
            updateLoadingDots();
            postDelayed(loadingDotsRunnable, LOADING_DOTS_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tickRunnable);
        removeCallbacks(loadingDotsRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * With neither the badge nor the header plus visible, the title takes the remaining width
     * (width 0, weight 1) and the spacer is hidden. Otherwise the title wraps its text and the
     * visible spacer takes the gap before the trailing labels. Every method that changes the
     * visibility of the badge or the header plus calls this afterwards.
     */
    private void updateInfoPlacement() {
        boolean noTrailingLabels = badge.getVisibility() != VISIBLE
                && headerPlus.getVisibility() != VISIBLE;
        LinearLayout.LayoutParams titleLp =
                (LinearLayout.LayoutParams) title.getLayoutParams();
        titleLp.width = noTrailingLabels ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        titleLp.weight = noTrailingLabels ? 1f : 0f;
        title.setLayoutParams(titleLp);
        headerSpacer.setVisibility(noTrailingLabels ? GONE : VISIBLE);
    }

    /**
     * The resolved data field is returned as-is, which is the ARGB value when the attribute
     * resolves straight to a color.
     */
    private int resolveAttrColor(int attr) {
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(attr, tv, true);
        return tv.data;
    }

    /**
     * With plus true the card keeps the normal title, shows only the header plus button and has no
     * body. With plus false it shows the expired title and the continue group. The info button is
     * hidden in both cases.
     */
    public void showExpired(boolean plus) {
        stopTick();
        loadingUnavailable = false;
        title.setText(plus ? R.string.btai_whats_next_title : R.string.btai_expired_pill_title);
        headerPlus.setVisibility(plus ? VISIBLE : GONE);
        stateRow.setVisibility(GONE);
        rows.setVisibility(GONE);
        plusGroup.setVisibility(plus ? GONE : VISIBLE);
        infoButton.setVisibility(GONE);
        updateInfoPlacement();
    }

    /**
     * The header is reset and the next tick is posted before any early return. A fallback to
     * showMessage therefore runs stopTick, which cancels that tick and clears the stored outcome,
     * so fallback messages are not refreshed until showOutcome is called again.
     */
    public void showOutcome(BTAIWhatsNextLogic.Outcome o, boolean nursingNow) {
        lastOutcome = o;
        lastNursingNow = nursingNow;
        loadingUnavailable = false;
        removeCallbacks(tickRunnable);
        postDelayed(tickRunnable, TICK_MS);
        title.setText(R.string.btai_whats_next_title);
        headerPlus.setVisibility(GONE);
        stateRow.setVisibility(GONE);
        plusGroup.setVisibility(GONE);
        rows.setVisibility(VISIBLE);
        infoButton.setVisibility(VISIBLE);
        updateInfoPlacement();

        Context ctx = getContext();

        // An asleep state with no wake estimate becomes a two-line green message that starts with
        // the sleep start time, instead of the sleep block.
        if (o.kind == BTAIWhatsNextLogic.Kind.ASLEEP_NO_ESTIMATE
                || (o.kind == BTAIWhatsNextLogic.Kind.ASLEEP && o.predictedWake == null)) {
            showMessage(ctx.getString(R.string.btai_asleep_since, fmtTime(o.sleepStart))
                            + "\n" + ctx.getString(R.string.btai_state_asleep_no_estimate),
                    "c", BTAITimelineView.SLEEP_GREEN);
            return;
        }
        // An awake state with no onset median has nothing to count down to, so it falls back to
        // the generic no-data message.
        if (o.kind == BTAIWhatsNextLogic.Kind.AWAKE && o.onsetP50 == null) {
            showMessage(ctx.getString(R.string.btai_state_no_data));
            return;
        }

        renderSleepBlock(o);

        // A null text hides the whole row. Text is set only when the row is shown, so a hidden row
        // keeps its old text.
        String feedText = feedRowText(o, nursingNow);
        rowFeed.setVisibility(feedText != null ? VISIBLE : GONE);
        if (feedText != null) rowFeedText.setText(feedText);
        String diaperText = diaperRowText(o);
        rowDiaper.setVisibility(diaperText != null ? VISIBLE : GONE);
        if (diaperText != null) rowDiaperText.setText(diaperText);
    }

    // MARK: - Helpers

    private double nearWakeSeconds(BTAIWhatsNextLogic.Outcome o) {
        // A quarter of the predicted sleep length, capped at 2700 seconds. For example, a 10-hour
        // night gives 9000 s, which is capped to 2700 s, and a 1-hour nap gives 900 s. A missing
        // time or a wake before the start gives 0.
        double day = o.predictedWake != null && o.sleepStart != null
                ? Math.max(o.predictedWake - o.sleepStart, 0.0) : 0.0;
        return Math.min(NEAR_WAKE_MAX_SECONDS, day / 4.0);
    }

    /**
     * True only while asleep, and only for a cue from the near-wake span before the predicted wake
     * up to the wake itself. Cues after the predicted wake never count as near.
     */
    private boolean cueIsNearPredictedWake(BTAIWhatsNextLogic.Outcome o, Double cue) {
        if (o.kind != BTAIWhatsNextLogic.Kind.ASLEEP || o.predictedWake == null || cue == null) return false;
        double delta = o.predictedWake - cue;
        return delta >= 0 && delta <= nearWakeSeconds(o);
    }

    /**
     * A feed cue during sleep is shown as a night feed only when all of these hold: the predicted
     * wake has not passed, the age is between 42 and 183 days inclusive, the feed clock time in
     * the local zone is at or after minute 1290 or the sleep began before the feed's local
     * midnight, the sleep did not start in the configured nap window, and the cue is not close
     * to the predicted wake.
     */
    private boolean feedCueQualifiesAsNightFeed(BTAIWhatsNextLogic.Outcome o, double nowS) {
        if (o.kind != BTAIWhatsNextLogic.Kind.ASLEEP || o.predictedWake == null
                || o.feed == null || o.sleepStart == null) return false;
        // Once now is past the predicted wake, a feed is never shown as a night feed.
        if (nowS > o.predictedWake) return false;
        if (o.ageDays < NIGHT_FEED_AGE_MIN_DAYS || o.ageDays > NIGHT_FEED_AGE_MAX_DAYS) return false;
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis((long) (o.feed * 1000));
        int minuteOfDay = c.get(java.util.Calendar.HOUR_OF_DAY) * 60
                + c.get(java.util.Calendar.MINUTE);
        // The window wraps past midnight: a feed before the start minute still qualifies when the
        // sleep began before that feed's local midnight, bounded by the predicted wake.
        if (minuteOfDay < NIGHT_FEED_WINDOW_START_MINUTE) {
            // Truncates the calendar to the feed's local midnight. For a 02:00 feed, a sleep that
            // began at 20:00 the day before passes this check, while one that began at 00:30
            // returns false.
            c.set(java.util.Calendar.HOUR_OF_DAY, 0);
            c.set(java.util.Calendar.MINUTE, 0);
            c.set(java.util.Calendar.SECOND, 0);
            c.set(java.util.Calendar.MILLISECOND, 0);
            if (o.sleepStart * 1000 >= c.getTimeInMillis()) return false;
        }
        // The nap window comes from the app configuration; see isNapTime.
        if (isNapTime(o.sleepStart)) return false;
        return !cueIsNearPredictedWake(o, o.feed);
    }

    /**
     * The bound is the later of the predicted wake and now, so after the predicted wake has
     * passed, any cue up to now still counts as falling before the wake.
     */
    private boolean cueIsBeforePredictedWake(BTAIWhatsNextLogic.Outcome o, Double cue, double nowS) {
        if (o.kind != BTAIWhatsNextLogic.Kind.ASLEEP || o.predictedWake == null || cue == null) return false;
        return cue <= Math.max(o.predictedWake, nowS);
    }

    /**
     * Clamps negatives to zero and rounds to whole minutes. For example, 125.4 gives "2" hr unit,
     * joiner, "5" min unit; exactly 60 gives hours only; 0.3 gives "0" min unit.
     */
    private String durationString(double minutes) {
        long minutesRounded = Math.round(Math.max(minutes, 0));
        long h = minutesRounded / 60, m = minutesRounded % 60;
        Context ctx = getContext();
        String hr = ctx.getString(R.string.btai_hr_unit);
        String min = ctx.getString(R.string.btai_min_unit);
        if (h > 0 && m > 0) return h + hr + ctx.getString(R.string.btai_duration_joiner) + m + min;
        if (h > 0) return h + hr;
        return m + min;
    }

    /**
     * At 60 minutes or more it rounds to 30-minute steps, below that to 15-minute steps. For
     * example, 80 becomes 90 and 52 becomes 45.
     */
    private static double roundToQuarterHour(double minutes) {
        if (minutes >= 60) return 30.0 * Math.round(minutes / 30.0);
        return 15.0 * Math.round(minutes / 15.0);
    }

    /**
     * Checks in order: nursing overrides everything; a missing cue shows a log prompt or hides the
     * row; a cue inside the sleep shows as a night feed or after-wake; anything else is a
     * countdown, due or passed.
     */
    private String feedRowText(BTAIWhatsNextLogic.Outcome o, boolean nursingNow) {
        Context ctx = getContext();
        double nowS = getNowS();
        if (nursingNow) return ctx.getString(R.string.btai_row_nursing_now);
        if (o.feed == null) return o.feedContextMissing ? ctx.getString(R.string.btai_row_feed_log_prompt) : null;
        if (cueIsBeforePredictedWake(o, o.feed, nowS)) {
            if (!feedCueQualifiesAsNightFeed(o, nowS)) {
                return ctx.getString(R.string.btai_row_feed_after_wake);
            }
            return ctx.getString(R.string.btai_row_feed_during_sleep, cueClock(o.feed));
        }
        // Minutes until the cue, negative once it is behind now.
        double minutes = (o.feed - nowS) / 60.0;
        if (minutes > DUE_WINDOW_MINUTES) {
            if (o.feedStrong) return ctx.getString(R.string.btai_row_feed_normal, durationString(minutes), cueClock(o.feed));
            if (o.feedLow != null && o.feedHigh != null) {
                double spread = (o.feedHigh - o.feedLow) / 60.0;
                // A low-to-high spread between 0 and 45 minutes, exclusive, shows the clock range.
                // For example, a 20-minute band 40 minutes out shows the countdown plus both
                // times; a 60-minute band falls through to the weak wording.
                if (spread > 0 && spread < 45) {
                    String[] r = rangeParts(o.feedLow, o.feedHigh);
                    return ctx.getString(R.string.btai_row_feed_range, durationString(minutes), r[0], r[1]);
                }
            }
            return ctx.getString(R.string.btai_row_feed_weak, durationString(minutes));
        }
        // For example, -3 minutes reads as due and -10 as passed.
        if (minutes > -DUE_WINDOW_MINUTES) return ctx.getString(R.string.btai_row_feed_due);
        return ctx.getString(R.string.btai_row_feed_passed);
    }

    private String diaperRowText(BTAIWhatsNextLogic.Outcome o) {
        Context ctx = getContext();
        double nowS = getNowS();
        if (o.diaper == null) return o.diaperContextMissing ? ctx.getString(R.string.btai_row_diaper_log_prompt) : null;
        // Because && binds tighter than ||, this is true either for a cue before the wake while
        // now is already past the wake, or for any cue near the predicted wake.
        if (cueIsBeforePredictedWake(o, o.diaper, nowS)
                && (o.predictedWake != null && nowS > o.predictedWake)
                || cueIsNearPredictedWake(o, o.diaper)) {
            return ctx.getString(R.string.btai_row_diaper_after_wake);
        }
        double minutes = (o.diaper - nowS) / 60.0;
        // A cue 15 minutes or more ahead gets a countdown rounded by roundToQuarterHour, so 50
        // minutes shows as 45. Between 0 and 15 it reads as due, and at 0 or below as now.
        if (minutes >= 15) return ctx.getString(R.string.btai_row_diaper_normal, durationString(roundToQuarterHour(minutes)));
        if (minutes > 0) return ctx.getString(R.string.btai_row_diaper_due);
        return ctx.getString(R.string.btai_row_diaper_now);
    }

    // MARK: - Preview-days badge

    public void setPreviewDaysLeft(int daysLeft) {
        // A negative value hides the badge; 0 and 1 have their own strings; larger counts use the
        // formatted plural string. The header layout is refreshed afterwards because the badge
        // visibility may have changed.
        if (daysLeft < 0) badge.setVisibility(GONE);
        else if (daysLeft == 0) {
            badge.setText(R.string.btai_preview_ends_today);
            badge.setVisibility(VISIBLE);
        } else if (daysLeft == 1) {
            badge.setText(R.string.btai_preview_one_day_left);
            badge.setVisibility(VISIBLE);
        } else {
            badge.setText(getContext().getString(R.string.btai_preview_days_left, daysLeft));
            badge.setVisibility(VISIBLE);
        }
        updateInfoPlacement();
    }

    // MARK: - Footer

    public void setShowsFooterHint(boolean show) {
        // Computed from the visibility of rows at the moment of the call. Nothing here recomputes
        // it when showOutcome or showMessage later shows or hides the rows.
        int actionsVisibility = show && rows.getVisibility() == VISIBLE ? VISIBLE : GONE;
        footerHint.setVisibility(actionsVisibility);
        footerDivider.setVisibility(actionsVisibility);
        MarginLayoutParams cueRowsLayoutParams =
                (MarginLayoutParams) cueRows.getLayoutParams();
        // The cue rows get a 12dp bottom gap when the footer is hidden and none when it is shown,
        // converted to pixels by screen density; at a density of 2.75, 12dp becomes 33 px.
        int cueRowsBottomMarginDp = actionsVisibility == VISIBLE ? 0 : 12;
        int cueRowsBottomMargin = (int) (cueRowsBottomMarginDp
                * getResources().getDisplayMetrics().density);
        // Layout params are only reapplied when the margin actually changes, which avoids an extra
        // layout pass.
        if (cueRowsLayoutParams.bottomMargin != cueRowsBottomMargin) {
            cueRowsLayoutParams.bottomMargin = cueRowsBottomMargin;
            cueRows.setLayoutParams(cueRowsLayoutParams);
        }
        updateFoldBottomGap();
    }

    /**
     * While collapsed, a negative bottom margin pulls the following content up: -16dp when the
     * footer divider is visible, -10dp when it is not. When expanded the margin is 0.
     */
    private void updateFoldBottomGap() {
        boolean visible = footerDivider.getVisibility() == VISIBLE;
        float density = getResources().getDisplayMetrics().density;
        int bottomMargin = foldButton.isCollapsed()
                ? (int) (-(visible ? 16 : 10) * density) : 0;
        MarginLayoutParams layoutParams =
                (MarginLayoutParams) foldButton.getLayoutParams();
        if (layoutParams.bottomMargin == bottomMargin) return;
        layoutParams.bottomMargin = bottomMargin;
        foldButton.setLayoutParams(layoutParams);
    }

    // MARK: - Loading overlay

    private boolean loadingVisible;
    /**
     * Set by showUnavailable and cleared by showMessage, showExpired and showOutcome; decides
     * whether the overlay stays up with a warning when loading ends.
     */
    private boolean loadingUnavailable;
    /**
     * Cycles 3, 1, 2, 3 and so on; it holds the count for the next frame.
     */
    private int loadingDotCount;

    /**
     * Any pending dots post is removed first, so repeated calls never leave two animation chains
     * running.
     */
    public void showLoadingOverlay(boolean loading) {
        removeCallbacks(loadingDotsRunnable);
        loadingVisible = loading;
        if (loading) {
            loadingTitle.setText(title.getText());
            warningText.setVisibility(GONE);
            textView.setVisibility(VISIBLE);
            // Holds the three-dot text, the longest the animation reaches.
            loadingHidden.setText(getContext().getString(R.string.btai_loading_ready) + "...");
            // Starting at 3 makes the first frame show three dots.
            loadingDotCount = 3;
            updateLoadingDots();
            postDelayed(loadingDotsRunnable, LOADING_DOTS_MS);
            setOverlayShown(true);
        } else if (loadingUnavailable) {
            textView.setVisibility(GONE);
            warningText.setVisibility(VISIBLE);
            setOverlayShown(true);
        } else {
            setOverlayShown(false);
        }
    }

    /**
     * The flag and warning text are always recorded. While loading, the overlay is left alone, and
     * showLoadingOverlay(false) applies the stored state later.
     */
    public void showUnavailable(boolean unavailable, boolean needsRestart) {
        loadingUnavailable = unavailable;
        if (unavailable) {
            loadingTitle.setText(title.getText());
            warningText.setText(getContext().getString(needsRestart
                    ? R.string.btai_state_unavailable_reboot : R.string.btai_state_unavailable));
        }
        if (loadingVisible) return;
        if (unavailable) {
            warningText.setVisibility(VISIBLE);
            textView.setVisibility(GONE);
            setOverlayShown(true);
        } else {
            warningText.setVisibility(GONE);
            textView.setVisibility(VISIBLE);
            setOverlayShown(false);
        }
    }

    /**
     * count % 3 + 1 moves 3 to 1, 1 to 2 and 2 to 3, so each frame shows one to three dots.
     */
    private void updateLoadingDots() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < loadingDotCount; i++) {
            s.append('.');
        }
        textView.setText(getContext().getString(R.string.btai_loading_ready) + s);
        loadingDotCount = loadingDotCount % 3 + 1;
    }

    /**
     * From API level 31 the content behind the overlay is blurred with an 8dp radius, and the blur
     * is removed on hide. Earlier versions instead give the overlay a mostly opaque white
     * background, which stays set while the overlay is hidden.
     */
    private void setOverlayShown(boolean show) {
        loadingCard.setVisibility(show ? VISIBLE : GONE);
        float d = getResources().getDisplayMetrics().density;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            blurLayer.setRenderEffect(show
                    ? RenderEffect.createBlurEffect(8 * d, 8 * d, Shader.TileMode.CLAMP) : null);
        } else if (show) {
            loadingCard.setBackgroundColor(0xE8FFFFFF);
        }
    }

    // MARK: - Range / countdown formatting

    private String cueClock(double cueSeconds) {
        // The clock shown is the value returned by BTAITimelineView.round5, not the raw cue.
        return fmtTime(BTAITimelineView.round5(cueSeconds));
    }

    /**
     * When both times end in the same AM/PM marker, the marker is dropped from the first one only.
     * For example, "7:10 PM" and "7:40 PM" become "7:10" and "7:40 PM". The spaced form is tried
     * before the bare one, and the loop stops at the first match. In 24-hour formats nothing
     * matches and both times stay as they are.
     */
    private String[] rangeParts(double lowS, double highS) {
        String f1 = cueClock(lowS), f2 = cueClock(highS);
        for (String amPm : new java.text.DateFormatSymbols().getAmPmStrings()) {
            if (amPm == null || amPm.isEmpty()) continue;
            String withSpace = " " + amPm;
            if (f1.endsWith(withSpace) && f2.endsWith(withSpace)) {
                f1 = f1.substring(0, f1.length() - withSpace.length());
                break;
            }
            if (f1.endsWith(amPm) && f2.endsWith(amPm)) {
                f1 = f1.substring(0, f1.length() - amPm.length());
                break;
            }
        }
        return new String[]{f1, f2};
    }

    /**
     * True when the local minute of the day is in [start, end) taken from the configuration; a
     * null time is never nap time.
     */
    private boolean isNapTime(Double timeSeconds) {
        if (timeSeconds == null) return false;
        Configuration cfg = SingletoneHolder.getInstance(getContext().getApplicationContext()).getConfiguration();
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis((long) (timeSeconds * 1000));
        int m = cal.get(java.util.Calendar.HOUR_OF_DAY) * 60 + cal.get(java.util.Calendar.MINUTE);
        int start = cfg.getNapStartMinute();
        int end = cfg.getNapEndMinute();
        return m >= start && m < end;
    }

    /**
     * Nap wording applies only from 90 days of age, and only inside the nap window.
     */
    private boolean useNapWording(Double timeSeconds, int ageDays) {
        return ageDays >= 90 && isNapTime(timeSeconds);
    }

    /**
     * Clamps to zero and rounds. Numbers are 28sp and unit labels 12sp, with a leading space
     * stripped from the units. For example, 95.6 gives "1" hr, joiner, "36" min, and 120 gives "2"
     * hr only. The minutes part is kept when hours are 0, so 0.2 gives "0" min. The onset or wake
     * suffix is added unless it is empty.
     */
    private CharSequence bigCountdown(double minutesLeft, boolean isOnset) {
        long m = Math.max(Math.round(minutesLeft), 0);
        long h = m / 60, mm = m % 60;
        SpannableStringBuilder s = new SpannableStringBuilder();
        Context ctx = getContext();
        String hr = ctx.getString(R.string.btai_hr_unit);
        String min = ctx.getString(R.string.btai_min_unit);
        if (hr.startsWith(" ")) hr = hr.substring(1);
        if (min.startsWith(" ")) min = min.substring(1);
        if (h > 0) {
            appendSpan(s, String.valueOf(h), 28);
            appendSpan(s, hr, 12);
        }
        if (mm > 0 || h == 0) {
            if (h > 0) appendSpan(s, ctx.getString(R.string.btai_duration_joiner), 12);
            appendSpan(s, String.valueOf(mm), 28);
            appendSpan(s, min, 12);
        }
        String suffix = ctx.getString(isOnset
                ? R.string.btai_onset_countdown_suffix : R.string.btai_wake_countdown_suffix);
        if (!suffix.isEmpty()) appendSpan(s, suffix, 12);
        return s;
    }

    /**
     * Moves sleepSub vertically so the baseline of its last line matches sleepBig's baseline. It
     * reads view tops, so it only gives a useful result after layout. Using a translation does not
     * trigger another layout.
     */
    private void alignSleepSubBaseline() {
        if (sleepSub.getVisibility() != VISIBLE) return;
        Layout layout = sleepSub.getLayout();
        if (layout == null || layout.getLineCount() == 0) return;
        float bigBaseline = sleepBig.getTop() + sleepBig.getBaseline();
        float subBaseline = sleepSub.getTop() + sleepSub.getPaddingTop()
                + layout.getLineBaseline(layout.getLineCount() - 1);
        float offset = bigBaseline - subBaseline;
        if (sleepSub.getTranslationY() != offset) sleepSub.setTranslationY(offset);
    }

    /**
     * Runs after the children are positioned, so the tops and baselines read for alignment are
     * current.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        alignSleepSubBaseline();
    }

    /**
     * The size is in scaled pixels (the dip flag is true), and every appended segment is tinted
     * sleep green.
     */
    private void appendSpan(SpannableStringBuilder s, String text, int sp) {
        int start = s.length();
        s.append(text);
        s.setSpan(new AbsoluteSizeSpan(sp, true), start, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(BTAITimelineView.SLEEP_GREEN), start, s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Spaces, no-break spaces and narrow no-break spaces before AM/PM markers are removed. The
     * text is then split into runs, with markers at 12sp and everything else at 24sp, so "7:10 PM"
     * becomes "7:10" at 24sp followed by "PM" at 12sp.
     */
    private CharSequence bigRange(BTAIDisplayBand band) {
        String[] r = rangeParts(band.low, band.high);
        String raw = getContext().getString(R.string.btai_range_pair, r[0], r[1]);
        String[] amPmSymbols = new java.text.DateFormatSymbols().getAmPmStrings();
        for (String symbol : amPmSymbols) {
            if (symbol == null || symbol.isEmpty()) continue;
            String[] spaces = {" ", "\u00a0", "\u202f"};
            for (String space : spaces) {
                raw = raw.replace(space + symbol, symbol);
            }
        }
        SpannableStringBuilder s = new SpannableStringBuilder();
        int i = 0;
        // Each pass consumes either a marker at i or the text up to the next marker. Because a
        // marker at i would already have matched, next is always greater than i, so the loop
        // always moves forward.
        while (i < raw.length()) {
            String matchedAmPm = null;
            for (String symbol : amPmSymbols) {
                if (symbol != null && !symbol.isEmpty() && raw.startsWith(symbol, i)) {
                    matchedAmPm = symbol;
                    break;
                }
            }
            if (matchedAmPm != null) {
                appendSpan(s, matchedAmPm, 12);
                i += matchedAmPm.length();
                continue;
            }
            int next = raw.length();
            for (String symbol : amPmSymbols) {
                if (symbol == null || symbol.isEmpty()) continue;
                int index = raw.indexOf(symbol, i);
                if (index >= 0 && index < next) next = index;
            }
            appendSpan(s, raw.substring(i, next), 24);
            i = next;
        }
        return s;
    }

    // MARK: - Sleep state rendering

    private void renderSleepBlock(BTAIWhatsNextLogic.Outcome o) {
        // Chooses between the countdown sleep block (state NORMAL) and a single due row (every
        // other state), then sets the timeline.
        Context ctx = getContext();
        double nowS = getNowS();

        boolean awake = o.kind == BTAIWhatsNextLogic.Kind.AWAKE;
        // When awake, the onset fields are used; when asleep, the wake fields are used.
        Double primary = awake ? o.onsetP50 : o.predictedWake;
        Double qLow = awake ? o.onsetLow : o.wakeLow;
        Double qHigh = awake ? o.onsetHigh : o.wakeHigh;
        // The window starts at the earlier quantile, or at whichever one exists.
        Double windowStart = qLow != null && qHigh != null
                ? (Double) Math.min(qLow, qHigh) : (qLow != null ? qLow : qHigh);

        // With no central estimate there is nothing to render, so the sleep block, the due row and
        // the timeline are all hidden.
        if (primary == null) {
            sleepBlock.setVisibility(GONE);
            dueRow.setVisibility(GONE);
            timeline.setVisibility(GONE);
            return;
        }

        BTAIDisplayBand band = BTAIDisplayBand.band(qLow, qHigh, primary);

        double tol = 0.5;
        // The tolerance passed as the last argument to BTAIDisplayBand.state is 0.5, or 5 when
        // asleep and the wake estimate was refreshed in the window.
        if (!awake && o.wakeRefreshedInWindow) tol = 5.0;
        BTAIDisplayBand.State state = primary == null ? BTAIDisplayBand.State.NORMAL
                : BTAIDisplayBand.state(nowS, windowStart, primary,
                band != null ? band.high : null, tol);

        // Tier 3 or higher counts as confident; in the due row this changes which wording each
        // state uses.
        boolean confident = band != null && band.tier >= 3;

        // The time that drives nap wording and the icon: the onset estimate when awake, otherwise
        // the sleep start.
        Double display = awake ? o.onsetP50 : o.sleepStart;
        // Once the estimate has passed, nap wording and the icon are judged from now.
        if ((state == BTAIDisplayBand.State.P50_PASSED || state == BTAIDisplayBand.State.P75_PASSED)
                && display != null && display < nowS) display = nowS;
        boolean nap = awake && useNapWording(display, o.ageDays);
        String icon = awake ? (isNapTime(display) ? "W" : "V") : ".";

        if (state == BTAIDisplayBand.State.NORMAL) {
            sleepBlock.setVisibility(VISIBLE);
            dueRow.setVisibility(GONE);
            sleepIcon.setText(icon);

            // Caption by confidence tier; tier 4 and above shows a range instead of a countdown.
            if (awake) {
                // For example, tier 2 or a missing band while awake in a nap window gives the
                // wind-down nap caption.
                if (band != null && band.tier >= 4) {
                    sleepCaption.setText(nap ? R.string.btai_caption_possible_nap : R.string.btai_caption_possible_sleep);
                } else if (band != null && band.tier == 3) {
                    sleepCaption.setText(R.string.btai_caption_watch_cues);
                } else {
                    sleepCaption.setText(nap ? R.string.btai_caption_wind_down_nap : R.string.btai_caption_wind_down);
                }
            } else {
                sleepCaption.setText(band != null && band.tier >= 4
                        ? R.string.btai_caption_possible_wake : R.string.btai_caption_prepare_wake);
            }

            // Tier 4 or higher shows only the big range. A lower-tier band counts down to
            // windowStart, with an "around" range for tier 1 or below and a "likely" range above
            // that. With no band, the countdown runs to the central estimate.
            if (band != null && band.tier >= 4) {
                sleepBig.setText(bigRange(band));
                sleepSub.setVisibility(GONE);
                sleepSub.setText("");
            } else if (band != null) {
                sleepBig.setText(bigCountdown((windowStart - nowS) / 60.0, awake));
                String[] r = rangeParts(band.low, band.high);
                sleepSub.setText(ctx.getString(band.tier <= 1
                        ? R.string.btai_around_range : R.string.btai_likely_range, r[0], r[1]));
                sleepSub.setVisibility(VISIBLE);
            } else {
                sleepBig.setText(bigCountdown((primary - nowS) / 60.0, awake));
                sleepSub.setText(ctx.getString(R.string.btai_around_time, cueClock(primary)));
                sleepSub.setVisibility(VISIBLE);
            }

            // In the NORMAL state the timeline is always requested; updateTimelineWithBand still
            // hides it when its anchor times are missing.
            updateTimelineWithBand(o, band, awake, nowS, true);
            return;
        }

        // Window open, due or passed: a single due row.
        sleepBlock.setVisibility(GONE);
        // The icon chosen above is reused on the due row.
        dueRow.setVisibility(VISIBLE);
        dueIcon.setText(icon);

        String line1, line2 = null;
        if (awake) {
            // When awake, the soft onset wording is the default and stays in place for any state
            // the switch does not handle.
            line1 = ctx.getString(nap ? R.string.btai_onset_soft_nap : R.string.btai_onset_soft);
            String passed = ctx.getString(nap ? R.string.btai_onset_passed_nap : R.string.btai_onset_passed);
            switch (state) {
                case WINDOW_OPEN:
                    if (!confident) {
                        // An unconfident open window gets two lines; the second gives the likely
                        // time at the band's high end, or at the estimate when there is no band.
                        line1 = ctx.getString(nap ? R.string.btai_onset_window_open_nap
                                : R.string.btai_onset_window_open) + "\n"
                                + ctx.getString(R.string.btai_likely_now,
                                cueClock(band != null ? band.high : primary));
                    }
                    break;
                case DUE:
                    // For example, a confident DUE already shows the passed wording, while an
                    // unconfident one shows the due wording.
                    line1 = confident ? passed
                            : ctx.getString(nap ? R.string.btai_onset_due_nap : R.string.btai_onset_due);
                    break;
                case P50_PASSED:
                    if (!confident) line1 = passed;
                    break;
                default:
                    break;
            }
        } else {
            // When asleep with a band, a second line gives the "likely by" time at the band's high
            // end.
            if (band != null) line2 = ctx.getString(R.string.btai_wake_likely_by,
                    cueClock(band.high));
            String soon = ctx.getString(R.string.btai_wake_soon);
            String anytime = ctx.getString(R.string.btai_wake_anytime);
            switch (state) {
                case WINDOW_OPEN:
                case DUE:
                    line1 = confident ? anytime : soon;
                    break;
                case P50_PASSED:
                    line1 = anytime;
                    break;
                // The default case, which covers P75_PASSED, shows still-sleeping and replaces the
                // "likely by" line with the anytime wording.
                default:
                    line1 = ctx.getString(R.string.btai_wake_still_sleeping);
                    line2 = anytime;
                    break;
            }
        }
        StringBuilder due = new StringBuilder(line1);
        if (line2 != null) due.append("\n").append(line2);
        dueText.setText(due);

        // The timeline always shows for WINDOW_OPEN and P50_PASSED and never for P75_PASSED. Any
        // other state shows it only while now is before the band's high end, or before the later
        // quantile when there is no band.
        boolean showTimeline = state == BTAIDisplayBand.State.WINDOW_OPEN
                || state == BTAIDisplayBand.State.P50_PASSED;
        if (!showTimeline) {
            if (state == BTAIDisplayBand.State.P75_PASSED) showTimeline = false;
            else {
                Double tEnd = band != null ? (Double) band.high
                        : (qLow != null && qHigh != null ? (Double) Math.max(qLow, qHigh)
                        : (qHigh != null ? qHigh : qLow));
                showTimeline = tEnd != null && nowS < tEnd;
            }
        }
        updateTimelineWithBand(o, band, awake, nowS, showTimeline);
    }

    /**
     * The band's high end replaces the raw high quantile when a band exists. The awake timeline is
     * shown only with a wake-up time, and the asleep one only with both a sleep start and a
     * predicted wake.
     */
    private void updateTimelineWithBand(BTAIWhatsNextLogic.Outcome o,
                                        BTAIDisplayBand band,
                                        boolean awake,
                                        double nowS,
                                        boolean showTimeline) {
        if (!showTimeline) {
            timeline.setVisibility(GONE);
            return;
        }
        if (awake) {
            timeline.updateOnset(o.wakeUp, nowS, o.onsetLow, o.onsetP50,
                    band != null ? Double.valueOf(band.high) : o.onsetHigh);
            timeline.setVisibility(o.wakeUp != null ? VISIBLE : GONE);
        } else {
            timeline.updateDuration(o.sleepStart, nowS, o.predictedWake, o.wakeLow,
                    band != null ? Double.valueOf(band.high) : o.wakeHigh);
            timeline.setVisibility(o.sleepStart != null && o.predictedWake != null ? VISIBLE : GONE);
        }
    }

}
