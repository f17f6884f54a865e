/*
 * Shows the settings preferences page as a RecyclerView list filled by
 * SettingsPreferencesAdapter4, and turns taps on its rows into actions on the hosting activity.
 * The adapter reports each tapped row through its callback as a SettingsPreferencesItemType, and
 * onClick maps only some of those types to a MainActions request; every other type is ignored
 * here. The host activity is cast to MainActions wherever it is used, so it must implement that
 * interface. onResume redraws the list, records a screen-view analytics event and tells the host
 * the page has loaded, while the OK button asks the host to go back.
 */
package com.pelromex.babytracker_android.activities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.btai.BTAIOngoingNotification;
import com.pelromex.babytracker_android.component.SettingsPreferencesAdapter4;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SettingsPreferences4 extends Fragment {
	
	static final XLogger log = XLoggerFactory.getXLogger(SettingsPreferences4.class);
	
	/**
	 * Created in onCreateView, so it is still null if onResume runs without a view having been
	 * built, which is why onResume checks it.
	 */
	private SettingsPreferencesAdapter4 adapter;
	private FirebaseAnalytics firebaseAnalytics;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		log.entry("onCreateView");
		
		View view = inflater.inflate(R.layout.settings_preferences4, container, false);
		
		// The analytics instance is kept for onResume, which the fragment lifecycle runs after
		// onCreateView.
		firebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());

		RecyclerView mView = view.findViewById(R.id.settings_list);
		adapter = new SettingsPreferencesAdapter4();
		
		// Bridges the adapter to this fragment: every row tap arrives here and is passed to
		// onClick with the row's type.
		adapter.callback = new SettingsPreferencesAdapter4.ItemCallback() {
			@Override
			public void clickOnItem(SettingsPreferencesItemType type) {
				onClick(type);
			}
		};

		mView.setAdapter(adapter);
		mView.setLayoutManager(new LinearLayoutManager(view.getContext()));
		
		Button btnOK = view.findViewById(R.id.input_ok);
		// OK does not save anything itself; it only asks the host to leave the page, and does
		// nothing if the fragment is no longer attached to an activity.
		btnOK.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				FragmentActivity a = getActivity();
				if (a == null) return;
				((MainActions)a).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
			}});
		
		return view;
	}

	@Override
	public void onResume(){
		super.onResume();
		log.entry("onResume");
		
		// Rebinds every row so that any setting changed while the fragment was paused shows its
		// current value.
		if(adapter!=null) adapter.notifyDataSetChanged();
		
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Settings Preferences");
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
		// Logs a standard SCREEN_VIEW event with a fixed screen name and this class's simple name
		// as the screen class.
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
		
		Activity a = getActivity();
		if (a != null){
			((MainActions)a).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
		}
	}


	/**
	 * Routes a tapped row to the host by mapping its type to a MainActions type with a null
	 * argument; header types and types without a mapped action fall through to break, and nothing
	 * happens when the fragment is detached.
	 */
	private void onClick(SettingsPreferencesItemType itemType) {
		log.entry("onClick");

		Activity a = getActivity();
		if (a != null){
			MainActions mainActions = (MainActions)a;
			switch (itemType) {
				case UIHead:
					break;
				case FontsColors:
					mainActions.onMainActions(MainActions.MainActionsType.MainActionsTypeSettingsColor,null);
					break;
				case NightMode:
					mainActions.onMainActions(MainActions.MainActionsType.MainActionsTypeNightMode, null);
					break;
				case HideShowButtons:
					mainActions.onMainActions(MainActions.MainActionsType.MainActionsTypeShowHideButtons,null);
					break;
				case ShowAI:
					break;
				case WhatsNextNotification:
					// The permission is requested only if all three checks pass: the notification
					// feature is enabled, the device runs API 33 (TIRAMISU) or later where
					// POST_NOTIFICATIONS is a runtime permission, and it is not yet granted. For
					// example, on API 32 the second check breaks out and nothing is asked.
					if (BTAIOngoingNotification.isEnabled(a.getApplicationContext())==false) break;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) break;
					if (a.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) break;
					// The user's answer comes back to the activity's onRequestPermissionsResult
					// under this request code, not to this fragment.
					a.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 4813);
					break;
				case SwitchTimeFormatHead:
					break;
				case SwitchTimeFormat:
					break;
				case DefaultTimerHead:
					break;
				case DefaultTimer:
					mainActions.onMainActions(MainActions.MainActionsType.MainActionsTypeSettingsDefaultTimer, null);
					break;
				case UnitHead:
					break;
				case Unit:
					mainActions.onMainActions(MainActions.MainActionsType.MainActionsTypeUnits, null);
					break;
				case ReviewOrderHead:
					break;
				case ReviewOrder:
					break;
				case PatternTopHead:
					break;
				case PatternTop:
					break;
				case FlipPatternHead:
					break;
				case FlipPattern:
					break;
				case AgeGrowthHead:
					break;
				case AgeGrowth:
					break;
				case WeekAgeHead:
					break;
				case WeekAge:
					break;
				case SplitSleepHead:
					break;
				case SplitSleep:
					break;
				case NapTimeHead:
					break;
				case NapTime:
					mainActions.onMainActions(MainActions.MainActionsType.MainActionsTypeSettingsNapTime, null);
					break;
				case NursingStartHead:
					break;
				case NursingStart:
					break;
				case ShowLastSupplementHead:
					break;
				case ShowLastSupplement:
					break;
				case BlackWhiteReportHead:
					break;
				case BlackWhiteReport:
					break;
				case PhotoSizeHead:
					break;
				case PhotoSize:
					mainActions.onMainActions(MainActions.MainActionsType.MainActionsTypeSettingsPhotoSize, null);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Identifies each row the adapter can report; onClick switches over these values to decide
	 * which host action, if any, to run.
	 */
	public enum SettingsPreferencesItemType {
		UIHead,
		FontsColors,
		NightMode,
		HideShowButtons,
		ShowAI,
		WhatsNextNotification,
		SwitchTimeFormatHead,
		SwitchTimeFormat,
		DefaultTimerHead,
		DefaultTimer,
		UnitHead,
		Unit,
		ReviewOrderHead,
		ReviewOrder,
		PatternTopHead,
		PatternTop,
		FlipPatternHead,
		FlipPattern,
		AgeGrowthHead,
		AgeGrowth,
		WeekAgeHead,
		WeekAge,
		SplitSleepHead,
		SplitSleep,
		NapTimeHead,
		NapTime,
		NursingStartHead,
		NursingStart,
		ShowLastSupplementHead,
		ShowLastSupplement,
		BlackWhiteReportHead,
		BlackWhiteReport,
		PhotoSizeHead,
		PhotoSize
	}

}
