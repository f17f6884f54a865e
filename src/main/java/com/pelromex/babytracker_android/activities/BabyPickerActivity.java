/*
 * Fragment that shows the babies in a grid, adds a usage tip, and routes taps, long presses, adds
 * and deletions. While resumed, it binds to the database service and loads every baby once
 * connected. It talks to its host activity through MainActions: page loaded, lock UI, edit baby
 * and go back. At most one grid item is tracked as pending deletion in cancelingItem. Taps on
 * empty grid space, touches on the root's children, and the tap, long-press and add callbacks
 * first cancel that pending deletion, and the callbacks then stop there. Deleting goes through the
 * service, then either reloads the list or shows an error dialog.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.BabyPickerAdapter;
import com.pelromex.babytracker_android.component.BabyPickerItemBabyView;
import com.pelromex.babytracker_android.component.BabyPickerItemCallback;
import com.pelromex.babytracker_android.component.TouchDetectGridView;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class BabyPickerActivity extends Fragment implements ServiceConnection, BabyPickerItemCallback {
	static final XLogger log = XLoggerFactory.getXLogger(BabyPickerActivity.class);
	private BTDatabaseService dbService = null;
	private BabyPickerAdapter adapter = null;
	/**
	 * The item currently showing its delete state, or null. Setting a new one cancels the previous
	 * one first.
	 */
	private BabyPickerItemBabyView cancelingItem = null;
	/**
	 * True between onResume and onPause; database callbacks return early when it is false.
	 */
	protected boolean visible = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		log.entry("onCreateView");
		View rootView = inflater.inflate(R.layout.activity_baby_select, container, false);
		adapter = new BabyPickerAdapter(rootView.getContext(), this);
		TouchDetectGridView gridView = (TouchDetectGridView)rootView.findViewById(R.id.gridview);
		// A touch on the grid outside any item cancels a pending deletion.
		gridView.setEmptyTouchListener(new TouchDetectGridView.TouchDetectGridViewTouchEmptyListener() {
			@Override
			public void onGridViewEmptyTouched() {
				if(cancelingItem != null) {
					cancelingItem.cancelDeletion();
				}
			}
		});
		gridView.setAdapter(adapter);
		// Returning false lets touches on the direct children of the root still reach their normal
		// handling after the cancel.
		for(int i = 0; i < ((ViewGroup)rootView).getChildCount(); i++) {
			View child = ((ViewGroup)rootView).getChildAt(i);
			child.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(cancelingItem != null) {
						cancelingItem.cancelDeletion();
					}
					return false;
				}
			});
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		log.entry("onResume");

		// If the fragment is detached, it neither notifies the host nor binds the service, and
		// visible stays false.
		Activity activity = getActivity();
		if(activity == null){
			return;
		}
		((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);

		visible = true;

		dbService = null;
		Intent i = new Intent(activity, BTDatabaseService.class);
		activity.bindService(i, this, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onPause(){
		log.entry("onPause");
		visible = false;

		Activity activity = getActivity();
		if(activity != null) {
			// Only unbinds when an activity is attached; this mirrors the guarded bind in
			// onResume.
			activity.unbindService(this);
		}
		super.onPause();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		log.entry("onServiceConnected");
		BTDatabaseService.DatabaseBinder binder = (BTDatabaseService.DatabaseBinder)service;
		dbService = binder.getService();
		loadBabyList();
	}

	private void loadBabyList() {
		log.entry("loadBabyList");
		if(dbService == null) {
			log.error("dbservice is null");
			return;
		}
		// The UI is locked during the query. The callback unlocks it before the visibility check,
		// so a pause does not leave it locked.
		lockUI(true);
		dbService.getAllBabyAsync(new DatabaseCallback() {
			@Override
			public void DatabaseDone(DatabaseResult result) {
				lockUI(false);
				if(!visible) {
					return;
				}
				if(result.resultCode == 0) {
					// The service returns the list as an untyped value, so this cast is unchecked.
					ArrayList<Baby> babys = (ArrayList<Baby>)result.resultValue;
					adapter.setBabyList(babys);
					showTips();
				}
			}
		}, null);
	}

	private void showTips() {
		Activity activity = this.getActivity();
		if(activity == null) {
			return;
		}
		TextView tips = (TextView)activity.findViewById(R.id.BabySelectTVNote);
		int babyCount = adapter.getCount();
		// With two or fewer items, the tip and onBabyTapped both mean "edit"; with three or more,
		// a tap switches the current baby.
		if(babyCount <= 2) {
			tips.setText(getString(R.string.tap_to_edit_babys_information_65e1e2a3cba88a99e7510de6d0d671d3));
		} else {
			tips.setText(getString(R.string.tap_to_switch_the_baby_nlong_press_to_edit_baby_s_information));
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		log.entry("onServiceDisconnected");
		dbService = null;
	}

	@Override
	public void onBabyTapped(Baby baby) {
		log.entry("onBabyTapped");
		if(cancelingItem != null) {
			cancelingItem.cancelDeletion();
			return;
		}
		int babyCount = adapter.getCount();
		// For example, a count of 3 makes a tap call switchBaby, while a count of 2 opens the
		// editor.
		if(babyCount <= 2) {
			editBaby(baby);
		} else {
			switchBaby(baby);
		}
	}

	@Override
	public void onBabyLongPressed(Baby baby) {
		log.entry("onBabyLongPressed");
		if(cancelingItem != null) {
			cancelingItem.cancelDeletion();
			return;
		}
		editBaby(baby);
	}

	private void editBaby(Baby baby) {
		Activity activity = this.getActivity();
		if(activity == null) {
			return;
		}
		((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeBabyEdit, baby);
	}

	private void switchBaby(Baby baby) {
		// The selected baby's ID is stored in the configuration before the activity check, so the
		// choice is saved even if the fragment has just been detached.
		BabyTrackerApplication.getInstance().getConfiguration().setCurrentBabyID(baby.getObjectID());
		Activity activity = this.getActivity();
		if(activity == null) {
			return;
		}
		((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
	}

	@Override
	public void onDeletingBaby(BabyPickerItemBabyView babyView) {
		log.entry("onDeletingBaby");
		if(cancelingItem != null) {
			cancelingItem.cancelDeletion();
		}
		cancelingItem = babyView;
	}

	@Override
	public void onCancelDeletingBaby() {
		log.entry("onCancelDeletingBaby");
		cancelingItem = null;
	}

	@Override
	public void onDeleteBaby(Baby baby) {
		log.entry("onDeleteBaby");
		// The pending item is cleared at once, because the user has confirmed this deletion.
		cancelingItem = null;
		if(dbService == null) {
			log.error("dbserver is null");
			return;
		}
		lockUI(true);
		dbService.deleteBabyAsync(baby, new DatabaseCallback() {
			@Override
			public void DatabaseDone(DatabaseResult result) {
				if(!visible) {
					return;
				}
				// When the fragment is no longer visible, this step is skipped, and with it the
				// unlock and the reload.
				onDeleteBabyCallback(result);
			}
		}, null);
	}

	private void onDeleteBabyCallback(DatabaseResult result) {
		log.entry("onDeleteBabyCallback");
		lockUI(false);
		// A nonzero code means the service refused the deletion. The dialog's OK button has an
		// empty handler, so pressing it only dismisses the dialog.
		if(result.resultCode != 0) {
			Activity activity = this.getActivity();
			if(activity == null) {
				return;
			}
			new AlertDialog.Builder(activity).setCancelable(true).setMessage(R.string.cannot_delete_data_with_records)
					.setTitle(R.string.Error)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
						}
					}).show();
			return;
		}
		// After a successful delete, the full list is fetched again instead of the item being
		// removed locally.
		loadBabyList();
	}

	@Override
	public void onAddBaby() {
		log.entry("onAddBaby");
		if(cancelingItem != null) {
			cancelingItem.cancelDeletion();
			return;
		}
		Activity activity = this.getActivity();
		if(activity == null) {
			return;
		}
		((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeBabyEdit, new Baby());
	}


	/**
	 * Any failure in the cast or call, such as a null activity after detach, is logged instead of
	 * crashing an async callback.
	 */
	private void lockUI(boolean lock) {
		try {
			((MainActions) getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, lock);
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			String debugString = sw.toString();
			debugString = e.getMessage() + "\r\n" + debugString;
			log.error(debugString);
		}
	}
}
