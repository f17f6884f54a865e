/*
 * Drives swipe-to-reveal buttons in a RecyclerView through the ItemTouchHelper callbacks. While a
 * row is dragged left, onChildDraw asks the subclass once per position for its buttons, caches
 * them in buttonsBuffer and draws them in the gap. onSwiped then makes that row the swiped one,
 * takes its cached buttons as the live set and empties the cache. The touch listener on the
 * RecyclerView sends taps inside the swiped row to the gesture detector, which hands them to the
 * live buttons; a touch elsewhere queues the row for recovery. Recovery calls notifyItemChanged on
 * each queued position so the adapter rebinds it.
 */
package com.pelromex.babytracker_android.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Swipe-left on a row of the given view holder type slides the row aside and shows the underlay
 * buttons the subclass makes for it (right to left, in the order added); a tap on a button calls
 * its listener with the row's adapter position, a touch outside the row slides it back. The helper
 * attaches itself to the RecyclerView in its constructor.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {
    static final XLogger log = XLoggerFactory.getXLogger(SwipeHelper.class);

    // Rows can be swiped only while this is true.
    public boolean enableSwipe = true;

    private final RecyclerView recyclerView;
    /**
     * Live buttons of the swiped row, which the tap handler searches. onSwiped replaces this list
     * or clears it.
     */
    private List<UnderlayButton> buttons;
    private final GestureDetector gestureDetector;
    /**
     * -1 means no row is open; isShowingSwipeButton and the touch listener test this.
     */
    private int swipedPos = -1;
    /**
     * Starts at half the row width, as ItemTouchHelper reads it. After each swipe it holds the
     * value computed in onSwiped, which getSwipeThreshold returns unchanged.
     */
    private float swipeThreshold = 0.5f;
    /**
     * Maps a position to the buttons built while drawing it, so instantiateUnderlayButton runs
     * once per position between swipes.
     */
    private final Map<Integer, List<UnderlayButton>> buttonsBuffer;
    /**
     * Positions waiting for recoverSwipedItem to rebind them.
     */
    private final Queue<Integer> recoverQueue;

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The first button whose last drawn region holds the tap handles it, and the search
            // stops there.
            for (UnderlayButton button : buttons) {
                if (button.onClick(e.getX(), e.getY())) {
                    break;
                }
            }
            return true;
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent e) {
            // With no open row, the touch passes through untouched.
            if (swipedPos < 0) {
                return false;
            }
            // Raw screen coordinates are compared with the row's global visible rect. Only the
            // vertical band is tested, so any x inside the row's height counts as a hit.
            Point point = new Point((int) e.getRawX(), (int) e.getRawY());

            RecyclerView.ViewHolder swipedViewHolder = recyclerView.findViewHolderForAdapterPosition(swipedPos);
            // If the open row has no holder, for example because it has scrolled away, the touch
            // is ignored and swipedPos is kept.
            if (swipedViewHolder == null) {
                return false;
            }
            View swipedItem = swipedViewHolder.itemView;
            Rect rect = new Rect();
            swipedItem.getGlobalVisibleRect(rect);

            if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_MOVE) {
                if (rect.top < point.y && rect.bottom > point.y) {
                    // The detector gets the event in RecyclerView coordinates. The button regions
                    // were drawn in those same coordinates, from itemView's left, top, right and
                    // bottom.
                    gestureDetector.onTouchEvent(e);
                } else {
                    // A touch on another row puts the swiped row back.
                    recoverQueue.add(swipedPos);
                    swipedPos = -1;
                    recoverSwipedItem();
                }
            }
            // Always returns false, so the RecyclerView still scrolls and dispatches touches as
            // usual.
            return false;
        }
    };

    public SwipeHelper(Context context, RecyclerView recyclerView) {
        // Drag directions are 0, so rows cannot be reordered; only a swipe to the left is allowed.
        super(0, ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        this.buttons = new ArrayList<>();
        this.gestureDetector = new GestureDetector(context, gestureListener);
        // This replaces any touch listener already set on the RecyclerView.
        this.recyclerView.setOnTouchListener(onTouchListener);
        buttonsBuffer = new HashMap<>();
        // A position is queued once only.
        recoverQueue = new LinkedList<Integer>() {
            @Override
            public boolean add(Integer o) {
                if (contains(o)) {
                    return false;
                }
                return super.add(o);
            }
        };

        attachSwipe();
    }

    /** Only rows whose view holder is of this class can be swiped. */
    public abstract Class<?> getSwipeViewHolderType();

    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    /** Width in pixels of each underlay button of the row at position: the row's height. */
    protected int getButtonWidth(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null && holder.itemView.getHeight() > 0) {
            return holder.itemView.getHeight();
        }
        // Fallback of 200 px when the row has no holder or has not been laid out yet.
        return 200;
    }

    public boolean isShowingSwipeButton() {
        return swipedPos >= 0;
    }

    /** Slides every swiped row back. */
    public void recoverAllItems() {
        log.entry("recoverAllItems");
        // When no row is open, the queued -1 is skipped during recovery.
        recoverQueue.add(swipedPos);
        swipedPos = -1;
        recoverSwipedItem();
    }

    @Override
    public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Returning 0 makes ItemTouchHelper ignore swipes on this holder.
        if (!enableSwipe || !getSwipeViewHolderType().isInstance(viewHolder)) {
            return 0;
        }
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Can be -1 (NO_POSITION) if the holder is no longer bound.
        int pos = viewHolder.getAdapterPosition();

        // The row that was open before is queued only when a different row is swiped. A -1 entry
        // is ignored later.
        if (swipedPos != pos) {
            recoverQueue.add(swipedPos);
        }

        swipedPos = pos;

        // The buttons drawn during this swipe become the tappable ones. If none were cached for
        // the position, the live list is emptied and taps do nothing.
        if (buttonsBuffer.containsKey(swipedPos)) {
            buttons = buttonsBuffer.get(swipedPos);
        } else {
            buttons.clear();
        }

        // The cache is emptied so the next drag asks the subclass again for fresh buttons.
        buttonsBuffer.clear();
        // For example, two buttons of 150 px give 0.5 × 2 × 150 = 150.
        swipeThreshold = 0.5f * buttons.size() * getButtonWidth(pos);
        // Only the previously open row is queued here, so the newly swiped row stays open.
        recoverSwipedItem();
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return swipeThreshold;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        // Lowers the fling speed that counts as a swipe to a tenth of the default.
        return 0.1f * defaultValue;
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {
        // Raises the cap on the fling speed that is taken into account to five times the default.
        return 5.0f * defaultValue;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int pos = viewHolder.getAdapterPosition();
        float translationX = dX;
        View itemView = viewHolder.itemView;

        // For an unbound holder, swipedPos takes that negative value and nothing is drawn. super
        // is not called either, so the row gets no translation in this frame.
        if (pos < 0) {
            swipedPos = pos;
            return;
        }

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Only leftward drags draw buttons; when dX >= 0, translationX stays equal to dX.
            if (dX < 0) {
                List<UnderlayButton> buffer = new ArrayList<>();

                if (!buttonsBuffer.containsKey(pos)) {
                    instantiateUnderlayButton(viewHolder, buffer);
                    buttonsBuffer.put(pos, buffer);
                } else {
                    buffer = buttonsBuffer.get(pos);
                }

                // The row slides at most the width of its buttons.
                translationX = dX * buffer.size() * getButtonWidth(pos) / itemView.getWidth();
                // Example: a 1080 px row with two 150 px buttons and dX = -540 gives translationX
                // = -540 × 2 × 150 / 1080 = -150. The buttons then share that 150 px out of the
                // 300 px a full swipe reveals.
                drawButtons(c, itemView, buffer, pos, translationX);
            }
        }

        // super receives the scaled translationX, so the row moves only as far as the revealed
        // buttons.
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Drains the whole queue. Negative positions are skipped, and without an adapter the entries
     * are simply dropped.
     */
    private synchronized void recoverSwipedItem() {
        while (!recoverQueue.isEmpty()) {
            int pos = recoverQueue.poll();
            if (pos > -1 && recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyItemChanged(pos);
            }
        }
    }

    private void drawButtons(Canvas c, View itemView, List<UnderlayButton> buffer, int pos, float dX) {
        float right = itemView.getRight();
        // Each button gets an equal share of the revealed gap, e.g. dX = -150 with two buttons
        // gives 75 px each. With an empty list the loop never runs.
        float dButtonWidth = (-1) * dX / buffer.size();

        for (UnderlayButton button : buffer) {
            // Buttons are laid out from the row's right edge leftwards, so the first one added
            // sits at the far right.
            float left = right - dButtonWidth;
            button.onDraw(c, new RectF(left, itemView.getTop(), right, itemView.getBottom()), pos);
            right = left;
        }
    }

    private void attachSwipe() {
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(this);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    /**
     * One button under a swiped row: its text is an icon-font glyph drawn in white on its colour.
     */
    public static class UnderlayButton {
        private final String text;
        private final int color;
        private final Typeface typeface;
        /**
         * Position recorded at the last draw and passed to the listener on a tap.
         */
        private int pos;
        /**
         * Null until the first draw, so onClick returns false before the button has been drawn.
         */
        private RectF clickRegion;
        private final UnderlayButtonClickListener clickListener;

        public UnderlayButton(Context context, String text, int color, UnderlayButtonClickListener clickListener) {
            this.text = text;
            this.color = color;
            this.clickListener = clickListener;
            // A null context leaves the Paint's default typeface in use.
            this.typeface = context != null ? IconFontHelper.getTypeface(context) : null;
        }

        public boolean onClick(float x, float y) {
            if (clickRegion != null && clickRegion.contains(x, y)) {
                clickListener.onClick(pos);
                return true;
            }
            return false;
        }

        public void onDraw(Canvas c, RectF rect, int pos) {
            Paint p = new Paint();
            p.setAntiAlias(true);

            // Draw background
            p.setColor(color);
            c.drawRect(rect, p);

            // Draw text
            p.setColor(Color.WHITE);
            if (typeface != null) {
                p.setTypeface(typeface);
            }
            // Text size is 40% of the smaller of height and width, with width floored at 1; a 150
            // × 150 rect gives 60.
            p.setTextSize(Math.min(rect.height(), Math.max(rect.width(), 1f)) * 0.4f);

            Rect r = new Rect();
            float cHeight = rect.height();
            float cWidth = rect.width();
            p.setTextAlign(Paint.Align.LEFT);
            p.getTextBounds(text, 0, text.length(), r);
            // Centres the glyph by its measured bounds: the r.left and r.bottom offsets from the
            // text origin are subtracted.
            float x = cWidth / 2f - r.width() / 2f - r.left;
            float y = cHeight / 2f + r.height() / 2f - r.bottom;
            c.drawText(text, rect.left + x, rect.top + y, p);

            // The tap region is whatever rect was drawn last, in RecyclerView coordinates.
            clickRegion = rect;
            this.pos = pos;
        }
    }
}
