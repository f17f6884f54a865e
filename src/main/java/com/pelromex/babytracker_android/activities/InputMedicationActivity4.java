/*
 * Input screen for a medication dose. The user picks a medication through the host activity, and
 * the chosen MedicationSelection fills in a description, per-dose amount, unit and interval. The
 * amount field is then prefilled from the stored or default dose. prepareActivity checks that a
 * medication is chosen and the amount is positive, and writes the parsed amount back to the
 * Medication before saveActivityDB hands it to the database service. For new entries an alarm
 * button builds a medicine reminder two hours ahead and passes it to the host for editing.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Alarm4;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.Medication;
import com.pelromex.babytracker_android.data_objects.MedicationSelection;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputMedicationActivity4 extends InputBaseActivity4 {
    static final XLogger log = XLoggerFactory.getXLogger(InputMedicationActivity4.class);

    protected String screenName() { return "Medication Input"; }
    protected int getLayoutID() { return R.layout.input_medicine4;}

    /**
     * View references bound in onCreateView and read by showActivityInfo, prepareActivity and
     * beforeReload, so onCreateView must run before any of them.
     */
    private TextView textTypeDesc;
    private TextView textTypeAmount;
    private TextView textTypeInterval;
    private TextView textViewUnit;
    private View typeDetail;
    private Button buttonType;
    private Button buttonTypeBig;
    private EditText textAmount;
    private View alarmBG;
    private Button buttonAlarm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The small type button and the large one both call onTypeClick, so either opens the same
        // medication picker.
        buttonType = view.findViewById(R.id.medicine_type);
        buttonType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onTypeClick();
            }
        });

        buttonTypeBig = view.findViewById(R.id.medicine_type_button);
        buttonTypeBig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onTypeClick();
            }
        });

        textAmount = view.findViewById(R.id.medicine_amount);
        textAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done the keyboard closes and focus moves to the save button. Returning false
                // leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    textAmount.clearFocus();
                    buttonSave.requestFocus();
                }
                return false;
            }
        });

        textViewUnit = view.findViewById(R.id.medicine_amount_unit);
        // Tapping the unit label works as a shortcut into the amount field: it focuses the field
        // and asks for the soft keyboard.
        textViewUnit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity == null) return;
                textAmount.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textAmount, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        typeDetail = view.findViewById(R.id.medicine_type_detail);
        textTypeDesc = view.findViewById(R.id.medicine_type_detail_desc);
        textTypeAmount = view.findViewById(R.id.medicine_type_detail_amount);
        textTypeInterval = view.findViewById(R.id.medicine_type_detail_interval);
        alarmBG = view.findViewById(R.id.input_alarm_bg);
        buttonAlarm = view.findViewById(R.id.input_alarm);
        buttonAlarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onAlarm();
            }
        });

        return view;
    }

    @Override
    protected void showActivityInfo() {
        // show type and additional info
        log.entry("showActivityInfo");
        super.showActivityInfo();
        Activity activity = getActivity();
        if( activity==null ) return;

        // Hard colors style the "select a medication" prompt and soft colors a chosen name. Each
        // array lines up entry by entry with the enabled and pressed specs in state.
        int[] colorHard = new int[] {
                Utility.getAttributeColor(R.attr.textLightGray, getContext()),
                Utility.getAttributeColor(R.attr.pressedF, getContext()),
        };
        int[] colorSoft = new int[] {
                Utility.getAttributeColor(R.attr.textDarkGray, getContext()),
                Utility.getAttributeColor(R.attr.textLightGray, getContext()),
        };
        int[][] state = new int[][] {
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] { android.R.attr.state_pressed}  // pressed
        };

        ColorStateList colorListHard = new ColorStateList(state, colorHard);
        ColorStateList colorListSoft = new ColorStateList(state, colorSoft);

        Medication medication = (Medication) this.activity;
        MedicationSelection medicineSelection = medication.getMedicationSelection();
        // With no selection the detail block is hidden and the amount and unit fields are blanked.
        if (medicineSelection == null) {
            typeDetail.setVisibility(View.GONE);
            buttonType.setText(getString(R.string.select_a_medication));
            buttonType.setTextColor(colorListHard);
            textAmount.setText(" ");
            textViewUnit.setText("");
        }
        else {
            typeDetail.setVisibility(View.VISIBLE);
            buttonType.setText(medicineSelection.getName(activity.getApplicationContext()));
            buttonType.setTextColor(colorListSoft);
            textTypeDesc.setText(medicineSelection.getDesc(activity.getApplicationContext()));
            textTypeAmount.setText(String.format("%.2f %s", medicineSelection.getAmountPerTime(), medicineSelection.getUnit()));
            // The interval is divided by 60 and labelled as hours, so an interval of 90 shows as
            // "1.50" followed by the hours string.
            float hours = (float) medicineSelection.getInterval()/60.0f;
            textTypeInterval.setText(String.format("%.2f %s", hours, getString(R.string.Hours)));
            textViewUnit.setText(medicineSelection.getUnit());
            float amount = 0.0f;
            // The field's current value is read first so that a nonzero amount already in the
            // field is left as it is. When it is zero, the field is filled from the medication's
            // stored amount, then from the selection's per-dose amount, otherwise with a blank.
            // For example, a stored amount of 0 and a per-dose amount of 2.5 give "2.50".
            if (textAmount.getText() != null && textAmount.getText().toString() != null) {
                amount = Utility.getFloatFromText(textAmount.getText().toString());
            }
            // see if there is an amount, if not, set to default
            if (medication.getAmount() > 0) {
                //已经有amount了
                if (amount == 0) {
                    // Used only when the medication already has a positive amount and the field
                    // reads zero.
                    textAmount.setText(String.format("%.2f", medication.getAmount()));
                }
            }
            else {
                //目前没有amount
                if (amount == 0) {
                    // Reached when the medication has no positive amount; the selection's default
                    // dose is used only if it is above zero.
                    if (medication.getMedicationSelection() != null && medication.getMedicationSelection().getAmountPerTime() > 0) {
                        textAmount.setText(String.format("%.2f", medication.getMedicationSelection().getAmountPerTime()));
                    }
                    else {
                        textAmount.setText(" ");
                    }
                }
            }

        }

        // The alarm shortcut is offered only while the medication is new; for saved entries it is
        // hidden and disabled.
        if (medication.isNew()) {
            alarmBG.setVisibility(View.VISIBLE);
            buttonAlarm.setEnabled(true);
        }
        else {
            alarmBG.setVisibility(View.GONE);
            buttonAlarm.setEnabled(false);
        }
    }

    @Override
    protected boolean prepareActivity(boolean showError) {
        // need to make sure a medication is typed in
        boolean result = super.prepareActivity(showError);
        // With errors shown, a failed base check returns at once. In silent mode the remaining
        // checks still run, so the amount still gets written back.
        if (showError && result==false) {
            return false;
        }
        FragmentActivity activity = getActivity();
        // Without a host activity, validation fails before any check or write-back.
        if (activity==null) return false;

        float amount = 0.0f;
        Medication medication = (Medication) this.activity;
        MedicationSelection medicationSelection = medication.getMedicationSelection();
        // Missing selection: in shown mode the user gets an alert and the method stops. In silent
        // mode the result is only marked false and the amount check still runs.
        if (medicationSelection == null) {
            if (showError) {
                Utility.showErrorAlert(activity, R.string.please_select_a_medication);
                return false;
            }
            result = false;
        }
        amount = Utility.getFloatFromText(textAmount.getText().toString().trim());
        // A zero or negative amount fails. In silent mode it is reset to 0 before being stored.
        if (amount <= 0.0f) {
            if (showError) {
                Utility.showErrorAlert(activity, R.string.please_input_a_valid_amount);
                return false;
            }
            amount = 0.0f;
            result = false;
        }
        // The amount is stored even when the result is false, so a silent check also updates the
        // model.
        medication.setAmount(amount);
        return result;
    }

    @Override
    protected void saveActivityDB() {
        log.entry("saveActivityDB");
        // Without a database service nothing is saved and onSaveDBCallBack is never called.
        if (dbService==null) return;
        dbService.saveMedicineAsync((Medication) this.activity, new DatabaseCallback(){
            @Override
            public void DatabaseDone( DatabaseResult result ) {
                onSaveDBCallBack(result);
            }
        }, null);
    }

    private void onTypeClick() {
        log.entry("onTypeClick");
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // The host activity must implement MainActions, or this cast throws. The host receives
        // this medication so it can open the selection screen.
        MainActions delegate = (MainActions)activity;
        delegate.onMainActions(MainActions.MainActionsType.MainActionsTypeMedicationSelect, this.activity);
    }

    @Override
    public void beforeReload() {
        super.beforeReload();
        // Copies a positive typed amount into savedActivity before reload so the field's value is
        // carried over. A zero or negative value leaves the saved amount unchanged.
        Medication medication = (Medication)this.savedActivity;
        if (medication == null) return;
        float amount = 0.0f;
        amount = Utility.getFloatFromText(textAmount.getText().toString());
        if (amount > 0) {
            medication.setAmount(amount);
        }
    }

    private void onAlarm() {
        log.entry("onAlarm");
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        Medication medication = (Medication) this.activity;
        if (medication == null) return;
        Baby baby = medication.getBaby();
        // The alarm needs the baby's object ID and name, so nothing happens without a baby.
        if (baby == null) return;
        Alarm4 alarm = new Alarm4();
        alarm.babyID = baby.getObjectID();
        alarm.babyName = baby.getName();
        // The alarm fires two hours from now: 2*60*60*1000 = 7,200,000 ms are added to the current
        // time.
        alarm.alarmTime = new Date((new Date()).getTime() + 2*60*60*1000);
        alarm.interval = 0;
        alarm.alarmType = Alarm4.AlarmType4.AlarmTypeMedicine;
        alarm.setDisabled(false);
        alarm.isNew = true;
        // The new alarm is not stored here; it goes to the host's alarm editor with isNew set.
        MainActions delegate = (MainActions)activity;
        delegate.onMainActions(MainActions.MainActionsType.MainActionsTypeAlarmOtherEdit, alarm);
    }

}
