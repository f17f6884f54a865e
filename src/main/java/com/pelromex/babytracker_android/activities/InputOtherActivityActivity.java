/*
 * Input screen for a timed activity entry, with a free-text duration in minutes and a type chosen
 * through the host. The inherited field activity holds the OtherActivity being edited, while local
 * variables named activity hold the hosting screen. Duration text is turned into whole minutes at
 * three points with the same locale-tolerant parsing: onPause writes it into the current record,
 * prepareActivity validates it before saving, and beforeReload writes it into savedActivity. The
 * unit label beside the field switches between singular and plural minute abbreviations as focus
 * and value change, and showActivityInfo fills the field, label and type button from the record.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.OtherActivity;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputOtherActivityActivity extends InputBaseActivity
{
	static final XLogger log = XLoggerFactory.getXLogger(InputOtherActivityActivity.class);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		//prepare views
		final EditText editTextDuration = (EditText)view.findViewById(R.id.OtherActivityDuration);
		final TextView textViewUnit = (TextView)view.findViewById(R.id.OtherActivityDurationUnit);
		
		// On Done the keyboard is hidden and focus moves to the save button. Returning false
		// leaves the action unconsumed, so default handling still runs.
		editTextDuration.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					InputOtherActivityActivity.this.hideSoftKeyboard();
						
						Activity activity = getActivity();
						if(activity == null) return false;
						
						ImageButton imageButton = (ImageButton)activity.findViewById(R.id.InputBSave);
						imageButton.requestFocus();
				}
				return false;
			}
		});
		
		editTextDuration.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				log.entry("editTextAmount onFocusChange");
				
				if(v != editTextDuration) return;
				
				String text = editTextDuration.getText().toString();
				// The label is blank only when the field is unfocused and empty; a focused empty
				// field shows the singular form. Text that parseInt rejects, such as "1.5" or
				// "abc", leaves minutes at 0. So "5" shows minutes_abbr, while "1", "1.5" and
				// "abc" show minute_abbr.
				if(hasFocus || (text != null && text.length() != 0))
				{
					int minutes = 0;
					try
					{
						if(text.length() != 0) minutes = Integer.parseInt(text);
					}
					catch(Exception ex){}
					if(minutes > 1)
					{
						textViewUnit.setText(R.string.minutes_abbr);
					}
					else
					{
						textViewUnit.setText(R.string.minute_abbr);
					}
				}
				else
				{
					textViewUnit.setText("");
				}
			}
		});
		
		// Tapping the unit label acts like tapping the field: it focuses the field and asks for
		// the soft keyboard, skipped when no host is attached.
		textViewUnit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				editTextDuration.requestFocus();
				
				Activity activity = getActivity();
				if(activity == null) return;
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editTextDuration, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		
		Button bt = (Button)view.findViewById(R.id.OtherActivityBType);
		bt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InputOtherActivityActivity.this.onType();
			}
		});
		
		return view;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		log.entry("onPause");
		
		// Runs after the base pause and copies the field's text into the current record as whole
		// minutes; empty or unreadable text is stored as 0.
		Activity activity = getActivity();
		if(activity == null) return;
		OtherActivity otherActivity = (OtherActivity)this.activity;
		EditText editTextDuration = (EditText)activity.findViewById(R.id.OtherActivityDuration);
		// A DecimalFormat built with no arguments follows the default locale, whose decimal
		// separator drives the normalisation below.
		DecimalFormat df = new DecimalFormat();
		String durationString = editTextDuration.getText().toString();
		float duration = 0.0f;
		if(durationString != null && durationString.length() > 0)
		{
			DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
			char decimalSeperator = symbols.getDecimalSeparator();
			// On a comma-decimal locale a typed dot is turned into a comma, so "1.5" parses as 1.5
			// and not as 15 with a grouping dot. Likewise on a dot-decimal locale "1,5" parses as
			// 1.5, while grouped text such as "1,234" is left as it is.
			if(decimalSeperator == ',' && durationString.indexOf('.') >= 0)
			{
				durationString = durationString.replace('.', ',');
			}
			else if(decimalSeperator == '.' && durationString.indexOf(',') >= 0 && durationString.indexOf('.') < 0 && !durationString.matches("[1-9]\\d{0,2}(,\\d{3})+"))
			{
				durationString = durationString.replace(',', '.');
			}
			// DecimalFormat.parse reads a leading number and ignores trailing text, so "12 min"
			// gives 12; it throws only when no number starts the string.
			try
			{
				duration = df.parse(durationString).floatValue();
			}
			catch(Exception e1)
			{
				// On failure the separators are swapped from the locale's arrangement and the text
				// is parsed again with a fresh DecimalFormat using the swapped symbols.
				if(decimalSeperator == ',')
				{
					symbols.setDecimalSeparator('.');
					symbols.setGroupingSeparator(',');
				}
				else
				{
					symbols.setDecimalSeparator(',');
					symbols.setGroupingSeparator('.');
				}
				df = new DecimalFormat();
				df.setDecimalFormatSymbols(symbols);
				try
				{
					duration = df.parse(durationString).floatValue();
				}
				catch(Exception e2)
				{
					// When the retry also fails, the message and full stack trace are logged and
					// duration stays 0.
					StringWriter sw = new StringWriter();
				    PrintWriter pw = new PrintWriter(sw);
				    e2.printStackTrace(pw);
				    String stackStringWriter = sw.toString();
					String message = e2.getMessage() + "\r\n" + stackStringWriter;
					log.error(message);
				}
			}
		}
		// The cast truncates toward zero: "1.5" becomes 1 and "90.9" becomes 90. A negative entry
		// such as "-5" is stored as -5 here.
		otherActivity.setDuration((int)duration);
	}
	
	private void onType()
	{
		log.entry("onType");
		
		// Same hand-off as the type button: the host must implement MainActions, and the record is
		// passed, not the host.
		FragmentActivity activity = getActivity();
		if(activity == null) return;
		((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputOtherActivityType, this.activity);
	}
	
	@Override
	protected boolean isInputtingText()
	{
		// Text input is reported when the base already reports it or when the duration field has
		// focus; with no host the answer is false.
		boolean ret = super.isInputtingText();
		if(ret) return ret;
		
		Activity activity = getActivity();
		if(activity == null) return false;
		EditText editTextAmount = (EditText)activity.findViewById(R.id.OtherActivityDuration);
		return editTextAmount.hasFocus();
	}
	
	@Override
	protected void showActivityInfo()
	{
		log.entry("showActivityInfo");
		
		super.showActivityInfo();
		showDuration();
		showType();
	}
	
	private void showDuration()
	{
		Activity activity = getActivity();
		if(activity == null) return;
		
		OtherActivity otherActivity = (OtherActivity)this.activity;
		
		EditText editTextAmount = (EditText)activity.findViewById(R.id.OtherActivityDuration);
		TextView textViewUnit = (TextView)activity.findViewById(R.id.OtherActivityDurationUnit);
		// Durations above 1 get the plural abbreviation and exactly 1 the singular. Zero or less
		// clears both field and label, so a stored 0 shows as an empty field.
		if(otherActivity.getDuration() > 0)
		{
			if(otherActivity.getDuration() > 1)
			{
				editTextAmount.setText(Integer.toString(otherActivity.getDuration()));
				textViewUnit.setText(R.string.minutes_abbr);
			}
			else
			{
				editTextAmount.setText(Integer.toString(otherActivity.getDuration()));
				textViewUnit.setText(R.string.minute_abbr);
			}
		}
		else
		{
			editTextAmount.setText("");
			textViewUnit.setText("");
		}
	}
	
	private void showType()
	{
		Activity activity = getActivity();
		if(activity == null) return;
		
		OtherActivity otherActivity = (OtherActivity)this.activity;
		
		Button bt = (Button)activity.findViewById(R.id.OtherActivityBType);
		// A record with no description shows a blank type button instead of calling getName on
		// null.
		if(otherActivity.getDesc() == null)
		{
			bt.setText("");
		}
		else
		{
			bt.setText(otherActivity.getDesc().getName(getActivity()));
		}
	}
	
	@Override
	protected boolean prepareActivity()
	{
		log.entry("prepareActivity");
		
		// Base checks run first; when they fail, nothing below runs and the duration is left
		// untouched.
		boolean ret = super.prepareActivity();
		
		if(ret)
		{
			Activity activity = getActivity();
			if(activity == null) return false;
			
			OtherActivity otherActivity = (OtherActivity)this.activity;
			
			// A missing type shows an error dialog whose OK button only dismisses it, and false is
			// returned before the duration is read.
			if(otherActivity.getDesc() == null)
			{
				new AlertDialog.Builder(activity).setCancelable(true).setMessage(getString(R.string.please_select_an_activity)).setTitle(R.string.Error).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				}).show();
				return false;
			}
			
			EditText editTextDuration = (EditText)activity.findViewById(R.id.OtherActivityDuration);
			DecimalFormat df = new DecimalFormat();
			String durationString = editTextDuration.getText().toString();
			float duration = 0.0f;
			// Parsing matches onPause, except that text neither separator arrangement can read
			// sets ret to false. Empty text is accepted and stored as 0.
			if(durationString != null && durationString.length() > 0)
			{
				DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
				char decimalSeperator = symbols.getDecimalSeparator();
				if(decimalSeperator == ',' && durationString.indexOf('.') >= 0)
				{
					durationString = durationString.replace('.', ',');
				}
				else if(decimalSeperator == '.' && durationString.indexOf(',') >= 0 && durationString.indexOf('.') < 0 && !durationString.matches("[1-9]\\d{0,2}(,\\d{3})+"))
				{
					durationString = durationString.replace(',', '.');
				}
				try
				{
					duration = df.parse(durationString).floatValue();
				}
				catch(Exception e1)
				{
					if(decimalSeperator == ',')
					{
						symbols.setDecimalSeparator('.');
						symbols.setGroupingSeparator(',');
					}
					else
					{
						symbols.setDecimalSeparator(',');
						symbols.setGroupingSeparator('.');
					}
					df = new DecimalFormat();
					df.setDecimalFormatSymbols(symbols);
					try
					{
						duration = df.parse(durationString).floatValue();
					}
					catch(Exception e2)
				    {
						StringWriter sw = new StringWriter();
					    PrintWriter pw = new PrintWriter(sw);
					    e2.printStackTrace(pw);
					    String stackStringWriter = sw.toString();
						String message = e2.getMessage() + "\r\n" + stackStringWriter;
						log.error(message);
						ret = false;
				    }
				}
			}
			// Written even when ret has just become false, in which case duration is 0.
			otherActivity.setDuration((int)duration);
		}
		
		return ret;
	}
	
	@Override
	protected void saveActivityDB()
	{
		log.entry("saveActivityDB");
		
		// Saved asynchronously; the result is forwarded to onSaveDBCallBack, and the third
		// argument is passed as null.
		dbService.saveOtherActivityAsync((OtherActivity)activity, new DatabaseCallback()
		{
			@Override
			public void DatabaseDone(DatabaseResult result)
			{
				InputOtherActivityActivity.this.onSaveDBCallBack(result);
			}
		}, null);
	}
	
	
	@Override
	public void beforeReload()
	{
		log.entry("beforeReload");
		
		// Works on savedActivity rather than the current record, after the base step; nothing
		// happens when there is no host or no saved record.
		super.beforeReload();
		
		Activity activity = getActivity();
		if(activity == null) return;
		
		OtherActivity otherActivity = (OtherActivity)savedActivity;
		if(otherActivity == null) return;
		
		EditText editTextDuration = (EditText)activity.findViewById(R.id.OtherActivityDuration);
		DecimalFormat df = new DecimalFormat();
		String durationString = editTextDuration.getText().toString();
		float duration = 0.0f;
		if(durationString != null && durationString.length() > 0)
		{
			DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
			char decimalSeperator = symbols.getDecimalSeparator();
			if(decimalSeperator == ',' && durationString.indexOf('.') >= 0)
			{
				durationString = durationString.replace('.', ',');
			}
			else if(decimalSeperator == '.' && durationString.indexOf(',') >= 0 && durationString.indexOf('.') < 0 && !durationString.matches("[1-9]\\d{0,2}(,\\d{3})+"))
			{
				durationString = durationString.replace(',', '.');
			}
			try
			{
				duration = df.parse(durationString).floatValue();
			}
			catch(Exception e1)
			{
				if(decimalSeperator == ',')
				{
					symbols.setDecimalSeparator('.');
					symbols.setGroupingSeparator(',');
				}
				else
				{
					symbols.setDecimalSeparator(',');
					symbols.setGroupingSeparator('.');
				}
				df = new DecimalFormat();
				df.setDecimalFormatSymbols(symbols);
				try
				{
					duration = df.parse(durationString).floatValue();
				}
				catch(Exception e2)
				{
					StringWriter sw = new StringWriter();
				    PrintWriter pw = new PrintWriter(sw);
				    e2.printStackTrace(pw);
				    String stackStringWriter = sw.toString();
					String message = e2.getMessage() + "\r\n" + stackStringWriter;
					log.error(message);
				}
			}
		}
		// Unlike onPause and prepareActivity, a negative result is clamped to 0 here, so "-5"
		// stores 0, while "1.9" still truncates to 1.
		otherActivity.setDuration(duration >= 0 ? (int)duration : 0);
	}
	
	
	@Override
	protected int getLayoutID()
	{
		return R.layout.input_other_activities;
	}
}
