/*
 * Pairs a Paint with the rectangles drawn using it.
 */
package com.pelromex.babytracker_android.data_objects;

import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

public class ChartBarRectList {
    public Paint paint;
    public ArrayList<Rect> rectList;
}
