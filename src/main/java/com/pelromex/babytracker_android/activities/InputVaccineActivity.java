/*
 * Edits a Vaccine record whose type is chosen on another screen. The type button asks the host
 * activity, through the MainActions interface, to start vaccine selection for the current record.
 * showActivityInfo shows the chosen type's name and description, or blanks both when none is set.
 * prepareActivity blocks the save with an alert until a type is chosen, and saveActivityDB passes
 * the database result to the shared onSaveDBCallBack.
 */
package com.pelromex.babytracker_android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Vaccine;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputVaccineActivity extends InputBaseActivity {
	
	final static XLogger log = XLoggerFactory.getXLogger(InputVaccineActivity.class);
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View ret = super.onCreateView(inflater, container,
				savedInstanceState);
		
		Button vaccineType = (Button)ret.findViewById(R.id.VaccineBType);
		
		vaccineType.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onType();		
		}});
		
		return ret;
	}

	private void onType() {
		log.entry("onType");
		FragmentActivity activity = this.getActivity();
		if( activity == null ) {
			return;
		}
		 
		// The host activity must implement MainActions, otherwise this cast throws
		// ClassCastException.
		MainActions actions = (MainActions)activity;
		// The current record is passed along with the selection request.
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeVaccineSelect, this.activity);
	}

	@Override
	protected void showActivityInfo() {
		log.entry("showActivityInfo");
		
		super.showActivityInfo();
		
		showType();
	}
	
	private void showType() {
		log.entry("showType");
		
		FragmentActivity activity = this.getActivity();
		if( activity == null ) {
			return;
		}
		
		Vaccine vaccine = (Vaccine)this.activity;
		Button diaperType = (Button)activity.findViewById(R.id.VaccineBType);
		TextView vaccineDescription = (TextView)activity.findViewById(R.id.VaccineDescriptionVaccine);
		// With no type chosen, both the button text and the description are blank.
		if(vaccine.getVaccineType() == null) {
			diaperType.setText("");
			vaccineDescription.setText("");
		}
		else {
			diaperType.setText(vaccine.getVaccineType().getName(getActivity()));
			vaccineDescription.setText(vaccine.getVaccineType().getDesc(getActivity()));
		}
	}
	
	@Override
	protected boolean prepareActivity() {
		log.entry("prepareActivity");
		boolean result = super.prepareActivity();
		if(!result) {
			return false;
		}
		//check if vaccine type selected
		FragmentActivity activity = this.getActivity();
		if( activity == null ) {
			return false;
		}
		 
		Vaccine vaccine = (Vaccine)this.activity;
		// A missing type shows an error alert, whose OK button only closes it, and returning false
		// stops the parent from saving.
		if(vaccine.getVaccineType() == null) {
			 AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			 alert.setCancelable(true)
	    	 	.setMessage(this.getString(R.string.please_select_a_vaccine))
	    	 	.setTitle(R.string.Error)
	    	 	.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
	         
	        		public void onClick(DialogInterface dialog, int whichButton) {

	        		}
	    	 	});
	    	 alert.show();
	    	 
	    	 return false;
		}
		
		return true;
	}

	@Override
	protected void saveActivityDB() {
		log.entry("saveActivityDB");
		dbService.saveVaccineAsync( (Vaccine) activity, new DatabaseCallback() {
			// The asynchronous save hands its result to onSaveDBCallBack, so success and failure
			// are handled in the parent.
			@Override
			public void DatabaseDone(DatabaseResult result) {
				onSaveDBCallBack(result);
			}} , null);
	}	
	
	@Override
	protected int getLayoutID() {
		return R.layout.input_vaccine;
	}
}
