/*
 * A memberless base type that the chart stats classes share.
 */
package com.pelromex.babytracker_android.data_objects;

public class ChartStatsBase
{
}
