/*
 * Keeps the app's settings in the default SharedPreferences of the given Context and mirrors most
 * of them in nullable fields, so a value is usually read from storage once per instance unless a
 * setter replaces it. Most getters follow one path: return the cached field if it is set, else
 * read the stored value, else compute a default, store it with apply() and cache it. Most setters
 * skip the write when the cache already matches and the key is stored. Most accessors synchronize
 * on their key string literal, which Java interns, so every Configuration instance shares that
 * lock. Two values, the ad mediation provider and the ad refresh interval, come from Firebase
 * Remote Config instead. Some setters also start work elsewhere: widget refreshes, resetting the
 * main image ratio, AI state refreshes, and the night mode change time that the schedule logic in
 * isNightModeTriggered relies on.
 */
package com.pelromex.babytracker_android.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.preference.PreferenceManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.btai.BTAIPlusAnalytics;
import com.pelromex.babytracker_android.btai.BTAIPlusManager;
import com.pelromex.babytracker_android.btai.BTAIWhatsNextController;
import com.pelromex.babytracker_android.component.BTWidgetHelper4;
import com.pelromex.babytracker_android.component.UpdateVersionHistoryTask;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.WidgetSettings;
import com.pelromex.babytracker_android.google_play_bill.Base64;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * SameReturnValue and unused are IDE inspection names; listing them here turns those warnings off
 * for the whole class, including its nested enums.
 */
@SuppressWarnings({"SameReturnValue", "unused"})
public class Configuration {
    // Remote Config parameter name; the private REMOTE_CONFIG_KEY_REFRESH_INTERVAL holds the same
    // string, and getAdRefreshInterval reads it through the literal.
    public static final String AdRefreshIntervalKey = "refresh_interval";
    // Same string as REMOTE_CONFIG_KEY_MEDIATION_PROVIDER; getMediationProvider fetches this
    // parameter and compares the result with MediationProviderNimbusString.
    public static final String MediationProviderKey = "mediation_provider";
    // Matches the default that getRemoteConfig registers for the mediation provider parameter,
    // though that method writes the literal instead of using this constant.
    public static final String MediationProviderAdmobString = "admob";
    // getMediationProvider picks MediationProviderNimbus only on an exact, case-sensitive match
    // with this string; any other value falls back to the other provider.
    public static final String MediationProviderNimbusString = "nimbus";
    // Public preference key for the main image aspect ratio; getMainImageRatio and
    // setMainImageRation write and read under this same literal.
    public static final String BTMainImageRatioKey = "BTMainImageRatioKey";
    // Key of the stored font scale; getFontScale seeds it from the system scale on first read,
    // clamped to 0.8 through 1.4.
    public static final String BTFontScaleKey = "BTFontScaleKey";
    // Key of the flag read by isHasMultipleBaby, which defaults to false and is stored on first
    // read.
    public static final String BTHasMultipleBabyKey = "BTHasMultipleBabyKey";
    // Key of the stored token type number; checkDeviceTokenType treats a missing value as 4 and
    // raises it to 5 after starting a token refresh.
    public static final String BTDeviceTokenTypeKey = "BTDeviceTokenTypeKey";
    // Key of the last Android backup time in milliseconds; getAndroidBackupTime reads 0 when it is
    // absent, which gives the epoch.
    public static final String BabyTrackerAndroidBackupTimeKey = "BabyTrackerAndroidBackupTimeKey";
    // Shared logger. The anonymous FCM listener in checkDeviceTokenType also uses it to report a
    // failed token fetch.
    static final XLogger log = XLoggerFactory.getXLogger(Configuration.class);

    // Same number as the literal 120 that getPumpedExpireHours uses as its default, so the two
    // must change together.
    private static final int DefaultPumpedExipireHours = 120;

    // Context from the constructor. Every getSharedPreferences call, the package lookup for
    // version codes and the system font scale read go through it, so it must stay usable for as
    // long as this object is used.
    private Context context = null;


    // The key strings below are the names on disk; changing one would leave the value stored under
    // the old name unread. Many methods repeat a literal instead of using these constants, and
    // because equal literals are interned, both forms refer to the same lock object.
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

    // Keys with the BabyTracker prefix follow the same rule: only the string value matters for
    // storage and for locking.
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
    // The stored key spells ASk with a capital S; getLastAskUpgradeDate and setLastAskUpgradeDate
    // use that exact spelling, so it must not be corrected on one side only.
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
    // The stored key ends in Date while the field and accessors say Data; isNoPersonalData and
    // setNoPersonalData read and write the Date spelling.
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
    // The key keeps the Fomular spelling, which isHideFormula and setHideFormula repeat as a
    // literal.
    private static final String BabyTrackerHideFomular = "BabyTrackerHideFomular";
    private static final String BabyTrackerHideGrowth = "BabyTrackerHideGrowth";
    private static final String BabyTrackerHideJoy = "BabyTrackerHideJoy";
    // Key of the report colour flag, which isColorReport defaults to true.
    private static final String BabyTrackerColorReport = "BabyTrackerColorReport";

    // night mode
    private static final String BabyTrackerNightMode = "BabyTrackerNightMode";
    // Key of the overlay alpha, which getNightModeAlpha defaults to 0.5.
    private static final String BabyTrackerNightModeAlpha = "BabyTrackerNightModeAlpha";
    // Key of the threshold value, which getNightModeThreshold defaults to 20.0.
    private static final String BabyTrackerNightModeThreshold = "BabyTrackerNightModeThreshold";
    // Key of the stored triggered flag. Manual toggles write it, and so does the schedule path in
    // isNightModeTriggered; both also stamp the change time.
    private static final String BabyTrackerNightModeTriggered = "BabyTrackerNightModeTriggered";
    // Key of the flag that, on Android 10 and later, makes isNightModeTriggered follow the system
    // night UI mode.
    private static final String BabyTrackerFollowDarkMode = "BabyTrackerFollowDarkMode";

    // show / hide tips
    private static final String BabyTrackerShowSettingTip = "BabyTrackerShowSettingTip";
    private static final String BabyTrackerShowAddTip = "BabyTrackerShowAddTip";
    private static final String BabyTrackerShowBabyInfoTip = "BabyTrackerShowBabyInfoTip";
    private static final String BabyTrackerShowReviewTip = "BabyTrackerShowReviewTip";
    private static final String BabyTrackerShowTimeFormatSwitchTip = "BabyTrackerShowTimeFormatSwitchTip";
    private static final String BabyTrackerShowSubCancelTip = "BabyTrackerShowSubCancelTip";
    private static final String BabyTrackerShowLastSupplement = "BabyTrackerShowLastSupplement";
    // Despite the Show prefix, this key backs isUseIconBadge and setUseIconBadge, which default to
    // false.
    private static final String BabyTrackerShowIconBadge = "BabyTrackerShowIconBadge";

    // ui
    private static final String BabyTrackerShowingClockOnFeed = "BabyTrackerShowingClockOnFeed";
    private static final String BabyTrackerShowingClockOnSleep = "BabyTrackerShowingClockOnSleep";
    private static final String BabyTrackerShowingClockOnDiaper = "BabyTrackerShowingClockOnDiaper";
    private static final String BabyTrackerShowingClockOnPump = "BabyTrackerShowingClockOnPump";
    private static final String BabyTrackerShowingClockOnOthers = "BabyTrackerShowingClockOnOthers";
    private static final String BabyTrackerReviewHideDetails = "BabyTrackerReviewHideDetails";
    // Stored under a key ending in Min; getNapStartMinute keeps a minute count and defaults it to
    // 480.
    private static final String BabyTrackerNapStart = "BabyTrackerNapStartMin";
    // Counterpart of the nap start key; getNapEndMinute defaults it to 1170.
    private static final String BabyTrackerNapEnd = "BabyTrackerNapEndMin";

    // Each alarm gap key stores a minute count, and its getter defaults it to 120 on first read.
    private static final String BabyTrackerFeedingAlarmGapMinutes = "BabyTrackerFeedingAlarmGapMinutes";
    private static final String BabyTrackerSleepAlarmGapMinutes = "BabyTrackerSleepAlarmGapMinutes";
    private static final String BabyTrackerDiaperAlarmGapMinutes = "BabyTrackerDiaperAlarmGapMinutes";
    private static final String BabyTrackerPumpingAlarmGapMinutes = "BabyTrackerPumpingAlarmGapMinutes";
    private static final String BabyTrackerTemperatureAlarmGapMinutes = "BabyTrackerTemperatureAlarmGapMinutes";
    private static final String BabyTrackerMedicationAlarmGapMinutes = "BabyTrackerMedicationAlarmGapMinutes";

    // Read by isNightModeAutoBase; isNightModeAuto reports false while following dark mode or
    // while scheduling is on, whatever this key holds.
    private static final String BabyTrackerNightModeAuto = "BabyTrackerNightModeAuto";

    // widget
    private static final String BabyTrackerWidgetSetting = "BabyTrackerWidgetSetting";
    private static final String BabyTrackerWidgetShowAgo = "BabyTrackerWidgetShowAgo";
    // Holds the whole widget list as one Gson JSON string, parsed on first use by
    // getWidgetSettingList.
    private static final String BabyTrackerWidgetSettingList = "BabyTrackerWidgetSettingList";
    // Key of the schedule flag; when it is true, isNightModeTriggered decides from the night
    // window instead of the stored flag.
    private static final String BTScheduleNightModeKey = "BTScheduleNightModeKey";
    // Night start as a minute count; getNightStart defaults it to 23 * 60 = 1380.
    private static final String BTNightStart = "BTNightStart";
    // Night end as a minute count; getNightEnd defaults it to 6 * 60 = 360.
    private static final String BTNightEnd = "BTNightEnd";
    // Timestamp of the last change to the triggered flag. While present, it marks a manual switch
    // that the schedule logic has not yet settled.
    private static final String BTLastNightModeChangeTimeKey = "BTLastNightModeChangeTimeKey";
    // Key of the flag behind isTapToSwitchTimeFormat, default false.
    private static final String BTTapToSwitchTimeFormatKey = "BTTapToSwitchTimeFormatKey";
    // Public key of the flag behind isNewRecordNotification, default true.
    public static final String BTNewRecordNotificationKey = "BTNewRecordNotificationKey";
    // Key of the pattern flag behind isTopPattern, default true.
    private static final String BTTopPatternKey = "BTTopPatternKey";
    // Key of the chart style flag behind isLineChart, default false.
    private static final String BTLineChartKey = "BTLineChartKey";
    public static final String BTDisableSyncWarningKey = "BTDisableSyncWarningKey";
    public static final String BTDisableBackupWarningKey = "BTDisableBackupWarningKey";
    // Key of the colour scheme number that getThemeID maps to one of four theme variants.
    private static final String BTColorSchemaKey = "BTColorSchemaKey";

    // Each field from here down caches one stored setting. A null field means not loaded yet, so
    // the boxed types matter: a primitive field would lose that state and make every getter skip
    // its first read.
    private Boolean checkSessionBeforeInput;
    // Holds the last number handed out by getSyncID. getSyncID reads storage on every call, so
    // this field is not used as a cache.
    private Long syncID;
    private String revisionID;
    private String syncGroupRevisionID;
    private String syncGroup;
    private Boolean exportUnlocked;
    private Boolean unlimitedRecord;
    private String userName;
    private String password;
    // Cached push token, empty when unset; setDeviceToken stores a null argument as an empty
    // string.
    private String deviceToken;
    // Set on first read from storage, or to the time of the first read when nothing is stored.
    private Date installDate;
    private String dropboxCredential;
    // Cached access string, which may stay null. setCloudType clears it whenever the backend is
    // not CloudBackendTypeDropbox.
    private String dropboxAccess;
    private Boolean colorblind;

    // Stored as its value and read back by indexing values() with that value, which works only
    // because 0, 1 and 2 equal the ordinals. Adding a constant anywhere but the end would shift
    // the meaning of stored settings.
    public enum CloudBackendType {
        CloudBackendTypeNone(0),
        CloudBackendTypeDropbox(1),
        CloudBackendTypeGoogleDrive(2);

        private int val;

        CloudBackendType(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

    // Not stored in preferences; getMediationProvider derives it from Remote Config once per
    // instance. The number only serves getValue.
    public enum MediationProvider {
        MediationProviderAdmob(0),
        MediationProviderNimbus(1);

        private final int val;

        MediationProvider(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

    // The values skip numbers (0, 1, 2, 5, 6, 8, 10), so a number can't be turned back into a
    // constant by indexing values(). Value 5 belongs to BabyTrackerADRateMid, but values()[5] is
    // BabyTrackerADRateHighUp, and values()[8] would throw. Match on getValue instead.
    public enum BabyTrackerADRate {
        BabyTrackerADRateNone(0),
        BabyTrackerADRateLow(1),
        BabyTrackerADRateLowUp(2),
        BabyTrackerADRateMid(5),
        BabyTrackerADRateHigh(6),
        BabyTrackerADRateHighUp(8),
        BabyTrackerADRateAlways(10);

        private int val;

        BabyTrackerADRate(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

    private CloudBackendType cloudType;
    // Token type loaded by checkDeviceTokenType; a missing stored value becomes 4, and the
    // migration raises it to 5.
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
    private Date savedChartReviewDay;
    private Date saveChartReviewDayTimestamp;
    // Cached period type; getSavedChartPeriodType turns the stored int into a constant by indexing
    // ChartPeriodType.values().
    private ChartPeriodType savedChartPeriodType;
    private Boolean showDailyReviewForOthers;
    private Boolean noPersonalData;
    private Boolean showOtherSubButtonTip;
    // Counter behind isShowOtherSubButtonScroll, which returns true while the count is below 4.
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
    private Boolean hideFomular;
    private Boolean hideGrowth;
    private Boolean hideJoy;
    // night mode
    private Boolean nightMode;
    private Boolean useIconBadge;
    private Boolean scheduleNightMode;
    private Boolean nightModeAuto;
    // Cached night start and end minute counts; isNightModeTriggered turns them into times of the
    // current day.
    private Integer nightStart;
    private Integer nightEnd;
    // Cached change time; null means no manual switch is pending for the schedule logic.
    private Date lastNightModeChangeTime;
    private Boolean topPattern;
    private Boolean tapToSwitchTimeFormat;

    // show / hide tips
    private Boolean showSettingTip;
    private Boolean showAddTip;
    private Boolean showBabyInfoTip;
    private Boolean showReviewTip;
    // Unlike the other tip fields this one is an int counter, default 0, with no limit set in this
    // class.
    private Integer showTimeFormatSwitchTip;
    private Boolean showSubCancelTip;

    // feedback/rate
    private Date lastAskRateDay;
    private Date lastAskUpgradeDate;
    private Integer askRateCount;
    private Boolean ratedUS;
    private Boolean facebookLikedUS;
    private Boolean donotRate;
    // Cached count; setUploadDeviceTokenCount persists it, and a missing stored value reads as 0.
    private Integer uploadDeviceTokenCount;
    private Boolean boostADRate;
    // Remote value cached for the instance's lifetime; later Remote Config updates are not seen
    // until a new Configuration is built.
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
    // Cached expiry hours; getPumpedExpireHours defaults it to 120.
    private Integer pumpedExpireHours;
    private String deviceName;
    private String deviceID;
    private String syncOffErrorString;
    // In-memory failure count. increaseSyncFailedCount raises only this field, and
    // resetSyncFailedCount writes 0 to both the field and storage.
    private Integer syncFailedCount;
    private Boolean autoBackup;
    private Boolean nursingStatFromBegin;
    private Boolean showSyncOffWarning;
    private Boolean showChartTip;
    private String currentBabyID;
    // Cached account id; getCurrentSyncAccountID reads 0 when nothing is stored.
    private Integer currentSyncAccountID;
    private String deviceSyncRevisionID;

    private String deviceTokenUploaded;


    // widget
    private Boolean widgetShowAgo;
    // Cached widget list. getWidgetSettingList hands out this object itself, so edits made by
    // callers change the cache directly.
    private ArrayList<WidgetSettings> widgetSettingList;
    private Boolean hasMultipleBaby;
    // Cached photo size; stored as the constant's value, which is also its ordinal.
    private EasyLogPhotoSize photoSize;

    // last input
    private Float lastWeight;
    private Float lastHeight;
    private Float lastHeadSize;
    private Float lastPumpedAmount;
    private Integer lastNursingMins;
    private Integer lastNursingMinsSide;
    private Integer lastPumpDurationLeft;
    private Integer lastPumpDurationRight;
    private Float lastPumpAmount;
    private Float lastPumpAmountLeft;
    private Float lastPumpAmountRight;
    private Date lastSyncTime;
    // Cached backup time; getLastBackupTime stores the time of its first read when nothing is
    // saved.
    private Date lastBackupTime;

    private Boolean keepScreenOn;
    private Float fontScale;
    // Cached ratio; resetMainImageRation puts it back to 1.77 when a visible feature or the font
    // scale changes.
    private Float mainImageRatio;
    private Boolean followDarkMode;
    private Float nightModeThreshold;
    private Float nightModeAlpha;
    // Cached triggered flag shared by the manual setter and the schedule path, so both compare
    // against the same value.
    private Boolean nightModeTriggered;
    private Boolean lineChart;
    private Integer colorSchema;
    // The remaining unit flags; each getter defaults from the locale and stores that default on
    // first read.
    private Boolean usesEnglishTemperatureMeasure;
    private Boolean usesEnglishVolumeMeasure;
    private Boolean usesEnglishWeightMeasure;

    // Stores the context first, because UpdateVersionHistoryTask receives the same context and
    // preference access needs it. The task is started on every construction, so each new
    // Configuration runs it again; no setting is loaded here, since the caches fill on first
    // access.
    public Configuration(Context c) {
        context = c;

        // update the version history
        (new UpdateVersionHistoryTask(context)).execute();
    }


    // Remote Config parameter names. They must equal the public MediationProviderKey and
    // AdRefreshIntervalKey strings and the literals read in getMediationProvider and
    // getAdRefreshInterval.
    private static final String REMOTE_CONFIG_KEY_MEDIATION_PROVIDER = "mediation_provider";
    private static final String REMOTE_CONFIG_KEY_REFRESH_INTERVAL = "refresh_interval";

    // Same strings as the EasyLogEnglish* constants. The unit accessors lock on these, which is
    // the same interned object as any synchronized on an equal literal.
    private static final String LOCAL_CONFIG_KEY_ENGLISH_LENGTH_MEASURE = "EasyLogEnglishLengthMeasure";
    private static final String LOCAL_CONFIG_KEY_ENGLISH_VOLUME_MEASURE = "EasyLogEnglishVolumeMeasure";
    private static final String LOCAL_CONFIG_KEY_ENGLISH_WEIGHT_MEASURE = "EasyLogEnglishWeightMeasure";
    private static final String LOCAL_CONFIG_KEY_ENGLISH_TEMPERATURE_MEASURE = "EasyLogEnglishTemperatureMeasure";

    // Keys for the last entered amounts and durations, identical in value to the EasyLogLast*
    // constants declared above.
    private static final String LOCAL_CONFIG_KEY_LAST_FORMULA_AMOUNT = "EasyLogLastFormulaAmount";
    private static final String LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT = "EasyLogLastPumpAmount";
    private static final String LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_LEFT = "EasyLogLastPumpAmountLeft";
    private static final String LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_RIGHT = "EasyLogLastPumpAmountRight";
    private static final String LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_LEFT = "EasyLogLastPumpDurationLeft";
    private static final String LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_RIGHT = "EasyLogLastPumpDurationRight";
    private static final String LOCAL_CONFIG_KEY_LAST_PUMPED_AMOUNT = "EasyLogLastPumpedAmount";
    private static final String LOCAL_CONFIG_KEY_LAST_NURSING_MINS = "EasyLogLastNursingMins";
    // Holds a JSON array of every version code seen, for example "[41,42]", written by
    // updateVersionHistory.
    private static final String LOCAL_CONFIG_KEY_VERSION_HISTORY = "EasyLogVersionHistory";

    // Upper limit for the last nursing minutes in getLastNursingMins and setLastNursingMins;
    // getLastNursingMinsSide applies its own literal 60.
    private static final int NURSING_MINUTES_CAP = 60;

    // Remote config cached locally
    private FirebaseRemoteConfig remoteConfig = null;

    // Sets up the FirebaseRemoteConfig singleton on first use: a 30-second minimum fetch interval,
    // defaults of the admob string and 45, then a fetch-and-activate that is started but not
    // awaited. Until that task finishes, reads return the defaults or values activated earlier, so
    // a read right after first use can see 45 and admob. Each new Configuration repeats this setup
    // once.
    private FirebaseRemoteConfig getRemoteConfig() {
        if (remoteConfig == null) {
            log.entry("getRemoteConfig");
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(30)
                    .build();
            // The settings and defaults calls are asynchronous too; their Tasks are not awaited,
            // so reads can run before they take effect.
            remoteConfig.setConfigSettingsAsync(configSettings);
            Map<String, Object> defaults = Map.ofEntries(
                    Map.entry(REMOTE_CONFIG_KEY_MEDIATION_PROVIDER, "admob"),
                    Map.entry(REMOTE_CONFIG_KEY_REFRESH_INTERVAL, 45)
            );
            remoteConfig.setDefaultsAsync(defaults);
            // The returned Task is ignored, so fetch failures leave the defaults or earlier
            // activated values in place without any report.
            remoteConfig.fetchAndActivate();
        }
        return remoteConfig;
    }

    // --- Version History ---

    public boolean hasOlderVersionInHistory() {
        // check if version history holds a version other than the current one
        int currentVersionCode = 0;
        // The installed versionCode comes from PackageManager. If the lookup throws, 0 is compared
        // instead, so any stored nonzero code then counts as an older version.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersionCode = pInfo.versionCode;
        } catch (Exception e) {
            // version code stays 0 when unavailable
        }

        // The history is the JSON array that updateVersionHistory writes; a missing key reads as
        // empty and the answer is false.
        String versionHistory = getSharedPreferences().getString(LOCAL_CONFIG_KEY_VERSION_HISTORY, "");
        if (versionHistory == null || versionHistory.isEmpty()) {
            return false;
        }

        int[] versionCodes;
        try {
            Gson gson = new Gson();
            // Gson returns null for empty input and throws on malformed JSON; both cases answer
            // false instead of propagating an error.
            versionCodes = gson.fromJson(versionHistory, int[].class);
            if (versionCodes == null) return false;
        } catch (Exception e) {
            return false;
        }

        // Returns true at the first stored code that differs from the current one. Example:
        // current 42 with history [42] gives false, and [41,42] gives true. A stored code above
        // the current one also counts, since only inequality is tested.
        for (int versionCode : versionCodes) {
            if (versionCode != currentVersionCode) {
                return true;
            }
        }
        return false;
    }

    // Adds the current versionCode to the stored JSON history once. Example: stored [41] with
    // current 42 becomes [41,42], and a second call finds 42 and returns without writing. A
    // missing, empty or unreadable history is replaced by a one-element array, so malformed data
    // is discarded.
    public void updateVersionHistory() {
        // update version code history
        int currentVersionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersionCode = pInfo.versionCode;
        } catch (Exception e) {
            // version code stays 0 when unavailable
        }

        // Defaults to an empty string, which Gson parses to null, so control reaches the
        // single-element path at the end.
        String versionHistory = getSharedPreferences().getString(LOCAL_CONFIG_KEY_VERSION_HISTORY, "");

        Gson gson = new Gson();
        int[] versionCodes = null;
        try {
            // Parse errors are swallowed, which leaves versionCodes null and starts the history
            // from scratch below.
            versionCodes = gson.fromJson(versionHistory, int[].class);
        } catch (Exception e) { }
        if (versionCodes != null) {
            // check if current version is in history
            for (int versionCode : versionCodes) {
                // Already recorded, so return before any write; this keeps the method from adding
                // a code that is already stored.
                if (versionCode == currentVersionCode) {
                    return;
                }
            }
            // append current version to array
            int[] versionCodesNew = new int[versionCodes.length + 1];
            // Copies the old codes and puts the current one last, keeping the order in which
            // versions were first recorded.
            System.arraycopy(versionCodes, 0, versionCodesNew, 0, versionCodes.length);
            versionCodesNew[versionCodes.length] = currentVersionCode;
            versionHistory = gson.toJson(versionCodesNew);
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(LOCAL_CONFIG_KEY_VERSION_HISTORY, versionHistory);
            editor.apply();
            return;
        }

        // Reached when nothing usable was stored; starts the history with the current code alone.
        versionCodes = new int[1];
        versionCodes[0] = currentVersionCode;
        versionHistory = gson.toJson(versionCodes);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(LOCAL_CONFIG_KEY_VERSION_HISTORY, versionHistory);
        editor.apply();
    }

    // --- Unit Measurements ---

    private SharedPreferences getSharedPreferences() {
        // Every accessor goes through the default preferences file of the context, so the keys
        // above share one namespace with anything else the app stores in that file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Sets the unit system when no choice is stored: English units only when the default locale's
    // ISO3 country equals that of Locale.US. getISO3Country throws MissingResourceException for a
    // country without a three-letter code, and that or any other failure falls back to true.
    // Example: a locale with country CA gives CAN against USA, so false.
    private boolean getDefaultUnitUseEnglish() {
        try {
            return Locale.getDefault().getISO3Country().equalsIgnoreCase(Locale.US.getISO3Country());
        } catch (Exception e) {
            return true;
        }
    }

    // Default for the formula, pumped and total pump amounts: 2.0 when volume uses English units,
    // 100.0 otherwise. It calls isUsesEnglishVolumeMeasure, which may store a unit default of its
    // own, and the result matters only while no amount is stored.
    private float getDefaultFormulaAmount() {
        if (isUsesEnglishVolumeMeasure()) {
            return 2.0f;
        } else {
            return 100.0f;
        }
    }

    // Unit flags are read this way: the cached field first, then the stored boolean, and when the
    // key is absent the locale default is computed and written, so later reads keep the same unit
    // even if the locale changes.
    public boolean isUsesEnglishLengthMeasure() {
        synchronized (LOCAL_CONFIG_KEY_ENGLISH_LENGTH_MEASURE) {
            if (usesEnglishLengthMeasure != null) {
                return usesEnglishLengthMeasure;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_ENGLISH_LENGTH_MEASURE)) {
                // The fallback argument is used only if the key disappeared between contains() and
                // getBoolean; normally the stored value is returned.
                usesEnglishLengthMeasure = getSharedPreferences().getBoolean(LOCAL_CONFIG_KEY_ENGLISH_LENGTH_MEASURE, getDefaultUnitUseEnglish());
            } else {
                usesEnglishLengthMeasure = getDefaultUnitUseEnglish();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(LOCAL_CONFIG_KEY_ENGLISH_LENGTH_MEASURE, usesEnglishLengthMeasure);
                editor.apply();
            }
            return usesEnglishLengthMeasure;
        }
    }
    // Cache for the length unit flag; null until isUsesEnglishLengthMeasure or its setter runs.
    private Boolean usesEnglishLengthMeasure;

    // Skips the write only when the cache is loaded, equal and already stored. The contains()
    // check makes sure a value that was cached but later removed from storage is written again.
    public void setUsesEnglishLengthMeasure(boolean usesEnglishLengthMeasure) {
        synchronized (LOCAL_CONFIG_KEY_ENGLISH_LENGTH_MEASURE) {
            if (this.usesEnglishLengthMeasure != null && usesEnglishLengthMeasure == this.usesEnglishLengthMeasure &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_ENGLISH_LENGTH_MEASURE)) {
                return;
            }
            this.usesEnglishLengthMeasure = usesEnglishLengthMeasure;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(LOCAL_CONFIG_KEY_ENGLISH_LENGTH_MEASURE, usesEnglishLengthMeasure);
            editor.apply();
        }
    }

    // Volume unit flag with the same lazy path. getDefaultFormulaAmount depends on it, so a change
    // affects the default only for amounts not yet stored.
    public boolean isUsesEnglishVolumeMeasure() {
        synchronized (LOCAL_CONFIG_KEY_ENGLISH_VOLUME_MEASURE) {
            if (usesEnglishVolumeMeasure != null) {
                return usesEnglishVolumeMeasure;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_ENGLISH_VOLUME_MEASURE)) {
                usesEnglishVolumeMeasure = getSharedPreferences().getBoolean(LOCAL_CONFIG_KEY_ENGLISH_VOLUME_MEASURE, getDefaultUnitUseEnglish());
            } else {
                usesEnglishVolumeMeasure = getDefaultUnitUseEnglish();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(LOCAL_CONFIG_KEY_ENGLISH_VOLUME_MEASURE, usesEnglishVolumeMeasure);
                editor.apply();
            }
            return usesEnglishVolumeMeasure;
        }
    }

    // apply() updates the in-memory preferences at once and writes the file in the background, so
    // a following read in this process already sees the new unit.
    public void setUsesEnglishVolumeMeasure(boolean usesEnglishVolumeMeasure) {
        synchronized (LOCAL_CONFIG_KEY_ENGLISH_VOLUME_MEASURE) {
            if (this.usesEnglishVolumeMeasure != null && usesEnglishVolumeMeasure == this.usesEnglishVolumeMeasure &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_ENGLISH_VOLUME_MEASURE)) {
                return;
            }
            this.usesEnglishVolumeMeasure = usesEnglishVolumeMeasure;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(LOCAL_CONFIG_KEY_ENGLISH_VOLUME_MEASURE, usesEnglishVolumeMeasure);
            editor.apply();
        }
    }

