/*
 * Builds and refreshes the app's home-screen widgets. For each widget it picks a layout, fills in
 * the activity buttons, baby name, sync button, list adapter and colours, and pushes the result
 * through AppWidgetManager. Each widget's state is a WidgetSettings object held by the
 * configuration reached through SingletoneHolder; methods that change a widget's baby write those
 * settings back before redrawing. An instance binds to BTDatabaseService when constructed, and its
 * instance methods do nothing until onServiceConnected has stored the service. The static methods
 * need only a Context; they render or notify widgets directly and schedule or cancel a daily
 * repeating alarm through one shared PendingIntent.
 */
package com.pelromex.babytracker_android.component;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.activities.MainActivity4;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.BabyHolder;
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
 * Implements ServiceConnection so the same object that runs the database-backed widget actions
 * also receives the bind and unbind callbacks that make the service available to them.
 */
public class BTWidgetHelper4 implements ServiceConnection {
    /**
     * Shared by the static and instance methods; each public method logs its entry here.
     */
    static final XLogger log = XLoggerFactory.getXLogger(BTWidgetHelper4.class);
    /**
     * Stored as the application context, and used later in asynchronous database callbacks and
     * when binding again after a failed connection.
     */
    private Context context;
    /**
     * Null from construction until onServiceConnected succeeds, and null again after a disconnect
     * or a failed cast; manualSync, changeBaby and updateBabyInfo each check it and return early
     * while it is null.
     */
    private BTDatabaseService dbService = null;



