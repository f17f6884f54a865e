package com.pelromex.babytracker_android.utility;

import android.content.Context;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelromex.babytracker_android.component.UpdateVersionHistoryTask;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.WidgetSettings;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Holds app settings as boxed fields next to the string keys they are stored under. Only a key's
 * string value is ever stored or looked up, so renaming a constant is harmless but editing its
 * string changes the key.
 */
public class Configuration {
    /**
     * Public keys are meant to be read from outside this class, so their strings must stay fixed
     * even if the field names change.
     */
    public static final String AdRefreshIntervalKey = "refresh_interval";
    public static final String MediationProviderKey = "mediation_provider";
    /**
     * Matches the MediationProviderKey value to MediationProvider.MediationProviderAdmob. Compare
     * it exactly as written, in lower case.
     */
    public static final String MediationProviderAdmobString = "admob";
    /**
     * Matches the MediationProviderKey value to MediationProvider.MediationProviderNimbus.
     */
    public static final String MediationProviderNimbusString = "nimbus";
    public static final String BTMainImageRatioKey = "BTMainImageRatioKey";
    public static final String BTFontScaleKey = "BTFontScaleKey";
    public static final String BTHasMultipleBabyKey = "BTHasMultipleBabyKey";
    public static final String BTDeviceTokenTypeKey = "BTDeviceTokenTypeKey";
    public static final String BabyTrackerAndroidBackupTimeKey = "BabyTrackerAndroidBackupTimeKey";
    /**
     * A single shared logger for every Configuration instance.
     */
    static final XLogger log = XLoggerFactory.getXLogger(Configuration.class);

    /**
     * The pumped-milk expiry used when no EasyLogPumpedExpireHours value exists: 120 hours is 5
     * days.
     */
    private static final int DefaultPumpedExipireHours = 120;

    /**
     * Set once by the constructor and kept for the object's whole life.
     */
    private Context context = null;
    private FirebaseRemoteConfig remoteConfig = null;


    /**
     * EasyLog-prefixed strings are keys like the rest. The prefix is part of the key, so leave it
     * as it is.
     */
    private static final String EasyLogShowAI = "EasyLogShowAI";
    private static final String EasyLogShowWeekAge = "EasyLogShowWeekAge";
    private static final String EasyLogCurrentBabyID = "EasyLogCurrentBabyID";
    private static final String EasyLogSync = "EasyLogSync";
    private static final String EasyLogSyncID = "EasyLogSyncID";
    private static final String EasyLogRevision = "EasyLogRevision";
    private static final String EasyLogSyncGroup = "EasyLogSyncGroup";
    private static final String EasyLogDeviceName = "EasyLogDeviceName";
    private static final String EasyLogDeviceID = "EasyLogDeviceID";
    private static final String EasyLogExportUnlocked = "EasyLogExportUnlocked";
    private static final String EasyLogUnlimitedRecord = "EasyLogUnlimitedRecord";
    private static final String EasyLogTrialVersion = "EasyLogTrialVersion";
    private static final String EasyLogLastWeight = "EasyLogLastWeight";
    private static final String EasyLogLastHeight = "EasyLogLastHeight";
    private static final String EasyLogLastHeadSize = "EasyLogLastHeadSize";
    private static final String EasyLogLastSyncTime = "EasyLogLastSyncTime";
    private static final String EasyLogCheckSession = "EasyLogCheckSession";
    private static final String EasyLogAutoBackup = "EasyLogAutoBackup";
    private static final String EasyLogLastBackupTime = "EasyLogLastBackupTime";
    private static final String EasyLogDonotAskRate = "EasyLogDonotAskRate";
    private static final String EasyLogLastAskRateDay = "EasyLogLastAskRateDay";
    private static final String EasyLogRatedUS = "EasyLogRatedUS";
    private static final String EasyLogLastPumpedAmount = "EasyLogLastPumpedAmount";
    private static final String EasyLogLastFormulaAmount = "EasyLogLastFormulaAmount";
    private static final String EasyLogLastNursingMins = "EasyLogLastNursingMins";
    private static final String EasyLogLastNursingMinsSide = "EasyLogLastNursingMinsSide";
    private static final String EasyLogLastPumpDurationLeft = "EasyLogLastPumpDurationLeft";
    private static final String EasyLogLastPumpDurationRight = "EasyLogLastPumpDurationRight";
    private static final String EasyLogLastPumpAmount = "EasyLogLastPumpAmount";
    private static final String EasyLogLastPumpAmountLeft = "EasyLogLastPumpAmountLeft";
    private static final String EasyLogLastPumpAmountRight = "EasyLogLastPumpAmountRight";
    private static final String EasyLogMidnightSplit = "EasyLogMidnightSplit";
    private static final String EasyLogNursingStatFromBegin = "EasyLogNursingStatFromBegin";
    private static final String EasyLogEnglishVolumeMeasure = "EasyLogEnglishVolumeMeasure";
    private static final String EasyLogEnglishWeightMeasure = "EasyLogEnglishWeightMeasure";
    private static final String EasyLogEnglishTemperatureMeasure = "EasyLogEnglishTemperatureMeasure";
    private static final String EasyLogEnglishLengthMeasure = "EasyLogEnglishLengthMeasure";
    private static final String EasyLogPumpedExpireHours = "EasyLogPumpedExpireHours";
    private static final String EasyLogFacebookLikedUS = "EasyLogFacebookLikedUS";
    private static final String EasyLogReviewOrder = "EasyLogReviewOrder";
    private static final String EasyLogShowSyncOffWarning = "EasyLogShowSyncOffWarning";
    private static final String EasyLogShowChartTip = "EasyLogShowChartTip";
    private static final String EasyLogOtherAppList = "EasyLogOtherAppList";
    private static final String EasyLogPhotoSizeKey = "EasyLogPhotoSizeKey";
    private static final String EasyLogVersionHistory = "EasyLogVersionHistory";

