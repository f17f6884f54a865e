/*
 * Edits a pumping entry either as a live two-sided timer over a PumpSession or as a manual Pump
 * with typed minutes, choosing the mode from the runtime type of the inherited activity object.
 * onCreateView wires the buttons and fields, and showActivityInfo fills them from that object. The
 * side buttons send start and stop signals to the session, and a main-thread handler refreshes the
 * shown side times once a second while the session is not stopped. prepareActivity copies the
 * fields back into the pump. saveActivityDB sends the pump to the service in one of three ways: a
 * manual pump is saved, a session that never started is deleted, and any other session is saved.
 * The saved and canceled flags decide whether onPause auto-saves a started session and whether
 * onCancel deletes one.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.Pump;
import com.pelromex.babytracker_android.data_objects.PumpSession;
import com.pelromex.babytracker_android.data_objects.PumpSessionSignal;
import com.pelromex.babytracker_android.data_objects.PumpSessionState;
import com.pelromex.babytracker_android.data_objects.VolumeMeasure;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Configuration;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Pumping input. A PumpSession parameter opens the timer, with a start/stop button per side; a
 * plain Pump opens the manual entry of durations. Both take the amounts per side and in total, in
 * the volume unit of the settings.
 */
public class InputPumpActivity4 extends InputBaseActivity4 {
    static final XLogger log = XLoggerFactory.getXLogger(InputPumpActivity4.class);

    /**
     * True while activity is a PumpSession; switchMode changes it together with activity and
     * session.
     */
    private boolean timerMode;
    /**
     * In timer mode this is the same object as activity; in manual mode it is null, which the
     * timer handlers check before doing anything.
     */
    private PumpSession session = null;
    /**
     * Set in onCreate and again when switchMode creates a session; onCancel deletes the session
     * only while this is true.
     */
    private boolean initNotStarted = false;
    /**
     * Once true, the first side press keeps the current session time instead of replacing it with
     * the press moment.
     */
    private boolean startTimeAdjusted = false;
    /**
     * Holds whether the last session save or delete returned code 0; a true value stops the
     * auto-save in onPause.
     */
    private boolean saved = false;
    /**
     * Set by onCancel, by deleting an unstarted session, and from needPopup in onResume; while
     * true, onCancel does nothing more and onPause does not auto-save.
     */
    private boolean canceled = false;

    private SwitchCompat modeSwitch;
    private ViewGroup timerView;
    private ViewGroup detailView;
    private Button buttonLeft;
    private Button buttonRight;
    private Button buttonStop;
    private TextView textLeftTime;
    private TextView textRightTime;
    private EditText editLeftDuration;
    private EditText editRightDuration;
    private EditText editLeftAmount;
    private EditText editRightAmount;
    private EditText editTotalAmount;
    private TextView textLeftUnit;
    private TextView textRightUnit;
    private TextView textTotalUnit;

    // Handler to refresh the running time every second
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 1000 ms while the session exists and is not stopped. Every caller first
     * removes pending callbacks, so at most one chain runs. After a stop the chain runs once more,
     * finds isStopped true, and ends.
     */
    private final Runnable runnableShowSessionInfo = new Runnable() {
        @Override
        public void run() {
            showSessionInfo();
            if (session != null && !session.isStopped()) {
                handler.postDelayed(runnableShowSessionInfo, 1000);
            }
        }
    };

    @Override
    protected String screenName() {
        return "Pump Input";
    }

