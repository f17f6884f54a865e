/*
 * Edits one nursing record: left, right and total durations in minutes, plus which side the
 * feeding finished on. Each duration field writes its number into durationList when it loses focus
 * and then signals durationSM. The state machine answers through the listener callbacks, which
 * show, clear, derive or grey out the matching field. prepareActivity turns the three numbers into
 * the Nursing object and the remembered minutes in Configuration before saveActivityDB stores it,
 * and beforeReload copies them into savedActivity without dialogs. The detail button loads or
 * creates a nursing session and hands it to the host activity's timer action.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.Nursing;
import com.pelromex.babytracker_android.data_objects.NursingFinishSide;
import com.pelromex.babytracker_android.data_objects.NursingSession;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.Configuration;
import com.pelromex.babytracker_android.utility.TwoAndOneStateMachine;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputNursingActivity extends InputBaseActivity implements TwoAndOneStateMachine.OnTwoAndOneStateMachineStateChangedListener {
    static final XLogger log = XLoggerFactory.getXLogger(InputNursingActivity.class);

    // durations in minutes: 0 = left, 1 = right, 2 = total
    private int []durationList = new int[3];
    /**
     * Created at the end of onCreateView. It stays null until then, so showActivityInfo and every
     * field listener depend on onCreateView having run.
     */
    private TwoAndOneStateMachine durationSM;

    /**
     * The base class inflates this layout in its own onCreateView.
     */
    protected int getLayoutID() {
        return R.layout.input_nursing;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        log.entry("onCreateView");
        // The base view must exist before any of the lookups below, because every widget is found
        // inside it.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The detail button opens the timer flow through onSwitch. showActivityInfo hides it for
        // records that are already saved.
        final ImageButton ibDetailNursing = (ImageButton) v.findViewById(R.id.NursingIBDetailNursing);
        ibDetailNursing.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSwitch();
            }
        });

        // Tapping a unit label focuses its number field and asks for the soft keyboard. The field
        // is looked up through the activity rather than v, so the listener does nothing when the
        // fragment is detached.
        final TextView sideLUnit = (TextView)v.findViewById(R.id.NursingTimerTVSideLUnitNursing);
        sideLUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Activity activity = getActivity();
                if (activity != null) {
                    final EditText sideLT = (EditText) activity.findViewById(R.id.NursingTimerTVSideLNursing);
                    sideLT.requestFocus();
                    InputMethodManager  mgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(sideLT, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        final TextView sideRUnit = (TextView)v.findViewById(R.id.NursingTimerTVSideRUnitNursing);
        sideRUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Activity activity = getActivity();
                if (activity != null) {
                    final EditText sideRT = (EditText) activity.findViewById(R.id.NursingTimerTVSideRNursing);
                    sideRT.requestFocus();
                    InputMethodManager  mgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(sideRT, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        final TextView totalUnit = (TextView)v.findViewById(R.id.NursingTimerTVTotalUnit);
        totalUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Activity activity = getActivity();
                if (activity != null) {
                    final EditText totalT = (EditText) activity.findViewById(R.id.NursingTimerTVTotal);
                    totalT.requestFocus();
                    InputMethodManager  mgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(totalT, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        final EditText sideLEditText = (EditText)v.findViewById(R.id.NursingTimerTVSideLNursing);
        // On Done, the keyboard is hidden and focus moves to the save button. That focus loss
        // fires the focus listener below, which commits the typed value. The listener always
        // returns false, so the default editor action handling still runs.
        sideLEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputNursingActivity.this.hideSoftKeyboard();

                    Activity activity = getActivity();
                    if (activity == null) return handled;

                    final ImageButton saveBtn = (ImageButton) activity.findViewById(R.id.InputBSave);
                    saveBtn.requestFocus();

                    handled = false;
                }
                return handled;
            }
        });

        // Losing focus is the only point where the left text reaches durationList and the state
        // machine. Typing alone changes nothing until focus moves away.
        sideLEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == sideLEditText && !hasFocus) {
                    InputNursingActivity.this.onDurationChanged(0);
                }
            }
        });

        // Same wiring as the left field, using index 1.
        final EditText sideREditText = (EditText)v.findViewById(R.id.NursingTimerTVSideRNursing);
        sideREditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputNursingActivity.this.hideSoftKeyboard();

                    Activity activity = getActivity();
                    if (activity == null) return handled;

                    final ImageButton saveBtn = (ImageButton) activity.findViewById(R.id.InputBSave);
                    saveBtn.requestFocus();

                    handled = false;
                }
                return handled;
            }
        });

        sideREditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == sideREditText && !hasFocus) {
                    InputNursingActivity.this.onDurationChanged(1);
                }
            }
        });

        // Same wiring for the total field, using index 2. A total typed here can later be used to
        // derive a missing side.
        final EditText totalEditText = (EditText)v.findViewById(R.id.NursingTimerTVTotal);
        totalEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputNursingActivity.this.hideSoftKeyboard();

                    Activity activity = getActivity();
                    if (activity == null) return handled;

                    final ImageButton saveBtn = (ImageButton) activity.findViewById(R.id.InputBSave);
                    saveBtn.requestFocus();

                    handled = false;
                }
                return handled;
            }
        });

        totalEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == totalEditText && !hasFocus) {
                    InputNursingActivity.this.onDurationChanged(2);
                }
            }
        });

        // The delete buttons only send a clear signal. The actual reset of the value and widgets
        // happens when the state machine calls onClearInfoOn.
        final ImageButton ibdeleteLEditText = (ImageButton)v.findViewById(R.id.NursingIBdeleteL);
        ibdeleteLEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputNursingActivity.this.onClearClick(0);
            }
        });

        final ImageButton ibdeleteREditText = (ImageButton)v.findViewById(R.id.NursingIBdeleteR);
        ibdeleteREditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputNursingActivity.this.onClearClick(1);
            }
        });

        final ImageButton ibdeleteTotalEditText = (ImageButton)v.findViewById(R.id.NursingIBdeleteTotal);
        ibdeleteTotalEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputNursingActivity.this.onClearClick(2);
            }
        });

        // Built after the listeners are attached. This works because the listeners only use
        // durationSM when they fire, and this fragment is registered as its state-change listener.
        durationSM = new TwoAndOneStateMachine(InputNursingActivity.this);

        return  v;
    }

    /**
     * Returns true when the base class reports text input, or when any of the three duration
     * fields has focus. A focused duration field still holds an uncommitted value.
     */
    @Override
    protected boolean isInputtingText() {
        boolean toRet = super.isInputtingText();

        if (!toRet) {
            // not inputtingText
            Activity activity = getActivity();
            // Returns false when detached, because there are no fields that could be focused.
            if (activity == null)
                return false;
            final EditText sideLEditText = (EditText) activity.findViewById(R.id.NursingTimerTVSideLNursing);
            final EditText sideREditText = (EditText) activity.findViewById(R.id.NursingTimerTVSideRNursing);
            final EditText totalEditText = (EditText) activity.findViewById(R.id.NursingTimerTVTotal);
            boolean isChangingNursing = sideLEditText.hasFocus() | sideREditText.hasFocus();
            boolean isChangingNursingTotal = totalEditText.hasFocus();
            toRet = isChangingNursing | isChangingNursingTotal;
        }

        return toRet;
    }

    /**
     * Loads the stored durations into durationList and feeds them to the state machine in a fixed
     * order. It then restores the finish side and sets whether the detail button is shown.
     */
    protected void showActivityInfo() {
        log.entry("showActivityInfo");
        super.showActivityInfo();

        Activity activity = getActivity();
        if (activity == null) return;

        Nursing n = (Nursing)this.activity;
        // Started before any value is signalled, so the signals below act on a running machine.
        durationSM.start();
        // A record with no side minutes loads only its total, and only when that total is
        // positive. Otherwise both sides are loaded, even a zero one. For example, left 5 and
        // right 0 signal index 0 with 5, then index 1 with 0.
        if (n.getLeftDuration() <= 0 && n.getRightDuration() <= 0) {
            if (n.getBothDuration() > 0) {
                durationList[2] = n.getBothDuration();
                durationSM.setValueSignal(2);
            }
        }
        else {
            durationList[0] = n.getLeftDuration();
            durationSM.setValueSignal(0);
            durationList[1] = n.getRightDuration();
            durationSM.setValueSignal(1);
        }
        // Runs after the signals because onStateChanged may choose a radio button while they are
        // processed. The side stored in the record has the last word.
        showStartSide(n.getFinishSide());

        // Only a new record can switch to the live timer, so saved records hide and disable the
        // button.
        ImageButton ib = (ImageButton)activity.findViewById(R.id.NursingIBDetailNursing);
        if (n.isNew()) {
            ib.setVisibility(View.VISIBLE);
            ib.setEnabled(true);
        } else {
            ib.setVisibility(View.GONE);
            ib.setEnabled(false);
        }
    }

    /**
     * Copies the radio choice and the durations into the Nursing object and updates the remembered
     * minutes in Configuration. Returning false stops the save, and the user sees an error dialog.
     */
    protected boolean prepareActivity() {
        log.entry("prepareActivity");
        if (!super.prepareActivity()) return false;

        Activity activity = getActivity();
        if (activity == null) return false;

        Nursing n = (Nursing) this.activity;
        // The radio choice is applied first. The single-side branch below may overwrite it with
        // the side that actually has minutes.
        RadioGroup rg = (RadioGroup) activity.findViewById(R.id.NursingRGSide);
        int checkedButton = rg.getCheckedRadioButtonId();
        if (checkedButton == R.id.NursingRBLSide) {
            n.setFinishSide(NursingFinishSide.NursingFinishSideLeft);
        } else if (checkedButton == R.id.NursingRBRSide) {
            n.setFinishSide(NursingFinishSide.NursingFinishSideRight);
        } else {
            n.setFinishSide(NursingFinishSide.NursingFinishSideNotSet);
        }

        // When a total and at least one side are set, the sides win. For example, left 5, right 0
        // and total 12 becomes total 5.
        if (durationList[2] > 0 && (durationList[0] > 0 || durationList[1] > 0)) {
            if (durationList[2] != durationList[0] + durationList[1]) {
                log.error("total duration <> left+right");
                durationList[2] = durationList[0] + durationList[1];
            }
        }

        if (durationList[0] > 0 || durationList[1] > 0 || durationList[2] > 0) {

            // Only a total was given. It is stored as the combined duration, and the sides are
            // stored as 0.
            if ((durationList[0] == 0 && durationList[1] == 0) && durationList[2] != 0) {
                n.setBothDuration(durationList[2]);
                n.setLeftDuration(0);
                n.setRightDuration(0);

                Configuration cfg = BabyTrackerApplication.getInstance().getConfiguration();
                cfg.setLastNursingMins(durationList[2]);
            } else if ((durationList[0] != 0 && durationList[1] == 0) ||
                    (durationList[0] == 0 && durationList[1] != 0)) {
                n.setLeftDuration(durationList[0]);
                n.setRightDuration(durationList[1]);
                n.setBothDuration(0);

                if (durationList[0] != 0) {
                    Configuration cfg = BabyTrackerApplication.getInstance().getConfiguration();
                    cfg.setLastNursingMinsSide(durationList[0]);
                    n.setFinishSide(NursingFinishSide.NursingFinishSideLeft);
                } else if (durationList[1] != 0) {
                    Configuration cfg = BabyTrackerApplication.getInstance().getConfiguration();
                    cfg.setLastNursingMinsSide(durationList[1]);
                    n.setFinishSide(NursingFinishSide.NursingFinishSideRight);
                }
            } else if (durationList[0] != 0 && durationList[1] != 0) {
                n.setLeftDuration(durationList[0]);
                n.setRightDuration(durationList[1]);
                n.setBothDuration(0);

                Configuration cfg = BabyTrackerApplication.getInstance().getConfiguration();
                cfg.setLastNursingMinsSide( (durationList[0] + durationList[1])/2 );
                cfg = BabyTrackerApplication.getInstance().getConfiguration();
                cfg.setLastNursingMins( durationList[0] + durationList[1] );
            } else {
                log.error("not handled case:left:%d, right:%d, both:%d", durationList[0], durationList[1], durationList[2]);

                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(true);
                builder.setMessage(getString(R.string.please_enter_a_valid_duration));
                builder.setTitle(R.string.Error);

                builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

                final AlertDialog alert = builder.create();
                alert.show();

                return false;
            }

        } else {
            // Nothing positive was entered in any field. The dialog's OK button only closes it,
            // and returning false keeps the screen open.
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(true);
            builder.setMessage(getString(R.string.please_enter_a_valid_duration));
            builder.setTitle(R.string.Error);

            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });

            final AlertDialog alert = builder.create();
            alert.show();

            return false;
        }
        return true;
    }

    /**
     * Saves in the background. The result goes to the base class through onSaveDBCallBack.
     */
    protected void saveActivityDB() {
        log.entry();
        dbService.saveNursingAsync((Nursing)activity,
                new DatabaseCallback() {
                    @Override
                    public void DatabaseDone(DatabaseResult dbResult) {
                        onSaveDBCallBack(dbResult);
                    }
                }, null);
    }

    /**
     * Needs both dbService and the record's baby, and silently does nothing without them. The UI
     * stays locked until the session lookup answers. A callback that arrives after the fragment is
     * hidden is ignored, and only resultCode 0 moves on to step 2.
     */
    private void onSwitch() {
        log.entry("onSwitch");
        Baby baby = ((Nursing)activity).getBaby();
        if (dbService == null || baby == null) return;

        lockUI(true);
        dbService.getNursingSessionForBabyAsync(baby, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult dbResult) {
                // Unlocked before the visibility check, so a hidden fragment is not left locked.
                lockUI(false);

                if (!InputNursingActivity.this.visible) return;

                if (dbResult.resultCode == 0) {
                    InputNursingActivity.this.onSwitchStep2((NursingSession) dbResult.resultValue);
                }
            }
        }, null);
    }

    /**
     * The host activity must implement MainActions, or the cast fails. A new NursingSession built
     * from the given one is sent with the timer-switch action.
     */
    private void startNursingTimer(NursingSession session) {
        log.entry("startNursingTimer");
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        MainActions fa = (MainActions)activity;
        fa.onMainActions(MainActions.MainActionsType.MainActionsTypeInputNursingTimerSwitch,
                new NursingSession(session));
    }

    /**
     * An existing session goes straight to the timer. A null session means none exists yet, so one
     * is created first. The timer starts only if that create succeeds with resultCode 0 and
     * returns a value.
     */
    private void onSwitchStep2(NursingSession session) {
        log.entry("onNursingSet2");
        if (session != null) {
            startNursingTimer(session);
        } else {
            Baby baby = ((Nursing)activity).getBaby();
            if (dbService == null || baby == null) return;

            lockUI(true);
            dbService.createNursingSessionForBabyAsync(baby, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult dbResult) {
                    lockUI(false);

                    if (!InputNursingActivity.this.visible) return;

                    if (dbResult.resultCode == 0 && dbResult.resultValue != null) {
                        InputNursingActivity.this.startNursingTimer((NursingSession) dbResult.resultValue);
                    }
                }
            }, null);
        }
    }

    /**
     * Reflects a finish side in the two radio buttons. NotSet, and any other value, unchecks both.
     */
    private void showStartSide(NursingFinishSide s) {
        log.entry("showStartSide");

        Activity activity = getActivity();
        if (activity == null) return;

        RadioButton rb_l = (RadioButton) activity.findViewById(R.id.NursingRBLSide);
        RadioButton rb_r = (RadioButton) activity.findViewById(R.id.NursingRBRSide);
        switch (s) {
            case NursingFinishSideLeft:
                rb_l.setChecked(true);
                rb_r.setChecked(false);
                break;
            case NursingFinishSideRight:
                rb_l.setChecked(false);
                rb_r.setChecked(true);
                break;
            case NursingFinishSideNotSet:
            default:
                rb_l.setChecked(false);
                rb_r.setChecked(false);
                break;
        }
    }

    /**
     * In either "three inputted" state, a zero left side selects right, and otherwise a zero right
     * side selects left. When both sides have minutes, the radio choice is left as it is.
     */
    @Override
    public void onStateChanged(TwoAndOneStateMachine machine, TwoAndOneStateMachine.TwoAndOneStateMachineState s) {
        log.entry("onStateChanged");

        switch (s) {
            case TwoAndOneStateMachineStateOneThreeInputted:
            case TwoAndOneStateMachineStateTwoThreeInputted:
                if (durationList[0] == 0) {
                    showStartSide(NursingFinishSide.NursingFinishSideRight);
                }
                else if(durationList[1] == 0) {
                    showStartSide(NursingFinishSide.NursingFinishSideLeft);
                }
                break;
        }
    }

    @Override
    public void onClearInfoOn(int index) {
        log.entry("onClearInfoOn");
        durationList[index] = 0;
        EditText editText = getEditTextForIndex(index);
        if (editText != null) {
            editText.setText("");
            editText.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            editText.invalidate();
        }
        TextView unitTextView = getUnitForIndex(index);
        if (unitTextView != null) {
            unitTextView.setVisibility(View.GONE);
        }
        ImageButton deleteButton = getDeleteButtonForIndex(index);
        if (deleteButton != null) {
            deleteButton.setVisibility(View.GONE);
            deleteButton.setEnabled(false);
        }
    }

    @Override
    public void onDisableLabel(boolean disabled, int index) {
        log.entry("onDisableLabel");
        EditText editText = getEditTextForIndex(index);
        int grayColor = Utility.getAttributeColor(R.attr.text_gray, getActivity());
        int normalColor = Utility.getAttributeColor(R.attr.text_black, getActivity());
        if (editText != null) {
            editText.setEnabled(!disabled);
            editText.setTextColor(disabled?grayColor:normalColor);
            editText.setTypeface(null, disabled?Typeface.ITALIC:Typeface.NORMAL);
            editText.invalidate();
        }
        TextView unitTextView = getUnitForIndex(index);
        if (unitTextView != null) {
            unitTextView.setEnabled(!disabled);
            unitTextView.setTextColor(disabled?grayColor:normalColor);
            unitTextView.setTypeface(null, disabled?Typeface.ITALIC:Typeface.NORMAL);
            unitTextView.invalidate();
        }
    }

    @Override
    public void onShowInfoOn(int index) {
        log.entry("onShowInfoOn");
        showDurationOnly(index);

        ImageButton deleteButton = getDeleteButtonForIndex(index);
        if (deleteButton != null) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(true);
        }
    }

    @Override
    public void onGenerateAndShowInfoOn(int index) {
        log.entry("onGenerateAndShowInfoOn");
        switch (index) {
            case 0: // left
                int tmp = durationList[2] - durationList[1];
                if (tmp >= 0) {
                    durationList[0] = tmp;
                    showDurationOnly(0);
                } else {
                    durationList[0] = 0;
                    onClearInfoOn(0);
                }
                break;
            case 1: // right
                tmp = durationList[2] - durationList[0];
                if (tmp >= 0) {
                    durationList[1] = tmp;
                    showDurationOnly(1);
                } else {
                    durationList[1] = 0;
                    onClearInfoOn(1);
                }
                break;
            case 2: // total
                tmp = durationList[0] + durationList[1];
                if (tmp >= 0) {
                    durationList[2] = tmp;
                    showDurationOnly(2);
                } else {
                    durationList[2] = 0;
                    onClearInfoOn(2);
                }
                break;
        }
    }

    /**
     * Writes the stored number into the field and shrinks the field to its content, so the unit
     * label that becomes visible sits right after it.
     */
    private void showDurationOnly(int index) {
        EditText editText = getEditTextForIndex(index);
        if (editText != null) {
            editText.setText(Integer.toString(durationList[index]));
            editText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            editText.invalidate();
        }
        TextView unitTextView = getUnitForIndex(index);
        if (unitTextView != null) {
            unitTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps 0, 1 and 2 to the left, right and total fields. Returns null when the fragment is
     * detached or the index is outside 0 to 2, and callers check for null.
     */
    private EditText getEditTextForIndex(int index) {
        log.entry("getEditTextForIndex");

        Activity activity = getActivity();
        if (activity == null) return null;

        final EditText sideLEditText = (EditText) activity.findViewById(R.id.NursingTimerTVSideLNursing);
        final EditText sideREditText = (EditText) activity.findViewById(R.id.NursingTimerTVSideRNursing);
        final EditText totalEditText = (EditText) activity.findViewById(R.id.NursingTimerTVTotal);

        switch (index) {
            case 0:
                return sideLEditText;
            case 1:
                return sideREditText;
            case 2:
                return totalEditText;
            default:
                break;
        }

        return null;
    }

    /**
     * Same index mapping as getEditTextForIndex, but for the unit labels.
     */
    private TextView getUnitForIndex(int index) {
        log.entry("getUnitForIndex");

        Activity activity = getActivity();
        if (activity == null) return null;

        final TextView sideLUnit = (TextView) activity.findViewById(R.id.NursingTimerTVSideLUnitNursing);
        final TextView sideRUnit = (TextView) activity.findViewById(R.id.NursingTimerTVSideRUnitNursing);
        final TextView totalUnit = (TextView) activity.findViewById(R.id.NursingTimerTVTotalUnit);

        switch (index) {
            case 0:
                return sideLUnit;
            case 1:
                return sideRUnit;
            case 2:
                return totalUnit;
            default:
                break;
        }

        return null;
    }

    /**
     * Same index mapping, but for the delete buttons.
     */
    private ImageButton getDeleteButtonForIndex(int index) {
        log.entry("getDeleteButtonForIndex");

        Activity activity = getActivity();
        if (activity == null) return null;

        final ImageButton deleteL = (ImageButton) activity.findViewById(R.id.NursingIBdeleteL);
        final ImageButton deleteR = (ImageButton) activity.findViewById(R.id.NursingIBdeleteR);
        final ImageButton deleteTotal = (ImageButton) activity.findViewById(R.id.NursingIBdeleteTotal);

        switch (index) {
            case 0:
                return deleteL;
            case 1:
                return deleteR;
            case 2:
                return deleteTotal;
            default:
                break;
        }

        return null;
    }

    /**
     * Parses the field's text into durationList and signals the state machine. Text that will not
     * parse, such as an empty field, throws inside Integer.parseInt. The exception is logged, and
     * the slot is stored as 0.
     */
    private void onDurationChanged(int index) {
        log.entry("onDurationChanged");
        EditText durationEdit = getEditTextForIndex(index);
        if (durationEdit == null) return;

        int value = 0;
        try {
            value = Integer.parseInt(durationEdit.getText().toString());
        } catch(Exception e) {
            final StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String stackTrace = sw.toString();
            String exceptionAsString = e.getMessage() + "\r\n" + stackTrace;
            log.error(exceptionAsString);
        }
        durationList[index] = value;
        durationSM.setValueSignal(index);
    }

    /**
     * Leaves the clearing to the state machine, which calls back onClearInfoOn and may change the
     * other fields.
     */
    private void onClearClick(int index) {
        log.entry("onClearClick");
        durationSM.clearSignal(index);
    }

    /**
     * Copies the current radio choice and durations into savedActivity, using the same rules as
     * prepareActivity. Unlike prepareActivity, it leaves Configuration untouched, shows no dialog,
     * and writes zeros when nothing usable was entered.
     */
    public void beforeReload() {
        log.entry("beforeReload");
        super.beforeReload();

        Activity activity = getActivity();
        if (activity == null) return;

        Nursing nursing = (Nursing)savedActivity;
        // Returns early when nothing is saved, since there is no record to update.
        if (nursing == null) return;

        RadioGroup rg = (RadioGroup) activity.findViewById(R.id.NursingRGSide);
        int checkedButton = rg.getCheckedRadioButtonId();
        if (checkedButton == R.id.NursingRBLSide) {
            nursing.setFinishSide(NursingFinishSide.NursingFinishSideLeft);
        } else if (checkedButton == R.id.NursingRBRSide) {
            nursing.setFinishSide(NursingFinishSide.NursingFinishSideRight);
        } else {
            nursing.setFinishSide(NursingFinishSide.NursingFinishSideNotSet);
        }

        // Reconciles the total with the sides in the same way as prepareActivity, so a reload and
        // a save see the same numbers.
        if (durationList[2] > 0 && (durationList[0] > 0 || durationList[1] > 0)) {
            if (durationList[2] != durationList[0] + durationList[1]) {
                log.error("total duration <> left+right");
                durationList[2] = durationList[0] + durationList[1];
            }
        }

        if (durationList[0] > 0 || durationList[1] > 0 || durationList[2] > 0) {

            if ((durationList[0] == 0 && durationList[1] == 0) && durationList[2] != 0) {
                nursing.setBothDuration(durationList[2]);
                nursing.setLeftDuration(0);
                nursing.setRightDuration(0);
            } else if ((durationList[0] != 0 && durationList[1] == 0) ||
                    (durationList[0] == 0 && durationList[1] != 0)) {
                nursing.setLeftDuration(durationList[0]);
                nursing.setRightDuration(durationList[1]);
                nursing.setBothDuration(0);

                if (durationList[0] != 0) {
                    nursing.setFinishSide(NursingFinishSide.NursingFinishSideLeft);
                } else if (durationList[1] != 0) {
                    nursing.setFinishSide(NursingFinishSide.NursingFinishSideRight);
                }
            } else if (durationList[0] != 0 && durationList[1] != 0) {
                nursing.setLeftDuration(durationList[0]);
                nursing.setRightDuration(durationList[1]);
                nursing.setBothDuration(0);
            } else {
                nursing.setBothDuration(0);
                nursing.setLeftDuration(0);
                nursing.setRightDuration(0);
            }
        } else {
            nursing.setBothDuration(0);
            nursing.setLeftDuration(0);
            nursing.setRightDuration(0);
        }
    }
}
