/*
 * One vaccination event for a baby, linked to a VaccineSelection that names the vaccine.
 * Persistence writes only the selection's object ID, and loading from a cursor rebuilds the
 * selection from that ID alone, so its other fields are not filled here. An event counts as valid
 * only once a selection is set.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelromex.babytracker_android.R;

import java.util.Date;

public class Vaccine extends BabyActivity {
	private VaccineSelection vaccineType;
	
	public Vaccine() {}
	public Vaccine(String objectID) {
		super(objectID);
	}
	public Vaccine(Vaccine vaccine) {
		super(vaccine);
		if (vaccine != null) {
			if (vaccine.getVaccineType() != null) {
				this.vaccineType = new VaccineSelection(vaccine.getVaccineType());
			}
			else {
				this.vaccineType = null;
			}
		}
	}
	/**
	 * Column 6 is used as the selection's object ID; a selection is always created, even when no
	 * vaccine was stored.
	 */
	public Vaccine(Cursor cursor) {
		super(cursor);
		this.vaccineType = new VaccineSelection(cursor.getString(6));
	}
	
	/**
	 * Begins with no vaccine type, so isValid stays false until one is chosen.
	 */
	public Vaccine(Baby baby) {
		this.setBaby(baby);
		this.setTime(new Date());
		this.setVaccineType(null);
	}
	
	public VaccineSelection getVaccineType() {
		return vaccineType;
	}
	/**
	 * Keeps the given reference rather than copying it, unlike the copy constructor.
	 */
	public void setVaccineType(VaccineSelection vaccineType) {
		this.vaccineType = vaccineType;
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.ActivityTypeVaccine;
	}


	@Override
	public String toReviewString(Context context) {
		String result = context.getString(R.string.vaccine);
		if (this.vaccineType != null) {
				result += " " + this.vaccineType.getName(context);
		}
		return result;
	}

	@Override
	public boolean isValid() {
		if (super.isValid() == false) {
			return false;
		}
		if (this.getVaccineType() != null) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public void putValues(ContentValues values) {
		super.putValues(values);
		
		if (this.vaccineType != null) {
			values.put("VaccID", this.vaccineType.getObjectID());
		}
		else {
			values.put("VaccID", "");
		}
		// This column is always filled with the same fixed marker.
		values.put("DocVisitID", "NotUsed");
	}

	@Override
	public boolean hasChanges(BCObject object) {
		if (super.hasChanges(object)) {
			return true;
		}
		if (!(object instanceof Vaccine)) {
			return true;
		}
		Vaccine v = (Vaccine)object;
		if ((this.vaccineType == null && v.getVaccineType() != null) ||
			(this.vaccineType != null && v.getVaccineType() == null)) {
			return true;
		}
		if (this.vaccineType != null && v.getVaccineType() != null) {
			if (this.vaccineType.hasChanges(v.getVaccineType())) {
				return true;
			}
		}
		return false;
	}
}
