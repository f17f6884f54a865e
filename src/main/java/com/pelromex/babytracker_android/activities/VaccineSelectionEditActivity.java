/*
 * Runs a screen for creating or editing one vaccine selection (a name and a description) and
 * saving or deleting it through a bound database service. onCreate takes the record from the host
 * activity, where null means a new one; onCreateView builds the fields and listeners, and
 * onViewCreated fills them. onResume binds the service and onPause unbinds it, so saving and
 * deleting work only after onServiceConnected has set dbService. The visible flag keeps database
 * callbacks that arrive after a pause from touching the screen. The host activity must implement
 * FragmentParamInterface and MainActions, since both are cast without checks and MainActions
 * receives the page-loaded, lock and back requests.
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
import com.pelromex.babytracker_android.data_objects.VaccineSelection;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The fragment is its own ServiceConnection, so the same object is passed to bindService and
 * unbindService and receives the connect and disconnect events.
 */
public class VaccineSelectionEditActivity extends Fragment implements ServiceConnection, NightModeChangedInterface {

    static final XLogger log = XLoggerFactory.getXLogger(VaccineSelectionEditActivity.class);

    /**
     * Null until onServiceConnected runs after each resume; while it is null, saving and deleting
     * do nothing and give no message.
     */
    protected BTDatabaseService dbService = null;
    /**
     * True only between onResume and onPause; the async database callbacks check it before showing
     * dialogs or navigating.
     */
    protected boolean visible = false;
    /**
     * Null means a new record. onSave creates the object on the first save, so a later save from
     * the same fragment updates that object instead of adding another.
     */
    private VaccineSelection vaccineSelection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.entry("onCreate");
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            // Throws ClassCastException if the host does not implement FragmentParamInterface; a
            // null parameter puts the screen in create mode.
            vaccineSelection = (VaccineSelection)((FragmentParamInterface) activity).getFragmentParam();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        log.entry("onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.vaccine_selection_edit, container, false);

        EditText vaccineDescriptionET = view.findViewById(R.id.VaccineDescriptionEditText);
        vaccineDescriptionET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Single-line mode keeps the Done key instead of a newline key. The calls after it set
        // three visible rows and turn horizontal scrolling off, so the text wraps. They come after
        // setSingleLine because it changes both settings.
        vaccineDescriptionET.setSingleLine(true);
        vaccineDescriptionET.setLines(3);
        vaccineDescriptionET.setHorizontallyScrolling(false);
        vaccineDescriptionET.setImeOptions(EditorInfo.IME_ACTION_DONE);

        ImageButton saveButton = view.findViewById(R.id.InputBSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VaccineSelectionEditActivity.this.onSave();
            }
        });

        Button deleteButton = view.findViewById(R.id.VaccineDelete);
        // A new record has nothing to delete. INVISIBLE hides the button but keeps its space in
        // the layout.
        if (vaccineSelection == null) {
            deleteButton.setVisibility(View.INVISIBLE);
        }
        else {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VaccineSelectionEditActivity.this.onDelete();
                }
            });
        }

        // Shared by both text fields. On Done it hides the keyboard and moves focus to the save
        // button so no field stays focused. It returns false so the default Done handling still
        // runs.
        TextView.OnEditorActionListener imeActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    hideSoftKeyboard();
                    Activity activity = VaccineSelectionEditActivity.this.getActivity();
                    if (activity == null) {
                        return false;
                    }
                    ((ImageButton)activity.findViewById(R.id.InputBSave)).requestFocus();
                }
                return false;
            }
        };
        vaccineDescriptionET.setOnEditorActionListener(imeActionListener);
        ((EditText)view.findViewById(R.id.VaccineNameEditText)).setOnEditorActionListener(imeActionListener);

        // Called after the whole tree is inflated so that every nested view gets the listener.
        setupTouchHideKeyboard(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log.entry("onViewCreated");
        // Filled once per view, once it is in the activity, so a resume keeps the unsaved edits.
        showInfo();
    }

    /**
     * Walks the view tree and gives every non-EditText view a touch listener, so a touch outside a
     * text field hides the keyboard and takes focus off the fields. The listener consumes the
     * touch only when a field had focus, so the first tap while typing only closes the keyboard
     * and does not also press a button.
     */
    private void setupTouchHideKeyboard(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Read before focus moves to the save button; afterwards neither field would
                    // have focus and the result would always be false.
                    boolean ret = VaccineSelectionEditActivity.this.isInputtingText();
                    Activity activity = VaccineSelectionEditActivity.this.getActivity();
                    if (activity == null) {
                        return ret;
                    }
                    ((ImageButton)activity.findViewById(R.id.InputBSave)).requestFocus();
                    return ret;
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

    /**
     * Needs a focused view's window token to hide the keyboard; with no focused view it does
     * nothing.
     */
    protected void hideSoftKeyboard(){
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * True when either the name or the description field has focus; false when the fragment is not
     * attached.
     */
    protected boolean isInputtingText() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        EditText vaccineNameET = activity.findViewById(R.id.VaccineNameEditText);
        EditText vaccineDescET = activity.findViewById(R.id.VaccineDescriptionEditText);
        return vaccineDescET.hasFocus() || vaccineNameET.hasFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        log.entry("onResume");
        Activity activity = getActivity();
        if (activity != null) {
            ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        }
        visible = true;
        // Cleared before binding so a reference from an earlier resume is not used before the new
        // connection arrives. BIND_AUTO_CREATE starts the service if it is not already running.
        dbService = null;
        if (activity != null) {
            activity.bindService(new Intent(activity, BTDatabaseService.class), this, Context.BIND_AUTO_CREATE);
        }
        else {
            log.error("no activity");
        }
    }

    @Override
    public void onPause() {
        log.entry("onPause");
        // Set before unbinding so a callback finishing after this point skips all screen work.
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
        // The binder is cast to the service's own binder type to reach the service object, which
        // is used directly in this process.
        dbService = ((BTDatabaseService.DatabaseBinder)service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        log.entry("onServiceDisconnected");
        dbService = null;
    }

    /**
     * Looks the fields up through the activity, so it only works once the view is attached, which
     * is why it runs from onViewCreated. A new record clears both fields.
     */
    private void showInfo() {
        log.entry("showInfo");
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        EditText vaccineNameET = activity.findViewById(R.id.VaccineNameEditText);
        EditText vaccineDescET = activity.findViewById(R.id.VaccineDescriptionEditText);
        if (vaccineSelection != null) {
            vaccineNameET.setText(vaccineSelection.getName(getActivity()));
            vaccineDescET.setText(vaccineSelection.getDesc(getActivity()));
        }
        else {
            vaccineNameET.setText("");
            vaccineDescET.setText("");
        }
    }

    private void onDelete() {
        log.entry("onDelete");
        // Does nothing while the service is not connected or when the screen is in create mode.
        if (dbService != null && vaccineSelection != null) {
            // The UI stays locked until the callback unlocks it.
            this.lockUI(true);
            dbService.deleteVaccineSelectionAsync(vaccineSelection, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult result) {
                    // Unlocks before the visibility check, so the lock is released even if the
                    // fragment was paused meanwhile.
                    lockUI(false);
                    if (!visible)
                        return;
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // A result code of 0 means deleted, and the host goes back. Any other code is
                    // shown as the record still having data that uses it.
                    if (result.resultCode == 0) {
                        ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
                    }
                    else {
                        new AlertDialog.Builder(activity)
                                .setCancelable(true)
                                .setMessage(getString(R.string.cannot_delete_data_with_records))
                                .setTitle(R.string.Error)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface DialogInterface, int i) {

                                    }
                                }).show();
                    }
                }
            }, null);

        }
    }

    private void onSave() {
        log.entry("onSave");
        final Activity act = getActivity();
        if (act == null) {
            return;
        }
        EditText vaccineNameET = act.findViewById(R.id.VaccineNameEditText);
        EditText vaccineDescET = act.findViewById(R.id.VaccineDescriptionEditText);
        String vaccineName = vaccineNameET.getText().toString();
        String vaccineDesc = vaccineDescET.getText().toString();
        // Only an empty name is refused; a name of just spaces has nonzero length and is saved.
        if (vaccineName == null || vaccineName.length() == 0) {
            new AlertDialog.Builder(act)
                    .setCancelable(true)
                    .setMessage(R.string.please_enter_a_name)
                    .setTitle(R.string.Error)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface DialogInterface, int i) {

                        }
                    }).show();
            return;
        }
        if (vaccineSelection == null) {
            vaccineSelection = new VaccineSelection();
        }
        else {
            // Leaves without writing when the name and description match the stored ones. For
            // example, with a stored name and description that are unchanged, the second test
            // matches and goExit runs. A stored null description with an empty field matches
            // neither test, so the record is written again.
            if (vaccineName.equals(vaccineSelection.getName(getActivity()))) {
                if (vaccineSelection.getDesc(getActivity()) == null && vaccineDesc == null) {
                    goExit();
                    return;
                }
                if (vaccineSelection.getDesc(getActivity()) != null && vaccineDesc != null && vaccineDesc.equals(vaccineSelection.getDesc(getActivity()))) {
                    goExit();
                    return;
                }
            }
        }
        // The edits go into the in-memory record before the service check, so they stay in it even
        // if no save happens.
        vaccineSelection.setName(vaccineName);
        vaccineSelection.setDesc(vaccineDesc);
        if (dbService != null) {
            this.lockUI(true);
            dbService.saveVaccineSelectionAsync(vaccineSelection, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult result) {
                    lockUI(false);
                    if (!visible)
                        return;
                    if (result.resultCode == 0) {
                        goExit();
                    }
                    else {
                        // Uses the activity captured at the start of onSave rather than looking it
                        // up again in the callback.
                        new AlertDialog.Builder(act)
                                .setCancelable(true)
                                .setMessage(getString(R.string.unexpected_error))
                                .setTitle(R.string.Error)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface DialogInterface, int i) {

                                    }
                                }).show();
                    }
                }
            }, null);

        }
    }

    /**
     * Asks the host to go back, which leaves this screen.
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
     * Any exception is caught and logged with its stack trace, including a failed cast or a null
     * activity after detaching, so a failed lock request cannot crash a database callback.
     */
    protected void lockUI(boolean lock) {
        try {
            ((MainActions)getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, Boolean.valueOf(lock));
        }
        catch (Exception ex) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String sStackTrace = sw.toString(); // stack trace as a string
            String s = ex.getMessage() + "\r\n" + sStackTrace;
            log.error(s);
        }
    }

    @Override
    public void beforeReload() {
        log.entry("beforeReload");
        this.hideSoftKeyboard();
    }

    @Override
    public void afterReload() {
        log.entry("afterReload");
    }
}
