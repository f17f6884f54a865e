/*
 * Resizes text like AbsoluteSizeSpan but first resets the paint's baselineShift to 0. The text
 * therefore sits on the normal baseline even when another span has shifted it.
 */
package com.pelromex.babytracker_android.component;

import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;

public class ResetBaseLineAbsoluteSizeSpan extends AbsoluteSizeSpan {

    public ResetBaseLineAbsoluteSizeSpan(int size) {
        super(size);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        updateAnyState(ds);
        super.updateDrawState(ds);
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        updateAnyState(ds);
        super.updateMeasureState(ds);
    }


    /**
     * Both drawing and measuring go through here, so the measured and the drawn text agree.
     */
    private void updateAnyState(TextPaint textPaint) {
        textPaint.baselineShift = 0;
    }
}
