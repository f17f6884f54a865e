/*
 * Base fragment for input screens that edit one Activity record's time and note, then save it
 * through a bound database service. The record comes from the host activity in onCreate. onResume
 * binds BTDatabaseService and fills the views, and onPause unbinds and copies the note back into
 * the record. The time and day buttons open picker dialogs whose results return through
 * setNewDate. Saving runs prepareActivity, lockUI, the subclass's saveActivityDB and finally
 * onSaveDBCallBack. beforeReload snapshots the record into savedActivity, and the next
 * onCreateView restores it.
 */
package com.pelromex.babytracker_android.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.BTDayPicker;
import com.pelromex.babytracker_android.component.BTTimePicker;
import com.pelromex.babytracker_android.component.DatePickerCallbackInterface;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

//Base class for activities that have time, note and some other value
public abstract class InputBaseActivity extends Fragment implements DatePickerCallbackInterface, ServiceConnection, NightModeChangedInterface
{
    /**
     * Request code given to the pickers as their target-fragment code; it comes back as pickerType
     * in setNewDate and selects which part of the stored time is replaced.
     */
    static final int TimeDateWheelTag = 1;
    static final int DayDateWheelTag = 2;
    static final XLogger log = XLoggerFactory.getXLogger(InputBaseActivity.class);
    /**
     * Record being edited, taken from the host in onCreate; if it has no time there, its time is
     * set to the current moment.
     */
    protected Activity activity; //actual activity
    /**
     * Written by beforeReload and used once by the next onCreateView, which moves it into activity
     * and clears it.
     */
    protected Activity savedActivity; //Activity to store data during reload
    /**
     * Non-null only after onServiceConnected; onResume and onServiceDisconnected reset it, and
     * onSaveClick refuses to save while it is null.
     */
    protected BTDatabaseService dbService = null; //handle for DB operation

    /**
     * Tags used when showing the pickers, so beforeReload can find and dismiss an open one.
     */
    private final String dayPickerTag = "InputBaseActivityDayPickerTag";
    private final String timePickerTag = "InputBaseActivityTimePickerTag";
    /**
     * True between onResume and onPause; onSaveDBCallBack uses it to ignore save results that
     * arrive after the fragment has left the screen.
     */
    protected boolean visible = false;

