/*
 * Integer error codes grouped by leading digit: 1100 for an invalid activity, 4000s for data
 * delete, save and constraint cases, 5000 unexpected, 6000s sync.
 */
package com.pelromex.babytracker_android.utility;

public class BTErrorCode {
    public static final int BTErrorActivityInvalid = 1100;

    /**
     * Values are spaced, not consecutive; 4002 to 4005 and 4007 are not assigned here.
     */
    public static final int BTErrorDataDeleteNewData = 4000;
    public static final int BTErrorDataDeleteNOEmptyData = 4001;
    public static final int BTErrorDataSaveNoEffect = 4006;
    public static final int BTErrorDataConstraint = 4008;

    public static final int BTErrorUnexpexted = 5000;

    public static final int BTErrorSyncUnauthorized = 6000;
    public static final int BTerrorSyncChangePassword = 6001;
}
