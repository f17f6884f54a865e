/*
 * A medication entry form built on InputBaseActivity, editing a Medication held in the inherited
 * record field. The type button asks the host, through MainActions, to open medication selection.
 * The chosen selection then supplies the name, description, dose per time, interval and unit shown
 * by showType and showAmount. The typed amount is parsed with locale-aware separator handling in
 * onPause, prepareActivity and beforeReload. onPause stores it without checks, prepareActivity
 * requires a selection and an amount above zero before saveActivityDB saves asynchronously, and
 * beforeReload copies it into savedActivity.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Medication;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputMedicationActivity extends InputBaseActivity {
    static final XLogger log = XLoggerFactory.getXLogger(InputMedicationActivity.class);

    @Override protected int getLayoutID() {return R.layout.input_medicine;}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Unlike the bottle form, listeners are attached even while detached. Each listener looks
        // up the host activity when it fires and does nothing if there is none.
        final View ret=super.onCreateView(inflater,container,savedInstanceState);
        TextView tvUnit=(TextView)ret.findViewById(R.id.MedicationAmountUnitMed);
        tvUnit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Activity activity=getActivity();
                if(activity==null)
                    return;
                // Tapping the unit label focuses the amount field and requests the keyboard with
                // SHOW_IMPLICIT.
                EditText et=(EditText)ret.findViewById(R.id.MedicationAmount);
                et.requestFocus();
                InputMethodManager imm=(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        final EditText editTextAmount=(EditText)ret.findViewById(R.id.MedicationAmount);
        editTextAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done action hides the keyboard and moves focus to the save button. Returning
                // false keeps the editor's default handling.
                if(actionId== EditorInfo.IME_ACTION_DONE) {
                    Activity activity=getActivity();
                    if(activity==null)
                        return false;
                    hideSoftKeyboard();
                    ImageButton ib=(ImageButton)activity.findViewById(R.id.InputBSave);
                    ib.requestFocus();
                }
                return false;
            }
        });
        editTextAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                log.entry("editTextAmount onFocusChange");
                // An amount field left empty when focus leaves it is refilled with "0".
                if(view==editTextAmount&&b==false&&editTextAmount.getText().toString().length()==0)
                    editTextAmount.setText("0");
            }
        });

        // The type button hands off to onType, which leaves this form to pick a medication.
        Button btnType=(Button)ret.findViewById(R.id.MedicineBType);
        btnType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onType();
            }
        });

        return ret;
    }

    @Override
    protected boolean isInputtingText(){
        // True when the base class reports text input, or when the amount field has focus. A
        // detached fragment reports false.
        boolean ret=super.isInputtingText();
        if(ret==false){
            //check amount
            Activity activity=getActivity();
            if(activity==null)
                return false;
            EditText et=(EditText)activity.findViewById(R.id.MedicationAmount);
            return et.hasFocus();
        }
        return ret;
    }

    /**
     * The host activity is cast to MainActions, so any host of this fragment is expected to
     * implement it. The current record is passed with the selection request so the host can set
     * its medication selection.
     */
    private void onType(){
        log.entry("onType");
        FragmentActivity activity=getActivity();
        if(activity==null)
            return;
        ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeMedicationSelect,this.activity);
    }

    @Override
    protected void showActivityInfo(){
        log.entry("showActivityInfo");
        super.showActivityInfo();

        // Both views are refreshed from the record. The amount refresh also sets the unit label
        // from the selection.
        showType();
        showAmount();
    }

    @Override
    public void onPause(){
        // The typed amount is written back into the record when the fragment pauses, for example
        // while the medication picker is open. A later showAmount then redisplays it. Values of
        // zero or less, empty text and unparsable text are all stored as 0, with no dialog.
        super.onPause();
        log.entry("onPause");
        Activity activity=getActivity();
        if(activity==null)
            return;
        Medication med=(Medication)this.activity;

        EditText et=(EditText)activity.findViewById(R.id.MedicationAmount);
        DecimalFormat df=new DecimalFormat();
        String value=et.getText().toString();
        float amount = 0f;
        if(value!=null&&value.length()>0) {
            DecimalFormatSymbols dfSymbols = df.getDecimalFormatSymbols();
            char decimalSeparator = dfSymbols.getDecimalSeparator();
            // In a comma-decimal locale a typed dot is treated as the decimal point. For example,
            // "1.5" becomes "1,5" and parses as 1.5. Likewise in a dot-decimal locale "1,5" becomes
            // "1.5", but grouped text such as "1,234" is left as it is.
            if (decimalSeparator == ',' && value.indexOf('.') >= 0){
                value = value.replace('.', ',');
            } else if (decimalSeparator == '.' && value.indexOf(',') >= 0 && value.indexOf('.') < 0 && !value.matches("[1-9]\\d{0,2}(,\\d{3})+")){
                value = value.replace(',', '.');
            }

            try {
                // parse reads a leading number and throws when there is none. On failure the
                // separators are swapped and the text is parsed once more; if that also fails, the
                // error and stack trace are logged and the amount stays 0.
                amount = df.parse(value).floatValue();
            } catch (Exception e) {
                if (decimalSeparator == ',') {
                    dfSymbols.setDecimalSeparator('.');
                    dfSymbols.setGroupingSeparator(',');
                } else {
                    dfSymbols.setDecimalSeparator(',');
                    dfSymbols.setGroupingSeparator('.');
                }
                df = new DecimalFormat();
                df.setDecimalFormatSymbols(dfSymbols);
                try {
                    amount = df.parse(value).floatValue();
                } catch (Exception e1) {
                    StringWriter sw = new StringWriter();
                    e1.printStackTrace(new PrintWriter(sw));
                    String exceptionAsString = sw.toString();
                    String errMsg = e1.getMessage() + "\r\n" + exceptionAsString;
                    log.error(errMsg);
                    amount = 0;
                }
            }
        }

        // A record amount of 0 is what showAmount treats as "no amount" and displays as "0".
        if(amount<=0){
            med.setAmount(0);
            return;
        }
        med.setAmount(amount);
    }

    private void showAmount(){
        log.entry("showAmount");
        Activity activity=getActivity();
        if(activity==null)
            return;

        TextView tvUnit2=(TextView)activity.findViewById(R.id.MedicationAmountUnitMed);
        EditText et=(EditText)activity.findViewById(R.id.MedicationAmount);
        Medication med=(Medication)this.activity;
        // The unit label follows the selected medication and is empty when none is chosen.
        if(med.getMedicationSelection()!=null)
            tvUnit2.setText(med.getMedicationSelection().getUnit());
        else
            tvUnit2.setText("");

        // A nonzero amount is shown with two decimals in the device locale, for example 1.5
        // becomes "1.50", or "1,50" with a comma locale. The parsing rules accept either form
        // back.
        if(med.getAmount()==0)
            et.setText("0");
        else
            et.setText(String.format("%.2f",med.getAmount()));
    }

    private void showType(){
        log.entry("showType");
        Activity activity=getActivity();
        if(activity==null)
            return;
        Medication med=(Medication)this.activity;

        Button btnType=(Button)activity.findViewById(R.id.MedicineBType);
        TextView tvDescription=(TextView)activity.findViewById(R.id.MedicationDescriptionMed);
        TextView tvAmountPerTime=(TextView)activity.findViewById(R.id.MedicationAmountPerTimeMed);
        TextView tvInterval=(TextView)activity.findViewById(R.id.MedicationIntervalMed);

        // With no selection, every field is cleared so no text from an earlier selection remains.
        if(med.getMedicationSelection()==null){
            btnType.setText("");
            tvDescription.setText("");
            tvAmountPerTime.setText("");
            tvInterval.setText("");
        } else{
            btnType.setText(med.getMedicationSelection().getName(getActivity()));
            tvDescription.setText(med.getMedicationSelection().getDesc(getActivity()));
            // The dose per time is shown with two decimals followed by the selection's unit, for
            // example 2.5 is shown as "2.50" then the unit.
            tvAmountPerTime.setText(String.format("%.2f",med.getMedicationSelection().getAmountPerTime())+" "+med.getMedicationSelection().getUnit());
            tvInterval.setText(BTDateTime.durationString(getActivity(), med.getMedicationSelection().getInterval()));
        }
    }

    @Override
    protected boolean prepareActivity(){
        log.entry("prepareActivity");
        // The base checks run before the detached check, and either failure stops the save.
        boolean ret=super.prepareActivity();
        Activity activity=getActivity();
        if(activity==null)
            return false;
        if(ret==false)
            return false;

        Medication med=(Medication)this.activity;
        // A medication must be chosen before the amount is checked. Without one, a dismiss-only
        // dialog appears and nothing is stored.
        if(med.getMedicationSelection()==null){
            new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setMessage(getString(R.string.please_select_a_medication))
                    .setTitle(R.string.Error)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            return false;
        }

        // The amount is parsed exactly as in onPause, but here an amount of zero or less blocks
        // saving instead of being stored as 0.
        EditText et=(EditText)activity.findViewById(R.id.MedicationAmount);
        DecimalFormat df=new DecimalFormat();
        String value=et.getText().toString();
        float amount = 0f;
        if(value!=null&&value.length()>0) {
            DecimalFormatSymbols dfSymbols = df.getDecimalFormatSymbols();
            char decimalSeparator = dfSymbols.getDecimalSeparator();
            if (decimalSeparator == ',' && value.indexOf('.') >= 0){
                value = value.replace('.', ',');
            } else if (decimalSeparator == '.' && value.indexOf(',') >= 0 && value.indexOf('.') < 0 && !value.matches("[1-9]\\d{0,2}(,\\d{3})+")){
                value = value.replace(',', '.');
            }

            try {
                amount = df.parse(value).floatValue();
            } catch (Exception e) {
                if (decimalSeparator == ',') {
                    dfSymbols.setDecimalSeparator('.');
                    dfSymbols.setGroupingSeparator(',');
                } else {
                    dfSymbols.setDecimalSeparator(',');
                    dfSymbols.setGroupingSeparator('.');
                }
                df = new DecimalFormat();
                df.setDecimalFormatSymbols(dfSymbols);
                try {
                    amount = df.parse(value).floatValue();
                } catch (Exception e1) {
                    StringWriter sw = new StringWriter();
                    e1.printStackTrace(new PrintWriter(sw));
                    String exceptionAsString = sw.toString();
                    String errMsg = e1.getMessage() + "\r\n" + exceptionAsString;
                    log.error(errMsg);
                    amount = 0;
                }
            }
        }

        // Zero, negative, empty and unparsable text all show the invalid-amount dialog and return
        // false, leaving the record's amount as it was.
        if(amount<=0){
            new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setMessage(getString(R.string.please_input_a_valid_amount))
                    .setTitle(R.string.Error)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            return false;
        }

        // The amount is stored as a plain float with no unit; the unit comes from the selected
        // medication.
        med.setAmount(amount);

        return true;
    }


    @Override
    protected void saveActivityDB(){
        log.entry("saveActivityDB");
        // The record, cast to Medication, is saved asynchronously. The result is forwarded to the
        // base class's onSaveDBCallBack, and the last argument is null.
        dbService.saveMedicineAsync((Medication) activity, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                onSaveDBCallBack(result);
            }
        }, null);
    }

    @Override
    public void beforeReload(){
        log.entry("beforeReload");
        super.beforeReload();

        // Unlike the bottle form, this returns before parsing when savedActivity is null.
        Medication b=(Medication)savedActivity;
        if(b==null)
            return;

        Activity activity=getActivity();
        if(activity==null)
            return;
        EditText et=(EditText)activity.findViewById(R.id.MedicationAmount);
        DecimalFormat df=new DecimalFormat();
        String value=et.getText().toString();
        float amount = 0f;
        if(value!=null&&value.length()>0) {
            DecimalFormatSymbols dfSymbols = df.getDecimalFormatSymbols();
            char decimalSeparator = dfSymbols.getDecimalSeparator();
            if (decimalSeparator == ',' && value.indexOf('.') >= 0){
                value = value.replace('.', ',');
            } else if (decimalSeparator == '.' && value.indexOf(',') >= 0 && value.indexOf('.') < 0 && !value.matches("[1-9]\\d{0,2}(,\\d{3})+")){
                value = value.replace(',', '.');
            }

            try {
                amount = df.parse(value).floatValue();
            } catch (Exception e) {
                if (decimalSeparator == ',') {
                    dfSymbols.setDecimalSeparator('.');
                    dfSymbols.setGroupingSeparator(',');
                } else {
                    dfSymbols.setDecimalSeparator(',');
                    dfSymbols.setGroupingSeparator('.');
                }
                df = new DecimalFormat();
                df.setDecimalFormatSymbols(dfSymbols);
                try {
                    amount = df.parse(value).floatValue();
                } catch (Exception e1) {
                    StringWriter sw = new StringWriter();
                    e1.printStackTrace(new PrintWriter(sw));
                    String exceptionAsString = sw.toString();
                    String errMsg = e1.getMessage() + "\r\n" + exceptionAsString;
                    log.error(errMsg);
                    amount = 0;
                }
            }
        }
        // Negative values are clamped to 0 and 0 is kept, so no dialog appears here. The amount
        // goes to savedActivity, not the live record.
        if(amount<0)
            amount=0;

        b.setAmount(amount);
    }
}
