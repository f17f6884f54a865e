/*
 * Editable vaccine choice that adds a forAge number to the base selection, saved as ForAge and
 * read from cursor column 4. For built-in seed items, getName and getDesc swap the stored English
 * short name or description for a localized string resource. User-created items, and seed items
 * whose text matches none of the listed values, keep their stored text. Change detection adds a
 * forAge comparison to the base class check.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelromex.babytracker_android.R;

public class VaccineSelection extends EditableSelection {
	private int forAge;
	
	public VaccineSelection() {}
	public VaccineSelection(String objectID) {
		super(objectID);
	}
	public VaccineSelection(Cursor cursor) {
		super(cursor);
		this.forAge = cursor.getInt(4);
	}
	/**
	 * A null source leaves forAge at 0.
	 */
	public VaccineSelection(VaccineSelection vaccineSelection) {
		super(vaccineSelection);
		if (vaccineSelection != null) {
			this.forAge = vaccineSelection.getForAge();
		}
	}
	
	public int getForAge() {
		return forAge;
	}
	public void setForAge(int forAge) {
		this.forAge = forAge;
	}
	
	@Override
	public EditableSelectionType getSelectionType() {
		return EditableSelectionType.EditableSelectionTypeVaccineSelection;
	}
	
	@Override
	public void putValues(ContentValues values) {
		super.putValues(values);
		values.put("ForAge", this.forAge);
	}
	
	@Override
	public String getName(Context context) {
		String name = super.getName(context);
		// Only seed items are translated, so a user item named MMR is shown as typed, while the
		// seed MMR uses R.string.mmr.
		if (this.isSeedItem()) {
			if (name.equals("HepB")) {
				return context.getString(R.string.hepb);
			}
			if (name.equals("RV")) {
				return context.getString(R.string.rv);
			}
			if (name.equals("DTaP")) {
				return context.getString(R.string.dtap);
			}
			if (name.equals("Hib")) {
				return context.getString(R.string.hib);
			}
			if (name.equals("PCV")) {
				return context.getString(R.string.pcv);
			}
			if (name.equals("IPV")) {
				return context.getString(R.string.ipv);
			}
			if (name.equals("Influenza")) {
				return context.getString(R.string.influenza);
			}
			if (name.equals("MMR")) {
				return context.getString(R.string.mmr);
			}
			if (name.equals("Varicella")) {
				return context.getString(R.string.varicella);
			}
			// Matching is exact and case-sensitive, and this seed name contains a space, unlike
			// HepB.
			if (name.equals("Hep A")) {
				return context.getString(R.string.hepa);
			}
		}
		return name;
	}

	@Override
	public String getDesc(Context context) {
		String desc = super.getDesc(context);
		// Same pattern as getName but keyed on the description text, e.g. a seed description of
		// Hepatitis B maps to R.string.hepatitis_b.
		if (this.isSeedItem()) {
			if (desc.equals("Hepatitis B")) {
				return context.getString(R.string.hepatitis_b);
			}
			if (desc.equals("Rotavirus")) {
				return context.getString(R.string.rotavirus);
			}
			if (desc.equals("Diphtheria, Tetanus, Pertussis")) {
				return context.getString(R.string.diphtheria_tetanus_pertussis);
			}
			if (desc.equals("Haemophilus influenzae type b")) {
				return context.getString(R.string.haemophilus_influenzae_type_b);
			}
			if (desc.equals("Pneumococcal")) {
				return context.getString(R.string.pneumococcal);
			}
			if (desc.equals("Inactivated Poliovirus")) {
				return context.getString(R.string.inactivated_poliovirus);
			}
			// Influenza appears in both getName and getDesc but maps to different resources,
			// influenza and influenza_desc.
			if (desc.equals("Influenza")) {
				return context.getString(R.string.influenza_desc);
			}
			if (desc.equals("Measles, Mumps, Rubella")) {
				return context.getString(R.string.measles_mumps_rubella);
			}
			if (desc.equals("Varicella")) {
				return context.getString(R.string.varicella_desc);
			}
			if (desc.equals("Hepatitis A")) {
				return context.getString(R.string.hepatitis_a);
			}
		}
		return desc;
	}
	
	@Override
	public boolean hasChanges(BCObject object) {
		if (super.hasChanges(object)) {
			return true;
		}
		if (object instanceof VaccineSelection == false) {
			return true;
		}
		VaccineSelection return_v = (VaccineSelection)object;
		// Any difference in forAge marks a change even when the base fields match.
		if (this.forAge != return_v.forAge) {
			return true;
		}
		return false;
	}
}
