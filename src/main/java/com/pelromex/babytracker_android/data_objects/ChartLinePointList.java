/*
 * Groups a list of points with one paint for the line and a separate paint for the points.
 */
package com.pelromex.babytracker_android.data_objects;

import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;

public class ChartLinePointList
{
    public Paint paint;
    public Paint pointPaint;
    public ArrayList<Point> pointsList;
}
