/*
 * Keeps the latest record of each baby activity kind together with counts, minute totals and
 * volume totals that callers fill through setters, and turns them into summary text. getLastOther
 * picks the newest of the growth, milestone, temperature, medication, vaccine and other-activity
 * records, while getTotalFeedTimes and getTotalDiaperTimes add up counters that the feed and
 * diaper summaries test before writing anything. The summary builders read labels from the Context
 * given to the constructor and format numbers through BTDateTime and VolumeMeasure. resetAll
 * clears the records and then calls resetStat, which zeroes the counters and nulls the volumes, so
 * volume totals stay null until set again.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.utility.BTDateTime;

public class MainStats {

    /**
     * Used only by the stat-string builders to look up string resources; the getters, setters and
     * getLastOther do not touch it.
     */
    Context context;
    private Feed lastFeed;
    private Diaper lastDiaper;
    private Sleep lastSleep;
    private OtherActivity lastOtherActivity;
    private Milestone lastMilestone;
    private Growth lastGrowth;
    private Temperature lastTemperature;
    private Medication lastMedication;
    private Vaccine lastVaccine;
    private Pump lastPump;

    /**
     * Feed counters: breastfeeding, pumped-milk and formula feeds are summed by getTotalFeedTimes,
     * while totalPumpTimes further down counts pump sessions and is not part of that sum.
     */
    private int totalBreastfeedingTimes;
    /**
     * Breastfeeding minutes, passed to BTDateTime.durationString in the feed summary; 0 leaves the
     * nursing part out.
     */
    private int totalBreastBreastfeedingMinutes;
    private int totalPumpedTimes;
    private int totalFormulaTimes;
    /**
     * Fed volumes; null after resetStat, and the feed summary skips a volume that is null or not
     * above 0.
     */
    private VolumeMeasure totalPumped;
    private VolumeMeasure totalFormula;

    /**
     * Diaper counters summed by getTotalDiaperTimes; dry changes count toward that total but get
     * no part of their own in the diaper summary.
     */
    private int totalWetTimes;
    private int totalDirtyTimes;
    private int totalMixedTimes;
    private int totalDryTimes;

    /**
     * Sleep and nap counts with their minutes; the sleep summary prints nap figures only when
     * totalSleepTimes is above 0.
     */
    private int totalSleepTimes;
    private int totalSleepMins;
    private int totalNapTimes;
    private int totalNapMins;

    /**
     * Pump-session count and total volume, shown by getPumpStatString; breastMilkInventory is
     * shown there even when no session was counted.
     */
    private int totalPumpTimes;
    private VolumeMeasure totalPump;
    private VolumeMeasure breastMilkInventory;

    /**
     * Per-side pump volumes and durations that make up the L and R details in the pump summary.
     */
    private VolumeMeasure leftPump;
    private VolumeMeasure rightPump;
    private int leftPumpDuration;
    private int rightPumpDuration;

    public MainStats (Context context){
        this.context = context;
    }

    public Feed getLastFeed() {
        return lastFeed;
    }

    public void setLastFeed(Feed lastFeed) {
        this.lastFeed = lastFeed;
    }

    public Diaper getLastDiaper() {
        return lastDiaper;
    }

    public void setLastDiaper(Diaper lastDiaper) {
        this.lastDiaper = lastDiaper;
    }

    public Sleep getLastSleep() {
        return lastSleep;
    }

    public void setLastSleep(Sleep lastSleep) {
        this.lastSleep = lastSleep;
    }

    public OtherActivity getLastOtherActivity() {
        return lastOtherActivity;
    }

    public void setLastOtherActivity(OtherActivity lastOtherActivity) {
        this.lastOtherActivity = lastOtherActivity;
    }

    public Milestone getLastMilestone() {
        return lastMilestone;
    }

    public void setLastMilestone(Milestone lastMilestone) {
        this.lastMilestone = lastMilestone;
    }

    public Growth getLastGrowth() {
        return lastGrowth;
    }

    public void setLastGrowth(Growth lastGrowth) {
        this.lastGrowth = lastGrowth;
    }

    public Temperature getLastTemperature() {
        return lastTemperature;
    }

    public void setLastTemperature(Temperature lastTemperature) {
        this.lastTemperature = lastTemperature;
    }

    public Medication getLastMedication() {
        return lastMedication;
    }

    public void setLastMedication(Medication lastMedication) {
        this.lastMedication = lastMedication;
    }

    public Vaccine getLastVaccine() {
        return lastVaccine;
    }

    public void setLastVaccine(Vaccine lastVaccine) {
        this.lastVaccine = lastVaccine;
    }

    public Pump getLastPump() {
        return lastPump;
    }

    public void setLastPump(Pump lastPump) {
        this.lastPump = lastPump;
    }

    public int getTotalBreastfeedingTimes() {
        return totalBreastfeedingTimes;
    }

    public void setTotalBreastfeedingTimes(int totalBreastfeedingTimes) {
        this.totalBreastfeedingTimes = totalBreastfeedingTimes;
    }

    public int getTotalBreastBreastfeedingMinutes() {
        return totalBreastBreastfeedingMinutes;
    }

    public void setTotalBreastBreastfeedingMinutes(int totalBreastBreastfeedingMinutes) {
        this.totalBreastBreastfeedingMinutes = totalBreastBreastfeedingMinutes;
    }

    public int getTotalPumpedTimes() {
        return totalPumpedTimes;
    }

    public void setTotalPumpedTimes(int totalPumpedTimes) {
        this.totalPumpedTimes = totalPumpedTimes;
    }

    public int getTotalFormulaTimes() {
        return totalFormulaTimes;
    }

    public void setTotalFormulaTimes(int totalFormulaTimes) {
        this.totalFormulaTimes = totalFormulaTimes;
    }

    public VolumeMeasure getTotalPumped() {
        return totalPumped;
    }

    public void setTotalPumped(VolumeMeasure totalPumped) {
        this.totalPumped = totalPumped;
    }

    public VolumeMeasure getTotalFormula() {
        return totalFormula;
    }

    public void setTotalFormula(VolumeMeasure totalFormula) {
        this.totalFormula = totalFormula;
    }

    public int getTotalWetTimes() {
        return totalWetTimes;
    }

    public void setTotalWetTimes(int totalWetTimes) {
        this.totalWetTimes = totalWetTimes;
    }

    public int getTotalDirtyTimes() {
        return totalDirtyTimes;
    }

    public void setTotalDirtyTimes(int totalDirtyTimes) {
        this.totalDirtyTimes = totalDirtyTimes;
    }

    public int getTotalMixedTimes() {
        return totalMixedTimes;
    }

    public void setTotalMixedTimes(int totalMixedTimes) {
        this.totalMixedTimes = totalMixedTimes;
    }

    public int getTotalDryTimes() {
        return totalDryTimes;
    }

    public void setTotalDryTimes(int totalDryTimes) {
        this.totalDryTimes = totalDryTimes;
    }

    public int getTotalSleepTimes() {
        return totalSleepTimes;
    }

    public void setTotalSleepTimes(int totalSleepTimes) {
        this.totalSleepTimes = totalSleepTimes;
    }

    public int getTotalSleepMins() {
        return totalSleepMins;
    }

    public void setTotalSleepMins(int totalSleepMins) {
        this.totalSleepMins = totalSleepMins;
    }

    public int getTotalNapTimes() {
        return totalNapTimes;
    }

    public void setTotalNapTimes(int totalNapTimes) {
        this.totalNapTimes = totalNapTimes;
    }

    public int getTotalNapMins() {
        return totalNapMins;
    }

    public void setTotalNapMins(int totalNapMins) {
        this.totalNapMins = totalNapMins;
    }

    public int getTotalPumpTimes() {
        return totalPumpTimes;
    }

    public void setTotalPumpTimes(int totalPumpTimes) {
        this.totalPumpTimes = totalPumpTimes;
    }

    public VolumeMeasure getTotalPump() {
        return totalPump;
    }

    public void setTotalPump(VolumeMeasure totalPump) {
        this.totalPump = totalPump;
    }

    public VolumeMeasure getBreastMilkInventory() {
        return breastMilkInventory;
    }

    public VolumeMeasure getLeftPump() {
        return leftPump;
    }

    public void setLeftPump(VolumeMeasure leftPump) {
        this.leftPump = leftPump;
    }

    public VolumeMeasure getRightPump() {
        return rightPump;
    }

    public void setRightPump(VolumeMeasure rightPump) {
        this.rightPump = rightPump;
    }

    public int getLeftPumpDuration() {
        return leftPumpDuration;
    }

    public void setLeftPumpDuration(int leftPumpDuration) {
        this.leftPumpDuration = leftPumpDuration;
    }

    public int getRightPumpDuration() {
        return rightPumpDuration;
    }

    public void setRightPumpDuration(int rightPumpDuration) {
        this.rightPumpDuration = rightPumpDuration;
    }

    public void setBreastMilkInventory(VolumeMeasure breastMilkInventory) {
        this.breastMilkInventory = breastMilkInventory;
    }

    /**
     * Returns the newest of six records by comparing getTime().getTime() values, starting from
     * lastGrowth and then testing milestone, temperature, medication, vaccine and other activity
     * in that order; a null candidate is skipped and a null current pick is replaced. The
     * comparison is strict, so on equal times the record checked earlier wins: growth at 1000 and
     * milestone at 1000 keep growth, while a temperature at 2000 then replaces it. Feed, diaper,
     * sleep and pump records are never considered, and the result is null when all six are null.
     */
    public Activity getLastOther(){
        Activity anOtherActivity = lastGrowth;
        if (anOtherActivity != null && lastMilestone != null){
            if (anOtherActivity.getTime().getTime() < lastMilestone.getTime().getTime()) {
                anOtherActivity = lastMilestone;
            }
        } else if (anOtherActivity == null && lastMilestone != null){
            anOtherActivity = lastMilestone;
        }

        if (anOtherActivity !=null && lastTemperature !=null){
            if (anOtherActivity.getTime().getTime() < lastTemperature.getTime().getTime()) {
                anOtherActivity = lastTemperature;
            }
        } else if (anOtherActivity ==null && lastTemperature !=null){
            anOtherActivity = lastTemperature;
        }

        if (anOtherActivity !=null && lastMedication !=null){
            if (anOtherActivity.getTime().getTime() < lastMedication.getTime().getTime()) {
                anOtherActivity = lastMedication;
            }
        } else if (anOtherActivity ==null && lastMedication !=null){
            anOtherActivity = lastMedication;
        }

        if (anOtherActivity !=null && lastVaccine !=null){
            if (anOtherActivity.getTime().getTime() < lastVaccine.getTime().getTime()) {
                anOtherActivity = lastVaccine;
            }
        } else if (anOtherActivity ==null && lastVaccine !=null){
            anOtherActivity = lastVaccine;
        }

        if (anOtherActivity !=null && lastOtherActivity !=null){
            if (anOtherActivity.getTime().getTime() < lastOtherActivity.getTime().getTime()) {
                anOtherActivity = lastOtherActivity;
            }
        } else if (anOtherActivity ==null && lastOtherActivity !=null){
            anOtherActivity = lastOtherActivity;
        }

        return anOtherActivity;
    }

    /**
     * Counts feeds of the three kinds; pump sessions in totalPumpTimes are not feeds here. For
     * example 2 formula, 1 pumped and 3 breastfeeding give 6, and a total of 1 selects the
     * singular wording in getFeedStatString.
     */
    public int getTotalFeedTimes(){
        return totalFormulaTimes + totalPumpedTimes + totalBreastfeedingTimes;
    }

    /**
     * Adds all four diaper kinds, dry included, so 1 wet and 2 dry give 3 even though the diaper
     * summary then lists only the wet part.
     */
    public int getTotalDiaperTimes(){
        return totalDirtyTimes + totalDryTimes + totalMixedTimes + totalWetTimes;
    }

    /**
     * Clears the last-record fields and then every total. lastMedication and lastVaccine are
     * cleared too, so getLastOther returns null after a reset.
     */
    public void resetAll(){
        lastFeed = null;
        lastDiaper = null;
        lastSleep = null;
        lastOtherActivity = null;
        lastMilestone = null;
        lastGrowth = null;
        lastTemperature = null;
        lastMedication = null;
        lastVaccine = null;
        lastPump = null;

        resetStat();
    }

    /**
     * Zeroes the counters and durations and sets every volume total, including
     * breastMilkInventory, to null; the last-record fields stay as they are, which is how this
     * differs from resetAll.
     */
    public void resetStat(){
        totalBreastfeedingTimes = 0;
        totalBreastBreastfeedingMinutes = 0;
        totalPumpedTimes = 0;
        totalFormulaTimes = 0;
        totalPumped = null;
        totalFormula = null;

        totalWetTimes = 0;
        totalDirtyTimes = 0;
        totalMixedTimes = 0;
        totalDryTimes = 0;

        totalSleepTimes = 0;
        totalSleepMins = 0;
        totalNapTimes = 0;
        totalNapMins = 0;

        totalPumpTimes =0;
        totalPump = null;
        leftPump = null;
        rightPump = null;
        leftPumpDuration = 0;
        rightPumpDuration = 0;
        breastMilkInventory = null;
    }

    /**
     * Builds the feed line: a count phrase, then nursing time, pumped volume and formula volume,
     * each present only when above 0, with ", " written between two present parts. With 3 feeds,
     * 40 nursing minutes and 120 of formula the result is the count phrase, the nursing phrase, ",
     * " and the formula phrase; with no feeds it is "" whatever the volumes hold.
     */
    public String getFeedStatString(){
        boolean hasValue;
        String statString = "";
        if (getTotalFeedTimes() > 0) {
            if (getTotalFeedTimes() == 1) {
                statString += context.getString(R.string.fed_1_time);
            } else {
                statString += String.format(context.getString(R.string.fed_x_times_3c9b33759a3223863bfa1b6c319deaef), getTotalFeedTimes());
            }

            // hasValue tracks whether a part has followed the count phrase yet, so the separator
            // is written only between parts and never right after the count.
            hasValue = false;
            if (totalBreastBreastfeedingMinutes > 0){
                statString += String.format(context.getString(R.string.nursing_0f5d738b9a27e4c27b6c23f838b200a6), BTDateTime.durationString(context, totalBreastBreastfeedingMinutes));
                hasValue = true;
            }

            if (totalPumped != null && totalPumped.getValue() > 0) {
                if (hasValue){
                    statString += ", ";
                }
                statString += String.format(context.getString(R.string.pumped_a83a3da93d4e189461d8046b5bebea5f), totalPumped.getValueStringOnSetting(context));
                hasValue = true;
            }

            if (totalFormula != null && totalFormula.getValue() > 0) {
                if (hasValue){
                    statString += ", ";
                }
                statString += String.format(context.getString(R.string.formula_6a6e0a48333c9ebd162198f225ba1ce3), totalFormula.getValueStringOnSetting(context));
                hasValue = true;
            }
        }
        return statString;
    }

    /**
     * Builds the diaper line: the total count phrase, then wet, dirty and mixed counts, each only
     * when above 0 and separated by ", ". Dry changes raise the total in the header but add no
     * part, so 2 dry changes alone give just the header.
     */
    public String getDiaperStatString(){
        boolean hasValue;
        String statString = "";
        if (getTotalDiaperTimes() > 0) {
            statString += String.format(context.getString(R.string.diaper_change_95830e5396c49d7c27c2351c6445d451), BTDateTime.timesStringShowZero(context, getTotalDiaperTimes()));
            hasValue = false;
            if (totalWetTimes > 0){
                statString += String.format(context.getString(R.string.wet_7888beedf18ca93773b190785fc5787d), BTDateTime.timesStringShowZero(context, totalWetTimes));
                hasValue = true;
            }
            if (totalDirtyTimes > 0){
                if (hasValue){
                    statString += ", ";
                }
                statString += String.format(context.getString(R.string.dirty_4048dd0763bed669b80f2d4b264bd057), BTDateTime.timesStringShowZero(context, totalDirtyTimes));
                hasValue = true;
            }
            if (totalMixedTimes > 0){
                if (hasValue){
                    statString += ", ";
                }
                statString += String.format(context.getString(R.string.mixed_09708cdda575408e7276f635d5f70be1), BTDateTime.timesStringShowZero(context, totalMixedTimes));
            }
        }
        return statString;
    }

    /**
     * Builds the sleep line from the sleep count, then the sleep minutes when above 0, then a
     * parenthesised nap count with nap minutes when naps were counted. All of it depends on
     * totalSleepTimes: with 0 sleeps and 2 naps the result is "".
     */
    public String getSleepStatString(){
        String statString = "";
        if (totalSleepTimes > 0){
            statString += String.format(context.getString(R.string.slept), BTDateTime.timesStringShowZero(context,totalSleepTimes));
            if (totalSleepMins > 0){
                statString += " " + BTDateTime.durationString(context,totalSleepMins);
            }

            if (totalNapTimes > 0){
                // The opening parenthesis is closed after the optional nap minutes, so the nap
                // count and minutes read as one bracketed group.
                statString += " (" + context.getString(R.string.Nap) + BTDateTime.timesStringShowZero(context,totalNapTimes);
                if (totalNapMins > 0) {
                    statString += " " + BTDateTime.durationString(context, totalNapMins);
                }
                statString += ")";
            }
        }
        return statString;
    }

    /**
     * Builds the pump line: the session count phrase, the total volume straight after it, then a
     * bracketed left and right detail, then the inventory. Each side reads L or R with its volume
     * when above 0 and its short duration when above 0, and a side with neither is left out; a
     * left volume with a right side holding only a 10-minute duration gives " (L <volume>, R
     * <duration>)".
     */
    public String getPumpStatString(){
        String statString = "";
        if (totalPumpTimes > 0){
            statString += String.format(context.getString(R.string.pumped_dfafbcea3ef4e4675cde605877bd414b), BTDateTime.timesStringShowZero(context, totalPumpTimes));
            if (totalPump != null) {
                statString += totalPump.getValueStringOnSetting(context);
            }
            // The left detail starts with the volume if there is one; a duration alone gets the L
            // label first so it never appears unlabelled.
            String detailString = "";
            if (leftPump != null){
                if (leftPump.getValue() > 0){
                    detailString += context.getString(R.string.L) + " " + leftPump.getValueStringOnSetting(context);
                }
            }
            if (leftPumpDuration > 0){
                if (detailString.length() == 0){
                    detailString = context.getString(R.string.L);
                }
                detailString += " " + BTDateTime.durationShortString(context, leftPumpDuration);
            }
            if (detailString.length() > 0){
                statString += " ("+ detailString;
            }
            // Kept before detailString is reused for the right side, so the comma and the closing
            // parenthesis can still depend on whether the left side wrote anything.
            boolean hasLeftDetail = detailString.length() > 0;

            detailString = "";
            if (rightPump != null){
                if (rightPump.getValue() > 0){
                    detailString += context.getString(R.string.R) + " " + rightPump.getValueStringOnSetting(context);
                }
            }
            if (rightPumpDuration > 0){
                if (detailString.length() == 0){
                    detailString = context.getString(R.string.R);
                }
                detailString += " " + BTDateTime.durationShortString(context, rightPumpDuration);
            }

            if (detailString.length() > 0){
                if (hasLeftDetail){
                    statString += ",";
                }
                statString += " "+ detailString;
            }

            if (hasLeftDetail || detailString.length() > 0){
                statString += ")";
            }

        }

        // The inventory is appended even when no pump session was counted, including a value of 0;
        // only a null inventory or a negative value leaves it out, and two spaces separate it from
        // any earlier text.
        if (breastMilkInventory != null){
            if (breastMilkInventory.getValue() >= 0){
                if (statString.length() > 0){
                    statString += "  ";
                }
                statString += String.format(context.getString(R.string.inventory), breastMilkInventory.getValueStringOnSetting(context));
            }
        }

        return statString;
    }


}
