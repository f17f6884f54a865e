/*
 * A check box that applies the app's icon font right after each constructor, so its label can show
 * icon glyphs; if no icon font loads it keeps its default typeface.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class IconCheckBox extends AppCompatCheckBox {
    public IconCheckBox(Context context) {
        super(context);
        IconFontHelper.apply(this);
    }

    public IconCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        IconFontHelper.apply(this);
    }

    public IconCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        IconFontHelper.apply(this);
    }

}
