/*
 * Application class that keeps itself in a static field on create and initializes BTAI. It
 * replaces the default uncaught-exception handler with one that drops
 * CannotDeliverBroadcastException and forwards everything else to the handler it replaced.
 * MultiDex is installed when the base context is attached. The configuration and two helpers are
 * handed out through accessors, and the helpers are created lazily on first request.
 */
package com.pelromex.babytracker_android;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.pelromex.babytracker_android.btai.BTAI;
import com.pelromex.babytracker_android.component.BTWidgetHelper;
import com.pelromex.babytracker_android.utility.AlarmHandler;
import com.pelromex.babytracker_android.utility.Configuration;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class BabyTrackerApplication extends MultiDexApplication {
    static final XLogger log = XLoggerFactory.getXLogger(BabyTrackerApplication.class);

    private static BabyTrackerApplication sInstance;

    public static synchronized BabyTrackerApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        // Set before anything else so getInstance() returns this object from here on; it returns
        // null before onCreate runs.
        sInstance = this;
        super.onCreate();
        log.entry("onCreate");

        sInstance.initInstance();

    }

    protected void initInstance() {
        BTAI.initialize(this);
        // Captured before the new handler is installed; reading it afterwards would return the new
        // handler and make it call itself.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

        // Swallow CannotDeliverBroadcastException, pass everything else to the previous handler
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                String name = e.getClass().getSimpleName();
                // Matches by simple class name only, so a class of that name in any package is
                // dropped too; when no previous handler existed, every exception is dropped.
                if ((name == null || !name.equals("CannotDeliverBroadcastException")) && defaultUEH != null) {
                    defaultUEH.uncaughtException(thread, e);
                }
            }
        });
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    private Thread.UncaughtExceptionHandler defaultUEH;

    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * The configuration and database live in SingletoneHolder; these only pass them on.
     */
    public Configuration getConfiguration() {
        return SingletoneHolder.getInstance(this).getConfiguration();
    }

    /**
     * The older widget's helper, made on first use.
     */
    private BTWidgetHelper widgetHelper;
    public synchronized BTWidgetHelper getWidgetHelper() {
        if (widgetHelper == null) {
            widgetHelper = new BTWidgetHelper(getApplicationContext());
        }
        return widgetHelper;
    }

    /**
     * The older screens' alarm handler, made on first use.
     */
    private AlarmHandler alarmHandler;
    public synchronized AlarmHandler getAlarmHandler() {
        if (alarmHandler == null) {
            alarmHandler = new AlarmHandler(getApplicationContext());
        }
        return alarmHandler;
    }
}
