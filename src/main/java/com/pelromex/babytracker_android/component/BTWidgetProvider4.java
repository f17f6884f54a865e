/*
 * App-widget provider that keeps the per-widget settings stored in the app configuration in step
 * with widget lifecycle events, and redraws widgets through BTWidgetHelper4. The update,
 * options-change and restore callbacks each build RemoteViews from a WidgetSettings entry and push
 * them to AppWidgetManager. Deleting a widget removes its settings. Three custom broadcasts show
 * the "ago" display for 30 seconds, start a manual sync, or switch the baby shown on one widget.
 * Each callback stores the application context in a field that the delayed runnable reads later.
 */
package com.pelromex.babytracker_android.component;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.WidgetSettings;

import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class BTWidgetProvider4 extends AppWidgetProvider {
    static final XLogger log = XLoggerFactory.getXLogger(BTWidgetProvider4.class);

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        log.entry("onDeleted");
        // Stores the application context for later use by the delayed runnable.
        this.context = context.getApplicationContext();
        for (int id : appWidgetIds) {
            SingletoneHolder.getInstance(context).getConfiguration().removeWidgetSettings(context,id);
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        log.entry("onEnabled");
        this.context = context.getApplicationContext();

        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        log.entry("onDisabled");
        this.context = context.getApplicationContext();

        BTWidgetHelper4.disableAllWidget(context);

        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        log.entry("onReceive");
        this.context = context.getApplicationContext();

        String action = intent.getAction();
        // Both branches redraw the widget and schedule the runnable that turns "ago" off again;
        // only the first branch also turns the flag on.
        if ( action.equals(ShowAgo_Action) ) {
            if(!SingletoneHolder.getInstance(context).getConfiguration().isWidgetShowAgo()) {
                SingletoneHolder.getInstance(context).getConfiguration().setWidgetShowAgo(true);
                BTWidgetHelper4.updateWidgetInfo(context);
                // 30 * 1000 ms is a 30-second delay before the normal display returns.
                handler.postDelayed(runable, 30*1000);
            } else {
                BTWidgetHelper4.updateWidgetInfo(context);
                handler.postDelayed(runable, 30*1000);
            }
        } else if ( action.equals(Manul_Sync_Action) ) {
            SingletoneHolder.getInstance(context).getWidgetHelper4().manualSync();
        } else if ( action.equals(Switch_Baby_Action) ) {
            // A missing extra reads as 0, and the validity check decides whether any widget is
            // changed.
            int widgetID = intent.getIntExtra(BTWidgetProvider4.kWidgetID, 0);
            if (SingletoneHolder.getInstance(context).getConfiguration().isWidgetIDValid(widgetID)) {
                SingletoneHolder.getInstance(context).getWidgetHelper4().changeBaby(widgetID);
            }
        }
        // The base class handles the standard widget broadcasts and calls onUpdate, onDeleted and
        // the other callbacks. The custom actions above are handled first and then passed along.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        log.entry("onUpdate");
        this.context = context.getApplicationContext();

        // Widgets with no stored settings are skipped and keep their current view.
        for (int i = 0; i < appWidgetIds.length; ++i) {
            WidgetSettings widgetSettings = SingletoneHolder.getInstance(context).getConfiguration().getWidgetSettings(appWidgetIds[i]);
            if (widgetSettings != null) {
                RemoteViews widgetView = BTWidgetHelper4.getRemoteView(context, widgetSettings);
                BTWidgetHelper4.setWidgetViews(context, widgetView, widgetSettings);
                appWidgetManager.updateAppWidget(appWidgetIds[i], widgetView);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle newOptions) {
        log.entry("onAppWidgetOptionsChanged");
        this.context = context.getApplicationContext();

        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

        int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);

        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        WidgetSettings widgetSettings = SingletoneHolder.getInstance(context).getConfiguration().getWidgetSettings(appWidgetId);
        if(widgetSettings != null) {
            boolean orgButton = widgetSettings.buttonOnly;
            // A minimum height below 100 switches to the button-only layout; for example, 80 gives
            // true and 120 gives false.
            widgetSettings.buttonOnly = minHeight < 100;
            RemoteViews widgetView = BTWidgetHelper4.getRemoteView(context, widgetSettings);
            BTWidgetHelper4.setWidgetViews(context, widgetView, widgetSettings);
            appWidgetManager.updateAppWidget(appWidgetId, widgetView);

            // When the widget grows from button-only to the full layout, its information is
            // refreshed.
            if (orgButton && !(widgetSettings.buttonOnly)) {
                BTWidgetHelper4.updateWidgetInfo(widgetSettings.widgetID, context);
            }

            // Settings are saved only when the layout mode actually changed.
            if (orgButton != widgetSettings.buttonOnly) {
                SingletoneHolder.getInstance(context).getConfiguration().setWidgetSettings(context, widgetSettings);
            }
        } else {
            // Widgets with no stored settings get the default handling.
            super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        }
    }
    @Override
    public void onRestored (Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        log.entry("onRestored");
        this.context = context.getApplicationContext();

        ArrayList<WidgetSettings> widgetSettingArrayList = new ArrayList<>();
        // The old and new ID arrays are parallel: index i refers to the same widget before and
        // after restore, so its settings are moved to the new ID.
        for (int i = 0; i < oldWidgetIds.length; ++i) {
            WidgetSettings widgetSettings = SingletoneHolder.getInstance(context).getConfiguration().getWidgetSettings(oldWidgetIds[i]);
            if (widgetSettings != null) {
                widgetSettings.widgetID = newWidgetIds[i];
                widgetSettingArrayList.add(widgetSettings);
            }
        }
        // Only settings found for restored widgets are included in the list passed here; each of
        // those widgets is then redrawn under its new ID.
        SingletoneHolder.getInstance(context).getConfiguration().setWidgetSettingList(context, widgetSettingArrayList);

        for(WidgetSettings widgetSettings : widgetSettingArrayList) {
            RemoteViews widgetView = BTWidgetHelper4.getRemoteView(context, widgetSettings);
            BTWidgetHelper4.setWidgetViews(context, widgetView, widgetSettings);
            AppWidgetManager.getInstance(context).updateAppWidget(widgetSettings.widgetID, widgetView);
        }

        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }


    /**
     * Application context saved by each callback; the runnable depends on it being set before it
     * runs.
     */
    private Context context = null;
    /**
     * Bound to the main looper, so the delayed runnable runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs 30 seconds after a show-ago broadcast; it clears the flag and redraws so the widget
     * shows its normal display again.
     */
    private Runnable runable = new Runnable() {
        @Override
        public void run() {
            SingletoneHolder.getInstance(context).getConfiguration().setWidgetShowAgo(false);
            BTWidgetHelper4.updateWidgetInfo(context);
        }
    };

    public static final String ShowAgo_Action = "com.pelromex.babytracker.ShowAgoAction";
    public static final String Manul_Sync_Action = "com.pelromex.babytracker.ManulSyncAction";
    public static final String Switch_Baby_Action = "com.pelromex.babytracker.SwitchBabyAction";
    public static final String kWidgetID = "WidgetID";

}
