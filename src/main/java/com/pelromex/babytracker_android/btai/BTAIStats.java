/*
 * Computes the mean and population deviation of a list of doubles, returning null on an empty list
 * for orElse to replace with a default.
 */
package com.pelromex.babytracker_android.btai;

import java.util.List;

/**
 * Small statistics helpers: mean, population standard deviation, and a
 * null-aware fallback.
 */
final class BTAIStats {
    private BTAIStats() {}

    static Double avg(List<Double> data) {
        if (data.isEmpty()) return null;
        double sum = 0;
        for (double d : data) sum += d;
        return sum / data.size();
    }

    static Double stdPop(List<Double> data) {
        Double mean = avg(data);
        if (mean == null) return null;
        double sumSq = 0;
        for (double d : data) sumSq += (d - mean) * (d - mean);
        // Divides by n, not n-1: for [1, 3], the squared deviations sum to 2, giving sqrt(2/2) =
        // 1.
        return Math.sqrt(sumSq / data.size());
    }

    static double orElse(Double value, double fallback) {
        return value == null ? fallback : value;
    }
}
