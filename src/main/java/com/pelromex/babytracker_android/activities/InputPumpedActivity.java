/*
 * Reuses the formula input screen for Pumped records and changes only the layout it inflates and
 * the database call that stores the record.
 */
package com.pelromex.babytracker_android.activities;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Pumped;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputPumpedActivity extends InputFormulaActivity {
	
	final static XLogger log = XLoggerFactory.getXLogger(InputPumpedActivity.class);

	@Override
	protected void saveActivityDB() {
		log.entry("saveActivityDB");
		// The asynchronous save hands its result to onSaveDBCallBack, so the parent handles
		// success and failure the same way as other entry types.
		dbService.savePumpedAsync( (Pumped) activity, new DatabaseCallback() {
			@Override
			public void DatabaseDone(DatabaseResult result) {
				onSaveDBCallBack(result);
			}} , null);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.input_pumped;
	}
}
