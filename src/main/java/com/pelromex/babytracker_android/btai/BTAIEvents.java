package com.pelromex.babytracker_android.btai;

/** Event value types and their normalization rules. */
public final class BTAIEvents {
    private BTAIEvents() {}

    // Feed type codes.
    public static final int FEED_NURSING = 1;
    public static final int FEED_FORMULA = 2;
    public static final int FEED_PUMPED = 3;
    public static final int FEED_OTHER = 4;

    // Diaper type codes; -1 marks an unknown type.
    public static final int DIAPER_DRY = 0;
    public static final int DIAPER_WET = 1;
    public static final int DIAPER_DIRTY = 2;
    public static final int DIAPER_MIXED = 3;

    /** One feed event. */
    public static final class FeedEvent {
        public final double time;
        public final int type;
        /** Bottle amount in milliliters. */
        public final double amountMl;
        /** Nursing duration in minutes. */
        public final double nursingMins;

        public FeedEvent(double time, int type, double amountMl, double nursingMins) {
            this.time = time;
            this.type = type;
            this.amountMl = amountMl;
            this.nursingMins = nursingMins;
        }
    }

    /** One diaper event: {@code type} is a DIAPER_* code. */
    public static final class DiaperEvent {
        public final double time;
        public final int type;

        public DiaperEvent(double time, int type) {
            this.time = time;
            this.type = type;
        }
    }

    /** One sleep event: {@code duration} in minutes. */
    public static final class SleepEvent {
        public final double time;
        public final double duration;

        public SleepEvent(double time, double duration) {
            this.time = time;
            this.duration = duration;
        }

        /** Start plus duration, in seconds. */
        public double wakeTime() {
            // time is in seconds but duration is in minutes, so 90 minutes adds 5400 seconds.
            return time + duration * 60.0;
        }
    }

    /** One temperature event in hundredths of a degree Celsius. */
    public static final class TemperatureEvent {
        public final double time;
        public final double tempC100;

        public TemperatureEvent(double time, double tempC100) {
            this.time = time;
            this.tempC100 = tempC100;
        }
    }

    /** Timed value query result. */
    public static final class TimedValue {
        public final double time;
        public final double value;

        public TimedValue(double time, double value) {
            this.time = time;
            this.value = value;
        }
    }

    /** Baby data: date of birth, optional due day, gender. */
    public static final class BabyInfo {
        public final double dob;
        public final Double dueDay;
        public final int gender;

        public BabyInfo(double dob, Double dueDay, int gender) {
            this.dob = dob;
            this.dueDay = dueDay;
            this.gender = gender;
        }
    }

    // ---- Normalization ------------------------

    /** Whole minutes, clamped to [0, 180]. */
    public static double normalizeNursingMins(double minutes) {
        // Example: 3.5 gives 3 and negative input gives 0. Anything from 180 up is capped at 180.
        // NaN passes through Math.min/max unchanged.
        return Math.min(Math.max(Math.floor(minutes), 0.0), 180.0);
    }

    /** Ounce amounts up to 20 are converted (x 29.5735), larger ones are taken as ml; then rounded and clamped to [0, 1000]. */
    public static double normalizeBottleMl(double amount, boolean isOz) {
        // Ounce readings above 20 are taken as already in milliliters. So 4 oz gives 118, while an
        // "oz" value of 30 stays 30.
        double ml = (isOz && amount <= 20) ? amount * 29.5735 : amount;
        return Math.min(Math.max(BTAIDateMath.roundHalfAway(ml), 0.0), 1000.0);
    }

    /** Celsius or Fahrenheit reading to hundredths of a degree Celsius; NaN outside the accepted ranges. */
    public static double normalizeTempC100(double raw) {
        // The Celsius and Fahrenheit ranges do not overlap, so checking Celsius first is
        // unambiguous. 37.0 gives 3700, and 98.6 °F also gives 3700.
        if (raw >= 34.0 && raw <= 43.0) return BTAIDateMath.roundHalfAway(raw * 100.0);
        if (raw >= 93.2 && raw <= 109.4) return BTAIDateMath.roundHalfAway(((raw - 32.0) * 5.0 / 9.0) * 100.0);
        return Double.NaN;
    }

    /** Kilograms (x 1000) or pounds (x 453.592) to grams, rounded, clamped to [0, 30000]. */
    public static double normalizeWeightG(double value, boolean usesLb) {
        // Example: 7.5 lb is 3401.94 g, which rounds to 3402.
        double grams = BTAIDateMath.roundHalfAway(usesLb ? value * 453.592 : value * 1000.0);
        return Math.min(Math.max(grams, 0.0), 30000.0);
    }

    /** Inches (x 25.4) or centimeters (x 10) to millimeters, rounded, clamped to [0, 2000]. */
    public static double normalizeLengthMm(double value, boolean usesInches) {
        // Example: 20 in gives 508 mm, and 50 cm gives 500 mm.
        double millimeters = BTAIDateMath.roundHalfAway(usesInches ? value * 25.4 : value * 10.0);
        return Math.min(Math.max(millimeters, 0.0), 2000.0);
    }

    /** Maps the stored diaper type and its sub-flag to a DIAPER_* code, or -1 when unknown. */
    public static int normalizeDiaperType(int type, int subType) {
        // For stored type 0, any non-zero sub-flag counts as wet.
        if (type == 0) return subType == 0 ? DIAPER_DRY : DIAPER_WET;
        if (type == 1) return DIAPER_DIRTY;
        if (type == 2) return DIAPER_MIXED;
        return -1;
    }
}
