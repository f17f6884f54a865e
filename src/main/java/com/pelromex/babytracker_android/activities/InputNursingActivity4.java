/*
 * Records a nursing feed in one of two modes. In timer mode a NursingSession is driven by left,
 * right and stop signals, and its durations are redrawn every second. In detail mode left, right
 * and total minutes are typed in and kept consistent by a TwoAndOneStateMachine, which calls back
 * into this class. onCreate picks the mode from the type of the inherited record, and onCreateView
 * binds views and restores any snapshot taken by beforeReload. Once the database service is bound,
 * onServiceConnected reloads the session and the last breast state; prepareActivity copies the UI
 * into the record and validates it, and saveActivityDB saves or deletes it through async
 * callbacks. The saved, canceled and isAutoSave flags coordinate pause auto-save, cancel and mode
 * switching.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.Nursing;
import com.pelromex.babytracker_android.data_objects.NursingFinishSide;
import com.pelromex.babytracker_android.data_objects.NursingSession;
import com.pelromex.babytracker_android.data_objects.NursingSessionSignal;
import com.pelromex.babytracker_android.data_objects.NursingSessionState;
import com.pelromex.babytracker_android.data_objects.StatLastBreastState;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.TwoAndOneStateMachine;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Implements the state-machine listener so the detail-mode duration machine can clear, show,
 * generate and disable the three duration fields by index: 0 is left, 1 is right and 2 is total,
 * the same indexes used for durationList and the view lookup helpers.
 */
public class InputNursingActivity4 extends InputBaseActivity4 implements TwoAndOneStateMachine.OnTwoAndOneStateMachineStateChangedListener {
    static final XLogger log = XLoggerFactory.getXLogger(InputNursingActivity4.class);

    /**
     * Timer-mode record, set by timerModeInit and replaced with a fresh copy when
     * onServiceConnected reloads it after a save; detailModeInit does not clear it.
     */
    protected NursingSession session = null;
    /**
     * State the session had when it was loaded or initialised; onCancel and switchMode delete the
     * session only when this is the start state, so a session the user never started is not left
     * behind.
     */
    private NursingSessionState initSessionState;
    /**
     * Session captured by beforeReload and re-applied in onCreateView; while it is non-null,
     * onPause skips the auto-save.
     */
    private NursingSession switchSavedSession = null;
    /**
     * loadLastStat runs only while this is true and clears it as soon as the request is issued, so
     * the last-side statistic is fetched at most once per mode initialisation.
     */
    private boolean needLoadLastSide = false;
    /**
     * Set when the user picks a date in timer mode or when a session is created from detail-mode
     * input; while true, the first left or right tap keeps the chosen start time instead of
     * stamping the current time.
     */
    private boolean startTimeAdjusted = false;
    /**
     * True after a save or delete callback reported result code 0; onServiceConnected uses it to
     * reload the session, and onPause skips the auto-save while it is set.
     */
    protected boolean saved = false;
    /**
     * Reset from needPopup on resume and set by cancel, mode switches and save callbacks; while
     * true, onPause does not auto-save and onCancel does not delete a second time.
     */
    protected boolean canceled = false;
    /**
     * True only for a save started from onPause; saveActivityDB then never deletes a start-state
     * session, and a successful save of an unfinished session does not reach onSaveDBCallBack.
     */
    private boolean isAutoSave = false;

    /**
     * Toggles between timer and detail mode; it is hidden once a timer session has left the start
     * state, or when an existing nursing record is being edited.
     */
    private SwitchCompat modeSwitch;

    // Handler to run activity showing loop
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each run redraws the durations and reposts itself 1000 ms later only while a side is
     * running, so the loop ends on its own after pause, stop or finish; showSessionInfo removes
     * any pending post before running it, so at most one loop is queued.
     */
    private final Runnable runnableShowSessionInfo =
            new Runnable() {
                @Override
                public void run() {
                    showSessionInfoImple();
                    // keep refreshing every second while a side is running
                    if (session != null && (session.getState() == NursingSessionState.NursingSessionStateLeftRunning || session.getState() == NursingSessionState.NursingSessionStateRightRunning)) {
                        handler.postDelayed(runnableShowSessionInfo, 1000);
                    }
                }
            };

    // timer mode UI elements
    private boolean timerMode;

    /**
     * Root containers of the two modes, shown or hidden as a pair by showTimerMode and
     * showDetailMode.
     */
    private ViewGroup timerView;
    private ViewGroup detailView;
    private RadioButton leftRadio;
    private RadioButton rightRadio;
    /**
     * Shows the last feed type and finish side built by showLastInfo; only visible while the
     * session is in the start state.
     */
    private TextView textLast;
    private Button buttonTime;
    private Button buttonDate;
    private Button buttonLeft;
    private Button buttonRight;
    private Button buttonStop;
    /**
     * Timer-mode duration fields: they show mm:ss while a side is running or paused, and editable
     * whole minutes once both sides are stopped, which prepareActivity and beforeReload read back.
     */
    private EditText editLeft;
    private EditText editRight;
    private EditText editTextLeft;
    /**
     * lastSideVG is visible only in the start state and durationVG only after a side has been
     * started.
     */
    private ViewGroup lastSideVG;
    private ViewGroup durationVG;
    private TextView textLeftUnit;
    private TextView textRightUnit;
    private TextView textLeftDurationTitle;
    private TextView textRightDurationTitle;

    // detail mode UI elements
    private Nursing nursing = null;
    /**
     * Copy of the nursing record taken by beforeReload and re-applied in onCreateView.
     */
    private Nursing switchSavedNursing = null;
    private EditText editTextRight;
    private EditText editTextTotal;
    private RadioGroup radioGroupStart;
    private TextView textLeftUnitDetail;
    private TextView textRightUnitDetail;
    private TextView textTotalUnitDetail;
    /**
     * A new instance is created on each detailModeInit with this class as listener, so any earlier
     * field state is dropped when detail mode is re-entered.
     */
    private TwoAndOneStateMachine durationSM;
    /**
     * Minutes for left, right and total; 0 means empty. The focus handlers write these values and
     * the state-machine callbacks read and derive them, so both sides must use the same index
     * order.
     */
    private int durationList[] = new int[3];
    private Button buttonLeftClear;
    private Button buttonRightClear;
    private Button buttonTotalClear;