    public InputBaseActivity() {
        super();
    }
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        log.entry("onCreate");
        FragmentActivity parentActivity = this.getActivity();
        if(parentActivity == null)
            return;
        // The host activity must implement FragmentParamInterface, otherwise this cast throws.
        FragmentParamInterface fpi = (FragmentParamInterface) parentActivity;
        if(fpi != null)
        {
            activity = (Activity)fpi.getFragmentParam();
            if(activity != null) {
                // A missing time is replaced with now, so the pickers and setNewDate always have a
                // time to read.
                if (activity.getTime() == null)
                    activity.setTime(new Date());
            }
        }
        // A new instance starts with no snapshot, so onCreateView keeps the record just taken from
        // the host.
        savedActivity = null;
    }

    protected abstract int getLayoutID();
    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        log.entry("onCreateView");
        if(savedActivity != null) {
            activity = savedActivity;
            savedActivity = null;
        }
        // The layout from getLayoutID must contain InputBTime, InputBDay and InputBSave, because
        // their listeners are attached without null checks.
        final View v = inflater.inflate(getLayoutID(), container, false);

        Button bTime = (Button) v.findViewById(R.id.InputBTime);
        bTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.entry("buttonTime click");
                onTimeClick();
            }
        });

        Button bDay = (Button) v.findViewById(R.id.InputBDay);
        bDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.entry("buttonTime click");
                onDayClick();
            }
        });

        ImageButton bSave = (ImageButton) v.findViewById(R.id.InputBSave);
        bSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.entry("buttonSave click");
                onSaveClick();
            }
        });

        setupTouchHideKeyboard(v);
        return v;
    }

    /**
     * Walks the view tree recursively; every view that is not an EditText, ViewGroups included,
     * gets a listener that hides the keyboard and moves focus to the save button. Example: while
     * typing a note the user taps a label. The keyboard closes, isInputtingText returns true and
     * focus moves to save. The listener returns true, consuming the touch so the label does not
     * react to it.
     */
    private void setupTouchHideKeyboard(View view) {
        if(!(view instanceof EditText))
        {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Focus is read before requestFocus moves it away from the note field; reading
                    // it afterwards would always return false.
                    boolean isInputingText = isInputtingText();
                    FragmentActivity fa = getActivity();
                    if(fa != null) {
                        ImageButton bSave = (ImageButton) fa.findViewById(R.id.InputBSave);
                        bSave.requestFocus();
                    }
                    return isInputingText;
                }
            });
        }
        if(view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupTouchHideKeyboard(innerView);
            }
        }
    }
    /**
     * Uses the window token of the currently focused view; when nothing has focus the keyboard is
     * left as it is.
     */
    protected void hideSoftKeyboard() {
        FragmentActivity fa = getActivity();
        if(fa == null)
            return;
        InputMethodManager inputMethodManager = (InputMethodManager)  fa.getSystemService(
                fa.INPUT_METHOD_SERVICE);
        if(fa.getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(
                    fa.getCurrentFocus().getWindowToken(), 0);
    }
    /**
     * True only when the note field exists in the host's views and has focus.
     */
    protected boolean isInputtingText()
    {
        FragmentActivity fa = getActivity();
        if(fa != null)
        {
            EditText etNote = (EditText) fa.findViewById(R.id.InputETNote);
            if(etNote != null)
                return etNote.hasFocus();
        }
        return false;
    }

    @Override public void onResume()
    {
        super.onResume();
        log.entry("onResume");

        // The host activity must implement MainActions; it is told each time the page becomes
        // visible.
        FragmentActivity fa = getActivity();
        if(fa != null) {
            MainActions ma = (MainActions) fa;
            ma.onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        }

        visible = true;
        // The service is bound again on every resume because onPause unbinds it; saving stays
        // blocked until onServiceConnected delivers the new handle.
        dbService = null;
        if(fa != null)
            fa.bindService(new Intent(fa,BTDatabaseService.class), this, Context.BIND_AUTO_CREATE);
        else
            log.error("no activity");

        // Views are filled from the record here, after onCreateView has restored any snapshot.
        showActivityInfo();
    }
    /**
     * Subclasses can override this to show extra fields alongside the time and note.
     */
    protected void showActivityInfo()
    {
        log.entry("showActivityInfo");
        showActivityTime();
        showActivityNote();
    }

    @Override public void onPause() {
        log.entry("onPause");

        visible = false;

        FragmentActivity fa = getActivity();
        if(fa != null) {
            // Unbinding pairs with the bind in onResume; the note text is then copied into the
            // record so it survives until the next resume.
            fa.unbindService(this);
            EditText etNote = (EditText) fa.findViewById(R.id.InputETNote);
            activity.setNote(etNote.getText().toString());
        }
        super.onPause();
    }

    protected void onTimeClick()
    {
        log.entry("onTimeClick");
        FragmentManager fm = this.getFragmentManager();
        if(fm == null)
            return;
        BTTimePicker tp = new BTTimePicker();
        Bundle args = new Bundle();
        // The current time is passed in milliseconds; the picked value returns through setNewDate
        // with TimeDateWheelTag.
        args.putLong("TimePickerInitDateKey", activity.getTime().getTime());
        tp.setArguments(args);
        tp.setTargetFragment(this, TimeDateWheelTag);
        tp.show(fm, timePickerTag);
    }
    /**
     * Same flow as onTimeClick, but using the day picker's own key constant; any exception is
     * logged with its stack trace instead of propagating.
     */
    protected void onDayClick()
    {
        log.entry("onDayClick");
        try {
            FragmentManager fm = this.getFragmentManager();
            if (fm == null)
                return;
            BTDayPicker dp = new BTDayPicker();
            Bundle args = new Bundle();
            Date activityTime = activity.getTime();
            args.putLong(BTDayPicker.DatePickerInitDateKey, activityTime.getTime());
            dp.setArguments(args);
            dp.setTargetFragment(this, DayDateWheelTag);
            dp.show(fm, dayPickerTag);
        }
        catch (Exception ex)
        {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            String message = ex.getMessage() + "\r\n" + exceptionAsString;
            log.error(message);
        }
    }

    /**
     * Order matters: a missing service or a false result from prepareActivity stops the save
     * before the UI is locked. The only unlock in this class is in onSaveDBCallBack.
     */
    protected void onSaveClick()
    {
        log.entry("onSaveClick");
        if(dbService == null) {
            log.error("dbService is null");
            return;
        }
        if(!prepareActivity())
            return;

        lockUI(true);
        saveActivityDB();
    }

    /**
     * Subclasses persist the record through dbService and report the outcome to onSaveDBCallBack.
     */
    protected abstract void saveActivityDB();
    /**
     * Hook run on every service connection; subclasses load extra data here now that dbService is
     * available.
     */
    protected void loadExtrDataFromDB()
    {
    }

    /**
     * Copies the note field into the record, storing an empty note as "". It always returns true;
     * overrides can add data or return false to cancel the save.
     */
    protected boolean prepareActivity()
    {
        log.entry("prepareActivity");
        FragmentActivity fa = getActivity();
        if(fa != null) {
            EditText etNote = (EditText) fa.findViewById(R.id.InputETNote);
            String noteStr = etNote.getText().toString();
            //TODO prepare other data
            if (noteStr != null && noteStr.length() > 0)
                activity.setNote(noteStr);
            else
                activity.setNote("");
        }
        else {
            activity.setNote("");
        }
        return true;
    }

    protected void onSaveDBCallBack(DatabaseResult result)
    {
        // The UI is unlocked before the visibility check, so a result that arrives after onPause
        // still releases the lock.
        lockUI(false);
        if(!visible)
            return;

        FragmentActivity fa = getActivity();

        if(fa == null)
            return;

        // A result code of 0 makes the host navigate back; any other code shows a generic error
        // dialog whose OK button only closes it.
        if(result.resultCode == 0)
        {
            MainActions ma = (MainActions) fa;
            ma.onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
        }
        else {
            AlertDialog.Builder adb = new AlertDialog.Builder(fa);
            adb.setCancelable(true);
            adb.setMessage(getString(R.string.unexpected_error)).setTitle(R.string.Error).setPositiveButton(R.string.OK,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            //nothing to do
                        }
                    }).show();
        }
    }


    protected void showActivityTime()
    {
        log.entry("showActivityTime");
        FragmentActivity fa = getActivity();
        if(fa == null)
            return;
        TextView tvTime = (TextView) fa.findViewById(R.id.InputETTime);
        TextView tvDay = (TextView) fa.findViewById(R.id.InputETDay);
        // Returns without changes when the record, its time or either text view is missing.
        if(activity == null || activity.getTime() == null || tvTime == null || tvDay == null)
            return;

        tvDay.setText(BTDateTime.shortStringForDateOnly(getActivity(), activity.getTime(), true));
        tvTime.setText(BTDateTime.shortStringForTimeOnly(getActivity(), activity.getTime()));
    }
    protected void showActivityNote()
    {
        log.entry("showActivityNote");
        FragmentActivity fa = getActivity();
        if(fa == null)
            return;
        EditText etNote = (EditText) fa.findViewById(R.id.InputETNote);
        // A null or empty note clears the field; otherwise the field shows the stored note.
        if(activity != null && activity.getNote() != null && activity.getNote().length() > 0)
            etNote.setText(activity.getNote());
        else if(etNote != null)
            etNote.setText("");
    }
    public void setNewDate(Date newDate, int pickerType)
    {
        log.entry("setNewDate");
        // The picked value goes second for the time picker and first for the day picker, so it
        // fills the part that picker edits while the stored time supplies the rest. Any other
        // pickerType leaves completeDate null, and that null is stored as the time.
        Date completeDate = null;
        switch (pickerType)
        {
            case TimeDateWheelTag:
                completeDate = BTDateTime.mergeDayandTime(activity.getTime(), newDate);
                break;
            case DayDateWheelTag:
                completeDate = BTDateTime.mergeDayandTime(newDate, activity.getTime());
                break;
        }
        activity.setTime(completeDate);
        showActivityTime();
    }

    @Override public void onServiceConnected(ComponentName name, IBinder service)
    {
        log.entry("onServiceConnected");
        // The binder is cast to BTDatabaseService's DatabaseBinder to reach the service. Extra
        // data is then loaded, because the database is only reachable from this point.
        dbService = ((BTDatabaseService.DatabaseBinder) service).getService();
        loadExtrDataFromDB();
    }
    @Override public void onServiceDisconnected(ComponentName name)
    {
        log.entry("onServiceDisconnected");
        // Cleared so onSaveClick refuses to save until the service connects again.
        dbService = null;
    }
    protected void lockUI(boolean toLock)
    {
        try {
            FragmentActivity fa = getActivity();
            // The host must implement MainActions; any failure, including having no host, is
            // logged and swallowed.
            MainActions ma = (MainActions) fa;
            ma.onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, toLock);
        }
        catch (Exception ex)
        {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            String message = ex.getMessage() + "\r\n" + exceptionAsString;
            log.error(message);
        }
    }

    @Override
    public void beforeReload() {
        log.entry("beforeReload");
        hideSoftKeyboard();
        // At most one picker is dismissed: the day picker is only looked up when no time picker is
        // open.
        Fragment tagFragment = getFragmentManager().findFragmentByTag(timePickerTag);
        if(tagFragment != null)
        {
            ((BTTimePicker)tagFragment).dismiss();
        }
        else {
            tagFragment = getFragmentManager().findFragmentByTag(dayPickerTag);
            if(tagFragment != null)
            {
                ((BTDayPicker)tagFragment).dismiss();
            }
        }

        FragmentActivity fa = getActivity();
        if(fa != null) {
            // Snapshots the record together with the current note text, so the view rebuilt in
            // onCreateView keeps unsaved edits.
            savedActivity = activity;
            EditText etNote = (EditText) fa.findViewById(R.id.InputETNote);
            String noteStr = etNote.getText().toString();
            //TODO prepare other data
            if (noteStr != null && noteStr.length() > 0)
                savedActivity.setNote(noteStr);
            else
                savedActivity.setNote("");
        }
        else {
            savedActivity.setNote("");
        }
    }
    /**
     * Nothing runs here, because the snapshot is restored in onCreateView.
     */
    @Override
    public void afterReload() {
        log.entry("afterReload");
    }
}
