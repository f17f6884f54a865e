package com.pelromex.babytracker_android.btai;

/**
 * Pure value mappers for the Plus / paywall screening analytics — no state,
 * no side effects; the Firebase wiring lives in {@link BTAIPlusAnalytics}.
 */
@SuppressWarnings("WeakerAccess")
public final class BTAIPlusAnalyticsValues {

    private BTAIPlusAnalyticsValues() {}

    /** plus_status values. */
    public static final String STATUS_OWN = "own";
    public static final String STATUS_GROUP = "group";
    public static final String STATUS_FULL_VERSION = "full_version";
    public static final String STATUS_NONE = "none";

    /** plus_trial_start {@code reason} values. */
    public static final String TRIAL_REASON_DISPLAYED = "displayed";
    public static final String TRIAL_REASON_HIDDEN = "hidden";

    /** Paywall {@code source} values. */
    public static final String SOURCE_SETTINGS = "settings";
    public static final String SOURCE_SETTINGS_FULL_VERSION = "settings_full_version";
    public static final String SOURCE_WHATSNEXT_CARD = "whatsnext_card";
    public static final String SOURCE_UNKNOWN = "unknown";

    /** Own Plus, group Plus and full version → plus_status, in that priority. */
    public static String plusStatus(boolean hasOwnPlus, boolean hasGroupPlus, boolean isFullVersion) {
        // Own Plus wins even when group Plus also applies. Full version is reported only when
        // neither Plus source is present.
        if (hasOwnPlus) return STATUS_OWN;
        if (hasGroupPlus) return STATUS_GROUP;
        if (isFullVersion) return STATUS_FULL_VERSION;
        return STATUS_NONE;
    }

    /** trial_state value for the Plus manager's trial state codes 0, 1 and 2. */
    public static String trialState(int state) {
        // Codes outside 0–2 give "unknown" instead of throwing, so new manager states still
        // produce a property.
        switch (state) {
            case 0: return "not_started";
            case 1: return "active";
            case 2: return "expired";
            default: return "unknown";
        }
    }

    /** Yes/no string for the boolean user properties — ONE mapping so the
     *  value format cannot diverge per property. */
    public static String yesNo(boolean value) {
        return value ? "yes" : "no";
    }

    /** Plan identifier → plan event parameter; unknown ids map to "other". */
    public static String plan(String productId) {
        // Only these exact ids are recognised; null maps to "other".
        if ("monthly".equals(productId)) return "monthly";
        if ("yearly".equals(productId)) return "yearly";
        if ("full_version".equals(productId)) return STATUS_FULL_VERSION;
        return "other";
    }

    /**
     * A failed purchase attempt's {@code error} parameter for a billing
     * response code: {@code "billing <code>"}.
     */
    public static String billingError(int responseCode) {
        return "billing " + responseCode;
    }

    /**
     * The age-band property value for a baby at {@code nowSeconds}: the
     * bucket's folder name, {@code "prebirth"} for a birth date after
     * {@code nowSeconds}, or {@code "none"} when there is no birth date.
     * dob <= 0 counts as no birth date.
     */
    public static String ageBand(Double dob, double nowSeconds) {
        // Checked before date math, so a missing or zero birth date never reaches dateDiffDays.
        if (dob == null || dob <= 0) return "none";
        int ageDays = BTAIDateMath.dateDiffDays(dob, nowSeconds);
        // A negative difference means the birth date is after nowSeconds.
        if (ageDays < 0) return "prebirth";
        return BTAIAgeBucket.forAgeDays(ageDays).folderName;
    }

    /** A non-trivial access change (the first observation is baseline). */
    public static boolean isAccessChange(String previous, String current) {
        // Null previous means nothing was recorded before; the first status is a baseline, not a
        // change. Equal values are not a change either.
        return previous != null && !previous.equals(current);
    }
}
