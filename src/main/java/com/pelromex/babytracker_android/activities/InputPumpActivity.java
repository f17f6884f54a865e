/*
 * Input screen for one pump entry: the pumped amount, the side pumping finished on, which sides
 * were pumped and, for new entries only, a breast-milk inventory total. showActivityInfo copies
 * the Pump into the widgets, and loadExtrDataFromDB fetches the current inventory asynchronously.
 * prepareActivity parses and checks the fields and writes them into the Pump. saveActivityDB first
 * saves an inventory-adjustment Pump when the typed inventory differs from the loaded one, then
 * saves the entry. beforeReload copies the screen into savedActivity and savedInventoryAmount so a
 * reload can restore what was typed. Every amount field is parsed by the same routine, which
 * accepts either a dot or a comma as the decimal separator.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Pump;
import com.pelromex.babytracker_android.data_objects.PumpFinishSide;
import com.pelromex.babytracker_android.data_objects.PumpSides;
import com.pelromex.babytracker_android.data_objects.VolumeMeasure;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The entry being edited is this.activity, cast to Pump, while getActivity() is the hosting
 * Android activity; each method that looks up widgets through getActivity() returns early when
 * that host is null.
 */
public class InputPumpActivity extends InputBaseActivity {

    final static XLogger log = XLoggerFactory.getXLogger(InputPumpActivity.class);

