/*
 * Tests the report export from the review list with no entries saved. The app is launched, the
 * review screen and then the export range screen are opened, and last week is chosen. OK is
 * pressed once the screen's private dbService field is non-null. The share intent the activity
 * starts is then checked. ShadowPdfDocument4, installed through Config, reports how many pages the
 * written report.pdf has.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.pdf.ShadowPdfDocument4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The export of the review list: a range without entries still gives a report, its one page
 * holding only the head, handed to the share intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument4.class)
public class ReviewExportRange4Test {

    @Test
    public void emptyRangeIsSharedAsAOnePageReport() throws Exception {
        BTDatabaseService db = StartTestSupport.start();
        StartTestSupport.saveBaby(db, "Ida");
        Application app = RuntimeEnvironment.getApplication();
        MainActivity4 main = StartTestSupport.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        StartTestSupport.waitUntil("home", () -> StartTestSupport.shown(main) instanceof HomeActivity4 && main.findViewById(R.id.main_review) != null);
        StartTestSupport.waitUntil("the review list", () -> {
            // Clicked on each check until the review screen is shown, and the wait ends only once
            // that screen is resumed.
            if (!(StartTestSupport.shown(main) instanceof ReviewActivity4)) {
                main.findViewById(R.id.main_review).performClick();
            }
            return StartTestSupport.shown(main) instanceof ReviewActivity4 && StartTestSupport.shown(main).isResumed();
        });
        main.findViewById(R.id.review_title_export).performClick();
        StartTestSupport.waitUntil("the export range", () -> StartTestSupport.shown(main) instanceof ReviewExportRange4 && StartTestSupport.shown(main).isResumed());

        main.findViewById(R.id.review_export_range_radio_last_week).performClick();
        // OK does nothing until the screen has its database service bound
        java.lang.reflect.Field service = ReviewExportRange4.class.getDeclaredField("dbService");
        service.setAccessible(true);
        StartTestSupport.waitUntil("the bound service", () -> {
            // The private field is read through reflection; a BooleanSupplier can't throw the
            // checked IllegalAccessException, so it is rethrown as an AssertionError.
            try {
                return service.get(StartTestSupport.shown(main)) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        ShadowPdfDocument4.forgetFileProviderRoots();
        main.findViewById(R.id.input_ok).performClick();
        // A one-slot array lets the lambda store the intent, since the locals a lambda captures
        // must be effectively final; getNextStartedActivity hands out each started intent once, so
        // the value has to be kept.
        final Intent[] shared = new Intent[1];
        StartTestSupport.waitUntil("the share intent", () -> (shared[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, shared[0].getAction());
        assertEquals("application/pdf", shared[0].getType());
        // The report is read from the babytracker folder of the app's external files directory.
        File report = new File(new File(main.getExternalFilesDir(null), "babytracker"), "report.pdf");
        assertEquals(1, ShadowPdfDocument4.pagesIn(report));
    }
}
