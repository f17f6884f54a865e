/*
 * Runs database requests on the thread of a given Looper. A caller posts a Message whose what
 * field is a request id and whose obj carries a parameter object from BTDatabaseService, and
 * handleMessage turns that pair into one call on a BTDatabaseImple. The implementation object is
 * fetched from SingletoneHolder on first use and then cached, so construction needs only a Looper
 * and a Context. Most dispatched calls receive the request's callback and callContext unchanged,
 * so results reach the caller through that callback rather than through this handler. A Handler
 * takes its queue one message at a time, so requests run serially in the order they were posted.
 */
package com.pelromex.babytracker_android.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelromex.babytracker_android.SingletoneHolder;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Declared final with a protected constructor, so instances can only be created from within this
 * package. It holds no per-request state besides the cached database object; everything a request
 * needs arrives inside the Message.
 */
public final class DatabaseHandler extends Handler {
    /**
     * Static logger created once when the class loads and shared by every instance; being
     * package-private, other classes in this package can write through it.
     */
    static final XLogger log = XLoggerFactory.getXLogger(DatabaseHandler.class);

    /**
     * Kept so getDb can reach the shared holder later; the database object is not resolved in the
     * constructor.
     */
    private Context context;
    /**
     * Filled lazily by getDb on the first request and null until then, so the switch reads it
     * through getDb rather than directly.
     */
    private BTDatabaseImple db = null;

    /**
     * The Looper chooses the thread handleMessage runs on, so giving a background looper keeps
     * database work off the caller's thread; the context is stored for the deferred lookup in
     * getDb.
     */
    protected DatabaseHandler(final Looper looper, final Context context) {
        super(looper);
        this.context = context;
    }

    /**
     * Returns the cached implementation, fetching it from SingletoneHolder with the stored context
     * the first time. There is no locking; it is reached only from handleMessage, which the Looper
     * runs on a single thread. If the holder hands back null, db stays null and the lookup is
     * repeated on the next request.
     */
    private BTDatabaseImple getDb() {
        if (db == null)
            db = SingletoneHolder.getInstance(context).getDatabaseImple();
        return db;
    }