    @Override
    protected String screenName() {
        return "Nursing Input";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without a host activity the mode is never initialised, and nursing and session stay
        // unset.
        super.onCreate(savedInstanceState);

        Activity a = getActivity();
        if (a == null) return;

        // The mode comes from the runtime type of the inherited record: a NursingSession starts
        // timer mode, and any other object is cast to Nursing and starts detail mode.
        if (activity instanceof NursingSession) {
            timerModeInit((NursingSession) activity);
        } else {
            detailModeInit((Nursing) activity);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.input_nursing4;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        log.entry("onCreateView");

        // The base class builds the view; every lookup below searches inside it.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Re-applies a snapshot from beforeReload. For a timer snapshot, initSessionState is saved
        // and restored around timerModeInit, which would otherwise overwrite it with the current
        // state (for example left running); onCancel and switchMode would then stop deleting a
        // session that began in the start state.
        if (switchSavedNursing != null) {
            detailModeInit(switchSavedNursing);
            switchSavedNursing = null;
        } else if (switchSavedSession != null) {
            NursingSessionState state = initSessionState;
            timerModeInit(switchSavedSession);
            initSessionState = state;
            switchSavedSession = null;
        }

        // listeners and finding elements for timer mode
        modeSwitch = view.findViewById(R.id.nursing_mode_switch);
        // The checked state is set before the listener is attached, so the initial value cannot
        // trigger switchMode; switchMode also ignores a value equal to the current mode.
        modeSwitch.setChecked(timerMode);
        modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchMode(isChecked);
            }
        });

        buttonLeft = view.findViewById(R.id.nursing_mode_timer_left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both modes share one layout, so each handler first drops events that belong to
                // the mode not currently shown.
                if (!timerMode) return;
                onLeft();
            }
        });

        buttonRight = view.findViewById(R.id.nursing_mode_timer_right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!timerMode) return;
                onRight();
            }
        });

        buttonStop = view.findViewById(R.id.nursing_mode_timer_stop);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!timerMode) return;
                onStopClick();
            }
        });

        editLeft = view.findViewById(R.id.nursing_mode_timer_left_time);
        editLeft.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                log.entry("editLeft onEditorAction");
                if (!timerMode) return false;
                // The Done key hides the keyboard and moves focus to the save button; false is
                // returned so the default editor action handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    editLeft.clearFocus();
                    buttonSave.requestFocus();
                }
                return false;
            }
        });

        editRight = view.findViewById(R.id.nursing_mode_timer_right_time);
        editRight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                log.entry("editRight onEditorAction");
                if (!timerMode) return false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    editRight.clearFocus();
                    buttonSave.requestFocus();
                }
                return false;
            }
        });

        textLeftUnit = view.findViewById(R.id.nursing_mode_timer_left_time_unit);
        textLeftUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.entry("textLeftUnit.onClick");
                if (!timerMode) return;
                Activity a = getActivity();
                if (a == null) return;

                // Tapping the unit label focuses the field only if it is focusable, which
                // showNursingTimerState allows only after both sides are stopped; the keyboard
                // request is made in either case.
                if (editLeft.isFocusable() && editLeft.isFocusableInTouchMode()) {
                    editLeft.requestFocus();
                }
                InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editLeft, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        textRightUnit = view.findViewById(R.id.nursing_mode_timer_right_time_unit);
        textRightUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.entry("textRightUnit.onClick");
                if (!timerMode) return;
                Activity a = getActivity();
                if (a == null) return;

                if (editRight.isFocusable() && editRight.isFocusableInTouchMode()) {
                    editRight.requestFocus();
                }
                InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editRight, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // listeners and finding elements for detail mode
        textLeftUnitDetail = view.findViewById(R.id.nursing_mode_detail_duration_l_min);
        // Returning true consumes every touch event on the label, including down, move and up; if
        // the matching field already has focus, nothing else happens, otherwise the field is
        // focused and the keyboard requested.
        textLeftUnitDetail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                log.entry("textLeftUnitDetailOnTouch");
                if (timerMode) return false;
                Activity a = getActivity();
                if (a == null) return false;
                View currentFocus = a.getCurrentFocus();
                if (currentFocus != null && currentFocus.getId() == R.id.nursing_mode_detail_duration_l) {
                    return true;
                }

                // Has no focus effect while onDisableLabel has made this field non-focusable.
                editTextLeft.requestFocus();
                InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextLeft, InputMethodManager.SHOW_IMPLICIT);
                return true;
            }
        });

        textRightUnitDetail = view.findViewById(R.id.nursing_mode_detail_duration_r_min);
        textRightUnitDetail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                log.entry("textLeftUnitDetailOnTouch");
                if (timerMode) return false;
                Activity a = getActivity();
                if (a == null) return false;
                View currentFocus = a.getCurrentFocus();
                if (currentFocus != null && currentFocus.getId() == R.id.nursing_mode_detail_duration_r) {
                    return true;
                }

                editTextRight.requestFocus();
                InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextRight, InputMethodManager.SHOW_IMPLICIT);
                return true;
            }
        });

        textTotalUnitDetail = view.findViewById(R.id.nursing_mode_detail_duration_total_min);
        textTotalUnitDetail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                log.entry("textLeftUnitDetailOnTouch");
                if (timerMode) return false;
                Activity a = getActivity();
                if (a == null) return false;
                View currentFocus = a.getCurrentFocus();
                if (currentFocus != null && currentFocus.getId() == R.id.nursing_mode_detail_duration_total) {
                    return true;
                }

                editTextTotal.requestFocus();
                InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextTotal, InputMethodManager.SHOW_IMPLICIT);
                return true;
            }
        });

        editTextLeft = view.findViewById(R.id.nursing_mode_detail_duration_l);
        editTextLeft.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                log.entry("editTextLeftOnEditorAction");
                if (timerMode) return false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    editTextLeft.clearFocus();
                    buttonSave.requestFocus();
                }
                return false;
            }
        });

        editTextLeft.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                log.entry("editTextLeftOnFocusChange");
                if (timerMode) return;
                if (view != editTextLeft) return;
                if (!editTextLeft.isEnabled()) return;

                // On losing focus, an empty field is given a single space and takes focus back, so
                // an empty value is never committed at once. The next time focus leaves, " " is
                // passed on: onDurationChanged trims it to an empty string, fails to parse it and
                // stores 0 for that index.
                if (!b) {
                    String t = editTextLeft.getText().toString();
                    if (t.length() == 0) {
                        editTextLeft.setText(" ");
                        editTextLeft.requestFocus();
                    } else {
                        // Index 0 tells the state machine that the left value changed.
                        onDurationChanged(0);
                    }
                }
            }
        });

        editTextRight = view.findViewById(R.id.nursing_mode_detail_duration_r);
        editTextRight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                log.entry("editTextRightOnEditorAction");
                if (timerMode) return false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    editTextRight.clearFocus();
                    buttonSave.requestFocus();
                }
                return false;
            }
        });

        editTextRight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                log.entry("editTextRightOnFocusChange");
                if (timerMode) return;
                if (view != editTextRight) return;
                if (!editTextRight.isEnabled()) return;

                if (!b) {
                    String t = editTextRight.getText().toString();
                    if (t.length() == 0) {
                        editTextRight.setText(" ");
                        editTextRight.requestFocus();
                    } else {
                        // Index 1 tells the state machine that the right value changed.
                        onDurationChanged(1);
                    }
                }
            }
        });

        editTextTotal = view.findViewById(R.id.nursing_mode_detail_duration_total);
        editTextTotal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                log.entry("editTextTotalOnEditorAction");
                if (timerMode) return false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    editTextTotal.clearFocus();
                    buttonSave.requestFocus();
                }
                return false;
            }
        });

        editTextTotal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                log.entry("editTextTotalOnFocusChange");
                if (timerMode) return;
                if (view != editTextTotal) return;
                if (!editTextTotal.isEnabled()) return;

                if (!b) {
                    String t = editTextTotal.getText().toString();
                    if (t.length() == 0) {
                        editTextTotal.setText(" ");
                        editTextTotal.requestFocus();
                    } else {
                        // Index 2 tells the state machine that the total changed.
                        onDurationChanged(2);
                    }
                }
            }
        });

        buttonLeftClear = view.findViewById(R.id.nursing_mode_detail_duration_l_clear);
        buttonLeftClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.entry("buttonLeftClearOnClick");
                if (timerMode) return;
                // Clears are routed through the state machine rather than by editing durationList
                // here.
                onClearClick(0);
            }
        });

        buttonRightClear = view.findViewById(R.id.nursing_mode_detail_duration_r_clear);
        buttonRightClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.entry("buttonRightClearOnClick");
                if (timerMode) return;
                onClearClick(1);
            }
        });

        buttonTotalClear = view.findViewById(R.id.nursing_mode_detail_duration_total_clear);
        buttonTotalClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.entry("buttonTotalClearOnClick");
                if (timerMode) return;
                onClearClick(2);
            }
        });

        // The checked radio is read back as the finish side in prepareActivity and beforeReload,
        // and set by showStartSide.
        radioGroupStart = view.findViewById(R.id.nursing_mode_detail_start_side);
        leftRadio = view.findViewById(R.id.nursing_mode_detail_start_side_l);
        rightRadio = view.findViewById(R.id.nursing_mode_detail_start_side_r);

        // Common elements
        buttonTime = view.findViewById(R.id.input_time_button);
        buttonDate = view.findViewById(R.id.input_date_button);

        // Timer mode elements
        lastSideVG = view.findViewById(R.id.nursing_mode_timer_last_side_bg);
        durationVG = view.findViewById(R.id.nursing_mode_timer_time_bg);
        textLeftDurationTitle = view.findViewById(R.id.nursing_mode_timer_left_time_title);
        textRightDurationTitle = view.findViewById(R.id.nursing_mode_timer_right_time_title);

        timerView = view.findViewById(R.id.nursing_mode_timer);
        detailView = view.findViewById(R.id.nursing_mode_detail);
        textLast = view.findViewById(R.id.nursing_mode_timer_last_side);

        // In timer mode the switch shows only for a session still in the start state; in detail
        // mode it shows only for a new nursing record.
        if (timerMode) {
            if (session != null && session.getState() == NursingSessionState.NursingSessionStateStart) {
                modeSwitch.setVisibility(View.VISIBLE);
            } else {
                modeSwitch.setVisibility(View.GONE);
            }

            showTimerMode();
        } else {
            if (nursing.isNew()) modeSwitch.setVisibility(View.VISIBLE);
            else modeSwitch.setVisibility(View.GONE);
            showDetailMode();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // canceled starts from the inherited needPopup value, and isAutoSave is cleared so a later
        // manual save is not treated as an auto-save.
        canceled = needPopup;
        isAutoSave = false;
    }

    @Override
    public void onPause() {
        log.entry("onPause");
        if (timerMode) {
            // Stops the refresh loop while the screen is not in front. An auto-save runs only in
            // timer mode, with no pending snapshot, nothing saved or canceled yet, and a
            // non-validating prepareActivity that succeeds, so no alert is shown here.
            handler.removeCallbacks(runnableShowSessionInfo);
            if (switchSavedSession == null && !saved && !canceled && prepareActivity(false)) {
                isAutoSave = true;
                saveActivityDB();
            }
        }
        super.onPause();
    }

    @Override
    public void onServiceConnected(ComponentName className,
                                   IBinder service) {
        super.onServiceConnected(className, service);
        // Nothing is loaded until the database service is bound.
        if (dbService == null) return;

        if (timerMode) {
            // A successful earlier save (for example an auto-save on pause) means the session is
            // fetched again with the creation variant; the flag is cleared first so a later
            // connect does not reload twice.
            if (saved) {
                log.info("saved, reload session");
                saved = false;

                lockUI(true);
                dbService.getNursingSessionForBabyWithCreationAsync(session.getBaby(), new DatabaseCallback() {
                    @Override
                    public void DatabaseDone(DatabaseResult dr) {
                        lockUI(false);
                        if (!visible) return;
                        Activity a = getActivity();
                        if (a == null) return;

                        // On success a copy of the returned session replaces the current one; on
                        // failure the old session stays, and the error alert appears only when
                        // there was none at all.
                        if (dr.resultCode == 0) {
                            session = new NursingSession((NursingSession) dr.resultValue);
                        }
                        if (session == null) {
                            log.error("can not reload session");
                            Utility.showErrorAlert(a, R.string.unexpected_error);
                            return;
                        }
                        if (session.getTime() == null) {
                            session.setTime(new Date());
                        }
                        initSessionState = session.getState();
                        // As in timerModeInit, a missing time becomes now and the last-side
                        // statistic is requested only for a session still in the start state.
                        needLoadLastSide = session.getState() == NursingSessionState.NursingSessionStateStart;

                        // A session that has moved past the start state can no longer switch
                        // modes, so the switch is disabled and hidden.
                        if (initSessionState != NursingSessionState.NursingSessionStateStart) {
                            modeSwitch.setEnabled(false);
                            modeSwitch.setVisibility(View.GONE);
                        }

                        showActivityInfo();

                        loadLastStat();
                    }
                }, null);
            } else {
                // When no reload is needed the statistic is still requested; loadLastStat itself
                // returns at once if the flag was already cleared.
                loadLastStat();
            }
        } else {
            loadLastStat();
        }
    }

    @Override
    protected void showActivityInfo() {
        super.showActivityInfo();

        if (timerMode) {
            showNursingTimerState();
            showSessionInfo();
        } else {
            // Detail mode starts the machine and then seeds it. Per-side values win when either
            // side is above zero, and the total is used only when both sides are zero. For example
            // left 10, right 0, total 0 stores 10 at index 0 and sends a value signal only for
            // index 0.
            durationSM.start();
            if (nursing.getLeftDuration() > 0 || nursing.getRightDuration() > 0) {
                durationList[0] = nursing.getLeftDuration();
                if (durationList[0] > 0) {
                    durationSM.setValueSignal(0);
                }
                durationList[1] = nursing.getRightDuration();
                if (durationList[1] > 0) {
                    durationSM.setValueSignal(1);
                }
            } else if (nursing.getBothDuration() > 0) {
                durationList[2] = nursing.getBothDuration();
                durationSM.setValueSignal(2);
            }
            // The radios reflect the stored finish side.
            showStartSide(nursing.getFinishSide());
        }
    }

    @Override
    protected boolean prepareActivity(boolean validate) {
        // With validation on, a failure in the base class stops here; without validation its
        // result is carried through as the return value.
        boolean result = super.prepareActivity(validate);
        if (validate && !result) return false;

        Activity a = getActivity();
        if (a == null) {
            return false;
        }

        if (timerMode) {
            // With no session there is nothing to prepare, so onPause skips the auto-save.
            if (session == null) {
                return false;
            }
            session.setNote(activity.getNote());

            // Durations are written only once the session is stopped or ended; in other states the
            // timer keeps its own values and the base result is returned.
            switch (session.getState()) {
                case NursingSessionStateBothStopped:
                case NursingSessionStateEnd: {
                    NursingFinishSide ns = session.getFinishSide();
                    int leftSessionDuration = session.getLeftSessionDuration();
                    int rightSessionDuration = session.getRightSessionDuration();
                    session.setDetailed(true);
                    int left;
                    try {
                        // Typed minutes must be plain integers; blank text or mm:ss text such as
                        // 3:15 parses as 0. They replace the timer values only when their sum is
                        // positive: with timer values 7 and 5, typing 8 and 0 stores 8 and 0,
                        // while typing 0 and 0 keeps 7 and 5.
                        left = Integer.parseInt(editLeft.getText().toString());
                    } catch (Exception e) {
                        left = 0;
                    }
                    int right;
                    try {
                        right = Integer.parseInt(editRight.getText().toString());
                    } catch (Exception e) {
                        right = 0;
                    }
                    if (left + right > 0) {
                        leftSessionDuration = left;
                        rightSessionDuration = right;
                    }

                    // If both sides are zero, validation shows an alert and stops. Otherwise the
                    // zeros are still written, but false is returned so onPause does not
                    // auto-save.
                    if (leftSessionDuration <= 0 && rightSessionDuration <= 0) {
                        if (validate) {
                            Utility.showErrorAlert(a, R.string.please_enter_a_valid_duration);
                            return false;
                        }
                        result = false;
                    }

                    session.setLeftDuration(leftSessionDuration);
                    session.setRightDuration(rightSessionDuration);
                    // Writes back the finish side read at the start of this case after the
                    // duration setters have run.
                    session.setFinishSide(ns);
                }
                break;
                default:
                    break;
            }
            return result;
        } else {
            nursing.setNote(activity.getNote());
            // handle finish side
            int checkedRadioButtonId = radioGroupStart.getCheckedRadioButtonId();
            if (checkedRadioButtonId == R.id.nursing_mode_detail_start_side_l) {
                nursing.setFinishSide(NursingFinishSide.NursingFinishSideLeft);
            } else if (checkedRadioButtonId == R.id.nursing_mode_detail_start_side_r) {
                nursing.setFinishSide(NursingFinishSide.NursingFinishSideRight);
            } else {
                nursing.setFinishSide(NursingFinishSide.NursingFinishSideNotSet);
            }

            // When the total disagrees with the sides, the sides win: left 6, right 4 and total 12
            // become total 10.
            if (durationList[2] > 0 && (durationList[0] > 0 || durationList[1] > 0) && durationList[2] != durationList[0] + durationList[1]) {
                log.error("total duration <> left+right");
                durationList[2] = durationList[0] + durationList[1];
            }
            // All three empty is invalid: with validation an alert is shown; without it the record
            // is zeroed and false is returned.
            if (durationList[0] <= 0 && durationList[1] <= 0 && durationList[2] <= 0) {
                // input is invalid
                if (validate) {
                    Utility.showErrorAlert(a, R.string.please_enter_a_valid_duration);
                    return false;
                }
                nursing.setLeftDuration(0);
                nursing.setRightDuration(0);
                nursing.setBothDuration(0);
                return false;
            } else if ((durationList[0] == 0 && durationList[1] == 0) && durationList[2] != 0) {
                // one number input, only duration both
                nursing.setBothDuration(durationList[2]);
                nursing.setLeftDuration(0);
                nursing.setRightDuration(0);
                // A total-only entry is remembered in the configuration as the last nursing
                // minutes.
                SingletoneHolder.getInstance(a.getApplicationContext()).getConfiguration().setLastNursingMins(durationList[2]);
            } else if ((durationList[0] != 0 && durationList[1] != 0)
                    || (durationList[0] != 0 && durationList[1] == 0)
                    || (durationList[0] == 0 && durationList[1] != 0)) {
                // two number input or one side duration input
                nursing.setLeftDuration(durationList[0]);
                nursing.setRightDuration(durationList[1]);
                nursing.setBothDuration(0);

                // With both sides set, the per-side average uses integer division and the sum is
                // stored as the total: 10 and 7 store 8 per side and 17 in all. With one side
                // only, that side's minutes are stored per side and the finish side is forced to
                // that side, overriding the radio.
                if (durationList[0] != 0) {
                    if (durationList[1] != 0) {
                        // save average to nursing mins per side
                        SingletoneHolder.getInstance(a.getApplicationContext()).getConfiguration().setLastNursingMinsSide((durationList[0] + durationList[1]) / 2);
                        // save sum to last nursing mins
                        SingletoneHolder.getInstance(a.getApplicationContext()).getConfiguration().setLastNursingMins(durationList[0] + durationList[1]);
                    } else {
                        SingletoneHolder.getInstance(a.getApplicationContext()).getConfiguration().setLastNursingMinsSide(durationList[0]);
                        nursing.setFinishSide(NursingFinishSide.NursingFinishSideLeft);
                    }
                } else {
                    if (durationList[1] != 0) {
                        SingletoneHolder.getInstance(a.getApplicationContext()).getConfiguration().setLastNursingMinsSide(durationList[1]);
                        nursing.setFinishSide(NursingFinishSide.NursingFinishSideRight);
                    }
                }
            } else {
                log.error("not handled case:left:%d, right:%d, both:%d", durationList[0], durationList[1], durationList[2]);
                // input is invalid
                if (validate) {
                    Utility.showErrorAlert(a, R.string.please_enter_a_valid_duration);
                    return false;
                }
                nursing.setLeftDuration(0);
                nursing.setRightDuration(0);
                nursing.setBothDuration(0);
                return false;
            }
        }

        // Reached only by the detail branch that stored valid durations; the base result is
        // returned.
        return result;
    }

    @Override
    protected void saveActivityDB() {
        log.entry("saveActivityDB");
        // Without the bound service no save is attempted; every completed request is reported
        // through onSaveDBCallBack, apart from the auto-save paths below.
        if (dbService == null) {
            return;
        }

        if (!timerMode) {
            // Detail mode saves the whole nursing record at once.
            dbService.saveNursingAsync(nursing, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult dr) {
                    onSaveDBCallBack(dr);
                }
            }, null);
        } else {
            if (session == null) return;
            switch (session.getState()) {
                // A session still in the start state holds no timing, so saving it means deleting
                // it; an auto-save never deletes. A non-empty note asks for confirmation when a
                // host activity exists, and choosing Cancel keeps the session.
                case NursingSessionStateStart:
                    if (isAutoSave) return;
                    if (session.getNote() != null && session.getNote().length() > 0) {
                        FragmentActivity a = getActivity();
                        if (a == null) {
                            dbService.deleteNursingSessionAsync(session, new DatabaseCallback() {
                                @Override
                                public void DatabaseDone(DatabaseResult dr) {
                                    // saved reflects whether the delete succeeded, and canceled is
                                    // set so onPause and onCancel do not act on the removed
                                    // session again.
                                    saved = dr.resultCode == 0;
                                    canceled = true;
                                    onSaveDBCallBack(dr);
                                }
                            }, null);
                        } else {
                            // The UI is unlocked before the dialog so the user can answer it.
                            lockUI(false);
                            Utility.showWarringAlert(a, R.string.discard,
                                    R.string.discard_changes, R.string.OK, R.string.Cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dbService.deleteNursingSessionAsync(session, new DatabaseCallback() {
                                                @Override
                                                public void DatabaseDone(DatabaseResult dr) {
                                                    saved = dr.resultCode == 0;
                                                    canceled = true;
                                                    onSaveDBCallBack(dr);
                                                }
                                            }, null);
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // keep
                                        }
                                    });
                        }
                    } else {
                        dbService.deleteNursingSessionAsync(session, new DatabaseCallback() {
                            @Override
                            public void DatabaseDone(DatabaseResult dr) {
                                saved = dr.resultCode == 0;
                                canceled = true;
                                onSaveDBCallBack(dr);
                            }
                        }, null);
                    }
                    break;
                default:
                    // Any other state is saved. On success canceled is set, and an auto-save of a
                    // session that is neither ended nor both-stopped returns without
                    // onSaveDBCallBack, keeping the screen open. On failure an auto-save only
                    // logs, while a manual save reports the error.
                    dbService.saveNursingSessionAsync(session, new DatabaseCallback() {
                        @Override
                        public void DatabaseDone(DatabaseResult dr) {
                            saved = dr.resultCode == 0;
                            if (dr.resultCode == 0) {
                                canceled = true;
                                if (isAutoSave &&
                                        session.getState() != NursingSessionState.NursingSessionStateEnd &&
                                        session.getState() != NursingSessionState.NursingSessionStateBothStopped) {
                                    return;
                                }
                                canceled = true;
                                onSaveDBCallBack(dr);
                            } else {
                                if (isAutoSave) {
                                    log.error("auto save nursing session error");
                                } else {
                                    onSaveDBCallBack(dr);
                                }
                            }
                        }
                    }, null);
                    break;
            }
        }
    }

    @Override
    public void setNewDate(Date newDate, int which) {
        // After the base class applies the picked date, the time of the active record is synced
        // from the inherited record.
        super.setNewDate(newDate, which);

        if (activity == null) return;
        if (timerMode) {
            if (session == null) return;
            session.setTime(activity.getTime());
        } else {
            if (nursing == null) return;
            nursing.setTime(activity.getTime());
        }
    }

    @Override
    protected void setNewDateExtra(Date newDate) {
        // An explicit date change in timer mode marks the start time as chosen by the user.
        super.setNewDateExtra(newDate);

        if (timerMode) {
            startTimeAdjusted = true;
        }
    }

    //-----------------
    // implementation of  OnTwoAndOneStateMachineStateChangedListener
    //-----------------
    @Override
    public void onStateChanged(TwoAndOneStateMachine sm, TwoAndOneStateMachine.TwoAndOneStateMachineState state) {
        // When the machine reports a total together with one side, the finish-side radio is set to
        // whichever side is non-zero; if neither side is zero, the radios are left unchanged.
        log.entry("onStateChanged");
        switch (state) {
            case TwoAndOneStateMachineStateOneThreeInputted:
            case TwoAndOneStateMachineStateTwoThreeInputted:
                if (durationList[0] == 0) {
                    showStartSide(NursingFinishSide.NursingFinishSideRight);
                } else if (durationList[1] == 0) {
                    showStartSide(NursingFinishSide.NursingFinishSideLeft);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onClearInfoOn(int index) {
        log.entry("onClearInfoOn");
        durationList[index] = 0;
        EditText edit = getEditTextForIndex(index);
        if (edit != null) {
            edit.setText("  ");
        }
        TextView unit = getUnitForIndex(index);
        if (unit != null) {
            unit.setText("");
        }
        Button b = getDeleteButtonForIndex(index);
        if (b != null) {
            b.setVisibility(View.GONE);
            b.setEnabled(false);
        }
    }

    @Override
    public void onDisableLabel(boolean disable, int index) {
        // A disabled field and its unit label become non-focusable and light gray italic; enabling
        // restores dark gray normal text, so a field the machine controls cannot be typed into.
        log.entry("onDisableLabel");

        EditText edit = getEditTextForIndex(index);
        int disabledColor = Utility.getAttributeColor(R.attr.textLightGray, edit.getContext());
        int enabledColor = Utility.getAttributeColor(R.attr.textDarkGray, edit.getContext());
        if (edit != null) {
            edit.setEnabled(!disable);
            edit.setFocusableInTouchMode(!disable);
            edit.setFocusable(!disable);
            edit.setTextColor(disable ? disabledColor : enabledColor);
            edit.setTypeface(null, disable ? Typeface.ITALIC : Typeface.NORMAL);
            edit.invalidate();
        }
        TextView unit = getUnitForIndex(index);
        if (unit != null) {
            unit.setEnabled(!disable);
            unit.setFocusableInTouchMode(!disable);
            unit.setFocusable(!disable);
            unit.setTextColor(!disable ? enabledColor : disabledColor);
            unit.setTypeface(null, !disable ? Typeface.NORMAL : Typeface.ITALIC);
            unit.invalidate();
        }
    }

    @Override
    public void onShowInfoOn(int index) {
        // Prints the stored value with its unit and shows the field's clear button.
        log.entry("onShowInfoOn");
        showDurationOnly(index);
        Button b = getDeleteButtonForIndex(index);
        if (b != null) {
            b.setVisibility(View.VISIBLE);
            b.setEnabled(true);
        }
    }

    @Override
    public void onGenerateAndShowInfoOn(int index) {
        log.entry("onGenerateAndShowInfoOn");

        int generateValue;
        switch (index) {
            case 0:
                // left is emptied
                generateValue = durationList[2] - durationList[1];
                // otherwise recalculate left
                if (generateValue > 0) {
                    durationList[0] = generateValue;
                    showDurationOnly(0);
                } else { // (generateValue <= 0)
                    durationList[0] = 0;
                    onClearInfoOn(0);
                }
                break;
            case 1:
                // right is emptied
                generateValue = durationList[2] - durationList[0];
                // otherwise recalculate right
                if (generateValue > 0) {
                    durationList[1] = generateValue;
                    showDurationOnly(1);
                } else { // (generateValue <= 0)
                    durationList[1] = 0;
                    onClearInfoOn(1);
                }
                break;
            case 2: // total is emptied
                generateValue = durationList[0] + durationList[1];
                if (generateValue > 0) {
                    durationList[2] = generateValue;
                    showDurationOnly(2);
                } else {
                    durationList[2] = 0;
                    onClearInfoOn(2);
                }
                break;
        }

    }

    /**
     * Acts only in timer mode and at most once, because canceled is set first. The session is
     * deleted only if it was loaded in the start state, and the delete result is ignored.
     */
    public void onCancel() {
        log.entry("onCancel");
        if (!timerMode) return;
        if (canceled || dbService == null) return;
        canceled = true;
        if (initSessionState == NursingSessionState.NursingSessionStateStart) {
            dbService.deleteNursingSessionAsync(session, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult dr) {
                }
            }, null);
        }
    }

    /**
     * The first tap on a session still in the start state stamps the start time with now, unless
     * the user picked a date. The left signal is then sent, the buttons redrawn and the refresh
     * loop restarted.
     */
    private void onLeft() {
        log.entry("onLeft");
        if (session == null) return;
        if (session.getState() == NursingSessionState.NursingSessionStateStart && !startTimeAdjusted) {
            session.setTime(new Date());
            showActivityTime();
        }
        session.sendSignal(NursingSessionSignal.NursingSessionSignalLeft);
        showNursingTimerState();
        showSessionInfo();
    }

    /**
     * Same flow as onLeft, with the right signal.
     */
    private void onRight() {
        log.entry("onRight");

        if (session == null) return;
        if (session.getState() == NursingSessionState.NursingSessionStateStart && !startTimeAdjusted) {
            session.setTime(new Date());
            showActivityTime();
        }
        session.sendSignal(NursingSessionSignal.NursingSessionSignalRight);
        showNursingTimerState();
        showSessionInfo();
    }

    /**
     * Sends the stop signal and redraws; no start-time stamping is needed because stop follows a
     * started side.
     */
    private void onStopClick() {
        log.entry("onStopClick");

        if (session == null) return;
        session.sendSignal(NursingSessionSignal.NursingSessionSignalStop);
        showNursingTimerState();
        showSessionInfo();
    }

    private void onClearClick(int index) {
        log.entry("onClearClick");
        durationSM.clearSignal(index);
    }

    /**
     * Accepts a null session and then only sets the mode. A missing time is filled with now, and
     * the last-side statistic is requested only for a session still in the start state. Clearing
     * the pending snapshot keeps onPause from skipping auto-save.
     */
    private void timerModeInit(NursingSession session) {
        log.entry("timerModeInit");
        timerMode = true;
        this.session = session;
        if (session != null) {
            if (session.getTime() == null) {
                session.setTime(new Date());
            }
            initSessionState = session.getState();
            needLoadLastSide = session.getState() == NursingSessionState.NursingSessionStateStart;
        }
        switchSavedSession = null;
    }

    /**
     * A new state machine is created each time, and the last-side statistic is always requested
     * again for detail mode.
     */
    private void detailModeInit(Nursing nursing) {
        log.entry("detailModeInit");

        timerMode = false;
        this.nursing = nursing;
        needLoadLastSide = true;
        durationSM = new TwoAndOneStateMachine(this);
        switchSavedNursing = null;
    }

    /**
     * The flag is cleared right after the request is issued, not in the callback, so repeated
     * calls before the reply do not send duplicate requests; the reply is dropped if the screen is
     * hidden or the result code is not 0.
     */
    private void loadLastStat() {
        log.entry("loadLastStat");
        if (!needLoadLastSide) return;
        if (dbService == null) return;

        lockUI(true);
        dbService.getLastBreastStateAsync(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult dr) {
                lockUI(false);
                if (!visible) return;
                if (dr.resultCode == 0) showLastInfo((StatLastBreastState) dr.resultValue);
            }
        }, null);

        needLoadLastSide = false;
    }

    /**
     * Ignored without a host, without a change, or without the service. Leaving timer mode sets
     * canceled so no auto-save runs for the abandoned session, deletes it if it was never started
     * and re-enables the date and time buttons; entering timer mode clears canceled.
     */
    private void switchMode(boolean checked) {
        log.entry("switchMode");
        Activity a = getActivity();
        if (a == null) return;
        if (checked == timerMode) return;
        if (dbService == null) return;

        if (timerMode) {
            canceled = true;
            if (initSessionState == NursingSessionState.NursingSessionStateStart) {
                dbService.deleteNursingSessionAsync(session, new DatabaseCallback() {
                    @Override
                    public void DatabaseDone(DatabaseResult dr) {
                    }
                }, null);
            }
            buttonTime.setEnabled(true);
            buttonDate.setEnabled(true);
        } else {
            canceled = false;
        }

        timerMode = checked;

        if (!timerMode) {
            if (session == null) {
                log.error("switchMode: session is null when switching to detail — aborting");
                // Restores timer mode so the flag still matches the screen shown.
                timerMode = true;
                return;
            }
            // The new detail record takes the session's baby, the configured per-side minutes and
            // the session start time.
            Nursing nursing = new Nursing(this.session.getBaby(), SingletoneHolder.getInstance(a.getApplicationContext()).getConfiguration().getLastNursingMinsSide());
            nursing.setTime(session.getTime());
            detailModeInit(nursing);
            showDetailMode();
            showActivityInfo();

        } else {
            if (dbService == null) return;
            if (nursing == null || nursing.getBaby() == null) return;

            // The switch is locked until the lookup of an existing session for the baby returns;
            // only a successful result moves on to step 2.
            modeSwitch.setEnabled(false);
            lockUI(true);
            dbService.getNursingSessionForBabyAsync(nursing.getBaby(), new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult dr) {
                    lockUI(false);
                    modeSwitch.setEnabled(true);

                    if (!visible) return;
                    if (dr.resultCode != 0) return;

                    onSwitchTimerStep2((NursingSession) dr.resultValue);
                }
            }, null);
        }
    }

    /**
     * Uses an existing session if the lookup found one. Otherwise it creates a new session stamped
     * with the detail-mode time and marks that time as user-chosen, so the first side tap keeps
     * it.
     */
    private void onSwitchTimerStep2(NursingSession newSession) {
        log.entry("onSwitchTimerStep2");

        if (dbService == null) return;

        if (newSession != null) {
            timerModeInit(newSession);
            showTimerMode();
            showActivityInfo();
            return;
        }

        if (dbService == null) return;
        if (nursing == null || nursing.getBaby() == null) return;

        lockUI(true);
        dbService.createNursingSessionForBabyAsync(nursing.getBaby(), new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult dr) {
                lockUI(false);

                if (!visible) return;
                if (dr.resultCode != 0) return;

                if (dr.resultValue != null) {
                    NursingSession newSession = (NursingSession) dr.resultValue;
                    newSession.setTime(activity.getTime());
                    startTimeAdjusted = true;
                    timerModeInit(newSession);
                    showTimerMode();
                    showActivityInfo();
                }
            }
        }, null);
    }

    // managing displays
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

    /**
     * Whole minutes from the session, except that any time under a minute counts as 1: 40 seconds
     * gives 0 minutes, which is shown as 1.
     */
    private int leftNursingDuration() {
        int result = session.getLeftSessionDuration();
        if (result == 0 && session.getLeftSessionDurationOnSec() > 0) {
            result = 1;
        }
        return result;
    }

    /**
     * Same rule as leftNursingDuration, for the right side.
     */
    private int rightNursingDuration() {
        int result = session.getRightSessionDuration();
        if (result == 0 && session.getRightSessionDurationOnSec() > 0) {
            result = 1;
        }
        return result;
    }

    /**
     * Builds a label from the feed-type word followed by the side name; either part stays empty
     * for values these switches do not handle.
     */
    private void showLastInfo(StatLastBreastState stat) {
        log.entry("showLastInfo");
        if (!visible) return;
        if (getActivity() == null) return;

        String feedType = "";
        switch (stat.feedType) {
            case StatLastBreastStateFeedTypeNursing:
                feedType += getString(R.string.Nursing) + " ";
                break;
            case StatLastBreastStateFeedTypePump:
                feedType += getString(R.string.Pump) + " ";
                break;
            default:
                break;

        }

        String finishSide = "";
        switch (stat.finishSide) {
            case StatLastBreastStateFinishSideLeft:
                finishSide = getString(R.string.left);
                break;
            case StatLastBreastStateFinishSideRight:
                finishSide = getString(R.string.right);
                break;
            default:
                break;
        }

        textLast.setText(feedType + finishSide);
    }

    /**
     * Sets the buttons for each session state. Start shows start icons and the last-side box.
     * Running and paused lock the date, time and duration fields, and a paused side's title uses
     * the alarm color. Both-stopped re-enables the date, time and editable duration fields with
     * their unit labels.
     */
    private void showNursingTimerState() {
        log.entry("showNursingTimerState");
        if (!visible) return;
        if (!timerMode) return;

        if (session == null) return;

        String startLeft = getString(R.string.icon_nursing_start_l);
        String stopLeft = getString(R.string.icon_nursing_pause_l);
        String startRight = getString(R.string.icon_nursing_start_r);
        String stopRight = getString(R.string.icon_nursing_pause_r);

        switch (session.getState()) {
            case NursingSessionStateStart:
                buttonRight.setSelected(false);
                buttonLeft.setSelected(false);
                buttonLeft.setText(startLeft);
                buttonRight.setText(startRight);
                buttonStop.setEnabled(false);
                buttonTime.setEnabled(true);
                buttonDate.setEnabled(true);
                lastSideVG.setVisibility(View.VISIBLE);
                durationVG.setVisibility(View.GONE);
                break;
            case NursingSessionStateLeftRunning:
                buttonRight.setSelected(false);
                buttonLeft.setSelected(true);
                buttonLeft.setText(stopLeft);
                buttonRight.setText(startRight);
                buttonStop.setEnabled(true);
                buttonTime.setEnabled(false);
                buttonDate.setEnabled(false);
                lastSideVG.setVisibility(View.GONE);
                durationVG.setVisibility(View.VISIBLE);
                textLeftDurationTitle.setText(R.string.Left);
                textRightDurationTitle.setText(R.string.Right);
                textLeftDurationTitle.setTextColor(Utility.getAttributeColor(R.attr.textLightGray, textLeftDurationTitle.getContext()));
                textRightDurationTitle.setTextColor(Utility.getAttributeColor(R.attr.textLightGray, textRightDurationTitle.getContext()));
                editLeft.setEnabled(false);
                editRight.setEnabled(false);
                editLeft.setFocusable(false);
                editRight.setFocusable(false);
                textLeftUnit.setVisibility(View.GONE);
                textRightUnit.setVisibility(View.GONE);
                break;
            case NursingSessionStateLeftPaused:
                buttonRight.setSelected(false);
                buttonLeft.setSelected(false);
                buttonLeft.setText(startLeft);
                buttonRight.setText(startRight);
                buttonStop.setEnabled(true);
                buttonTime.setEnabled(false);
                buttonDate.setEnabled(false);
                lastSideVG.setVisibility(View.GONE);
                durationVG.setVisibility(View.VISIBLE);
                textLeftDurationTitle.setText(R.string.l_paused);
                textRightDurationTitle.setText(R.string.Right);
                textLeftDurationTitle.setTextColor(Utility.getAttributeColor(R.attr.textAlarm, textLeftDurationTitle.getContext()));
                textRightDurationTitle.setTextColor(Utility.getAttributeColor(R.attr.textLightGray, textRightDurationTitle.getContext()));
                editLeft.setEnabled(false);
                editRight.setEnabled(false);
                editLeft.setFocusable(false);
                editRight.setFocusable(false);
                textLeftUnit.setVisibility(View.GONE);
                textRightUnit.setVisibility(View.GONE);
                break;
            case NursingSessionStateRightRunning:
                buttonRight.setSelected(true);
                buttonLeft.setSelected(false);
                buttonLeft.setText(startLeft);
                buttonRight.setText(stopRight);
                buttonStop.setEnabled(true);
                buttonTime.setEnabled(false);
                buttonDate.setEnabled(false);
                lastSideVG.setVisibility(View.GONE);
                durationVG.setVisibility(View.VISIBLE);
                textLeftDurationTitle.setText(R.string.Left);
                textRightDurationTitle.setText(R.string.Right);
                textLeftDurationTitle.setTextColor(Utility.getAttributeColor(R.attr.textLightGray, textLeftDurationTitle.getContext()));
                textRightDurationTitle.setTextColor(Utility.getAttributeColor(R.attr.textLightGray, textRightDurationTitle.getContext()));
                editLeft.setEnabled(false);
                editRight.setEnabled(false);
                editLeft.setFocusable(false);
                editRight.setFocusable(false);
                textLeftUnit.setVisibility(View.GONE);
                textRightUnit.setVisibility(View.GONE);
                break;
            case NursingSessionStateRightPaused:
                buttonRight.setSelected(false);
                buttonLeft.setSelected(false);
                buttonLeft.setText(startLeft);
                buttonRight.setText(startRight);
                buttonStop.setEnabled(true);
                buttonTime.setEnabled(false);
                buttonDate.setEnabled(false);
                lastSideVG.setVisibility(View.GONE);
                durationVG.setVisibility(View.VISIBLE);
                textLeftDurationTitle.setText(R.string.Left);
                textRightDurationTitle.setText(R.string.r_paused);
                textLeftDurationTitle.setTextColor(Utility.getAttributeColor(R.attr.textLightGray, textLeftDurationTitle.getContext()));
                textRightDurationTitle.setTextColor(Utility.getAttributeColor(R.attr.textAlarm, textRightDurationTitle.getContext()));
                editLeft.setEnabled(false);
                editRight.setEnabled(false);
                editLeft.setFocusable(false);
                editRight.setFocusable(false);
                textLeftUnit.setVisibility(View.GONE);
                textRightUnit.setVisibility(View.GONE);
                break;
            case NursingSessionStateBothStopped:
                buttonRight.setSelected(false);
                buttonLeft.setSelected(false);
                buttonLeft.setText(startLeft);
                buttonRight.setText(startRight);
                buttonStop.setEnabled(false);
                buttonTime.setEnabled(true);
                buttonDate.setEnabled(true);
                lastSideVG.setVisibility(View.GONE);
                durationVG.setVisibility(View.VISIBLE);
                textLeftDurationTitle.setText(R.string.Left);
                textRightDurationTitle.setText(R.string.Right);
                textLeftDurationTitle.setTextColor(Utility.getAttributeColor(R.attr.textLightGray, textLeftDurationTitle.getContext()));
                textRightDurationTitle.setTextColor(Utility.getAttributeColor(R.attr.textLightGray, textRightDurationTitle.getContext()));
                editLeft.setEnabled(true);
                editRight.setEnabled(true);
                editLeft.setFocusable(true);
                editRight.setFocusable(true);
                editLeft.setFocusableInTouchMode(true);
                editRight.setFocusableInTouchMode(true);
                textLeftUnit.setVisibility(View.VISIBLE);
                textRightUnit.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // pair state by ordinal: 1 locks the left button, 2 locks the right button; a session
        // with no pair state set locks neither
        switch (session.getPairSessionState() == null ? 0 : session.getPairSessionState().ordinal()) {
            case 1:
                buttonRight.setEnabled(true);
                buttonLeft.setEnabled(false);
                break;
            case 2:
                buttonRight.setEnabled(false);
                buttonLeft.setEnabled(true);
                break;
            default:
                buttonRight.setEnabled(true);
                buttonLeft.setEnabled(true);
                break;
        }

    }

    /**
     * Removing the pending post before running keeps the loop single even when several taps happen
     * within one second.
     */
    private void showSessionInfo() {
        handler.removeCallbacks(runnableShowSessionInfo);
        runnableShowSessionInfo.run();
    }

    /**
     * Both-stopped shows whole minutes, using the detailed values once prepareActivity or
     * beforeReload has written them. The unit is plural only above 1, so 0 and 1 use the singular.
     * Other running states show mm:ss from the second counters.
     */
    private void showSessionInfoImple() {
        if (!visible) return;
        if (session == null) return;

        if (session.getState() == NursingSessionState.NursingSessionStateStart) {
            return;
        }

        if (session.getState() == NursingSessionState.NursingSessionStateBothStopped) {
            int leftDuration = leftNursingDuration();
            int rightDuration = rightNursingDuration();
            if (session.isDetailed()) {
                leftDuration = session.getLeftDuration();
                rightDuration = session.getRightDuration();
            }

            editLeft.setText(String.format("%d", leftDuration));
            editRight.setText(String.format("%d", rightDuration));
            if (leftDuration > 1) {
                textLeftUnit.setText(getString(R.string.minutes_abbr));
            } else {
                textLeftUnit.setText(getString(R.string.minute_abbr));
            }

            if (rightDuration > 1) {
                textRightUnit.setText(getString(R.string.minutes_abbr));
            } else {
                textRightUnit.setText(getString(R.string.minute_abbr));
            }
        } else {
            editLeft.setText(BTDateTime.minsecString(session.getLeftSessionDurationOnSec()));
            editRight.setText(BTDateTime.minsecString(session.getRightSessionDurationOnSec()));
        }
    }

    /**
     * Changes only the radio checks; prepareActivity and beforeReload read the finish side back
     * from them.
     */
    private void showStartSide(NursingFinishSide finishSide) {
        log.entry("showStartSide");

        // finish side by ordinal: 1 checks the left radio, 2 the right one
        switch (finishSide.ordinal()) {
            case 1:
                leftRadio.setChecked(true);
                rightRadio.setChecked(false);
                break;
            case 2:
                leftRadio.setChecked(false);
                rightRadio.setChecked(true);
                break;
            default:
                leftRadio.setChecked(false);
                rightRadio.setChecked(false);
                break;
        }
    }

    /**
     * Parses as float and truncates, so 12.7 becomes 12. Text that fails to parse, such as blank
     * or spaces, becomes 0 and the stack trace is logged. The value is stored before the state
     * machine is signalled, so its callbacks see the new number.
     */
    private void onDurationChanged(int index) {
        log.entry("onDurationChanged");
        EditText edit = getEditTextForIndex(index);
        if (edit != null) {
            int value;
            try {
                value = (int) Float.parseFloat(edit.getText().toString().trim());
            } catch (Exception e) {
                value = 0;
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                String logInfo = e.getMessage() + "\r\n" + exceptionAsString;
                log.error(logInfo);
            }
            durationList[index] = value;
            durationSM.setValueSignal(index);
        }
    }

    /**
     * Returns null for any index other than 0 to 2, and each caller checks for that.
     */
    private EditText getEditTextForIndex(int index) {
        log.entry("getEditTextForIndex");
        EditText edit = null;
        switch (index) {
            case 0: // left duration
                edit = editTextLeft;
                break;
            case 1: // right duration
                edit = editTextRight;
                break;
            case 2: // total duration
                edit = editTextTotal;
                break;
        }
        return edit;
    }

    /**
     * Same index mapping as getEditTextForIndex, for the unit labels.
     */
    private TextView getUnitForIndex(int index) {
        log.entry("getUnitForIndex");
        TextView unit = null;
        switch (index) {
            case 0: // left unit
                unit = textLeftUnitDetail;
                break;
            case 1: // right unit
                unit = textRightUnitDetail;
                break;
            case 2: // total unit
                unit = textTotalUnitDetail;
                break;
        }
        return unit;
    }

    /**
     * Same index mapping, for the clear buttons.
     */
    private Button getDeleteButtonForIndex(int index) {
        log.entry("getDeleteButtonForIndex");
        Button b = null;
        switch (index) {
            case 0: // left clear button
                b = buttonLeftClear;
                break;
            case 1: // right clear button
                b = buttonRightClear;
                break;
            case 2: // total clear button
                b = buttonTotalClear;
                break;
        }
        return b;
    }

    /**
     * Skips the update when the fragment is detached, since getText needs a context; the unit is
     * plural only above 1.
     */
    private void showDurationOnly(int index) {
        if (!isAdded() || getContext() == null) {
            return;
        }
        EditText edit = getEditTextForIndex(index);
        if (edit != null) {
            edit.setText(Integer.toString(durationList[index]));
        }
        TextView unit = getUnitForIndex(index);
        if (unit != null) {
            if (durationList[index] > 1) {
                unit.setText(getText(R.string.minutes_abbr));
            } else {
                unit.setText(getText(R.string.minute_abbr));
            }
        }
    }

    /**
     * Captures the on-screen state before the view is rebuilt, so onCreateView can restore it.
     * This mirrors prepareActivity without alerts or configuration writes, and an empty or missing
     * note is stored as an empty string.
     */
    @Override
    public void beforeReload() {
        log.entry("beforeReload");
        super.beforeReload();
        if (getActivity() == null) {
            return;
        }

        String note = noteBox.getText().toString();

        if (timerMode) {
            // The snapshot is the same session object, so duration and note edits made here also
            // apply to session.
            switchSavedSession = session;
            if (switchSavedSession != null) {
                NursingFinishSide ns;
                int leftDuration, rightDuration;
                switch (switchSavedSession.getState()) {
                    case NursingSessionStateBothStopped:
                    case NursingSessionStateEnd:
                        ns = switchSavedSession.getFinishSide();
                        leftDuration = switchSavedSession.getLeftSessionDuration();
                        rightDuration = switchSavedSession.getRightSessionDuration();
                        switchSavedSession.setDetailed(true);

                        int left;
                        try {
                            left = Integer.parseInt(editLeft.getText().toString());
                        } catch (Exception e) {
                            left = 0;
                        }
                        int right;
                        try {
                            right = Integer.parseInt(editRight.getText().toString());
                        } catch (Exception e) {
                            right = 0;
                        }
                        if (left + right > 0) {
                            leftDuration = left;
                            rightDuration = right;
                        }

                        switchSavedSession.setLeftDuration(leftDuration);
                        switchSavedSession.setRightDuration(rightDuration);
                        switchSavedSession.setFinishSide(ns);
                        break;
                    default:
                        break;
                }

                if (note != null && note.length() > 0) {
                    switchSavedSession.setNote(note);
                } else {
                    switchSavedSession.setNote("");
                }
            }
        } else {
            if (nursing != null) {
                // Detail mode works on a copy, so the live nursing record is not changed by the
                // snapshot.
                switchSavedNursing = new Nursing(nursing);
                int checkedRadioButtonId = radioGroupStart.getCheckedRadioButtonId();

                // handle finish side
                if (checkedRadioButtonId == R.id.nursing_mode_detail_start_side_l) {
                    switchSavedNursing.setFinishSide(NursingFinishSide.NursingFinishSideLeft);
                } else if (checkedRadioButtonId == R.id.nursing_mode_detail_start_side_r) {
                    switchSavedNursing.setFinishSide(NursingFinishSide.NursingFinishSideRight);
                } else {
                    switchSavedNursing.setFinishSide(NursingFinishSide.NursingFinishSideNotSet);
                }

                // Same reconciliation as prepareActivity: the sides override a mismatched total,
                // and a lone side sets the finish side.
                if (durationList[2] > 0 && (durationList[0] > 0 || durationList[1] > 0) && durationList[2] != durationList[0] + durationList[1]) {
                    log.error("total duration <> left+right");
                    durationList[2] = durationList[0] + durationList[1];
                }
                if (durationList[0] <= 0 && durationList[1] <= 0 && durationList[2] <= 0) {
                    // input is invalid
                    switchSavedNursing.setLeftDuration(0);
                    switchSavedNursing.setRightDuration(0);
                    switchSavedNursing.setBothDuration(0);
                } else if ((durationList[0] == 0 && durationList[1] == 0) && durationList[2] != 0) {
                    // one number input, only duration both
                    switchSavedNursing.setBothDuration(durationList[2]);
                    switchSavedNursing.setLeftDuration(0);
                    switchSavedNursing.setRightDuration(0);
                } else if ((durationList[0] != 0 && durationList[1] != 0)
                        || (durationList[0] != 0 && durationList[1] == 0)
                        || (durationList[0] == 0 && durationList[1] != 0)) {
                    // two number input or one side duration input
                    switchSavedNursing.setLeftDuration(durationList[0]);
                    switchSavedNursing.setRightDuration(durationList[1]);
                    switchSavedNursing.setBothDuration(0);

                    if (durationList[0] != 0) {
                        if (durationList[1] == 0) {
                            switchSavedNursing.setFinishSide(NursingFinishSide.NursingFinishSideLeft);
                        }
                    } else if (durationList[1] != 0) {
                        switchSavedNursing.setFinishSide(NursingFinishSide.NursingFinishSideRight);
                    }
                } else {
                    // input is invalid
                    switchSavedNursing.setLeftDuration(0);
                    switchSavedNursing.setRightDuration(0);
                    switchSavedNursing.setBothDuration(0);
                }
                if (note != null && note.length() > 0) {
                    switchSavedNursing.setNote(note);
                } else {
                    switchSavedNursing.setNote("");
                }
            }
        }
    }
}
