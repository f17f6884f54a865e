package com.pelromex.babytracker_android.database;

/**
 * Gets a DatabaseResult once a database operation finishes.
 */
public interface DatabaseCallback {

	void DatabaseDone(DatabaseResult result);
}
