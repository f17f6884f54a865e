/*
 * Broadcast receiver that refreshes the widget information through BTWidgetHelper4 when it
 * receives the update-info action and ignores every other action.
 */
package com.pelromex.babytracker_android.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class BTWidgetAlarmBroadcastReceiver extends BroadcastReceiver {
    static final XLogger log = XLoggerFactory.getXLogger(BTWidgetAlarmBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        log.entry("onReceive");
        // This action string has the same value as the one in BTWidgetAlarmBroadcastReceiver4, so
        // both receivers react to the same broadcast if both are registered.
        if ( intent.getAction().equals(ActionUpdateInfo) ) {
            BTWidgetHelper4.updateWidgetInfo(context);
        }
    }

    public static String ActionUpdateInfo = "com.pelromex.babytracker.update_widget_info";
}
