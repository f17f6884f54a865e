/*
 * Milestone is a baby activity that records when a baby reached one milestone type, stored as a
 * MilestoneSelection, plus a hasNewType flag. It can be built empty, as a copy, from a database
 * cursor, from a joined MilestoneSelectionBabyExt row, or for a baby at the current time.
 * putValues saves only the selection's object ID, so a type must be set first, which isValid also
 * requires. hasChanges compares the base activity first, then the type, then the flag.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelromex.babytracker_android.R;

import java.util.Date;

public class Milestone extends BabyActivity {
	private MilestoneSelection milestoneType;
	private boolean hasNewType;
	
	public Milestone() {
		super();
	}
	
	public Milestone(String objectID) {
		super(objectID);
	}
	
	/**
	 * Makes a copy of the type instead of sharing it, so edits to the copy leave the source
	 * untouched.
	 */
	public Milestone(Milestone milestone) {
		super(milestone);
		if (milestone != null) {
			if (milestone.getMilestoneType() != null)  {
				this.milestoneType = new MilestoneSelection(milestone.getMilestoneType());
			}
			else {
				this.milestoneType = null;
			}
			this.hasNewType = milestone.isHasNewType();
		}
	}
	
	public Milestone(Cursor cursor) {
		super(cursor);
		// Column 6 holds only the selection's object ID, so the type built here carries no name or
		// age until it is loaded elsewhere.
		milestoneType = new MilestoneSelection(cursor.getString(6));
		hasNewType = false;
	}
	
	/**
	 * The record takes the ext's milestoneID as its own object ID. setMilestoneType copies it
	 * through the MilestoneSelection copy constructor, so the result is a plain MilestoneSelection
	 * without the ext's time, picture or note.
	 */
	public Milestone(MilestoneSelectionBabyExt m) {
		super(m.getMilestoneID());
		setBaby(new Baby(m.getBabyID()));
		setTime(new Date(m.getTime().getTime()));
		setMilestoneType(m);
	}
	
	public Milestone(Baby baby) {
		super();
		this.setBaby(baby);
		setTime(new Date());
	}

	public MilestoneSelection getMilestoneType() {
		return milestoneType;
	}

	public void setMilestoneType(MilestoneSelection milestoneType) {
		this.milestoneType = new MilestoneSelection(milestoneType);
	}

	public boolean isHasNewType() {
		return hasNewType;
	}

	public void setHasNewType(boolean hasNewType) {
		this.hasNewType = hasNewType;
	}

	@Override
	public ActivityType getActivityType() {

        return ActivityType.ActivityTypeMilestone;
    }

	@Override
	public String toReviewString(Context context) {
		if (milestoneType != null) 
			return milestoneType.getName(context);
		else
			return context.getString(R.string.Milestone);
	}
	
	@Override
	public boolean isValid() {
		return super.isValid() && (milestoneType != null);
	}

	@Override
	public void putValues(ContentValues values) {
		super.putValues(values);
		// Dereferences milestoneType, so call this only on an instance that passes isValid.
		values.put("MilestoneSelectionID", milestoneType.getObjectID());
	}
	
	@Override
	public boolean hasChanges(BCObject obj) {
		if (super.hasChanges(obj))
			return true;
		// Any object that is not a Milestone counts as changed.
		if (!(obj instanceof Milestone))
			return true;
		Milestone item = (Milestone)obj;
		// Set on one side and null on the other counts as a change. Two nulls fall through to the
		// hasNewType check.
		if ((milestoneType == null && ((Milestone) obj).getMilestoneType() != null) ||
				(milestoneType != null && ((Milestone) obj).getMilestoneType() == null))
			return true;
		else if (milestoneType != null && ((Milestone) obj).getMilestoneType() != null && milestoneType.hasChanges(item.getMilestoneType()))
			return true;
		return hasNewType != item.hasNewType;
	}
}