    @Override
    protected int getLayoutID() {
        return R.layout.input_pump4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is the object inherited from the base class, so a PumpSession opens the timer
        // and a plain Pump opens manual entry.
        timerMode = activity instanceof PumpSession;
        if (timerMode) {
            session = (PumpSession) activity;
            // Only a session that had not started when the screen opened is removed on cancel.
            initNotStarted = session.isNotStarted();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");
        View view = super.onCreateView(inflater, container, savedInstanceState);

        modeSwitch = view.findViewById(R.id.pump_mode_switch);
        // The listener is attached only after setChecked, so this initial state does not call
        // switchMode.
        modeSwitch.setChecked(timerMode);
        // The mode can change only on a new manual entry or a session not started yet.
        modeSwitch.setVisibility((timerMode ? session.isNotStarted() : activity.isNew()) ? View.VISIBLE : View.GONE);
        modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchMode(isChecked);
            }
        });
        timerView = view.findViewById(R.id.pump_mode_timer);
        detailView = view.findViewById(R.id.pump_mode_detail);
        buttonLeft = view.findViewById(R.id.pump_mode_timer_left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSide(true);
            }
        });
        buttonRight = view.findViewById(R.id.pump_mode_timer_right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSide(false);
            }
        });
        buttonStop = view.findViewById(R.id.pump_mode_timer_stop);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStopClick();
            }
        });
        textLeftTime = view.findViewById(R.id.pump_mode_timer_left_time);
        textRightTime = view.findViewById(R.id.pump_mode_timer_right_time);
        editLeftDuration = view.findViewById(R.id.pump_duration_left);
        editRightDuration = view.findViewById(R.id.pump_duration_right);
        editLeftAmount = view.findViewById(R.id.pump_amount_left);
        editRightAmount = view.findViewById(R.id.pump_amount_right);
        editTotalAmount = view.findViewById(R.id.pump_amount_total);
        textLeftUnit = view.findViewById(R.id.pump_amount_left_unit);
        textRightUnit = view.findViewById(R.id.pump_amount_right_unit);
        textTotalUnit = view.findViewById(R.id.pump_amount_total_unit);
        // The breast-milk inventory is reached from the pumping screen.
        Button buttonInventory = view.findViewById(R.id.pump_inventory);
        buttonInventory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity a = getActivity();
                // getActivity returns null once the fragment is detached, and the click then does
                // nothing.
                if (a == null) return;
                ((MainActions) a).onMainActions(MainActions.MainActionsType.MainActionsTypeInputInventory, null);
            }
        });

        // On Done the keyboard is hidden and focus moves to the save button. Returning false
        // leaves the event unconsumed, so default editor handling still runs.
        TextView.OnEditorActionListener doneListener = new TextView.OnEditorActionListener() {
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
        editLeftDuration.setOnEditorActionListener(doneListener);
        editRightDuration.setOnEditorActionListener(doneListener);
        editLeftAmount.setOnEditorActionListener(doneListener);
        editRightAmount.setOnEditorActionListener(doneListener);
        editTotalAmount.setOnEditorActionListener(doneListener);

        // Sets only panel visibility; field values are filled by showActivityInfo.
        showMode();
        return view;
    }

    /**
     * Exactly one of the two panels is visible at a time.
     */
    private void showMode() {
        timerView.setVisibility(timerMode ? View.VISIBLE : View.GONE);
        detailView.setVisibility(timerMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Leaving the timer removes a session that had not started and opens a manual entry with the
     * last values; going to the timer creates a session that keeps the time chosen here.
     */
    private void switchMode(boolean checked) {
        log.entry("switchMode");
        Activity a = getActivity();
        // Returns when the switch already matches the mode. It also returns when there is no
        // service, since every mode change here needs the service to delete or create a session.
        if (a == null || checked == timerMode || dbService == null) return;

        if (!checked) {
            // Removes the session only when it had not started and was not already canceled;
            // canceled also stops the auto-save in onPause.
            onCancel();
            Configuration configuration = SingletoneHolder.getInstance(a.getApplicationContext()).getConfiguration();
            // Starts from the last values stored by a validated prepareActivity, so the manual
            // form repeats the previous entry.
            Pump pump = new Pump(configuration.isUsesEnglishVolumeMeasure(), configuration.getLastPumpAmount(), configuration.getLastPumpAmountLeft(), configuration.getLastPumpAmountRight(), configuration.getLastPumpDurationLeft(), configuration.getLastPumpDurationRight());
            // Keeps the time already chosen on the screen instead of the new Pump's own time.
            pump.setTime(activity.getTime());
            activity = pump;
            session = null;
            timerMode = false;
            showMode();
            showActivityInfo();
            return;
        }

        // The switch is disabled and the UI locked until the creation callback returns, so a
        // second toggle cannot start another creation meanwhile.
        modeSwitch.setEnabled(false);
        lockUI(true);
        dbService.createPumpSessionAsync(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult dr) {
                lockUI(false);
                modeSwitch.setEnabled(true);
                // When the page is gone or creation failed, timerMode, activity and session stay
                // as they were.
                if (!visible || dr.resultCode != 0 || dr.resultValue == null) return;
                PumpSession newSession = (PumpSession) dr.resultValue;
                // The new session takes the time of the manual entry; startTimeAdjusted then keeps
                // it when the first side is pressed.
                newSession.setTime(activity.getTime());
                startTimeAdjusted = true;
                // This new session counts as not started, so Back removes it. canceled is cleared
                // because leaving an earlier timer through the switch had set it.
                initNotStarted = true;
                canceled = false;
                session = newSession;
                activity = newSession;
                timerMode = true;
                showMode();
                showActivityInfo();
            }
        }, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen that only pops up again after a finished save is not auto-saved on pause.
        canceled = needPopup;
        // Restarts the tick chain, which onPause stopped.
        if (timerMode) {
            handler.removeCallbacks(runnableShowSessionInfo);
            runnableShowSessionInfo.run();
        }
    }

    /**
     * Leaving a started timer keeps the session as it is, without writing a Pump entry, so the
     * timer goes on from the home screen.
     */
    @Override
    public void onPause() {
        log.entry("onPause");
        // Stops ticking while the screen is hidden; onResume restarts it.
        handler.removeCallbacks(runnableShowSessionInfo);
        // Auto-saves only a started timer that was neither saved nor canceled. Example: a side was
        // started and the user switches apps; the running session is stored so its timestamps
        // survive.
        if (timerMode && !saved && !canceled && session != null && !session.isNotStarted() && dbService != null) {
            // Copies the typed amounts into the session without alerts and without storing
            // defaults; the returned result is ignored here.
            prepareActivity(false);
            dbService.savePumpSessionNoDatabaseAsync(session, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult dr) {
                    if (dr.resultCode != 0) {
                        log.error("auto save pump session error");
                    }
                }
            }, null);
        }
        super.onPause();
    }

    @Override
    protected void showActivityInfo() {
        log.entry("showActivityInfo");
        super.showActivityInfo();
        Activity a = getActivity();
        // Without a host activity or an edited object there is nothing to fill.
        if (a == null || activity == null) return;

        String unit;
        // The same unit label goes on all three amount fields, following the volume setting.
        if (SingletoneHolder.getInstance(a.getApplicationContext()).getConfiguration().isUsesEnglishVolumeMeasure()) {
            unit = getString(R.string.oz_);
        } else {
            unit = getString(R.string.ml_9830e1f81f623b33106acc186b93374e);
        }
        textLeftUnit.setText(unit);
        textRightUnit.setText(unit);
        textTotalUnit.setText(unit);

        Pump pump = (Pump) activity;
        // Zero, negative or missing amounts become empty text, so the field stays blank instead of
        // showing 0.
        editLeftAmount.setText(amountString(pump.getLeftAmount()));
        editRightAmount.setText(amountString(pump.getRightAmount()));
        editTotalAmount.setText(amountString(pump.getTotalAmount()));

        // Timer mode shows button states and restarts the tick chain; manual mode writes the
        // stored minutes as whole numbers.
        if (timerMode) {
            showTimerState();
            handler.removeCallbacks(runnableShowSessionInfo);
            runnableShowSessionInfo.run();
        } else {
            editLeftDuration.setText(String.format("%d", pump.getLeftDuration()));
            editRightDuration.setText(String.format("%d", pump.getRightDuration()));
        }
    }

    private String amountString(VolumeMeasure amount) {
        Activity a = getActivity();
        // Returns an empty string for a missing activity, a null amount or a value at or below
        // zero.
        if (a == null || amount == null || amount.getValue() <= 0) return "";
        return amount.getValueStringOnSettingNoUnit(a.getApplicationContext());
    }

    /**
     * Copies the fields into the pump. The amount is asked for only once pumping is over: a
     * manual entry, or a session with both sides stopped. Side amounts above zero make the total
     * their sum.
     */
    @Override
    protected boolean prepareActivity(boolean validate) {
        boolean result = super.prepareActivity(validate);
        // When validating, a failed base check stops here. Without validation the copy goes on
        // even if the base check failed.
        if (validate && !result) return false;
        Activity a = getActivity();
        if (a == null || activity == null) return false;

        Pump pump = (Pump) activity;
        boolean english = SingletoneHolder.getInstance(a.getApplicationContext()).getConfiguration().isUsesEnglishVolumeMeasure();
        // Negative inputs are clamped to 0 before any sum.
        float left = Math.max(0, Utility.getFloatFromText(editLeftAmount.getText().toString()));
        float right = Math.max(0, Utility.getFloatFromText(editRightAmount.getText().toString()));
        float total = Math.max(0, Utility.getFloatFromText(editTotalAmount.getText().toString()));
        // Example: left 40, right 50 and a typed total of 120 give a total of 90. With both sides
        // 0 or empty, the typed total is kept.
        if (left + right > 0) {
            total = left + right;
        }
        pump.setLeftAmount(volume(english, left));
        pump.setRightAmount(volume(english, right));
        pump.setAmount(volume(english, total));

        if (timerMode) {
            // A running session keeps its timestamps; the minutes are set when it is stored.
            if (session.isNotStarted() || !session.isStopped()) {
                return result;
            }
            // Durations come from the session's measured seconds, rounded by sideMinutes.
            session.setLeftDuration(sideMinutes(session.getLeftSessionDurationOnSec()));
            session.setRightDuration(sideMinutes(session.getRightSessionDurationOnSec()));
        } else {
            int leftDuration;
            try {
                // Empty or non-numeric text counts as 0 minutes; negative numbers are clamped to 0
                // below.
                leftDuration = Integer.parseInt(editLeftDuration.getText().toString().trim());
            } catch (Exception e) {
                leftDuration = 0;
            }
            int rightDuration;
            try {
                rightDuration = Integer.parseInt(editRightDuration.getText().toString().trim());
            } catch (Exception e) {
                rightDuration = 0;
            }
            pump.setLeftDuration(Math.max(0, leftDuration));
            pump.setRightDuration(Math.max(0, rightDuration));
        }

        // Example: all three amount fields empty gives a total of 0 and a false result. The alert
        // appears only when validating.
        if (total <= 0) {
            if (validate) Utility.showErrorAlert(a, R.string.please_input_a_valid_amount);
            return false;
        }

        if (validate) {
            // The entered values are offered as the defaults of the next manual entry.
            Configuration configuration = SingletoneHolder.getInstance(a.getApplicationContext()).getConfiguration();
            configuration.setLastPumpAmount(total);
            configuration.setLastPumpAmountLeft(left);
            configuration.setLastPumpAmountRight(right);
            configuration.setLastPumpDurationLeft(pump.getLeftDuration());
            configuration.setLastPumpDurationRight(pump.getRightDuration());
        }
        return result;
    }

    private VolumeMeasure volume(boolean english, float value) {
        // The unit flag is fixed when the measure is created, and the value is then set in that
        // unit.
        VolumeMeasure measure = new VolumeMeasure(english);
        measure.setValue(value);
        return measure;
    }

    /**
     * A side timed for under a minute counts as 1 minute, so it is not taken as unused.
     */
    private int sideMinutes(int seconds) {
        // Examples: 29 s rounds 0.48 down to 0 and is raised to 1; 90 s rounds 1.5 up to 2; 0 s
        // stays 0.
        int minutes = (int) Math.round(seconds / 60.);
        if (minutes == 0 && seconds > 0) minutes = 1;
        return minutes;
    }

    /**
     * A manual entry is saved as it is. A session not started is removed; any other is handed to
     * the service, which keeps a running one and turns a finished one into a Pump entry.
     */
    @Override
    protected void saveActivityDB() {
        log.entry("saveActivityDB");
        // Without a service nothing is stored and onSaveDBCallBack is not called.
        if (dbService == null) return;

        if (!timerMode) {
            // The manual Pump goes to the service as it is; the callback result is handed to the
            // base handler.
            dbService.savePumpAsync((Pump) activity, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult dr) {
                    onSaveDBCallBack(dr);
                }
            }, null);
            return;
        }

        // A session with no side ever started is deleted instead of saved.
        if (session.isNotStarted()) {
            dbService.deletePumpSessionAsync(session, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult dr) {
                    // canceled is set whatever the result, so neither onCancel nor onPause touches
                    // this session again.
                    saved = dr.resultCode == 0;
                    canceled = true;
                    onSaveDBCallBack(dr);
                }
            }, null);
        } else {
            // The service keeps a running session and stores a stopped one as a Pump entry.
            dbService.savePumpSessionAsync(session, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult dr) {
                    // saved stops the onPause auto-save from storing the same session a second
                    // time.
                    saved = dr.resultCode == 0;
                    onSaveDBCallBack(dr);
                }
            }, null);
        }
    }

    @Override
    protected void setNewDateExtra(Date newDate) {
        super.setNewDateExtra(newDate);
        // Manual mode has no first-side time to protect, so the flag is set only for a session.
        if (timerMode) {
            // A time the user picks is kept as the start of the first side.
            startTimeAdjusted = true;
        }
    }

    /**
     * Back on a timer session that had not started when the screen opened removes it. The
     * canceled flag makes this run once and stops the auto-save on pause.
     */
    public void onCancel() {
        log.entry("onCancel");
        // Manual entries keep nothing in the database that needs removing on Back.
        if (!timerMode) return;
        if (canceled || dbService == null) return;
        canceled = true;
        if (initNotStarted) {
            dbService.deletePumpSessionAsync(session, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult dr) {
                }
            }, null);
        }
    }

    private void onSide(boolean left) {
        log.entry("onSide");
        if (!timerMode || session == null) return;
        // One Date serves both the session time and the signal, so the first side starts at
        // exactly the session time.
        Date now = new Date();
        // The first press on an unstarted session moves its time to now, unless the user picked a
        // time or the session came from switchMode.
        if (session.isNotStarted() && !startTimeAdjusted) {
            session.setTime(now);
            showActivityTime();
        }
        PumpSessionState state = left ? session.getLeftSessionState() : session.getRightSessionState();
        // A running side is stopped. A side in any other state is started, so the same button
        // resumes a side that was stopped.
        if (state == PumpSessionState.PumpSessionStateRunning) {
            session.sendSignal(left ? PumpSessionSignal.PumpSessionSignalLeftStop : PumpSessionSignal.PumpSessionSignalRightStop, now);
        } else {
            session.sendSignal(left ? PumpSessionSignal.PumpSessionSignalLeftStart : PumpSessionSignal.PumpSessionSignalRightStart, now);
        }
        // The tick chain restarts because a start may follow an earlier stop that had ended it.
        showTimerState();
        handler.removeCallbacks(runnableShowSessionInfo);
        runnableShowSessionInfo.run();
    }

    private void onStopClick() {
        log.entry("onStopClick");
        if (!timerMode || session == null) return;
        // Both sides stop at one moment. The times are drawn once more, and any pending tick finds
        // the session stopped and does not repost.
        session.sendSignal(PumpSessionSignal.PumpSessionSignalBothStop, new Date());
        showTimerState();
        showSessionInfo();
    }

    /**
     * Syncs the buttons with the side states: a running side shows its pause icon and is selected.
     */
    private void showTimerState() {
        if (session == null) return;
        boolean leftRunning = session.getLeftSessionState() == PumpSessionState.PumpSessionStateRunning;
        boolean rightRunning = session.getRightSessionState() == PumpSessionState.PumpSessionStateRunning;
        buttonLeft.setSelected(leftRunning);
        buttonRight.setSelected(rightRunning);
        buttonLeft.setText(leftRunning ? R.string.icon_nursing_pause_l : R.string.icon_nursing_start_l);
        buttonRight.setText(rightRunning ? R.string.icon_nursing_pause_r : R.string.icon_nursing_start_r);
        // Stop stays disabled once the session is stopped, so BothStop is not sent twice from
        // here.
        buttonStop.setEnabled(!session.isStopped());
        // Once a side has started, the mode switch is hidden; nothing in this screen shows it
        // again.
        if (!session.isNotStarted()) modeSwitch.setVisibility(View.GONE);
        // The time of a started session is that of its first side and is no longer changed here.
        buttonTime.setEnabled(session.isNotStarted());
        buttonDay.setEnabled(session.isNotStarted());
    }

    private void showSessionInfo() {
        // Skipped while the page is not visible, so a late tick does not touch a hidden view.
        if (!visible || session == null) return;
        textLeftTime.setText(BTDateTime.minsecString(session.getLeftSessionDurationOnSec()));
        textRightTime.setText(BTDateTime.minsecString(session.getRightSessionDurationOnSec()));
    }
}
