/*
 * Exercises the formula screen, which openFormula reaches through the feed menu. The tests cover
 * saving an amount, carrying that amount into the next entry, reading a comma as the decimal mark,
 * and refusing a zero amount. Each test types into the screen's fields, presses save or input_ok,
 * and checks what saved returns for the formula type.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Formula;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InputFormulaActivity4Test extends LoggingScreenTestBase {

    /**
     * Two taps from home, the feed button and then the formula button. It waits until
     * InputFormulaActivity4 is the shown screen before any typing starts.
     */
    private void openFormula() throws Exception {
        click(R.id.main_feed);
        click(R.id.feed_button_formula);
        waitForScreen(InputFormulaActivity4.class);
    }

    @Test
    public void formulaOpenedFromHomeIsSavedInMillilitres() throws Exception {
        openFormula();
        type(R.id.bottle_amount, "120");
        type(R.id.input_note, "after bath");
        saveAndReturnHome();

        ArrayList<com.pelromex.babytracker_android.data_objects.Activity> saved = saved(ActivityType.ActivityTypeFormula);
        assertEquals(1, saved.size());
        Formula formula = (Formula) saved.get(0);
        assertEquals(120f, formula.getAmount().getValue(), 0.01f);
        // No unit setting is changed in this test, so the stored amount must come out metric.
        assertFalse(formula.getAmount().isEnglishMeasure());
        assertEquals("after bath", formula.getNote());

        // The next formula starts at the amount just saved.
        openFormula();
        assertEquals("120", ((EditText) main.findViewById(R.id.bottle_amount)).getText().toString());
    }

    @Test
    public void commaTypedAsDecimalMarkIsReadAsDecimal() throws Exception {
        openFormula();
        // The comma form must be stored as 12.5, neither rejected nor cut to 12.
        type(R.id.bottle_amount, "12,5");
        saveAndReturnHome();

        Formula formula = (Formula) saved(ActivityType.ActivityTypeFormula).get(0);
        assertEquals(12.5f, formula.getAmount().getValue(), 0.01f);
    }

    @Test
    public void zeroAmountIsRefusedWithItsMessage() throws Exception {
        openFormula();
        type(R.id.bottle_amount, "0");
        click(R.id.input_ok);
        // The save is refused, so the test waits for the alert rather than for home.
        waitUntil(() -> alertMessage() != null);

        assertEquals(app.getString(R.string.please_input_a_valid_amount), alertMessage().trim());
        // The formula screen must still fill main_container4, which shows the refusal kept the
        // user on the form.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container4) instanceof InputFormulaActivity4);
        assertTrue(saved(ActivityType.ActivityTypeFormula).isEmpty());
    }
}