    private static final String BabyTrackerICloudToken = "BabyTrackerICloudToken";
    private static final String BabyTrackerUserName = "BabyTrackerUserName";
    private static final String BabyTrackerPassword = "BabyTrackerPassword";
    private static final String BabyTrackerDeviceToken = "BabyTrackerDeviceToken";
    private static final String BabyTrackerInstallDate = "BabyTrackerInstallDate";
    private static final String BabyTrackerDropboxCredential = "BabyTrackerDropboxCredential";
    private static final String BabyTrackerDropboxAccessKey = "BabyTrackerDropboxAccessKey";
    private static final String BabyTrackerCloudType = "BabyTrackerCloudType";
    private static final String BabyTrackerDeviceSyncRevision = "BabyTrackerDeviceSyncRevision";
    private static final String BabyTrackerSyncGroupRevision = "BabyTrackerSyncGroupRevision";
    private static final String BabyTrackerColorblindChart = "BabyTrackerColorblindChart";
    private static final String BabyTrackerUseDueDayForGrowth = "BabyTrackerUseDueDayForGrowth";
    private static final String BabyTrackerFlipPattern = "BabyTrackerFlipPattern";
    private static final String BabyTrackerUploadDeviceTokenCount = "BabyTrackerUploadDeviceTokenCount";
    private static final String BabyTrackerBoostAdRate = "BabyTrackerBoostAdRate";
    /**
     * The constant says "Ask" but the stored string has "ASk". The string is the real key, so keep
     * that spelling or the saved value will no longer be found.
     */
    private static final String BabyTrackerLastAskUpgradeDate = "BabyTrackerLastASkUpgradeDate";
    private static final String BabyTrackerAskRateCount = "BabyTrackerAskRateCount";
    private static final String BabyTrackerSyncFailedCount = "BabyTrackerSyncFailedCount";
    private static final String BabyTrackerSyncOffErrorString = "BabyTrackerSyncOffErrorString";
    private static final String BabyTrackerCurrentSyncAccountID = "BabyTrackerCurrentSyncAccountID";
    private static final String BabyTrackerDeviceTokenUploaded = "BabyTrackerDeviceTokenUploaded";

    private static final String BabyTrackerPumpTimerStartLocked = "BabyTrackerPumpTimerStartLocked";
    private static final String BabyTrackerUsePumpTimer = "BabyTrackerUsePumpTimer";

