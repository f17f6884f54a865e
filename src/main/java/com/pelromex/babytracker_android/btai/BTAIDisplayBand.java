package com.pelromex.babytracker_android.btai;

import java.util.Calendar;

/**
 * Tiers the raw p10-p90 band into one of four display bands so the chart line stays readable.
 * The tier depends on the raw width. Both edges snap to a minute grid in local time and always
 * keep the median strictly inside the band.
 */
public final class BTAIDisplayBand {

    /** Active-band state machine for the reference chart line. */
    public enum State { NORMAL, WINDOW_OPEN, DUE, P50_PASSED, P75_PASSED }

    /** Raw widths at or below this use the finest (5-minute) grid. */
    public static final double MAX_SHOWN_BAND_MINUTES = 60.0;

    private BTAIDisplayBand(double low, double high, int tier) {
        this.low = low;
        this.high = high;
        this.tier = tier;
    }

    /** Low edge, epoch seconds. */
    public final double low;
    /** High edge, epoch seconds. */
    public final double high;
    /** 1 = 5-minute grid, 2 = 15-minute grid, 3 = 30-minute grid, 4 = 60-minute grid. */
    public final int tier;

    /** Tiered band, or {@code null} when any of the raw times is missing. */
    public static BTAIDisplayBand band(Double p10Time,
                                       Double p90Time,
                                       Double p50Time) {
        if (p10Time == null || p90Time == null || p50Time == null) return null;
        // The inputs may arrive swapped, so they are ordered first to keep the width non-negative
        // and the tier choice correct either way.
        double p10 = Math.min(p10Time, p90Time);
        double p90 = Math.max(p10Time, p90Time);
        double minutes = (p90 - p10) / 60.0;
        if (minutes <= MAX_SHOWN_BAND_MINUTES) {
            // Tier 1 rounds both edges to the nearest 5-minute point. Only the median guard in
            // rounded can widen the band further.
            return rounded(p10, p90, p50Time, 5, 1, true, false);
        }
        // Tiers 2 and 3 pull the low edge up and the high edge down, narrowing the shown band. The
        // median guard still keeps p50 inside.
        if (minutes <= 90.0) return rounded(p10, p90, p50Time, 15, 2, false, true);
        if (minutes <= 120.0) return rounded(p10, p90, p50Time, 30, 3, false, true);
        return rounded(p10, p90, p50Time, 60, 4, true, true);
    }

    /** Active-band state for the given instant; {@code windowMinutes} sets how early the window opens. */
    public static State state(double now, Double productionTime,
                              double bandTime, Double p50Time,
                              double windowMinutes) {
        // Minutes left until bandTime: positive means it is still ahead of now.
        double minutes = (bandTime - now) / 60.0;
        if (minutes > 5.0) {
            boolean inWindow = productionTime != null
                    && (now - productionTime) >= -windowMinutes * 60.0;
            return inWindow ? State.WINDOW_OPEN : State.NORMAL;
        }
        // Within five minutes either side of bandTime the state is DUE.
        if (minutes > -5.0) return State.DUE;
        return p50Time != null && now < p50Time ? State.P50_PASSED : State.P75_PASSED;
    }

    /** State with the default window of 0.5. */
    public static State state(double now, Double productionTime,
                              double bandTime, Double p50Time) {
        return state(now, productionTime, bandTime, p50Time, 0.5);
    }

    // ---- Rounding implementation --------------------------------------

    private static BTAIDisplayBand rounded(double p10, double p90, double p50, int step,
                                           int tier, boolean nearestLow, boolean floorHigh) {
        // Rounding must never pull either edge across the median, so each edge is widened to
        // at least the grid point strictly beyond it.
        double floor = strictFloorToGrid(p50, step);
        double ceiling = strictCeilToGrid(p50, step);
        double low = nearestLow ? nearestToGrid(p10, step) : ceilToGrid(p10, step);
        double high = floorHigh ? floorToGrid(p90, step) : nearestToGrid(p90, step);
        // For example, with step 15 and p50 at 10:07, the guard points are 10:00 and 10:15. A low
        // edge rounded up to 10:15 therefore widens back to 10:00.
        return new BTAIDisplayBand(Math.min(low, floor), Math.max(high, ceiling), tier);
    }

    static double strictFloorToGrid(double value, int step) {
        double floored = floorToGrid(value, step);
        // A value exactly on the grid steps back a whole step so the result stays strictly below
        // it. With step 15, 10:15:00 gives 10:00.
        return floored < value ? floored : floored - step * 60;
    }

    static double strictCeilToGrid(double value, int step) {
        double ceiled = ceilToGrid(value, step);
        // A value exactly on the grid steps forward a whole step. With step 15, 10:15:00 gives
        // 10:30.
        return ceiled > value ? ceiled : ceiled + step * 60;
    }

    static double floorToGrid(double epochSeconds, int step) {
        // Calendar.getInstance uses the default time zone, so grid points are local wall-clock
        // minutes rather than multiples of the epoch.
        Calendar calendar = Calendar.getInstance();
        // The cast truncates any sub-millisecond fraction. Seconds and milliseconds are then
        // zeroed anyway.
        calendar.setTimeInMillis((long) (epochSeconds * 1000.0));
        calendar.set(Calendar.MINUTE, (calendar.get(Calendar.MINUTE) / step) * step);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000.0;
    }

    static double ceilToGrid(double epochSeconds, int step) {
        double floored = floorToGrid(epochSeconds, step);
        // Values already on the grid are kept. Anything later moves up one full step.
        return epochSeconds <= floored ? floored : floored + step * 60;
    }

    static double nearestToGrid(double epochSeconds, int step) {
        double floored = floorToGrid(epochSeconds, step);
        double remainder = epochSeconds - floored;
        // Exact halves round up. With step 15, 10:07:30 becomes 10:15.
        return remainder * 2.0 >= step * 60 ? floored + step * 60 : floored;
    }
}
