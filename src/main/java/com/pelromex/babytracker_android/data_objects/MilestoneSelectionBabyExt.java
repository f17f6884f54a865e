/*
 * MilestoneSelectionBabyExt is a milestone selection joined with one baby's recorded milestone:
 * the time, an optional picture, a note and the milestoneID of the Milestone record. Milestone's
 * constructor uses it to rebuild that record. Its cursor constructor reads a different column
 * layout from MilestoneSelection's.
 */
package com.pelromex.babytracker_android.data_objects;

import android.database.Cursor;

import java.util.Date;

public class MilestoneSelectionBabyExt extends MilestoneSelection {
	private Date time;
	private Picture picture;
	private String note;
	private String milestoneID;
	
	public MilestoneSelectionBabyExt() {
		super();
	}
	
	public MilestoneSelectionBabyExt(String objID) {
		super(objID);
	}
	
	public MilestoneSelectionBabyExt(MilestoneSelectionBabyExt m) {
		super(m);
		if (m != null) {
			milestoneID = m.milestoneID;
			// Time and picture are deep-copied so the two objects never share a mutable Date or
			// Picture.
			if (m.time != null) {
				this.time = new Date(m.time.getTime());
			}
			else {
				this.time = null;
			}
			if (m.picture != null) {
				this.picture = new Picture(m.picture);
			}
			else {
				this.picture = null;
			}
			this.note = m.note;
		}
	}
	
	public MilestoneSelectionBabyExt(Cursor cursor) {
		super(cursor.getString(0));
		setName(cursor.getString(2));
		setDesc(cursor.getString(3));
		// The cast binds before the multiply, so fractional seconds are dropped first. For
		// example, 1700000000.9 becomes 1700000000 and then 1700000000000 ms.
		setTime(new Date((long) cursor.getDouble(4) * 1000L));
		String baseName = cursor.getString(5);
		// A picture is built only when column 5 has a non-empty name. Column 6 is used as the
		// MediaType ordinal and column 7 as the file name.
		if (baseName != null && baseName.length() > 0) {
			String localID = cursor.getString(7);
			MediaType type = MediaType.values()[cursor.getInt(6)];
			Picture pic = new Picture(baseName);
			pic.setMediaType(type);
			pic.setFileName(localID);
			this.picture = pic;
		}
		note = cursor.getString(8);
		milestoneID = cursor.getString(9);
	}
	
	public String getMilestoneID() {
		return milestoneID;
	}

	public void setMilestoneID(String milestoneID) {
		this.milestoneID = milestoneID;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		// Stores a copy, so later changes to the caller's Date do not leak in.
		this.time = new Date(time.getTime());
	}

	public Picture getPicture() {
		return picture;
	}

	public void setPicture(Picture picture) {
		this.picture = new Picture(picture);
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