    private static final String BabyTrackerPromoSync = "BabyTrackerPromoSync";
    private static final String BabyTrackerPromoExport = "BabyTrackerPromoExport";
    private static final String BabyTrackerPromoWithRate = "BabyTrackerPromoWithRate";
    private static final String BabyTrackerRestorePurchase = "BabyTrackerRestorePurchase";
    private static final String BabyTrackerRegisterNotification = "BabyTrackerRegisterNotification";
    private static final String BabyTrackerUnlockedExport = "BabyTrackerUnlockedExport";
    private static final String BabyTrackerUnlockedSync = "BabyTrackerUnlockedSync";
    private static final String BabyTrackerShowFullAD = "BabyTrackerShowFullAD";
    private static final String BabyTrackerUseOtherActivityTimer = "BabyTrackerUseOtherActivityTimer";
    private static final String BabyTrackerDisableScreenLockonTimer = "BabyTrackerDisableScreenLockonTimer";
    private static final String BabyTrackerSavedChartReviewDay = "BabyTrackerSavedChartReviewDay";
    private static final String BabyTrackerSavedChartPeriodType = "BabyTrackerSavedChartPeriodType";
    private static final String BabyTrackerSaveChartReviewDayTimestamp = "BabyTrackerSaveChartReviewDayTimestamp";
    private static final String BabyTrackerDefaultOnNursingTimer = "BabyTrackerDefaultOnNursingTimer";
    private static final String BabyTrackerShowDailyReviewForOthers = "BabyTrackerShowDailyReviewForOthers";
    private static final String BabyTrackerNoPersonalDate = "BabyTrackerNoPersonalDate";
    private static final String BabyTrackerShowOtherSubButtonTip = "BabyTrackerShowOtherSubButtonTip";
    private static final String BabyTrackerShowFeedSubButtonTip = "BabyTrackerShowFeedSubButtonTip";
    private static final String BabyTrackerShowScrollDayPicker = "BabyTrackerShowScrollDayPicker";
    private static final String BabyTrackerShowScrollOnInfoView = "BabyTrackerShowScrollOnInfoView";
    private static final String BabyTrackerShowOtherSubButtonScrollTimes = "BabyTrackerShowOtherSubButtonScrollTimes";
    private static final String BabyTrackerShowBabySwipeTipKey = "BabyTrackerShowBabySwipeTipKey";
    private static final String BabyTrackerShowChartSwipeTipKey = "BabyTrackerShowChartSwipeTipKey";

    private static final String BabyTrackerHideMilestone = "BabyTrackerHideMilestone";
    private static final String BabyTrackerHideNursing = "BabyTrackerHideNursing";
    private static final String BabyTrackerHideVaccine = "BabyTrackerHideVaccine";
    private static final String BabyTrackerHideTemperature = "BabyTrackerHideTemperature";
    private static final String BabyTrackerHideSleep = "BabyTrackerHideSleep";
    private static final String BabyTrackerHideSupplement = "BabyTrackerHideSupplement";
    private static final String BabyTrackerHideOthers = "BabyTrackerHideOthers";
    private static final String BabyTrackerHideMedicine = "BabyTrackerHideMedicine";
    private static final String BabyTrackerHidePumping = "BabyTrackerHidePumping";
    private static final String BabyTrackerHidePumped = "BabyTrackerHidePumped";
    private static final String BabyTrackerHideDiaper = "BabyTrackerHideDiaper";
    private static final String BabyTrackerHideFomular = "BabyTrackerHideFomular";
    private static final String BabyTrackerHideGrowth = "BabyTrackerHideGrowth";
    private static final String BabyTrackerHideJoy = "BabyTrackerHideJoy";
    private static final String BabyTrackerColorReport = "BabyTrackerColorReport";

    // night mode
    private static final String BabyTrackerNightMode = "BabyTrackerNightMode";
    private static final String BabyTrackerNightModeAlpha = "BabyTrackerNightModeAlpha";
    private static final String BabyTrackerNightModeThreshold = "BabyTrackerNightModeThreshold";
    private static final String BabyTrackerNightModeTriggered = "BabyTrackerNightModeTriggered";
    private static final String BabyTrackerFollowDarkMode = "BabyTrackerFollowDarkMode";

    // show / hide tips
    private static final String BabyTrackerShowSettingTip = "BabyTrackerShowSettingTip";
    private static final String BabyTrackerShowAddTip = "BabyTrackerShowAddTip";
    private static final String BabyTrackerShowBabyInfoTip = "BabyTrackerShowBabyInfoTip";
    private static final String BabyTrackerShowReviewTip = "BabyTrackerShowReviewTip";
    private static final String BabyTrackerShowTimeFormatSwitchTip = "BabyTrackerShowTimeFormatSwitchTip";
    private static final String BabyTrackerShowSubCancelTip = "BabyTrackerShowSubCancelTip";
    private static final String BabyTrackerShowLastSupplement = "BabyTrackerShowLastSupplement";
    private static final String BabyTrackerShowIconBadge = "BabyTrackerShowIconBadge";

