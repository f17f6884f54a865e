/*
 * Lets the user choose the vaccine type for the Vaccine record held by the host activity, from a
 * list of vaccine selections kept by BTDatabaseService. Each onResume binds to the service. The
 * first connection checks whether hidden selections exist and loads the list into the adapter, and
 * every later database call goes through the bound dbService. Rows can be selected, edited,
 * unhidden, deleted or hidden. Swipe buttons start delete and hide, and the toggle reloads the
 * list with or without hidden rows. Async calls lock the host UI until their callback runs. Save
 * writes the selected row into the record and navigates back.
 */
package com.pelromex.babytracker_android.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.SelectionItemCallback4;
import com.pelromex.babytracker_android.component.SelectionVaccineAdapter4;
import com.pelromex.babytracker_android.component.SelectionVaccineItemViewHolder4;
import com.pelromex.babytracker_android.component.SwipeHelper;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.EditableSelection;
import com.pelromex.babytracker_android.data_objects.EditableSelectionHolder;
import com.pelromex.babytracker_android.data_objects.Vaccine;
import com.pelromex.babytracker_android.data_objects.VaccineSelection;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Receives row events from the adapter through SelectionItemCallback4 and night-mode reload hooks
 * through NightModeChangedInterface.
 */
public class VaccineSelectionActivity4 extends Fragment
	implements ServiceConnection, SelectionItemCallback4, NightModeChangedInterface {
	static final XLogger log = XLoggerFactory.getXLogger(VaccineSelectionActivity4.class);
	
	protected TextView titleIcon;
	protected View titleBG;
	protected Button buttonAdd;
	protected ToggleButton buttonHide;
	protected RecyclerView rv;
	protected Button buttonSave;

	/**
	 * Stays null until onServiceConnected, and every database action returns early while it is
	 * null.
	 */
	protected BTDatabaseService dbService = null;
	/**
	 * The record being edited, taken from the host's fragment parameter; loadInitSelected and
	 * onSave cast it to Vaccine.
	 */
	protected Activity activity = null;
	/**
	 * Set by beforeReload, then applied once in onCreateView and cleared so later view creations
	 * start empty.
	 */
	protected ArrayList<EditableSelectionHolder> savedList = null; // reload
	/**
	 * True when the show-hidden toggle was GONE at beforeReload.
	 */
	protected boolean savedHide = true;
	protected boolean savedIncludeHide = false;
	protected SelectionVaccineAdapter4 adapter = null;
	/**
	 * True between onResume and onPause; loadSelections drops results that arrive while it is
	 * false.
	 */
	protected boolean visible = false;
	/**
	 * Mirrors the show-hidden toggle; it is passed to the list query and decides whether hideItem
	 * keeps or removes the row.
	 */
	protected boolean includeHide = false;
	
	protected String screenName() {
		return "Vaccine Select";
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity a = getActivity();
        if(a != null) {
        	// The cast requires the host to implement FragmentParamInterface, otherwise it throws
        	// ClassCastException.
        	activity = (Activity)((FragmentParamInterface)a).getFragmentParam();
        }
    }
	
    protected FirebaseAnalytics firebaseAnalytics;
    
    /**
     * Layout, title, adapter and swipe-holder hooks are protected so subclasses can reuse this
     * screen.
     */
    protected int getLayoutID() {    	
    	return R.layout.vaccine_selection4;
    }    
    
    protected String getTitleIconString() {
    	return "r";
    }
    
    protected int getTitleColor() {
    	return Utility.getAttributeColor(R.attr.activity, getContext());
    }
    
    protected SelectionVaccineAdapter4 createAdapter(Context cont) {
    	return new SelectionVaccineAdapter4(cont, this);
    }
    
    protected Class<?> getSwipeViewHolderClass() {
    	return SelectionVaccineItemViewHolder4.class;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	log.entry("onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(getLayoutID(), container, false);
        firebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());
        
        titleIcon = view.findViewById(R.id.input_title_icon);
        titleIcon.setText(getTitleIconString());
        titleBG = view.findViewById(R.id.input_title_bg);
        titleBG.setBackgroundColor(getTitleColor());
        
        buttonSave = view.findViewById(R.id.input_ok);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	onSave();
            }
       });

        buttonAdd = view.findViewById(R.id.selection_add);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	onAdd();
            }
       });
        
        buttonHide = view.findViewById(R.id.selection_show_hidden);
        buttonHide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Set before switchShowAll so the reload queries with the new value. setChecked
				// calls from showHideButton also reach this listener when the state changes.
				includeHide = isChecked;
				switchShowAll();
			}
		});
        
        rv = view.findViewById(R.id.selection_list);
        adapter = createAdapter(view.getContext());
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(view.getContext()));
        
        // Underlay buttons appear only on rows whose holder matches getSwipeViewHolderClass. The
        // first button deletes and the second hides the row at the swiped position.
        new SwipeHelper(getContext(), rv) {
        	@Override
        	public Class<?> getSwipeViewHolderType() {
        		return getSwipeViewHolderClass();
        	}
        	
			@Override
			public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
				UnderlayButton b = new UnderlayButton(getContext(), "T", getResources().getColor(R.color.alarm), 
						new UnderlayButtonClickListener() {
					@Override
					public void onClick(int pos) {
						log.entry("delete clicked");
						deleteItem(pos);
					}
				});
				underlayButtons.add(b);
				b = new UnderlayButton(getContext(), "Y", getResources().getColor(R.color.darkGray),
						new UnderlayButtonClickListener() {
					@Override
					public void onClick(int pos) {
						log.entry("hide clicked");
						hideItem(pos);
					}
				});
				underlayButtons.add(b);
			}
			
	        @Override
			protected int getButtonWidth(int pos) {
				// Each underlay button gets a fixed width of 180.
				return 180;
			}
		};
		
		// Restores state stashed by beforeReload. A visible toggle gives has=true, and
		// all=!checked, so includeHide returns to its checked value. Because the adapter list is
		// now non-null, onServiceConnected will not reload it.
		if(savedList != null) {
			adapter.setSelectionList(savedList);
			showHideButton(!savedHide, !savedIncludeHide);
			savedList = null;
		}

        return view;
    }

    @Override
    public void onResume() {
    	super.onResume();
    	log.entry("onResume");
    	
        // Logs a screen-view analytics event on every resume.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName());
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    	
        android.app.Activity a = getActivity();
        if(a != null) {
        	MainActions ma = (MainActions)a;
        	ma.onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        }
        
    	visible = true;
    	// Cleared so no database action runs until the new binding connects.
    	dbService = null;
    	if(a != null) {
    		Intent i = new Intent(a, BTDatabaseService.class);
    		// BIND_AUTO_CREATE starts the service if needed, and the binder arrives in
    		// onServiceConnected.
    		a.bindService(i, this, Context.BIND_AUTO_CREATE);
    		return;
    	}
    	log.error("no activity");
    }
    
    @Override
	public void onPause() {
    	log.entry("onPause");
		visible = false;
    	android.app.Activity a = getActivity();
		if(a != null) {
			// Pairs with the bindService call in onResume.
			a.unbindService(this);
		}
		super.onPause();
	}    
    
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		log.entry("onServiceConnected");
		BTDatabaseService.DatabaseBinder binder = (BTDatabaseService.DatabaseBinder)service;
		dbService = binder.getService();
		// Loads only when the adapter has no list yet, so a resume after a pause keeps the rows
		// and the current selection.
		if(adapter.getSelectionList() == null) {
			checkHasHidden();
			loadSelections();
		}
	}
	@Override
	public void onServiceDisconnected(ComponentName name) {
		log.entry("onServiceDisconnected");
		dbService = null;
	}
	
	@Override
	public void itemSelected(int selected) {
		log.entry("itemSelected");
		// Keeps a single selection. Example: row 2 is selected and row 5 is tapped, so row 2 is
		// cleared, oldPos=2, and rows 5 and 2 are both redrawn.
		int oldPos = -1;
		int i = 0;
		ArrayList<EditableSelectionHolder> list = adapter.getSelectionList();
		for(EditableSelectionHolder eh : list) {
			if(eh.isSelected() && i != selected) {
				eh.setSelected(false);
				oldPos = i;
			}
			i++;
		}
		list.get(selected).setSelected(true);
		adapter.notifyChanges(selected);
		if(oldPos != -1) {
			adapter.notifyChanges(oldPos);
		}
	}

	@Override
	public void itemUnSelected(int selected) {
		log.entry("itemUnSelected");
		ArrayList<EditableSelectionHolder> list = adapter.getSelectionList();
		// Clears just this row and leaves the others untouched, so no row may be selected
		// afterward.
		list.get(selected).setSelected(false);
		adapter.notifyChanges(selected);
	}

	@Override
	public void itemUnhidden(final int pos) {
		log.entry("itemUnhidden");
		if(dbService == null) return;
		if(adapter.getSelectionList() == null || pos < 0 || pos >= adapter.getSelectionList().size()) return;
		EditableSelection sel = adapter.getSelectionList().get(pos).getSelection();
		lockUI(true);
		dbService.unHideVaccineSelectionAsync((VaccineSelection)sel, new DatabaseCallback() {
			@Override
			public void DatabaseDone(DatabaseResult result) {
				lockUI(false);
				FragmentActivity a = getActivity();
				if(a == null) return;
				if(result.resultCode != 0) {
					Utility.showErrorAlert(a, R.string.unexpected_error);
					return;
				}
				// Checked again because the list can change while the call is running.
				if(pos < 0 || pos >= adapter.getSelectionList().size()) return;
				adapter.getSelectionList().get(pos).setHidden(false);
				adapter.notifyChanges(pos);
				// If any hidden row remains the toggle stays. Otherwise includeHide is reset and
				// showHideButton(false, …) hides and unchecks the toggle.
				for(EditableSelectionHolder eh : adapter.getSelectionList()) {
					if(eh.isHidden()) {
						return;
					}
				}
				includeHide = false;
				showHideButton(false, !includeHide);
			}
			
		}, null);		
	}

	@Override
	public void editItem(int pos) {
		log.entry("editItem");
		FragmentActivity a = getActivity();
		if(a == null) return;
		MainActions ma = (MainActions)a;
		// Passes a new VaccineSelection built from the row's selection to the host's edit screen.
		ma.onMainActions(MainActions.MainActionsType.MainActionsTypeVaccineSelectionEdit,
				new VaccineSelection((VaccineSelection)adapter.getSelectionList().get(pos).getSelection()));
	}
	
	protected void switchShowAll() {
		log.entry("switchShowAll");
		loadSelections();
	}
	
	protected void deleteItem(final int pos) {
		log.entry("deleteItem");
		if(dbService == null) return;
		// pos is captured when the swipe button is tapped and is used again in the callback to
		// remove the row.
		if(pos < 0 || pos >= adapter.getSelectionList().size()) return;
		EditableSelection sel = adapter.getSelectionList().get(pos).getSelection();
		lockUI(true);
		dbService.deleteVaccineSelectionAsync((VaccineSelection)sel, new DatabaseCallback() {			
			@Override
			public void DatabaseDone(DatabaseResult result) {
				lockUI(false);
				// On failure the alert shows the cannot_delete_data_with_records message.
				if(result.resultCode == 0) {
					adapter.getSelectionList().remove(pos);
					adapter.notifyChanges();
				} else {
					FragmentActivity a = getActivity();
					if(a == null) return;
					Utility.showErrorAlert(a, R.string.cannot_delete_data_with_records);
				}
			}
		}, null);			
	}
	
	protected void hideItem(final int pos) {
		log.entry("hideItem");
		if(dbService == null) return;
		if(pos < 0 || pos >= adapter.getSelectionList().size()) return;
		EditableSelection sel = adapter.getSelectionList().get(pos).getSelection();
		lockUI(true);
		dbService.hideVaccineSelectionAsync((VaccineSelection)sel, new DatabaseCallback() {			
			@Override
			public void DatabaseDone(DatabaseResult result) {
				lockUI(false);
				FragmentActivity a = getActivity();
				if(a == null) return;
				if(result.resultCode != 0) {
					Utility.showErrorAlert(a, R.string.unexpected_error);
					return;
				}
				if(pos < 0 || pos >= adapter.getSelectionList().size()) return;
				// With hidden rows shown, the row stays and is marked hidden; otherwise it is
				// removed from the list.
				if(includeHide) {
					adapter.getSelectionList().get(pos).setHidden(true);
					adapter.notifyChanges(pos);
				} else {
					adapter.getSelectionList().remove(pos);
					adapter.notifyChanges();
				}
				// A hidden selection now exists, so the toggle is shown, and all=!includeHide
				// leaves includeHide unchanged.
				showHideButton(true, !includeHide);
			}
		}, null);			
	}

	protected void loadSelections() {
		log.entry("loadSelections");
		if(dbService == null) return;
		lockUI(true);
		// Hidden selections are included only when includeHide is true.
		dbService.getAllVaccineSelectionIncludeHideAsync(includeHide, new DatabaseCallback() {			
			@Override
			public void DatabaseDone(DatabaseResult result) {
				lockUI(false);
				// The UI lock is released before the visibility check, so it is not left on after
				// a pause.
				if(!visible) return;
				ArrayList<EditableSelectionHolder> ret;
				if(result.resultCode == 0) {
					// On success the rows are sorted with the holder's compareTo; on failure an
					// empty list replaces the rows.
					ret = (ArrayList<EditableSelectionHolder>)result.resultValue;
					ret.sort(EditableSelectionHolder::compareTo);
				} else {
					ret = new ArrayList<>();
				}
				setSelectionList(ret);
			}
		}, null);		
	}
	
	protected void setSelectionList(ArrayList<EditableSelectionHolder> list) {
		log.entry("setSelectionList");
		// The first load preselects from the record. Later loads carry the current selection over
		// by objectID, and if nothing was selected every row is cleared.
		if(adapter.getSelectionList() == null) {
			loadInitSelected(list);
		} else {
			// keep current selection
			EditableSelection cur = null;
			for(EditableSelectionHolder eh : adapter.getSelectionList()) {
				if(eh.isSelected()) {
					cur = eh.getSelection();
				}
			}
			if(cur != null) {
				for(EditableSelectionHolder eh : list) {
					if(eh.getSelection().getObjectID().equals(cur.getObjectID())) {
						eh.setSelected(true);
					} else {
						eh.setSelected(false);
					}
				}
			} else {
				for(EditableSelectionHolder eh : list) {
					eh.setSelected(false);
				}
			}
		}
		adapter.setSelectionList(list);
	}
	
	protected void loadInitSelected(ArrayList<EditableSelectionHolder> list) {
		log.entry("loadInitSelected");
		// Rows are marked only when the record already has a vaccine type; otherwise their flags
		// stay as loaded.
		Vaccine father = (Vaccine)activity;
		VaccineSelection vs = father.getVaccineType();
		if(vs != null) {
			for(EditableSelectionHolder eh : list) {
				if(eh.getSelection().getObjectID().equals(vs.getObjectID())) {
					eh.setSelected(true);
				} else {
					eh.setSelected(false);
				}
			}
		}
	}
	
	protected void checkHasHidden() {
		log.entry("checkHasHidden");
		if(dbService == null) return;
		lockUI(true);
		dbService.checkHasHiddenVaccineSelectionAsync(new DatabaseCallback() {
			@Override
			public void DatabaseDone(DatabaseResult result) {
				lockUI(false);
				boolean hasHidden = false;
				if(result.resultCode == 0) {
					hasHidden = (boolean)result.resultValue;
				}
				// all=true, so when the toggle is shown it starts unchecked with includeHide
				// false. A failed check hides the toggle.
				showHideButton(hasHidden, true);
			}
		}, null);				
	}
	
    /**
     * has controls the toggle's visibility. all means only unhidden rows are shown, so includeHide
     * = !all and the toggle is checked when includeHide is true.
     */
    protected void showHideButton(boolean has, boolean all) {
		log.entry("showHideButton");
		if(has) {
			buttonHide.setVisibility(View.VISIBLE);
			includeHide = !all;
			buttonHide.setChecked(!all);
		} else {
			buttonHide.setVisibility(View.GONE);
			buttonHide.setChecked(false);
		}
    }
    
    protected void onAdd() {
    	log.entry("onAdd");
		FragmentActivity a = getActivity();
		if(a == null) return;
		MainActions ma = (MainActions)a;
        // Opens the edit screen with an empty VaccineSelection for a new entry.
        ma.onMainActions(MainActions.MainActionsType.MainActionsTypeVaccineSelectionEdit,
        		new VaccineSelection());    	
    }
    
    protected void onSave() {
    	log.entry("onSave");
		FragmentActivity a = getActivity();
		if(a == null) return;
		// Takes the first selected row. With none selected it shows an alert, otherwise it stores
		// the row in the record and returns to the previous input screen.
		VaccineSelection vs = null;
		if(adapter.getSelectionList() != null) {
			for(EditableSelectionHolder eh : adapter.getSelectionList()) {
				if(eh.isSelected()) {
					vs = (VaccineSelection)eh.getSelection();
					break;
				}
			}
		}
		if(vs == null) {
			Utility.showErrorAlert(a, R.string.please_select_a_vaccine);
			return;
		}
		((Vaccine)activity).setVaccineType(vs);
		MainActions ma = (MainActions)a;
		ma.onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
    }
    
	protected void lockUI(boolean lock) {
		// Runs from async callbacks as well, so any exception, such as a missing or wrong host, is
		// logged with its stack trace instead of being thrown.
		try {
			MainActions ma = (MainActions)getActivity();
			ma.onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, lock);
		} catch(Exception ex) {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			String stacktrace = sw.toString();
			String msg = ex.getMessage() + "\r\n" + stacktrace;
			log.error(msg);
		}
	}

	@Override
	public void afterReload() {
		
	}

	@Override
	public void beforeReload() {
		// Stashes the rows and toggle state so onCreateView can restore them after the view is
		// rebuilt.
		savedList = adapter.getSelectionList();
		savedHide = (buttonHide.getVisibility() == View.GONE) ? true : false;
		savedIncludeHide = buttonHide.isChecked();
	}

	@Override
	public void itemEdited(String ID, int pos) {
		
	}

	@Override
	public void shouldEndEdit() {
		
	}

	@Override
	public void otherEdited(String ID) {
		
	}	
}
