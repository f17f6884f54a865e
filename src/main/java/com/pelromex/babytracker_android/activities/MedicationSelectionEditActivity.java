/*
 * Lets the user create or edit one medication entry (name, description, amount per dose, unit and
 * repeat interval) and save or delete it through a bound database service. The entry to edit comes
 * from the host activity in onCreate; null means a new entry, which also hides the delete button.
 * onResume binds the service and onPause unbinds it, so dbService is set only between the
 * connection callback and the next pause. onSave checks and parses the text boxes, copies them
 * into the entry, then saves asynchronously with the UI locked. A successful save or delete sends
 * the host back, but only while the fragment is still visible.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.MedicationSelection;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class MedicationSelectionEditActivity extends Fragment
        implements ServiceConnection, NightModeChangedInterface {
    static final XLogger log = XLoggerFactory.getXLogger(MedicationSelectionEditActivity.class);
    /**
     * Entry being edited, handed over by the host; null for a new entry until onSave creates it,
     * after which later saves reuse the same object.
     */
    private MedicationSelection medicationSelection;

    /**
     * Set by onServiceConnected and cleared on resume and on disconnect; while null, onSave stops
     * after copying the fields into the entry and onDelete does nothing.
     */
    protected BTDatabaseService dbService = null;
    /**
     * True between onResume and onPause; the database callbacks check it so no dialog or
     * navigation happens after the page has left the screen.
     */
    protected boolean visible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.entry("onCreate");

        // The host activity must implement FragmentParamInterface, since the cast fails for any
        // other activity; its parameter is the entry to edit.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentParamInterface pi = (FragmentParamInterface) activity;
            if (pi != null) {
                medicationSelection = (MedicationSelection) pi.getFragmentParam();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        log.entry("onCreateView");

        View root = inflater.inflate(R.layout.medication_selection_edit, container, false);

        EditText descText = root.findViewById(R.id.MedicationDescriptionSelectEditTextBox);
        descText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // setSingleLine resets the line count and scrolling, so the three-line wrapping set after
        // it depends on this order; single-line mode makes the keyboard offer the Done action
        // instead of a newline.
        descText.setSingleLine(true);
        descText.setLines(3);
        descText.setHorizontallyScrolling(false);
        descText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        ImageButton saveButton = root.findViewById(R.id.InputBSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSave();
            }
        });

        Button deleteButton = root.findViewById(R.id.MedicationDelete);
        // A new entry has nothing to delete, so the button is hidden but keeps its space, being
        // INVISIBLE rather than GONE.
        if (medicationSelection == null) {
            deleteButton.setVisibility(View.INVISIBLE);
        } else {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onDelete();
                }
            });
        }

        EditText nameText = root.findViewById(R.id.MedicationNameEditText);

        EditText amountText = root.findViewById(R.id.MedicationAmountPerTimeEditText);
        EditText unitText = root.findViewById(R.id.MedicationAmountUnitEditText);
        EditText intervalText = root.findViewById(R.id.MedicationIntervalEditText);

        // Shared by all five boxes: Done hides the keyboard and moves focus to the save button so
        // no box stays focused; returning false lets the box also run its default Done handling.
        TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    Activity activity = getActivity();
                    if (activity == null) {
                        return false;
                    }
                    ImageButton saveButton = activity.findViewById(R.id.InputBSave);
                    saveButton.requestFocus();
                }
                return false;
            }
        };

        nameText.setOnEditorActionListener(editorListener);
        descText.setOnEditorActionListener(editorListener);
        amountText.setOnEditorActionListener(editorListener);
        unitText.setOnEditorActionListener(editorListener);
        intervalText.setOnEditorActionListener(editorListener);

        // Called after inflation so the recursion reaches every child of the inflated layout.
        setupTouchHideKeyboard(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log.entry("onViewCreated");
        // Filled once per view, once it is in the activity, so a resume keeps the unsaved edits.
        showInfo();
    }

    /**
     * Walks the view tree depth first and gives each view that is not an EditText a touch
     * listener. The listener returns true, consuming the touch, only when a text box still had
     * focus, so a first tap on a button while typing only dismisses the keyboard and moves focus
     * to the save button, and the next tap goes through.
     */
    private void setupTouchHideKeyboard(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Checked before focus moves to the save button, so it reports whether the
                    // user was typing when the touch arrived.
                    boolean ret = isInputtingText();
                    Activity activity = getActivity();
                    if (activity == null) {
                        return false;
                    }
                    ImageButton saveButton = activity.findViewById(R.id.InputBSave);
                    saveButton.requestFocus();
                    return ret;
                }

            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupTouchHideKeyboard(innerView);
            }
        }
    }

    /**
     * Hides the soft keyboard using the window token of the activity's focused view; does nothing
     * when no view has focus or the fragment is detached.
     */
    protected void hideSoftKeyboard() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * True when any of the five boxes holds focus; the boxes are looked up through the activity,
     * so this returns false when the fragment is detached.
     */
    protected boolean isInputtingText() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }

        EditText nameText = activity.findViewById(R.id.MedicationNameEditText);
        EditText descText = activity.findViewById(R.id.MedicationDescriptionSelectEditTextBox);

        EditText amountText = activity.findViewById(R.id.MedicationAmountPerTimeEditText);
        EditText unitText = activity.findViewById(R.id.MedicationAmountUnitEditText);
        EditText intervalText = activity.findViewById(R.id.MedicationIntervalEditText);

        return descText.hasFocus() ||
                nameText.hasFocus() ||
                amountText.hasFocus() ||
                unitText.hasFocus() ||
                intervalText.hasFocus();
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        log.entry("onServiceConnected");
        // The binder is the service's DatabaseBinder, which hands back the service instance for
        // direct calls.
        dbService = ((BTDatabaseService.DatabaseBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        log.entry("onServiceDisconnected");
        dbService = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        log.entry("onResume");

        Activity activity = getActivity();
        // Tells the host the page is shown; the host must implement MainActions.
        if (activity != null) {
            ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        }

        visible = true;
        // Cleared before binding so saves wait for the fresh connection instead of using the one
        // released in onPause.
        dbService = null;

        if (activity != null) {
            Intent dbIntent = new Intent(activity, BTDatabaseService.class);
            // BIND_AUTO_CREATE starts the service if needed; onServiceConnected arrives later on
            // the main thread, so dbService stays null for a moment after each resume.
            activity.bindService(dbIntent, this, Context.BIND_AUTO_CREATE);
        } else {
            log.error("no activity");
        }
    }

    @Override
    public void onPause() {
        log.entry("onPause");
        visible = false;

        Activity activity = getActivity();
        if (activity != null) {
            // Pairs with the bind in onResume, since every resume binds again.
            activity.unbindService(this);
        }
        super.onPause();
    }

    /**
     * Fills the boxes from the entry, or clears them all for a new entry.
     */
    private void showInfo() {
        log.entry("showInfo");

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        EditText nameText = activity.findViewById(R.id.MedicationNameEditText);
        EditText descText = activity.findViewById(R.id.MedicationDescriptionSelectEditTextBox);

        EditText amountText = activity.findViewById(R.id.MedicationAmountPerTimeEditText);
        EditText unitText = activity.findViewById(R.id.MedicationAmountUnitEditText);
        EditText intervalText = activity.findViewById(R.id.MedicationIntervalEditText);

        if (medicationSelection != null) {
            nameText.setText(medicationSelection.getName(getActivity()));
            descText.setText(medicationSelection.getDesc(getActivity()));
            // Zero shows as a plain 0; other amounts get two decimals in the default locale, so
            // 2.5 becomes 2.50, or 2,50 in a comma-decimal locale.
            if (medicationSelection.getAmountPerTime() == 0) {
                amountText.setText("0");
            } else {
                amountText.setText(String.format("%.2f", medicationSelection.getAmountPerTime()));
            }
            unitText.setText(medicationSelection.getUnit());
            // The interval is stored in minutes and shown in hours: 90 becomes 1.50.
            intervalText.setText(String.format("%.2f", medicationSelection.getInterval()/60.0f));
        } else {
            nameText.setText("");
            descText.setText("");
            amountText.setText("");
            unitText.setText("");
            intervalText.setText("");
        }
    }

    /**
     * Checks name, amount, unit and interval in that order and stops at the first invalid one with
     * an error dialog. Valid values are copied into the entry, creating it if needed, and saved
     * asynchronously; the result decides whether the page closes or shows an error.
     */
    private void onSave() {
        log.entry("onSave");

        final Activity act = getActivity();
        if (act == null) {
            return;
        }

        EditText nameText = act.findViewById(R.id.MedicationNameEditText);
        EditText descText = act.findViewById(R.id.MedicationDescriptionSelectEditTextBox);

        EditText amountText = act.findViewById(R.id.MedicationAmountPerTimeEditText);
        EditText unitText = act.findViewById(R.id.MedicationAmountUnitEditText);
        EditText intervalText = act.findViewById(R.id.MedicationIntervalEditText);

        String name = nameText.getText().toString();

        if (name == null || name.length() == 0) {
            new AlertDialog.Builder(act)
                    .setCancelable(true)
                    .setMessage(getString(R.string.please_enter_a_name))
                    .setTitle(R.string.Error)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // do nothing
                        }
                    })
                    .show();

            return;
        }

        String desc = descText.getText().toString();

        // Stays 0 when the box is empty or neither parse succeeds, which the check below reports
        // as an invalid amount.
        float amountPerTime = 0.0f;
        // Built with the default locale's symbols; the same formatter is reused for the interval
        // further down.
        DecimalFormat formatter = new DecimalFormat();
        String amountString = amountText.getText().toString();
        if (amountString != null && amountString.length() > 0) {
            DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
            char commaChar = symbols.getDecimalSeparator();

            // In a comma-decimal locale, dots are turned into commas before parsing. For example,
            // "2.5" becomes "2,5" and parses as 2.5. Likewise in a dot-decimal locale "2,5" becomes
            // "2.5", while grouped text such as "1,234" is left as it is.
            if (commaChar == ',' && amountString.indexOf('.') >= 0) {
                amountString = amountString.replace('.', ',');
            } else if (commaChar == '.' && amountString.indexOf(',') >= 0 && amountString.indexOf('.') < 0 && !amountString.matches("[1-9]\\d{0,2}(,\\d{3})+")) {
                amountString = amountString.replace(',', '.');
            }

            // DecimalFormat.parse reads the longest valid prefix and throws only when none exists,
            // so "3 mg" gives 3 while "mg" falls through to the swapped separators.
            try {
                amountPerTime = formatter.parse(amountString).floatValue();
            } catch (Exception e) {
                // try swap char
                if (commaChar == ',') {
                    symbols.setDecimalSeparator('.');
                    symbols.setGroupingSeparator(',');
                } else {
                    symbols.setDecimalSeparator(',');
                    symbols.setGroupingSeparator('.');
                }
                // A new formatter with decimal and grouping separators swapped, giving text
                // written for the other convention a second chance; formatter itself keeps its
                // symbols for the interval parse.
                DecimalFormat swappedFormatter = new DecimalFormat();
                swappedFormatter.setDecimalFormatSymbols(symbols);
                try {
                    amountPerTime = swappedFormatter.parse(amountString).floatValue();
                } catch (Exception e1) {
                    // When both attempts fail, the error is only logged; the amount stays 0 and
                    // the check below shows the dialog.
                    StringWriter sw = new StringWriter();
                    e1.printStackTrace(new PrintWriter(sw));
                    String exceptionAsString = sw.toString();

                    String toShow = e1.getMessage() + "\r\n" + exceptionAsString;
                    log.error(toShow);
                }
            }
        }

        // Also rejects negative amounts, not only zero.
        if (amountPerTime <= 0) {
            new AlertDialog.Builder(act)
                    .setCancelable(true)
                    .setMessage(getString(R.string.please_input_a_valid_amount))
                    .setTitle(R.string.Error)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // do nothing
                        }
                    })
                    .show();
            return;
        }

        String unit = unitText.getText().toString();
        // The unit is free text and only has to be non-empty.
        if (unit == null || unit.length() == 0) {
            new AlertDialog.Builder(act)
                    .setCancelable(true)
                    .setMessage(getString(R.string.please_enter_unit))
                    .setTitle(R.string.Error)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // do nothing
                        }
                    })
                    .show();

            return;
        }

        // Hours, parsed the same way as the amount; here the catch replaces formatter itself with
        // the swapped one.
        float interval = 0.0f;
        String intervalString = intervalText.getText().toString();
        if (intervalString != null && intervalString.length() > 0) {
            DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
            char commaChar = symbols.getDecimalSeparator();

            // Same normalisation as the amount: in a comma locale 1.5 becomes 1,5, in a dot locale
            // 1,5 becomes 1.5.
            if (commaChar == ',' && intervalString.indexOf('.') >= 0) {
                intervalString = intervalString.replace('.', ',');
            } else if (commaChar == '.' && intervalString.indexOf(',') >= 0 && intervalString.indexOf('.') < 0 && !intervalString.matches("[1-9]\\d{0,2}(,\\d{3})+")) {
                intervalString = intervalString.replace(',', '.');
            }

            try {
                interval = formatter.parse(intervalString).floatValue();
            } catch (Exception e) {
                // try swap char
                if (commaChar == ',') {
                    symbols.setDecimalSeparator('.');
                    symbols.setGroupingSeparator(',');
                } else {
                    symbols.setDecimalSeparator(',');
                    symbols.setGroupingSeparator('.');
                }
                formatter = new DecimalFormat();
                formatter.setDecimalFormatSymbols(symbols);
                try {
                    interval = formatter.parse(intervalString).floatValue();
                } catch (Exception e1) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    String exceptionAsString = sw.toString();

                    String toShow = e.getMessage() + "\r\n" + exceptionAsString;
                    log.error(toShow);
                }
            }
        }

        if (interval <= 0.0f) {
            new AlertDialog.Builder(act)
                    .setCancelable(true)
                    .setMessage(getString(R.string.please_input_a_valid_interval))
                    .setTitle(R.string.Error)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // do nothing
                        }
                    })
                    .show();

            return;
        }

        // Hours to whole minutes, truncating: 1.5 gives 90, while 0.01 gives 0.
        int intervalInMinute = (int)(interval * 60.0f);

        if (medicationSelection == null) {
            medicationSelection = new MedicationSelection();
        }

        // The entry is changed before the service check, so with no connection the edits stay in
        // memory and nothing is saved.
        medicationSelection.setName(name);
        medicationSelection.setDesc(desc);
        medicationSelection.setAmountPerTime(amountPerTime);
        medicationSelection.setUnit(unit);
        medicationSelection.setInterval(intervalInMinute);

        if (dbService == null) {
            return;
        }

        // Locked until the callback runs; the callback unlocks first so the UI is released even
        // when the page is no longer visible.
        lockUI(true);
        dbService.saveMedicineSelectionAsync(medicationSelection, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                // alert only if still visible
                if (!visible) {
                    return;
                }

                // Result code 0 means success, and the host leaves this page.
                if (result.resultCode == 0) {
                    goExit();
                } else {
                    // Uses the activity captured when save was pressed.
                    new AlertDialog.Builder(act)
                            .setCancelable(true)
                            .setMessage(getString(R.string.unexpected_error))
                            .setTitle(R.string.Error)
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // do nothing
                                }
                            })
                            .show();
                }
            }
        }, null);
    }

    /**
     * Deletes the entry being edited; nothing happens for a new entry or without a service
     * connection.
     */
    private void onDelete() {
        log.entry("onDelete");

        if (dbService == null || medicationSelection == null) {
            return;
        }
        lockUI(true);
        dbService.deleteMedicineSelectionAsync(medicationSelection, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                // alert only if still visible
                if (!visible) {
                    return;
                }

                if (result.resultCode == 0) {
                    goExit();
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // Any non-zero result is reported as data that still has records.
                    new AlertDialog.Builder(activity)
                            .setCancelable(true)
                            .setMessage(getString(R.string.cannot_delete_data_with_records))
                            .setTitle(R.string.Error)
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // do nothing
                                }
                            })
                            .show();
                }
            }
        }, null);
    }

    /**
     * Asks the host to go back from this input page.
     */
    private void goExit() {
        log.entry("goExit");

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
    }

    /**
     * Asks the host to lock or unlock input, passing the flag as the action parameter. Any
     * exception, such as from a detached fragment with no activity, is logged and ignored.
     */
    protected void lockUI(boolean lock) {
        try {
            ((MainActions) getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, lock);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();

            String toShow = e.getMessage() + "\r\n" + exceptionAsString;
            log.error(toShow);
        }
    }

    /**
     * Hides the keyboard before the host reloads the page; afterReload has nothing to restore.
     */
    @Override
    public void beforeReload() {
        log.entry("beforeReload");
        hideSoftKeyboard();
    }

    @Override
    public void afterReload() {
        log.entry("afterReload");
    }
}
