/*
 * Runs an input screen for an "other activity" entry in one of two modes. Detail mode edits an
 * OtherActivity whose duration is typed in. Timer mode drives an OtherActivitySession through
 * start, running and stopped states, with a live duration readout. The mode switch converts one
 * object into the other, carrying over time, description and picture note, and entering timer mode
 * creates a fresh session through the database service. The inherited activity field is kept
 * pointing at whichever object is current; prepareActivity copies text fields into it before any
 * save, onPause auto-saves timer sessions, and beforeReload stashes the current object so
 * onCreateView can restore it when the view is rebuilt.
 */
package com.pelromex.babytracker_android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.OtherActivity;
import com.pelromex.babytracker_android.data_objects.OtherActivityDescription;
import com.pelromex.babytracker_android.data_objects.OtherActivitySession;
import com.pelromex.babytracker_android.data_objects.OtherActivitySessionSignal;
import com.pelromex.babytracker_android.data_objects.OtherActivitySessionState;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputOtherActivityActivity4 extends InputBaseWithPhotoActivity4 {
    static final XLogger log = XLoggerFactory.getXLogger(InputOtherActivityActivity4.class);

    /**
     * True while a session is edited, false while an OtherActivity is edited; only timerModeInit,
     * detailModeInit and switchMode change it.
     */
    private boolean timerMode;
    private ViewGroup timerView;
    private ViewGroup detailView;
    private SwitchCompat modeSwitch;
    private Button buttonType;
    private Button buttonStart;

    private EditText textDuration;
    private TextView textDurationUnit;
    private EditText textTimerDuration;
    private TextView textTimerDurationUnit;
    private ScrollView scrollView;

    /**
     * Timer-mode object, kept apart from otherActivity; after switching back and forth both may be
     * non-null, so code picks between them by timerMode.
     */
    private OtherActivitySession otherActivitySession = null;
    /**
     * Set by beforeReload and consumed in onCreateView; while it is non-null, onPause skips the
     * auto-save so a rebuild does not write the session.
     */
    private OtherActivitySession switchSavedSession = null;
    /**
     * Set when the user picks a date in timer mode, so the first press of start keeps that time
     * instead of replacing it with now.
     */
    private boolean startTimeAdjusted = false;
    /**
     * Together with canceled this blocks the onPause auto-save once an explicit save, delete or
     * cancel has happened; onResume resets both from needPopup.
     */
    private boolean saved = false;
    private boolean canceled = false;
    /**
     * Marks a save started by onPause: errors are only logged and a successful save of an
     * unstopped session keeps the screen open rather than running the save callback.
     */
    private boolean isAutoSave = false;
    /**
     * Taken from the session state at init (true in the Start state); onCancel and switchMode
     * delete the session from the database only while it is true. savedCancelable carries it
     * across a view rebuild.
     */
    private boolean cancelable = false;
    private boolean savedCancelable = false;

    /**
     * Bound to the main looper so the ticking runnable touches views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Redraws the session duration and reschedules itself 1000 ms later until the session is
     * stopped or gone, so the loop ends by itself after a stop; onPause removes any pending tick.
     */
    private final Runnable runnableShowSessionInfo = new Runnable() {
        @Override
        public void run() {
            showSessionInfoImple();
            if (otherActivitySession != null && !otherActivitySession.isStopped()) {
                handler.postDelayed(runnableShowSessionInfo, 1000);
            }
        }
    };

    private OtherActivity otherActivity = null;
    private OtherActivity switchSavedOtherActivity = null;

    @Override
    protected String screenName() {
        return "Other Activity Input";
    }

    @Override
    protected int getLayoutID() {
        return R.layout.input_other_activity4;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class is expected to have set activity; its runtime type picks the mode, and
        // anything that is not a session is cast to OtherActivity.
        super.onCreate(savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        if (activity instanceof OtherActivitySession) {
            timerModeInit((OtherActivitySession)activity);
        }
        else {
            detailModeInit((OtherActivity)activity);
        }
    }


    @SuppressLint("CutPasteId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        log.entry("onCreateView");
        View view;
        view = super.onCreateView(inflater, container, savedInstanceState);

        // A stash left by beforeReload overrides the mode chosen in onCreate. cancelable is
        // restored after timerModeInit because timerModeInit recomputes it from the session's
        // current state.
        if (switchSavedOtherActivity != null) {
            detailModeInit(switchSavedOtherActivity);
            switchSavedOtherActivity = null;
        }
        else if (switchSavedSession != null) {
            timerModeInit(switchSavedSession);
            switchSavedSession = null;
            cancelable = savedCancelable;
        }


        buttonType = (view.findViewById(R.id.other_activity_type));
        buttonType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onType();
            }
        });
        modeSwitch = (view.findViewById(R.id.other_activity_mode_switch));
        // The checked state is set before the listener is attached, so restoring it does not call
        // switchMode.
        modeSwitch.setChecked(timerMode);
        modeSwitch.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchMode(isChecked);
            }
        });
        textDuration = (view.findViewById(R.id.other_activity_detail_duration));


        textDuration.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Done hides the keyboard and moves focus to the save button; returning false
                // still lets the default action handling run.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    textDuration.clearFocus();
                    buttonSave.requestFocus();
                }
                return false;
            }
        });

        textDuration.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v != textDuration) {
                    return;
                }
                // An emptied field is refilled with a single space and given focus back, the same
                // blank form showDetailDuration writes for a zero duration.
                if (!hasFocus) {
                    String str = (textDuration.getText().toString());
                    if (str.length() == 0) {
                        textDuration.setText(" ");
                        textDuration.requestFocus();
                    }
                }
            }
        });

        textDurationUnit = (view.findViewById(R.id.other_activity_detail_duration_unit));
        // Tapping the unit label focuses the number field and opens the keyboard, so the label
        // acts as part of the input.
        textDurationUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                textDuration.requestFocus();
                InputMethodManager imm = (InputMethodManager)(activity.getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.showSoftInput(textDuration, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        textTimerDuration = (view.findViewById(R.id.other_activity_time_duration));
        textTimerDuration.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    textTimerDuration.clearFocus();
                    buttonSave.requestFocus();
                }
                return false;
            }
        });

        textTimerDurationUnit = (view.findViewById(R.id.other_activity_time_duration_unit));
        textTimerDurationUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                textTimerDuration.requestFocus();
                InputMethodManager imm = (InputMethodManager)(activity.getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.showSoftInput(textTimerDuration, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        buttonStart = (view.findViewById(R.id.other_activity_time_start));
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimerStart();
            }
        });
        timerView = (view.findViewById(R.id.other_activity_timer));
        detailView = (view.findViewById(R.id.other_activity_detail));
        scrollView = view.findViewById(R.id.input_scroll);

        // The mode switch is offered only while conversion makes sense: a session not yet started,
        // or an OtherActivity that is still new. Once a session has started or a stored entry is
        // edited, the mode stays fixed.
        if (timerMode) {
            if (otherActivitySession != null && otherActivitySession.isNotStarted()) {
                modeSwitch.setVisibility(View.VISIBLE);
            }
            else {
                modeSwitch.setVisibility(View.GONE);
            }
            showTimerMode();
        }
        else  {
            if (otherActivity.isNew()) {
                modeSwitch.setVisibility(View.VISIBLE);
            }
            else {
                modeSwitch.setVisibility(View.GONE);
            }
            showDetailMode();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isAutoSave = false;
        // When needPopup is true both flags start true, which turns off the onPause auto-save for
        // this visit.
        saved = needPopup;
        canceled = needPopup;
    }

    @Override
    public void onPause() {
        log.entry("onPause");
        if (timerMode) {
            // The ticking stops first; then a session is auto-saved unless a rebuild stash exists
            // or it was already saved or canceled. prepareActivity(false) must succeed, meaning a
            // description is chosen.
            handler.removeCallbacks(runnableShowSessionInfo);
            if (switchSavedSession == null && !saved && !canceled) {
                if (prepareActivity(false)) {
                    isAutoSave = true;
                    saveActivityDB();
                }
            }
        }
        else {
            // Detail mode does not save on pause; it only copies the typed duration into
            // otherActivity.
            prepareActivity(false);
        }
        super.onPause();
    }

    @Override
    protected void showActivityInfo() {
        // Base info first, then the type button, then either the timer buttons with the live
        // duration or the typed duration.
        super.showActivityInfo();
        showType();
        if (timerMode) {
            showTimerState();
            showSessionInfo();
        }
        else {
            showDetailDuration();
        }
    }

    @Override
    public void setNewDate(Date newDate, int calMode) {
        super.setNewDate(newDate, calMode);
        if (activity == null) {
            return;
        }
        // Copies the time the base class stored on activity onto the current mode's own object;
        // returns quietly when that object is missing.
        if (timerMode) {
            if (otherActivitySession == null) {
                return;
            }
            otherActivitySession.setTime(activity.getTime());

        }
        else {
            if (otherActivity == null) {
                return;
            }
            otherActivity.setTime(activity.getTime());
        }
    }

    protected void setNewDateExtra(Date newDate) {
        super.setNewDateExtra(newDate);
        // Only timer mode records this, because only onTimerStart would overwrite the chosen start
        // time.
        if (timerMode) {
            startTimeAdjusted = true;
        }
    }

    protected boolean prepareActivity(boolean showError) {
        // Returns whether the entry is complete enough to save, starting from the base result.
        // With showError true, a failed base check or a missing description ends with false (the
        // latter after an alert); with showError false the field values are still copied and only
        // false is reported.
        boolean validType = super.prepareActivity(showError);
        if (showError && !validType) {
            return false;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        if (timerMode) {

            if (otherActivitySession == null) {
                return false;
            }
            // Points the inherited activity at the session so base-class save code works on the
            // object being edited.
            this.activity = otherActivitySession;

            if (otherActivitySession.getDesc() == null) {
                if (showError) {
                    Utility.showErrorAlert(activity, getString(R.string.Error), getString(R.string.please_select_an_activity), getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showScrollPic();
                        }
                    });
                    return false;
                }
                validType = false;
            }

            // The typed duration is read only for a stopped session, where the field is editable;
            // other states take their duration from the signals. Example: "12.7" becomes 12 and
            // "-4" becomes 0.
            switch (otherActivitySession.getSessionState()) {
                case OtherActivitySessionStateStopped:
                    float timerDuration = Utility.getFloatFromText(textTimerDuration.getText().toString());
                    int timerIntDuration = (int)(timerDuration);
                    if (timerIntDuration < 0) {
                        timerIntDuration = 0;
                    }
                    otherActivitySession.setDuration(timerIntDuration);
                    break;
                default:
                    break;
            }
        }
        else {
            this.activity = otherActivity;

            // Detail mode always reads the field, truncating toward zero: "2.9" gives 2 and a
            // negative value is clamped to 0.
            float duration = Utility.getFloatFromText(textDuration.getText().toString());
            int intDuration = (int)(duration);

            if (intDuration < 0) {
                intDuration = 0;
            }
            otherActivity.setDuration(intDuration);

            if (otherActivity.getDesc() == null) {
                if (showError) {
                    Utility.showErrorAlert(activity, getString(R.string.Error), getString(R.string.please_select_an_activity), getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showScrollPic();
                        }
                    });
                    return false;
                }
                validType = false;
            }

        }

        return validType;
    }

    @Override
    protected void saveActivityDB() {
        log.entry("saveActivityDB");
        if (timerMode) {
            if (otherActivitySession == null) {
                return;
            }
            switch (otherActivitySession.getSessionState()) {
                // A session still in the Start state was created but never started. A manual save
                // deletes it and reports success with resultCode forced to 0, and marks it saved
                // and canceled so neither onPause nor onCancel acts on it again; an auto-save
                // leaves it untouched.
                case OtherActivitySessionStateStart:
                    if (!isAutoSave) {
                        if (dbService == null) {
                            return;
                        }
                        dbService.deleteOtherActivitySessionAsync(otherActivitySession, new DatabaseCallback() {
                            @Override
                            public void DatabaseDone(DatabaseResult result) {
                                saved = true;
                                canceled = true;
                                result.resultCode = 0;
                                onSaveDBCallBack(result);
                            }
                        }, null);
                        return;
                    }
                    // a session that was never started is not auto-saved
                    return;
                default:
                    break;
            }
            if (dbService == null) {
                return;
            }
            // Running and stopped sessions are written. saved reflects the result code, so a
            // failed auto-save can be retried on the next pause.
            dbService.saveOtherActivitySessionAsync(otherActivitySession, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult result) {
                    saved = result.resultCode == 0;
                    if (result.resultCode != 0) {
                        if (!isAutoSave) {
                            onSaveDBCallBack(result);
                        }
                        else {
                            log.error("auto save nursing session error");
                        }
                        return;
                    }
                    // After a successful write the session must not be deleted by onCancel. Manual
                    // saves and stopped sessions finish through the save callback; a running
                    // session auto-saved on pause stays open and loses its mode switch, since a
                    // stored session can no longer be converted.
                    canceled = true;
                    if (!isAutoSave || otherActivitySession.getSessionState() == OtherActivitySessionState.OtherActivitySessionStateStopped) {
                        canceled = true;
                        onSaveDBCallBack(result);
                        return;
                    }
                    modeSwitch.setVisibility(View.GONE);
                }
            }, null);
        }
        else {
            if (dbService == null) {
                return;
            }
            // Detail mode has no states; the result goes straight to the save callback.
            dbService.saveOtherActivityAsync(otherActivity, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult result) {
                    onSaveDBCallBack(result);
                }
            }, null);
        }
    }

    public void onCancel() {
        log.entry("onCancel");
        if (!timerMode) {
            return;
        }
        // Acts only once per visit and only in timer mode; the session is deleted only when it was
        // in the Start state at init, and the delete result is ignored.
        if (canceled || dbService == null) {
            return;
        }
        canceled = true;
        if (cancelable) {
            dbService.deleteOtherActivitySessionAsync(otherActivitySession, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult result) {
                    // Ignore result
                }
            }, null);
        }
    }

    private void onType() {
        log.entry("onType");
        Activity act = getActivity();
        if (act == null) {
            return;
        }
        // A session is passed where an OtherActivity is expected, so the type picker works on
        // either mode's object; the host must implement MainActions or the cast throws.
        OtherActivity activity = timerMode ? otherActivitySession : otherActivity;

        MainActions mainActions = (MainActions)act;
        mainActions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputOtherActivityType, activity);
    }

    private void onTimerStart() {
        log.entry("onTimerStart");
        // The first start stamps the session with the current time unless the user already chose a
        // date.
        if (otherActivitySession.isNotStarted() && !startTimeAdjusted) {
            otherActivitySession.setTime(new Date());
            showActivityTime();
        }
        OtherActivitySessionSignal signal;
        // Running maps to Stop; Start, Stopped and any other state map to Start, so pressing again
        // after a stop starts the session again.
        switch (otherActivitySession.getSessionState()) {
            case OtherActivitySessionStateRunning:
                signal = OtherActivitySessionSignal.OtherActivitySessionSignalStop;
                break;
            case OtherActivitySessionStateStart:
            case OtherActivitySessionStateStopped:
            default:
                signal = OtherActivitySessionSignal.OtherActivitySessionSignalStart;
                break;
        }
        // The signal carries the current time; the button states and the ticking loop are
        // refreshed right after.
        otherActivitySession.sendSignal(signal, new Date());
        showTimerState();
        showSessionInfo();
    }

    private void switchMode(boolean isTimerMode) {
        log.entry("switchMode");
        // Ignores calls that do not change the mode.
        if (isTimerMode == timerMode) {
            return;
        }
        // Copies the current field values into the current object first, so the conversion below
        // carries them over.
        prepareActivity(false);

        // Leaving timer mode cancels the session, deleting it if it was never started, and
        // re-enables the time and day buttons that a running session disables. Entering it clears
        // canceled so the new session can be auto-saved.
        if (timerMode) {
            canceled = true;
            if (cancelable) {
                dbService.deleteOtherActivitySessionAsync(otherActivitySession, new DatabaseCallback() {
                    @Override
                    public void DatabaseDone(DatabaseResult result) {
                        // Ignore result
                    }
                }, null);
            }
            buttonTime.setEnabled(true);
            buttonDay.setEnabled(true);
        }
        else {
            canceled = false;
        }
        timerMode = isTimerMode;
        if (timerMode) {
            // The new session is created asynchronously and the UI is locked until the callback.
            // If the screen is no longer visible or creation fails, the callback returns without
            // applying anything; otherwise description, picture note and time are copied from
            // otherActivity before the session becomes current.
            if (dbService != null && otherActivity != null && otherActivity.getBaby() != null) {
                lockUI(true);
                dbService.createOtherActivitySessionForBabyAsync(otherActivity.getBaby(), new DatabaseCallback() {
                    @Override
                    public void DatabaseDone(DatabaseResult result) {
                        lockUI(false);
                        if (!visible || result.resultCode != 0) {
                            return;
                        }
                        OtherActivitySession dbSession = (OtherActivitySession)(result.resultValue);
                        if (otherActivity != null && otherActivity.getDesc() != null) {
                            dbSession.setDesc(otherActivity.getDesc());
                        }
                        if (otherActivity != null && otherActivity.isPictureLoaded() && otherActivity.getPictureNote() != null) {
                            dbSession.loadPictureNote(otherActivity.getPictureNote());
                        }
                        dbSession.setTime(otherActivity.getTime());
                        activity = dbSession;
                        timerModeInit(dbSession);
                        showTimerMode();
                        showActivityInfo();
                    }
                }, null);
            }
        }
        else {
            if (otherActivitySession == null) {
                return;
            }
            // Leaving timer mode builds a new OtherActivity for the same baby from the session's
            // time, description and picture note; the session's duration and note are not copied
            // here.
            OtherActivity otherActivity = new OtherActivity(otherActivitySession.getBaby());
            otherActivity.setTime(otherActivitySession.getTime());
            if (otherActivitySession.getDesc() != null) {
                otherActivity.setDesc(otherActivitySession.getDesc());
            }
            if (otherActivitySession.isPictureLoaded() && otherActivitySession.getPictureNote() != null) {
                otherActivity.loadPictureNote(otherActivitySession.getPictureNote());
            }
            activity = otherActivity;
            detailModeInit(otherActivity);
            showDetailMode();
            showActivityInfo();
        }
    }

    private void showType() {
        log.entry("showType");
        // Both lists map the enabled and pressed states: light gray with the pressed color for the
        // placeholder text, dark gray with light gray once an activity type is chosen.
        int color[][] = {
                {android.R.attr.state_enabled},
                {android.R.attr.state_pressed}
        };

        int colors[] = {
                Utility.getAttributeColor(R.attr.textLightGray, getContext()),
                Utility.getAttributeColor(R.attr.pressedF, getContext())
        };

        int dcolors[] = {
                Utility.getAttributeColor(R.attr.textDarkGray, getContext()),
                Utility.getAttributeColor(R.attr.textLightGray, getContext())
        };

        ColorStateList esl = new ColorStateList(color, colors);
        ColorStateList dsl = new ColorStateList(color, dcolors);

        // The cast holds in both modes because the session is passed around as an OtherActivity
        // (see onType).
        OtherActivity otherActivity = (OtherActivity)(activity);
        OtherActivityDescription desc = otherActivity.getDesc();

        if (desc == null) {
            buttonType.setText(getString(R.string.select_an_activity));
            buttonType.setTextColor(esl);
        }
        else {
            buttonType.setText(otherActivity.getDesc().getName(buttonType.getContext().getApplicationContext()));
            buttonType.setTextColor(dsl);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showTimerState() {
        log.entry("showTimerState");
        // Does nothing when hidden, in detail mode, or without a session.
        if (!visible || !timerMode || otherActivitySession == null) {
            return;
        }
        switch (otherActivitySession.getSessionState()) {
            // Stopped: the duration becomes an editable, right-aligned number with its unit shown,
            // and the time and day buttons are enabled.
            case OtherActivitySessionStateStopped:
                buttonStart.setText("&");
                buttonTime.setEnabled(true);
                buttonDay.setEnabled(true);
                textTimerDuration.setEnabled(true);
                textTimerDuration.setFocusable(true);
                textTimerDuration.setFocusableInTouchMode(true);
                textTimerDuration.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                textTimerDurationUnit.setVisibility(View.VISIBLE);
                break;
            // Start: the duration is read-only and centered, with no unit, but the start time can
            // still be changed.
            case OtherActivitySessionStateStart:
                buttonStart.setText("&");
                buttonTime.setEnabled(true);
                buttonDay.setEnabled(true);
                textTimerDuration.setEnabled(false);
                textTimerDuration.setFocusable(false);
                textTimerDuration.setFocusableInTouchMode(false);
                textTimerDuration.setGravity(Gravity.CENTER);
                textTimerDurationUnit.setVisibility(View.GONE);
                break;
            // Running: the time and day buttons are also disabled so the start time cannot change
            // mid-run.
            case OtherActivitySessionStateRunning:
                buttonStart.setText("]");
                buttonTime.setEnabled(false);
                buttonDay.setEnabled(false);
                textTimerDuration.setEnabled(false);
                textTimerDuration.setFocusable(false);
                textTimerDuration.setFocusableInTouchMode(false);
                textTimerDuration.setGravity(Gravity.CENTER);
                textTimerDurationUnit.setVisibility(View.GONE);
                break;
        }
    }

    private void showDetailDuration() {
        log.entry("showDetailDuration");
        if (timerMode) {
            return;
        }
        int duration = otherActivity.getDuration();
        // Zero or a negative value shows as a single space instead of "0".
        if (duration > 0) {
            textDuration.setText(String.format("%d", otherActivity.getDuration()));
        }
        else {
            textDuration.setText(" ");
        }
    }

    private void timerModeInit(OtherActivitySession otherActivitySession) {
        timerMode = true;
        this.otherActivitySession = otherActivitySession;
        if (otherActivitySession != null) {
            // A missing time defaults to now; cancelable is true only when the session has not
            // been started.
            if (otherActivitySession.getTime() == null) {
                otherActivitySession.setTime(new Date());
            }
            cancelable = otherActivitySession.getSessionState() == OtherActivitySessionState.OtherActivitySessionStateStart;
        }
        switchSavedSession = null;
    }

    private void detailModeInit(OtherActivity otherActivity) {
        timerMode = false;
        this.otherActivity = otherActivity;
        switchSavedOtherActivity = null;
    }

    private void showTimerMode() {
        log.entry("showTimerMode");
        timerView.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.GONE);
    }

    private void showDetailMode() {
        log.entry("showDetailMode");
        timerView.setVisibility(View.GONE);
        detailView.setVisibility(View.VISIBLE);
    }

    private void showSessionInfo() {
        // Removing any pending tick before running it at once keeps repeated calls from stacking
        // several once-a-second loops.
        handler.removeCallbacks(runnableShowSessionInfo);
        runnableShowSessionInfo.run();
    }

    @SuppressLint("SetTextI18n")
    private void showSessionInfoImple() {
        if (!this.visible) {
            return;
        }

        // Before the first start nothing is written. A stopped session shows a whole number the
        // user may edit, while a running one shows its seconds formatted by
        // BTDateTime.minsecString.
        if (otherActivitySession == null || otherActivitySession.isNotStarted()) {
            return;
        }
        if (otherActivitySession.isStopped()) {
            textTimerDuration.setText(String.format("%d", sessionDuration()));
        }
        else {
            textTimerDuration.setText(BTDateTime.minsecString(otherActivitySession.getSessionDurationOnSec()));
        }
    }

    private int sessionDuration() {
        int duration = otherActivitySession.getSessionDuration();
        // A short but non-empty session rounds up to 1: for example getSessionDuration 0 with 40
        // seconds gives 1, so a recorded session never shows 0.
        if (duration == 0 && otherActivitySession.getSessionDurationOnSec() > 0) {
            return 1;
        }
        else {
            return duration;
        }
    }

    @Override
    public void beforeReload() {
        super.beforeReload();
        // Copies the current field values onto the object stashed for onCreateView, so nothing
        // typed is lost when the view is rebuilt. An empty note is stored as "".
        String note = noteBox.getText().toString();
        if (timerMode) {
            switchSavedSession = otherActivitySession;
            if (switchSavedSession != null) {
                // Only a stopped session takes the typed duration, and it is then marked detailed
                // via setDetailed(true); other states keep the duration from their signals.
                if (switchSavedSession.getSessionState() == OtherActivitySessionState.OtherActivitySessionStateStopped) {
                    float timerDuration = Utility.getFloatFromText(textTimerDuration.getText().toString());
                    int timerIntDuration = (int)(timerDuration);
                    if (timerIntDuration < 0) {
                        timerIntDuration = 0;
                    }
                    switchSavedSession.setDuration(timerIntDuration);
                    switchSavedSession.setDetailed(true);
                }
                if (note != null && note.length() > 0) {
                    switchSavedSession.setNote(note);
                }
                else {
                    switchSavedSession.setNote("");
                }
                savedCancelable = cancelable;
            }
        }
        else {
            // Same conversion as prepareActivity: the text is truncated to an int and negatives
            // become 0.
            if (otherActivity != null) {
                switchSavedOtherActivity = otherActivity;
                float duration = Utility.getFloatFromText(textDuration.getText().toString());
                int intDuration = (int)(duration);
                if (intDuration < 0) {
                    intDuration = 0;
                }
                switchSavedOtherActivity.setDuration(intDuration);
                if (note != null && note.length() > 0) {
                    switchSavedOtherActivity.setNote(note);
                }
                else {
                    switchSavedOtherActivity.setNote("");
                }
            }
        }
    }
}
