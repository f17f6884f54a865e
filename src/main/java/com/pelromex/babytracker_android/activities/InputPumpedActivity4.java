/*
 * Input screen for a pumped-milk entry. It reuses the formula input screen unchanged and only
 * swaps the screen name, the layout and the database call used to save.
 */
package com.pelromex.babytracker_android.activities;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Pumped;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputPumpedActivity4 extends InputFormulaActivity4 {
    static final XLogger log = XLoggerFactory.getXLogger(InputPumpedActivity4.class);

    protected String screenName() { return "Pumped Input"; }
    protected int getLayoutID() { return R.layout.input_pumped4;}

    @Override
    protected void saveActivityDB() {
        log.entry("saveActivityDB");
        // The entry is cast to Pumped and saved asynchronously. The result comes back through the
        // same onSaveDBCallBack as the other input screens.
        dbService.savePumpedAsync((Pumped)activity, new DatabaseCallback(){
            @Override
            public void DatabaseDone( DatabaseResult result ) {
                onSaveDBCallBack(result);
            }
        }, null);
    }
}
