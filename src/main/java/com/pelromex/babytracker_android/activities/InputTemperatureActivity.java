/*
 * Edits a Temperature record through a single numeric text field whose unit label follows the
 * app's configured measure, Fahrenheit or Celsius. showActivityInfo fills the field from the
 * record, or with "0" when the record has no value. prepareActivity parses the text leniently
 * across comma and dot decimal separators, rejects values that are not above zero with an alert,
 * and stores a new TemperatureMeasure for the parent's save, which goes through saveActivityDB.
 * beforeReload runs the same parsing and copies the typed value into savedActivity, clamping
 * negatives to zero instead of alerting. Listeners on the field hide the keyboard on Done and put
 * "0" back into an empty field when it loses focus.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Temperature;
import com.pelromex.babytracker_android.data_objects.TemperatureMeasure;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputTemperatureActivity extends InputBaseActivity {
	
	final static XLogger log = XLoggerFactory.getXLogger(InputTemperatureActivity.class);
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View ret = super.onCreateView(inflater, container, savedInstanceState);
		
		TextView TVUnit = (TextView)ret.findViewById(R.id.TemperatureUnit);
		// Tapping the unit label focuses the value field and asks the input method to show the
		// keyboard.
		TVUnit.setOnClickListener(new View.OnClickListener() {//show input method for the value field
			public void onClick(View v) {
				EditText editTextAmount = (EditText) ret.findViewById(R.id.TemperatureValue);
				editTextAmount.requestFocus();
				Activity activity = getActivity();
				if( activity == null ) {
					return;
				}
				InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(editTextAmount,  InputMethodManager.SHOW_IMPLICIT);				
			}
		});
        
        //notify hide keyboard for amount edit context
        final EditText editTextAmount = (EditText)ret.findViewById(R.id.TemperatureValue);
        editTextAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				 // On Done the keyboard is hidden and focus moves to the save button, so the field
				 // loses focus and the focus listener below runs. Returning false lets the default
				 // action handling continue.
				 if (actionId == EditorInfo.IME_ACTION_DONE) {
					 hideSoftKeyboard();
					 Activity activity = getActivity();
					 if( activity == null ) {
						 return false;
					 }
					 
					 ImageButton btnSave = (ImageButton)activity.findViewById(R.id.InputBSave);
					 btnSave.requestFocus();
				 }
					return false;
			}
        });
        
        //set value 0 on empty when focus out
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				log.entry("editTextAmount onFocusChange");
				// Only empty text is replaced with "0". Text that is not a number is left for
				// prepareActivity to reject.
				if( v == editTextAmount && hasFocus==false && editTextAmount.getText().toString().length() == 0 ) {
					editTextAmount.setText("0");
				}
			}};
		editTextAmount.setOnFocusChangeListener(focusListener);

		return ret;
	}
	
	@Override
	protected boolean isInputtingText() {
		boolean result = super.isInputtingText();
		if( result ) return true;
		
		Activity activity = this.getActivity();
		if( activity == null ) {
			return false;
		}
		
		EditText editTextAmount = (EditText) activity.findViewById(R.id.TemperatureValue);
		// The screen counts as text input while the value field has focus, in addition to whatever
		// the parent reports.
		return editTextAmount.hasFocus();
	}

	@Override
	protected void showActivityInfo() {
		log.entry("showActivityInfo");
		
		super.showActivityInfo();
		
		Activity activity = this.getActivity();
		if( activity == null ) {
			return;
		}

		TextView TVUnit = (TextView)activity.findViewById(R.id.TemperatureUnit);
		
		if(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishTemperatureMeasure()) {
			TVUnit.setText(this.getString(R.string.degree_fahrenheit));
		}
		else {
			TVUnit.setText(this.getString(R.string.degree_celsius));
		}
		
		EditText editTextTemperature = (EditText) activity.findViewById(R.id.TemperatureValue);
		Temperature temperature = (Temperature)this.activity;
		// A missing value shows "0", which prepareActivity rejects until a positive value is
		// entered.
		if( temperature.getTemperature() != null ) {
			editTextTemperature.setText( temperature.getTemperature().getValueStringOnSettingNoUnit(getActivity()) );
		}
		else {
			editTextTemperature.setText("0");
		}
	}
	
	@Override
	protected boolean prepareActivity() {
		log.entry("prepareActivity");

		boolean result = super.prepareActivity();
		if(!result) {
			return false;
		}
		
		//Temperature Value
		Activity activity = this.getActivity();
		if( activity == null ) {
			return false;
		}

		EditText editTextAmount = (EditText) activity.findViewById(R.id.TemperatureValue);
		// Uses the default locale's symbols, so the expected decimal separator depends on the
		// device settings.
		DecimalFormat format = new DecimalFormat();
		String amountText = editTextAmount.getText().toString();
		Float temperature = 0f;
		if( amountText != null && amountText.length()>0 ) {
			
			DecimalFormatSymbols dsym = format.getDecimalFormatSymbols();
			char decimalSeperator = dsym.getDecimalSeparator();
			
			//try fix comma
			if(decimalSeperator == ',' && amountText.indexOf('.') >= 0 ) {
				// In a comma locale a dot is read as the decimal mark, so "36.6" becomes "36,6".
				amountText = amountText.replace('.', ',');
			}
			else if(decimalSeperator == '.' && amountText.indexOf(',') >= 0 && amountText.indexOf('.') < 0 && !amountText.matches("[1-9]\\d{0,2}(,\\d{3})+") ) {
				amountText = amountText.replace(',', '.');
			}
			try {
				// DecimalFormat.parse reads the longest numeric prefix and throws only when the
				// text does not start with a number.
				temperature = format.parse( amountText ).floatValue();
			}
			catch (Exception e) {
				//try fix comma and dot and try again
				if(decimalSeperator == ',') {
					// getDecimalFormatSymbols returns a copy, so swapping the separators here
					// leaves format unchanged. The swapped copy is installed in a fresh
					// DecimalFormat for a second attempt.
					dsym.setDecimalSeparator('.');
					dsym.setGroupingSeparator(',');
				}
				else {
					dsym.setDecimalSeparator(',');
					dsym.setGroupingSeparator('.');
				}
				DecimalFormat fixDotCommaFormat = new DecimalFormat();
				fixDotCommaFormat.setDecimalFormatSymbols(dsym);
				
				try {
					temperature = fixDotCommaFormat.parse( amountText ).floatValue();
				}
				catch (Exception ex) {
					//format invalid ignoring
					final Writer result2 = new StringWriter();
					final PrintWriter printWriter = new PrintWriter(result2);
					ex.printStackTrace(printWriter);
					String s = result2.toString();
					String message = ex.getMessage() + "\r\n" + s;
					log.error(message);		
					// Text that neither format can parse becomes 0, which the check below turns
					// into the error alert.
					temperature = 0f;
				}
			}
		}
		
		// Zero and negative values are rejected. The OK button only closes the alert, and
		// returning false stops the save.
		if( temperature <= 0 ) {
			 AlertDialog.Builder alert = new AlertDialog.Builder(activity);
	    	 alert.setCancelable(true)
	    	 	.setMessage(this.getString(R.string.please_input_a_valid_value))
	    	 	.setTitle(R.string.Error)
	    	 	.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
	         
	        		public void onClick(DialogInterface dialog, int whichButton) {
	        		}
	    	 	});
	    	 alert.show();
	    	 
	    	 return false;		
		}
		
		// The value is stored in the configured unit without conversion. The measure flag is given
		// to the constructor and then set again through setEnglishMeasure.
		TemperatureMeasure temperatureMeasure = new TemperatureMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishTemperatureMeasure());
		
		temperatureMeasure.setValue(temperature);
		temperatureMeasure.setEnglishMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishTemperatureMeasure());
		((Temperature)this.activity).setTemperature(temperatureMeasure);
		
		return true;
	}
	
	@Override
	protected void saveActivityDB() {
		log.entry("saveActivityDB");
		dbService.saveTemperatureAsync( (Temperature) activity, new DatabaseCallback() {
			@Override
			public void DatabaseDone(DatabaseResult result) {
				onSaveDBCallBack(result);
			}} , null);
	}

	@Override
	public void beforeReload() {
		log.entry("beforeReload");
		
		super.beforeReload();
		
		Activity activity = this.getActivity();
		if( activity == null ) {
			return;
		}
		
		EditText editTextAmount = (EditText) activity.findViewById(R.id.TemperatureValue);
		// Parses the text the same way as prepareActivity.
		DecimalFormat format = new DecimalFormat();
		String temperatureText = editTextAmount.getText().toString();
		Float temperatureFloatValue = 0f;
		if( temperatureText != null && temperatureText.length()>0 ) {
			
			DecimalFormatSymbols dsym = format.getDecimalFormatSymbols();
			char decimalSeperator = dsym.getDecimalSeparator();
			
			//try fix comma
			if(decimalSeperator == ',' && temperatureText.indexOf('.') >= 0 ) {
				temperatureText = temperatureText.replace('.', ',');
			}
			else if(decimalSeperator == '.' && temperatureText.indexOf(',') >= 0 && temperatureText.indexOf('.') < 0 && !temperatureText.matches("[1-9]\\d{0,2}(,\\d{3})+") ) {
				temperatureText = temperatureText.replace(',', '.');
			}
			try {
				temperatureFloatValue = format.parse( temperatureText ).floatValue();
			}
			catch (Exception e) {
				//try fix comma and dot and try again
				if(decimalSeperator == ',') {
					dsym.setDecimalSeparator('.');
					dsym.setGroupingSeparator(',');
				}
				else {
					dsym.setDecimalSeparator(',');
					dsym.setGroupingSeparator('.');
				}
				DecimalFormat fixDotCommaFormat = new DecimalFormat();
				fixDotCommaFormat.setDecimalFormatSymbols(dsym);
				
				try {
					temperatureFloatValue = fixDotCommaFormat.parse( temperatureText ).floatValue();
				}
				catch (Exception ex) {
					//format invalid ignoring
					final Writer result = new StringWriter();
					final PrintWriter printWriter = new PrintWriter(result);
					ex.printStackTrace(printWriter);
					String s = result.toString();
					String message = ex.getMessage() + "\r\n" + s;
					log.error(message);		
					temperatureFloatValue = 0f;
				}
			}
		}
		
		// Unlike prepareActivity, no alert is shown here: negatives become 0, and 0 is kept.
		if( temperatureFloatValue < 0 ) {
			temperatureFloatValue = 0f;
		}
		
		TemperatureMeasure temperatureMeasure = new TemperatureMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishTemperatureMeasure());
		
		temperatureMeasure.setValue(temperatureFloatValue);
		temperatureMeasure.setEnglishMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishTemperatureMeasure());
		
		// Without a savedActivity the parsed value is discarded.
		Temperature temperature = (Temperature) savedActivity;
		if( temperature == null ) {
			return;
		}
		
		temperature.setTemperature(temperatureMeasure);
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.input_temperatures;
	}
}
