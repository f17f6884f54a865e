package com.pelromex.babytracker_android.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelromex.babytracker_android.R;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

@SuppressWarnings({"SameReturnValue", "unused"})
public class Configuration {
    static final XLogger log = XLoggerFactory.getXLogger(Configuration.class);

    private Integer adRefreshInterval;
    private String deviceToken;
    private Integer deviceTokenType;
    private String deviceTokenUploaded;
    private Boolean disableBackupWarning;
    private Boolean disableSyncWarning;
    private String dropboxAccess;
    private String dropboxCredential;
    private Boolean flipPattern;
    private Float fontScale;
    private Boolean hideMedicine;
    private Boolean hideVaccine;
    private Float mainImageRatio;
    private MediationProvider mediationProvider;
    private Boolean newRecordNotification;
    private Integer uploadDeviceTokenCount;
    private Context context;

    public enum MediationProvider {
        MediationProviderAdmob(0),
        MediationProviderNimbus(1);

        private final int val;

        MediationProvider(int i) {
            val = i;
        }

        public int getValue() {
            return val;
        }
    }

    public enum EasyLogVersion {
        EasyLogVersionTrial(0),
        EasyLogVersionUnlimited(1),
        EasyLogVersionExport(2),
        EasyLogVersionFull(3);

        private int val;

        EasyLogVersion(int i) {
            val = i;
        }

        public int getValue() {
            return val;
        }
    }

    public enum CloudBackendType {
        CloudBackendTypeNone(0),
        CloudBackendTypeDropbox(1),
        CloudBackendTypeGoogleDrive(2);

        private int val;

        CloudBackendType(int i) {
            val = i;
        }

        public int getValue() {
            return val;
        }
    }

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

