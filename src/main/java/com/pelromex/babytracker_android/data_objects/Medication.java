/*
 * Medication record of a baby activity that links a MedicationSelection with an amount, and maps
 * it to and from database rows, copies, review text and change checks. Validity and change
 * detection run the BabyActivity checks first and then add the medication-specific ones.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.NumberFormat;

public class Medication extends BabyActivity {
    private MedicationSelection medicationSelection;
    private float amount;

    public Medication(){
        medicationSelection = null;
        amount = 0;
    }

    /**
     * Reads the base columns through BabyActivity, then hands column 6's string to
     * MedicationSelection's String constructor and reads column 7 as the amount, so the query must
     * return columns in that order.
     */
    public Medication(Cursor rs){
        super(rs);
        medicationSelection = new MedicationSelection(rs.getString(6));
        amount = (float) rs.getDouble(7);
    }

    public Medication(Baby baby){
        this.setBaby(baby);
    }

    /**
     * Copies the selection into a new MedicationSelection instead of sharing it; a null source
     * gives no selection and amount 0.
     */
    public Medication(Medication medication){
        super(medication);
        if(medication != null){
            if (medication.getMedicationSelection() != null) {
                this.medicationSelection = new MedicationSelection(medication.getMedicationSelection());
            } else {
                medicationSelection = null;
            }
            amount = medication.getAmount();
        } else {
            medicationSelection = null;
            amount = 0;
        }
    }

    public Medication(String jsonString) {
        super(jsonString);
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.ActivityTypeMedicine;
    }

    /**
     * Gives the selection's name, the amount with at most two decimals in the default locale, and
     * the selection's unit, so 2.5 with unit "ml" gives the name followed by " 2.5 ml"; without a
     * selection the result is "".
     */
    @Override
    public String toReviewString(Context context) {
        if (medicationSelection != null) {
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(2);
            String amountString = numberFormat.format(this.amount);
            return medicationSelection.getName(context) + " " + amountString + " " + medicationSelection.getUnit();
        }
        return "";

    }

    @Override
    public boolean isValid() {
        boolean baseValid = super.isValid();
        if (!baseValid){
            return baseValid;
        }
        if (medicationSelection == null){
            return false;
        }

        return baseValid;
    }

    /**
     * With no selection MedID is stored as "" rather than left out of the values.
     */
    @Override
    public void putValues(ContentValues contentValues) {
        super.putValues(contentValues);
        if (medicationSelection != null) {
            contentValues.put("MedID", medicationSelection.getObjectID());
        } else {
            contentValues.put("MedID", "");
        }
        contentValues.put("Amount", amount);
    }

    public MedicationSelection getMedicationSelection() {
        return medicationSelection;
    }

    public void setMedicationSelection(MedicationSelection medicationSelection) {
        this.medicationSelection = medicationSelection;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    /**
     * Reports a change when the base fields differ, the other object is not a Medication, only one
     * side has a selection, the selections differ by their own hasChanges, or the amounts differ
     * by !=.
     */
    @Override
    public boolean hasChanges(BCObject object) {
        boolean dataChange = super.hasChanges(object);
        if (dataChange){
            return dataChange;
        }

        if (!(object instanceof Medication)){
            return true;
        }

        Medication otherObject = (Medication)object;

        if ((this.medicationSelection == null && otherObject.getMedicationSelection() != null)
                || (this.medicationSelection != null && otherObject.getMedicationSelection() == null)){
            return true;
        }

        if (this.medicationSelection != null && otherObject.getMedicationSelection() != null){
            if (this.medicationSelection.hasChanges(otherObject.getMedicationSelection())){
                return true;
            }
        }

        if (this.amount != otherObject.amount){
            return true;
        }

        return false;
    }
}
