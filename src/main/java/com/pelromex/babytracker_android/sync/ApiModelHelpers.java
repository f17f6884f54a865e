/*
 * Static factories that call platform constructors for LocaleConfig, NotificationChannel and
 * RemoteViews and return the new object directly. The three emptyAction methods have empty bodies
 * and do nothing when called.
 */
package com.pelromex.babytracker_android.sync;

import android.app.LocaleConfig;
import android.app.NotificationChannel;
import android.content.Context;
import android.widget.RemoteViews;

import java.util.Map;

public final class ApiModelHelpers {

    public static void emptyAction() {
    }

    public static void emptyAction1() {
    }

    public static void emptyAction2() {
    }

    /**
     * LocaleConfig is built from the given Context; the other two factories pass their arguments
     * straight to the matching constructor.
     */
    public static LocaleConfig createLocaleConfig(Context context) {
        return new LocaleConfig(context);
    }

    public static NotificationChannel createNotificationChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    public static RemoteViews createRemoteViews(Map actions) {
        return new RemoteViews(actions);
    }
}