        @Override
        public String toString() {
            // The ActualSize case falls through to default, so any unexpected value also reads
            // "Actual Size".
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
         * Returns localized labels. The no-argument toString gives fixed English text.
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

    // The values are not consecutive: 0, 1, 2, 5, 6, 8, 10. Code that maps stored numbers back to
    // constants must match on getValue(), not on ordinal.
    public enum BabyTrackerADRate {
        BabyTrackerADRateNone(0),
        BabyTrackerADRateLow(1),
        BabyTrackerADRateLowUp(2),
        BabyTrackerADRateMid(5),
        BabyTrackerADRateHigh(6),
        BabyTrackerADRateHighUp(8),
        BabyTrackerADRateAlways(10);

        private int val;

        BabyTrackerADRate(int i) {
            val = i;
        }

        public int getValue() {
            return val;
        }
    }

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

    public void setHideMedicine(boolean old) {
        // Locks on an interned string literal, so the lock is shared with every other code in the
        // process that synchronizes on the same literal, not just this instance.
        synchronized ("BabyTrackerHideMedicine") {
            // Writes when nothing is cached, when the value differs, or when the key is missing on
            // disk, so the first call always persists even if the value is unchanged.
            if (this.hideMedicine == null || old != this.hideMedicine || !this.getSharedPreferences().contains("BabyTrackerHideMedicine")) {
                this.hideMedicine = old;
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putBoolean("BabyTrackerHideMedicine", this.hideMedicine);
                sharedPref.apply();

                // Any real change to this flag also puts the main image ratio back to its default
                // of 1.77, because hiding sections changes the main layout.
                this.resetMainImageRation();
            }
        }
    }

    public boolean isHideVaccine() {
        // The first read with no stored key persists false, so the key exists from then on.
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

    public boolean isHideAllOther() {
        // Medicine and vaccine are joined with the non-short-circuit &, so both getters always
        // run. Each one can write its default preference on first use.
        if (this.isHideGrowth() && this.isHideMilestone() && this.isHideOthers() &&
                this.isHideJoy() && this.isHideTemperature() && (this.isHideMedicine() & this.isHideVaccine()))
            return true;

        return false;
    }

    public boolean isFlipPattern() {
        // Defaults to true, unlike most flags here, and that default is written on first read.
        synchronized ("BabyTrackerFlipPattern") {
            if (flipPattern != null)
                return flipPattern;
            if (this.getSharedPreferences().contains("BabyTrackerFlipPattern")) {
                this.flipPattern = this.getSharedPreferences().getBoolean("BabyTrackerFlipPattern", true);
            } else {
                // The default is saved so the stored key exists for later setter comparisons.
                this.flipPattern = true;
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putBoolean("BabyTrackerFlipPattern", this.flipPattern);
                sharedPref.apply();
            }

            return this.flipPattern;
        }
    }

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

    public String getDeviceToken() {
        // An empty string, never null, is returned when nothing is stored.
        synchronized ("BabyTrackerDeviceToken") {
            if (this.deviceToken == null) {
                this.deviceToken = "";
                if (this.getSharedPreferences().contains("BabyTrackerDeviceToken"))
                    this.deviceToken = this.getSharedPreferences().getString("BabyTrackerDeviceToken", "");
            }
            return this.deviceToken;
        }
    }

    public void setDeviceToken(String old) {
        synchronized ("BabyTrackerDeviceToken") {
            // A null argument is stored as an empty string. The write also happens whenever the
            // cached token is empty, even if the new value is the same.
            if (this.deviceToken == null || this.deviceToken.length() == 0 || (old != null && !this.deviceToken.equals(old)) || old == null) {
                this.deviceToken = old != null ? old : "";
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putString("BabyTrackerDeviceToken", this.deviceToken);
                sharedPref.apply();
            }
        }
    }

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

    public void setDeviceTokenUploaded(String old) {
        synchronized ("BabyTrackerDeviceTokenUploaded") {
            // Same rule as the device token: null becomes an empty string, and an empty cached
            // value always triggers a write.
            if (this.deviceTokenUploaded == null || deviceTokenUploaded.length() == 0 || (old != null && !this.deviceTokenUploaded.equals(old)) || old == null) {
                this.deviceTokenUploaded = old != null ? old : "";
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putString("BabyTrackerDeviceTokenUploaded", this.deviceTokenUploaded);
                sharedPref.apply();
            }
        }
    }

    public String getDropboxAccess() {
        synchronized ("BabyTrackerDropboxAccessKey") {
            if (this.dropboxAccess != null)
                return this.dropboxAccess;
            // No default is written here, so this returns null until a value has been set.
            this.dropboxAccess = this.getSharedPreferences().getString("BabyTrackerDropboxAccessKey", null);
            return this.dropboxAccess;
        }
    }

    public void setDropboxAccess(String value) {
        synchronized ("BabyTrackerDropboxAccessKey") {
            this.dropboxAccess = value;
            SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
            sharedPref.putString("BabyTrackerDropboxAccessKey", this.dropboxAccess);
            sharedPref.apply();
        }
    }

    public void setDropboxCredential(String value) {
        synchronized ("BabyTrackerDropboxCredential") {
            this.dropboxCredential = value;
            SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
            sharedPref.putString("BabyTrackerDropboxCredential", this.dropboxCredential);
            sharedPref.apply();
        }
    }

    public String getDropboxCredential() {
        synchronized ("BabyTrackerDropboxCredential") {
            if (this.dropboxCredential != null)
                return this.dropboxCredential;
            // Returns null until a credential has been stored. Nothing is written on a plain read.
            this.dropboxCredential = this.getSharedPreferences().getString("BabyTrackerDropboxCredential", null);
            return this.dropboxCredential;
        }
    }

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
            // Compares Integer references, not values. Boxed values outside the small-integer
            // cache can differ by identity while being equal, which causes a redundant write. A
            // null argument passes the check and then throws when it is unboxed by putInt.
            if (this.uploadDeviceTokenCount != uploadDeviceTokenCount) {
                this.uploadDeviceTokenCount = uploadDeviceTokenCount;
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putInt("BabyTrackerUploadDeviceTokenCount", this.uploadDeviceTokenCount);
                sharedPref.apply();
            }
        }
    }

    public Date getAndroidBackupTime() {
        synchronized ("BabyTrackerAndroidBackupTimeKey") {
            // A missing key gives time 0, the epoch, so a caller cannot tell "never backed up"
            // apart from a stored zero.
            long time = this.getSharedPreferences().getLong("BabyTrackerAndroidBackupTimeKey", 0);
            return new Date(time);
        }
    }

    public void setAndroidBackupTime(Date date) {
        synchronized ("BabyTrackerAndroidBackupTimeKey") {
            SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
            // A null date throws a NullPointerException here, before anything is written.
            sharedPref.putLong("BabyTrackerAndroidBackupTimeKey", date.getTime());
            sharedPref.apply();
        }
    }

