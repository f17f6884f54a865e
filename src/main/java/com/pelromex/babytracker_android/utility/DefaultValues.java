/*
 * Holds app-wide constants as static finals with no instance state: file names for saved sessions
 * and hidden-type lists, default durations, measurement bounds in both unit systems, backup
 * naming, notification and alarm identifiers, store names, chart sizing values, and thumbnail
 * suffixes.
 */
package com.pelromex.babytracker_android.utility;

public class DefaultValues {
    public static final String DefaultSeedPrefix = "EasyLogSeed";
    public static final String DefaultNursingSessionFileName = "NursingSession";
    public static final String DefaultOtherActivitySessionFileName = "OtherActivitySession";
    public static final String DefaultPumpSessionFileName = "PumpSession";
    public static final String DefaultHiddenVaccineTypeFileName = "HiddenVaccineType";
    public static final String DefaultHiddenMilestoneTypeFileName = "HiddenMilestoneType";
    public static final String DefaultHiddenMedicineTypeFileName = "HiddenMedicineType";
    public static final String DefaultHiddenSupplementTypeFileName = "HiddenSupplementType";
    public static final String DefaultHiddenOtherActivityTypeFileName = "HiddenOtherActivityType";
    public static final String DefaultHiddenBabyFileName = "HiddenBaby";

    public static final int DefaultNursingMins = 10;
    public static final int DefaultMaxNursingMins = 60;
    /**
     * 5 * 24 gives 120 hours.
     */
    public static final int DefaultPumpedExipireHours = 5 * 24;
    public static final int DefaultFeedDurationMinutes = 20;

    /**
     * The Min/Max pairs give lower and upper bounds for each measurement in each unit. For
     * example, weight runs 0 to 30 in pounds but 0 to 14 in kilograms, and height runs 15 to 34 in
     * inches but 40 to 88 in centimeters.
     */
    public static final int DefaultWeightLbMin = 0;
    public static final int DefaultWeightLbMax = 30;
    public static final int DefaultWeightKgMin = 0;
    public static final int DefaultWeightKgMax = 14;
    public static final int DefaultHeightInchMin = 15;
    public static final int DefaultHeightInchMax = 34;
    public static final int DefaultHeightCmMin = 40;
    public static final int DefaultHeightCmMax = 88;
    public static final int DefaultHeadInchMin = 10;
    public static final int DefaultHeadInchMax = 20;
    public static final int DefaultHeadCmMin = 25;
    public static final int DefaultHeadCmMax = 50;
    /**
     * 30 * 1000 gives 30000.
     */
    public static final int DefaultRepeatDelay = 30*1000;
    public static final int DefaultAskUpgradeGap = 3;
    public static final int DefaultAskRateDay = 2;

    public static final String BackupLogFolder = "backuplogs";
    public static final String BackupLogFileName = "backuplog";
    /**
     * BackupFolderPath starts with a slash while BackupLogFolder does not, so the two are joined
     * to parent paths differently.
     */
    public static final String BackupFolderPath = "/backups";
    public static final String BackupFileExt = "btbk";
    public static final int BackupFileIDLength = 36;
    public static final int BackupFileTimeLength = 22;

    public static final String DefaultInventoryAdjustmentText = "InventoryAdjustment";
    public static final String SyncNotificationChannelID = "SYNC_NOTIFICATION_CHANNEL_ID";
    public static final String AlarmChannelID = "ALARM_CHANNEL_ID";
    public static final String AlarmAction = "BT_ALARM_ACTION";
    public static final String AlarmExtra = "BT_ALARM_EXTRA";

    public static final String GoogleStoreName = "google_play_store";
    public static final String XiaoMiStoreName = "xiaomi_store";
    public static final String CNStoreName = "all_cn_store";
    public static final int DefaultTrialDays = 14;
    public static final float DefaultBarChartPadding = 2.0f;
    public static final float DefaultChartMinNumberFontSize = 8.0f;
    public static final float DefaultChartNumberFontSize = 14.0f;

    public static final String DropboxAppKey = "YOUR_DROPBOX_APP_KEY";
    public static final String ReportFileName = "report.pdf";
    public static final boolean UsingGooglePlay = true;

    /**
     * ThumbnailPost is ThumbnailPostWithoutExt with ".jpg" added; CopyPhotoTask skips any file
     * whose name ends with it.
     */
    public static final String ThumbnailPostWithoutExt = "__thumbnail";
    public static final String ThumbnailPost = "__thumbnail.jpg";
    public static final String DatabaseResetBroadcast = "DatabaseResetBroadcast";
}
