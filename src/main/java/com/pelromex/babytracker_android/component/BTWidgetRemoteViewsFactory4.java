/*
 * Fills the rows of a home-screen collection widget with the latest feed, diaper, sleep, pump and
 * other-activity entries for one widget's baby. The factory binds to BTDatabaseService in
 * onCreate. onDataSetChanged then blocks on a latch until getMainStatInfoAsync delivers a
 * MainStats, which getCount and getViewAt read afterwards. If the host asks for data before the
 * service is bound, updateCalled records the request, and onServiceConnected asks the
 * AppWidgetManager to refresh the list once binding completes. lockObj serializes the refresh
 * against the binding callback, and each row is built by getRemoteViews with a fill-in intent
 * carrying the widget ID.
 */
package com.pelromex.babytracker_android.component;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.DiaperAmount;
import com.pelromex.babytracker_android.data_objects.Formula;
import com.pelromex.babytracker_android.data_objects.Growth;
import com.pelromex.babytracker_android.data_objects.Joy;
import com.pelromex.babytracker_android.data_objects.MainStats;
import com.pelromex.babytracker_android.data_objects.Medication;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.Nursing;
import com.pelromex.babytracker_android.data_objects.NursingSession;
import com.pelromex.babytracker_android.data_objects.OtherActivity;
import com.pelromex.babytracker_android.data_objects.OtherActivitySession;
import com.pelromex.babytracker_android.data_objects.OtherFeed;
import com.pelromex.babytracker_android.data_objects.PumpSession;
import com.pelromex.babytracker_android.data_objects.Pumped;
import com.pelromex.babytracker_android.data_objects.Supplements4;
import com.pelromex.babytracker_android.data_objects.Temperature;
import com.pelromex.babytracker_android.data_objects.Vaccine;
import com.pelromex.babytracker_android.data_objects.WidgetSettings;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class BTWidgetRemoteViewsFactory4 implements RemoteViewsService.RemoteViewsFactory, ServiceConnection {
    /**
     * Guards dbService, updateCalled and mainStats while onDataSetChanged and onServiceConnected
     * run.
     */
    final Object lockObj = new Object();
    final static XLogger log = XLoggerFactory.getXLogger(BTWidgetRemoteViewsFactory4.class);
    private Context context;
    private int widgetID;
    /**
     * Set when the host requests a refresh; onServiceConnected uses it to trigger one more refresh
     * once the service is bound, then clears it.
     */
    private boolean updateCalled;

    @Override
    public boolean hasStableIds() {
        // Ids are the row positions returned by getItemId, declared stable to the host.
        return true;
    }

    @Override
    public int getViewTypeCount() {
        // Five matches the five possible rows, one per category, though getRemoteViews inflates
        // every row from the same widget_info_item4 layout.
        return 5;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mainStats.getLastFeed() != null){
            count += 1;
        }
        if (mainStats.getLastDiaper() != null) {
            count += 1;
        }
        if (mainStats.getLastSleep() != null) {
            count += 1;
        }
        if (mainStats.getLastPump() != null) {
            count += 1;
        }
        if (mainStats.getLastOther() != null) {
            count += 1;
        }
        log.info("item count:" + count);
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        String time = "";
        String last = "";
        int color = Color.LTGRAY;
        String stat = "";
        // These defaults survive only into the fallback row or an unknown feed subtype; each
        // matched category overrides the colour.
        int image = R.drawable.r_activity;
        int target = 0;
        if (mainStats.getLastFeed() != null) {
            target += 1;
        }
        if (position == (target - 1)) {
            color = context.getColor(R.color.feeding);
            // isWidgetShowAgo chooses relative "ago" text over an absolute short date-time; the
            // same choice repeats for every category below.
            if (SingletoneHolder.getInstance(context).getConfiguration().isWidgetShowAgo()) {
                time = BTDateTime.timeDeltaString(context, mainStats.getLastFeed().getTime(), new Date());
            }
            else {
                time = BTDateTime.shortStringForDateTime(context, mainStats.getLastFeed().getTime(), true);
            }
            // The instanceof chain picks the label and icon from the concrete feed subtype; an
            // unrecognised subtype leaves the label empty and keeps the default icon.
            if (mainStats.getLastFeed() instanceof Formula) {
                last = String.format(context.getString(R.string.formula_6a0d3c745b680fe8ae9df3153023e75a), ((Formula)mainStats.getLastFeed()).getAmount().getValueStringOnSetting(context));
                image = R.drawable.r_formula;
            }
            else if (mainStats.getLastFeed() instanceof Pumped) {
                last = String.format(context.getString(R.string.pumped_edf6288fe4181d8aa8b9af11fa482fcb), ((Pumped)mainStats.getLastFeed()).getAmount().getValueStringOnSetting(context));
                image = R.drawable.r_expressed;
            }
            else if (mainStats.getLastFeed() instanceof Supplements4) {
                last = ((Supplements4)mainStats.getLastFeed()).toReviewString(context);
                image = R.drawable.r_supplement;
            }
            else if (mainStats.getLastFeed() instanceof OtherFeed) {
                final OtherFeed feed = ((OtherFeed) mainStats.getLastFeed());
                if (feed.getFeedType() != null) {
                    last = feed.getFeedType().getName(context);
                    // The amount is appended only when positive, formatted with at most two
                    // decimals (12.5 stays "12.5", 3.3333 becomes "3.33"), and the unit follows
                    // only when it is non-empty.
                    if (feed.getAmount() != null && feed.getAmount().getValue() > 0.0f) {
                        NumberFormat format = NumberFormat.getInstance();
                        format.setMaximumFractionDigits(2);
                        last += " " + format.format(feed.getAmount().getValue());
                        if (feed.getUnit() != null && feed.getUnit().length() > 0) {
                            last += " " + feed.getUnit();
                        }
                    }
                }
                else {
                    // Without a feed type the generic Supplement label is used, with the same
                    // amount and unit rules.
                    last = context.getString(R.string.Supplement);
                    if (feed.getAmount() != null && feed.getAmount().getValue() > 0.0f) {
                        NumberFormat format = NumberFormat.getInstance();
                        format.setMaximumFractionDigits(2);
                        last += " " + format.format(feed.getAmount().getValue());
                        if (feed.getUnit() != null && feed.getUnit().length() > 0) {
                            last += " " + feed.getUnit();
                        }
                    }
                }
                image = R.drawable.r_supplement;
            }
            else if (mainStats.getLastFeed() instanceof Nursing) {
                // A NursingSession takes its marker and its side label from its state; the running
                // states get one marker and the paused states another, and the marker is appended
                // after the time string built below.
                if (mainStats.getLastFeed() instanceof NursingSession) {
                    String subLeft = "";
                    switch (((NursingSession)mainStats.getLastFeed()).getState()) {
                        case NursingSessionStateLeftRunning:
                            subLeft = " \u25B6";
                            last = context.getString(R.string.nursing_on_left);
                            break;
                        case NursingSessionStateLeftPaused:
                            subLeft = " \u2759\u2759";
                            last = context.getString(R.string.nursing_paused);
                            break;
                        case NursingSessionStateRightRunning:
                            subLeft = " \u25B6";
                            last = context.getString(R.string.nursing_on_right);
                            break;
                        case NursingSessionStateRightPaused:
                            subLeft = " \u2759\u2759";
                            last = context.getString(R.string.nursing_paused);
                            break;
                        default:
                            subLeft = time;
                            last = context.getString(R.string.Nursing);
                            break;
                    }
                    // The timestamp goes in front of the marker, so the row reads as time followed
                    // by state.
                    if (SingletoneHolder.getInstance(context).getConfiguration().isWidgetShowAgo()) {
                        subLeft = BTDateTime.timeDeltaString(context, mainStats.getLastFeed().getTime(), new Date()) + subLeft;
                    }
                    else {
                        subLeft = BTDateTime.shortStringForDateTime(context, mainStats.getLastFeed().getTime(), true) + subLeft;
                    }
                    time = subLeft;
                }
                else {
                    final Nursing feed = (Nursing) mainStats.getLastFeed();
                    // A finished nursing entry shows the total of its left and right durations,
                    // then L or R when a finishing side is set.
                    last = String.format(context.getString(R.string.nursing_6815a490b7f95946ed8884e9be86ed4f), BTDateTime.durationString(context, feed.getLeftDuration() + feed.getRightDuration()));
                    switch (feed.getFinishSide()) {
                        case NursingFinishSideLeft:
                            last = last + " " + context.getString(R.string.L);
                            break;
                        case NursingFinishSideRight:
                            last = last + " " + context.getString(R.string.R);
                            break;
                        default:
                            break;
                    }
                    // Unless stats count from the beginning, the time shown is the session end,
                    // computed as start plus total minutes times 60,000 ms. Example: a 10:00 start
                    // with 15 + 10 minutes shows 10:25.
                    if (!SingletoneHolder.getInstance(context).getConfiguration().isNursingStatFromBegin()) {
                        final Date time_ = new Date(feed.getTime().getTime() + (feed.getLeftDuration() + feed.getRightDuration()) * 60 * 1000);
                        if (SingletoneHolder.getInstance(context).getConfiguration().isWidgetShowAgo()) {
                            time = BTDateTime.timeDeltaString(context, time_, new Date());
                        }
                        else {
                            time = BTDateTime.shortStringForDateTime(context, time_, true);
                        }
                    }
                }
                image = R.drawable.r_nursing;
            }
            else {
                last = "";
            }
            // Feed stat
            stat = mainStats.getFeedStatString();
            return getRemoteViews(time, last, color, stat, image);
        }
        if (mainStats.getLastDiaper() != null) {
            target += 1;
        }
        if (position == (target - 1)) {
            color = context.getColor(R.color.diaper);
            if (SingletoneHolder.getInstance(context).getConfiguration().isWidgetShowAgo()) {
                time = BTDateTime.timeDeltaString(context, mainStats.getLastDiaper().getTime(), new Date());
            }
            else {
                time = BTDateTime.shortStringForDateTime(context, mainStats.getLastDiaper().getTime(), true);
            }
            // The label comes from the diaper status; the icon is chosen separately below.
            last = mainStats.getLastDiaper().getStatus().toString(context);
            switch (mainStats.getLastDiaper().getStatus()) {
                case DiaperStatusDry:
                    image = R.drawable.r_dry;
                    break;
                case DiaperStatusWet:
                    // A wet status with no amount recorded is shown with the dry icon.
                    if (mainStats.getLastDiaper().getAmount() == DiaperAmount.DiaperAmountNone){
                        image = R.drawable.r_dry;
                    }
                    else {
                        image = R.drawable.r_wet;
                    }
                    break;
                case DiaperStatusMixed:
                    image = R.drawable.r_mixed;
                    break;
                case DiaperStatusPoopy:
                    image = R.drawable.r_dirty;
                    break;
                default:
                    image = R.drawable.r_diaper;
                    break;
            }
            // diaper stat
            stat = mainStats.getDiaperStatString();
            return getRemoteViews(time, last, color, stat, image);
        }
        if (mainStats.getLastSleep() != null) {
            target += 1;
        }
        if (position == (target - 1)) {
            color = context.getColor(R.color.sleep);
            // A non-positive duration means the sleep has no end yet. The duration becomes the
            // minutes elapsed since the start, clamped to 0 for a start in the future, and the row
            // is marked as sleeping.
            int sleepDuration = mainStats.getLastSleep().getDuration();
            boolean sleeping = false;
            if (sleepDuration <= 0) {
                sleepDuration = BTDateTime.minutesFrom(mainStats.getLastSleep().getTime(), new Date());
                if (sleepDuration < 0) {
                    sleepDuration = 0;
                }
                sleeping = true;
            }
            // Zero minutes shows the fell-asleep label instead of a duration. Example: an open
            // sleep that started 40 minutes ago passes 40 to durationString.
            if (sleepDuration <= 0) {
                last = context.getString(R.string.fell_asleep);
            }
            else {
                last = String.format(context.getString(R.string.slept), BTDateTime.durationString(context, sleepDuration));
            }
            // An ongoing sleep shows its start time plus a trailing marker. A finished sleep is
            // anchored at its end, start + duration × 60,000 ms, and absolute mode shows "start -
            // end".
            if (sleeping) {
                if (SingletoneHolder.getInstance(context).getConfiguration().isWidgetShowAgo()) {
                    time = BTDateTime.timeDeltaString(context, mainStats.getLastSleep().getTime(), new Date()) + " \uD83D\uDCA4";
                }
                else {
                    time = BTDateTime.shortStringForDateTime(context, mainStats.getLastSleep().getTime(), true) + " \uD83D\uDCA4";
                }
            }
            else {
                final Date time2 = new Date(mainStats.getLastSleep().getTime().getTime() + sleepDuration * 60 * 1000);
                if (SingletoneHolder.getInstance(context).getConfiguration().isWidgetShowAgo()) {
                    time = BTDateTime.timeDeltaString(context, time2, new Date());
                }
                else {
                    time = String.format("%s - %s",
                            BTDateTime.shortStringForDateTime(context, mainStats.getLastSleep().getTime(), true),
                            BTDateTime.shortStringForDateTime(context, time2, true));
                }
            }
            // sleep stat
            stat = mainStats.getSleepStatString();
            return getRemoteViews(time, last, color, stat, R.drawable.r_sleep1);
        }
        if (mainStats.getLastPump() != null) {
            target += 1;
        }
        if (position == (target - 1)) {
            color = context.getColor(R.color.pumping);
            // A PumpSession gets the same trailing marker that running nursing states use; other
            // pump entries show the plain time.
            if (mainStats.getLastPump() instanceof PumpSession) {
                if (SingletoneHolder.getInstance(context).getConfiguration().isWidgetShowAgo()) {
                    time = BTDateTime.timeDeltaString(context, mainStats.getLastPump().getTime(), new Date()) + " \u25B6";
                }
                else {
                    time = BTDateTime.shortStringForDateTime(context, mainStats.getLastPump().getTime(), true) + " \u25B6";
                }
            }
            else {
                if (SingletoneHolder.getInstance(context).getConfiguration().isWidgetShowAgo()) {
                    time = BTDateTime.timeDeltaString(context, mainStats.getLastPump().getTime(), new Date());
                }
                else {
                    time = BTDateTime.shortStringForDateTime(context, mainStats.getLastPump().getTime(), true);
                }
            }
            last = mainStats.getLastPump().toReviewString(context);
            // pump stat
            stat = mainStats.getPumpStatString();
            return getRemoteViews(time, last, color, stat, R.drawable.r_pumping);
        }
        if (mainStats.getLastOther() != null) {
            target += 1;
        }
        if (position == (target - 1)) {
            color = context.getColor(R.color.activity);
            final Activity activity = mainStats.getLastOther();
            if (SingletoneHolder.getInstance(context).getConfiguration().isWidgetShowAgo()) {
                time = BTDateTime.timeDeltaString(context, activity.getTime(), new Date());
            }
            else {
                time = BTDateTime.shortStringForDateTime(context, activity.getTime(), true);
            }
            // Growth appends each measurement that is present and positive, in the order length,
            // weight, head.
            if (activity instanceof Growth) {
                final Growth growth = (Growth) activity;
                last = context.getString(R.string.Growth);
                if (growth.getLength() != null && growth.getLength().getValue() > 0.0f) {
                    last = last + " " + growth.getLength().getValueStringOnSetting(context);
                }
                if (growth.getWeight() != null && growth.getWeight().getValue() > 0.0f) {
                    last = last + " " + growth.getWeight().getValueStringOnSetting(context);
                }
                if (growth.getHead() != null && growth.getHead().getValue() > 0.0f) {
                    last = last + " " + growth.getHead().getValueStringOnSetting(context);
                }
                image = R.drawable.r_growth;
            } else if (activity instanceof Milestone) {
                final Milestone milestone = (Milestone) activity;
                // Falls back to the generic Milestone label when no milestone type is set.
                if (milestone.getMilestoneType() != null) {
                    last = milestone.getMilestoneType().getName(context);
                }
                else {
                    last = context.getString(R.string.Milestone);
                }
                image = R.drawable.r_milestone;
            } else if (activity instanceof OtherActivity) {
                last = ((OtherActivity) activity).toReviewString(context);
                image = R.drawable.r_activity;
                // An OtherActivitySession gets the trailing marker after its time; the check sits
                // inside the OtherActivity branch, so it also gets the OtherActivity label and
                // icon.
                if (activity instanceof OtherActivitySession) {
                    time = time + " \u25B6";
                }
            } else {
                // The remaining subtypes share toReviewString for the label and differ only in
                // their icon.
                last = activity.toReviewString(context);
                if (activity instanceof Joy) {
                    image = R.drawable.r_joy;
                }
                else if (activity instanceof Temperature) {
                    image = R.drawable.r_temperature;
                }
                else if (activity instanceof Medication) {
                    image = R.drawable.r_medicine;
                }
                else if (activity instanceof Vaccine) {
                    image = R.drawable.r_vaccine;
                }
                else {
                    image = R.drawable.r_activity;
                }
            }
            // other activities have no stat line
            stat = "";
            return getRemoteViews(time, last, color, stat, image);
        }
        // Fallback for a position that no present category claims: empty texts in grey with the
        // default icon.
        return getRemoteViews(time, last, Color.LTGRAY, stat, image);
    }

    /**
     * Builds one row from widget_info_item4 with an icon, a time, a coloured label and an optional
     * stat line. The fill-in intent carries only the WidgetID extra; Android merges it into the
     * pending-intent template set on the collection, so a tap identifies its widget.
     */
    private RemoteViews getRemoteViews(String timeString, String lastString, int color, String statString, int image) {
        RemoteViews result = new RemoteViews(context.getPackageName(), R.layout.widget_info_item4);
        result.setImageViewResource(R.id.widget_item_image, image);
        result.setTextViewText(R.id.widget_item_time, timeString);
        result.setTextViewText(R.id.widget_item_last, lastString);
        result.setTextColor(R.id.widget_item_last, color);
        // stat line is hidden when empty
        result.setTextViewText(R.id.widget_item_stat, statString);
        // An empty stat string collapses the stat view with GONE instead of leaving a blank line.
        if (statString.length() == 0) {
            result.setViewVisibility(R.id.widget_item_stat, View.GONE);
        }
        else {
            result.setViewVisibility(R.id.widget_item_stat, View.VISIBLE);
        }

        final Intent intent = new Intent();
        final Bundle b = new Bundle();
        b.putInt("WidgetID", widgetID);
        intent.putExtras(b);
        result.setOnClickFillInIntent(R.id.widget_item, intent);
        return result;
    }

    private BTDatabaseService dbService = null;
    private MainStats mainStats;
    private WidgetSettings widgetSettings;

    /**
     * BTWidgetService4 creates one of these per request. The widget ID comes from the launching
     * intent and defaults to INVALID_APPWIDGET_ID; settings are looked up for that ID once, here.
     */
    public BTWidgetRemoteViewsFactory4(Context context, Intent intent) {
        log.entry("BTWidgetRemoteViewsFactory4");
        this.context = context;
        widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        mainStats = new MainStats(context);
        widgetSettings = SingletoneHolder.getInstance(context).getConfiguration().getWidgetSettings(widgetID);
    }

    @Override
    public void onCreate()
    {
        log.entry("onCreate");
        // Binding completes asynchronously, so dbService stays null until onServiceConnected;
        // clearing updateCalled means only refresh requests made after this point trigger the
        // post-bind refresh.
        dbService = null;
        updateCalled = false;
        Intent dbIntent = new Intent(context, BTDatabaseService.class);
        context.bindService(dbIntent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDataSetChanged() {
        // Android runs this off the main thread and allows it to block, so waiting here lets
        // getCount and getViewAt see the new stats.
        synchronized (lockObj) {
            log.entry("onDataSetChanged");
            updateCalled = true;
            // updateCalled stays true on this early return, so when the service connects,
            // onServiceConnected calls notifyAppWidgetViewDataChanged and this method runs again
            // with the service available.
            if (dbService == null || widgetSettings == null || widgetSettings.baby == null) {
                return;
            }
            // A widget ID that is no longer valid gets a fresh MainStats and no database query.
            if (!SingletoneHolder.getInstance(context).getConfiguration().isWidgetIDValid(widgetID)) {
                mainStats = new MainStats(context);
                return;
            }
            // The latch starts at one and the callback counts it down once, after storing the
            // result or, on a non-zero resultCode, a fresh MainStats. As a result, await returns
            // only after mainStats has been replaced.
            final CountDownLatch signal = new CountDownLatch(1);
            dbService.getMainStatInfoAsync(ActivityType.ActivityTypeAll, widgetSettings.baby, new Date(), mainStats, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult dbResult) {
                    if (dbResult.resultCode == 0) {
                        mainStats = (MainStats)dbResult.resultValue;
                    }
                    else {
                        mainStats = new MainStats(context);
                    }
                    signal.countDown();
                }
            }, null);
            // A wait that throws is only logged with its stack trace, and mainStats keeps whatever
            // value it held at that moment.
            try {
                signal.await();
            } catch (Exception e) {
                final StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                final String exceptionAsString = sw.toString();
                final String errorString = e.getMessage() + "\r\n" + exceptionAsString;
                log.error(errorString);
            }
        }
    }

    @Override
    public void onDestroy() {
        log.entry("onDestroy");
        // Pairs with the bindService call in onCreate.
        context.unbindService(this);
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // If the binder is not a DatabaseBinder, the catch path binds again and waits for another
        // connection callback. A refresh skipped while unbound is then replayed by notifying the
        // widget list, which makes the host call onDataSetChanged.
        synchronized (lockObj) {
            log.entry("onServiceConnected");
            try {
                dbService = ((BTDatabaseService.DatabaseBinder) service).getService();
            } catch (Exception e) {
                dbService = null;
                Intent dbIntent = new Intent(context, BTDatabaseService.class);
                context.bindService(dbIntent, this, Context.BIND_AUTO_CREATE);
            }
            if (dbService != null && updateCalled) {
                updateCalled = false;
                log.info("update after connected db");
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.notifyAppWidgetViewDataChanged(widgetID, R.id.widget_list);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        log.entry("onServiceDisconnected");
        // Until the service reconnects, onDataSetChanged returns early and leaves mainStats as it
        // was.
        dbService = null;
    }
}
