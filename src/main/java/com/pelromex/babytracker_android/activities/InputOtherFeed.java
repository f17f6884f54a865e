/*
 * Edits a supplement (other feed) record through an amount field, a unit field and a type button,
 * all of them inside the fragment's layout. The record is the inherited activity field cast to
 * OtherFeed. showActivityInfo and showType copy the record into the views. prepareActivity
 * validates the views and writes them back, and saveActivityDB sends the record to dbService
 * asynchronously. onPause and beforeReload copy the views into the record (or into savedActivity)
 * without validation. The amount text is parsed with the same locale-tolerant routine in three
 * places, so a change to one copy usually belongs in all three.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.OtherFeed;
import com.pelromex.babytracker_android.data_objects.VolumeMeasure;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Input screen for supplement feeds. It relies on the base class for the shared fields (activity,
 * savedActivity, dbService, visible) and for the lifecycle hooks it overrides.
 */
public class InputOtherFeed extends InputBaseActivity {

    final static XLogger log = XLoggerFactory.getXLogger(InputOtherFeed.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is built first, so the supplement widgets can be found in it and wired
        // before it is returned.
        View v = super.onCreateView(inflater, container,savedInstanceState);

        final EditText editTextAmount = (EditText) v.findViewById(R.id.SupplementAmount);
        // Pressing Done on the amount keyboard hides the keyboard and moves focus to the save
        // button. Returning false leaves the default editor handling in place.
        editTextAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    Activity activity = getActivity();
                    // The fragment may already be detached when the IME event arrives, so nothing
                    // is done without a host.
                    if (activity == null) return false;
                    // The save button is looked up in the host activity, not in v, so it can
                    // belong to the host's own layout.
                    ImageButton btnSave = (ImageButton)activity.findViewById(R.id.InputBSave);
                    btnSave.requestFocus();
                }
                return false;
            }

        });
        // When the amount loses focus while empty it is filled with "0", so the field never stays
        // blank after editing. prepareActivity still rejects that zero.
        editTextAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                log.entry("editTextAmount onFocusChange");
                // The listener is only attached to editTextAmount, so this identity check only
                // guards against reuse on another view.
                if (v == editTextAmount) {
                    if (!hasFocus) {
                        if (editTextAmount.getText().toString().length() == 0) {
                            editTextAmount.setText("0");
                        }
                    }
                }
            }

        });
        EditText editUnit = (EditText) v.findViewById(R.id.SupplementUnit);
        // The unit field gets the same Done behaviour as the amount field.
        editUnit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    Activity activity = getActivity();
                    if (activity == null) return false;
                    ImageButton btnSave = (ImageButton)activity.findViewById(R.id.InputBSave);
                    btnSave.requestFocus();
                }
                return false;
            }

        });
        Button btnType = (Button) v.findViewById(R.id.SupplementBType);
        btnType.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Choosing the supplement type is delegated to the host activity through onType.
                onType();
            }
        });
        return v;
    }
    /**
     * Copies the fields into the record whenever the fragment pauses, so edits survive without a
     * save. Nothing is validated here and no dialog is shown.
     */
    @Override
    public void onPause() {
        super.onPause();
        log.entry("onPause");
        Activity activity = getActivity();
        if (activity == null) return;

        // this.activity is the inherited record. It is a different thing from the local activity
        // variable, which is the host Activity.
        OtherFeed f = (OtherFeed)this.activity;
        EditText editTextAmount = (EditText) activity.findViewById(R.id.SupplementAmount);
        EditText editUnit = (EditText) activity.findViewById(R.id.SupplementUnit);

        float fAmount = 0;
        // A default DecimalFormat uses the device locale's decimal and grouping separators.
        DecimalFormat fmt = new DecimalFormat();

        String text = editTextAmount.getText().toString();
        if (text != null && text.length() > 0) {
            DecimalFormatSymbols symbol = fmt.getDecimalFormatSymbols();
            char separator = symbol.getDecimalSeparator();
            // When the locale uses a comma decimal separator, a typed dot is taken as the decimal
            // point, so "2.5" parses as 2.5 and not as a grouped 25. Likewise with a dot decimal
            // separator "2,5" parses as 2.5, while grouped text such as "1,234" is left as it is.
            if (separator == ',' && text.indexOf('.') >= 0) {
                text = text.replace('.', ',');
            } else if (separator == '.' && text.indexOf(',') >= 0 && text.indexOf('.') < 0 && !text.matches("[1-9]\\d{0,2}(,\\d{3})+")) {
                text = text.replace(',', '.');
            }

            try {
                // DecimalFormat.parse reads the longest numeric prefix, so "2 ml" gives 2. It
                // throws only when the text does not start with a number.
                Number num = fmt.parse(text);
                fAmount = num.floatValue();
            } catch (Exception e) {
                // Fallback: parse again with the decimal and grouping separators swapped. This
                // gives input written in the other convention a second chance.
                if (separator == ',') {
                    symbol.setDecimalSeparator('.');
                    symbol.setGroupingSeparator(',');
                } else {
                    symbol.setDecimalSeparator(',');
                    symbol.setGroupingSeparator('.');
                }
                DecimalFormat fmt2 = new DecimalFormat();
                fmt2.setDecimalFormatSymbols(symbol);
                try {
                    Number num = fmt2.parse(text);
                    fAmount = num.floatValue();
                } catch (Exception e2) {
                    // A second failure is logged with its stack trace, and the amount counts as 0.
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e2.printStackTrace(pw);
                    String stackTrace = sw.toString();
                    String message = e2.getMessage() + "\r\n" + stackTrace;
                    log.error(message);
                    fAmount = 0;
                }
            }
        } else {
            fAmount = 0;
        }
        // Only a positive amount is kept. A zero, negative or unparsable entry clears the amount
        // to null.
        if (fAmount > 0) {
            // The measure takes the configured English/metric flag in its constructor and again
            // through setEnglishMeasure. The typed number is stored as its value unchanged.
            VolumeMeasure vm = new VolumeMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishVolumeMeasure());
            vm.setValue(fAmount);
            vm.setEnglishMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishVolumeMeasure());
            f.setAmount(vm);
        } else {
            f.setAmount(null);
        }
        // The unit text is copied as is, even when it is empty.
        f.setUnit(editUnit.getText().toString());
    }

    /**
     * Asks the host to open the supplement type selection and passes it the current record. The
     * host must implement MainActions, otherwise the cast throws.
     */
    private void onType() {
        log.entry("onType");
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        MainActions actions = (MainActions)activity;
        actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputOtherFeedType, super.activity);
    }

    /**
     * Reports text entry when the base class does, or when either supplement field has focus.
     */
    @Override
    protected boolean isInputtingText() {
        boolean inputText = super.isInputtingText();
        if (inputText) return true;
        Activity activity = getActivity();
        if (activity == null) return false;

        EditText editTextAmount = (EditText) activity.findViewById(R.id.SupplementAmount);
        EditText editUnit = (EditText) activity.findViewById(R.id.SupplementUnit);
        // The non-short-circuit | evaluates both hasFocus calls, which has no side effects here.
        inputText = editTextAmount.hasFocus() | editUnit.hasFocus();
        return inputText;
    }

    /**
     * After the base load, prefills the unit with the last unit used for the chosen supplement
     * type. When there is no dbService or no type, the lookup is skipped and the UI is never
     * locked.
     */
    @Override
    protected void loadExtrDataFromDB() {
        log.entry("loadExtrDataFromDB");
        super.loadExtrDataFromDB();

        Activity activity = getActivity();
        if (activity == null) return;

        final EditText editUnit = (EditText) activity.findViewById(R.id.SupplementUnit);

        final OtherFeed f = (OtherFeed)this.activity;

        if (this.dbService == null || f.getFeedType() == null) return;

        DatabaseCallback callback = new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                // The UI is unlocked before the visibility check, so a hidden fragment does not
                // stay locked.
                lockUI(false);
                if (!visible) return;
                // A resultCode of 0 means success. A null or empty unit leaves the current text in
                // place.
                if (result.resultCode == 0) {
                    // success
                    String unit = (String)result.resultValue;
                    if (unit != null && unit.length() > 0) {
                        editUnit.setText(unit);
                    }
                }
            }
        };

        // The UI stays locked from here until DatabaseDone runs.
        lockUI(true);
        dbService.getLastSupplementUnitAsync(f.getFeedType().getObjectID(), callback, null);
    }


    /**
     * Fills the fields from the record after the base fields, then labels the type button.
     */
    @Override
    protected void showActivityInfo() {
        log.entry("showActivityInfo");
        super.showActivityInfo();

        Activity activity = getActivity();
        if (activity == null) return;

        OtherFeed f = (OtherFeed)this.activity;

        EditText editTextAmount = (EditText) activity.findViewById(R.id.SupplementAmount);
        EditText editUnit = (EditText) activity.findViewById(R.id.SupplementUnit);

        // A missing or non-positive amount shows an empty field instead of "0".
        if (f.getAmount() == null || f.getAmount().getValue() <= 0) {
            editTextAmount.setText("");
        } else {
            // Uses locale formatting with at most two decimals, so 2.456 appears as "2.46" with a
            // dot locale and "2,46" with a comma locale. That is text the parsing routine reads
            // back.
            NumberFormat formatter = NumberFormat.getInstance();
            formatter.setMaximumFractionDigits(2);
            editTextAmount.setText(formatter.format(f.getAmount().getValue()));
        }

        if (f.getUnit() == null) {
            editUnit.setText("");
        } else {
            editUnit.setText(f.getUnit());
        }

        showType();
    }

    /**
     * Labels the type button with the localized name of the record's feed type, or leaves it blank
     * when no type is set.
     */
    private void showType() {
        log.entry("showType");
        Activity activity = getActivity();
        if (activity == null) return;

        OtherFeed f = (OtherFeed)this.activity;

        Button btnType = (Button) activity.findViewById(R.id.SupplementBType);

        if (f.getFeedType() == null) {
            btnType.setText("");
        } else {
            btnType.setText(f.getFeedType().getName(getActivity()));
        }
    }

    /**
     * Validates the input and writes it into the record. It returns true only when the base check
     * passes, a type is chosen and the amount parses to more than 0. Each failure shows an error
     * dialog and returns false.
     */
    @Override
    protected boolean prepareActivity() {
        log.entry("prepareActivity");
        if (super.prepareActivity()) {
            Activity activity = getActivity();
            if (activity == null) return false;

            OtherFeed f = (OtherFeed)this.activity;

            if (f.getFeedType() == null) {
                new AlertDialog.Builder(activity)
                        .setCancelable(true)
                        .setMessage(getString(R.string.please_select_a_supplement))
                        .setTitle(R.string.Error)
                        .setPositiveButton(R.string.OK,
                                new DialogInterface.OnClickListener() {

                                    // The OK handler does nothing, so the button only closes the
                                    // dialog and the user stays on the screen.
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                })
                        .show();
                return false;
            }
            // The amount is parsed by the same separator-swapping routine as onPause.
            EditText editView = (EditText) activity.findViewById(R.id.SupplementAmount);
            float fVal = 0;
            DecimalFormat fmt = new DecimalFormat();

            String text = editView.getText().toString();
            if (text != null && text.length() > 0) {
                DecimalFormatSymbols symbol = fmt.getDecimalFormatSymbols();
                char separator = symbol.getDecimalSeparator();
                if (separator == ',' && text.indexOf('.') >= 0) {
                    text = text.replace('.', ',');
                } else if (separator == '.' && text.indexOf(',') >= 0 && text.indexOf('.') < 0 && !text.matches("[1-9]\\d{0,2}(,\\d{3})+")) {
                    text = text.replace(',', '.');
                }

                try {
                    Number num = fmt.parse(text);
                    fVal = num.floatValue();
                } catch (Exception e) {
                    if (separator == ',') {
                        symbol.setDecimalSeparator('.');
                        symbol.setGroupingSeparator(',');
                    } else {
                        symbol.setDecimalSeparator(',');
                        symbol.setGroupingSeparator('.');
                    }
                    DecimalFormat fmt2 = new DecimalFormat();
                    fmt2.setDecimalFormatSymbols(symbol);
                    try {
                        Number num = fmt2.parse(text);
                        fVal = num.floatValue();
                    } catch (Exception e2) {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        e2.printStackTrace(pw);
                        String stackTrace = sw.toString();
                        String message = e2.getMessage() + "\r\n" + stackTrace;
                        log.error(message);
                        fVal = 0;
                    }
                }
            } else {
                fVal = 0;
            }
            // Unlike onPause, an amount of 0, a negative amount or an unparsable one blocks the
            // save, because failed parses end at 0.
            if (fVal <= 0) {
                new AlertDialog.Builder(activity)
                        .setCancelable(true)
                        .setMessage(getString(R.string.please_input_a_valid_amount))
                        .setTitle(R.string.Error)
                        .setPositiveButton(R.string.OK,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                })
                        .show();
                return false;
            }
            // A valid amount is stored with the configured measure flag, just as in onPause.
            VolumeMeasure vm = new VolumeMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishVolumeMeasure());
            vm.setValue(fVal);
            vm.setEnglishMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishVolumeMeasure());
            f.setAmount(vm);

            // The unit is copied without checks and may be empty.
            EditText editUint = (EditText) activity.findViewById(R.id.SupplementUnit);
            f.setUnit(editUint.getText().toString());

            return true;
        }
        return false;
    }

    /**
     * Hands the record to dbService for an asynchronous save. The result goes to the base class's
     * onSaveDBCallBack.
     */
    @Override
    protected void saveActivityDB() {
        log.entry("saveActivityDB");
        DatabaseCallback callback = new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                onSaveDBCallBack(result);
            }
        };
        dbService.saveOtherFeedAsync((OtherFeed) super.activity, callback,null);
    }

    /**
     * Before a reload, copies the fields into savedActivity rather than the live record, so the
     * input can be restored afterwards.
     */
    @Override
    public void beforeReload() {
        log.entry("beforeReload");
        super.beforeReload();

        Activity activity = getActivity();
        if (activity == null) return;

        // savedActivity is cast to OtherFeed here, so it must hold a supplement record.
        OtherFeed f = (OtherFeed)this.savedActivity;

        EditText editTextAmount = (EditText) activity.findViewById(R.id.SupplementAmount);

        float fAmount = 0;
        DecimalFormat fmt = new DecimalFormat();

        String text = editTextAmount.getText().toString();
        if (text != null && text.length() > 0) {
            DecimalFormatSymbols symbol = fmt.getDecimalFormatSymbols();
            char separator = symbol.getDecimalSeparator();
            if (separator == ',' && text.indexOf('.') >= 0) {
                text = text.replace('.', ',');
            } else if (separator == '.' && text.indexOf(',') >= 0 && text.indexOf('.') < 0 && !text.matches("[1-9]\\d{0,2}(,\\d{3})+")) {
                text = text.replace(',', '.');
            }

            try {
                Number num = fmt.parse(text);
                fAmount = num.floatValue();
            } catch (Exception e) {
                if (separator == ',') {
                    symbol.setDecimalSeparator('.');
                    symbol.setGroupingSeparator(',');
                } else {
                    symbol.setDecimalSeparator(',');
                    symbol.setGroupingSeparator('.');
                }
                DecimalFormat fmt2 = new DecimalFormat();
                fmt2.setDecimalFormatSymbols(symbol);
                try {
                    Number num = fmt2.parse(text);
                    fAmount = num.floatValue();
                } catch (Exception e2) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e2.printStackTrace(pw);
                    String stackTrace = sw.toString();
                    String message = e2.getMessage() + "\r\n" + stackTrace;
                    log.error(message);
                    fAmount = 0;
                }
            }
        } else {
            fAmount = 0;
        }

        // A negative amount is clamped to 0. Here the amount is always set, and never cleared to
        // null as in onPause, so an empty field is saved as a measure with value 0.
        if (fAmount < 0) {
            fAmount = 0;
        }
        VolumeMeasure vm = new VolumeMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishVolumeMeasure());
        vm.setValue(fAmount);
        vm.setEnglishMeasure(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishVolumeMeasure());
        f.setAmount(vm);

        EditText editUnit = (EditText) activity.findViewById(R.id.SupplementUnit);
        // The unit is saved alongside the amount so both come back after the reload.
        f.setUnit(editUnit.getText().toString());
    }

    /**
     * Names the layout that contains the SupplementAmount, SupplementUnit and SupplementBType
     * widgets.
     */
    @Override
    protected int getLayoutID() {
        return R.layout.input_supplement;
    }
}
