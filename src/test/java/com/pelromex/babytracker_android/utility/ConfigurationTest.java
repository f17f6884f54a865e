/*
 * Checks Configuration's defaults and stored keys as the app builds it. Each test clears the
 * SingletoneHolder's cached sInstance by reflection, so the application yields a Configuration
 * made from the current default locale and the default preferences the test has just written or
 * cleared. The JVM-wide locale is put back after every test.
 */
package com.pelromex.babytracker_android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.SingletoneHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Rules of the merged settings class that the screens rest on: defaults, the stored key names and
 * the application object handing out the holder's one Configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    private Application app;
    private SharedPreferences prefs;
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The tests read and write this store directly, so they rely on Configuration keeping its
        // settings in these default preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** The holder of an earlier test keeps its own cached Configuration. */
    private Configuration freshConfiguration() throws Exception {
        Field f = SingletoneHolder.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        // A null target makes Field.set write the static field itself rather than a field of some
        // object.
        f.set(null, null);
        return BabyTrackerApplication.getInstance().getConfiguration();
    }

    @Test
    public void theApplicationHandsOutTheHoldersConfiguration() throws Exception {
        Configuration c = freshConfiguration();
        assertSame(c, SingletoneHolder.getInstance(app).getConfiguration());
    }

    @Test
    public void unitsDefaultToTheDeviceCountryAndAreStored() throws Exception {
        Locale.setDefault(Locale.US);
        Configuration us = freshConfiguration();
        assertTrue(us.isUsesEnglishVolumeMeasure());
        // The default is 2.0 under a US locale and 100.0 under Germany below, so the default
        // formula amount follows the same locale choice as the unit.
        assertEquals(2.0f, us.getLastFormulaAmount(), 0f);
        assertTrue(prefs.getBoolean("EasyLogEnglishVolumeMeasure", false));

        // commit writes synchronously, so the stored US unit is gone before the German
        // Configuration reads.
        prefs.edit().clear().commit();
        Locale.setDefault(Locale.GERMANY);
        Configuration de = freshConfiguration();
        assertFalse(de.isUsesEnglishVolumeMeasure());
        assertEquals(100.0f, de.getLastFormulaAmount(), 0f);
        // Once stored, the unit no longer follows the locale.
        Locale.setDefault(Locale.US);
        assertFalse(freshConfiguration().isUsesEnglishVolumeMeasure());
    }

    @Test
    public void settingsAreReadUnderTheKeysTheyAreStoredUnder() throws Exception {
        // Each key must match Configuration's own string exactly. Otherwise its getter falls back
        // to a default and the checks below fail.
        prefs.edit()
                .putInt("BabyTrackerNapStartMin", 600)
                .putBoolean("BabyTrackerHideFomular", true)
                .putBoolean("BabyTrackerDisableScreenLockonTimer", false)
                .putBoolean("BabyTrackerShowIconBadge", true)
                .commit();
        Configuration c = freshConfiguration();
        assertEquals(600, c.getNapStartMinute());
        // No end minute is stored, so 1170 is what Configuration gives alongside a stored start of
        // 600.
        assertEquals(1170, c.getNapEndMinute());
        assertTrue(c.isHideFormula());
        // A stored false reads back as false, so isKeepScreenOn returns this key as stored, not
        // its opposite.
        assertFalse(c.isKeepScreenOn());
        assertTrue(c.isUseIconBadge());

        c.setLastNursingMins(90);
        // A value of 90 is stored as 60, so the setter does not keep every value as given.
        assertEquals(60, prefs.getInt("EasyLogLastNursingMins", 0));
    }

    @Test
    public void aFreshInstallRecordsOnlyItsOwnVersion() throws Exception {
        Configuration c = freshConfiguration();
        // Written by the UpdateVersionHistoryTask each Configuration starts, off the main thread.
        for (int i = 0; i < 500 && !prefs.contains("EasyLogVersionHistory"); i++) {
            Thread.sleep(10);
        }
        assertTrue(prefs.contains("EasyLogVersionHistory"));
        assertFalse(c.hasOlderVersionInHistory());

        prefs.edit().putString("EasyLogVersionHistory", "[12," + app.getPackageManager()
                .getPackageInfo(app.getPackageName(), 0).versionCode + "]").commit();
        // The same Configuration now answers true, so it reads the history when asked rather than
        // keeping what it saw at start.
        assertTrue(c.hasOlderVersionInHistory());
    }
}
