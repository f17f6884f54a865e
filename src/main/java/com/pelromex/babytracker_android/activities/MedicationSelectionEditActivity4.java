/*
 * Edits a single medication selection: its name, description, amount per dose, unit and dosing
 * interval. In onCreate it takes the selection from the host activity's fragment parameter and
 * keeps a copy so that unchanged edits can be detected. On save it validates the fields, writes
 * them into the selection and stores it through BTDatabaseService. That service is bound in
 * onResume and unbound in onPause, so saving works only while the service is connected. Across a
 * night-mode reload, beforeReload stashes the typed values and the next onCreateView shows them
 * again. The host activity must implement FragmentParamInterface and MainActions, because it is
 * cast to both.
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
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.MedicationSelection;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class MedicationSelectionEditActivity4 extends Fragment implements ServiceConnection, NightModeChangedInterface {
    static final XLogger log = XLoggerFactory.getXLogger(MedicationSelectionEditActivity4.class);

    /**
     * The object being edited. It is the same reference the host supplied, so the setters in
     * onSave and beforeReload change the host's object. It is null when a new entry is being
     * created, and onSave then creates it.
     */
    private MedicationSelection selection = null;
    /**
     * Set by beforeReload and used only once, by the next onCreateView, which clears it after
     * restoring it into selection.
     */
    private MedicationSelection savedSelection = null;
    /**
     * Snapshot of the values as they were when the screen opened. onSave compares against it to
     * skip saving when nothing changed. It stays null for a new entry, so a new entry is always
     * saved.
     */
    private MedicationSelection origSelection = null;
    private TextView textDesc;
    private EditText textName;
    private EditText textAmount;
    private EditText textUnit;
    private EditText textInterval;
    private TextView textIntervalUnit;
    private Button buttonSave;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected, and reset to null on
     * every onResume, so save requests before the binding completes are dropped.
     */
    protected BTDatabaseService dbService = null;
    /**
     * True between onResume and onPause. Database callbacks check it so that a late result does
     * not drive UI or navigation on a paused screen.
     */
    protected boolean visible = false;

    public MedicationSelectionEditActivity4() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.entry("onCreate");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The cast throws ClassCastException if the host does not implement
            // FragmentParamInterface.
            selection = (MedicationSelection) ((FragmentParamInterface)activity).getFragmentParam();
            if (selection != null) {
                // Copied before any edits happen, because selection itself is mutated later and
                // could no longer serve as the baseline.
                origSelection = new MedicationSelection(selection);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");

        // Restores the values stashed by beforeReload after the view is rebuilt. Clearing the
        // field stops a later view creation from reusing stale values.
        if (savedSelection != null) {
            selection = savedSelection;
            savedSelection = null;
        }

        final View rootView = inflater.inflate(R.layout.medication_selection_edit4, container, false);

        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(rootView.getContext());

        buttonSave = rootView.findViewById(R.id.input_ok);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });

        // Shared by every text field. On the Done action it hides the keyboard and moves focus to
        // the save button. It returns false so the default handling of the action still runs.
        EditText.OnEditorActionListener editorListener = new EditText.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    v.clearFocus();
                    buttonSave.requestFocus();
                }
                return false;
            }
        };

        textDesc = rootView.findViewById(R.id.selection_desc);
        textDesc.setOnEditorActionListener(editorListener);
        textName = rootView.findViewById(R.id.selection_name);
        textName.setOnEditorActionListener(editorListener);
        textAmount = rootView.findViewById(R.id.selection_amount);
        textAmount.setOnEditorActionListener(editorListener);
        textUnit= rootView.findViewById(R.id.selection_unit);
        textUnit.setOnEditorActionListener(editorListener);
        textInterval= rootView.findViewById(R.id.selection_interval);
        textInterval.setOnEditorActionListener(editorListener);
        textIntervalUnit = rootView.findViewById(R.id.selection_interval_unit);
        // Tapping the interval unit label focuses the interval field and opens the keyboard for
        // it, as if the field had been tapped.
        textIntervalUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textInterval.requestFocus();
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textInterval, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // set up keyboard hiding
        setupTouchHideKeyboard(rootView);
        // Shown once per view, so a resume keeps the unsaved edits on screen.
        showInfo();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        log.entry("onResume");

        // Logs a screen-view analytics event on every resume, not only on the first display.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Medication Selection Edit");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        // Tells the host that the page has loaded.
        Activity activity = getActivity();
        if (activity != null) {
            ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        }

        visible = true;
        // bind the database service
        dbService = null;
        if (activity != null) {
            Intent intent = new Intent(activity, BTDatabaseService.class);
            activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } else {
            log.error("no activity");
        }
    }

    @Override
    public void onPause() {
        log.entry("onPause");

        // Cleared before unbinding so that any callback arriving after the pause skips its UI
        // work.
        visible = false;
        Activity activity = getActivity();
        if (activity != null) {
            activity.unbindService(this);
        }
        super.onPause();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        log.entry("onServiceConnected");
        // Assumes the binder returned by BTDatabaseService is its DatabaseBinder.
        dbService = ((BTDatabaseService.DatabaseBinder)service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        log.entry("onServiceDisconnected");
        dbService = null;
    }

    private void showInfo(){
        log.entry("showInfo");
        log.entry("showInfo");

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // With no selection, for example a new entry, the fields keep the text from the layout.
        if (selection == null) {
            return;
        }

        textName.setText(selection.getName(activity.getApplicationContext()));
        textDesc.setText(selection.getDesc(activity.getApplicationContext()));
        // The amount is shown with two decimals. The interval is stored in minutes and shown in
        // hours, for example 90 minutes becomes 90/60 = "1.50".
        textAmount.setText(String.format("%.2f", selection.getAmountPerTime()));
        textUnit.setText(selection.getUnit());
        textInterval.setText(String.format("%.2f", (float)selection.getInterval() / 60f));
    }

    private void onSave() {
        log.entry("onSave");
        final Activity act = getActivity();
        if (act == null) {
            return;
        }
        final String name = textName.getText().toString();
        final String desc = textDesc.getText().toString();
        final String unit = textUnit.getText().toString();

        if (name == null || name.length() == 0) {
            Utility.showErrorAlert(act, R.string.please_enter_a_name);
            return;
        }

        if (unit == null || unit.length() == 0) {
            Utility.showErrorAlert(act, R.string.please_enter_unit);
            return;
        }

        float amount = Utility.getFloatFromText(textAmount.getText().toString());
        // Rejects zero and negative amounts with an alert and leaves the fields unchanged.
        if (amount <= 0) {
            Utility.showErrorAlert(act, R.string.please_input_a_valid_amount);
            return;
        }

        float hoursUsage = Utility.getFloatFromText(textInterval.getText().toString());
        if ( hoursUsage <= 0 ) {
            Utility.showErrorAlert(act, R.string.please_input_a_valid_interval);
            return;
        }
        // Converts hours to whole minutes, truncating toward zero: 1.5 h gives 90, 1.26 h gives 75
        // (75.6 truncated), and 0.01 h gives 0.
        final int minutesUsage = (int)(hoursUsage * 60);

        // When there is no existing record, a fresh one is created to receive the values.
        if (selection == null) {
            selection = new MedicationSelection();
        }

        selection.setName(name);
        selection.setDesc(desc);
        selection.setAmountPerTime(amount);
        selection.setUnit(unit);
        selection.setInterval(minutesUsage);

        // Applies only when an existing record is being edited. If the values match the snapshot,
        // the screen exits without a database write.
        if (origSelection != null) {
            if (!selection.hasChanges(origSelection)) {
                goExit();
                return;
            }
        }

        // save in database
        if (dbService == null) {
            // If the service is not bound yet, the save is silently skipped and the screen stays
            // open.
            return;
        }
        // The UI is locked during the write and unlocked first thing in the callback, before the
        // visibility check, so the lock is released even if the screen was paused meanwhile.
        lockUI(true);
        dbService.saveMedicineSelectionAsync(selection, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                if (!visible) {
                    return;
                }
                // A result code of 0 means success, and the screen leaves through the host's back
                // action. Any other code shows a generic error and keeps the edits on screen.
                if (result.resultCode == 0) {
                    goExit();
                } else {
                    Utility.showErrorAlert(act, R.string.unexpected_error);
                }
            }
        }, null);
    }

    /**
     * Asks the host to go back. It does nothing once the fragment is detached.
     */
    private void goExit() {
        log.entry("goExit");
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
    }

    /**
     * Asks the host to lock or unlock input. Any exception is caught and logged with its stack
     * trace instead of being thrown; this includes a NullPointerException when the fragment is
     * detached and a ClassCastException when the host is not MainActions.
     */
    private void lockUI(boolean lock) {
        try {
            ((MainActions) getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, lock);
        } catch (Exception exc) {
            // stack trace to string
            StringWriter errors = new StringWriter();
            exc.printStackTrace(new PrintWriter(errors));
            String stackTrace = errors.toString();

            String message = exc.getMessage() + "\r\n" + stackTrace;
            log.error(message);
        }
    }

    /**
     * Walks the view tree recursively. Every view that is not an EditText and is not tagged
     * not_hide_keyboard gets a listener that hides the keyboard on touch-down and moves focus to
     * the save button. The listener returns false so the touch still reaches the view's normal
     * handling.
     */
    private void setupTouchHideKeyboard(View view) {
        log.entry("setupTouchHideKeyboard");
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)
                && (view.getTag() == null || !view.getTag().equals(getText(R.string.not_hide_keyboard)))) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getActionMasked()== MotionEvent.ACTION_DOWN) {
                        hideSoftKeyboard();
                        // The activity check guards against touches that arrive after the fragment
                        // is detached.
                        if(getActivity() != null && buttonSave.isEnabled()) {
                            buttonSave.setFocusable(true);
                            buttonSave.setFocusableInTouchMode(true);
                            buttonSave.requestFocus();
                        }
                    }
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and set the listener
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupTouchHideKeyboard(innerView);
            }
        }
    }
    /**
     * Uses the window token of the currently focused view, so it does nothing when nothing has
     * focus. Afterwards focus moves to the save button.
     */
    protected void hideSoftKeyboard() {
        log.entry("hideSoftKeyboard");
        Activity activity = getActivity();
        if(activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            buttonSave.requestFocus();
        }
    }

    @Override
    public void beforeReload() {
        // savedSelection is the same object as selection, so the current field text is also
        // written into selection itself. When there is no selection, nothing is stashed and the
        // typed text is not kept across the reload.
        savedSelection = selection;
        if (savedSelection == null) {
            return;
        }

        String name = textName.getText().toString();
        String desc = textDesc.getText().toString();
        String unit = textUnit.getText().toString();

        savedSelection.setName(name);
        savedSelection.setDesc(desc);
        savedSelection.setUnit(unit);

        float amount = Utility.getFloatFromText(textAmount.getText().toString());
        // There is no validation here: a non-positive or unparsable amount is stored as 0 so it
        // can be shown again.
        if (amount > 0) {
            savedSelection.setAmountPerTime(amount);
        } else {
            savedSelection.setAmountPerTime(0);
        }

        float hoursUsage = Utility.getFloatFromText(textInterval.getText().toString());
        // Uses the same truncating hours-to-minutes conversion as onSave, without any positivity
        // check.
        int minutesUsage = (int)(hoursUsage * 60);
        savedSelection.setInterval(minutesUsage);
    }

    @Override
    public void afterReload() {

    }
}
