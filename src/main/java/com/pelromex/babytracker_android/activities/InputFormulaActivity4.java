/*
 * Runs the input screen for a formula bottle feed: an amount field plus a unit label that shows oz
 * or ml, both found in the inflated layout. showActivityInfo fills the field from the Bottle held
 * in the inherited activity, prepareActivity parses the field back into a VolumeMeasure on that
 * Bottle, and saveActivityDB passes it to dbService as a Formula. beforeReload copies the typed
 * amount into savedActivity instead. Each method reads the English-volume flag from the shared
 * configuration when it runs, so a settings change takes effect at the next call.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.Bottle;
import com.pelromex.babytracker_android.data_objects.Formula;
import com.pelromex.babytracker_android.data_objects.VolumeMeasure;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.Utility;

import java.text.DecimalFormat;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputFormulaActivity4 extends InputBaseActivity4 {

    static final XLogger log = XLoggerFactory.getXLogger(InputFormulaActivity4.class);

    private EditText editTextAmount;
    private TextView textViewUnit;

    @Override
    protected String screenName() {
        return "Formula Input";
    }

    @Override
    protected int getLayoutID() {
        return R.layout.input_fomula4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = super.onCreateView(inflater, container, savedInstanceState);
        textViewUnit = ret.findViewById(R.id.bottle_amount_unit);
        // Tapping the unit label focuses the amount field and asks for the soft keyboard, so the
        // label behaves like part of the field.
        textViewUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                // getActivity() is null while the fragment is detached, and the system service
                // lookup needs it.
                if(activity == null) return;

                editTextAmount.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextAmount, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        editTextAmount = ret.findViewById(R.id.bottle_amount);
        editTextAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                log.entry("editTextAmount onEditorAction");

                // The Done key hides the keyboard and moves focus to the save button; returning
                // false still lets the default editor handling run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    editTextAmount.clearFocus();
                    buttonSave.requestFocus();
                }

                return false;
            }
        });
        editTextAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                log.entry("editTextAmount onFocusChange");

                if (view == editTextAmount) {
                    if (!b) {
                        // When the field loses focus while empty, it gets a single-space
                        // placeholder and takes focus back, so it is never left with zero
                        // characters.
                        if (editTextAmount.getText().toString().length() == 0) {
                            editTextAmount.setText(" ");
                            editTextAmount.requestFocus();
                        }
                    }
                }
            }
        });

        return ret;
    }

    @Override
    protected void showActivityInfo() {
        log.entry("showActivityInfo");

        super.showActivityInfo();
        Activity activity = getActivity();
        if(activity == null) return;

        boolean useEnglishFormat = SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().isUsesEnglishVolumeMeasure();

        if (useEnglishFormat) {
            // The label text starts with a space so it sits apart from the number beside it.
            textViewUnit.setText(" " + getString(R.string.oz_));
        } else {
            textViewUnit.setText(" " + getString(R.string.ml_9830e1f81f623b33106acc186b93374e));
        }

        Bottle basicActivity = (Bottle) this.activity;
        // Only a positive stored amount is shown, formatted for the current setting without a
        // unit; a missing or zero amount shows the same space placeholder that the focus listener
        // uses.
        if (basicActivity.getAmount() != null && basicActivity.getAmount().getValue() > 0) {
            editTextAmount.setText(basicActivity.getAmount().getValueStringOnSettingNoUnit(activity.getApplicationContext()));
        } else {
            editTextAmount.setText(" ");
        }
    }

    @Override
    protected boolean prepareActivity(boolean showError) {
        log.entry("prepareActivity");

        boolean success = super.prepareActivity(showError);
        // With showError the method stops at the first failure; without it, it goes on so the
        // amount is still stored even though the result stays false.
        if (!success && showError) return false;
        Activity activity = getActivity();
        if(activity == null) return false;

        float value = 0;
        {
            String amountText = editTextAmount.getText().toString();

            value = Utility.getFloatFromText(amountText);
            // A non-positive value either raises an alert and returns before the Bottle is
            // touched, or, when errors are silent, marks failure and stores 0, so a parsed -3
            // leaves an amount of 0 and returns false.
            if (value <= 0) {
                if (showError) {
                    Utility.showErrorAlert(activity, R.string.please_input_a_valid_amount);
                    return false;
                } else {
                    success = false;
                    value = 0;
                }
            }

            // The same English flag is given to the constructor and then set again through
            // setEnglishMeasure.
            VolumeMeasure amount = new VolumeMeasure(SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().isUsesEnglishVolumeMeasure());
            amount.setValue(value);
            boolean englishMeasure = SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().isUsesEnglishVolumeMeasure();
            amount.setEnglishMeasure(englishMeasure);
            ((Bottle) this.activity).setAmount(amount);
        }

        return success;
    }

    @Override
    protected void saveActivityDB() {
        log.entry("saveActivityDB");

        if(dbService == null) return;
        // The result goes to onSaveDBCallBack; when dbService is null nothing is saved and no
        // callback runs.
        dbService.saveFormulaAsync(
                (Formula) this.activity,

                new DatabaseCallback() {
                    @Override
                    public void DatabaseDone(DatabaseResult result) {
                        onSaveDBCallBack(result);
                    }
                },
                null
        );
    }

    @Override
    public void beforeReload() {
        super.beforeReload();
        Activity activity = getActivity();
        if(activity == null) return;

        DecimalFormat formatter = new DecimalFormat();

        float value;
        String amountText = editTextAmount.getText().toString();

        value = Utility.getFloatFromText(amountText);
        // Negative values are clamped to 0 with no alert, and zero is kept, so a parsed -2 is
        // stored as 0, unlike prepareActivity, which flags zero as invalid.
        if(value < 0) value = 0;

        VolumeMeasure amount = new VolumeMeasure(SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().isUsesEnglishVolumeMeasure());
        amount.setValue(value);
        boolean englishMeasure = SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().isUsesEnglishVolumeMeasure();
        amount.setEnglishMeasure(englishMeasure);

        Bottle savedActivity = (Bottle)this.savedActivity;
        // The amount is built before this check, so with no saved copy it is simply dropped.
        if(savedActivity == null) return;
        savedActivity.setAmount(amount);
    }
}
