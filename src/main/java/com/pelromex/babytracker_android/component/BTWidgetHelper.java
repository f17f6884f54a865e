/*
 * Builds and refreshes the app's home-screen widgets, using per-widget settings held in the
 * application configuration. Each widget is drawn by picking a layout in getRemoteView, filling it
 * through setWidgetViews, which wires the buttons, the info list, the baby name and the sync
 * button, and pushing it with AppWidgetManager.updateAppWidget; the list's rows are reloaded by a
 * separate notifyAppWidgetViewDataChanged call. An instance binds to BTDatabaseService and uses it
 * to switch a widget to the next baby, or to bring stored settings in line with the current
 * babies. Those instance methods do nothing until the service connection has delivered the
 * service. The static methods need no instance, and also schedule or cancel a daily alarm
 * broadcast that refreshes the info lists.
 */
package com.pelromex.babytracker_android.component;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.activities.MainActivity4;
import com.pelromex.babytracker_android.activities.WidgetInputActivity;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.WidgetSettings;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Instances act as their own ServiceConnection, so database-backed work is possible only after
 * onServiceConnected has run; every static method works from the configuration alone.
 */
public class BTWidgetHelper implements ServiceConnection {
    static final XLogger log = XLoggerFactory.getXLogger(BTWidgetHelper.class);
    /**
     * Stays null from construction until the connection callback, and again after a disconnect;
     * each instance method that uses it checks for null first and returns quietly.
     */
    private BTDatabaseService dbService = null;

    public BTWidgetHelper(Context context) {
        Intent intent = new Intent(context, BTDatabaseService.class);
        // Binding is asynchronous, so dbService is still null when the constructor returns.
        // BIND_AUTO_CREATE creates the service if it is not already running.
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        log.entry("onServiceConnected");

        // The cast expects the binder to be the service's DatabaseBinder; any other binder type
        // would throw a ClassCastException here.
        dbService = ((BTDatabaseService.DatabaseBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        log.entry("onServiceDisconnected");

        // Cleared so that later calls see the null check and return, instead of using a service
        // that has gone away.
        dbService = null;
    }

    /**
     * Starts an upload through the database service. It logs an error and does nothing if the
     * service is not yet bound. Both arguments are passed as null.
     */
    public void manualSync() {
        log.entry("manualSync");

        if (dbService == null) {
            log.error("dbservice null");
            return;
        }

        dbService.startUploadNewTransaction(null, null);
    }

    /**
     * Moves one widget to the next baby in the database's list, wrapping from the last to the
     * first. For babies [A, B, C], a widget on B moves to C, and a widget on C moves to A. The new
     * baby is saved to the configuration, and the widget is then redrawn and its list reloaded.
     */
    public void changeBaby(final int widgetID) {
        log.entry("changeBaby");

        WidgetSettings widgetSettings = BabyTrackerApplication.getInstance().getConfiguration().getWidgetSettings(widgetID);
        // A widget with no stored settings, or with settings that have no baby, cannot be
        // switched, so the method returns without touching the database.
        if (widgetSettings == null)
            return;

        final Baby baby = widgetSettings.baby;
        if (baby == null)
            return;

        // Checked last: without a bound service there is no baby list to cycle through.
        if (dbService == null)
            return;

        // The lookup is asynchronous. All of the switching, saving and redrawing happens later,
        // inside the callback, and not before changeBaby returns.
        dbService.getAllBabyAsync(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                // A result code of 0 is treated as success; any other code leaves the widget
                // unchanged, and nothing is logged.
                if (result.resultCode == 0) {
                    ArrayList<Baby> babies = (ArrayList<Baby>) result.resultValue;
                    // With zero or one baby there is nothing to switch to, so the widget keeps its
                    // current baby.
                    if (babies.size() < 2)
                        return;
                    // Finds the current baby's position by comparing object IDs rather than object
                    // references, because the list holds fresh Baby objects loaded from the
                    // database.
                    int currentIndex = 0;

                    for (Baby b: babies) {
                        if (b.getObjectID().equals(baby.getObjectID())) {
                            break;
                        }
                        currentIndex++;
                    }

                    // If no ID matched, the loop ran to the end and currentIndex equals the list
                    // size. That happens when the widget's baby is no longer in the database, and
                    // the widget is then left alone.
                    if (currentIndex >= babies.size())
                        return;

                    int newIndex = 0;
                    // Wraps around: with three babies, index 0 becomes 1 and index 1 becomes 2,
                    // while the last index, 2, keeps newIndex at 0.
                    if (currentIndex != babies.size() - 1) {
                        newIndex = currentIndex + 1;
                    }

                    // The settings are read again here, at callback time, rather than taken from
                    // the copy read before the query. The chosen baby is written into this object
                    // before it is saved.
                    WidgetSettings newSettings = BabyTrackerApplication.getInstance().getConfiguration().getWidgetSettings(widgetID);
                    newSettings.baby = babies.get(newIndex);

                    // Persists the change, so that later redraws from the configuration, such as
                    // updateAllWidget, show the new baby.
                    BabyTrackerApplication.getInstance().getConfiguration().setWidgetSettings(BabyTrackerApplication.getInstance(), newSettings);

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(BabyTrackerApplication.getInstance().getContext());

                    // The whole view is rebuilt, because the baby name, the click intents (which
                    // carry the baby's ID) and the list adapter all depend on the baby.
                    RemoteViews  remoteViews = BTWidgetHelper.getRemoteView(BabyTrackerApplication.getInstance().getContext(), newSettings);
                    BTWidgetHelper.setWidgetViews(BabyTrackerApplication.getInstance().getContext(), remoteViews, newSettings);

                    appWidgetManager.updateAppWidget(widgetID, remoteViews);

                    // updateAppWidget alone does not reload the list rows. This call tells the
                    // list behind LVInfo that its data changed, so the rows for the new baby are
                    // fetched.
                    BTWidgetHelper.updateWidgetInfo(widgetID);
                }
            }
        }, null);
    }