    // Dispatches each request id to its database implementation; unknown ids are ignored.
    @Override
    public void handleMessage(Message msg) {
        // Dispatch uses msg.what alone; nothing is read from arg1 or arg2 in any case. Each case
        // then casts msg.obj to the parameter class that id expects, so a mismatched obj throws
        // ClassCastException and a null obj makes the first field read throw NullPointerException;
        // neither is caught here, so it propagates out of the looper's dispatch. Case order
        // carries no meaning and the ids are not contiguous, so a new request needs an id no case
        // below already uses.
        switch (msg.what) {
            // Baby save: the baby, callback and callContext all come from a ParamForSaveBabyAsync.
            case 15: {
                BTDatabaseService.ParamForSaveBabyAsync param = (BTDatabaseService.ParamForSaveBabyAsync) msg.obj;
                getDb().saveBabyImple(param.baby, param.callback, param.callContext);
                break;
            }
            // Same shape as id 15 with its own delete parameter class carrying the same three
            // fields.
            case 16: {
                BTDatabaseService.ParamForDeleteBabyAsync param = (BTDatabaseService.ParamForDeleteBabyAsync) msg.obj;
                getDb().deleteBabyImple(param.baby, param.callback, param.callContext);
                break;
            }
            // A count needs no selector, so only the callback pair is taken from the parameter
            // object.
            case 18: {
                BTDatabaseService.ParamForGetBabyCountAsync param = (BTDatabaseService.ParamForGetBabyCountAsync) msg.obj;
                getDb().getBabyCountImple(param.callback, param.callContext);
                break;
            }
            // Returns all babies; id 140004 is the variant that also forwards an including flag.
            case 17: {
                BTDatabaseService.ParamForGetAllBabyAsync param = (BTDatabaseService.ParamForGetAllBabyAsync) msg.obj;
                getDb().getAllBabyImple(param.callback, param.callContext);
                break;
            }
            // Same request as id 17 plus param.including, which is passed through without being
            // inspected here.
            case 140004: {
                BTDatabaseService.ParamForGetAllBabyIncludeHideAsync param = (BTDatabaseService.ParamForGetAllBabyIncludeHideAsync) msg.obj;
                getDb().getAllBabyIncludeHideImple(param.including, param.callback, param.callContext);
                break;
            }

            // Picture notes are loaded for one activity object, not for a baby or a time window.
            case 19: {
                BTDatabaseService.ParamForLoadPictureNoteForActivityAsync param = (BTDatabaseService.ParamForLoadPictureNoteForActivityAsync) msg.obj;
                getDb().loadPictureNoteForActivityImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Looks up by babyID rather than by a baby object; the id is forwarded as it stands.
            case 14: {
                BTDatabaseService.ParamForGetBabyWithBabyIDAsync param = (BTDatabaseService.ParamForGetBabyWithBabyIDAsync) msg.obj;
                getDb().getBabyWithBabyIDImple(param.babyID, param.callback, param.callContext);
                break;
            }
            // No baby is passed, so the choice of which baby is current is made inside
            // getCurrentBabyImple.
            case 89: {
                BTDatabaseService.ParamForGetCurrentBabyAsync param = (BTDatabaseService.ParamForGetCurrentBabyAsync) msg.obj;
                getDb().getCurrentBabyImple(param.callback, param.callContext);
                break;
            }
            // The inventory query takes no baby and no time window, only the callback pair.
            case 98: {
                BTDatabaseService.ParamForGetBreastMilkInvertoryAsync param = (BTDatabaseService.ParamForGetBreastMilkInvertoryAsync) msg.obj;
                getDb().getBreastMilkInvertoryImple(param.callback, param.callContext);
                break;
            }

            // Ids 20, 21 and 22 form the sleep save, delete and ranged-query set; later activity
            // kinds repeat this save, delete, query pattern under their own ids.
            case 20: {
                BTDatabaseService.ParamForSaveSleepAsync param = (BTDatabaseService.ParamForSaveSleepAsync) msg.obj;
                getDb().saveSleepImple(param.activity, param.callback, param.callContext);
                break;
            }

            // The delete reads only param.activity, so the record to remove is identified by that
            // object alone.
            case 21: {
                BTDatabaseService.ParamForDeleteSleepAsync param = (BTDatabaseService.ParamForDeleteSleepAsync) msg.obj;
                getDb().deleteSleepImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Ranged query: baby, startTime and endTime are forwarded in that order ahead of the
            // callback pair, the same argument order the other ForBaby range queries below use.
            case 22: {
                BTDatabaseService.ParamForGetSleepForBabyAsync param = (BTDatabaseService.ParamForGetSleepForBabyAsync) msg.obj;
                getDb().getSleepForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Diaper records use ids 23 to 25 in the same save, delete, query order as sleep.
            case 23: {
                BTDatabaseService.ParamForSaveDiaperAsync param = (BTDatabaseService.ParamForSaveDiaperAsync) msg.obj;
                getDb().saveDiaperImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Diaper delete, shaped like id 21.
            case 24: {
                BTDatabaseService.ParamForDeleteDiaperAsync param = (BTDatabaseService.ParamForDeleteDiaperAsync) msg.obj;
                getDb().deleteDiaperImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Diaper range query over the baby and the startTime to endTime window.
            case 25: {
                BTDatabaseService.ParamForGetDiaperForBabyAsync param = (BTDatabaseService.ParamForGetDiaperForBabyAsync) msg.obj;
                getDb().getDiaperForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Bath records use ids 26 to 28.
            case 26: {
                BTDatabaseService.ParamForSaveBathAsync param = (BTDatabaseService.ParamForSaveBathAsync) msg.obj;
                getDb().saveBathImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Bath delete forwards only the activity.
            case 27: {
                BTDatabaseService.ParamForDeleteBathAsync param = (BTDatabaseService.ParamForDeleteBathAsync) msg.obj;
                getDb().deleteBathImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Bath range query over the baby and time window.
            case 28: {
                BTDatabaseService.ParamForGetBathForBabyAsync param = (BTDatabaseService.ParamForGetBathForBabyAsync) msg.obj;
                getDb().getBathForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Other-activity records use ids 29 to 31, with ids 32 and 33 as extra queries.
            case 29: {
                BTDatabaseService.ParamForSaveOtherActivityAsync param = (BTDatabaseService.ParamForSaveOtherActivityAsync) msg.obj;
                getDb().saveOtherActivityImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Other-activity delete forwards only the activity.
            case 30: {
                BTDatabaseService.ParamForDeleteOtherActivityAsync param = (BTDatabaseService.ParamForDeleteOtherActivityAsync) msg.obj;
                getDb().deleteOtherActivityImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Five-argument form of getOtherActivityForBabyImple; id 32 calls an overload of the
            // same name that takes a desc as well.
            case 31: {
                BTDatabaseService.ParamForGetOtherActivityForBabyAsync param = (BTDatabaseService.ParamForGetOtherActivityForBabyAsync) msg.obj;
                getDb().getOtherActivityForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }


            // Same method name as id 31, but this six-argument call, with param.desc between baby
            // and startTime, makes Java pick the other overload at compile time.
            case 32: {
                BTDatabaseService.ParamForGetOtherActivityForBabyAndDescAsync param = (BTDatabaseService.ParamForGetOtherActivityForBabyAndDescAsync) msg.obj;
                getDb().getOtherActivityForBabyImple(param.baby, param.desc, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // A separate method from ids 31 and 32 that takes the same baby and time window.
            case 33: {
                BTDatabaseService.ParamForGetFullOtherActivityForBabyAsync param = (BTDatabaseService.ParamForGetFullOtherActivityForBabyAsync) msg.obj;
                getDb().getFullOtherActivityForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Id 0 is a real request here, not a fallback; it looks up a description by
            // param.descID.
            case 0: {
                BTDatabaseService.ParamForGetOtherActivityDescFromIDAsync param = (BTDatabaseService.ParamForGetOtherActivityDescFromIDAsync) msg.obj;
                getDb().getOtherActivityDescFromIDImple(param.descID, param.callback, param.callContext);
                break;
            }

            // Saves the description object carried in param.desc.
            case 1: {
                BTDatabaseService.ParamForSaveOtherActivityDescAsync param = (BTDatabaseService.ParamForSaveOtherActivityDescAsync) msg.obj;
                getDb().saveOtherActivityDescImple(param.desc, param.callback, param.callContext);
                break;
            }

            // Lists all descriptions; id 20001 is the variant that forwards an including flag.
            case 2: {
                BTDatabaseService.ParamForGetAllOtherActivityDescAsync param = (BTDatabaseService.ParamForGetAllOtherActivityDescAsync) msg.obj;
                getDb().getAllOtherActivityDescImple(param.callback, param.callContext);
                break;
            }

            // Deletes the description carried in param.desc, the same field name that id 1 saves
            // from.
            case 3: {
                BTDatabaseService.ParamForDeleteOtherActivityDescAsync param = (BTDatabaseService.ParamForDeleteOtherActivityDescAsync) msg.obj;
                getDb().deleteOtherActivityDescImple(param.desc, param.callback, param.callContext);
                break;
            }

            // Forwards param.including unchanged to the include-hide listing.
            case 20001: {
                BTDatabaseService.ParamForGetAllOtherActivityDescIncludeHideAsync param = (BTDatabaseService.ParamForGetAllOtherActivityDescIncludeHideAsync) msg.obj;
                getDb().getAllOtherActivityDescIncludeHideImple(param.including, param.callback, param.callContext);
                break;
            }
            // Hide and unhide (20003, 20004) both read param.selection, unlike ids 1 and 3 which
            // read param.desc.
            case 20003: {
                BTDatabaseService.ParamForHideOtherActivityDescAsync param = (BTDatabaseService.ParamForHideOtherActivityDescAsync) msg.obj;
                getDb().hideOtherActivityDescImple(param.selection, param.callback, param.callContext);
                break;
            }

            // Reverse of id 20003 with the same selection argument.
            case 20004: {
                BTDatabaseService.ParamForUnHideOtherActivityDescAsync param = (BTDatabaseService.ParamForUnHideOtherActivityDescAsync) msg.obj;
                getDb().unHideOtherActivityDescImple(param.selection, param.callback, param.callContext);
                break;
            }
            // The check takes no selector; only the callback pair is forwarded.
            case 20002: {
                BTDatabaseService.ParamForCheckHasHiddenOtherActivityDescAsync param = (BTDatabaseService.ParamForCheckHasHiddenOtherActivityDescAsync) msg.obj;
                getDb().checkHasHiddenOtherActivityDescImple(param.callback, param.callContext);
                break;
            }

            // Milestone records use ids 34 to 37; the ranged query at 37 is the Full method rather
            // than a plain ForBaby one.
            case 34: {
                BTDatabaseService.ParamForSaveMilestoneAsync param = (BTDatabaseService.ParamForSaveMilestoneAsync) msg.obj;
                getDb().saveMilestoneImple(param.activity, param.callback, param.callContext);
                break;
            }
            // Milestone delete forwards only the activity.
            case 35: {
                BTDatabaseService.ParamForDeleteMilestoneAsync param = (BTDatabaseService.ParamForDeleteMilestoneAsync) msg.obj;
                getDb().deleteMilestoneImple(param.activity, param.callback, param.callContext);
                break;
            }
            // Deletes by a milestoneSelectionBabyExt object rather than by an activity, so this
            // request has its own parameter class.
            case 36: {
                BTDatabaseService.ParamForDeleteMilestoneSelectionBabyExtAsync param = (BTDatabaseService.ParamForDeleteMilestoneSelectionBabyExtAsync) msg.obj;
                getDb().deleteMilestoneSelectionBabyExtImple(param.milestoneSelectionBabyExt, param.callback, param.callContext);
                break;
            }
            // Milestone range query over the baby and time window.
            case 37: {
                BTDatabaseService.ParamForGetFullMilestoneForBabyAsync param = (BTDatabaseService.ParamForGetFullMilestoneForBabyAsync) msg.obj;
                getDb().getFullMilestoneForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Nursing records use ids 38 to 40, and id 41 saves a nursing session.
            case 38: {
                BTDatabaseService.ParamForSaveNursingAsync param = (BTDatabaseService.ParamForSaveNursingAsync) msg.obj;
                getDb().saveNursingImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Nursing delete forwards only the activity.
            case 39: {
                BTDatabaseService.ParamForDeleteNursingAsync param = (BTDatabaseService.ParamForDeleteNursingAsync) msg.obj;
                getDb().deleteNursingImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Nursing range query over the baby and time window.
            case 40: {
                BTDatabaseService.ParamForGetNursingForBabyAsync param = (BTDatabaseService.ParamForGetNursingForBabyAsync) msg.obj;
                getDb().getNursingForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // The session save passes param.activity like the record saves; session creation,
            // lookup and deletion use ids 78 to 81 and 7888 elsewhere in this switch.
            case 41: {
                BTDatabaseService.ParamForSaveNursingSessionAsync param = (BTDatabaseService.ParamForSaveNursingSessionAsync) msg.obj;
                getDb().saveNursingSessionImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Formula records use ids 42 to 44.
            case 42: {
                BTDatabaseService.ParamForSaveFormulaAsync param = (BTDatabaseService.ParamForSaveFormulaAsync) msg.obj;
                getDb().saveFormulaImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Formula delete forwards only the activity.
            case 43: {
                BTDatabaseService.ParamForDeleteFormulaAsync param = (BTDatabaseService.ParamForDeleteFormulaAsync) msg.obj;
                getDb().deleteFormulaImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Formula range query over the baby and time window.
            case 44: {
                BTDatabaseService.ParamForGetFormulaForBabyAsync param = (BTDatabaseService.ParamForGetFormulaForBabyAsync) msg.obj;
                getDb().getFormulaForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Pumped records use ids 45 to 47; pump records at ids 51 to 53 go to a separate set
            // of methods.
            case 45: {
                BTDatabaseService.ParamForSavePumpedAsync param = (BTDatabaseService.ParamForSavePumpedAsync) msg.obj;
                getDb().savePumpedImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Pumped delete forwards only the activity.
            case 46: {
                BTDatabaseService.ParamForDeletePumpedAsync param = (BTDatabaseService.ParamForDeletePumpedAsync) msg.obj;
                getDb().deletePumpedImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Pumped range query over the baby and time window.
            case 47: {
                BTDatabaseService.ParamForGetPumpedForBabyAsync param = (BTDatabaseService.ParamForGetPumpedForBabyAsync) msg.obj;
                getDb().getPumpedForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Other-feed records use ids 48 to 50.
            case 48: {
                BTDatabaseService.ParamForSaveOtherFeedAsync param = (BTDatabaseService.ParamForSaveOtherFeedAsync) msg.obj;
                getDb().saveOtherFeedImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Other-feed delete forwards only the activity.
            case 49: {
                BTDatabaseService.ParamForDeleteOtherFeedAsync param = (BTDatabaseService.ParamForDeleteOtherFeedAsync) msg.obj;
                getDb().deleteOtherFeedImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Other-feed range query over the baby and time window.
            case 50: {
                BTDatabaseService.ParamForGetOtherFeedForBabyAsync param = (BTDatabaseService.ParamForGetOtherFeedForBabyAsync) msg.obj;
                getDb().getOtherFeedForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Pump record save, id 51.
            case 51: {
                BTDatabaseService.ParamForSavePumpAsync param = (BTDatabaseService.ParamForSavePumpAsync) msg.obj;
                getDb().savePumpImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Pump record delete forwards only the activity.
            case 52: {
                BTDatabaseService.ParamForDeletePumpAsync param = (BTDatabaseService.ParamForDeletePumpAsync) msg.obj;
                getDb().deletePumpImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Unlike the other range queries, getPumpImple takes no baby: only startTime and
            // endTime are forwarded from the parameter.
            case 53: {
                BTDatabaseService.ParamForGetPumpAsync param = (BTDatabaseService.ParamForGetPumpAsync) msg.obj;
                getDb().getPumpImple(param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Growth records use ids 54 to 56.
            case 54: {
                BTDatabaseService.ParamForSaveGrowthAsync param = (BTDatabaseService.ParamForSaveGrowthAsync) msg.obj;
                getDb().saveGrowthImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Growth delete forwards only the activity.
            case 55: {
                BTDatabaseService.ParamForDeleteGrowthAsync param = (BTDatabaseService.ParamForDeleteGrowthAsync) msg.obj;
                getDb().deleteGrowthImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Growth range query over the baby and time window.
            case 56: {
                BTDatabaseService.ParamForGetGrowthForBabyAsync param = (BTDatabaseService.ParamForGetGrowthForBabyAsync) msg.obj;
                getDb().getGrowthForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // The supplement save is the one save here that also forwards param.deletedList,
            // placed between the activity and the callback pair.
            case 4801: {
                BTDatabaseService.ParamForSaveSupplementAsync param = (BTDatabaseService.ParamForSaveSupplementAsync) msg.obj;
                getDb().saveSupplementImple(param.activity, param.deletedList, param.callback, param.callContext);
                break;
            }

            // Joy records use ids 57 to 59.
            case 57: {
                BTDatabaseService.ParamForSaveJoyAsync param = (BTDatabaseService.ParamForSaveJoyAsync) msg.obj;
                getDb().saveJoyImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Joy delete forwards only the activity.
            case 58: {
                BTDatabaseService.ParamForDeleteJoyAsync param = (BTDatabaseService.ParamForDeleteJoyAsync) msg.obj;
                getDb().deleteJoyImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Joy range query over the baby and time window.
            case 59: {
                BTDatabaseService.ParamForGetJoyForBabyAsync param = (BTDatabaseService.ParamForGetJoyForBabyAsync) msg.obj;
                getDb().getJoyForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Generic query that adds param.activityType between the baby and the time window, so
            // one request id serves several activity kinds.
            case 60: {
                BTDatabaseService.ParamForGetAllActivityForBabyAsync param = (BTDatabaseService.ParamForGetAllActivityForBabyAsync) msg.obj;
                getDb().getAllActivityForBabyImple(param.baby, param.activityType, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Takes a single day, aDay, instead of a start and end time, and passes the day before
            // the baby.
            case 97: {
                BTDatabaseService.ParamForGetFeedSumAtDayAsync param = (BTDatabaseService.ParamForGetFeedSumAtDayAsync) msg.obj;
                getDb().getFeedSumAtDayImple(param.aDay, param.baby, param.callback, param.callContext);
                break;
            }

            // Ids 90 to 95 are aggregate queries over the same baby and time window, each calling
            // its own sum or info method.
            case 90: {
                BTDatabaseService.ParamForGetNursingSumDurationForBabyAsync param = (BTDatabaseService.ParamForGetNursingSumDurationForBabyAsync) msg.obj;
                getDb().getNursingSumDurationForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Bottle-feed sum amount over the window.
            case 91: {
                BTDatabaseService.ParamForGetBottleFeedSumAmountForBabyAsync param = (BTDatabaseService.ParamForGetBottleFeedSumAmountForBabyAsync) msg.obj;
                getDb().getBottleFeedSumAmountForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Pumped sum amount over the window.
            case 92: {
                BTDatabaseService.ParamForGetPumpedSumAmountForBabyAsync param = (BTDatabaseService.ParamForGetPumpedSumAmountForBabyAsync) msg.obj;
                getDb().getPumpedSumAmountForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Formula sum amount over the window.
            case 93: {
                BTDatabaseService.ParamForGetFormulaSumAmountForBabyAsync param = (BTDatabaseService.ParamForGetFormulaSumAmountForBabyAsync) msg.obj;
                getDb().getFormulaSumAmountForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Sleep summary info over the window.
            case 94: {
                BTDatabaseService.ParamForGetSleepSumInfoForBabyAsync param = (BTDatabaseService.ParamForGetSleepSumInfoForBabyAsync) msg.obj;
                getDb().getSleepSumInfoForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Diaper summary info over the window.
            case 95: {
                BTDatabaseService.ParamForGetDiaperSumInfoForBabyAsync param = (BTDatabaseService.ParamForGetDiaperSumInfoForBabyAsync) msg.obj;
                getDb().getDiaperSumInfoForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // The pump sum takes no baby and calls getPumpSumAmountAsyncWithStartTime, a method
            // without the Imple suffix used elsewhere; only startTime and endTime are forwarded.
            case 96: {
                BTDatabaseService.ParamForGetPumpSumAmountAsyncWithStartTime param = (BTDatabaseService.ParamForGetPumpSumAmountAsyncWithStartTime) msg.obj;
                getDb().getPumpSumAmountAsyncWithStartTime(param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Ids 82 to 86 share ParamForGetLastActivityForBabyAsync and read only param.baby, so
            // the request id alone decides which latest-record method runs.
            case 82: {
                BTDatabaseService.ParamForGetLastActivityForBabyAsync param = (BTDatabaseService.ParamForGetLastActivityForBabyAsync) msg.obj;
                getDb().getLastFeedForBabyImple(param.baby, param.callback, param.callContext);
                break;
            }

            // Latest diaper record for the baby.
            case 83: {
                BTDatabaseService.ParamForGetLastActivityForBabyAsync param = (BTDatabaseService.ParamForGetLastActivityForBabyAsync) msg.obj;
                getDb().getLastDiaperForBabyImple(param.baby, param.callback, param.callContext);
                break;
            }

            // Latest sleep record for the baby.
            case 84: {
                BTDatabaseService.ParamForGetLastActivityForBabyAsync param = (BTDatabaseService.ParamForGetLastActivityForBabyAsync) msg.obj;
                getDb().getLastSleepForBabyImple(param.baby, param.callback, param.callContext);
                break;
            }

            // Id 86 sits before 85 in the switch; Java matches case labels by value, so this order
            // has no effect.
            case 86: {
                BTDatabaseService.ParamForGetLastActivityForBabyAsync param = (BTDatabaseService.ParamForGetLastActivityForBabyAsync) msg.obj;
                getDb().getLastOtherActivityForBabyImple(param.baby, param.callback, param.callContext);
                break;
            }

            // Latest growth record for the baby.
            case 85: {
                BTDatabaseService.ParamForGetLastActivityForBabyAsync param = (BTDatabaseService.ParamForGetLastActivityForBabyAsync) msg.obj;
                getDb().getLastGrowthForBabyImple(param.baby, param.callback, param.callContext);
                break;
            }

            // Deletes one activity of any kind; id 101 takes a list instead.
            case 61: {
                BTDatabaseService.ParamForDeleteActivityAsync param = (BTDatabaseService.ParamForDeleteActivityAsync) msg.obj;
                getDb().deleteActivityImple(param.activity, param.callback, param.callContext);
                break;
            }

            // List form of id 61; param.activityList is forwarded as a single argument.
            case 101: {
                BTDatabaseService.ParamForDeleteActivityListAsync param = (BTDatabaseService.ParamForDeleteActivityListAsync) msg.obj;
                getDb().deleteActivityListImple(param.activityList, param.callback, param.callContext);
                break;
            }

            // Ids 62 to 77, except 72, share ParamForGetActivityCountAtDayAsync and read day and
            // baby from it, day first; the id alone selects which per-day count method runs.
            case 62: {
                BTDatabaseService.ParamForGetActivityCountAtDayAsync param = (BTDatabaseService.ParamForGetActivityCountAtDayAsync) msg.obj;
                getDb().getDiaperPeeCountNODRYAtDayImple(param.day, param.baby, param.callback, param.callContext);
                break;
            }

            // Dry-diaper count for the day.
            case 63: {
                BTDatabaseService.ParamForGetActivityCountAtDayAsync param = (BTDatabaseService.ParamForGetActivityCountAtDayAsync) msg.obj;
                getDb().getDiaperDryCountAtDayImple(param.day, param.baby, param.callback, param.callContext);
                break;
            }

            // Ids 62 and 64 call different methods, getDiaperPeeCountNODRYAtDayImple and
            // getDiaperPeeCountAtDayImple, so keep each id paired with its own method when
            // editing.
            case 64: {
                BTDatabaseService.ParamForGetActivityCountAtDayAsync param = (BTDatabaseService.ParamForGetActivityCountAtDayAsync) msg.obj;
                getDb().getDiaperPeeCountAtDayImple(param.day, param.baby, param.callback, param.callContext);
                break;
            }

            // Poo-diaper count for the day.
            case 65: {
                BTDatabaseService.ParamForGetActivityCountAtDayAsync param = (BTDatabaseService.ParamForGetActivityCountAtDayAsync) msg.obj;
                getDb().getDiaperPooCountAtDayImple(param.day, param.baby, param.callback, param.callContext);
                break;
            }

            // Mixed-diaper count for the day.
            case 66: {
                BTDatabaseService.ParamForGetActivityCountAtDayAsync param = (BTDatabaseService.ParamForGetActivityCountAtDayAsync) msg.obj;
                getDb().getDiaperMixedCountAtDayImple(param.day, param.baby, param.callback, param.callContext);
                break;
            }
            // Sleep count for the day.
            case 67: {
                BTDatabaseService.ParamForGetActivityCountAtDayAsync param = (BTDatabaseService.ParamForGetActivityCountAtDayAsync) msg.obj;
                getDb().getSleepCountAtDayImple(param.day, param.baby, param.callback, param.callContext);
                break;
            }

            // Nursing count for the day.
            case 68: {
                BTDatabaseService.ParamForGetActivityCountAtDayAsync param = (BTDatabaseService.ParamForGetActivityCountAtDayAsync) msg.obj;
                getDb().getNursingCountAtDayImple(param.day, param.baby, param.callback, param.callContext);
                break;
            }

            // Formula count for the day.
            case 69: {
                BTDatabaseService.ParamForGetActivityCountAtDayAsync param = (BTDatabaseService.ParamForGetActivityCountAtDayAsync) msg.obj;
                getDb().getFormulaCountAtDayImple(param.day, param.baby, param.callback, param.callContext);
                break;
            }

            // Pumped count for the day.
            case 70: {
                BTDatabaseService.ParamForGetActivityCountAtDayAsync param = (BTDatabaseService.ParamForGetActivityCountAtDayAsync) msg.obj;
                getDb().getPumpedCountAtDayImple(param.day, param.baby, param.callback, param.callContext);
                break;
            }

            // Bottle count for the day.
            case 71: {
                BTDatabaseService.ParamForGetActivityCountAtDayAsync param = (BTDatabaseService.ParamForGetActivityCountAtDayAsync) msg.obj;
                getDb().getBottleCountAtDayImple(param.day, param.baby, param.callback, param.callContext);
                break;
            }

            // Id 72 breaks the shared pattern: it uses ParamForGetPumpCountAtDayAsync and forwards
            // only the day, with no baby.
            case 72: {
                BTDatabaseService.ParamForGetPumpCountAtDayAsync param = (BTDatabaseService.ParamForGetPumpCountAtDayAsync) msg.obj;
                getDb().getPumpCountAtDayImple(param.day, param.callback, param.callContext);
                break;
            }

            // Other-feed count for the day, back on the shared parameter class.
            case 73: {
                BTDatabaseService.ParamForGetActivityCountAtDayAsync param = (BTDatabaseService.ParamForGetActivityCountAtDayAsync) msg.obj;
                getDb().getOtherFeedCountAtDayImple(param.day, param.baby, param.callback, param.callContext);
                break;
            }

            // Milestone count for the day.
            case 74: {
                BTDatabaseService.ParamForGetActivityCountAtDayAsync param = (BTDatabaseService.ParamForGetActivityCountAtDayAsync) msg.obj;
                getDb().getMilestoneCountAtDayImple(param.day, param.baby, param.callback, param.callContext);
                break;
            }


            // Growth count for the day.
            case 75: {
                BTDatabaseService.ParamForGetActivityCountAtDayAsync param = (BTDatabaseService.ParamForGetActivityCountAtDayAsync) msg.obj;
                getDb().getGrowthCountAtDayImple(param.day, param.baby, param.callback, param.callContext);
                break;
            }

            // Bath count for the day.
            case 76: {
                BTDatabaseService.ParamForGetActivityCountAtDayAsync param = (BTDatabaseService.ParamForGetActivityCountAtDayAsync) msg.obj;
                getDb().getBathCountAtDayImple(param.day, param.baby, param.callback, param.callContext);
                break;
            }

            // Other-activity count for the day.
            case 77: {
                BTDatabaseService.ParamForGetActivityCountAtDayAsync param = (BTDatabaseService.ParamForGetActivityCountAtDayAsync) msg.obj;
                getDb().getOtherActivityCountAtDayImple(param.day, param.baby, param.callback, param.callContext);
                break;
            }

            // Forwards activityTypes, baby, day and a stats argument; the target method name ends
            // in Async rather than Imple.
            case 100: {
                BTDatabaseService.ParamForGetMainStatInfoAsync param = (BTDatabaseService.ParamForGetMainStatInfoAsync) msg.obj;
                getDb().getMainStatInfoAsync(param.activityTypes, param.baby, param.day, param.stats, param.callback, param.callContext);
                break;
            }

            // Review summary for one day, with arguments in the order activityTypes, aDay, baby.
            case 99: {
                BTDatabaseService.ParamForGetReviewSumInfoAtDayAsync param = (BTDatabaseService.ParamForGetReviewSumInfoAtDayAsync) msg.obj;
                getDb().getReviewSumInfoAtDayImple(param.activityTypes, param.aDay, param.baby, param.callback, param.callContext);
                break;
            }

            // Ids 81, 30001 and 5100 read nothing from msg.obj and pass no callback, so any obj
            // attached is ignored and no reply goes through a callback from here.
            case 81: {
                getDb().loadNursingSession();
                break;
            }
            // Loads the other-activity session, same shape as id 81.
            case 30001: {
                getDb().loadOtherActivitySession();
                break;
            }
            // Loads the pump session, same shape as id 81.
            case 5100: {
                getDb().loadPumpSession();
                break;
            }

            // Nursing session lookup by baby; id 7888 is the WithCreation variant with the same
            // baby argument.
            case 78: {
                BTDatabaseService.ParamForGetNursingSessionForBabyAsync param = (BTDatabaseService.ParamForGetNursingSessionForBabyAsync) msg.obj;
                getDb().getNursingSessionForBabyImple(param.baby, param.callback, param.callContext);
                break;
            }
            // Other-activity session lookup; id 30003 is the NoClean variant with the same baby
            // argument.
            case 30002: {
                BTDatabaseService.ParamForGetOtherActivitySessionForBabyAsync param = (BTDatabaseService.ParamForGetOtherActivitySessionForBabyAsync) msg.obj;
                getDb().getOtherActivitySessionForBabyImple(param.baby, param.callback, param.callContext);
                break;
            }
            // NoClean variant of id 30002, forwarding the same baby.
            case 30003: {
                BTDatabaseService.ParamForGetOtherActivitySessionNoCleanForBabyAsync param = (BTDatabaseService.ParamForGetOtherActivitySessionNoCleanForBabyAsync) msg.obj;
                getDb().getOtherActivitySessionNoCleanForBabyImple(param.baby, param.callback, param.callContext);
                break;
            }
            // Pump session calls take no baby; id 5102 is the NoClean variant.
            case 5101: {
                BTDatabaseService.ParamForGetPumpSessionAsync param = (BTDatabaseService.ParamForGetPumpSessionAsync) msg.obj;
                getDb().getPumpSessionImple(param.callback, param.callContext);
                break;
            }
            // NoClean variant of id 5101, also without arguments beyond the callback pair.
            case 5102: {
                BTDatabaseService.ParamForGetPumpSessionNoCleanAsync param = (BTDatabaseService.ParamForGetPumpSessionNoCleanAsync) msg.obj;
                getDb().getPumpSessionNoCleanImple(param.callback, param.callContext);
                break;
            }
            // The last breast state takes no baby, only the callback pair.
            case 88: {
                BTDatabaseService.ParamForGetLastBreastState param = (BTDatabaseService.ParamForGetLastBreastState) msg.obj;
                getDb().getLastBreastStateImple(param.callback, param.callContext);
                break;
            }
            // The last pump record, also without a baby.
            case 87: {
                BTDatabaseService.ParamForGetLastPumpAsync param = (BTDatabaseService.ParamForGetLastPumpAsync) msg.obj;
                getDb().getLastPumpImple(param.callback, param.callContext);
                break;
            }

            // Creates a nursing session for param.baby.
            case 79: {
                BTDatabaseService.ParamForCreateNursingSessionForBabyAsync param = (BTDatabaseService.ParamForCreateNursingSessionForBabyAsync) msg.obj;
                getDb().createNursingSessionForBabyImple(param.baby, param.callback, param.callContext);
                break;
            }
            // Creates an other-activity session for param.baby.
            case 30004: {
                BTDatabaseService.ParamForCreateOtherActivitySessionForBabyAsync param = (BTDatabaseService.ParamForCreateOtherActivitySessionForBabyAsync) msg.obj;
                getDb().createOtherActivitySessionForBabyImple(param.baby, param.callback, param.callContext);
                break;
            }
            // Pump session creation takes no arguments beyond the callback pair; id 5104 is the
            // variant for a default amount.
            case 5103: {
                BTDatabaseService.ParamForCreatePumpSessionAsync param = (BTDatabaseService.ParamForCreatePumpSessionAsync) msg.obj;
                getDb().createPumpSessionImple(param.callback, param.callContext);
                break;
            }
            // Default-amount variant of id 5103 with the same callback-only arguments.
            case 5104: {
                BTDatabaseService.ParamForCreatePumpSessionWithDefaultAmountAsync param = (BTDatabaseService.ParamForCreatePumpSessionWithDefaultAmountAsync) msg.obj;
                getDb().createPumpSessionWithDefaultAmountImple(param.callback, param.callContext);
                break;
            }

            // Saves an other-activity session; id 30007 sends the same activity to the NoDatabase
            // method instead.
            case 30005: {
                BTDatabaseService.ParamForSaveOtherActivitySessionAsync param = (BTDatabaseService.ParamForSaveOtherActivitySessionAsync) msg.obj;
                getDb().saveOtherActivitySessionImple(param.activity, param.callback, param.callContext);
                break;
            }

            // NoDatabase counterpart of id 30005 with the same activity argument.
            case 30007: {
                BTDatabaseService.ParamForSaveOtherActivitySessionNoDatabaseAsync param = (BTDatabaseService.ParamForSaveOtherActivitySessionNoDatabaseAsync) msg.obj;
                getDb().saveOtherActivitySessionNoDatabaseImple(param.activity, param.callback, param.callContext);
                break;
            }
            // NoDatabase save for the pump session; the other pump session save is id 5105 near
            // the end of this switch.
            case 5107: {
                BTDatabaseService.ParamForSavePumpSessionNoDatabaseAsync param = (BTDatabaseService.ParamForSavePumpSessionNoDatabaseAsync) msg.obj;
                getDb().savePumpSessionNoDatabaseImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Session deletes for nursing, other activity and pump (80, 30006, 5106) each forward
            // param.activity.
            case 80: {
                BTDatabaseService.ParamForDeleteNursingSessionAsync param = (BTDatabaseService.ParamForDeleteNursingSessionAsync) msg.obj;
                getDb().deleteNursingSessionImple(param.activity, param.callback, param.callContext);
                break;
            }
            // Other-activity session delete.
            case 30006: {
                BTDatabaseService.ParamForDeleteOtherActivitySessionAsync param = (BTDatabaseService.ParamForDeleteOtherActivitySessionAsync) msg.obj;
                getDb().deleteOtherActivitySessionImple(param.activity, param.callback, param.callContext);
                break;
            }
            // Pump session delete.
            case 5106: {
                BTDatabaseService.ParamForDeletePumpSessionAsync param = (BTDatabaseService.ParamForDeletePumpSessionAsync) msg.obj;
                getDb().deletePumpSessionImple(param.activity, param.callback, param.callContext);
                break;
            }
            // Temperature records use ids 102 to 104.
            case 102: {
                BTDatabaseService.ParamForSaveTemperatureAsync param = (BTDatabaseService.ParamForSaveTemperatureAsync) msg.obj;
                getDb().saveTemperatureImple(param.activity, param.callback, param.callContext);
                break;
            }
            // Temperature delete forwards only the activity.
            case 103: {
                BTDatabaseService.ParamForDeleteTemperatureAsync param = (BTDatabaseService.ParamForDeleteTemperatureAsync) msg.obj;
                getDb().deleteTemperatureImple(param.activity, param.callback, param.callContext);
                break;
            }
            // Temperature range query over the baby and time window.
            case 104: {
                BTDatabaseService.ParamForGetTemperatureForBabyAsync param = (BTDatabaseService.ParamForGetTemperatureForBabyAsync) msg.obj;
                getDb().getTemperatureForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Vaccine selection list; id 10701 is the variant that forwards an including flag.
            case 107: {
                BTDatabaseService.ParamForGetAllVaccineSelectionAsync param = (BTDatabaseService.ParamForGetAllVaccineSelectionAsync) msg.obj;
                getDb().getAllVaccineSelectionImple(param.callback, param.callContext);
                break;
            }
            // Forwards param.including unchanged.
            case 10701: {
                BTDatabaseService.ParamForGetAllVaccineSelectionIncludeHideAsync param = (BTDatabaseService.ParamForGetAllVaccineSelectionIncludeHideAsync) msg.obj;
                getDb().getAllVaccineSelectionIncludeHideImple(param.including, param.callback, param.callContext);
                break;
            }

            // Looks up one vaccine selection by param.selectionID.
            case 105: {
                BTDatabaseService.ParamForGetVaccineSelectionFromIDAsync param = (BTDatabaseService.ParamForGetVaccineSelectionFromIDAsync) msg.obj;
                getDb().getVaccineSelectionFromIDImple(param.selectionID, param.callback, param.callContext);
                break;
            }
            // Saves the vaccine selection carried in param.selection.
            case 106: {
                BTDatabaseService.ParamForSaveVaccineSelectionAsync param = (BTDatabaseService.ParamForSaveVaccineSelectionAsync) msg.obj;
                getDb().saveVaccineSelectionImple(param.selection, param.callback, param.callContext);
                break;
            }
            // Deletes the vaccine selection carried in param.selection.
            case 108: {
                BTDatabaseService.ParamForDeleteVaccineSelectionAsync param = (BTDatabaseService.ParamForDeleteVaccineSelectionAsync) msg.obj;
                getDb().deleteVaccineSelectionImple(param.selection, param.callback, param.callContext);
                break;
            }
            // Hide and unhide call the VaccineType methods while the parameter classes are named
            // VaccineSelection; both forward param.selection, with 10703 hiding and 10704
            // unhiding.
            case 10703: {
                BTDatabaseService.ParamForHideVaccineSelectionAsync param = (BTDatabaseService.ParamForHideVaccineSelectionAsync) msg.obj;
                getDb().hideVaccineTypeImple(param.selection, param.callback, param.callContext);
                break;
            }
            // Unhide counterpart of id 10703.
            case 10704: {
                BTDatabaseService.ParamForUnHideVaccineSelectionAsync param = (BTDatabaseService.ParamForUnHideVaccineSelectionAsync) msg.obj;
                getDb().unHideVaccineTypeImple(param.selection, param.callback, param.callContext);
                break;
            }
            // The hidden-entry check takes only the callback pair.
            case 10702: {
                BTDatabaseService.ParamForCheckHasHiddenVaccineSelectionAsync param = (BTDatabaseService.ParamForCheckHasHiddenVaccineSelectionAsync) msg.obj;
                getDb().checkHasHiddenVaccineTypeImple(param.callback, param.callContext);
                break;
            }
            // Vaccine records use ids 109 to 113.
            case 109: {
                BTDatabaseService.ParamForSaveVaccineAsync param = (BTDatabaseService.ParamForSaveVaccineAsync) msg.obj;
                getDb().saveVaccineImple(param.activity, param.callback, param.callContext);
                break;
            }
            // Vaccine delete forwards only the activity.
            case 110: {
                BTDatabaseService.ParamForDeleteVaccineAsync param = (BTDatabaseService.ParamForDeleteVaccineAsync) msg.obj;
                getDb().deleteVaccineImple(param.activity, param.callback, param.callContext);
                break;
            }
            // Vaccine range query; id 112 calls an overload of the same method.
            case 111: {
                BTDatabaseService.ParamForGetVaccineForBabyAsync param = (BTDatabaseService.ParamForGetVaccineForBabyAsync) msg.obj;
                getDb().getVaccineForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }
            // Overload of getVaccineForBabyImple with param.type between baby and startTime; id
            // 111 uses the overload without it.
            case 112: {
                BTDatabaseService.ParamForGetVaccineForBabyAndTypeAsync param = (BTDatabaseService.ParamForGetVaccineForBabyAndTypeAsync) msg.obj;
                getDb().getVaccineForBabyImple(param.baby, param.type, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }
            // Full vaccine query over the same baby and window.
            case 113: {
                BTDatabaseService.ParamForGetFullVaccineForBabyAsync param = (BTDatabaseService.ParamForGetFullVaccineForBabyAsync) msg.obj;
                getDb().getFullVaccineForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Medicine selection list; id 11601 forwards an including flag.
            case 116: {
                BTDatabaseService.ParamForGetAllMedicineSelectionAsync param = (BTDatabaseService.ParamForGetAllMedicineSelectionAsync) msg.obj;
                getDb().getAllMedicineSelectionImple(param.callback, param.callContext);
                break;
            }
            // Forwards param.including unchanged.
            case 11601: {
                BTDatabaseService.ParamForGetAllMedicineSelectionIncludeHideAsync param = (BTDatabaseService.ParamForGetAllMedicineSelectionIncludeHideAsync) msg.obj;
                getDb().getAllMedicineSelectionIncludeHideImple(param.including, param.callback, param.callContext);
                break;
            }
            // Looks up one medicine selection by param.selectionID.
            case 114: {
                BTDatabaseService.ParamForGetMedicineSelectionFromIDAsync param = (BTDatabaseService.ParamForGetMedicineSelectionFromIDAsync) msg.obj;
                getDb().getMedicineSelectionFromIDImple(param.selectionID, param.callback, param.callContext);
                break;
            }
            // Saves the medicine selection carried in param.selection.
            case 115: {
                BTDatabaseService.ParamForSaveMedicineSelectionAsync param = (BTDatabaseService.ParamForSaveMedicineSelectionAsync) msg.obj;
                getDb().saveMedicineSelectionImple(param.selection, param.callback, param.callContext);
                break;
            }
            // Deletes the medicine selection carried in param.selection.
            case 117: {
                BTDatabaseService.ParamForDeleteMedicineSelectionAsync param = (BTDatabaseService.ParamForDeleteMedicineSelectionAsync) msg.obj;
                getDb().deleteMedicineSelectionImple(param.selection, param.callback, param.callContext);
                break;
            }
            // For medicine the hide id is 11604 and the unhide id is 11603, the reverse of the
            // vaccine pair 10703 and 10704, so ids cannot be inferred from the other lists.
            case 11604: {
                BTDatabaseService.ParamForHideMedicineTypeAsync param = (BTDatabaseService.ParamForHideMedicineTypeAsync) msg.obj;
                getDb().hideMedicineTypeImple(param.selection, param.callback, param.callContext);
                break;
            }
            // Unhide counterpart of id 11604.
            case 11603: {
                BTDatabaseService.ParamForUnHideMedicineTypeAsync param = (BTDatabaseService.ParamForUnHideMedicineTypeAsync) msg.obj;
                getDb().unHideMedicineTypeImple(param.selection, param.callback, param.callContext);
                break;
            }
            // The hidden-entry check takes only the callback pair.
            case 11602: {
                BTDatabaseService.ParamForCheckHasHiddenMedicineTypeAsync param = (BTDatabaseService.ParamForCheckHasHiddenMedicineTypeAsync) msg.obj;
                getDb().checkHasHiddenMedicineTypeImple(param.callback, param.callContext);
                break;
            }
            // Medicine records use ids 118 to 122.
            case 118: {
                BTDatabaseService.ParamForSaveMedicineAsync param = (BTDatabaseService.ParamForSaveMedicineAsync) msg.obj;
                getDb().saveMedicineImple(param.activity, param.callback, param.callContext);
                break;
            }
            // Medicine delete forwards only the activity.
            case 119: {
                BTDatabaseService.ParamForDeleteMedicineAsync param = (BTDatabaseService.ParamForDeleteMedicineAsync) msg.obj;
                getDb().deleteMedicineImple(param.activity, param.callback, param.callContext);
                break;
            }
            // Medicine range query; id 121 calls an overload that adds a type.
            case 120: {
                BTDatabaseService.ParamForGetMedicineForBabyAsync param = (BTDatabaseService.ParamForGetMedicineForBabyAsync) msg.obj;
                getDb().getMedicineForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }
            // Overload of getMedicineForBabyImple with param.type between baby and startTime,
            // mirroring id 112 for vaccines.
            case 121: {
                BTDatabaseService.ParamForGetMedicineForBabyAndTypeAsync param = (BTDatabaseService.ParamForGetMedicineForBabyAndTypeAsync) msg.obj;
                getDb().getMedicineForBabyImple(param.baby, param.type, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }
            // Full medicine query over the same baby and window.
            case 122: {
                BTDatabaseService.ParamForGetFullMedicineForBabyAsync param = (BTDatabaseService.ParamForGetFullMedicineForBabyAsync) msg.obj;
                getDb().getFullMedicineForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }


            // Ids 123 and 124 take one time window; 125, 126 and 127 also forward prevStartTime
            // and prevEndTime as a second window.
            case 123: {
                BTDatabaseService.ParamForGetChartAllStatsForBabyAsync param = (BTDatabaseService.ParamForGetChartAllStatsForBabyAsync) msg.obj;
                getDb().getChartAllStatsForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Diaper daily summary over one window.
            case 124: {
                BTDatabaseService.ParamForGetDiaperDailySummaryForBabyAsync param = (BTDatabaseService.ParamForGetDiaperDailySummaryForBabyAsync) msg.obj;
                getDb().getDiaperDailySummaryForBabyImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Forwards both windows, current first and then prevStartTime, prevEndTime.
            case 127: {
                BTDatabaseService.ParamForGetFormulaPumpedDailySummaryForBabyAsync param = (BTDatabaseService.ParamForGetFormulaPumpedDailySummaryForBabyAsync) msg.obj;
                getDb().getFormulaPumpedDailySummaryForBabyImple(param.baby, param.startTime, param.endTime, param.prevStartTime, param.prevEndTime, param.callback, param.callContext);
                break;
            }

            // Sleep chart with both windows.
            case 125: {
                BTDatabaseService.ParamForGetChartSleepStatsForBabyAsync param = (BTDatabaseService.ParamForGetChartSleepStatsForBabyAsync) msg.obj;
                getDb().getChartSleepStatsForBabyAsyncImple(param.baby, param.startTime, param.endTime, param.prevStartTime, param.prevEndTime, param.callback, param.callContext);
                break;
            }
            // Nursing chart with both windows.
            case 126: {
                BTDatabaseService.ParamForGetChartNursingStatsForBabyAsync param = (BTDatabaseService.ParamForGetChartNursingStatsForBabyAsync) msg.obj;
                getDb().getChartNursingStatsForBabyAsyncImple(param.baby, param.startTime, param.endTime, param.prevStartTime, param.prevEndTime, param.callback, param.callContext);
                break;
            }
            // The temperature chart takes a single reviewDay instead of time windows.
            case 1330003: {
                BTDatabaseService.ParamForGetChartTemperatureStatsForBabyAsync param = (BTDatabaseService.ParamForGetChartTemperatureStatsForBabyAsync) msg.obj;
                getDb().getChartTemperatureStatsForBabyAsyncImple(param.baby, param.reviewDay, param.callback, param.callContext);
                break;
            }

            // Looks up by param.typeID with no baby.
            case 131: {
                BTDatabaseService.ParamForGetLastSupplementUnitAsync param = (BTDatabaseService.ParamForGetLastSupplementUnitAsync) msg.obj;
                getDb().getLastSupplementUnitAsyncImple(param.typeID, param.callback, param.callContext);
                break;
            }

            // Forwards seven values in a fixed order: baby, activityTypes, otherType, endDay,
            // itemCount, mustDay, firstRecordTime; swapping two neighbours of the same type would
            // still compile, so keep this order in step with the method.
            case 99001: {
                BTDatabaseService.ParamForGetReviewDataForBabyAsync param = (BTDatabaseService.ParamForGetReviewDataForBabyAsync) msg.obj;
                getDb().getReviewDataForBabyImple(param.baby, param.activityTypes, param.otherType, param.endDay, param.itemCount, param.mustDay, param.firstRecordTime, param.callback, param.callContext);
                break;
            }
            // Report over startDay to endDay; unlike id 99001 it forwards no item count.
            case 99002: {
                BTDatabaseService.ParamForGetReviewReportForBabyAsync param = (BTDatabaseService.ParamForGetReviewReportForBabyAsync) msg.obj;
                getDb().getReviewReportForBabyImple(param.baby, param.activityTypes, param.otherType, param.startDay, param.endDay, param.callback, param.callContext);
                break;
            }

            // Progress list of last records for the baby.
            case 153: {
                BTDatabaseService.ParamForGetProgressLastRecordListForBabyAsync param = (BTDatabaseService.ParamForGetProgressLastRecordListForBabyAsync) msg.obj;
                getDb().getProgressLastRecordListForBabyImple(param.baby, param.callback, param.callContext);
                break;
            }

            // Progress data for the baby.
            case 154: {
                BTDatabaseService.ParamForGetProgressDataForBabyAsync param = (BTDatabaseService.ParamForGetProgressDataForBabyAsync) msg.obj;
                getDb().getProgressDataForBabyImple(param.baby, param.callback, param.callContext);
                break;
            }

            // The chart report forwards chartViewType, periodType, reviewDay and chartStats after
            // the baby.
            case 99003: {
                BTDatabaseService.ParamForGetChartReportForBabyAsync param = (BTDatabaseService.ParamForGetChartReportForBabyAsync) msg.obj;
                getDb().getChartReportForBabyImple(param.baby, param.chartViewType, param.periodType, param.reviewDay, param.chartStats, param.callback, param.callContext);
                break;
            }

            // Pump session save, grouped by id with 5100 to 5107 but placed here in the switch.
            case 5105: {
                BTDatabaseService.ParamForSavePumpSessionAsync param = (BTDatabaseService.ParamForSavePumpSessionAsync) msg.obj;
                getDb().savePumpSessionImple(param.activity, param.callback, param.callContext);
                break;
            }

            // Milestone selections use ids 8 to 13 and 10001 to 10004; this one looks up by
            // param.descID.
            case 8: {
                BTDatabaseService.ParamForGetMilestoneSelectionFromIDAsync param = (BTDatabaseService.ParamForGetMilestoneSelectionFromIDAsync) msg.obj;
                getDb().getMilestoneSelectionFromIDImple(param.descID, param.callback, param.callContext);
                break;
            }

            // Saves the milestone selection in param.selection.
            case 9: {
                BTDatabaseService.ParamForSaveMilestoneSelectionAsync param = (BTDatabaseService.ParamForSaveMilestoneSelectionAsync) msg.obj;
                getDb().saveMilestoneSelectionImple(param.selection, param.callback, param.callContext);
                break;
            }

            // Deletes the milestone selection in param.selection.
            case 11: {
                BTDatabaseService.ParamForDeleteMilestoneSelectionAsync param = (BTDatabaseService.ParamForDeleteMilestoneSelectionAsync) msg.obj;
                getDb().deleteMilestoneSelectionImple(param.selection, param.callback, param.callContext);
                break;
            }

            // The hidden-entry check takes only the callback pair.
            case 10002: {
                BTDatabaseService.ParamForCheckHasHiddenMilestoneSelectionAsync param = (BTDatabaseService.ParamForCheckHasHiddenMilestoneSelectionAsync) msg.obj;
                getDb().checkHasHiddenMilestoneTypeImple(param.callback, param.callContext);
                break;
            }

            // Forwards param.including unchanged.
            case 10001: {
                BTDatabaseService.ParamForGetAllMilestoneSelectionIncludeHideAsync param = (BTDatabaseService.ParamForGetAllMilestoneSelectionIncludeHideAsync) msg.obj;
                getDb().getAllMilestoneSelectionIncludeHideImple(param.including, param.callback, param.callContext);
                break;
            }

            // Milestone selections for param.baby.
            case 12: {
                BTDatabaseService.ParamForGetAllMilestoneSelectionForBabyAsync param = (BTDatabaseService.ParamForGetAllMilestoneSelectionForBabyAsync) msg.obj;
                getDb().getAllMilestoneSelectionForBabyImple(param.baby, param.callback, param.callContext);
                break;
            }

            // Takes param.reviewTime as well as the baby.
            case 13: {
                BTDatabaseService.ParamForGetLastMilestoneSelectionForBabyAsync param = (BTDatabaseService.ParamForGetLastMilestoneSelectionForBabyAsync) msg.obj;
                getDb().getLastMilestoneSelectionForBabyImple(param.baby, param.reviewTime, param.callback, param.callContext);
                break;
            }

            // All milestone selections, with no baby.
            case 10: {
                BTDatabaseService.ParamForGetAllMilestoneSelectionAsync param = (BTDatabaseService.ParamForGetAllMilestoneSelectionAsync) msg.obj;
                getDb().getAllMilestoneSelectionImple(param.callback, param.callContext);
                break;
            }

            // Hide and unhide call the MilestoneType methods with param.selection.
            case 10003: {
                BTDatabaseService.ParamForHideMilestoneSelectionAsync param = (BTDatabaseService.ParamForHideMilestoneSelectionAsync) msg.obj;
                getDb().hideMilestoneTypeImple(param.selection, param.callback, param.callContext);
                break;
            }

            // Unhide counterpart of id 10003.
            case 10004: {
                BTDatabaseService.ParamForUnHideMilestoneSelectionAsync param = (BTDatabaseService.ParamForUnHideMilestoneSelectionAsync) msg.obj;
                getDb().unHideMilestoneTypeImple(param.selection, param.callback, param.callContext);
                break;
            }

            // Other-feed selections use ids 4 to 7 plus 6003, 6004, 60001 and 60002.
            case 5: {
                BTDatabaseService.ParamForSaveOtherFeedSelectionAsync param = (BTDatabaseService.ParamForSaveOtherFeedSelectionAsync) msg.obj;
                getDb().saveOtherFeedSelectionImple(param.selection, param.callback, param.callContext);
                break;
            }

            // Deletes the other-feed selection in param.selection.
            case 7: {
                BTDatabaseService.ParamForDeleteOtherFeedSelectionAsync param = (BTDatabaseService.ParamForDeleteOtherFeedSelectionAsync) msg.obj;
                getDb().deleteOtherFeedSelectionImple(param.selection, param.callback, param.callContext);
                break;
            }

            // Looks up an other-feed selection by param.descID.
            case 4: {
                BTDatabaseService.ParamForGetOtherFeedSelectionFromIDAsync param = (BTDatabaseService.ParamForGetOtherFeedSelectionFromIDAsync) msg.obj;
                getDb().getOtherFeedSelectionFromIDImple(param.descID, param.callback, param.callContext);
                break;
            }

            // All other-feed selections.
            case 6: {
                BTDatabaseService.ParamForGetAllOtherFeedSelectionAsync param = (BTDatabaseService.ParamForGetAllOtherFeedSelectionAsync) msg.obj;
                getDb().getAllOtherFeedSelectionImple(param.callback, param.callContext);
                break;
            }

            // Forwards param.including unchanged.
            case 60001: {
                BTDatabaseService.ParamForGetAllOtherFeedSelectionIncludeHideAsync param = (BTDatabaseService.ParamForGetAllOtherFeedSelectionIncludeHideAsync) msg.obj;
                getDb().getAllOtherFeedSelectionIncludeHideImple(param.including, param.callback, param.callContext);
                break;
            }

            // Other-feed hide and unhide dispatch to the SupplementType methods, so the parameter
            // class names and the implementation names differ.
            case 6003: {
                BTDatabaseService.ParamForHideOtherFeedSelectionAsync param = (BTDatabaseService.ParamForHideOtherFeedSelectionAsync) msg.obj;
                getDb().hideSupplementTypeImple(param.selection, param.callback, param.callContext);
                break;
            }

            // Unhide counterpart of id 6003.
            case 6004: {
                BTDatabaseService.ParamForUnHideOtherFeedSelectionAsync param = (BTDatabaseService.ParamForUnHideOtherFeedSelectionAsync) msg.obj;
                getDb().unHideSupplementTypeImple(param.selection, param.callback, param.callContext);
                break;
            }

            // The hidden-entry check, again routed to a Supplement method.
            case 60002: {
                BTDatabaseService.ParamForCheckHasHiddenOtherFeedSelectionAsync param = (BTDatabaseService.ParamForCheckHasHiddenOtherFeedSelectionAsync) msg.obj;
                getDb().checkHasHiddenSupplementTypeImple(param.callback, param.callContext);
                break;
            }

            // Starting a transaction upload takes only the callback pair.
            case 137: {
                BTDatabaseService.ParamForStartUploadNewTransaction param = (BTDatabaseService.ParamForStartUploadNewTransaction) msg.obj;
                getDb().startUploadNewTransactionImple(param.callback, param.callContext);
                break;
            }

            // Starting a transaction check takes only the callback pair.
            case 142: {
                BTDatabaseService.ParamForStartCheckNewTransaction param = (BTDatabaseService.ParamForStartCheckNewTransaction) msg.obj;
                getDb().startCheckNewTransactionImple(param.callback, param.callContext);
                break;
            }
            // Forwards param.pictureFilePath to a method without the Imple suffix.
            case 140: {
                BTDatabaseService.ParamForDeletePictureItemAndStartUploadNewPicture param = (BTDatabaseService.ParamForDeletePictureItemAndStartUploadNewPicture) msg.obj;
                getDb().deletePictureItemAndStartUploadNewPicture(param.pictureFilePath, param.callback, param.callContext);
                break;
            }

            // Deleting all transaction logs takes only the callback pair.
            case 138: {
                BTDatabaseService.ParamForDeleteAllTransactionLog param = (BTDatabaseService.ParamForDeleteAllTransactionLog) msg.obj;
                getDb().deleteAllTransactionLogImple(param.callback, param.callContext);
                break;
            }
            // Forwards the one param.transactionItem to delete.
            case 139: {
                BTDatabaseService.ParamForDeleteTransactionLogAndStartUploadNewTransaction param = (BTDatabaseService.ParamForDeleteTransactionLogAndStartUploadNewTransaction) msg.obj;
                getDb().deleteTransactionLogAndStartUploadNewTransactionImple(param.transactionItem, param.callback, param.callContext);
                break;
            }
            // Import, export and CSV export (135, 136, 134) take only the callback pair.
            case 135: {
                BTDatabaseService.ParamForImportDataCloneAsync param = (BTDatabaseService.ParamForImportDataCloneAsync) msg.obj;
                getDb().importDataCloneImple(param.callback, param.callContext);
                break;
            }

            // Export counterpart of id 135.
            case 136: {
                BTDatabaseService.ParamForExportDataCloneAsync param = (BTDatabaseService.ParamForExportDataCloneAsync) msg.obj;
                getDb().exportDataCloneImple(param.callback, param.callContext);
                break;
            }
            // CSV export, same callback-only arguments.
            case 134: {
                BTDatabaseService.ParamForExportCSVAsync param = (BTDatabaseService.ParamForExportCSVAsync) msg.obj;
                getDb().exportCSVImple(param.callback, param.callContext);
                break;
            }

            // Joy pictures for the baby within the time window.
            case 132: {
                BTDatabaseService.ParamForGetJoyPictureForBabyInPeriodAsync param = (BTDatabaseService.ParamForGetJoyPictureForBabyInPeriodAsync) msg.obj;
                getDb().getJoyPictureForBabyInPeriodImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Ids 133 and 1330002 both serve other-activity charts; 133 takes one window and calls
            // the plain method, while 1330002 adds the previous window and calls the method ending
            // in 4.
            case 133: {
                BTDatabaseService.ParamForGetChartOtherActivityStatsForBabyAsync param = (BTDatabaseService.ParamForGetChartOtherActivityStatsForBabyAsync) msg.obj;
                getDb().getChartOtherActivityStatsForBabyAsyncImple(param.baby, param.startTime, param.endTime, param.callback, param.callContext);
                break;
            }

            // Forwards deviceID, transactionList and the silence flag, in that order, ahead of the
            // callback pair.
            case 143: {
                BTDatabaseService.ParamForMergeTransactionLogs param = (BTDatabaseService.ParamForMergeTransactionLogs) msg.obj;
                getDb().mergeTransactionLogsImple(param.deviceID, param.transactionList, param.silence, param.callback, param.callContext);
                break;
            }


            // Forwards only param.groupSeed besides the callback pair.
            case 141: {
                BTDatabaseService.ParamForReplaceDBWithGroupSeedAndReturnPictureListAsync param = (BTDatabaseService.ParamForReplaceDBWithGroupSeedAndReturnPictureListAsync) msg.obj;
                getDb().replaceDBWithGroupSeedAndReturnPictureListImple(param.groupSeed, param.callback, param.callContext);
                break;
            }

            // Reports a finished download with param.fileName and the success flag.
            case 144: {
                BTDatabaseService.ParamForDownloadPictureDone param = (BTDatabaseService.ParamForDownloadPictureDone) msg.obj;
                getDb().downloadPictureDone(param.fileName, param.success, param.callback, param.callContext);
                break;
            }

            // Forwards the current baby and the nextOrPrev value.
            case 145: {
                BTDatabaseService.ParamForGetNextBabyAsync param = (BTDatabaseService.ParamForGetNextBabyAsync) msg.obj;
                getDb().getNextBabyImple(param.baby, param.nextOrPrev, param.callback, param.callContext);
                break;
            }

            // All pump adjustments, with no baby.
            case 98001: {
                BTDatabaseService.ParamForGetAllPumpAdjustmentAsync param = (BTDatabaseService.ParamForGetAllPumpAdjustmentAsync) msg.obj;
                getDb().getAllPumpAdjustmentImple(param.callback, param.callContext);
                break;
            }

            // Diaper chart with both windows, sent to getChartDiaperStatsForBabyAsyncImple.
            case 124001: {
                BTDatabaseService.ParamForGetDiaperStatsForBabyAsync param = (BTDatabaseService.ParamForGetDiaperStatsForBabyAsync) msg.obj;
                getDb().getChartDiaperStatsForBabyAsyncImple(param.baby, param.startTime, param.endTime, param.prevStartTime, param.prevEndTime, param.callback, param.callContext);
                break;
            }

            // Supplement chart with both windows.
            case 130: {
                BTDatabaseService.ParamForGetChartSuppplementStatsForBabyAsync param = (BTDatabaseService.ParamForGetChartSuppplementStatsForBabyAsync) msg.obj;
                getDb().getChartSuppplementStatsForBabyAsyncImple(param.baby, param.startTime, param.endTime, param.prevStartTime, param.prevEndTime, param.callback, param.callContext);
                break;
            }

            // The pumping chart takes both windows but no baby, like id 1290001.
            case 129: {
                BTDatabaseService.ParamForGetChartPumpingStatsForBabyAsync param = (BTDatabaseService.ParamForGetChartPumpingStatsForBabyAsync) msg.obj;
                getDb().getChartPumpingStatsForBabyAsyncImple(param.startTime, param.endTime, param.prevStartTime, param.prevEndTime, param.callback, param.callContext);
                break;
            }

            // Second other-activity chart form, calling the method ending in 4.
            case 1330002: {
                BTDatabaseService.ParamForGetChartOtherActivityStatsForBabyAsync4 param = (BTDatabaseService.ParamForGetChartOtherActivityStatsForBabyAsync4) msg.obj;
                getDb().getChartOtherActivityStatsForBabyAsyncImple4(param.baby, param.startTime, param.endTime, param.prevStartTime, param.prevEndTime, param.callback, param.callContext);
                break;
            }

            // Medication chart with both windows.
            case 1330001: {
                BTDatabaseService.ParamForGetChartMedicationStatsForBabyAsync param = (BTDatabaseService.ParamForGetChartMedicationStatsForBabyAsync) msg.obj;
                getDb().getChartMedicationStatsForBabyAsyncImple(param.baby, param.startTime, param.endTime, param.prevStartTime, param.prevEndTime, param.callback, param.callContext);
                break;
            }

            // Second sleep chart form, calling the method ending in 4.
            case 125001: {
                BTDatabaseService.ParamForGetChartSleepStatsForBabyAsync4 param = (BTDatabaseService.ParamForGetChartSleepStatsForBabyAsync4) msg.obj;
                getDb().getChartSleepStatsForBabyAsyncImple4(param.baby, param.startTime, param.endTime, param.prevStartTime, param.prevEndTime, param.callback, param.callContext);
                break;
            }

            // Second pumping chart form, again without a baby.
            case 1290001: {
                BTDatabaseService.ParamForGetChartPumpingStatsForBabyAsync4 param = (BTDatabaseService.ParamForGetChartPumpingStatsForBabyAsync4) msg.obj;
                getDb().getChartPumpingStatsForBabyAsyncImple4(param.startTime, param.endTime, param.prevStartTime, param.prevEndTime, param.callback, param.callContext);
                break;
            }

            // Baby hide requests 140001 to 140003 identify babies by babyID; the check takes only
            // the callback pair.
            case 140001: {
                BTDatabaseService.ParamForCheckHasHiddenBabyAsync param = (BTDatabaseService.ParamForCheckHasHiddenBabyAsync) msg.obj;
                getDb().checkHasHiddenBabyImple(param.callback, param.callContext);
                break;
            }

            // Hides the baby with param.babyID.
            case 140002: {
                BTDatabaseService.ParamForHideBabyAsync param = (BTDatabaseService.ParamForHideBabyAsync) msg.obj;
                getDb().hideBabyImple(param.babyID, param.callback, param.callContext);
                break;
            }

            // Unhides the baby with param.babyID.
            case 140003: {
                BTDatabaseService.ParamForUnHideBabyAsync param = (BTDatabaseService.ParamForUnHideBabyAsync) msg.obj;
                getDb().unHideBabyImple(param.babyID, param.callback, param.callContext);
                break;
            }

            // The WithCreation variant of the nursing session lookup at id 78.
            case 7888: {
                BTDatabaseService.ParamForGetNursingSessionForBabyWithCreationAsync param = (BTDatabaseService.ParamForGetNursingSessionForBabyWithCreationAsync) msg.obj;
                getDb().getNursingSessionForBabyWithCreation(param.baby, param.callback, param.callContext);
                break;
            }

            // Forwards param.noFailedLimit to select the first photo to download.
            case 146: {
                BTDatabaseService.ParamForGetFirstDownloadPhotoWithNoFailedLimit param = (BTDatabaseService.ParamForGetFirstDownloadPhotoWithNoFailedLimit) msg.obj;
                getDb().getFirstDownloadPhotoWithNoFailedLimit(param.noFailedLimit, param.callback, param.callContext);
                break;
            }

            // Raises the failed count for param.fileName.
            case 147: {
                BTDatabaseService.ParamForIncreaseDownloadPhotoFileFailedCount param = (BTDatabaseService.ParamForIncreaseDownloadPhotoFileFailedCount) msg.obj;
                getDb().increaseDownloadPhotoFileFailedCount(param.fileName, param.callback, param.callContext);
                break;
            }
            // Removes the download entry for param.fileName.
            case 148: {
                BTDatabaseService.ParamForDeleteDownloadPhotoFile param = (BTDatabaseService.ParamForDeleteDownloadPhotoFile) msg.obj;
                getDb().deleteDownloadPhotoFile(param.fileName, param.callback, param.callContext);
                break;
            }

            // Fetches the first sync transaction log with only the callback pair.
            case 149: {
                BTDatabaseService.ParamForGetFirstSyncTransactionLog param = (BTDatabaseService.ParamForGetFirstSyncTransactionLog) msg.obj;
                getDb().getFirstSyncTransactionLog(param.callback, param.callContext);
                break;
            }
            // Deletes the sync log in param.transactionItem.
            case 150: {
                BTDatabaseService.ParamForDeleteSyncTransactionLog param = (BTDatabaseService.ParamForDeleteSyncTransactionLog) msg.obj;
                getDb().deleteSyncTransactionLog(param.transactionItem, param.callback, param.callContext);
                break;
            }
            // Fetches the first photo to upload.
            case 151: {
                BTDatabaseService.ParamForGetFirstUploadPhoto param = (BTDatabaseService.ParamForGetFirstUploadPhoto) msg.obj;
                getDb().getFirstUploadPhoto(param.callback, param.callContext);
                break;
            }
            // Deletes the upload entry for param.photoPath.
            case 152: {
                BTDatabaseService.ParamForDeleteUploadPhoto param = (BTDatabaseService.ParamForDeleteUploadPhoto) msg.obj;
                getDb().deleteUploadPhoto(param.photoPath, param.callback, param.callContext);
                break;
            }
            // Lists merged transaction device info with only the callback pair.
            case 1420001: {
                BTDatabaseService.ParamForGetAllMergedTransactionDeviceInfo param = (BTDatabaseService.ParamForGetAllMergedTransactionDeviceInfo) msg.obj;
                getDb().getAllMergedTransactionDeviceInfo(param.callback, param.callContext);
                break;
            }
        }
    }

}
