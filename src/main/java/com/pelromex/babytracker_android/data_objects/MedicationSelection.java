/*
 * Editable medication choice that adds prescription status, a per-dose amount, a unit and an
 * interval to EditableSelection, and carries them through cursor rows, ContentValues, copies and
 * change checks. The cursor constructor and putValues handle the same four fields.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.database.Cursor;

public class MedicationSelection extends EditableSelection {
    private boolean prescription;
    private float amountPerTime;
    private String unit;
    private int interval;

    /**
     * Starts with no unit; getUnit still returns "" for it, so callers never see null.
     */
    public MedicationSelection(){
        super();
        this.prescription = false;
        this.amountPerTime = 0;
        this.unit = null;
        this.interval = 0;
    }

    public MedicationSelection(MedicationSelection selection){
        super(selection);
        if (selection != null){
            this.prescription = selection.isPrescription();
            this.amountPerTime = selection.getAmountPerTime();
            this.unit = selection.getUnit();
            this.interval = selection.getInterval();
        } else {
            this.prescription = false;
            this.amountPerTime = 0.0f;
            this.unit = null;
            this.interval = 0;
        }
    }

    public MedicationSelection(String jsonString) {
        super(jsonString);
    }

    /**
     * Reads the base columns through EditableSelection, then columns 4 to 7 as prescription,
     * amount per time, unit and interval; any nonzero int in column 4 counts as a prescription.
     */
    public MedicationSelection(Cursor rs){
        super(rs);
        this.prescription = rs.getInt(4) != 0;
        this.amountPerTime = (float) rs.getDouble(5);
        this.unit = rs.getString(6);
        this.interval = rs.getInt(7);
    }

    @Override
    public EditableSelectionType getSelectionType() {
        return EditableSelectionType.EditableSelectionTypeMedicineSelection;
    }

    @Override
    public void putValues(ContentValues contentValues) {
        super.putValues(contentValues);
        // The flag is stored as 1 or 0 and the amount widened to double, which is what the cursor
        // constructor reads back with getInt and getDouble.
        contentValues.put("IsPrescription", prescription ? 1 : 0);
        contentValues.put("AmountPerTime", (double) amountPerTime);
        contentValues.put("Unit", unit);
        contentValues.put("Interval", interval);
    }

    public boolean isPrescription() {
        return prescription;
    }

    public void setPrescription(boolean prescription) {
        this.prescription = prescription;
    }

    public float getAmountPerTime() {
        return amountPerTime;
    }

    public void setAmountPerTime(float amountPerTime) {
        this.amountPerTime = amountPerTime;
    }

    /**
     * A null unit is reported as "", so a selection built with no unit shows an empty unit in
     * Medication's review text.
     */
    public String getUnit() {
        if (unit == null) {
            return "";
        } else {
            return unit;
        }
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Runs the EditableSelection check first, then treats any non-MedicationSelection as changed,
     * then compares prescription, amount per time and interval directly before the units.
     */
    @Override
    public boolean hasChanges(BCObject object) {
        boolean dataChange = super.hasChanges(object);
        if (dataChange){
            return dataChange;
        }

        if (!(object instanceof MedicationSelection)){
            return true;
        }

        MedicationSelection otherObject = (MedicationSelection)object;

        if (this.prescription != otherObject.prescription
                || otherObject.amountPerTime != this.amountPerTime
                || this.interval != otherObject.interval){
            return true;
        }

        // Both sides are read through getUnit(), which gives "" for a null unit, so null and ""
        // compare as unchanged, as the copy constructor makes them.
        if ((this.getUnit() == null && otherObject.getUnit() != null)
                || (this.getUnit() != null && otherObject.getUnit() == null)){
            return true;
        }

        if (this.getUnit() != null && otherObject.getUnit() != null){
            if (!this.getUnit().equals(otherObject.getUnit())){
                return true;
            }
        }

        return false;
    }
}