    public boolean isNewRecordNotification() {
        synchronized ("BTNewRecordNotificationKey") {
            // Defaults to true and is persisted on first read.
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

    public void setNewRecordNotification(boolean old) {
        synchronized ("BTNewRecordNotificationKey") {
            // Unlike the other setters, this does not check whether the key exists on disk, so an
            // unchanged cached value is never rewritten.
            if (this.newRecordNotification == null || !this.newRecordNotification.booleanValue() == old) {
                this.newRecordNotification = old;
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putBoolean("BTNewRecordNotificationKey", this.newRecordNotification);
                sharedPref.apply();
            }
        }
    }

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

    public void setDisableBackupWarning(boolean old) {
        synchronized ("BTDisableBackupWarningKey") {
            // This writes only when nothing is cached or the value actually changes.
            if (this.disableBackupWarning == null || !this.disableBackupWarning == old) {
                this.disableBackupWarning = old;
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putBoolean("BTDisableBackupWarningKey", this.disableBackupWarning);
                sharedPref.apply();
            }
        }
    }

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
                // Keeps the system scale when it lies within 0.8 to 1.4 and clamps it to the
                // nearer bound otherwise; for example 1.6 is stored as 1.4 and 0.7 as 0.8. The
                // chosen value is written back, so later reads come from the preference and no
                // longer follow the system setting.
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

    public void setFontScale(float old) {
        synchronized ("BTFontScaleKey") {
            // Any real change to the scale resets the main image ratio to 1.77.
            if (this.fontScale == null || old != this.fontScale || !this.getSharedPreferences().contains("BTFontScaleKey")) {
                this.fontScale = old;
                SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                sharedPref.putFloat("BTFontScaleKey", old);
                sharedPref.apply();

                // The ratio is reset after the new scale is stored. Both locks are held at that
                // point, always taken in font-scale then ratio order.
                this.resetMainImageRation();
            }
        }
    }

    public void checkDeviceTokenType() {
        synchronized ("BTDeviceTokenTypeKey") {
            if (this.deviceTokenType == null) {
                // The value is cached after the first call, so this method does its work at most
                // once per instance.
                this.deviceTokenType = this.getSharedPreferences().getInt("BTDeviceTokenTypeKey", 4);
                // A missing key reads as 4, so an install that never stored a type counts as the
                // older type. The migration only runs when an uploaded token exists; with an empty
                // uploaded token nothing is rewritten and the type stays unset on disk, so the
                // check repeats after each restart.
                if (this.deviceTokenType <= 4 && !this.getDeviceTokenUploaded().isEmpty()) {
                    // Older token type: drop the uploaded token and fetch a new FCM token
                    this.setDeviceTokenUploaded("");
                    // The fetch completes asynchronously, so the type is stored as 5 below before
                    // the new token arrives. A failed fetch is therefore not retried by this
                    // method.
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
                                    // Only a non-empty token is saved, so a blank result leaves
                                    // the previous device token in place.
                                    if (token != null && !token.isEmpty()) {
                                        // Runs on the task's callback thread, not inside this
                                        // method's lock. setDeviceToken takes its own lock.
                                        Configuration.this.setDeviceToken(token);
                                    }
                                }
                            });
                    // Once 5 is stored, later runs skip the migration because the value is above
                    // 4.
                    this.deviceTokenType = 5;
                    SharedPreferences.Editor sharedPref = this.getSharedPreferences().edit();
                    sharedPref.putInt("BTDeviceTokenTypeKey", this.deviceTokenType);
                    sharedPref.apply();
                }
            }
        }
    }

    public float getMainImageRatio() {
        synchronized ("BTMainImageRatioKey") {
            if (this.mainImageRatio != null)
                return this.mainImageRatio;
            if (this.getSharedPreferences().contains("BTMainImageRatioKey")) {
                // A missing key and the default both give 1.77, and on first read that default is
                // saved.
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

    private void resetMainImageRation() {
        // Passes through the setter, so nothing is written if the ratio is already 1.77 and
        // stored.
        this.setMainImageRation(1.77f);
    }

    public MediationProvider getMediationProvider() {
        synchronized ("mediation_provider") {
            // Cached after the first read. Any remote value other than exactly "nimbus", including
            // a missing one, selects AdMob.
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
            // Read from remote config once and cached for the life of this object, so later remote
            // changes are not seen until a new instance is made.
            if (this.adRefreshInterval == null) {
                // Math.toIntExact throws ArithmeticException if the remote long does not fit in an
                // int, so a very large remote value ends with an exception instead of the
                // fallback.
                this.adRefreshInterval = Math.toIntExact(this.getRemoteConfig().getLong("refresh_interval"));
                // Fall back to 30 when the remote value is out of range
                if (this.adRefreshInterval <= 15 || this.adRefreshInterval >= 120) {
                    this.adRefreshInterval = 30;
                }
            }
            return this.adRefreshInterval;
        }
    }
}
