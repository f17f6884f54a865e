/*
 * MilestoneSelection is a selectable, editable milestone type with a target age (forAge), a used
 * flag and an owning baby ID. The cursor constructor reads forAge and babyID from columns 4 and 5.
 * putValues writes those two fields but not used, so used is never read from or written to a row
 * here. getName turns the stored English names of seed items into localized strings. hasChanges
 * compares forAge, used and babyID after the base fields.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelromex.babytracker_android.R;

public class MilestoneSelection extends EditableSelection  {
	private int forAge;
	private boolean used;
	private String babyID;
	
	public MilestoneSelection() {
		super();
	}
	public MilestoneSelection(String objectID) {
		super(objectID);
	}
	
	/**
	 * Copies each field by value. The babyID string reference is shared, which is harmless because
	 * strings are immutable.
	 */
	public MilestoneSelection(MilestoneSelection ms) {
		super(ms);
		if (ms != null) {
			this.forAge = ms.getForAge();
			this.used = ms.isUsed();
			this.babyID = ms.getBabyID();
		}
	}
	
	/**
	 * used is not read from the cursor, so it keeps its default of false.
	 */
	public MilestoneSelection(Cursor cursor) {
		super(cursor);
		forAge = cursor.getInt(4);
		babyID = cursor.getString(5);
	}


	public int getForAge() {
		return forAge;
	}

	public void setForAge(int forAge) {
		this.forAge = forAge;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	public String getBabyID() {
		return babyID;
	}

	public void setBabyID(String babyID) {
		this.babyID = babyID;
	}

	@Override
	public EditableSelectionType getSelectionType() {
		return EditableSelectionType.EditableSelectionTypeMilestoneSelection;
	}
	
	@Override
	public void putValues(ContentValues values) {
		super.putValues(values);
		values.put("ForAge", forAge);
		values.put("BabyID", babyID);
	}
	
	@Override
	public String getName(Context context) {
		String res = super.getName(context);
		// Only seed items are translated. A user-named item returns its stored name as is, even if
		// the text matches a seed name.
		if (isSeedItem()) {
			// Matching is exact and case-sensitive. For example, "First smile" maps to
			// R.string.first_smile, while "first smile" falls through and is returned unchanged.
			// The caregiver entry uses a typographic apostrophe, so the same text with a straight
			// apostrophe will not match.
			if (res.equals("Back home")) {
				return context.getString(R.string.back_home);
			} else if (res.equals("Recognizes caregiver’s voice")) {
				return context.getString(R.string.recognizes_caregiver_s_voice);
			} else if (res.equals("Recognizes familiar faces")) {
				return context.getString(R.string.recognizes_familiar_faces);
			} else if (res.equals("First smile")) {
				return context.getString(R.string.first_smile);
			} else if (res.equals("Raise head")) {
				return context.getString(R.string.raise_head);
			} else if (res.equals("Claps Hand")) {
				return context.getString(R.string.claps_hand);
			} else if (res.equals("Slept through the night")) {
				return context.getString(R.string.slept_through_the_night);
			} else if (res.equals("Laughs out loud")) {
				return context.getString(R.string.laughs_out_loud);
			} else if (res.equals("Babbles")) {
				return context.getString(R.string.Babbles);
			} else if (res.equals("Holds head steady")) {
				return context.getString(R.string.holds_head_steady);
			} else if (res.equals("Responds to own name")) {
				return context.getString(R.string.responds_to_own_name);
			} else if (res.equals("Rolls over")) {
				return context.getString(R.string.rolls_over);
			} else if (res.equals("Sits up")) {
				return context.getString(R.string.sits_up);
			} else if (res.equals("First tooth")) {
				return context.getString(R.string.first_tooth);
			} else if (res.equals("Says mama")) {
				return context.getString(R.string.says_mama);
			} else if (res.equals("Says dada")) {
				return context.getString(R.string.says_dada);
			} else if (res.equals("First word")) {
				return context.getString(R.string.first_word);
			} else if (res.equals("Waves Bye-Bye")) {
				return context.getString(R.string.waves_bye_bye);
			} else if (res.equals("Stands up")) {
				return context.getString(R.string.stands_up);
			} else if (res.equals("First steps")) {
				return context.getString(R.string.first_steps);
			}
		} 
		// Reached for non-seed items and for seed names missing from the list above.
		return res;
	}
	
	@Override
	public boolean hasChanges(BCObject s) {
		if (super.hasChanges(s))
			return true;
		// Any object that is not a MilestoneSelection counts as changed.
		if (!(s instanceof MilestoneSelection))
			return true;
		MilestoneSelection item = (MilestoneSelection)s;
		if (forAge != item.forAge || item.used != used )
			return true;
		// Null-safe babyID comparison. Two nulls count as equal, and a null against a value counts
		// as a change.
		if ((babyID == null && item.getBabyID() != null) ||
				(babyID != null && item.getBabyID() == null))
			return true;
		else if (babyID != null && item.getBabyID() != null && !babyID.equals(item.getBabyID()))
			return true;
		return false;
	}
}
