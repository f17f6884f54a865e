/*
 * Each test saves entries through BTDatabaseService and reads them back through the same service,
 * checking what the screens rely on. Every entry kind must round-trip, and daily statistics and
 * main stats must add up for one fixed day. A running nursing timer must survive a new service
 * instance and turn into an entry when stopped. Deletes must be refused while records depend on
 * the target. Hidden vaccine selections must leave the picker list but stay in the full list.
 * setUp binds the services, forces metric volume units and saves a baby, and at() places every
 * entry inside one local day.
 */
package com.pelromex.babytracker_android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.activities.StartTestSupport;
import com.pelromex.babytracker_android.btai.BTAIDatabaseEventStore;
import com.pelromex.babytracker_android.btai.BTAIEvents;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.Bath;
import com.pelromex.babytracker_android.data_objects.ChartFormulaStats;
import com.pelromex.babytracker_android.data_objects.ChartNursingStats;
import com.pelromex.babytracker_android.data_objects.Diaper;
import com.pelromex.babytracker_android.data_objects.DiaperStatus;
import com.pelromex.babytracker_android.data_objects.EditableSelection;
import com.pelromex.babytracker_android.data_objects.EditableSelectionHolder;
import com.pelromex.babytracker_android.data_objects.Formula;
import com.pelromex.babytracker_android.data_objects.Growth;
import com.pelromex.babytracker_android.data_objects.Joy;
import com.pelromex.babytracker_android.data_objects.MainStats;
import com.pelromex.babytracker_android.data_objects.Medication;
import com.pelromex.babytracker_android.data_objects.MedicationSelection;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.MilestoneSelection;
import com.pelromex.babytracker_android.data_objects.Nursing;
import com.pelromex.babytracker_android.data_objects.NursingSession;
import com.pelromex.babytracker_android.data_objects.NursingSessionSignal;
import com.pelromex.babytracker_android.data_objects.NursingSessionState;
import com.pelromex.babytracker_android.data_objects.OtherActivity;
import com.pelromex.babytracker_android.data_objects.OtherActivityDescription;
import com.pelromex.babytracker_android.data_objects.OtherFeed;
import com.pelromex.babytracker_android.data_objects.OtherFeedSelection;
import com.pelromex.babytracker_android.data_objects.Pump;
import com.pelromex.babytracker_android.data_objects.Pumped;
import com.pelromex.babytracker_android.data_objects.Sleep;
import com.pelromex.babytracker_android.data_objects.StatDiaperDailySummary;
import com.pelromex.babytracker_android.data_objects.StatFormulaPumpedDailySummary;
import com.pelromex.babytracker_android.data_objects.StatNursingDailySummary;
import com.pelromex.babytracker_android.data_objects.Temperature;
import com.pelromex.babytracker_android.data_objects.Vaccine;
import com.pelromex.babytracker_android.data_objects.VaccineSelection;
import com.pelromex.babytracker_android.data_objects.VolumeMeasure;
import com.pelromex.babytracker_android.data_objects.WeightMeasure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * Drives BTDatabaseService as the screens do: each request goes through the service's handler
 * thread into BTDatabaseImple and answers through the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class BTDatabaseServiceTest {

    /**
     * Lets a test write a service call as a lambda that takes the callback; call() adapts it with
     * a method reference to what StartTestSupport.call accepts.
     */
    private interface Request {
        void send(DatabaseCallback callback);
    }

    /**
     * The timer test reassigns this to a new service, and that test's later calls go to the new
     * instance.
     */
    private BTDatabaseService service;
    private Baby baby;
    /**
     * Local midnight of the day under test; at() places entries on it.
     */
    private Date day;

    /**
     * Hands the request to StartTestSupport.call and returns the DatabaseResult it yields, so
     * tests can read both the code and the value.
     */
    private DatabaseResult call(Request request) throws Exception {
        return StartTestSupport.call(request::send);
    }

    /**
     * Any result code other than 0 fails the test at once, so a failed save stops the test before
     * anything is read.
     */
    private void save(Request request) throws Exception {
        assertEquals(0, call(request).resultCode);
    }

    /**
     * Keeps the date of day and sets only the hour and minute. Seconds and milliseconds stay zero
     * from setUp, so at(6, 0) is exactly six hours after day.
     */
    private Date at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTime();
    }

    @Before
    public void setUp() throws Exception {
        // The holder binds the database, sync and backup services, so they are bound first.
        service = StartTestSupport.start();
        // Metric volume units, so amounts stored in ounces are read back in millilitres below.
        SingletoneHolder.getInstance(RuntimeEnvironment.getApplication()).getConfiguration().setUsesEnglishVolumeMeasure(false);
        Calendar c = Calendar.getInstance();
        // A fixed day in the default time zone, so the day-based queries have known bounds.
        c.set(2024, Calendar.MAY, 10, 0, 0, 0);
        // set() leaves the current milliseconds in place, so zeroing them makes day an exact
        // midnight.
        c.set(Calendar.MILLISECOND, 0);
        day = c.getTime();
        baby = new Baby();
        baby.setName("Ann");
        // Thirty days before the test day, so every entry falls after the birth date.
        baby.setDob(new Date(day.getTime() - 30L * 24 * 3600 * 1000));
        // The baby must be stored before any entry that refers to it.
        save(cb -> service.saveBabyAsync(baby, cb, null));
    }

    /**
     * Places a diaper of the given status on the hour of the test day.
     */
    private Diaper diaper(DiaperStatus status, int hour) {
        Diaper d = new Diaper(baby);
        d.setStatus(status);
        d.setTime(at(hour, 0));
        return d;
    }

    /**
     * Left and right durations are minutes, which the nursing statistics below sum per day.
     */
    private Nursing nursing(int hour, int left, int right) {
        Nursing n = new Nursing(baby, 0);
        n.setTime(at(hour, 0));
        n.setLeftDuration(left);
        n.setRightDuration(right);
        return n;
    }

    @Test
    public void eachKindOfEntryIsSavedAndReadBack() throws Exception {
        ArrayList<Activity> entries = new ArrayList<>();
        // Entries 0 to 2 are timed here at 1:00, 2:00 and 3:00; the loop below times the rest.
        entries.add(diaper(DiaperStatus.DiaperStatusWet, 1));
        Sleep sleep = new Sleep(baby);
        sleep.setTime(at(2, 0));
        sleep.setDuration(95);
        entries.add(sleep);
        entries.add(nursing(3, 10, 5));
        entries.add(new Formula(baby, false, 120));
        entries.add(new Pumped(baby, false, 60));
        Growth growth = new Growth(baby);
        WeightMeasure weight = new WeightMeasure(false);
        weight.setValue(4.2f);
        growth.setWeight(weight);
        entries.add(growth);
        entries.add(new Temperature(baby, false));
        Vaccine vaccine = new Vaccine(baby);
        // Picks a seeded vaccine kind by its ID. The read-back checks that it resolves to a
        // non-empty name.
        vaccine.setVaccineType(new VaccineSelection("EasyLogSeed001ddeae8f0-8805-11e2-9e96-0800200c9a66"));
        entries.add(vaccine);
        Milestone milestone = new Milestone(baby);
        milestone.setMilestoneType(new MilestoneSelection("EasyLogSeed56cc56b0-894f-11e2-9e96-0800200c9a66"));
        entries.add(milestone);
        entries.add(new Joy(baby));
        OtherActivity other = new OtherActivity(baby);
        other.setDesc(new OtherActivityDescription("EasyLogSeed3559dca0-8cbf-11e2-9e96-0800200c9a66"));
        other.setDuration(15);
        entries.add(other);
        entries.add(new Bath(baby));
        OtherFeed feed = new OtherFeed(baby);
        feed.setFeedType(new OtherFeedSelection("EasyLogSeed72504c30-8c55-11e2-9e96-0800200c9a66"));
        VolumeMeasure amount = new VolumeMeasure(false);
        amount.setValue(30);
        feed.setAmount(amount);
        entries.add(feed);
        MedicationSelection drug = new MedicationSelection();
        drug.setName("Vitamin D");
        drug.setUnit("drop");
        // The medication's selection is saved first so that the entry can refer to it.
        save(cb -> service.saveMedicineSelectionAsync(drug, cb, null));
        Medication medication = new Medication(baby);
        medication.setMedicationSelection(drug);
        medication.setAmount(2);
        entries.add(medication);
        // Spaces entries from index 3 one hour apart. The formula at index 3 gets 4 + 3 = 7:00 and
        // the medication at index 13 gets 17:00, all inside the day.
        for (int i = 3; i < entries.size(); i++) {
            entries.get(i).setTime(at(4 + i, 0));
        }
        // The casts and indices follow the order the list was filled in; reordering the adds
        // breaks them.
        save(cb -> service.saveDiaperAsync((Diaper) entries.get(0), cb, null));
        save(cb -> service.saveSleepAsync(sleep, cb, null));
        save(cb -> service.saveNursingAsync((Nursing) entries.get(2), cb, null));
        save(cb -> service.saveFormulaAsync((Formula) entries.get(3), cb, null));
        save(cb -> service.savePumpedAsync((Pumped) entries.get(4), cb, null));
        save(cb -> service.saveGrowthAsync(growth, cb, null));
        save(cb -> service.saveTemperatureAsync((Temperature) entries.get(6), cb, null));
        save(cb -> service.saveVaccineAsync(vaccine, cb, null));
        save(cb -> service.saveMilestoneAsync(milestone, cb, null));
        save(cb -> service.saveJoyAsync((Joy) entries.get(9), cb, null));
        save(cb -> service.saveOtherActivityAsync(other, cb, null));
        save(cb -> service.saveBathAsync((Bath) entries.get(11), cb, null));
        save(cb -> service.saveOtherFeedAsync(feed, cb, null));
        save(cb -> service.saveMedicineAsync(medication, cb, null));
        // The pump is not added to entries; it is the one extra item the read-back count allows
        // for.
        Pump pump = new Pump(false, 0, 50, 40, 10, 12);
        pump.setTime(at(20, 0));
        save(cb -> service.savePumpAsync(pump, cb, null));

        // The review screen reads every kind of the day at once.
        DatabaseResult r = call(cb -> service.getAllActivityForBabyAsync(baby, EnumSet.allOf(ActivityType.class), day,
                new Date(day.getTime() + 24L * 3600 * 1000), cb, null));
        // The query covers every activity kind from day to the next midnight.
        assertEquals(0, r.resultCode);
        @SuppressWarnings("unchecked")
        ArrayList<Activity> read = (ArrayList<Activity>) r.resultValue;
        // Fourteen listed entries plus the pump make 15.
        assertEquals(entries.size() + 1, read.size());
        for (Activity saved : entries) {
            boolean found = false;
            for (Activity a : read) {
                // Entries are matched by object ID, and each must come back with the same class
                // and time.
                if (a.getObjectID().equals(saved.getObjectID())) {
                    assertEquals(saved.getClass(), a.getClass());
                    assertEquals(saved.getTime(), a.getTime());
                    found = true;
                }
            }
            // The class name is the failure message, naming the kind that did not come back.
            assertTrue(saved.getClass().getSimpleName(), found);
        }
        for (Activity a : read) {
            if (a instanceof Sleep) assertEquals(95, ((Sleep) a).getDuration());
            if (a instanceof Vaccine) assertTrue(((Vaccine) a).getVaccineType().getName(RuntimeEnvironment.getApplication()).length() > 0);
            if (a instanceof Medication) assertEquals("drop", ((Medication) a).getMedicationSelection().getUnit());
            // The pump's total must read back as 90.
            if (a instanceof Pump) assertEquals(90f, ((Pump) a).getTotalAmount().getValue(), 0.01f);
        }
        // The picker of the supplement screen reads the unit last used with a kind.
        r = call(cb -> service.getLastSupplementUnitAsync("EasyLogSeed72504c30-8c55-11e2-9e96-0800200c9a66", cb, null));
        // Must equal the unit the supplement entry carries, since it was saved above under the
        // same kind ID.
        assertEquals(feed.getUnit(), r.resultValue);
    }

    @Test
    public void statisticsOfAKnownDay() throws Exception {
        // Nursing minutes of 10 + 5 at 6:00 and 0 + 7 at 9:00 total 22 over two sessions.
        save(cb -> service.saveNursingAsync(nursing(6, 10, 5), cb, null));
        save(cb -> service.saveNursingAsync(nursing(9, 0, 7), cb, null));
        Formula formula = new Formula(baby, false, 100);
        formula.setTime(at(12, 0));
        save(cb -> service.saveFormulaAsync(formula, cb, null));
        Pumped pumped = new Pumped(baby, true, 2);
        pumped.setTime(at(15, 0));
        save(cb -> service.savePumpedAsync(pumped, cb, null));
        save(cb -> service.saveDiaperAsync(diaper(DiaperStatus.DiaperStatusWet, 7), cb, null));
        save(cb -> service.saveDiaperAsync(diaper(DiaperStatus.DiaperStatusWet, 10), cb, null));
        save(cb -> service.saveDiaperAsync(diaper(DiaperStatus.DiaperStatusPoopy, 11), cb, null));
        // end closes the test day; prev opens the day before, which serves as the comparison
        // range.
        Date end = new Date(day.getTime() + 24L * 3600 * 1000);
        Date prev = new Date(day.getTime() - 24L * 3600 * 1000);

        // Nothing was saved between prev and day, so prevStatList must be empty.
        DatabaseResult r = call(cb -> service.getChartNursingStatsForBabyAsync(baby, day, end, prev, day, cb, null));
        ArrayList<StatNursingDailySummary> nursing = ((ChartNursingStats) r.resultValue).statList;
        assertEquals(1, nursing.size());
        assertEquals(2, nursing.get(0).getCountSum());
        assertEquals(22, nursing.get(0).getMinutesSum());
        // Summaries are keyed by the day's midnight, so day itself is the expected key.
        assertEquals(day, nursing.get(0).getDay());
        assertTrue(((ChartNursingStats) r.resultValue).prevStatList.isEmpty());

        r = call(cb -> service.getFormulaPumpedDailySummaryForBabyAsync(baby, day, end, prev, day, cb, null));
        StatFormulaPumpedDailySummary bottle = ((ChartFormulaStats) r.resultValue).statList.get(0);
        // Two bottle entries count here: the formula and the pumped milk.
        assertEquals(2f, bottle.getTotalCountSum(), 0.01f);
        assertEquals(100f, bottle.getFormulaAmountSum(), 0.01f);
        // 2 oz shown in millilitres, the unit of the settings.
        assertEquals(2 * 29.5735f, bottle.getPumpedAmountSum(), 0.01f);
        // the pumped-milk screen opens at the amount saved last, in that unit too
        assertEquals(2 * 29.5735f, SingletoneHolder.getInstance(RuntimeEnvironment.getApplication()).getConfiguration().getLastPumpedAmount(), 0.01f);

        r = call(cb -> service.getDiaperDailySummaryForBabyAsync(baby, day, end, cb, null));
        @SuppressWarnings("unchecked")
        ArrayList<StatDiaperDailySummary> diapers = (ArrayList<StatDiaperDailySummary>) r.resultValue;
        // Sums over all returned summaries, so the check does not depend on how the day is split.
        int wet = 0, dirty = 0;
        for (StatDiaperDailySummary s : diapers) {
            wet += s.getWetCount();
            dirty += s.getDirtyCount();
        }
        assertEquals(2, wet);
        assertEquals(1, dirty);

        MainStats stats = new MainStats(RuntimeEnvironment.getApplication());
        // The stats are filled into the object passed in rather than returned in the result, with
        // 18:00 as the reference time.
        r = call(cb -> service.getMainStatInfoAsync(EnumSet.allOf(ActivityType.class), baby, at(18, 0), stats, cb, null));
        assertEquals(2, stats.getTotalBreastfeedingTimes());
        assertEquals(22, stats.getTotalBreastBreastfeedingMinutes());
        assertEquals(2, stats.getTotalWetTimes());
        assertEquals(1, stats.getTotalFormulaTimes());
        // The pumped milk at 15:00 is the latest feed before 18:00, after the nursings at 6:00 and
        // 9:00 and the formula at 12:00.
        assertEquals(pumped.getObjectID(), stats.getLastFeed().getObjectID());

        // The predictor reads the nursing minutes the table holds.
        List<BTAIEvents.FeedEvent> feeds = new BTAIDatabaseEventStore(RuntimeEnvironment.getApplication().getDatabasePath("babytracker.db"))
                .feeds(baby.getObjectID(), null, null);
        // Feeds come back in time order: 10 + 5 = 15 minutes for the 6:00 session and 7 for the
        // 9:00 one.
        assertEquals(15.0, feeds.get(0).nursingMins, 0);
        assertEquals(7.0, feeds.get(1).nursingMins, 0);
    }

    @Test
    public void runningNursingTimerIsKeptAndBecomesAnEntryWhenStopped() throws Exception {
        NursingSession session = (NursingSession) call(cb -> service.createNursingSessionForBabyAsync(baby, cb, null)).resultValue;
        // Starting the left side makes the state left-running, which is checked after the reload.
        session.sendSignal(NursingSessionSignal.NursingSessionSignalLeft);
        save(cb -> service.saveNursingSessionAsync(session, cb, null));

        // A new service reloads the running sessions from their files.
        service = Robolectric.buildService(BTDatabaseService.class).create().get();
        NursingSession kept = (NursingSession) call(cb -> service.getNursingSessionForBabyAsync(baby, cb, null)).resultValue;
        // The same object ID and state show that the reload restored this session.
        assertEquals(session.getObjectID(), kept.getObjectID());
        assertEquals(NursingSessionState.NursingSessionStateLeftRunning, kept.getState());

        // Stop ends the session, and saving it then stores it as a nursing entry with the same ID.
        kept.sendSignal(NursingSessionSignal.NursingSessionSignalStop);
        save(cb -> service.saveNursingSessionAsync(kept, cb, null));
        // No running session remains for the baby after the stop.
        assertNull(call(cb -> service.getNursingSessionForBabyAsync(baby, cb, null)).resultValue);
        @SuppressWarnings("unchecked")
        ArrayList<Nursing> entries = (ArrayList<Nursing>) call(cb -> service.getNursingForBabyAsync(baby, new Date(0), new Date(), cb, null)).resultValue;
        // The range from the epoch to now covers the session, so exactly one entry exists.
        assertEquals(1, entries.size());
        assertEquals(kept.getObjectID(), entries.get(0).getObjectID());
        // The entry keeps the left-side duration the session recorded.
        assertEquals(1, entries.get(0).getLeftDuration());
    }

    @Test
    public void deletedEntryIsGoneAndWhatHasRecordsIsKept() throws Exception {
        // A mixed diaper at 8:00 gives the baby a record, so the delete below is refused.
        Diaper d = diaper(DiaperStatus.DiaperStatusMixed, 8);
        save(cb -> service.saveDiaperAsync(d, cb, null));
        // The screens show a failed delete as "cannot delete data that has records".
        assertEquals(-1, call(cb -> service.deleteBabyAsync(baby, cb, null)).resultCode);
        MedicationSelection drug = new MedicationSelection();
        drug.setName("Drops");
        save(cb -> service.saveMedicineSelectionAsync(drug, cb, null));
        Medication medication = new Medication(baby);
        medication.setMedicationSelection(drug);
        save(cb -> service.saveMedicineAsync(medication, cb, null));
        // Also refused, with -1, while a medication entry uses the selection.
        assertEquals(-1, call(cb -> service.deleteMedicineSelectionAsync(drug, cb, null)).resultCode);

        // Diapers are removed through the generic activity delete.
        save(cb -> service.deleteActivityAsync(d, cb, null));
        save(cb -> service.deleteMedicineAsync(medication, cb, null));
        DatabaseResult r = call(cb -> service.getLastDiaperForBabyAsync(baby, cb, null));
        // With no diaper left, the query succeeds with code 0 and a null value rather than an
        // error.
        assertEquals(0, r.resultCode);
        assertNull(r.resultValue);
        // Order matters: the selection and the baby can be deleted only after the entries that use
        // them are gone.
        save(cb -> service.deleteMedicineSelectionAsync(drug, cb, null));
        save(cb -> service.deleteBabyAsync(baby, cb, null));
        // A deleted baby reads back as a null value.
        assertNull(call(cb -> service.getBabyWithBabyIDAsync(baby.getObjectID(), cb, null)).resultValue);
    }

    @Test
    public void hiddenSelectionsLeaveTheListButNotTheFullList() throws Exception {
        // A seeded vaccine kind looked up by its ID.
        VaccineSelection hepB = new VaccineSelection("EasyLogSeed001ddeae8f0-8805-11e2-9e96-0800200c9a66");
        // No selection is hidden at the start.
        assertEquals(Boolean.FALSE, call(cb -> service.checkHasHiddenVaccineSelectionAsync(cb, null)).resultValue);
        save(cb -> service.hideVaccineSelectionAsync(hepB, cb, null));
        assertEquals(Boolean.TRUE, call(cb -> service.checkHasHiddenVaccineSelectionAsync(cb, null)).resultValue);

        @SuppressWarnings("unchecked")
        ArrayList<VaccineSelection> visible = (ArrayList<VaccineSelection>) call(cb -> service.getAllVaccineSelectionAsync(cb, null)).resultValue;
        // The full list below holds ten kinds, so hiding one leaves nine.
        assertEquals(9, visible.size());
        for (VaccineSelection v : visible) assertFalse(v.isEqualToBCObject(hepB));

        @SuppressWarnings("unchecked")
        ArrayList<EditableSelectionHolder> all = (ArrayList<EditableSelectionHolder>) call(cb -> service.getAllVaccineSelectionIncludeHideAsync(true, cb, null)).resultValue;
        // The full list includes hidden kinds, each wrapped with its hidden flag.
        assertEquals(10, all.size());
        for (EditableSelectionHolder h : all) {
            EditableSelection s = h.getSelection();
            // Only the hidden kind carries the flag; every other kind reads as visible.
            assertEquals(s.isEqualToBCObject(hepB), h.isHidden());
        }

        save(cb -> service.unHideVaccineSelectionAsync(hepB, cb, null));
        // Unhiding restores the state the test began with.
        assertEquals(Boolean.FALSE, call(cb -> service.checkHasHiddenVaccineSelectionAsync(cb, null)).resultValue);
    }
}