    /**
     * Inventory total from the last successful load; it stays null until a load succeeds, and
     * while it is null saveActivityDB writes no adjustment.
     */
    private VolumeMeasure inventoryAmount = null;
    /**
     * Inventory typed before a reload, set by beforeReload for new entries; the next successful
     * inventory load shows it instead of the database value and then sets it back to null, so it
     * is used once.
     */
    private VolumeMeasure savedInventoryAmount = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listeners below find their fields in this returned view, ret, rather than through
        // getActivity().
        View ret = super.onCreateView(inflater,container,savedInstanceState);
        TextView textViewAmountUnit = (TextView)ret.findViewById(R.id.BottleAmountUnit);
        // Tapping the unit label moves focus to the bottle amount field and asks for the soft
        // keyboard, so the label works like part of the input.
        textViewAmountUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editTextAmount = (EditText)ret.findViewById(R.id.BottleAmount);
                editTextAmount.requestFocus();
                // show keyboard
                Activity activity = getActivity();
                // With no host activity there is no system service to ask for the keyboard, so the
                // tap only moves focus.
                if(activity==null)
                    return;
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editTextAmount, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        EditText editTextAmount = (EditText)ret.findViewById(R.id.BottleAmount);
        // On the Done key the keyboard is hidden and focus is requested for the save button, to
        // pull it off this field; returning false leaves the editor's own Done handling in place.
        editTextAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keyId, KeyEvent keyEvent) {
                if (keyId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    Activity activity = getActivity();
                    if(activity==null)
                        return false;
                    ImageButton imageButtonSave = (ImageButton) activity.findViewById(R.id.InputBSave);
                    imageButtonSave.requestFocus();
                }
                return false;
            }
        });
        // When the field loses focus while empty it is filled with "0", so a cleared field reads
        // as zero instead of blank.
        editTextAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                log.entry("editTextAmount onFocusChange");
                EditText editText = editTextAmount;
                if(view == editText && b==false) {
                    if (editText.getText().toString().length() == 0) {
                        editTextAmount.setText("0");
                    }
                }
            }
        });

        TextView textViewInventoryUnit = (TextView)ret.findViewById(R.id.InventoryUnit);
        // Same tap-to-edit behaviour as the bottle unit label, for the inventory field.
        textViewInventoryUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editTextAmount = (EditText)ret.findViewById(R.id.InventoryAmount);
                editTextAmount.requestFocus();
                // show keyboard
                Activity activity = getActivity();
                if(activity==null)
                    return;
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editTextAmount, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        EditText editTextInventoryAmount = (EditText)ret.findViewById(R.id.InventoryAmount);
        // Done handling matches the bottle field: the keyboard is hidden and focus is requested
        // for the save button.
        editTextInventoryAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keyId, KeyEvent keyEvent) {
                if (keyId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    Activity activity = getActivity();
                    if(activity==null)
                        return false;
                    ImageButton imageButtonSave = (ImageButton) activity.findViewById(R.id.InputBSave);
                    imageButtonSave.requestFocus();
                }
                return false;
            }
        });
        // On losing focus, an empty inventory field becomes "0" and the unit label is set again
        // from the volume setting; the label has to be restored because the inventory load blanks
        // it when the stored total is zero or less.
        editTextInventoryAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                log.entry("editTextAmount onFocusChange");
                EditText editText = editTextInventoryAmount;
                if(view == editText && b==false) {
                    if (editText.getText().toString().length() == 0) {
                        editTextInventoryAmount.setText("0");
                    }

                    BabyTrackerApplication application = BabyTrackerApplication.getInstance();
                    boolean useUSvolumeMeausr=application.getConfiguration().isUsesEnglishVolumeMeasure();
                    if(useUSvolumeMeausr)
                        textViewInventoryUnit.setText(InputPumpActivity.this.getString(R.string.oz_));
                    else
                        textViewInventoryUnit.setText(InputPumpActivity.this.getString(R.string.ml_9830e1f81f623b33106acc186b93374e));
                }
            }
        });
        return ret;
    }

    @Override
    protected boolean isInputtingText() {
        // Text input counts as in progress when the base class says so, or when either amount
        // field has focus; with no host activity the base answer is returned.
        boolean ret = super.isInputtingText();
        if(ret==false) {
            Activity activity = getActivity();
            if (activity == null)
                return ret;
            // Both amount fields count here, the bottle amount and the inventory amount.
            EditText editTextComment = (EditText) activity.findViewById(R.id.BottleAmount);
            EditText editTextInventory = (EditText) activity.findViewById(R.id.InventoryAmount);
            ret = editTextComment.hasFocus() || editTextInventory.hasFocus();
        }
        return ret;
    }

    @Override
    protected void showActivityInfo() {
        log.entry("showActivityInfo");
        super.showActivityInfo();

        Activity activity = getActivity();
        if(activity==null)
            return;

        // The unit label follows the English/metric setting.
        TextView textViewAmountUnit = (TextView)activity.findViewById(R.id.BottleAmountUnit);
        BabyTrackerApplication application = BabyTrackerApplication.getInstance();
        boolean useUSvolumeMeausr=application.getConfiguration().isUsesEnglishVolumeMeasure();
        if(useUSvolumeMeausr)
            textViewAmountUnit.setText(getString(R.string.oz_));
        else
            textViewAmountUnit.setText(getString(R.string.ml_9830e1f81f623b33106acc186b93374e));

        // The amount is shown in the current setting without its unit through
        // getValueStringOnSettingNoUnit; a Pump with no amount shows "0".
        EditText editTextAmount = (EditText)activity.findViewById(R.id.BottleAmount);
        Pump pump = (Pump)this.activity;
        if(pump.getAmount()!=null)
            editTextAmount.setText(pump.getAmount().getValueStringOnSettingNoUnit(getActivity()));
        else
            editTextAmount.setText("0");

        // Left and Right finish sides check their buttons; any other value, such as
        // PumpFinishSideNone, leaves the group unchecked.
        RadioGroup radioGroupSide = (RadioGroup)activity.findViewById(R.id.PumpingRGSide);
        switch(pump.getFinishSide()) {
            case PumpFinishSideLeft:
                radioGroupSide.check(R.id.PumpingRBLSide);
                break;
            case PumpFinishSideRight:
                radioGroupSide.check(R.id.PumpingRBRSide);
                break;
            default:
                radioGroupSide.clearCheck();
                break;
        }

        // Both, Left and Right check their buttons; any other value clears the group.
        RadioGroup radioGroupPumped = (RadioGroup)activity.findViewById(R.id.PumpingRGPumpedSide);
        switch(pump.getSides()) {
            case PumpSidesBoth:
                radioGroupPumped.check(R.id.PumpingRBBPumpedSide);
                break;
            case PumpSidesLeft:
                radioGroupPumped.check(R.id.PumpingRBLPumpedSide);
                break;
            case PumpSidesRight:
                radioGroupPumped.check(R.id.PumpingRBRPumpedSide);
                break;
            default:
                radioGroupPumped.clearCheck();
                break;
        }
        // Called directly because the checks above happen before the change listener is
        // registered; this sets which pumped-side buttons are enabled to match the finish side
        // shown.
        adjustPumpedButton();

        // After this point, each finish-side change runs the enabling rule again with the newly
        // checked id, which is -1 when the group is cleared and so falls to the default branch.
        radioGroupSide.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                InputPumpActivity.this.adjustPumpedButton(i);
            }
        });

        // Existing entries hide the inventory section; loadExtrDataFromDB and the inventory part
        // of beforeReload likewise act only on new entries.
        if(this.activity.isNew()==false){
            // hide inventory choice
            ViewGroup viewGroupInventory = (ViewGroup)activity.findViewById(R.id.PumpInventory);
            viewGroupInventory.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the checked finish-side id, or -1 when none is checked, and applies the enabling rule
     * for it.
     */
    private void adjustPumpedButton() {
        Activity activity = getActivity();
        if(activity==null)
            return;

        RadioGroup radioGroupSide = (RadioGroup)activity.findViewById(R.id.PumpingRGSide);
        int selectedSide = radioGroupSide.getCheckedRadioButtonId();
        adjustPumpedButton(selectedSide);
    }

    /**
     * Ties the pumped-side choice to the finish side. Finishing Left enables only the Left
     * single-side button, finishing Right enables only Right, and with no finish side both are
     * enabled. The disabled button is also unchecked, so switching the finish side to Left clears
     * a checked Right. The Both button is not touched here, so it stays available in every case.
     */
    private void adjustPumpedButton(int pumpSide) {
        log.entry("adjustPumpedButton");
        Activity activity = getActivity();
        if(activity==null)
            return;

        RadioButton radioButtonLeft = (RadioButton)activity.findViewById(R.id.PumpingRBLPumpedSide);
        RadioButton radioButtonRight = (RadioButton)activity.findViewById(R.id.PumpingRBRPumpedSide);

        switch(pumpSide) {
            case R.id.PumpingRBLSide:
                radioButtonLeft.setEnabled(true);
                radioButtonRight.setEnabled(false);
                radioButtonRight.setChecked(false);
                break;
            case R.id.PumpingRBRSide:
                radioButtonLeft.setEnabled(false);
                radioButtonRight.setEnabled(true);
                radioButtonLeft.setChecked(false);
                break;
            default:
                radioButtonLeft.setEnabled(true);
                radioButtonRight.setEnabled(true);
                break;
        }
    }

    @Override
    protected void loadExtrDataFromDB() {
        log.entry("loadExtrDataFromDB");
        super.loadExtrDataFromDB();
        // Only new entries fetch the inventory, since existing ones hide that section; without a
        // database service nothing is loaded and inventoryAmount stays null.
        if(activity.isNew()==false)
            return;

        if(dbService==null)
            return;

        // The callback can arrive after the screen is hidden or detached, so it checks visible and
        // the host activity before touching any view.
        dbService.getBreastMilkInvertoryAsync(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult databaseResult) {
                if(InputPumpActivity.this.visible ==false)
                    return;

                Activity activity = InputPumpActivity.this.getActivity();
                if(activity==null)
                    return;

                int resultCode = databaseResult.resultCode;
                // On success (resultCode 0) the loaded total is kept in inventoryAmount for the
                // comparison in saveActivityDB, but the field shows savedInventoryAmount when a
                // reload captured one. A failed load changes neither the field nor
                // inventoryAmount.
                if(resultCode==0) {
                    inventoryAmount = (VolumeMeasure)databaseResult.resultValue;
                    VolumeMeasure useAmount = inventoryAmount;
                    if(savedInventoryAmount!=null) {
                        useAmount = savedInventoryAmount;
                        savedInventoryAmount = null;
                    }
                    // A positive total is shown with its unit; a total of zero or less blanks both
                    // the field and its unit label, and the focus listener turns the blank field
                    // into "0" once it loses focus.
                    if(useAmount.getValue()>0) {
                        TextView textViewInventoryUnit = (TextView)activity.findViewById(R.id.InventoryUnit);
                        BabyTrackerApplication application = BabyTrackerApplication.getInstance();
                        boolean useUSvolumeMeausr=application.getConfiguration().isUsesEnglishVolumeMeasure();
                        if(useUSvolumeMeausr)
                            textViewInventoryUnit.setText(InputPumpActivity.this.getString(R.string.oz_));
                        else
                            textViewInventoryUnit.setText(InputPumpActivity.this.getString(R.string.ml_9830e1f81f623b33106acc186b93374e));

                        EditText editTextAmount = (EditText)activity.findViewById(R.id.InventoryAmount);
                        // Shown in the current volume setting without its unit, like the bottle
                        // amount.
                        editTextAmount.setText(useAmount.getValueStringOnSettingNoUnit(getActivity()));
                    }
                    else {
                        TextView textViewInventoryUnit = (TextView)activity.findViewById(R.id.InventoryUnit);
                        textViewInventoryUnit.setText("");

                        EditText editTextAmount = (EditText)activity.findViewById(R.id.InventoryAmount);
                        editTextAmount.setText("");
                    }
                }
            }
        }, null);
    }

    @Override
    protected boolean prepareActivity() {
        log.entry("prepareActivity");
        // Checks the form and writes it into the Pump. A failure in the base checks returns at
        // once; with no host activity the base result is returned unchanged.
        boolean ret = super.prepareActivity();
        if(ret==false)
            return ret;

        Activity activity = getActivity();
        if(activity==null)
            return ret;

        EditText editTextAmount = (EditText)activity.findViewById(R.id.BottleAmount);
        // -1 marks the amount as not parsed. It stays -1 if both parse attempts fail, and negative
        // input such as "-3" also gives a value below zero, so the check below rejects both.
        double amount = -1;

        // A default DecimalFormat takes its decimal and grouping separators from the device
        // locale, and these decide how the text is read.
        DecimalFormat decimalFormat = new DecimalFormat();

        String sAmount = editTextAmount.getText().toString();
        if(sAmount!=null && sAmount.length()>0) {
            DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
            char op = decimalFormatSymbols.getDecimalSeparator();
            // In locales whose decimal separator is a comma, a typed dot is turned into a comma
            // first, so "2.5" parses as 2.5 rather than as a grouped 25. Likewise in dot locales
            // "2,5" parses as 2.5, while grouped text such as "1,234" is left as it is.
            if (op==',') {
                if (sAmount.indexOf('.') >= 0) {
                    sAmount = sAmount.replace('.',',');
                }
            } else if (op=='.' && sAmount.indexOf(',') >= 0 && sAmount.indexOf('.') < 0 && !sAmount.matches("[1-9]\\d{0,2}(,\\d{3})+")) {
                // The regex keeps one to three leading digits followed by comma-grouped triples,
                // such as "12,345,678"; "2,50" has only two digits after the comma, so it becomes
                // "2.50" and parses as 2.5.
                sAmount = sAmount.replace(',','.');
            }
            try {
                // DecimalFormat.parse reads the longest number at the start and throws only when
                // the text does not begin with one, so "25ml" gives 25 while "ml" throws. The
                // value passes through float, so it has float precision.
                Number parsedNumber = decimalFormat.parse(sAmount);
                amount = parsedNumber.floatValue();
            }
            catch(Exception e) {
                // Fallback: retry with the two separators swapped. getDecimalFormatSymbols returns
                // a copy, so decimalFormat keeps the locale separators and can be reused for the
                // inventory field below.
                if (op == ',') {
                    decimalFormatSymbols.setDecimalSeparator('.');
                    decimalFormatSymbols.setGroupingSeparator(',');
                } else {
                    decimalFormatSymbols.setDecimalSeparator(',');
                    decimalFormatSymbols.setGroupingSeparator('.');
                }
                DecimalFormat decimalFormat2 = new DecimalFormat();
                decimalFormat2.setDecimalFormatSymbols(decimalFormatSymbols);
                try {
                    Number parsedNumber = decimalFormat2.parse(sAmount);
                    amount = parsedNumber.floatValue();
                } catch (Exception ep) {
                    StringWriter errors = new StringWriter();
                    ep.printStackTrace(new PrintWriter(errors));
                    String shortString = ep.getMessage();
                    String longString = errors.toString();
                    log.error(shortString + "\r\n" + longString);
                    // Both attempts failed: ret is cleared and amount stays -1, which shows the
                    // dialog below.
                    ret = false;
                }
            }
        }
        else
            amount = 0;

        // Shows an error dialog whose OK button only closes it, and returns false so the form
        // counts as invalid.
        if(amount<0) {
            // not valid input
            new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setMessage(getString(R.string.please_input_a_valid_amount))
                    .setTitle(R.string.Error)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .show();
            return false;
        }

        // The amount is taken as entered in the current volume setting, and the Pump's amount is
        // replaced by this new VolumeMeasure.
        VolumeMeasure volumeMeasure = new VolumeMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishVolumeMeasure());
        volumeMeasure.setValue((float)amount);
        BabyTrackerApplication application = BabyTrackerApplication.getInstance();
        boolean useUSvolumeMeausr=application.getConfiguration().isUsesEnglishVolumeMeasure();
        volumeMeasure.setEnglishMeasure(useUSvolumeMeausr);

        Pump pump = (Pump)this.activity;
        pump.setAmount(volumeMeasure);

        // With no finish side checked, PumpFinishSideNone is stored.
        RadioGroup radioGroupSide = (RadioGroup)activity.findViewById(R.id.PumpingRGSide);
        switch (radioGroupSide.getCheckedRadioButtonId()) {
            case R.id.PumpingRBLSide:
                pump.setFinishSide(PumpFinishSide.PumpFinishSideLeft);
                break;
            case R.id.PumpingRBRSide:
                pump.setFinishSide(PumpFinishSide.PumpFinishSideRight);
                break;
            default:
                pump.setFinishSide(PumpFinishSide.PumpFinishSideNone);
                break;
        }

        // Nothing checked in the pumped group falls through to PumpSidesBoth, the same as choosing
        // Both.
        RadioGroup radioGroupPumped = (RadioGroup)activity.findViewById(R.id.PumpingRGPumpedSide);
        switch(radioGroupPumped.getCheckedRadioButtonId()) {
            case R.id.PumpingRBLPumpedSide:
                pump.setSides(PumpSides.PumpSidesLeft);
                break;
            case R.id.PumpingRBRPumpedSide:
                pump.setSides(PumpSides.PumpSidesRight);
                break;
            case R.id.PumpingRBBPumpedSide:
            default:
                pump.setSides(PumpSides.PumpSidesBoth);
                break;
        }

        // The inventory field goes through the same parsing and the same check, but only to
        // validate it; its value is not stored here, and saveActivityDB parses the field again.
        double inventoryAmount = -1;
        EditText editTextInventoryAmount = (EditText)activity.findViewById(R.id.InventoryAmount);
        String sInventoryAmount = editTextInventoryAmount.getText().toString();
        if(sInventoryAmount!=null && sInventoryAmount.length()>0) {
            // Reuses decimalFormat from the bottle parse; the fallback changed only a copy of its
            // symbols, so it still has the locale separators.
            DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
            char op = decimalFormatSymbols.getDecimalSeparator();
            if (op==',') {
                if (sInventoryAmount.indexOf('.') >= 0) {
                    sInventoryAmount = sInventoryAmount.replace('.',',');
                }
            } else if (op=='.' && sInventoryAmount.indexOf(',') >= 0 && sInventoryAmount.indexOf('.') < 0 && !sInventoryAmount.matches("[1-9]\\d{0,2}(,\\d{3})+")) {
                sInventoryAmount = sInventoryAmount.replace(',','.');
            }
            try {
                Number parsedNumber = decimalFormat.parse(sInventoryAmount);
                inventoryAmount = parsedNumber.floatValue();
            }
            catch(Exception e) {
                if (op == ',') {
                    decimalFormatSymbols.setDecimalSeparator('.');
                    decimalFormatSymbols.setGroupingSeparator(',');
                } else {
                    decimalFormatSymbols.setDecimalSeparator(',');
                    decimalFormatSymbols.setGroupingSeparator('.');
                }
                DecimalFormat decimalFormat2 = new DecimalFormat();
                decimalFormat2.setDecimalFormatSymbols(decimalFormatSymbols);
                try {
                    Number parsedNumber = decimalFormat2.parse(sInventoryAmount);
                    inventoryAmount = parsedNumber.floatValue();
                } catch (Exception ep) {
                    StringWriter errors = new StringWriter();
                    ep.printStackTrace(new PrintWriter(errors));
                    String shortString = ep.getMessage();
                    String longString = errors.toString();
                    // ret is left as it is here; inventoryAmount stays -1, so the check below
                    // returns false anyway.
                    log.error(shortString + "\r\n" + longString);
                }
            }
        }
        else
            inventoryAmount = 0;

        // Same rejection as for the bottle amount, for an inventory that failed to parse or is
        // negative.
        if(inventoryAmount<0) {
            // not valid input
            new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setMessage(getString(R.string.please_input_a_valid_amount))
                    .setTitle(R.string.Error)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .show();
            return false;
        }
        // Here ret holds the base result, since every bottle-amount failure has already returned
        // false.
        return ret;
    }

    @Override
    protected void saveActivityDB() {
        log.entry("saveActivityDB");

        Activity activity = getActivity();
        if(activity==null)
            return;

        // Reads the inventory field again with the same parsing; here an empty field, or text that
        // fails both attempts, counts as 0 and no dialog is shown.
        EditText editTextAmount = (EditText)activity.findViewById(R.id.InventoryAmount);
        double amount = 0;

        DecimalFormat decimalFormat = new DecimalFormat();

        String sAmount = editTextAmount.getText().toString();
        if(sAmount!=null && sAmount.length()>0) {
            DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
            char op = decimalFormatSymbols.getDecimalSeparator();
            if (op==',') {
                if (sAmount.indexOf('.') >= 0) {
                    sAmount = sAmount.replace('.',',');
                }
            } else if (op=='.' && sAmount.indexOf(',') >= 0 && sAmount.indexOf('.') < 0 && !sAmount.matches("[1-9]\\d{0,2}(,\\d{3})+")) {
                sAmount = sAmount.replace(',','.');
            }
            try {
                Number parsedNumber = decimalFormat.parse(sAmount);
                amount = parsedNumber.floatValue();
            }
            catch(Exception e) {
                if (op == ',') {
                    decimalFormatSymbols.setDecimalSeparator('.');
                    decimalFormatSymbols.setGroupingSeparator(',');
                } else {
                    decimalFormatSymbols.setDecimalSeparator(',');
                    decimalFormatSymbols.setGroupingSeparator('.');
                }
                DecimalFormat decimalFormat2 = new DecimalFormat();
                decimalFormat2.setDecimalFormatSymbols(decimalFormatSymbols);
                try {
                    Number parsedNumber = decimalFormat2.parse(sAmount);
                    amount = parsedNumber.floatValue();
                } catch (Exception ep) {
                    StringWriter errors = new StringWriter();
                    ep.printStackTrace(new PrintWriter(errors));
                    String shortString = ep.getMessage();
                    String longString = errors.toString();
                    log.error(shortString + "\r\n" + longString);
                }
            }
        }
        else
            amount = 0;

        // An adjustment is written only when a total was loaded and the typed value differs from
        // getValueOnSetting by at least 0.005. For example, a loaded 120 with 100 typed gives an
        // adjustment of 100 - 120 = -20, while 120.004 typed gives no adjustment.
        if(inventoryAmount!=null && Math.abs(inventoryAmount.getValueOnSetting(getActivity())-(float)amount)>=0.005) {
            final Pump pumpAdjustment = new Pump(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishVolumeMeasure(), 0, 0, 0, 0, 0);
            // The adjustment is its own Pump, told apart from ordinary entries by this label.
            pumpAdjustment.setLabel("InventoryAdjustment");
            VolumeMeasure volumeMeasure = new VolumeMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishVolumeMeasure());
            // The signed difference is stored, so lowering the total gives a negative amount.
            volumeMeasure.setValue((float) amount-inventoryAmount.getValueOnSetting(getActivity()));
            BabyTrackerApplication application = BabyTrackerApplication.getInstance();
            boolean useUSvolumeMeausr=application.getConfiguration().isUsesEnglishVolumeMeasure();
            volumeMeasure.setEnglishMeasure(useUSvolumeMeausr);

            pumpAdjustment.setAmount(volumeMeasure);

            // The entry itself is saved only after the adjustment succeeds; a failed adjustment is
            // passed to onSaveDBCallBack and the entry is not saved.
            dbService.savePumpAsync(pumpAdjustment, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult databaseResult) {
                    if(databaseResult.resultCode!=0) {
                        InputPumpActivity.this.onSaveDBCallBack(databaseResult);
                        return;
                    }
                    // save the pump itself only when it has an amount
                    Pump pump = (Pump)InputPumpActivity.this.activity;
                    // The Pump's amount is the one prepareActivity set; with a zero amount,
                    // onSaveDBCallBack receives the adjustment's result.
                    if(pump.getAmount().getValue()>0)
                        InputPumpActivity.this.savePump();
                    else
                        InputPumpActivity.this.onSaveDBCallBack(databaseResult);
                }
            }, null);
        }
        else {
            // No adjustment needed: the entry is saved directly, even when its amount is zero.
            savePump();
        }
    }

    /**
     * Saves the edited Pump asynchronously and passes the result to onSaveDBCallBack; without a
     * database service it returns and no callback runs.
     */
    private void savePump() {
        log.entry("savePump");
        if(dbService==null)
            return;
        dbService.savePumpAsync((Pump) activity, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult databaseResult) {
                onSaveDBCallBack(databaseResult);
            }
        }, null);

    }

    @Override
    public void beforeReload() {
        log.entry("beforeReload");
        // Copies the screen into savedActivity before a reload. It uses the same parsing as
        // prepareActivity but never rejects input: an invalid or negative bottle amount is stored
        // as 0 and no dialog is shown.
        super.beforeReload();

        Activity activity = getActivity();
        if(activity==null)
            return;

        EditText editTextAmount = (EditText)activity.findViewById(R.id.BottleAmount);
        double amount = -1;

        DecimalFormat decimalFormat = new DecimalFormat();

        String sAmount = editTextAmount.getText().toString();
        if(sAmount!=null && sAmount.length()>0) {
            DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
            char op = decimalFormatSymbols.getDecimalSeparator();
            if (op==',') {
                if (sAmount.indexOf('.') >= 0) {
                    sAmount = sAmount.replace('.',',');
                }
            } else if (op=='.' && sAmount.indexOf(',') >= 0 && sAmount.indexOf('.') < 0 && !sAmount.matches("[1-9]\\d{0,2}(,\\d{3})+")) {
                sAmount = sAmount.replace(',','.');
            }
            try {
                Number parsedNumber = decimalFormat.parse(sAmount);
                amount = parsedNumber.floatValue();
            }
            catch(Exception e) {
                if (op == ',') {
                    decimalFormatSymbols.setDecimalSeparator('.');
                    decimalFormatSymbols.setGroupingSeparator(',');
                } else {
                    decimalFormatSymbols.setDecimalSeparator(',');
                    decimalFormatSymbols.setGroupingSeparator('.');
                }
                DecimalFormat decimalFormat2 = new DecimalFormat();
                decimalFormat2.setDecimalFormatSymbols(decimalFormatSymbols);
                try {
                    Number parsedNumber = decimalFormat2.parse(sAmount);
                    amount = parsedNumber.floatValue();
                } catch (Exception ep) {
                    StringWriter errors = new StringWriter();
                    ep.printStackTrace(new PrintWriter(errors));
                    String shortString = ep.getMessage();
                    String longString = errors.toString();
                    log.error(shortString + "\r\n" + longString);
                    // Set back to -1 so the clamp below turns it into 0.
                    amount = -1;
                }
            }
        }
        else
            amount = 0;

        if(amount<0) {
            amount = 0;
        }

        VolumeMeasure volumeMeasure = new VolumeMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishVolumeMeasure());
        volumeMeasure.setValue((float)amount);
        BabyTrackerApplication application = BabyTrackerApplication.getInstance();
        boolean useUSvolumeMeausr=application.getConfiguration().isUsesEnglishVolumeMeasure();
        volumeMeasure.setEnglishMeasure(useUSvolumeMeausr);

        // Writes into savedActivity, not activity, so the Pump being edited is left unchanged.
        Pump pump = (Pump)this.savedActivity;
        pump.setAmount(volumeMeasure);

        RadioGroup radioGroupSide = (RadioGroup)activity.findViewById(R.id.PumpingRGSide);
        switch (radioGroupSide.getCheckedRadioButtonId()) {
            case R.id.PumpingRBLSide:
                pump.setFinishSide(PumpFinishSide.PumpFinishSideLeft);
                break;
            case R.id.PumpingRBRSide:
                pump.setFinishSide(PumpFinishSide.PumpFinishSideRight);
                break;
            default:
                pump.setFinishSide(PumpFinishSide.PumpFinishSideNone);
                break;
        }

        RadioGroup radioGroupPumped = (RadioGroup)activity.findViewById(R.id.PumpingRGPumpedSide);
        switch(radioGroupPumped.getCheckedRadioButtonId()) {
            case R.id.PumpingRBLPumpedSide:
                pump.setSides(PumpSides.PumpSidesLeft);
                break;
            case R.id.PumpingRBRPumpedSide:
                pump.setSides(PumpSides.PumpSidesRight);
                break;
            case R.id.PumpingRBBPumpedSide:
            default:
                pump.setSides(PumpSides.PumpSidesBoth);
                break;
        }

        // Only new entries show the inventory, so only they capture it, into savedInventoryAmount
        // for the next inventory load to display. Invalid or negative text is clamped to 0, and a
        // captured 0 makes that load show a blank field.
        if(this.savedActivity.isNew()) {
            EditText editTextInventoryAmount = (EditText) activity.findViewById(R.id.InventoryAmount);
            double inventoryAmount = -1;

            String sInventoryAmount = editTextInventoryAmount.getText().toString();
            if (sInventoryAmount != null && sInventoryAmount.length() > 0) {
                // Reuses decimalFormat; the bottle fallback changed only a copy of its symbols, so
                // it still has the locale separators.
                DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
                char op = decimalFormatSymbols.getDecimalSeparator();
                if (op == ',') {
                    if (sInventoryAmount.indexOf('.') >= 0) {
                        sInventoryAmount = sInventoryAmount.replace('.', ',');
                    }
                } else if (op == '.' && sInventoryAmount.indexOf(',') >= 0 && sInventoryAmount.indexOf('.') < 0 && !sInventoryAmount.matches("[1-9]\\d{0,2}(,\\d{3})+")) {
                    sInventoryAmount = sInventoryAmount.replace(',', '.');
                }
                try {
                    Number parsedNumber = decimalFormat.parse(sInventoryAmount);
                    inventoryAmount = parsedNumber.floatValue();
                } catch (Exception e) {
                    if (op == ',') {
                        decimalFormatSymbols.setDecimalSeparator('.');
                        decimalFormatSymbols.setGroupingSeparator(',');
                    } else {
                        decimalFormatSymbols.setDecimalSeparator(',');
                        decimalFormatSymbols.setGroupingSeparator('.');
                    }
                    DecimalFormat decimalFormat2 = new DecimalFormat();
                    decimalFormat2.setDecimalFormatSymbols(decimalFormatSymbols);
                    try {
                        Number parsedNumber = decimalFormat2.parse(sInventoryAmount);
                        inventoryAmount = parsedNumber.floatValue();
                    } catch (Exception ep) {
                        StringWriter errors = new StringWriter();
                        ep.printStackTrace(new PrintWriter(errors));
                        String shortString = ep.getMessage();
                        String longString = errors.toString();
                        log.error(shortString + "\r\n" + longString);
                    }
                }
            } else
                inventoryAmount = 0;

            if (inventoryAmount < 0) {
                inventoryAmount = 0;
            }

            VolumeMeasure savedInventoryVolume = new VolumeMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishVolumeMeasure());
            savedInventoryVolume.setEnglishMeasure(useUSvolumeMeausr);
            savedInventoryVolume.setValue((float)inventoryAmount);
            savedInventoryAmount = savedInventoryVolume;
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.input_pumping;
    }
}
