/*
 * Draws a bar of review-type buttons (All, Feeding, Diaper, Sleep, Other) plus a chart button, and
 * reports changes through ReviewTabClickListener. A type-button click goes through setReviewType,
 * which redraws the selection and calls onReviewTypeChanged only when the type really changes. The
 * tab type, read from the tabType XML attribute, decides in init whether the chart button is
 * shown. Both types start as null fields, which the getters report as Review and All.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ReviewType;
import com.pelromex.babytracker_android.utility.Utility;

public class ReviewTabView extends LinearLayout {

    public interface ReviewTabClickListener {
        void onReviewTypeChanged(ReviewType newType);
        void onChartClicked();
    }

    /**
     * getValue matches the integer in the tabType attribute; the XML constructor indexes values()
     * with it, so the constant order must match those numbers.
     */
    public enum ReviewTabType{
        ReviewTabTypeReview(0),
        ReviewTabTypeChart(1);

        private int val;

        ReviewTabType(int val){
            this.val = val;
        }

        public int getValue(){
            return this.val;
        }

    }

    private ReviewTabType type = null;
    public ReviewTabType getType(){
        // Lazily defaults on first read; init checks the field directly, so it can still see null.
        if (type == null)
            type = ReviewTabType.ReviewTabTypeReview;
        return type;
    }

    public void setType(ReviewTabType someType){
        // Only redraws the button selection; the chart button's visibility, set in init, is not
        // revisited.
        this.type = someType;
        showReviewType();
    }

    private ReviewType reviewType = null;

    public ReviewType getReviewType(){
        if (reviewType == null)
            reviewType = ReviewType.ReviewTypeAll;
        return reviewType;
    }

    public void setReviewType(ReviewType type){
        // The first draw in init already sets the field to All through getReviewType, so selecting
        // All at the start fires nothing.
        if (type != this.reviewType){
            this.reviewType = type;
            showReviewType();
            // A listener registered later misses earlier changes, though the buttons still update.
            if (listener != null){
                listener.onReviewTypeChanged(this.getReviewType());
            }
        }
    }

    private ReviewTabClickListener listener;

    public ReviewTabView(Context context) {
        super(context);
        init();
    }

    public ReviewTabView(Context context, AttributeSet attrs){
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ReviewTabView,
                0, 0);

        try {
            // Defaults to 0 when the attribute is absent; a value outside 0..1 makes the values()
            // index throw.
            Integer integer = a.getInteger(R.styleable.ReviewTabView_tabType, ReviewTabType.ReviewTabTypeReview.getValue());
            this.type = ReviewTabType.values()[integer];
        }
        finally {
            // The TypedArray is recycled even if the index throws.
            a.recycle();
        }

        // init runs after type is read so it can decide the chart button's visibility.
        init();
    }

    private void init(){
        // Inflating with this as root attaches the layout and returns this view, so the lookups
        // below search it.
        View view = inflate(getContext(), R.layout.review_type_tab, this);
        Button btnAll = (Button)view.findViewById(R.id.ReviewTabAll);
        Button btnFeeding = (Button)view.findViewById(R.id.ReviewTabFeeding);
        Button btnDiaper = (Button)view.findViewById(R.id.ReviewTabDiaper);
        Button btnSleep = (Button)view.findViewById(R.id.ReviewTabSleep);
        Button btnOtherAct = (Button)view.findViewById(R.id.ReviewTabOtherAct);
        ImageButton btnChart = (ImageButton)view.findViewById(R.id.ReviewTabBGChart);

        btnAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTypeClicked(ReviewType.ReviewTypeAll);
            }
        });
        btnFeeding.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTypeClicked(ReviewType.ReviewTypeFeed);
            }
        });
        btnDiaper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTypeClicked(ReviewType.ReviewTypeDiaper);
            }
        });
        btnSleep.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTypeClicked(ReviewType.ReviewTypeSleep);
            }
        });
        btnOtherAct.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTypeClicked(ReviewType.ReviewTypeOther);
            }
        });
        btnChart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onChartClicked();
                }
            }
        });

        // With the one-argument constructor type is still null here, so the chart button is hidden
        // as well; it is shown only for Review.
        if (this.type != ReviewTabType.ReviewTabTypeReview){
            btnChart.setVisibility(GONE);
        }

        // The first draw; getReviewType sets the field to All here, so All starts out selected.
        showReviewType();

    }

    private void onTypeClicked(ReviewType newType){
        this.setReviewType(newType);
    }

    private void showReviewType(){
        Button btnAll = (Button)findViewById(R.id.ReviewTabAll);
        Button btnFeeding = (Button)findViewById(R.id.ReviewTabFeeding);
        Button btnDiaper = (Button)findViewById(R.id.ReviewTabDiaper);
        Button btnSleep = (Button)findViewById(R.id.ReviewTabSleep);
        Button btnOtherAct = (Button)findViewById(R.id.ReviewTabOtherAct);

        btnAll.setSelected(this.getReviewType() == ReviewType.ReviewTypeAll);
        int colorAll = Utility.getAttributeColor(R.attr.text_purple, getContext());
        // Only the All button changes text color, purple from the theme attribute when selected
        // and white otherwise; the other buttons rely on their selected state alone.
        btnAll.setTextColor(this.getReviewType() == ReviewType.ReviewTypeAll? colorAll: getResources().getColor(R.color.text_white));
        btnFeeding.setSelected(this.getReviewType() == ReviewType.ReviewTypeFeed);
        btnDiaper.setSelected(this.getReviewType() == ReviewType.ReviewTypeDiaper);
        btnSleep.setSelected(this.getReviewType() == ReviewType.ReviewTypeSleep);
        btnOtherAct.setSelected(this.getReviewType() == ReviewType.ReviewTypeOther);
    }

    public void setChartImage(boolean bAll){
        ImageButton btnChart = (ImageButton)findViewById(R.id.ReviewTabBGChart);
        btnChart.setImageResource(R.drawable.button_chart);
    }

    public ReviewTabClickListener getListener() {
        return listener;
    }

    public void setListener(ReviewTabClickListener listener) {
        this.listener = listener;
    }
}
