/*
 * Runs the app's database requests on one background thread, so that callers on the main thread do
 * not wait on SQLite work. Each public request method packs its arguments, a DatabaseCallback and
 * an opaque caller context into a MessageParam subclass. It tags that object with an integer What
 * code and queues it on a DatabaseHandler. The handler is bound to the looper of a HandlerThread
 * started in onCreate, so requests sent through these methods are handled one at a time, in the
 * order they were sent. The three session-load messages queued in onCreate are handled before any
 * of them. A timezone broadcast receiver posts its work onto the same thread, and onDestroy quits
 * that looper.
 */
package com.pelromex.babytracker_android.database;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.btai.BTAIWhatsNextController;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.Bath;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.data_objects.Diaper;
import com.pelromex.babytracker_android.data_objects.Formula;
import com.pelromex.babytracker_android.data_objects.Growth;
import com.pelromex.babytracker_android.data_objects.Joy;
import com.pelromex.babytracker_android.data_objects.MainStats;
import com.pelromex.babytracker_android.data_objects.Medication;
import com.pelromex.babytracker_android.data_objects.MedicationSelection;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.MilestoneSelection;
import com.pelromex.babytracker_android.data_objects.MilestoneSelectionBabyExt;
import com.pelromex.babytracker_android.data_objects.Nursing;
import com.pelromex.babytracker_android.data_objects.NursingSession;
import com.pelromex.babytracker_android.data_objects.OtherActivity;
import com.pelromex.babytracker_android.data_objects.OtherActivityDescription;
import com.pelromex.babytracker_android.data_objects.OtherActivitySession;
import com.pelromex.babytracker_android.data_objects.OtherFeed;
import com.pelromex.babytracker_android.data_objects.OtherFeedSelection;
import com.pelromex.babytracker_android.data_objects.Pump;
import com.pelromex.babytracker_android.data_objects.PumpSession;
import com.pelromex.babytracker_android.data_objects.Pumped;
import com.pelromex.babytracker_android.data_objects.Sleep;
import com.pelromex.babytracker_android.data_objects.Supplements4;
import com.pelromex.babytracker_android.data_objects.Temperature;
import com.pelromex.babytracker_android.data_objects.Vaccine;
import com.pelromex.babytracker_android.data_objects.VaccineSelection;
import com.pelromex.babytracker_android.sync.TransactionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Service whose methods are called directly by bound clients in the same process, through
 * DatabaseBinder. The service holds no database state of its own. It only holds the queue entry
 * point (handler), the binder and the timezone receiver. The results of queued work come from
 * DatabaseHandler, which is built over the looper started here.
 */
public class BTDatabaseService extends Service {
    /**
     * Set only in onCreate, not at construction, because it needs the looper of the thread started
     * there. Every request method dereferences it. Clients must therefore call them after the
     * service has been created, which holds for any client that obtained the service through
     * onBind.
     */
    private DatabaseHandler handler;
    /**
     * Created once with the service, so each onBind call hands out this same instance. It keeps an
     * implicit reference to the service because DatabaseBinder is an inner class.
     */
    private DatabaseBinder binder = new DatabaseBinder();

    /**
     * A single static logger for the class. The timezone receiver uses it for its info and error
     * lines, and onCreate and onDestroy use it for entry traces.
     */
    final static XLogger log = XLoggerFactory.getXLogger(BTDatabaseService.class);

    // ============ timezone change receiver ============

    private final BroadcastReceiver timezoneReceiver = new BroadcastReceiver() {
        // Called by the system on the main thread for each ACTION_TIMEZONE_CHANGED broadcast. It
        // does no database work itself. It only logs and then hands the work to the database
        // thread, so the broadcast returns at once.
        @Override
        public void onReceive(Context context, Intent intent) {
            log.info("btai timezone: system timezone changed");
            // Posting to the database handler puts the timezone log write in the same queue as the
            // ordinary requests. It then runs after any request already queued and never at the
            // same time as one. A Runnable is posted here rather than a What code, so no
            // MessageParam or callback is involved.
            handler.post(() -> {
                try {
                    // Fetches the writable database through the app-wide SingletoneHolder and lets
                    // BTSQLiteOpenHelper decide whether anything needs logging. Opening the
                    // database for writing can itself throw, which is why the whole chain sits
                    // inside the try block.
                    BTSQLiteOpenHelper.logTimezoneIfChanged(
                        SingletoneHolder.getInstance(getApplicationContext())
                            .getDatabaseImple().getHelper().getWritableDatabase()
                    );
                } catch (Exception e) {
                    // Only the exception's string form is logged, not its stack trace. Any failure
                    // here is swallowed, so the step after the catch block still runs.
                    log.error("btai timezone: log on change failed: " + e);
                }
                // Notify BTAI regardless of whether the timezone log was written.
                BTAIWhatsNextController.noteTimezoneChanged();
            });
        }
    };

    /**
     * Builds the background machinery in a fixed order. Thread, then looper, then handler, then
     * receiver, then the three initial load messages. Each later step depends on an earlier one
     * existing.
     */
    @Override
    public void onCreate(){
        // The superclass call comes first, as Android requires for Service.onCreate, before any
        // setup that uses the service context.
        super.onCreate();
        log.entry("onCreate");
        // A single named thread for all database work. Its name shows up in thread dumps and
        // profiler views, which helps tell database stalls apart from main-thread stalls.
        HandlerThread handlerThread = new HandlerThread("BTDatabaseThread");
        // The thread must be started before getLooper is called. HandlerThread.getLooper returns
        // null for a thread that has not been started, and it blocks until the new thread has
        // prepared its looper.
        handlerThread.start();
        // The handler is bound to the background looper, so every message it receives is handled
        // on BTDatabaseThread and not on the main thread. It also receives this service, the same
        // object the request methods and the binder expose.
        handler = new DatabaseHandler(handlerThread.getLooper(), this);
        // The receiver is registered only after handler is assigned, because onReceive posts to
        // handler. Registering earlier could let a broadcast arrive while handler is still null.
        registerReceiver(timezoneReceiver, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
        // These three messages are queued before any client can bind and send a request. The
        // looper handles messages in queue order, so this load work is done before the first
        // request from a client. They carry no param, so no callback reports their outcome.
        loadNursingSessionAsync();
        loadPumpSessionAsync();
        loadOtherActivitySessionAsync();

    }

    /**
     * Shutdown runs in the reverse order of onCreate: the receiver first, then the thread. Any
     * database state kept by the handler is not touched here.
     */
    @Override
    public void onDestroy(){
        log.entry("onDestroy");
        // The receiver is unregistered before the looper quits, so no new timezone work can be
        // posted to a looper that is stopping. This call matches the registerReceiver in onCreate;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(timezoneReceiver);
        // Looper.quit drops every message still in the queue without handling it. Requests sent
        // just before destruction therefore never run, and their callbacks are not called. Later
        // sendMessage or post calls return false and are also dropped.
        handler.getLooper().quit();
        // The superclass call comes last here, after the service's own teardown.
        super.onDestroy();
    }

    /**
     * Each bind request gets the same binder, whatever its Intent holds. No Intent extra changes
     * which service or which queue a client reaches.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returning a plain Binder subclass works only for clients in the same process. A client
        // in another process would get a proxy and could not call getService.
        return binder;
    }

    /**
     * Local binder pattern: the object exists only so a bound client can get the service instance
     * and call its request methods directly.
     */
    public class DatabaseBinder extends Binder {
        /**
         * Returns the enclosing service itself, not a copy or a proxy. Calls on the result
         * therefore use the same handler and queue as every other client.
         */
        public BTDatabaseService getService() {
            return BTDatabaseService.this;
        }
    }

    /*
     *   BTAI Database Handler
     */

    public Handler getBTAIDatabaseHandler() {
        // Exposes the same handler that the request methods queue on. Any Runnable or Message a
        // caller posts to it runs on BTDatabaseThread, in turn with the queued requests. It is
        // null before onCreate has run.
        return handler;
    }

    /*
     *   Background operation handler
     */

    protected static final int WhatForGetOtherActivityDescFromIDAsync = 0;
    /**
     * Carries the description ID for What code 0. The What value and the param class go together.
     * Code 0 is dispatched with this class as msg.obj, so changing either side alone breaks the
     * pairing the handler relies on.
     */
    protected class ParamForGetOtherActivityDescFromIDAsync extends MessageParam{
        public String descID;
    }
    /**
     * Save request for an OtherActivityDescription. The object is stored by reference, so later
     * changes the caller makes before the handler runs are visible to the handler.
     */
    protected static final int WhatForSaveOtherActivityDescAsync = 1;
    protected class ParamForSaveOtherActivityDescAsync extends  MessageParam{
        public OtherActivityDescription desc;
    }

    /**
     * The 2000x codes (20001 to 20004) group the hide-related requests for other-activity
     * descriptions. They are kept apart from the plain codes 0 to 3 of the same kind.
     */
    protected static final int WhatForGetAllOtherActivityDescIncludeHideAsync = 20001;
    protected class ParamForGetAllOtherActivityDescIncludeHideAsync extends MessageParam{
        /**
         * A boxed Boolean, filled by autoboxing from the boolean argument of
         * getAllOtherActivityDescIncludeHideAsync, so from that path it is never null.
         */
        Boolean including;
    }

    /**
     * Has no fields of its own. It still exists so the request can carry the callback and
     * callContext inherited from MessageParam.
     */
    protected static final int WhatForCheckHasHiddenOtherActivityDescAsync = 20002;
    protected class ParamForCheckHasHiddenOtherActivityDescAsync extends MessageParam{

    }

    protected static final int WhatForHideOtherActivityDescAsync = 20003;
    protected class ParamForHideOtherActivityDescAsync extends MessageParam{
        OtherActivityDescription selection;
    }

    protected static final int WhatForUnHideOtherActivityDescAsync = 20004;
    protected class ParamForUnHideOtherActivityDescAsync extends MessageParam{
        OtherActivityDescription selection;
    }

    /**
     * Plain fetch of all descriptions, with no include-hidden flag. The flag-carrying variant is
     * code 20001.
     */
    protected static final int WhatForGetAllOtherActivityDescAsync = 2;
    protected class ParamForGetAllOtherActivityDescAsync extends MessageParam{
    }

    /**
     * Delete request holding the whole description object rather than its ID.
     */
    protected static final int WhatForDeleteOtherActivityDescAsync = 3;
    protected class ParamForDeleteOtherActivityDescAsync extends MessageParam{
        OtherActivityDescription desc;
    }


    /**
     * Lookup by ID for other-feed selections. It mirrors code 0 for descriptions, but its field is
     * package-private and not public.
     */
    protected static final int WhatForGetOtherFeedSelectionFromIDAsync = 4;
    protected class ParamForGetOtherFeedSelectionFromIDAsync extends MessageParam{
        String descID;
    }


    protected static final int WhatForSaveOtherFeedSelectionAsync = 5;
    protected class ParamForSaveOtherFeedSelectionAsync extends MessageParam{
        OtherFeedSelection selection;
    }

    /**
     * Hide and unhide for other-feed selections use 6003 and 6004. The include-hidden fetch and
     * the has-hidden check of the same group use 60001 and 60002, so the group's codes are not one
     * contiguous range.
     */
    protected static final int WhatForHideOtherFeedSelectionAsync = 6003;
    protected class ParamForHideOtherFeedSelectionAsync extends MessageParam{
        OtherFeedSelection selection;
    }

    protected static final int WhatForUnHideOtherFeedSelectionAsync = 6004;
    protected class ParamForUnHideOtherFeedSelectionAsync extends MessageParam{
        OtherFeedSelection selection;
    }

    /**
     * Flag-carrying fetch for other-feed selections, set from a primitive boolean argument.
     */
    protected static final int WhatForGetAllOtherFeedSelectionIncludeHideAsync = 60001;
    protected class ParamForGetAllOtherFeedSelectionIncludeHideAsync extends MessageParam{
        Boolean including;
    }

    protected static final int WhatForCheckHasHiddenOtherFeedSelectionAsync = 60002;
    protected class ParamForCheckHasHiddenOtherFeedSelectionAsync extends MessageParam{

    }

    /**
     * Unflagged fetch of all other-feed selections, code 6. The flagged form is 60001.
     */
    protected static final int WhatForGetAllOtherFeedSelectionAsync = 6;
    protected class ParamForGetAllOtherFeedSelectionAsync extends MessageParam{
    }

    protected static final int WhatForDeleteOtherFeedSelectionAsync = 7;
    protected class ParamForDeleteOtherFeedSelectionAsync extends MessageParam{
        OtherFeedSelection selection;
    }

    /**
     * Milestone selection lookup by ID. The field keeps the name descID even though it identifies
     * a milestone selection.
     */
    protected static final int WhatForGetMilestoneSelectionFromIDAsync = 8;
    protected class ParamForGetMilestoneSelectionFromIDAsync extends MessageParam{
        String descID;
    }

    /**
     * Save request for a milestone selection, code 9.
     */
    protected static final int WhatForSaveMilestoneSelectionAsync = 9;
    protected class ParamForSaveMilestoneSelectionAsync extends MessageParam{
        MilestoneSelection selection;
    }

    /**
     * Milestone selections use the 1000x range (10001 to 10004) for their hide-related requests.
     */
    protected static final int WhatForGetAllMilestoneSelectionIncludeHideAsync = 10001;
    protected class ParamForGetAllMilestoneSelectionIncludeHideAsync extends MessageParam{
        Boolean including;
    }

    protected static final int WhatForCheckHasHiddenMilestoneSelectionAsync = 10002;
    protected class ParamForCheckHasHiddenMilestoneSelectionAsync extends MessageParam{

    }

    protected static final int WhatForHideMilestoneSelectionAsync = 10003;
    protected class ParamForHideMilestoneSelectionAsync extends MessageParam{
        MilestoneSelection selection;
    }

    protected static final int WhatForUnHideMilestoneSelectionAsync = 10004;
    protected class ParamForUnHideMilestoneSelectionAsync extends MessageParam{
        MilestoneSelection selection;
    }

    protected static final int WhatForGetAllMilestoneSelectionAsync = 10;
    protected class ParamForGetAllMilestoneSelectionAsync extends MessageParam{
    }

    protected static final int WhatForDeleteMilestoneSelectionAsync = 11;
    protected class ParamForDeleteMilestoneSelectionAsync extends MessageParam{
        MilestoneSelection selection;
    }

    /**
     * Unlike the other selection fetches, this one is scoped to a baby. The Baby object is passed
     * whole and not by ID.
     */
    protected static final int WhatForGetAllMilestoneSelectionForBabyAsync = 12;
    protected class ParamForGetAllMilestoneSelectionForBabyAsync extends MessageParam{
        Baby baby;
    }

    /**
     * Adds a reviewTime Date to the baby. The Date is stored by reference, so the caller should
     * not mutate it until the callback has run.
     */
    protected static final int WhatForGetLastMilestoneSelectionForBabyAsync = 13;
    protected class ParamForGetLastMilestoneSelectionForBabyAsync extends MessageParam{
        Baby baby;
        Date reviewTime;
    }

    /**
     * Baby hide-related requests use codes 140001 to 140004. Hide and unhide take a String babyID
     * rather than a Baby object.
     */
    protected static final int WhatForCheckHasHiddenBabyAsync = 140001;
    protected class ParamForCheckHasHiddenBabyAsync extends MessageParam{

    }

    protected static final int WhatForHideBabyAsync = 140002;
    protected class ParamForHideBabyAsync extends MessageParam{
        String babyID;
    }

    protected static final int WhatForUnHideBabyAsync = 140003;
    protected class ParamForUnHideBabyAsync extends MessageParam{
        String babyID;
    }

    protected static final int WhatForGetAllBabyIncludeHideAsync = 140004;
    protected class ParamForGetAllBabyIncludeHideAsync extends MessageParam{
        Boolean including;
    }

    /**
     * Fetches one baby by its String ID, code 14.
     */
    protected static final int WhatForGetBabyWithBabyIDAsync = 14;
    protected class ParamForGetBabyWithBabyIDAsync extends MessageParam{
        String babyID;
    }

    /**
     * Save and delete for babies take the Baby object, while hide and unhide take only its ID.
     */
    protected static final int WhatForSaveBabyAsync = 15;
    protected class ParamForSaveBabyAsync extends MessageParam{
        Baby baby;
    }

    protected static final int WhatForDeleteBabyAsync = 16;
    protected class ParamForDeleteBabyAsync extends MessageParam{
        Baby baby;
    }

    protected static final int WhatForGetAllBabyAsync = 17;
    protected class ParamForGetAllBabyAsync extends MessageParam{
    }
    /**
     * Count request with no arguments beyond callback and context.
     */
    protected static final int WhatForGetBabyCountAsync = 18;
    protected class ParamForGetBabyCountAsync extends MessageParam{
    }

    /**
     * Takes the base Activity type, so one request code serves picture notes for any activity
     * subclass.
     */
    protected static final int WhatForLoadPictureNoteForActivityAsync = 19;
    protected class ParamForLoadPictureNoteForActivityAsync extends MessageParam{
        Activity activity;
    }

    /**
     * Sleep follows the triple used by most activity kinds: a save code, a delete code and a get
     * code whose param holds a baby and a start and end Date.
     */
    protected static final int WhatForSaveSleepAsync = 20;
    protected class ParamForSaveSleepAsync extends  MessageParam{
        Sleep activity;
    }
    protected static final int WhatForDeleteSleepAsync = 21;
    protected class ParamForDeleteSleepAsync extends MessageParam{
        Sleep activity;
    }
    /**
     * Range query fields. The request method fills startTime and endTime from its arguments; the
     * declaration order here has no effect.
     */
    protected static final int WhatForGetSleepForBabyAsync = 22;
    protected class ParamForGetSleepForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }

