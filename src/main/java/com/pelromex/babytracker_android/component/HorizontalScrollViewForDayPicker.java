/*
 * A horizontal strip of thirteen tappable day items, labelled with the thirteen days before today,
 * sized so six fit across the view and snapped to item boundaries after scrolling. Items are found
 * by tag (Item, Week, Day, Check plus a 1-based number), and item index i stands for i + 1 days
 * back. The scrollTo arithmetic places one day back at the right end. Taps go through
 * onItemClicked to the listener as a days-back count, while the owner drives the highlight through
 * selectDay and resetSelection. Touch and scroll callbacks share isTouching and a single posted
 * runnable, so alignment runs once, 100 ms after motion stops.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class HorizontalScrollViewForDayPicker extends HorizontalScrollView {
    static final XLogger log = XLoggerFactory.getXLogger(HorizontalScrollViewForDayPicker.class);

    /**
     * Width of one item in pixels, a sixth of the measured width; it stays zero until a measure
     * pass with a non-zero width.
     */
    private int itemWidth;
    private boolean scrolled = false;
    private boolean isTouching = false;
    /**
     * Last days-back value passed to selectDay; the default zero counts as no in-range selection.
     */
    private int selectedIndex = 0;

    public HorizontalScrollViewForDayPicker(Context context) {
        super(context);
    }

    public HorizontalScrollViewForDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wires item taps and writes the day labels each time the view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initItems();
        showItems();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For a 360 px wide view, itemWidth becomes 60 and the content row is measured at 780 px,
        // thirteen items wide.
        int containerWidth = MeasureSpec.getSize(widthMeasureSpec);
        if(containerWidth > 0) {
            // six items are visible at a time
            if(itemWidth != containerWidth / 6) {
                itemWidth = containerWidth / 6;
            }
            // super.onMeasure re-measures items with their layout widths, so item widths are
            // applied on every pass.
            findViewById(R.id.DayPickerItemBGContent).measure(
                    MeasureSpec.makeMeasureSpec(itemWidth * 13, MeasureSpec.EXACTLY),
                    heightMeasureSpec);
            int itemWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
            for(int i = 0; i < 13; i++) {
                getItemBG(i).measure(itemWidthSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(!scrolled) {
            // The first layout jumps to the right end, where the most recent day sits, only when
            // no day from 1 to 13 has been selected; scrolled is set only in that branch.
            if(selectedIndex > 13 || selectedIndex < 1) {
                HorizontalScrollView sv = findViewById(R.id.DayPickerItemBG);
                sv.fullScroll(FOCUS_RIGHT);
                scrolled = true;
                LinearLayout ll = findViewById(R.id.DayPickerItemBGContent);
                ll.invalidate();
                invalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int actionMasked = ev.getActionMasked();
        // Dragging marks the strip as touched, so onScrollChanged and checkAlign leave it alone
        // until the finger lifts.
        if(actionMasked == MotionEvent.ACTION_MOVE || actionMasked == MotionEvent.ACTION_SCROLL) {
            isTouching = true;
        } else if (actionMasked == MotionEvent.ACTION_UP
                || actionMasked == MotionEvent.ACTION_OUTSIDE
                || actionMasked == MotionEvent.ACTION_CANCEL) {
            isTouching = false;
            // Removing before posting keeps at most one pending alignment check.
            removeCallbacks(runnableCheckAlign);
            postDelayed(runnableCheckAlign, 100);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Fling and programmatic scrolls keep pushing the check back, so it runs 100 ms after the
        // last scroll step.
        if(!isTouching) {
            removeCallbacks(runnableCheckAlign);
            postDelayed(runnableCheckAlign, 100);
        }
    }

    public void selectDay(int prevDays) {
        log.entry("selectDay");
        // Values outside 1 to 13 have no item, so the highlight is cleared instead.
        if(prevDays > 13 || prevDays < 1) {
            resetSelection();
        } else {
            selectItem(prevDays - 1);
            if(itemWidth > 0) {
                // Converts the scroll offset into days-back values at the visible edges. With
                // itemWidth 60, width 360 and scrollX 420 (fully right), the left value is 5 and
                // the right value is 0, so prevDays 6 or more triggers a scroll.
                int currentDisplayLeftDayIndex = 12 - getScrollX() / itemWidth;
                int currentDisplayRightDayIndex = 13 - (getScrollX() + getWidth()) / itemWidth;
                if(prevDays > currentDisplayLeftDayIndex) {
                    // Puts the chosen item's left edge at the view's left edge; for prevDays 8 and
                    // itemWidth 60 that is x = 300.
                    this.scrollTo((13 - prevDays) * itemWidth, 0);
                } else if(prevDays <= currentDisplayRightDayIndex) {
                    this.scrollTo((13 - prevDays) * itemWidth, 0);
                }
            } else {
                // not measured yet, retry after layout
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectDay(prevDays);
                    }
                }, 0);
            }
        }
        // Recorded even when out of range, which leaves onLayout's initial jump to the right end
        // enabled until it has run.
        selectedIndex = prevDays;
    }

    private Date today;
    /**
     * Lazily set to the current moment and then kept, so the labels stay fixed until setToday
     * gives another day.
     */
    public Date getToday() {
        log.entry("getToday");
        if(this.today == null) {
            this.today = new Date();
        }
        return this.today;
    }
    public void setToday(Date today) {
        log.entry("setToday");
        if(!BTDateTime.isSameDay(today, this.today)) {
            this.today = today;
            showItems();
        }
    }

    public interface HorizontalScrollViewForDayPickerDayChangeListener {
        void DayChanged(int daysBefore);
    }

    private HorizontalScrollViewForDayPickerDayChangeListener listener;
    public HorizontalScrollViewForDayPickerDayChangeListener getListener() {
        return this.listener;
    }
    public void setListener(HorizontalScrollViewForDayPickerDayChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Highlights the tapped item locally and reports index + 1, so the listener gets days back
     * (item 0 reports 1); selectedIndex is not updated here.
     */
    private void onItemClicked(int index) {
        log.entry("onItemClicked");
        selectItem(index);
        if(listener != null) {
            listener.DayChanged(index + 1);
        }
    }

    /**
     * Same as initItems() but searches for tags under the given root view instead of this view.
     */
    private void initItems(View rootElm) {
        for(int i = 0; i < 13; i++) {
            final int index = i;
            getWeekView(index, rootElm).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(index);
                }
            });
        }
    }

    private void initItems() {
        for(int i = 0; i < 13; i++) {
            final int index = i;
            getWeekView(index).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(index);
                }
            });
        }
    }

    private void showItems(View rootElm) {
        for(int itemPos = 0; itemPos < 13; itemPos++) {
            // Item itemPos shows the day itemPos + 1 before today, at the same time of day, with
            // the weekday on the Week button and the short day text on the Day view.
            Date date = BTDateTime.nextdaySameTime(getToday(), -(itemPos + 1));
            getWeekView(itemPos, rootElm).setText(BTDateTime.weekDayString(date));
            getDayView(itemPos, rootElm).setText(BTDateTime.shortStringForDayOnly(date));
        }
    }

    private void showItems() {
        for(int itemPos = 0; itemPos < 13; itemPos++) {
            Date date = BTDateTime.nextdaySameTime(getToday(), -(itemPos + 1));
            getWeekView(itemPos).setText(BTDateTime.weekDayString(date));
            getDayView(itemPos).setText(BTDateTime.shortStringForDayOnly(date));
        }
    }

    public void resetSelection() {
        log.entry("resetSelection");
        clearSelection();
        final HorizontalScrollView sv = findViewById(R.id.DayPickerItemBG);
        // Posted so the jump to the right end happens after any pending layout has sized the
        // content.
        sv.post(new Runnable() {
            @Override
            public void run() {
                sv.fullScroll(View.FOCUS_RIGHT);
            }
        });

    }

    /**
     * Grays every item and hides every check mark; selectItem calls this first so exactly one item
     * ends up highlighted.
     */
    private void clearSelection() {
        log.entry("clearSelection");
        int itemColor = Utility.getAttributeColor(R.attr.text_gray, getContext());
        for(int i = 0; i < 13; i++) {
            getWeekView(i).setTextColor(itemColor);
            getDayView(i).setTextColor(itemColor);
            getCheckView(i).setVisibility(View.GONE);
        }
    }

    private void selectItem(int index) {
        log.entry("selectItem");
        clearSelection();
        int selectedColor = Utility.getAttributeColor(R.attr.text_purple, getContext());
        getWeekView(index).setTextColor(selectedColor);
        getDayView(index).setTextColor(selectedColor);
        getCheckView(index).setVisibility(View.VISIBLE);
    }
    

    private Runnable runnableCheckAlign = new Runnable() {
        @Override
        public void run() {
            checkAlign();
        }
    };
    // snaps the right edge of the visible area to the nearest item boundary
    private void checkAlign() {
        if(isTouching) {
            return;
        }
        int offset = getScrollX();
        // An offset of zero means the strip is at its left end and is left as is.
        if(offset == 0) {
            return;
        }
        int width = getWidth();
        log.info("offset:" + offset + " width:" + width);
        if(width == 0) {
            return;
        }
        int rightEdge = offset + width;
        // Rounds the right edge to the nearest item boundary. With itemWidth 60 and width 360,
        // offset 385 gives right edge 745 and remainder 25, so it moves back 25; offset 400 gives
        // 760 and remainder 40, so it moves forward 20.
        int pageIndex = rightEdge / itemWidth;
        int remainder = rightEdge % itemWidth;
        int moveOffset;
        if(remainder > itemWidth / 2) {
            moveOffset = itemWidth - remainder;
        } else {
            moveOffset = -remainder;
        }
        // At thirteen items or more the right edge is at or past the last item, so it only moves
        // back.
        if(pageIndex >= 13) {
            moveOffset = -remainder;
        }
        if(moveOffset != 0) {
            scrollBy(moveOffset, 0);
        }
    }



    /**
     * Tags are 1-based, so item index 0 is found as Item1.
     */
    private FrameLayout getItemBG(int day) {
        return findViewWithTag("Item" + (day + 1));
    }
    private Button getWeekView(int day) {
        return findViewWithTag("Week" + (day + 1));
    }
    private TextView getDayView(int day) {
        return findViewWithTag("Day" + (day + 1));
    }
    private View getCheckView(int day) {
        return findViewWithTag("Check" + (day + 1));
    }

    private Button getWeekView(int day, View rootView) {
        return rootView.findViewWithTag("Week" + (day + 1));
    }
    private TextView getDayView(int day, View rootView) {
        return rootView.findViewWithTag("Day" + (day + 1));
    }
    private View getCheckView(int day, View rootView) {
        return rootView.findViewWithTag("Check" + (day + 1));
    }

}
