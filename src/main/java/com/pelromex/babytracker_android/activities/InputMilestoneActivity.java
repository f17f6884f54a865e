/*
 * Input screen for a milestone entry, built on the photo-capable input base. It adds a type button
 * to the inherited view and shows the chosen type's name. It refuses to prepare a record with no
 * type, and saves asynchronously. The inherited field activity holds the Milestone being edited,
 * while local variables named activity hold the hosting screen.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputMilestoneActivity extends InputBaseWithPhotoActivity
{
	static final XLogger log = XLoggerFactory.getXLogger(InputMilestoneActivity.class);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		//setup views
		Button bt = (Button)view.findViewById(R.id.MilestoneTypeBT);
		// Tapping the type button hands off to onType; no picker is opened here.
		bt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InputMilestoneActivity.this.onType();
			}
		});
		
		return view;
	}
	
	private void onType()
	{
		log.entry("onType");
		
		// With the fragment detached, getActivity is null and the tap is ignored. The host cast
		// throws ClassCastException unless the host implements MainActions, and the record
		// (this.activity) is passed on, not the host.
		FragmentActivity activity = getActivity();
		if(activity == null) return;
		((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputMilestoneType, this.activity);
	}
	
	@Override
	protected void showActivityInfo()
	{
		log.entry("showActivityInfo");
		
		super.showActivityInfo();
		showType();
	}
	
	private void showType()
	{
		Activity activity = getActivity();
		if(activity == null) return;
		
		Milestone milestone = (Milestone)this.activity;
		Button bt = (Button)activity.findViewById(R.id.MilestoneTypeBT);
		// A record with no type shows a blank button instead of calling getName on null.
		if(milestone.getMilestoneType() == null)
		{
			bt.setText("");
		}
		else
		{
			bt.setText(milestone.getMilestoneType().getName(getActivity()));
		}
	}
	
	@Override
	protected boolean prepareActivity()
	{
		log.entry("prepareActivity");
		
		// Base checks run first; if they fail, false comes back without the type check or any
		// dialog.
		boolean ret = super.prepareActivity();
		
		FragmentActivity activity = getActivity();
		// With no host there is nothing to show a dialog on, so false is returned even when the
		// base checks passed.
		if(activity == null) return false;
		
		//type
		if(ret)
		{
			Milestone milestone = (Milestone)this.activity;
			// A missing type shows an error dialog whose OK button only dismisses it, and the
			// method reports failure.
			if(milestone.getMilestoneType() == null)
			{
				new AlertDialog.Builder(activity).setCancelable(true).setMessage(getString(R.string.please_select_a_milestone)).setTitle(R.string.Error).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				}).show();
				return false;
			}
		}
		
		return ret;
	}
	
	@Override
	protected void saveActivityDB()
	{
		log.entry("saveActivityDB");
		
		// The save runs asynchronously and its result is forwarded to onSaveDBCallBack; the third
		// argument is passed as null.
		dbService.saveMilestoneAsync((Milestone)activity, new DatabaseCallback()
		{
			@Override
			public void DatabaseDone(DatabaseResult result)
			{
				InputMilestoneActivity.this.onSaveDBCallBack(result);
			}
		}, null);
	}
	
	
	@Override
	protected int getLayoutID()
	{
		return R.layout.input_milestone;
	}
}
