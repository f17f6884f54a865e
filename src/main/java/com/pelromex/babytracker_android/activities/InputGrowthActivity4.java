/*
 * Input screen for the length, weight and head measurements of a Growth record, with a percentile
 * label beside each value and a derived BMI. onCreateView wires every field so that losing focus
 * parses its text into a measure, stores it on the Growth held in activity, and redraws it through
 * a show method; the clear buttons set the value to null the same way. The show methods format
 * stored values in the configured units and ask GrowthCalculator for percentiles against the
 * baby's age in days. prepareActivity copies the fields into the Growth and rejects a record with
 * no positive value, and saveActivityDB then stores it asynchronously. The English or non-English
 * unit choice is read from the shared configuration each time it is needed.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.Growth;
import com.pelromex.babytracker_android.data_objects.LengthMeasure;
import com.pelromex.babytracker_android.data_objects.WeightMeasure;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.GrowthCalculator;
import com.pelromex.babytracker_android.utility.Utility;

import java.text.NumberFormat;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputGrowthActivity4 extends InputBaseActivity4 {

    static final XLogger log = XLoggerFactory.getXLogger(InputGrowthActivity4.class);

    private EditText textLength;
    private TextView textLengthUnit;
    /**
     * Container for the pounds and ounces fields, shown only when English weight units are
     * configured.
     */
    private View weightEnglish;
    /**
     * Container for the single weight field, shown when English weight units are not configured.
     */
    private View weightNoEnglish;
    private EditText textWeight;
    private TextView textWeightUnit;
    private EditText textWeightLBS;
    private TextView textWeightLBSUnit;
    private EditText textWeightOZ;
    private TextView textWeightOZUnit;
    private EditText textHead;
    private TextView textHeadUnit;
    private Button lengthClear;
    private Button weightClear;
    private Button headClear;
    private TextView textBMI;
    /**
     * The four textWho fields show percentile labels: blank, "<3%", ">97%" or a plain percentage.
     */
    private TextView textWhoLength;
    private TextView textWhoWeight;
    private TextView textWhoHead;
    private TextView textWhoBMI;

    /**
     * Created in onCreateView and used by every show method, so those methods rely on onCreateView
     * having run with an attached owner.
     */
    private GrowthCalculator calculator;

    @Override
    protected String screenName() {
        return "Growth Input";
    }

    @Override
    protected int getLayoutID() {
        return R.layout.input_growth4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");
        // If the screen is not attached to an owner, the base view is returned without any
        // listeners or unit labels, and the fields stay null.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        final Activity owner = getActivity();
        if (owner == null) {
            return view;
        }
        calculator = new GrowthCalculator(owner.getApplicationContext());

        // Shared by all four inputs: on the keyboard's Done action it hides the keyboard and
        // clears the field's focus, which fires that field's focus-change handler and commits the
        // value. Focus then moves to the save button. Returning false lets the default editor
        // handling continue.
        TextView.OnEditorActionListener amountEditorListener = new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    v.clearFocus();
                    buttonSave.requestFocus();
                }
                return false;
            }
        };
        textLength = (EditText)view.findViewById(R.id.growth_length);
        textLengthUnit = (TextView)view.findViewById(R.id.growth_length_unit);
        // Tapping the unit label behaves like tapping the field: it focuses the length input and
        // asks for the soft keyboard.
        textLengthUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity owner = getActivity();
                if (owner == null) return;
                textLength.requestFocus();
                InputMethodManager imm = (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textLength, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        textLength.setOnEditorActionListener(amountEditorListener);
        textLength.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean bHasFocus) {
                log.entry("editTextAmount onFocusChange");
                // Only focus loss matters. An empty field gets a single space and takes focus back
                // instead of being committed; any other text is parsed by getNewLength and stored,
                // and showLength reformats it and updates the percentile and BMI.
                if (view == textLength) {
                    if (!bHasFocus) {
                        int len = textLength.getText().toString().length();
                        if (len == 0) {
                            textLength.setText(" ");
                            textLength.requestFocus();
                        } else {
                            ((Growth)activity).setLength(getNewLength());
                            showLength();
                        }
                    }
                }
            }
        });

        weightEnglish = view.findViewById(R.id.growth_weight_english);
        weightNoEnglish = view.findViewById(R.id.growth_weight_no_english);
        textWeight = (EditText)view.findViewById(R.id.growth_weight);
        textWeightUnit = (TextView)view.findViewById(R.id.growth_weight_unit);
        textWeightLBS = (EditText)view.findViewById(R.id.growth_weight_lbs);
        textWeightLBSUnit = (TextView)view.findViewById(R.id.growth_weight_lbs_unit);
        textWeightOZ = (EditText)view.findViewById(R.id.growth_weight_oz);
        textWeightOZUnit = (TextView)view.findViewById(R.id.growth_weight_oz_unit);
        textWeight.setOnEditorActionListener(amountEditorListener);
        // The metric weight field commits through the same empty-or-store rule as length.
        textWeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean bHasFocus) {
                log.entry("editTextAmount onFocusChange");
                if (view == textWeight) {
                    if (!bHasFocus) {
                        int len = textWeight.getText().toString().length();
                        if (len == 0) {
                            textWeight.setText(" ");
                            textWeight.requestFocus();
                        } else {
                            ((Growth)activity).setWeight(getNewWeight());
                            showWeight();
                        }
                    }
                }
            }
        });
        textWeightLBS.setOnEditorActionListener(amountEditorListener);
        // Pounds and ounces both rebuild the whole weight from the two fields, so editing either
        // one updates the combined value.
        textWeightLBS.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean bHasFocus) {
                log.entry("editTextAmount onFocusChange");
                if (view == textWeightLBS) {
                    if (!bHasFocus) {
                        int len = textWeightLBS.getText().toString().length();
                        if (len == 0) {
                            textWeightLBS.setText(" ");
                            textWeightLBS.requestFocus();
                        } else {
                            ((Growth)activity).setWeight(getNewWeight());
                            showWeight();
                        }
                    }
                }
            }
        });
        textWeightOZ.setOnEditorActionListener(amountEditorListener);
        textWeightOZ.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean bHasFocus) {
                log.entry("editTextAmount onFocusChange");
                if (view == textWeightOZ) {
                    if (!bHasFocus) {
                        int len = textWeightOZ.getText().toString().length();
                        if (len == 0) {
                            textWeightOZ.setText(" ");
                            textWeightOZ.requestFocus();
                        } else {
                            ((Growth)activity).setWeight(getNewWeight());
                            showWeight();
                        }
                    }
                }
            }
        });
        textHead = (EditText)view.findViewById(R.id.growth_head);
        textHeadUnit = (TextView)view.findViewById(R.id.growth_head_unit);
        textHeadUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity owner = getActivity();
                if (owner == null) return;
                textHead.requestFocus();
                InputMethodManager imm = (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textHead, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        textHead.setOnEditorActionListener(amountEditorListener);
        // Commits the head value with the same empty-or-store rule; showHead does not touch BMI.
        textHead.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean bHasFocus) {
                log.entry("editTextAmount onFocusChange");
                if (view == textHead) {
                    if (!bHasFocus) {
                        int len = textHead.getText().toString().length();
                        if (len == 0) {
                            textHead.setText(" ");
                            textHead.requestFocus();
                        } else {
                            ((Growth)activity).setHead(getNewHead());
                            showHead();
                        }
                    }
                }
            }
        });
        lengthClear = (Button)view.findViewById(R.id.growth_length_clear);
        // Each clear button nulls only its own measure and redraws it, which blanks the field and
        // percentile and hides the button.
        lengthClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Growth)activity).setLength(null);
                showLength();
            }
        });
        weightClear = (Button)view.findViewById(R.id.growth_weight_clear);
        weightClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Growth)activity).setWeight(null);
                showWeight();
            }
        });
        headClear = (Button)view.findViewById(R.id.growth_head_clear);
        headClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Growth)activity).setHead(null);
                showHead();
            }
        });
        boolean usesEnglishMeasure = SingletoneHolder.getInstance(owner.getApplicationContext()).getConfiguration().isUsesEnglishLengthMeasure();
        // Length and head share the length-unit setting, so both labels always show the same unit.
        if (usesEnglishMeasure) {
            textLengthUnit.setText(getContext().getString(R.string.inches));
            textHeadUnit.setText(getContext().getString(R.string.inches));
        } else {
            // Non-English length units use this string resource for both labels.
            textLengthUnit.setText(R.string.cm_820eb5b696ea2a657c0db1e258dc7d81);
            textHeadUnit.setText(R.string.cm_820eb5b696ea2a657c0db1e258dc7d81);
        }
        boolean usesEnglishWeightMeasure = SingletoneHolder.getInstance(owner.getApplicationContext()).getConfiguration().isUsesEnglishWeightMeasure();
        // INVISIBLE rather than GONE keeps the hidden group's space in the layout. Only the
        // visible group's unit labels get tap-to-focus listeners.
        if (usesEnglishWeightMeasure) {
            weightEnglish.setVisibility(View.VISIBLE);
            weightNoEnglish.setVisibility(View.INVISIBLE);
            textWeightLBSUnit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity owner = getActivity();
                    if (owner == null) return;
                    textWeightLBS.requestFocus();
                    InputMethodManager imm = (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(textWeightLBS, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            textWeightOZUnit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity owner = getActivity();
                    if (owner == null) return;
                    textWeightOZ.requestFocus();
                    InputMethodManager imm = (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(textWeightOZ, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        } else {
            weightEnglish.setVisibility(View.INVISIBLE);
            weightNoEnglish.setVisibility(View.VISIBLE);
            textWeightUnit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity owner = getActivity();
                    if (owner == null) return;
                    textWeight.requestFocus();
                    InputMethodManager imm = (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(textWeight, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
        textWhoLength = (TextView)view.findViewById(R.id.growth_length_percent);
        textWhoWeight = (TextView)view.findViewById(R.id.growth_weight_percent);
        textWhoHead = (TextView)view.findViewById(R.id.growth_head_percent);
        textBMI = (TextView)view.findViewById(R.id.growth_bmi);
        textWhoBMI  = (TextView)view.findViewById(R.id.growth_bmi_percent);
        return view;
    }

    @Override
    protected void showActivityInfo() {
        log.entry("showActivityInfo");
        // The base class draws its own part first; then each measure is redrawn. showLength and
        // showWeight each also redraw BMI.
        super.showActivityInfo();
        showLength();
        showWeight();
        showHead();
    }

    @Override
    protected boolean prepareActivity(boolean bShowError) {
        // When errors are to be shown, a failed base check stops here before any field is read.
        // When errors are not shown, the fields are still copied into the Growth and only the
        // return value reports the failure.
        boolean bBase = super.prepareActivity(bShowError);
        boolean bRet = bBase;
        if (bShowError && !bBase) return false;
        FragmentActivity owner = getActivity();
        if (owner == null) return false;
        LengthMeasure length = getNewLength();
        WeightMeasure weight = getNewWeight();
        LengthMeasure head = getNewHead();
        // Needs at least one positive measure. For example, length 0, weight empty and head empty
        // gives the "please input" alert when bShowError is true, and otherwise just a false
        // result.
        if ((length == null || length.getValue() == 0f) &&
                (weight == null || weight.getValue() == 0f) &&
                (head == null || head.getValue() == 0f)) {
            if (bShowError) {
                Utility.showErrorAlert(owner, R.string.please_input_at_least_one_growth_data);
                return false;
            }
            bRet = false;
        }
        // A measure is stored only if it is present and non-zero, otherwise null, so an empty
        // field removes any earlier value from the record.
        Growth growth = (Growth)activity;
        if (length != null && length.getValue() != 0f) {
            growth.setLength(length);
        } else {
            growth.setLength(null);
        }
        if (weight != null && weight.getValue() != 0f) {
            growth.setWeight(weight);
        } else {
            growth.setWeight(null);
        }
        if (head != null && head.getValue() != 0f) {
            growth.setHead(head);
        } else {
            growth.setHead(null);
        }
        return bRet;
    }

    @Override
    protected void saveActivityDB() {
        log.entry("saveActivityDB");
        // The save runs asynchronously; the result comes back through DatabaseCallback and is
        // passed to the base onSaveDBCallBack.
        dbService.saveGrowthAsync((Growth)activity, new DatabaseCallback(){
            @Override
            public void DatabaseDone(DatabaseResult result) {
                onSaveDBCallBack(result);
            }
        }, null);
    }

    /**
     * Fills the length field from the stored Growth rather than from the text, so typed input is
     * normalised to the configured format. The percentile uses the age from dayAge and the baby's
     * gender flag; BMI is redrawn because it depends on length.
     */
    private void showLength() {
        log.entry("showLength");
        Activity owner = getActivity();
        if (owner == null) return;
        Growth growth = (Growth)activity;
        // The field holds a single space when empty, which matches what the focus handler writes
        // for an empty field.
        if (growth.getLength() != null && !(growth.getLength().getValue() <= 0f)) {
            textLength.setText(growth.getLength().getValueStringOnSettingNoUnit(owner.getApplicationContext()));
            lengthClear.setVisibility(View.VISIBLE);

            int percent = calculator.getLengthMeasurePercentile(growth.getLength(), dayAge(), growth.getBaby().isGender());
            // Percentile mapping, the same in every show method: a negative result blanks the
            // label, 0 shows "<3%", 100 shows ">97%", and anything else prints as a number, e.g.
            // 45 becomes "45%".
            if (percent < 0) {
                textWhoLength.setText("");
            } else if (percent == 0) {
                textWhoLength.setText("<3%");
            } else if (percent == 100) {
                textWhoLength.setText(">97%");
            } else {
                textWhoLength.setText(String.format("%d%%", percent));
            }

        } else {
            textLength.setText(" ");
            textWhoLength.setText("");
            lengthClear.setVisibility(View.GONE);
        }
        showBMI();
    }

    /**
     * Redraws weight in the currently configured unit. In English mode the stored weight is split
     * into pound and ounce strings for the two fields; otherwise one formatted value is shown.
     */
    private void showWeight() {
        log.entry("showWeight");
        Activity owner = getActivity();
        if (owner == null) return;
        Growth growth = (Growth)activity;
        boolean usesEnglishWeightMeasure = SingletoneHolder.getInstance(owner.getApplicationContext()).getConfiguration().isUsesEnglishWeightMeasure();
        if (usesEnglishWeightMeasure) {
            if (growth.getWeight() != null && !(growth.getWeight().getValue() <= 0f)) {
                textWeightLBS.setText(growth.getWeight().getLBSStringNoUnit());
                textWeightOZ.setText(growth.getWeight().getOZStringNoUnit());
                weightClear.setVisibility(View.VISIBLE);
            } else {
                textWeightLBS.setText(" ");
                textWeightOZ.setText(" ");
                textWhoWeight.setText("");
                weightClear.setVisibility(View.GONE);
            }
        } else {
            if (growth.getWeight() != null && !(growth.getWeight().getValue() <= 0f)) {
                textWeight.setText(growth.getWeight().getValueStringOnSettingNoUnit(owner.getApplicationContext()));
                weightClear.setVisibility(View.VISIBLE);
            } else {
                textWeight.setText(" ");
                textWhoWeight.setText("");
                weightClear.setVisibility(View.GONE);
            }
        }
        // The percentile is computed once after either branch, and only for a positive weight; the
        // empty cases have already blanked the label above.
        if (growth.getWeight() != null && growth.getWeight().getValue() > 0f) {
            int percent = calculator.getWeightMeasurePercentile(growth.getWeight(), dayAge(), growth.getBaby().isGender());
            if (percent < 0) {
                textWhoWeight.setText("");
            } else if (percent == 0) {
                textWhoWeight.setText("<3%");
            } else if (percent == 100) {
                textWhoWeight.setText(">97%");
            } else {
                textWhoWeight.setText(String.format("%d%%", percent));
            }
        }
        showBMI();
    }

    private void showHead() {
        log.entry("showHead");
        Activity owner = getActivity();
        if (owner == null) return;
        Growth growth = (Growth)activity;
        if (growth.getHead() != null && !(growth.getHead().getValue() <= 0f)) {
            textHead.setText(growth.getHead().getValueStringOnSettingNoUnit(owner.getApplicationContext()));
            headClear.setVisibility(View.VISIBLE);
            int percent = calculator.getHeadMeasurePercentile(growth.getHead(), dayAge(), growth.getBaby().isGender());
            if (percent < 0) {
                textWhoHead.setText("");
            } else if (percent == 0) {
                textWhoHead.setText("<3%");
            } else if (percent == 100) {
                textWhoHead.setText(">97%");
            } else {
                textWhoHead.setText(String.format("%d%%", percent));
            }

        } else {
            textHead.setText(" ");
            textWhoHead.setText("");
            headClear.setVisibility(View.GONE);
        }
    }

    /**
     * BMI comes from the Growth itself. A value of zero or less, which covers a missing length or
     * weight as far as this code is concerned, blanks both the BMI and its percentile.
     */
    private void showBMI() {
        Activity owner = getActivity();
        if (owner == null) return;
        Growth growth = (Growth)activity;
        float bmi = growth.getBMI();
        if (bmi > 0f) {
            // The default-locale format with at most two fraction digits turns, for example,
            // 15.678 into "15.68" where the locale uses a dot.
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(2);
            textBMI.setText(nf.format(bmi));
            int percent = calculator.getBMIPercentile(bmi, dayAge(), growth.getBaby().isGender());
            if (percent < 0) {
                textWhoBMI.setText("");
            } else if (percent == 0) {
                textWhoBMI.setText("<3%");
            } else if (percent == 100) {
                textWhoBMI.setText(">97%");
            } else {
                textWhoBMI.setText(String.format("%d%%", percent));
            }
        } else {
            textBMI.setText("");
            textWhoBMI.setText("");
        }
    }

    /**
     * Parses the trimmed length text. A non-positive result gives null, so the caller can treat
     * empty and zero alike. The measure is tagged with the current length-unit setting, and the
     * typed number is stored as a value in that unit, e.g. "52.5" gives 52.5.
     */
    private LengthMeasure getNewLength() {
        log.entry("getNewLength");
        Activity owner = getActivity();
        if (owner == null) return null;
        float value = Utility.getFloatFromText(textLength.getText().toString().trim());
        if (value <= 0f) return null;
        LengthMeasure ret = new LengthMeasure(SingletoneHolder.getInstance(owner.getApplicationContext()).getConfiguration().isUsesEnglishLengthMeasure());
        ret.setEnglishMeasure(SingletoneHolder.getInstance(owner.getApplicationContext()).getConfiguration().isUsesEnglishLengthMeasure());
        ret.setValue(value);
        return ret;
    }

    /**
     * Builds a weight in the configured unit. English mode combines the two fields into pounds, so
     * 7 lb and 8 oz give 7 + 8 / 16 = 7.5. The negated test also rejects a NaN sum. Metric mode
     * reads the single field.
     */
    private WeightMeasure getNewWeight() {
        log.entry("getNewWeight");
        Activity owner = getActivity();
        if (owner == null) return null;
        boolean usesEnglishWeightMeasure = SingletoneHolder.getInstance(owner.getApplicationContext()).getConfiguration().isUsesEnglishWeightMeasure();
        if (usesEnglishWeightMeasure) {
            // pounds plus ounces converted to pounds
            float value = Utility.getFloatFromText(textWeightLBS.getText().toString().trim()) + Utility.getFloatFromText(textWeightOZ.getText().toString().trim()) / 16f;
            if (!(value > 0f)) return null;
            WeightMeasure ret = new WeightMeasure(true);
            ret.setEnglishMeasure(true);
            ret.setValue(value);
            return ret;
        } else {
            float value = Utility.getFloatFromText(textWeight.getText().toString().trim());
            if (value <= 0f) return null;
            WeightMeasure ret = new WeightMeasure(false);
            ret.setEnglishMeasure(false);
            ret.setValue(value);
            return ret;
        }
    }

    /**
     * Parses the head circumference the same way as length, using the same length-unit setting.
     */
    private LengthMeasure getNewHead() {
        log.entry("getNewLength");
        Activity owner = getActivity();
        if (owner == null) return null;
        float value = Utility.getFloatFromText(textHead.getText().toString().trim());
        if (value <= 0f) return null;
        LengthMeasure ret = new LengthMeasure(SingletoneHolder.getInstance(owner.getApplicationContext()).getConfiguration().isUsesEnglishLengthMeasure());
        ret.setEnglishMeasure(SingletoneHolder.getInstance(owner.getApplicationContext()).getConfiguration().isUsesEnglishLengthMeasure());
        ret.setValue(value);
        return ret;
    }

    /**
     * The age in days between the baby's growth birth date and the measurement time is the age
     * input for every percentile lookup. It returns 0 when the screen has no owner.
     */
    private int dayAge() {
        log.entry("dayAge");
        Activity owner = getActivity();
        if (owner == null) return 0;
        Growth growth = (Growth)activity;
        Date birthDate = growth.getBaby().getGrowthBirthDay(owner.getApplicationContext());
        Date measureDate = growth.getTime();
        int days = BTDateTime.daysBetween(birthDate, measureDate);
        return days;
    }

    @Override
    public void beforeReload() {
        super.beforeReload();
        Growth growth = (Growth)savedActivity;
        if (growth == null) return;
        LengthMeasure length = getNewLength();
        WeightMeasure weight = getNewWeight();
        LengthMeasure head = getNewHead();
        if (length != null && length.getValue() != 0f) {
            growth.setLength(length);
        } else {
            growth.setLength(null);
        }
        if (weight != null && weight.getValue() != 0f) {
            growth.setWeight(weight);
        } else {
            growth.setWeight(null);
        }
        if (head != null && head.getValue() != 0f) {
            growth.setHead(head);
        } else {
            growth.setHead(null);
        }
    }
}
