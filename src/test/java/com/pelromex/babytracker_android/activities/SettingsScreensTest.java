/*
 * Drives each settings page family from the home page's settings button, makes the change a user
 * would, and reads it back through the shared Configuration and through what the screens then
 * show. Every test starts on the preferences page, which openPreferences reaches by tapping two
 * list rows and waiting for each page to be on top and resumed. From there each test taps a row's
 * button to open its page, changes a control, and checks the stored value. Some tests also check
 * the row text or the home page that shows the value.
 */
package com.pelromex.babytracker_android.activities;

import static com.pelromex.babytracker_android.activities.SettingsTestSupport.row;
import static com.pelromex.babytracker_android.activities.SettingsTestSupport.tap;
import static com.pelromex.babytracker_android.activities.SettingsTestSupport.top;
import static com.pelromex.babytracker_android.activities.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.VolumeMeasure;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * Each settings screen family opened from the home page's settings button through Preferences,
 * changed as the user would, then read back through Configuration and what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * The activity that hosts every page as a fragment in its container; top(main) is read from it
     * after each tap.
     */
    private MainActivity4 main;
    /**
     * The same Configuration the app reads, taken from the holder after startMain has rebuilt it,
     * so values written by the pages are visible here.
     */
    private Configuration config;

    /**
     * Leaves every test on SettingsPreferences4, so top(main) in a test body starts as that page.
     * Each tap waits for the next page before the following row is searched.
     */
    @Before
    public void openPreferences() throws Exception {
        main = SettingsTestSupport.startMain();
        config = SingletoneHolder.getInstance(main).getConfiguration();
        SettingsActivity4 settings = tap(main, top(main).getView().findViewById(R.id.main_setting), SettingsActivity4.class);
        tap(main, button(row(settings, R.id.settings_list, text(R.string.settings_item_preferences))), SettingsPreferences4.class);
    }

    /**
     * Rows are found by their shown text, so labels are resolved through the activity's resources
     * to match what the list displays.
     */
    private String text(int id) {
        return main.getString(id);
    }

    /**
     * The tap goes to the cell's button, not the row view, because the button holds the click
     * handler that opens the page.
     */
    private static View button(View row) {
        return row.findViewById(R.id.settings_cell_item_button);
    }

    /**
     * The switch inside a switch cell; clicking it is what writes the setting.
     */
    private static SwitchCompat switchOf(View row) {
        return row.findViewById(R.id.settings_cell_item_switch_switch);
    }

    @Test
    public void unitsChosenOnTheUnitsScreenAreThoseTheLoggingScreensShow() throws Exception {
        // Starts from the metric setting so the click on bottle_1 must flip it; if the value were
        // already true the assertion would pass without the click doing anything.
        config.setUsesEnglishVolumeMeasure(false);
        SettingsUnits4 units = tap(main, button(row(top(main), R.id.settings_list, text(R.string.settings_item_units))), SettingsUnits4.class);
        ((RadioButton) units.getView().findViewById(R.id.settings_units_bottle_1)).performClick();
        assertTrue(config.isUsesEnglishVolumeMeasure());
        // The logging screens take their unit label from unitForProgress, so after the change it
        // must be the oz string resource.
        assertEquals(main.getString(R.string.oz_2dcb56dcf9ccfce02857f07a3c326745), VolumeMeasure.unitForProgress(main, null));
    }

    @Test
    public void colourSchemeAndColourBlindPickTheThemeTheAppUses() throws Exception {
        SettingsColor4 colors = tap(main, button(row(top(main), R.id.settings_list, text(R.string.settings_item_fonts_colors))), SettingsColor4.class);
        ((RadioButton) colors.getView().findViewById(R.id.settings_color_scheme_radio_3)).performClick();
        // The third radio button maps to the zero-based schema index 2.
        assertEquals(2, config.getColorSchema());
        assertEquals(R.style.AppThemeNormal3, config.getThemeID(main));
        // The colour page stays on top, so its color-blind switch row is found on the same page,
        // and the theme moves from AppThemeNormal3 to AppThemeNormalBlind3.
        switchOf(row(top(main), R.id.settings_list, text(R.string.settings_color_blind))).performClick();
        assertTrue(config.isColorblind());
        assertEquals(R.style.AppThemeNormalBlind3, config.getThemeID(main));
    }

    @Test
    public void nightModeSwitchAndScheduleAreSavedAndShown() throws Exception {
        // Both night settings are cleared first so that each switch click has to turn its setting
        // on.
        config.setNightMode(false);
        config.setScheduleNightMode(false);
        SettingsNightMode4 night = tap(main, button(row(top(main), R.id.settings_list, text(R.string.night_mode))), SettingsNightMode4.class);
        switchOf(row(night, R.id.settings_list, text(R.string.night_mode))).performClick();
        assertTrue(config.isNightMode());
        switchOf(row(night, R.id.settings_list, text(R.string.settings_night_scheduled))).performClick();
        assertTrue(config.isScheduleNightMode());
        // As the time picker answers for the night start row.
        Date time = BTDateTime.timeOfTheDay(new Date(), 22 * 60 + 15);
        // Calls the page's picker callback directly, with the tag that marks the start row; 22 *
        // 60 + 15 = 1335 minutes after midnight is what the configuration keeps.
        night.setNewDate(time, SettingsNightMode4.NightStartTag);
        assertEquals(22 * 60 + 15, config.getNightStart());
        // The row text is refreshed on a later main-looper pass, so the test waits for the
        // formatted time to appear anywhere in the page.
        waitUntil("start row", () -> SettingsTestSupport.withText(night.getView(), BTDateTime.shortStringForTimeOnly(main, time)) != null);
    }

    @Test
    public void aButtonSwitchedOffIsHiddenOnTheHomePage() throws Exception {
        // Not hidden means the diaper button is shown, which the page shows as a checked switch.
        config.setHideDiaper(false);
        SettingsHideButton4 hide = tap(main, button(row(top(main), R.id.settings_list, text(R.string.settings_item_hide_show_buttons))), SettingsHideButton4.class);
        // The childID argument limits the match to rows that hold a switch, so only the switch row
        // with this label is taken.
        SwitchCompat diaper = switchOf(row(hide, R.id.settings_list, text(R.string.diaper_change), R.id.settings_cell_item_switch_switch));
        assertTrue(diaper.isChecked());
        diaper.performClick();
        assertTrue(config.isHideDiaper());
        // OK on the three pages leads back to the home page.
        tap(main, hide.getView().findViewById(R.id.input_ok), SettingsPreferences4.class);
        tap(main, top(main).getView().findViewById(R.id.input_ok), SettingsActivity4.class);
        HomeActivity4 home = tap(main, top(main).getView().findViewById(R.id.input_ok), HomeActivity4.class);
        // The home page applies the hidden setting when it is shown again, so the wait covers its
        // layout pass.
        waitUntil("diaper hidden", () -> home.getView().findViewById(R.id.main_diaper).getVisibility() == View.GONE);
    }

    @Test
    public void napTimeSetOnItsScreenShowsOnThePreferencesRow() throws Exception {
        SettingsNapTime4 nap = tap(main, button(row(top(main), R.id.settings_list, text(R.string.nap_daytime_sleep))), SettingsNapTime4.class);
        // 9 * 60 + 30 = 570 and 17 * 60 + 45 = 1065 minutes after midnight.
        Date from = BTDateTime.timeOfTheDay(new Date(), 9 * 60 + 30);
        Date to = BTDateTime.timeOfTheDay(new Date(), 17 * 60 + 45);
        // The nap page takes its from and to times through the NightStartTag and NightEndTag tags
        // in setNewDate.
        nap.setNewDate(from, SettingsNapTime4.NightStartTag);
        nap.setNewDate(to, SettingsNapTime4.NightEndTag);
        assertEquals(9 * 60 + 30, config.getNapStartMinute());
        assertEquals(17 * 60 + 45, config.getNapEndMinute());
        assertEquals(BTDateTime.shortStringForTimeOnly(main, from),
                ((TextView) nap.getView().findViewById(R.id.settings_nap_time_from_time)).getText().toString());
        SettingsPreferences4 prefs = tap(main, nap.getView().findViewById(R.id.input_ok), SettingsPreferences4.class);
        TextView detail = row(prefs, R.id.settings_list, text(R.string.nap_daytime_sleep)).findViewById(R.id.settings_cell_item_detail_text);
        // The preferences row joins the two short times with " - ", read back after returning
        // through OK.
        assertEquals(BTDateTime.shortStringForTimeOnly(main, from) + " - " + BTDateTime.shortStringForTimeOnly(main, to), detail.getText().toString());
    }
}
