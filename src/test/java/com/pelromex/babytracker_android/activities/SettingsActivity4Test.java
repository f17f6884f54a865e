/*
 * Tests three settings rows, each reached from home's settings button through the tap and row
 * helpers. The CSV export test saves three diapers, then reads the shared zip from the app's
 * external files and checks the baby's diaper CSV inside it. The legend test gathers the icon-font
 * glyphs on the home page and requires the legend to name every one, with one drawable row for
 * each r_ drawable. The clone test shares a data clone, wipes the app's settings and database, and
 * opens the clone through a view intent and then a send intent, expecting the baby to come back
 * each time.
 */
package com.pelromex.babytracker_android.activities;

import static com.pelromex.babytracker_android.activities.StartTestSupport.call;
import static com.pelromex.babytracker_android.activities.SettingsTestSupport.row;
import static com.pelromex.babytracker_android.activities.SettingsTestSupport.tap;
import static com.pelromex.babytracker_android.activities.SettingsTestSupport.top;
import static com.pelromex.babytracker_android.activities.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.IconButton;
import com.pelromex.babytracker_android.component.IconTextView;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.Diaper;
import com.pelromex.babytracker_android.data_objects.DiaperStatus;
import com.pelromex.babytracker_android.database.BTDatabaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The settings list: the CSV export row (the database entries written to the file the code
 * names and handed to the share intent), the data clone, which another app opens in the app,
 * and the icon legend row (the icons the screens show, each beside its name).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivity4Test {

    @Test
    public void exportCsvSharesTheLoggedEntries() throws Exception {
        MainActivity4 main = SettingsTestSupport.startMain();
        for (int i = 0; i < 3; i++) {
            Diaper diaper = new Diaper(SettingsTestSupport.baby);
            // The diapers are 1, 2 and 3 hours before now ((i + 1) * 3,600,000 ms), each with its
            // own note to find in the CSV.
            diaper.setTime(new Date(System.currentTimeMillis() - (i + 1) * 3600_000L));
            diaper.setStatus(DiaperStatus.DiaperStatusPoopy);
            diaper.setNote("note " + i);
            assertEquals(0, call(cb -> SettingsTestSupport.db.saveDiaperAsync(diaper, cb, null)).resultCode);
        }
        SettingsActivity4 settings = tap(main, top(main).getView().findViewById(R.id.main_setting), SettingsActivity4.class);
        row(settings, R.id.settings_list, main.getString(R.string.settings_item_export_csv))
                .findViewById(R.id.settings_cell_item_button).performClick();

        final Intent[] share = new Intent[1];
        // Waits until the activity has started an intent; each started intent is handed out once,
        // so it is kept in the one-slot array.
        waitUntil("share intent", () -> (share[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, share[0].getAction());
        Uri uri = share[0].getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(uri);
        // The stream is a content URI under the app's own provider authority.
        assertEquals("com.pelromex.babytracker_android.provider", uri.getAuthority());

        // The shared file is the public copy (URLUtility.copyToPublicFolder) of the export.
        File shared = new File(new File(main.getExternalFilesDir(null), "babytracker"), "BabyTrackerCSV.zip");
        // The zip is read straight from disk, and the URI is only checked to name the same file.
        assertTrue(uri.getPath().endsWith("/BabyTrackerCSV.zip"));
        String csv = null;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(shared))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Only the diaper file of the baby Ann is read; the zip's other entries are passed
                // over.
                if (e.getName().equals("Ann_diaper.csv")) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    zip.transferTo(out);
                    csv = out.toString(StandardCharsets.UTF_8.name());
                }
            }
        }
        assertNotNull("no diaper CSV in the export", csv);
        // trim drops the final line break before splitting; four lines for three diapers means one
        // line beyond the entries, and each entry's note must appear.
        String[] lines = csv.trim().split("\n");
        assertEquals(4, lines.length);
        for (int i = 0; i < 3; i++) {
            assertTrue(csv, csv.contains("note " + i));
        }
    }

    @Test
    public void iconLegendNamesTheHomeGlyphsAndTheReviewIcons() throws Exception {
        MainActivity4 main = SettingsTestSupport.startMain();
        Set<String> homeGlyphs = new HashSet<>();
        // Collected first, while the home page is the top screen.
        glyphs(top(main).getView(), homeGlyphs);
        SettingsActivity4 settings = tap(main, top(main).getView().findViewById(R.id.main_setting), SettingsActivity4.class);
        SettingsIconLegend4 legend = tap(main, row(settings, R.id.settings_list, main.getString(R.string.settings_item_icon_legend))
                .findViewById(R.id.settings_cell_item_button), SettingsIconLegend4.class);

        ViewGroup list = legend.getView().findViewById(R.id.settings_icon_legend_list);
        Set<String> legendGlyphs = new HashSet<>();
        int icons = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row is a glyph of the icon font beside its name, or a name with its r_ icon.
            View row = list.getChildAt(i);
            // A grouped row holds its name as the second child, and a plain TextView row is the
            // name itself.
            TextView name = row instanceof ViewGroup ? (TextView) ((ViewGroup) row).getChildAt(1) : (TextView) row;
            assertTrue(name.length() > 0);
            if (row instanceof ViewGroup) {
                glyphs(row, legendGlyphs);
            } else {
                // A plain row's icon is its start compound drawable, so one must be set.
                assertNotNull(name.getCompoundDrawablesRelative()[0]);
                icons++;
            }
        }
        assertTrue(legendGlyphs + " lacks some of " + homeGlyphs, legendGlyphs.containsAll(homeGlyphs));
        // Counts the R.drawable fields whose names start with r_ through reflection; the number of
        // plain rows must equal it.
        assertEquals(Arrays.stream(R.drawable.class.getFields()).filter(f -> f.getName().startsWith("r_")).count(), icons);
    }

    private static void glyphs(View view, Set<String> out) {
        // Only IconTextView and IconButton text counts as a glyph, and the walk recurses into
        // every ViewGroup, so nested icons are found too.
        if (view instanceof IconTextView || view instanceof IconButton) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) glyphs(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void dataCloneSharedFromSettingsOpensInAFreshAppThroughViewAndSend() throws Exception {
        MainActivity4 main = SettingsTestSupport.startMain();
        SettingsActivity4 settings = tap(main, top(main).getView().findViewById(R.id.main_setting), SettingsActivity4.class);
        row(settings, R.id.settings_list, main.getString(R.string.settings_item_data_clone))
                .findViewById(R.id.settings_cell_item_button).performClick();
        final Intent[] share = new Intent[1];
        waitUntil("share intent", () -> (share[0] = shadowOf(main).getNextStartedActivity()) != null);
        Uri uri = share[0].getParcelableExtra(Intent.EXTRA_STREAM);
        // The type the provider reports for the URI is used for both intents.
        String type = main.getContentResolver().getType(uri);

        // Opened from a file or mail app, and shared to the app.
        for (Intent open : new Intent[]{new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type),
                new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri)}) {
            // A fresh app: no settings and no database.
            SingletoneHolder.getInstance(main).getDatabaseImple().getHelper().close();
            PreferenceManager.getDefaultSharedPreferences(main).edit().clear().commit();
            main.deleteDatabase("babytracker.db");
            // A new service is started only after the old helper is closed and the file is
            // deleted, so only the clone can fill the new database.
            BTDatabaseService db = StartTestSupport.start();
            ResolveInfo resolved = main.getPackageManager().resolveActivity(open, 0);
            // The intent must reach MainActivity4 through the app's declared filters, not by
            // naming the class.
            assertEquals(MainActivity4.class.getName(), resolved.activityInfo.name);
            // The resolved class is then set on the intent so that Robolectric can build the
            // activity with it.
            Robolectric.buildActivity(MainActivity4.class, open.setClassName(main, resolved.activityInfo.name)).setup();

            // Overwrite warning, then the success message.
            waitUntil("the overwrite warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The warning is kept so the wait can tell the result dialog, a new one, apart from
            // it.
            AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
            waitUntil("the clone result", () -> ShadowAlertDialog.getLatestAlertDialog() != warning);
            // The result message is the Success string followed by a line break.
            assertEquals(main.getString(R.string.Success) + "\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Resetting the shadow forgets this pass's dialogs, so the next pass's wait sees only
            // its own warning.
            ShadowAlertDialog.reset();
            ArrayList<Baby> babies = (ArrayList<Baby>) call(cb -> db.getAllBabyAsync(cb, null)).resultValue;
            // The first baby in the new database is Ann, which only the clone can have brought.
            assertEquals("Ann", babies.get(0).getName());
        }
    }
}
