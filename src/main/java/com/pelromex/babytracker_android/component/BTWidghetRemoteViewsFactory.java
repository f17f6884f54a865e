/*
 * Supplies the rows of a home-screen widget's list, each showing the most recent feed, diaper,
 * sleep, other activity or pump for the baby chosen in that widget's settings. onCreate binds to
 * BTDatabaseService. onDataSetChanged then asks that service for a fresh MainStats and blocks
 * until the callback delivers it. getCount and getViewAt read only that MainStats object. If a
 * refresh arrives before binding completes, updateCalled remembers it and onServiceConnected
 * re-triggers the refresh. Both refresh paths serialize on one shared lock.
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

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Feed;
import com.pelromex.babytracker_android.data_objects.Formula;
import com.pelromex.babytracker_android.data_objects.Growth;
import com.pelromex.babytracker_android.data_objects.MainStats;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.Nursing;
import com.pelromex.babytracker_android.data_objects.NursingSession;
import com.pelromex.babytracker_android.data_objects.OtherActivity;
import com.pelromex.babytracker_android.data_objects.OtherFeed;
import com.pelromex.babytracker_android.data_objects.Pumped;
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

public class BTWidghetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory, ServiceConnection {
    static final XLogger log = XLoggerFactory.getXLogger(BTWidghetRemoteViewsFactory.class);
    private Context context;
    private BTDatabaseService dbService = null;
    private MainStats mainStats; //stores last feed/pump/diaper/sleep/others

    /**
     * Looked up once at construction for this widget ID. It may be null, and then every refresh
     * returns early and the default MainStats remains on screen.
     */
    private WidgetSettings widgetSettings;
    /**
     * Set by every onDataSetChanged call. When the service connects while this is true, the
     * connection handler clears it and asks the widget to refresh again.
     */
    private boolean updateCalled;
    private int widgetID;

    /**
     * Reads the widget ID from the intent's appWidgetId extra, or 0 when it is absent. It starts
     * with a default MainStats so getCount and getViewAt have data before the first database load.
     */
    public BTWidghetRemoteViewsFactory(Context context, Intent intent){
        log.entry("BTWidghetRemoteViewsFactory");
        this.context = context;
        widgetID = intent.getIntExtra("appWidgetId", 0);
        mainStats = new MainStats(context);
        widgetSettings = BabyTrackerApplication.getInstance().getConfiguration().getWidgetSettings(widgetID);
    }

    /**
     * Binding is asynchronous, so dbService stays null until onServiceConnected runs. An
     * onDataSetChanged that arrives first only records updateCalled.
     */
    public void onCreate() {
        log.entry("onCreate");
        this.dbService = null;
        this.updateCalled = false;
        Intent dbIntent = new Intent(context, BTDatabaseService.class);
        context.bindService(dbIntent,this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Releases the binding made in onCreate.
     */
    public void onDestroy() {
        log.entry("onDestroy");
        context.unbindService(this);
    }

    /**
     * A static String literal, so every instance of this factory shares one monitor, as does any
     * code that locks on the same interned literal. Refreshes of different widgets therefore run
     * one at a time.
     */
    static final String lockString = "lock string";

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // Held so that reading and clearing updateCalled cannot interleave with onDataSetChanged
        // setting it.
        synchronized (lockString) {
            log.entry("onServiceConnected");
            dbService = ((BTDatabaseService.DatabaseBinder) binder).getService();
            if (updateCalled) {
                updateCalled = false;
                log.info("update after connected db");
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(BabyTrackerApplication.getInstance().getContext());
                // Requesting a data change makes the widget host call onDataSetChanged again,
                // which now finds dbService set and loads real stats.
                appWidgetManager.notifyAppWidgetViewDataChanged(widgetID, R.id.LVInfo);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        log.entry("onServiceDisconnected");
        // Later refreshes return early until the service connects again.
        dbService = null;
    }

    // Triggered by AppWidgetManager notifyAppWidgetViewDataChanged; reloads the stats
    // synchronously, waiting for the database callback.
    @Override
    public void onDataSetChanged() {
        synchronized (lockString) {
            log.entry("onDataSetChanged");
            // Set before the early returns so that a refresh requested before binding is replayed
            // by onServiceConnected.
            updateCalled = true;
            // With no service, settings or baby there is nothing to query, and the previous
            // MainStats is kept.
            if (dbService == null || widgetSettings == null || widgetSettings.baby == null) return;
            if (false == BabyTrackerApplication.getInstance().getConfiguration().isWidgetIDValid(widgetID)) {
                // A widget ID the configuration no longer accepts shows default, empty stats.
                mainStats = new MainStats(context); //use default
                return;
            }
            // With a count of one, the calling thread waits below until DatabaseDone counts down.
            // This turns the asynchronous query into a blocking load inside this method.
            final java.util.concurrent.CountDownLatch signal = new java.util.concurrent.CountDownLatch(1);
            dbService.getMainStatInfoAsync(ActivityType.ActivityTypeAll, widgetSettings.baby, new Date(), mainStats, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult result) {
                    // Result code 0 is taken as success. Any other code resets to a default
                    // MainStats rather than keeping the earlier data.
                    if (result.resultCode == 0) {
                        mainStats = (MainStats) result.resultValue;
                    } else {
                        mainStats = new MainStats(context);
                    }
                    // Reached on both branches, so the waiting thread is released whenever the
                    // callback runs.
                    signal.countDown();
                }
            }, null);
            try {
                // Waits with no timeout while still holding lockString.
                signal.await();
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                String msg = e.getMessage() + "\r\n" + exceptionAsString;
                log.error(msg);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public RemoteViews getLoadingView() {
        // If you return null here, you will get the default loading view.
        return null;
    }

    /**
     * Counts one row for each category that has a last entry, so at most five. When none exist it
     * returns 1, and that single row renders through the final gray, empty branch of getViewAt.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (mainStats.getLastFeed() != null) {
            count ++;
        }
        if (mainStats.getLastDiaper() != null) {
            count ++;
        }
        if (mainStats.getLastSleep() != null) {
            count ++;
        }
        if (mainStats.getLastOtherActivity() != null) {
            count ++;
        }
        if (mainStats.getLastPump() != null) {
            count ++;
        }
        if (count == 0) {
            count ++; //the loading item
        }
        log.info("item count:" + count);
        return count;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Walks the categories in the fixed order feed, diaper, sleep, other, pump, and increments
        // currentItem only for categories that have data. A row belongs to the category whose
        // increment makes currentItem - 1 equal position. For example, with no feed but a diaper
        // and a sleep, position 0 maps to diaper (currentItem 1) and position 1 to sleep
        // (currentItem 2). This order matches the checks in getCount.
        int currentItem = 0;
        String line0 = "";
        String line1 = "";
        int line1Color;

        if (mainStats.getLastFeed() != null) {
            currentItem++;
        }
        if (position == currentItem - 1) {
            line1Color = context.getResources().getColor(R.color.feeding_orange);
            // The configuration chooses between relative time since the event and an absolute
            // short date-time. Every category below makes the same choice.
            if (BabyTrackerApplication.getInstance().getConfiguration().isWidgetShowAgo()) {
                line0 = BTDateTime.timeDeltaString(context, mainStats.getLastFeed().getTime(), new Date());
            } else {
                line0 = BTDateTime.shortStringForDateTime(context, mainStats.getLastFeed().getTime(), true);
            }

            // line1 depends on the concrete feed subtype. A feed that matches none of these checks
            // leaves line1 empty.
            if (mainStats.getLastFeed() instanceof Formula) {
                Formula formula = (Formula) mainStats.getLastFeed();
                line1 = String.format(context.getString(R.string.formula_6a0d3c745b680fe8ae9df3153023e75a),
                        formula.getAmount().getValueStringOnSetting(context));
            } else if (mainStats.getLastFeed() instanceof Pumped) {
                Pumped pump = (Pumped) mainStats.getLastFeed();
                line1 = String.format(context.getString(R.string.pumped_edf6288fe4181d8aa8b9af11fa482fcb),
                        pump.getAmount().getValueStringOnSetting(context));
            } else if (mainStats.getLastFeed() instanceof OtherFeed) {
                OtherFeed feed = (OtherFeed) mainStats.getLastFeed();
                if (feed.getFeedType() != null) {
                    line1 = feed.getFeedType().getName(context);
                    if (feed.getAmount() != null && feed.getAmount().getValue() > 0) {
                        // Formats in the default locale with at most two fraction digits, so 1.333
                        // becomes 1.33 and 2.0 becomes 2. The unit is appended only when it is
                        // non-empty.
                        NumberFormat formatter = NumberFormat.getInstance();
                        formatter.setMaximumFractionDigits(2);
                        line1 = line1 + " " + formatter.format(feed.getAmount().getValue());
                        if (feed.getUnit() != null && feed.getUnit().length() > 0) {
                            line1 = line1 + " " + feed.getUnit();
                        }
                    }
                } else {
                    // Without a feed type the generic Supplement label is used, followed by the
                    // same amount and unit formatting.
                    line1 = context.getString(R.string.Supplement);
                    if (feed.getAmount() != null && feed.getAmount().getValue() > 0) {
                        NumberFormat formatter = NumberFormat.getInstance();
                        formatter.setMaximumFractionDigits(2);
                        line1 = line1 + " " + formatter.format(feed.getAmount().getValue());
                        if (feed.getUnit() != null && feed.getUnit().length() > 0) {
                            line1 = line1 + " " + feed.getUnit();
                        }
                    }
                }
            } else if (mainStats.getLastFeed() instanceof Nursing) {
                String addText = "";
                // For a session still in progress, line0 is rebuilt with a state marker appended,
                // replacing the value set above. A session in any other state falls to the plain
                // Nursing label with no marker.
                if (mainStats.getLastFeed() instanceof NursingSession) {
                    NursingSession ns = (NursingSession) mainStats.getLastFeed();
                    switch (ns.getState()) {
                        case NursingSessionStateLeftRunning:
                            line1 = context.getString(R.string.nursing_on_left);
                            addText = " " + "\u25B6";
                            break;
                        case NursingSessionStateRightRunning:
                            line1 = context.getString(R.string.nursing_on_right);
                            addText = " " + "\u25B6";
                            break;
                        case NursingSessionStateLeftPaused:
                        case NursingSessionStateRightPaused:
                            line1 = context.getString(R.string.nursing_paused);
                            addText = " " + "\u2759\u2759";
                            break;
                        default:
                            line1 = context.getString(R.string.Nursing);
                            break;
                    }
                    if (BabyTrackerApplication.getInstance().getConfiguration().isWidgetShowAgo()) {
                        line0 = BTDateTime.timeDeltaString(context, mainStats.getLastFeed().getTime(), new Date()) + addText;
                    } else {
                        line0 = BTDateTime.shortStringForDateTime(context, mainStats.getLastFeed().getTime(), true) + addText;
                    }
                } else {
                    // For a finished entry, line1 shows the left and right durations added
                    // together, then the finishing side when it is left or right.
                    Nursing nursing = (Nursing) mainStats.getLastFeed();
                    line1 = String.format(context.getString(R.string.nursing_6815a490b7f95946ed8884e9be86ed4f),
                            BTDateTime.durationString(context, nursing.getLeftDuration() + nursing.getRightDuration()));
                    switch (nursing.getFinishSide()) {
                        case NursingFinishSideLeft:
                            line1 = line1 + " " + context.getString(R.string.L);
                            break;
                        case NursingFinishSideRight:
                            line1 = line1 + " " + context.getString(R.string.R);
                            break;
                    }
                    // Normally line0 keeps the start time computed at the top. When
                    // isNursingStatFromBegin is false, the time counts from the end instead, which
                    // is the start plus the total minutes. For example, 10 left and 5 right
                    // minutes move it 900000 ms later.
                    if (!BabyTrackerApplication.getInstance().getConfiguration().isNursingStatFromBegin()) {
                        //calculate from end time
                        Date dateToShow = new Date(nursing.getTime().getTime()
                                + (nursing.getLeftDuration() + nursing.getRightDuration()) * 60 * 1000);
                        if (BabyTrackerApplication.getInstance().getConfiguration().isWidgetShowAgo()) {
                            line0 = BTDateTime.timeDeltaString(context, dateToShow, new Date());
                        } else {
                            line0 = BTDateTime.shortStringForDateTime(context, dateToShow, true);
                        }
                    }
                }
            }
            // The third line carries the aggregate feed statistic from MainStats. Each other
            // category passes its own statistic.
            return getRemoteViews(line0, line1, line1Color, mainStats.getFeedStatString());
        }

        if (mainStats.getLastDiaper() != null) {
            currentItem++;
        }
        if (position == currentItem - 1) {
            line1Color = context.getResources().getColor(R.color.diaper_blue);
            if (BabyTrackerApplication.getInstance().getConfiguration().isWidgetShowAgo()) {
                line0 = BTDateTime.timeDeltaString(context, mainStats.getLastDiaper().getTime(), new Date());
            } else {
                line0 = BTDateTime.shortStringForDateTime(context, mainStats.getLastDiaper().getTime(), true);
            }
            line1 = mainStats.getLastDiaper().getStatus().toString(context);
            return getRemoteViews(line0, line1, line1Color, mainStats.getDiaperStatString());
        }

        if (mainStats.getLastSleep() != null) {
            currentItem++;
        }
        if (position == currentItem - 1) {
            line1Color = context.getResources().getColor(R.color.sleeping_green);
            // A non-positive duration marks a sleep still in progress. Its duration becomes the
            // minutes from the start to now, clamped to 0 when the start lies in the future. A
            // sleep that began 90 minutes ago gives 90.
            int durationInMinutes = mainStats.getLastSleep().getDuration();
            boolean addedSleepIcon = false;
            if (durationInMinutes <= 0) {
                addedSleepIcon = true;
                durationInMinutes = BTDateTime.minutesFrom(mainStats.getLastSleep().getTime(), new Date());
                if (durationInMinutes < 0) {
                    durationInMinutes = 0;
                }
            }

            // Zero minutes, such as an ongoing sleep that has just begun, shows the fell-asleep
            // text instead of a duration.
            if (durationInMinutes <=0) {
                line1 = context.getString(R.string.fell_asleep);
            } else {
                line1 = String.format(context.getString(R.string.slept), BTDateTime.durationString(context, durationInMinutes));
            }

            // An ongoing sleep shows its start time with a marker appended.
            if (addedSleepIcon) {
                if (BabyTrackerApplication.getInstance().getConfiguration().isWidgetShowAgo()) {
                    line0 = BTDateTime.timeDeltaString(context, mainStats.getLastSleep().getTime(), new Date()) + " " + "\uD83D\uDCA4"; //Emoji_Pictographs
                } else {
                    line0 = BTDateTime.shortStringForDateTime(context, mainStats.getLastSleep().getTime(), true) + " " + "\uD83D\uDCA4"; //Emoji_Pictographs
                }
            } else {
                // For a finished sleep, the end is the start plus the duration in milliseconds, so
                // 120 minutes adds 7200000 ms. The absolute form shows "start - end", and the
                // relative form counts from the end.
                Date dateEnd = new Date(mainStats.getLastSleep().getTime().getTime() + durationInMinutes * 60 * 1000);
                if (BabyTrackerApplication.getInstance().getConfiguration().isWidgetShowAgo()) {
                    line0 = BTDateTime.timeDeltaString(context, dateEnd, new Date());
                } else {
                    line0 = String.format("%s - %s", BTDateTime.shortStringForDateTime(context, mainStats.getLastSleep().getTime(), true), BTDateTime.shortStringForDateTime(context, dateEnd, true));
                }
            }
            return getRemoteViews(line0, line1, line1Color, mainStats.getSleepStatString());
        }

        if (mainStats.getLastOtherActivity() != null) {
            currentItem++;
        }
        if (position == currentItem - 1) {
            line1Color = context.getResources().getColor(R.color.others_green);
            Activity lastOther = mainStats.getLastOther();
            if (BabyTrackerApplication.getInstance().getConfiguration().isWidgetShowAgo()) {
                line0 = BTDateTime.timeDeltaString(context, lastOther.getTime(), new Date());
            } else {
                line0 = BTDateTime.shortStringForDateTime(context, lastOther.getTime(), true);
            }
            // Growth appends each measure that is present and positive, in the order length,
            // weight, head.
            if (lastOther instanceof Growth) {
                Growth growth = (Growth) lastOther;
                line1 = context.getString(R.string.Growth);
                if (growth.getLength() != null && growth.getLength().getValue() > 0) {
                    line1 = line1 + " " + growth.getLength().getValueStringOnSetting(context);
                }
                if (growth.getWeight() != null && growth.getWeight().getValue() > 0) {
                    line1 = line1 + " " + growth.getWeight().getValueStringOnSetting(context);
                }
                if (growth.getHead() != null && growth.getHead().getValue() > 0) {
                    line1 = line1 + " " + growth.getHead().getValueStringOnSetting(context);
                }
            } else if (lastOther instanceof Milestone) {
                Milestone milestone = (Milestone) lastOther;
                if (milestone.getMilestoneType() != null) {
                    line1 = milestone.getMilestoneType().getName(context);
                } else {
                    line1 = context.getString(R.string.Milestone);
                }
            } else if (lastOther instanceof OtherActivity) {
                line1 = ((OtherActivity) lastOther).getDesc().getName(context);
            }  else {
                line1 = lastOther.toReviewString(context);
            }
            // Other activities have no stat line, so getRemoteViews hides TVStat.
            return getRemoteViews(line0, line1, line1Color, "");
        }

        if (mainStats.getLastPump() != null) {
            currentItem++;
        }
        if (position == currentItem - 1) {
            line1Color = context.getResources().getColor(R.color.pumping_gold);
            if (BabyTrackerApplication.getInstance().getConfiguration().isWidgetShowAgo()) {
                line0 = BTDateTime.timeDeltaString(context, mainStats.getLastPump().getTime(), new Date());
            } else {
                line0 = BTDateTime.shortStringForDateTime(context, mainStats.getLastPump().getTime(), true);
            }
            line1 = mainStats.getLastPump().toReviewString(context);
            return getRemoteViews(line0, line1, line1Color, mainStats.getPumpStatString());
        }

        // Reached when the position matches no category, including the single row getCount reports
        // for empty MainStats. Both text lines stay empty.
        return getRemoteViews(line0, line1, Color.LTGRAY, "");
    }

    /**
     * Builds one row from widget_info_item: the time, the details in the category colour, and a
     * stat line that is set to GONE when empty so it takes no space.
     */
    private RemoteViews getRemoteViews(String line0, String line1, int line1Color, String line3) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_info_item);
        rv.setTextViewText(R.id.TVTime, line0);
        rv.setTextViewText(R.id.TVDetails, line1);
        rv.setTextColor(R.id.TVDetails, line1Color);
        rv.setTextViewText(R.id.TVStat, line3);
        if (line3.length() == 0) {
            rv.setViewVisibility(R.id.TVStat, View.GONE);
        } else {
            rv.setViewVisibility(R.id.TVStat, View.VISIBLE);
        }
        // Fill-in intent carrying the widget ID for item clicks
        Intent fillInIntent = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("WidgetID", widgetID);
        fillInIntent.putExtras(extras);
        // On a tap, Android merges this fill-in intent into the collection's pending-intent
        // template, which adds the WidgetID extra.
        rv.setOnClickFillInIntent(R.id.widget_item, fillInIntent);
        return rv;
    }
}
