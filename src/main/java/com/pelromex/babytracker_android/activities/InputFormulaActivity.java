/*
 * A form fragment for entering a bottle amount, built on InputBaseActivity. onCreateView wires the
 * unit label and the amount field. showActivityInfo fills the label and field from the global
 * volume-unit flag and from the inherited record, cast to Bottle. prepareActivity parses the
 * field, rejects amounts of zero or less with a dialog, and stores a VolumeMeasure on the record.
 * saveActivityDB then passes the record, cast to Formula, to dbService asynchronously.
 * beforeReload parses the same text with the same rules but writes the result into savedActivity.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Bottle;
import com.pelromex.babytracker_android.data_objects.Formula;
import com.pelromex.babytracker_android.data_objects.VolumeMeasure;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputFormulaActivity extends InputBaseActivity {
    static final XLogger log = XLoggerFactory.getXLogger(InputFormulaActivity.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The base class inflates the view from getLayoutID. When the fragment is detached, the
        // view is returned without any listeners, so the unit label and the amount field do
        // nothing on tap or focus.
        final View ret=super.onCreateView(inflater,container,savedInstanceState);
        final Activity activity=getActivity();
        if(activity==null)
            return ret;

        TextView tvUnit=(TextView)ret.findViewById(R.id.BottleAmountUnit);
        // Tapping the unit label behaves like tapping the amount field. It focuses the field and
        // asks the input method to show the keyboard; SHOW_IMPLICIT is only a request.
        tvUnit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText et=(EditText)ret.findViewById(R.id.BottleAmount);
                et.requestFocus();
                InputMethodManager imm=(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        final EditText editTextAmount=(EditText)ret.findViewById(R.id.BottleAmount);
        editTextAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard's Done action, the keyboard is hidden and focus moves to the
                // save button. Returning false leaves the editor's default handling in place.
                if(actionId== EditorInfo.IME_ACTION_DONE) {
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
                // When the field loses focus with empty text, it is refilled with "0". The field
                // then never stays blank, and parsing it yields 0.
                if(view==editTextAmount&&b==false&&editTextAmount.getText().toString().length()==0)
                    editTextAmount.setText("0");
            }
        });

        return ret;
    }

    @Override
    protected boolean isInputtingText(){
        // Reports true when the base class does, or when the amount field holds focus. A detached
        // fragment reports false.
        boolean ret=super.isInputtingText();
        if(ret==false){
            //check amount
            Activity activity=getActivity();
            if(activity==null)
                return false;
            EditText et=(EditText)activity.findViewById(R.id.BottleAmount);
            return et.hasFocus();
        }
        return ret;
    }

    @Override protected int getLayoutID() {return R.layout.input_fomula;}

    @Override
    protected void showActivityInfo(){
        log.entry("showActivityInfo");
        super.showActivityInfo();

        Activity activity=getActivity();
        if(activity==null)
            return;

        TextView tvUnit=(TextView)activity.findViewById(R.id.BottleAmountUnit);
        // The same configuration flag picks the unit of the VolumeMeasure in prepareActivity and
        // beforeReload, so the label shows the unit the typed number is stored in.
        if(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishVolumeMeasure())
            tvUnit.setText(getString(R.string.oz_));
        else
            tvUnit.setText(getString(R.string.ml_9830e1f81f623b33106acc186b93374e));

        EditText et=(EditText)activity.findViewById(R.id.BottleAmount);
        // The inherited record field is cast to Bottle. A record with no amount shows "0" rather
        // than an empty field.
        Bottle b=(Bottle)this.activity;
        if(b.getAmount()!=null)
            et.setText(b.getAmount().getValueStringOnSettingNoUnit(getActivity()));
        else
            et.setText("0");
    }

    @Override
    protected boolean prepareActivity(){
        log.entry("prepareActivity");
        // The base checks run first; if they fail, the amount is neither parsed nor shown as an
        // error.
        boolean ret=super.prepareActivity();
        if(ret==false)
            return false;

        Activity activity=getActivity();
        if(activity==null)
            return false;

        EditText et=(EditText)activity.findViewById(R.id.BottleAmount);
        // A default DecimalFormat uses the device locale's separators, which choose the
        // normalising branch below.
        DecimalFormat df=new DecimalFormat();
        String value=et.getText().toString();
        float amount = 0f;
        // Empty text skips parsing, leaves the amount at 0, and so leads to the invalid-amount
        // dialog.
        if(value!=null&&value.length()>0) {
            DecimalFormatSymbols dfSymbols = df.getDecimalFormatSymbols();
            char decimalSeparator = dfSymbols.getDecimalSeparator();
            // When the locale's decimal separator is a comma, a typed dot is turned into a comma.
            // For example, "2.5" becomes "2,5" and parses as 2.5 instead of having the dot read as
            // grouping. Likewise with a dot locale, "2,5" becomes "2.5"; grouped text such as
            // "1,234" is left as it is.
            if (decimalSeparator == ',' && value.indexOf('.') >= 0){
                value = value.replace('.', ',');
            } else if (decimalSeparator == '.' && value.indexOf(',') >= 0 && value.indexOf('.') < 0 && !value.matches("[1-9]\\d{0,2}(,\\d{3})+")){
                value = value.replace(',', '.');
            }

            try {
                // parse reads a number from the start of the text and throws when no number starts
                // there. For example, "12abc" yields 12, while "abc" goes to the retry.
                amount = df.parse(value).floatValue();
            } catch (Exception e) {
                // On a parse failure the separators are swapped and the text is parsed once more
                // with the other character as the decimal separator.
                if (decimalSeparator == ',') {
                    dfSymbols.setDecimalSeparator('.');
                    dfSymbols.setGroupingSeparator(',');
                } else {
                    dfSymbols.setDecimalSeparator(',');
                    dfSymbols.setGroupingSeparator('.');
                }
                // A new DecimalFormat is given the swapped symbols, so the retry parses with the
                // other character as the decimal point. For example, in a dot locale the text
                // "3,5" becomes "3.5" before parsing and already succeeds on the first try; only
                // text that fails the first parse reaches here.
                df = new DecimalFormat();
                df.setDecimalFormatSymbols(dfSymbols);
                try {
                    amount = df.parse(value).floatValue();
                } catch (Exception e1) {
                    // When both parses fail, the message and full stack trace are logged as one
                    // entry. The amount stays 0, so the user sees the invalid-amount dialog rather
                    // than a crash.
                    StringWriter sw = new StringWriter();
                    e1.printStackTrace(new PrintWriter(sw));
                    String exceptionAsString = sw.toString();
                    String errMsg = e1.getMessage() + "\r\n" + exceptionAsString;
                    log.error(errMsg);
                    amount = 0;
                }
            }
        }

        // Zero, negative and unparsable input all land here. The dialog's OK handler is empty, so
        // it only closes the dialog, and returning false leaves the record unchanged.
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


        // The English flag is passed to the constructor and set again through setEnglishMeasure.
        // The value is stored as typed, in the unit the label showed, with no conversion.
        VolumeMeasure vm=new VolumeMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishVolumeMeasure());
        vm.setValue(amount);
        vm.setEnglishMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishVolumeMeasure());

        Bottle b=(Bottle)this.activity;
        b.setAmount(vm);

        return true;
    }

    @Override
    protected void saveActivityDB(){
        log.entry("saveActivityDB");
        // The save runs asynchronously. The callback forwards the result to onSaveDBCallBack from
        // the base class, and the last argument is passed as null.
        dbService.saveFormulaAsync((Formula) activity, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                onSaveDBCallBack(result);
            }
        }, null);
    }

    @Override
    public void beforeReload(){
        log.entry("beforeReload");
        // The text is parsed like prepareActivity, but with no dialog. Negative values are clamped
        // to 0, so 0 is accepted here, and the result goes to savedActivity instead of the live
        // record.
        super.beforeReload();

        Activity activity=getActivity();
        if(activity==null)
            return;

        EditText et=(EditText)activity.findViewById(R.id.BottleAmount);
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

        if(amount<0)
            amount=0;

        VolumeMeasure vm=new VolumeMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishVolumeMeasure());
        vm.setValue(amount);
        vm.setEnglishMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishVolumeMeasure());

        // When savedActivity is null, the parsed amount is dropped without an error.
        Bottle b=(Bottle)savedActivity;
        if(b==null)
            return;
        b.setAmount(vm);
    }
}
