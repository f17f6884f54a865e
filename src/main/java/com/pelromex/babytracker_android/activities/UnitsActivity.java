/*
 * A settings screen that lets the user choose, for each of four measures (bottle volume, length,
 * weight, temperature), between an "English" button and a "NoEnglish" button. Each click writes
 * the choice straight into the application-wide configuration from BabyTrackerApplication. It then
 * calls showSettings, which redraws the selected state of all eight buttons from that
 * configuration, so the buttons always mirror the stored values. The save button stores nothing
 * and only asks the host activity, which must implement MainActions, to go back. On resume the
 * fragment tells the host the page has loaded and refreshes the buttons.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class UnitsActivity extends Fragment
{
	static final XLogger log = XLoggerFactory.getXLogger( UnitsActivity.class );

	//
	// implement Fragment
	//
	/** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		log.entry("onCreateView");

		// get root view
		View rootView = inflater.inflate(R.layout.units_activity, container, false);

		// With focus in touch mode turned off, the first tap fires the click instead of only
		// giving the button focus.
		ImageButton inputBSave = rootView.findViewById(R.id.InputBSave);
		inputBSave.setFocusableInTouchMode(false);
		inputBSave.setOnClickListener(new View.OnClickListener() {
			/** {@inheritDoc} */
			@Override public void onClick(View v) {
				onOK();
			}
		});

		Button bottleEnglishBtn = rootView.findViewById(R.id.UnitsBottleEnglish);
		Button bottleNoEnglishBtn = rootView.findViewById(R.id.UnitsBottleNoEnglish);
		// Each pair of listeners writes true or false to the same configuration flag. Because the
		// new value is already stored, showSettings can rebuild both buttons' states from the
		// configuration rather than toggling them locally.
		bottleEnglishBtn.setOnClickListener(new View.OnClickListener() {
			/** {@inheritDoc} */
			@Override public void onClick(View v) {
				BabyTrackerApplication.getInstance().getConfiguration().setUsesEnglishVolumeMeasure(true);
				showSettings();
			}
		});
		bottleNoEnglishBtn.setOnClickListener(new View.OnClickListener() {
			/** {@inheritDoc} */
			@Override public void onClick(View v) {
				BabyTrackerApplication.getInstance().getConfiguration().setUsesEnglishVolumeMeasure(false);
				showSettings();
			}
		});

		Button lengthEnglishBtn = rootView.findViewById(R.id.UnitsLengthEnglish);
		Button lengthNoEnglishBtn = rootView.findViewById(R.id.UnitsLengthNoEnglish);
		lengthEnglishBtn.setOnClickListener(new View.OnClickListener() {
			/** {@inheritDoc} */
			@Override public void onClick(View v) {
				BabyTrackerApplication.getInstance().getConfiguration().setUsesEnglishLengthMeasure(true);
				showSettings();
			}
		});
		lengthNoEnglishBtn.setOnClickListener(new View.OnClickListener() {
			/** {@inheritDoc} */
			@Override public void onClick(View v) {
				BabyTrackerApplication.getInstance().getConfiguration().setUsesEnglishLengthMeasure(false);
				showSettings();
			}
		});

		Button weightEnglishBtn = rootView.findViewById(R.id.UnitsWeightEnglish);
		Button weightNoEnglishBtn = rootView.findViewById(R.id.UnitsWeightNoEnglish);
		weightEnglishBtn.setOnClickListener(new View.OnClickListener() {
			/** {@inheritDoc} */
			@Override public void onClick(View v) {
				BabyTrackerApplication.getInstance().getConfiguration().setUsesEnglishWeightMeasure(true);
				showSettings();
			}
		});
		weightNoEnglishBtn.setOnClickListener(new View.OnClickListener() {
			/** {@inheritDoc} */
			@Override public void onClick(View v) {
				BabyTrackerApplication.getInstance().getConfiguration().setUsesEnglishWeightMeasure(false);
				showSettings();
			}
		});

		Button temperatureEnglishBtn = rootView.findViewById(R.id.UnitsTemperatureEnglish);
		Button temperatureNoEnglishBtn = rootView.findViewById(R.id.UnitsTemperatureNoEnglish);
		temperatureEnglishBtn.setOnClickListener(new View.OnClickListener() {
			/** {@inheritDoc} */
			@Override public void onClick(View v) {
				BabyTrackerApplication.getInstance().getConfiguration().setUsesEnglishTemperatureMeasure(true);
				showSettings();
			}
		});
		temperatureNoEnglishBtn.setOnClickListener(new View.OnClickListener() {
			/** {@inheritDoc} */
			@Override public void onClick(View v) {
				BabyTrackerApplication.getInstance().getConfiguration().setUsesEnglishTemperatureMeasure(false);
				showSettings();
			}
		});

		return rootView;
	}

	/** {@inheritDoc} */
	@Override
	public void onResume()
	{
		// super.onResume is called before the host is notified, as the fragment lifecycle
		// requires.
		super.onResume();
		log.entry("onResume");

		FragmentActivity parentActivity = getActivity();
		if(parentActivity == null) {
			return;
		}
		// The host activity must implement MainActions, otherwise this cast throws
		// ClassCastException.
		MainActions mainActions = (MainActions) parentActivity;
		mainActions.onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);

		// Refreshing here shows any unit changes made elsewhere while this page was paused.
		this.showSettings();
	}

	//
	// Actions
	//
	private void onOK() {
		log.entry("onOK");

		FragmentActivity parentActivity = getActivity();
		if(parentActivity == null) {
			return;
		}
		MainActions mainActions = (MainActions) parentActivity;
		// Nothing needs saving here, because every unit button already wrote its value to the
		// configuration when it was clicked.
		mainActions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
	}

	//
	// Show Values
	//
	private void showSettings()
	{
		log.entry("showSettings");

		Activity parentActivity = this.getActivity();
		if(parentActivity == null) {
			return;
		}

		// The buttons are looked up through the activity, not the inflated root view, so this only
		// works once the fragment's view is attached to the activity's hierarchy, as it is in
		// onResume and in click handlers.
		Button bottleEnglishBtn = parentActivity.findViewById(R.id.UnitsBottleEnglish);
		Button bottleNoEnglishBtn = parentActivity.findViewById(R.id.UnitsBottleNoEnglish);
		// The two buttons of a pair always get opposite states, so one is shown selected. For
		// example, if the volume flag is true, the English button is selected and the NoEnglish
		// button is not.
		bottleEnglishBtn.setSelected( BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishVolumeMeasure() );
		bottleNoEnglishBtn.setSelected( !BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishVolumeMeasure() );

		Button lengthEnglishBtn = parentActivity.findViewById(R.id.UnitsLengthEnglish);
		Button lengthNoEnglishBtn = parentActivity.findViewById(R.id.UnitsLengthNoEnglish);
		lengthEnglishBtn.setSelected( BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishLengthMeasure() );
		lengthNoEnglishBtn.setSelected( !BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishLengthMeasure() );

		Button weightEnglishBtn = parentActivity.findViewById(R.id.UnitsWeightEnglish);
		Button weightNoEnglishBtn = parentActivity.findViewById(R.id.UnitsWeightNoEnglish);
		weightEnglishBtn.setSelected( BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishWeightMeasure() );
		weightNoEnglishBtn.setSelected( !BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishWeightMeasure() );

		Button temperatureEnglishBtn = parentActivity.findViewById(R.id.UnitsTemperatureEnglish);
		Button temperatureNoEnglishBtn = parentActivity.findViewById(R.id.UnitsTemperatureNoEnglish);
		temperatureEnglishBtn.setSelected( BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishTemperatureMeasure() );
		temperatureNoEnglishBtn.setSelected( !BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishTemperatureMeasure() );
	}
}
