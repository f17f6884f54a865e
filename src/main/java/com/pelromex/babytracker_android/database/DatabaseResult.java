package com.pelromex.babytracker_android.database;

/**
 * Holds a database operation's result code, value and error, plus a context object for the caller.
 */
public class DatabaseResult {
	public int resultCode;
	public Object resultValue;
	public Error error;
	
	public Object callContext;
}
