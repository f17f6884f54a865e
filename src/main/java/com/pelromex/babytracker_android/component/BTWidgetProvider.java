/*
 * Receives the home-screen widget broadcasts and keeps per-widget WidgetSettings in the
 * application configuration in step with them. onReceive handles three custom actions. Show-ago
 * turns a global flag on, refreshes every widget, and posts a runnable that clears the flag 30
 * seconds later. Manual sync and switch-baby are passed to the widget helper. Update, resize and
 * restore rebuild each widget's RemoteViews from its stored settings through BTWidgetHelper and
 * push them to AppWidgetManager.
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

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.data_objects.WidgetSettings;

import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class BTWidgetProvider extends AppWidgetProvider {
	
    public static final String Switch_Baby_Action = "com.pelromex.babytracker.SwitchBabyAction";
    public static final String ShowAgo_Action = "com.pelromex.babytracker.ShowAgoAction";

    public static final String Manul_Sync_Action = "com.pelromex.babytracker.ManulSyncAction";

    /**
     * Name of the int extra that carries the target widget id for the switch-baby action.
     */
    public static final String kWidgetID = "WidgetID";

    
    static final XLogger log = XLoggerFactory.getXLogger(BTWidgetProvider.class);
	/**
	 * Bound to the main looper, so the delayed runnable runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Ends the show-ago period by clearing the flag and redrawing the widgets without it.
	 */
	private Runnable runable = new Runnable(){
		@Override
		public void run() {
			BabyTrackerApplication.getInstance().getConfiguration().setWidgetShowAgo(false);
			BTWidgetHelper.updateWidgetInfo();
		}};
    
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		log.entry("onDeleted");
		// Each deleted widget id has its stored settings removed.
		for (int c:appWidgetIds){
			BabyTrackerApplication.getInstance().getConfiguration().removeWidgetSettings(BabyTrackerApplication.getInstance(), c);
		}

		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		log.entry("onEnabled");
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		log.entry("onDisabled");
		// The framework calls this once the last instance of this widget has been removed.
		BTWidgetHelper.disableAllWidget(context);
		super.onDisabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		log.entry("onReceive");
		String action = intent.getAction();
		if (action.equals(ShowAgo_Action)){
			if (!BabyTrackerApplication.getInstance().getConfiguration().isWidgetShowAgo()){
				BabyTrackerApplication.getInstance().getConfiguration().setWidgetShowAgo(true);
				BTWidgetHelper.updateWidgetInfo();
				// 30 * 1000 ms is 30 seconds before the runnable clears the flag again.
				handler.postDelayed(runable, 30 * 1000);
			}else{
				// If the flag is already on, the widgets are only refreshed and another 30-second
				// clear is scheduled.
				BTWidgetHelper.updateWidgetInfo();
				handler.postDelayed(runable, 30 * 1000);
			}
		}else if (action.equals(Manul_Sync_Action)){
			BabyTrackerApplication.getInstance().getWidgetHelper().manualSync();
		}else if (action.equals(Switch_Baby_Action)){
			// A missing extra gives 0, and only ids the configuration accepts reach changeBaby.
			int wid = intent.getIntExtra(kWidgetID, 0);
			if (BabyTrackerApplication.getInstance().getConfiguration().isWidgetIDValid(wid)){
				BabyTrackerApplication.getInstance().getWidgetHelper().changeBaby(wid);
			}
		}
		// The base class dispatches the standard widget broadcasts to onUpdate, onDeleted and the
		// other callbacks, so it runs after every custom action.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		log.entry("onUpdate");
		for (int i=0; i<appWidgetIds.length;i++){
			WidgetSettings ws = BabyTrackerApplication.getInstance().getConfiguration().getWidgetSettings(appWidgetIds[i]);
			// Ids with no stored settings are skipped and left unchanged.
			if (ws!=null){
				RemoteViews views = BTWidgetHelper.getRemoteView(context, ws);
				BTWidgetHelper.setWidgetViews(context, views, ws);
				appWidgetManager.updateAppWidget(appWidgetIds[i], views);
			}
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		log.entry("onAppWidgetOptionsChanged");
		int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
		int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
		int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
		WidgetSettings ws = BabyTrackerApplication.getInstance().getConfiguration().getWidgetSettings(appWidgetId);
		if (ws!=null){
			boolean original = ws.buttonOnly;
			// Option sizes are in dp. A minimum height below 100 selects the button-only layout;
			// for example, 80 gives true and 120 gives false.
			ws.buttonOnly = minHeight < 100;
			RemoteViews views = BTWidgetHelper.getRemoteView(context, ws);
			BTWidgetHelper.setWidgetViews(context, views, ws);
			appWidgetManager.updateAppWidget(appWidgetId, views);
			// Only growing from button-only to the full layout reloads this widget's displayed
			// info.
			if (original && !ws.buttonOnly){
				BTWidgetHelper.updateWidgetInfo(ws.widgetID);
			}
			// Settings are persisted only when the layout flag actually changed.
			if (original != ws.buttonOnly){
				BabyTrackerApplication.getInstance().getConfiguration().setWidgetSettings(BabyTrackerApplication.getInstance(), ws);
			}
		}else{
			// Widgets without stored settings fall back to the default handling.
			super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		}
	}

	@Override
	public void onRestored(Context context, int[] oldWidgetIds,
			int[] newWidgetIds) {
		log.entry("onRestored");
		ArrayList<WidgetSettings> array = new ArrayList<WidgetSettings>();
		// The old and new id arrays are parallel: entry i of the old array was restored as entry i
		// of the new one.
		for (int i=0; i<oldWidgetIds.length; i++){
			WidgetSettings ws = BabyTrackerApplication.getInstance().getConfiguration().getWidgetSettings(oldWidgetIds[i]);
			if (ws != null){
				ws.widgetID = newWidgetIds[i];
				array.add(ws);
			}
		}
		// The stored list is replaced with only the remapped entries, which drops old ids that had
		// no settings.
		BabyTrackerApplication.getInstance().getConfiguration().setWidgetSettingList(BabyTrackerApplication.getInstance(), array);
		for (WidgetSettings w : array){
			RemoteViews views = BTWidgetHelper.getRemoteView(context, w);
			BTWidgetHelper.setWidgetViews(context, views,w );
			AppWidgetManager.getInstance(context).updateAppWidget(w.widgetID, views);
		}
		super.onRestored(context, oldWidgetIds, newWidgetIds);
	}

}
