/*
 * Runs a nursing timer screen as a fragment. The user times each breast side, or types minutes per
 * side, and the screen saves the result as a NursingSession. Button taps send signals to the
 * session, whose state decides which buttons, titles and duration fields are shown. A main-looper
 * handler redraws the running durations once a second. The database service is bound in onResume
 * and unbound in onPause, and every read or write goes through its async callbacks, which check
 * visible before touching views. beforeReload and afterReload keep the session and any typed
 * durations while the view is rebuilt.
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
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

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.component.BTTimePicker;
import com.pelromex.babytracker_android.component.DatePickerCallbackInterface;
import com.pelromex.babytracker_android.data_objects.Nursing;
import com.pelromex.babytracker_android.data_objects.NursingFinishSide;
import com.pelromex.babytracker_android.data_objects.NursingSession;
import com.pelromex.babytracker_android.data_objects.NursingSessionSignal;
import com.pelromex.babytracker_android.data_objects.NursingSessionState;
import com.pelromex.babytracker_android.data_objects.StatLastBreastState;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The host activity is cast to FragmentParamInterface, MainActions and BTTimePicker targets
 * without checks, so it must implement the first two. Views are looked up through getActivity
 * rather than the fragment's own root, so they must belong to the activity's current window.
 */
public class InputNursingTimerActivity extends Fragment implements ServiceConnection, DatePickerCallbackInterface, NightModeChangedInterface{
    static final XLogger log = XLoggerFactory.getXLogger(InputNursingTimerActivity.class);
    /**
     * Stays null until onServiceConnected, and is reset to null in onResume and
     * onServiceDisconnected. onSaveClick and onCancel return early while it is null. After
     * unbindService in onPause it keeps its old reference until the next onResume clears it.
     */
    protected BTDatabaseService dbService = null;

    /**
     * Request code given to the time picker as its target request code; setNewDate ignores any
     * callback whose tag differs.
     */
    private final int TimeDateWheelTag = 1;
    /**
     * Fragment-manager tag for the time picker, so beforeReload can find and dismiss an open
     * picker.
     */
    private final String TimeDateWheelTagStr = "InputNursingTimerActivityTimeDateWheelTagStr";

    /**
     * The session state at the time the session was obtained. onSwitch and onCancel delete the
     * stored session only when this was Start.
     */
    private NursingSessionState initSessionState;
    /**
     * Set when the session is in Start state. loadLastStat clears it after issuing its request, so
     * the last breast state is fetched once per setting.
     */
    private boolean needLoadLastSide = false;

    /**
     * Both the save and the delete callbacks write it from resultCode. When it is true,
     * onServiceConnected reloads the session from the database instead of trusting the in-memory
     * copy.
     */
    protected boolean saved = false; // true if this session is saved to DB
    /**
     * Texts of the duration fields kept by beforeReload and written back by afterReload; null
     * means there is nothing to restore.
     */
    private String savedLeftDuationText = null;
    private String savedRightDurationText = null;
    /**
     * Set by beforeReload. onCreateView takes it back into session and clears it, and onPause
     * skips its auto-save while it is non-null.
     */
    protected NursingSession savedSession;

    /**
     * Bound to the main looper, so the posted runnable runs on the UI thread where it may touch
     * views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Redraws the durations, then re-posts itself after 1000 ms only while a side is running. Once
     * the state leaves running, the chain stops by itself; onPause also removes any pending post.
     */
    private Runnable runableShowSessionInfo = new Runnable() {
        @Override
        public void run() {
            showSessionInfoImple();
            if (session.getState() == NursingSessionState.NursingSessionStateLeftRunning || session.getState() == NursingSessionState.NursingSessionStateRightRunning) {
                handler.postDelayed(runableShowSessionInfo, 1000);
            }
        }
    };

    /**
     * Comes from the host parameter and may be null. In that case onCreateView returns the bare
     * layout, so the button handlers that use it are never wired.
     */
    protected NursingSession session = null;
    /**
     * Becomes true once the user picks a time. After that, onLeft and onRight stop overwriting the
     * start time with now.
     */
    private boolean startTimeAdjusted = false;

    /**
     * Once true, onSaveClick and onCancel do nothing. It is set after leaving the screen,
     * switching to details, or deleting an unused session.
     */
    protected boolean canceled = false;
    /**
     * True from onResume until onPause. The show methods and every database callback return early
     * while it is false, so late results never write to views of a paused screen.
     */
    protected boolean visible = false;

    public InputNursingTimerActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity act = getActivity();
        if (act == null) {
            return;
        }

