/*
 * Defines the contract a host activity implements so that screens can ask it to navigate, lock the
 * interface or react to an event. The caller names the request with a MainActionsType and may pass
 * one payload object. Each enum constant carries a fixed integer code, and getValue returns it.
 * The codes run in order from 0 to 84, skip 85 to 87 and resume at 88, so a constant's code cannot
 * be derived from its ordinal.
 */
package com.pelromex.babytracker_android.activities;

public interface MainActions {

    enum MainActionsType {
        MainActionsTypeLockUI(0),
        MainActionsTypeGoBabyInfoForceInput(1),
        MainActionsTypeBabyAdded(2),
        MainActionsTypeBabySelect(3),
        MainActionsTypeBabyEdit(4),
        MainActionsTypeBabySwitch(5),
        MainActionsTypeInputDiaper(6),
        MainActionsTypeInputFormula(7),
        MainActionsTypeInputPumped(8),
        MainActionsTypeInputPump(9),
        MainActionsTypeInputSleep(10),
        MainActionsTypeInputGrowth(11),
        MainActionsTypeInputNursingTimer(12),
        MainActionsTypeInputOtherFeed(13),
        MainActionsTypeInputOtherFeedType(14),
        MainActionsTypeInputOtherActivity(15),
        MainActionsTypeInputOtherActivityType(16),
        MainActionsTypeInputMilestone(17),
        MainActionsTypeInputMilestoneType(18),
        MainActionsTypeInputJoy(19),
        MainActionsTypeInputNursing(20),
        MainActionsTypeInputNursingSwitch(21),
        MainActionsTypeInputNursingTimerSwitch(22),
        MainActionsTypeInputBack(23),
        MainActionsTypeReview(24),
        MainActionsTypeReviewOtherType(25),
        MainActionsTypeAlarmSetting(26),
        MainActionsTypeInputTemperature(27),
        MainActionsTypeInputVaccine(28),
        MainActionsTypeVaccineSelect(29),
        MainActionsTypeVaccineSelectionEdit(30),
        MainActionsTypeInputMedication(31),
        MainActionsTypeMedicationSelect(32),
        MainActionsTypeMedicationSelectionEdit(33),
        MainActionsTypeChart(34),
        MainActionsTypeSettings(35),
        MainActionsTypePreferences(36),
        MainActionsTypeUnits(37),
        MainActionsTypeShowAD(38),
        MainActionsTypeHideAd(39),
        MainActionsTypeSyncLogin(40),
        MainActionsTypeSyncCreateGroup(41),
        MainActionsTypeMsgLockUI(42),
        MainActionsTypeShowMsgOnMsgLock(43),
        MainActionsTypeSyncSyncInfo(44),
        MainActionsTypeSyncResetPassword(45),
        MainActionsTypeSyncLoginOnForceBabyInfo(46),
        MainActionsTypePageLoaded(47),
        MainActionsTypeWidgetPhoto(48),
        MainActionsTypeWidgetGotPhoto(49),
        MainActionsTypeShowHideButtons(50),
        MainActionsTypeNightMode(51),
        MainActionsTypeParentingBooks(52),
        MainActionsTypeFAQs(53),
        MainActionsTypeSettingsIconLegend(54),
        MainActionsTypeUIModeChanged(55),
        MainActionsTypeSettingsColor(56),
        MainActionsTypeSettingsDefaultTimer(57),
        MainActionsTypeSettingsNapTime(58),
        MainActionsTypeSettingsPhotoSize(59),
        MainActionsTypeInputInventory(60),

        MainActionsTypeAlarmFeedSelect(61),
        MainActionsTypeAlarmDiaperSelect(62),
        MainActionsTypeAlarmSleepSelect(63),
        MainActionsTypeAlarmPumpSelect(64),
        MainActionsTypeAlarmOtherSelect(65),
        MainActionsTypeAlarmFeedEdit(66),
        MainActionsTypeAlarmDiaperEdit(67),
        MainActionsTypeAlarmSleepEdit(68),
        MainActionsTypeAlarmPumpEdit(69),
        MainActionsTypeAlarmOtherEdit(70),

        MainActionsTypeSettingsBackupCloudSelect(71),
        MainActionsTypeSettingsBackup(72),

        MainActionsTypeReviewExportRange(73),

        MainActionsTypePurchase(74),

        MainActionsTypeReview2Chart(75),
        MainActionsTypeChart2Review(76),
        MainActionsTypeFontScaleChanged(77),

        MainActionsTypeReview2Progress(78),
        MainActionsTypeReview2Home(79),
        MainActionsTypeChart2Progress(80),
        MainActionsTypeChart2Home(81),

        MainActionsTypeProgress2Review(82),
        MainActionsTypeProgress2Chart(83),
        MainActionsTypeProgress2Home(84),

        /**
         * First constant after the gap in the codes: its ordinal is 85 but its code is 88, and
         * each constant below it stays 3 ahead of its ordinal.
         */
        MainActionsTypeProgress(88),
        MainActionsTypeProgressReview(89),

        MainActionsTypeWhatsNextInfo(90),
        MainActionsTypeWhatsNextPaywall(91),

        MainActionsTypeSettingsAbout(92);

        /**
         * Integer code given in the constant's declaration, as opposed to its position in the
         * enum.
         */
        private int val;
        MainActionsType(int v)
        {
            val=v;
        }
        /**
         * Returns the declared code rather than ordinal(), so codes stay as written even though 85
         * to 87 are unused.
         */
        public int getValue() {
            return val;
        }
    }
    /**
     * Called by screens on the host activity. The meaning of obj depends on the type: for
     * medication-selection edit it is null to add a new entry or the selection to edit, and for
     * input back it is null.
     */
    void onMainActions(MainActionsType type, Object obj);
}
