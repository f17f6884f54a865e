/*
 * A BCObject that refers to two other BCObjects, a winner and a loser.
 */
package com.pelromex.babytracker_android.data_objects;

public class ConflictRecord extends BCObject
{
	public BCObject winner;
	public BCObject loser;

	public ConflictRecord()
	{
		super();
	}

	public ConflictRecord(String objectId)
	{
		super(objectId);
	}

	public ConflictRecord(ConflictRecord conflictRecord)
	{
		super(conflictRecord);
		// Copies the references, not the referenced objects. A null source leaves winner and loser
		// null.
		if (conflictRecord != null)
		{
			winner = conflictRecord.winner;
			loser = conflictRecord.loser;
		}
	}
}
