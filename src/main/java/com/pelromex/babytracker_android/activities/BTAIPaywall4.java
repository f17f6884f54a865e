/*
 * Shows the Plus subscription paywall as a fragment: a two-page swipe carousel with dot
 * indicators, a yearly/monthly plan picker and a purchase button. The yearlySelected flag drives
 * both the plan-card borders and the product id passed to BTAIPlusManager.launchPurchase, and
 * prices and the savings badge come from the same shared manager. While the fragment is resumed it
 * registers a Plus-access listener and a purchase-events sink on the manager, and removes both in
 * onPause. Gaining access sets leftWithPlus and pops back through the activity's MainActions. The
 * analytics source and open time go into saved state, so a recreated fragment keeps one view/close
 * pair with a duration that covers the whole visit.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.btai.BTAIPaywallWidgetPreview;
import com.pelromex.babytracker_android.btai.BTAIPlusAnalytics;
import com.pelromex.babytracker_android.btai.BTAIPlusManager;
import com.pelromex.babytracker_android.btai.BTAIWhatsNextCardView;
import com.pelromex.babytracker_android.btai.BTAIWhatsNextLogic;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

// Plus paywall: a two-page carousel (live Next-Up card preview, home-screen widget
// artwork over a phone drawable), a yearly/monthly plan picker and a purchase button.
public class BTAIPaywall4 extends Fragment {

    /**
     * Shared logger that records entry traces in onCreateView, onResume and onDestroyView.
     */
    static final XLogger log = XLoggerFactory.getXLogger(BTAIPaywall4.class);

    /**
     * Created in onCreateView and used in onResume, which the fragment lifecycle always runs after
     * the view exists.
     */
    private FirebaseAnalytics firebaseAnalytics; // GA4 SDK for direct screen_view logging

    /**
     * The plan currently picked; it starts on yearly and is changed only through selectPlan. It is
     * not written to saved state, so a recreated fragment shows yearly again.
     */
    private boolean yearlySelected = true;

    /** Phone artwork aspect ratio (width / height). */
    private static final float PHONE_ASPECT = 1.3126316f;
    /** Height of the artwork slot on each carousel page. */
    private static final float CARD_SLOT_DP = 156f;
    /** Fixed gap between the phone artwork and the slot bottom. */
    private static final float PHONE_BOTTOM_INSET_DP = 24f;
    /**
     * Plan cards whose backgrounds applySelectionBorders replaces; they are assigned in
     * onCreateView before the first call to it.
     */
    private LinearLayout yearlyBox;
    private LinearLayout monthlyBox;

    // ===== Subscription analytics + manager listeners =====
    private String analyticsSource = "unknown";
    /**
     * Wall-clock milliseconds when the paywall was first opened; restored from saved state on
     * recreation and used by onDestroy to compute the visit duration.
     */
    private long openedAtMs;
    /**
     * Set right before popBack in onResume or plusListener, and it suppresses the close event in
     * onDestroy.
     */
    private boolean leftWithPlus;                 // user converted to Plus after opening the paywall

    /**
     * Keys written by onSaveInstanceState and read back by onCreate.
     */
    private static final String STATE_SOURCE = "btai_paywall_source";
    private static final String STATE_OPENED_AT = "btai_paywall_opened_at";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment skips the view event and the price check, so a rotation does not
        // count as a second open.
        if (savedInstanceState != null) {
            // Recreated activity: keep the original source + open time instead of restarting them.
            analyticsSource = savedInstanceState.getString(STATE_SOURCE, analyticsSource);
            // The current time is only a fallback for a bundle that lacks the key.
            openedAtMs = savedInstanceState.getLong(STATE_OPENED_AT, System.currentTimeMillis());
        } else {
            // The analytics source arrives as the activity's fragment parameter.
            FragmentActivity activity = getActivity();
            // A host activity that is not a FragmentParamInterface, or a parameter that is not a
            // String, leaves the source as "unknown".
            if (activity instanceof FragmentParamInterface) {
                Object p = ((FragmentParamInterface) activity).getFragmentParam();
                if (p instanceof String) analyticsSource = (String) p;
            }
            openedAtMs = System.currentTimeMillis();
            // Logged once per real open; onResume logs its own screen event on every resume.
            BTAIPlusAnalytics.paywallView(analyticsSource);

            // Price-load failure signal: ONLY when a price is actually missing.
            BTAIPlusManager plus = BTAIPlusManager.getShared();
            // A single failure event is sent if either price is missing, carrying the manager's
            // error value.
            if (plus.priceFor("yearly") == null || plus.priceFor("monthly") == null) {
                BTAIPlusAnalytics.pricesFailed(plus.plusDetailsError());
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values survive recreation, so the eventual close event keeps the original source
        // and measures from the first open.
        outState.putString(STATE_SOURCE, analyticsSource);
        outState.putLong(STATE_OPENED_AT, openedAtMs);
    }

    @Override
    public void onDestroy() {
        Activity activity = getActivity();
        // The fragment is really leaving only when it is being removed or its activity is
        // finishing; a rotation destroys it too, and changingConfig filters that case out.
        boolean reallyLeaving = isRemoving() || (activity != null && activity.isFinishing());
        boolean changingConfig = activity != null && activity.isChangingConfigurations();

        // The close event is only for visits that end without Plus: leftWithPlus, or access
        // already present, skips it.
        if (reallyLeaving && !changingConfig && !leftWithPlus && !BTAIPlusManager.getShared().hasPlusAccess()) {
            // Integer division truncates, so a visit of 2500 ms reports 2 s; a negative
            // difference, such as after the wall clock is set back, is clamped to 0.
            long durationSec = Math.max(0, (System.currentTimeMillis() - openedAtMs) / 1000);
            BTAIPlusAnalytics.paywallClose(analyticsSource, durationSec);
        }

        // Called last because the checks above read the activity's state before teardown finishes.
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_btai_paywall, container, false);

        // Initialize Firebase Analytics
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(v.getContext());

        // The close button leaves through the same popBack path that a granted Plus access uses.
        v.findViewById(R.id.input_ok).setOnClickListener(x -> popBack());

        yearlyBox = v.findViewById(R.id.btai_paywall_yearly_box);
        monthlyBox = v.findViewById(R.id.btai_paywall_monthly_box);
        // Each tap logs a plan selection even when that plan is already chosen; only the repaint
        // is skipped by selectPlan.
        yearlyBox.setOnClickListener(x -> { BTAIPlusAnalytics.planSelect("yearly"); selectPlan(true); });
        monthlyBox.setOnClickListener(x -> { BTAIPlusAnalytics.planSelect("monthly"); selectPlan(false); });

        // Paints the default yearly selection before any tap happens.
        applySelectionBorders();

        // Localized prices come from the store; a missing price leaves the layout's text as is.
        BTAIPlusManager plus = BTAIPlusManager.getShared();
        TextView yearlyPrice = v.findViewById(R.id.btai_paywall_yearly_price);
        TextView monthlyPrice = v.findViewById(R.id.btai_paywall_monthly_price);
        String yearly = plus.priceFor("yearly");
        String monthly = plus.priceFor("monthly");
        // The store's localized price string is inserted into the per-period template; a null
        // price keeps the layout's own text.
        if (yearly != null) yearlyPrice.setText(getString(R.string.btai_paywall_price_year, yearly));
        if (monthly != null) monthlyPrice.setText(getString(R.string.btai_paywall_price_month, monthly));

        // "SAVE XX%" from the real per-period prices, shown only from 5% up.
        long yearlyMicros = plus.priceMicrosFor("yearly");
        long monthlyMicros = plus.priceMicrosFor("monthly");
        // The condition needs a positive yearly price and a yearly plan cheaper than twelve
        // months, so a missing or zero monthly price hides the badge. Example: yearly 59,990,000
        // and monthly 9,990,000 micros give 12 × monthly = 119,880,000, then 1 − 59.99/119.88 =
        // 0.4996, which floors to 49 and shows "SAVE 49%".
        if (yearlyMicros > 0 && 12 * monthlyMicros > yearlyMicros) {
            int save = (int) Math.floor((1 - (double) yearlyMicros / (12.0 * (double) monthlyMicros)) * 100);
            // Savings that floor below 5, for example 4.9% becoming 4, leave the badge at its
            // layout visibility.
            if (save >= 5) {
                TextView saveView = v.findViewById(R.id.btai_paywall_save);
                saveView.setText(getString(R.string.btai_paywall_save, save));
                saveView.setVisibility(View.VISIBLE);
            }
        }

        v.findViewById(R.id.btai_paywall_cta).setOnClickListener(x -> {
            FragmentActivity activity = getActivity();
            // A click that arrives after the fragment is detached does nothing.
            if (activity == null) return;
            String product = yearlySelected ? "yearly"
                    : "monthly";
            // The start is logged before the launch, so it is counted even when launchPurchase
            // fails right away.
            BTAIPlusAnalytics.purchaseStart(product, analyticsSource);
            // A false return means the flow did not start, and the failed alert is shown directly;
            // later outcomes arrive through purchaseEvents.
            if (!plus.launchPurchase(activity, product)) {
                showAlert(R.string.btai_paywall_failed_title, R.string.btai_paywall_failed_body);
            }
        });

        // == Swipe carousel: page 1 = live Next-Up card preview, page 2 = home-screen widget ===
        setupCarousel(v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        log.entry("onResume");
        
        // ✅ Log screen view to Firebase Analytics
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "WhatsNextPaywall");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
        // Sent on every resume, including a return from the background, unlike the once-per-open
        // paywallView event.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

        // Track entitlement changes while open (e.g. a completed purchase pops us back below).
        BTAIPlusManager plus = BTAIPlusManager.getShared();
        // Added here and removed in onPause, so entitlement callbacks reach only a resumed
        // fragment.
        plus.addListener(plusListener);
        // Set here and cleared to null in onPause, so pending or failed alerts are shown only
        // while this screen is in front.
        plus.setPurchaseEvents(purchaseEvents);

        // Already has Plus: leave the paywall.
        if (plus.hasPlusAccess()) {
            // The flag is set before leaving so that onDestroy does not log a close for a user who
            // already has Plus.
            leftWithPlus = true;
            popBack();
        }
        
        // There may be an ad banner displayed on version without subscription
        FragmentActivity fragmentActivity = getActivity();
        
        if (fragmentActivity != null) {
            // The host activity is cast to MainActions; it is asked to hide the ad banner and is
            // told that the page has loaded.
            MainActions action = (MainActions)fragmentActivity;
            action.onMainActions(MainActions.MainActionsType.MainActionsTypeHideAd, null);
            action.onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
            
        }
    }

    @Override
    public void onPause() {
        BTAIPlusManager plus = BTAIPlusManager.getShared();
        // Mirrors the registration in onResume.
        plus.removeListener(plusListener);
        plus.setPurchaseEvents(null);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        log.entry("onDestroyView");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The ad hidden in onResume is shown again only when the user is not ad-free.
            if (!BTAIPlusManager.getShared().isAdFree())
                ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeShowAD, null);
        }
        super.onDestroyView();
    }

    private void selectPlan(boolean yearly) {
        // Re-selecting the current plan causes no repaint.
        if (yearlySelected == yearly) return;
        yearlySelected = yearly;
        applySelectionBorders();
    }

    /** Selected plan gets a 2dp `theme_color` border; the other none. */
    private void applySelectionBorders() {
        // Colors are resolved from the theme on each call, so the borders follow the current theme
        // attributes.
        int theme = resolveAttrColor(R.attr.theme_color);
        int surface = resolveAttrColor(R.attr.bg_white);
        // A stroke color of 0 is passed to the unselected card, and planBackground reads it as "no
        // border".
        yearlyBox.setBackground(planBackground(surface, yearlySelected ? theme : 0));
        monthlyBox.setBackground(planBackground(surface, yearlySelected ? 0 : theme));
    }

    /** Plan-card fill with an optional 2dp selection border. */
    private GradientDrawable planBackground(int fillColor, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        // Any nonzero color draws a 2dp stroke, for example 3 px at density 1.5 after the int
        // cast.
        if (strokeColor != 0) {
            drawable.setStroke((int) dp(2f), strokeColor);
        }
        return drawable;
    }

    /** Page 1: the real Next-Up card, fed a fixed demo outcome (awake, 120 days old),
     *  non-interactive and drawn through a perspective warp. */
    private View buildLiveCardPreview(ViewGroup parent) {
        FrameLayout wrapper = new FrameLayout(parent.getContext());
        // Clipping is turned off so that content the warp maps outside a view's bounds is still
        // drawn.
        wrapper.setClipChildren(false);
        wrapper.setClipToPadding(false);

        // Shadowed frame holding the card; it is the child that gets warped.
        FrameLayout drop = new FrameLayout(parent.getContext());
        // The shadow drawable sits behind the card, and the 6dp padding leaves room for it on
        // every side.
        drop.setBackgroundResource(R.drawable.btai_card_shadow);
        int pad = (int) dp(6f);
        drop.setPadding(pad, pad, pad, pad);
        BTAIWhatsNextCardView card = new BTAIWhatsNextCardView(parent.getContext());
        // Outcome times are epoch seconds relative to now: the demo baby woke 160 minutes ago, the
        // onset window runs from +40 to +85 minutes with a median at +55, the feed is due at +95
        // minutes and the diaper at +2 hours.
        double now = System.currentTimeMillis() / 1000.0;
        BTAIWhatsNextLogic.Outcome o = new BTAIWhatsNextLogic.Outcome(BTAIWhatsNextLogic.Kind.AWAKE);
        o.ageDays = 120;
        o.wakeUp = now - 9600;
        o.onsetLow = now + 2400;
        o.onsetP50 = now + 3300;
        o.onsetHigh = now + 5100;
        o.feed = now + 5700;
        o.feedStrong = true;
        o.diaper = now + 2 * 3600;
        card.setPreviewDaysLeft(-1);
        card.showOutcome(o, false);
        card.setShowsFooterHint(false);
        card.setTimelineCaptions(false);
        // The card takes the frame's full width and its natural height.
        drop.addView(card, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Swallow touches so the demo card can't be interacted with.
        View touchBlock = new View(parent.getContext());
        // Added after the card, this clickable overlay lies on top in the FrameLayout, so it
        // receives and consumes every touch.
        touchBlock.setClickable(true);
        drop.addView(touchBlock, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        QuadWarpLayout warp = new QuadWarpLayout(parent.getContext());
        // QuadWarpLayout always lays the child out at 0,0 with its measured size, so Gravity.TOP
        // has no effect there; the matrix alone places the visible card.
        warp.addView(drop, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP));
        // The warp fills the wrapper, which the page gives the fixed 156dp art slot.
        wrapper.addView(warp, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Recompute the warp whenever the card's size changes.
        drop.addOnLayoutChangeListener((vv, l, t, r, b, ol, ot, orr, ob) -> {
            // w and h are the card frame's laid-out size, and cw and ch are the warp container's
            // size.
            float w = r - l, h = b - t;
            float cw = warp.getWidth(), ch = warp.getHeight();
            // Runs only once both views have a real size; until then the warp stays at the
            // identity matrix.
            if (w <= 0 || h <= 0 || cw <= 0 || ch <= 0) return;
            // Fit a 1.2734 (width / height) target box into the slot, 16dp from the right edge.
            float fitH = cw / 1.2734027f;
            float fitW;
            // Example at density 1 with a 360×156 slot: fitH = 360/1.2734 = 282.7 exceeds 156, so
            // the box is height-limited, with fitW = 198.7 and fitH = 156; then left = 360 − 198.7
            // − 16 = 145.3 and top = 0.
            if (fitH > ch) {
                fitW = 1.2734027f * ch;
                fitH = ch;
            } else {
                fitW = cw;
            }
            // Clamped so that a slot narrower than the box plus 16dp starts at 0 instead of a
            // negative x.
            float left = Math.max(0, cw - fitW - dp(16f));
            float top = (ch - fitH) / 2f;               // vertically centered in the slot
            // Source corners go top-left, top-right, bottom-right, bottom-left, matching the
            // destination order; with four point pairs setPolyToPoly builds a full perspective
            // mapping.
            float[] src = {0, 0, w, 0, w, h, 0, h};
            float[] dst = {
                    left + fitW * 0.1319f, top,                    // top-left
                    left + fitW,            top + fitH * 0.0788f, // top-right
                    left + fitW * 0.8576f,  top + fitH,           // bottom-right
                    left,                    top + fitH * 0.7340f // bottom-left
            };
            Matrix m = new Matrix();
            m.setPolyToPoly(src, 0, dst, 0, 4);
            // setWarp copies the matrix and triggers a redraw; layout is not affected.
            warp.setWarp(m);
        });
        return wrapper;
    }

    /** Page 2: the home-screen widget render placed on the screen of a phone
     *  drawable. */
    private View buildWidgetArtwork(ViewGroup parent) {
        Context context = parent.getContext();
        FrameLayout stack = new FrameLayout(context);

        // Phone body, inset from the slot's bottom edge.
        ImageView phone = new ImageView(context);
        // FIT_CENTER keeps the artwork's aspect ratio, so the layout listener recomputes the drawn
        // phone size from PHONE_ASPECT.
        phone.setImageResource(R.drawable.btai_paywall_phone);
        phone.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams phoneLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The listener below subtracts this same inset, so both agree on the area the phone
        // occupies.
        phoneLp.bottomMargin = (int) dp(PHONE_BOTTOM_INSET_DP);
        stack.addView(phone, phoneLp);

        // The widget render sits on top of the phone's screen area.
        ImageView widget = new ImageView(context);
        // The widget bitmap is rendered once per page view; FIT_XY then stretches it to exactly
        // the rectangle fitWidgetMock computes.
        widget.setImageBitmap(BTAIPaywallWidgetPreview.render(context));
        widget.setScaleType(ImageView.ScaleType.FIT_XY);
        // Decorative image, skipped by accessibility services.
        widget.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        FrameLayout.LayoutParams widgetLp =
                new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Initial rect from the nominal slot size; refined once the stack is laid out.
        float slot = dp(CARD_SLOT_DP) - dp(PHONE_BOTTOM_INSET_DP);
        // Example at density 1: slot = 156 − 24 = 132, phone 173.3×132; then w = round(124.8) =
        // 125, h = round(125·155/328) = 59, top = round(132·0.61 − 29.5) = 51.
        fitWidgetMock(widgetLp, slot * PHONE_ASPECT, slot, 0f);
        stack.addView(widget, widgetLp);
        stack.addOnLayoutChangeListener((vv, l, t, r, b, ol, ot, orr, ob) -> {
            float availW = r - l;
            float availH = b - t - dp(PHONE_BOTTOM_INSET_DP);
            if (availW <= 0 || availH <= 0) return;
            // Phone size as drawn by FIT_CENTER (width- or height-limited).
            float phoneW = Math.min(availW, availH * PHONE_ASPECT);
            float phoneH = phoneW / PHONE_ASPECT;
            FrameLayout.LayoutParams fit =
                    new FrameLayout.LayoutParams(0, 0);
            fitWidgetMock(fit, phoneW, phoneH, (availH - phoneH) / 2f);
            // Returning on an unchanged rectangle ends the cycle where applying new params
            // triggers a layout that fires this listener again.
            if (fit.width == widgetLp.width && fit.height == widgetLp.height
                    && fit.topMargin == widgetLp.topMargin) return;
            widgetLp.width = fit.width;
            widgetLp.height = fit.height;
            widgetLp.topMargin = fit.topMargin;
            // Posted so the layout request runs after the current layout pass instead of inside
            // it.
            stack.post(() -> widget.setLayoutParams(widgetLp));
        });
        return stack;
    }

    /** Sizes the widget mock to 72% of the phone width (155:328 aspect) and centres it
     *  at 61% of the phone height. */
    private static void fitWidgetMock(FrameLayout.LayoutParams lp,
                                      float phoneW, float phoneH, float topMargin) {
        // Width is 72% of the phone width, and the height follows the fixed 155:328 ratio from
        // that rounded width.
        int w = Math.round(phoneW * 0.72f);
        int h = Math.round(w * 155f / 328f);
        lp.width = w;
        lp.height = h;
        // Centres the mock at 61% of the phone height, shifted down by the phone's own vertical
        // offset inside the stack.
        lp.topMargin = Math.round(topMargin + phoneH * 0.61f - h / 2f);
    }

    /** 2-page swipe carousel + 2 page-indicator dots. */
    private void setupCarousel(View v) {
        ViewPager2 pager = v.findViewById(R.id.btai_paywall_pager);
        LinearLayout dotsRow = v.findViewById(R.id.btai_paywall_dots);

        // {titleRes, subRes, titleRes, subRes} per page.
        final int[][] PAGES = {
                {R.string.btai_paywall_feature1_title, R.string.btai_paywall_feature1_sub,
                        R.string.btai_paywall_feature2_title, R.string.btai_paywall_feature2_sub},
                {R.string.btai_paywall_feature3_title, R.string.btai_paywall_feature3_sub,
                        R.string.btai_paywall_feature4_title, R.string.btai_paywall_feature4_sub},
        };

        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Child order is fixed: the art at index 0, then title, subtitle, title, subtitle
                // at 1–4, which onBindViewHolder depends on.
                LinearLayout pageLayout = new LinearLayout(parent.getContext());
                pageLayout.setOrientation(LinearLayout.VERTICAL);
                pageLayout.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

                // Live card preview (page 1) / phone-artwork illustration (page 2).
                View art = viewType == 0 ? buildLiveCardPreview(pageLayout)
                        : buildWidgetArtwork(pageLayout);
                // Every page gets the same fixed 156dp art height, which the widget page's nominal
                // sizing also assumes.
                LinearLayout.LayoutParams artLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) dp(CARD_SLOT_DP));
                pageLayout.addView(art, artLp);

                // 2 feature lines per page (title + subtitle each).
                for (int i = 0; i < 2; i++) {
                    TextView title = new TextView(parent.getContext());
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    title.setTypeface(null, android.graphics.Typeface.BOLD);
                    title.setTextColor(resolveAttrColor(R.attr.theme_color));
                    LinearLayout.LayoutParams tLp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The first title gets a negative margin and sits 4dp closer to the art; the
                    // second is set 14dp below the first pair.
                    tLp.topMargin = (int) dp(i == 0 ? -4f : 14f);
                    pageLayout.addView(title, tLp);

                    TextView sub = new TextView(parent.getContext());
                    sub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    sub.setTextColor(resolveAttrColor(R.attr.textDarkGray));
                    LinearLayout.LayoutParams sLp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    pageLayout.addView(sub, sLp);
                }
                // An anonymous holder is enough because binding looks up children by index.
                return new RecyclerView.ViewHolder(pageLayout) {};
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                LinearLayout pageLayout = (LinearLayout) holder.itemView;
                // PAGES holds title, subtitle, title, subtitle resource ids in child order;
                // position always lies within PAGES because getItemCount returns its length.
                int[] ids = PAGES[position];
                ((TextView) pageLayout.getChildAt(1)).setText(ids[0]);
                ((TextView) pageLayout.getChildAt(2)).setText(ids[1]);
                ((TextView) pageLayout.getChildAt(3)).setText(ids[2]);
                ((TextView) pageLayout.getChildAt(4)).setText(ids[3]);
            }

            @Override
            public int getItemCount() {
                return PAGES.length;
            }

            @Override
            public int getItemViewType(int position) {
                // View type 0 builds the card preview and any other builds the widget art, so each
                // page keeps the holder created for its own art.
                return position; // one layout per page: art differs across the carousel
            }
        });

        // Dots: selected = theme_color, unselected = textLightGray.
        final int pageCount = PAGES.length;
        for (int i = 0; i < pageCount; i++) {
            View dot = new View(v.getContext());
            // Each dot gets its own drawable instance, so recoloring one dot in onPageSelected
            // leaves the others unchanged.
            GradientDrawable dotShape = new GradientDrawable();
            dotShape.setShape(GradientDrawable.OVAL);
            dotShape.setColor(resolveAttrColor(R.attr.textLightGray));
            dot.setBackground(dotShape);
            LinearLayout.LayoutParams dotLp =
                    new LinearLayout.LayoutParams((int) dp(8f), (int) dp(8f));
            dotLp.setMargins((int) dp(5f), 0, (int) dp(5f), 0);
            dotsRow.addView(dot, dotLp);
        }

        // Highlight the dot of the selected page.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Every dot is repainted, gray except the selected one; the cast relies on the
                // GradientDrawable backgrounds set above.
                for (int d = 0; d < dotsRow.getChildCount(); d++) {
                    GradientDrawable shape =
                            (GradientDrawable) dotsRow.getChildAt(d).getBackground();
                    shape.setColor(resolveAttrColor(
                            d == position ? R.attr.theme_color : R.attr.textLightGray));
                }
            }
        });
    }

    private void popBack() {
        FragmentActivity activity = getActivity();
        // Without an activity the call is ignored; otherwise the host handles the back navigation.
        if (activity == null) return;

        ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
    }

    /** Leaves the paywall as soon as Plus access is granted while it is open. */
    private final BTAIPlusManager.Listener plusListener = () -> {
        // Access is checked again on each manager callback, so unrelated changes do not close the
        // paywall.
        if (BTAIPlusManager.getShared().hasPlusAccess()) {
            leftWithPlus = true;
            popBack();
        }
    };

    /** Purchase-flow alerts for pending and failed purchases. */
    private final BTAIPlusManager.PurchaseEvents purchaseEvents = new BTAIPlusManager.PurchaseEvents() {
        @Override
        public void purchasePending() {
            // Shown while a purchase awaits completion; access granted later is caught by
            // plusListener.
            showAlert(R.string.btai_paywall_pending_title, R.string.btai_paywall_pending_body);
        }

        @Override
        public void purchaseFailed() {
            showAlert(R.string.btai_paywall_failed_title, R.string.btai_paywall_failed_body);
        }
    };

    private void showAlert(int title, int message) {
        FragmentActivity activity = getActivity();
        // Alerts are skipped when the fragment has no activity.
        if (activity == null) return;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private int resolveAttrColor(int attrId) {
        TypedValue tv = new TypedValue();
        // resolveRefs is true, so a reference chain is followed and tv.data holds the final color
        // value.
        requireContext().getTheme().resolveAttribute(attrId, tv, true);
        return tv.data;
    }

    private float dp(float value) {
        // Converts dp to pixels by the screen density, for example 8dp at density 2.0 becoming 16
        // px; callers that cast to int truncate the fraction.
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * Paints its children through a perspective matrix; the children's own layout
     * is left untouched.
     */
    private static final class QuadWarpLayout extends FrameLayout {
        /**
         * Starts as the identity matrix, so children draw unwarped until the first setWarp.
         */
        private final Matrix warp = new Matrix();

        QuadWarpLayout(Context context) {
            super(context);
            // Turned off so the warped drawing of the child is not cut at this layout's or its
            // padding's bounds.
            setClipChildren(false);
            setClipToPadding(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Take the given size; children get the exact width and their natural height.
            setMeasuredDimension(
                    MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.getSize(heightMeasureSpec));
            int childWidth = MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            // An unspecified height lets the card frame report its natural height regardless of
            // the slot, which the warp listener then maps into the slot.
            int childHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(childWidth, childHeight);
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Children are always placed at 0,0, ignoring gravity and margins; their position
                // on screen comes only from the matrix.
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }

        void setWarp(Matrix perspective) {
            // The matrix is copied, so later changes to the caller's Matrix have no effect until
            // setWarp is called again.
            warp.set(perspective);
            invalidate();
        }

        @Override
        protected void dispatchDraw(@NonNull Canvas canvas) {
            // save/restore limits the matrix to the children's drawing; this layout's own
            // background, drawn before dispatchDraw, is not warped.
            canvas.save();
            canvas.concat(warp);
            super.dispatchDraw(canvas);
            canvas.restore();
        }

        @Override
        public void onDescendantInvalidated(
                @NonNull View child, @NonNull View target) {
            // Repaint the warp whenever a descendant changes, so child animations
            // are drawn through it.
            super.onDescendantInvalidated(child, target);
            // A child's dirty rectangle is in unwarped coordinates, so the whole layout is
            // invalidated to repaint where the warped pixels actually land.
            invalidate();
        }
    }
}
