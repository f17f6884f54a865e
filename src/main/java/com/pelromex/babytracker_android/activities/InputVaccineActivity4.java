/*
 * Vaccine entry screen built on InputBaseActivity4, which inflates the layout named by getLayoutID
 * and owns the shared activity record and dbService. The type button asks the host to open vaccine
 * selection for the current record. showActivityInfo then shows either a prompt or the chosen
 * vaccine's name and description. Saving is refused until a vaccine type is set, and the record is
 * saved through the database service with the result passed to onSaveDBCallBack.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Vaccine;
import com.pelromex.babytracker_android.data_objects.VaccineSelection;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.Utility;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputVaccineActivity4 extends InputBaseActivity4 {
	@SuppressWarnings("unused")
	final static XLogger log = XLoggerFactory.getXLogger(InputVaccineActivity4.class);
	@Override
	protected String screenName() {
		return "Vaccine Input";
	}
	@Override
	protected int getLayoutID() {
		return R.layout.input_vaccine4;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		log.entry("onCreateView");
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		Button typeButton = view.findViewById(R.id.vaccine_type);
		typeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onTypeClick();
			}
		});
		
		return view;
	}
	@Override
	protected void showActivityInfo() {
		log.entry("showActivityInfo");
		super.showActivityInfo();
		Activity a = this.getActivity();
		if (a == null) return;
		// ColorStateList takes the first state entry that matches, so an enabled button always
		// gets the first colour, even while pressed.
		int[][] states = new int[][] {
			new int[] { android.R.attr.state_enabled}, // enabled
			new int[] { android.R.attr.state_pressed },
		};

		// colorsE styles the empty prompt and colorsF styles a chosen vaccine name, so a filled-in
		// value reads darker than the placeholder.
		int[] colorsE = new int[] {
			Utility.getAttributeColor(R.attr.textLightGray, this.getContext()),
		    Utility.getAttributeColor(R.attr.pressedF, this.getContext())
		};
		
		int[] colorsF = new int[] {
		    Utility.getAttributeColor(R.attr.textDarkGray, this.getContext()),
		    Utility.getAttributeColor(R.attr.textLightGray, this.getContext())
		};
		
		ColorStateList csE = new ColorStateList(states, colorsE);
		ColorStateList csF = new ColorStateList(states, colorsF);
		
		Button typeButton = a.findViewById(R.id.vaccine_type);
		View detailField = a.findViewById(R.id.vaccine_type_detail);
		TextView detailFieldDesc = a.findViewById(R.id.vaccine_type_detail_desc);
		
		// The inherited activity record is assumed to be a Vaccine on this screen; any other type
		// throws ClassCastException here.
		Vaccine v = (Vaccine)activity;
		
		VaccineSelection vType = null;
		// With no type chosen, the detail row is removed from layout with GONE rather than left
		// blank, and the button shows the prompt text.
		if ((vType = v.getVaccineType()) == null) {
			detailField.setVisibility(View.GONE);
			typeButton.setText(getString(R.string.select_a_vaccine));
			typeButton.setTextColor(csE);
		} else {
			detailField.setVisibility(View.VISIBLE);
			typeButton.setText(vType.getName(a.getApplicationContext()));
			typeButton.setTextColor(csF);
			detailFieldDesc.setText(vType.getDesc(a.getApplicationContext()));
		}
	}
	@Override
    protected boolean prepareActivity(boolean showAlert) {
		log.entry("prepareActivity");
		boolean result = super.prepareActivity(showAlert);
		// An early return happens only when alerts are wanted, so the user sees the base class's
		// alert alone; without alerts the type check still runs, and a failed base result is still
		// returned as false.
		if (showAlert && !result) return false;
		
    	Vaccine v = (Vaccine)activity;
    	if (v.getVaccineType() == null) {
    		if (showAlert) {
    			FragmentActivity a;
    			// With no host activity there is nowhere to show the alert, so validation just
    			// fails.
    			if ((a = this.getActivity()) == null) return false;
    			Utility.showErrorAlert(a, R.string.please_select_a_vaccine);
    		}
    		return false;
    	}
    	return result;
	}
	@Override
	protected void saveActivityDB() {
		log.entry("saveActivityDB");
		// With no bound service nothing is saved and onSaveDBCallBack is never called.
		if (dbService == null) return;
		dbService.saveVaccineAsync((Vaccine)activity, new DatabaseCallback() {
			@Override public void DatabaseDone(DatabaseResult r) {
				onSaveDBCallBack(r);
			}
		}, null);
	}
	/**
	 * The host must implement MainActions or the cast throws; it receives the current record so
	 * the selection screen can fill in its type.
	 */
	private void onTypeClick() {
		log.entry("onTypeClick");
    	FragmentActivity a;
    	if ((a = this.getActivity()) == null) return;
		((MainActions)a).onMainActions(MainActions.MainActionsType.MainActionsTypeVaccineSelect, activity);
	}
}
