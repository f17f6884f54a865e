/*
 * Pairs a laid-out text block with a point for its position.
 */
package com.pelromex.babytracker_android.data_objects;

import android.graphics.Point;
import android.text.StaticLayout;

public class ChartLabel
{
    public StaticLayout textLayout;
    public Point point;
}
