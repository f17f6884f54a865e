/*
 * Groups several OtherFeed entries into one feed record of the other-feed activity type. Review
 * text and the note are built by joining the entries with single spaces, while setNote stores a
 * new note only on the first entry. The list is deep-copied whenever it is set, and change
 * detection compares the entries pairwise in list order.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import java.util.ArrayList;
import java.util.UUID;

public class Supplements4 extends Feed{
	private ArrayList<OtherFeed> otherList;
	private String supplementID;
	
	public Supplements4() {
		this.otherList = new ArrayList<OtherFeed>();
		this.supplementID = UUID.randomUUID().toString();
	}
	
	public Supplements4(String objectID) {
		super(objectID);
		this.otherList = new ArrayList<OtherFeed>();
		this.supplementID = UUID.randomUUID().toString();
	}
	
	/**
	 * If s4 is null, the early return leaves otherList null, which is why getNote, setNote and
	 * hasChanges guard against a null list.
	 */
	public Supplements4(Supplements4 s4) {
		super(s4);
		if (s4 == null) {
			return;
		}
		this.otherList = new ArrayList<OtherFeed>();
		this.setOtherList(s4.getOtherList());
		this.supplementID = s4.getSupplementID();
	}

	/**
	 * Starts with one OtherFeed for the baby, so setNote has an entry to write to from the start.
	 */
	public Supplements4(Baby baby) {
		this.otherList = new ArrayList<OtherFeed>();
		this.otherList.add(new OtherFeed(baby));
		this.supplementID = UUID.randomUUID().toString();
		this.setBaby(baby);
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.ActivityTypeOtherFeed;
	}

	@Override
	public String toReviewString(Context context) {
		String result = "";
		boolean hasStr = false;
		for (OtherFeed f : this.otherList) {
			if (hasStr) {
				result += " ";
			}
			result += f.toReviewString(context);
			hasStr = true;
		}
		return result;
	}
	
	public String getSupplementID() {
		return supplementID;
	}

	public void setSupplementID(String supplementID) {
		this.supplementID = supplementID;
	}
	
	/**
	 * Returns the live list, so callers that add or edit entries change this object directly.
	 */
	public ArrayList<OtherFeed> getOtherList() {
		return otherList;
	}

	/**
	 * Empties the current list and adds a copy of each given entry; a null argument leaves it
	 * empty. Passing this object's own list from getOtherList leaves it empty, since clear runs
	 * before the copy.
	 */
	public void setOtherList(ArrayList<OtherFeed> otherList) {
		this.otherList.clear();
		if (otherList != null) {
			for (OtherFeed f : otherList) {
				OtherFeed p = new OtherFeed(f);
				this.otherList.add(p);
			}
		}
	}
	
	@Override
	public String getNote() {
		String result = "";
		boolean setNote = false;
		if (this.otherList != null) {
			for (OtherFeed f : this.otherList) {
				// Empty or null notes are skipped, so notes "a", "" and "b" give "a b" with no
				// double space.
				if (f.getNote() != null && f.getNote().length() > 0) {
					if (setNote) {
						result += " ";
					}
					result += f.getNote();
					setNote = true;
				}
			}
		}
		return result;
	}
	
	@Override
	public void setNote(String note) {
		if (this.otherList != null) {
			for (OtherFeed f : this.otherList) {
				// clear first
				f.setNote("");
			}
			// The whole note goes on the first entry; with an empty list the note is dropped and
			// getNote returns "".
			if (this.otherList.size() > 0) {
				this.otherList.get(0).setNote(note);
			}
		}
	}

	@Override
	public boolean hasChanges(BCObject object) {
		if (super.hasChanges(object)) {
			return true;
		}
		if (object instanceof Supplements4 == false) {
			return true;
		}
		Supplements4 o = (Supplements4)object;
		if ((this.otherList == null && o.getOtherList() != null) ||
			(this.otherList != null && o.getOtherList() == null)) {
			return true;
		}
		if (this.otherList != null && o.getOtherList() != null) {
			if (this.otherList.size() != o.getOtherList().size()) {
				return true;
			}
			// Entries are matched by position, so the same entries in a different order count as a
			// change.
			int idx = 0;
			for (OtherFeed f : this.otherList) {
				if (f.hasChanges(o.getOtherList().get(idx))) {
					return true;
				}
				idx ++;
			}
		}
		return false;
	}
}