    /**
     * Brings every stored widget setting in line with the current babies in the database. Each
     * setting gets the fresh Baby object with the same ID, for example one picking up a changed
     * name. Settings whose baby no longer exists are dropped. The remaining widgets are then
     * redrawn. Returns at once if the service is not bound.
     */
    public void updateBabyInfo() {
        log.entry("updateBabyInfo");

        if (dbService == null)
            return;

        dbService.getAllBabyAsync(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                // Any non-zero result code leaves the stored settings and the widgets untouched.
                if (result.resultCode != 0)
                    return;

                ArrayList<Baby> babies = (ArrayList<Baby>) result.resultValue;

                // build new settings array
                ArrayList<WidgetSettings> settingsArray = BabyTrackerApplication.getInstance().getConfiguration().getWidgetSettingList();

                // A new list is built, rather than the existing one being edited, so that a
                // setting is left out simply by not adding it. For example, widgets 5 (baby A) and
                // 7 (a deleted baby) with babies [A, B] leave only widget 5.
                ArrayList<WidgetSettings> newSettingsList = new ArrayList<>();

                for (WidgetSettings settings: settingsArray) {
                    Baby foundBaby = null;
                    for (Baby baby: babies) {
                        // Matching is by object ID. This line reads settings.baby without a null
                        // check, so each stored setting is expected to have a baby.
                        if (baby.getObjectID().equals(settings.baby.getObjectID())) {
                            foundBaby = baby;
                            break;
                        }
                    }
                    if (foundBaby != null) {
                        // The setting object from the configuration list is changed in place and
                        // reused in the new list.
                        settings.baby = foundBaby;
                        newSettingsList.add(settings);
                    }
                }

                //save to configuration
                BabyTrackerApplication.getInstance().getConfiguration().setWidgetSettingList(BabyTrackerApplication.getInstance(), newSettingsList);

                //update all remote views
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(BabyTrackerApplication.getInstance().getContext());

                // update each of the widgets with the remote adapter
                for (WidgetSettings s: newSettingsList) {
                    // Only widgets whose settings were kept are redrawn here. A dropped widget
                    // keeps its last drawn view, but its settings are gone.
                    RemoteViews  remoteViews = BTWidgetHelper.getRemoteView(BabyTrackerApplication.getInstance().getContext(), s);
                    BTWidgetHelper.setWidgetViews(BabyTrackerApplication.getInstance().getContext(), remoteViews, s);

                    appWidgetManager.updateAppWidget(s.widgetID, remoteViews);
                }
            }
        }, null);
    }

    /**
     * Redraws every widget from the settings already stored, without asking the database. Each
     * widget's list is also told to reload, so both the buttons and the rows reflect the
     * configuration.
     */
    public static void updateAllWidget() {
        log.entry("updateAllWidget");

        ArrayList<WidgetSettings> newSettingsList = BabyTrackerApplication.getInstance().getConfiguration().getWidgetSettingList();

        //update all remote views
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(BabyTrackerApplication.getInstance().getContext());

        // update each of the widgets with the remote adapter
        for (WidgetSettings s: newSettingsList) {
            RemoteViews  remoteViews = BTWidgetHelper.getRemoteView(BabyTrackerApplication.getInstance().getContext(), s);
            BTWidgetHelper.setWidgetViews(BabyTrackerApplication.getInstance().getContext(), remoteViews, s);

            appWidgetManager.updateAppWidget(s.widgetID, remoteViews);
            // Runs after updateAppWidget, so the reload request applies to the adapter just
            // attached by setListView.
            updateWidgetInfo(s.widgetID);
        }
    }

    /**
     * Sets up the daily refresh of the widget lists. Any earlier alarm for the same PendingIntent
     * is cancelled first, so repeated calls leave one alarm rather than stacking several.
     */
    public static void scheduleWidgetInfoUpdate(Context context) {
        log.entry("scheduleWidgetInfoUpdate");

        PendingIntent widgetUpdateIntent = createUpdateInfoIntent(context);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling works because createUpdateInfoIntent returns a PendingIntent equal to the one
        // scheduled before: the same receiver, the same action and request code 0.
        manager.cancel(widgetUpdateIntent);

        // fire daily, starting at the end of today
        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, BTDateTime.endTimeofTheDay(new Date()).getTime(),
                AlarmManager.INTERVAL_DAY, widgetUpdateIntent);
    }

    /**
     * Stops the daily refresh alarm. It builds the PendingIntent the same way as
     * scheduleWidgetInfoUpdate, which is what lets the alarm manager match the alarm to cancel.
     */
    public static void cancelWidgetInfoUpdate(Context context) {
        log.entry("cancelWidgetInfoUpdate");

        PendingIntent widgetUpdateIntent = createUpdateInfoIntent(context);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(widgetUpdateIntent);
    }

    /**
     * Clears all stored widget settings and then stops the alarm, so no refresh broadcast arrives
     * for widgets that no longer have settings.
     */
    public static void disableAllWidget(Context context) {
        log.entry("disableAllWidget");

        BabyTrackerApplication.getInstance().getConfiguration().clearAllWidgetSettings(BabyTrackerApplication.getInstance());

        cancelWidgetInfoUpdate(context);
    }

    /**
     * Builds the broadcast that the refresh alarm sends to BTWidgetAlarmBroadcastReceiver with its
     * update-info action. Schedule and cancel both depend on every call producing an equal
     * PendingIntent.
     */
    public static PendingIntent createUpdateInfoIntent(Context context) {
        log.entry("createUpdateInfoIntent");

        Intent widgetUpdateIntent = new Intent(context, BTWidgetAlarmBroadcastReceiver.class);
        widgetUpdateIntent.setAction(BTWidgetAlarmBroadcastReceiver.ActionUpdateInfo);
        // Request code 0 and the fixed action make the PendingIntent the same on every call.
        // FLAG_IMMUTABLE keeps the sender from changing the intent.
        PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(context, 0, widgetUpdateIntent, PendingIntent.FLAG_IMMUTABLE);
        return pendingUpdateIntent;
    }


    /**
     * Picks the layout: widget_single when the settings are buttons only, widget otherwise. The
     * choice must agree with setWidgetViews, which sets the list, the baby name and the sync views
     * only for the full layout.
     */
    public static RemoteViews getRemoteView(Context context, WidgetSettings settings)
    {
        log.entry("getRemoteView");

        if (settings.buttonOnly) {
            return new RemoteViews(context.getPackageName(), R.layout.widget_single);
        } else {
            return new RemoteViews(context.getPackageName(), R.layout.widget);
        }
    }

    /**
     * Reloads the info list of the widgets showing one baby, or of every widget when baby is null.
     * An empty ID array returns early, so AppWidgetManager is never called with no widgets.
     */
    public static void updateWidgetInfo(Baby baby) {
        log.entry("updateWidgetInfo");

        int[] widgetIDs;
        if (baby == null) {
            widgetIDs = BabyTrackerApplication.getInstance().getConfiguration().getAllWidgetIDs();
        } else {
            widgetIDs = BabyTrackerApplication.getInstance().getConfiguration().getWidgetIDsForBaby(baby);
        }

        if (widgetIDs.length == 0)
            return;

        AppWidgetManager.getInstance(BabyTrackerApplication.getInstance().getContext()).notifyAppWidgetViewDataChanged(widgetIDs, R.id.LVInfo);
    }

    /**
     * Reloads one widget's list. Unlike the other overloads, it does not check the ID against the
     * stored settings first.
     */
    public static void updateWidgetInfo(int widgetID) {
        log.entry("updateWidgetInfo");
        AppWidgetManager.getInstance(BabyTrackerApplication.getInstance().getContext()).notifyAppWidgetViewDataChanged(widgetID, R.id.LVInfo);
    }

    /**
     * Reloads the info list of every widget that has stored settings; does nothing when there are
     * none.
     */
    public static void updateWidgetInfo() {
        log.entry("updateWidgetInfo");

        int[] widgetIDs = BabyTrackerApplication.getInstance().getConfiguration().getAllWidgetIDs();

        if (widgetIDs.length == 0)
            return;

        AppWidgetManager.getInstance(BabyTrackerApplication.getInstance().getContext()).notifyAppWidgetViewDataChanged(widgetIDs, R.id.LVInfo);
    }

    /**
     * Redraws the widgets of one baby from their stored settings, for example after that baby's
     * details change. Unlike changeBaby, it does not ask their lists to reload.
     */
    public static void updateBabyInfo(Baby baby) {
        log.entry("updateBabyInfo");

        // If no widget uses this baby, the loop below does not run and nothing is redrawn.
        ArrayList<WidgetSettings> settingsArray = BabyTrackerApplication.getInstance().getConfiguration().getWidgetSettingsForBaby(baby);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(BabyTrackerApplication.getInstance().getContext());

        // update each of the widgets with the remote adapter
        for (WidgetSettings s: settingsArray) {
            RemoteViews  remoteViews = BTWidgetHelper.getRemoteView(BabyTrackerApplication.getInstance().getContext(), s);
            BTWidgetHelper.setWidgetViews(BabyTrackerApplication.getInstance().getContext(), remoteViews, s);

            appWidgetManager.updateAppWidget(s.widgetID, remoteViews);
        }
    }

    /**
     * Removes the stored settings of every widget showing the given baby, matched by object ID,
     * and keeps all others in their original order. It saves the filtered list but neither redraws
     * nor removes the widgets themselves.
     */
    public static void deleteBabyWidget(Baby baby) {
        log.entry("deleteBabyWidget");

        ArrayList<WidgetSettings> settingsArray = BabyTrackerApplication.getInstance().getConfiguration().getWidgetSettingList();

        ArrayList<WidgetSettings> newSettingList = new ArrayList<>();

        for (WidgetSettings settings: settingsArray) {
            if (settings.baby.getObjectID().equals(baby.getObjectID()))
                continue;
            newSettingList.add(settings);
        }

        // Saving the filtered list replaces the stored list, which is how the removed entries
        // disappear.
        BabyTrackerApplication.getInstance().getConfiguration().setWidgetSettingList(BabyTrackerApplication.getInstance(), newSettingList);
    }

    /**
     * Fills a view built by getRemoteView. The activity buttons are set for both layouts; the info
     * list, the baby name and click, and the sync button are set only when the settings are not
     * buttons only, because those views are set only for the full layout.
     */
    public static void setWidgetViews(Context context, RemoteViews remoteViews, WidgetSettings widgetSettings)
    {
        log.entry("setWidgetViews");

        BTWidgetHelper.setButtons(context, remoteViews, widgetSettings);

        // The empty branch covers the buttons-only layout: nothing beyond the buttons is
        // configured for it.
        if (widgetSettings.buttonOnly) {
            // don't do anything else
        } else {
            //list view
            BTWidgetHelper.setListView(context, remoteViews, widgetSettings);

            //change baby button
            BTWidgetHelper.setBabyInfo(context, remoteViews, widgetSettings);

            BTWidgetHelper.setSyncButton(context, remoteViews, widgetSettings);
        }
    }

    /**
     * Shows the sync button only when sync is enabled in the configuration, and otherwise removes
     * it from the layout with GONE. A click sends a manual-sync broadcast to BTWidgetProvider.
     */
    public static void setSyncButton(Context context, RemoteViews remoteViews, WidgetSettings settings) {
        log.entry("setSyncButton");

        if (BabyTrackerApplication.getInstance().getConfiguration().isSync()) {
            remoteViews.setViewVisibility(R.id.IBSync, View.VISIBLE);

            Intent intent = new Intent(context, BTWidgetProvider.class);
            intent.setAction("com.pelromex.babytracker.ManulSyncAction");
            // Request code 0 and an intent with no extras give every widget the same
            // PendingIntent, which is enough here because a manual sync does not depend on which
            // widget was tapped.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.IBSync, pendingIntent);

        } else {
            remoteViews.setViewVisibility(R.id.IBSync, View.GONE);
        }

    }

    /**
     * Shows the baby's name and makes the baby button broadcast a switch-baby action that carries
     * the widget ID, so the receiver knows which widget to move to the next baby.
     */
    public static void setBabyInfo(Context context, RemoteViews remoteViews, WidgetSettings settings)
    {
        log.entry("setBabyInfo");

        // change baby name
        remoteViews.setTextViewText(R.id.TVBaby, settings.baby.getName());

        // add click event for switching baby
        Intent switchBabyIntent = new Intent(context, BTWidgetProvider.class);
        switchBabyIntent.setAction("com.pelromex.babytracker.SwitchBabyAction");
        switchBabyIntent.putExtra("WidgetID", settings.widgetID);

        // Extras are not part of PendingIntent matching. With one shared request code,
        // FLAG_UPDATE_CURRENT would give every widget the last widget's ID. Using the widget ID as
        // the request code keeps one PendingIntent per widget.
        PendingIntent pendingSwitchBabyIntent = PendingIntent.getBroadcast(context,
                settings.widgetID,
                switchBabyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.BTBaby, pendingSwitchBabyIntent);

    }

    /**
     * Connects the widget's info list to BTWidgetService as its remote adapter, shows TVBlock when
     * the list is empty, and sets the template for clicks on list rows.
     */
    public static void setListView(Context context, RemoteViews remoteViews, WidgetSettings settings)
    {
        log.entry("setListView");

        Intent serviceIntent = new Intent(context, BTWidgetService.class);
        // The adapter service reads this extra to know which widget's data to supply.
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, settings.widgetID);

        // Setting the intent's own URI form, extras included, as its data makes the intents for
        // different widgets compare unequal. Without this, the system could treat two widgets'
        // adapter intents as the same and share one list.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(settings.widgetID, R.id.LVInfo, serviceIntent);
        // The empty view is shown by the widget host whenever the adapter reports no items.
        remoteViews.setEmptyView(R.id.LVInfo, R.id.TVBlock);

        //on item click intent
        Intent infoAgoIntent = new Intent(context, BTWidgetProvider.class);
        // Row clicks go as a broadcast to BTWidgetProvider. Each row supplies a fill-in intent
        // that the system merges into this template when a row is tapped.
        infoAgoIntent.setAction("com.pelromex.babytracker.ShowAgoAction");
        infoAgoIntent.putExtra("WidgetID", settings.widgetID);
        // The data URI makes this intent differ per widget, even though the request code below is
        // always 0, so FLAG_UPDATE_CURRENT does not overwrite one widget's widget ID with
        // another's.
        infoAgoIntent.setData(Uri.parse(infoAgoIntent.toUri(Intent.URI_INTENT_SCHEME)));

        // The flags depend on the Android version: FLAG_IMMUTABLE is added only from Android 12
        // (S) on; below that the template keeps only FLAG_UPDATE_CURRENT.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            flags |= PendingIntent.FLAG_IMMUTABLE;

        PendingIntent infoAgoPendingIntent = PendingIntent.getBroadcast(context, 0,
                infoAgoIntent, flags);
        remoteViews.setPendingIntentTemplate(R.id.LVInfo, infoAgoPendingIntent);
    }

    /**
     * Shows each activity button only if its type is in the settings' button set, using GONE so
     * hidden buttons take no space. Only visible buttons get a click intent, which opens
     * WidgetInputActivity with the type, the baby and the widget. The more button, which opens
     * MainActivity4, is wired in every case.
     */
    public static void setButtons(Context context, RemoteViews remoteViews, WidgetSettings settings)
    {
        log.entry("setButtons");

        // show only the selected buttons
        remoteViews.setViewVisibility(R.id.IBNursing, settings.buttonSet.contains(ActivityType.ActivityTypeNursing) ? View.VISIBLE: View.GONE);
        remoteViews.setViewVisibility(R.id.IBPumped, settings.buttonSet.contains(ActivityType.ActivityTypePumped) ? View.VISIBLE: View.GONE);
        remoteViews.setViewVisibility(R.id.IBFormula, settings.buttonSet.contains(ActivityType.ActivityTypeFormula) ? View.VISIBLE: View.GONE);
        remoteViews.setViewVisibility(R.id.IBSupplement, settings.buttonSet.contains(ActivityType.ActivityTypeOtherFeed) ? View.VISIBLE: View.GONE);

        remoteViews.setViewVisibility(R.id.IBDiaper, settings.buttonSet.contains(ActivityType.ActivityTypeDiaper) ? View.VISIBLE: View.GONE);
        remoteViews.setViewVisibility(R.id.IBSleep, settings.buttonSet.contains(ActivityType.ActivityTypeSleep) ? View.VISIBLE: View.GONE);
        remoteViews.setViewVisibility(R.id.IBPumping, settings.buttonSet.contains(ActivityType.ActivityTypePump) ? View.VISIBLE: View.GONE);

        remoteViews.setViewVisibility(R.id.IBGrowth, settings.buttonSet.contains(ActivityType.ActivityTypeGrowth) ? View.VISIBLE: View.GONE);
        remoteViews.setViewVisibility(R.id.IBMilestone, settings.buttonSet.contains(ActivityType.ActivityTypeMilestone) ? View.VISIBLE: View.GONE);
        remoteViews.setViewVisibility(R.id.IBOthers, settings.buttonSet.contains(ActivityType.ActivityTypeOtherActivity) ? View.VISIBLE: View.GONE);
        remoteViews.setViewVisibility(R.id.IBJoy, settings.buttonSet.contains(ActivityType.ActivityTypeJoy) ? View.VISIBLE: View.GONE);
        remoteViews.setViewVisibility(R.id.IBTemperature, settings.buttonSet.contains(ActivityType.ActivityTypeTemperature) ? View.VISIBLE: View.GONE);
        remoteViews.setViewVisibility(R.id.IBMedication, settings.buttonSet.contains(ActivityType.ActivityTypeMedicine) ? View.VISIBLE: View.GONE);
        remoteViews.setViewVisibility(R.id.IBVaccine, settings.buttonSet.contains(ActivityType.ActivityTypeVaccine) ? View.VISIBLE: View.GONE);


        // add click intents
        // nursing
        if (settings.buttonSet.contains(ActivityType.ActivityTypeNursing)) {
            // Each input intent carries the activity type value, the baby's object ID and the
            // widget ID as extras.
            Intent inputIntent = new Intent(context, WidgetInputActivity.class);
            inputIntent.putExtra("kActivityType", ActivityType.ActivityTypeNursing.getValue());
            inputIntent.putExtra("kBabyIDParam", settings.baby.getObjectID());
            inputIntent.putExtra("kWidgetID", settings.widgetID);

            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a widget click
            // rather than from another activity.
            inputIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Extras do not make intents distinct, so the action does instead: the widget ID
            // padded to 20 digits plus the type's text. Widget 42 gives "00000000000000000042"
            // followed by the nursing type's text, which differs from every other widget and type.
            inputIntent.setAction(String.format("%020d", settings.widgetID) + ActivityType.ActivityTypeNursing.toString()); // make unique

            // The request code is the widget ID XOR a per-type constant from 1 to 14; for widget
            // 42, nursing gets 43 and pumped gets 40. Two buttons can share a code, for example
            // widget 41 with pumped also gives 43, but their different actions still keep the
            // PendingIntents apart.
            PendingIntent pendingInputIntent = PendingIntent.getActivity(context,
                    settings.widgetID ^ 0x0001,
                    inputIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.IBNursing, pendingInputIntent);
        }

        // pumped
        if (settings.buttonSet.contains(ActivityType.ActivityTypePumped)) {
            Intent inputPumpedIntent = new Intent(context, WidgetInputActivity.class);
            inputPumpedIntent.putExtra("kActivityType", ActivityType.ActivityTypePumped.getValue());
            inputPumpedIntent.putExtra("kBabyIDParam", settings.baby.getObjectID());
            inputPumpedIntent.putExtra("kWidgetID", settings.widgetID);

            inputPumpedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inputPumpedIntent.setAction(String.format("%020d", settings.widgetID) + ActivityType.ActivityTypePumped.toString()); // make unique

            // Same pattern as nursing, with XOR constant 2 and the pumped type in both the extra
            // and the action.
            PendingIntent pendingInputPumpedIntent = PendingIntent.getActivity(context,
                    settings.widgetID ^ 0x0002,
                    inputPumpedIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.IBPumped, pendingInputPumpedIntent);
        }

        // formula
        if (settings.buttonSet.contains(ActivityType.ActivityTypeFormula))
        {
            Intent inputFormulaIntent = new Intent(context, WidgetInputActivity.class);
            inputFormulaIntent.putExtra("kActivityType", ActivityType.ActivityTypeFormula.getValue());
            inputFormulaIntent.putExtra("kBabyIDParam", settings.baby.getObjectID());
            inputFormulaIntent.putExtra("kWidgetID", settings.widgetID);

            inputFormulaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inputFormulaIntent.setAction(String.format("%020d", settings.widgetID) + ActivityType.ActivityTypeFormula.toString()); // make unique

            PendingIntent pendingInputFormulaIntent = PendingIntent.getActivity(context,
                    settings.widgetID ^ 0x0003,
                    inputFormulaIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.IBFormula, pendingInputFormulaIntent);
        }

        // supplement
        if (settings.buttonSet.contains(ActivityType.ActivityTypeOtherFeed))
        {
            Intent inputSupplementIntent = new Intent(context, WidgetInputActivity.class);
            inputSupplementIntent.putExtra("kActivityType", ActivityType.ActivityTypeOtherFeed.getValue());
            inputSupplementIntent.putExtra("kBabyIDParam", settings.baby.getObjectID());
            inputSupplementIntent.putExtra("kWidgetID", settings.widgetID);

            inputSupplementIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inputSupplementIntent.setAction(String.format("%020d", settings.widgetID) + ActivityType.ActivityTypeOtherFeed.toString()); // make unique

            // The supplement button uses the other-feed activity type, with XOR constant 4.
            PendingIntent pendingInputSupplementIntent = PendingIntent.getActivity(context,
                    settings.widgetID ^ 0x0004,
                    inputSupplementIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.IBSupplement, pendingInputSupplementIntent);
        }

        // diaper
        if (settings.buttonSet.contains(ActivityType.ActivityTypeDiaper))
        {
            Intent inputFirstDiaperIntent = new Intent(context, WidgetInputActivity.class);
            inputFirstDiaperIntent.putExtra("kActivityType", ActivityType.ActivityTypeDiaper.getValue());
            inputFirstDiaperIntent.putExtra("kBabyIDParam", settings.baby.getObjectID());
            inputFirstDiaperIntent.putExtra("kWidgetID", settings.widgetID);

            inputFirstDiaperIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inputFirstDiaperIntent.setAction(String.format("%020d", settings.widgetID) + ActivityType.ActivityTypeDiaper.toString()); // make unique

            // The diaper button uses XOR constant 5. As with every button, FLAG_UPDATE_CURRENT
            // refreshes the baby ID extra on an existing PendingIntent after the widget's baby
            // changes.
            PendingIntent pendingInputFirstDiaperIntent = PendingIntent.getActivity(context,
                    settings.widgetID ^ 0x0005,
                    inputFirstDiaperIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.IBDiaper, pendingInputFirstDiaperIntent);
        }

        // sleep
        if (settings.buttonSet.contains(ActivityType.ActivityTypeSleep))
        {
            Intent inputSleepIntent = new Intent(context, WidgetInputActivity.class);
            inputSleepIntent.putExtra("kActivityType", ActivityType.ActivityTypeSleep.getValue());
            inputSleepIntent.putExtra("kBabyIDParam", settings.baby.getObjectID());
            inputSleepIntent.putExtra("kWidgetID", settings.widgetID);

            inputSleepIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inputSleepIntent.setAction(String.format("%020d", settings.widgetID) + ActivityType.ActivityTypeSleep.toString()); // make unique

            PendingIntent pendingInputSleepIntent = PendingIntent.getActivity(context,
                    settings.widgetID ^ 0x0006,
                    inputSleepIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.IBSleep, pendingInputSleepIntent);
        }

        // pumping
        if (settings.buttonSet.contains(ActivityType.ActivityTypePump))
        {
            // Unlike the other buttons, this intent does not put the baby's object ID into the
            // extras; it carries only the activity type and the widget ID.
            Intent inputPumpingIntent = new Intent(context, WidgetInputActivity.class);
            inputPumpingIntent.putExtra("kActivityType", ActivityType.ActivityTypePump.getValue());
            inputPumpingIntent.putExtra("kWidgetID", settings.widgetID);

            inputPumpingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inputPumpingIntent.setAction(String.format("%020d", settings.widgetID) + ActivityType.ActivityTypePump.toString()); // make unique

            PendingIntent pendingInputPumpingIntent = PendingIntent.getActivity(context,
                    settings.widgetID ^ 0x0007,
                    inputPumpingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.IBPumping, pendingInputPumpingIntent);
        }

        // growth
        if (settings.buttonSet.contains(ActivityType.ActivityTypeGrowth))
        {
            Intent inputGrowthIntent = new Intent(context, WidgetInputActivity.class);
            inputGrowthIntent.putExtra("kActivityType", ActivityType.ActivityTypeGrowth.getValue());
            inputGrowthIntent.putExtra("kBabyIDParam", settings.baby.getObjectID());
            inputGrowthIntent.putExtra("kWidgetID", settings.widgetID);

            inputGrowthIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inputGrowthIntent.setAction(String.format("%020d", settings.widgetID) + ActivityType.ActivityTypeGrowth.toString()); // make unique

            PendingIntent pendingInputGrowthIntent = PendingIntent.getActivity(context,
                    settings.widgetID ^ 0x0008,
                    inputGrowthIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.IBGrowth, pendingInputGrowthIntent);
        }

        // milestone
        if (settings.buttonSet.contains(ActivityType.ActivityTypeMilestone))
        {
            Intent inputMilestoneIntent = new Intent(context, WidgetInputActivity.class);
            inputMilestoneIntent.putExtra("kActivityType", ActivityType.ActivityTypeMilestone.getValue());
            inputMilestoneIntent.putExtra("kBabyIDParam", settings.baby.getObjectID());
            inputMilestoneIntent.putExtra("kWidgetID", settings.widgetID);

            inputMilestoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inputMilestoneIntent.setAction(String.format("%020d", settings.widgetID) + ActivityType.ActivityTypeMilestone.toString()); // make unique

            PendingIntent pendingInputMilestoneIntent = PendingIntent.getActivity(context,
                    settings.widgetID ^ 0x0009,
                    inputMilestoneIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.IBMilestone, pendingInputMilestoneIntent);
        }

        // others
        if (settings.buttonSet.contains(ActivityType.ActivityTypeOtherActivity))
        {
            Intent inputOtherIntent = new Intent(context, WidgetInputActivity.class);
            inputOtherIntent.putExtra("kActivityType", ActivityType.ActivityTypeOtherActivity.getValue());
            inputOtherIntent.putExtra("kBabyIDParam", settings.baby.getObjectID());
            inputOtherIntent.putExtra("kWidgetID", settings.widgetID);

            inputOtherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inputOtherIntent.setAction(String.format("%020d", settings.widgetID) + ActivityType.ActivityTypeOtherActivity.toString()); // make unique

            // The others button uses XOR constant 0x000a, that is 10, for the other-activity type.
            PendingIntent pendingInputOtherIntent = PendingIntent.getActivity(context,
                    settings.widgetID ^ 0x000a,
                    inputOtherIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.IBOthers, pendingInputOtherIntent);
        }

        // joy
        if (settings.buttonSet.contains(ActivityType.ActivityTypeJoy)) {
            Intent inputJoyIntent = new Intent(context, WidgetInputActivity.class);
            inputJoyIntent.putExtra("kActivityType", ActivityType.ActivityTypeJoy.getValue());
            inputJoyIntent.putExtra("kBabyIDParam", settings.baby.getObjectID());
            inputJoyIntent.putExtra("kWidgetID", settings.widgetID);

            inputJoyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inputJoyIntent.setAction(String.format("%020d", settings.widgetID) + ActivityType.ActivityTypeJoy.toString()); // make unique

            PendingIntent pendingInputJoyIntent = PendingIntent.getActivity(context,
                    settings.widgetID ^ 0x000b,
                    inputJoyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.IBJoy, pendingInputJoyIntent);
        }

        // temperature
        if (settings.buttonSet.contains(ActivityType.ActivityTypeTemperature)) {
            Intent inputTemperatureIntent = new Intent(context, WidgetInputActivity.class);
            inputTemperatureIntent.putExtra("kActivityType", ActivityType.ActivityTypeTemperature.getValue());
            inputTemperatureIntent.putExtra("kBabyIDParam", settings.baby.getObjectID());
            inputTemperatureIntent.putExtra("kWidgetID", settings.widgetID);

            inputTemperatureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inputTemperatureIntent.setAction(String.format("%020d", settings.widgetID) + ActivityType.ActivityTypeTemperature.toString()); // make unique

            PendingIntent pendingInputTemperatureIntent = PendingIntent.getActivity(context,
                    settings.widgetID ^ 0x000c,
                    inputTemperatureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.IBTemperature, pendingInputTemperatureIntent);
        }

        // medication
        if (settings.buttonSet.contains(ActivityType.ActivityTypeMedicine)) {
            Intent inputMedicineIntent = new Intent(context, WidgetInputActivity.class);
            inputMedicineIntent.putExtra("kActivityType", ActivityType.ActivityTypeMedicine.getValue());
            inputMedicineIntent.putExtra("kBabyIDParam", settings.baby.getObjectID());
            inputMedicineIntent.putExtra("kWidgetID", settings.widgetID);

            inputMedicineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inputMedicineIntent.setAction(String.format("%020d", settings.widgetID) + ActivityType.ActivityTypeMedicine.toString()); // make unique

            PendingIntent pendingInputMedicineIntent = PendingIntent.getActivity(context,
                    settings.widgetID ^ 0x000d,
                    inputMedicineIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.IBMedication, pendingInputMedicineIntent);
        }

        // The vaccine button follows the same pattern, with XOR constant 0x000e, that is 14, the
        // highest of the per-type constants.
        if (settings.buttonSet.contains(ActivityType.ActivityTypeVaccine)) {
            Intent inputIntent = new Intent(context, WidgetInputActivity.class);
            inputIntent.putExtra("kActivityType", ActivityType.ActivityTypeVaccine.getValue());
            inputIntent.putExtra("kBabyIDParam", settings.baby.getObjectID());
            inputIntent.putExtra("kWidgetID", settings.widgetID);

            inputIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inputIntent.setAction(String.format("%020d", settings.widgetID) + ActivityType.ActivityTypeVaccine.toString()); // make unique

            PendingIntent pendingInputIntent = PendingIntent.getActivity(context,
                    settings.widgetID ^ 0x000e,
                    inputIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.IBVaccine, pendingInputIntent);
        }


        // view more button
        Intent moreIntent = new Intent(context, MainActivity4.class);
        // Opens the main screen. NEW_TASK is again needed because the launch comes from outside an
        // activity.
        moreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Fixed request code 15 with no extras, so every widget shares one PendingIntent for the
        // more button. That is enough because the main screen does not depend on which widget was
        // tapped.
        PendingIntent pendingMoreIntent = PendingIntent.getActivity(context, 15,
                moreIntent, PendingIntent.FLAG_IMMUTABLE);
        // Wired for both layouts, since setButtons runs whether or not the settings are buttons
        // only.
        remoteViews.setOnClickPendingIntent(R.id.IBMore, pendingMoreIntent);
    }
}