    // ui
    private static final String BabyTrackerShowingClockOnFeed = "BabyTrackerShowingClockOnFeed";
    private static final String BabyTrackerShowingClockOnSleep = "BabyTrackerShowingClockOnSleep";
    private static final String BabyTrackerShowingClockOnDiaper = "BabyTrackerShowingClockOnDiaper";
    private static final String BabyTrackerShowingClockOnPump = "BabyTrackerShowingClockOnPump";
    private static final String BabyTrackerShowingClockOnOthers = "BabyTrackerShowingClockOnOthers";
    private static final String BabyTrackerReviewHideDetails = "BabyTrackerReviewHideDetails";
    /**
     * The string ends in "Min" but the constant does not. Use the string as written; the
     * napStartMinute field holds its value.
     */
    private static final String BabyTrackerNapStart = "BabyTrackerNapStartMin";
    /**
     * As with the nap start key, the string and the constant name differ, and only the string
     * counts.
     */
    private static final String BabyTrackerNapEnd = "BabyTrackerNapEndMin";

    private static final String BabyTrackerFeedingAlarmGapMinutes = "BabyTrackerFeedingAlarmGapMinutes";
    private static final String BabyTrackerSleepAlarmGapMinutes = "BabyTrackerSleepAlarmGapMinutes";
    private static final String BabyTrackerDiaperAlarmGapMinutes = "BabyTrackerDiaperAlarmGapMinutes";
    private static final String BabyTrackerPumpingAlarmGapMinutes = "BabyTrackerPumpingAlarmGapMinutes";
    private static final String BabyTrackerTemperatureAlarmGapMinutes = "BabyTrackerTemperatureAlarmGapMinutes";
    private static final String BabyTrackerMedicationAlarmGapMinutes = "BabyTrackerMedicationAlarmGapMinutes";

    private static final String BabyTrackerNightModeAuto = "BabyTrackerNightModeAuto";

    // widget
    private static final String BabyTrackerWidgetSetting = "BabyTrackerWidgetSetting";
    private static final String BabyTrackerWidgetShowAgo = "BabyTrackerWidgetShowAgo";
    private static final String BabyTrackerWidgetSettingList = "BabyTrackerWidgetSettingList";
    /**
     * BT-prefixed keys share one key space with the older prefixes, so a new key must not repeat
     * any string above.
     */
    private static final String BTScheduleNightModeKey = "BTScheduleNightModeKey";
    private static final String BTNightStart = "BTNightStart";
    private static final String BTNightEnd = "BTNightEnd";
    private static final String BTLastNightModeChangeTimeKey = "BTLastNightModeChangeTimeKey";
    private static final String BTTapToSwitchTimeFormatKey = "BTTapToSwitchTimeFormatKey";
    /**
     * Public, like the other keys that code outside this class reads.
     */
    public static final String BTNewRecordNotificationKey = "BTNewRecordNotificationKey";
    private static final String BTTopPatternKey = "BTTopPatternKey";
    private static final String BTLineChartKey = "BTLineChartKey";
    public static final String BTDisableSyncWarningKey = "BTDisableSyncWarningKey";
    public static final String BTDisableBackupWarningKey = "BTDisableBackupWarningKey";
    private static final String BTColorSchemaKey = "BTColorSchemaKey";

    /**
     * Every setting field uses a wrapper type, so it can be null before a value is loaded.
     * Unboxing a null one into a primitive throws NullPointerException.
     */
    private Boolean checkSessionBeforeInput;
    private Long syncID;
    private String revisionID;
    private String syncGroupRevisionID;
    private String syncGroup;
    private Boolean exportUnlocked;
    private Boolean unlimitedRecord;
    private String userName;
    /**
     * Keeps the password as a plain String in memory for as long as this object lives.
     */
    private String password;
    private String deviceToken;
    private Date installDate;
    private String dropboxCredential;
    private String dropboxAccess;
    private Boolean colorblind;