        FragmentParamInterface fpi = (FragmentParamInterface)act;
        if (fpi != null) {
            session = (NursingSession)fpi.getFragmentParam();
            if (session != null) {
                // A session without a time gets the current time, so showTime and the time picker
                // always have a date to work with.
                if (session.getTime() == null) {
                    session.setTime(new Date());
                }
                // Remembered before any signal changes the state, so later code can tell a fresh
                // session from one opened for editing.
                initSessionState = session.getState();
            }
        }
        // A newly created fragment starts with nothing to restore from an earlier reload.
        savedSession = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");
        View view = inflater.inflate(R.layout.input_nursing_timer, container, false);

        // After a reload, the session kept by beforeReload replaces the host parameter, so timer
        // progress and the note survive the rebuild.
        if (savedSession != null) {
            session = savedSession;
            savedSession = null;
        }

        if (session == null) {
            return view;
        }

        // Only a fresh session needs the last fed side shown. The flag is consumed by loadLastStat
        // once the service is bound.
        needLoadLastSide = (session.getState() == NursingSessionState.NursingSessionStateStart);

        ImageButton buttonMoreDetails = (ImageButton)view.findViewById(R.id.NursingIBDetail);
        // The detail button is offered only for a fresh session; after a reload onServiceConnected
        // can hide it, but nothing shows it again.
        if (this.session.getState() == NursingSessionState.NursingSessionStateStart) {
            buttonMoreDetails.setVisibility(View.VISIBLE);
            buttonMoreDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSwitch();
                }
            });
        } else {
            buttonMoreDetails.setVisibility(View.GONE);
        }

        ((Button)view.findViewById(R.id.NursingTimerBTime)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTimeClick();
            }
        });

        ((Button)view.findViewById(R.id.NursingTimerBLStart)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeft();
            }
        });

        ((Button)view.findViewById(R.id.NursingTimerBRStart)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRight();
            }
        });


        ((Button)view.findViewById(R.id.NursingTimerBStop)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStopClick();
            }
        });

        ((ImageButton)view.findViewById(R.id.InputBSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.entry("buttonSave click");
                // A manual save: a failure shows an error dialog, and a success always pops the
                // back stack.
                onSaveClick(false);
            }
        });

        EditText durationLeftEditText = (EditText)view.findViewById(R.id.NursingTimerTVSideL);
        durationLeftEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Activity act = getActivity();
                if (act == null) {
                    return false;
                }

                // On Done, the keyboard is hidden and focus moves to the save button, so the field
                // stops counting as being edited. Returning false lets the editor's default
                // handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    ImageButton buttonSave = (ImageButton)act.findViewById(R.id.InputBSave);
                    buttonSave.requestFocus();
                }
                return false;
            }
        });

        EditText durationRightEditText = (EditText)view.findViewById(R.id.NursingTimerTVSideR);
        durationRightEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    Activity act = getActivity();
                    if (act == null) {
                        return false;
                    }
                    ImageButton buttonSave = (ImageButton)act.findViewById(R.id.InputBSave);
                    buttonSave.requestFocus();
                }
                return false;
            }
        });

        ((TextView)view.findViewById(R.id.NursingTimerTVSideLUnit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity act = getActivity();
                if (act == null) {
                    return;
                }

                // Tapping the unit label acts like tapping its field: the field gets focus and the
                // keyboard is requested for it.
                EditText editTextView = (EditText)act.findViewById(R.id.NursingTimerTVSideL);
                editTextView.requestFocus();
                InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextView, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        ((TextView)view.findViewById(R.id.NursingTimerTVSideRUnit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity act = getActivity();
                if (act == null) {
                    return;
                }

                EditText editTextView = (EditText)act.findViewById(R.id.NursingTimerTVSideR);
                editTextView.requestFocus();
                InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextView, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // Applied to the whole inflated tree, so a tap anywhere outside a text field ends text
        // input.
        setupTouchHideKeyboard(view);
        return view;
    }

    /**
     * Walks the view tree depth-first, giving every non-EditText view, containers included, a
     * touch listener. The listener hides the keyboard and moves focus to the save button. It
     * returns whether a text field still had focus, so that first touch is consumed and does not
     * also press a button.
     */
    private void setupTouchHideKeyboard(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Read after hiding the keyboard but before moving focus, because hiding the
                    // keyboard leaves focus on the field; after requestFocus this check would
                    // always be false.
                    boolean ret = isInputtingText();
                    Activity act = getActivity();
                    if (act == null) {
                        return ret;
                    }

                    ImageButton buttonSave = (ImageButton)act.findViewById(R.id.InputBSave);
                    buttonSave.requestFocus();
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
     * Hides the keyboard using the window token of the activity's focused view. Nothing happens
     * when no view has focus or the fragment is detached.
     */
    protected void hideSoftKeyboard() {
        Activity act = getActivity();
        if (act != null) {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (act.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * True when the note field or either duration field has focus. Returns false when detached.
     */
    protected boolean isInputtingText() {
        Activity act = getActivity();
        if (act == null) {
            return false;
        }

        EditText editTextView = (EditText)act.findViewById(R.id.NursingETNote);
        EditText viewTVSideL = (EditText)act.findViewById(R.id.NursingTimerTVSideL);
        EditText viewTVSideR = (EditText)act.findViewById(R.id.NursingTimerTVSideR);

        return (editTextView.hasFocus() || viewTVSideL.hasFocus() || viewTVSideR.hasFocus());
    }

    @Override
    public void onResume() {

        super.onResume();
        log.entry("onResume");
        Activity act = getActivity();
        // Tells the host that this page has loaded.
        if (act != null) {
            ((MainActions)act).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        }

        // Set before showActivityInfo, because every show method returns early while visible is
        // false.
        visible = true;

        // Forgets the reference left from an earlier binding. Saves stay disabled until the new
        // connection arrives.
        dbService = null;

        if (act != null) {
            // The UI stays locked until onServiceConnected unlocks it.
            lockUI(true);
            Intent serviceIntent = new Intent(act, BTDatabaseService.class);
            act.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
        } else {
            log.error("no activity");
        }
        // Draws from the in-memory session at once, without waiting for the service connection.
        showActivityInfo();
    }

    /**
     * Redraws time, button state, durations and note from session. showSessionInfo also restarts
     * the one-second ticker when a side is running.
     */
    protected void showActivityInfo() {
        log.entry("showActivityInfo");
        showTime();
        showNursingTimerState();
        showSessionInfo();
        showNote();
    }

    @Override
    public void onPause() {
        log.entry("onPause");

        // Cleared first, so database callbacks that finish after this point skip all view work.
        visible = false;

        // Stops the ticker; showSessionInfo restarts it on the next resume.
        handler.removeCallbacks(runableShowSessionInfo);

        // Auto-saves unless a reload is in progress. Because visible is already false, the save
        // callback returns before any dialog or back-stack pop, unless the fragment resumes before
        // the result arrives.
        if (savedSession == null) {
            onSaveClick(true);
        }

        Activity act = getActivity();
        if (act != null) {
            // Unbinding does not call onServiceDisconnected, so dbService keeps its old reference
            // until onResume resets it.
            act.unbindService(this);
        }

        super.onPause();
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        log.entry("onServiceConnected");
        // Balances the lock taken in onResume before the service is used.
        lockUI(false);
        dbService = ((BTDatabaseService.DatabaseBinder)service).getService();

        // A session saved earlier on this screen is reloaded for its baby, so edits continue on
        // the stored record. The UI is locked again while the load runs.
        if (saved) {
            log.info("saved, reload session");
            lockUI(true);
            dbService.getNursingSessionForBabyWithCreationAsync(session.getBaby(), new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult result) {
                    lockUI(false);
                    if (!visible) {
                        return;
                    }

                    Activity act = getActivity();
                    if (act == null) {
                        return;
                    }
                    // On a failed load the current session object is kept, and only a null session
                    // leads to the error dialog.
                    if (result.resultCode == 0) {
                        session = (NursingSession)result.resultValue;
                    }

                    if (session != null) {
                        if (session.getTime() == null) {
                            session.setTime(new Date());
                        }
                        initSessionState = session.getState();
                        // The state and the last-side flag are recomputed from the reloaded
                        // record, because it may have left Start since the fragment was created.
                        needLoadLastSide = (session.getState() == NursingSessionState.NursingSessionStateStart);

                        ImageButton buttonMoreDetails = (ImageButton)act.findViewById(R.id.NursingIBDetail);
                        if (initSessionState != NursingSessionState.NursingSessionStateStart) {
                            buttonMoreDetails.setVisibility(View.GONE);
                        }

                        showActivityInfo();
                        // Called after the reload so the flag reflects the reloaded state.
                        loadLastStat();
                    } else {
                        log.error("can not reload session");
                        AlertDialog alertDialog = new AlertDialog.Builder(act)
                                .setCancelable(true)
                                .setMessage(getString(R.string.unexpected_error))
                                .setTitle(R.string.Error)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                }
            }, null);
        } else {
            // Without an earlier save, the state set in onCreateView stands and only the last
            // breast state may need loading.
            loadLastStat();
        }
    }

    /**
     * Fetches the last feed type and finishing side once, and only while the session is fresh and
     * the service is bound. The flag is cleared right after the request is issued, so a second
     * connection does not fetch again.
     */
    private void loadLastStat() {
        if (needLoadLastSide && dbService != null) {
            lockUI(true);
            dbService.getLastBreastStateAsync(new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult result) {
                    lockUI(false);
                    if (!visible) {
                        return;
                    }
                    if (result.resultCode == 0) {
                        StatLastBreastState lastBreastState = (StatLastBreastState)result.resultValue;
                        showLastInfo(lastBreastState);
                    }
                }
            }, null);
            needLoadLastSide = false;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        log.entry("onServiceDisconnected");
        dbService = null;
    }

    /**
     * Hands the baby to a detailed nursing entry built with the configured last minutes per side.
     * canceled is set first, so the auto-save in onPause and a later onCancel do nothing. A
     * session that began in Start is deleted, because it has no data yet.
     */
    private void onSwitch() {
        log.entry("onSwitch");
        Activity act = getActivity();
        if (act == null) {
            return;
        }
        canceled = true;
        if (initSessionState == NursingSessionState.NursingSessionStateStart) {
            dbService.deleteNursingSessionAsync(session, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult result) {}
            }, null);
        }

        Nursing nursing = new Nursing(session.getBaby(), SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().getLastNursingMinsSide());
        ((MainActions)act).onMainActions(MainActions.MainActionsType.MainActionsTypeInputNursingSwitch, nursing);
    }

    private void onLeft() {
        log.entry("onLeft");
        // On the first side tap of a fresh session, the start time becomes now, unless the user
        // already picked a time, which is kept.
        if (session.getState() == NursingSessionState.NursingSessionStateStart && !startTimeAdjusted) {
            Date now = new Date();
            session.setTime(now);
            showTime();
        }
        // The session's state machine decides the move: starting, switching to or pausing a side.
        // The redraws below read the new state.
        session.sendSignal(NursingSessionSignal.NursingSessionSignalLeft);
        showNursingTimerState();
        // Also restarts the ticker, so a side that just started running updates every second.
        showSessionInfo();
    }

    private void onRight() {
        log.entry("onRight");
        if (session.getState() == NursingSessionState.NursingSessionStateStart && !startTimeAdjusted) {
            Date now = new Date();
            session.setTime(now);
            showTime();
        }
        session.sendSignal(NursingSessionSignal.NursingSessionSignalRight);
        showNursingTimerState();
        showSessionInfo();
    }

    private void onStopClick() {
        log.entry("onStopClick");
        // The redraws below rebuild the stopped layout; the ticker stops on its next check because
        // no side is running.
        session.sendSignal(NursingSessionSignal.NursingSessionSignalStop);
        showNursingTimerState();
        showSessionInfo();
    }

    /**
     * Shows the session note, or clears the field when there is no session or no note.
     */
    private void showNote() {
        log.entry("showNote");
        if (!visible) {
            return;
        }

        Activity act = getActivity();
        if (act == null) {
            return;
        }

        EditText editTextView = (EditText)act.findViewById(R.id.NursingETNote);
        if (session != null && session.getNote() != null) {
            editTextView.setText(session.getNote());
        } else {
            editTextView.setText("");
        }
    }

    /**
     * Writes the session time as a time-only string onto the time button; nothing happens when
     * hidden, detached, or when the button or session is missing.
     */
    private void showTime() {
        log.entry("showTime");
        if (!visible ){
            return;
        }

        Activity act = getActivity();
        if (act == null) {
            return;
        }

        Button btnTime = (Button)act.findViewById(R.id.NursingTimerBTime);
        if (btnTime == null || session == null) {
            return;
        }

        btnTime.setText(BTDateTime.shortStringForTimeOnly(act.getApplicationContext(), session.getTime()));
    }

    /**
     * Builds a label from the feed type, a space, then the finishing side. For a pump feed that
     * finished on the right, the label is the Pump string, a space, then the right string. A value
     * that matches no case adds nothing.
     */
    private void showLastInfo(StatLastBreastState info) {
        log.entry("showLastInfo");
        if (!visible ){
            return;
        }

        Activity act = getActivity();
        if (act == null) {
            return;
        }
        String strLastInfo = "";
        switch(info.feedType) {
            case StatLastBreastStateFeedTypeNursing:
            {
                strLastInfo += getString(R.string.Nursing) + " ";
                break;
            }
            case StatLastBreastStateFeedTypePump:
            {
                strLastInfo += getString(R.string.Pump) + " ";
                break;
            }
        }

        switch(info.finishSide) {
            case StatLastBreastStateFinishSideLeft:
            {
                strLastInfo += getString(R.string.left);
                break;
            }
            case StatLastBreastStateFinishSideRight:
            {
                strLastInfo += getString(R.string.right);
                break;
            }
        }

        TextView lastSideTextView = (TextView)act.findViewById(R.id.NursingTimerTVLastSide);
        lastSideTextView.setText(strLastInfo);
    }

    /**
     * Sets buttons, titles, units and whether the duration fields are editable from the session
     * state, then enables the start buttons from the paired session's state. End has no case here,
     * so it leaves the views as they were.
     */
    private void showNursingTimerState() {
        log.entry("showNursingTimerState");
        if (!visible) {
            return;
        }

        Activity act = getActivity();
        if (act == null) {
            return;
        }

        Button buttonRStart = (Button)act.findViewById(R.id.NursingTimerBRStart);
        Button buttonLStart = (Button)act.findViewById(R.id.NursingTimerBLStart);
        Button buttonStop = (Button)act.findViewById(R.id.NursingTimerBStop);
        Button buttonTime = (Button)act.findViewById(R.id.NursingTimerBTime);

        ViewGroup vgLastInfo = (ViewGroup)act.findViewById(R.id.NursingTimerVGLastSide);
        ViewGroup vgDuration = (ViewGroup)act.findViewById(R.id.NursingTimerVGDuration);

        TextView titleLeftTextView = (TextView)act.findViewById(R.id.NursingTimerTVSideLTitle);
        TextView titleRightTextView = (TextView)act.findViewById(R.id.NursingTimerTVSideRTitle);
        TextView editTextViewLeft = (TextView)act.findViewById(R.id.NursingTimerTVSideL);
        TextView editTextViewRight = (TextView)act.findViewById(R.id.NursingTimerTVSideR);
        TextView unitLeftTextView = (TextView)act.findViewById(R.id.NursingTimerTVSideLUnit);
        TextView unitRightTextView = (TextView)act.findViewById(R.id.NursingTimerTVSideRUnit);

        switch(session.getState()) {
            // Fresh session: the last fed side is shown and the duration block is hidden.
            case NursingSessionStateStart:
            {
                buttonRStart.setSelected(false);
                buttonLStart.setSelected(false);
                buttonStop.setEnabled(false);
                buttonTime.setEnabled(true);

                vgLastInfo.setVisibility(View.VISIBLE);
                vgDuration.setVisibility(View.GONE);
                break;
            }
            // Both sides stopped: the duration fields become editable whole-minute inputs with a
            // minutes unit.
            case NursingSessionStateBothStopped:
            {
                buttonRStart.setSelected(false);
                buttonLStart.setSelected(false);
                buttonStop.setEnabled(false);
                buttonTime.setEnabled(true);

                vgLastInfo.setVisibility(View.GONE);
                vgDuration.setVisibility(View.VISIBLE);
                titleLeftTextView.setText(R.string.Left);
                titleRightTextView.setText(R.string.Right);
                titleLeftTextView.setTextColor(getResources().getColor(R.color.text_gray));
                titleRightTextView.setTextColor(getResources().getColor(R.color.text_gray));
                unitLeftTextView.setText(R.string.minutes_abbr);
                unitRightTextView.setText(R.string.minutes_abbr);
                editTextViewLeft.setEnabled(true);
                editTextViewRight.setEnabled(true);
                break;
            }
            // While a side runs, fields are read-only and units are blank, because the fields then
            // hold mm:ss text from minsecString.
            case NursingSessionStateLeftRunning:
            {
                buttonRStart.setSelected(false);
                buttonLStart.setSelected(true);
                buttonStop.setEnabled(true);
                buttonTime.setEnabled(false);
                vgLastInfo.setVisibility(View.GONE);
                vgDuration.setVisibility(View.VISIBLE);
                titleLeftTextView.setText(R.string.Left);
                titleRightTextView.setText(R.string.Right);
                titleLeftTextView.setTextColor(getResources().getColor(R.color.text_gray));
                titleRightTextView.setTextColor(getResources().getColor(R.color.text_gray));
                unitLeftTextView.setText("");
                unitRightTextView.setText("");
                editTextViewLeft.setEnabled(false);
                editTextViewRight.setEnabled(false);
                break;
            }
            case NursingSessionStateRightRunning:
            {
                buttonRStart.setSelected(true);
                buttonLStart.setSelected(false);
                buttonStop.setEnabled(true);
                buttonTime.setEnabled(false);
                vgLastInfo.setVisibility(View.GONE);
                vgDuration.setVisibility(View.VISIBLE);
                titleLeftTextView.setText(R.string.Left);
                titleRightTextView.setText(R.string.Right);
                titleLeftTextView.setTextColor(getResources().getColor(R.color.text_gray));
                titleRightTextView.setTextColor(getResources().getColor(R.color.text_gray));
                unitLeftTextView.setText("");
                unitRightTextView.setText("");
                editTextViewLeft.setEnabled(false);
                editTextViewRight.setEnabled(false);
                break;
            }
            // A paused side gets a paused title in red; the other side keeps its gray plain title.
            case NursingSessionStateLeftPaused:
            {
                buttonRStart.setSelected(false);
                buttonLStart.setSelected(false);
                buttonStop.setEnabled(true);
                buttonTime.setEnabled(false);
                vgLastInfo.setVisibility(View.GONE);
                vgDuration.setVisibility(View.VISIBLE);
                titleLeftTextView.setText(R.string.l_paused);
                titleRightTextView.setText(R.string.Right);
                titleLeftTextView.setTextColor(getResources().getColor(R.color.text_red));
                titleRightTextView.setTextColor(getResources().getColor(R.color.text_gray));
                unitLeftTextView.setText("");
                unitRightTextView.setText("");
                editTextViewLeft.setEnabled(false);
                editTextViewRight.setEnabled(false);
                break;
            }
            case NursingSessionStateRightPaused:
            {
                buttonRStart.setSelected(false);
                buttonLStart.setSelected(false);
                buttonStop.setEnabled(true);
                buttonTime.setEnabled(false);
                vgLastInfo.setVisibility(View.GONE);
                vgDuration.setVisibility(View.VISIBLE);
                titleLeftTextView.setText(R.string.Left);
                titleRightTextView.setText(R.string.r_paused);
                titleLeftTextView.setTextColor(getResources().getColor(R.color.text_gray));
                titleRightTextView.setTextColor(getResources().getColor(R.color.text_red));
                unitLeftTextView.setText("");
                unitRightTextView.setText("");
                editTextViewLeft.setEnabled(false);
                editTextViewRight.setEnabled(false);
                break;
            }
        }

        // The start buttons follow the paired session's state, not this session's state. The side
        // that is running there is disabled here. No pair state counts as not started, as in the
        // current nursing screen.
        switch(session.getPairSessionState() == null ? NursingSessionState.NursingSessionStateStart : session.getPairSessionState()) {
            case NursingSessionStateLeftRunning:
            {
                buttonRStart.setEnabled(true);
                buttonLStart.setEnabled(false);
                break;
            }
            case NursingSessionStateRightRunning:
            {
                buttonRStart.setEnabled(false);
                buttonLStart.setEnabled(true);
                break;
            }
            default:
            {
                buttonRStart.setEnabled(true);
                buttonLStart.setEnabled(true);
                break;
            }
        }
    }

    /**
     * Drops any pending tick and runs one now, so at most one tick is ever queued. The run
     * re-posts itself only while a side is running.
     */
    private void showSessionInfo() {
        handler.removeCallbacks(runableShowSessionInfo);
        runableShowSessionInfo.run();
    }

    /**
     * Fills the duration fields. Start shows nothing. Both stopped shows whole minutes with a
     * singular unit for 0 or 1 and a plural unit above 1; for example 0 and 3 show "0" with the
     * singular unit and "3" with the plural unit. Any other state shows each side's seconds as
     * mm:ss.
     */
    private void showSessionInfoImple() {
        if (!visible) {
            return;
        }
        if (session.getState() == NursingSessionState.NursingSessionStateStart) {
            return;
        }

        Activity act = getActivity();
        if (act == null) {
            return;
        }

        TextView viewTVSideL = (TextView)act.findViewById(R.id.NursingTimerTVSideL);
        TextView viewTVSideR = (TextView)act.findViewById(R.id.NursingTimerTVSideR);
        TextView viewTVSideLUnit = (TextView)act.findViewById(R.id.NursingTimerTVSideLUnit);
        TextView viewTVSideRUnit = (TextView)act.findViewById(R.id.NursingTimerTVSideRUnit);


        if (session.getState() == NursingSessionState.NursingSessionStateBothStopped) {
            int leftNursingDuration = leftNursingDuration();
            int rightNursingDuration = rightNursingDuration();
            viewTVSideL.setText(String.format("%d", leftNursingDuration));
            viewTVSideR.setText(String.format("%d", rightNursingDuration));
            if (leftNursingDuration > 1) {
                viewTVSideLUnit.setText(getString(R.string.minutes_abbr));
            } else {
                viewTVSideLUnit.setText(getString(R.string.minute_abbr));
            }
            if (rightNursingDuration > 1) {
                viewTVSideRUnit.setText(getString(R.string.minutes_abbr));
            } else {
                viewTVSideRUnit.setText(getString(R.string.minute_abbr));
            }

        } else {
            viewTVSideL.setText(BTDateTime.minsecString(session.getLeftSessionDurationOnSec()));
            viewTVSideR.setText(BTDateTime.minsecString(session.getRightSessionDurationOnSec()));
        }
    }

    /**
     * Returns the session's left minutes, but turns 0 into 1 when any seconds were timed. A left
     * side used for 40 seconds shows 1 instead of 0; a side never used stays 0.
     */
    private int leftNursingDuration() {
        int duration = session.getLeftSessionDuration();
        if (duration == 0) {
            int durationSec = session.getLeftSessionDurationOnSec();
            if (durationSec > 0) {
                duration = 1;
            }
        }
        return duration;
    }

    /**
     * Same rule for the right side: 0 minutes with more than 0 seconds becomes 1.
     */
    private int rightNursingDuration() {
        int duration = session.getRightSessionDuration();
        if (duration == 0) {
            int durationSec = session.getRightSessionDurationOnSec();
            if (durationSec > 0) {
                duration = 1;
            }
        }
        return duration;
    }

    private void onTimeClick() {
        log.entry("onTimeClick");
        BTTimePicker timePicker = new BTTimePicker();
        Bundle bundle = new Bundle();
        // The picker starts at the session's current time in milliseconds since the epoch.
        bundle.putLong("TimePickerInitDateKey", session.getTime().getTime());
        timePicker.setArguments(bundle);
        // The request code set here is the tag that setNewDate checks before applying a result.
        timePicker.setTargetFragment(this, TimeDateWheelTag);
        // showNow commits at once, so the picker can be found by its tag as soon as this returns.
        timePicker.showNow(getParentFragmentManager(), TimeDateWheelTagStr);
    }

    /**
     * Forwards the lock state to the host. When the fragment is detached, getActivity is null and
     * the call throws; the exception is logged with its stack trace instead of being thrown,
     * because database callbacks can arrive after detachment.
     */
    protected void lockUI(boolean lock) {
        try {
            ((MainActions) getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, lock);
        } catch(Exception e){
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString(); // stack trace as a string
            String exception = e.getMessage() + "\r\n" + sStackTrace;
            log.error(exception);
        }
    }

    @Override
    public void setNewDate(Date date, int tag) {
        log.entry("setNewDate");
        if (session == null) {
            log.error("setNewDate: session is null, ignoring");
            return;
        }
        // Ignores results for any other request code.
        if (tag != TimeDateWheelTag) {
            return;
        }

        // The picked value is merged with the session's current time, so the session day is kept.
        Date newTime = BTDateTime.mergeDayandTime(session.getTime(), date);

        /* a start time in the future moves to the same time yesterday,
            or to now if now is nearer
            */
        Date now = new Date();
        // For example, if the merged time is 23:00 today while now is 10:00, yesterday's 23:00 is
        // 11 hours away against 13 hours ahead, so yesterday wins. If it is 10:30 today, that is
        // 30 minutes ahead against 23.5 hours back, so the time becomes now.
        if (newTime.getTime() > now.getTime()) {
            Date yesterDayNewTime = BTDateTime.mergeDayandTime(BTDateTime.nextdaySameTime(session.getTime(), -1), date);
            long diffToday = Math.abs(newTime.getTime() - now.getTime());
            long diffYesterDay = Math.abs(yesterDayNewTime.getTime() - now.getTime());
            if (diffToday > diffYesterDay) {
                newTime = yesterDayNewTime;
            } else {
                newTime = now;
            }
        }

        session.setTime(newTime);
        showTime();
        // From now on, onLeft and onRight keep this time instead of replacing it with now.
        startTimeAdjusted = true;
    }

    /**
     * Handles leaving without saving. It acts once, because canceled short-circuits later calls,
     * and only while the service is bound. Only a session that began in Start is deleted, so an
     * existing record opened for editing stays.
     */
    public void onCancel() {

        log.entry("onCancel");
        if (canceled) {
            return;
        }
        if (dbService == null) {
            return;
        }

        canceled = true;
        if (initSessionState == NursingSessionState.NursingSessionStateStart) {
            dbService.deleteNursingSessionAsync(session, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult result) {}
            }, null);
        }
    }


    protected void onSaveClick(final boolean isAutoSave) {
        log.entry("onSaveClick");

        // Skipped after cancel, switch or a completed save. It also returns while unbound or
        // detached, with nothing saved.
        if (canceled) {
            return;
        }
        if (dbService == null) {
            return;
        }

        final Activity act = getActivity();
        if (act == null) {
            return;
        }

        // The note field is copied into the session each time; an empty field is stored as an
        // empty string.
        EditText editTextView = (EditText)act.findViewById(R.id.NursingETNote);
        String text = editTextView.getText().toString();
        if (text != null && text.length() > 0) {
            session.setNote(text);
        } else {
            session.setNote("");
        }

        switch(session.getState()) {
            // A session never started has nothing to save, so its record is deleted instead. If
            // still visible, the screen is closed; the method returns before the save below.
            case NursingSessionStateStart:
            {
                dbService.deleteNursingSessionAsync(session, new DatabaseCallback() {
                    @Override
                    public void DatabaseDone(DatabaseResult result) {
                        saved = (result.resultCode == 0);

                        if (!visible) {
                            return;
                        }

                        canceled = true;
                        getFragmentManager().popBackStack();
                    }
                }, null);
                return;
            }
            case NursingSessionStateBothStopped:
            case NursingSessionStateEnd:
            {
                // Typed minutes replace the timer values only when their sum is positive. A field
                // that does not parse counts as 0. For example, "5" and an empty field give 5 and
                // 0, sum 5, so left 5 and right 0 are stored. Two zeros keep the timed values.
                NursingFinishSide finishSide = session.getFinishSide();
                int newLeftDuration = session.getLeftSessionDuration();
                int newRightDuration = session.getRightSessionDuration();
                // Marks the session as carrying detailed per-side durations before it is saved.
                session.setDetailed(true);
                EditText editTextViewR = (EditText)act.findViewById(R.id.NursingTimerTVSideR);
                EditText editTextViewL = (EditText)act.findViewById(R.id.NursingTimerTVSideL);
                int tmpLeft = 0;
                int tmpRight = 0;
                try {
                    tmpLeft = Integer.parseInt(editTextViewL.getText().toString());
                } catch (Exception e) {

                }
                try {
                    tmpRight = Integer.parseInt(editTextViewR.getText().toString());
                } catch (Exception e) {

                }
                if (tmpLeft + tmpRight > 0) {
                    newLeftDuration = tmpLeft;
                    newRightDuration = tmpRight;
                }
                session.setLeftDuration(newLeftDuration);
                session.setRightDuration(newRightDuration);
                // The finish side read before the duration setters is written back, so the stored
                // side stays what it was before those setters ran.
                session.setFinishSide(finishSide);
            }
            case NursingSessionStateRightPaused:
            case NursingSessionStateLeftPaused:
            case NursingSessionStateLeftRunning:
            case NursingSessionStateRightRunning:
                // Running and paused sessions are saved as they are, so an auto-save keeps the
                // timer progress.
                break;
        }

        // Locked until the save callback arrives.
        lockUI(true);
        dbService.saveNursingSessionAsync(session, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                // Written before the visibility check, so a save finished after pause still tells
                // onServiceConnected to reload the record.
                saved = (result.resultCode == 0);

                if (!visible) {
                    return;
                }

                if (result.resultCode != 0)
                {
                    // An auto-save failure is only logged, so leaving the screen never brings up a
                    // dialog.
                    if (isAutoSave) {
                        log.error("auto save nursing session error");
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(act)
                                .setCancelable(true)
                                .setMessage(getString(R.string.unexpected_error))
                                .setTitle(R.string.Error)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                } else if (!isAutoSave || (session.getState() == NursingSessionState.NursingSessionStateEnd || session.getState() == NursingSessionState.NursingSessionStateBothStopped)) {
                    canceled = true;
                    getFragmentManager().popBackStack();

                }
            }
        }, null);
    }

    /**
     * Dismisses any open time picker and keeps session, with the current note, in savedSession.
     * onCreateView restores it, and onPause skips its auto-save while it is set. Stopped or ended
     * sessions also keep the duration field texts for afterReload.
     */
    @Override
    public void beforeReload() {
        log.entry("beforeReload");
        hideSoftKeyboard();
        Fragment frag = getFragmentManager().findFragmentByTag(TimeDateWheelTagStr);
        if (frag != null) {
            ((BTTimePicker) frag).dismiss();
        }

        // Set before the activity check, so the session is kept even when the views cannot be
        // read.
        savedSession = session;
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        EditText editTextView = (EditText)activity.findViewById(R.id.NursingETNote);
        String text = editTextView.getText().toString();
        if (text != null && text.length() > 0) {
            savedSession.setNote(text);
        } else {
            savedSession.setNote("");
        }

        switch(savedSession.getState()) {
            case NursingSessionStateBothStopped:
            case NursingSessionStateEnd:
            {
                EditText rightDurationEdit = (EditText) activity.findViewById(R.id.NursingTimerTVSideR);
                EditText leftDurationEdit = (EditText) activity.findViewById(R.id.NursingTimerTVSideL);
                // Raw text is kept as typed, so an unsaved edit survives even when it does not
                // parse as a number.
                savedLeftDuationText = leftDurationEdit.getText().toString();
                savedRightDurationText = rightDurationEdit.getText().toString();
                break;
            }
        }
    }

    /**
     * Writes the duration texts kept by beforeReload into the rebuilt fields and clears each one,
     * so they are applied only once. Null texts leave the fields untouched.
     */
    @Override
    public void afterReload() {
        log.entry("afterReload");
        Activity act = getActivity();
        if (act==null){
            return;
        }
        EditText editTextViewR = (EditText)act.findViewById(R.id.NursingTimerTVSideR);
        EditText editTextViewL = (EditText)act.findViewById(R.id.NursingTimerTVSideL);

        if (savedRightDurationText != null) {
            editTextViewR.setText(savedRightDurationText);
            savedRightDurationText = null;
        }

        if (savedLeftDuationText != null) {
            editTextViewL.setText(savedLeftDuationText);
            savedLeftDuationText = null;
        }
    }
}
