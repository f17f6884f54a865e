package com.pelromex.babytracker_android.btai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

/**
 * One-shot widget bitmap for the What's-Next paywall preview: the real widget renderer drawing a fixed sample snapshot.
 */
public final class BTAIPaywallWidgetPreview {

    /** Preview width. Display dp. */
    public static final int WIDTH_DP = 328;

    /** Preview height. Display dp. */
    public static final int HEIGHT_DP = 155;

    private BTAIPaywallWidgetPreview() {}

    // region Non-Interface methods

    /** Sample snapshot generated at {@code nowSeconds} and valid for eight hours; every "ago"/"in" caption computes from these offsets. */
    @NonNull
    static BTAIWhatsNextSnapshot fixture(double nowSeconds) {
        BTAIWhatsNextSnapshot s = new BTAIWhatsNextSnapshot();
        s.babyID = "paywall";
        // Fixed sample data, shown only in the preview.
        s.babyName = "Emma";
        s.generatedAt = nowSeconds;
        s.isAsleep = false;
        s.babyAgeDays = 120;
        s.napStartMinute = 480;
        s.napEndMinute = 1140;
        // 9600 s is 2 h 40 m before now.
        s.wakeUp = nowSeconds - 9600; // woke ~2h40m ago
        // The offsets are 2400, 3300 and 5100 s, that is 40 m, 55 m and 1 h 25 m from now.
        s.p25 = nowSeconds + 2400; // nap expected in ~55m (range 40m to 1h25m)
        s.p50 = nowSeconds + 3300;
        s.p75 = nowSeconds + 5100;
        s.expectedSleepMinutes = 45.0;
        s.feed = nowSeconds + 5700; // feed due in ~1h35m
        s.feedStrong = true;
        s.diaper = nowSeconds + 7200;
        s.hideFeedDiaper = false;
        // 28800 s is 8 h, so the renderer does not treat the fixture as expired while the preview
        // is drawn.
        s.validUntil = nowSeconds + 28800;
        return s;
    }

    /**
     * Renders the widget for the sample snapshot into a bitmap of {@link #WIDTH_DP} x {@link #HEIGHT_DP} dp, using the
     * application context.
     */
    @MainThread
    @NonNull
    public static Bitmap render(@NonNull Context context) {
        Context app = context.getApplicationContext();
        double now = System.currentTimeMillis() / 1000.0;
        // The same time value goes into both the fixture and the renderer, so the offsets render
        // exactly as set.
        RemoteViews views = new BTAIWidgetRender(app, fixture(now), now, 1).build(WIDTH_DP, HEIGHT_DP);
        float density = app.getResources().getDisplayMetrics().density;

        int widthPx = Math.round(WIDTH_DP * density);
        int heightPx = Math.round(density * HEIGHT_DP);

        FrameLayout holder = new FrameLayout(app);
        View view = views.apply(app, holder);
        holder.addView(view);

        // Fixed px sizes plus EXACTLY measure specs make the bitmap exactly WIDTH_DP x HEIGHT_DP
        // dp at this density, e.g. 328 x 155 dp at density 2 gives 656 x 310 px.
        view.getLayoutParams().width = widthPx;
        view.getLayoutParams().height = heightPx;
        holder.measure(View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(heightPx, View.MeasureSpec.EXACTLY));
        holder.layout(0, 0, widthPx, heightPx);
        Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        holder.draw(new Canvas(bitmap));
        return bitmap;
    }

    // endregion
}