    /**
     * Diaper save, delete and range query, codes 23 to 25, laid out like the sleep triple.
     */
    protected static final int WhatForSaveDiaperAsync = 23;
    protected class ParamForSaveDiaperAsync extends MessageParam{
        Diaper activity;
    }
    protected static final int WhatForDeleteDiaperAsync = 24;
    protected class ParamForDeleteDiaperAsync extends MessageParam{
        Diaper activity;
    }
    protected static final int WhatForGetDiaperForBabyAsync = 25;
    protected class ParamForGetDiaperForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }

    /**
     * Bath save, delete and range query, codes 26 to 28, same layout as sleep and diaper.
     */
    protected static final int WhatForSaveBathAsync = 26;
    protected class ParamForSaveBathAsync extends MessageParam{
        Bath activity;
    }
    protected static final int WhatForDeleteBathAsync = 27;
    protected class ParamForDeleteBathAsync extends MessageParam{
        Bath activity;
    }
    protected static final int WhatForGetBathForBabyAsync = 28;
    protected class ParamForGetBathForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }

    /**
     * 30001 is sent only by the private loadOtherActivitySessionAsync and has no param class. Its
     * message carries a null obj and no callback.
     */
    protected static final int WhatForLoadOtherActivitySessionAsync = 30001;
    protected static final int WhatForGetOtherActivitySessionForBabyAsync = 30002;
    protected class ParamForGetOtherActivitySessionForBabyAsync extends MessageParam{
        Baby baby;
    }
    /**
     * A separate code from 30002. The same baby-only param shape is sent under the NoClean code,
     * so the handler can treat the two requests differently.
     */
    protected static final int WhatForGetOtherActivitySessionNoCleanForBabyAsync = 30003;
    protected class ParamForGetOtherActivitySessionNoCleanForBabyAsync extends MessageParam{
        Baby baby;
    }
    /**
     * Create request for an other-activity session, code 30004, scoped to one baby.
     */
    protected static final int WhatForCreateOtherActivitySessionForBabyAsync = 30004;
    protected class ParamForCreateOtherActivitySessionForBabyAsync extends MessageParam{
        Baby baby;
    }
    protected static final int WhatForSaveOtherActivitySessionAsync = 30005;
    protected class ParamForSaveOtherActivitySessionAsync extends MessageParam{
        OtherActivitySession activity;
    }
    protected static final int WhatForDeleteOtherActivitySessionAsync = 30006;
    protected class ParamForDeleteOtherActivitySessionAsync extends MessageParam{
        OtherActivitySession activity;
    }
    /**
     * The NoDatabase save gets its own code 30007, distinct from the plain save 30005, though both
     * carry an OtherActivitySession.
     */
    protected static final int WhatForSaveOtherActivitySessionNoDatabaseAsync = 30007;
    protected class ParamForSaveOtherActivitySessionNoDatabaseAsync extends MessageParam{
        OtherActivitySession activity;
    }

    /**
     * Other-activity records use codes 29 to 33. The session codes above are in the 3000x range.
     */
    protected static final int WhatForSaveOtherActivityAsync = 29;
    protected class ParamForSaveOtherActivityAsync extends MessageParam{
        OtherActivity activity;
    }
    protected static final int WhatForDeleteOtherActivityAsync = 30;
    protected class ParamForDeleteOtherActivityAsync extends MessageParam{
        OtherActivity activity;
    }
    protected static final int WhatForGetOtherActivityForBabyAsync = 31;
    protected class ParamForGetOtherActivityForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }
    /**
     * Same fields as the code-31 query plus an OtherActivityDescription filter. The two public
     * getOtherActivityForBabyAsync overloads pick code 31 or 32 depending on whether a description
     * is passed.
     */
    protected static final int WhatForGetOtherActivityForBabyAndDescAsync = 32;
    protected class ParamForGetOtherActivityForBabyAndDescAsync extends MessageParam{
        Baby baby;
        OtherActivityDescription desc;
        Date endTime;
        Date startTime;
    }
    /**
     * A third range query for other activities, under its own code 33, with the same baby and date
     * fields as code 31.
     */
    protected static final int WhatForGetFullOtherActivityForBabyAsync = 33;
    protected class ParamForGetFullOtherActivityForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }

    protected static final int WhatForSaveMilestoneAsync = 34;
    protected class ParamForSaveMilestoneAsync extends MessageParam{
        Milestone activity;
    }
    protected static final int WhatForDeleteMilestoneAsync = 35;
    protected class ParamForDeleteMilestoneAsync extends MessageParam{
        Milestone activity;
    }
    /**
     * Deletes a MilestoneSelectionBabyExt, a separate object type from both Milestone and
     * MilestoneSelection, under its own code 36.
     */
    protected static final int WhatForDeleteMilestoneSelectionBabyExtAsync = 36;
    protected class ParamForDeleteMilestoneSelectionBabyExtAsync extends MessageParam{
        MilestoneSelectionBabyExt milestoneSelectionBabyExt;
    }
    /**
     * Full milestone fetch for a baby over a start and end Date range, code 37.
     */
    protected static final int WhatForGetFullMilestoneForBabyAsync = 37;
    protected class ParamForGetFullMilestoneForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }

    /**
     * Nursing save, delete and range query, codes 38 to 40.
     */
    protected static final int WhatForSaveNursingAsync = 38;
    protected class ParamForSaveNursingAsync extends MessageParam{
        Nursing activity;
    }
    /**
     * The constant's name starts with a lowercase "delete", unlike its neighbours.
     * deleteNursingAsync refers to it by exactly this name.
     */
    protected static final int WhatFordeleteNursingAsync = 39;
    protected class ParamForDeleteNursingAsync extends MessageParam{
        Nursing activity;
    }
    protected static final int WhatForGetNursingForBabyAsync = 40;
    protected class ParamForGetNursingForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }

    /**
     * 7888 sits far from the other nursing-session codes 78 to 80. It is the variant with
     * creation, while code 78 carries the same baby-only param shape.
     */
    protected static final int WhatForGetNursingSessionForBabyWithCreationAsync = 7888;
    protected class ParamForGetNursingSessionForBabyWithCreationAsync extends MessageParam{
        Baby baby;
    }
    protected static final int WhatForGetNursingSessionForBabyAsync = 78;
    protected class ParamForGetNursingSessionForBabyAsync extends MessageParam{
        Baby baby;
    }
    /**
     * Explicit creation of a nursing session for a baby, code 79.
     */
    protected static final int WhatForCreateNursingSessionForBabyAsync = 79;
    protected class ParamForCreateNursingSessionForBabyAsync extends MessageParam{
        Baby baby;
    }
    protected static final int WhatForDeleteNursingSessionAsync = 80;
    protected class ParamForDeleteNursingSessionAsync extends MessageParam{
        NursingSession activity;
    }
    /**
     * The nursing-session save uses code 41, inside the nursing record range, while load, get,
     * create and delete use 78 to 81.
     */
    protected static final int WhatForSaveNursingSessionAsync = 41;
    protected class ParamForSaveNursingSessionAsync extends MessageParam{
        NursingSession activity;
    }
    /**
     * Code 81 has no param class. loadNursingSessionAsync sends it with a null obj during
     * onCreate.
     */
    protected static final int WhatForLoadNursingSessionsAsync = 81;

    /**
     * Formula save, delete and range query, codes 42 to 44.
     */
    protected static final int WhatForSaveFormulaAsync = 42;
    protected class ParamForSaveFormulaAsync extends MessageParam{
        Formula activity;
    }
    protected static final int WhatForDeleteFormulaAsync = 43;
    protected class ParamForDeleteFormulaAsync extends MessageParam{
        Formula activity;
    }
    protected static final int WhatForGetFormulaForBabyAsync = 44;
    protected class ParamForGetFormulaForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }

    /**
     * Pumped save, delete and range query, codes 45 to 47.
     */
    protected static final int WhatForSavePumpedAsync = 45;
    protected class ParamForSavePumpedAsync extends MessageParam{
        Pumped activity;
    }
    protected static final int WhatForDeletePumpedAsync = 46;
    protected class ParamForDeletePumpedAsync extends MessageParam{
        Pumped activity;
    }
    protected static final int WhatForGetPumpedForBabyAsync = 47;
    protected class ParamForGetPumpedForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }

    /**
     * Code 4801 carries a Supplements4 together with a list of OtherFeed items. Both are stored by
     * reference, so the list must not be changed until the handler is done with it.
     */
    protected static final int WhatForSaveSupplementAsync = 4801;
    protected class ParamForSaveSupplementAsync extends MessageParam{
        Supplements4 activity;
        ArrayList<OtherFeed> deletedList;
    }

    /**
     * Single OtherFeed save, code 48, separate from the supplement save that carries a list.
     */
    protected static final int WhatForSaveOtherFeedAsync = 48;
    protected class ParamForSaveOtherFeedAsync extends MessageParam{
        OtherFeed activity;
    }
    protected static final int WhatForDeleteOtherFeedAsync = 49;
    protected class ParamForDeleteOtherFeedAsync extends MessageParam{
        OtherFeed activity;
    }

    protected static final int WhatForGetOtherFeedForBabyAsync = 50;
    protected class ParamForGetOtherFeedForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }

    /**
     * Pump sessions use codes 5100 to 5107. Only 5100, sent from onCreate, lacks a param class.
     */
    protected static final int WhatForLoadPumpSessionAsync = 5100;
    protected static final int WhatForGetPumpSessionAsync = 5101;
    /**
     * Pump session requests carry no Baby. Unlike nursing and other-activity sessions, they are
     * not scoped to a baby.
     */
    protected class ParamForGetPumpSessionAsync extends MessageParam{
    }
    protected static final int WhatForGetPumpSessionNoCleanAsync = 5102;
    protected class ParamForGetPumpSessionNoCleanAsync extends MessageParam{
    }
    protected static final int WhatForCreatePumpSessionAsync = 5103;
    protected class ParamForCreatePumpSessionAsync extends MessageParam{
    }
    /**
     * A second create code, distinct from 5103, with the same empty param shape. The
     * default-amount behaviour is decided by the handler, not here.
     */
    protected static final int WhatForCreatePumpSessionWithDefaultAmountAsync = 5104;
    protected class ParamForCreatePumpSessionWithDefaultAmountAsync extends MessageParam{
    }
    protected static final int WhatForSavePumpSessionAsync = 5105;
    protected class ParamForSavePumpSessionAsync extends MessageParam{
        PumpSession activity;
    }
    protected static final int WhatForDeletePumpSessionAsync = 5106;
    protected class ParamForDeletePumpSessionAsync extends MessageParam{
        PumpSession activity;
    }
    /**
     * The NoDatabase variant for pump sessions mirrors code 30007 for other-activity sessions.
     */
    protected static final int WhatForSavePumpSessionNoDatabaseAsync = 5107;
    protected class ParamForSavePumpSessionNoDatabaseAsync extends MessageParam{
        PumpSession activity;
    }

    protected static final int WhatForSavePumpAsync = 51;
    protected class ParamForSavePumpAsync extends MessageParam{
        Pump activity;
    }
    protected static final int WhatForDeletePumpAsync = 52;
    protected class ParamForDeletePumpAsync extends MessageParam{
        Pump activity;
    }
    /**
     * The pump query has only a time range and no baby, consistent with the other pump requests.
     */
    protected static final int WhatForGetPumpAsync = 53;
    protected class ParamForGetPumpAsync extends MessageParam{
        Date endTime;
        Date startTime;
    }

    /**
     * Growth save, delete and range query, codes 54 to 56.
     */
    protected static final int WhatForSaveGrowthAsync = 54;
    protected class ParamForSaveGrowthAsync extends MessageParam{
        Growth activity;
    }
    protected static final int WhatForDeleteGrowthAsync = 55;
    protected class ParamForDeleteGrowthAsync extends MessageParam{
        Growth activity;
    }
    protected static final int WhatForGetGrowthForBabyAsync = 56;
    protected class ParamForGetGrowthForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }

    /**
     * Joy save, delete and range query, codes 57 to 59.
     */
    protected static final int WhatForSaveJoyAsync = 57;
    protected class ParamForSaveJoyAsync extends MessageParam{
        Joy activity;
    }
    protected static final int WhatForDeleteJoyAsync = 58;
    protected class ParamForDeleteJoyAsync extends MessageParam{
        Joy activity;
    }
    protected static final int WhatForGetJoyForBabyAsync = 59;
    protected class ParamForGetJoyForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }

    /**
     * Mixed-type query. The EnumSet picks which activity kinds to include and is stored by
     * reference.
     */
    protected static final int WhatForGetAllActivityForBabyAsync = 60;
    protected class ParamForGetAllActivityForBabyAsync extends MessageParam{
        EnumSet<ActivityType> activityType;
        Baby baby;
        Date endTime;
        Date startTime;
    }
    /**
     * Deletes one record given as the base Activity type. The handler has to work out its concrete
     * kind.
     */
    protected static final int WhatForDeleteActivityAsync = 61;
    protected class ParamForDeleteActivityAsync extends MessageParam{
        Activity activity;
    }

    /**
     * Five diaper count codes, 62 to 66, share the one param class declared below. The What code
     * alone tells them apart.
     */
    protected static final int WhatForGetDiaperPeeCountNODRYAtDayAsync = 62;
    protected static final int WhatForGetDiaperDryCountAtDayAsync = 63;
    protected static final int WhatForGetDiaperPeeCountAtDayAsync = 64;
    protected static final int WhatForGetDiaperPooCountAtDayAsync = 65;
    protected static final int WhatForGetDiaperMixedCountAtDayAsync = 66;
    /**
     * Shared by most per-day count requests: the diaper codes 62 to 66, sleep 67, nursing 68,
     * formula 69, pumped 70, bottle 71, and 73 to 77. Each fills only the baby and day.
     */
    protected class ParamForGetActivityCountAtDayAsync extends MessageParam{
        Baby baby;
        Date day;
    }

    /**
     * Sleep through bottle counts, codes 67 to 71, reuse ParamForGetActivityCountAtDayAsync
     * instead of declaring their own class.
     */
    protected static final int WhatForGetSleepCountAtDayAsync = 67;

    protected static final int WhatForGetNursingCountAtDayAsync = 68;
    protected static final int WhatForGetFormulaCountAtDayAsync = 69;
    protected static final int WhatForGetPumpedCountAtDayAsync = 70;
    protected static final int WhatForGetBottleCountAtDayAsync = 71;
    /**
     * Pump count, code 72, is the one per-day count with its own param. It has a day but no baby.
     */
    protected static final int WhatForGetPumpCountAtDayAsync = 72;
    protected class ParamForGetPumpCountAtDayAsync extends MessageParam{
        Date day;
    }
    /**
     * Other-feed, milestone, growth, bath and other-activity counts, codes 73 to 77, also reuse
     * the shared count param.
     */
    protected static final int WhatForGetOtherFeedCountAtDayAsync = 73;
    protected static final int WhatForGetMilestoneCountAtDayAsync = 74;
    protected static final int WhatForGetGrowthCountAtDayAsync = 75;
    protected static final int WhatForGetBathCountAtDayAsync = 76;
    protected static final int WhatForGetOtherActivityCountAtDayAsync = 77;

    /**
     * Codes 82 to 86 share ParamForGetLastActivityForBabyAsync. Codes 87 and 88 are not per baby
     * and each has its own empty param class.
     */
    protected static final int WhatForGetLastFeedForBabyAsync = 82;
    protected static final int WhatForGetLastDiaperForBabyAsync = 83;
    protected static final int WhatForGetLastSleepForBabyAsync = 84;
    protected static final int WhatForGetLastGrowthForBabyAsync = 85;
    protected static final int WhatForGetLastOtherActivityForBabyAsync = 86;
    protected static final int WhatForGetLastPumpAsync = 87;
    protected static final int WhatForGetLastBreastState = 88;
    protected class ParamForGetLastActivityForBabyAsync extends MessageParam{
        Baby baby;
    }
    protected class ParamForGetLastPumpAsync extends MessageParam{
    }
    protected class ParamForGetLastBreastState extends MessageParam{
    }
    protected static final int WhatForGetCurrentBabyAsync = 89;
    protected class ParamForGetCurrentBabyAsync extends MessageParam{
    }
    /**
     * Code 145 takes the current baby and a direction flag, boxed from the boolean argument of
     * getNextBabyAsync.
     */
    protected static final int WhatForGetNextBabyAsync = 145;
    protected class ParamForGetNextBabyAsync extends MessageParam{
        Baby baby;
        Boolean nextOrPrev;
    }

    /**
     * Sum and aggregate requests for one baby use codes 90 to 95, each with a baby and a start and
     * end Date.
     */
    protected static final int WhatForGetNursingSumDurationForBabyAsync = 90;
    protected class ParamForGetNursingSumDurationForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }

    protected static final int WhatForGetBottleFeedSumAmountForBabyAsync = 91;
    protected class ParamForGetBottleFeedSumAmountForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }

    protected static final int WhatForGetPumpedSumAmountForBabyAsync = 92;
    protected class ParamForGetPumpedSumAmountForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }

    protected static final int WhatForGetFormulaSumAmountForBabyAsync = 93;
    protected class ParamForGetFormulaSumAmountForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }

    protected static final int WhatForGetSleepSumInfoForBabyAsync = 94;
    protected class ParamForGetSleepSumInfoForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }

    protected static final int WhatForGetDiaperSumInfoForBabyAsync = 95;
    protected class ParamForGetDiaperSumInfoForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }

    /**
     * Pump sums, like other pump requests, take only a time range.
     */
    protected static final int WhatForGetPumpSumAmountAsyncWithStartTime = 96;
    protected class ParamForGetPumpSumAmountAsyncWithStartTime extends MessageParam{
        Date endTime;
        Date startTime;
   }

    /**
     * Uses aDay rather than day for the single-day date, unlike the count params.
     */
    protected static final int WhatForGetFeedSumAtDayAsync = 97;
    protected class ParamForGetFeedSumAtDayAsync extends MessageParam{
        Date aDay;
        Baby baby;
    }

    /**
     * The constant and method keep the spelling "Invertory". Renaming one side means renaming the
     * other and any handler code that refers to it.
     */
    protected static final int WhatForGetBreastMilkInvertoryAsync = 98;
    protected class ParamForGetBreastMilkInvertoryAsync extends MessageParam{
    }

    /**
     * 98001 sits beside code 98 and also has an empty param.
     */
    protected static final int WhatForGetAllPumpAdjustmentAsync = 98001;
    protected class ParamForGetAllPumpAdjustmentAsync extends MessageParam{
    }

    /**
     * Per-day review summary. It takes an EnumSet of activity types, stored by reference, plus a
     * day and a baby.
     */
    protected static final int WhatForGetReviewSumInfoAtDayAsync = 99;
    protected class ParamForGetReviewSumInfoAtDayAsync extends MessageParam{
        Date aDay;
        EnumSet<ActivityType> activityTypes;
        Baby baby;
    }

    /**
     * The richest query param in the class. It combines a type set, an optional
     * OtherActivityDescription, an end day, an item count, a second day (mustDay) and a
     * first-record time. All fields are set in getReviewDataForBabyAsync.
     */
    protected static final int WhatForGetReviewDataForBabyAsync = 99001;
    protected class ParamForGetReviewDataForBabyAsync extends MessageParam{
        EnumSet<ActivityType> activityTypes;
        Baby baby;
        Date endDay;
        int itemCount;
        Date mustDay;
        Date firstRecordTime;
        OtherActivityDescription otherType;
    }
    /**
     * Report variant of the review request, bounded by a start and an end day instead of an item
     * count.
     */
    protected static final int WhatForGetReviewReportForBabyAsync = 99002;
    protected class ParamForGetReviewReportForBabyAsync extends MessageParam{
        EnumSet<ActivityType> activityTypes;
        Baby baby;
        Date endDay;
        OtherActivityDescription otherType;
        Date startDay;
    }

    /**
     * Carries a ChartStatsBase object supplied by the caller, passed to the handler by reference
     * together with view type, period type and review day.
     */
    protected static final int WhatForGetChartReportForBabyAsync = 99003;
    protected class ParamForGetChartReportForBabyAsync extends MessageParam {
        Baby baby;
        ChartStatsBase chartStats;
        ChartViewType chartViewType;
        ChartPeriodType periodType;
        Date reviewDay;
    }

    /**
     * The caller's MainStats instance travels with the request by reference. Whatever the handler
     * does to it is visible to the caller through that same object.
     */
    protected static final int WhatForGetMainStatInfoAsync = 100;
    protected class ParamForGetMainStatInfoAsync extends  MessageParam{
        EnumSet<ActivityType> activityTypes;
        Baby baby;
        Date day;
        MainStats stats;
    }

    /**
     * Bulk delete. The ArrayList is the caller's own list, held by reference until the handler
     * runs.
     */
    protected static final int WhatForDeleteActivityListAsync = 101;
    protected class ParamForDeleteActivityListAsync extends MessageParam{
        ArrayList<Activity> activityList;
    }


    /**
     * Temperature save, delete and range query, codes 102 to 104.
     */
    protected static final int WhatForSaveTemperatureAsync = 102;
    protected class ParamForSaveTemperatureAsync extends MessageParam{
        Temperature activity;
    }
    protected static final int WhatForDeleteTemperatureAsync = 103;
    protected class ParamForDeleteTemperatureAsync extends MessageParam{
        Temperature activity;
    }
    protected static final int WhatForGetTemperatureForBabyAsync = 104;
    protected class ParamForGetTemperatureForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }




    /**
     * Vaccine selection lookup by a String selectionID, code 105.
     */
    protected static final int WhatForGetVaccineSelectionFromIDAsync = 105;
    protected class ParamForGetVaccineSelectionFromIDAsync extends MessageParam{
        String selectionID;
    }

    protected static final int WhatForSaveVaccineSelectionAsync = 106;
    protected class ParamForSaveVaccineSelectionAsync extends MessageParam{
        VaccineSelection selection;
    }

    /**
     * Vaccine selection hide-related requests use 10701 to 10704, next to base code 107.
     */
    protected static final int WhatForGetAllVaccineSelectionIncludeHideAsync = 10701;
    protected class ParamForGetAllVaccineSelectionIncludeHideAsync extends MessageParam{
        Boolean including;
    }

    protected static final int WhatForCheckHasHiddenVaccineSelectionAsync = 10702;
    protected class ParamForCheckHasHiddenVaccineSelectionAsync extends MessageParam{

    }

    /**
     * Within this group hide is 10703 and unhide 10704. The medicine group below uses the opposite
     * order, with unhide at 11603 and hide at 11604.
     */
    protected static final int WhatForHideVaccineSelectionAsync = 10703;
    protected class ParamForHideVaccineSelectionAsync extends MessageParam{
        VaccineSelection selection;
    }

    protected static final int WhatForUnHideVaccineSelectionAsync = 10704;
    protected class ParamForUnHideVaccineSelectionAsync extends MessageParam{
        VaccineSelection selection;
    }

    protected static final int WhatForGetAllVaccineSelectionAsync = 107;
    protected class ParamForGetAllVaccineSelectionAsync extends MessageParam{
    }

    protected static final int WhatForDeleteVaccineSelectionAsync = 108;
    protected class ParamForDeleteVaccineSelectionAsync extends MessageParam{
        VaccineSelection selection;
    }

    /**
     * Vaccine records use codes 109 to 113, separate from the selection codes 105 to 108.
     */
    protected static final int WhatForSaveVaccineAsync = 109;
    protected class ParamForSaveVaccineAsync extends MessageParam{
        Vaccine activity;
    }
    protected static final int WhatForDeleteVaccineAsync = 110;
    protected class ParamForDeleteVaccineAsync extends MessageParam{
        Vaccine activity;
    }
    protected static final int WhatForGetVaccineForBabyAsync = 111;
    protected class ParamForGetVaccineForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }
    /**
     * Same fields as code 111 plus a VaccineSelection filter. The two getVaccineForBabyAsync
     * overloads choose between 111 and 112.
     */
    protected static final int WhatForGetVaccineForBabyAndTypeAsync = 112;
    protected class ParamForGetVaccineForBabyAndTypeAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
        VaccineSelection type;
    }
    protected static final int WhatForGetFullVaccineForBabyAsync = 113;
    protected class ParamForGetFullVaccineForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }


    /**
     * Medicine selection codes start at 114. The Java type of the selection is
     * MedicationSelection.
     */
    protected static final int WhatForGetMedicineSelectionFromIDAsync = 114;
    protected class ParamForGetMedicineSelectionFromIDAsync extends MessageParam{
        String selectionID;
    }

    protected static final int WhatForSaveMedicineSelectionAsync = 115;
    protected class ParamForSaveMedicineSelectionAsync extends MessageParam{
        MedicationSelection selection;
    }

    /**
     * The medicine group's hide-related codes are 11601 to 11604, next to base code 116.
     */
    protected static final int WhatForGetAllMedicineSelectionIncludeHideAsync = 11601;
    protected class ParamForGetAllMedicineSelectionIncludeHideAsync extends MessageParam{
        Boolean including;
    }

    /**
     * The name says "MedicineType" while the related params hold a MedicationSelection; the code
     * refers to the same selection objects.
     */
    protected static final int WhatForCheckHasHiddenMedicineTypeAsync = 11602;
    protected class ParamForCheckHasHiddenMedicineTypeAsync extends MessageParam{

    }
    /**
     * 11603 is unhide and 11604 is hide, the reverse of the vaccine group's order.
     */
    protected static final int WhatForUnHideMedicineTypeAsync = 11603;
    protected class ParamForUnHideMedicineTypeAsync extends MessageParam{
        MedicationSelection selection;
    }
    protected static final int WhatForHideMedicineTypeAsync = 11604;
    protected class ParamForHideMedicineTypeAsync extends MessageParam{
        MedicationSelection selection;
    }

    protected static final int WhatForGetAllMedicineSelectionAsync = 116;
    protected class ParamForGetAllMedicineSelectionAsync extends MessageParam{
    }

    protected static final int WhatForDeleteMedicineSelectionAsync = 117;
    protected class ParamForDeleteMedicineSelectionAsync extends MessageParam{
        MedicationSelection selection;
    }

    /**
     * Medicine records use codes 118 to 122.
     */
    protected static final int WhatForSaveMedicineAsync = 118;
    protected class ParamForSaveMedicineAsync extends MessageParam{
        Medication activity;
    }
    protected static final int WhatForDeleteMedicineAsync = 119;
    protected class ParamForDeleteMedicineAsync extends MessageParam{
        Medication activity;
    }
    protected static final int WhatForGetMedicineForBabyAsync = 120;
    protected class ParamForGetMedicineForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }
    /**
     * The typed overload of getMedicineForBabyAsync sends code 121 with a MedicationSelection
     * filter. The untyped one sends 120.
     */
    protected static final int WhatForGetMedicineForBabyAndTypeAsync = 121;
    protected class ParamForGetMedicineForBabyAndTypeAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
        MedicationSelection type;
    }
    protected static final int WhatForGetFullMedicineForBabyAsync = 122;
    protected class ParamForGetFullMedicineForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }
    /**
     * All-stats chart request for one baby over a single range, with no previous period.
     */
    protected static final int WhatForGetChartAllStatsForBabyAsync = 123;
    protected class ParamForGetChartAllStatsForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }

    protected static final int WhatForGetDiaperDailySummaryForBabyAsync = 124;
    protected class ParamForGetDiaperDailySummaryForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }
    /**
     * Adds a previous period (prevStartTime, prevEndTime) next to the main one, so the handler can
     * compare the two ranges in one request.
     */
    protected static final int WhatForGetDiaperStatsForBabyAsync = 124001;
    protected class ParamForGetDiaperStatsForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date prevEndTime;
        Date prevStartTime;
        Date startTime;
    }

    /**
     * Sleep chart stats exist as code 125 and as the 125001 "4" variant below, with the same field
     * set.
     */
    protected static final int WhatForGetChartSleepStatsForBabyAsync = 125;
    protected class ParamForGetChartSleepStatsForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date prevEndTime;
        Date prevStartTime;
        Date startTime;
    }
    /**
     * Same fields as code 125 but a different What, so callers choose the handler path through the
     * method they call.
     */
    protected static final int WhatForGetChartSleepStatsForBabyAsync4 = 125001;
    protected class ParamForGetChartSleepStatsForBabyAsync4 extends MessageParam{
        Baby baby;
        Date endTime;
        Date prevEndTime;
        Date prevStartTime;
        Date startTime;
    }

    /**
     * Nursing chart stats with current and previous periods, code 126.
     */
    protected static final int WhatForGetChartNursingStatsForBabyAsync = 126;
    protected class ParamForGetChartNursingStatsForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date prevEndTime;
        Date prevStartTime;
        Date startTime;
    }

    /**
     * Daily summary of formula and pumped feeds, with current and previous periods.
     */
    protected static final int WhatForGetFormulaPumpedDailySummaryForBabyAsync = 127;

    protected class ParamForGetFormulaPumpedDailySummaryForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date prevEndTime;
        Date prevStartTime;
        Date startTime;
    }

    /**
     * Pumping daily summary, with no baby, like other pump requests.
     */
    protected static final int WhatForGetPumpingDailySummaryAsyncWithStartTime = 128;
    protected class ParamForGetPumpingDailySummaryAsyncWithStartTime extends MessageParam{
        Date endTime;
        Date startTime;
    }
    /**
     * Pumping chart stats with current and previous periods and no baby, code 129.
     */
    protected static final int WhatForGetChartPumpingStatsForBabyAsync = 129;
    protected class ParamForGetChartPumpingStatsForBabyAsync extends MessageParam{
        Date endTime;
        Date prevEndTime;
        Date prevStartTime;
        Date startTime;
    }
    /**
     * The "4" variant of the pumping chart stats uses 1290001, with the same fields as code 129.
     */
    protected static final int WhatForGetChartPumpingStatsForBabyAsync4 = 1290001;
    protected class ParamForGetChartPumpingStatsForBabyAsync4 extends MessageParam{
        Date endTime;
        Date prevEndTime;
        Date prevStartTime;
        Date startTime;
    }

    /**
     * The constant keeps the triple "p" in "Suppplement". The public method uses the same
     * spelling.
     */
    protected static final int WhatForGetChartSuppplementStatsForBabyAsync = 130;
    protected class ParamForGetChartSuppplementStatsForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date prevEndTime;
        Date prevStartTime;
        Date startTime;
    }

    /**
     * Looks up by a String type ID, without a baby or time range.
     */
    protected static final int WhatForGetLastSupplementUnitAsync = 131;
    protected class ParamForGetLastSupplementUnitAsync extends MessageParam{
        String typeID;
    }

    /**
     * Joy pictures for one baby over a start and end Date range, code 132.
     */
    protected static final int WhatForGetJoyPictureForBabyInPeriodAsync = 132;
    protected class ParamForGetJoyPictureForBabyInPeriodAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }

    protected static final int WhatForGetChartOtherActivityStatsForBabyAsync = 133;
    protected class ParamForGetChartOtherActivityStatsForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date startTime;
    }

    /**
     * Temperature chart stats take only a baby and one review day, with no explicit range.
     */
    protected static final int WhatForGetChartTemperatureStatsForBabyAsync = 1330003;
    protected class ParamForGetChartTemperatureStatsForBabyAsync extends MessageParam{
        Baby baby;
        Date reviewDay;
    }

    /**
     * The 133000x codes (1330001 to 1330003) hold medication, the other-activity "4" variant and
     * temperature chart requests.
     */
    protected static final int WhatForGetChartOtherActivityStatsForBabyAsync4 = 1330002;
    protected class ParamForGetChartOtherActivityStatsForBabyAsync4 extends MessageParam{
        Baby baby;
        Date endTime;
        Date prevEndTime;
        Date prevStartTime;
        Date startTime;
    }

    /**
     * Medication chart stats with current and previous periods, code 1330001.
     */
    protected static final int WhatForGetChartMedicationStatsForBabyAsync = 1330001;
    protected class ParamForGetChartMedicationStatsForBabyAsync extends MessageParam{
        Baby baby;
        Date endTime;
        Date prevEndTime;
        Date prevStartTime;
        Date startTime;
    }

    /**
     * Export and import requests, codes 134 to 136, carry no arguments beyond callback and
     * context.
     */
    protected static final int WhatForExportCSVAsync = 134;
    protected class ParamForExportCSVAsync extends MessageParam {
    }


    protected static final int WhatForImportDataCloneAsync = 135;
    protected class ParamForImportDataCloneAsync extends MessageParam {
    }
    protected static final int WhatForExportDataCloneAsync = 136;
    protected class ParamForExportDataCloneAsync extends MessageParam {
    }
    /**
     * Codes 137 to 152 and 1420001 cover transaction logs and photo transfer. Their public methods
     * drop the Async suffix but queue the same way.
     */
    protected static final int WhatForStartUploadNewTransaction = 137;
    protected class ParamForStartUploadNewTransaction extends MessageParam {
    }
    protected static final int WhatForDeleteAllTransactionLog = 138;
    protected class ParamForDeleteAllTransactionLog extends MessageParam {
    }
    /**
     * Carries a TransactionItem, held by reference, for a combined delete-then-upload step.
     */
    protected static final int WhatForDeleteTransactionLogAndStartUploadNewTransaction = 139;
    protected class ParamForDeleteTransactionLogAndStartUploadNewTransaction extends MessageParam {
        TransactionItem transactionItem;
    }

    /**
     * Identifies a picture by file path string, not by activity.
     */
    protected static final int WhatForDeletePictureItemAndStartUploadNewPicture = 140;
    protected class ParamForDeletePictureItemAndStartUploadNewPicture extends MessageParam {
        String pictureFilePath;
    }

    /**
     * Holds a java.io.File reference to a seed database file; the file is not opened here.
     */
    protected static final int WhatForReplaceDBWithGroupSeedAndReturnPictureListAsync = 141;
    protected class ParamForReplaceDBWithGroupSeedAndReturnPictureListAsync extends MessageParam {
        File groupSeed;
    }

    protected static final int WhatForGetAllMergedTransactionDeviceInfo = 1420001;
    protected class ParamForGetAllMergedTransactionDeviceInfo extends MessageParam {
    }

    protected static final int WhatForStartCheckNewTransaction = 142;
    protected class ParamForStartCheckNewTransaction extends MessageParam {
    }
    /**
     * The transaction list is the caller's ArrayList, held by reference. silence is a primitive
     * boolean, so it cannot be null.
     */
    protected static final int WhatForMergeTransactionLogs = 143;
    protected class ParamForMergeTransactionLogs extends MessageParam {
        String deviceID;
        boolean silence ;
        ArrayList<TransactionItem> transactionList;
    }

    /**
     * Reports a finished picture download by file name plus a primitive success flag.
     */
    protected static final int WhatForDownloadPictureDone = 144;
    protected class ParamForDownloadPictureDone extends MessageParam {
        String fileName;
        boolean success;
    }

    /**
     * Its one flag is a primitive boolean copied from the argument.
     */
    protected static final int WhatForGetFirstDownloadPhotoWithNoFailedLimit = 146;
    protected class ParamForGetFirstDownloadPhotoWithNoFailedLimit extends MessageParam {
        boolean noFailedLimit;
    }

    protected static final int WhatForIncreaseDownloadPhotoFileFailedCount = 147;
    protected class ParamForIncreaseDownloadPhotoFileFailedCount extends MessageParam {
        String fileName;
    }

    protected static final int WhatForDeleteDownloadPhotoFile = 148;
    protected class ParamForDeleteDownloadPhotoFile extends MessageParam {
        String fileName;
    }

    protected static final int WhatForGetFirstSyncTransactionLog = 149;
    protected class ParamForGetFirstSyncTransactionLog extends MessageParam {
    }

    protected static final int WhatForDeleteSyncTransactionLog = 150;
    protected class ParamForDeleteSyncTransactionLog extends MessageParam {
        TransactionItem transactionItem;
    }

    protected static final int WhatForGetFirstUploadPhoto = 151;
    protected class ParamForGetFirstUploadPhoto extends MessageParam {
    }

    protected static final int WhatForDeleteUploadPhoto = 152;
    protected class ParamForDeleteUploadPhoto extends MessageParam {
        String photoPath;
    }

    /**
     * Progress requests for a baby: 153 for the last-record list and 154 for the progress data.
     */
    protected static final int WhatForGetProgressLastRecordListForBabyAsync = 153;
    protected class ParamForGetProgressLastRecordListForBabyAsync extends MessageParam {
        Baby baby;
    }

    protected static final int WhatForGetProgressDataForBabyAsync = 154;
    protected class ParamForGetProgressDataForBabyAsync extends MessageParam {
        Baby baby;
    }



    /**
     * Base of every param class. It holds the two values shared by all requests. This class never
     * reads callContext; it only carries it to the handler along with the callback.
     */
    protected class MessageParam{
        public DatabaseCallback callback;
        public Object callContext;
    }

    /**
     * Private, called only from onCreate. It uses obtainMessage(what) with no obj, so the handler
     * receives a null msg.obj for code 81.
     */
    private void loadNursingSessionAsync(){
        // obtainMessage takes a Message from the framework's pool and sets its target to this
        // handler. The message must not be reused or recycled by this code after it is sent.
        Message msg = handler.obtainMessage(WhatForLoadNursingSessionsAsync);
        handler.sendMessage(msg);
    }

    /**
     * All public request methods follow the same pattern. They fill a new Param, obtain a Message
     * carrying it as obj, and queue it at the end of the queue. They return at once; the result
     * arrives later through the callback, on the main thread.
     */
    public void getOtherActivityDescFromIDAsync(String descID, DatabaseCallback callback, Object callContext){
        // Fills the callback, context and ID in any order. Nothing reads the param until the
        // handler processes the message on the database thread.
        ParamForGetOtherActivityDescFromIDAsync param = new ParamForGetOtherActivityDescFromIDAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.descID = descID;
        // obtainMessage(what, obj) sets msg.what to the code and msg.obj to the param. Those two
        // fields are all the handler gets.
        Message msg = handler.obtainMessage(WhatForGetOtherActivityDescFromIDAsync, param);
        // sendMessage queues at the current time, behind messages already queued. It returns false
        // once the looper has quit, and the request is then dropped and its callback is not
        // called.
        handler.sendMessage(msg);
    }

    /**
     * The description is stored by reference. Edits the caller makes before the database thread
     * reaches this message become part of what is saved.
     */
    public void saveOtherActivityDescAsync(OtherActivityDescription desc, DatabaseCallback callback, Object callContext){
        ParamForSaveOtherActivityDescAsync param = new ParamForSaveOtherActivityDescAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.desc = desc;
        Message msg = handler.obtainMessage(WhatForSaveOtherActivityDescAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * The primitive boolean is autoboxed into the Boolean field, so a null never reaches the
     * handler from this method.
     */
    public void getAllOtherActivityDescIncludeHideAsync(boolean including, DatabaseCallback callback, Object callContext){
        ParamForGetAllOtherActivityDescIncludeHideAsync param = new ParamForGetAllOtherActivityDescIncludeHideAsync();
        param.including = including;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetAllOtherActivityDescIncludeHideAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Sends an empty param under code 20002. Only the callback and context distinguish one call
     * from another.
     */
    public void checkHasHiddenOtherActivityDescAsync(DatabaseCallback callback, Object callContext){
        ParamForCheckHasHiddenOtherActivityDescAsync param = new ParamForCheckHasHiddenOtherActivityDescAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForCheckHasHiddenOtherActivityDescAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * The selection field is set before the callback fields here, unlike some siblings. The order
     * is irrelevant because the message is built only after all fields are set.
     */
    public void hideOtherActivityDescAsync(OtherActivityDescription selection, DatabaseCallback callback, Object callContext){
        ParamForHideOtherActivityDescAsync param = new ParamForHideOtherActivityDescAsync();
        param.selection = selection;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForHideOtherActivityDescAsync, param);
        handler.sendMessage(msg);
    }

    public void unHideOtherActivityDescAsync(OtherActivityDescription selection, DatabaseCallback callback, Object callContext){
        ParamForUnHideOtherActivityDescAsync param = new ParamForUnHideOtherActivityDescAsync();
        param.selection = selection;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForUnHideOtherActivityDescAsync, param);
        handler.sendMessage(msg);
    }

    public void getAllOtherActivityDescAsync(DatabaseCallback callback, Object callContext){
        ParamForGetAllOtherActivityDescAsync param = new ParamForGetAllOtherActivityDescAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetAllOtherActivityDescAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Deletes by object reference, with code 3 and the desc field.
     */
    public void deleteOtherActivityDescAsync(OtherActivityDescription desc, DatabaseCallback callback, Object callContext){
        ParamForDeleteOtherActivityDescAsync param = new ParamForDeleteOtherActivityDescAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.desc = desc;
        Message msg = handler.obtainMessage(WhatForDeleteOtherActivityDescAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Same shape as the description lookup, but sent under code 4 with the field descID holding a
     * feed selection ID.
     */
    public void getOtherFeedSelectionFromIDAsync(String descID, DatabaseCallback callback, Object callContext)
    {
        ParamForGetOtherFeedSelectionFromIDAsync param = new ParamForGetOtherFeedSelectionFromIDAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.descID = descID;
        Message msg = handler.obtainMessage(WhatForGetOtherFeedSelectionFromIDAsync, param);
        handler.sendMessage(msg);
    }

    public void saveOtherFeedSelectionAsync(OtherFeedSelection selection, DatabaseCallback callback, Object callContext){
        ParamForSaveOtherFeedSelectionAsync param = new ParamForSaveOtherFeedSelectionAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.selection = selection;
        Message msg = handler.obtainMessage(WhatForSaveOtherFeedSelectionAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Hide goes out under code 6003, not under the 6000x values used by the include-hidden fetch
     * and the has-hidden check.
     */
    public void hideOtherFeedSelectionAsync(OtherFeedSelection selection, DatabaseCallback callback, Object callContext){
        ParamForHideOtherFeedSelectionAsync param = new ParamForHideOtherFeedSelectionAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.selection = selection;
        Message msg = handler.obtainMessage(WhatForHideOtherFeedSelectionAsync, param);
        handler.sendMessage(msg);
    }

    public void unHideOtherFeedSelectionAsync(OtherFeedSelection selection, DatabaseCallback callback, Object callContext){
        ParamForUnHideOtherFeedSelectionAsync param = new ParamForUnHideOtherFeedSelectionAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.selection = selection;
        Message msg = handler.obtainMessage(WhatForUnHideOtherFeedSelectionAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Autoboxes the primitive argument, as the description variant does, and uses code 60001.
     */
    public void getAllOtherFeedSelectionIncludeHideAsync(boolean including, DatabaseCallback callback, Object callContext){
        ParamForGetAllOtherFeedSelectionIncludeHideAsync param = new ParamForGetAllOtherFeedSelectionIncludeHideAsync();
        param.including = including;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetAllOtherFeedSelectionIncludeHideAsync, param);
        handler.sendMessage(msg);
    }

    public void checkHasHiddenOtherFeedSelectionAsync( DatabaseCallback callback, Object callContext){
        ParamForCheckHasHiddenOtherFeedSelectionAsync param = new ParamForCheckHasHiddenOtherFeedSelectionAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForCheckHasHiddenOtherFeedSelectionAsync, param);
        handler.sendMessage(msg);
    }

    public void getAllOtherFeedSelectionAsync(DatabaseCallback callback, Object callContext){
        ParamForGetAllOtherFeedSelectionAsync param = new ParamForGetAllOtherFeedSelectionAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetAllOtherFeedSelectionAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Delete of a feed selection by object, code 7.
     */
    public void deleteOtherFeedSelectionAsync(OtherFeedSelection selection, DatabaseCallback callback, Object callContext){
        ParamForDeleteOtherFeedSelectionAsync param = new ParamForDeleteOtherFeedSelectionAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.selection = selection;
        Message msg = handler.obtainMessage(WhatForDeleteOtherFeedSelectionAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Milestone selection lookup by ID, code 8.
     */
    public void getMilestoneSelectionFromIDAsync(String descID, DatabaseCallback callback, Object callContext)
    {
        ParamForGetMilestoneSelectionFromIDAsync param = new ParamForGetMilestoneSelectionFromIDAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.descID = descID;
        Message msg = handler.obtainMessage(WhatForGetMilestoneSelectionFromIDAsync, param);
        handler.sendMessage(msg);
    }

    public void saveMilestoneSelectionAsync(MilestoneSelection selection, DatabaseCallback callback, Object callContext){
        ParamForSaveMilestoneSelectionAsync param = new ParamForSaveMilestoneSelectionAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.selection = selection;
        Message msg = handler.obtainMessage(WhatForSaveMilestoneSelectionAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Flagged fetch for milestone selections, code 10001. The flag cannot be null here because the
     * argument is primitive.
     */
    public void getAllMilestoneSelectionIncludeHideAsync(boolean including, DatabaseCallback callback, Object callContext){
        ParamForGetAllMilestoneSelectionIncludeHideAsync param = new ParamForGetAllMilestoneSelectionIncludeHideAsync();
        param.including = including;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetAllMilestoneSelectionIncludeHideAsync, param);
        handler.sendMessage(msg);
    }

    public void checkHasHiddenMilestoneSelectionAsync( DatabaseCallback callback, Object callContext){
        ParamForCheckHasHiddenMilestoneSelectionAsync param = new ParamForCheckHasHiddenMilestoneSelectionAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForCheckHasHiddenMilestoneSelectionAsync, param);
        handler.sendMessage(msg);
    }

    public void hideMilestoneSelectionAsync(MilestoneSelection selection, DatabaseCallback callback, Object callContext){
        ParamForHideMilestoneSelectionAsync param = new ParamForHideMilestoneSelectionAsync();
        param.selection = selection;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForHideMilestoneSelectionAsync, param);
        handler.sendMessage(msg);
    }

    public void unHideMilestoneSelectionAsync(MilestoneSelection selection, DatabaseCallback callback, Object callContext){
        ParamForUnHideMilestoneSelectionAsync param = new ParamForUnHideMilestoneSelectionAsync();
        param.selection = selection;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForUnHideMilestoneSelectionAsync, param);
        handler.sendMessage(msg);
    }

    public void getAllMilestoneSelectionAsync(DatabaseCallback callback, Object callContext){
        ParamForGetAllMilestoneSelectionAsync param = new ParamForGetAllMilestoneSelectionAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetAllMilestoneSelectionAsync, param);
        handler.sendMessage(msg);
    }

    public void deleteMilestoneSelectionAsync(MilestoneSelection selection, DatabaseCallback callback, Object callContext){
        ParamForDeleteMilestoneSelectionAsync param = new ParamForDeleteMilestoneSelectionAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.selection = selection;
        Message msg = handler.obtainMessage(WhatForDeleteMilestoneSelectionAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Scoped to one baby. The Baby reference is held until the handler runs.
     */
    public void getAllMilestoneSelectionForBabyAsync(Baby baby, DatabaseCallback callback, Object callContext)
    {
        ParamForGetAllMilestoneSelectionForBabyAsync param = new ParamForGetAllMilestoneSelectionForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetAllMilestoneSelectionForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Both the Baby and the reviewTime Date are held by reference. A caller reusing one mutable
     * Date for several requests would see them all use its value at the time each is handled.
     */
    public void getLastMilestoneSelectionForBabyAsync(Baby baby, Date reviewTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetLastMilestoneSelectionForBabyAsync param = new ParamForGetLastMilestoneSelectionForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.reviewTime = reviewTime;
        Message msg = handler.obtainMessage(WhatForGetLastMilestoneSelectionForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Empty request under code 140001. The handler decides the answer; this method only queues it.
     */
    public void checkHasHiddenBabyAsync( DatabaseCallback callback, Object callContext){
        ParamForCheckHasHiddenBabyAsync param = new ParamForCheckHasHiddenBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForCheckHasHiddenBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Hides a baby by its String ID, code 140002, not by Baby object.
     */
    public void hideBabyAsync(String babyID, DatabaseCallback callback, Object callContext){
        ParamForHideBabyAsync param = new ParamForHideBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.babyID = babyID;
        Message msg = handler.obtainMessage(WhatForHideBabyAsync, param);
        handler.sendMessage(msg);
    }

    public void unHideBabyAsync(String babyID, DatabaseCallback callback, Object callContext){
        ParamForUnHideBabyAsync param = new ParamForUnHideBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.babyID = babyID;
        Message msg = handler.obtainMessage(WhatForUnHideBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Flagged baby fetch, code 140004, from a primitive boolean.
     */
    public void getAllBabyIncludeHideAsync(boolean including, DatabaseCallback callback, Object callContext){
        ParamForGetAllBabyIncludeHideAsync param = new ParamForGetAllBabyIncludeHideAsync();
        param.including = including;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetAllBabyIncludeHideAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * ID-based baby lookup, code 14.
     */
    public void getBabyWithBabyIDAsync(String babyID, DatabaseCallback callback, Object callContext)
    {
        ParamForGetBabyWithBabyIDAsync param = new ParamForGetBabyWithBabyIDAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.babyID = babyID;
        Message msg = handler.obtainMessage(WhatForGetBabyWithBabyIDAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Queues a save of the given Baby, code 15, by reference.
     */
    public void saveBabyAsync(Baby baby, DatabaseCallback callback, Object callContext)
    {
        ParamForSaveBabyAsync param = new ParamForSaveBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForSaveBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Queues deletion of the Baby object itself, code 16, unlike hide which uses the ID.
     */
    public void deleteBabyAsync(Baby baby, DatabaseCallback callback, Object callContext)
    {
        ParamForDeleteBabyAsync param = new ParamForDeleteBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForDeleteBabyAsync, param);
        handler.sendMessage(msg);
    }

    public void getAllBabyAsync(DatabaseCallback callback, Object callContext)
    {
        ParamForGetAllBabyAsync param = new ParamForGetAllBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetAllBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Count request with no input beyond the callback, code 18.
     */
    public void getBabyCountAsync( DatabaseCallback callback, Object callContext)
    {
        ParamForGetBabyCountAsync param = new ParamForGetBabyCountAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetBabyCountAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Accepts any Activity subclass and sends code 19.
     */
    public void loadPictureNoteForActivityAsync(Activity activity, DatabaseCallback callback, Object callContext){
        ParamForLoadPictureNoteForActivityAsync param = new ParamForLoadPictureNoteForActivityAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForLoadPictureNoteForActivityAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Sleep save, code 20. The Sleep object is passed by reference.
     */
    public void saveSleepAsync(Sleep activity, DatabaseCallback callback, Object callContext){
        ParamForSaveSleepAsync param = new ParamForSaveSleepAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForSaveSleepAsync, param);
        handler.sendMessage(msg);
    }

    public void deleteSleepAsync(Sleep activity, DatabaseCallback callback, Object callContext){
        ParamForDeleteSleepAsync param = new ParamForDeleteSleepAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForDeleteSleepAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Arguments come in start-then-end order and map onto the same-named fields. Swapping them at
     * a call site would not be caught here.
     */
    public void getSleepForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext){
        ParamForGetSleepForBabyAsync param = new ParamForGetSleepForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetSleepForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Diaper save, code 23.
     */
    public void saveDiaperAsync(Diaper activity, DatabaseCallback callback, Object callContext){
        ParamForSaveDiaperAsync param = new ParamForSaveDiaperAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForSaveDiaperAsync, param);
        handler.sendMessage(msg);
    }

    public void deleteDiaperAsync(Diaper activity, DatabaseCallback callback, Object callContext){
        ParamForDeleteDiaperAsync param = new ParamForDeleteDiaperAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForDeleteDiaperAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Diaper range query, code 25, with the same start and end handling as sleep.
     */
    public void getDiaperForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext){
        ParamForGetDiaperForBabyAsync param = new ParamForGetDiaperForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetDiaperForBabyAsync, param);
        handler.sendMessage(msg);
    }

    public void saveBathAsync(Bath activity, DatabaseCallback callback, Object callContext){
        ParamForSaveBathAsync param = new ParamForSaveBathAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForSaveBathAsync, param);
        handler.sendMessage(msg);
    }

    public void deleteBathAsync(Bath activity, DatabaseCallback callback, Object callContext){
        ParamForDeleteBathAsync param = new ParamForDeleteBathAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForDeleteBathAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Bath range query, code 28.
     */
    public void getBathForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext){
        ParamForGetBathForBabyAsync param = new ParamForGetBathForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetBathForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Private counterpart of loadNursingSessionAsync for code 30001, also run from onCreate with a
     * null obj.
     */
    private void loadOtherActivitySessionAsync(){
        Message msg = handler.obtainMessage(WhatForLoadOtherActivitySessionAsync);
        handler.sendMessage(msg);
    }
    /**
     * Code 30002, the plain form of the session fetch for a baby.
     */
    public void getOtherActivitySessionForBabyAsync(Baby baby, DatabaseCallback callback, Object callContext){
        ParamForGetOtherActivitySessionForBabyAsync param = new ParamForGetOtherActivitySessionForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetOtherActivitySessionForBabyAsync, param);
        handler.sendMessage(msg);
    }
    /**
     * Same param content as getOtherActivitySessionForBabyAsync, but code 30003, so the handler
     * takes its NoClean path.
     */
    public void getOtherActivitySessionNoCleanForBabyAsync(Baby baby, DatabaseCallback callback, Object callContext)
    {
        ParamForGetOtherActivitySessionNoCleanForBabyAsync param = new ParamForGetOtherActivitySessionNoCleanForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetOtherActivitySessionNoCleanForBabyAsync, param);
        handler.sendMessage(msg);
    }
    /**
     * Explicit create request for a baby, code 30004.
     */
    public void createOtherActivitySessionForBabyAsync(Baby baby,  DatabaseCallback callback, Object callContext)
    {
        ParamForCreateOtherActivitySessionForBabyAsync param = new ParamForCreateOtherActivitySessionForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForCreateOtherActivitySessionForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Session save by reference, code 30005.
     */
    public void saveOtherActivitySessionAsync(OtherActivitySession activity,  DatabaseCallback callback, Object callContext){
        ParamForSaveOtherActivitySessionAsync param = new ParamForSaveOtherActivitySessionAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForSaveOtherActivitySessionAsync, param);
        handler.sendMessage(msg);
    }
    /**
     * Session delete, code 30006.
     */
    public void deleteOtherActivitySessionAsync(OtherActivitySession activity, DatabaseCallback callback, Object callContext)
    {
        ParamForDeleteOtherActivitySessionAsync param = new ParamForDeleteOtherActivitySessionAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForDeleteOtherActivitySessionAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Code 30007, the NoDatabase variant of the session save.
     */
    public void saveOtherActivitySessionNoDatabaseAsync(OtherActivitySession activity, DatabaseCallback callback, Object callContext)
    {
        ParamForSaveOtherActivitySessionNoDatabaseAsync param = new ParamForSaveOtherActivitySessionNoDatabaseAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForSaveOtherActivitySessionNoDatabaseAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Other-activity save, code 29.
     */
    public void saveOtherActivityAsync(OtherActivity activity, DatabaseCallback callback, Object callContext){
        ParamForSaveOtherActivityAsync param = new ParamForSaveOtherActivityAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForSaveOtherActivityAsync, param);
        handler.sendMessage(msg);
    }

    public void deleteOtherActivityAsync(OtherActivity activity, DatabaseCallback callback, Object callContext){
        ParamForDeleteOtherActivityAsync param = new ParamForDeleteOtherActivityAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForDeleteOtherActivityAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * The range-only overload sends code 31, with no description filter.
     */
    public void getOtherActivityForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext){
        ParamForGetOtherActivityForBabyAsync param = new ParamForGetOtherActivityForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetOtherActivityForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * The overload with an OtherActivityDescription sends code 32. A call that passes a null desc
     * still goes to code 32, because Java picks the overload from the static argument types.
     */
    public void getOtherActivityForBabyAsync(Baby baby, OtherActivityDescription desc, Date startTime, Date endTime, DatabaseCallback callback, Object callContext){
        ParamForGetOtherActivityForBabyAndDescAsync param = new ParamForGetOtherActivityForBabyAndDescAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.desc = desc;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetOtherActivityForBabyAndDescAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Code 33, the Full variant, same arguments as the range-only overload.
     */
    public void getFullOtherActivityForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext){
        ParamForGetFullOtherActivityForBabyAsync param = new ParamForGetFullOtherActivityForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetFullOtherActivityForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Milestone save, code 34.
     */
    public void saveMilestoneAsync(Milestone activity, DatabaseCallback callback, Object callContext){
        ParamForSaveMilestoneAsync param = new ParamForSaveMilestoneAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForSaveMilestoneAsync, param);
        handler.sendMessage(msg);
    }

    public void deleteMilestoneAsync(Milestone activity, DatabaseCallback callback, Object callContext){
        ParamForDeleteMilestoneAsync param = new ParamForDeleteMilestoneAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForDeleteMilestoneAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Deletes a MilestoneSelectionBabyExt under code 36, a different request from deleting a
     * milestone (35) or a milestone selection (11).
     */
    public void deleteMilestoneSelectionBabyExtAsync(MilestoneSelectionBabyExt milestoneSelectionBabyExt, DatabaseCallback callback, Object callContext){
        ParamForDeleteMilestoneSelectionBabyExtAsync param = new ParamForDeleteMilestoneSelectionBabyExtAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.milestoneSelectionBabyExt = milestoneSelectionBabyExt;
        Message msg = handler.obtainMessage(WhatForDeleteMilestoneSelectionBabyExtAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Full milestone fetch over a range, code 37.
     */
    public void getFullMilestoneForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext){
        ParamForGetFullMilestoneForBabyAsync param = new ParamForGetFullMilestoneForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetFullMilestoneForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Nursing save, code 38.
     */
    public void saveNursingAsync(Nursing activity, DatabaseCallback callback, Object callContext){
        ParamForSaveNursingAsync param = new ParamForSaveNursingAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForSaveNursingAsync, param);
        handler.sendMessage(msg);
    }
    /**
     * Sends WhatFordeleteNursingAsync (39); the constant is spelled with a lowercase "delete".
     */
    public void deleteNursingAsync(Nursing activity, DatabaseCallback callback, Object callContext)
    {
        ParamForDeleteNursingAsync param = new ParamForDeleteNursingAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatFordeleteNursingAsync, param);
        handler.sendMessage(msg);
    }

    public void getNursingForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext){
        ParamForGetNursingForBabyAsync param = new ParamForGetNursingForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetNursingForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Sends code 7888 rather than 78, so the handler takes its with-creation path for the same
     * baby-only param.
     */
    public void getNursingSessionForBabyWithCreationAsync(Baby baby, DatabaseCallback callback, Object callContext)
    {
        ParamForGetNursingSessionForBabyWithCreationAsync param = new ParamForGetNursingSessionForBabyWithCreationAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetNursingSessionForBabyWithCreationAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Code 78, the plain nursing session fetch.
     */
    public void getNursingSessionForBabyAsync(Baby baby, DatabaseCallback callback, Object callContext){
        ParamForGetNursingSessionForBabyAsync param = new ParamForGetNursingSessionForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetNursingSessionForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Explicit nursing session creation, code 79.
     */
    public void createNursingSessionForBabyAsync(Baby baby, DatabaseCallback callback, Object callContext){
        ParamForCreateNursingSessionForBabyAsync param = new ParamForCreateNursingSessionForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForCreateNursingSessionForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Nursing session delete, code 80.
     */
    public void deleteNursingSessionAsync(NursingSession activity, DatabaseCallback callback, Object callContext){
        ParamForDeleteNursingSessionAsync param = new ParamForDeleteNursingSessionAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForDeleteNursingSessionAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * The nursing session save is code 41, outside the 78 to 81 block used by the other
     * nursing-session requests.
     */
    public void saveNursingSessionAsync(NursingSession activity, DatabaseCallback callback, Object callContext){
        ParamForSaveNursingSessionAsync param = new ParamForSaveNursingSessionAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForSaveNursingSessionAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Formula save, code 42.
     */
    public void saveFormulaAsync(Formula activity, DatabaseCallback callback, Object callContext){
        ParamForSaveFormulaAsync param = new ParamForSaveFormulaAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForSaveFormulaAsync, param);
        handler.sendMessage(msg);
    }

    public void deleteFormulaAsync(Formula activity, DatabaseCallback callback, Object callContext)
    {
        ParamForDeleteFormulaAsync param = new ParamForDeleteFormulaAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForDeleteFormulaAsync, param);
        handler.sendMessage(msg);
    }

    public void getFormulaForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext){
        ParamForGetFormulaForBabyAsync param = new ParamForGetFormulaForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetFormulaForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Pumped save, code 45.
     */
    public void savePumpedAsync(Pumped activity, DatabaseCallback callback, Object callContext){
        ParamForSavePumpedAsync param = new ParamForSavePumpedAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForSavePumpedAsync, param);
        handler.sendMessage(msg);
    }

    public void deletePumpedAsync(Pumped activity, DatabaseCallback callback, Object callContext){
        ParamForDeletePumpedAsync param = new ParamForDeletePumpedAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForDeletePumpedAsync, param);
        handler.sendMessage(msg);
    }

    public void getPumpedForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext){
        ParamForGetPumpedForBabyAsync param = new ParamForGetPumpedForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetPumpedForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Single OtherFeed save, code 48.
     */
    public void saveOtherFeedAsync(OtherFeed activity, DatabaseCallback callback, Object callContext){
        ParamForSaveOtherFeedAsync param = new ParamForSaveOtherFeedAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForSaveOtherFeedAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Both the Supplements4 and the deletedList are stored by reference. The list should stay
     * unchanged until the callback, or the handler may see a different set of deletions than the
     * caller meant.
     */
    public void saveSupplementAsync(Supplements4 activity, ArrayList<OtherFeed> deletedList, DatabaseCallback callback, Object callContext)
    {
        ParamForSaveSupplementAsync param = new ParamForSaveSupplementAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        param.deletedList = deletedList;
        Message msg = handler.obtainMessage(WhatForSaveSupplementAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * OtherFeed delete, code 49.
     */
    public void deleteOtherFeedAsync(OtherFeed activity, DatabaseCallback callback, Object callContext){
        ParamForDeleteOtherFeedAsync param = new ParamForDeleteOtherFeedAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForDeleteOtherFeedAsync, param);
        handler.sendMessage(msg);
    }

    public void getOtherFeedForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext){
        ParamForGetOtherFeedForBabyAsync param = new ParamForGetOtherFeedForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetOtherFeedForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Private loader for pump sessions, code 5100, sent from onCreate without a param.
     */
    private void loadPumpSessionAsync(){
        Message msg = handler.obtainMessage(WhatForLoadPumpSessionAsync);
        handler.sendMessage(msg);
    }
    /**
     * No Baby argument: pump session requests are global, code 5101.
     */
    public void getPumpSessionAsync( DatabaseCallback callback, Object callContext){
        ParamForGetPumpSessionAsync param = new ParamForGetPumpSessionAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetPumpSessionAsync, param);
        handler.sendMessage(msg);
    }
    /**
     * NoClean twin of getPumpSessionAsync, code 5102.
     */
    public void getPumpSessionNoCleanAsync(DatabaseCallback callback, Object callContext){
        ParamForGetPumpSessionNoCleanAsync param = new ParamForGetPumpSessionNoCleanAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetPumpSessionNoCleanAsync, param);
        handler.sendMessage(msg);
    }
    /**
     * Plain create, code 5103.
     */
    public void createPumpSessionAsync(DatabaseCallback callback, Object callContext)
    {
        ParamForCreatePumpSessionAsync param = new ParamForCreatePumpSessionAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForCreatePumpSessionAsync, param);
        handler.sendMessage(msg);
    }
    /**
     * Same empty param as createPumpSessionAsync. Only the code (5104) differs.
     */
    public void createPumpSessionWithDefaultAmountAsync(DatabaseCallback callback, Object callContext)
    {
        ParamForCreatePumpSessionWithDefaultAmountAsync param = new ParamForCreatePumpSessionWithDefaultAmountAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForCreatePumpSessionWithDefaultAmountAsync, param);
        handler.sendMessage(msg);
    }
    /**
     * Pump session save, code 5105.
     */
    public void savePumpSessionAsync(PumpSession activity, DatabaseCallback callback, Object callContext){
        ParamForSavePumpSessionAsync param = new ParamForSavePumpSessionAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForSavePumpSessionAsync, param);
        handler.sendMessage(msg);
    }
    /**
     * Pump session delete, code 5106.
     */
    public void deletePumpSessionAsync(PumpSession activity, DatabaseCallback callback, Object callContext)
    {
        ParamForDeletePumpSessionAsync param = new ParamForDeletePumpSessionAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForDeletePumpSessionAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Code 5107, the NoDatabase variant of the pump session save.
     */
    public void savePumpSessionNoDatabaseAsync(PumpSession activity, DatabaseCallback callback, Object callContext)
    {
        ParamForSavePumpSessionNoDatabaseAsync param = new ParamForSavePumpSessionNoDatabaseAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForSavePumpSessionNoDatabaseAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Pump save, code 51.
     */
    public void savePumpAsync(Pump activity, DatabaseCallback callback, Object callContext){
        ParamForSavePumpAsync param = new ParamForSavePumpAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForSavePumpAsync, param);
        handler.sendMessage(msg);
    }

    public void deletePumpAsync(Pump activity, DatabaseCallback callback, Object callContext){
        ParamForDeletePumpAsync param = new ParamForDeletePumpAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForDeletePumpAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Range-only pump query with no baby, code 53.
     */
    public void getPumpAsync(Date startTime, Date endTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetPumpAsync param = new ParamForGetPumpAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetPumpAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Growth save, code 54.
     */
    public void saveGrowthAsync(Growth activity, DatabaseCallback callback, Object callContext){
        ParamForSaveGrowthAsync param = new ParamForSaveGrowthAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForSaveGrowthAsync, param);
        handler.sendMessage(msg);
    }

    public void deleteGrowthAsync(Growth activity, DatabaseCallback callback, Object callContext){
        ParamForDeleteGrowthAsync param = new ParamForDeleteGrowthAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForDeleteGrowthAsync, param);
        handler.sendMessage(msg);
    }

    public void getGrowthForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext){
        ParamForGetGrowthForBabyAsync param = new ParamForGetGrowthForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetGrowthForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Joy save, code 57.
     */
    public void saveJoyAsync(Joy activity, DatabaseCallback callback, Object callContext){
        ParamForSaveJoyAsync param = new ParamForSaveJoyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForSaveJoyAsync, param);
        handler.sendMessage(msg);
    }

    public void deleteJoyAsync(Joy activity, DatabaseCallback callback, Object callContext){
        ParamForDeleteJoyAsync param = new ParamForDeleteJoyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForDeleteJoyAsync, param);
        handler.sendMessage(msg);
    }

    public void getJoyForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext){
        ParamForGetJoyForBabyAsync param = new ParamForGetJoyForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetJoyForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * The EnumSet goes to the handler as the caller's instance. An empty set still queues a
     * request, and what it returns is up to the handler.
     */
    public void getAllActivityForBabyAsync(Baby baby, EnumSet<ActivityType> activityType, Date startTime, Date endTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetAllActivityForBabyAsync param = new ParamForGetAllActivityForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.activityType = activityType;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetAllActivityForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Generic delete for any Activity subclass, code 61.
     */
    public void deleteActivityAsync(Activity activity, DatabaseCallback callback, Object callContext){
        ParamForDeleteActivityAsync param = new ParamForDeleteActivityAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForDeleteActivityAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Per-day count methods take the day before the baby, the reverse of the baby-first order of
     * the range queries.
     */
    public void getDiaperPeeCountNODRYAtDayAsync(Date day, Baby baby , DatabaseCallback callback, Object callContext)
    {
        ParamForGetActivityCountAtDayAsync param = new ParamForGetActivityCountAtDayAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.day = day;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetDiaperPeeCountNODRYAtDayAsync, param);
        handler.sendMessage(msg);
    }

    public void getDiaperDryCountAtDayAsync(Date day, Baby baby , DatabaseCallback callback, Object callContext)
    {
        ParamForGetActivityCountAtDayAsync param = new ParamForGetActivityCountAtDayAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.day = day;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetDiaperDryCountAtDayAsync, param);
        handler.sendMessage(msg);
    }

    public void getDiaperPeeCountAtDayAsync(Date day, Baby baby, DatabaseCallback callback, Object callContext){
        ParamForGetActivityCountAtDayAsync param = new ParamForGetActivityCountAtDayAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.day = day;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetDiaperPeeCountAtDayAsync, param);
        handler.sendMessage(msg);
    }

    public void getDiaperPooCountAtDayAsync(Date day, Baby baby, DatabaseCallback callback, Object callContext){
        ParamForGetActivityCountAtDayAsync param = new ParamForGetActivityCountAtDayAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.day = day;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetDiaperPooCountAtDayAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Sends WhatForGetDiaperMixedCountAtDayAsync. The
     * callback therefore gets whatever the handler returns for that code.
     */
    public void getDiaperMixedCountAtDayAsync(Date day, Baby baby, DatabaseCallback callback, Object callContext){
        ParamForGetActivityCountAtDayAsync param = new ParamForGetActivityCountAtDayAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.day = day;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetDiaperMixedCountAtDayAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Like the diaper counts above, it fills the shared ParamForGetActivityCountAtDayAsync and
     * differs only in its What code, 67.
     */
    public void getSleepCountAtDayAsync(Date day, Baby baby, DatabaseCallback callback, Object callContext)
    {
        ParamForGetActivityCountAtDayAsync param = new ParamForGetActivityCountAtDayAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.day = day;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetSleepCountAtDayAsync, param);
        handler.sendMessage(msg);
    }
    /**
     * Nursing count for a day, code 68, through the shared count param.
     */
    public void getNursingCountAtDayAsync(Date day, Baby baby, DatabaseCallback callback, Object callContext){
        ParamForGetActivityCountAtDayAsync param = new ParamForGetActivityCountAtDayAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.day = day;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetNursingCountAtDayAsync, param);
        handler.sendMessage(msg);
    }
    public void getFormulaCountAtDayAsync(Date day, Baby baby, DatabaseCallback callback, Object callContext){
        ParamForGetActivityCountAtDayAsync param = new ParamForGetActivityCountAtDayAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.day = day;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetFormulaCountAtDayAsync, param);
        handler.sendMessage(msg);
    }
    public void getPumpedCountAtDayAsync(Date day, Baby baby, DatabaseCallback callback, Object callContext){
        ParamForGetActivityCountAtDayAsync param = new ParamForGetActivityCountAtDayAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.day = day;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetPumpedCountAtDayAsync, param);
        handler.sendMessage(msg);
    }
    /**
     * Bottle count, code 71. Like the other count methods it reuses the shared param class.
     */
    public void getBottleCountAtDayAsync(Date day, Baby baby, DatabaseCallback callback, Object callContext){
        ParamForGetActivityCountAtDayAsync param = new ParamForGetActivityCountAtDayAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.day = day;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetBottleCountAtDayAsync, param);
        handler.sendMessage(msg);
    }
    /**
     * The one per-day count without a Baby. It uses ParamForGetPumpCountAtDayAsync, code 72.
     */
    public void getPumpCountAtDayAsync(Date day, DatabaseCallback callback, Object callContext){
        ParamForGetPumpCountAtDayAsync param = new ParamForGetPumpCountAtDayAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.day = day;
        Message msg = handler.obtainMessage(WhatForGetPumpCountAtDayAsync, param);
        handler.sendMessage(msg);
    }
    /**
     * Other-feed count, code 73.
     */
    public void getOtherFeedCountAtDayAsync(Date day, Baby baby, DatabaseCallback callback, Object callContext){
        ParamForGetActivityCountAtDayAsync param = new ParamForGetActivityCountAtDayAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.day = day;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetOtherFeedCountAtDayAsync, param);
        handler.sendMessage(msg);
    }
    public void getMilestoneCountAtDayAsync(Date day, Baby baby, DatabaseCallback callback, Object callContext){
        ParamForGetActivityCountAtDayAsync param = new ParamForGetActivityCountAtDayAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.day = day;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetMilestoneCountAtDayAsync, param);
        handler.sendMessage(msg);
    }
    /**
     * Growth count, code 75.
     */
    public void getGrowthCountAtDayAsync(Date day, Baby baby, DatabaseCallback callback, Object callContext){
        ParamForGetActivityCountAtDayAsync param = new ParamForGetActivityCountAtDayAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.day = day;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetGrowthCountAtDayAsync, param);
        handler.sendMessage(msg);
    }

    public void getBathCountAtDayAsync(Date day, Baby baby, DatabaseCallback callback, Object callContext){
        ParamForGetActivityCountAtDayAsync param = new ParamForGetActivityCountAtDayAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.day = day;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetBathCountAtDayAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Other-activity count, code 77, the last of the shared-param count codes.
     */
    public void getOtherActivityCountAtDayAsync(Date day, Baby baby, DatabaseCallback callback, Object callContext){
        ParamForGetActivityCountAtDayAsync param = new ParamForGetActivityCountAtDayAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.day = day;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetOtherActivityCountAtDayAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * The five last-activity methods (feed, diaper, sleep, growth, other activity) differ only in
     * the What code, 82 to 86, placed on the shared param.
     */
    public void getLastFeedForBabyAsync(Baby baby, DatabaseCallback callback, Object callContext)
    {
        ParamForGetLastActivityForBabyAsync param = new ParamForGetLastActivityForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetLastFeedForBabyAsync, param);
        handler.sendMessage(msg);
    }
    public void getLastDiaperForBabyAsync(Baby baby, DatabaseCallback callback, Object callContext){
        ParamForGetLastActivityForBabyAsync param = new ParamForGetLastActivityForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetLastDiaperForBabyAsync, param);
        handler.sendMessage(msg);
    }
    public void getLastSleepForBabyAsync(Baby baby, DatabaseCallback callback, Object callContext)
    {
        ParamForGetLastActivityForBabyAsync param = new ParamForGetLastActivityForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetLastSleepForBabyAsync, param);
        handler.sendMessage(msg);
    }
    public void getLastGrowthForBabyAsync(Baby baby, DatabaseCallback callback, Object callContext){
        ParamForGetLastActivityForBabyAsync param = new ParamForGetLastActivityForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetLastGrowthForBabyAsync, param);
        handler.sendMessage(msg);
    }

    public void getLastOtherActivityForBabyAsync(Baby baby, DatabaseCallback callback, Object callContext)
    {
        ParamForGetLastActivityForBabyAsync param = new ParamForGetLastActivityForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetLastOtherActivityForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Pump's last-record request, code 87, has no baby and its own empty param class.
     */
    public void getLastPumpAsync(DatabaseCallback callback, Object callContext){
        ParamForGetLastPumpAsync param = new ParamForGetLastPumpAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetLastPumpAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Code 88 uses ParamForGetLastBreastState, also empty.
     */
    public void getLastBreastStateAsync(DatabaseCallback callback, Object callContext){
        ParamForGetLastBreastState param = new ParamForGetLastBreastState();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetLastBreastState, param);
        handler.sendMessage(msg);
    }

    /**
     * No baby argument. Choosing the current baby is left to the handler, code 89.
     */
    public void getCurrentBabyAsync(DatabaseCallback callback, Object callContext)
    {
        ParamForGetCurrentBabyAsync param = new ParamForGetCurrentBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetCurrentBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * nextOrPrev is autoboxed into the Boolean field. How true and false map to next and previous
     * is decided by the handler.
     */
    public void getNextBabyAsync(Baby baby, boolean nextOrPrev, DatabaseCallback callback, Object callContext)
    {
        ParamForGetNextBabyAsync param = new ParamForGetNextBabyAsync();
        param.baby = baby;
        param.nextOrPrev = nextOrPrev;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetNextBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * The sum methods set baby and range first and the callback fields last; the order has no
     * effect on the queued message.
     */
    public void getNursingSumDurationForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetNursingSumDurationForBabyAsync param = new ParamForGetNursingSumDurationForBabyAsync();
        param.baby = baby;
        param.startTime= startTime;
        param.endTime = endTime;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetNursingSumDurationForBabyAsync, param);
        handler.sendMessage(msg);

    }
    /**
     * Bottle feed sum over a range, code 91.
     */
    public void getBottleFeedSumAmountForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetBottleFeedSumAmountForBabyAsync param = new ParamForGetBottleFeedSumAmountForBabyAsync();
        param.baby = baby;
        param.startTime= startTime;
        param.endTime = endTime;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetBottleFeedSumAmountForBabyAsync, param);
        handler.sendMessage(msg);

    }
    public void getPumpedSumAmountForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetPumpedSumAmountForBabyAsync param = new ParamForGetPumpedSumAmountForBabyAsync();
        param.baby = baby;
        param.startTime= startTime;
        param.endTime = endTime;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetPumpedSumAmountForBabyAsync, param);
        handler.sendMessage(msg);
    }
    public void getFormulaSumAmountForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetFormulaSumAmountForBabyAsync param = new ParamForGetFormulaSumAmountForBabyAsync();
        param.baby = baby;
        param.startTime= startTime;
        param.endTime = endTime;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetFormulaSumAmountForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Sleep summary over a range, code 94.
     */
    public void getSleepSumInfoForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetSleepSumInfoForBabyAsync param = new ParamForGetSleepSumInfoForBabyAsync();
        param.baby = baby;
        param.startTime= startTime;
        param.endTime = endTime;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetSleepSumInfoForBabyAsync, param);
        handler.sendMessage(msg);
    }
    public void getDiaperSumInfoForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetDiaperSumInfoForBabyAsync param = new ParamForGetDiaperSumInfoForBabyAsync();
        param.baby = baby;
        param.startTime= startTime;
        param.endTime = endTime;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetDiaperSumInfoForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Pump sum over a range with no baby, code 96.
     */
    public void getPumpSumAmountAsyncWithStartTime(Date startTime, Date endTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetPumpSumAmountAsyncWithStartTime param = new ParamForGetPumpSumAmountAsyncWithStartTime();
        param.startTime= startTime;
        param.endTime = endTime;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetPumpSumAmountAsyncWithStartTime, param);
        handler.sendMessage(msg);
    }

    /**
     * Stores the day in the aDay field, code 97.
     */
    public   void getFeedSumAtDayAsync(Date aDay, Baby baby, DatabaseCallback callback, Object callContext)
    {
        ParamForGetFeedSumAtDayAsync param = new ParamForGetFeedSumAtDayAsync();
        param.aDay= aDay;
        param.baby = baby;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetFeedSumAtDayAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Inventory request with no input, code 98; the method name keeps the "Invertory" spelling.
     */
    public void getBreastMilkInvertoryAsync(DatabaseCallback callback, Object callContext)
    {
        ParamForGetBreastMilkInvertoryAsync param = new ParamForGetBreastMilkInvertoryAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetBreastMilkInvertoryAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Code 98001, also with no input.
     */
    public void getAllPumpAdjustmentAsync(DatabaseCallback callback, Object callContext)
    {
        ParamForGetAllPumpAdjustmentAsync param = new ParamForGetAllPumpAdjustmentAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetAllPumpAdjustmentAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Type set, day and baby are all passed by reference.
     */
    public  void getReviewSumInfoAtDayAsync(EnumSet<ActivityType> activityTypes, Date aDay, Baby baby, DatabaseCallback callback, Object callContext)
    {
        ParamForGetReviewSumInfoAtDayAsync param = new ParamForGetReviewSumInfoAtDayAsync();
        param.activityTypes = activityTypes;
        param.aDay= aDay;
        param.baby = baby;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetReviewSumInfoAtDayAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * itemCount is a primitive int copied as is. A zero or negative value is not checked here and
     * reaches the handler unchanged. The dates and otherType may be null as far as this method is
     * concerned.
     */
    public void getReviewDataForBabyAsync(Baby baby, EnumSet<ActivityType> activityTypes, OtherActivityDescription otherType, Date endDay, int itemCount, Date mustDay,
                                          Date firstRecordTime,  DatabaseCallback callback, Object callContext){
        ParamForGetReviewDataForBabyAsync param = new ParamForGetReviewDataForBabyAsync();
        param.baby = baby;
        param.activityTypes = activityTypes;
        param.otherType = otherType;
        param.endDay = endDay;
        param.mustDay = mustDay;
        param.itemCount = itemCount;
        param.firstRecordTime = firstRecordTime;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetReviewDataForBabyAsync, param);
        handler.sendMessage(msg);
    }
    /**
     * Report counterpart of getReviewDataForBabyAsync, bounded by a start and an end day, code
     * 99002.
     */
    public void getReviewReportForBabyAsync(Baby baby, EnumSet<ActivityType> activityTypes, OtherActivityDescription otherType, Date startDay, Date endDay, DatabaseCallback callback, Object callContext){
        ParamForGetReviewReportForBabyAsync param = new ParamForGetReviewReportForBabyAsync();
        param.baby = baby;
        param.activityTypes = activityTypes;
        param.otherType = otherType;
        param.startDay = startDay;
        param.endDay = endDay;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetReviewReportForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * The ChartStatsBase is handed over as is, together with the view and period enums.
     */
    public void getChartReportForBabyAsync(Baby baby, ChartViewType chartViewType, ChartPeriodType periodType, Date reviewDay, ChartStatsBase chartStats, DatabaseCallback callback, Object callContext){
        ParamForGetChartReportForBabyAsync param = new ParamForGetChartReportForBabyAsync();
        param.baby = baby;
        param.chartViewType = chartViewType;
        param.periodType = periodType;
        param.reviewDay = reviewDay;
        param.chartStats = chartStats;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetChartReportForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Passes the caller's MainStats along by reference, code 100.
     */
    public void getMainStatInfoAsync(EnumSet<ActivityType> activityTypes, Baby baby,  Date day, MainStats stats, DatabaseCallback callback, Object callContext){
        ParamForGetMainStatInfoAsync param = new ParamForGetMainStatInfoAsync();
        param.activityTypes = activityTypes;
        param.baby = baby;
        param.day = day;
        param.stats = stats;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetMainStatInfoAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Bulk delete with the caller's list, code 101. Adding or removing items before the handler
     * runs changes what it sees.
     */
    public void deleteActivityListAsync(ArrayList<Activity> activityList, DatabaseCallback callback, Object callContext)
    {
        ParamForDeleteActivityListAsync param = new ParamForDeleteActivityListAsync();
        param.activityList= activityList;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForDeleteActivityListAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Temperature save, code 102.
     */
    public void saveTemperatureAsync(Temperature activity, DatabaseCallback callback, Object callContext){
        ParamForSaveTemperatureAsync param = new ParamForSaveTemperatureAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForSaveTemperatureAsync, param);
        handler.sendMessage(msg);
    }

    public void deleteTemperatureAsync(Temperature activity, DatabaseCallback callback, Object callContext){
        ParamForDeleteTemperatureAsync param = new ParamForDeleteTemperatureAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForDeleteTemperatureAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Temperature range query, code 104.
     */
    public void getTemperatureForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetTemperatureForBabyAsync param = new ParamForGetTemperatureForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetTemperatureForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Vaccine selection lookup by ID, code 105.
     */
    public void getVaccineSelectionFromIDAsync(String selectionID, DatabaseCallback callback, Object callContext)
    {
        ParamForGetVaccineSelectionFromIDAsync param = new ParamForGetVaccineSelectionFromIDAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.selectionID = selectionID;
        Message msg = handler.obtainMessage(WhatForGetVaccineSelectionFromIDAsync, param);
        handler.sendMessage(msg);
    }

    public void saveVaccineSelectionAsync(VaccineSelection selection, DatabaseCallback callback, Object callContext){
        ParamForSaveVaccineSelectionAsync param = new ParamForSaveVaccineSelectionAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.selection = selection;
        Message msg = handler.obtainMessage(WhatForSaveVaccineSelectionAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * The primitive flag is boxed, so the Boolean field is never null on this path.
     */
    public void getAllVaccineSelectionIncludeHideAsync(boolean including, DatabaseCallback callback, Object callContext){
        ParamForGetAllVaccineSelectionIncludeHideAsync param = new ParamForGetAllVaccineSelectionIncludeHideAsync();
        param.including = including;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetAllVaccineSelectionIncludeHideAsync, param);
        handler.sendMessage(msg);
    }

    public void checkHasHiddenVaccineSelectionAsync( DatabaseCallback callback, Object callContext){
        ParamForCheckHasHiddenVaccineSelectionAsync param = new ParamForCheckHasHiddenVaccineSelectionAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForCheckHasHiddenVaccineSelectionAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Hide sends 10703 and unhide 10704, matching the vaccine constants above.
     */
    public void hideVaccineSelectionAsync(VaccineSelection selection, DatabaseCallback callback, Object callContext){
        ParamForHideVaccineSelectionAsync param = new ParamForHideVaccineSelectionAsync();
        param.selection = selection;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForHideVaccineSelectionAsync, param);
        handler.sendMessage(msg);
    }

    public void unHideVaccineSelectionAsync(VaccineSelection selection, DatabaseCallback callback, Object callContext){
        ParamForUnHideVaccineSelectionAsync param = new ParamForUnHideVaccineSelectionAsync();
        param.selection = selection;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForUnHideVaccineSelectionAsync, param);
        handler.sendMessage(msg);
    }

    public void getAllVaccineSelectionAsync(DatabaseCallback callback, Object callContext){
        ParamForGetAllVaccineSelectionAsync param = new ParamForGetAllVaccineSelectionAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetAllVaccineSelectionAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Vaccine selection delete, code 108.
     */
    public void deleteVaccineSelectionAsync(VaccineSelection selection, DatabaseCallback callback, Object callContext){
        ParamForDeleteVaccineSelectionAsync param = new ParamForDeleteVaccineSelectionAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.selection = selection;
        Message msg = handler.obtainMessage(WhatForDeleteVaccineSelectionAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Vaccine save, code 109.
     */
    public void saveVaccineAsync(Vaccine activity, DatabaseCallback callback, Object callContext)
    {
        ParamForSaveVaccineAsync param = new ParamForSaveVaccineAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForSaveVaccineAsync, param);
        handler.sendMessage(msg);
    }

    public void deleteVaccineAsync(Vaccine activity, DatabaseCallback callback, Object callContext){
        ParamForDeleteVaccineAsync param = new ParamForDeleteVaccineAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForDeleteVaccineAsync, param);
        handler.sendMessage(msg);
    }
    public void getVaccineForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetVaccineForBabyAsync param = new ParamForGetVaccineForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetVaccineForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * The VaccineSelection overload sends 112. Overload choice is fixed at compile time, so a
     * null-typed type argument still selects this method.
     */
    public void getVaccineForBabyAsync(Baby baby, VaccineSelection type,  Date startTime, Date endTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetVaccineForBabyAndTypeAsync param = new ParamForGetVaccineForBabyAndTypeAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.type = type;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetVaccineForBabyAndTypeAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Full vaccine fetch, code 113.
     */
    public void getFullVaccineForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetFullVaccineForBabyAsync param = new ParamForGetFullVaccineForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetFullVaccineForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Medicine selection lookup by ID, code 114.
     */
    public void getMedicineSelectionFromIDAsync(String selectionID, DatabaseCallback callback, Object callContext)
    {
        ParamForGetMedicineSelectionFromIDAsync param = new ParamForGetMedicineSelectionFromIDAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.selectionID = selectionID;
        Message msg = handler.obtainMessage(WhatForGetMedicineSelectionFromIDAsync, param);
        handler.sendMessage(msg);
    }

    public void saveMedicineSelectionAsync(MedicationSelection selection, DatabaseCallback callback, Object callContext){
        ParamForSaveMedicineSelectionAsync param = new ParamForSaveMedicineSelectionAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.selection = selection;
        Message msg = handler.obtainMessage(WhatForSaveMedicineSelectionAsync, param);
        handler.sendMessage(msg);
    }
    /**
     * Unlike the other include-hidden methods, this one takes a boxed Boolean. A null argument is
     * stored unchanged and reaches the handler as null.
     */
    public void getAllMedicineSelectionIncludeHideAsync(Boolean including, DatabaseCallback callback, Object callContext){
        ParamForGetAllMedicineSelectionIncludeHideAsync param = new ParamForGetAllMedicineSelectionIncludeHideAsync();
        param.including = including;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetAllMedicineSelectionIncludeHideAsync, param);
        handler.sendMessage(msg);
    }
    public void checkHasHiddenMedicineTypeAsync( DatabaseCallback callback, Object callContext){
        ParamForCheckHasHiddenMedicineTypeAsync param = new ParamForCheckHasHiddenMedicineTypeAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForCheckHasHiddenMedicineTypeAsync, param);
        handler.sendMessage(msg);
    }
    /**
     * Unhide sends 11603, one lower than hide, the reverse of the vaccine pair.
     */
    public void unHideMedicineTypeAsync(MedicationSelection selection, DatabaseCallback callback, Object callContext){
        ParamForUnHideMedicineTypeAsync param = new ParamForUnHideMedicineTypeAsync();
        param.selection = selection;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForUnHideMedicineTypeAsync, param);
        handler.sendMessage(msg);
    }
    /**
     * Hide sends 11604.
     */
    public void hideMedicineTypeAsync(MedicationSelection selection, DatabaseCallback callback, Object callContext){
        ParamForHideMedicineTypeAsync param = new ParamForHideMedicineTypeAsync();
        param.selection = selection;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForHideMedicineTypeAsync, param);
        handler.sendMessage(msg);
    }

    public void getAllMedicineSelectionAsync(DatabaseCallback callback, Object callContext)
    {
        ParamForGetAllMedicineSelectionAsync param = new ParamForGetAllMedicineSelectionAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetAllMedicineSelectionAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Medicine selection delete, code 117.
     */
    public void deleteMedicineSelectionAsync(MedicationSelection selection, DatabaseCallback callback, Object callContext)
    {
        ParamForDeleteMedicineSelectionAsync param = new ParamForDeleteMedicineSelectionAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.selection = selection;
        Message msg = handler.obtainMessage(WhatForDeleteMedicineSelectionAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Medicine save, code 118.
     */
    public void saveMedicineAsync(Medication activity, DatabaseCallback callback, Object callContext)
    {
        ParamForSaveMedicineAsync param = new ParamForSaveMedicineAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForSaveMedicineAsync, param);
        handler.sendMessage(msg);
    }

    public void deleteMedicineAsync(Medication activity, DatabaseCallback callback, Object callContext) {
        ParamForDeleteMedicineAsync param = new ParamForDeleteMedicineAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.activity = activity;
        Message msg = handler.obtainMessage(WhatForDeleteMedicineAsync, param);
        handler.sendMessage(msg);
    }

    public void getMedicineForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetMedicineForBabyAsync param = new ParamForGetMedicineForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetMedicineForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * The MedicationSelection overload sends 121; the range-only overload sends 120.
     */
    public void getMedicineForBabyAsync(Baby baby, MedicationSelection type, Date startTime, Date endTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetMedicineForBabyAndTypeAsync param = new ParamForGetMedicineForBabyAndTypeAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.type = type;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetMedicineForBabyAndTypeAsync, param);
        handler.sendMessage(msg);
    }

    public void getFullMedicineForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetFullMedicineForBabyAsync param = new ParamForGetFullMedicineForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetFullMedicineForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * All-stats chart over one range, code 123.
     */
    public void getChartAllStatsForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetChartAllStatsForBabyAsync param = new ParamForGetChartAllStatsForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetChartAllStatsForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Diaper daily summary over one range, code 124.
     */
    public void getDiaperDailySummaryForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetDiaperDailySummaryForBabyAsync param = new ParamForGetDiaperDailySummaryForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetDiaperDailySummaryForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * The arguments go in current-range-then-previous-range order and are assigned by name, so the
     * field declaration order does not matter.
     */
    public void getDiaperStatsForBabyAsync(Baby baby, Date startTime, Date endTime, Date prevStartTime, Date prevEndTime,  DatabaseCallback callback, Object callContext)
    {
        ParamForGetDiaperStatsForBabyAsync param = new ParamForGetDiaperStatsForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.prevStartTime = prevStartTime;
        param.prevEndTime = prevEndTime;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetDiaperStatsForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Code 125 for sleep chart stats.
     */
    public void getChartSleepStatsForBabyAsync(Baby baby, Date startTime, Date endTime, Date prevStartTime, Date prevEndTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetChartSleepStatsForBabyAsync param = new ParamForGetChartSleepStatsForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        param.prevStartTime = prevStartTime;
        param.prevEndTime = prevEndTime;
        Message msg = handler.obtainMessage(WhatForGetChartSleepStatsForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Same arguments as getChartSleepStatsForBabyAsync, but sends 125001.
     */
    public void getChartSleepStatsForBabyAsync4(Baby baby, Date startTime, Date endTime, Date prevStartTime, Date prevEndTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetChartSleepStatsForBabyAsync4 param = new ParamForGetChartSleepStatsForBabyAsync4();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        param.prevStartTime = prevStartTime;
        param.prevEndTime = prevEndTime;
        Message msg = handler.obtainMessage(WhatForGetChartSleepStatsForBabyAsync4, param);
        handler.sendMessage(msg);
    }


    /**
     * Nursing chart stats over current and previous ranges, code 126.
     */
    public void getChartNursingStatsForBabyAsync(Baby baby, Date startTime, Date endTime, Date prevStartTime, Date prevEndTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetChartNursingStatsForBabyAsync param = new ParamForGetChartNursingStatsForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        param.prevStartTime = prevStartTime;
        param.prevEndTime = prevEndTime;
        Message msg = handler.obtainMessage(WhatForGetChartNursingStatsForBabyAsync, param);
        handler.sendMessage(msg);

    }

    /**
     * Formula and pumped daily summary with both ranges, code 127.
     */
    public void getFormulaPumpedDailySummaryForBabyAsync(Baby baby, Date startTime, Date endTime, Date prevStartTime, Date prevEndTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetFormulaPumpedDailySummaryForBabyAsync param = new ParamForGetFormulaPumpedDailySummaryForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime  = startTime;
        param.endTime = endTime;
        param.prevStartTime = prevStartTime;
        param.prevEndTime = prevEndTime;
        Message msg = handler.obtainMessage(WhatForGetFormulaPumpedDailySummaryForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Pumping daily summary over one range, no baby, code 128.
     */
    public void getPumpingDailySummaryAsyncWithStartTime(Date startTime, Date endTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetPumpingDailySummaryAsyncWithStartTime param = new ParamForGetPumpingDailySummaryAsyncWithStartTime();
        param.startTime = startTime;
        param.endTime = endTime;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetPumpingDailySummaryAsyncWithStartTime, param);
        handler.sendMessage(msg);

    }
    /**
     * The name says ForBaby, but the method takes no Baby, in line with the other pump requests.
     */
    public void getChartPumpingStatsForBabyAsync(Date startTime, Date endTime,Date prevStartTime, Date prevEndTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetChartPumpingStatsForBabyAsync param = new ParamForGetChartPumpingStatsForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.startTime = startTime;
        param.endTime = endTime;
        param.prevStartTime = prevStartTime;
        param.prevEndTime = prevEndTime;
        Message msg = handler.obtainMessage(WhatForGetChartPumpingStatsForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * The "4" variant sends 1290001 with the same four dates.
     */
    public void getChartPumpingStatsForBabyAsync4(Date startTime, Date endTime,Date prevStartTime, Date prevEndTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetChartPumpingStatsForBabyAsync4 param = new ParamForGetChartPumpingStatsForBabyAsync4();
        param.callback = callback;
        param.callContext = callContext;
        param.startTime = startTime;
        param.endTime = endTime;
        param.prevStartTime = prevStartTime;
        param.prevEndTime = prevEndTime;
        Message msg = handler.obtainMessage(WhatForGetChartPumpingStatsForBabyAsync4, param);
        handler.sendMessage(msg);
    }

    /**
     * Sends code 130 with current and previous ranges.
     */
    public void getChartSuppplementStatsForBabyAsync(Baby baby, Date startTime, Date endTime, Date prevStartTime, Date prevEndTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetChartSuppplementStatsForBabyAsync param = new ParamForGetChartSuppplementStatsForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime  = startTime;
        param.endTime = endTime;
        param.prevStartTime = prevStartTime;
        param.prevEndTime = prevEndTime;
        Message msg = handler.obtainMessage(WhatForGetChartSuppplementStatsForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Supplement unit lookup keyed by a String type ID, code 131.
     */
    public void getLastSupplementUnitAsync(String typeID, DatabaseCallback callback, Object callContext)
    {
        ParamForGetLastSupplementUnitAsync param = new ParamForGetLastSupplementUnitAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.typeID = typeID;
        Message msg = handler.obtainMessage(WhatForGetLastSupplementUnitAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Joy pictures for a baby over a range, code 132.
     */
    public void getJoyPictureForBabyInPeriodAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetJoyPictureForBabyInPeriodAsync param = new ParamForGetJoyPictureForBabyInPeriodAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetJoyPictureForBabyInPeriodAsync, param);
        handler.sendMessage(msg);

    }

    /**
     * Other-activity chart stats over one range, code 133.
     */
    public void getChartOtherActivityStatsForBabyAsync(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetChartOtherActivityStatsForBabyAsync param = new ParamForGetChartOtherActivityStatsForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        Message msg = handler.obtainMessage(WhatForGetChartOtherActivityStatsForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Only a baby and a review day; any range is left to the handler.
     */
    public void getChartTemperatureStatsForBabyAsync(Baby baby, Date reviewDay, DatabaseCallback callback, Object callContext)
    {
        ParamForGetChartTemperatureStatsForBabyAsync param = new ParamForGetChartTemperatureStatsForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.reviewDay = reviewDay;
        Message msg = handler.obtainMessage(WhatForGetChartTemperatureStatsForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * prevEndTime is set before prevStartTime here. The message is built only after both are set,
     * so the order has no effect.
     */
    public void getChartOtherActivityStatsForBabyAsync4(Baby baby, Date startTime, Date endTime, Date prevStartTime, Date prevEndTime,  DatabaseCallback callback, Object callContext)
    {
        ParamForGetChartOtherActivityStatsForBabyAsync4 param = new ParamForGetChartOtherActivityStatsForBabyAsync4();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        param.prevEndTime = prevEndTime;
        param.prevStartTime = prevStartTime;
        Message msg = handler.obtainMessage(WhatForGetChartOtherActivityStatsForBabyAsync4, param);
        handler.sendMessage(msg);
    }

    /**
     * Medication chart stats, code 1330001, with both ranges.
     */
    public void getChartMedicationStatsForBabyAsync(Baby baby, Date startTime, Date endTime, Date prevStartTime, Date prevEndTime, DatabaseCallback callback, Object callContext)
    {
        ParamForGetChartMedicationStatsForBabyAsync param = new ParamForGetChartMedicationStatsForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        param.startTime = startTime;
        param.endTime = endTime;
        param.prevEndTime = prevEndTime;
        param.prevStartTime = prevStartTime;
        Message msg = handler.obtainMessage(WhatForGetChartMedicationStatsForBabyAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * No argument beyond callback and context, code 134.
     */
    public void exportCSVAsync(DatabaseCallback callback, Object callContext)
    {
        ParamForExportCSVAsync param = new ParamForExportCSVAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForExportCSVAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Import request, code 135. Because it goes through the same queue, it runs only after all
     * earlier requests are done.
     */
    public void importDataCloneAsync(DatabaseCallback callback, Object callContext)
    {
        ParamForImportDataCloneAsync param = new ParamForImportDataCloneAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForImportDataCloneAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Export request, code 136.
     */
    public void exportDataCloneAsync(DatabaseCallback callback, Object callContext)
    {
        ParamForExportDataCloneAsync param = new ParamForExportDataCloneAsync();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForExportDataCloneAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * The sync-related methods drop the Async suffix but still only queue and return. Code 137.
     */
    public void startUploadNewTransaction(DatabaseCallback callback, Object callContext)
    {
        ParamForStartUploadNewTransaction param = new ParamForStartUploadNewTransaction();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForStartUploadNewTransaction, param);
        handler.sendMessage(msg);
    }

    /**
     * Queues removal of all transaction log entries, code 138.
     */
    public void deleteAllTransactionLog(DatabaseCallback callback, Object callContext)
    {
        ParamForDeleteAllTransactionLog param = new ParamForDeleteAllTransactionLog();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForDeleteAllTransactionLog, param);
        handler.sendMessage(msg);
    }

    /**
     * Holds the TransactionItem reference until the handler runs, code 139.
     */
    public void deleteTransactionLogAndStartUploadNewTransaction(TransactionItem transactionItem, DatabaseCallback callback, Object callContext)
    {
        ParamForDeleteTransactionLogAndStartUploadNewTransaction param = new ParamForDeleteTransactionLogAndStartUploadNewTransaction();
        param.callback = callback;
        param.callContext = callContext;
        param.transactionItem = transactionItem;
        Message msg = handler.obtainMessage(WhatForDeleteTransactionLogAndStartUploadNewTransaction, param);
        handler.sendMessage(msg);
    }

    /**
     * Picture identified by its file path, code 140.
     */
    public void deletePictureItemAndStartUploadNewPicture(String pictureFilePath, DatabaseCallback callback, Object callContext)
    {
        ParamForDeletePictureItemAndStartUploadNewPicture param = new ParamForDeletePictureItemAndStartUploadNewPicture();
        param.callback = callback;
        param.callContext = callContext;
        param.pictureFilePath = pictureFilePath;
        Message msg = handler.obtainMessage(WhatForDeletePictureItemAndStartUploadNewPicture, param);
        handler.sendMessage(msg);
    }

    /**
     * Passes the File reference for the seed database, code 141.
     */
    public void replaceDBWithGroupSeedAndReturnPictureListAsync(File groupSeed, DatabaseCallback callback, Object callContext)
    {
        ParamForReplaceDBWithGroupSeedAndReturnPictureListAsync param = new ParamForReplaceDBWithGroupSeedAndReturnPictureListAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.groupSeed = groupSeed;
        Message msg = handler.obtainMessage(WhatForReplaceDBWithGroupSeedAndReturnPictureListAsync, param);
        handler.sendMessage(msg);
    }

    /**
     * Code 1420001, with no input.
     */
    public void getAllMergedTransactionDeviceInfo(DatabaseCallback callback, Object callContext)
    {
        ParamForGetAllMergedTransactionDeviceInfo param = new ParamForGetAllMergedTransactionDeviceInfo();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetAllMergedTransactionDeviceInfo, param);
        handler.sendMessage(msg);
    }

    /**
     * Code 142, with no input.
     */
    public void startCheckNewTransaction(DatabaseCallback callback, Object callContext)
    {
        ParamForStartCheckNewTransaction param = new ParamForStartCheckNewTransaction();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForStartCheckNewTransaction, param);
        handler.sendMessage(msg);
    }

    /**
     * The deviceID string and the transaction ArrayList are held by reference. silence is copied
     * as a primitive.
     */
    public void mergeTransactionLogs(String deviceID, ArrayList<TransactionItem> transactionList, boolean silence, DatabaseCallback callback, Object callContext)
    {
        ParamForMergeTransactionLogs param = new ParamForMergeTransactionLogs();
        param.callback = callback;
        param.callContext = callContext;
        param.deviceID = deviceID;
        param.transactionList = transactionList;
        param.silence = silence;
        Message msg = handler.obtainMessage(WhatForMergeTransactionLogs, param);
        handler.sendMessage(msg);
    }

    /**
     * Reports a download result for one file name, code 144.
     */
    public void downloadPictureDone(String fileName, boolean success, DatabaseCallback callback, Object callContext)
    {
        ParamForDownloadPictureDone param = new ParamForDownloadPictureDone();
        param.callback = callback;
        param.callContext = callContext;
        param.fileName = fileName;
        param.success = success;
        Message msg = handler.obtainMessage(WhatForDownloadPictureDone, param);
        handler.sendMessage(msg);
    }

    /**
     * Primitive flag copied into the param, code 146.
     */
    public void getFirstDownloadPhotoWithNoFailedLimit(boolean noFailedLimit, DatabaseCallback callback, Object callContext)
    {
        ParamForGetFirstDownloadPhotoWithNoFailedLimit param = new ParamForGetFirstDownloadPhotoWithNoFailedLimit();
        param.callback = callback;
        param.callContext = callContext;
        param.noFailedLimit = noFailedLimit;
        Message msg = handler.obtainMessage(WhatForGetFirstDownloadPhotoWithNoFailedLimit, param);
        handler.sendMessage(msg);
    }

    /**
     * Failed-count update keyed by file name, code 147.
     */
    public void increaseDownloadPhotoFileFailedCount(String fileName, DatabaseCallback callback, Object callContext)
    {
        ParamForIncreaseDownloadPhotoFileFailedCount param = new ParamForIncreaseDownloadPhotoFileFailedCount();
        param.callback = callback;
        param.callContext = callContext;
        param.fileName = fileName;
        Message msg = handler.obtainMessage(WhatForIncreaseDownloadPhotoFileFailedCount, param);
        handler.sendMessage(msg);
    }

    /**
     * Download record removal keyed by file name, code 148.
     */
    public void deleteDownloadPhotoFile(String fileName, DatabaseCallback callback, Object callContext)
    {
        ParamForDeleteDownloadPhotoFile param = new ParamForDeleteDownloadPhotoFile();
        param.callback = callback;
        param.callContext = callContext;
        param.fileName = fileName;
        Message msg = handler.obtainMessage(WhatForDeleteDownloadPhotoFile, param);
        handler.sendMessage(msg);
    }

    /**
     * First pending sync log entry, code 149, with no input.
     */
    public void getFirstSyncTransactionLog(DatabaseCallback callback, Object callContext)
    {
        ParamForGetFirstSyncTransactionLog param = new ParamForGetFirstSyncTransactionLog();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetFirstSyncTransactionLog, param);
        handler.sendMessage(msg);
    }

    /**
     * Removal of one sync log entry by TransactionItem reference, code 150.
     */
    public void deleteSyncTransactionLog(TransactionItem transactionItem, DatabaseCallback callback, Object callContext)
    {
        ParamForDeleteSyncTransactionLog param = new ParamForDeleteSyncTransactionLog();
        param.callback = callback;
        param.callContext = callContext;
        param.transactionItem = transactionItem;
        Message msg = handler.obtainMessage(WhatForDeleteSyncTransactionLog, param);
        handler.sendMessage(msg);
    }

    /**
     * First pending upload photo, code 151.
     */
    public void getFirstUploadPhoto(DatabaseCallback callback, Object callContext)
    {
        ParamForGetFirstUploadPhoto param = new ParamForGetFirstUploadPhoto();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetFirstUploadPhoto, param);
        handler.sendMessage(msg);
    }

    /**
     * Upload record removal by photo path, code 152.
     */
    public void deleteUploadPhoto(String photoPath, DatabaseCallback callback, Object callContext)
    {
        ParamForDeleteUploadPhoto param = new ParamForDeleteUploadPhoto();
        param.callback = callback;
        param.callContext = callContext;
        param.photoPath = photoPath;
        Message msg = handler.obtainMessage(WhatForDeleteUploadPhoto, param);
        handler.sendMessage(msg);
    }

    /**
     * Progress data request, code 154.
     */
    public void getProgressDataForBabyAsync(Baby baby, DatabaseCallback callback, Object callContext)
    {
        ParamForGetProgressDataForBabyAsync param = new ParamForGetProgressDataForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetProgressDataForBabyAsync, param);
        handler.sendMessage(msg);
    }


    /**
     * Last-record list request, code 153, declared after the data request but numbered before it.
     */
    public void getProgressLastRecordListForBabyAsync(Baby baby, DatabaseCallback callback, Object callContext)
    {
        ParamForGetProgressLastRecordListForBabyAsync param = new ParamForGetProgressLastRecordListForBabyAsync();
        param.callback = callback;
        param.callContext = callContext;
        param.baby = baby;
        Message msg = handler.obtainMessage(WhatForGetProgressLastRecordListForBabyAsync, param);
        handler.sendMessage(msg);
    }

}
