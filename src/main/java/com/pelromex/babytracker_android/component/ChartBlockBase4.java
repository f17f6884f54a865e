/*
 * Gives every chart block the same construction path: each constructor inflates the subclass's
 * layout into the block and then lets the subclass find its child views. A block is therefore
 * ready to draw as soon as it is built. Subclasses supply the layout, the view lookup, their block
 * type and showData, which callers may call again to redraw.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;

import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Base for the chart blocks of the newer chart pages and the full-screen chart; each block
 * inflates its own layout into itself and draws the stats handed to showData.
 */
abstract public class ChartBlockBase4 extends ConstraintLayout {

    final static XLogger log = XLoggerFactory.getXLogger(ChartBlockBase4.class);

    public ChartBlockBase4(Context context) {
        super(context);
        init();
    }

    public ChartBlockBase4(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        log.entry("init");
        // Called from the constructor, so subclass overrides of getLayoutID and initChildView run
        // before subclass field initialisers.
        View v = inflate(getContext(), getLayoutID(), this);
        // With this block as root, inflate attaches the layout and returns the block itself, so v
        // and this find the same children.
        initChildView(v);
    }

    abstract protected int getLayoutID();
    abstract protected void initChildView(View v);

    abstract public ChartBlockType getType();

    /**
     * Stats may be null; blocks then draw an empty, scaled chart.
     */
    abstract public void showData(ChartStatsBase stats, Date reviewDay, ChartPeriodType periodType);
}
