/*
 * Reuses the nursing input screen with its detail button hidden, both when the view is first built
 * and again after each base-class refresh of the activity info.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.pelromex.babytracker_android.R;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class WidgetNursingActivity extends InputNursingActivity {

	static final XLogger log = XLoggerFactory.getXLogger(WidgetNursingActivity.class);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View myView = super.onCreateView(inflater, container, savedInstanceState);
		
        ImageButton imgibdetail = (ImageButton) myView
                .findViewById(R.id.NursingIBDetailNursing);
        ((View)imgibdetail).setVisibility(View.GONE);
		
		return myView;
	}
	
	@Override
	protected void showActivityInfo(){
		// The base refresh runs first, so the button stays hidden whatever visibility that refresh
		// leaves behind.
		super.showActivityInfo();
		Activity act = this.getActivity();
		// A detached fragment has no activity, so there is no window to search.
		if (act==null) return;
        ImageButton imgibdetail = (ImageButton) act
                .findViewById(R.id.NursingIBDetailNursing);
        ((View)imgibdetail).setVisibility(View.GONE);
	}
}
