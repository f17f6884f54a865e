/*
 * Lists the kinds of editable selection, each with an int flag and a Gson name equal to its
 * decimal value, and for five kinds the table holding the choices plus the table and column that
 * refer to them.
 */
package com.pelromex.babytracker_android.data_objects;

import com.google.gson.annotations.SerializedName;

public enum EditableSelectionType {
    /**
     * Apart from None and All, each value is a distinct power of two, from 1 up to 1 << 12 = 4096,
     * so OR-ing several values gives a mask with one bit per kind.
     */
    @SerializedName("0")
    EditableSelectionTypeNone (0),
    @SerializedName("1")
    EditableSelectionTypeFeedDesc (1),
    @SerializedName("2")
    EditableSelectionTypeSleepDesc (1 << 1),
    @SerializedName("4")
    EditableSelectionTypeBathDesc (1 << 2),
    @SerializedName("8")
    EditableSelectionTypeSickDesc (1 << 3),
    @SerializedName("16")
    EditableSelectionTypeOtherActivityDesc (1 << 4),
    @SerializedName("32")
    EditableSelectionTypeMilestoneSelection (1 << 5),
    @SerializedName("64")
    EditableSelectionTypeDoctorSelection (1 << 6),
    @SerializedName("128")
    EditableSelectionTypeMedicineSelection (1 << 7),
    @SerializedName("256")
    EditableSelectionTypeVaccineSelection (1 << 8),
    @SerializedName("512")
    EditableSelectionTypeOtherFeedSelection  (1 << 9),
    @SerializedName("1024")
    EditableSelectionTypeAllergenSourceSelection (1 << 10),
    @SerializedName("2048")
    EditableSelectionTypeSleepLocationSelection (1 << 11),
    @SerializedName("4096")
    EditableSelectionTypeOtherActivityLocationSelection (1 << 12),
    @SerializedName("18446744073709551615")
    EditableSelectionTypeAll ( ~0x0 );    //~0

    private int val;

    EditableSelectionType(int v) {
        val = v;
    }

    public int getValue() {
        return val;
    }

    /**
     * Only the OtherActivityDesc, OtherFeed, Vaccine, Medicine and Milestone kinds have a table
     * name; every other kind, including None and All, yields an empty string.
     */
    public String getTableName() {
        switch(this) {
            case EditableSelectionTypeOtherActivityDesc:
                return "OtherActivityDesc";
            case EditableSelectionTypeOtherFeedSelection:
                return "OtherFeedSelection";
            case EditableSelectionTypeVaccineSelection:
                return "VaccineSelection";
            case EditableSelectionTypeMedicineSelection:
                return "MedicineSelection";
            case EditableSelectionTypeMilestoneSelection:
                return "MilestoneSelection";
        }
        return "";
    }


    /**
     * Names the table whose rows point at entries of this kind, paired with getUsedColumnName;
     * e.g. medicine entries are referred to by Medicine.MedID. Kinds without a case yield "".
     */
    public String getUsedTableName() {
        switch(this) {
            case EditableSelectionTypeOtherActivityDesc:
                return "OtherActivity";
            case EditableSelectionTypeOtherFeedSelection:
                return "OtherFeed";
            case EditableSelectionTypeVaccineSelection:
                return "Vaccine";
            case EditableSelectionTypeMedicineSelection:
                return "Medicine";
            case EditableSelectionTypeMilestoneSelection:
                return "Milestone";
        }
        return "";
    }

    public String getUsedColumnName() {
        switch(this) {
            case EditableSelectionTypeOtherActivityDesc:
                return "DescID";
            case EditableSelectionTypeOtherFeedSelection:
                return "TypeID";
            case EditableSelectionTypeVaccineSelection:
                return "VaccID";
            case EditableSelectionTypeMedicineSelection:
                return "MedID";
            case EditableSelectionTypeMilestoneSelection:
                return "MilestoneSelectionID";
        }
        return "";
    }
}