    /**
     * Binding completes asynchronously, so dbService is still null when the constructor returns;
     * calling an instance method right away just returns. The bind uses the caller's context,
     * while the retry in onServiceConnected uses the stored application context.
     */
    public BTWidgetHelper4(Context c) {
        log.entry("BTWidgetHelper4");
        context = c.getApplicationContext();
        dbService = null;
        Intent intent = new Intent(c, BTDatabaseService.class);
        c.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Casts the binder to the service's own binder type. If the cast or getService throws, the
     * error is logged, dbService is cleared and a new bind is requested, so a later successful
     * callback can still fill the field.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        log.entry("onServiceConnected");
        try {
            BTDatabaseService.DatabaseBinder binder = (BTDatabaseService.DatabaseBinder) service;
            dbService = binder.getService();
        } catch (Exception e) {
            log.error("onServiceConnected exception: " + e.getMessage());
            dbService = null;
            Intent intent = new Intent(context, BTDatabaseService.class);
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);

        }
    }

    /**
     * The system calls this when the service connection is lost; clearing the field makes the
     * instance methods return early until the service is connected again.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        log.entry("onServiceDisconnected");
        dbService = null;
    }

    /**
     * Starts an upload of new transactions with both arguments null. When the service is not
     * connected, it logs and returns, and the request is dropped rather than queued.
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
     * Moves the widget to the next baby in the database's list and redraws it. It returns without
     * changes if the widget has no settings, the settings have no baby, or the service is not
     * connected. The switch happens later, in the database callback.
     */
    public void changeBaby(final int widgetID) {
        log.entry("changeBaby");
        WidgetSettings config = SingletoneHolder.getInstance(context).getConfiguration().getWidgetSettings(widgetID);
        if (config == null) {
            return;
        }
        final Baby baby = config.baby;
        if (baby == null) {
            return;
        }
        if (dbService == null) {
            return;
        }
        // The first argument false is passed through to the query as given; the result arrives in
        // DatabaseDone, after this method has already returned.
        dbService.getAllBabyIncludeHideAsync(false, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                // Only resultCode 0 is handled; any other code leaves the widget as it is, with no
                // retry.
                if (result.resultCode == 0) {
                    ArrayList<BabyHolder> bh_array = (ArrayList<BabyHolder>) result.resultValue;
                    // With zero or one baby there is nothing to switch to, so the widget keeps its
                    // current baby.
                    if (bh_array.size() < 2) {
                        return;
                    }
                    // Babies are matched by object ID, not by reference. If no entry matches, the
                    // loop runs to the end and leaves index equal to the list size.
                    int index = 0;
                    for (BabyHolder bh : bh_array) {
                        if (bh.getBaby().getObjectID().equals(baby.getObjectID())) {
                            break;
                        }
                        index ++;
                    }
                    // This fails only when the widget's baby was not found in the list; the widget
                    // then stays unchanged.
                    if (index < bh_array.size()) {
                        // switch to the next baby, wrapping around to the first one
                        int nextindex;
                        // Wrap-around example with three babies: current index 2 gives nextindex
                        // 0, and current index 0 gives nextindex 1.
                        if (index == bh_array.size()-1) {
                            nextindex = 0;
                        } else {
                            nextindex = index + 1;
                        }
                        // The settings are read again inside the callback and then written back
                        // through setWidgetSettings before the views are rebuilt, so the stored
                        // baby and the redrawn widget agree.
                        WidgetSettings config = SingletoneHolder.getInstance(context).getConfiguration().getWidgetSettings(widgetID);
                        config.baby = bh_array.get(nextindex).getBaby();
                        SingletoneHolder.getInstance(context).getConfiguration().setWidgetSettings(context, config);
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
                        // Rebuilds the whole widget from the updated settings: layout choice,
                        // buttons with the new baby's ID in their extras, name and colours.
                        RemoteViews remoteView = BTWidgetHelper4.getRemoteView(context.getApplicationContext(), config);
                        BTWidgetHelper4.setWidgetViews(context.getApplicationContext(), remoteView, config);
                        appWidgetManager.updateAppWidget(widgetID, remoteView);
                        // After the views are replaced, the list's data is marked as changed so
                        // its remote adapter reloads the entries for the new baby.
                        BTWidgetHelper4.updateWidgetInfo(widgetID, context);
                    }
                }
            }
        }, null);
    }

    /**
     * Masks uiMode down to its night bits and compares them with NIGHT_YES. NIGHT_NO and UNDEFINED
     * both give false, so light colours are the fallback.
     */
    public static boolean isDarkMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES;
    }
    /**
     * The RemoteViews passed in should come from getRemoteView with the same config, since
     * buttonOnly picks both the layout there and the branch here. Buttons are set in both cases;
     * the list, baby name, sync button and bar colours are set only for the full layout.
     */
    public static void setWidgetViews(final Context context, RemoteViews views, WidgetSettings config) {
        log.entry("setWidgetViews");
        setButtons(context, views, config);
        boolean darkmode = BTWidgetHelper4.isDarkMode(context);

        if (!config.buttonOnly) {
            setListView(context, views, config);
            setBabyInfo(context, views, config);
            setSyncButton(context, views, config);
            // The title and bottom bars use the colour-schema colour, while the main body and the
            // list background follow dark mode instead.
            int color = getWidgetBGColor(context);
            views.setInt(R.id.widget_title, "setBackgroundColor", color);
            views.setInt(R.id.widget_bottom, "setBackgroundColor", color);
            views.setInt(R.id.widget4, "setBackgroundColor", darkmode ? Color.BLACK : Color.WHITE);
            // In light mode the list background uses the app's veryLightGray resource rather than
            // white, which sets it apart from the white body.
            views.setInt(R.id.widget_list_bg, "setBackgroundColor", darkmode ? Color.BLACK : ContextCompat.getColor(context, R.color.veryLightGray));
            // The empty-list message text is given the opposite colour to the dark-mode
            // background: white on black, black otherwise.
            views.setInt(R.id.widget_msg, "setTextColor", (!darkmode) ? Color.BLACK : Color.WHITE);
        } else {
            // The button-only layout has no bars or list, so the whole widget takes the schema
            // colour.
            int color = getWidgetBGColor(context);
            views.setInt(R.id.widget4, "setBackgroundColor", color);

        }
    }

    /**
     * Shows the sync button only when the configuration has sync turned on; otherwise the button
     * is GONE and no click intent is attached. The broadcast has request code 0 and no extras, so
     * every widget shares one PendingIntent for it.
     */
    public static void setSyncButton(final Context context, RemoteViews views, WidgetSettings config) {
        log.entry("setSyncButton");
        if (SingletoneHolder.getInstance(context).getConfiguration().isSync()) {
            views.setViewVisibility(R.id.widget_sync, View.VISIBLE);
            Intent manualSyncIntent = new Intent(context, BTWidgetProvider4.class);
            manualSyncIntent.setAction("com.pelromex.babytracker.ManulSyncAction");
            PendingIntent pendingSyncIntent;
            // From Android 12 (API level S) a PendingIntent must state its mutability, so
            // FLAG_IMMUTABLE is added there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingSyncIntent = PendingIntent.getBroadcast(context, 0, manualSyncIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingSyncIntent = PendingIntent.getBroadcast(context, 0, manualSyncIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            views.setOnClickPendingIntent(R.id.widget_sync, pendingSyncIntent);
        } else {
            views.setViewVisibility(R.id.widget_sync, View.GONE);
        }
    }

    /**
     * Shows the baby's name and makes it a tap target that sends SwitchBabyAction with the widget
     * ID to the provider. config.baby must be non-null here.
     */
    public static void setBabyInfo(final Context context, RemoteViews views, WidgetSettings config) {
        log.entry("setBabyInfo");
        views.setTextViewText(R.id.widget_baby_name, config.baby.getName());
        Intent changeBabyIntent = new Intent(context, BTWidgetProvider4.class);
        changeBabyIntent.setAction("com.pelromex.babytracker.SwitchBabyAction");
        changeBabyIntent.putExtra("WidgetID", config.widgetID);
        PendingIntent pendingChangeBabyIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The request code is the widget ID because extras do not count toward PendingIntent
            // identity. With a shared code, FLAG_UPDATE_CURRENT would overwrite one widget's
            // WidgetID extra with another's.
            pendingChangeBabyIntent = PendingIntent.getBroadcast(context, config.widgetID, changeBabyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingChangeBabyIntent = PendingIntent.getBroadcast(context, config.widgetID, changeBabyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        views.setOnClickPendingIntent(R.id.widget_baby_name, pendingChangeBabyIntent);
    }

    /**
     * Maps the configured colour schema to a theme colour resource: 1, 2 and 3 give theme2, theme3
     * and theme4. 0 and any other value, for example 7 or -1, fall through to theme1.
     */
    public static int getWidgetBGColor(Context context) {
        int schema = SingletoneHolder.getInstance(context).getConfiguration().getColorSchema();
        switch (schema) {
            case 1: {
                return ContextCompat.getColor((context.getApplicationContext()), R.color.theme2);
            }
            case 2: {
                return ContextCompat.getColor((context.getApplicationContext()), R.color.theme3);
            }
            case 3: {
                return ContextCompat.getColor((context.getApplicationContext()), R.color.theme4);
            }
            case 0:
            default: {
                return ContextCompat.getColor((context.getApplicationContext()), R.color.theme1);
            }
        }

    }
    /**
     * buttonOnly selects the compact widget_single4 layout; any other setting gets widget4, which
     * holds the list and bars that setWidgetViews fills in.
     */
    public static RemoteViews getRemoteView(final Context context, WidgetSettings config){
        log.entry("getRemoteView");
        if (config.buttonOnly){
            return new RemoteViews(context.getPackageName(), R.layout.widget_single4);
        } else {
            return new RemoteViews(context.getPackageName(), R.layout.widget4);
        }
    }

    /**
     * Connects the list view to BTWidgetService4, passing the widget ID as the standard app-widget
     * extra, and sets widget_msg as the view shown when the list is empty.
     */
    public static void setListView(final Context context, RemoteViews views, WidgetSettings config) {
        log.entry("setListView");
        Intent intent = new Intent(context, BTWidgetService4.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, config.widgetID);
        // Putting the intent's own URI form into its data field makes the intent differ from
        // widget to widget. Extras alone are ignored when intents are compared, so without this,
        // widgets could share one adapter binding.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_list, intent);

        views.setEmptyView(R.id.widget_list, R.id.widget_msg);

        // Click template for list rows: a ShowAgoAction broadcast to the provider, carrying the
        // widget ID.
        Intent showAgoIntent = new Intent(context, BTWidgetProvider4.class);
        showAgoIntent.setAction("com.pelromex.babytracker.ShowAgoAction");
        showAgoIntent.putExtra("WidgetID", config.widgetID);
        // Uses the same data-URI trick as the adapter intent, so each widget gets its own
        // PendingIntent even though the request code is the shared 0.
        showAgoIntent.setData(Uri.parse(showAgoIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent showAgoPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            showAgoPendingIntent  = PendingIntent.getBroadcast(context, 0, showAgoIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            showAgoPendingIntent  = PendingIntent.getBroadcast(context, 0, showAgoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Clicks on rows of the collection fire this template, merged with whatever fill-in intent
        // each row supplies.
        views.setPendingIntentTemplate(R.id.widget_list, showAgoPendingIntent);

    }

    /**
     * Shows each activity button whose type is in buttonSet and hides the rest. For each shown
     * button it attaches a PendingIntent that opens MainActivity4 with the activity type value,
     * the baby's object ID and the widget ID. The "more" button always gets an intent with
     * ActivityTypeNone. config.baby must be non-null even when buttonSet is empty.
     */
    public static void setButtons(Context context, RemoteViews views, WidgetSettings config) {
        log.entry("setButtons");
        // GONE, not INVISIBLE, so hidden buttons take no space and the remaining ones close up.
        views.setViewVisibility(R.id.widget_nursing, (config.buttonSet.contains(ActivityType.ActivityTypeNursing)? View.VISIBLE: View.GONE));
        views.setViewVisibility(R.id.widget_pumped, (config.buttonSet.contains(ActivityType.ActivityTypePumped)? View.VISIBLE: View.GONE));
        views.setViewVisibility(R.id.widget_formula, (config.buttonSet.contains(ActivityType.ActivityTypeFormula)? View.VISIBLE: View.GONE));
        views.setViewVisibility(R.id.widget_supplement, (config.buttonSet.contains(ActivityType.ActivityTypeOtherFeed)? View.VISIBLE: View.GONE));
        views.setViewVisibility(R.id.widget_diaper, (config.buttonSet.contains(ActivityType.ActivityTypeDiaper)? View.VISIBLE:View.GONE));
        views.setViewVisibility(R.id.widget_sleep, (config.buttonSet.contains(ActivityType.ActivityTypeSleep)? View.VISIBLE:View.GONE));
        views.setViewVisibility(R.id.widget_pumping, (config.buttonSet.contains(ActivityType.ActivityTypePump)? View.VISIBLE:View.GONE));
        views.setViewVisibility(R.id.widget_growth, (config.buttonSet.contains(ActivityType.ActivityTypeGrowth)? View.VISIBLE:View.GONE));
        views.setViewVisibility(R.id.widget_milestone, (config.buttonSet.contains(ActivityType.ActivityTypeMilestone)? View.VISIBLE:View.GONE));
        views.setViewVisibility(R.id.widget_others, (config.buttonSet.contains(ActivityType.ActivityTypeOtherActivity)? View.VISIBLE: View.GONE));
        views.setViewVisibility(R.id.widget_joy, (config.buttonSet.contains(ActivityType.ActivityTypeJoy)? View.VISIBLE:View.GONE));
        views.setViewVisibility(R.id.widget_temperature, (config.buttonSet.contains(ActivityType.ActivityTypeTemperature)? View.VISIBLE: View.GONE));
        views.setViewVisibility(R.id.widget_medication, (config.buttonSet.contains(ActivityType.ActivityTypeMedicine)? View.VISIBLE: View.GONE));
        views.setViewVisibility(R.id.widget_vacine, (config.buttonSet.contains(ActivityType.ActivityTypeVaccine)? View.VISIBLE: View.GONE));


        // the action string keeps each button's PendingIntent distinct despite the shared request code
        if (config.buttonSet.contains(ActivityType.ActivityTypeNursing)) {
            // NEW_TASK is needed because the activity is started from a widget, outside any
            // existing activity task.
            Intent nursingIntent = new Intent(context, MainActivity4.class);
            nursingIntent.putExtra("kMainIntentActivityType", ActivityType.ActivityTypeNursing.getValue());
            nursingIntent.putExtra("kMainIntentBabyIDParam", config.baby.getObjectID());
            nursingIntent.putExtra("kMainIntentWidgetID", config.widgetID);
            nursingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Example: widget ID 42 gives "00000000000000000042" followed by the type's text. The
            // fixed 20-digit width keeps the ID and type parts from running into each other, so no
            // two widget and type pairs share an action.
            String actionString = String.format("%020d", config.widgetID) + ActivityType.ActivityTypeNursing.toString(context);
            nursingIntent.setAction(actionString);
            // Every button of a widget uses the same request code, the widget ID with its lowest
            // bit flipped. For example, 42 gives 43 and 43 gives 42. The action string set above
            // is what tells the buttons apart.
            PendingIntent pendingNursingIntent = PendingIntent.getActivity(context,
                    config.widgetID ^ 1,
                    nursingIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.widget_nursing, pendingNursingIntent);
        }
        // Same construction as the nursing button. Only the activity type extra, the action suffix
        // and the target view change, here ActivityTypePumped on widget_pumped.
        if (config.buttonSet.contains(ActivityType.ActivityTypePumped)) {
            Intent pumpedintent = new Intent(context, MainActivity4.class);
            pumpedintent.putExtra("kMainIntentActivityType", ActivityType.ActivityTypePumped.getValue());
            pumpedintent.putExtra("kMainIntentBabyIDParam", config.baby.getObjectID());
            pumpedintent.putExtra("kMainIntentWidgetID", config.widgetID);
            pumpedintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String actionString = String.format("%020d", config.widgetID) + ActivityType.ActivityTypePumped.toString(context);
            pumpedintent.setAction(actionString);
            PendingIntent pendingpumpedintent = PendingIntent.getActivity(context,
                    config.widgetID ^ 1,
                    pumpedintent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.widget_pumped, pendingpumpedintent);
        }
        if (config.buttonSet.contains(ActivityType.ActivityTypeFormula)) {
            Intent formulaintent = new Intent(context, MainActivity4.class);
            formulaintent.putExtra("kMainIntentActivityType", ActivityType.ActivityTypeFormula.getValue());
            formulaintent.putExtra("kMainIntentBabyIDParam", config.baby.getObjectID());
            formulaintent.putExtra("kMainIntentWidgetID", config.widgetID);
            formulaintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String actionString = String.format("%020d", config.widgetID) + ActivityType.ActivityTypeFormula.toString(context);
            formulaintent.setAction(actionString);
            PendingIntent pendingformulaintent = PendingIntent.getActivity(context,
                    config.widgetID ^ 1,
                    formulaintent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            views.setOnClickPendingIntent(R.id.widget_formula, pendingformulaintent);
        }
        // ActivityTypeOtherFeed is bound to the widget_supplement view.
        if (config.buttonSet.contains(ActivityType.ActivityTypeOtherFeed)) {
            Intent supplementintent = new Intent(context, MainActivity4.class);
            supplementintent.putExtra("kMainIntentActivityType", ActivityType.ActivityTypeOtherFeed.getValue());
            supplementintent.putExtra("kMainIntentBabyIDParam", config.baby.getObjectID());
            supplementintent.putExtra("kMainIntentWidgetID", config.widgetID);
            supplementintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String actionString = String.format("%020d", config.widgetID) + ActivityType.ActivityTypeOtherFeed.toString(context);
            supplementintent.setAction(actionString);
            PendingIntent pendingsupplementintent = PendingIntent.getActivity(context,
                    config.widgetID ^ 1,
                    supplementintent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.widget_supplement, pendingsupplementintent);
        }
        if (config.buttonSet.contains(ActivityType.ActivityTypeDiaper)) {
            Intent diaperintent = new Intent(context, MainActivity4.class);
            diaperintent.putExtra("kMainIntentActivityType", ActivityType.ActivityTypeDiaper.getValue());
            diaperintent.putExtra("kMainIntentBabyIDParam", config.baby.getObjectID());
            diaperintent.putExtra("kMainIntentWidgetID", config.widgetID);
            diaperintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String actionString = String.format("%020d", config.widgetID) + ActivityType.ActivityTypeDiaper.toString(context);
            diaperintent.setAction(actionString);
            PendingIntent pendingdiaperintent = PendingIntent.getActivity(context,
                    config.widgetID ^ 1,
                    diaperintent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.widget_diaper, pendingdiaperintent);
        }
        if (config.buttonSet.contains(ActivityType.ActivityTypeSleep)) {
            Intent sleepintent = new Intent(context, MainActivity4.class);
            sleepintent.putExtra("kMainIntentActivityType", ActivityType.ActivityTypeSleep.getValue());
            sleepintent.putExtra("kMainIntentBabyIDParam", config.baby.getObjectID());
            sleepintent.putExtra("kMainIntentWidgetID", config.widgetID);
            sleepintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String actionString = String.format("%020d", config.widgetID) + ActivityType.ActivityTypeSleep.toString(context);
            sleepintent.setAction(actionString);
            PendingIntent pendingsleepintent = PendingIntent.getActivity(context,
                    config.widgetID ^ 1,
                    sleepintent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.widget_sleep, pendingsleepintent);
        }
        // ActivityTypePump goes to widget_pumping, a different view from the widget_pumped one
        // used for ActivityTypePumped above.
        if (config.buttonSet.contains(ActivityType.ActivityTypePump)) {
            Intent pumpingintent = new Intent(context, MainActivity4.class);
            pumpingintent.putExtra("kMainIntentActivityType", ActivityType.ActivityTypePump.getValue());
            pumpingintent.putExtra("kMainIntentBabyIDParam", config.baby.getObjectID());
            pumpingintent.putExtra("kMainIntentWidgetID", config.widgetID);
            pumpingintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String actionString = String.format("%020d", config.widgetID) + ActivityType.ActivityTypePump.toString(context);
            pumpingintent.setAction(actionString);
            PendingIntent pendingpumpingintent = PendingIntent.getActivity(context,
                    config.widgetID ^ 1,
                    pumpingintent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.widget_pumping, pendingpumpingintent);
        }
        if (config.buttonSet.contains(ActivityType.ActivityTypeGrowth)) {
            Intent growthintent = new Intent(context, MainActivity4.class);
            growthintent.putExtra("kMainIntentActivityType", ActivityType.ActivityTypeGrowth.getValue());
            growthintent.putExtra("kMainIntentBabyIDParam", config.baby.getObjectID());
            growthintent.putExtra("kMainIntentWidgetID", config.widgetID);
            growthintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String actionString = String.format("%020d", config.widgetID) + ActivityType.ActivityTypeGrowth.toString(context);
            growthintent.setAction(actionString);
            PendingIntent pendinggrowthintent = PendingIntent.getActivity(context,
                    config.widgetID ^ 1,
                    growthintent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.widget_growth, pendinggrowthintent);
        }
        if (config.buttonSet.contains(ActivityType.ActivityTypeMilestone)) {
            Intent milestoneintent = new Intent(context, MainActivity4.class);
            milestoneintent.putExtra("kMainIntentActivityType", ActivityType.ActivityTypeMilestone.getValue());
            milestoneintent.putExtra("kMainIntentBabyIDParam", config.baby.getObjectID());
            milestoneintent.putExtra("kMainIntentWidgetID", config.widgetID);
            milestoneintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String actionString = String.format("%020d", config.widgetID) + ActivityType.ActivityTypeMilestone.toString(context);
            milestoneintent.setAction(actionString);
            PendingIntent pendingmilestoneintent = PendingIntent.getActivity(context,
                    config.widgetID ^ 1,
                    milestoneintent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.widget_milestone, pendingmilestoneintent);
        }
        // ActivityTypeOtherActivity is bound to the widget_others view.
        if (config.buttonSet.contains(ActivityType.ActivityTypeOtherActivity)) {
            Intent otherintent = new Intent(context, MainActivity4.class);
            otherintent.putExtra("kMainIntentActivityType", ActivityType.ActivityTypeOtherActivity.getValue());
            otherintent.putExtra("kMainIntentBabyIDParam", config.baby.getObjectID());
            otherintent.putExtra("kMainIntentWidgetID", config.widgetID);
            otherintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String actionString = String.format("%020d", config.widgetID) + ActivityType.ActivityTypeOtherActivity.toString(context);
            otherintent.setAction(actionString);
            PendingIntent pendingotherintent = PendingIntent.getActivity(context,
                    config.widgetID ^ 1,
                    otherintent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.widget_others, pendingotherintent);
        }
        if (config.buttonSet.contains(ActivityType.ActivityTypeJoy)) {
            Intent joyintent = new Intent(context, MainActivity4.class);
            joyintent.putExtra("kMainIntentActivityType", ActivityType.ActivityTypeJoy.getValue());
            joyintent.putExtra("kMainIntentBabyIDParam", config.baby.getObjectID());
            joyintent.putExtra("kMainIntentWidgetID", config.widgetID);
            joyintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String actionString = String.format("%020d", config.widgetID) + ActivityType.ActivityTypeJoy.toString(context);
            joyintent.setAction(actionString);
            PendingIntent pendingjoyintent = PendingIntent.getActivity(context,
                    config.widgetID ^ 1,
                    joyintent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.widget_joy, pendingjoyintent);
        }
        if (config.buttonSet.contains(ActivityType.ActivityTypeTemperature)) {
            Intent temperatureintent = new Intent(context, MainActivity4.class);
            temperatureintent.putExtra("kMainIntentActivityType", ActivityType.ActivityTypeTemperature.getValue());
            temperatureintent.putExtra("kMainIntentBabyIDParam", config.baby.getObjectID());
            temperatureintent.putExtra("kMainIntentWidgetID", config.widgetID);
            temperatureintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String actionString = String.format("%020d", config.widgetID) + ActivityType.ActivityTypeTemperature.toString(context);
            temperatureintent.setAction(actionString);
            PendingIntent pendingtemperatureintent = PendingIntent.getActivity(context,
                    config.widgetID ^ 1,
                    temperatureintent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.widget_temperature, pendingtemperatureintent);
        }
        // ActivityTypeMedicine is bound to widget_medication, and the block below binds
        // ActivityTypeVaccine to widget_vacine.
        if (config.buttonSet.contains(ActivityType.ActivityTypeMedicine)) {
            Intent medicineintent = new Intent(context, MainActivity4.class);
            medicineintent.putExtra("kMainIntentActivityType", ActivityType.ActivityTypeMedicine.getValue());
            medicineintent.putExtra("kMainIntentBabyIDParam", config.baby.getObjectID());
            medicineintent.putExtra("kMainIntentWidgetID", config.widgetID);
            medicineintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String actionString = String.format("%020d", config.widgetID) + ActivityType.ActivityTypeMedicine.toString(context);
            medicineintent.setAction(actionString);
            PendingIntent pendingmedicineintent = PendingIntent.getActivity(context,
                    config.widgetID ^ 1,
                    medicineintent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.widget_medication, pendingmedicineintent);
        }
        if (config.buttonSet.contains(ActivityType.ActivityTypeVaccine)) {
            Intent vaccineintent = new Intent(context, MainActivity4.class);
            vaccineintent.putExtra("kMainIntentActivityType", ActivityType.ActivityTypeVaccine.getValue());
            vaccineintent.putExtra("kMainIntentBabyIDParam", config.baby.getObjectID());
            vaccineintent.putExtra("kMainIntentWidgetID", config.widgetID);
            vaccineintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String actionString = String.format("%020d", config.widgetID) + ActivityType.ActivityTypeVaccine.toString(context);
            vaccineintent.setAction(actionString);
            PendingIntent pendingvaccineintent = PendingIntent.getActivity(context,
                    config.widgetID ^ 1,
                    vaccineintent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.widget_vacine, pendingvaccineintent);
        }
        // Added whatever buttonSet contains. ActivityTypeNone tells MainActivity4 that no specific
        // activity was chosen, while the baby and widget IDs are still passed.
        Intent moreintent = new Intent(context, MainActivity4.class);
        moreintent.putExtra("kMainIntentActivityType", ActivityType.ActivityTypeNone.getValue());
        moreintent.putExtra("kMainIntentBabyIDParam", config.baby.getObjectID());
        moreintent.putExtra("kMainIntentWidgetID", config.widgetID);
        moreintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String actionString = String.format("%020d", config.widgetID) + ActivityType.ActivityTypeNone.toString(context);
        moreintent.setAction(actionString);
        PendingIntent pendingmoreintent = PendingIntent.getActivity(context,
                config.widgetID ^ 1,
                moreintent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        views.setOnClickPendingIntent(R.id.widget_more, pendingmoreintent);
    }

    /**
     * Keeps only the widget settings whose baby ID differs from the given baby's and saves that
     * list. For example, three widgets with two showing this baby leave one saved entry. It does
     * not redraw or notify any widget, and each stored config needs a non-null baby.
     */
    public static void deleteBabyWidget(Baby baby, Context context) {
        log.entry("deleteBabyWidget");
        ArrayList<WidgetSettings> configs = SingletoneHolder.getInstance(context).getConfiguration().getWidgetSettingList();
        ArrayList<WidgetSettings> newconfigs = new ArrayList<>();
        for (WidgetSettings config : configs) {
            if (!config.baby.getObjectID().equals(baby.getObjectID())) {
                newconfigs.add(config);
            }
        }
        SingletoneHolder.getInstance(context).getConfiguration().setWidgetSettingList(context, newconfigs);
    }

    /**
     * Replaces each widget's stored baby with the fresh database object of the same ID, drops
     * settings whose baby no longer appears, saves the list and redraws the widgets that remain.
     * Widgets whose settings were dropped are not redrawn here.
     */
    public void updateBabyInfo() {
        log.entry("updateBabyInfo");
        if (dbService == null) {
            return;
        }
        dbService.getAllBabyAsync(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                // On any non-zero result the stored settings are left untouched and nothing is
                // redrawn.
                if (result.resultCode == 0) {
                    ArrayList<Baby> babies = (ArrayList<Baby>) result.resultValue;
                    ArrayList<WidgetSettings> configs = SingletoneHolder.getInstance(context).getConfiguration().getWidgetSettingList();
                    ArrayList<WidgetSettings> newconfigs = new ArrayList<>();
                    for (WidgetSettings config: configs) {
                        Baby baby = null;
                        // Linear search by object ID; with n widgets and m babies this makes up to
                        // n times m comparisons, which is fine for the few widgets a device holds.
                        for (Baby searchbaby: babies) {
                            if (searchbaby.getObjectID().equals(config.baby.getObjectID())) {
                                baby = searchbaby;
                                break;
                            }
                        }
                        if (baby != null) {
                            // Swapping in the database object lets a changed name or other field
                            // reach the redraw below.
                            config.baby = baby;
                            newconfigs.add(config);
                        }
                    }
                    SingletoneHolder.getInstance(context).getConfiguration().setWidgetSettingList(context, newconfigs);

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
                    for (WidgetSettings config: newconfigs) {

                        RemoteViews remoteView = getRemoteView(context.getApplicationContext(), config);
                        setWidgetViews(context.getApplicationContext(), remoteView, config);
                        appWidgetManager.updateAppWidget(config.widgetID, remoteView);
                    }
                }
            }
        }, null);
    }


    /**
     * Redraws only the widgets stored for the given baby, using the settings already held, with no
     * database query. The list data is not notified, so only the layout, buttons and name are
     * refreshed.
     */
    public static void updateBabyInfo(Baby baby, Context context) {
        log.entry("updateBabyInfo");
        ArrayList<WidgetSettings> configs = SingletoneHolder.getInstance(context).getConfiguration().getWidgetSettingsForBaby(baby);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        for (WidgetSettings config: configs) {

            RemoteViews remoteView = getRemoteView(context.getApplicationContext(), config);
            setWidgetViews(context.getApplicationContext(), remoteView, config);
            appWidgetManager.updateAppWidget(config.widgetID, remoteView);
        }
    }


    /**
     * A null baby means every configured widget; otherwise only the widgets showing that baby.
     * Only the list contents are told to reload; the rest of the layout is left as it is.
     */
    public static void updateWidgetInfo(Baby baby, Context context) {
        log.entry("updateWidgetInfo");
        int[] ids;
        if (baby == null) {
            ids = SingletoneHolder.getInstance(context).getConfiguration().getAllWidgetIDs();
        } else {
            ids = SingletoneHolder.getInstance(context).getConfiguration().getWidgetIDsForBaby(baby);
        }
        // With no matching widgets, the call to AppWidgetManager is skipped.
        if (ids.length == 0) {
            return;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.widget_list);
    }

    /**
     * Notifies a single widget's list directly, without checking whether that ID has stored
     * settings.
     */
    public static void updateWidgetInfo(int widgetid, Context context){
        log.entry("updateWidgetInfo");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetid, R.id.widget_list);
    }

    /**
     * Behaves the same as updateWidgetInfo with a null baby: every configured widget's list is
     * told to reload.
     */
    public static void updateWidgetInfo(Context context) {
        log.entry("updateWidgetInfo");
        int[] ids = SingletoneHolder.getInstance(context).getConfiguration().getAllWidgetIDs();
        if (ids.length == 0) {
            return;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.widget_list);
    }

    /**
     * Clears every stored widget setting, then cancels the daily update alarm, since no widget is
     * left to refresh.
     */
    public static void disableAllWidget(Context context) {
        log.entry("disableAllWidget");
        SingletoneHolder.getInstance(context).getConfiguration().clearAllWidgetSettings(context);
        cancelWidgetInfoUpdate(context);
    }
    /**
     * AlarmManager matches the alarm to cancel by PendingIntent equality, so this rebuilds the
     * intent through createUpdateInfoIntent to get the same component, action and request code as
     * the scheduled one.
     */
    public static void cancelWidgetInfoUpdate(Context context) {
        log.entry("cancelWidgetInfoUpdate");
        PendingIntent pendingIntent = createUpdateInfoIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
    /**
     * Builds the broadcast to the alarm receiver with the update-info action and request code 0.
     * Scheduling and cancelling both use this method, so the two sides refer to the same
     * PendingIntent.
     */
    public static PendingIntent createUpdateInfoIntent(Context context) {
        log.entry("createUpdateInfoIntent");
        Intent intent = new Intent(context, BTWidgetAlarmBroadcastReceiver4.class);
        intent.setAction(BTWidgetAlarmBroadcastReceiver4.ActionUpdateInfo);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        return pendingIntent;
    }
    public static void scheduleWidgetInfoUpdate(Context context) {
        log.entry("scheduleWidgetInfoUpdate");
        PendingIntent pendingIntent = createUpdateInfoIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 24 × 3600 × 1000 = 86,400,000 milliseconds between repeats.
        long updateperiod = 24 * 3600 * 1000; //one day
        // The first trigger is the end-of-day time that BTDateTime computes for the current
        // moment.
        long endofday = BTDateTime.endTimeofTheDay(new Date()).getTime();
        alarmManager.cancel(pendingIntent); // cancel previous schedule
        // The repeat is inexact, so the system may shift or batch triggers. RTC_WAKEUP uses
        // wall-clock time and wakes the device when the alarm fires.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, endofday, updateperiod, pendingIntent);
    }

    /**
     * Redraws every stored widget from its settings and then tells each list to reload. It runs in
     * order over the whole settings list and does nothing when the list is empty.
     */
    public static void updateAllWidget(Context context) {
        log.entry("updateAllWidget");
        ArrayList<WidgetSettings> configs = SingletoneHolder.getInstance(context).getConfiguration().getWidgetSettingList();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        for (WidgetSettings config: configs) {
            RemoteViews remoteView = getRemoteView(context.getApplicationContext(), config);
            setWidgetViews(context.getApplicationContext(), remoteView, config);
            appWidgetManager.updateAppWidget(config.widgetID, remoteView);
            // The data-changed notice follows updateAppWidget so the list reloads through the
            // adapter that was just attached.
            updateWidgetInfo(config.widgetID, context);
        }
    }


}
