package com.pelromex.babytracker_android.utility;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelromex.babytracker_android.component.BTWidgetHelper4;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.WidgetSettings;
import com.pelromex.babytracker_android.google_play_bill.Base64;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/*
 * Keeps the app's saved settings in shared preferences and caches them in memory:
 * promotion and unlock flags, chart review and period settings, the sync counters and
 * account id, the password, and the widget settings list.
 */
public class Configuration {

	private Boolean isTrialVersion;
	private Date saveChartReviewDayTimestamp;
	private Date savedChartReviewDay;
	private Boolean unlockedExport;
	private Boolean unlockedSync;
	private Boolean promoExport;
	private Boolean promoSync;
	private Boolean promoWithRate;
	private ChartPeriodType savedChartPeriodType;
	private Integer showOtherSubButtonScrollTimes;
	private Boolean restorePurchase;
	private String userName;
	private String password;
	private Integer syncFailedCount;
	private Integer currentSyncAccountID;

	private ArrayList<WidgetSettings> widgetSettingList;

	public boolean isPromoExport() {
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
	private void setsaveChartReviewDayTimestamp(Date saveChartReviewDayTimestamp) {
		synchronized ("BabyTrackerSaveChartReviewDayTimestamp") {
			this.saveChartReviewDayTimestamp = new Date(saveChartReviewDayTimestamp.getTime());
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putLong("BabyTrackerSaveChartReviewDayTimestamp", this.saveChartReviewDayTimestamp.getTime());
			editor.apply();
		}
	}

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
	public void setSavedChartReviewDay(Date savedChartReviewDay) {
		synchronized ("BabyTrackerSavedChartReviewDay") {
			this.savedChartReviewDay = new Date(savedChartReviewDay.getTime());
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putLong("BabyTrackerSavedChartReviewDay", this.savedChartReviewDay.getTime());
			editor.apply();

			setsaveChartReviewDayTimestamp(new Date());
		}
	}

	public ChartPeriodType getSavedChartPeriodType() {
		synchronized ("BabyTrackerSavedChartPeriodType") {
			if (savedChartPeriodType != null)
				return savedChartPeriodType;
			int type = getSharedPreferences().getInt("BabyTrackerSavedChartPeriodType", 0);
			savedChartPeriodType = ChartPeriodType.values()[type];
			return savedChartPeriodType;
		}
	}
	public void setSavedChartPeriodType(ChartPeriodType savedChartPeriodType) {
		synchronized ("BabyTrackerSavedChartPeriodType") {
			this.savedChartPeriodType = ChartPeriodType.values()[savedChartPeriodType.getValue()];
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putInt("BabyTrackerSavedChartPeriodType", this.savedChartPeriodType.getValue());
			editor.apply();
		}
	}

	public boolean isShowOtherSubButtonScroll() {
		synchronized ("BabyTrackerShowOtherSubButtonScrollTimes") {
			if (showOtherSubButtonScrollTimes == null)
				showOtherSubButtonScrollTimes = getSharedPreferences().getInt("BabyTrackerShowOtherSubButtonScrollTimes", 0);
			return showOtherSubButtonScrollTimes < 4;
		}
	}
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

	public boolean isRestorePurchase() {
		synchronized ("BabyTrackerRestorePurchase") {
			if (restorePurchase == null)
				restorePurchase = getSharedPreferences().getBoolean("BabyTrackerRestorePurchase", true);

			return restorePurchase;
		}
	}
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

	public boolean isEndTrialPeriod() {
		if (!isTrialVersion())
			return false;

		return BTDateTime.daysBetween(getInstallDate(), new Date()) > 14;
	}
	public boolean isLastTrialDay() {
		if (!isTrialVersion())
			return false;

		return BTDateTime.daysBetween(getInstallDate(), new Date()) == 14;
	}
	public int getLeftTrialDays() {
		if (!isTrialVersion())
			return 0;
		int r = 14 - BTDateTime.daysBetween(getInstallDate(), new Date());
		return r < 0 ? 0 : r;
	}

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

	public int getSyncFailedCount() {
		synchronized ("BabyTrackerSyncFailedCount") {
			if (syncFailedCount == null)
				syncFailedCount = getSharedPreferences().getInt("BabyTrackerSyncFailedCount", 0);
			return syncFailedCount;
		}
	}

	public int increaseSyncFailedCount() {
		synchronized ("BabyTrackerSyncFailedCount") {
			if (syncFailedCount == null)
				syncFailedCount = getSharedPreferences().getInt("BabyTrackerSyncFailedCount", 0);
			syncFailedCount = syncFailedCount + 1;
			return syncFailedCount;
		}
	}
	public void resetSyncFailedCount() {
		synchronized ("BabyTrackerSyncFailedCount") {
			syncFailedCount = 0;

			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putInt("BabyTrackerSyncFailedCount", syncFailedCount);
			editor.apply();
		}
	}

	public Integer getCurrentSyncAccountID() {
		synchronized ("BabyTrackerCurrentSyncAccountID") {
			if (currentSyncAccountID == null)
				currentSyncAccountID = getSharedPreferences().getInt("BabyTrackerCurrentSyncAccountID", 0);
			return currentSyncAccountID;
		}
	}
	public void setCurrentSyncAccountID(Integer id) {
		synchronized ("BabyTrackerCurrentSyncAccountID") {
			currentSyncAccountID = id;
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putInt("BabyTrackerCurrentSyncAccountID", currentSyncAccountID);
			editor.apply();
		}
	}

	public ArrayList<WidgetSettings> getWidgetSettingList() {
		synchronized ("BabyTrackerWidgetSettingList") {
			if (widgetSettingList == null) {
				String widgetSettingListJson = getSharedPreferences().getString("BabyTrackerWidgetSettingList", "");
				if (widgetSettingListJson.length() > 0) {
					try {
						Gson gson = new Gson();
						widgetSettingList = gson.fromJson(widgetSettingListJson, new TypeToken<ArrayList<WidgetSettings>>() {}.getType());
					} catch (Exception ignored) {
						widgetSettingList = null;
					}
				}
			}
			if (widgetSettingList == null)
				widgetSettingList = new ArrayList<>();
			return widgetSettingList;
		}
	}

	public boolean hasWidget() {
		return (getWidgetSettingList().size() > 0);
	}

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

			if (widgetSettingList.size() <= 0) {
				BTWidgetHelper4.cancelWidgetInfoUpdate(context);
			}
		}
	}

	public WidgetSettings getWidgetSettings(int widgetID) {
		synchronized ("BabyTrackerWidgetSetting") {
			for (WidgetSettings w : getWidgetSettingList()) {
				if (w.widgetID == widgetID)
					return w;
			}
			return null;
		}
	}

	public boolean isWidgetIDValid(int widgetID) {
		synchronized ("BabyTrackerWidgetSetting") {
			for (WidgetSettings w : getWidgetSettingList()) {
				if (w.widgetID == widgetID)
					return true;
			}
			return false;
		}
	}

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

	public void clearAllWidgetSettings(Context context) {
		synchronized ("BabyTrackerWidgetSetting") {
			setWidgetSettingList(context, new ArrayList<WidgetSettings>());
		}
	}
}
