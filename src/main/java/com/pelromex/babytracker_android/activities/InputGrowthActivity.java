/*
 * Edits a growth record (length, weight and head circumference) on the input screen supplied by
 * InputBaseActivity. The inherited activity field holds the record, cast to Growth. When an edit
 * text loses focus, its text is parsed into a LengthMeasure or WeightMeasure, written into the
 * record, and redrawn by the matching show method. That method also looks up a percentile from
 * GrowthCalculator using the baby's age in days, and the length and weight redraws refresh the BMI
 * line. Before saving, prepareActivity re-parses all three fields and rejects an entry with no
 * nonzero value; saveActivityDB then hands the record to the database service asynchronously, and
 * beforeReload copies the same parsed values into the saved record.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Growth;
import com.pelromex.babytracker_android.data_objects.LengthMeasure;
import com.pelromex.babytracker_android.data_objects.WeightMeasure;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.GrowthCalculator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputGrowthActivity extends InputBaseActivity {
	  static final XLogger log = XLoggerFactory.getXLogger(InputGrowthActivity.class);
	

	/**
	 * One calculator serves every percentile lookup for length, weight, head and BMI. It is built
	 * from the application instance when this object is created.
	 */
	private GrowthCalculator calculator=new GrowthCalculator(BabyTrackerApplication.getInstance());

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class inflates the layout. The listeners below find their views in this
		// returned tree, while the show and parse methods look views up through getActivity().
		final View ret=super.onCreateView(inflater, container, savedInstanceState);
		
		TextView tv=(TextView)ret.findViewById(R.id.LengthUnit);

 	   // Tapping a unit label moves focus into its value field and asks for the soft keyboard; the
 	   // same pattern repeats for pounds, ounces and head. If getActivity() returns null, the tap
 	   // does nothing.
 	   tv.setOnClickListener(new OnClickListener () {
			@Override
			public void onClick(View v) {
				final Activity activity=getActivity();
				if (activity==null) return;
				EditText editTextLength = (EditText) ret.findViewById(R.id.LengthValue);
				editTextLength.requestFocus();
			    InputMethodManager mgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			    mgr.showSoftInput(editTextLength, InputMethodManager.SHOW_IMPLICIT);
			}});
       		
     final EditText textLengthValue=(EditText)ret.findViewById(R.id.LengthValue);
     textLengthValue.setOnEditorActionListener (new TextView.OnEditorActionListener() {        
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // On Done the keyboard is hidden and focus jumps to the save button. That focus move
            // makes the length field lose focus, so its focus listener stores the value. Returning
            // false leaves the editor's default handling in place.
            if (actionId==EditorInfo.IME_ACTION_DONE) {
            	final Activity activity=getActivity();
				if (activity==null) return false;
     	        hideSoftKeyboard();
        	    ImageButton save=(ImageButton)activity.findViewById(R.id.InputBSave);
        	    save.requestFocus();
            }
			return false;
		}});     
     
      // The length unit label follows the configuration: inches for English measure, otherwise the
      // cm string resource. The same flag decides how getNewLength tags the parsed value.
      boolean isEnglish=BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishLengthMeasure();
      if (isEnglish) {
   	    tv.setText(R.string.inches);
      } else {
    	  tv.setText(R.string.cm_820eb5b696ea2a657c0db1e258dc7d81);
      }
     
      
      
		
    	/* Store the length once its edit text loses focus.
    	 */
		 
 	    textLengthValue.setOnFocusChangeListener(new OnFocusChangeListener() {
		 @Override
		 public void onFocusChange(View v, boolean hasFocus) {

				 log.entry("editTextAmount onFocusChange");

					
		        // Only the loss of focus counts; gaining focus changes nothing. An unparseable
		        // entry yields null and so clears the stored length. An empty field yields a zero
		        // measure, which showLength treats as absent.
		        if (v == textLengthValue && !hasFocus) {
				  ((Growth)activity).setLength(getNewLength());
				  showLength();
				}
			}});
 	    
 	   tv=(TextView)ret.findViewById(R.id.WeightUnit);
 	   tv.setOnClickListener(new OnClickListener () {
			@Override
			public void onClick(View v) {
				EditText editTextWeight = (EditText) ret.findViewById(R.id.WeightValue);
				editTextWeight.requestFocus();
				final Activity activity=getActivity();
				if (activity==null) return;
				
		   	    InputMethodManager mgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			    mgr.showSoftInput(editTextWeight, InputMethodManager.SHOW_IMPLICIT);
			}});
        final EditText textWeightValue=(EditText)ret.findViewById(R.id.WeightValue);
        textWeightValue.setOnEditorActionListener (new TextView.OnEditorActionListener() {        
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			final Activity activity=getActivity();
			if (activity==null) return false;
            if (actionId==EditorInfo.IME_ACTION_DONE) {
        	    hideSoftKeyboard();
        	    ImageButton save=(ImageButton)activity.findViewById(R.id.InputBSave);
        	    save.requestFocus();
            }
			return false;
		}});     
        
        tv=(TextView)ret.findViewById(R.id.WeightUnit2);
 	   tv.setOnClickListener(new OnClickListener () {
			@Override
			public void onClick(View v) {
				EditText editTextWeight = (EditText) ret.findViewById(R.id.WeightValue2);
				editTextWeight.requestFocus();
				final Activity activity=getActivity();
				if (activity==null) return;
				
		   	    InputMethodManager mgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			    mgr.showSoftInput(editTextWeight, InputMethodManager.SHOW_IMPLICIT);
			}});
        final EditText textWeightValue2=(EditText)ret.findViewById(R.id.WeightValue2);
        textWeightValue2.setOnEditorActionListener (new TextView.OnEditorActionListener() {        
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId==EditorInfo.IME_ACTION_DONE) {
        	    hideSoftKeyboard();
    			final Activity activity=getActivity();
    			if (activity==null) return false;
    			
        	    ImageButton save=(ImageButton)activity.findViewById(R.id.InputBSave);
        	    save.requestFocus();
            }
			return false;
		}});     
     
    	/* Store the weight once one of its edit texts loses focus.
    	 */
        
 	    textWeightValue.setOnFocusChangeListener(new OnFocusChangeListener() {
		 @Override
		 public void onFocusChange(View v, boolean hasFocus) {

				 log.entry("editTextAmount onFocusChange");

					
		        // The pounds and ounces fields feed one weight value. Either one losing focus
		        // re-reads both through getNewWeight and redraws them together.
		        if (v == textWeightValue && !hasFocus) {
				  ((Growth)activity).setWeight(getNewWeight());
				  showWeight();
				}
			}});
 	    textWeightValue2.setOnFocusChangeListener(new OnFocusChangeListener() {
   		 @Override
   		 public void onFocusChange(View v, boolean hasFocus) {

   				 log.entry("editTextAmount onFocusChange");

   					
   		        if (v == textWeightValue2 && !hasFocus) {
   				  ((Growth)activity).setWeight(getNewWeight());
   				  showWeight();
   				}
   			}});
        
      // With English weight the two fields read pounds and ounces. In metric mode the ounces label
      // and field are set to GONE, leaving a single field labelled with the kg string, and
      // getNewWeight ignores the ounces field.
      isEnglish=BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishWeightMeasure();
      if (isEnglish) {
    	  tv=(TextView)ret.findViewById(R.id.WeightUnit);
    	  tv.setText(R.string.lbs_);
 	      tv=(TextView)ret.findViewById(R.id.WeightUnit2);
   	      tv.setText(R.string.oz_);
      } else {
    	  tv=(TextView)ret.findViewById(R.id.WeightUnit2);
    	  tv.setVisibility(View.GONE);
    	  textWeightValue2.setVisibility(View.GONE);
    	  tv=(TextView)ret.findViewById(R.id.WeightUnit);
    	  tv.setText(R.string.kg_ebe86682666f2ab3da0843ed3097e4b3);
      }
      
       tv=(TextView)ret.findViewById(R.id.HeadUnit);
	   tv.setOnClickListener(new OnClickListener () {
			@Override
			public void onClick(View v) {
				EditText editTextWeight = (EditText) ret.findViewById(R.id.HeadValue);
				editTextWeight.requestFocus();
				final Activity activity=getActivity();
				if (activity==null) return;
				
		   	    InputMethodManager mgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			    mgr.showSoftInput(editTextWeight, InputMethodManager.SHOW_IMPLICIT);
			}});
       final EditText textHeadValue=(EditText)ret.findViewById(R.id.HeadValue);
       textHeadValue.setOnEditorActionListener (new TextView.OnEditorActionListener() {        
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			
            if (actionId==EditorInfo.IME_ACTION_DONE) {
	     	    hideSoftKeyboard();
   			    final Activity activity=getActivity();
   			    if (activity==null) return false;
				
        	    ImageButton save=(ImageButton)activity.findViewById(R.id.InputBSave);
        	    save.requestFocus();
            }
			return false;
		}});     
    
       textHeadValue.setOnFocusChangeListener(new OnFocusChangeListener() {
		 @Override
		 public void onFocusChange(View v, boolean hasFocus) {

				 log.entry("editTextAmount onFocusChange");

					
		        if (v == textHeadValue && !hasFocus) {
				  ((Growth)activity).setHead(getNewHead());
				  showHead();
				}
			}});
    	   
        // tv still refers to HeadUnit from above, so this sets the head unit label. Head
        // circumference follows the length unit setting, not a separate one.
        isEnglish=BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishLengthMeasure();
      if (isEnglish) {
    	   tv.setText(R.string.inches);
      } else {
    	  tv.setText(R.string.cm_820eb5b696ea2a657c0db1e258dc7d81);
      	}
    		
      ((ImageButton) ret.findViewById(R.id.LengthIBDelete)).setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			((Growth)activity).setLength(null);
    			showLength();
    		}
    		
    	});
      
      ((ImageButton) ret.findViewById(R.id.WeightIBDelete)).setOnClickListener(new OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			((Growth)activity).setWeight(null);
  			showWeight();
  		}
  		
  	});
      
      ((ImageButton) ret.findViewById(R.id.HeadIBDelete)).setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			((Growth)activity).setHead(null);
    			showHead();
    		}
    		
    	});
       
		return ret;
	}
	
	@Override
	protected boolean isInputtingText() {
		// Text input counts as active when the base class says so or when any of the four value
		// fields has focus.
		boolean ret=super.isInputtingText();
		if (ret==false) {
			final Activity activity=getActivity();
			if (activity==null) return false;
			
			EditText textLengthValue=(EditText) activity.findViewById(R.id.LengthValue);
			EditText textWeightValue1=(EditText) activity.findViewById(R.id.WeightValue);
			EditText textWeightValue2=(EditText) activity.findViewById(R.id.WeightValue2);
			EditText textHeadValue=(EditText) activity.findViewById(R.id.HeadValue);
			
			if (textLengthValue.hasFocus() || textWeightValue1.hasFocus() ||
				textWeightValue2.hasFocus() || textHeadValue.hasFocus())
				ret=true;
		}
		return ret;
	}
	
	
	/**
	 * Redraws all three measurements from the record; BMI is refreshed as part of showLength and
	 * showWeight.
	 */
	protected void showActivityInfo() {
		log.entry("showActivityInfo");
		
		super.showActivityInfo();
		showLength();
		showWeight();
		showHead();
	}
	
	/**
	 * Parses the length field with a default-locale DecimalFormat. An empty field leaves value at
	 * 0 and still returns a measure, so callers must treat zero as no entry. Null comes back only
	 * when getActivity() is null or both parse attempts fail.
	 */
	private LengthMeasure getNewLength() {
		log.entry("getNewLength");
		boolean ok=true;
		float value=0;
		final Activity activity=getActivity();
		if (activity==null) return null;
		
		EditText editText = (EditText) activity.findViewById(R.id.LengthValue);
		DecimalFormat formatter = new DecimalFormat();
		
		String s=editText.getText().toString();
		if (s!=null && s.length()>0) {
 		  // Before parsing, the text is bent toward the locale's decimal separator. With a dot
 		  // locale, "3,5" becomes "3.5" and parses to 3.5, but "1,250" matches the thousands
 		  // pattern, stays as typed and parses to 1250. With a comma locale, every dot becomes a
 		  // comma, so "3.5" becomes "3,5".
 		  DecimalFormatSymbols s2=formatter.getDecimalFormatSymbols();
 		  char dec=s2.getDecimalSeparator();
 		  //with a decimal dot locale, a typed comma is taken as the decimal separator unless it groups thousands
 		  if (dec=='.' && s.indexOf(',')>=0 && s.indexOf('.')<0 && !s.matches("[1-9]\\d{0,2}(,\\d{3})+")) s=s.replace(',', '.');
			
		  //with a decimal comma locale, a typed dot is taken as the decimal separator
		  if (dec==',' && s.indexOf('.')>=0) s=s.replace('.', ',');
			
 		  try {
			// parse reads the longest valid prefix and throws only when nothing at the start can
			// be read, so trailing text such as "52cm" still gives 52.
			value=formatter.parse(s).floatValue();
		  } catch (Exception e) {
			
			//retry with decimal and grouping separators swapped
			if (dec==',') {
			 s2.setDecimalSeparator('.');
			 s2.setGroupingSeparator(',');
 		  } else {
 			 s2.setDecimalSeparator(',');
			 s2.setGroupingSeparator('.');
 		  }
		  // The retry applies the swapped separator roles to a fresh formatter. If that also
		  // fails, the message and stack trace are logged and ok turns false, making the method
		  // return null.
		  DecimalFormat formatter2 = new DecimalFormat();
 	      formatter2.setDecimalFormatSymbols(s2);
 	      try {
 	    	 value=formatter2.parse(s).floatValue();
 	      } catch (Exception ex2) {
 	    	 StringWriter sw = new StringWriter();
 	    	 ex2.printStackTrace(new PrintWriter(sw));
 	    	 String stacktrace = sw.toString();
 	  	 
 	 		 String m=ex2.getMessage()+"\r\n"+stacktrace;
 	 		 log.error(m);
			 ok=false;
 	      }
		  }
		}
		
		if (ok==false) {
			return null;
		} 
		// The unit flag is read from the configuration at call time, so a value typed before a
		// settings change is tagged with the current unit.
		LengthMeasure ret=new LengthMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishLengthMeasure());
		boolean isEnglish=BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishLengthMeasure();
		ret.setEnglishMeasure(isEnglish);
		ret.setValue(value);
		return ret;
	}
	
	/**
	 * Returns the weight in the configured unit. English mode combines two fields into pounds;
	 * metric mode reads one field. Zero and null follow the same rules as getNewLength.
	 */
	private WeightMeasure getNewWeight() {
		log.entry("getNewWeight");
		boolean ok=true;
		float value=0;
		final Activity activity=getActivity();
		if (activity==null) return null;
		EditText editText;
		DecimalFormat formatter = new DecimalFormat();
		boolean isEnglish=BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishWeightMeasure();
		if (isEnglish) {
			editText = (EditText) activity.findViewById(R.id.WeightValue);
			String s=editText.getText().toString();
			if (s!=null && s.length()>0) {
			 DecimalFormatSymbols s2=formatter.getDecimalFormatSymbols();
			 char dec=s2.getDecimalSeparator();
			 //with a decimal dot locale, a typed comma is taken as the decimal separator unless it groups thousands
			 if (dec=='.' && s.indexOf(',')>=0 && s.indexOf('.')<0 && !s.matches("[1-9]\\d{0,2}(,\\d{3})+")) s=s.replace(',', '.');
				
			  //with a decimal comma locale, a typed dot is taken as the decimal separator
			  if (dec==',' && s.indexOf('.')>=0) s=s.replace('.', ',');
				
	 		  try {
				value=formatter.parse(s).floatValue();
			  } catch (Exception e) {
				
				//retry with decimal and grouping separators swapped
				if (dec==',') {
				 s2.setDecimalSeparator('.');
				 s2.setGroupingSeparator(',');
	 		  } else {
	 			 s2.setDecimalSeparator(',');
				 s2.setGroupingSeparator('.');
	 		  }
			  DecimalFormat formatter2 = new DecimalFormat();
	 	      formatter2.setDecimalFormatSymbols(s2);
	 	      try {
	 	    	 value=formatter2.parse(s).floatValue();
	 	      } catch (Exception ex2) {
	 	    	 StringWriter sw = new StringWriter();
	 	    	 ex2.printStackTrace(new PrintWriter(sw));
	 	    	 String stacktrace = sw.toString();
	 	  	 
	 	 		 String m=ex2.getMessage()+"\r\n"+stacktrace;
	 	 		 log.error(m);
				 ok=false;
	 	      }
			  }
			}
			
			if (ok==false) {
				return null;
			}
			
			// The ounces field gets the same separator normalising but a single parse attempt with
			// no swap. A failure there discards the whole weight and returns null, even if the
			// pounds parsed.
			editText = (EditText) activity.findViewById(R.id.WeightValue2);
			s=editText.getText().toString();
			float oz=0;
			if (s!=null && s.length()>0) {
			 DecimalFormatSymbols s2=formatter.getDecimalFormatSymbols();
			 char dec=s2.getDecimalSeparator();
			 //with a decimal dot locale, a typed comma is taken as the decimal separator unless it groups thousands
			 if (dec=='.' && s.indexOf(',')>=0 && s.indexOf('.')<0 && !s.matches("[1-9]\\d{0,2}(,\\d{3})+")) s=s.replace(',', '.');
				
			  //with a decimal comma locale, a typed dot is taken as the decimal separator
			  if (dec==',' && s.indexOf('.')>=0) s=s.replace('.', ',');
				
	 		  try {
				oz=formatter.parse(s).floatValue();
			  } catch (Exception e) {
	 	    	  StringWriter sw = new StringWriter();
	 	    	  e.printStackTrace(new PrintWriter(sw));
	 	    	  String stacktrace = sw.toString();
	 	  	 
	 	 		  String m=e.getMessage()+"\r\n"+stacktrace;
	 	 		  log.error(m);
	 	 		  ok=false;
	 		  }
			}
			if (ok==false) {
				return null;
			}
			
			WeightMeasure ret=new WeightMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishWeightMeasure());
			ret.setEnglishMeasure(isEnglish);
			// Ounces fold into pounds at 16 per pound: 7 lb and 8 oz give 7 + 8/16 = 7.5. Either
			// field may be empty and count as 0.
			ret.setValue(value+oz/16);
			return ret;
		} else {
			editText = (EditText) activity.findViewById(R.id.WeightValue);
			String s=editText.getText().toString();
			if (s!=null && s.length()>0) {
    		  DecimalFormatSymbols s2=formatter.getDecimalFormatSymbols();
    		  char dec=s2.getDecimalSeparator();
    		  //with a decimal dot locale, a typed comma is taken as the decimal separator unless it groups thousands
    		  if (dec=='.' && s.indexOf(',')>=0 && s.indexOf('.')<0 && !s.matches("[1-9]\\d{0,2}(,\\d{3})+")) s=s.replace(',', '.');
    			
    		  //with a decimal comma locale, a typed dot is taken as the decimal separator
     		  if (dec==',' && s.indexOf('.')>=0) s=s.replace('.', ',');
    			
     		  try {
 				value=formatter.parse(s).floatValue();
 			  } catch (Exception e) {
 				
 				//retry with decimal and grouping separators swapped
 				if (dec==',') {
 				 s2.setDecimalSeparator('.');
 				 s2.setGroupingSeparator(',');
 	 		  } else {
 	 			 s2.setDecimalSeparator(',');
 				 s2.setGroupingSeparator('.');
 	 		  }
 			  DecimalFormat formatter2 = new DecimalFormat();
 	 	      formatter2.setDecimalFormatSymbols(s2);
 	 	      try {
 	 	    	 value=formatter2.parse(s).floatValue();
 	 	      } catch (Exception ex2) {
 	 	    	 StringWriter sw = new StringWriter();
 	 	    	 ex2.printStackTrace(new PrintWriter(sw));
 	 	    	 String stacktrace = sw.toString();
 	 	  	 
 	 	 		 String m=ex2.getMessage()+"\r\n"+stacktrace;
 	 	 		 log.error(m);
 				 ok=false;
 	 	      }
     		  }
    		}
			
			if (ok==false) {
				return null;
			}
			WeightMeasure ret=new WeightMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishWeightMeasure());
			ret.setEnglishMeasure(false);
			ret.setValue(value);
			return ret;
			
		}
	}
	/**
	 * Parses the head field exactly as getNewLength parses length, and tags the result with the
	 * length unit setting.
	 */
	private LengthMeasure getNewHead() {
		log.entry("getNewLength");
		boolean ok=true;
		float value=0;
		final Activity activity=getActivity();
		if (activity==null) return null;
		
		EditText editText = (EditText) activity.findViewById(R.id.HeadValue);
		DecimalFormat formatter = new DecimalFormat();
		
		String s=editText.getText().toString();
		if (s!=null && s.length()>0) {
 		  DecimalFormatSymbols s2=formatter.getDecimalFormatSymbols();
 		  char dec=s2.getDecimalSeparator();
 		  //with a decimal dot locale, a typed comma is taken as the decimal separator unless it groups thousands
 		  if (dec=='.' && s.indexOf(',')>=0 && s.indexOf('.')<0 && !s.matches("[1-9]\\d{0,2}(,\\d{3})+")) s=s.replace(',', '.');
			
		  //with a decimal comma locale, a typed dot is taken as the decimal separator
		  if (dec==',' && s.indexOf('.')>=0) s=s.replace('.', ',');
			
 		  try {
			value=formatter.parse(s).floatValue();
		  } catch (Exception e) {
			
			//retry with decimal and grouping separators swapped
			if (dec==',') {
			 s2.setDecimalSeparator('.');
			 s2.setGroupingSeparator(',');
 		  } else {
 			 s2.setDecimalSeparator(',');
			 s2.setGroupingSeparator('.');
 		  }
		  DecimalFormat formatter2 = new DecimalFormat();
 	      formatter2.setDecimalFormatSymbols(s2);
 	      try {
 	    	 value=formatter2.parse(s).floatValue();
 	      } catch (Exception ex2) {
 	    	 StringWriter sw = new StringWriter();
 	    	 ex2.printStackTrace(new PrintWriter(sw));
 	    	 String stacktrace = sw.toString();
 	  	 
 	 		 String m=ex2.getMessage()+"\r\n"+stacktrace;
 	 		 log.error(m);
			 ok=false;
 	      }
		  }
		}
		
		if (ok==false) {
			return null;
		} 
		LengthMeasure ret=new LengthMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishLengthMeasure());
		boolean isEnglish=BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishLengthMeasure();
		ret.setEnglishMeasure(isEnglish);
		ret.setValue(value);
		return ret;
	}
	
	private void showLength() {
		log.entry("showLength");
		final Activity activity=getActivity();
		if (activity==null) return;
		
		EditText lengthText = (EditText) activity.findViewById(R.id.LengthValue);
		TextView lengthUnit=(TextView)activity.findViewById(R.id.LengthUnit);
		TextView lengthWHO =(TextView)activity.findViewById(R.id.LengthTVWHO);
		ImageButton deleteButton=(ImageButton)activity.findViewById(R.id.LengthIBDelete);

		Growth growth=(Growth)this.activity;
		
	    // A zero value is shown as empty, the same as no value, matching how prepareActivity
	    // stores zero as null.
	    if (growth.getLength()==null || growth.getLength().getValue()==0) {
	    	lengthText.setText("");
	    	lengthWHO.setText("");
	    	deleteButton.setVisibility(View.GONE);
	    } else {
       	  lengthText.setText(growth.getLength().getValueStringOnSettingNoUnit(getActivity()));
       	  deleteButton.setVisibility(View.VISIBLE);
       	  
       	lengthWHO =(TextView)activity.findViewById(R.id.LengthTVWHO);
	    		
  		  // Percentile mapping: a negative result blanks the label, 0 prints "<3%", 100 prints
  		  // ">97%", and anything else prints the number, so 50 becomes "50%". The age comes from
  		  // dayAge, so changing the record's date moves the result.
  		  int p=calculator.getLengthMeasurePercentile(growth.getLength(),this.dayAge(), growth.getBaby().isGender());
  		  if (p<0)
  	    	  lengthWHO.setText("");
  	      else
  	    	  if (p==0)
  	    		lengthWHO.setText("<3%");
  	    	  else
  	    	    if (p==100)
  	    	      lengthWHO.setText(">97%");
  	    	  else
  	    		lengthWHO.setText(String.format("%d%%", p));
	    }
	    
	   // Length is part of the BMI display, so the BMI line is refreshed after every length
	   // redraw, whether the length was set or cleared.
	   showBMI();
	    
	}
	
	private void showWeight() {
		log.entry("showWeight");
		final Activity activity=getActivity();
		if (activity==null) return;
		
		EditText weightText = (EditText) activity.findViewById(R.id.WeightValue);
		TextView weightUnit=(TextView)activity.findViewById(R.id.WeightUnit);
		EditText weightText2 = (EditText) activity.findViewById(R.id.WeightValue2);
		TextView weightUnit2=(TextView)activity.findViewById(R.id.WeightUnit2);
		TextView weightWHO=(TextView) activity.findViewById(R.id.WeightTVWHO);
		ImageButton deleteButton=(ImageButton)activity.findViewById(R.id.WeightIBDelete);
		
		
		Growth growth=(Growth)this.activity;
		
		boolean isEnglish=BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishWeightMeasure();
		// In English mode the measure itself splits the weight back into pound and ounce strings.
		// In metric mode one field shows the value formatted for the current setting.
		if (isEnglish) {
			if (growth.getWeight()==null || growth.getWeight().getValue()==0) {
				weightText.setText("");
				weightText2.setText("");
				weightWHO.setText("");
		    	deleteButton.setVisibility(View.GONE);
			} else {
	       	  weightText.setText(growth.getWeight().getLBSStringNoUnit());
	       	  weightText2.setText(growth.getWeight().getOZStringNoUnit());
	    	  deleteButton.setVisibility(View.VISIBLE);
			}
		  
		} else {
			if (growth.getWeight()==null || growth.getWeight().getValue()==0) {
				weightText.setText("");
				weightWHO.setText("");
		    	deleteButton.setVisibility(View.GONE);
			} else {
	       	  weightText.setText(growth.getWeight().getValueStringOnSettingNoUnit(getActivity()));
	    	  deleteButton.setVisibility(View.VISIBLE);
			}
		}
	    // The percentile is computed only for a positive weight; the cleared branches above have
	    // already blanked the label.
	    if (growth.getWeight()!=null && growth.getWeight().getValue() > 0) {
	  	 weightWHO =(TextView)activity.findViewById(R.id.WeightTVWHO);
	    	
		  int p=calculator.getWeightMeasurePercentile(growth.getWeight(), this.dayAge(), growth.getBaby().isGender());
		  if (p<0)
			  weightWHO.setText("");
		  else if (p==0)
			  weightWHO.setText("<3%");
		  else if (p==100)
			  weightWHO.setText(">97%");
		  else
			  weightWHO.setText(String.format("%d%%",p));
	    }
	   showBMI();
	}
	
	private void showBMI() {
		final Activity activity=getActivity();
		if (activity==null) return;
		
		Growth growth=(Growth)this.activity;
		
		TextView bmiValue=(TextView)activity.findViewById(R.id.BMITVValue);
		TextView bmiWHO =(TextView)activity.findViewById(R.id.BMITVWHO);
		
		// The BMI comes from the record. A result of 0 or below blanks both the value and its
		// percentile.
		float bmi=growth.getBMI();
		
		if (bmi>0) {
			// The default-locale formatter prints at most two fraction digits, so 15.456 shows as
			// "15.46" with a dot locale.
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(2);
			
			bmiValue.setText(formatter.format(bmi));
			int p=calculator.getBMIPercentile(bmi, dayAge(), growth.getBaby().isGender());
			if (p<0)
				bmiWHO.setText("");
			else 
				if (p==0)
					bmiWHO.setText("<3%");
				else 
					if (p==100)
						bmiWHO.setText(">97%");
				else
					  bmiWHO.setText(String.format("%d%%", p));
		} else {
			bmiValue.setText("");
			bmiWHO.setText("");
		}
		
		
	}
	/**
	 * Mirrors showLength for head circumference, using the head percentile lookup, but does not
	 * refresh BMI.
	 */
	private void showHead() {
		log.entry("showHead");
		final Activity activity=getActivity();
		if (activity==null) return;
		
		EditText lengthText = (EditText) activity.findViewById(R.id.HeadValue);
		TextView lengthUnit=(TextView)activity.findViewById(R.id.HeadUnit);
		TextView lengthWHO =(TextView)activity.findViewById(R.id.HeadTVWHO);
		ImageButton deleteButton=(ImageButton)activity.findViewById(R.id.HeadIBDelete);
		
		Growth growth=(Growth)this.activity;
		
	    if (growth.getHead()==null || growth.getHead().getValue()==0) {
	    	lengthText.setText("");
	    	lengthWHO.setText("");
	    	deleteButton.setVisibility(View.GONE);
	    } else {
       	  lengthText.setText(growth.getHead().getValueStringOnSettingNoUnit(getActivity()));
       	  deleteButton.setVisibility(View.VISIBLE);
       	  
       	lengthWHO =(TextView)activity.findViewById(R.id.HeadTVWHO);
	    		
  		  int p=calculator.getHeadMeasurePercentile(growth.getHead(),this.dayAge(), growth.getBaby().isGender());
  		  if (p<0)
  	    	  lengthWHO.setText("");
  	      else
  	    	  if (p==0)
  	    		lengthWHO.setText("<3%");
  	    	  else
  	    	    if (p==100)
  	    	      lengthWHO.setText(">97%");
  	    	  else
  	    		lengthWHO.setText(String.format("%d%%", p));
	    }
	    
	   
	   
	}
	
    /**
     * A false result from the base preparation returns at once without parsing. The three fields
     * are re-parsed here instead of trusting the record, so a value still sitting in a focused
     * field is included.
     */
    protected boolean prepareActivity() {
    	log.entry("prepareActivity");
		boolean ret=super.prepareActivity();
		if (ret) {
			final Activity activity=getActivity();
			if (activity==null) return false;
		    LengthMeasure nL=getNewLength();
		    WeightMeasure nW=getNewWeight();
		    LengthMeasure nH=getNewHead();
		    
		    // At least one measurement must be nonzero; otherwise an error dialog is shown and
		    // false is returned. A field that failed to parse counts as empty in this check.
		    if ((nL==null || nL.getValue()==0.0) && (nW==null || nW.getValue()==0.0) && (nH==null || nH.getValue()==0.0)) {
				new AlertDialog.Builder(activity)
					.setCancelable(true)
					.setMessage(getString(R.string.please_input_at_least_one_growth_data))
					.setTitle(R.string.Error)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				return false;
		    }
			 // Zero or unparsed values are stored as null, so the record keeps only real
			 // measurements.
			 Growth growth=(Growth)this.activity;
			 if (nL==null || nL.getValue()==0.0) 
			   growth.setLength(null);
			 else 
			   growth.setLength(nL);
			 if (nW==null || nW.getValue()==0.0)
			   growth.setWeight(null);
			 else
			   growth.setWeight(nW);
			 if (nH==null || nH.getValue()==0.0)
			   growth.setHead(null);
			 else
				 growth.setHead(nH);
			}
			return ret;
    	
    }
    
	/**
	 * Saves the record through the inherited database service without waiting; the result goes to
	 * onSaveDBCallBack when the callback fires.
	 */
	protected void saveActivityDB() {
		log.entry("saveActivityDB");
		
		InputGrowthActivity self=this;
		dbService.saveGrowthAsync((Growth)activity, new DatabaseCallback () {

			@Override
			public void DatabaseDone(DatabaseResult result) {
				self.onSaveDBCallBack(result);
				
			}}, null);
		    
	}
	
	/**
	 * Age in days from the baby's growth birth day to the record time, as computed by
	 * BTDateTime.daysBetween. Every percentile lookup uses it.
	 */
	private int dayAge() {
		log.entry("dayAge");
		Growth growth=(Growth)this.activity;		
		return BTDateTime.daysBetween(growth.getBaby().getGrowthBirthDay(getActivity()),
				 growth.getTime());
	}
	
	/**
	 * Changing the date changes the age in days, so every percentile and the BMI line are redrawn
	 * after the base class applies the date.
	 */
	@Override
	public void setNewDate(Date d, int month) {
		log.entry("setNewDate");
		super.setNewDate(d, month);
		
		showLength();
		showWeight();
		showHead();
		showBMI();
	}
	
	/**
	 * Copies the current field contents into the saved record before a reload, using the same
	 * null-for-zero rule as prepareActivity. Parsing happens before the saved record is checked,
	 * so when it is null the parsed values are simply dropped.
	 */
	@Override
	public void beforeReload() {
		log.entry("beforeReload");
		super.beforeReload();
		final Activity activity=getActivity();
		if (activity==null) return;
	    LengthMeasure nL=getNewLength();
	    WeightMeasure nW=getNewWeight();
	    LengthMeasure nH=getNewHead();
		
	     Growth growth=(Growth)this.savedActivity;
	     if (growth==null) return;
	     
		 if (nL==null || nL.getValue()==0.0) 
		   growth.setLength(null);
		 else 
		   growth.setLength(nL);
		 if (nW==null || nW.getValue()==0.0)
		   growth.setWeight(null);
		 else
		   growth.setWeight(nW);
		 if (nH==null || nH.getValue()==0.0)
		   growth.setHead(null);
		 else
		   growth.setHead(nH);
		
	
	}

	/**
	 * Layout resource holding the length, weight, head and BMI views that this class looks up by
	 * id.
	 */
	@Override
	protected int getLayoutID() {
	   return R.layout.input_growth;
	}
}
