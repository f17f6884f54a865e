/*
 * Activity that only shows the nursing-timer input layout, with no logic of its own.
 */
package com.pelromex.babytracker_android;

import android.app.Activity;
import android.os.Bundle;

public class UITester extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.input_nursing_timer);
    }
}
