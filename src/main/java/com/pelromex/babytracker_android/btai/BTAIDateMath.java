package com.pelromex.babytracker_android.btai;

/** Date arithmetic on epoch seconds, UTC for every calendar decision. */
public final class BTAIDateMath {
    private BTAIDateMath() {}

    /** Rounds half away from zero. */
    public static double roundHalfAway(double x) {
        // Rounds away from zero at the half: 2.5 gives 3, and -2.5 gives -3.
        return Math.copySign(Math.floor(Math.abs(x) + 0.5), x);
    }

    /** Banker's rounding (round-half-even). */
    public static double roundBankers(double x) {
        // Ties go to the even neighbour: 2.5 gives 2, and 3.5 gives 4.
        return Math.rint(x);
    }

    /** Difference in whole floored UTC minutes. */
    public static int dateDiffMinutes(double from, double to) {
        // Floors each endpoint to a minute before taking the difference, so 59 s to 61 s counts as
        // 1 minute.
        return (int) Math.floor(to / 60.0) - (int) Math.floor(from / 60.0);
    }

    public static int dateDiffDays(double from, double to) {
        return (int) Math.floor(to / 86400.0) - (int) Math.floor(from / 86400.0);
    }

    // Modulo that stays non-negative for negative epoch values.
    private static int positiveMod(int a, int m) {
        int r = a % m;
        // Java's % takes the sign of the dividend, so -1 % 24 is -1; adding m turns it into 23.
        return r >= 0 ? r : r + m;
    }

    /** Floored UTC clock fields. */
    public static int utcHour(double t) {
        return positiveMod((int) Math.floor(t / 3600.0), 24);
    }

    /** Floored UTC minute-of-day. */
    public static int utcMinuteOfDay(double t) {
        return positiveMod((int) Math.floor(t / 60.0), 1440);
    }

    /** Floored UTC day number. */
    public static int utcDay(double t) {
        return (int) Math.floor(t / 86400.0);
    }

    /** Calendar weekday Sunday=0..Saturday=6 (1970-01-01 is a Thursday=4). */
    public static int dayOfWeekUTC(double t) {
        // UTC day 0 was a Thursday, so 4 is added. For example, day -1 gives 6 + 4 = 10, and mod 7
        // gives 3, which is Wednesday.
        return positiveMod((positiveMod(utcDay(t), 7) + 4), 7);
    }
}
