/*
 * Edits the name and description of one vaccine selection in a fragment. The host activity
 * supplies the object and must implement FragmentParamInterface and MainActions, since both are
 * cast without checks. A copy of the original is kept so an unchanged save just navigates back.
 * The database service is bound only between onResume and onPause, and the save runs
 * asynchronously through it. For a night mode reload, beforeReload stashes the typed text and
 * onCreateView picks it up again.
 */
package com.pelromex.babytracker_android.activities;

import android.annotation.SuppressLint;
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
import android.widget.TextView.OnEditorActionListener;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.VaccineSelection;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class VaccineSelectionEditActivity4 extends Fragment implements ServiceConnection, NightModeChangedInterface {
	static final XLogger log = XLoggerFactory.getXLogger(VaccineSelectionEditActivity4.class);

	// data
	private VaccineSelection vaccineSelection;
	/**
	 * Set by beforeReload and consumed once by onCreateView, which swaps it into vaccineSelection
	 * and clears it.
	 */
	private VaccineSelection savedVaccineSelection = null;
	/**
	 * Snapshot taken in onCreate for onSave's change check; it stays null for a new entry, so a
	 * new entry is always written.
	 */
	private VaccineSelection origVaccineSelection = null;
	
	// view
	private TextView textDesc;
	private EditText textName;
	private Button buttonSave;

	// services
	protected BTDatabaseService dbService = null;
	/**
	 * Obtained in onCreateView and used in onResume, which relies on the view having been created
	 * first.
	 */
	private FirebaseAnalytics firebaseAnalytics;

	// status
    protected boolean visible = false;

	// ------------------------------------------------------------------------------
	// lifecycle
	// ------------------------------------------------------------------------------
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log.entry("onCreate");
		final Activity act = getActivity();
		if (act != null) {
			// A host that does not implement FragmentParamInterface throws ClassCastException
			// here.
			vaccineSelection = (VaccineSelection) ((FragmentParamInterface) act).getFragmentParam();
			// The copy is needed because later edits go straight into vaccineSelection, which
			// would otherwise be compared with itself.
			if (vaccineSelection != null)
				origVaccineSelection = new VaccineSelection(vaccineSelection);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		log.entry("onCreateView");
		final View v = inflater.inflate(R.layout.vaccine_selection_edit4, container, false);
		firebaseAnalytics = FirebaseAnalytics.getInstance(v.getContext());
		// Restores input stashed by beforeReload before showInfo fills the fields from
		// vaccineSelection.
		if (savedVaccineSelection != null) {
			vaccineSelection = savedVaccineSelection;
			savedVaccineSelection = null;
		}
		
		buttonSave = (Button) v.findViewById(R.id.input_ok);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onSave();
			}
		});
		// Shared by both input boxes; returning false leaves the IME's default Done handling in
		// place.
		OnEditorActionListener actionListener = new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				// hide keyboard and move focus to OK on Done
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hideSoftKeyboard();
					v.clearFocus();
					buttonSave.requestFocus();
				}
				return false;
			}
		};
		// setup input boxes
		textDesc = (TextView) v.findViewById(R.id.selection_desc);
		textDesc.setOnEditorActionListener(actionListener);
		textName = (EditText) v.findViewById(R.id.selection_name);
		textName.setOnEditorActionListener(actionListener);
		
		// also, add an touch listener to the whole main view, if touched outside of EditText, close keyboard.
		setupTouchHideKeyboard(v);
		// put current display	
		showInfo();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		log.entry("onResume");
		final Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Vaccine Selection Edit");
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
		firebaseAnalytics.logEvent("screen_view", bundle);
		final Activity act = getActivity();
		if (act != null)
			((MainActions)act).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        visible = true;
        // Cleared until onServiceConnected delivers the binder; while it is null, onSave validates
        // and updates the object but writes nothing.
        dbService = null;
        if (act != null) {
			// bind to service
			final Intent bindIntent = new Intent(act, BTDatabaseService.class);
			// Paired with unbindService in onPause, so each resume binds once and each pause
			// releases that binding.
			act.bindService(bindIntent, this, Context.BIND_AUTO_CREATE);
		} else {
			log.error("no activity");
		}
	}

	@Override
	public void onPause()
	{
		log.entry("onPause");
		visible = false;
        final Activity act = getActivity();
        if (act != null)
			act.unbindService(this);
        super.onPause();
	}

	// ------------------------------------------------------------------------------
	// Database service
	// ------------------------------------------------------------------------------
	@Override
	public void onServiceConnected(final ComponentName className, final IBinder service) {
		log.entry("onServiceConnected");
		BTDatabaseService.DatabaseBinder binder = (BTDatabaseService.DatabaseBinder) service;
		// Casts to the service's own binder type, which works only for an in-process service.
		dbService = binder.getService();
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		log.entry("onServiceDisconnected");
		dbService = null;
	}


	// ------------------------------------------------------------------------------
	// utility functions
	// ------------------------------------------------------------------------------

	// showInfo
	protected void showInfo() {
		log.entry("showInfo");
		final Activity act = getActivity();
		if (act == null)
			return;
		// A fragment opened with no param shows empty fields, since only onSave creates a new
		// object.
		if (vaccineSelection == null)
			return;
		// The getters take a Context, so the activity must be attached; the null check above
		// guarantees that.
		textName.setText(vaccineSelection.getName(act.getApplicationContext()));
		textDesc.setText(vaccineSelection.getDesc(act.getApplicationContext()));
	}

	private void onSave() {
		log.entry("onSave");
		final Activity act = getActivity();
		if (act == null)
			return;

		// input
		final String name = textName.getText().toString();
		final String desc = textDesc.getText().toString();
		
		// check data
		if (name == null || name.length() == 0) {
			Utility.showErrorAlert(act, R.string.please_enter_a_name);
			return;
		}

		// Only reached for a fragment opened without a param; later saves reuse this same object.
		if (vaccineSelection == null)
			vaccineSelection = new VaccineSelection();
		vaccineSelection.setName(name);
		vaccineSelection.setDesc(desc);

		// check no change, direct exit
		if (origVaccineSelection != null && !vaccineSelection.hasChanges(origVaccineSelection)) {
			goExit();
			return;
		}

		if (dbService != null) {
			// Locks the host UI for the duration of the async save; the callback unlocks it before
			// any other check.
			lockUI(true);
			dbService.saveVaccineSelectionAsync(vaccineSelection, new DatabaseCallback() { 
				@Override
				public void DatabaseDone(final DatabaseResult result) {
					lockUI(false);
					// If the fragment was paused meanwhile, the result is dropped: no navigation
					// and no alert.
					if (!visible)
						return;
					// A result code of 0 counts as success; any other code leaves the user on the
					// form with an error.
					if (result.resultCode == 0) {
						goExit();
					} else {
						Utility.showErrorAlert(act, R.string.unexpected_error);
						return;
					}
				}
			}, null);
		}
	}

	/**
	 * Navigation goes through the host's MainActions back action rather than through the fragment
	 * itself.
	 */
	private void goExit() {
		log.entry("goExit");
		final Activity act = getActivity();
		if (act == null)
			return;
		((MainActions)act).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
	}

	/**
	 * Any exception raised while calling the host, including a null or non-MainActions activity,
	 * is logged with its stack trace instead of being thrown.
	 */
	protected void lockUI(boolean b) {
		try {
			((MainActions) getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, b);
		} catch (final Exception e) {
			final StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			String exceptionAsString = sw.toString();
			String str = e.getMessage() + "\r\n" + exceptionAsString;
			log.error(str);
		}
	}
	/**
	 * Walks the view tree recursively from the root. Every view except EditTexts and views tagged
	 * not_hide_keyboard gets a listener that closes the keyboard on touch.
	 */
	@SuppressLint("ClickableViewAccessibility") // warning about accessibility
	private void setupTouchHideKeyboard(final View v) {
		log.entry("setupTouchHideKeyboard");
		// skip if EditText
		if (!(v instanceof EditText)) {
			// also skip if tag is @string/not_hide_keyboard
			if (v.getTag() == null || !v.getTag().equals(getText(R.string.not_hide_keyboard))) {
				// on touch down, hide the keyboard and move focus to the OK button
				v.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v1, MotionEvent event) {
						// Acts only on the first touch of a gesture; returning false lets the
						// touched view still handle the event normally.
						if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
							hideSoftKeyboard();
							// The button is made focusable in touch mode so requestFocus can
							// succeed; this is skipped while the button is disabled.
							if (buttonSave.isEnabled()) {
								// set focus to OK button
								buttonSave.setFocusable(true);
								buttonSave.setFocusableInTouchMode(true);
								buttonSave.requestFocus();
							}

						}
						return false;
					}

				});
			}
		}
		// also if it is ViewGroup, loop thru all sub-views and do it too
		if (v instanceof ViewGroup) {
			// Children are visited even when their parent was skipped because of its tag.
			int childCount = ((ViewGroup) v).getChildCount();
            for (int i = 0; i < childCount; i++)
				setupTouchHideKeyboard(((ViewGroup) v).getChildAt(i));
		}
	}

	/** hide soft keyboard */
	protected void hideSoftKeyboard() {
		log.entry("hideSoftKeyboard");
		final Activity act = getActivity();
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (act == null  || act.getCurrentFocus() == null)
			return;
		InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
		// Moving focus to OK keeps an input box from holding focus and reopening the keyboard.
		buttonSave.requestFocus();
	}

	@Override
	public void beforeReload() {
		log.entry("beforeReload");
		hideSoftKeyboard();
		// Holds the same object rather than a copy, so the field values written below also change
		// vaccineSelection. When no object exists yet, it returns early.
		savedVaccineSelection = vaccineSelection;
		if (savedVaccineSelection == null)
			return;
		// save current input UI
		String name = textName.getText().toString();
		final String desc = textDesc.getText().toString();
		savedVaccineSelection.setName(name);
		savedVaccineSelection.setDesc(desc);
	}

	@Override
	public void afterReload() {
		// Only logs; the stashed input is restored in onCreateView instead.
		log.entry("afterReload");
	}
}
