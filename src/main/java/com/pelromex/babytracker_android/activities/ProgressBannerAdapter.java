/*
 * Pages a horizontal banner with one page per ProgressLast entry, showing its icon, title, value,
 * unit and date parts. Each page is inflated, filled and added to the container in
 * instantiateItem, and the same View is returned as the page key, which isViewFromObject compares
 * by identity and destroyItem removes. Touching a page greys all its labels; releasing or
 * cancelling restores the entry color for the main labels and a fixed gray for the date labels,
 * and only a release notifies the tap listener. The value text shrinks so that it fits in half the
 * screen width.
 */
package com.pelromex.babytracker_android.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ProgressLast;

import java.util.List;

public class ProgressBannerAdapter extends PagerAdapter {

    public interface BannerTapListener {
        void onBannerTapped();
    }

    private final Context context;
    private final List<ProgressLast> lastList;
    /**
     * May stay null; a tap then only changes colors.
     */
    private BannerTapListener tapListener;

    public ProgressBannerAdapter(Context context, List<ProgressLast> lastList) {
        this.context = context;
        this.lastList = lastList;
    }

    public void setTapListener(BannerTapListener listener) {
        this.tapListener = listener;
    }

    @Override
    public int getCount() { return lastList == null ? 0 : lastList.size(); }

    private int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name and returns 0 when it is not
        // found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View item = LayoutInflater.from(context).inflate(R.layout.progress_banner_item, container, false);
        // Top padding equal to the status bar height keeps the banner content below the status
        // bar.
        item.setPadding(0, getStatusBarHeight(), 0, 0);
        ProgressLast last = lastList.get(position);

        TextView lblIcon    = item.findViewById(R.id.progressBannerIcon);
        TextView lblTitle   = item.findViewById(R.id.progressBannerTitle);
        TextView lblValue   = item.findViewById(R.id.progressBannerValue);
        TextView lblUnit    = item.findViewById(R.id.progressBannerUnit);
        TextView lblMonth   = item.findViewById(R.id.progressBannerMonth);
        TextView lblDay     = item.findViewById(R.id.progressBannerDay);
        TextView lblYear    = item.findViewById(R.id.progressBannerYear);

        int normalColor     = last.getColor(context);
        // The month, day and year labels use a fixed gray instead of the entry color.
        int secondaryColor  = Color.parseColor("#666666");

        lblIcon.setText(last.getIconString());
        lblIcon.setTextColor(normalColor);

        lblTitle.setText(last.getTitleString(context));
        lblTitle.setTextColor(normalColor);

        String valueStr = last.getValueString(context);
        lblValue.setText(valueStr);
        lblValue.setTextColor(normalColor);
        applyValueFontSize(lblValue, valueStr);

        lblUnit.setText(last.getUnitString(context));
        lblUnit.setTextColor(normalColor);

        lblMonth.setText(last.getMonthString());
        lblMonth.setTextColor(secondaryColor);

        lblDay.setText(last.getDayString());
        lblDay.setTextColor(secondaryColor);

        lblYear.setText(last.getYearString());
        lblYear.setTextColor(secondaryColor);

        // DOWN returns true so this view keeps receiving the UP or CANCEL that follows. Other
        // actions, such as MOVE, return false.
        item.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lblIcon.setTextColor(Color.LTGRAY);
                    lblTitle.setTextColor(Color.LTGRAY);
                    lblValue.setTextColor(Color.LTGRAY);
                    lblUnit.setTextColor(Color.LTGRAY);
                    lblMonth.setTextColor(Color.LTGRAY);
                    lblDay.setTextColor(Color.LTGRAY);
                    lblYear.setTextColor(Color.LTGRAY);
                    return true;
                // UP restores the colors and notifies the listener wherever the finger was lifted,
                // since no bounds check is made.
                case MotionEvent.ACTION_UP:
                    lblIcon.setTextColor(normalColor);
                    lblTitle.setTextColor(normalColor);
                    lblValue.setTextColor(normalColor);
                    lblUnit.setTextColor(normalColor);
                    lblMonth.setTextColor(secondaryColor);
                    lblDay.setTextColor(secondaryColor);
                    lblYear.setTextColor(secondaryColor);
                    if (tapListener != null) tapListener.onBannerTapped();
                    return true;
                // CANCEL restores the same colors as UP but does not count as a tap.
                case MotionEvent.ACTION_CANCEL:
                    lblIcon.setTextColor(normalColor);
                    lblTitle.setTextColor(normalColor);
                    lblValue.setTextColor(normalColor);
                    lblUnit.setTextColor(normalColor);
                    lblMonth.setTextColor(secondaryColor);
                    lblDay.setTextColor(secondaryColor);
                    lblYear.setTextColor(secondaryColor);
                    return true;
            }
            return false;
        });

        container.addView(item);
        return item;
    }

    /**
     * Measures the string in bold at 64sp. If it fits in half the screen width, 64sp is kept;
     * otherwise the size is scaled down in proportion, with a floor of 16sp. For example, 540px
     * available and 720px measured gives 540 * 64 / 720 = 48sp.
     */
    private void applyValueFontSize(TextView lblValue, String valueStr) {
        final float maxSp = 64f;
        final float minSp = 16f;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        int availableWidthPx = context.getResources().getDisplayMetrics().widthPixels / 2;

        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Paint sizes are in pixels, so the sp value is multiplied by scaledDensity to measure at
        // the size the TextView will actually draw.
        paint.setTextSize(maxSp * scaledDensity);
        float maxWidthPx = paint.measureText(valueStr);

        float fontSizeSp;
        if (maxWidthPx <= availableWidthPx) {
            fontSizeSp = maxSp;
        } else {
            fontSizeSp = Math.max(minSp, availableWidthPx * maxSp / maxWidthPx);
        }
        lblValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSp);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
