/*
 * Runs the supplement input screen on top of InputBaseActivity4. It binds ten fixed rows, each
 * with a type button, an amount field and a unit field, and shows in them the OtherFeed entries of
 * the Supplements4 held in the inherited activity field. It also reads user input back into those
 * entries. onCreate keeps a snapshot of the supplement before editing. onCreateView looks up the
 * row widgets and showActivityInfo fills them. prepareActivity copies each row into the entry at
 * the same position, and saveActivityDB sends the supplement to the database service together with
 * the snapshot entries whose type is no longer listed. Row i and list element i are paired by
 * position in both directions, so the list order must not change between display and prepare.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.OtherFeed;
import com.pelromex.babytracker_android.data_objects.OtherFeedSelection;
import com.pelromex.babytracker_android.data_objects.Supplements4;
import com.pelromex.babytracker_android.data_objects.VolumeMeasure;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.Utility;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputSupplementActivity4 extends InputBaseActivity4 {
	static final XLogger log = XLoggerFactory.getXLogger(InputSupplementActivity4.class);

	/**
	 * Fixed capacity of ten rows. Every loop over the entry list stops after the tenth element, so
	 * later entries are neither shown nor read from the screen.
	 */
	private Button[] buttonTypes=new Button[10];
	private EditText[] editTextAmounts=new EditText[10];
	private EditText[] editTextAmountUnits=new EditText[10];
	/**
	 * Supplement as it stood when the screen was created. saveActivityDB compares against it to
	 * find entries that were removed. It stays null when no activity was set.
	 */
	private Supplements4 originalSupplement;
	
	protected String screenName() {
		return "Supplement Input";
	}		
	
	@Override
	protected int getLayoutID() {
		return R.layout.input_supplement4;
	}

	// Lifecycle

	public void onCreate(Bundle savedInstanceState) {
		log.entry("onCreate");
		super.onCreate(savedInstanceState);
		// Reset first so a recreated fragment never keeps an older snapshot. The snapshot is a
		// separate Supplements4 built from the current one.
		originalSupplement=null;
		if(activity!=null){
			Supplements4 orig=(Supplements4)activity;
			if(orig!=null)
				originalSupplement=new Supplements4(orig);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		log.entry("onCreateView");
		final View view=super.onCreateView(inflater, container, savedInstanceState);
		// Without a host activity, the row widgets are not looked up and the three arrays keep
		// null entries.
		if(getActivity()==null){
			return view;
		}
		final InputSupplementActivity4 me=this;
		// All ten rows are bound whatever the list size. showSupplementDetail later hides the rows
		// that are not needed.
		for(int i=0;i<10;i++){
			buttonTypes[i]=supplementButton(i, view);
			buttonTypes[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onTypeClick();
				}
			});
			editTextAmounts[i]=supplementAmountText(i, view);
			// A final copy of the loop index, because the anonymous listeners need a value that
			// does not change. Their own parameter named i is the IME action id, not the row.
			final int index=i;
			editTextAmounts[i].setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
					// On the keyboard Done action, the keyboard is hidden and focus moves from the
					// field to the save button. Returning false still lets the default editor
					// handling run.
					if(i==EditorInfo.IME_ACTION_DONE){
						me.hideSoftKeyboard();
						editTextAmounts[index].clearFocus();
						buttonSave.requestFocus();
					}
					return false;
				}
			});
			editTextAmountUnits[i]=supplementAmountUnit(i, view);
			editTextAmountUnits[i].setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
					if(i==EditorInfo.IME_ACTION_DONE){
						me.hideSoftKeyboard();
						editTextAmountUnits[index].clearFocus();
						buttonSave.requestFocus();
					}
					return false;
				}
			});
		}
		
		return view;
	}
	
	@Override
	protected void loadExtrDataFromDB() {
		super.loadExtrDataFromDB();

		final Supplements4 feed=(Supplements4) activity;
		// Fills in units only for a new supplement. For each entry that has a type but no unit, it
		// asks the database for the last unit used with that type. The counter i tracks the row
		// that matches the entry and stops at ten, like the display loop.
		if(feed.isNew()&&feed.getOtherList()!=null&&dbService!=null){
			int i=0;
			for(OtherFeed other:feed.getOtherList()){
				if(other.getUnit()==null&&other.getFeedType()!=null){
					// Each request locks the UI and its callback unlocks it, so several entries
					// lead to several overlapping lock and unlock pairs.
					lockUI(true);
					final int currentIndex=i;
					dbService.getLastSupplementUnitAsync(other.getFeedType().getObjectID(), new DatabaseCallback() {
						@Override
						public void DatabaseDone(DatabaseResult result) {
							lockUI(false);
							// The answer is dropped if the screen is no longer visible or the
							// result code is not zero. A null or empty unit leaves the field as it
							// is.
							if(visible &&result.resultCode== 0) {
								String unit=(String)result.resultValue;
								if (unit!=null && unit.length()>0) {
									// Only the field text is set here. prepareActivity later
									// copies it into the entry's unit.
									editTextAmountUnits[currentIndex].setText(unit);
								}
							}
						}
					},null);
				}
				i++;
				if(i>=10)
					break;
			}
		}
	}

	/**
	 * Called when the fragment is visible to the user and actively running.
	 * This is generally tied to {@link Activity#onResume() Activity.onResume} of the containing
	 * Activity's lifecycle.
	 */
	@Override
	public void onResume() {
		log.entry("onResume");
		super.onResume();
	}

	/**
	 * Called when the Fragment is no longer resumed.  This is generally
	 * tied to {@link Activity#onPause() Activity.onPause} of the containing
	 * Activity's lifecycle.
	 */
	@Override
	public void onPause() {
		log.entry("onPause");
		super.onPause();
	}

	@Override
	protected void showActivityInfo() {
		super.showActivityInfo();
		
		if(getActivity()==null)
			return;

		showSupplementDetail();
	}

	protected void saveActivityDB() {
		log.entry("saveActivityDB");
		if(dbService==null)
			return;
		// Example: the snapshot has types A and B and the screen now lists B and C. Only A goes
		// into otherList, and the database service receives it next to the current feed.
		final Supplements4 feed=(Supplements4)activity;
		ArrayList<OtherFeed> otherList=new ArrayList<>();
		if(originalSupplement!=null){
			// collect original supplements whose type is not on the current screen
			for(OtherFeed original:originalSupplement.getOtherList()){
				// Snapshot entries without a type cannot be matched and are never added.
				if(original.getFeedType()!=null){
					boolean find=false;
					for(OtherFeed current:feed.getOtherList()){
						if(original.getFeedType().getObjectID().equals(current.getFeedType().getObjectID())){
							find=true;
							break;
						}
					}
					if(!find){
						otherList.add(original);
					}
				}
			}
		}		
		// The asynchronous result is handed to the base class through onSaveDBCallBack.
		dbService.saveSupplementAsync(feed, otherList, new DatabaseCallback() {
			@Override
			public void DatabaseDone(DatabaseResult result) {
				onSaveDBCallBack(result);
			}
		},null);
	}
	
	@Override
	protected boolean prepareActivity(boolean showAlert){
		boolean needAlert=super.prepareActivity(showAlert);
		
		// In alert mode, a failed base check ends the method at once. In silent mode, input is
		// still copied so partial entries survive navigation and reloads.
		if(showAlert && needAlert==false)
			return false;
		Activity activity=getActivity();
		if(activity==null)
			return false;
		
		Supplements4 feed=(Supplements4)this.activity;
		int index=0;
		// A null list is treated as empty, which reaches the no-entry check below.
		for(OtherFeed other:feed.getOtherList()!=null?feed.getOtherList():new ArrayList<OtherFeed>()){
			// An entry without a type shows an alert and stops in alert mode. In silent mode it
			// only marks the result as incomplete.
			if(other.getFeedType()==null){
				if(showAlert){
					Utility.showErrorAlert(activity, getString(R.string.Error), getString(R.string.please_select_a_supplement));
					return false;
				}else{
					needAlert=false;
				}
			}else{
				// A positive amount becomes a VolumeMeasure in the unit system chosen in the
				// configuration. For example, the text 2.5 stores 2.5.
				float value=Utility.getFloatFromText(editTextAmounts[index].getText().toString());
				if(value>0){
					VolumeMeasure volume=new VolumeMeasure(SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().isUsesEnglishVolumeMeasure());
					volume.setValue(value);
					volume.setEnglishMeasure(SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().isUsesEnglishVolumeMeasure());
					other.setAmount(volume);
				}else{
					if(showAlert){
						Utility.showErrorAlert(activity, R.string.please_input_a_valid_amount);
						return false;
					}else{
						needAlert=false;
						// In silent mode a non-positive amount is cleared to null, so the next
						// display shows an empty field.
						other.setAmount(null);
					}
				}
			}
			
			// The unit text is copied for every row, including rows whose type is missing.
			EditText amountUnit=editTextAmountUnits[index];
			if(amountUnit.getText()!=null){
				other.setUnit(amountUnit.getText().toString());
			}
			
			other.setBaby(feed.getBaby());
			index++;
			if(index>=10)
				break;			
		}
		// An index of zero means the list had no entries at all.
		if(index==0){
			if(showAlert){
				Utility.showErrorAlert(activity, R.string.please_select_a_supplement);
				return false;
			}else{
				needAlert=false;
			}
		}

		// True only when the base check passed and every entry had both a type and a positive
		// amount.
		return needAlert;
	}
	
	private void onTypeClick(){
		log.entry("onTypeClick");
		FragmentActivity activity=getActivity();
		if(activity==null)
			return;
		// Stores the current row input into the entries silently before leaving for the type
		// picker, so typed amounts and units are kept.
		prepareActivity(false);
		
		MainActions mainAction;
		mainAction=(MainActions)activity;
		// The host activity must implement MainActions, or the cast throws ClassCastException. The
		// Supplements4 itself is passed on for editing.
		mainAction.onMainActions(MainActions.MainActionsType.MainActionsTypeInputOtherFeedType, this.activity);
	}
	
	private void showSupplementDetail(){
		Activity activity=getActivity();
		if(activity==null)
			return;
		
		Supplements4 feed=(Supplements4)this.activity;
		
		// At least one row is shown, even for an empty list, so a first supplement can be picked.
		int feedCount=1;
		if(feed.getOtherList()!=null&&feed.getOtherList().size()!=0){
			feedCount=feed.getOtherList().size();
		}
		
		for(int i=0;i<10;i++){
			if(i<feedCount)
				supplementView(i, activity).setVisibility(View.VISIBLE);
			else
				supplementView(i, activity).setVisibility(View.GONE);				
		}
		
		// State sets and colours are paired by position. Unselected buttons use the light grey and
		// the pressed colour, and selected buttons use dark grey and light grey.
		int[][] states = new int[][] {
				new int[] {android.R.attr.state_enabled}, // enabled
				new int[] {android.R.attr.state_pressed}  // pressed
		};
		int[] colors = new int[] {
				Utility.getAttributeColor(R.attr.textLightGray, getContext()),
				Utility.getAttributeColor(R.attr.pressedF, getContext())
		};
		ColorStateList notSelectedColor=new ColorStateList(states, colors);
		int[] colorsSelect = new int[] {
				Utility.getAttributeColor(R.attr.textDarkGray, getContext()),
				Utility.getAttributeColor(R.attr.textLightGray, getContext())
		};
		ColorStateList selectedColor=new ColorStateList(states, colorsSelect);
		
		if(feed.getOtherList()==null||feed.getOtherList().size()==0){
			buttonTypes[0].setText(getText(R.string.select_a_supplement));
			buttonTypes[0].setTextColor(notSelectedColor);
			editTextAmounts[0].setText("");
			editTextAmountUnits[0].setText("");
		}else{
			int index=0;
			for(OtherFeed other:feed.getOtherList()){
				OtherFeedSelection type=other.getFeedType();
				if(type==null){
					buttonTypes[index].setText(getText(R.string.select_a_supplement));
					buttonTypes[index].setTextColor(notSelectedColor);
				}else{
					buttonTypes[index].setText(type.getName(activity.getApplicationContext()));
					buttonTypes[index].setTextColor(selectedColor);
				}
				if(other.getAmount()==null||other.getAmount().getValue()<=0){
					editTextAmounts[index].setText("");
				}else{
					// Uses the default locale with at most two fraction digits, so 0.3333 is shown
					// as 0.33 and the decimal separator follows the locale.
					NumberFormat nf=NumberFormat.getInstance();
		    		nf.setMaximumFractionDigits(2);
		    		editTextAmounts[index].setText(nf.format(other.getAmount().getValue()));
				}
				if(other.getUnit()!=null){
					editTextAmountUnits[index].setText(other.getUnit());
				}else{
					editTextAmountUnits[index].setText("");					
				}
				index++;
				if(index>=10)
					break;
			}
		}
	}
	
	private ViewGroup supplementView(int supplement,Activity activity){
		// Looks up the fragment root by its id in the host activity, then uses the view-based
		// lookup.
		return supplementView(supplement, activity.findViewById(R.id.InputSupplement4));
	}

	private ViewGroup supplementView(int supplement,View view){
		// Maps indices 0 to 9 to the matching row container. Any other index falls back to row 0,
		// and the three lookups below follow the same mapping.
		switch(supplement){
		case 0:
			return view.findViewById(R.id.supplement_type_bg_0);
		case 1:
			return view.findViewById(R.id.supplement_type_bg_1);
		case 2:
			return view.findViewById(R.id.supplement_type_bg_2);
		case 3:
			return view.findViewById(R.id.supplement_type_bg_3);
		case 4:
			return view.findViewById(R.id.supplement_type_bg_4);
		case 5:
			return view.findViewById(R.id.supplement_type_bg_5);
		case 6:
			return view.findViewById(R.id.supplement_type_bg_6);
		case 7:
			return view.findViewById(R.id.supplement_type_bg_7);
		case 8:
			return view.findViewById(R.id.supplement_type_bg_8);
		case 9:
			return view.findViewById(R.id.supplement_type_bg_9);
		default:
			return view.findViewById(R.id.supplement_type_bg_0);
		}		
	}
	
	private Button supplementButton(int supplement,Activity activity){
		return supplementButton(supplement, activity.findViewById(R.id.InputSupplement4));
	}

	private Button supplementButton(int supplement,View view){
		switch(supplement){
		case 0:
			return view.findViewById(R.id.supplement_type_0);
		case 1:
			return view.findViewById(R.id.supplement_type_1);
		case 2:
			return view.findViewById(R.id.supplement_type_2);
		case 3:
			return view.findViewById(R.id.supplement_type_3);
		case 4:
			return view.findViewById(R.id.supplement_type_4);
		case 5:
			return view.findViewById(R.id.supplement_type_5);
		case 6:
			return view.findViewById(R.id.supplement_type_6);
		case 7:
			return view.findViewById(R.id.supplement_type_7);
		case 8:
			return view.findViewById(R.id.supplement_type_8);
		case 9:
			return view.findViewById(R.id.supplement_type_9);
		default:
			return view.findViewById(R.id.supplement_type_0);
		}		
	}

	private EditText supplementAmountText(int supplement,Activity activity){
		return supplementAmountText(supplement, activity.findViewById(R.id.InputSupplement4));
	}

	private EditText supplementAmountText(int supplement,View view){
		switch(supplement){
		case 0:
			return view.findViewById(R.id.supplement_amount_0);
		case 1:
			return view.findViewById(R.id.supplement_amount_1);
		case 2:
			return view.findViewById(R.id.supplement_amount_2);
		case 3:
			return view.findViewById(R.id.supplement_amount_3);
		case 4:
			return view.findViewById(R.id.supplement_amount_4);
		case 5:
			return view.findViewById(R.id.supplement_amount_5);
		case 6:
			return view.findViewById(R.id.supplement_amount_6);
		case 7:
			return view.findViewById(R.id.supplement_amount_7);
		case 8:
			return view.findViewById(R.id.supplement_amount_8);
		case 9:
			return view.findViewById(R.id.supplement_amount_9);
		default:
			return view.findViewById(R.id.supplement_amount_0);
		}		
	}

	private EditText supplementAmountUnit(int supplement,Activity activity){
		return supplementAmountUnit(supplement, activity.findViewById(R.id.InputSupplement4));
	}

	private EditText supplementAmountUnit(int supplement,View view){
		switch(supplement){
		case 0:
			return view.findViewById(R.id.supplement_amount_unit_0);
		case 1:
			return view.findViewById(R.id.supplement_amount_unit_1);
		case 2:
			return view.findViewById(R.id.supplement_amount_unit_2);
		case 3:
			return view.findViewById(R.id.supplement_amount_unit_3);
		case 4:
			return view.findViewById(R.id.supplement_amount_unit_4);
		case 5:
			return view.findViewById(R.id.supplement_amount_unit_5);
		case 6:
			return view.findViewById(R.id.supplement_amount_unit_6);
		case 7:
			return view.findViewById(R.id.supplement_amount_unit_7);
		case 8:
			return view.findViewById(R.id.supplement_amount_unit_8);
		case 9:
			return view.findViewById(R.id.supplement_amount_unit_9);
		default:
			return view.findViewById(R.id.supplement_amount_unit_0);
		}		
	}
	
	public void beforeReload() {
		super.beforeReload();
		// update views to activity
		prepareActivity(false);
		savedActivity=activity;
	}
	
}
