/*
 * Shows a list of editable selections, loaded from a bound database service, as radio buttons.
 * Each button is paired with a delete button and a separator row, and an extra "others" radio
 * button comes with a text box for typing a new name. onResume binds the service; once connected,
 * the list is loaded if none is held, and the subclass's load callback calls showSelections to
 * build the rows. Saving either assigns the checked listed entry to the carried activity object,
 * or validates the typed name and hands it to saveOthers, which finishes in selectionSaveDone.
 * Deletes report back through selectionDeleteDone. beforeReload writes the current choice back and
 * clears selectionList, so a later service connection loads the list again.
 */
package com.pelromex.babytracker_android.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.EditableSelection;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public abstract class SelectionBaseActivity extends Fragment implements ServiceConnection, NightModeChangedInterface {
    final static XLogger log = XLoggerFactory.getXLogger(SelectionBaseActivity.class);

    // activity is carried from Main Activity in onCreate(Bundle);
    protected BTDatabaseService dbService = null;
    /**
     * Read and written only by the subclass hooks getSelectionFromActivity and
     * setSelectionForActivity; it stays null if onCreate found no host activity.
     */
    protected Activity activity = null;
    /**
     * Entries currently shown as rows. Null means not loaded yet or cleared by beforeReload, and
     * that is what makes onServiceConnected call loadSelections. Each row's buttons are tagged
     * with the entry's object ID, which getSelectionFromID maps back to an entry.
     */
    protected ArrayList<EditableSelection> selectionList = null;

    /**
     * True between onResume and onPause. Subclass database callbacks check it and drop results
     * that arrive after the fragment has left the screen.
     */
    protected boolean visible = false;

    /**
     * Set by beforeReload when the others button was checked, so that showSelections checks that
     * button again once and then resets the flag.
     */
    private boolean onOthersBeforeReload = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            // The host must implement FragmentParamInterface and its parameter must be an Activity
            // data object; otherwise these casts throw ClassCastException.
            activity = (Activity) ((FragmentParamInterface)fragmentActivity).getFragmentParam();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");

        View rootView = inflater.inflate(getLayoutID(), container, false); // pass the layout of this subclass

        ImageButton buttonSave = rootView.findViewById(R.id.InputBSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.entry("buttonSave click");

                onSaveClick();
            }
        });

        // Pressing Done in this box hides the keyboard and moves focus to save. Focusing the box
        // checks the others radio button, so typing a name implies choosing others.
        final EditText editTextOthers = rootView.findViewById(R.id.SelectionOthersTE);

        editTextOthers.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView editTextOthers, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) { // after entering text, move focus to the save button to dismiss the IME
                    hideSoftKeyboard();
                    android.app.Activity activity = getActivity();
                    if (activity == null) {
                        return false;
                    }
                    ((ImageButton) activity.findViewById(R.id.InputBSave)).requestFocus();
                }
                // Returning false in both branches leaves the editor action to the default
                // handling as well.
                return false;
            }
        });

        editTextOthers.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                log.entry("editTextAmount onFocusChange");

                if (v == editTextOthers && hasFocus) {
                    android.app.Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    ((RadioButton) activity.findViewById(R.id.SelectionOthersRB)).setChecked(true);
                }
            }
        });

        return rootView;
    }

    /**
     * Walks the view tree from the given root and gives every view except an EditText a touch
     * listener that hides the keyboard and moves focus to the save button, so tapping outside the
     * text box dismisses it. showSelections calls it after adding rows, so the new rows are
     * covered too.
     */
    private void setupTouchHideKeyboard(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Read before requestFocus moves focus away. The touch is consumed only when
                    // the others text box held focus, so that tap dismisses the keyboard without
                    // also acting on the touched view.
                    boolean notConsume = isInputtingText();
                    android.app.Activity activity = getActivity();
                    if (activity == null) {
                        return notConsume;
                    }
                    ((ImageButton) activity.findViewById(R.id.InputBSave)).requestFocus();
                    return notConsume;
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

    protected void hideSoftKeyboard() {
        android.app.Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Reports whether the others text box has focus; false when the fragment has no host activity.
     */
    protected boolean isInputtingText() {
        android.app.Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        EditText editTextOthers = activity.findViewById(R.id.SelectionOthersTE);
        return editTextOthers.hasFocus();
    }

    @Override
    public void onResume() {

        // The host must implement MainActions to receive the page-loaded notice.
        super.onResume();
        log.entry("onResume");

        android.app.Activity activity = getActivity();
        if (activity != null) {
            ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        }

        visible = true;

        // Cleared before binding, so dbService is non-null only after onServiceConnected has run
        // for this binding.
        dbService = null;

        // bind database service
        if (activity != null) {
            Intent serviceIntent = new Intent(activity, BTDatabaseService.class);
            // BIND_AUTO_CREATE starts the service if needed; the binder arrives asynchronously in
            // onServiceConnected.
            activity.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
        } else {
            log.error("no activity");
        }
    }

    @Override
    public void onPause() {
        log.entry("onPause");

        // Cleared before unbinding so that database callbacks still pending discard their results.
        // The unbind pairs with the bind in onResume.
        visible = false;

        android.app.Activity activity = getActivity();
        if (activity != null) {
            activity.unbindService(this);
        }

        super.onPause();
    }

    /**
     * For others, the checks run in order: empty name, then a name already shown. Each shows an
     * error dialog and stops, so only a unique non-empty name reaches saveOthers, which completes
     * asynchronously. A listed entry is assigned at once and the fragment is popped.
     */
    protected void onSaveClick() {
        log.entry("onSaveClick");

        android.app.Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // on main thread
        RadioGroup sideGroup = activity.findViewById(R.id.SelectionRG);
        final int checkedId = sideGroup.getCheckedRadioButtonId();

        if (checkedId == -1) { // = no object selected
            new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setMessage(getSelectTypeMsg())
                    .setTitle(R.string.Error)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show()
            ;

            return;
        }

        if (checkedId == R.id.SelectionOthersRB) { // = others selected
            EditText etDescriptionV = activity.findViewById(R.id.SelectionOthersTE);
            final String enteredName = etDescriptionV.getText().toString();
            // Only a zero-length name is rejected; a name of one space has length 1 and passes on
            // to the duplicate check.
            if (enteredName == null || enteredName.length() == 0) {
                new AlertDialog.Builder(activity)
                        .setCancelable(true)
                        .setMessage(getEnterNameForOthersMsg())
                        .setTitle(R.string.Error)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show()
                ;
                return;
            }
            else if (checkOtherDuplicate(enteredName)) {
                new AlertDialog.Builder(activity)
                        .setCancelable(true)
                        .setMessage(getOtherNameDuplicatedMsg(enteredName))
                        .setTitle(R.string.Error)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show()
                ;
                return;
            }

            saveOthers(enteredName);

        } else {
            // listed selections
            RadioButton selectedButton = sideGroup.findViewById(checkedId);
            // The button's tag is the entry's object ID set in showSelections, and
            // getSelectionFromID maps it back to the entry.
            if (selectedButton != null) {

                // on main thread
                setSelectionForActivity(getSelectionFromID((String)selectedButton.getTag()));

                // Leaves this screen once the choice is stored on the activity object.
                getFragmentManager().popBackStack();

            } else {
                log.error("can't find checked item");

                new AlertDialog.Builder(activity)
                        .setCancelable(true)
                        .setMessage(getEnterNameForOthersMsg())
                        .setTitle(R.string.Error)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show()
                ;
            }
        }

    }

    /**
     * Linear search of selectionList by object ID, returning the first match or null when none
     * matches; it expects selectionList to be loaded.
     */
    @SuppressWarnings("WeakerAccess")
    protected EditableSelection getSelectionFromID(String id) {
        log.entry("EditableSelection");

        for (EditableSelection d : selectionList) {
            if (d.getObjectID().equals(id)) {
                return d;
            }
        }

        return null;
    }

    /**
     * Returns false when nothing is loaded. Otherwise returns true at the first entry whose
     * getSelectionName text equals the given name.
     */
    protected boolean checkOtherDuplicate(String name) {
        log.entry("checkOtherDuplicate");

        if (selectionList == null) {
            return false;
        }

        for (EditableSelection d : selectionList) {
            String n = getSelectionName(d);
            if (n.equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Completion of saveOthers. On success the saved entry becomes the activity's selection and
     * the fragment pops; on failure a generic error dialog is shown, unless the host activity is
     * gone.
     */
    protected void selectionSaveDone(EditableSelection edited, boolean success) {
        log.entry("selectionSaveDone");

        if (success) {
            setSelectionForActivity(edited);

            getFragmentManager().popBackStack();

        } else {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // something wrong

            new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setMessage(getString(R.string.unexpected_error))
                    .setTitle(R.string.Error)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show()
            ;

        }
    }

    /**
     * Builds one row per entry across three parallel containers: two separator views in the
     * separator layout, a radio button in the radio group and a delete button in the delete
     * layout. This keeps row i at the same height in all three. After building, it checks the
     * button matching the activity's current entry.
     */
    protected void showSelections(ArrayList<EditableSelection> selections) {
        log.entry("showSelections");

        // Stored before the host check, so duplicate checks and ID lookups use the new list even
        // if no views are built.
        selectionList = selections;
        android.app.Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        RadioGroup radioGroup = activity.findViewById(R.id.SelectionRG);
        LinearLayout separatorLayout = activity.findViewById(R.id.SelectionSeperateLineBG);
        LinearLayout deleteLayout = activity.findViewById(R.id.SelectionDeleteBG);

        for (EditableSelection d : selectionList) {

            // add separate line
            int lineHeight = getResources().getDimensionPixelOffset(R.dimen.line_height);
            if (lineHeight == 0) {
                lineHeight = 1; // 1 px fore each line if none defined
            }
            int lineColor = Utility.getAttributeColor(R.attr.light_gray, SelectionBaseActivity.this.getActivity());

            View topLine = new View(activity);
            topLine.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, lineHeight));
            topLine.setBackgroundColor(lineColor);
            separatorLayout.addView(topLine);

            int rowColor = Utility.getAttributeColor(R.attr.background_white, SelectionBaseActivity.this.getActivity());
            View rowLine = new View(activity);
            // The background is list_height minus the line height, so line plus background equals
            // one list_height. For example, a 48 px list height and a 1 px line give a 47 px
            // background, which keeps separators level with the 48 px buttons.
            rowLine.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.list_height) - lineHeight));
            rowLine.setBackgroundColor(rowColor);
            separatorLayout.addView(rowLine);

            int textColor = Utility.getAttributeColor(R.attr.text_black, SelectionBaseActivity.this.getActivity());

            // main button
            Drawable buttonDrawable = Utility.getAttributeDrawable(R.attr.rb__nursing_side_custom, SelectionBaseActivity.this.getActivity());

            final RadioButton radioButton = new RadioButton(activity);
            // The object ID tag is how save, delete and re-checking find this row.
            radioButton.setTag(d.getObjectID());
            radioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.list_height)));
            radioButton.setButtonDrawable(buttonDrawable);
            radioButton.setSingleLine();
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textbox_text_size));
            radioButton.setEnabled(true);
            radioButton.setClickable(true);
            radioButton.setTextColor(textColor);
            radioButton.setText(getSelectionName(d));
            radioButton.setPadding(getResources().getDimensionPixelSize(R.dimen.text_margin), 0, getResources().getDimensionPixelSize(R.dimen.text_margin), 0);

            radioGroup.addView(radioButton);

            // delete button
            final ImageButton deleteButton = new ImageButton(activity);
            deleteButton.setTag(d.getObjectID());
            deleteButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.list_height)));
            deleteButton.setBackgroundColor(getResources().getColor(R.color.transparent0));
            deleteButton.setImageResource(R.drawable.b_delete_custom);
            deleteButton.setScaleType(ImageView.ScaleType.CENTER);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes the ID from the clicked view's tag; the subclass deletes
                    // asynchronously and reports back through selectionDeleteDone.
                    deleteSelection((String) v.getTag());
                }
            });

            deleteLayout.addView(deleteButton);
        }

        separatorLayout.invalidate();
        radioGroup.invalidate();
        deleteLayout.invalidate();

        // If the activity has no current entry, nothing is checked and onOthersBeforeReload stays
        // as it was. If no row's tag matches, the others button is checked only when beforeReload
        // saw it checked.
        if (getSelectionFromActivity() != null) {
            RadioButton rb = radioGroup.findViewWithTag(getSelectionFromActivity().getObjectID());
            if (rb != null) {
                rb.setChecked(true);
            } else if (onOthersBeforeReload) {
                rb = radioGroup.findViewById(R.id.SelectionOthersRB);
                rb.setChecked(true);
                onOthersBeforeReload = false;
            }
        }

        // Runs last so that the touch listeners also cover the rows just added.
        setupTouchHideKeyboard(this.getView());
    }

    /**
     * On success, removes the entry's radio button and delete button by tag. When both are found,
     * it drops the last two separator views: every row added an identical line and background
     * pair, so removing the final pair keeps the separator rows equal in number to the buttons. If
     * the removed radio was checked, the group's check is cleared.
     */
    protected void selectionDeleteDone(String deletedObjID, boolean success) {
        log.entry("selectionDeleted");

        android.app.Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (success) {
            // remove button for this item
            RadioGroup radioGroup = activity.findViewById(R.id.SelectionRG);
            LinearLayout separatorLayout = activity.findViewById(R.id.SelectionSeperateLineBG);
            LinearLayout deleteLayout = activity.findViewById(R.id.SelectionDeleteBG);

            RadioButton toRemove = radioGroup.findViewWithTag(deletedObjID);
            boolean radioChecked = false;
            if (toRemove != null) {
                radioChecked = toRemove.isChecked();
                radioGroup.removeView(toRemove);
            }

            ImageButton toRemoveB = deleteLayout.findViewWithTag(deletedObjID);
            if (toRemoveB != null) {
                deleteLayout.removeView(toRemoveB);
            }

            if (toRemove != null && toRemoveB != null) {
                int lastPos = separatorLayout.getChildCount();
                // The higher index is removed first so the lower one still points at the intended
                // view; with 6 children, index 5 is removed, then index 4.
                separatorLayout.removeViewAt(lastPos - 1);
                separatorLayout.removeViewAt(lastPos - 2);
            }

            separatorLayout.invalidate();
            deleteLayout.invalidate();
            radioGroup.invalidate();

            if (radioChecked) {
                radioGroup.clearCheck();
            }

        } else {
            // failed deletion
            new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setMessage(R.string.cannot_delete_data_with_records)
                    .setTitle(R.string.Error)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show()
            ;
        }
    }

    /**
     * Keeps the service from the binder and loads entries only when none are held, so a
     * reconnection reuses the current list unless beforeReload cleared it.
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        log.entry("onServiceConnected");

        dbService = ((BTDatabaseService.DatabaseBinder) service).getService();

        if (selectionList == null) {
            loadSelections();
        }
    }

    public void onServiceDisconnected(ComponentName arg0) {
        log.entry("onServiceDisconnected");
        dbService = null;
    }

    /**
     * Asks the host, through MainActions, to lock or unlock its UI. Any exception, such as a
     * ClassCastException or a NullPointerException when no suitable host is attached, is logged
     * with its stack trace instead of being thrown.
     */
    protected void lockUI(final boolean lock) {

        try {
            ((MainActions) getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, lock);
        } catch (Exception ex) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String sStackTrace = sw.toString(); // stack trace as a string
            String logContent = ex.getMessage() + "\r\n" + sStackTrace;
            log.error(logContent);
        }
    }

    /**
     * Before a reload, writes the checked choice back to the activity object: a listed entry is
     * stored as the selection, while others sets the flag and stores null. selectionList is
     * cleared on every path, so the next onServiceConnected loads the list again.
     */
    @Override
    public void beforeReload() {
        log.entry("beforeReload");
        hideSoftKeyboard();
        android.app.Activity activity = getActivity();
        if (activity == null) {
            selectionList = null;
            return;
        }

        RadioGroup sideGroup = activity.findViewById(R.id.SelectionRG);
        final int checkedId = sideGroup.getCheckedRadioButtonId();
        if (checkedId != -1) {
            if (checkedId == R.id.SelectionOthersRB) { // = others selected
                onOthersBeforeReload = true;

                // the description will be wrong, let retrigger load description
                setSelectionForActivity(null); // force activity to mark description invalid
            } else {
                // listed selections
                RadioButton selectedButton = sideGroup.findViewById(checkedId);
                if (selectedButton != null) {

                    // on main thread
                    setSelectionForActivity(getSelectionFromID((String)selectedButton.getTag()));
                }
            }
        }

        selectionList = null;
    }

    @Override
    public void afterReload() {
        log.entry("afterReload");
    }

    /**
     * Subclass hooks. The async loadSelections, deleteSelection and saveOthers are expected to end
     * in showSelections, selectionDeleteDone and selectionSaveDone respectively; the rest supply
     * the layout, the activity's chosen entry, display names and dialog texts.
     */
    protected abstract int getLayoutID();
    protected abstract EditableSelection getSelectionFromActivity();
    protected abstract void setSelectionForActivity(EditableSelection selection);
    protected abstract void loadSelections();
    protected abstract String getSelectionName(EditableSelection selection);
    protected abstract String getSelectTypeMsg();
    protected abstract void deleteSelection(String id);
    protected abstract void saveOthers(String name);
    protected abstract String getOtherNameDuplicatedMsg(String name);
    protected abstract String getEnterNameForOthersMsg();
}
