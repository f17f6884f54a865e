/*
 * Runs the temperature input screen on top of InputBaseActivity4. It shows one value field with a
 * Celsius or Fahrenheit label taken from the configuration. It turns the entered number into a
 * TemperatureMeasure on the Temperature held in the inherited activity field and saves it through
 * the database service. For a new record it also shows an alarm button that opens the alarm editor
 * with a temperature alarm set two hours ahead.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.Alarm4;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.Temperature;
import com.pelromex.babytracker_android.data_objects.TemperatureMeasure;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputTemperatureActivity4 extends InputBaseActivity4 {
	static final XLogger log = XLoggerFactory.getXLogger(InputTemperatureActivity4.class);

	private EditText textValue;
	private TextView textUnit;
	private View alarmBG;
	private Button buttonAlarm;
	
	protected String screenName() {
		return "Temperature Input";
	}		

	@Override
	protected int getLayoutID() {
		return R.layout.input_temperature4;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		log.entry("onCreateView");
		final View view=super.onCreateView(inflater, container, savedInstanceState);

		final InputTemperatureActivity4 me=this;
		textUnit=view.findViewById(R.id.temperature_value_unit);
		// The label is chosen once, when the view is created, from the English-measure setting.
		boolean isUsingFahrenheit= SingletoneHolder.getInstance(view.getContext()).getConfiguration().isUsesEnglishTemperatureMeasure();
		if (isUsingFahrenheit) {
			textUnit.setText(getString(R.string.degree_fahrenheit));
		}else{
			textUnit.setText(getString(R.string.degree_celsius));
		}
		// Tapping the unit label focuses the value field and asks for the soft keyboard.
		textUnit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FragmentActivity activity = getActivity();
				if(activity==null)
					return;
				textValue.requestFocus();
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(textValue,InputMethodManager.SHOW_IMPLICIT);
			}
		});

		textValue=view.findViewById(R.id.temperature_value);
		textValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				if(i== EditorInfo.IME_ACTION_DONE){
					me.hideSoftKeyboard();
					textValue.clearFocus();
					buttonSave.requestFocus();
				}
				return false;
			}
		});
		textValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// When the field loses focus while empty, a single space is put back and focus is
				// requested again. prepareActivity trims the text, so the space is never read as a
				// value.
				if(view==textValue && hasFocus==false){
					if(textValue.getText().toString().length()==0){
						// keep a single space instead of an empty field
						textValue.setText(" ");
						textValue.requestFocus();
					}
				}
			}
		});

		alarmBG=view.findViewById(R.id.input_alarm_bg);
		buttonAlarm=view.findViewById(R.id.input_alarm);
		buttonAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onAlarm();
			}
		});
		return view;
	}

	protected void showActivityInfo() {
		log.entry("showActivityInfo");
		super.showActivityInfo();
		
		Activity activity=getActivity();
		if(activity==null)
			return;
		Temperature temperature=(Temperature)this.activity;
		
		// A missing or non-positive temperature is shown as the single-space placeholder.
		if(temperature.getTemperature()==null||temperature.getTemperature().getValue()<=0){
			// keep a single space instead of an empty field
			textValue.setText(" ");
		}else{
			// Formatted according to the settings but without a unit, since the separate label
			// already shows it.
			textValue.setText(temperature.getTemperature().getValueStringOnSettingNoUnit(activity.getApplicationContext()));
		}
		// The alarm row is only shown and enabled while the record is new.
		if (temperature.isNew()) {
			alarmBG.setVisibility(View.VISIBLE);
			buttonAlarm.setEnabled(true);
		}else{
			alarmBG.setVisibility(View.GONE);
			buttonAlarm.setEnabled(false);
		}
	}
	
	@Override
	protected boolean prepareActivity(boolean showAlert){
		boolean needAlert=super.prepareActivity(showAlert);
		
		// In alert mode, a failed base check ends the method. In silent mode, the value is still
		// stored.
		if(showAlert && needAlert==false)
			return false;
		Activity activity=getActivity();
		if(activity==null)
			return false;

		float value=0;
		String valueString=textValue.getText().toString().trim();
		value= Utility.getFloatFromText(valueString);
		// In alert mode, non-positive input shows an alert and stops. In silent mode, 0 is stored
		// and the method returns false.
		if(value<=0){
			if(showAlert){
				Utility.showErrorAlert(activity, R.string.please_input_a_valid_value);
				return false;
			}else{
				needAlert=false;
				value=0;
			}
		}
		// A new measure is built on each call, even for 0, in the unit system set in the
		// configuration.
		TemperatureMeasure temperature=new TemperatureMeasure(SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().isUsesEnglishTemperatureMeasure());
		temperature.setValue(value);
		temperature.setEnglishMeasure(SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().isUsesEnglishTemperatureMeasure());
		((Temperature)this.activity).setTemperature(temperature);

		return needAlert;
	}

	protected void saveActivityDB() {
		log.entry("saveActivityDB");
		if(dbService==null)
			return;

		// The asynchronous result goes to the base class through onSaveDBCallBack.
		dbService.saveTemperatureAsync((Temperature)activity, new DatabaseCallback() {
					@Override
					public void DatabaseDone(DatabaseResult result) {
						onSaveDBCallBack(result);
					}
				},
				null);
	}
	
	public void beforeReload() {
		super.beforeReload();
		Activity activity=getActivity();
		if(activity!=null){
			// Works on savedActivity, not the live activity. Only a positive value in the field
			// replaces its temperature, so empty or invalid input keeps the stored one.
			Temperature temperature=(Temperature)savedActivity;
			if(temperature!=null){
				// update views to activity
				float value=Utility.getFloatFromText(textValue.getText().toString());
				if(value>0){
					TemperatureMeasure temperatureMeasure=new TemperatureMeasure(SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().isUsesEnglishTemperatureMeasure());
					temperatureMeasure.setValue(value);
					temperatureMeasure.setEnglishMeasure(SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().isUsesEnglishTemperatureMeasure());
					temperature.setTemperature(temperatureMeasure);
				}
			}
		}
	}

	private void onAlarm() {
		log.entry("onAlarm");
		FragmentActivity activity=getActivity();
		if(activity==null)
			return;
		Temperature current=(Temperature)this.activity;
		// Returns without effect when there is no current record or no baby on it.
		if(current==null)
			return;

		Baby baby=current.getBaby();
		if(baby==null)
			return;

		Alarm4 newAlarm = new Alarm4();
		newAlarm.babyID=baby.getObjectID();
		newAlarm.babyName=baby.getName();
		// 2*60*60*1000 is 7,200,000 ms, two hours after now. An interval of 0 is stored with it.
		newAlarm.alarmTime=new Date(new Date().getTime()+ 2*60*60*1000); // 2 hours
		newAlarm.interval=0;
		newAlarm.alarmType= Alarm4.AlarmType4.AlarmTypeTemperature;
		newAlarm.setDisabled(false);
		newAlarm.isNew=true;

		MainActions mainAction;
		mainAction=(MainActions)activity;
		// The host activity must implement MainActions. The unsaved alarm is passed to the alarm
		// editor.
		mainAction.onMainActions(MainActions.MainActionsType.MainActionsTypeAlarmOtherEdit, newAlarm);
	}
}
