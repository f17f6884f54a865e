/*
 * A fragment that lets the user choose a MedicationSelection for a Medication handed over by the
 * host activity through FragmentParamInterface. Each resume binds to BTDatabaseService, and the
 * connection callback loads every selection asynchronously into a grid, then checks the one whose
 * object ID matches the current choice. Tapping a grid cell only records the choice in a field.
 * Saving copies it onto the medication, setting the amount when needed, and asks the host to go
 * back. The host must implement FragmentParamInterface and MainActions, because the fragment casts
 * the activity to both.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.MedicationSelectAdapter;
import com.pelromex.babytracker_android.data_objects.Medication;
import com.pelromex.babytracker_android.data_objects.MedicationSelection;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class MedicationSelectActivity extends Fragment implements ServiceConnection{
	final static XLogger log = XLoggerFactory.getXLogger(MedicationSelectActivity.class);
	
	private MedicationSelectAdapter adapter;
	private Medication medication = null;	
	/**
	 * Starts as the medication's existing selection. A grid tap replaces it, and so does the
	 * matching freshly loaded instance in showCheckedItem. onSave reads it.
	 */
	private MedicationSelection medicationSelection = null;
	
	protected BTDatabaseService dbService = null;
	/**
	 * True between onResume and onPause. The database callback checks it so that a result arriving
	 * after a pause does not touch the adapter.
	 */
	protected boolean visible = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log.entry("onCreate");
		
		FragmentActivity activity = getActivity();
		FragmentParamInterface fragmentParamInterface = null;
		if(activity != null){
			// The cast throws ClassCastException if the host activity does not implement
			// FragmentParamInterface.
			fragmentParamInterface = (FragmentParamInterface)activity;
		}
		
		if(fragmentParamInterface != null){
			medication = (Medication)fragmentParamInterface.getFragmentParam();
			if(medication != null){
				medicationSelection = medication.getMedicationSelection();
			}
		}
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    						 Bundle savedInstanceState) {
    	log.entry("onCreateView");
    	
    	View v = inflater.inflate(R.layout.medication_select,
        		container, false);
    	
    	adapter = new MedicationSelectAdapter(v.getContext());
		adapter.setListener(new MedicationSelectAdapter.MedicationSelectAdapterEditItemListener(){
			public void onEditItem(MedicationSelection medicationSelection){
				onEditItemClick(medicationSelection);
			}
		});
    	
    	final GridView listView = (GridView) v.findViewById(R.id.MedicationList);
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(new GridView.OnItemClickListener(){
    		public void onItemClick(AdapterView<?> a, View v, int index, long id)
	        { 
				// Checks the tapped cell and stores the choice in memory only. Nothing reaches the
				// medication until onSave.
				listView.setItemChecked(index, true);
				medicationSelection = (MedicationSelection)adapter.getItem(index);
	        }
    	});
    	
		ImageButton addButton = (ImageButton) v.findViewById(R.id.MedicationAdd);
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onAddClick();
			}
		});
    	
		ImageButton saveButton = (ImageButton) v.findViewById(R.id.InputBSave);
		saveButton.setFocusableInTouchMode(false);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSave();
			}
		});

    	return v;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	log.entry("onResume");

    	Activity activity = getActivity();
    	if(activity != null){
			((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
		}
    	
    	visible = true;
    	// Cleared so that a reference from an earlier binding is not used before
    	// onServiceConnected supplies the new one.
    	dbService = null;
    	
    	if(activity != null){
	    	Intent intent = new Intent(activity, BTDatabaseService.class);
	        // Binding is asynchronous, so the list is loaded in onServiceConnected rather than
	        // here. The unbindService call in onPause matches this bind.
	        activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
    	}
    	else{
    		log.error("no activity");
    	}
    }
	
    @Override
    public void onPause() {
    	log.entry("onPause");
    	
    	visible = false;
    	Activity activity = getActivity();
    	if(activity != null){
    		// Matches the bind made in onResume, so each resume/pause cycle holds exactly one
    		// binding.
    		activity.unbindService(this);
    	}
    	
    	super.onPause();
    }
	
    public void onServiceConnected(ComponentName componentName, IBinder iBinder){
    	log.entry("onServiceConnected");
		BTDatabaseService.DatabaseBinder binder = (BTDatabaseService.DatabaseBinder)iBinder;
		dbService = binder.getService();

    	// The UI stays locked until the query returns. The callback unlocks before its visibility
    	// check, so the UI is not left locked when a late result is dropped.
    	lockUI(true);
    	
    	dbService.getAllMedicineSelectionAsync(new DatabaseCallback(){
			public void DatabaseDone(final DatabaseResult result) {
				lockUI(false);
				if(!visible){
					return; // prevent pending callback
				}
				
				// A result code of 0 means success. Any other code leaves the grid empty instead
				// of showing stale items.
				if(result.resultCode == 0){	// ok
					adapter.setItemList((ArrayList)result.resultValue);
					showCheckedItem((ArrayList<MedicationSelection>)result.resultValue);
				}
				else{
					adapter.setItemList(new ArrayList<>());
				}
			}
    	}, null);
    }
    
	public void onServiceDisconnected(ComponentName componentName){
		log.entry("onServiceDisconnected");
		dbService = null;
	}
	
	private void onEditItemClick(MedicationSelection selection){
		log.entry("onAddClick");
		
		FragmentActivity activity = getActivity();
		if(activity == null){
    		return;
    	}
		
    	((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeMedicationSelectionEdit, selection);
	} 
	
	private void onAddClick(){
		log.entry("onAddClick");
    	
    	FragmentActivity activity = getActivity();
    	if(activity == null){
    		return;
    	}
    	
    	((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeMedicationSelectionEdit, null);
	}
	
	private void onSave(){
		log.entry("onSave");
		
		FragmentActivity activity = getActivity();
		if(activity == null){
    		return;
    	}
		
		// Without a selection the user only gets a dismissable prompt, and the medication stays
		// unchanged.
		if(medicationSelection == null){
    		new AlertDialog.Builder(activity)
				.setCancelable(true)
	   			.setMessage(R.string.please_select_a_medication)
	   	    	.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
	   	    		public void onClick(DialogInterface dialog, int which) {}
	   	    	})
	   	    	.show();
    		return;
		}
		
		// if first time chose same medication selection, still need to set the amount
		boolean isMedicationSelectionChanged = (medication.getMedicationSelection() == null ||
				!medication.getMedicationSelection().isEqualToBCObject(medicationSelection));
		
		if(isMedicationSelectionChanged || medication.getAmount() == 0){
			medication.setAmount(medicationSelection.getAmountPerTime());
		}
		
		medication.setMedicationSelection(medicationSelection);

		((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
	}
	
	private void showCheckedItem(ArrayList<MedicationSelection> resultList){
		log.entry("showCheckedItem");
		
		FragmentActivity activity = getActivity();
		if(activity == null){
    		return;
    	}
		
		if(medicationSelection != null){
			boolean isMatched = false;
			
			int index = 0;
			// Matches by object ID rather than by reference, because the loaded objects are new
			// instances. index counts the position, so a match on the third item checks position
			// 2.
			for(MedicationSelection selection : resultList){
				if(selection.getObjectID().equals(medicationSelection.getObjectID())){
					// Swaps in the loaded instance so that onSave works with the data just read
					// from the database.
					medicationSelection = selection;
					isMatched = true;
					break;
				}
				index++;
			}
			
			if(isMatched){
				// Finds the grid through the activity's view hierarchy rather than the view
				// returned by onCreateView.
				GridView listView = (GridView) activity.findViewById(R.id.MedicationList);
				listView.setItemChecked(index, true);
				listView.smoothScrollToPosition(index);
			}
			else{
				log.error("can't find matched item");
			}
		}
	}
	
	protected void lockUI(boolean lock){
    	try{
    		((MainActions)getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, lock);
    	}catch(Exception e){
    		StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String stack = sw.toString(); // stack trace as a string
			
			String errorMsg = e.getMessage();
			errorMsg = errorMsg + "\r\n" + stack;
			log.error(errorMsg);
    	}
    }
}
