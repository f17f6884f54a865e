/*
 * Enumerates the kinds of activity record. Each kind carries an integer code that is a distinct
 * power of two, except None at zero. The same code is the Gson serialized name; getValue exposes
 * it and fromValue maps it back. toString gives a localized label and getTableName a database
 * table name, and both fall back to an empty string for kinds they don't list. Three static sets
 * group the kinds for callers.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.pelromex.babytracker_android.R;

import java.util.EnumSet;

public enum ActivityType {
    /**
     * Codes double at each step, so each kind owns its own bit; SerializedName holds the same
     * number as text, so Gson reads and writes the code rather than the constant name.
     */
    @SerializedName("0")ActivityTypeNone(0),
    @SerializedName("1")ActivityTypeDiaper(1),
    @SerializedName("2")ActivityTypeSleep(2),
    @SerializedName("4")ActivityTypeNursing(4),
    @SerializedName("8")ActivityTypePumped(8),
    @SerializedName("16")ActivityTypeMilk(16),
    @SerializedName("32")ActivityTypeFormula(32),
    @SerializedName("64")ActivityTypeOtherFeed(64),
    @SerializedName("128")ActivityTypeBath(128),
    @SerializedName("256")ActivityTypeMilestone(256),
    @SerializedName("512")ActivityTypePump(512),
    @SerializedName("1024")ActivityTypeDoctorVisit(1024),
    @SerializedName("2048")ActivityTypeGrowth(2048),
    @SerializedName("4096")ActivityTypeSick(4096),
    @SerializedName("8192")ActivityTypeVaccine(8192),
    @SerializedName("16384")ActivityTypeMedicine(16384),
    @SerializedName("32768")ActivityTypeHealthQuestion(32768),
    @SerializedName("65536")ActivityTypeAllergen(65536),
    @SerializedName("131072")ActivityTypeTemperature(131072),
    @SerializedName("262144")ActivityTypeOtherActivity(262144),
    @SerializedName("524288")ActivityTypeDiaperPee(524288),
    @SerializedName("1048576")ActivityTypeDiaperPoo(1048576),
    @SerializedName("2097152")ActivityTypeDiaperMixed(2097152),
    @SerializedName("4194304")ActivityTypeJoy(4194304),
    @SerializedName("8388608")ActivityTypeJournal(8388608)
    ;

    /**
     * Includes ActivityTypeNone as well as every other constant.
     */
    public final static EnumSet<ActivityType> ActivityTypeAll = EnumSet.allOf(ActivityType.class);
    /**
     * Fixed groupings: seven kinds in the first set and four feeding kinds in the second, built
     * once when the class loads.
     */
    public final static EnumSet<ActivityType> ActivityTypeAllOthers = EnumSet.of(ActivityTypeMilestone, ActivityTypeGrowth, ActivityTypeOtherActivity, ActivityTypeJoy, ActivityTypeTemperature, ActivityTypeMedicine, ActivityTypeVaccine);
    public final static EnumSet<ActivityType> ActivityTypeAllFeeding = EnumSet.of(ActivityTypeFormula, ActivityTypeNursing, ActivityTypeOtherFeed, ActivityTypePumped);

    /**
     * The numeric code, equal to the serialized name, not the ordinal.
     */
    private int val;

    ActivityType(int v) {
        val = v;
    }

    public int getValue() {
        return val;
    }

    /**
     * Only 14 kinds have a label, and the other 11, such as Sick, Bath, Journal and the three
     * diaper subtypes, return an empty string. OtherFeed shows the Supplement string and Medicine
     * the medication string.
     */
    public String toString(Context context) {
        switch (this) {
            case ActivityTypeFormula:
                return context.getString(R.string.Formula);
            case ActivityTypeJoy:
                return context.getString(R.string.Joy);
            case ActivityTypeOtherFeed:
                return context.getString(R.string.Supplement);
            case ActivityTypeOtherActivity:
                return context.getString(R.string.other_activity);
            case ActivityTypeMilestone:
                return context.getString(R.string.Milestone);
            case ActivityTypeDiaper:
                return context.getString(R.string.diaper_change);
            case ActivityTypeTemperature:
                return context.getString(R.string.Temperature);
            case ActivityTypeGrowth:
                return context.getString(R.string.Growth);
            case ActivityTypeMedicine:
                return context.getString(R.string.medication);
            case ActivityTypeVaccine:
                return context.getString(R.string.vaccine);
            case ActivityTypeSleep:
                return context.getString(R.string.Sleep);
            case ActivityTypeNursing:
                return context.getString(R.string.Nursing);
            case ActivityTypePumped:
                return context.getString(R.string.Pumped);
            case ActivityTypePump:
                return context.getString(R.string.Pump);
        }
        return "";
    }

    /**
     * Returns an empty string for None, Milk and the three diaper subtypes DiaperPee, DiaperPoo
     * and DiaperMixed; the other 20 kinds each name a table.
     */
    public String getTableName() {
        switch (this) {
            case ActivityTypeDiaper:
                return "Diaper";
            case ActivityTypeSleep:
                return "Sleep";
            case ActivityTypeNursing:
                return "Nursing";
            case ActivityTypePumped:
                return "Pumped";
            case ActivityTypeFormula:
                return "Formula";
            case ActivityTypeOtherFeed:
                return "OtherFeed";
            case ActivityTypeMilestone:
                return "Milestone";
            case ActivityTypePump:
                return "Pump";
            case ActivityTypeGrowth:
                return "Growth";
            case ActivityTypeSick:
                return "Sick";
            case ActivityTypeMedicine:
                return "Medicine";
            case ActivityTypeTemperature:
                return "Temperature";
            case ActivityTypeVaccine:
                return "Vaccine";
            case ActivityTypeOtherActivity:
                return "OtherActivity";
            case ActivityTypeJournal:
                return "Journal";
            case ActivityTypeJoy:
                return "Joy";
            case ActivityTypeBath:
                return "Bath";
            case ActivityTypeAllergen:
                return "Allergen";
            case ActivityTypeDoctorVisit:
                return "DoctorVisit";
            case ActivityTypeHealthQuestion:
                return "HealthQuestion";
        }
        return "";
    }

    /**
     * Matches exact codes only, so 0, unknown numbers and combined codes such as 3 (Diaper plus
     * Sleep) all give ActivityTypeNone. The ordinal can't be used instead because codes are powers
     * of two: Nursing has ordinal 3 but code 4.
     */
    public static ActivityType fromValue(int v) {
        switch (v) {
            case 1:
                return ActivityType.ActivityTypeDiaper;
            case 2:
                return ActivityType.ActivityTypeSleep;
            case 4:
                return ActivityType.ActivityTypeNursing;
            case 8:
                return ActivityType.ActivityTypePumped;
            case 16:
                return ActivityType.ActivityTypeMilk;
            case 32:
                return ActivityType.ActivityTypeFormula;
            case 64:
                return ActivityType.ActivityTypeOtherFeed;
            case 128:
                return ActivityType.ActivityTypeBath;
            case 256:
                return ActivityType.ActivityTypeMilestone;
            case 512:
                return ActivityType.ActivityTypePump;
            case 1024:
                return ActivityType.ActivityTypeDoctorVisit;
            case 2048:
                return ActivityType.ActivityTypeGrowth;
            case 4096:
                return ActivityType.ActivityTypeSick;
            case 8192:
                return ActivityType.ActivityTypeVaccine;
            case 16384:
                return ActivityType.ActivityTypeMedicine;
            case 32768:
                return ActivityType.ActivityTypeHealthQuestion;
            case 65536:
                return ActivityType.ActivityTypeAllergen;
            case 131072:
                return ActivityType.ActivityTypeTemperature;
            case 262144:
                return ActivityType.ActivityTypeOtherActivity;
            case 524288:
                return ActivityType.ActivityTypeDiaperPee;
            case 1048576:
                return ActivityType.ActivityTypeDiaperPoo;
            case 2097152:
                return ActivityType.ActivityTypeDiaperMixed;
            case 4194304:
                return ActivityType.ActivityTypeJoy;
            case 8388608:
                return ActivityType.ActivityTypeJournal;
        }
        return ActivityType.ActivityTypeNone;
    }
}
