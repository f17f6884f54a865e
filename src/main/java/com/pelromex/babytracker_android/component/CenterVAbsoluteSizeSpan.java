/*
 * Draws text at sizeShow but moves its baseline so the vertical center of the given text's bounds
 * stays where it would be at sizeOrg. Drawing and measuring both apply the same shift before the
 * parent sets the size, so the measured layout and the drawn text agree.
 */
package com.pelromex.babytracker_android.component;

import android.graphics.Rect;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;

public class CenterVAbsoluteSizeSpan extends AbsoluteSizeSpan {

    private int sizeShow = 0;
    private int sizeOrg = 0;
    private String text = "";


    public CenterVAbsoluteSizeSpan(int sizeShow, int sizeOrg, String text) {
        super(sizeShow);

        this.sizeShow = sizeShow;
        this.sizeOrg = sizeOrg;
        this.text = text;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        updateAnyState(textPaint);
        super.updateDrawState(textPaint);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        updateAnyState(textPaint);
        super.updateMeasureState(textPaint);
    }

    private void updateAnyState(TextPaint textPaint) {
        Rect textBound = new Rect();

        textPaint.setTextSize(sizeOrg);
        textPaint.getTextBounds(text, 0, text.length(), textBound);

        // Bounds are relative to the baseline, so top is negative: top -20 and bottom 0 give a
        // center of -10.
        float orgYCenter = (textBound.top + textBound.bottom) / 2.0f;

        textPaint.setTextSize(sizeShow);
        textPaint.getTextBounds(text, 0, text.length(), textBound);

        float newYCenter =  (textBound.top + textBound.bottom) / 2.0f;
        float diff = newYCenter - orgYCenter;
        textPaint.baselineShift = (int) (textPaint.baselineShift - diff);
    }

}
