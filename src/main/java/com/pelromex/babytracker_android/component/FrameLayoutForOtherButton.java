/*
 * Frame layout that sets its own width from how many optional home buttons the configuration
 * leaves visible. onMeasure counts the shown buttons through getOthersButtonCount and gives this
 * layout an equal share of the screen width, or the minimum width if that share is smaller. It
 * then measures with that exact width.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.utility.Configuration;

public class FrameLayoutForOtherButton extends FrameLayout {
    public FrameLayoutForOtherButton(Context context) {
        super(context);
    }

    public FrameLayoutForOtherButton(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With every button hidden there is nothing to share, so the parent's width spec is used
        // as given and no division by zero happens.
        int count = getOthersButtonCount();

        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // share the screen width among the visible buttons, but never go below the minimum width
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float width = displayMetrics.widthPixels;
        float minwidth = getResources().getDimension(R.dimen.home_others_button_width);
        // Example: a 1080-pixel screen with 4 visible buttons gives 270 each; with a 300-pixel
        // minimum the width becomes 300, and ceil rounds any fraction up.
        float buttonWidth = width / count;
        float measuredWidth = minwidth < buttonWidth ? buttonWidth : minwidth;

        int widthSpecMode = MeasureSpec.EXACTLY;

        // The computed size is applied exactly, whatever the parent's mode.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec((int)Math.ceil(measuredWidth), widthSpecMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Counts the seven button kinds whose hide flag in the shared Configuration is off, giving a
     * result from 0 to 7.
     */
    private int getOthersButtonCount() {
        SingletoneHolder holder = SingletoneHolder.getInstance(getContext());
        Configuration config = holder.getConfiguration();
        int count = 0;
        if (!config.isHideGrowth()) {
            count++;
        }
        if (!config.isHideMilestone()) {
            count++;
        }
        if (!config.isHideOthers()) {
            count++;
        }
        if (!config.isHideJoy()) {
            count++;
        }
        if (!config.isHideTemperature()) {
            count++;
        }
        if (!config.isHideMedicine()) {
            count++;
        }
        if (!config.isHideVaccine()) {
            count++;
        }
        return count;
    }
}
