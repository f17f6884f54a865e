/*
 * A button that applies the app's icon font right after each constructor, so it can show icon
 * glyphs as text; if no icon font loads it keeps its default typeface.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class IconButton extends AppCompatButton {
    public IconButton(Context context) {
        super(context);
        IconFontHelper.apply(this);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        IconFontHelper.apply(this);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        IconFontHelper.apply(this);
    }

}