    /**
     * Each backend carries a fixed int code. Persist and compare the code from getValue(), not
     * ordinal(), so that reordering the constants can't change saved values.
     */
    public enum CloudBackendType {
        /**
         * Code 0 means no cloud backend is chosen.
         */
        CloudBackendTypeNone(0),
        CloudBackendTypeDropbox(1),
        CloudBackendTypeGoogleDrive(2);

        private int val;

        CloudBackendType(int val) {
            this.val = val;
        }

        /**
         * Returns the fixed int code for this backend. Reverse mapping from a code means finding
         * the constant whose getValue() matches it.
         */
        public int getValue() {
            return val;
        }
    }

    /**
     * Admob is code 0 and Nimbus is code 1. Keep these codes in step with the
     * MediationProviderAdmobString and MediationProviderNimbusString names.
     */
    public enum MediationProvider {
        MediationProviderAdmob(0),
        MediationProviderNimbus(1);

        /**
         * Final here, unlike the other enums, so the code can't change after construction.
         */
        private final int val;

        MediationProvider(int val) {
            this.val = val;
        }

        /**
         * Returns the fixed int code for this provider.
         */
        public int getValue() {
            return val;
        }
    }

    /**
     * The codes are spaced unevenly (0, 1, 2, 5, 6, 8, 10), so ordinal() and getValue() differ.
     * For example, BabyTrackerADRateMid has ordinal 3 but value 5. Any lookup or comparison must
     * use getValue().
     */
    public enum BabyTrackerADRate {
        /**
         * Code 0, the lowest rate.
         */
        BabyTrackerADRateNone(0),
        BabyTrackerADRateLow(1),
        BabyTrackerADRateLowUp(2),
        BabyTrackerADRateMid(5),
        BabyTrackerADRateHigh(6),
        BabyTrackerADRateHighUp(8),
        /**
         * Code 10 is the largest value.
         */
        BabyTrackerADRateAlways(10);

        private int val;

        BabyTrackerADRate(int val) {
            this.val = val;
        }

        /**
         * Returns the spaced rate code, not the position in the list.
         */
        public int getValue() {
            return val;
        }
    }

    /**
     * Stored as the enum. Convert it through CloudBackendType.getValue() when a plain int is
     * needed.
     */
    private CloudBackendType cloudType;
    private Integer deviceTokenType;
    private BabyTrackerADRate adRate;
    private Boolean flipPattern;
    private Boolean defaultOnNursingTimer;
    private Boolean pumpTimerStartLocked;
    private Boolean usePumpTimer;
    private Boolean promoSync;
    private Boolean promoExport;
    private Boolean promoWithRate;
    private Boolean restorePurchase;
    private Boolean unlockedExport;
    private Boolean unlockedSync;
    private Boolean showFullAD;
    private Boolean showAD;
    private Boolean useOtherActivityTimer;
    /**
     * Read this together with saveChartReviewDayTimestamp, which has its own key
     * (BabyTrackerSaveChartReviewDayTimestamp).
     */
    private Date savedChartReviewDay;
    private Date saveChartReviewDayTimestamp;
    private ChartPeriodType savedChartPeriodType;
    private Boolean showDailyReviewForOthers;
    /**
     * The field is named noPersonalData, but its key string BabyTrackerNoPersonalDate ends in
     * "Date". Keep the key as it is.
     */
    private Boolean noPersonalData;
    private Boolean showOtherSubButtonTip;
    private Integer showOtherSubButtonScrollTimes;
    private Boolean showFeedSubButtonTip;
    private Boolean showScrollDayPicker;
    private Boolean showScrollOnInfoView;
    private Boolean showBabySwipeTip;
    private Boolean showChartSwipeTip;

    private Boolean colorReport;
    private Boolean hideMilestone;
    private Boolean hideNursing;
    private Boolean hideVaccine;
    private Boolean hideTemperature;
    private Boolean hideSleep;
    private Boolean hideSupplement;
    private Boolean hideOthers;
    private Boolean hideMedicine;
    private Boolean hidePumping;
    private Boolean hidePumped;
    private Boolean hideDiaper;
    /**
     * "Fomular" matches the key string BabyTrackerHideFomular. Renaming either one needs care,
     * because only the key string is stored.
     */
    private Boolean hideFomular;
    private Boolean hideGrowth;
    private Boolean hideJoy;
    // night mode
    private Boolean nightMode;
    private Boolean useIconBadge;
    private Boolean scheduleNightMode;
    private Boolean nightModeAuto;
    /**
     * Read this with nightEnd. They are two separate Integer settings under BTNightStart and
     * BTNightEnd.
     */
    private Integer nightStart;
    private Integer nightEnd;
    private Date lastNightModeChangeTime;
    private Boolean topPattern;
    private Boolean tapToSwitchTimeFormat;

