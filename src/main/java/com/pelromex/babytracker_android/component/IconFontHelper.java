/*
 * Loads the icon typeface for the Icon widgets, trying the icon_font resource first and then the
 * icon resource. Any exception from either load is swallowed. getTypeface returns null when
 * neither yields a font, and apply then leaves the view's typeface unchanged.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.pelromex.babytracker_android.R;

public class IconFontHelper {
    private IconFontHelper() {}

    public static Typeface getTypeface(Context context) {
        try {
            Typeface typeface = ResourcesCompat.getFont(context, R.font.icon_font);
            if(typeface != null) {
                return typeface;
            }
        } catch (Exception e) {

        }
        // fall back to the alternative icon font
        try {
            Typeface typeface = ResourcesCompat.getFont(context, R.font.icon);
            return typeface;
        } catch (Exception e) {

        }
        return null;
    }

    static void apply(TextView view) {
        Typeface typeface = getTypeface(view.getContext());
        if(typeface != null) {
            view.setTypeface(typeface);
        }
    }

}
