/*
 * Edits the stored breast-milk inventory and lists the manual adjustments behind it. The fragment
 * binds BTDatabaseService in onResume and unbinds in onPause; the first connection loads the
 * current inventory into the text field and the adjustment list into the adapter. Saving stores
 * the difference between the typed value and the loaded inventory as a Pump labelled
 * "InventoryAdjustment" and dated now. Swipe-delete removes an adjustment and reloads both views.
 * beforeReload snapshots the typed value and list, and the next onCreateView restores them. Every
 * async database call is wrapped in lockUI(true) and lockUI(false) through the host's MainActions.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.component.InventoryAdapter4;
import com.pelromex.babytracker_android.component.InventoryViewHolder4;
import com.pelromex.babytracker_android.component.SwipeHelper;
import com.pelromex.babytracker_android.data_objects.Pump;
import com.pelromex.babytracker_android.data_objects.VolumeMeasure;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.Configuration;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InventoryActivity4 extends Fragment implements ServiceConnection, NightModeChangedInterface {
	/**
	 * Nothing is needed here, because onCreateView consumes the snapshot taken in beforeReload.
	 */
	@Override
	public void afterReload() { }
	
	@SuppressWarnings("unused")
	final static XLogger log = XLoggerFactory.getXLogger(InventoryActivity4.class);
	
	/**
	 * Set in onServiceConnected and cleared in onResume and onServiceDisconnected; every database
	 * method returns early while it is null.
	 */
	private BTDatabaseService dbService = null;
    private EditText editText;
    private TextView textUnit;
    private RecyclerView rv;
    private InventoryAdapter4 adapter;
    /**
     * True only between onResume and onPause; the adjustment-list callback drops results that
     * arrive while it is false.
     */
    private boolean visible = false;
    /**
     * Last inventory read from the database, in the units reported by getValueOnSetting. While it
     * is null, a service connection triggers loading, and saving treats the whole typed value as
     * the adjustment.
     */
    private VolumeMeasure inventory;
    private Button buttonSave;
    private SwipeHelper swipeHelper;
    private FirebaseAnalytics firebaseAnalytics;
    
    // persist data
    private VolumeMeasure savedInventory;
    /**
     * Together with savedInventory, this is filled by beforeReload and used once by onCreateView,
     * which then nulls it so later view creations fall back to live data.
     */
    private ArrayList<Pump> savedList;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		log.entry("onCreateView");
        View v = inflater.inflate(R.layout.input_inventory4, container, false);
        firebaseAnalytics = FirebaseAnalytics.getInstance(v.getContext());
        
        editText = v.findViewById(R.id.input_inventory_inventory);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                log.entry("editTextOnEditorAction");
				// The Done key hides the keyboard and moves focus to the save button; returning
				// false still lets the default editor action run.
				if(actionId== EditorInfo.IME_ACTION_DONE){		
					hideSoftKeyboard();
					editText.clearFocus();
					buttonSave.requestFocus();
				}
				return false;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	          @Override public void onFocusChange(View v, boolean hasFocus) {
		          log.entry("editText onFocusChange");
	        	  // A field emptied on losing focus gets a single space and takes focus back, so
	        	  // the user cannot leave it blank.
	        	  if (v == editText && !hasFocus) {
	        		  if(editText.getText().toString().length() == 0){
	        			  editText.setText(" ");
	        			  editText.requestFocus();
	        		  }
	        	  }
	          }
	    });

        // A snapshot from before a reload wins over the loaded inventory, so a value typed but not
        // yet saved survives the rebuild.
        if (savedInventory != null) {
        	editText.setText(savedInventory.getValueStringOnSettingNoUnit(editText.getContext()));
        	savedInventory = null;
        }
        else if (inventory != null) {
        	editText.setText(inventory.getValueStringOnSettingNoUnit(editText.getContext()));
        }
        
        textUnit = v.findViewById(R.id.input_inventory_inventory_unit);
        // The unit label follows the configuration: oz for English volume measure, ml otherwise.
        textUnit.setText(SingletoneHolder.getInstance(v.getContext()).getConfiguration().isUsesEnglishVolumeMeasure() ? R.string.oz_ : R.string.ml_9830e1f81f623b33106acc186b93374e);
        textUnit.setOnTouchListener(new View.OnTouchListener(){
            @Override public boolean onTouch(View v, MotionEvent event) {
            	log.entry("textUnitAmountOnTouch");
            	Activity a = getActivity(); if (a == null) return false;
            	
                // A tap on the unit while the amount field already has focus is consumed;
                // otherwise it focuses the field, opens the keyboard and returns false so the
                // touch continues.
                View vTest = a.getCurrentFocus();
                if (vTest != null && vTest.getId() == R.id.input_inventory_inventory) {
                    return true;
                }
                else {
                    editText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    return false;
                }
            }
        });
        
        rv = v.findViewById(R.id.input_inventory_record_list);
        adapter = new InventoryAdapter4();
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(v.getContext()));
        
        // Swiping applies only to InventoryViewHolder4 rows, each of which exposes one delete
        // button in the alarm colour.
        swipeHelper = new SwipeHelper(this.getContext(), rv) {
        	@Override
        	public Class<?> getSwipeViewHolderType() {
				return InventoryViewHolder4.class;
        	}
            @Override
			public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<SwipeHelper.UnderlayButton> underlayButtons) {
                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        InventoryActivity4.this.getContext(),
                        "T",
                        getResources().getColor(R.color.alarm),
                        new SwipeHelper.UnderlayButtonClickListener() {
	                        @Override
	                        public void onClick(int pos) {
	                            log.entry("delete clicked");
	                            // The list can be replaced by a reload after the swipe began, so
	                            // the position is checked before indexing.
	                            if (pos >= 0 && pos < adapter.getList().size()) {
		                            Pump p = adapter.getList().get(pos);
		                            onDeleteAdjustment(p, pos);
	                            }
	                        }
                        }
                ));
			}
        };
        
        if (savedList != null) {
        	adapter.setList(savedList);
        	savedList = null;
        }
        
        buttonSave = v.findViewById(R.id.input_ok);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		log.entry("buttonSave click");
                onSaveClick();
            }
        });
        
        // Walks the whole inflated tree so a tap anywhere outside an EditText dismisses the
        // keyboard.
        setupTouchHideKeyboard(v);
        
		return v;
	}
	
    @Override
    public void onResume() {
		super.onResume();
		log.entry("onResume");
    	
	    Bundle bundle = new Bundle();
	    bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Inventory Activity");
	    bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
	    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    	
    	Activity a = getActivity();
    	if (a != null) ((MainActions)a).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);

		visible = true;
		// Cleared so no stale service is used before the new binding calls onServiceConnected.
		dbService = null;

    	if (a != null) {
    		Intent testIntent = new Intent(a,  BTDatabaseService.class);
    		a.bindService(testIntent, this, Context.BIND_AUTO_CREATE);
    	}
    	else {
    		log.error("no activity");
    	}
    }
    
    @Override
    public void onPause() {
    	log.entry("onPause");
    	
		visible = false;
    	Activity a = getActivity();
    	// Pairs with bindService in onResume; unbinding happens before super.onPause.
    	if (a != null) a.unbindService(this);
    	super.onPause();
    }
    
    @Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		log.entry("onServiceConnected");
    	dbService = ((BTDatabaseService.DatabaseBinder)binder).getService();
    	// Loads only when no inventory has been read yet. Returning to an already loaded screen
    	// keeps the field's current text.
    	if (inventory == null) {
    		loadInventory();
    		loadAdjustmentList();
    	}
	}
	
    @Override
	public void onServiceDisconnected(ComponentName name) {
		log.entry("onServiceDisconnected");
    	dbService = null;
	}
    
    @Override
    public void beforeReload () {
    	log.entry("beforeReload");
    	hideSoftKeyboard();
        Activity a = getActivity();
        
        if (a == null) return;
        
        DecimalFormat df = new DecimalFormat();
        
        float f = Utility.getFloatFromText(editText.getText().toString());
        // Values below zero are not kept, so the next view falls back to the loaded inventory.
        if (f >= 0) {
	        savedInventory = new VolumeMeasure(SingletoneHolder.getInstance(a.getApplicationContext()).getConfiguration().isUsesEnglishVolumeMeasure());
	        savedInventory.setValue(f);
	        savedInventory.setEnglishMeasure(SingletoneHolder.getInstance(a.getApplicationContext()).getConfiguration().isUsesEnglishVolumeMeasure());
        }
        else savedInventory = null;
        
        // Keeps a reference to the adapter's current list rather than building a new one.
        savedList = adapter.getList();
    }
    
	private void onDeleteAdjustment(Pump p, int pos) {
		log.entry("onDeleteAdjustment");
		if (dbService == null || p == null) return;
		// The UI stays locked until the delete callback runs; both views are reloaded only on
		// resultCode 0.
		this.lockUI(true);
		dbService.deletePumpAsync(p, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult r) {
    			lockUI(false);
    			if (r.resultCode == 0) {
    	            loadInventory();
    	            loadAdjustmentList();
    			}
            }
		}, null);	
	}

    private void onSaveClick() {
		log.entry("onSaveClick");
        Activity a = getActivity();
        if (a == null) return;
        
        DecimalFormat df = new DecimalFormat();
        
        float f = Utility.getFloatFromText(editText.getText().toString());
        // A negative parse result is rejected with an alert, and nothing is saved.
        if (f < 0) {
        	Utility.showErrorAlert(a, R.string.please_input_a_valid_amount);
        	return;
        }
        
        VolumeMeasure m = new VolumeMeasure(SingletoneHolder.getInstance(a.getApplicationContext()).getConfiguration().isUsesEnglishVolumeMeasure());
        m.setValue(f);
        m.setEnglishMeasure(SingletoneHolder.getInstance(a.getApplicationContext()).getConfiguration().isUsesEnglishVolumeMeasure());
        
        // same
        if (inventory != null && inventory.getValueOnSetting(a.getApplicationContext()) == m.getValueOnSetting(a.getApplicationContext())) {
        	onCancel();
        	return;
        }
        
        // new value
        if (dbService != null) {
            // m1 holds the change, not the new total. For example, inventory 10 and typed 14 give
            // 4; typed 6 gives -4; with no loaded inventory, typed 14 gives 14.
            VolumeMeasure m1 = new VolumeMeasure(SingletoneHolder.getInstance(a.getApplicationContext()).getConfiguration().isUsesEnglishVolumeMeasure());
            if (inventory == null) m1.setValue(m.getValueOnSetting(a.getApplicationContext()));
            else m1.setValue(m.getValueOnSetting(a.getApplicationContext()) - inventory.getValueOnSetting(a.getApplicationContext()));
            m1.setEnglishMeasure(m.isEnglishMeasure());
            
            // Differences under 0.001 count as no change, which absorbs float rounding between
            // unit conversions.
            if (Math.abs(m1.getValue()) < 0.001) {
            	onCancel();
            	return;
            }
            
			Configuration cfg = SingletoneHolder.getInstance(a.getApplicationContext()).getConfiguration();
	    	// The Pump is seeded from the last pump values in the configuration, then its amount
	    	// is replaced with the delta and its label marks it as an inventory adjustment.
	    	Pump p = new Pump(cfg.isUsesEnglishVolumeMeasure(), cfg.getLastPumpAmount(), cfg.getLastPumpAmountLeft(), cfg.getLastPumpAmountRight(), cfg.getLastPumpDurationLeft(), cfg.getLastPumpDurationRight());
	    	p.setTime(new Date());
	    	p.setLabel("InventoryAdjustment");
	    	p.setAmount(m1);
			this.lockUI(true);
        	dbService.savePumpAsync(p, new DatabaseCallback() {
				@Override public void DatabaseDone(DatabaseResult r) {
	    			lockUI(false);
	    			// On success the screen closes; otherwise, an alert is shown if the fragment
	    			// is still attached.
	    			if (r.resultCode == 0) {
	    				onCancel();
	    			}
	    			else {
	    				Activity a = getActivity();
	    				if (a == null) return;
	    				Utility.showErrorAlert(a, R.string.unexpected_error);
	    			}
				}
        	}, null);
        }
    }
    
    private void loadAdjustmentList() {
		log.entry("loadAdjustmentList");
        if (dbService == null) return;
		this.lockUI(true);
        dbService.getAllPumpAdjustmentAsync(new DatabaseCallback() {
			@Override public void DatabaseDone(DatabaseResult r) {
				lockUI(false);
				// The UI is unlocked before the visibility check, so a late result after onPause
				// still releases the lock.
				if (!visible) return;
				if (r.resultCode == 0) {
					adapter.setList((ArrayList<Pump>)r.resultValue);
				}
				else {
					// A failed load shows an empty list instead of leaving stale rows.
					adapter.setList(new ArrayList<Pump>());
				}
			}
        }, null);
    }
    
    private void loadInventory() {
		log.entry("loadInventory");
		if (dbService == null) return;
		lockUI(true);
        dbService.getBreastMilkInvertoryAsync(new DatabaseCallback() {
			@Override public void DatabaseDone(DatabaseResult r) {
				lockUI(false);
				if (r.resultCode == 0) {
					Activity a = getActivity();
					if (a == null) return;
					inventory = (VolumeMeasure)r.resultValue;
					// A null, zero or negative inventory is shown as "0"; the inventory field is
					// still set from the result, so a later save compares against it.
					if (inventory == null || !(inventory.getValue() > 0)) {
						editText.setText("0");
					}
					else {
						editText.setText(inventory.getValueStringOnSettingNoUnit(a.getApplicationContext()));
					}
				}
			}
        }, null);
    }
    
    /**
     * Returns to the previous screen through the host's InputBack action.
     */
    private void onCancel() {
		log.entry("onCancel");
		Activity a = getActivity();
    	if (a == null) return;
    	((MainActions)a).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
    }
    
    private void setupTouchHideKeyboard(View view) {
		log.entry("setupTouchHideKeyboard");
        // Views other than EditText, and not tagged with not_hide_keyboard, hide the keyboard on
        // ACTION_DOWN and move focus to an enabled save button. Returning false lets the view
        // still handle the touch.
        if(!(view instanceof EditText)){
            if (view.getTag() == null || !view.getTag().equals(getText(R.string.not_hide_keyboard)))
	            view.setOnTouchListener(new View.OnTouchListener() {
	                public boolean onTouch(View v, MotionEvent event) {
	                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
	                        hideSoftKeyboard();
	                        if (buttonSave.isEnabled()) {
	                            buttonSave.setFocusable(true);
	                            buttonSave.setFocusableInTouchMode(true);
	                            buttonSave.requestFocus();
	                        }
	                    }
	                    return false;
	                }
	            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupTouchHideKeyboard(innerView);
            }
        }
    }
    
    private void hideSoftKeyboard() {
		log.entry("hideSoftKeyboard");
        Activity a = getActivity();
        // A focused view is needed to supply the window token that hideSoftInputFromWindow
        // requires.
        if(a!=null && a.getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(),0);
            buttonSave.requestFocus();
        }
    }

    private void lockUI(boolean newState) {
        // Any exception from a missing activity or a host that does not implement MainActions is
        // logged with its stack trace and not rethrown.
        try {
            ((MainActions)this.getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, newState);
        } catch (Exception e) {
            String msg, msgP = e.getMessage();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            msg = sw.toString();
            msg = msgP + "\r\n" + msg;
            log.error(msg);
        }
    }
}