    // show / hide tips
    private Boolean showSettingTip;
    private Boolean showAddTip;
    private Boolean showBabyInfoTip;
    private Boolean showReviewTip;
    /**
     * An Integer, unlike the other tip flags, which are Boolean. It can hold a count rather than
     * only on or off.
     */
    private Integer showTimeFormatSwitchTip;
    private Boolean showSubCancelTip;
    private Boolean showLastSupplement;

    // feedback/rate
    private Date lastAskRateDay;
    private Date lastAskUpgradeDate;
    private Integer askRateCount;
    private Boolean ratedUS;
    private Boolean facebookLikedUS;
    private Boolean donotRate;
    private Integer uploadDeviceTokenCount;
    private Boolean boostADRate;
    private Integer adRefreshInterval;
    private MediationProvider mediationProvider;
    private Boolean showWeekAge;
    private Boolean showAI;

    // ui
    private Boolean showingClockOnFeed;
    private Boolean showingClockOnSleep;
    private Boolean showingClockOnDiaper;
    private Boolean showingClockOnPump;
    private Boolean showingClockOnOthers;
    private Boolean midnightSplit;
    private Boolean useDueDayForGrowth;
    private Boolean reviewOrder;
    private Boolean reviewHideDetails;
    /**
     * The minute value stored under the BabyTrackerNapStartMin key.
     */
    private Integer napStartMinute;
    private Integer napEndMinute;

    private Boolean sync;
    private Boolean newRecordNotification;
    private Boolean disableBackupWarning;
    private Boolean disableSyncWarning;
    private Integer feedingAlarmGapMinutes;
    private Integer sleepAlarmGapMinutes;
    private Integer diaperAlarmGapMinutes;
    private Integer pumpingAlarmGapMinutes;
    private Integer temperatureAlarmGapMinutes;
    private Integer medicationAlarmGapMinutes;
    /**
     * Falls back to DefaultPumpedExipireHours (120) when no value is set.
     */
    private Integer pumpedExpireHours;
    private String deviceName;
    private String deviceID;
    private String syncOffErrorString;
    private Integer syncFailedCount;
    private Boolean autoBackup;
    private Boolean nursingStatFromBegin;
    private Boolean showSyncOffWarning;
    private Boolean showChartTip;
    private Boolean isTrialVersion;
    private String currentBabyID;
    private Integer currentSyncAccountID;
    private String deviceSyncRevisionID;

    private String deviceTokenUploaded;


    // widget
    private Boolean widgetShowAgo;
    /**
     * A mutable list. Code that shares this reference can change its contents.
     */
    private ArrayList<WidgetSettings> widgetSettingList;
    private Boolean hasMultipleBaby;
    private EasyLogPhotoSize photoSize;

    // last input
    private Float lastWeight;
    private Float lastHeight;
    private Float lastHeadSize;
    private Float lastPumpedAmount;
    private Float lastFormulaAmount;
    private Integer lastNursingMins;
    private Integer lastNursingMinsSide;
    private Integer lastPumpDurationLeft;
    private Integer lastPumpDurationRight;
    private Float lastPumpAmount;
    private Float lastPumpAmountLeft;
    private Float lastPumpAmountRight;
    private Date lastSyncTime;
    private Date lastBackupTime;

    private Boolean keepScreenOn;
    private Float fontScale;
    private Float mainImageRatio;
    private Boolean followDarkMode;
    private Float nightModeThreshold;
    private Float nightModeAlpha;
    private Boolean nightModeTriggered;
    private Boolean lineChart;
    private Integer colorSchema;
    private Boolean usesEnglishLengthMeasure;
    private Boolean usesEnglishTemperatureMeasure;
    private Boolean usesEnglishVolumeMeasure;
    private Boolean usesEnglishWeightMeasure;

    /**
     * Keeps the given Context. Every construction also starts an UpdateVersionHistoryTask, so
     * creating extra Configuration objects starts that task again each time.
     */
    public Configuration(Context c) {
        context = c;

        // update the version history
        (new UpdateVersionHistoryTask(context)).execute();
    }
}
