/*
 * Acts as the base fragment for screens that create or edit a logged activity record. It takes the
 * record from the host activity, keeps a copy of it for change detection, shows its day, time and
 * note, and edits the date and time through picker dialogs. On save it calls the subclass's
 * saveActivityDB. The host must implement FragmentParamInterface and MainActions.
 * BTDatabaseService is bound while the fragment is resumed and unbound in onPause. beforeReload
 * stores the record in savedActivity so that onCreateView can restore it. needPopup defers
 * navigating back when a save or cancel finishes while the fragment is paused.
 */
package com.pelromex.babytracker_android.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.BTDayPicker;
import com.pelromex.babytracker_android.component.BTTimePicker;
import com.pelromex.babytracker_android.component.DatePickerCallbackInterface;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.Diaper;
import com.pelromex.babytracker_android.data_objects.Formula;
import com.pelromex.babytracker_android.data_objects.Growth;
import com.pelromex.babytracker_android.data_objects.Joy;
import com.pelromex.babytracker_android.data_objects.Medication;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.Nursing;
import com.pelromex.babytracker_android.data_objects.NursingSession;
import com.pelromex.babytracker_android.data_objects.OtherActivity;
import com.pelromex.babytracker_android.data_objects.OtherActivitySession;
import com.pelromex.babytracker_android.data_objects.OtherFeed;
import com.pelromex.babytracker_android.data_objects.Pump;
import com.pelromex.babytracker_android.data_objects.PumpSession;
import com.pelromex.babytracker_android.data_objects.Pumped;
import com.pelromex.babytracker_android.data_objects.Sleep;
import com.pelromex.babytracker_android.data_objects.Supplements4;
import com.pelromex.babytracker_android.data_objects.Temperature;
import com.pelromex.babytracker_android.data_objects.Vaccine;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public abstract class InputBaseActivity4 extends Fragment implements DatePickerCallbackInterface, ServiceConnection, NightModeChangedInterface {
    final static XLogger log = XLoggerFactory.getXLogger(InputBaseActivity4.class);
	/**
	 * These two tags are passed as the pickers' request codes. setNewDate switches on them to
	 * decide which part of the record's time the picked value replaces.
	 */
	final static int TimeDateWheelTag = 1;
	final static int DayDateWheelTag = 2;

    protected TextView textViewTime;
    protected TextView textViewDay;
    protected Button buttonTime;
    protected Button buttonDay;
    protected Button buttonSave;
    protected EditText noteBox;
    /**
     * The working record that the screen edits. The pickers and the note box write into it.
     */
    protected Activity activity;
    /**
     * A snapshot taken in onCreate for the hasChanges test in onSaveClick. It stays null when the
     * passed record had no time, or when its type is not handled in the switch.
     */
    protected Activity origActivity;
    /**
     * Holds the record between beforeReload and the next onCreateView. It is the same object as
     * activity, not a copy.
     */
    protected Activity savedActivity;
    protected BTDatabaseService dbService = null;
    /**
     * Set when a successful save or a cancel arrives while the fragment is not visible, so
     * onResume performs the back navigation later.
     */
    protected boolean needPopup;
    /**
     * True only between onResume and onPause.
     */
    protected boolean visible = false;
    private final String dayPickerTag = "InputBaseActivityDayPickerTag";
    private final String timePickerTag = "InputBaseActivityTimePickerTag";
	/**
	 * When true, onSaveClick saves even if the record reports no changes.
	 */
	protected boolean picDirty = false;
	protected FirebaseAnalytics firebaseAnalytics;

	protected String screenName() {
		return this.getClass().getSimpleName();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.entry("onCreate");

		Activity activity = null;
		Activity originalActivity = null;

		FragmentActivity currentActivity = getActivity();
		if (currentActivity == null) {
			return;
		}
        // The cast requires the host to implement FragmentParamInterface; any other host throws
        // ClassCastException here.
        FragmentParamInterface currentActivity1 = (FragmentParamInterface)(Object)currentActivity;
        if (currentActivity1 != null) {
			activity = (Activity) currentActivity1.getFragmentParam();
			// A record without a time is given the current time and gets no snapshot. Otherwise
			// the copy constructor of its concrete class makes a snapshot, so later edits to
			// activity do not alter the comparison. The instanceof checks choose the session
			// subclass where one activity type covers two classes.
			if (activity != null && activity.getTime() == null) {
				activity.setTime(new Date());
			} else if (activity != null) {
				switch(activity.getActivityType()) {
					case ActivityTypeSleep:
						originalActivity = new Sleep((Sleep) activity);
						break;
					case ActivityTypeJoy:
						originalActivity = new Joy((Joy) activity);
						break;
					case ActivityTypeDiaper:
						originalActivity = new Diaper((Diaper) activity);
						break;
					case ActivityTypePump:
						if (activity instanceof PumpSession) {
							originalActivity = new PumpSession((PumpSession) activity);
						} else {
							originalActivity = new Pump((Pump) activity);
						}
						break;
					case ActivityTypeGrowth:
						originalActivity = new Growth((Growth) activity);
						break;
					case ActivityTypePumped:
						originalActivity = new Pumped((Pumped) activity);
						break;
					case ActivityTypeFormula:
						originalActivity = new Formula((Formula) activity);
						break;
					case ActivityTypeNursing:
						if (activity instanceof NursingSession) {
							originalActivity = new NursingSession((NursingSession) activity);
						} else {
							originalActivity = new Nursing((Nursing) activity);
						}
						break;
					case ActivityTypeVaccine:
						originalActivity = new Vaccine((Vaccine) activity);
						break;
					case ActivityTypeMedicine:
						originalActivity = new Medication((Medication) activity);
						break;
					case ActivityTypeMilestone:
						originalActivity = new Milestone((Milestone) activity);
						break;
					case ActivityTypeOtherFeed:
						if (activity instanceof Supplements4) {
							originalActivity = new Supplements4((Supplements4) activity);
						} else {
							originalActivity = new OtherFeed((OtherFeed) activity);
						}
						break;
					case ActivityTypeTemperature:
						originalActivity = new Temperature((Temperature) activity);
						break;
					case ActivityTypeOtherActivity:
						if (activity instanceof OtherActivitySession) {
							originalActivity = new OtherActivitySession((OtherActivitySession) activity);
						} else {
							originalActivity = new OtherActivity((OtherActivity) activity);
						}
						break;
				}
			}
		}

		// Reached only when a host exists. If getActivity returned null, these fields keep their
		// earlier values.
		this.activity = activity;
		this.origActivity = originalActivity;

		this.savedActivity = null;
		this.needPopup = false;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		log.entry("onCreateView");

		// After a reload, the stored record replaces the one taken in onCreate, so the note typed
		// before the reload survives.
		if (savedActivity != null) {
			activity = savedActivity;
			savedActivity = null; // not need keep saved copy
		}
		View rootView = inflater.inflate(getLayoutID(), container, false);


		Context context = rootView.getContext();
		// firebaseAnalytics is assigned here and used in onResume, so onResume relies on
		// onCreateView having run first.
		firebaseAnalytics = FirebaseAnalytics.getInstance(context);

		buttonTime = rootView.findViewById(R.id.input_time_button);
		buttonTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				log.entry("buttonTime click");
				onTimeClick();
			}
		});

		buttonDay = rootView.findViewById(R.id.input_date_button);
		buttonDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				log.entry("buttonTime click");
				onDayClick();
			}
		});

		buttonSave = rootView.findViewById(R.id.input_ok);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				log.entry("buttonSave click");
				onSaveClick();
			}
		});

		textViewTime = rootView.findViewById(R.id.input_time);
		textViewDay = rootView.findViewById(R.id.input_date);
        noteBox = rootView.findViewById(R.id.input_note);

		// This runs after buttonSave is assigned, because the touch listeners it installs use that
		// button.
		setupTouchHideKeyboard(rootView);
		return rootView;
	}

	/**
	 * Subclass hook, called from onServiceConnected once dbService is available.
	 */
	protected void loadExtrDataFromDB() {
        // no extra data
    }

	protected abstract int getLayoutID();

    @Override
    public void onResume() {
		super.onResume();
        log.entry("onResume");

		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName());
		params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
		// Logs one screen-view event on every resume, using the subclass's screenName.
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

		android.app.Activity currentActivity = getActivity();
		if (currentActivity != null) {
			MainActions mainActions = (MainActions) currentActivity;
			mainActions.onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
		}

		// Performs the back navigation that a save or cancel deferred while the fragment was
		// paused.
		if (needPopup) {
            if (currentActivity != null) {
				((MainActions)currentActivity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
            }
        }
        visible = true;
        // Cleared until onServiceConnected sets it again. Until then onSaveClick ignores taps.
        dbService = null;
        if (currentActivity != null) {
            currentActivity.bindService(new Intent(currentActivity, BTDatabaseService.class), this, Context.BIND_AUTO_CREATE);
        } else {
            log.error("no activity");
        }

        // Runs before the service connects, so only the in-memory record is shown here.
        showActivityInfo();
    }

    @Override
    public void onPause() {
        log.entry("onPause");
        // Cleared first, so a save callback that arrives after this point sets needPopup instead
        // of navigating.
        visible = false;

		android.app.Activity currentActivity = getActivity();
		if (currentActivity != null) {
			currentActivity.unbindService(this);
		}

        // Copies the note text into the record so the edit is kept across the pause. The return
        // value is ignored.
        prepareActivity(false);

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // since date/time picker now in dialog, make sure they are closed
		try {
			FragmentManager fragmentManager = this.getParentFragmentManager();
			Fragment timePickerFragment = fragmentManager.findFragmentByTag(timePickerTag);
			if (timePickerFragment instanceof BTTimePicker) {
				BTTimePicker btTimePicker = (BTTimePicker) timePickerFragment;
				btTimePicker.dismissAllowingStateLoss();
			}
			Fragment dayPickerFragment = fragmentManager.findFragmentByTag(dayPickerTag);
			if (dayPickerFragment instanceof BTDayPicker) {
				BTDayPicker btDayPicker = (BTDayPicker) dayPickerFragment;
				btDayPicker.dismissAllowingStateLoss();
			}
		} catch (Exception e) {
			String message = "onStop dismiss pickers: " + e.getMessage();
			log.error(message);
		}
    }

	@Override
	public void setNewDate(Date date, int tag) {
		log.entry("setNewDate");

		if (activity == null) {
			log.error("setNewDate: activity is null, ignoring");
			return;
		}

		Date newTime = null;
		switch (tag) {
			case TimeDateWheelTag:
				newTime = BTDateTime.mergeDayandTime(activity.getTime(), date);
				break;
			case DayDateWheelTag:
				newTime = BTDateTime.mergeDayandTime(date, activity.getTime());
				break;
		}
		activity.setTime(newTime);
        showActivityTime();
        // Subclass hook that receives the merged time after the display has been updated.
        setNewDateExtra(newTime);
	}

    protected void setNewDateExtra(Date date) {
        // no extra data
    }

    protected abstract void saveActivityDB();

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		log.entry("onServiceConnected");
		// The cast expects the binder returned by BTDatabaseService, that is, a service in the
		// same process.
		BTDatabaseService.DatabaseBinder binder = (BTDatabaseService.DatabaseBinder)service;
		dbService = binder.getService();
		loadExtrDataFromDB();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		log.entry("onServiceDisconnected");
		dbService = null;
	}

    protected void onTimeClick() {
        log.entry("onTimeClick");

		if (getActivity() == null) {
			return;
		}

		FragmentManager fragmentManager = this.getParentFragmentManager();

		try {
			BTTimePicker timePicker = new BTTimePicker();
			Bundle arg = new Bundle();
			// The picker opens at the record's current time. A null record throws here, and the
			// catch below logs the error.
			arg.putLong("TimePickerInitDateKey", activity.getTime().getTime());
			timePicker.setArguments(arg);
			// The request code is the tag that setNewDate switches on.
			timePicker.setTargetFragment(this, TimeDateWheelTag);
			// showNow commits the dialog immediately, so the tag lookups in onStop and
			// beforeReload can find it.
			timePicker.showNow(fragmentManager, timePickerTag);
    	} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String stackTrace = sw.toString();
			String message = e.getMessage() + "\r\n" + stackTrace;
			log.error(message);
		}
    }


	@Override
	public void beforeReload() {
        log.entry("beforeReload");

		hideSoftKeyboard();

		if (getActivity() == null) {
			return;
		}
		FragmentManager fm = this.getParentFragmentManager();

		Fragment fragment = fm.findFragmentByTag(timePickerTag);
		if (fragment != null) {
			BTTimePicker bt = (BTTimePicker) fragment;
			bt.dismiss();
		} else {
			fragment = fm.findFragmentByTag(dayPickerTag);
			if (fragment != null) {
				BTDayPicker bt = (BTDayPicker) fragment;
				bt.dismiss();
			}
		}

		// Because savedActivity is the same object as activity, setting the note here also changes
		// activity.
		savedActivity = activity;
        String note = noteBox.getText().toString();
		if (note != null && note.length() > 0) {
			savedActivity.setNote(note);
		} else {
			savedActivity.setNote("");
		}
	}

	@Override
	public void afterReload() {
		log.entry("afterReload");
	}

    protected void onDayClick() {
        log.entry("onDayClick");

		if (getActivity() == null) {
			return;
		}
		FragmentManager fragmentManager = this.getParentFragmentManager();


		try {
			BTDayPicker btDayPicker = new BTDayPicker();

			Bundle arg = new Bundle();
			Date date = activity.getTime();
			arg.putLong(BTDayPicker.DatePickerInitDateKey, date.getTime());
			btDayPicker.setArguments(arg);
			btDayPicker.setTargetFragment(this, DayDateWheelTag);
			btDayPicker.showNow(fragmentManager, dayPickerTag);
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String stackTrace = sw.toString();
			String message = e.getMessage() + "\r\n" + stackTrace;
			log.error(message);
		}
    }

    protected void onSaveClick() {
   	 	log.entry("onSaveClick");
        // Saving needs the bound service. A tap made before onServiceConnected does nothing.
        if (dbService == null) {
            log.error("dbService is null");
            return;
        }


        if (prepareActivity(true)) {
			// Grouping is (record present and new or changed) or picDirty. An unchanged record is
			// treated as a cancel and navigates back.
			if ((activity != null) && (activity.isNew() || activity.hasChanges(origActivity)) || picDirty) {
				// The UI is locked before the save starts. onSaveDBCallBack unlocks it when the
				// result arrives.
				lockUI(true);
				saveActivityDB();
       	 	} else {
				onCancelBase();
			}
		}
    }

    protected void showActivityInfo() {
        log.entry("showActivityInfo");
        showActivityTime();
		showActivityNote();
    }

    /**
     * The base version only copies the note into the record and always returns true. Subclasses
     * can return false to stop onSaveClick from saving.
     */
    protected boolean prepareActivity(boolean save) {
        log.entry("prepareActivity");
		String note = noteBox.getText().toString();
		if (note != null && note.length() > 0) {
			activity.setNote(note);
		} else {
			activity.setNote("");
		}

		return true;
    }

	/**
	 * Navigates back right away when visible. When not visible it only sets needPopup for
	 * onResume. When the fragment is visible but has no host, it does nothing.
	 */
	protected void onCancelBase() {
		log.entry("onCancelBase");
		if (!visible) {
			needPopup = true;
			return;
		}
		FragmentActivity currentFragmentActivity = getActivity();
		if (currentFragmentActivity == null) {
			return;
		}
		MainActions mainViewControllerActions = (MainActions) currentFragmentActivity;
		mainViewControllerActions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
	}

    /**
     * A resultCode of 0 means success. A failed save while paused is dropped, with no alert and no
     * deferred navigation.
     */
    protected void onSaveDBCallBack(DatabaseResult result) {
        log.entry("onSaveDBCallBack");
        lockUI(false);
        if (!visible) {
            if (result.resultCode == 0) {
                needPopup = true;
            } // else not popup
            return;
        }

        FragmentActivity currentActivity = getActivity();
        if (currentActivity == null) {
            return;
        }

        if (result.resultCode == 0) {
			((MainActions)currentActivity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
		} else {
            Utility.showErrorAlert(currentActivity, R.string.unexpected_error);
        }
    }

    protected void showActivityTime() {
        log.entry("showActivityTime");
        android.app.Activity currentActivity = getActivity();
        if (currentActivity == null) {
            return;
        }

        if (activity == null) {
            return;
        }

        if (activity.getTime() == null) {
            return;
        }


        // The views are null until onCreateView has run. In that case only the checks above apply
        // and nothing is shown.
        if (textViewTime != null && textViewDay != null) {
            textViewDay.setText(BTDateTime.shortStringForDateOnly(currentActivity.getApplicationContext(), activity.getTime(), true));
            textViewTime.setText(BTDateTime.shortStringForTimeOnly(currentActivity.getApplicationContext(), activity.getTime()));
        }
    }

    protected void showActivityNote() {
		log.entry("showActivityNote");
        // A null or empty note clears the box, so text from an earlier record is not left in it.
        if (activity != null && activity.getNote() != null && (activity.getNote().length() > 0)) {
			noteBox.setText(activity.getNote());
		} else {
			noteBox.setText("");
		}
	}

	private void setupTouchHideKeyboard(View view) {
        log.entry("setupTouchHideKeyboard");

        if (!(view instanceof EditText)) {
			// EditTexts and views tagged with the not_hide_keyboard string get no listener, so
			// touching them keeps the keyboard. Their children are still walked below.
			if (!((view.getTag() != null) && (view.getTag().equals(getText(R.string.not_hide_keyboard))))) {
				view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                hideSoftKeyboard();
                                if (buttonSave.isEnabled()) {
                                    // move focus to the save button
                                    buttonSave.setFocusable(true);
                                    buttonSave.setFocusableInTouchMode(true);
                                    buttonSave.requestFocus();
                                }
                                break;
                        }
                        // Returning false lets each touch continue to the view's own handling,
                        // such as a button's click.
                        return false;
                    }
                });
            }
		}

		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupTouchHideKeyboard(innerView);
			}
		}
	}

	protected void hideSoftKeyboard() {
		log.entry("hideSoftKeyboard");
		android.app.Activity currentActivity = getActivity();
		if (currentActivity == null) {
			return;
		}
		if (currentActivity.getCurrentFocus() != null) {
			InputMethodManager inputMethodManager =
							(InputMethodManager)currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(currentActivity.getCurrentFocus().getWindowToken(),
							0);
            // Moves focus off the edit field whose keyboard was just hidden.
            buttonSave.requestFocus();
		}
	}

	/**
	 * Asks the host to lock or unlock input. A missing host or one that does not implement
	 * MainActions is caught and only logged.
	 */
	protected void lockUI(boolean lockUI) {
		try {
			((MainActions) getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, lockUI);
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String stackTrace = sw.toString();
			String message = e.getMessage() + "\r\n" + stackTrace;
			log.error(message);
		}
	}
}
