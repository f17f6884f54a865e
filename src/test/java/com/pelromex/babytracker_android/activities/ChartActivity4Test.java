/*
 * Robolectric tests that save one baby's entries through the database service, then drive the app
 * from its launch intent to the chart screen and read either the figures on the page the pager
 * shows or the PDF that the export hands to a share intent. setUp fixes weekStart, and every
 * seeded time is an offset from it through at(). Each test saves its entries before calling
 * openChartOnTheWeek. After that the tests poll with waitUntil rather than reading a figure once.
 * The PDF is read back through ShadowPdfDocument4, which the class-level Config installs.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.Diaper;
import com.pelromex.babytracker_android.data_objects.DiaperStatus;
import com.pelromex.babytracker_android.data_objects.Nursing;
import com.pelromex.babytracker_android.data_objects.OtherFeed;
import com.pelromex.babytracker_android.data_objects.OtherFeedSelection;
import com.pelromex.babytracker_android.data_objects.Pump;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.pdf.ShadowPdfDocument4;
import com.pelromex.babytracker_android.utility.BTDateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Date;

/**
 * The chart screen opened from home: the week's statistics of the summary and diaper pages, and the
 * PDFs of the supplement and overview pages handed to the share intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument4.class)
public class ChartActivity4Test {

    /**
     * Milliseconds in a day, typed long so that products such as 14 * DAY and day * DAY are
     * computed in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private BTDatabaseService db;
    private Baby baby;
    private Date weekStart;

    @Before
    public void setUp() throws Exception {
        db = StartTestSupport.start();
        baby = StartTestSupport.saveBaby(db, "Mia");
        // This is the start of the weekly period that holds the moment 14 days ago. With a 7-day
        // period, that week ends at least 7 days before now, so every seeded day lies in the past.
        weekStart = BTDateTime.periodStartTime(new Date(System.currentTimeMillis() - 14 * DAY), ChartPeriodType.ChartPeriodTypeWeekly);
    }

    /**
     * Adds whole days and hours to weekStart. For example, at(3, 12) is weekStart + 3 × 86,400,000
     * + 12 × 3,600,000 ms, which is noon of the week's fourth day.
     */
    private Date at(int day, int hour) {
        return new Date(weekStart.getTime() + day * DAY + hour * 3600L * 1000);
    }

    /**
     * Saves a nursing entry at the given slot. The result-code check stops the test at a failed
     * save instead of later at a wrong figure.
     */
    private void nursing(int day, int hour) throws Exception {
        Nursing n = new Nursing(baby, 10);
        n.setTime(at(day, hour));
        assertEquals(0, StartTestSupport.call(cb -> db.saveNursingAsync(n, cb, null)).resultCode);
    }

    /**
     * Every supplement is saved at 9:00 of its day with 5 ml, so only the kind and the day differ
     * between entries.
     */
    private void supplement(OtherFeedSelection kind, int day) throws Exception {
        OtherFeed f = new OtherFeed(baby);
        f.setFeedType(kind);
        f.setTime(at(day, 9));
        f.getAmount().setValue(5);
        f.setUnit("ml");
        assertEquals(0, StartTestSupport.call(cb -> db.saveOtherFeedAsync(f, cb, null)).resultCode);
    }

    /**
     * Saves a named selection and returns the same object that was saved, so supplement() can
     * attach entries to it.
     */
    private OtherFeedSelection kind(String name) throws Exception {
        OtherFeedSelection s = new OtherFeedSelection();
        s.setName(name);
        assertEquals(0, StartTestSupport.call(cb -> db.saveOtherFeedSelectionAsync(s, cb, null)).resultCode);
        return s;
    }

    /** Home's chart button, then the chart screen moved to the known week. */
    private MainActivity4 openChartOnTheWeek() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts the app the way the launcher does, so it opens on home.
        MainActivity4 main = StartTestSupport.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        StartTestSupport.waitUntil("home", () -> StartTestSupport.shown(main) instanceof HomeActivity4 && main.findViewById(R.id.main_chart) != null);
        // The chart button is clicked again on each poll until the chart screen is both shown and
        // resumed, so a click made too early is repeated instead of failing the test.
        StartTestSupport.waitUntil("the chart screen", () -> {
            if (!(StartTestSupport.shown(main) instanceof ChartActivity4)) {
                main.findViewById(R.id.main_chart).performClick();
            }
            return StartTestSupport.shown(main) instanceof ChartActivity4 && StartTestSupport.shown(main).isResumed();
        });
        // Weekly is chosen before the date is set, so the date picks the week that starts at
        // weekStart.
        main.findViewById(R.id.chart_period_weekly).performClick();
        ChartActivity4 chart = (ChartActivity4) StartTestSupport.shown(main);
        // the day picker's answer counts once the screen has its database service bound
        java.lang.reflect.Field service = ChartActivity4.class.getDeclaredField("dbService");
        service.setAccessible(true);
        // Polls the private field by reflection. IllegalAccessException is rethrown unchecked as
        // an AssertionError so it can leave the lambda and fail the test.
        StartTestSupport.waitUntil("the bound service", () -> {
            try {
                return service.get(chart) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Noon of the fourth day lies well inside the week, so the chosen period does not depend
        // on the exact hour at which the week starts.
        chart.setNewDate(at(3, 12), 0);
        return main;
    }

    /** A text of the page the pager shows (its neighbour pages hold the same ids). */
    private String shownText(MainActivity4 main, int id) {
        // ViewPager2's child 0 is its internal RecyclerView. The holder for the current item is
        // the page on screen, not a neighbour holding the same ids.
        ViewPager2 pager = main.findViewById(R.id.chart_content_page);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        RecyclerView.ViewHolder page = pages.findViewHolderForAdapterPosition(pager.getCurrentItem());
        // Returns null while the page is unbound or lacks the view, so waitUntil conditions keep
        // polling instead of throwing.
        if (page == null) return null;
        TextView text = page.itemView.findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void summaryPageShowsTheFeedStatisticsOfTheWeek() throws Exception {
        // 3, 1 and 2 feeds on three days of the week; the days without feeds are left out
        nursing(1, 8); nursing(1, 12); nursing(1, 16);
        nursing(2, 9);
        nursing(3, 7); nursing(3, 19);
        MainActivity4 main = openChartOnTheWeek();
        // The label is checked before the click to show that this button is the overview tab.
        assertEquals("Overview", ((TextView) main.findViewById(R.id.chart_type_all)).getText().toString());
        main.findViewById(R.id.chart_type_all).performClick();

        // The three fed days hold 3 + 1 + 2 = 6 feeds, so the average is 6 / 3 = 2, the minimum 1
        // and the maximum 3. If all seven days were counted, the average would be 6 / 7 instead.
        StartTestSupport.waitUntil("the week's feed figures", () -> "2".equals(shownText(main, R.id.chart_all_feed_average_value)));
        assertEquals("1", shownText(main, R.id.chart_all_feed_min_value));
        assertEquals("3", shownText(main, R.id.chart_all_feed_max_value));
        // no diaper entries: the empty week shows zeros
        assertEquals("0", shownText(main, R.id.chart_all_diaper_average_value));
    }

    @Test
    public void diaperPageCountsEachDayWithAllItsDiapers() throws Exception {
        // a dirty and a mixed diaper on one day, a wet one the next
        DiaperStatus[] statuses = {DiaperStatus.DiaperStatusPoopy, DiaperStatus.DiaperStatusMixed, DiaperStatus.DiaperStatusWet};
        for (int i = 0; i < statuses.length; i++) {
            Diaper d = new Diaper(baby);
            d.setStatus(statuses[i]);
            // Integer division puts i = 0 and i = 1 on day 1 (at 8:00 and 9:00) and i = 2 on day 2
            // (at 10:00).
            d.setTime(at(i / 2 + 1, 8 + i));
            // d is a new local on each pass, which lets the lambda capture it as effectively
            // final.
            assertEquals(0, StartTestSupport.call(cb -> db.saveDiaperAsync(d, cb, null)).resultCode);
        }
        MainActivity4 main = openChartOnTheWeek();
        main.findViewById(R.id.chart_type_diaper).performClick();

        // The busiest day holds the poopy and the mixed diaper, so the daily maximum is 2.
        StartTestSupport.waitUntil("the week's diaper figures", () -> "2".equals(shownText(main, R.id.chart_diaper_times_total_max_value)));
    }

    @Test
    public void lastSevenDaysComparesWithTheDaysBeforeItsOldestDay() throws Exception {
        // two diapers on the oldest day of the last 7 days, none before it
        Date oldest = BTDateTime.nextdaySameTime(BTDateTime.startTimeOfTheDay(new Date()), -7);
        for (int i = 0; i < 2; i++) {
            Diaper d = new Diaper(baby);
            d.setStatus(DiaperStatus.DiaperStatusWet);
            // The diapers fall at 10:00 and 11:00 of that day.
            d.setTime(new Date(oldest.getTime() + (10 + i) * 3600L * 1000));
            assertEquals(0, StartTestSupport.call(cb -> db.saveDiaperAsync(d, cb, null)).resultCode);
        }
        MainActivity4 main = openChartOnTheWeek();
        // The 7-day period replaces the weekly one chosen in openChartOnTheWeek, so the week's
        // date no longer decides the range.
        main.findViewById(R.id.chart_period_7day).performClick();
        main.findViewById(R.id.chart_type_diaper).performClick();

        // Both diapers fall on one day, giving a daily maximum of 2.
        StartTestSupport.waitUntil("the last 7 days' diaper figures", () -> "2".equals(shownText(main, R.id.chart_diaper_times_total_max_value)));
        // that day is not counted again in the previous period
        assertEquals("↑ 100%", shownText(main, R.id.chart_diaper_times_total_max_prev));
    }

    @Test
    public void monochromeOverviewHatchesThePumpPatternBarsLikeTheirLegend() throws Exception {
        // Turns colour off on the shared configuration before the chart opens, so the report is
        // drawn monochrome.
        SingletoneHolder.getInstance(RuntimeEnvironment.getApplication()).getConfiguration().setColorReport(false);
        Pump pump = new Pump(false, 0, 50, 40, 10, 12);
        pump.setTime(at(2, 9));
        assertEquals(0, StartTestSupport.call(cb -> db.savePumpAsync(pump, cb, null)).resultCode);
        MainActivity4 main = openChartOnTheWeek();
        main.findViewById(R.id.chart_type_all).performClick();
        // Waiting for the pump figure ensures the saved pump is loaded before the export is
        // tapped.
        StartTestSupport.waitUntil("the week's pump figures", () -> "1".equals(shownText(main, R.id.chart_all_pump_max_value)));

        ShadowPdfDocument4.forgetFileProviderRoots();
        main.findViewById(R.id.chart_title_export).performClick();
        // The started activity marks the end of the export, so the report file is read only after
        // it.
        StartTestSupport.waitUntil("the share intent", () -> shadowOf(main).getNextStartedActivity() != null);
        // The same path under the app's external files folder is read in both export tests.
        File report = new File(new File(main.getExternalFilesDir(null), "babytracker"), "report.pdf");
        // the hatching lines of a pump bar, in the black80 of the pattern bars
        String text = ShadowPdfDocument4.textIn(report);
        // The whole PDF text is passed as the failure message, so a failing run shows what was
        // drawn.
        assertTrue(text, text.contains("%line cc000000\n"));
    }

    @Test
    public void exportOfTheSupplementPageSharesAPdfWithAPagePerSupplement() throws Exception {
        // Two kinds with three entries between them: Iron on days 1 and 2, and Vitamin D on day 2.
        OtherFeedSelection iron = kind("Iron");
        OtherFeedSelection vitamin = kind("Vitamin D");
        supplement(iron, 1);
        supplement(iron, 2);
        supplement(vitamin, 2);
        MainActivity4 main = openChartOnTheWeek();
        main.findViewById(R.id.chart_type_feed).performClick();
        StartTestSupport.waitUntil("the feed chart", () -> main.findViewById(R.id.chart_feed_type_other) != null);
        main.findViewById(R.id.chart_feed_type_other).performClick();
        StartTestSupport.waitUntil("the supplement stats", () -> {
            RecyclerView list = main.findViewById(R.id.chart_feed_supplement_list);
            // The list has one row per kind rather than per entry, so three entries give 2 rows.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });

        ShadowPdfDocument4.forgetFileProviderRoots();
        main.findViewById(R.id.chart_title_export).performClick();
        // A one-element array lets the lambda keep the intent. getNextStartedActivity removes the
        // intent it returns, so the value must be kept from the same call that found it.
        final Intent[] shared = new Intent[1];
        StartTestSupport.waitUntil("the share intent", () -> (shared[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, shared[0].getAction());
        assertEquals("application/pdf", shared[0].getType());
        Uri uri = shared[0].getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(uri);
        // the folder URLUtility.getDailyReportFolder4 hands the report
        File report = new File(new File(main.getExternalFilesDir(null), "babytracker"), "report.pdf");
        // Two pages, one for each of the two kinds, not one for each of the three entries.
        assertEquals(2, ShadowPdfDocument4.pagesIn(report));
        // each page names its supplement
        String text = ShadowPdfDocument4.textIn(report);
        assertTrue(text, text.contains("%text Iron\n") && text.contains("%text Vitamin D\n"));
    }
}
