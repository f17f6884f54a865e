package com.pelromex.babytracker_android;

import android.content.Context;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.pelromex.babytracker_android.component.BTWidgetHelper4;
import com.pelromex.babytracker_android.database.BTDatabaseImple;
import com.pelromex.babytracker_android.sync.SyncImple;
import com.pelromex.babytracker_android.utility.AlarmHandler4;
import com.pelromex.babytracker_android.utility.Configuration;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Process-wide owner of the database, sync, widget and configuration objects; also tracks
 * foreground state when registered as a lifecycle observer.
 */
public class SingletoneHolder implements DefaultLifecycleObserver {
    static final XLogger log = XLoggerFactory.getXLogger(SingletoneHolder.class);
    /**
     * Volatile so the double-checked locking in getInstance() never publishes a partly built
     * instance.
     */
    private static volatile SingletoneHolder sInstance = null;

    private final Context context;
    private final BTDatabaseImple databaseImple;
    private final SyncImple syncImple;
    private final BTWidgetHelper4 widgetHelper;
    private final Configuration configuration;
    private AlarmHandler4 alarmHandler4;

    private SingletoneHolder(Context context) {
        log.entry("SingletoneHolder");
        // Holds only the application context, so a passed Activity is not kept alive by the
        // singleton.
        this.context = context.getApplicationContext();
        this.databaseImple = new BTDatabaseImple(this.context);
        this.syncImple = new SyncImple(this.context);
        // Database and sync are created first and then linked to each other, so neither connect
        // call sees the other unset.
        this.databaseImple.connectSync();
        this.syncImple.connectDatabase();
        this.widgetHelper = new BTWidgetHelper4(this.context);
        this.configuration = new Configuration(this.context);
    }

    /**
     * Returns null until getInstance() has run once; never creates the instance.
     */
    public static SingletoneHolder peekInstance() {
        return sInstance;
    }

    /**
     * This function retrieves the singleton instance of the `SingletoneHolder` class,
     * creating it if it doesn't exist.
     *
     * @param context The `context` parameter is the context in which the singleton instance is
     * being requested. It could be the application context or any other context that is relevant to
     * the current usage.
     *
     * @return The method is returning an instance of the `SingletoneHolder` class.
     */
    public static SingletoneHolder getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SingletoneHolder.class) {
                if (sInstance == null) {
                    // Intended context is the application context
                    sInstance = new SingletoneHolder(context);
                }
            }
        }
        return sInstance;
    }

    public Configuration getConfiguration() {
        return this.configuration;
    }

    public BTDatabaseImple getDatabaseImple() {
        return this.databaseImple;
    }

    public SyncImple getSyncImple() {
        return this.syncImple;
    }

    public BTWidgetHelper4 getWidgetHelper4() {
        return this.widgetHelper;
    }

    /**
     * This function returns an instance of the AlarmHandler4 class, creating a new instance if one
     * does not already exist.
     *
     * @return An instance of the AlarmHandler4 class is being returned.
     */
    public AlarmHandler4 getAlarmHandler4() {
        log.entry("getAlarmHandler4");
        if (this.alarmHandler4 == null){
            // Lazy creation is unsynchronized, so concurrent first calls may build two handlers.
            this.alarmHandler4 = new AlarmHandler4(this.context);
        }
        return this.alarmHandler4;
    }

    /**
     * Not volatile; only updated by onResume/onPause, stays false until the first resume.
     */
    private boolean foregrounded = false;
    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        foregrounded=true;
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
        foregrounded=false;
    }

    public boolean isForegrounded() {
        return foregrounded;
    }
}