    // Weight unit flag. getLastWeight reads it before taking its own lock, to choose the range
    // 0..30 or 0..14.
    public boolean isUsesEnglishWeightMeasure() {
        synchronized (LOCAL_CONFIG_KEY_ENGLISH_WEIGHT_MEASURE) {
            if (usesEnglishWeightMeasure != null) {
                return usesEnglishWeightMeasure;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_ENGLISH_WEIGHT_MEASURE)) {
                usesEnglishWeightMeasure = getSharedPreferences().getBoolean(LOCAL_CONFIG_KEY_ENGLISH_WEIGHT_MEASURE, getDefaultUnitUseEnglish());
            } else {
                usesEnglishWeightMeasure = getDefaultUnitUseEnglish();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(LOCAL_CONFIG_KEY_ENGLISH_WEIGHT_MEASURE, usesEnglishWeightMeasure);
                editor.apply();
            }
            return usesEnglishWeightMeasure;
        }
    }

    // Changing the unit does not convert the stored last weight; getLastWeight only checks the old
    // number against the range of the new unit.
    public void setUsesEnglishWeightMeasure(boolean usesEnglishWeightMeasure) {
        synchronized (LOCAL_CONFIG_KEY_ENGLISH_WEIGHT_MEASURE) {
            if (this.usesEnglishWeightMeasure != null && usesEnglishWeightMeasure == this.usesEnglishWeightMeasure &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_ENGLISH_WEIGHT_MEASURE)) {
                return;
            }
            this.usesEnglishWeightMeasure = usesEnglishWeightMeasure;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(LOCAL_CONFIG_KEY_ENGLISH_WEIGHT_MEASURE, usesEnglishWeightMeasure);
            editor.apply();
        }
    }

    // Temperature unit flag with the same locale-based first default, which is written on first
    // read.
    public boolean isUsesEnglishTemperatureMeasure() {
        synchronized (LOCAL_CONFIG_KEY_ENGLISH_TEMPERATURE_MEASURE) {
            if (usesEnglishTemperatureMeasure != null) {
                return usesEnglishTemperatureMeasure;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_ENGLISH_TEMPERATURE_MEASURE)) {
                usesEnglishTemperatureMeasure = getSharedPreferences().getBoolean(LOCAL_CONFIG_KEY_ENGLISH_TEMPERATURE_MEASURE, getDefaultUnitUseEnglish());
            } else {
                usesEnglishTemperatureMeasure = getDefaultUnitUseEnglish();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(LOCAL_CONFIG_KEY_ENGLISH_TEMPERATURE_MEASURE, usesEnglishTemperatureMeasure);
                editor.apply();
            }
            return usesEnglishTemperatureMeasure;
        }
    }

    // Same skip rule as the other unit setters: the write happens unless the cache is loaded,
    // equal and already in storage.
    public void setUsesEnglishTemperatureMeasure(boolean usesEnglishTemperatureMeasure) {
        synchronized (LOCAL_CONFIG_KEY_ENGLISH_TEMPERATURE_MEASURE) {
            if (this.usesEnglishTemperatureMeasure != null && usesEnglishTemperatureMeasure == this.usesEnglishTemperatureMeasure &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_ENGLISH_TEMPERATURE_MEASURE)) {
                return;
            }
            this.usesEnglishTemperatureMeasure = usesEnglishTemperatureMeasure;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(LOCAL_CONFIG_KEY_ENGLISH_TEMPERATURE_MEASURE, usesEnglishTemperatureMeasure);
            editor.apply();
        }
    }

    // --- Last Recorded Values ---

    public float getLastFormulaAmount() {
        // Last formula amount, defaulting to 2.0 or 100.0 by volume unit. getDefaultFormulaAmount
        // runs inside this lock and takes the volume unit lock, so the order is amount key first,
        // unit key second.
        synchronized (LOCAL_CONFIG_KEY_LAST_FORMULA_AMOUNT) {
            if (lastFormulaAmount != null) {
                return lastFormulaAmount;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_FORMULA_AMOUNT)) {
                // The default passed here only matters if the key vanished after contains();
                // normally the stored float is returned.
                lastFormulaAmount = getSharedPreferences().getFloat(LOCAL_CONFIG_KEY_LAST_FORMULA_AMOUNT, getDefaultFormulaAmount());
            } else {
                lastFormulaAmount = getDefaultFormulaAmount();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putFloat(LOCAL_CONFIG_KEY_LAST_FORMULA_AMOUNT, lastFormulaAmount);
                editor.apply();
            }
            return lastFormulaAmount;
        }
    }
    // Cache for the formula amount; null until first read or set.
    private Float lastFormulaAmount;

    // Float equality decides the skip: 2.0f again matches, while 2.0001f writes. No range check is
    // made on the amount.
    public void setLastFormulaAmount(float lastFormulaAmount) {
        synchronized (LOCAL_CONFIG_KEY_LAST_FORMULA_AMOUNT) {
            if (this.lastFormulaAmount != null && lastFormulaAmount == this.lastFormulaAmount &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_FORMULA_AMOUNT)) {
                return;
            }
            this.lastFormulaAmount = lastFormulaAmount;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putFloat(LOCAL_CONFIG_KEY_LAST_FORMULA_AMOUNT, lastFormulaAmount);
            editor.apply();
        }
    }

    // Uses the formula default as well, so a fresh install sees the same 2.0 or 100.0 here.
    public float getLastPumpedAmount() {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMPED_AMOUNT) {
            if (lastPumpedAmount != null) {
                return lastPumpedAmount;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMPED_AMOUNT)) {
                lastPumpedAmount = getSharedPreferences().getFloat(LOCAL_CONFIG_KEY_LAST_PUMPED_AMOUNT, getDefaultFormulaAmount());
            } else {
                lastPumpedAmount = getDefaultFormulaAmount();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putFloat(LOCAL_CONFIG_KEY_LAST_PUMPED_AMOUNT, lastPumpedAmount);
                editor.apply();
            }
            return lastPumpedAmount;
        }
    }

    // Writes unless an equal amount is cached and stored; any float, including 0 or a negative
    // number, is kept as given.
    public void setLastPumpedAmount(float lastPumpedAmount) {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMPED_AMOUNT) {
            if (this.lastPumpedAmount != null && lastPumpedAmount == this.lastPumpedAmount &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMPED_AMOUNT)) {
                return;
            }
            this.lastPumpedAmount = lastPumpedAmount;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putFloat(LOCAL_CONFIG_KEY_LAST_PUMPED_AMOUNT, lastPumpedAmount);
            editor.apply();
        }
    }

    // Total pump amount, also seeded from getDefaultFormulaAmount and stored on first read.
    public float getLastPumpAmount() {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT) {
            if (lastPumpAmount != null) {
                return lastPumpAmount;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT)) {
                lastPumpAmount = getSharedPreferences().getFloat(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT, getDefaultFormulaAmount());
            } else {
                lastPumpAmount = getDefaultFormulaAmount();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putFloat(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT, lastPumpAmount);
                editor.apply();
            }
            return lastPumpAmount;
        }
    }

    // Stores the total pump amount; the left and right amounts are separate keys and are not
    // changed here.
    public void setLastPumpAmount(float lastPumpAmount) {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT) {
            if (this.lastPumpAmount != null && lastPumpAmount == this.lastPumpAmount &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT)) {
                return;
            }
            this.lastPumpAmount = lastPumpAmount;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putFloat(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT, lastPumpAmount);
            editor.apply();
        }
    }

    // Per-side amounts default to 0.0 whatever the unit, unlike the total amount.
    public float getLastPumpAmountLeft() {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_LEFT) {
            if (lastPumpAmountLeft != null) {
                return lastPumpAmountLeft;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_LEFT)) {
                lastPumpAmountLeft = getSharedPreferences().getFloat(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_LEFT, 0.0f);
            } else {
                lastPumpAmountLeft = 0.0f;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putFloat(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_LEFT, lastPumpAmountLeft);
                editor.apply();
            }
            return lastPumpAmountLeft;
        }
    }

    // Same skip rule as the other amount setters, keyed on the left side only.
    public void setLastPumpAmountLeft(float lastPumpAmountLeft) {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_LEFT) {
            if (this.lastPumpAmountLeft != null && lastPumpAmountLeft == this.lastPumpAmountLeft &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_LEFT)) {
                return;
            }
            this.lastPumpAmountLeft = lastPumpAmountLeft;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putFloat(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_LEFT, lastPumpAmountLeft);
            editor.apply();
        }
    }

    // Right side counterpart, also defaulting to 0.0 and stored on first read.
    public float getLastPumpAmountRight() {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_RIGHT) {
            if (lastPumpAmountRight != null) {
                return lastPumpAmountRight;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_RIGHT)) {
                lastPumpAmountRight = getSharedPreferences().getFloat(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_RIGHT, 0.0f);
            } else {
                lastPumpAmountRight = 0.0f;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putFloat(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_RIGHT, lastPumpAmountRight);
                editor.apply();
            }
            return lastPumpAmountRight;
        }
    }

    // Writes the right side amount only when it changed or is not stored yet.
    public void setLastPumpAmountRight(float lastPumpAmountRight) {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_RIGHT) {
            if (this.lastPumpAmountRight != null && lastPumpAmountRight == this.lastPumpAmountRight &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_RIGHT)) {
                return;
            }
            this.lastPumpAmountRight = lastPumpAmountRight;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putFloat(LOCAL_CONFIG_KEY_LAST_PUMP_AMOUNT_RIGHT, lastPumpAmountRight);
            editor.apply();
        }
    }

    // Per-side durations default to 10 and are stored as ints, with no unit attached.
    public int getLastPumpDurationLeft() {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_LEFT) {
            if (lastPumpDurationLeft != null) {
                return lastPumpDurationLeft;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_LEFT)) {
                lastPumpDurationLeft = getSharedPreferences().getInt(LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_LEFT, 10);
            } else {
                lastPumpDurationLeft = 10;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_LEFT, lastPumpDurationLeft);
                editor.apply();
            }
            return lastPumpDurationLeft;
        }
    }

    // Stores the left duration; there is no cap here, unlike the nursing minute setters.
    public void setLastPumpDurationLeft(int lastPumpDurationLeft) {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_LEFT) {
            if (this.lastPumpDurationLeft != null && lastPumpDurationLeft == this.lastPumpDurationLeft &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_LEFT)) {
                return;
            }
            this.lastPumpDurationLeft = lastPumpDurationLeft;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_LEFT, lastPumpDurationLeft);
            editor.apply();
        }
    }

    // Right side duration, default 10, cached after first read.
    public int getLastPumpDurationRight() {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_RIGHT) {
            if (lastPumpDurationRight != null) {
                return lastPumpDurationRight;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_RIGHT)) {
                lastPumpDurationRight = getSharedPreferences().getInt(LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_RIGHT, 10);
            } else {
                lastPumpDurationRight = 10;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_RIGHT, lastPumpDurationRight);
                editor.apply();
            }
            return lastPumpDurationRight;
        }
    }

    // Writes the right duration when the cache is empty, different, or not stored.
    public void setLastPumpDurationRight(int lastPumpDurationRight) {
        synchronized (LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_RIGHT) {
            if (this.lastPumpDurationRight != null && lastPumpDurationRight == this.lastPumpDurationRight &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_RIGHT)) {
                return;
            }
            this.lastPumpDurationRight = lastPumpDurationRight;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(LOCAL_CONFIG_KEY_LAST_PUMP_DURATION_RIGHT, lastPumpDurationRight);
            editor.apply();
        }
    }

    // Default 20 on first use. A cached value above NURSING_MINUTES_CAP is lowered to 60 in the
    // cache before it is returned; the stored number stays as it was until the next setter call
    // writes.
    public int getLastNursingMins() {
        synchronized (LOCAL_CONFIG_KEY_LAST_NURSING_MINS) {
            if (lastNursingMins != null) {
                // The cap is applied only on the cached path; the first read from storage below
                // returns the stored number as it is.
                if (lastNursingMins > NURSING_MINUTES_CAP) {
                    lastNursingMins = NURSING_MINUTES_CAP;
                }
                return lastNursingMins;
            }
            if (getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_NURSING_MINS)) {
                lastNursingMins = getSharedPreferences().getInt(LOCAL_CONFIG_KEY_LAST_NURSING_MINS, 20);
            } else {
                lastNursingMins = 20;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(LOCAL_CONFIG_KEY_LAST_NURSING_MINS, lastNursingMins);
                editor.apply();
            }
            return lastNursingMins;
        }
    }

    // The skip check compares the raw argument before capping. Example with 60 cached: passing 75
    // does not equal 60, so it is capped to 60 and written again.
    public void setLastNursingMins(int lastNursingMins) {
        synchronized (LOCAL_CONFIG_KEY_LAST_NURSING_MINS) {
            if (this.lastNursingMins != null && lastNursingMins == this.lastNursingMins &&
                    getSharedPreferences().contains(LOCAL_CONFIG_KEY_LAST_NURSING_MINS)) {
                return;
            }
            // Caps to 60 before caching and storing, so storage never receives a number above the
            // cap from this setter.
            if (lastNursingMins > NURSING_MINUTES_CAP) {
                lastNursingMins = NURSING_MINUTES_CAP;
            }
            this.lastNursingMins = lastNursingMins;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(LOCAL_CONFIG_KEY_LAST_NURSING_MINS, lastNursingMins);
            editor.apply();
        }
    }


    // Per-side nursing minutes, default 10, capped at 60 by a literal instead of
    // NURSING_MINUTES_CAP. The cap applies when the value comes from the cache; the value loaded
    // from storage on the first read is returned as it is.
    public int getLastNursingMinsSide(){
        synchronized ("EasyLogLastNursingMinsSide"){
            int r;
            if (this.lastNursingMinsSide != null){
                if (this.lastNursingMinsSide > 60){this.lastNursingMinsSide = 60;}
                return this.lastNursingMinsSide;
            }
            if (getSharedPreferences().contains("EasyLogLastNursingMinsSide")){
                this.lastNursingMinsSide = getSharedPreferences().getInt("EasyLogLastNursingMinsSide", 10);
            } else {
                this.lastNursingMinsSide = 10;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("EasyLogLastNursingMinsSide", this.lastNursingMinsSide);
                editor.apply();
            }
            r = this.lastNursingMinsSide;
            return r;
        }
    }
    // Writes when the cache is empty, different or unstored, and caps after the assignment, so
    // passing 90 stores and caches 60.
    public void setLastNursingMinsSide(int lastNursingMinsSide){
        synchronized ("EasyLogLastNursingMinsSide"){
            if ((this.lastNursingMinsSide == null)||(lastNursingMinsSide != this.lastNursingMinsSide)
                    ||(!getSharedPreferences().contains("EasyLogLastNursingMinsSide"))){
                this.lastNursingMinsSide = lastNursingMinsSide;
                if (this.lastNursingMinsSide > 60){this.lastNursingMinsSide = 60;}
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("EasyLogLastNursingMinsSide", this.lastNursingMinsSide);
                editor.apply();
            }

        }
    }

    // Head size is validated, not clamped: English length gives 10..20 and metric gives 25..50. A
    // value outside the range, including one stored under the other unit, returns the midpoint
    // while the cache and storage keep the original. Example: 40 stored while English is on
    // returns 15; switching back to metric returns 40 again.
    public float  getLastHeadSize(){
        float minValue, maxValue;
        // The unit is read before the head size lock is taken, so the two locks are not held
        // together here.
        if (isUsesEnglishLengthMeasure()){
            minValue = 10; maxValue = 20;
        } else {
            minValue = 25; maxValue = 50;
        }
        synchronized ("EasyLogLastHeadSize") {
            float r;
            if (this.lastHeadSize == null) {
                if (getSharedPreferences().contains("EasyLogLastHeadSize")){
                    this.lastHeadSize = getSharedPreferences().getFloat("EasyLogLastHeadSize", (maxValue + minValue)/2.0f);
                } else {
                    // With nothing stored, the midpoint is saved: (20 + 10) / 2 = 15 for English,
                    // (50 + 25) / 2 = 37.5 for metric.
                    this.lastHeadSize = (maxValue + minValue)/2.0f;
                    SharedPreferences.Editor editor = getSharedPreferences().edit();
                    editor.putFloat("EasyLogLastHeadSize", this.lastHeadSize);
                    editor.apply();
                }
                r = this.lastHeadSize;
            } else {
                r = this.lastHeadSize;
            }
            // Both bounds are inclusive: exactly 10 or 20 in English units passes through
            // unchanged.
            if ((r > maxValue)||(r < minValue)){
                r = (maxValue + minValue)/2.0f;
            }
            return r;
        }
    }
    // Stores any float with no range check; the getter filters out-of-range values on the way out.
    public void setLastHeadSize(float lastHeadSize){
        synchronized ("EasyLogLastHeadSize") {
            if ((this.lastHeadSize == null) || (lastHeadSize != this.lastHeadSize)
                    || (!getSharedPreferences().contains("EasyLogLastHeadSize"))){
                this.lastHeadSize = lastHeadSize;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putFloat("EasyLogLastHeadSize", this.lastHeadSize);
                editor.apply();
            }
        }
    }

    // Weight range is 0..30 with English units and 0..14 otherwise, so the fallback midpoint is 15
    // or 7. Example: a stored 20 read in metric returns 7, while 20 stays in storage.
    public float  getLastWeight(){
        float minValue, maxValue;
        if (isUsesEnglishWeightMeasure()){
            minValue = 0; maxValue = 30;
        } else {
            minValue = 0; maxValue = 14;
        }
        synchronized ("EasyLogLastWeight") {
            float r;
            if (this.lastWeight == null) {
                if (getSharedPreferences().contains("EasyLogLastWeight")){
                    this.lastWeight = getSharedPreferences().getFloat("EasyLogLastWeight", (maxValue + minValue)/2.0f);
                } else {
                    // A fresh install stores the midpoint of the current unit's range as its first
                    // weight.
                    this.lastWeight = (maxValue + minValue)/2.0f;
                    SharedPreferences.Editor editor = getSharedPreferences().edit();
                    editor.putFloat("EasyLogLastWeight", this.lastWeight);
                    editor.apply();
                }
                r = this.lastWeight;
            } else {
                r = this.lastWeight;
            }
            if ((r > maxValue)||(r < minValue)){
                r = (maxValue + minValue)/2.0f;
            }
            return r;
        }
    }
    // Writes when the cache is empty, the value differs or the key is missing; no unit conversion
    // or range check happens.
    public void setLastWeight(float lastWeight){
        synchronized ("EasyLogLastWeight") {
            if ((this.lastWeight == null) || (lastWeight != this.lastWeight)
                    || (!getSharedPreferences().contains("EasyLogLastWeight"))){
                this.lastWeight = lastWeight;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putFloat("EasyLogLastWeight", this.lastWeight);
                editor.apply();
            }
        }
    }

    // Height range is 15..34 with English length, 40..88 otherwise; the midpoints are 24.5 and 64.
    // Example: a stored 70 read with English units returns 24.5.
    public float  getLastHeight(){
        float minValue, maxValue;
        if (isUsesEnglishLengthMeasure()){
            minValue = 15; maxValue = 34;
        } else {
            minValue = 40; maxValue = 88;
        }
        synchronized ("EasyLogLastHeight") {
            float r;
            if (this.lastHeight == null) {
                if (getSharedPreferences().contains("EasyLogLastHeight")){
                    this.lastHeight = getSharedPreferences().getFloat("EasyLogLastHeight", (maxValue + minValue)/2.0f);
                } else {
                    this.lastHeight = (maxValue + minValue)/2.0f;
                    SharedPreferences.Editor editor = getSharedPreferences().edit();
                    editor.putFloat("EasyLogLastHeight", this.lastHeight);
                    editor.apply();
                }
                r = this.lastHeight;
            } else {
                r = this.lastHeight;
            }
            if ((r > maxValue)||(r < minValue)){
                r = (maxValue + minValue)/2.0f;
            }
            return r;
        }
    }
    // Stores the height as given; getLastHeight decides later whether it fits the active unit's
    // range.
    public void setLastHeight(float lastHeight){
        synchronized ("EasyLogLastHeight") {
            if ((this.lastHeight == null) || (lastHeight != this.lastHeight)
                 || (!getSharedPreferences().contains("EasyLogLastHeight"))){
                this.lastHeight = lastHeight;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putFloat("EasyLogLastHeight", this.lastHeight);
                editor.apply();
            }
        }
    }

    // Not cached: every call reads storage, and null comes back when no baby has been chosen or
    // the id was set to null.
    public String                getCurrentBabyID(){
        synchronized ("EasyLogCurrentBabyID"){
            String r;
            r = getSharedPreferences().getString("EasyLogCurrentBabyID", null);
            return r;
        }
    }
    // Compares with the stored id, writes in every case, then notifies the AI controllers only on
    // a change. Example: stored A and argument A writes A again without notifying; argument null
    // with stored A removes the key and notifies.
    public void setCurrentBabyID(String currentBabyID){
        boolean changed = true;
        synchronized ("EasyLogCurrentBabyID"){
            String storedValue = getSharedPreferences().getString("EasyLogCurrentBabyID", null);
            if (storedValue != null ? storedValue.equals(currentBabyID) : currentBabyID == null) {
                changed = false;
            }
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString("EasyLogCurrentBabyID", currentBabyID);
            editor.apply();
        }
        // The notifications run after the lock is released, so callbacks that read the current
        // baby do not wait on this lock.
        if (changed) {
            BTAIWhatsNextController.noteCurrentBabyChanged();
            BTAIPlusAnalytics.refreshState();
        }
    }

    // Default 120 hours, the same number as DefaultPumpedExipireHours, stored on first read.
    public int  getPumpedExpireHours(){
        synchronized ("EasyLogPumpedExpireHours"){
            if (this.pumpedExpireHours != null){
                return this.pumpedExpireHours;
            }
            if (getSharedPreferences().contains("EasyLogPumpedExpireHours")){
                this.pumpedExpireHours = getSharedPreferences().getInt("EasyLogPumpedExpireHours", 120);
            } else {
                this.pumpedExpireHours = 120;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("EasyLogPumpedExpireHours", this.pumpedExpireHours);
                editor.apply();
            }
            return this.pumpedExpireHours;
        }
    }
    // Always writes, with no equality or contains check, unlike most setters in this class.
    public void setPumpedExpireHours(int pumpedExpireHours){
        synchronized ("EasyLogPumpedExpireHours"){
            this.pumpedExpireHours = pumpedExpireHours;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt("EasyLogPumpedExpireHours", this.pumpedExpireHours);
            editor.apply();
        }
    }

    // With no stored value, the time of this first read is saved as the ask day. The returned Date
    // is the cached object, so callers must not modify it.
    public  Date  getLastAskRateDay(){
        synchronized ("EasyLogLastAskRateDay"){
            if (this.lastAskRateDay != null){
                return this.lastAskRateDay;
            }
            if (getSharedPreferences().contains("EasyLogLastAskRateDay")){
                // Reads the stored milliseconds; the fallback of now is used only if the key
                // disappeared after contains().
                long v = getSharedPreferences().getLong("EasyLogLastAskRateDay", new Date().getTime());
                this.lastAskRateDay = new Date();
                this.lastAskRateDay.setTime(v);
            } else {
                this.lastAskRateDay = new Date();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putLong("EasyLogLastAskRateDay", this.lastAskRateDay.getTime());
                editor.apply();
            }
            return this.lastAskRateDay;
        }
    }
    // Compares with Date.equals, that is by milliseconds, and caches a copy so later changes to
    // the caller's Date do not alter the stored day. The argument must not be null.
    public void setLastAskRateDay(Date lastAskRateDay){
        synchronized ("EasyLogLastAskRateDay"){
            if ((this.lastAskRateDay == null)||(!lastAskRateDay.equals(this.lastAskRateDay))
                ||(!getSharedPreferences().contains("EasyLogLastAskRateDay"))){
                this.lastAskRateDay = new Date(lastAskRateDay.getTime());
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putLong("EasyLogLastAskRateDay", this.lastAskRateDay.getTime());
                editor.apply();
            }
        }
    }

    // Prompt counter, default 0, stored on first read.
    public  int         getAskRateCount(){
        synchronized ("BabyTrackerAskRateCount"){
            if (this.askRateCount != null){
                return this.askRateCount;
            }
            if (getSharedPreferences().contains("BabyTrackerAskRateCount")){
                this.askRateCount = getSharedPreferences().getInt("BabyTrackerAskRateCount", 0);
            } else {
                this.askRateCount = 0;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("BabyTrackerAskRateCount", 0);
                editor.apply();
            }
            return this.askRateCount;
        }
    }
    // Writes when the count changes or is not stored yet; no upper limit is applied.
    public  void        setAskRateCount(int askRateCount){
        synchronized ("BabyTrackerAskRateCount"){
            if ((this.askRateCount == null)||(askRateCount != this.askRateCount)
                   ||(!getSharedPreferences().contains("BabyTrackerAskRateCount"))){
                this.askRateCount = askRateCount;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("BabyTrackerAskRateCount", this.askRateCount);
                editor.apply();
            }
        }
    }

    // Opt-out flag, default false and stored on first read.
    public boolean                isDonotRate() {
        synchronized ("EasyLogDonotAskRate") {
            if (this.donotRate != null){
                return this.donotRate;
            }
            if (getSharedPreferences().contains("EasyLogDonotAskRate")) {
                this.donotRate = getSharedPreferences().getBoolean("EasyLogDonotAskRate", false);
            } else {
                this.donotRate = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogDonotAskRate", false);
                editor.apply();
            }
            return this.donotRate;
        }
    }
    // Same write rule as the counter above; a repeated equal value with the key present does
    // nothing.
    public void                 setDonotRate(boolean donotRate) {
        synchronized ("EasyLogDonotAskRate") {
            if ((this.donotRate == null)||(donotRate != this.donotRate)||
                 (!getSharedPreferences().contains("EasyLogDonotAskRate"))){
                this.donotRate = donotRate;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogDonotAskRate", this.donotRate);
                editor.apply();
            }
        }
    }

    // Default true and stored on first read.
    public boolean                isCheckSessionBeforeInput() {
        synchronized ("EasyLogCheckSession") {
            if (this.checkSessionBeforeInput != null){
                return this.checkSessionBeforeInput;
            }
            if (getSharedPreferences().contains("EasyLogCheckSession")) {
                this.checkSessionBeforeInput = (getSharedPreferences().getBoolean("EasyLogCheckSession", true));
            } else {
                this.checkSessionBeforeInput = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogCheckSession", true);
                editor.apply();
            }
            return this.checkSessionBeforeInput;
        }
    }
    // Writes when the cache is empty, the value differs, or the key is missing.
    public void                 setCheckSessionBeforeInput(boolean checkSessionBeforeInput) {
        synchronized ("EasyLogCheckSession") {
            if ((this.checkSessionBeforeInput == null)||(checkSessionBeforeInput != this.checkSessionBeforeInput)||
                 (!getSharedPreferences().contains("EasyLogCheckSession"))){
                this.checkSessionBeforeInput = checkSessionBeforeInput;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogCheckSession", this.checkSessionBeforeInput);
                editor.apply();
            }
        }
    }

    // Generated once as a random UUID string and stored. An empty stored string counts as missing
    // and is replaced, and after resetDeviceID the next call creates a new id.
    public String       getDeviceID(){
        synchronized ("EasyLogDeviceID"){
            if (this.deviceID != null){
                return this.deviceID;
            }
            this.deviceID = "";
            if (getSharedPreferences().contains("EasyLogDeviceID")){
                this.deviceID = getSharedPreferences().getString("EasyLogDeviceID", "");
            }
            if (this.deviceID.length() == 0){
                this.deviceID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putString("EasyLogDeviceID", this.deviceID);
                editor.apply();
            }
            return this.deviceID;
        }
    }
    // Clears the id from cache and storage and blanks both device tokens. setDeviceToken and
    // setDeviceTokenUploaded take their own locks while this one is held, so the order is device
    // id lock first, token locks second.
    public void         resetDeviceID(){
        synchronized ("EasyLogDeviceID"){
            this.deviceID = null;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.remove("EasyLogDeviceID");
            editor.apply();
            setDeviceToken("");
            setDeviceTokenUploaded("");
        }
    }
    // Built from Build constants on each call and not stored. Example: manufacturer Maker with
    // model Tab 5 gives Maker Tab 5, and a model that already reads Maker Tab 5 is returned alone.
    // The prefix test is case-sensitive, so maker with model Maker Tab 5 gives maker Maker Tab 5.
    public String       getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    // Generated as a UUID on first use, like the device id, until setRevisionID stores another
    // value; an empty stored string counts as missing.
    public String       getRevisionID(){
        synchronized ("EasyLogRevision"){
            if (this.revisionID != null){
                return this.revisionID;
            }
            this.revisionID = "";
            if (getSharedPreferences().contains("EasyLogRevision")){
                this.revisionID = getSharedPreferences().getString("EasyLogRevision", "");
            }
            if (this.revisionID.length() == 0){
                this.revisionID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putString("EasyLogRevision", this.revisionID);
                editor.apply();
            }
            return this.revisionID;
        }
    }
    // A null argument goes through only while the cache is empty; with a loaded cache, equals is
    // called on the argument and throws.
    public void         setRevisionID(String revisionID){
        synchronized ("EasyLogRevision"){
            if ((this.revisionID == null)||(!revisionID.equals(this.revisionID))
                    ||(!getSharedPreferences().contains("EasyLogRevision"))){
                this.revisionID = revisionID;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putString("EasyLogRevision", this.revisionID);
                editor.apply();
            }
        }
    }

    // Same generate-when-empty rule with its own key, so this id and the revision id differ after
    // first use.
    public String       getSyncGroupRevisionID(){
        synchronized ("BabyTrackerSyncGroupRevision"){
            if (this.syncGroupRevisionID != null){
                return this.syncGroupRevisionID;
            }
            this.syncGroupRevisionID = "";
            if (getSharedPreferences().contains("BabyTrackerSyncGroupRevision")){
                this.syncGroupRevisionID = getSharedPreferences().getString("BabyTrackerSyncGroupRevision", "");
            }
            if (this.syncGroupRevisionID.length() == 0){
                this.syncGroupRevisionID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putString("BabyTrackerSyncGroupRevision", this.syncGroupRevisionID);
                editor.apply();
            }
            return this.syncGroupRevisionID;
        }
    }
    // Writes when the cache is empty, differs or the key is missing; null follows the same rule as
    // setRevisionID.
    public void         setSyncGroupRevisionID(String syncGroupRevisionID){
        synchronized ("BabyTrackerSyncGroupRevision"){
            if ((this.syncGroupRevisionID == null)||(!syncGroupRevisionID.equals(this.syncGroupRevisionID))
                    ||(!getSharedPreferences().contains("BabyTrackerSyncGroupRevision"))){
                this.syncGroupRevisionID = syncGroupRevisionID;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putString("BabyTrackerSyncGroupRevision", this.syncGroupRevisionID);
                editor.apply();
            }
        }
    }

    // A third independent UUID, created and stored on first read when nothing non-empty is stored.
    public String       getDeviceSyncRevisionID(){
        synchronized ("BabyTrackerDeviceSyncRevision"){
            if (this.deviceSyncRevisionID != null){
                return this.deviceSyncRevisionID;
            }
            this.deviceSyncRevisionID = "";
            if (getSharedPreferences().contains("BabyTrackerDeviceSyncRevision")){
                this.deviceSyncRevisionID = getSharedPreferences().getString("BabyTrackerDeviceSyncRevision", "");
            }
            if (this.deviceSyncRevisionID.length() == 0){
                this.deviceSyncRevisionID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putString("BabyTrackerDeviceSyncRevision", this.deviceSyncRevisionID);
                editor.apply();
            }
            return this.deviceSyncRevisionID;
        }
    }
    // Replaces the stored value when it changed or was never written.
    public void         setDeviceSyncRevisionID(String deviceSyncRevisionID){
        synchronized ("BabyTrackerDeviceSyncRevision"){
            if ((this.deviceSyncRevisionID == null)||(!deviceSyncRevisionID.equals(this.deviceSyncRevisionID))
                    ||(!getSharedPreferences().contains("BabyTrackerDeviceSyncRevision"))){
                this.deviceSyncRevisionID = deviceSyncRevisionID;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putString("BabyTrackerDeviceSyncRevision", this.deviceSyncRevisionID);
                editor.apply();
            }
        }
    }

    // The field shares its name with the getter below; Java keeps fields and methods in separate
    // namespaces, so both compile.
    private Boolean    isTrialVersion;
    // Defaults to true and stores it, so a fresh install counts as trial until
    // setTrialVersion(false) is called.
    public boolean                isTrialVersion() {
        synchronized ("EasyLogTrialVersion") {
            if (this.isTrialVersion != null){
                return this.isTrialVersion;
            }
            if (getSharedPreferences().contains("EasyLogTrialVersion")) {
                this.isTrialVersion = getSharedPreferences().getBoolean("EasyLogTrialVersion", true);
            } else {
                this.isTrialVersion = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogTrialVersion", this.isTrialVersion);
                editor.apply();
            }
            return this.isTrialVersion;
        }
    }
    // On an actual change this stores the flag, refreshes the widgets when leaving trial, and
    // resets the main image ratio to 1.77 in either direction. The widget refresh and the ratio
    // setter run while the trial lock is held.
    public void                 setTrialVersion(boolean trialVersion) {
        synchronized ("EasyLogTrialVersion") {
            if ((this.isTrialVersion == null)||(trialVersion != this.isTrialVersion)||
                    (!getSharedPreferences().contains("EasyLogTrialVersion"))){
                this.isTrialVersion = trialVersion;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogTrialVersion", this.isTrialVersion);
                editor.apply();
                if (!trialVersion) {
                    BTWidgetHelper4.updateWidgetInfo(this.context);
                }
                resetMainImageRation();
            }
        }
    }

    // The values 0..3 equal the ordinals; getVersionStatus is the only method here that returns
    // these constants.
    public enum EasyLogVersion {
        EasyLogVersionTrial(0),
        EasyLogVersionUnlimited(1),
        EasyLogVersionExport(2),
        EasyLogVersionFull (3);

        private int val;
        EasyLogVersion(int value) {
            val = value;
        }

        public int getValue() {
            return val;
        }
    }


    // Instance read with a cache; default true, stored on first read.
    public boolean isShowAI() {
        synchronized ("EasyLogShowAI") {
            if (showAI != null)
                return showAI;
            if (getSharedPreferences().contains("EasyLogShowAI"))
                showAI = getSharedPreferences().getBoolean("EasyLogShowAI", true);
            else {
                showAI = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogShowAI", showAI);
                editor.apply();
            }
            return showAI;
        }
    }

    // Static version for callers without an instance: it reads storage directly with the same
    // default true, bypassing the cache, so it sees values that any instance has applied in this
    // process.
    public static boolean isShowAI(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("EasyLogShowAI", true);
    }

    // Writes unless an equal value is cached and stored; the static isShowAI(Context) sees the new
    // value right after apply().
    public void setShowAI(boolean _showAI) {
        synchronized ("EasyLogShowAI") {
            if (showAI != null && _showAI == showAI && getSharedPreferences().contains("EasyLogShowAI"))
                return;
            else {
                showAI = _showAI;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogShowAI", showAI);
                editor.apply();
            }
        }
    }

    // Default false, stored on first read; feeds getVersionStatus.
    public boolean isExportUnlocked() {
        synchronized ("EasyLogExportUnlocked") {
            if (exportUnlocked != null)
                return exportUnlocked;
            if (getSharedPreferences().contains("EasyLogExportUnlocked"))
                exportUnlocked = getSharedPreferences().getBoolean("EasyLogExportUnlocked", false);
            else {
                exportUnlocked = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogExportUnlocked", exportUnlocked);
                editor.apply();
            }
            return exportUnlocked;
        }
    }

    // Persists the export flag, which getVersionStatus then combines with the unlimited flag.
    public void setExportUnlocked(boolean _exportUnlocked) {
        synchronized ("EasyLogExportUnlocked") {
            if (exportUnlocked != null && _exportUnlocked == exportUnlocked && getSharedPreferences().contains("EasyLogExportUnlocked"))
                return;
            else {
                exportUnlocked = _exportUnlocked;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogExportUnlocked", exportUnlocked);
                editor.apply();
            }
        }
    }

    // Default true, unlike the export flag, so a new install counts as unlimited.
    public boolean isUnlimitedRecord() {
        synchronized ("EasyLogUnlimitedRecord") {
            if (unlimitedRecord != null)
                return unlimitedRecord;
            if (getSharedPreferences().contains("EasyLogUnlimitedRecord"))
                unlimitedRecord = getSharedPreferences().getBoolean("EasyLogUnlimitedRecord", true);
            else {
                unlimitedRecord = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogUnlimitedRecord", unlimitedRecord);
                editor.apply();
            }
            return unlimitedRecord;
        }
    }

    // Same skip rule as setExportUnlocked.
    public void setUnlimitedRecord(boolean _unlimitedRecord) {
        synchronized ("EasyLogUnlimitedRecord") {
            if (unlimitedRecord != null && _unlimitedRecord == unlimitedRecord && getSharedPreferences().contains("EasyLogUnlimitedRecord"))
                return;
            else {
                unlimitedRecord = _unlimitedRecord;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogUnlimitedRecord", unlimitedRecord);
                editor.apply();
            }
        }
    }

    // The order matters: the trial test comes first. Outside trial, both flags give Full, export
    // alone gives Export, unlimited alone gives Unlimited, and neither gives Trial. Example: not
    // trial, unlimited true, export false returns EasyLogVersionUnlimited, which is also the
    // result with the stored defaults.
    public EasyLogVersion getVersionStatus() {
        if (isTrialVersion()) // trial and full have the same status
            return EasyLogVersion.EasyLogVersionFull;
        else if (isUnlimitedRecord() && isExportUnlocked())
            return EasyLogVersion.EasyLogVersionFull;
        else if (isExportUnlocked())
            return EasyLogVersion.EasyLogVersionExport;
        else if (isUnlimitedRecord())
            return EasyLogVersion.EasyLogVersionUnlimited;
        else
            return EasyLogVersion.EasyLogVersionTrial;
    }

    // Default false, stored on first read.
    public boolean isAutoBackup() {
        synchronized ("EasyLogAutoBackup") {
            if (autoBackup != null)
                return autoBackup;
            if (getSharedPreferences().contains("EasyLogAutoBackup"))
                autoBackup = getSharedPreferences().getBoolean("EasyLogAutoBackup", false);
            else {
                autoBackup = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogAutoBackup", autoBackup);
                editor.apply();
            }
            return autoBackup;
        }
    }

    // Writes when the cache is empty, the value differs, or the key is missing.
    public void setAutoBackup(boolean _autoBackup) {
        synchronized ("EasyLogAutoBackup") {
            if (autoBackup != null && _autoBackup == autoBackup && getSharedPreferences().contains("EasyLogAutoBackup"))
                return;
            else {
                autoBackup = _autoBackup;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogAutoBackup", autoBackup);
                editor.apply();
            }
        }
    }

    // 480 equals 8 * 60 minutes.
    public int getNapStartMinute() {
        synchronized ("BabyTrackerNapStartMin") {
            if (napStartMinute != null)
                return napStartMinute;
            if (getSharedPreferences().contains("BabyTrackerNapStartMin"))
                napStartMinute = getSharedPreferences().getInt("BabyTrackerNapStartMin", 480);
            else {
                napStartMinute = 480; // 8 am
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("BabyTrackerNapStartMin", napStartMinute);
                editor.apply();
            }
            return napStartMinute;
        }
    }

    // Stores the minute count as given; nothing checks it against 0..1439 or against the end
    // minute.
    public void setNapStartMinute(int _startMinute) {
        synchronized ("BabyTrackerNapStartMin") {
            if (napStartMinute != null && _startMinute == napStartMinute && getSharedPreferences().contains("BabyTrackerNapStartMin"))
                return;
            else {
                napStartMinute = _startMinute;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("BabyTrackerNapStartMin", napStartMinute);
                editor.apply();
            }
        }
    }

    // 1170 equals 19 * 60 + 30 minutes.
    public int getNapEndMinute() {
        synchronized ("BabyTrackerNapEndMin") {
            if (napEndMinute != null)
                return napEndMinute;
            if (getSharedPreferences().contains("BabyTrackerNapEndMin"))
                napEndMinute = getSharedPreferences().getInt("BabyTrackerNapEndMin", 1170);
            else {
                napEndMinute = 1170; // 7:30 pm
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("BabyTrackerNapEndMin", napEndMinute);
                editor.apply();
            }
            return napEndMinute;
        }
    }

    // Same write rule as setNapStartMinute, with no ordering check between start and end.
    public void setNapEndMinute(int _endMinute) {
        synchronized ("BabyTrackerNapEndMin") {
            if (napEndMinute != null && _endMinute == napEndMinute && getSharedPreferences().contains("BabyTrackerNapEndMin"))
                return;
            else {
                napEndMinute = _endMinute;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("BabyTrackerNapEndMin", napEndMinute);
                editor.apply();
            }
        }
    }

    // A first read with nothing stored records the current time, so later age checks count from
    // that read rather than from the epoch.
    public Date getLastBackupTime() {
        synchronized ("EasyLogLastBackupTime") {
            if (lastBackupTime != null)
                return lastBackupTime;
            if (getSharedPreferences().contains("EasyLogLastBackupTime")) {
                long longTime = getSharedPreferences().getLong("EasyLogLastBackupTime", new Date().getTime());
                lastBackupTime = new Date(longTime);
            }
            else {
                lastBackupTime = new Date();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putLong("EasyLogLastBackupTime", lastBackupTime.getTime());
                editor.apply();
            }
            return lastBackupTime;
        }
    }

    // _lastBackupTime must not be null; a copy of it is cached and its milliseconds stored.
    public void setLastBackupTime(Date _lastBackupTime) {
        synchronized ("EasyLogLastBackupTime") {
            if (lastBackupTime != null && _lastBackupTime.equals(lastBackupTime) && getSharedPreferences().contains("EasyLogLastBackupTime"))
                return;
            else {
                lastBackupTime = new Date(_lastBackupTime.getTime());
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putLong("EasyLogLastBackupTime", lastBackupTime.getTime());
                editor.apply();
            }
        }
    }

    // Default false, stored on first read.
    public boolean isSync() {
        synchronized ("EasyLogSync") {
            if (sync != null)
                return sync;
            if (getSharedPreferences().contains("EasyLogSync"))
                sync = getSharedPreferences().getBoolean("EasyLogSync", false);
            else {
                sync = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogSync", sync);
                editor.apply();
            }
            return sync;
        }
    }

    // Turning sync off also drops the cached last sync time and clears group plus state when a
    // BTAIPlusManager exists. Only the field is dropped, so getLastSyncTime reads the stored time
    // again on its next call. Turning sync on has no side effect here.
    public void setSync(boolean _sync) {
        synchronized ("EasyLogSync") {
            if (sync != null && _sync == sync && getSharedPreferences().contains("EasyLogSync"))
                return;
            else {
                sync = _sync;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogSync", sync);
                editor.apply();
                if (!sync) {
                    lastSyncTime = null;
                    BTAIPlusManager btAIPlusManager = BTAIPlusManager.getSharedOrNull();
                    if (btAIPlusManager != null)
                        btAIPlusManager.clearGroupPlus();
                }
            }
        }
    }

    // Cached after the first read; an absent key gives an empty string, which is cached but not
    // written.
    public String getSyncGroup() {
        synchronized ("EasyLogSyncGroup") {
            if (syncGroup != null)
                return syncGroup;
            syncGroup = getSharedPreferences().getString("EasyLogSyncGroup", "");
            return syncGroup;
        }
    }

    // Always writes. A null argument removes the key, and the next getSyncGroup then finds the
    // null cache and reloads an empty string.
    public void setSyncGroup(String _syncGroup) {
        synchronized ("EasyLogSyncGroup") {
            syncGroup = _syncGroup;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString("EasyLogSyncGroup", syncGroup);
            editor.apply();
        }
    }

    // Reads storage, not the syncID field, on every call, and apply() updates the in-memory
    // preferences before returning, so two calls in a row give consecutive numbers such as 1 and 2
    // before the file is written. The lock keeps concurrent callers from getting the same number.
    public long getSyncID() {
        synchronized ("EasyLogSyncID") {
            // each call hands out the next id, starting at 1
            syncID = getSharedPreferences().getLong("EasyLogSyncID", 0) + 1;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putLong("EasyLogSyncID", syncID);
            editor.apply();
            return syncID;
        }
    }

    // Removing the key makes the next getSyncID start again at 1.
    public void resetSyncID() {
        synchronized ("EasyLogSyncID") {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.remove("EasyLogSyncID");
            editor.apply();
            syncID = (long)0;
        }
    }

    // Stored as an int index into values(); an int outside 0..3 throws
    // ArrayIndexOutOfBoundsException. The default is EasyLogPhotoSizeSmall, stored as 0.
    public EasyLogPhotoSize getPhotoSize() {
        synchronized ("EasyLogPhotoSizeKey") {
            if (photoSize != null)
                return photoSize;
            if (getSharedPreferences().contains("EasyLogPhotoSizeKey")) {
                int iPhoto = getSharedPreferences().getInt("EasyLogPhotoSizeKey", 0);
                photoSize = EasyLogPhotoSize.values()[iPhoto];
            } else {
                photoSize = EasyLogPhotoSize.EasyLogPhotoSizeSmall;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("EasyLogPhotoSizeKey", photoSize.getValue());
                editor.apply();
            }
            return photoSize;
        }
    }

    // values()[getValue()] gives back the same constant because each value equals its ordinal;
    // _photoSize must not be null.
    public void setPhotoSize(EasyLogPhotoSize _photoSize) {
        synchronized ("EasyLogPhotoSizeKey") {
            if (photoSize != null && _photoSize == photoSize && getSharedPreferences().contains("EasyLogPhotoSizeKey"))
                return;
            else {
                photoSize = EasyLogPhotoSize.values()[_photoSize.getValue()];
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt("EasyLogPhotoSizeKey", photoSize.getValue());
                editor.apply();
            }
        }
    }

    // Default false, stored on first read under the key that ends in Date.
    public boolean isNoPersonalData() {
        synchronized ("BabyTrackerNoPersonalDate") {
            if (noPersonalData == null) {
                if (getSharedPreferences().contains("BabyTrackerNoPersonalDate"))
                    noPersonalData = getSharedPreferences().getBoolean("BabyTrackerNoPersonalDate", false);
                else {
                    noPersonalData = false;
                    SharedPreferences.Editor editor = getSharedPreferences().edit();
                    editor.putBoolean("BabyTrackerNoPersonalDate", noPersonalData);
                    editor.apply();
                }
            }
            return noPersonalData;
        }
    }

    // Writes when the cache is empty, the value differs, or the key is missing.
    public void setNoPersonalData(boolean _noPersonalData) {
        synchronized ("BabyTrackerNoPersonalDate") {
            if (noPersonalData != null && _noPersonalData == noPersonalData && getSharedPreferences().contains("BabyTrackerNoPersonalDate"))
                return;
            else {
                noPersonalData = _noPersonalData;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerNoPersonalDate", noPersonalData);
                editor.apply();
            }
        }
    }

    // Default false; isUnlockedSync returns true for a trial install once this is set.
    public boolean isRatedUS() {
        synchronized ("EasyLogRatedUS") {
            if (ratedUS != null)
                return ratedUS;
            if (getSharedPreferences().contains("EasyLogRatedUS"))
                ratedUS = getSharedPreferences().getBoolean("EasyLogRatedUS", false);
            else {
                ratedUS = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogRatedUS", ratedUS);
                editor.apply();
            }
            return ratedUS;
        }
    }

    // Persists the flag that isUnlockedSync checks before its own stored flag.
    public void setRatedUS(boolean _ratedUS) {
        synchronized ("EasyLogRatedUS") {
            if (ratedUS != null && _ratedUS == ratedUS && getSharedPreferences().contains("EasyLogRatedUS"))
                return;
            else {
                ratedUS = _ratedUS;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogRatedUS", ratedUS);
                editor.apply();
            }
        }
    }

    // Default false; isUnlockedExport returns true for a trial install once this is set.
    public boolean isFacebookLikedUS() {
        synchronized ("EasyLogFacebookLikedUS") {
            if (facebookLikedUS != null)
                return facebookLikedUS;
            if (getSharedPreferences().contains("EasyLogFacebookLikedUS"))
                facebookLikedUS = getSharedPreferences().getBoolean("EasyLogFacebookLikedUS", false);
            else {
                facebookLikedUS = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogFacebookLikedUS", facebookLikedUS);
                editor.apply();
            }
            return facebookLikedUS;
        }
    }

    // Persists the flag that isUnlockedExport checks before its own stored flag.
    public void setFacebookLikedUS(boolean _facebookLikedUS) {
        synchronized ("EasyLogFacebookLikedUS") {
            if (facebookLikedUS != null && _facebookLikedUS == facebookLikedUS && getSharedPreferences().contains("EasyLogFacebookLikedUS"))
                return;
            else {
                facebookLikedUS = _facebookLikedUS;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogFacebookLikedUS", facebookLikedUS);
                editor.apply();
            }
        }
    }

    // Default true, stored on first read.
    public boolean isNursingStatFromBegin() {
        synchronized ("EasyLogNursingStatFromBegin") {
            if (nursingStatFromBegin != null)
                return nursingStatFromBegin;
            if (getSharedPreferences().contains("EasyLogNursingStatFromBegin"))
                nursingStatFromBegin = getSharedPreferences().getBoolean("EasyLogNursingStatFromBegin", true);
            else {
                nursingStatFromBegin = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogNursingStatFromBegin", nursingStatFromBegin);
                editor.apply();
            }
            return nursingStatFromBegin;
        }
    }

    // Writes when the cache is empty, the value differs, or the key is missing.
    public void setNursingStatFromBegin(boolean _nursingStatFromBegin) {
        synchronized ("EasyLogNursingStatFromBegin") {
            if (nursingStatFromBegin != null && _nursingStatFromBegin == nursingStatFromBegin && getSharedPreferences().contains("EasyLogNursingStatFromBegin"))
                return;
            else {
                nursingStatFromBegin = _nursingStatFromBegin;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogNursingStatFromBegin", nursingStatFromBegin);
                editor.apply();
            }
        }
    }

    // Default true, stored on first read.
    public boolean isMidnightSplit() {
        synchronized ("EasyLogMidnightSplit") {
            if (midnightSplit != null)
                return midnightSplit;
            if (getSharedPreferences().contains("EasyLogMidnightSplit"))
                midnightSplit = getSharedPreferences().getBoolean("EasyLogMidnightSplit", true);
            else {
                midnightSplit = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogMidnightSplit", midnightSplit);
                editor.apply();
            }
            return midnightSplit;
        }
    }

    // Same write rule as the other boolean setters in this block.
    public void setMidnightSplit(boolean _midnightSplit) {
        synchronized ("EasyLogMidnightSplit") {
            if (midnightSplit != null && _midnightSplit == midnightSplit && getSharedPreferences().contains("EasyLogMidnightSplit"))
                return;
            else {
                midnightSplit = _midnightSplit;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogMidnightSplit", midnightSplit);
                editor.apply();
            }
        }
    }

    // Default false, stored on first read.
    public boolean isReviewOrder() {
        synchronized ("EasyLogReviewOrder") {
            if (reviewOrder != null)
                return reviewOrder;
            if (getSharedPreferences().contains("EasyLogReviewOrder"))
                reviewOrder = getSharedPreferences().getBoolean("EasyLogReviewOrder", false);
            else {
                reviewOrder = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("EasyLogReviewOrder", reviewOrder);
                editor.apply();
            }
            return reviewOrder;
        }
    }


    /*
     * Contains UI options and configuration
     */


    public void setReviewOrder(boolean isReview) {
        // Same rule as the setters above it: write when not cached, changed, or missing from
        // storage.
        synchronized ("EasyLogReviewOrder") {
            if (reviewOrder == null || (isReview != reviewOrder) || !getSharedPreferences().contains("EasyLogReviewOrder")) { // not cached, changed, or not stored yet
                reviewOrder = isReview;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean("EasyLogReviewOrder", reviewOrder);
                editor.apply();
            }
        }
    }

    // Same string as EasyLogShowWeekAge, so locking on it and on that constant is the same object.
    private static final String showWeekAgeKey = "EasyLogShowWeekAge";

    // Default false, stored on first read.
    public boolean isShowWeekAge() {
        synchronized (showWeekAgeKey) {
            if(showWeekAge != null) return showWeekAge; // cached
            if (getSharedPreferences().contains(showWeekAgeKey)) {
                showWeekAge = getSharedPreferences().getBoolean(showWeekAgeKey, false);
            } else {
                showWeekAge = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(showWeekAgeKey, showWeekAge);
                editor.apply();
            }
            return showWeekAge;
        }
    }

    // Writes when the cache is empty, the value differs, or the key is missing.
    public void setShowWeekAge(boolean bShow) {
        synchronized (showWeekAgeKey) {
            if (showWeekAge == null || (bShow != showWeekAge) || !getSharedPreferences().contains(showWeekAgeKey)) {
                showWeekAge = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(showWeekAgeKey, showWeekAge);
                editor.apply();
            }
        }
    }

    // Same string as EasyLogLastSyncTime; used both as the key and as the lock.
    private static final String lastSyncTimeKey = "EasyLogLastSyncTime";


    // No default is stored: an absent key or a stored 0 leaves the result null, so callers must
    // handle null. A loaded Date is cached and returned as the same object.
    public Date getLastSyncTime() {
        synchronized (lastSyncTimeKey) {
            if(lastSyncTime != null) return lastSyncTime;
            if(getSharedPreferences().contains(lastSyncTimeKey)) {
                long time = getSharedPreferences().getLong(lastSyncTimeKey, 0);
                if(time != 0) {
                    lastSyncTime = new Date();
                    lastSyncTime.setTime(time);
                }
            }
            return lastSyncTime;
        }
    }

    // Compares milliseconds and caches a copy; time must not be null.
    public void setLastSyncTime(Date time) {
        synchronized (lastSyncTimeKey){
           if(lastSyncTime == null || time.getTime() != lastSyncTime.getTime() || !getSharedPreferences().contains(lastSyncTimeKey)) {
               lastSyncTime = new Date(time.getTime());
               SharedPreferences.Editor editor = getSharedPreferences().edit();
               editor.putLong(lastSyncTimeKey, lastSyncTime.getTime());
               editor.apply();
           }
        }
    }

    // Same string as EasyLogShowSyncOffWarning, shared as key and lock.
    private static final String syncOffWarningKey = "EasyLogShowSyncOffWarning";

    // Default false, stored on first read.
    public boolean isShowSyncOffWarning() {
        synchronized (syncOffWarningKey) {
            if(showSyncOffWarning != null) return showSyncOffWarning; // cached
            if (getSharedPreferences().contains(syncOffWarningKey)) {
                showSyncOffWarning = getSharedPreferences().getBoolean(syncOffWarningKey, false);
            } else {
                showSyncOffWarning = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(syncOffWarningKey, showSyncOffWarning);
                editor.apply();
            }
            return showSyncOffWarning;
        }
    }

    // Writes when the cache is empty, the value differs, or the key is missing.
    public void setShowSyncOffWarning(boolean bShow) {
        synchronized (syncOffWarningKey) {
            if (showSyncOffWarning == null || (bShow != showSyncOffWarning) || !getSharedPreferences().contains(syncOffWarningKey)) {
                showSyncOffWarning = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(syncOffWarningKey, showSyncOffWarning);
                editor.apply();
            }
        }
    }

    // Key and lock for the text shown when sync is off.
    private static final String syncOffErrorKey = "BabyTrackerSyncOffErrorString";
    // Cached after the first read; an absent key gives an empty string that is not written.
    public String getSyncOffErrorString() {
        synchronized (syncOffErrorKey) {
            if(syncOffErrorString != null) return syncOffErrorString; // cached
            syncOffErrorString = getSharedPreferences().getString(syncOffErrorKey, "");
            return syncOffErrorString;
        }
    }

    // Always writes; a null message removes the key, and the next getter call then returns an
    // empty string.
    public void setSyncOffErrorString(String msg) {
        synchronized (syncOffErrorKey) {
            syncOffErrorString = msg;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(syncOffErrorKey, syncOffErrorString);
            editor.apply();
        }
    }

    // specific UI properties (tip shown control)

    private static final String chartTabsSwipeTipKey = "BabyTrackerShowChartSwipeTipKey";

    // Tip flags like this one start true, are stored on first read, and change only through their
    // setters.
    public boolean isShowChartSwipeTip() {
        synchronized (chartTabsSwipeTipKey) {
            if(showChartSwipeTip != null) return showChartSwipeTip; // cached
            if (getSharedPreferences().contains(chartTabsSwipeTipKey)) {
                showChartSwipeTip = getSharedPreferences().getBoolean(chartTabsSwipeTipKey, true);
            } else {
                showChartSwipeTip = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(chartTabsSwipeTipKey, showChartSwipeTip);
                editor.apply();
            }
            return showChartSwipeTip;
        }
    }

    // Writes when the cache is empty, the value differs, or the key is missing from storage.
    public void setShowChartSwipeTip(boolean bShow) {
        synchronized (chartTabsSwipeTipKey) {
            if (showChartSwipeTip == null || (bShow != showChartSwipeTip) || !getSharedPreferences().contains(chartTabsSwipeTipKey)) {
                showChartSwipeTip = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(chartTabsSwipeTipKey, showChartSwipeTip);
                editor.apply();
            }
        }
    }

    private static final String babySwipeTipKey = "BabyTrackerShowBabySwipeTipKey";

    // Default true, stored on first read.
    public boolean isShowBabySwipeTip() {
        synchronized (babySwipeTipKey) {
            if(showBabySwipeTip != null) return showBabySwipeTip; // cached
            if (getSharedPreferences().contains(babySwipeTipKey)) {
                showBabySwipeTip = getSharedPreferences().getBoolean(babySwipeTipKey, true);
            } else {
                showBabySwipeTip = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(babySwipeTipKey, showBabySwipeTip);
                editor.apply();
            }
            return showBabySwipeTip;
        }
    }

    // Same write rule as setShowChartSwipeTip, on its own key.
    public void setShowBabySwipeTip(boolean bShow) {
        synchronized (babySwipeTipKey) {
            if (showBabySwipeTip == null || (bShow != showBabySwipeTip) || !getSharedPreferences().contains(babySwipeTipKey)) {
                showBabySwipeTip = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(babySwipeTipKey, showBabySwipeTip);
                editor.apply();
            }
        }
    }

    private static final String babyInfoKey = "BabyTrackerShowBabyInfoTip";

    // Default true, stored on first read.
    public boolean isShowBabyInfoTip() {
        synchronized (babyInfoKey) {
            if(showBabyInfoTip != null) return showBabyInfoTip; // cached
            if (getSharedPreferences().contains(babyInfoKey)) {
                showBabyInfoTip = getSharedPreferences().getBoolean(babyInfoKey, true);
            } else {
                showBabyInfoTip = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(babyInfoKey, showBabyInfoTip);
                editor.apply();
            }
            return showBabyInfoTip;
        }
    }

    // Writes only when the value changed or was never stored.
    public void setShowBabyInfoTip(boolean bShow) {
        synchronized (babyInfoKey) {
            if (showBabyInfoTip == null || (bShow != showBabyInfoTip) || !getSharedPreferences().contains(babyInfoKey)) {
                showBabyInfoTip = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(babyInfoKey, showBabyInfoTip);
                editor.apply();
            }
        }
    }
    private static final String reviewTipKey = "BabyTrackerShowReviewTip";

    // Default true, stored on first read.
    public boolean isShowReviewTip() {
        synchronized (reviewTipKey) {
            if(showReviewTip != null) return showReviewTip; // cached
            if (getSharedPreferences().contains(reviewTipKey)) {
                showReviewTip = getSharedPreferences().getBoolean(reviewTipKey, true);
            } else {
                showReviewTip = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(reviewTipKey, showReviewTip);
                editor.apply();
            }
            return showReviewTip;
        }
    }

    // Writes when the cache is empty, the value differs, or the key is missing.
    public void setShowReviewTip(boolean bShow) {
        synchronized (reviewTipKey) {
            if (showReviewTip == null || (bShow != showReviewTip) || !getSharedPreferences().contains(reviewTipKey)) {
                showReviewTip = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(reviewTipKey, showReviewTip);
                editor.apply();
            }
        }
    }

    private static final String chartTipKey = "EasyLogShowChartTip";

    // Default true, stored on first read under the EasyLog key.
    public boolean isShowChartTip() {
        synchronized (chartTipKey) {
            if(showChartTip != null) return showChartTip; // cached
            if (getSharedPreferences().contains(chartTipKey)) {
                showChartTip = getSharedPreferences().getBoolean(chartTipKey, true);
            } else {
                showChartTip = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(chartTipKey, showChartTip);
                editor.apply();
            }
            return showChartTip;
        }
    }

    // Same write rule as the other tip setters.
    public void setShowChartTip(boolean bShow) {
        synchronized (chartTipKey) {
            if (showChartTip == null || (bShow != showChartTip) || !getSharedPreferences().contains(chartTipKey)) {
                showChartTip = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(chartTipKey, showChartTip);
                editor.apply();
            }
        }
    }

    private static final String settingTipKey = "BabyTrackerShowSettingTip";

    // Default true, stored on first read.
    public boolean isShowSettingTip() {
        synchronized (settingTipKey) {
            if(showSettingTip != null) return showSettingTip; // cached
            if (getSharedPreferences().contains(settingTipKey)) {
                showSettingTip = getSharedPreferences().getBoolean(settingTipKey, true);
            } else {
                showSettingTip = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(settingTipKey, showSettingTip);
                editor.apply();
            }
            return showSettingTip;
        }
    }

    // Writes when the cache is empty, the value differs, or the key is missing.
    public void setShowSettingTip(boolean bShow) {
        synchronized (settingTipKey) {
            if (showSettingTip == null || (bShow != showSettingTip) || !getSharedPreferences().contains(settingTipKey)) {
                showSettingTip = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(settingTipKey, showSettingTip);
                editor.apply();
            }
        }
    }

    private static final String addTipKey = "BabyTrackerShowAddTip";

    // Default true, stored on first read.
    public boolean isShowAddTip() {
        synchronized (addTipKey) {
            if(showAddTip != null) return showAddTip; // cached
            if (getSharedPreferences().contains(addTipKey)) {
                showAddTip = getSharedPreferences().getBoolean(addTipKey, true);
            } else {
                showAddTip = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(addTipKey, showAddTip);
                editor.apply();
            }
            return showAddTip;
        }
    }

    // Writes only on a real change or a missing key.
    public void setShowAddTip(boolean bShow) {
        synchronized (addTipKey) {
            if (showAddTip == null || (bShow != showAddTip) || !getSharedPreferences().contains(addTipKey)) {
                showAddTip = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(addTipKey, showAddTip);
                editor.apply();
            }
        }
    }

    private static final String subCancelTipKey = "BabyTrackerShowSubCancelTip";

    // Default true, stored on first read.
    public boolean isShowSubCancelTip() {
        synchronized (subCancelTipKey) {
            if(showSubCancelTip != null) return showSubCancelTip; // cached
            if (getSharedPreferences().contains(subCancelTipKey)) {
                showSubCancelTip = getSharedPreferences().getBoolean(subCancelTipKey, true);
            } else {
                showSubCancelTip = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(subCancelTipKey, showSubCancelTip);
                editor.apply();
            }
            return showSubCancelTip;
        }
    }

    // Writes when the cache is empty, the value differs, or the key is missing.
    public void setShowSubCancelTip(boolean bShow) {
        synchronized (subCancelTipKey) {
            if (showSubCancelTip == null || (bShow != showSubCancelTip) || !getSharedPreferences().contains(subCancelTipKey)) {
                showSubCancelTip = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(subCancelTipKey, showSubCancelTip);
                editor.apply();
            }
        }
    }

    private static final String otherButtonTipKey = "BabyTrackerShowOtherSubButtonTip";

    // Default true; a separate key from the scroll counter behind isShowOtherSubButtonScroll.
    public boolean isShowOtherSubButtonTip() {
        synchronized (otherButtonTipKey) {
            if(showOtherSubButtonTip != null) return showOtherSubButtonTip; // cached
            if (getSharedPreferences().contains(otherButtonTipKey)) {
                showOtherSubButtonTip = getSharedPreferences().getBoolean(otherButtonTipKey, true);
            } else {
                showOtherSubButtonTip = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(otherButtonTipKey, showOtherSubButtonTip);
                editor.apply();
            }
            return showOtherSubButtonTip;
        }
    }

    // Writes only on a real change or a missing key.
    public void setShowOtherSubButtonTip(boolean bShow) {
        synchronized (otherButtonTipKey) {
            if (showOtherSubButtonTip == null || (bShow != showOtherSubButtonTip) || !getSharedPreferences().contains(otherButtonTipKey)) {
                showOtherSubButtonTip = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(otherButtonTipKey, showOtherSubButtonTip);
                editor.apply();
            }
        }
    }

    private static final String feedButtonTipKey = "BabyTrackerShowFeedSubButtonTip";

    // Default true, stored on first read.
    public boolean isShowFeedSubButtonTip() {
        synchronized (feedButtonTipKey) {
            if(showFeedSubButtonTip != null) return showFeedSubButtonTip; // cached
            if (getSharedPreferences().contains(feedButtonTipKey)) {
                showFeedSubButtonTip = getSharedPreferences().getBoolean(feedButtonTipKey, true);
            } else {
                showFeedSubButtonTip = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(feedButtonTipKey, showFeedSubButtonTip);
                editor.apply();
            }
            return showFeedSubButtonTip;
        }
    }

    // Writes when the cache is empty, the value differs, or the key is missing.
    public void setShowFeedSubButtonTip(boolean bShow) {
        synchronized (feedButtonTipKey) {
            if (showFeedSubButtonTip == null || (bShow != showFeedSubButtonTip) || !getSharedPreferences().contains(feedButtonTipKey)) {
                showFeedSubButtonTip = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(feedButtonTipKey, showFeedSubButtonTip);
                editor.apply();
            }
        }
    }

    private static final String scrollTipKey = "BabyTrackerShowScrollOnInfoView";

    // Default true, stored on first read.
    public boolean isShowScrollOnInfoView() {
        synchronized (scrollTipKey) {
            if(showScrollOnInfoView != null) return showScrollOnInfoView; // cached
            if (getSharedPreferences().contains(scrollTipKey)) {
                showScrollOnInfoView = getSharedPreferences().getBoolean(scrollTipKey, true);
            } else {
                showScrollOnInfoView = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(scrollTipKey, showScrollOnInfoView);
                editor.apply();
            }
            return showScrollOnInfoView;
        }
    }

    // Same write rule as the other tip setters.
    public void setShowScrollOnInfoView(boolean bShow) {
        synchronized (scrollTipKey) {
            if (showScrollOnInfoView == null || (bShow != showScrollOnInfoView) || !getSharedPreferences().contains(scrollTipKey)) {
                showScrollOnInfoView = bShow;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(scrollTipKey, showScrollOnInfoView);
                editor.apply();
            }
        }
    }

    private static final String dayPickerTipKey = "BabyTrackerShowScrollDayPicker";

    /**
     * Defaults to true; setShowScrollDayPicker turns it off.
     */
    public boolean isShowScrollDayPicker() {
        // Cached after first read; only an absent key makes it write the true default.
        synchronized (dayPickerTipKey) {
            if(showScrollDayPicker != null) return showScrollDayPicker; // cached
            if (getSharedPreferences().contains(dayPickerTipKey)) {
                showScrollDayPicker = getSharedPreferences().getBoolean(dayPickerTipKey, true);
            } else {
                showScrollDayPicker = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();

                editor.putBoolean(dayPickerTipKey, showScrollDayPicker);
                editor.apply();
            }
            return showScrollDayPicker;
        }
    }


    // Locks on a local variable that holds the literal; since the literal is interned, this is the
    // same lock as dayPickerTipKey in the getter.
    public void setShowScrollDayPicker(boolean showScrollDayPicker) {
        String key = "BabyTrackerShowScrollDayPicker";
        synchronized (key) {
            if (this.showScrollDayPicker == null ||
                    showScrollDayPicker != this.showScrollDayPicker ||
                    !getSharedPreferences().contains(key)) {
                this.showScrollDayPicker = showScrollDayPicker;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.showScrollDayPicker);
                edit.apply();
            }
        }
    }


    // Default true, stored on first read; the local key variable refers to the same interned lock
    // as the setter's.
    public boolean isPumpTimerStartLocked() {
        String key = "BabyTrackerPumpTimerStartLocked";
        synchronized (key) {
            if (pumpTimerStartLocked == null) {
                if (getSharedPreferences().contains(key)) {
                    pumpTimerStartLocked = getSharedPreferences().getBoolean(key, true);
                } else {
                    pumpTimerStartLocked = true; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, pumpTimerStartLocked);
                    edit.apply();
                }
            }
            return pumpTimerStartLocked;
        }
    }

    // Writes when the cache is empty, the value differs, or the key is missing.
    public void setPumpTimerStartLocked(boolean pumpTimerStartLocked) {
        String key = "BabyTrackerPumpTimerStartLocked";
        synchronized (key) {
            if (this.pumpTimerStartLocked == null ||
                    pumpTimerStartLocked != this.pumpTimerStartLocked ||
                    !getSharedPreferences().contains(key)) {
                this.pumpTimerStartLocked = pumpTimerStartLocked;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.pumpTimerStartLocked);
                edit.apply();
            }
        }
    }


    // Default true, stored on first read.
    public boolean isColorReport() {
        String key = "BabyTrackerColorReport";
        synchronized (key) {
            if (colorReport == null) {
                if (getSharedPreferences().contains(key)) {
                    colorReport = getSharedPreferences().getBoolean(key, true);
                } else {
                    colorReport = true; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, colorReport);
                    edit.apply();
                }
            }
            return colorReport;
        }
    }

    // Same write rule, on the colour report key.
    public void setColorReport(boolean colorReport) {
        String key = "BabyTrackerColorReport";
        synchronized (key) {
            if (this.colorReport == null ||
                    colorReport != this.colorReport ||
                    !getSharedPreferences().contains(key)) {
                this.colorReport = colorReport;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.colorReport);
                edit.apply();
            }
        }
    }


    // Default false, stored on first read under the key with the Show prefix.
    public boolean isUseIconBadge() {
        String key = "BabyTrackerShowIconBadge";
        synchronized (key) {
            if (useIconBadge == null) {
                if (getSharedPreferences().contains(key)) {
                    useIconBadge = getSharedPreferences().getBoolean(key, false);
                } else {
                    useIconBadge = false; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, useIconBadge);
                    edit.apply();
                }
            }
            return useIconBadge;
        }
    }

    // Writes only on a real change or a missing key.
    public void setUseIconBadge(boolean useIconBadge) {
        String key = "BabyTrackerShowIconBadge";
        synchronized (key) {
            if (this.useIconBadge == null ||
                    useIconBadge != this.useIconBadge ||
                    !getSharedPreferences().contains(key)) {
                this.useIconBadge = useIconBadge;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.useIconBadge);
                edit.apply();
            }
        }
    }


    // Default false, stored on first read.
    public boolean isLineChart() {
        String key = "BTLineChartKey";
        synchronized (key) {
            if (lineChart == null) {
                if (getSharedPreferences().contains(key)) {
                    lineChart = getSharedPreferences().getBoolean(key, false);
                } else {
                    lineChart = false; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, lineChart);
                    edit.apply();
                }
            }
            return lineChart;

        }
    }

    // Writes when the cache is empty, the value differs, or the key is missing.
    public void setLineChart(boolean lineChart) {
        String key = "BTLineChartKey";
        synchronized (key) {
            if (this.lineChart == null ||
                    lineChart != this.lineChart ||
                    !getSharedPreferences().contains(key)) {
                this.lineChart = lineChart;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.lineChart);
                edit.apply();
            }
        }
    }


    // Default true, stored on first read.
    public boolean isTopPattern() {
        String key = "BTTopPatternKey";
        synchronized (key) {
            if (topPattern == null) {
                if (getSharedPreferences().contains(key)) {
                    topPattern = getSharedPreferences().getBoolean(key, true);

                } else {
                    topPattern = true; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, topPattern);
                    edit.apply();
                }
            }
            return topPattern;

        }
    }

    // Same write rule as the other boolean setters.
    public void setTopPattern(boolean topPattern) {
        String key = "BTTopPatternKey";
        synchronized (key) {
            if (this.topPattern == null ||
                    topPattern != this.topPattern ||
                    !getSharedPreferences().contains(key)) {
                this.topPattern = topPattern;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.topPattern);
                edit.apply();
            }
        }
    }


    // Default false, stored on first read.
    public boolean isTapToSwitchTimeFormat() {
        String key = "BTTapToSwitchTimeFormatKey";
        synchronized (key) {
            if (tapToSwitchTimeFormat == null) {
                if (getSharedPreferences().contains(key)) {
                    tapToSwitchTimeFormat = getSharedPreferences().getBoolean(key, false);

                } else {
                    tapToSwitchTimeFormat = false; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, tapToSwitchTimeFormat);
                    edit.apply();
                }
            }
            return tapToSwitchTimeFormat;
        }
    }

    // Writes only on a real change or a missing key.
    public void setTapToSwitchTimeFormat(boolean tapToSwitchTimeFormat) {
        String key = "BTTapToSwitchTimeFormatKey";
        synchronized (key) {
            if (this.tapToSwitchTimeFormat == null ||
                    tapToSwitchTimeFormat != this.tapToSwitchTimeFormat ||
                    !getSharedPreferences().contains(key)) {
                this.tapToSwitchTimeFormat = tapToSwitchTimeFormat;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.tapToSwitchTimeFormat);
                edit.apply();
            }
        }
    }


    // Default false. When true, isNightModeAuto reports false, and on Android 10 and later
    // isNightModeTriggered follows the system night UI mode.
    public boolean isFollowDarkMode() {
        String key = "BabyTrackerFollowDarkMode";
        synchronized (key) {
            if (followDarkMode == null) {
                if (getSharedPreferences().contains(key)) {
                    followDarkMode = getSharedPreferences().getBoolean(key, false);

                } else {
                    followDarkMode = false; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, followDarkMode);
                    edit.apply();
                }
            }
            return followDarkMode;
        }
    }

    // Changing this flag switches which branch isNightModeTriggered takes; it does not touch the
    // triggered flag or the change time.
    public void setFollowDarkMode(boolean followDarkMode) {
        String key = "BabyTrackerFollowDarkMode";
        synchronized (key) {
            if (this.followDarkMode == null ||
                    followDarkMode != this.followDarkMode ||
                    !getSharedPreferences().contains(key)) {
                this.followDarkMode = followDarkMode;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.followDarkMode);
                edit.apply();
            }
        }
    }


    // Default false. When true, isNightModeAuto reports false and isNightModeTriggered uses the
    // night window.
    public boolean isScheduleNightMode() {
        String key = "BTScheduleNightModeKey";
        synchronized (key) {
            if (scheduleNightMode == null) {
                if (getSharedPreferences().contains(key)) {
                    scheduleNightMode = getSharedPreferences().getBoolean(key, false);

                } else {
                    scheduleNightMode = false; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, scheduleNightMode);
                    edit.apply();
                }
            }
            return scheduleNightMode;
        }
    }

    // Writes when the cache is empty, the value differs, or the key is missing.
    public void setScheduleNightMode(boolean scheduleNightMode) {
        String key = "BTScheduleNightModeKey";
        synchronized (key) {
            if (this.scheduleNightMode == null ||
                    scheduleNightMode != this.scheduleNightMode ||
                    !getSharedPreferences().contains(key)) {
                this.scheduleNightMode = scheduleNightMode;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.scheduleNightMode);
                edit.apply();
            }
        }
    }


    // Default 1380, that is 23 * 60; isNightModeTriggered passes it to BTDateTime.timeOfTheDay.
    public int getNightStart() {
        String key = "BTNightStart";
        synchronized (key) {
            if (nightStart == null) {
                if (getSharedPreferences().contains(key)) {
                    nightStart = getSharedPreferences().getInt(key, 23 * 60);

                } else {
                    nightStart = 23 * 60; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putInt(key, nightStart);
                    edit.apply();
                }
            }
            return nightStart;
        }
    }

    // Stores the minute count as given, without a range check.
    public void setNightStart(int nightStart) {
        String key = "BTNightStart";
        synchronized (key) {
            if (this.nightStart == null ||
                    nightStart != this.nightStart ||
                    !getSharedPreferences().contains(key)) {
                this.nightStart = nightStart;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putInt(key, this.nightStart);
                edit.apply();
            }
        }
    }


    // Default 360, that is 6 * 60. The schedule code accepts an end minute below the start, which
    // makes the window cross midnight.
    public int getNightEnd() {
        String key = "BTNightEnd";
        synchronized (key) {
            if (nightEnd == null) {
                if (getSharedPreferences().contains(key)) {
                    nightEnd = getSharedPreferences().getInt(key, 6 * 60);

                } else {
                    nightEnd = 6 * 60; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putInt(key, nightEnd);
                    edit.apply();
                }
            }
            return nightEnd;
        }
    }

    // Same write rule as setNightStart.
    public void setNightEnd(int nightEnd) {
        String key = "BTNightEnd";
        synchronized (key) {
            if (this.nightEnd == null ||
                    nightEnd != this.nightEnd ||
                    !getSharedPreferences().contains(key)) {
                this.nightEnd = nightEnd;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putInt(key, this.nightEnd);
                edit.apply();
            }
        }
    }


    // Null when absent or when the stored timestamp is 0 or lower. A loaded value is cached, but a
    // null result is not, so storage is read again next time.
    public Date getLastNightModeChangeTime() {
        String key = "BTLastNightModeChangeTimeKey";
        synchronized (key) {
            if (lastNightModeChangeTime == null) {
                if (getSharedPreferences().contains(key)) {
                    long timestamp = getSharedPreferences().getLong(key, 0);
                    if (timestamp > 0)
                        lastNightModeChangeTime = new Date(timestamp);
                }
            }
            return lastNightModeChangeTime;
        }
    }

    // Always writes: a Date stores its milliseconds, and null removes the key so the getter
    // returns null. The Date object is cached as passed, without a copy.
    public void setLastNightModeChangeTime(Date lastNightModeChangeTime) {
        String key = "BTLastNightModeChangeTimeKey";
        synchronized (key) {
            this.lastNightModeChangeTime = lastNightModeChangeTime;
            SharedPreferences.Editor edit = getSharedPreferences().edit();
            if (this.lastNightModeChangeTime != null)
                edit.putLong(key, lastNightModeChangeTime.getTime());
            else
                edit.remove(key);
            edit.apply();
        }
    }


    // Default 0, which getThemeID maps to variant 1.
    public int getColorSchema() {
        String key = "BTColorSchemaKey";
        synchronized (key) {
            if (colorSchema == null) {
                if (getSharedPreferences().contains(key)) {
                    colorSchema = getSharedPreferences().getInt(key, 0);

                } else {
                    colorSchema = 0; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putInt(key, colorSchema);
                    edit.apply();
                }
            }
            return colorSchema;

        }
    }

    // Any int is stored; getThemeID maps numbers other than 1, 2 and 3 to variant 1.
    public void setColorSchema(int colorSchema) {
        String key = "BTColorSchemaKey";
        synchronized (key) {
            if (this.colorSchema == null ||
                    colorSchema != this.colorSchema ||
                    !getSharedPreferences().contains(key)) {
                this.colorSchema = colorSchema;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putInt(key, this.colorSchema);
                edit.apply();
            }
        }
    }


    // Default false; getThemeID picks the Blind theme family when true.
    public boolean isColorblind() {
        String key = "BabyTrackerColorblindChart";
        synchronized (key) {
            if (colorblind == null) {
                if (getSharedPreferences().contains(key)) {
                    colorblind = getSharedPreferences().getBoolean(key, false);

                } else {
                    colorblind = false; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, colorblind);
                    edit.apply();
                }
            }
            return colorblind;
        }
    }

    // Writes when the cache is empty, the value differs, or the key is missing.
    public void setColorblind(boolean colorblind) {
        String key = "BabyTrackerColorblindChart";
        synchronized (key) {
            if (this.colorblind == null ||
                    colorblind != this.colorblind ||
                    !getSharedPreferences().contains(key)) {
                this.colorblind = colorblind;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.colorblind);
                edit.apply();
            }
        }
    }


    // Default false, stored on first read.
    public boolean isHasMultipleBaby() {
        String key = "BTHasMultipleBabyKey";
        synchronized (key) {
            if (hasMultipleBaby == null) {
                if (getSharedPreferences().contains(key)) {
                    hasMultipleBaby = getSharedPreferences().getBoolean(key, false);

                } else {
                    hasMultipleBaby = false; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, hasMultipleBaby);
                    edit.apply();
                }
            }
            return hasMultipleBaby;
        }
    }

    // Same write rule as the other boolean setters.
    public void setHasMultipleBaby(boolean hasMultipleBaby) {
        String key = "BTHasMultipleBabyKey";
        synchronized (key) {
            if (this.hasMultipleBaby == null ||
                    hasMultipleBaby != this.hasMultipleBaby ||
                    !getSharedPreferences().contains(key)) {
                this.hasMultipleBaby = hasMultipleBaby;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.hasMultipleBaby);
                edit.apply();
            }
        }
    }


    // Default true, stored on first read under the key named DisableScreenLockonTimer.
    public boolean isKeepScreenOn() {
        String key = "BabyTrackerDisableScreenLockonTimer";
        synchronized (key) {
            if (keepScreenOn == null) {
                if (getSharedPreferences().contains(key)) {
                    keepScreenOn = getSharedPreferences().getBoolean(key, true);

                } else {
                    keepScreenOn = true; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, keepScreenOn);
                    edit.apply();
                }
            }
            return keepScreenOn;
        }
    }

    // Writes only on a real change or a missing key.
    public void setKeepScreenOn(boolean keepScreenOn) {
        String key = "BabyTrackerDisableScreenLockonTimer";
        synchronized (key) {
            if (this.keepScreenOn == null ||
                    keepScreenOn != this.keepScreenOn ||
                    !getSharedPreferences().contains(key)) {
                this.keepScreenOn = keepScreenOn;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.keepScreenOn);
                edit.apply();
            }
        }
    }


    // Default false, stored on first read.
    public boolean isReviewHideDetails() {
        String key = "BabyTrackerReviewHideDetails";
        synchronized (key) {
            if (reviewHideDetails == null) {
                if (getSharedPreferences().contains(key)) {
                    reviewHideDetails = getSharedPreferences().getBoolean(key, false);

                } else {
                    reviewHideDetails = false; // default value
                    SharedPreferences.Editor edit = getSharedPreferences().edit();
                    edit.putBoolean(key, reviewHideDetails);
                    edit.apply();
                }
            }
            return reviewHideDetails;
        }
    }

    // Writes when the cache is empty, the value differs, or the key is missing.
    public void setReviewHideDetails(boolean reviewHideDetails) {
        String key = "BabyTrackerReviewHideDetails";
        synchronized (key) {
            if (this.reviewHideDetails == null ||
                    reviewHideDetails != this.reviewHideDetails ||
                    !getSharedPreferences().contains(key)) {
                this.reviewHideDetails = reviewHideDetails;
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                edit.putBoolean(key, this.reviewHideDetails);
                edit.apply();
            }
        }
    }



    // Default false, stored on first read.
    public boolean isUseOtherActivityTimer() {
        synchronized ("BabyTrackerUseOtherActivityTimer") {
            if (useOtherActivityTimer != null)
                return useOtherActivityTimer;
            if (getSharedPreferences().contains("BabyTrackerUseOtherActivityTimer")) {
                useOtherActivityTimer = getSharedPreferences().getBoolean("BabyTrackerUseOtherActivityTimer", false);
            } else {
                useOtherActivityTimer = false;

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerUseOtherActivityTimer", useOtherActivityTimer);
                editor.apply();
            }

            return useOtherActivityTimer;
        }
    }
    // Returns early when an equal value is cached and stored; otherwise it caches and writes.
    public void setUseOtherActivityTimer(boolean useOtherActivityTimer) {
        synchronized ("BabyTrackerUseOtherActivityTimer") {
            if (this.useOtherActivityTimer != null &&
                    useOtherActivityTimer == this.useOtherActivityTimer &&
                    getSharedPreferences().contains("BabyTrackerUseOtherActivityTimer"))
                return;
            this.useOtherActivityTimer = useOtherActivityTimer;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerUseOtherActivityTimer", this.useOtherActivityTimer);
            editor.apply();
        }
    }

    // Default true, stored on first read.
    public boolean isUsePumpTimer() {
        synchronized ("BabyTrackerUsePumpTimer") {
            if (usePumpTimer != null)
                return usePumpTimer;
            if (getSharedPreferences().contains("BabyTrackerUsePumpTimer")) {
                usePumpTimer = getSharedPreferences().getBoolean("BabyTrackerUsePumpTimer", true);
            } else {
                usePumpTimer = true;

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerUsePumpTimer", usePumpTimer);
                editor.apply();
            }

            return usePumpTimer;
        }
    }
    // Same early return rule as setUseOtherActivityTimer.
    public void setUsePumpTimer(boolean usePumpTimer) {
        synchronized ("BabyTrackerUsePumpTimer") {
            if (this.usePumpTimer != null &&
                    usePumpTimer == this.usePumpTimer &&
                    getSharedPreferences().contains("BabyTrackerUsePumpTimer"))
                return;
            this.usePumpTimer = usePumpTimer;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerUsePumpTimer", this.usePumpTimer);
            editor.apply();
        }
    }

    // Default true, stored on first read.
    public boolean isDefaultOnNursingTimer() {
        synchronized ("BabyTrackerDefaultOnNursingTimer") {
            if (defaultOnNursingTimer != null)
                return defaultOnNursingTimer;
            if (getSharedPreferences().contains("BabyTrackerDefaultOnNursingTimer")) {
                defaultOnNursingTimer =
                        getSharedPreferences().getBoolean("BabyTrackerDefaultOnNursingTimer", true);
            } else {
                defaultOnNursingTimer = true;

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerDefaultOnNursingTimer", defaultOnNursingTimer);
                editor.apply();
            }

            return defaultOnNursingTimer;
        }
    }
    // Writes when the cache is empty, the value differs, or the key is missing.
    public void setDefaultOnNursingTimer(boolean defaultOnNursingTimer) {
        synchronized ("BabyTrackerDefaultOnNursingTimer") {
            if (this.defaultOnNursingTimer != null &&
                    defaultOnNursingTimer == this.defaultOnNursingTimer &&
                    getSharedPreferences().contains("BabyTrackerDefaultOnNursingTimer"))
                return;
            this.defaultOnNursingTimer = defaultOnNursingTimer;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerDefaultOnNursingTimer", this.defaultOnNursingTimer);
            editor.apply();
        }
    }

    // Default false, stored on first read.
    public boolean isUseDueDayForGrowth() {
        synchronized ("BabyTrackerUseDueDayForGrowth") {
            if (useDueDayForGrowth != null)
                return useDueDayForGrowth;
            if (getSharedPreferences().contains("BabyTrackerUseDueDayForGrowth")) {
                useDueDayForGrowth = getSharedPreferences().getBoolean("BabyTrackerUseDueDayForGrowth", false);
            } else {
                useDueDayForGrowth = false;

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerUseDueDayForGrowth", useDueDayForGrowth);
                editor.apply();
            }

            return useDueDayForGrowth;
        }
    }
    // Same early return rule as the timer setters.
    public void setUseDueDayForGrowth(boolean useDueDayForGrowth) {
        synchronized ("BabyTrackerUseDueDayForGrowth") {
            if (this.useDueDayForGrowth != null &&
                    useDueDayForGrowth == this.useDueDayForGrowth &&
                    getSharedPreferences().contains("BabyTrackerUseDueDayForGrowth"))
                return;
            this.useDueDayForGrowth = useDueDayForGrowth;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerUseDueDayForGrowth", this.useDueDayForGrowth);
            editor.apply();
        }
    }

    // Default true, stored on first read.
    public boolean isShowDailyReviewForOthers() {
        synchronized ("BabyTrackerShowDailyReviewForOthers") {
            if (showDailyReviewForOthers != null)
                return showDailyReviewForOthers;
            if (getSharedPreferences().contains("BabyTrackerShowDailyReviewForOthers")) {
                showDailyReviewForOthers =
                        getSharedPreferences().getBoolean("BabyTrackerShowDailyReviewForOthers", true);
            } else {
                showDailyReviewForOthers = true;

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerShowDailyReviewForOthers", showDailyReviewForOthers);
                editor.apply();
            }

            return showDailyReviewForOthers;
        }
    }
    // Writes when the cache is empty, the value differs, or the key is missing.
    public void setShowDailyReviewForOthers(boolean showDailyReviewForOthers) {
        synchronized ("BabyTrackerShowDailyReviewForOthers") {
            if (this.showDailyReviewForOthers != null &&
                    showDailyReviewForOthers == this.showDailyReviewForOthers &&
                    getSharedPreferences().contains("BabyTrackerShowDailyReviewForOthers"))
                return;
            this.showDailyReviewForOthers = showDailyReviewForOthers;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerShowDailyReviewForOthers", this.showDailyReviewForOthers);
            editor.apply();
        }
    }

    // Chooses one of 16 theme resources from three inputs: night triggered or not, colorblind or
    // not, and the colour scheme. Example: night triggered, colorblind, schema 2 returns
    // AppThemeNightBlind3.
    public int getThemeID(Context context) {
        // With scheduling on, the night check may also store a new triggered flag and change time,
        // so calling this method has side effects.
        if (isNightModeTriggered(context)) {
            if (isColorblind()) {
                // Schema 1, 2 and 3 select variants 2, 3 and 4; 0 and any other number fall to
                // variant 1.
                switch (getColorSchema()) {
                    case 1:
                        return R.style.AppThemeNightBlind2;
                    case 2:
                        return R.style.AppThemeNightBlind3;
                    case 3:
                        return R.style.AppThemeNightBlind4;
                    default:
                        return R.style.AppThemeNightBlind1;
                }
            } else {
                switch (getColorSchema()) {
                    case 1:
                        return R.style.AppThemeNight2;
                    case 2:
                        return R.style.AppThemeNight3;
                    case 3:
                        return R.style.AppThemeNight4;
                    default:
                        return R.style.AppThemeNight1;
                }
            }
        } else {
            if (isColorblind()) {
                switch (getColorSchema()) {
                    case 1:
                        return R.style.AppThemeNormalBlind2;
                    case 2:
                        return R.style.AppThemeNormalBlind3;
                    case 3:
                        return R.style.AppThemeNormalBlind4;
                    default:
                        return R.style.AppThemeNormalBlind1;
                }
            } else {
                switch (getColorSchema()) {
                    case 1:
                        return R.style.AppThemeNormal2;
                    case 2:
                        return R.style.AppThemeNormal3;
                    case 3:
                        return R.style.AppThemeNormal4;
                    default:
                        return R.style.AppThemeNormal1;
                }
            }
        }
    }

    // Master switch, default false. While it is false, isNightModeTriggered returns false before
    // looking at anything else.
    public boolean isNightMode() {
        synchronized("BabyTrackerNightMode") {
            if (nightMode != null)
                return nightMode;
            if (getSharedPreferences().contains("BabyTrackerNightMode")) {
                nightMode = getSharedPreferences().getBoolean("BabyTrackerNightMode", false);
            } else {
                nightMode = false;

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerNightMode", nightMode);
                editor.apply();
            }

            return nightMode;
        }
    }
    // Turning night mode off resets the triggered flag and then clears the change time. The order
    // matters: setNightModeTriggered stamps a new change time, and the null that follows removes
    // that stamp, so no manual switch is left pending.
    public void setNightMode(boolean nightMode) {
        synchronized("BabyTrackerNightMode") {
            if (this.nightMode != null &&
                    nightMode == this.nightMode &&
                    getSharedPreferences().contains("BabyTrackerNightMode"))
                return;
            this.nightMode = nightMode;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerNightMode", this.nightMode);
            editor.apply();

            if (!nightMode) {
                setNightModeTriggered(false);
                setLastNightModeChangeTime(null);
            }
        }
    }

    // Default 0.5, stored on first read.
    public float getNightModeAlpha() {
        synchronized("BabyTrackerNightModeAlpha") {
            if (nightModeAlpha != null)
                return nightModeAlpha;
            if (getSharedPreferences().contains("BabyTrackerNightModeAlpha")) {
                nightModeAlpha =
                        getSharedPreferences().getFloat("BabyTrackerNightModeAlpha", 0.5f);
            } else {
                nightModeAlpha = 0.5f;

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putFloat("BabyTrackerNightModeAlpha", nightModeAlpha);
                editor.apply();
            }

            return nightModeAlpha;
        }
    }
    // Writes when the cache is empty, the value differs, or the key is missing; the alpha is not
    // range-checked.
    public void setNightModeAlpha(float nightModeAlpha) {
        synchronized("BabyTrackerNightModeAlpha") {
            if (this.nightModeAlpha != null &&
                    nightModeAlpha == this.nightModeAlpha &&
                    getSharedPreferences().contains("BabyTrackerNightModeAlpha"))
                return;
            this.nightModeAlpha = nightModeAlpha;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putFloat("BabyTrackerNightModeAlpha", this.nightModeAlpha);
            editor.apply();
        }
    }

    // Default 20.0, stored on first read.
    public float getNightModeThreshold() {
        synchronized("BabyTrackerNightModeThreshold") {
            if (nightModeThreshold != null)
                return nightModeThreshold;
            if (getSharedPreferences().contains("BabyTrackerNightModeThreshold")) {
                nightModeThreshold =
                        getSharedPreferences().getFloat("BabyTrackerNightModeThreshold", 20.0f);
            } else {
                nightModeThreshold = 20.0f;

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putFloat("BabyTrackerNightModeThreshold", nightModeThreshold);
                editor.apply();
            }

            return nightModeThreshold;
        }
    }

    // Same write rule as setNightModeAlpha.
    public void setNightModeThreshold(float nightModeThreshold) {
        synchronized("BabyTrackerNightModeThreshold") {
            if (this.nightModeThreshold != null &&
                    nightModeThreshold == this.nightModeThreshold &&
                    getSharedPreferences().contains("BabyTrackerNightModeThreshold"))
                return;

            this.nightModeThreshold = nightModeThreshold;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putFloat("BabyTrackerNightModeThreshold", this.nightModeThreshold);
            editor.apply();
        }
    }

    // Reports auto mode off whenever dark mode following or scheduling is on, without changing the
    // stored flag, so turning those off brings the stored value back.
    public boolean isNightModeAuto() {
        synchronized("BabyTrackerNightModeAuto") {
            if (isFollowDarkMode())
                return false;
            else if (isScheduleNightMode())
                return false;
            else
                return isNightModeAutoBase();
        }
    }
    // Not synchronized itself; isNightModeAuto calls it while holding the auto key lock.
    private boolean isNightModeAutoBase() {
        if (nightModeAuto != null)
            return nightModeAuto;
        if (getSharedPreferences().contains("BabyTrackerNightModeAuto")) {
            nightModeAuto = getSharedPreferences().getBoolean("BabyTrackerNightModeAuto", false);
        } else {
            nightModeAuto = false;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerNightModeAuto", nightModeAuto);
            editor.apply();
        }

        return nightModeAuto;
    }
    // Stores the base flag; isNightModeAuto may still report false while the other two modes are
    // on.
    public void setNightModeAuto(boolean nightModeAuto) {
        synchronized("BabyTrackerNightModeAuto") {
            if (this.nightModeAuto != null &&
                    nightModeAuto == this.nightModeAuto &&
                    getSharedPreferences().contains("BabyTrackerNightModeAuto"))
                return;
            this.nightModeAuto = nightModeAuto;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerNightModeAuto", this.nightModeAuto);
            editor.apply();
        }
    }

    // Tests whether currentTime falls outside the night that runs from startTime to endTime. If
    // the start is after the end, the day is the single span between end and start. Otherwise the
    // night crosses midnight and the day is split into two spans, from the previous end to the
    // start and from the end to the next start. The comparisons are strict, so the boundary
    // instants count as neither.
    private boolean isInDayPeriod(Date startTime, Date endTime, Date currentTime) {
        if (startTime.after(endTime)) {
            return currentTime.before(startTime) && currentTime.after(endTime);
        } else {
            Date prevEndTime = BTDateTime.nextdaySameTime(endTime, -1);
            Date nextStartTime = BTDateTime.nextdaySameTime(startTime);
            return (currentTime.after(prevEndTime) && currentTime.before(startTime)) ||
                    (currentTime.after(endTime) && currentTime.before(nextStartTime));
        }
    }
    // Tests whether currentTime lies inside the night. If the start is before the end, the night
    // is the single span between them. Otherwise it wraps: with start 23:00 and end 06:00 of one
    // day, 02:00 falls between the previous start and the end, 23:30 between the start and the
    // next end, and 12:00 in neither. Exact boundaries give false.
    private boolean isInNightPeriod(Date startTime, Date endTime, Date currentTime) {
        if (startTime.before(endTime)) {
            return currentTime.after(startTime) && currentTime.before(endTime);
        } else {
            Date prevStartTime = BTDateTime.nextdaySameTime(startTime, -1);
            Date nextEndTime = BTDateTime.nextdaySameTime(endTime);
            return (currentTime.after(prevStartTime) && currentTime.before(endTime)) ||
                    (currentTime.after(startTime) && currentTime.before(nextEndTime));
        }
    }

    // Decides whether the night theme is active and, when scheduling, stores the result. The steps
    // are: master switch, then system dark mode, then the stored flag without a schedule, and
    // otherwise the schedule window combined with any pending manual switch.
    public boolean isNightModeTriggered(Context context) {
        synchronized("BabyTrackerNightModeTriggered") {
            if (!isNightMode())
                return false;

            // Read before the branches so the schedule path can start from the last stored state.
            boolean nightModeTriggeredBase = isNightModeTriggeredBase();

            // On Android 10 and later with dark mode following on, the system UI night flag
            // decides alone, and the stored flag and schedule are neither read nor changed. Below
            // Android 10 the dark mode setting is skipped here and the other branches run.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isFollowDarkMode()) {
                int currentNightMode = context.getResources()
                        .getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
                if (currentNightMode == android.content.res.Configuration.UI_MODE_NIGHT_YES) {
                    return true;
                } else {
                    return false;
                }
            } else if (!isScheduleNightMode()) {
                // Without a schedule, the answer is the stored triggered flag, set by
                // setNightModeTriggered.
                return nightModeTriggeredBase;
            } else {
                // dayTime holds today's night start and nightTime today's night end, both built
                // from the minute counts by BTDateTime.timeOfTheDay.
                Date currentTime = new Date();
                Date dayTime = BTDateTime.timeOfTheDay(currentTime, getNightStart());
                Date nightTime = BTDateTime.timeOfTheDay(currentTime, getNightEnd());
                boolean inNightPeriod = isInNightPeriod(dayTime, nightTime, currentTime);
                if (inNightPeriod) {
                    // No recorded change time means no pending manual switch, so the schedule wins
                    // and the night turns the mode on.
                    if (getLastNightModeChangeTime() == null || isNightModeAuto()) {
                        nightModeTriggeredBase = true;
                    } else {
                        // Already on during the night, so the pending change agrees with the
                        // schedule and the marker is cleared.
                        if (nightModeTriggeredBase) {
                            setLastNightModeChangeTime(null);
                        } else {
                            // Off during the night after a manual switch. The switch is kept while
                            // its time lies in the current night window; an older time is cleared
                            // and the mode turns on. Example with 23:00 to 06:00: switched off at
                            // 01:00 and checked at 03:00 stays off, while a change time of 20:00
                            // the evening before turns it on.
                            if (!isInNightPeriod(dayTime, nightTime, getLastNightModeChangeTime())) {
                                setLastNightModeChangeTime(null);
                                nightModeTriggeredBase = true;
                            }
                        }
                    }
                } else {
                    // Daytime mirror of the night case: with no pending change the mode turns off.
                    if (getLastNightModeChangeTime() == null || isNightModeAuto()) {
                        nightModeTriggeredBase = false;
                    } else {
                        // Already off in the day, so the marker is cleared.
                        if (!nightModeTriggeredBase) {
                            setLastNightModeChangeTime(null);
                        } else {
                            // On during the day after a manual switch. It is kept while the change
                            // time lies in the current day window; otherwise the marker is cleared
                            // and the mode turns off.
                            if (!isInDayPeriod(dayTime, nightTime, getLastNightModeChangeTime())) {
                                setLastNightModeChangeTime(null);
                                nightModeTriggeredBase = false;
                            }
                        }
                    }
                }

                // Stores the result. When it differs from the stored flag, this also stamps the
                // change time, which the next call then keeps or clears through the branches
                // above.
                setNightModeTriggeredFromSchedule(nightModeTriggeredBase);
                return nightModeTriggeredBase;
            }
        }
    }
    // Stored triggered flag with default false, written on first read. It is public but not
    // synchronized, so outside callers do not take the triggered lock.
    public boolean isNightModeTriggeredBase() {
        if (nightModeTriggered != null)
            return nightModeTriggered;
        if (getSharedPreferences().contains("BabyTrackerNightModeTriggered")) {
            nightModeTriggered = getSharedPreferences().getBoolean("BabyTrackerNightModeTriggered", false);
        } else {
            nightModeTriggered = false;

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerNightModeTriggered", nightModeTriggered);
            editor.apply();
        }

        return nightModeTriggered;
    }
    // Same body as setNightModeTriggered, kept private for the schedule path. Both stamp the
    // change time only when the value actually changes.
    private void setNightModeTriggeredFromSchedule(boolean nightModeTriggered) {
        if (this.nightModeTriggered != null &&
                nightModeTriggered == this.nightModeTriggered &&
                getSharedPreferences().contains("BabyTrackerNightModeTriggered"))
            return;
        this.nightModeTriggered = nightModeTriggered;

        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean("BabyTrackerNightModeTriggered", this.nightModeTriggered);
        editor.apply();

        setLastNightModeChangeTime(new Date());
    }
    // Entry point for manual toggles. Stamping the current time lets isNightModeTriggered keep
    // this choice until the current night or day window ends. It takes no lock, so setNightMode
    // can call it while holding the night mode lock.
    public void setNightModeTriggered(boolean nightModeTriggered) {
        if (this.nightModeTriggered != null &&
                nightModeTriggered == this.nightModeTriggered &&
                getSharedPreferences().contains("BabyTrackerNightModeTriggered"))
            return;
        this.nightModeTriggered = nightModeTriggered;

        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean("BabyTrackerNightModeTriggered", this.nightModeTriggered);
        editor.apply();

        setLastNightModeChangeTime(new Date());
    }

    // The first read stores the current time as the install date; the trial methods count days
    // from it.
    public Date getInstallDate() {
        synchronized("BabyTrackerInstallDate") {
            if (installDate != null)
                return installDate;
            if (getSharedPreferences().contains("BabyTrackerInstallDate")) {
                long lastUpdate = getSharedPreferences().getLong("BabyTrackerInstallDate", new Date().getTime());
                installDate = new Date(lastUpdate);
            } else {
                installDate = new Date();

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putLong("BabyTrackerInstallDate", installDate.getTime());
                editor.apply();
            }

            return installDate;
        }
    }
    // Only moves the date earlier. Example: stored 5000 ms with dateLessThan 3000 ms stores 3000;
    // dateLessThan 7000 ms leaves 5000. A null argument returns at once, and with nothing stored
    // the old value defaults to now, so any earlier date is written.
    public void resetInstallDate(Date dateLessThan) {
        if (dateLessThan == null)
            return;

        synchronized("BabyTrackerInstallDate") {
            long oldDateTime = getSharedPreferences().getLong("BabyTrackerInstallDate", new Date().getTime());
            if (oldDateTime > dateLessThan.getTime()) {
                installDate = new Date(dateLessThan.getTime());

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putLong("BabyTrackerInstallDate", installDate.getTime());
                editor.apply();
            }
        }
    }

    // Defaults to the epoch, Date(0), which is stored on first read, so a fresh install looks as
    // if it was last asked long ago.
    public Date getLastAskUpgradeDate() {
        synchronized("BabyTrackerLastASkUpgradeDate") {
            if (lastAskUpgradeDate != null)
                return lastAskUpgradeDate;
            if (getSharedPreferences().contains("BabyTrackerLastASkUpgradeDate")) {
                long lastUpdate = getSharedPreferences().getLong("BabyTrackerLastASkUpgradeDate", 0);
                lastAskUpgradeDate = new Date(lastUpdate);
            } else {
                lastAskUpgradeDate = new Date(0);

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putLong("BabyTrackerLastASkUpgradeDate", lastAskUpgradeDate.getTime());
                editor.apply();
            }

            return lastAskUpgradeDate;
        }
    }



    // Caches a copy of the argument and stores its milliseconds; the argument must not be null.
    public void setLastAskUpgradeDate(Date lastAskUpgradeDate){
        String key = "BabyTrackerLastASkUpgradeDate";
        synchronized (key) {
            if (this.lastAskUpgradeDate == null || lastAskUpgradeDate != this.lastAskUpgradeDate || !getSharedPreferences().contains(key)){
                this.lastAskUpgradeDate = new Date(lastAskUpgradeDate.getTime());

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putLong(key, this.lastAskUpgradeDate.getTime());
                editor.apply();
            }
        }
    }

    // Stored as an int and defaulting to CloudBackendTypeGoogleDrive; the first read with nothing
    // stored also records the current time as the Android backup time.
    public Configuration.CloudBackendType getCloudType() {
        String key = "BabyTrackerCloudType";
        synchronized (key) {
            if (cloudType != null) {
                return cloudType;
            }

            if (getSharedPreferences().contains(key)) {
                // Stored numbers index values(), so they must stay within 0..2.
                int cloudTypeInt = getSharedPreferences().getInt(key, CloudBackendType.CloudBackendTypeGoogleDrive.getValue());
                cloudType = CloudBackendType.values()[cloudTypeInt];
            } else {
                cloudType = CloudBackendType.CloudBackendTypeGoogleDrive;

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(key, cloudType.getValue());
                editor.apply();
                // Runs inside the cloud type lock and takes the backup time lock, so the order is
                // cloud type first, backup time second.
                this.setAndroidBackupTime(new Date());
            }
            return cloudType;
        }
    }

    // Stores the new backend and clears or stamps related state. target must not be null;
    // values()[target.getValue()] gives back target itself because each value equals its ordinal.
    public void setCloudType(Configuration.CloudBackendType target) {
        String key = "BabyTrackerCloudType";
        synchronized (key) {
            if (this.cloudType != null && target == this.cloudType && getSharedPreferences().contains(key)) {
                return;
            }

            this.cloudType = CloudBackendType.values()[target.getValue()];

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(key, cloudType.getValue());
            editor.apply();

            // Leaving Dropbox clears its access string, and choosing Google Drive also stamps the
            // backup time; choosing None only clears the access.
            if (target != CloudBackendType.CloudBackendTypeDropbox) {
                this.setDropboxAccess(null);
                if (target == CloudBackendType.CloudBackendTypeGoogleDrive) {
                    this.setAndroidBackupTime(new Date());
                }
            }
        }
    }

    // Minutes between feeding alarms, default 120, stored on first read.
    public int getFeedingAlarmGapMinutes(){
        String key = "BabyTrackerFeedingAlarmGapMinutes";
        final int defaultMinutes = 120;
        synchronized (key) {
            if (feedingAlarmGapMinutes != null) {
                return feedingAlarmGapMinutes;
            }

            if (getSharedPreferences().contains(key)) {
                feedingAlarmGapMinutes = getSharedPreferences().getInt(key, defaultMinutes);
            } else {
                feedingAlarmGapMinutes = defaultMinutes;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(key, feedingAlarmGapMinutes);
                editor.apply();
            }
            return feedingAlarmGapMinutes;
        }
    }

    // No range check, so 0 or a negative number is stored as given; Integer.valueOf boxes it for
    // the cache.
    public void setFeedingAlarmGapMinutes(int minutes){
        String key = "BabyTrackerFeedingAlarmGapMinutes";
        synchronized (key) {
            if (feedingAlarmGapMinutes != null && minutes == feedingAlarmGapMinutes && getSharedPreferences().contains(key)) {
                return;
            }

            feedingAlarmGapMinutes = Integer.valueOf(minutes);
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(key, feedingAlarmGapMinutes);
            editor.apply();
        }
    }

    // Diaper gap, default 120 minutes like the other alarm gaps.
    public int getDiaperAlarmGapMinutes(){
        String key = "BabyTrackerDiaperAlarmGapMinutes";
        final int defaultMinutes = 120;
        synchronized (key) {
            if (diaperAlarmGapMinutes != null) {
                return diaperAlarmGapMinutes;
            }

            if (getSharedPreferences().contains(key)) {
                diaperAlarmGapMinutes = getSharedPreferences().getInt(key, defaultMinutes);
            } else {
                diaperAlarmGapMinutes = defaultMinutes;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(key, diaperAlarmGapMinutes);
                editor.apply();
            }
            return diaperAlarmGapMinutes;
        }
    }

    // Writes unless an equal value is cached and stored.
    public void setDiaperAlarmGapMinutes(int minutes){
        String key = "BabyTrackerDiaperAlarmGapMinutes";
        synchronized (key) {
            if (diaperAlarmGapMinutes != null && minutes == diaperAlarmGapMinutes && getSharedPreferences().contains(key)) {
                return;
            }

            diaperAlarmGapMinutes = Integer.valueOf(minutes);
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(key, diaperAlarmGapMinutes);
            editor.apply();
        }
    }

    // Sleep gap, default 120 minutes, stored on first read.
    public int getSleepAlarmGapMinutes(){
        String key = "BabyTrackerSleepAlarmGapMinutes";
        final int defaultMinutes = 120;
        synchronized (key) {
            if (sleepAlarmGapMinutes != null) {
                return sleepAlarmGapMinutes;
            }

            if (getSharedPreferences().contains(key)) {
                sleepAlarmGapMinutes = getSharedPreferences().getInt(key, defaultMinutes);
            } else {
                sleepAlarmGapMinutes = defaultMinutes;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(key, sleepAlarmGapMinutes);
                editor.apply();
            }
            return sleepAlarmGapMinutes;
        }
    }

    // Same write rule as the other gap setters.
    public void setSleepAlarmGapMinutes(int minutes){
        String key = "BabyTrackerSleepAlarmGapMinutes";
        synchronized (key) {
            if (sleepAlarmGapMinutes != null && minutes == sleepAlarmGapMinutes && getSharedPreferences().contains(key)) {
                return;
            }

            sleepAlarmGapMinutes = Integer.valueOf(minutes);
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(key, sleepAlarmGapMinutes);
            editor.apply();
        }
    }

    // Pumping gap, default 120 minutes.
    public int getPumpingAlarmGapMinutes(){
        String key = "BabyTrackerPumpingAlarmGapMinutes";
        final int defaultMinutes = 120;
        synchronized (key) {
            if (pumpingAlarmGapMinutes != null) {
                return pumpingAlarmGapMinutes;
            }

            if (getSharedPreferences().contains(key)) {
                pumpingAlarmGapMinutes = getSharedPreferences().getInt(key, defaultMinutes);
            } else {
                pumpingAlarmGapMinutes = defaultMinutes;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(key, pumpingAlarmGapMinutes);
                editor.apply();
            }
            return pumpingAlarmGapMinutes;
        }
    }

    // Writes unless an equal value is cached and stored.
    public void setPumpingAlarmGapMinutes(int minutes){
        String key = "BabyTrackerPumpingAlarmGapMinutes";
        synchronized (key) {
            if (pumpingAlarmGapMinutes != null && minutes == pumpingAlarmGapMinutes && getSharedPreferences().contains(key)) {
                return;
            }

            pumpingAlarmGapMinutes = Integer.valueOf(minutes);
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(key, pumpingAlarmGapMinutes);
            editor.apply();
        }
    }

    // Temperature gap, default 120 minutes.
    public int getTemperatureAlarmGapMinutes(){
        String key = "BabyTrackerTemperatureAlarmGapMinutes";
        final int defaultMinutes = 120;
        synchronized (key) {
            if (temperatureAlarmGapMinutes != null) {
                return temperatureAlarmGapMinutes;
            }

            if (getSharedPreferences().contains(key)) {
                temperatureAlarmGapMinutes = getSharedPreferences().getInt(key, defaultMinutes);
            } else {
                temperatureAlarmGapMinutes = defaultMinutes;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(key, temperatureAlarmGapMinutes);
                editor.apply();
            }
            return temperatureAlarmGapMinutes;
        }
    }

    // Same write rule as the other gap setters.
    public void setTemperatureAlarmGapMinutes(int minutes){
        String key = "BabyTrackerTemperatureAlarmGapMinutes";
        synchronized (key) {
            if (temperatureAlarmGapMinutes != null && minutes == temperatureAlarmGapMinutes && getSharedPreferences().contains(key)) {
                return;
            }

            temperatureAlarmGapMinutes = Integer.valueOf(minutes);
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(key, temperatureAlarmGapMinutes);
            editor.apply();
        }
    }

    // Medication gap, default 120 minutes.
    public int getMedicationAlarmGapMinutes(){
        String key = "BabyTrackerMedicationAlarmGapMinutes";
        final int defaultMinutes = 120;
        synchronized (key) {
            if (medicationAlarmGapMinutes != null) {
                return medicationAlarmGapMinutes;
            }

            if (getSharedPreferences().contains(key)) {
                medicationAlarmGapMinutes = getSharedPreferences().getInt(key, defaultMinutes);
            } else {
                medicationAlarmGapMinutes = defaultMinutes;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(key, medicationAlarmGapMinutes);
                editor.apply();
            }
            return medicationAlarmGapMinutes;
        }
    }

    // Writes unless an equal value is cached and stored; no range check.
    public void setMedicationAlarmGapMinutes(int minutes){
        String key = "BabyTrackerMedicationAlarmGapMinutes";
        synchronized (key) {
            if (medicationAlarmGapMinutes != null && minutes == medicationAlarmGapMinutes && getSharedPreferences().contains(key)) {
                return;
            }

            medicationAlarmGapMinutes = Integer.valueOf(minutes);
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(key, medicationAlarmGapMinutes);
            editor.apply();
        }
    }

    // Default false, stored on first read.
    public boolean isShowingClockOnFeed() {
        String key = "BabyTrackerShowingClockOnFeed";
        synchronized (key) {
            if (showingClockOnFeed != null) {
                return showingClockOnFeed;
            }

            if (getSharedPreferences().contains(key)) {
                showingClockOnFeed = getSharedPreferences().getBoolean(key, false);
            } else {
                showingClockOnFeed = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(key, showingClockOnFeed);
                editor.apply();
            }
            return showingClockOnFeed;
        }
    }

    // Returns early when an equal value is cached and stored.
    public void setShowingClockOnFeed(boolean showingClockOnFeed) {
        String key = "BabyTrackerShowingClockOnFeed";
        synchronized (key) {
            if (this.showingClockOnFeed != null && showingClockOnFeed == this.showingClockOnFeed && getSharedPreferences().contains(key)) {
                return;
            }

            this.showingClockOnFeed = showingClockOnFeed;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(key, this.showingClockOnFeed);
            editor.apply();
        }
    }

    // Default false, stored on first read.
    public boolean isShowingClockOnDiaper() {
        String key = "BabyTrackerShowingClockOnDiaper";
        synchronized (key) {
            if (showingClockOnDiaper != null) {
                return showingClockOnDiaper;
            }

            if (getSharedPreferences().contains(key)) {
                showingClockOnDiaper = getSharedPreferences().getBoolean(key, false);
            } else {
                showingClockOnDiaper = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(key, showingClockOnDiaper);
                editor.apply();
            }
            return showingClockOnDiaper;
        }
    }

    // Same early return rule as setShowingClockOnFeed.
    public void setShowingClockOnDiaper(boolean showingClockOnDiaper) {
        String key = "BabyTrackerShowingClockOnDiaper";
        synchronized (key) {
            if (this.showingClockOnDiaper != null && showingClockOnDiaper == this.showingClockOnDiaper && getSharedPreferences().contains(key)) {
                return;
            }

            this.showingClockOnDiaper = showingClockOnDiaper;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(key, this.showingClockOnDiaper);
            editor.apply();
        }
    }

    // Default false, stored on first read.
    public boolean isShowingClockOnSleep() {
        String key = "BabyTrackerShowingClockOnSleep";
        synchronized (key) {
            if (showingClockOnSleep != null) {
                return showingClockOnSleep;
            }

            if (getSharedPreferences().contains(key)) {
                showingClockOnSleep = getSharedPreferences().getBoolean(key, false);
            } else {
                showingClockOnSleep = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(key, showingClockOnSleep);
                editor.apply();
            }
            return showingClockOnSleep;
        }
    }

    // Writes unless an equal value is cached and stored.
    public void setShowingClockOnSleep(boolean showingClockOnSleep) {
        String key = "BabyTrackerShowingClockOnSleep";
        synchronized (key) {
            if (this.showingClockOnSleep != null && showingClockOnSleep == this.showingClockOnSleep && getSharedPreferences().contains(key)) {
                return;
            }

            this.showingClockOnSleep = showingClockOnSleep;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(key, this.showingClockOnSleep);
            editor.apply();
        }
    }

    // Default false, stored on first read.
    public boolean isShowingClockOnOthers() {
        String key = "BabyTrackerShowingClockOnOthers";
        synchronized (key) {
            if (showingClockOnOthers != null) {
                return showingClockOnOthers;
            }

            if (getSharedPreferences().contains(key)) {
                showingClockOnOthers = getSharedPreferences().getBoolean(key, false);
            } else {
                showingClockOnOthers = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(key, showingClockOnOthers);
                editor.apply();
            }
            return showingClockOnOthers;
        }
    }

    // Same early return rule as the other clock setters.
    public void setShowingClockOnOthers(boolean showingClockOnOthers) {
        String key = "BabyTrackerShowingClockOnOthers";
        synchronized (key) {
            if (this.showingClockOnOthers != null && showingClockOnOthers == this.showingClockOnOthers && getSharedPreferences().contains(key)) {
                return;
            }

            this.showingClockOnOthers = showingClockOnOthers;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(key, this.showingClockOnOthers);
            editor.apply();
        }
    }

    // Default false, stored on first read.
    public boolean isShowingClockOnPump() {
        String key = "BabyTrackerShowingClockOnPump";
        synchronized (key) {
            if (showingClockOnPump != null) {
                return showingClockOnPump;
            }

            if (getSharedPreferences().contains(key)) {
                showingClockOnPump = getSharedPreferences().getBoolean(key, false);
            } else {
                showingClockOnPump = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean(key, showingClockOnPump);
                editor.apply();
            }
            return showingClockOnPump;
        }
    }

    // Writes unless an equal value is cached and stored.
    public void setShowingClockOnPump(boolean showingClockOnPump) {
        String key = "BabyTrackerShowingClockOnPump";
        synchronized (key) {
            if (this.showingClockOnPump != null && showingClockOnPump == this.showingClockOnPump && getSharedPreferences().contains(key)) {
                return;
            }

            this.showingClockOnPump = showingClockOnPump;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(key, this.showingClockOnPump);
            editor.apply();
        }
    }

    // Unlike the boolean tips, this is an int, default 0 and stored on first read.
    public int getShowTimeFormatSwitchTip() {
        String key = "BabyTrackerShowTimeFormatSwitchTip";
        final int defaultValue = 0;
        synchronized (key) {
            if (showTimeFormatSwitchTip != null) {
                return showTimeFormatSwitchTip;
            }

            if (getSharedPreferences().contains(key)) {
                showTimeFormatSwitchTip = getSharedPreferences().getInt(key, defaultValue);
            } else {
                showTimeFormatSwitchTip = defaultValue;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putInt(key, showTimeFormatSwitchTip);
                editor.apply();
            }
            return showTimeFormatSwitchTip;
        }
    }

    // Stores any int; nothing in this class increments or limits it.
    public void setShowTimeFormatSwitchTip(int showTimeFormatSwitchTip) {
        String key = "BabyTrackerShowTimeFormatSwitchTip";
        synchronized (key) {
            if (this.showTimeFormatSwitchTip != null && showTimeFormatSwitchTip == this.showTimeFormatSwitchTip && getSharedPreferences().contains(key)) {
                return;
            }

            this.showTimeFormatSwitchTip = showTimeFormatSwitchTip;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(key, this.showTimeFormatSwitchTip);
            editor.apply();
        }
    }


    /*
     * Keeps the app's saved settings in shared preferences and caches them in memory:
     * promotion and unlock flags, chart review and period settings, the sync counters and
     * account id, the password, and the widget settings list.
     */



	public boolean isPromoExport() {
		// Default false, stored on first read.
		synchronized ("BabyTrackerPromoExport") {
			if (promoExport != null)
				return promoExport;
			if (getSharedPreferences().contains("BabyTrackerPromoExport")) {
				promoExport = getSharedPreferences().getBoolean("BabyTrackerPromoExport", false);
			} else {
				promoExport = false;
				SharedPreferences.Editor editor = getSharedPreferences().edit();
				editor.putBoolean("BabyTrackerPromoExport", promoExport);
				editor.apply();
			}
			return promoExport;
		}
	}
	// Writes when the cache is empty, the value differs, or the key is missing.
	public void setPromoExport(boolean promoExport) {
		synchronized ("BabyTrackerPromoExport") {
			if ((this.promoExport == null) ||
					(promoExport != this.promoExport) ||
					!getSharedPreferences().contains("BabyTrackerPromoExport")) {
				this.promoExport = promoExport;
				SharedPreferences.Editor editor = getSharedPreferences().edit();
				editor.putBoolean("BabyTrackerPromoExport", this.promoExport);
				editor.apply();
			}
		}
	}

	// Default false, stored on first read.
	public boolean isPromoSync() {
		synchronized ("BabyTrackerPromoSync") {
			if (promoSync != null)
				return promoSync;
			if (getSharedPreferences().contains("BabyTrackerPromoSync")) {
				promoSync = getSharedPreferences().getBoolean("BabyTrackerPromoSync", false);
			} else {
				promoSync = false;
				SharedPreferences.Editor editor = getSharedPreferences().edit();
				editor.putBoolean("BabyTrackerPromoSync", promoSync);
				editor.apply();
			}
			return promoSync;
		}
	}
	// Same write rule as setPromoExport.
	public void setPromoSync(boolean promoSync) {
		synchronized ("BabyTrackerPromoSync") {
			if ((this.promoSync == null) ||
					(promoSync != this.promoSync) ||
					!getSharedPreferences().contains("BabyTrackerPromoSync")) {
				this.promoSync = promoSync;
				SharedPreferences.Editor editor = getSharedPreferences().edit();
				editor.putBoolean("BabyTrackerPromoSync", this.promoSync);
				editor.apply();
			}
		}
	}

	// Default false, stored on first read.
	public boolean isPromoWithRate() {
		synchronized ("BabyTrackerPromoWithRate") {
			if (promoWithRate != null)
				return promoWithRate;
			if (getSharedPreferences().contains("BabyTrackerPromoWithRate")) {
				promoWithRate = getSharedPreferences().getBoolean("BabyTrackerPromoWithRate", false);
			} else {
				promoWithRate = false;
				SharedPreferences.Editor editor = getSharedPreferences().edit();
				editor.putBoolean("BabyTrackerPromoWithRate", promoWithRate);
				editor.apply();
			}
			return promoWithRate;
		}
	}
	// Writes only on a real change or a missing key.
	public void setPromoWithRate(boolean promoWithRate) {
		synchronized ("BabyTrackerPromoWithRate") {
			if ((this.promoWithRate == null) ||
					(promoWithRate != this.promoWithRate) ||
					!getSharedPreferences().contains("BabyTrackerPromoWithRate")) {
				this.promoWithRate = promoWithRate;
				SharedPreferences.Editor editor = getSharedPreferences().edit();
				editor.putBoolean("BabyTrackerPromoWithRate", this.promoWithRate);
				editor.apply();
			}
		}
	}

	// Export counts as unlocked outside trial or once isFacebookLikedUS is true, before the stored
	// flag is read. Example: a trial install with the like flag set returns true without loading
	// unlockedExport.
	public boolean isUnlockedExport() {
		if (!isTrialVersion())
			return true;

		if (isFacebookLikedUS())
			return true;

		synchronized ("BabyTrackerUnlockedExport") {
			if (unlockedExport != null)
				return unlockedExport;
			if (getSharedPreferences().contains("BabyTrackerUnlockedExport")) {
				unlockedExport = getSharedPreferences().getBoolean("BabyTrackerUnlockedExport", false);
			} else {
				unlockedExport = false;
				SharedPreferences.Editor editor = getSharedPreferences().edit();
				editor.putBoolean("BabyTrackerUnlockedExport", unlockedExport);
				editor.apply();
			}
			return unlockedExport;
		}
	}
	// Persists the flag that matters only for trial installs without the like flag.
	public void setUnlockedExport(boolean unlockedExport) {
		synchronized ("BabyTrackerUnlockedExport") {
			if ((this.unlockedExport == null) ||
					(unlockedExport != this.unlockedExport) ||
					!getSharedPreferences().contains("BabyTrackerUnlockedExport")) {
				this.unlockedExport = unlockedExport;
				SharedPreferences.Editor editor = getSharedPreferences().edit();
				editor.putBoolean("BabyTrackerUnlockedExport", this.unlockedExport);
				editor.apply();
			}
		}
	}

	// Sync counts as unlocked outside trial or once isRatedUS is true; only then is the stored
	// flag consulted.
	public boolean isUnlockedSync() {
		if (!isTrialVersion())
			return true;

		if (isRatedUS())
			return true;

		synchronized ("BabyTrackerUnlockedSync") {
			if (unlockedSync != null)
				return unlockedSync;
			if (getSharedPreferences().contains("BabyTrackerUnlockedSync")) {
				unlockedSync = getSharedPreferences().getBoolean("BabyTrackerUnlockedSync", false);
			} else {
				unlockedSync = false;
				SharedPreferences.Editor editor = getSharedPreferences().edit();
				editor.putBoolean("BabyTrackerUnlockedSync", unlockedSync);
				editor.apply();
			}
			return unlockedSync;
		}
	}
	// Writes when the cache is empty, the value differs, or the key is missing.
	public void setUnlockedSync(boolean unlockedSync) {
		synchronized ("BabyTrackerUnlockedSync") {
			if ((this.unlockedSync == null) ||
					(unlockedSync != this.unlockedSync) ||
					!getSharedPreferences().contains("BabyTrackerUnlockedSync")) {
				this.unlockedSync = unlockedSync;
				SharedPreferences.Editor editor = getSharedPreferences().edit();
				editor.putBoolean("BabyTrackerUnlockedSync", this.unlockedSync);
				editor.apply();
			}
		}
	}

	// Null when nothing was saved; the fallback of now is used only if the key disappeared after
	// contains().
	private Date getSaveChartReviewDayTimestamp() {
		synchronized ("BabyTrackerSaveChartReviewDayTimestamp") {
			if (saveChartReviewDayTimestamp != null)
				return saveChartReviewDayTimestamp;
			if (getSharedPreferences().contains("BabyTrackerSaveChartReviewDayTimestamp")) {
				long ts = getSharedPreferences().getLong("BabyTrackerSaveChartReviewDayTimestamp", (new Date()).getTime());
				saveChartReviewDayTimestamp = new Date(ts);
			}
			return saveChartReviewDayTimestamp;
		}
	}
	// Caches a copy and stores its milliseconds; called only from setSavedChartReviewDay.
	private void setsaveChartReviewDayTimestamp(Date saveChartReviewDayTimestamp) {
		synchronized ("BabyTrackerSaveChartReviewDayTimestamp") {
			this.saveChartReviewDayTimestamp = new Date(saveChartReviewDayTimestamp.getTime());
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putLong("BabyTrackerSaveChartReviewDayTimestamp", this.saveChartReviewDayTimestamp.getTime());
			editor.apply();
		}
	}

	// Returns the saved chart day only on the calendar day it was saved, judged by
	// BTDateTime.isSameDay against the save timestamp; on a later day it returns null without
	// clearing anything. Lock order: saved day first, timestamp second.
	public Date getSavedChartReviewDay() {
		synchronized ("BabyTrackerSavedChartReviewDay") {
			Date r = getSaveChartReviewDayTimestamp();
			if (r == null || !BTDateTime.isSameDay(new Date(), r))
				return null;

			if (savedChartReviewDay != null)
				return savedChartReviewDay;
			if (getSharedPreferences().contains("BabyTrackerSavedChartReviewDay")) {
				long ts = getSharedPreferences().getLong("BabyTrackerSavedChartReviewDay", (new Date()).getTime());
				savedChartReviewDay = new Date(ts);
			}
			return savedChartReviewDay;
		}
	}
	// Stores a copy of the day and then stamps the save time with now; that stamp is what makes
	// the saved day expire on the next calendar day.
	public void setSavedChartReviewDay(Date savedChartReviewDay) {
		synchronized ("BabyTrackerSavedChartReviewDay") {
			this.savedChartReviewDay = new Date(savedChartReviewDay.getTime());
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putLong("BabyTrackerSavedChartReviewDay", this.savedChartReviewDay.getTime());
			editor.apply();

			setsaveChartReviewDayTimestamp(new Date());
		}
	}

	// Default index 0, not stored until set; a stored number must be a valid ordinal of
	// ChartPeriodType.
	public ChartPeriodType getSavedChartPeriodType() {
		synchronized ("BabyTrackerSavedChartPeriodType") {
			if (savedChartPeriodType != null)
				return savedChartPeriodType;
			int type = getSharedPreferences().getInt("BabyTrackerSavedChartPeriodType", 0);
			savedChartPeriodType = ChartPeriodType.values()[type];
			return savedChartPeriodType;
		}
	}
	// Maps through getValue back to values(), so ChartPeriodType's values must equal its ordinals
	// for the constant to round-trip.
	public void setSavedChartPeriodType(ChartPeriodType savedChartPeriodType) {
		synchronized ("BabyTrackerSavedChartPeriodType") {
			this.savedChartPeriodType = ChartPeriodType.values()[savedChartPeriodType.getValue()];
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putInt("BabyTrackerSavedChartPeriodType", this.savedChartPeriodType.getValue());
			editor.apply();
		}
	}

	// True while fewer than 4 scroll hints have been counted. Example: after four calls to
	// addShowOtherSubButtonScrollTimes the count is 4 and this returns false.
	public boolean isShowOtherSubButtonScroll() {
		synchronized ("BabyTrackerShowOtherSubButtonScrollTimes") {
			if (showOtherSubButtonScrollTimes == null)
				showOtherSubButtonScrollTimes = getSharedPreferences().getInt("BabyTrackerShowOtherSubButtonScrollTimes", 0);
			return showOtherSubButtonScrollTimes < 4;
		}
	}
	// Loads the count if needed, adds one and stores it; the count has no upper limit.
	public void addShowOtherSubButtonScrollTimes() {
		synchronized ("BabyTrackerShowOtherSubButtonScrollTimes") {
			if (showOtherSubButtonScrollTimes == null)
				showOtherSubButtonScrollTimes = getSharedPreferences().getInt("BabyTrackerShowOtherSubButtonScrollTimes", 0);
			showOtherSubButtonScrollTimes = showOtherSubButtonScrollTimes + 1;
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putInt("BabyTrackerShowOtherSubButtonScrollTimes", showOtherSubButtonScrollTimes);
			editor.apply();
		}
	}

	// Default true, not stored until setRestorePurchase writes.
	public boolean isRestorePurchase() {
		synchronized ("BabyTrackerRestorePurchase") {
			if (restorePurchase == null)
				restorePurchase = getSharedPreferences().getBoolean("BabyTrackerRestorePurchase", true);

			return restorePurchase;
		}
	}
	// Writes when the cache is empty or the value differs.
	public void setRestorePurchase(boolean restorePurchase) {
		synchronized ("BabyTrackerRestorePurchase") {
			if (this.restorePurchase == null || this.restorePurchase != restorePurchase) {
				this.restorePurchase = restorePurchase;
				SharedPreferences.Editor editor = getSharedPreferences().edit();
				editor.putBoolean("BabyTrackerRestorePurchase", this.restorePurchase);
				editor.apply();
			}
		}
	}

	// The trial ends once more than 14 days have passed since the install date; outside trial this
	// returns false.
	public boolean isEndTrialPeriod() {
		if (!isTrialVersion())
			return false;

		return BTDateTime.daysBetween(getInstallDate(), new Date()) > 14;
	}
	// True only when exactly 14 days have passed, the day before isEndTrialPeriod turns true.
	public boolean isLastTrialDay() {
		if (!isTrialVersion())
			return false;

		return BTDateTime.daysBetween(getInstallDate(), new Date()) == 14;
	}
	// Example: 10 days since install gives 4; 20 days gives 14 - 20 = -6, which is raised to 0.
	public int getLeftTrialDays() {
		if (!isTrialVersion())
			return 0;
		int r = 14 - BTDateTime.daysBetween(getInstallDate(), new Date());
		return r < 0 ? 0 : r;
	}

	// Writes when nothing is cached or the name differs. A null argument stores null, which
	// removes the key, and the next getUserName returns an empty string.
	public void setUserName(String userName) {
		synchronized ("BabyTrackerUserName") {
			if (this.userName == null || !this.userName.equals(userName)) {
				this.userName = userName;
				SharedPreferences.Editor editor = getSharedPreferences().edit();
				editor.putString("BabyTrackerUserName", this.userName);
				editor.apply();
			}
		}
	}
	// Cached after the first read; an absent key gives an empty string, which is not written.
	public String getUserName() {
		synchronized ("BabyTrackerUserName") {
			if (userName == null)
				userName = getSharedPreferences().getString("BabyTrackerUserName", "");
			return userName;
		}
	}

	public String getPassword() {
		synchronized ("BabyTrackerPassword") {
			if (password == null) {
				try {
					String data = getSharedPreferences().getString("BabyTrackerPassword", "");

					byte[] encrypted = Base64.decode(data);
					DESKeySpec keySpec = new DESKeySpec("".getBytes("UTF8"));
					SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
					SecretKey key = skf.generateSecret(keySpec);
					Cipher cipher = Cipher.getInstance("DES");
					cipher.init(Cipher.DECRYPT_MODE, key);
					byte[] plainTextPwdBytes = cipher.doFinal(encrypted);
					password = new String(plainTextPwdBytes, "UTF8");
				} catch (Exception e) {
					// bad decrypt
					password = null;
				}
			}
			return password;
		}
	}

	public boolean setPassword(String password) {
		synchronized ("BabyTrackerPassword") {
			if (this.password == null || !this.password.equals(password)) {
				try {
					DESKeySpec keySpec = new DESKeySpec("".getBytes("UTF8"));
					SecretKeyFactory keyFactory = SecretKeyFactory
							.getInstance("DES");
					SecretKey key = keyFactory.generateSecret(keySpec);

					byte[] cleartext = password.getBytes("UTF8");

					Cipher cipher = Cipher.getInstance("DES"); // cipher is not
																// thread safe
					cipher.init(Cipher.ENCRYPT_MODE, key);

					String encrypedPwd = Base64.encode(cipher
							.doFinal(cleartext));

					SharedPreferences.Editor editor = getSharedPreferences().edit();
					editor.putString("BabyTrackerPassword", encrypedPwd);
					editor.apply();

					this.password = password;
				} catch (Exception e) {
					return false;
				}
			}
			return true;
		}
	}

	// Loads the stored count once, default 0; later calls return the cached number.
	public int getSyncFailedCount() {
		synchronized ("BabyTrackerSyncFailedCount") {
			if (syncFailedCount == null)
				syncFailedCount = getSharedPreferences().getInt("BabyTrackerSyncFailedCount", 0);
			return syncFailedCount;
		}
	}

	// Example: with stored 0, two calls return 1 and then 2.
	public int increaseSyncFailedCount() {
		synchronized ("BabyTrackerSyncFailedCount") {
			if (syncFailedCount == null)
				syncFailedCount = getSharedPreferences().getInt("BabyTrackerSyncFailedCount", 0);
			syncFailedCount = syncFailedCount + 1;
			return syncFailedCount;
		}
	}
	// Sets the count to 0 in both the cache and storage.
	public void resetSyncFailedCount() {
		synchronized ("BabyTrackerSyncFailedCount") {
			syncFailedCount = 0;

			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putInt("BabyTrackerSyncFailedCount", syncFailedCount);
			editor.apply();
		}
	}

	// Default 0 when nothing is stored, cached after the first read.
	public Integer getCurrentSyncAccountID() {
		synchronized ("BabyTrackerCurrentSyncAccountID") {
			if (currentSyncAccountID == null)
				currentSyncAccountID = getSharedPreferences().getInt("BabyTrackerCurrentSyncAccountID", 0);
			return currentSyncAccountID;
		}
	}
	// id must not be null, because putInt unboxes it.
	public void setCurrentSyncAccountID(Integer id) {
		synchronized ("BabyTrackerCurrentSyncAccountID") {
			currentSyncAccountID = id;
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putInt("BabyTrackerCurrentSyncAccountID", currentSyncAccountID);
			editor.apply();
		}
	}

	// Parses the stored JSON once per instance into a list of WidgetSettings through a Gson
	// TypeToken.
	public ArrayList<WidgetSettings> getWidgetSettingList() {
		synchronized ("BabyTrackerWidgetSettingList") {
			if (widgetSettingList == null) {
				String widgetSettingListJson = getSharedPreferences().getString("BabyTrackerWidgetSettingList", "");
				// An empty string means no widgets were saved, so parsing is skipped.
				if (widgetSettingListJson.length() > 0) {
					try {
						Gson gson = new Gson();
						widgetSettingList = gson.fromJson(widgetSettingListJson, new TypeToken<ArrayList<WidgetSettings>>() {}.getType());
					} catch (Exception ignored) {
						widgetSettingList = null;
					}
				}
			}
			// Any failure or empty storage ends in a fresh empty list that is cached, so callers
			// always receive a non-null list. The returned list is the cache itself: caller
			// changes appear in later calls before setWidgetSettingList persists them.
			if (widgetSettingList == null)
				widgetSettingList = new ArrayList<>();
			return widgetSettingList;
		}
	}

	// True when at least one widget setting is stored or cached.
	public boolean hasWidget() {
		return (getWidgetSettingList().size() > 0);
	}

	// Persists the list as JSON, makes the given list object the cache, and cancels widget updates
	// when the list is empty. A serialization error is ignored, and the new list is cached anyway.
	public void setWidgetSettingList(Context context, ArrayList<WidgetSettings> _widgetSettingList) {
		synchronized ("BabyTrackerWidgetSettingList") {
			Gson gson = new Gson();
			try {
				String widgetSettingListJson = gson.toJson(_widgetSettingList);
				SharedPreferences.Editor editor = getSharedPreferences().edit();
				editor.putString("BabyTrackerWidgetSettingList", widgetSettingListJson);
				editor.apply();
			} catch (Exception ignored) {}
			widgetSettingList = _widgetSettingList;

			// Cancels pending widget info updates through BTWidgetHelper4 once no widget setting
			// remains.
			if (widgetSettingList.size() <= 0) {
				BTWidgetHelper4.cancelWidgetInfoUpdate(context);
			}
		}
	}

	// Linear search by id that returns the first match or null. It runs under the widget setting
	// lock, which is taken before the list lock inside getWidgetSettingList.
	public WidgetSettings getWidgetSettings(int widgetID) {
		synchronized ("BabyTrackerWidgetSetting") {
			for (WidgetSettings w : getWidgetSettingList()) {
				if (w.widgetID == widgetID)
					return w;
			}
			return null;
		}
	}

	// Same search as getWidgetSettings, returning whether any entry matches.
	public boolean isWidgetIDValid(int widgetID) {
		synchronized ("BabyTrackerWidgetSetting") {
			for (WidgetSettings w : getWidgetSettingList()) {
				if (w.widgetID == widgetID)
					return true;
			}
			return false;
		}
	}

	// Updates baby and buttonSet on every entry with the same id, or appends the new settings when
	// none matches. The list from getWidgetSettingList is the cache, so it is edited in place and
	// then saved.
	public void setWidgetSettings(Context context, WidgetSettings _widgetSettings) {
		synchronized ("BabyTrackerWidgetSetting") {
			ArrayList<WidgetSettings> wfl = getWidgetSettingList();
			boolean hasFound = false;
			for (WidgetSettings w : wfl) {
				if (w.widgetID == _widgetSettings.widgetID) {
					w.baby = _widgetSettings.baby;
					w.buttonSet = _widgetSettings.buttonSet;
					hasFound = true;
				}
			}
			if (!hasFound)
				wfl.add(_widgetSettings);
			setWidgetSettingList(context, wfl);
		}
	}

	// Builds a new list without the given id; removing the last widget cancels updates through
	// setWidgetSettingList.
	public void removeWidgetSettings(Context context, int widgetID) {
		synchronized ("BabyTrackerWidgetSetting") {
			ArrayList<WidgetSettings> wfl = getWidgetSettingList();
			ArrayList<WidgetSettings> newWfl = new ArrayList<>();
			for (WidgetSettings w : wfl) {
				if (w.widgetID != widgetID) {
					newWfl.add(w);
				}
			}
			setWidgetSettingList(context, newWfl);
		}
	}

	// Saves an empty list, which also cancels widget updates.
	public void clearAllWidgetSettings(Context context) {
		synchronized ("BabyTrackerWidgetSetting") {
			setWidgetSettingList(context, new ArrayList<WidgetSettings>());
		}
	}

    /*
     * Widget lookups and the getter and setter pairs for the boolean display options, which are
     * cached in fields and persisted in shared preferences.
     */

    public ArrayList<WidgetSettings> getWidgetSettingsForBaby(Baby baby) {
        // Collects the entries whose baby has the same object id. baby and each stored entry's
        // baby must not be null.
        synchronized ("BabyTrackerWidgetSetting") {
            ArrayList<WidgetSettings> ret = new ArrayList<>();
            for (WidgetSettings e : getWidgetSettingList()){
                if (e.baby.getObjectID().equals(baby.getObjectID())){
                    ret.add(e);
                }
            }
            return ret;
        }
    }

    // Replaces the baby object on matching entries under the lock and saves outside it; nothing is
    // written when no widget shows this baby.
    public void updateWidgetSettingsBabyInfoForBaby(Context context, Baby baby) {
        boolean updated = false;
        ArrayList<WidgetSettings> widgetSettings;
        synchronized ("BabyTrackerWidgetSetting") {
            widgetSettings = getWidgetSettingList();
            for (WidgetSettings e : widgetSettings){
                if (e.baby.getObjectID().equals(baby.getObjectID())){
                    e.baby = baby;
                    updated = true;
                }
            }
        }
        if (updated) {
            setWidgetSettingList(context, widgetSettings);
        }
    }

    // Same match as getWidgetSettingsForBaby, unboxed into an int array in list order.
    public int[] getWidgetIDsForBaby(Baby baby) {
        synchronized ("BabyTrackerWidgetSetting") {
            ArrayList<WidgetSettings> widgetSettings = getWidgetSettingList();
            ArrayList<Integer> ids = new ArrayList<>();
            for (WidgetSettings w : widgetSettings){
                if (w.baby.getObjectID().equals(baby.getObjectID())){
                    ids.add(w.widgetID);
                }
            }
            int[] ret = new int[ids.size()];
            int i = 0;
            for (Integer e:ids){
                ret[i++] = e;
            }
            return ret;
        }
    }

    // Copies every widget id into an array in list order; an empty list gives an empty array.
    public int[] getAllWidgetIDs() {
        synchronized ("BabyTrackerWidgetSetting") {
            ArrayList<WidgetSettings> widgetSettings = getWidgetSettingList();
            int[] ret = new int[widgetSettings.size()];
            int i = 0;
            for (WidgetSettings w : widgetSettings){
                ret[i++] = w.widgetID;
            }
            return ret;
        }
    }

    // Default false, stored on first read.
    public boolean isWidgetShowAgo() {
        synchronized ("BabyTrackerWidgetShowAgo") {
            if (widgetShowAgo != null) return widgetShowAgo;
            if (getSharedPreferences().contains("BabyTrackerWidgetShowAgo")) {
                widgetShowAgo = getSharedPreferences().getBoolean("BabyTrackerWidgetShowAgo", false);
            } else {
                widgetShowAgo = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerWidgetShowAgo", widgetShowAgo);
                editor.apply();
            }
            return widgetShowAgo;
        }
    }

    // Returns early when an equal value is cached and stored.
    public void setWidgetShowAgo(boolean newVal) {
        synchronized ("BabyTrackerWidgetShowAgo") {
            if ((widgetShowAgo != null) && (newVal == widgetShowAgo) && (getSharedPreferences().contains("BabyTrackerWidgetShowAgo"))) {
                // no action required
                return;
            }
            widgetShowAgo = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerWidgetShowAgo", newVal);
            editor.apply();
        }
    }

    // Declared next to its accessors; null until first read.
    private Boolean showLastSupplement = null;
    // Default true, stored on first read.
    public boolean isShowLastSupplement() {
        synchronized ("BabyTrackerShowLastSupplement") {
            if (showLastSupplement != null) return showLastSupplement;
            if (getSharedPreferences().contains("BabyTrackerShowLastSupplement")) {
                showLastSupplement = getSharedPreferences().getBoolean("BabyTrackerShowLastSupplement", true);
            } else {
                showLastSupplement = true;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerShowLastSupplement", showLastSupplement);
                editor.apply();
            }
            return showLastSupplement;
        }
    }

    // Same early return rule as setWidgetShowAgo.
    public void setShowLastSupplement(boolean newVal) {
        synchronized ("BabyTrackerShowLastSupplement") {
            if ((showLastSupplement != null) && (newVal == showLastSupplement) && (getSharedPreferences().contains("BabyTrackerShowLastSupplement"))) {
                // no action required
                return;
            }
            showLastSupplement = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerShowLastSupplement", newVal);
            editor.apply();
        }
    }


    // Default false, stored on first read.
    public boolean isHideNursing(){
        synchronized ("BabyTrackerHideNursing"){
            if (hideNursing != null) return hideNursing;
            if (getSharedPreferences().contains("BabyTrackerHideNursing")){
                hideNursing = getSharedPreferences().getBoolean("BabyTrackerHideNursing", false);
            } else {
                hideNursing = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideNursing", hideNursing);
                editor.apply();
            }
            return hideNursing;
        }
    }

    // A real change also resets the main image ratio to 1.77 while the hide lock is held.
    public void setHideNursing(boolean newVal){
        synchronized ("BabyTrackerHideNursing"){
            if ((hideNursing != null) && (hideNursing == newVal) && (getSharedPreferences().contains("BabyTrackerHideNursing"))) return;
            hideNursing = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHideNursing", hideNursing);
            editor.apply();
            resetMainImageRation();
        }
    }

    // Default false, stored on first read.
    public boolean isHidePumped(){
        synchronized ("BabyTrackerHidePumped"){
            if (hidePumped != null) return hidePumped;
            if (getSharedPreferences().contains("BabyTrackerHidePumped")){
                hidePumped = getSharedPreferences().getBoolean("BabyTrackerHidePumped", false);
            } else {
                hidePumped = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHidePumped", hidePumped);
                editor.apply();
            }
            return hidePumped;
        }
    }

    // Like setHideNursing, a change resets the main image ratio.
    public void setHidePumped(boolean newVal){
        synchronized ("BabyTrackerHidePumped"){
            if ((hidePumped != null) && (hidePumped == newVal) && (getSharedPreferences().contains("BabyTrackerHidePumped"))) return;
            hidePumped = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHidePumped", hidePumped);
            editor.apply();
            resetMainImageRation();
        }
    }

    // Reads the Fomular key; default false.
    public boolean isHideFormula(){
        synchronized ("BabyTrackerHideFomular"){
            if (hideFomular != null) return hideFomular;
            if (getSharedPreferences().contains("BabyTrackerHideFomular")){
                hideFomular = getSharedPreferences().getBoolean("BabyTrackerHideFomular", false);
            } else {
                hideFomular = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideFomular", hideFomular);
                editor.apply();
            }
            return hideFomular;
        }
    }

    // Writes to the Fomular key and resets the main image ratio on change.
    public void setHideFormula(boolean newVal){
        synchronized ("BabyTrackerHideFomular"){
            if ((hideFomular != null) && (hideFomular == newVal) && (getSharedPreferences().contains("BabyTrackerHideFomular"))) return;
            hideFomular = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHideFomular", hideFomular);
            editor.apply();
            resetMainImageRation();
        }
    }

    // Default false, stored on first read.
    public boolean isHideSupplement(){
        synchronized ("BabyTrackerHideSupplement"){
            if (hideSupplement != null) return hideSupplement;
            if (getSharedPreferences().contains("BabyTrackerHideSupplement")){
                hideSupplement = getSharedPreferences().getBoolean("BabyTrackerHideSupplement", false);
            } else {
                hideSupplement = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideSupplement", hideSupplement);
                editor.apply();
            }
            return hideSupplement;
        }
    }

    // A change resets the main image ratio to 1.77.
    public void setHideSupplement(boolean newVal){
        synchronized ("BabyTrackerHideSupplement"){
            if ((hideSupplement != null) && (hideSupplement == newVal) && (getSharedPreferences().contains("BabyTrackerHideSupplement"))) return;
            hideSupplement = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHideSupplement", hideSupplement);
            editor.apply();
            resetMainImageRation();
        }
    }

    // True only when all four feeding types are hidden; && stops at the first visible one, so
    // later getters may not run.
    public boolean isHideAllFeeding(){
        return isHideNursing() && isHidePumped() && isHideFormula() && isHideSupplement();
    }

    // Default false, stored on first read.
    public boolean isHideDiaper(){
        synchronized ("BabyTrackerHideDiaper"){
            if (hideDiaper != null) return hideDiaper;
            if (getSharedPreferences().contains("BabyTrackerHideDiaper")){
                hideDiaper = getSharedPreferences().getBoolean("BabyTrackerHideDiaper", false);
            } else {
                hideDiaper = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideDiaper", hideDiaper);
                editor.apply();
            }
            return hideDiaper;
        }
    }

    // A change resets the main image ratio.
    public void setHideDiaper(boolean newVal){
        synchronized ("BabyTrackerHideDiaper"){
            if ((hideDiaper != null) && (hideDiaper == newVal) && (getSharedPreferences().contains("BabyTrackerHideDiaper"))) return;
            hideDiaper = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHideDiaper", hideDiaper);
            editor.apply();
            resetMainImageRation();
        }
    }

    // Default false, stored on first read.
    public boolean isHideSleep(){
        synchronized ("BabyTrackerHideSleep"){
            if (hideSleep != null) return hideSleep;
            if (getSharedPreferences().contains("BabyTrackerHideSleep")){
                hideSleep = getSharedPreferences().getBoolean("BabyTrackerHideSleep", false);
            } else {
                hideSleep = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideSleep", hideSleep);
                editor.apply();
            }
            return hideSleep;
        }
    }

    // Same write rule and ratio reset as the other hide setters.
    public void setHideSleep(boolean newVal){
        synchronized ("BabyTrackerHideSleep"){
            if ((hideSleep != null) && (hideSleep == newVal) && (getSharedPreferences().contains("BabyTrackerHideSleep"))) return;
            hideSleep = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHideSleep", hideSleep);
            editor.apply();
            resetMainImageRation();
        }
    }

    // Default false, stored on first read.
    public boolean isHidePumping(){
        synchronized ("BabyTrackerHidePumping"){
            if (hidePumping != null) return hidePumping;
            if (getSharedPreferences().contains("BabyTrackerHidePumping")){
                hidePumping = getSharedPreferences().getBoolean("BabyTrackerHidePumping", false);
            } else {
                hidePumping = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHidePumping", hidePumping);
                editor.apply();
            }
            return hidePumping;
        }
    }

    // A change resets the main image ratio to 1.77.
    public void setHidePumping(boolean newVal){
        synchronized ("BabyTrackerHidePumping"){
            if ((hidePumping != null) && (hidePumping == newVal) && (getSharedPreferences().contains("BabyTrackerHidePumping"))) return;
            hidePumping = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHidePumping", hidePumping);
            editor.apply();
            resetMainImageRation();
        }
    }

    // Default false, stored on first read.
    public boolean isHideGrowth(){
        synchronized ("BabyTrackerHideGrowth"){
            if (hideGrowth != null) return hideGrowth;
            if (getSharedPreferences().contains("BabyTrackerHideGrowth")){
                hideGrowth = getSharedPreferences().getBoolean("BabyTrackerHideGrowth", false);
            } else {
                hideGrowth = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideGrowth", hideGrowth);
                editor.apply();
            }
            return hideGrowth;
        }
    }

    // Same write rule and ratio reset as the other hide setters.
    public void setHideGrowth(boolean newVal){
        synchronized ("BabyTrackerHideGrowth"){
            if ((hideGrowth != null) && (hideGrowth == newVal) && (getSharedPreferences().contains("BabyTrackerHideGrowth"))) return;
            hideGrowth = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHideGrowth", hideGrowth);
            editor.apply();
            resetMainImageRation();
        }
    }

    // Default false, stored on first read.
    public boolean isHideMilestone(){
        synchronized ("BabyTrackerHideMilestone"){
            if (hideMilestone != null) return hideMilestone;
            if (getSharedPreferences().contains("BabyTrackerHideMilestone")){
                hideMilestone = getSharedPreferences().getBoolean("BabyTrackerHideMilestone", false);
            } else {
                hideMilestone = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideMilestone", hideMilestone);
                editor.apply();
            }
            return hideMilestone;
        }
    }

    // A change resets the main image ratio.
    public void setHideMilestone(boolean newVal){
        synchronized ("BabyTrackerHideMilestone"){
            if ((hideMilestone != null) && (hideMilestone == newVal) && (getSharedPreferences().contains("BabyTrackerHideMilestone"))) return;
            hideMilestone = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHideMilestone", hideMilestone);
            editor.apply();
            resetMainImageRation();
        }
    }

    // Default false, stored on first read.
    public boolean isHideOthers(){
        synchronized ("BabyTrackerHideOthers"){
            if (hideOthers != null) return hideOthers;
            if (getSharedPreferences().contains("BabyTrackerHideOthers")){
                hideOthers = getSharedPreferences().getBoolean("BabyTrackerHideOthers", false);
            } else {
                hideOthers = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideOthers", hideOthers);
                editor.apply();
            }
            return hideOthers;
        }
    }

    // Same write rule and ratio reset as the other hide setters.
    public void setHideOthers(boolean newVal){
        synchronized ("BabyTrackerHideOthers"){
            if ((hideOthers != null) && (hideOthers == newVal) && (getSharedPreferences().contains("BabyTrackerHideOthers"))) return;
            hideOthers = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHideOthers", hideOthers);
            editor.apply();
            resetMainImageRation();
        }
    }

    // Default false, stored on first read.
    public boolean isHideJoy(){
        synchronized ("BabyTrackerHideJoy"){
            if (hideJoy != null) return hideJoy;
            if (getSharedPreferences().contains("BabyTrackerHideJoy")){
                hideJoy = getSharedPreferences().getBoolean("BabyTrackerHideJoy", false);
            } else {
                hideJoy = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideJoy", hideJoy);
                editor.apply();
            }
            return hideJoy;
        }
    }

    // A change resets the main image ratio to 1.77.
    public void setHideJoy(boolean newVal){
        synchronized ("BabyTrackerHideJoy"){
            if ((hideJoy != null) && (hideJoy == newVal) && (getSharedPreferences().contains("BabyTrackerHideJoy"))) return;
            hideJoy = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHideJoy", hideJoy);
            editor.apply();
            resetMainImageRation();
        }
    }

    // Default false, stored on first read.
    public boolean isHideTemperature(){
        synchronized ("BabyTrackerHideTemperature"){
            if (hideTemperature != null) return hideTemperature;
            if (getSharedPreferences().contains("BabyTrackerHideTemperature")){
                hideTemperature = getSharedPreferences().getBoolean("BabyTrackerHideTemperature", false);
            } else {
                hideTemperature = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideTemperature", hideTemperature);
                editor.apply();
            }
            return hideTemperature;
        }
    }

    // Same write rule and ratio reset as the other hide setters.
    public void setHideTemperature(boolean newVal){
        synchronized ("BabyTrackerHideTemperature"){
            if ((hideTemperature != null) && (hideTemperature == newVal) && (getSharedPreferences().contains("BabyTrackerHideTemperature"))) return;
            hideTemperature = newVal;
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("BabyTrackerHideTemperature", hideTemperature);
            editor.apply();
            resetMainImageRation();
        }
    }

    // Default false, stored on first read.
    public boolean isHideMedicine(){
        synchronized ("BabyTrackerHideMedicine"){
            if (hideMedicine != null) return hideMedicine;
            if (getSharedPreferences().contains("BabyTrackerHideMedicine")){
                hideMedicine = getSharedPreferences().getBoolean("BabyTrackerHideMedicine", false);
            } else {
                hideMedicine = false;
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putBoolean("BabyTrackerHideMedicine", hideMedicine);
                editor.apply();
            }
            return hideMedicine;
        }
    }





    // The values 0..3 equal the ordinals, which getPhotoSize and setPhotoSize rely on when they
    // index values().
    public enum EasyLogPhotoSize {
        EasyLogPhotoSizeSmall(0),
        EasyLogPhotoSizeMedium(1),
        EasyLogPhotoSizeLarge(2),
        EasyLogPhotoSizeActualSize(3);

        private int val;

        EasyLogPhotoSize(int i) {
            val = i;
        }

        public int getValue() {
            return val;
        }

        /**
         * Returns fixed English labels; toString(Context) gives the resource strings instead.
         */
        @Override
        public String toString() {
            switch (this) {
                case EasyLogPhotoSizeSmall:
                    return "Small";
                case EasyLogPhotoSizeMedium:
                    return "Medium";
                case EasyLogPhotoSizeLarge:
                    return "Large";
                case EasyLogPhotoSizeActualSize:
                default:
                    return "Actual Size";
            }
        }

        /**
         * The default branch covers EasyLogPhotoSizeActualSize and returns the actual_size
         * resource.
         */
        public String toString(Context _context) {
            switch (this) {
                case EasyLogPhotoSizeSmall:
                    return _context.getString(R.string.Small);
                case EasyLogPhotoSizeMedium:
                    return _context.getString(R.string.Medium);
                case EasyLogPhotoSizeLarge:
                    return _context.getString(R.string.Large);
                case EasyLogPhotoSizeActualSize:
                default:
                    return _context.getString(R.string.actual_size);
            }
        }
    }


    // The values 0..6 equal the ordinals.
    public enum BabyTrackerAlarmSound {
        BabyTrackerAlarmSoundDoorBellRepeat(0),
        BabyTrackerAlarmSoundDoorBell(1),
        BabyTrackerAlarmSoundBeep(2),
        BabyTrackerAlarmSoundPewPew(3),
        BabyTrackerAlarmSoundPinDrop(4),
        BabyTrackerAlarmSoundTinkle(5),
        BabyTrackerAlarmSoundToneA(6);

        private int val;

        BabyTrackerAlarmSound(int i) {
            val = i;
        }

        public int getValue() {
            return val;
        }
    }

    // Writes when the cache is empty, the value differs, or the key is missing, then resets the
    // main image ratio.
    public void setHideMedicine(boolean old) {
        synchronized ("BabyTrackerHideMedicine") {
            if (this.hideMedicine == null || old != this.hideMedicine || !this.getSharedPreferences().contains("BabyTrackerHideMedicine")) {
                this.hideMedicine = old;
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putBoolean("BabyTrackerHideMedicine", this.hideMedicine);
                sharedPref.apply();

                this.resetMainImageRation();
            }
        }
    }

    // Default false, stored on first read.
    public boolean isHideVaccine() {
        synchronized ("BabyTrackerHideVaccine") {
            if (hideVaccine != null)
                return hideVaccine;
            if (this.getSharedPreferences().contains("BabyTrackerHideVaccine")) {
                this.hideVaccine = this.getSharedPreferences().getBoolean("BabyTrackerHideVaccine", false);
            } else {
                this.hideVaccine = false;
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putBoolean("BabyTrackerHideVaccine", this.hideVaccine);
                sharedPref.apply();
            }

            return this.hideVaccine;
        }
    }

    // Same write rule and ratio reset as setHideMedicine.
    public void setHideVaccine(boolean old) {
        synchronized ("BabyTrackerHideVaccine") {
            if (this.hideVaccine == null || old != this.hideVaccine || !this.getSharedPreferences().contains("BabyTrackerHideVaccine")) {
                this.hideVaccine = old;
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putBoolean("BabyTrackerHideVaccine", this.hideVaccine);
                sharedPref.apply();

                this.resetMainImageRation();
            }
        }
    }

    // True only when growth, milestone, others, joy, temperature, medicine and vaccine are all
    // hidden. The single & between medicine and vaccine makes both of those getters run once
    // evaluation reaches them; the rest short-circuits.
    public boolean isHideAllOther() {
        if (this.isHideGrowth() && this.isHideMilestone() && this.isHideOthers() &&
                this.isHideJoy() && this.isHideTemperature() && (this.isHideMedicine() & this.isHideVaccine()))
            return true;

        return false;
    }

    // Default true, stored on first read.
    public boolean isFlipPattern() {
        synchronized ("BabyTrackerFlipPattern") {
            if (flipPattern != null)
                return flipPattern;
            if (this.getSharedPreferences().contains("BabyTrackerFlipPattern")) {
                this.flipPattern = this.getSharedPreferences().getBoolean("BabyTrackerFlipPattern", true);
            } else {
                this.flipPattern = true;
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putBoolean("BabyTrackerFlipPattern", this.flipPattern);
                sharedPref.apply();
            }

            return this.flipPattern;
        }
    }

    // Writes when the cache is empty, the value differs, or the key is missing; no ratio reset
    // here.
    public void setFlipPattern(boolean old) {
        synchronized ("BabyTrackerFlipPattern") {
            if (this.flipPattern == null || old != this.flipPattern || !this.getSharedPreferences().contains("BabyTrackerFlipPattern")) {
                this.flipPattern = old;
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putBoolean("BabyTrackerFlipPattern", this.flipPattern);
                sharedPref.apply();
            }
        }
    }

    // An empty string, not null, when nothing is stored; that empty value is cached but not
    // written.
    public String getDeviceToken() {
        synchronized ("BabyTrackerDeviceToken") {
            if (this.deviceToken == null) {
                this.deviceToken = "";
                if (this.getSharedPreferences().contains("BabyTrackerDeviceToken"))
                    this.deviceToken = this.getSharedPreferences().getString("BabyTrackerDeviceToken", "");
            }
            return this.deviceToken;
        }
    }

    // Skips the write only when a non-empty token is cached and equals the argument, and a null
    // argument is stored as an empty string. Example: cached abc with argument abc does nothing;
    // an empty cache with abc writes; null writes an empty string.
    public void setDeviceToken(String old) {
        synchronized ("BabyTrackerDeviceToken") {
            if (this.deviceToken == null || this.deviceToken.length() == 0 || (old != null && !this.deviceToken.equals(old)) || old == null) {
                this.deviceToken = old != null ? old : "";
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putString("BabyTrackerDeviceToken", this.deviceToken);
                sharedPref.apply();
            }
        }
    }

    // Empty string when nothing is stored, cached but not written.
    public String getDeviceTokenUploaded() {
        synchronized ("BabyTrackerDeviceTokenUploaded") {
            if (this.deviceTokenUploaded == null) {
                this.deviceTokenUploaded = "";
                if (this.getSharedPreferences().contains("BabyTrackerDeviceTokenUploaded"))
                    this.deviceTokenUploaded = this.getSharedPreferences().getString("BabyTrackerDeviceTokenUploaded", "");
            }
            return deviceTokenUploaded;
        }
    }

    // Same rule as setDeviceToken: it always writes when the cache is empty or the argument is
    // null or different.
    public void setDeviceTokenUploaded(String old) {
        synchronized ("BabyTrackerDeviceTokenUploaded") {
            if (this.deviceTokenUploaded == null || deviceTokenUploaded.length() == 0 || (old != null && !this.deviceTokenUploaded.equals(old)) || old == null) {
                this.deviceTokenUploaded = old != null ? old : "";
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putString("BabyTrackerDeviceTokenUploaded", this.deviceTokenUploaded);
                sharedPref.apply();
            }
        }
    }

    // Returns null when unset. A null result is not cached, so each such call reads storage again.
    public String getDropboxAccess() {
        synchronized ("BabyTrackerDropboxAccessKey") {
            if (this.dropboxAccess != null)
                return this.dropboxAccess;
            this.dropboxAccess = this.getSharedPreferences().getString("BabyTrackerDropboxAccessKey", null);
            return this.dropboxAccess;
        }
    }

    // A null value removes the key; setCloudType passes null whenever the backend is not Dropbox.
    public void setDropboxAccess(String value) {
        synchronized ("BabyTrackerDropboxAccessKey") {
            this.dropboxAccess = value;
            SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
            sharedPref.putString("BabyTrackerDropboxAccessKey", this.dropboxAccess);
            sharedPref.apply();
        }
    }

    // Always writes, and null removes the key.
    public void setDropboxCredential(String value) {
        synchronized ("BabyTrackerDropboxCredential") {
            this.dropboxCredential = value;
            SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
            sharedPref.putString("BabyTrackerDropboxCredential", this.dropboxCredential);
            sharedPref.apply();
        }
    }

    // Null when unset, and a null result is read from storage again on the next call.
    public String getDropboxCredential() {
        synchronized ("BabyTrackerDropboxCredential") {
            if (this.dropboxCredential != null)
                return this.dropboxCredential;
            this.dropboxCredential = this.getSharedPreferences().getString("BabyTrackerDropboxCredential", null);
            return this.dropboxCredential;
        }
    }

    // Default 0 when nothing is stored, cached after the first read.
    public Integer getUploadDeviceTokenCount() {
        synchronized ("BabyTrackerUploadDeviceTokenCount") {
            if (this.uploadDeviceTokenCount != null)
                return this.uploadDeviceTokenCount;
            this.uploadDeviceTokenCount = this.getSharedPreferences().getInt("BabyTrackerUploadDeviceTokenCount", 0);
            return this.uploadDeviceTokenCount;
        }
    }

    public void setUploadDeviceTokenCount(Integer uploadDeviceTokenCount) {
        synchronized ("BabyTrackerUploadDeviceTokenCount") {
            if (this.uploadDeviceTokenCount != uploadDeviceTokenCount) {
                this.uploadDeviceTokenCount = uploadDeviceTokenCount;
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putInt("BabyTrackerUploadDeviceTokenCount", this.uploadDeviceTokenCount);
                sharedPref.apply();
            }
        }
    }

    // Not cached; an absent key yields new Date(0), the epoch.
    public Date getAndroidBackupTime() {
        synchronized ("BabyTrackerAndroidBackupTimeKey") {
            long time = this.getSharedPreferences().getLong("BabyTrackerAndroidBackupTimeKey", 0);
            return new Date(time);
        }
    }

    // date must not be null; getCloudType and setCloudType call this with the current time.
    public void setAndroidBackupTime(Date date) {
        synchronized ("BabyTrackerAndroidBackupTimeKey") {
            SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
            sharedPref.putLong("BabyTrackerAndroidBackupTimeKey", date.getTime());
            sharedPref.apply();
        }
    }

    // Default true, stored on first read.
    public boolean isNewRecordNotification() {
        synchronized ("BTNewRecordNotificationKey") {
            if (this.newRecordNotification == null) {
                if (this.getSharedPreferences().contains("BTNewRecordNotificationKey")) {
                    this.newRecordNotification = this.getSharedPreferences().getBoolean("BTNewRecordNotificationKey", true);
                } else {
                    this.newRecordNotification = true;
                    SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                    sharedPref.putBoolean("BTNewRecordNotificationKey", this.newRecordNotification);
                    sharedPref.apply();
                }
            }

            return this.newRecordNotification;
        }
    }

    // !this.newRecordNotification.booleanValue() == old parses as (!cached) == old, which is true
    // exactly when old differs from the cached value, so this writes only on a change or on first
    // use. It does not check contains().
    public void setNewRecordNotification(boolean old) {
        synchronized ("BTNewRecordNotificationKey") {
            if (this.newRecordNotification == null || !this.newRecordNotification.booleanValue() == old) {
                this.newRecordNotification = old;
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putBoolean("BTNewRecordNotificationKey", this.newRecordNotification);
                sharedPref.apply();
            }
        }
    }

    // Default false, stored on first read.
    public boolean isDisableBackupWarning() {
        synchronized ("BTDisableBackupWarningKey") {
            if (this.disableBackupWarning == null) {
                if (this.getSharedPreferences().contains("BTDisableBackupWarningKey")) {
                    this.disableBackupWarning = this.getSharedPreferences().getBoolean("BTDisableBackupWarningKey", false);
                } else {
                    this.disableBackupWarning = false;
                    SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                    sharedPref.putBoolean("BTDisableBackupWarningKey", this.disableBackupWarning);
                    sharedPref.apply();
                }
            }

            return this.disableBackupWarning;
        }
    }

    // !this.disableBackupWarning == old unboxes, negates and compares, which makes it a difference
    // test like the one in setNewRecordNotification.
    public void setDisableBackupWarning(boolean old) {
        synchronized ("BTDisableBackupWarningKey") {
            if (this.disableBackupWarning == null || !this.disableBackupWarning == old) {
                this.disableBackupWarning = old;
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putBoolean("BTDisableBackupWarningKey", this.disableBackupWarning);
                sharedPref.apply();
            }
        }
    }

    // Default false, stored on first read.
    public boolean isDisableSyncWarning() {
        synchronized ("BTDisableSyncWarningKey") {
            if (this.disableSyncWarning == null) {
                if (this.getSharedPreferences().contains("BTDisableSyncWarningKey")) {
                    this.disableSyncWarning = this.getSharedPreferences().getBoolean("BTDisableSyncWarningKey", false);
                } else {
                    this.disableSyncWarning = false;
                    SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                    sharedPref.putBoolean("BTDisableSyncWarningKey", this.disableSyncWarning);
                    sharedPref.apply();
                }
            }
            return this.disableSyncWarning;
        }
    }

    // Writes when nothing is cached or the value differs; the negation works the same way as in
    // setDisableBackupWarning.
    public void setDisableSyncWarning(boolean old) {
        synchronized ("BTDisableSyncWarningKey") {
            if (this.disableSyncWarning == null || !this.disableSyncWarning == old) {
                this.disableSyncWarning = old;
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putBoolean("BTDisableSyncWarningKey", this.disableSyncWarning);
                sharedPref.apply();
            }
        }
    }

    // Examples of the first-read seed: a system scale of 1.15 stays 1.15, 0.7 becomes 0.8, and 2.0
    // becomes 1.4. A stored scale is returned as is, without clamping.
    public float getFontScale() {
        synchronized ("BTFontScaleKey") {
            if (this.fontScale != null)
                return this.fontScale;
            if (this.getSharedPreferences().contains("BTFontScaleKey")) {
                this.fontScale = this.getSharedPreferences().getFloat("BTFontScaleKey", 1.0f);
            } else {
                // Start from the system font scale, clamped to 0.8 .. 1.4
                float currentScale =
                        this.context.getResources().getConfiguration().fontScale;
                if (currentScale >= 0.8 && currentScale <= 1.4) {
                    this.fontScale = currentScale;
                } else if (currentScale < 0.8) {
                    this.fontScale = 0.8f;
                } else if (currentScale > 1.4) {
                    this.fontScale = 1.4f;
                }
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putFloat("BTFontScaleKey", this.fontScale);
                sharedPref.apply();
            }

            return this.fontScale;
        }
    }

    // Stores any scale without clamping, and a change also resets the main image ratio to 1.77.
    public void setFontScale(float old) {
        synchronized ("BTFontScaleKey") {
            if (this.fontScale == null || old != this.fontScale || !this.getSharedPreferences().contains("BTFontScaleKey")) {
                this.fontScale = old;
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putFloat("BTFontScaleKey", old);
                sharedPref.apply();

                this.resetMainImageRation();
            }
        }
    }

    // Runs the token type check once per instance, because it starts only while the cached type is
    // null.
    public void checkDeviceTokenType() {
        synchronized ("BTDeviceTokenTypeKey") {
            if (this.deviceTokenType == null) {
                // A missing type reads as 4, so installs that never stored a type are handled as
                // type 4.
                this.deviceTokenType = this.getSharedPreferences().getInt("BTDeviceTokenTypeKey", 4);
                // The migration runs only when a token was already uploaded. With an empty
                // uploaded token, the type stays unstored and the next instance checks again.
                if (this.deviceTokenType <= 4 && !this.getDeviceTokenUploaded().isEmpty()) {
                    // Older token type: drop the uploaded token and fetch a new FCM token
                    this.setDeviceTokenUploaded("");
                    // getToken runs asynchronously: the listener may fire after this method
                    // returns, and setDeviceToken takes the token lock on its own. A failed or
                    // empty result leaves the stored token unchanged.
                    FirebaseMessaging.getInstance().getToken()
                            .addOnCompleteListener(new OnCompleteListener<String>() {
                                @Override
                                public void onComplete(Task<String> task) {
                                    if (!task.isSuccessful()) {
                                        log.error("Fetching FCM registration token failed");
                                        return;
                                    }

                                    // Get new FCM registration token
                                    String token = task.getResult();
                                    if (token != null && !token.isEmpty()) {
                                        Configuration.this.setDeviceToken(token);
                                    }
                                }
                            });
                    // The type is raised to 5 right away, before the token arrives, so the
                    // migration is not repeated even if the fetch fails.
                    this.deviceTokenType = 5;
                    SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                    sharedPref.putInt("BTDeviceTokenTypeKey", this.deviceTokenType);
                    sharedPref.apply();
                }
            }
        }
    }

    // Default 1.77, stored on first read; several setters put it back to that number.
    public float getMainImageRatio() {
        synchronized ("BTMainImageRatioKey") {
            if (this.mainImageRatio != null)
                return this.mainImageRatio;
            if (this.getSharedPreferences().contains("BTMainImageRatioKey")) {
                this.mainImageRatio = this.getSharedPreferences().getFloat("BTMainImageRatioKey", 1.77f);
            } else {
                this.mainImageRatio = 1.77f;
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putFloat("BTMainImageRatioKey", this.mainImageRatio);
                sharedPref.apply();
            }

            return this.mainImageRatio;
        }
    }

    // Writes when the cache is empty, the value differs, or the key is missing.
    public void setMainImageRation(float old) {
        synchronized ("BTMainImageRatioKey") {
            if (this.mainImageRatio == null || old != this.mainImageRatio ||
               !this.getSharedPreferences().contains("BTMainImageRatioKey")) {
                this.mainImageRatio = old;
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putFloat("BTMainImageRatioKey", old);
                sharedPref.apply();
            }
        }
    }

    // Called by the hide setters, setTrialVersion and setFontScale; it sets 1.77 through the
    // setter, which writes only when the value differs or is unstored.
    private void resetMainImageRation() {
        this.setMainImageRation(1.77f);
    }

    // Cached for the life of the instance: only an exact MediationProviderNimbusString value from
    // Remote Config gives MediationProviderNimbus, and anything else, including null, gives
    // MediationProviderAdmob. A value fetched later takes effect only in a new instance.
    public MediationProvider getMediationProvider() {
        synchronized ("mediation_provider") {
            if (this.mediationProvider != null)
                return this.mediationProvider;
            String provider = this.getRemoteConfig().getString("mediation_provider");
            if (provider != null && provider.equals("nimbus")) {
                this.mediationProvider = MediationProvider.MediationProviderNimbus;
            } else {
                this.mediationProvider = MediationProvider.MediationProviderAdmob;
            }
            return this.mediationProvider;
        }
    }

    public Integer getAdRefreshInterval() {
        synchronized ("refresh_interval") {
            if (this.adRefreshInterval == null) {
                // Math.toIntExact throws ArithmeticException if the remote long does not fit in an
                // int.
                this.adRefreshInterval = Math.toIntExact(this.getRemoteConfig().getLong("refresh_interval"));
                // Fall back to 30 when the remote value is out of range
                if (this.adRefreshInterval <= 15 || this.adRefreshInterval >= 120) {
                    // Examples: the default 45 stays 45, 16 stays 16, while 15, 10, 120 and 200
                    // all become 30, since both bounds are exclusive.
                    this.adRefreshInterval = 30;
                }
            }
            return this.adRefreshInterval;
        }
    }
}
