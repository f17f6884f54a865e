/*
 * Drives the home screen of a baby tracker: it fills name, age and photo labels, one "last event"
 * and one summary label per activity group, and the alarm-time buttons. Statistics come from
 * BTDatabaseService asynchronously into a MainStats object, and showStatInfo renders them. A
 * main-thread Handler re-runs the refresh every repeat delay. The staleType set tracks which
 * activity groups still need reloading; the two "last update" dates decide when a day change
 * forces a full reload. Every view is fetched through a getter that falls back to the
 * MainViewModuleView, so a missing view is skipped rather than written to.
 */
package com.pelromex.babytracker_android.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Alarm;
import com.pelromex.babytracker_android.data_objects.AlarmType;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.Formula;
import com.pelromex.babytracker_android.data_objects.Growth;
import com.pelromex.babytracker_android.data_objects.MainStats;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.Nursing;
import com.pelromex.babytracker_android.data_objects.NursingSession;
import com.pelromex.babytracker_android.data_objects.OtherActivity;
import com.pelromex.babytracker_android.data_objects.OtherFeed;
import com.pelromex.babytracker_android.data_objects.Pumped;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.Date;
import java.util.EnumSet;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Holds the refresh state for one baby's home screen. Callers start with loadData, then call
 * loadStatRepeat to begin periodic refreshes, and cancelAllRepeatRoutine to stop them.
 */
public class MainViewModule {
	static final XLogger log = XLoggerFactory.getXLogger(MainViewModule.class);
	
	/**
	 * Source of the statistics. If it is null, loadStatOnePass logs an error and returns without
	 * querying.
	 */
	private BTDatabaseService dbService;
	private Baby baby;
	private Context context;
	/**
	 * Last statistics snapshot. It is replaced only when a database query finishes with result
	 * code 0, and showStatInfo reads it on every tick.
	 */
	private MainStats stats;
	/**
	 * Activity types whose statistics must be fetched again on the next tick. It starts as
	 * ActivityTypeAll, and loadStatNoRepeat empties it after each pass.
	 */
	private EnumSet<ActivityType> staleType;
	/**
	 * Time the name and age labels were last written. Used to detect when the baby's age in days
	 * has rolled over.
	 */
	private Date lastTimeUpdateBabyInfo;
	/**
	 * Time of the last full load. A tick on a different calendar day marks every type stale unless
	 * onlyLast is set.
	 */
	private Date lastTimeUpdateStat;
	/**
	 * When true, a new day does not force a full statistics reload.
	 */
	private boolean onlyLast;
	/**
	 * Milliseconds between periodic refreshes. Zero or negative means the default returned by
	 * getRepeatDelay.
	 */
	private int repeatDelay;
	/**
	 * These five flags record whether each "last event" label currently shows a clock time (true)
	 * or a time-since string (false). showStatInfo sets them from the configuration every time it
	 * renders.
	 */
	private boolean showingClockOnFeed;
	private boolean showingClockOnDiaper;
	private boolean showingClockOnSleep;
	private boolean showingClockOnOthers;
	private boolean showingClockOnPump;
	private MainViewModuleView mainView;
	private ImageView babyImage;
	/**
	 * Each view getter below follows the same pattern: it returns the local field if set,
	 * otherwise asks mainView, and yields null when both are absent. Callers therefore null-check
	 * every result before writing.
	 */
	private ImageView getBabyImage() {
		if (babyImage == null && mainView != null) return mainView.getBabyImage();
		return babyImage;
	}
	private TextView labelBabyAge;
	private TextView getLabelBabyAge() {
		if (labelBabyAge == null && mainView != null) return mainView.getLabelBabyAge();
		return labelBabyAge;
	}
	private TextView labelBabyName;
	private TextView getLabelBabyName() {
		if (labelBabyName == null && mainView != null) return mainView.getLabelBabyName();
		return labelBabyName;
	}
	private TextView labelFeedLastTime;
	private TextView getLabelFeedLastTime() {
		if (labelFeedLastTime == null && mainView != null) return mainView.getLabelFeedLastTime();
		return labelFeedLastTime;
	}
	private TextView labelFeedLastDetails;
	private TextView getLabelFeedLastDetails() {
		if (labelFeedLastDetails == null && mainView != null) return mainView.getLabelFeedLastDetails();
		return labelFeedLastDetails;
	}
	private TextView labelFeedStat;
	private TextView getLabelFeedStat() {
		if (labelFeedStat == null && mainView != null) return mainView.getLabelFeedStat();
		return labelFeedStat;
	}
	private TextView labelDiaperLastTime;
	private TextView getLabelDiaperLastTime() {
		if (labelDiaperLastTime == null && mainView != null) return mainView.getLabelDiaperLastTime();
		return labelDiaperLastTime;
	}
	private TextView labelDiaperLastDetails;
	private TextView getLabelDiaperLastDetails() {
		if (labelDiaperLastDetails == null && mainView != null) return mainView.getLabelDiaperLastDetails();
		return labelDiaperLastDetails;
	}
	private TextView labelDiaperStat;
	private TextView getLabelDiaperStat() {
		if (labelDiaperStat == null && mainView != null) return mainView.getLabelDiaperStat();
		return labelDiaperStat;
	}
	private TextView labelSleepLastTime;
	private TextView getLabelSleepLastTime() {
		if (labelSleepLastTime == null && mainView != null) return mainView.getLabelSleepLastTime();
		return labelSleepLastTime;
	}
	private TextView labelSleepLastDetails;
	private TextView getLabelSleepLastDetails() {
		if (labelSleepLastDetails == null && mainView != null) return mainView.getLabelSleepLastDetails();
		return labelSleepLastDetails;
	}
	private TextView labelSleepStat;
	private TextView getLabelSleepStat() {
		if (labelSleepStat == null && mainView != null) return mainView.getLabelSleepStat();
		return labelSleepStat;
	}
	private TextView labelOtherLastTime;
	private TextView getLabelOtherLastTime() {
		if (labelOtherLastTime == null && mainView != null) return mainView.getLabelOtherLastTime();
		return labelOtherLastTime;
	}
	private TextView labelOtherLastDetails;
	private TextView getLabelOtherLastDetails() {
		if (labelOtherLastDetails == null && mainView != null) return mainView.getLabelOtherLastDetails();
		return labelOtherLastDetails;
	}
	private TextView labelPumpLastTime;
	private TextView getLabelPumpLastTime() {
		if (labelPumpLastTime == null && mainView != null) return mainView.getLabelPumpLastTime();
		return labelPumpLastTime;
	}
	private TextView labelPumpLastDetails;
	private TextView getLabelPumpLastDetails() {
		if (labelPumpLastDetails == null && mainView != null) return mainView.getLabelPumpLastDetails();
		return labelPumpLastDetails;
	}
	private TextView labelPumpStat;
	private TextView getLabelPumpStat() {
		if (labelPumpStat == null && mainView != null) return mainView.getLabelPumpStat();
		return labelPumpStat;
	}
	private Button buttonFeedAlarm;
	private Button getButtonFeedAlarm() {
		if (buttonFeedAlarm == null && mainView != null) return mainView.getButtonFeedAlarm();
		return buttonFeedAlarm;
	}
	private Button buttonDiaperAlarm;
	private Button getButtonDiaperAlarm() {
		if (buttonDiaperAlarm == null && mainView != null) return mainView.getButtonDiaperAlarm();
		return buttonDiaperAlarm;
	}
	private Button buttonSleepAlarm;
	private Button getButtonSleepAlarm() {
		if (buttonSleepAlarm == null && mainView != null) return mainView.getButtonSleepAlarm();
		return buttonSleepAlarm;
	}
	private Button buttonTemperatureAlarm;
	private Button getButtonTemperatureAlarm() {
		if (buttonTemperatureAlarm == null && mainView != null) return mainView.getButtonTemperatureAlarm();
		return buttonTemperatureAlarm;
	}
	private Button buttonMedicationAlarm;
	private Button getButtonMedicationAlarm() {
		if (buttonMedicationAlarm == null && mainView != null) return mainView.getButtonMedicationAlarm();
		return buttonMedicationAlarm;
	}
	private Button buttonPumpingAlarm;
	private Button getButtonPumpingAlarm() {
		if (buttonPumpingAlarm == null && mainView != null) return mainView.getButtonPumpingAlarm();
		return buttonPumpingAlarm;
	}
	private Button buttonOthersAlarm;
	private Button getButtonOthersAlarm() {
		if (buttonOthersAlarm == null && mainView != null) return mainView.getButtonOthersAlarm();
		return buttonOthersAlarm;
	}
	/**
	 * Bound to the main looper in the constructor, so the posted runnable and every view update it
	 * makes run on the UI thread.
	 */
	private Handler handler;
	/**
	 * Self-reposting refresh task. Each run does one refresh and then schedules itself again.
	 */
	private Runnable runable;
	
	public MainViewModule (Baby aBaby, Context aContext, MainViewModuleView aMainView, BTDatabaseService aDBService) {
		context = aContext;
		mainView = aMainView;
		dbService = aDBService;
		baby = aBaby;
		stats = new MainStats(context);
		staleType = ActivityType.ActivityTypeAll;
		// The epoch dates make the first day-change comparisons see a different day from today.
		lastTimeUpdateBabyInfo = new Date(0);
		lastTimeUpdateStat = new Date(0);
		// The main looper is used so refreshes can touch views no matter which thread built this
		// object.
		handler = new Handler(Looper.getMainLooper());
		runable = new Runnable() {
			@Override
			public void run() {
				// The refresh runs before the repost, so an exception thrown here would skip
				// rescheduling.
				loadStatNoRepeat();
				// Repeat - this line causes it to be continually run
				handler.postDelayed(runable, getRepeatDelay());
			}
		};
	}
	
	public void setBaby(Baby baby) {
		this.baby = baby;
	}
	
	public void setDbService(BTDatabaseService dbService) {
		this.dbService = dbService;
	}
	
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public MainViewModuleView getMainView() {
		return mainView;
	}
	public void setMainView(MainViewModuleView mainView) {
		this.mainView = mainView;
	}
	public boolean isOnlyLast() {
		return onlyLast;
	}
	public void setOnlyLast(boolean onlyLast) {
		this.onlyLast = onlyLast;
	}
	/**
	 * Lazily fixes a non-positive delay to 30000. For example, an unset field (0) becomes 30000
	 * ms, i.e. a refresh every 30 seconds, and that value is stored back.
	 */
	public int getRepeatDelay() {
		if (repeatDelay <= 0) repeatDelay = 30000;
		return repeatDelay;
	}
	public void setRepeatDelay(int repeatDelay) {
		this.repeatDelay = repeatDelay;
	}
	public MainStats getStats() {
		return stats;
	}
	public void setStats(MainStats stats) {
		this.stats = stats;
	}
	public EnumSet<ActivityType> getStaleType() {
		return staleType;
	}
	public void setStaleType(EnumSet<ActivityType> staleType) {
		this.staleType = staleType;
	}
	public Date getLastTimeUpdateBabyInfo() {
		return lastTimeUpdateBabyInfo;
	}
	public void setLastTimeUpdateBabyInfo(Date lastTimeUpdateBabyInfo) {
		this.lastTimeUpdateBabyInfo = lastTimeUpdateBabyInfo;
	}

	public Date getLastTimeUpdateStat() {
		return lastTimeUpdateStat;
	}
	public void setLastTimeUpdateStat(Date lastTimeUpdateStat) {
		this.lastTimeUpdateStat = lastTimeUpdateStat;
	}

	public boolean isShowingClockOnFeed() {
		return showingClockOnFeed;
	}

	public void setShowingClockOnFeed(boolean showingClockOnFeed) {
		this.showingClockOnFeed = showingClockOnFeed;
	}

	public boolean isShowingClockOnDiaper() {
		return showingClockOnDiaper;
	}

	public void setShowingClockOnDiaper(boolean showingClockOnDiaper) {
		this.showingClockOnDiaper = showingClockOnDiaper;
	}

	public boolean isShowingClockOnSleep() {
		return showingClockOnSleep;
	}

	public void setShowingClockOnSleep(boolean showingClockOnSleep) {
		this.showingClockOnSleep = showingClockOnSleep;
	}

	public boolean isShowingClockOnOthers() {
		return showingClockOnOthers;
	}

	public void setShowingClockOnOthers(boolean showingClockOnOthers) {
		this.showingClockOnOthers = showingClockOnOthers;
	}

	public boolean isShowingClockOnPump() {
		return showingClockOnPump;
	}

	public void setShowingClockOnPump(boolean showingClockOnPump) {
		this.showingClockOnPump = showingClockOnPump;
	}

	/**
	 * Asks the database for statistics of the given types and renders both the summary and
	 * last-event labels when the result arrives. The view is locked before the query and unlocked
	 * in the callback whatever the result code. A non-zero result leaves the old stats object and
	 * the labels untouched.
	 */
	private void loadStatOnePass(EnumSet<ActivityType> aType) {
		if (baby == null || dbService == null) {
			log.error("baby or dbservice is null");
			return;
		}
		// A final copy so the anonymous callback can capture the requested types.
		final EnumSet<ActivityType> type = aType;
		Date date = new Date();
		mainView.onNeedLockView(true);
		dbService.getMainStatInfoAsync(type, baby, date, stats, new DatabaseCallback() {
			@Override
			public void DatabaseDone(DatabaseResult aResult) {
				mainView.onNeedLockView(false);
				
				if (aResult.resultCode == 0) {
					// The callback's value replaces the shared stats object, so later ticks render
					// from this snapshot.
					stats = (MainStats)aResult.resultValue;
					// Summary labels are drawn first (aLast false), then the last-event labels
					// (aLast true).
					showStatInfo(type, false);
					showStatInfo(type, true);
				}
			}
		}, null);
		
	}
	
	/**
	 * Writes one kind of label for each activity group named in aType: the last-event time and
	 * details when aLast is true, otherwise the summary string. A group is drawn only if aType
	 * holds at least one of its types, so an empty set changes nothing. The other-activities group
	 * has no summary label and is skipped when aLast is false. Any exception is logged and the
	 * stale types are reloaded from the database.
	 */
	public void showStatInfo(EnumSet<ActivityType> aType, boolean aLast) {
		// One "now" is captured up front so every time-since string in this pass is measured from
		// the same instant.
		Date date = new Date();
		try {
			if (aType.contains(ActivityType.ActivityTypeDiaper) || 
					aType.contains(ActivityType.ActivityTypeDiaperPee) || 
					aType.contains(ActivityType.ActivityTypeDiaperPoo)|| 
					aType.contains(ActivityType.ActivityTypeDiaperMixed)) {
				if (aLast) {
					if (stats.getLastDiaper() != null) {
						// The configuration, not the local flag, picks the mode. The flag is then
						// updated to match what was drawn.
						if (BabyTrackerApplication.getInstance().getConfiguration().isShowingClockOnDiaper()) {
							String str = BTDateTime.shortStringForDateTime(context, stats.getLastDiaper().getTime(), true);
							// The extra tip text is appended only when the setting equals exactly
							// 1.
							if (BabyTrackerApplication.getInstance().getConfiguration().getShowTimeFormatSwitchTip() == 1) {
								str += context.getString(R.string.tap_4f9f859efda8f99c19f535cad23479f5);
							}
							if (getLabelDiaperLastTime() != null) getLabelDiaperLastTime().setText(str);
							showingClockOnDiaper = true;
						} else {
							showingClockOnDiaper = false;
							if (getLabelDiaperLastTime() != null) getLabelDiaperLastTime().setText(BTDateTime.timeDeltaString(context, stats.getLastDiaper().getTime(), date));
						}
						if (getLabelDiaperLastDetails() != null) getLabelDiaperLastDetails().setText(stats.getLastDiaper().getStatus().toString());
					} else {
						if (getLabelDiaperLastTime() != null) getLabelDiaperLastTime().setText("");
						if (getLabelDiaperLastDetails() != null) getLabelDiaperLastDetails().setText(context.getString(R.string.add_diaper_change_record_ce73274ee0f1b4120c36f0172f9f4213));
					}
					
				} else {
					if (getLabelDiaperStat() != null) getLabelDiaperStat().setText(stats.getDiaperStatString());
				}
			}
			
			if (aType.contains(ActivityType.ActivityTypeFormula) || 
					aType.contains(ActivityType.ActivityTypeNursing) || 
					aType.contains(ActivityType.ActivityTypePumped) || 
					aType.contains(ActivityType.ActivityTypeOtherFeed)) {
				if (aLast) {
					if (stats.getLastFeed() != null) {
						if (BabyTrackerApplication.getInstance().getConfiguration().isShowingClockOnFeed()) {
							String str = BTDateTime.shortStringForDateTime(context, stats.getLastFeed().getTime(), true);
							if (BabyTrackerApplication.getInstance().getConfiguration().getShowTimeFormatSwitchTip() == 1) {
								str += context.getString(R.string.tap_4f9f859efda8f99c19f535cad23479f5);
							}
							if (getLabelFeedLastTime() != null) getLabelFeedLastTime().setText(str);
							showingClockOnFeed = true;
						} else {
							if (getLabelFeedLastTime() != null) getLabelFeedLastTime().setText(BTDateTime.timeDeltaString(context, stats.getLastFeed().getTime(), date));
							showingClockOnFeed = false;
						}
						// The detail text depends on the concrete record class. The checks run in
						// order, and Nursing is tested last.
						if (stats.getLastFeed() instanceof Formula) {
							Formula formula = (Formula)stats.getLastFeed();
							if (getLabelFeedLastDetails() != null) getLabelFeedLastDetails().setText(String.format(context.getString(R.string.formula_6a0d3c745b680fe8ae9df3153023e75a), formula.getAmount().getValueStringOnSetting(context)));
						} else if (stats.getLastFeed() instanceof Pumped) {
							Pumped pumped = (Pumped)stats.getLastFeed();
							if (getLabelFeedLastDetails() != null) getLabelFeedLastDetails().setText(String.format(context.getString(R.string.pumped_edf6288fe4181d8aa8b9af11fa482fcb), pumped.getAmount().getValueStringOnSetting(context)));
						} else if (stats.getLastFeed() instanceof OtherFeed) {
							OtherFeed feed = (OtherFeed)stats.getLastFeed();
							// Builds "<type name or Supplement> <amount> <unit>". The amount is
							// added only when it is positive, and the unit only when it is
							// non-empty. With two fraction digits at most, an amount of 1.234
							// prints as 1.23 and 2.5 prints as 2.5.
							String descString = "";
							if (feed.getFeedType() != null) {
								descString = feed.getFeedType().getName(context);
								if (feed.getAmount() != null && feed.getAmount().getValue() > 0) {
									NumberFormat format = NumberFormat.getInstance();
									format.setMaximumFractionDigits(2);

									descString = descString + " " + format.format(feed.getAmount().getValue());
									if (feed.getUnit() != null && feed.getUnit().length() > 0) {
										descString = descString + " " + feed.getUnit();
									}
								}
							} else {
								descString = context.getString(R.string.Supplement);
								if (feed.getAmount() != null && feed.getAmount().getValue() > 0) {
									NumberFormat format = NumberFormat.getInstance();
									format.setMaximumFractionDigits(2);

									descString = descString + " " + format.format(feed.getAmount().getValue());
									if (feed.getUnit() != null && feed.getUnit().length() > 0) {
										descString = descString + " " + feed.getUnit();
									}
								}
							}
							if (getLabelFeedLastDetails() != null) getLabelFeedLastDetails().setText(descString);
						} else if (stats.getLastFeed() instanceof Nursing) {
							// A running or paused nursing session gets its own status text and
							// marker. Here the time label is written after the details, and the
							// marker is appended after the time.
							if (stats.getLastFeed() instanceof NursingSession) {
								NursingSession session = (NursingSession)stats.getLastFeed();
								String desc = "";
								String timeDelta = "";
								// The left or right running states add the ▶ marker. Either paused
								// state adds ❙❙. Any other state shows the plain nursing text with
								// no marker.
								switch (session.getState()) {
								case NursingSessionStateLeftRunning:
									desc = context.getString(R.string.nursing_on_left);
									timeDelta = " \u25B6";//▶
									break;
								case NursingSessionStateRightRunning:
									desc = context.getString(R.string.nursing_on_right);
									timeDelta = " \u25B6";//▶
									break;
								case NursingSessionStateLeftPaused:
								case NursingSessionStateRightPaused:
									desc = context.getString(R.string.nursing_paused);
									timeDelta = " \u2759\u2759";//❙❙
									break;
								default:
									desc = context.getString(R.string.Nursing);
									timeDelta = "";
									break;
								}
								if (getLabelFeedLastDetails() != null) getLabelFeedLastDetails().setText(desc);
								String str = "";
								if (BabyTrackerApplication.getInstance().getConfiguration().isShowingClockOnFeed()) {
									str = BTDateTime.shortStringForDateTime(context, stats.getLastFeed().getTime(), true) + timeDelta;
									if (BabyTrackerApplication.getInstance().getConfiguration().getShowTimeFormatSwitchTip() == 1) {
										str += context.getString(R.string.tap_4f9f859efda8f99c19f535cad23479f5);
									}
									showingClockOnFeed = true;
								} else {
									str = BTDateTime.timeDeltaString(context, stats.getLastFeed().getTime(), date) + timeDelta;
									showingClockOnFeed = false;
								}
								if (getLabelFeedLastTime() != null) getLabelFeedLastTime().setText(str);
							} else {
								Nursing m = (Nursing)stats.getLastFeed();
								// A finished nursing record shows its total duration, left plus
								// right, followed by the finishing side's letter when that side is
								// left or right.
								String str = String.format(context.getString(R.string.nursing_6815a490b7f95946ed8884e9be86ed4f), BTDateTime.durationString(context, m.getLeftDuration() + m.getRightDuration()));
								switch (m.getFinishSide()) {
								case NursingFinishSideLeft:
									str += " " + context.getString(R.string.L);
									break;
								case NursingFinishSideRight:
									str += " " + context.getString(R.string.R);
									break;
								default:
									break;
								}
								if (getLabelFeedLastDetails() != null) getLabelFeedLastDetails().setText(str);
								// When nursing statistics are not counted from the start, the time
								// label is measured from the end of the feed. For example, a start
								// at 10:00 with 12 left and 8 right minutes gives 20 minutes, so
								// the end is 10:20. When the setting is on, this branch leaves the
								// time label as it was.
								if (!BabyTrackerApplication.getInstance().getConfiguration().isNursingStatFromBegin()) {
									Date dt = new Date(m.getTime().getTime() + (m.getLeftDuration() + m.getRightDuration()) * 60 * 1000);
									if (BabyTrackerApplication.getInstance().getConfiguration().isShowingClockOnFeed()) {
										String str1 = BTDateTime.shortStringForDateTime(context, dt, true);
										if (BabyTrackerApplication.getInstance().getConfiguration().getShowTimeFormatSwitchTip() == 1) {
											str1 += context.getString(R.string.tap_4f9f859efda8f99c19f535cad23479f5);
										}
										if (getLabelFeedLastTime() != null) getLabelFeedLastTime().setText(str1);
										showingClockOnFeed = true;
									} else {
										if (getLabelFeedLastTime() != null) getLabelFeedLastTime().setText(BTDateTime.timeDeltaString(context, dt, date));
										showingClockOnFeed = false;
									}
								}
							}
						}
					} else {
						if (getLabelFeedLastTime() != null) getLabelFeedLastTime().setText("");
						if (getLabelFeedLastDetails() != null) getLabelFeedLastDetails().setText(context.getString(R.string.add_feeding_record));
					}
					
				} else {
					if (getLabelFeedStat() != null) getLabelFeedStat().setText(stats.getFeedStatString());
				}
			}
			
			if (aType.contains(ActivityType.ActivityTypeSleep)) {
				if (aLast) {
					if (stats.getLastSleep() != null)
					{
						// A duration of zero or less means the sleep is still ongoing. In that
						// case minutes become the time elapsed since it began, clamped at 0, and
						// asleep is set. For example, a start 40 minutes ago gives 40 and "slept
						// 40 …", and a start in the future gives 0 and the "fell asleep" text.
						int minutes = stats.getLastSleep().getDuration();
						boolean asleep = false;
						if (minutes <= 0) {
							minutes = BTDateTime.minutesFrom(stats.getLastSleep().getTime(), date);
							if (minutes < 0) minutes = 0;
							asleep = true;
						}
						if (getLabelSleepLastDetails() != null) {
							if (minutes <= 0) getLabelSleepLastDetails().setText(context.getString(R.string.fell_asleep));
							else getLabelSleepLastDetails().setText(String.format(context.getString(R.string.slept), BTDateTime.durationString(context, minutes)));
						}
						// In clock mode, an ongoing sleep shows only its start time. A finished
						// sleep shows "start - end", where the end is the start plus the duration
						// in minutes.
						if (BabyTrackerApplication.getInstance().getConfiguration().isShowingClockOnSleep()) {
							if (asleep) {
								String str = BTDateTime.shortStringForDateTime(context, stats.getLastSleep().getTime(), true);
								if (BabyTrackerApplication.getInstance().getConfiguration().getShowTimeFormatSwitchTip() == 1) {
									str += context.getString(R.string.tap_4f9f859efda8f99c19f535cad23479f5);
								}
								if (getLabelSleepLastTime() != null) getLabelSleepLastTime().setText(str);
								showingClockOnSleep = true;
							} else {
								Date dt = new Date(stats.getLastSleep().getTime().getTime() + minutes * 60 * 1000);
								if (getLabelSleepLastTime() != null) getLabelSleepLastTime().setText(String.format("%s - %s", 
										BTDateTime.shortStringForDateTime(context, stats.getLastSleep().getTime(), true),
										BTDateTime.shortStringForDateTime(context, dt, true)
										));
								showingClockOnSleep = true;
							}
						} else {
							// In time-since mode, an ongoing sleep is measured from its start and
							// a finished one from its end.
							Date dt = stats.getLastSleep().getTime();
							if (!asleep) dt = new Date(dt.getTime() + minutes * 60 * 1000);
							if (getLabelSleepLastTime() != null) getLabelSleepLastTime().setText(BTDateTime.timeDeltaString(context, dt, date));
							showingClockOnSleep = false;
						}
						// This must run after the time label is set, because it reads the label's
						// current text back and appends 💤.
						if (asleep && getLabelSleepLastTime() != null) {
							String str = getLabelSleepLastTime().getText().toString() + " \uD83D\uDCA4";//💤
							getLabelSleepLastTime().setText(str);
						}
					}else {
						if (getLabelSleepLastTime() != null) getLabelSleepLastTime().setText("");
						if (getLabelSleepLastDetails() != null) getLabelSleepLastDetails().setText(context.getString(R.string.add_sleep_record));
					}
				} else {
					if (getLabelSleepStat() != null) getLabelSleepStat().setText(stats.getSleepStatString());
				}
			}
			
			if (aType.contains(ActivityType.ActivityTypeOtherActivity) || 
					aType.contains(ActivityType.ActivityTypeMilestone) || 
					aType.contains(ActivityType.ActivityTypeGrowth) ||
					aType.contains(ActivityType.ActivityTypeTemperature) ||
					aType.contains(ActivityType.ActivityTypeMedicine) ||
					aType.contains(ActivityType.ActivityTypeVaccine)) {
				if (aLast) {
					// The other-activities group shows only a last-event entry. Growth lists each
					// positive measurement in order (length, weight, head). A milestone falls back
					// to a generic label when it has no type. Any other class uses its review
					// string.
					Activity activity = stats.getLastOther();
					if (activity != null) {
						if (BabyTrackerApplication.getInstance().getConfiguration().isShowingClockOnOthers()) {
							String str = BTDateTime.shortStringForDateTime(context, activity.getTime(), true);
							if (BabyTrackerApplication.getInstance().getConfiguration().getShowTimeFormatSwitchTip() == 1) {
								str += context.getString(R.string.tap_4f9f859efda8f99c19f535cad23479f5);
							}
							if (getLabelOtherLastTime() != null) getLabelOtherLastTime().setText(str);
							showingClockOnOthers = true;
						} else {
							if (getLabelOtherLastTime() != null) getLabelOtherLastTime().setText(BTDateTime.timeDeltaString(context, activity.getTime(), date));
							showingClockOnOthers = false;
						}
						if (activity instanceof Growth) {
							Growth growth = (Growth)activity;
							String str = context.getString(R.string.Growth);
							if (growth.getLength() != null && growth.getLength().getValue() > 0) str += " " + growth.getLength().getValueStringOnSetting(context);
							if (growth.getWeight() != null && growth.getWeight().getValue() > 0) str += " " + growth.getWeight().getValueStringOnSetting(context);
							if (growth.getHead() != null && growth.getHead().getValue() > 0) str += " " + growth.getHead().getValueStringOnSetting(context);
							if (getLabelOtherLastDetails() != null) getLabelOtherLastDetails().setText(str);
						} else if (activity instanceof Milestone) {
							Milestone milestone = (Milestone)activity;
							if (getLabelOtherLastDetails() != null) {
								if (milestone.getMilestoneType() != null) {
									getLabelOtherLastDetails().setText(milestone.getMilestoneType().getName(context));
								} else {
									getLabelOtherLastDetails().setText(context.getString(R.string.Milestone));
								}
							}
						} else if (activity instanceof OtherActivity) {
							OtherActivity other = (OtherActivity)activity;
							if (getLabelOtherLastDetails() != null) getLabelOtherLastDetails().setText(other.getDesc().getName(context));
						} else {
							if (getLabelOtherLastDetails() != null) getLabelOtherLastDetails().setText(activity.toReviewString(context));
						}
					} else {
						if (getLabelOtherLastTime() != null) getLabelOtherLastTime().setText("");
						if (getLabelOtherLastDetails() != null) getLabelOtherLastDetails().setText(context.getString(R.string.add_other_activity_record));
					}
				}
			}
			
			if (aType.contains(ActivityType.ActivityTypePump)) {
				if (aLast) {
					if (stats.getLastPump() != null) {
						if (BabyTrackerApplication.getInstance().getConfiguration().isShowingClockOnPump()) {
							String str = BTDateTime.shortStringForDateTime(context, stats.getLastPump().getTime(), true);
							if (BabyTrackerApplication.getInstance().getConfiguration().getShowTimeFormatSwitchTip() == 1) {
								str += context.getString(R.string.tap_4f9f859efda8f99c19f535cad23479f5);
							}
							if (getLabelPumpLastTime() != null) getLabelPumpLastTime().setText(str);
							showingClockOnPump = true;
						} else {
							if (getLabelPumpLastTime() != null) getLabelPumpLastTime().setText(BTDateTime.timeDeltaString(context, stats.getLastPump().getTime(), date));
							showingClockOnPump = false;
						}
						if (getLabelPumpLastDetails() != null) getLabelPumpLastDetails().setText(stats.getLastPump().toReviewString(context));
					} else {
						if (getLabelPumpLastTime() != null) getLabelPumpLastTime().setText("");
						if (getLabelPumpLastDetails() != null) getLabelPumpLastDetails().setText(context.getString(R.string.add_pumping_record));
					}
				} else {
					// The pump summary is blanked when there is no pump record at all.
					if (getLabelPumpStat() != null) {
						if (stats.getLastPump() != null) {
							getLabelPumpStat().setText(stats.getPumpStatString());
						} else {
							getLabelPumpStat().setText("");
						}
					}
				}
			}
		} catch (Exception ex) {
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			String dataMessage = errors.toString();
			dataMessage = ex.getMessage() + "\r\n" + dataMessage;
			log.error(dataMessage);
			// something went wrong, reload the stale stats
			EnumSet<ActivityType> reloadType = staleType;
			staleType = EnumSet.noneOf(ActivityType.class);
			loadStatOnePass(reloadType);
		}
	}
	
	/**
	 * Blanks every label, shows the default photo, and marks all types stale so the next tick also
	 * refreshes baby info and alarms. Any exception from the views is logged and swallowed.
	 */
	public void resetAllInfo() {
		staleType = ActivityType.ActivityTypeAll;
		
		try {
			if (getBabyImage() != null) {
				ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) getBabyImage().getLayoutParams();
				if (marginParams != null) {
					// The default photo gets a bottom margin equal to the home_title_height
					// dimension in pixels, truncated to int. This layout is repeated in
					// showBabyInfo.
					marginParams.bottomMargin = (int)context.getResources().getDimension(R.dimen.home_title_height);
				}
				getBabyImage().setScaleType(ImageView.ScaleType.CENTER);
				getBabyImage().setImageResource(R.drawable.default_baby_photo50x60);
			}
			
			if (getLabelBabyAge() != null) getLabelBabyAge().setText("");
			if (getLabelBabyName() != null) getLabelBabyName().setText("");
			if (getLabelFeedLastTime() != null) getLabelFeedLastTime().setText("");
			if (getLabelFeedLastDetails() != null) getLabelFeedLastDetails().setText("");
			if (getLabelFeedStat() != null) getLabelFeedStat().setText("");
			if (getLabelDiaperLastTime() != null) getLabelDiaperLastTime().setText("");
			if (getLabelDiaperLastDetails() != null) getLabelDiaperLastDetails().setText("");
			if (getLabelDiaperStat() != null) getLabelDiaperStat().setText("");
			if (getLabelSleepLastTime() != null) getLabelSleepLastTime().setText("");
			if (getLabelSleepLastDetails() != null) getLabelSleepLastDetails().setText("");
			if (getLabelSleepStat() != null) getLabelSleepStat().setText("");
			if (getLabelOtherLastTime() != null) getLabelOtherLastTime().setText("");
			if (getLabelOtherLastDetails() != null) getLabelOtherLastDetails().setText("");
			if (getLabelPumpLastTime() != null) getLabelPumpLastTime().setText("");
			if (getLabelPumpLastDetails() != null) getLabelPumpLastDetails().setText("");
			if (getLabelPumpStat() != null) getLabelPumpStat().setText("");
		} catch (Exception ex) {
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			String dataMessage = errors.toString();
			dataMessage = ex.getMessage() + "\r\n" + dataMessage;
			log.error(dataMessage);
		}
	}
	
	
	/**
	 * Refreshes only the name and age labels, and blanks them when there is no baby. The periodic
	 * tick uses this so it never reloads the photo file.
	 */
	public void showBabyInfoNoPhoto() {
		if (baby != null) {
			if (getLabelBabyAge() != null) getLabelBabyAge().setText(BTDateTime.ageString(context, baby.getBirthDay()));
			if (getLabelBabyName() != null) getLabelBabyName().setText(baby.getName());
		} else {
			if (getLabelBabyAge() != null) getLabelBabyAge().setText("");
			if (getLabelBabyName() != null) getLabelBabyName().setText("");
		}
		// Stamped even when no baby is set, so the next day-change check compares against now.
		lastTimeUpdateBabyInfo = new Date();
	}
	
	/**
	 * Same as showBabyInfoNoPhoto, plus the photo. A picture file is handed to
	 * LoadMainBabyPhotoTask, and without one the default image and margin are applied directly.
	 */
	public void showBabyInfo() {
		if (baby != null) {
			if (getLabelBabyAge() != null) getLabelBabyAge().setText(BTDateTime.ageString(context, baby.getBirthDay()));
			if (getLabelBabyName() != null) getLabelBabyName().setText(baby.getName());
			
			ImageView babyImage = getBabyImage();
			if (babyImage != null) {
				File imgFile = baby.getPictureFile(context); 
				if (imgFile != null) {
					new LoadMainBabyPhotoTask(context, babyImage).execute(imgFile);
				} else {
					ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) babyImage.getLayoutParams();
					if (marginParams != null) {
						marginParams.bottomMargin = (int)context.getResources().getDimension(R.dimen.home_title_height);
					}
					babyImage.setScaleType(ImageView.ScaleType.CENTER);
					babyImage.setImageResource(R.drawable.default_baby_photo50x60);
				}
			}
		} else {
			if (getBabyImage() != null) {
				ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) getBabyImage().getLayoutParams();
				if (marginParams != null) {
					marginParams.bottomMargin = (int)context.getResources().getDimension(R.dimen.home_title_height);
				}
				getBabyImage().setScaleType(ImageView.ScaleType.CENTER);
				getBabyImage().setImageResource(R.drawable.default_baby_photo50x60);
			}
			if (getLabelBabyAge() != null) getLabelBabyAge().setText("");
			if (getLabelBabyName() != null) getLabelBabyName().setText("");
		}
		lastTimeUpdateBabyInfo = new Date();
	}

	/**
	 * Writes each alarm button's text: the alarm's time of day, or "- -" when getAlarm returns
	 * null for that baby and type. Temperature and medication alarms go to the shared "others"
	 * button instead of their own button when that type is the only visible one among the others
	 * group.
	 */
	public void showAlarmInfo() {
		AlarmHandler handler = BabyTrackerApplication.getInstance().getAlarmHandler();
		Alarm alarm;
		
		alarm = handler.getAlarm(baby, AlarmType.AlarmTypeFeed);
		if (getButtonFeedAlarm() != null) {
			if (alarm != null) getButtonFeedAlarm().setText(BTDateTime.shortStringForTimeOnly(context, alarm.alarmTime));
			else getButtonFeedAlarm().setText("- -");
		}
		
		alarm = handler.getAlarm(baby, AlarmType.AlarmTypeDiaper);
		if (getButtonDiaperAlarm() != null) {
			if (alarm != null) getButtonDiaperAlarm().setText(BTDateTime.shortStringForTimeOnly(context, alarm.alarmTime));
			else getButtonDiaperAlarm().setText("- -");
		}
		
		alarm = handler.getAlarm(baby, AlarmType.AlarmTypeSleep);
		if (getButtonSleepAlarm() != null) {
			if (alarm != null) getButtonSleepAlarm().setText(BTDateTime.shortStringForTimeOnly(context, alarm.alarmTime));
			else getButtonSleepAlarm().setText("- -");
		}
		
		// Computed once here and compared separately for the temperature and medication alarms
		// below.
		ActivityType othersType = getOthersButtonType();
		Button btn = getButtonOthersAlarm();
		
		alarm = handler.getAlarm(baby, AlarmType.AlarmTypeTemperature);
		if (othersType == ActivityType.ActivityTypeTemperature) {
			if (btn != null) {
				if (alarm != null) btn.setText(BTDateTime.shortStringForTimeOnly(context, alarm.alarmTime));
				else btn.setText("- -");
			}
		} else {
			if (getButtonTemperatureAlarm() != null) {
				if (alarm != null) getButtonTemperatureAlarm().setText(BTDateTime.shortStringForTimeOnly(context, alarm.alarmTime));
				else getButtonTemperatureAlarm().setText("- -");
			}
		}
		alarm = handler.getAlarm(baby, AlarmType.AlarmTypeMedication);
		if (othersType == ActivityType.ActivityTypeMedicine) {
			if (btn != null) {
				if (alarm != null) btn.setText(BTDateTime.shortStringForTimeOnly(context, alarm.alarmTime));
				else btn.setText("- -");
			}
		} else {
			if (getButtonMedicationAlarm() != null) {
				if (alarm != null) getButtonMedicationAlarm().setText(BTDateTime.shortStringForTimeOnly(context, alarm.alarmTime));
				else getButtonMedicationAlarm().setText("- -");
			}
		}
		
		alarm = handler.getAlarm(baby, AlarmType.AlarmTypePumping);
		if (getButtonPumpingAlarm() != null) {
			if (alarm != null) getButtonPumpingAlarm().setText(BTDateTime.shortStringForTimeOnly(context, alarm.alarmTime));
			else getButtonPumpingAlarm().setText("- -");
		}
	}

	// The "others" alarm button stands for a single type only when exactly one of those types is visible
	private ActivityType getOthersButtonType() {
		// Counts the visible types in the others group, keeping the last one seen. Exactly one
		// visible type is returned as is. For example, with only temperature shown, count is 1 and
		// the result is ActivityTypeTemperature; with two or more shown, or none, the result is
		// ActivityTypeNone. A null configuration also yields ActivityTypeNone.
		ActivityType type = ActivityType.ActivityTypeNone;
		Configuration config = BabyTrackerApplication.getInstance().getConfiguration();
		if (config == null) return type;
		int count = 0;
		if (!config.isHideGrowth()) {type = ActivityType.ActivityTypeGrowth; count++;}
		if (!config.isHideMilestone()) {count++; type = ActivityType.ActivityTypeMilestone;}
		if (!config.isHideOthers()) {count++; type = ActivityType.ActivityTypeOtherActivity;}
		if (!config.isHideJoy()) {count++; type = ActivityType.ActivityTypeJoy;}
		if (!config.isHideTemperature()) {count++; type = ActivityType.ActivityTypeTemperature;}
		if (!config.isHideMedicine()) {count++; type = ActivityType.ActivityTypeMedicine;}
		if (!config.isHideVaccine()) {count++; type = ActivityType.ActivityTypeVaccine;}
		if (count != 1) type = ActivityType.ActivityTypeNone;
		return type;
	}
	
	/**
	 * Full synchronous redraw followed by an asynchronous statistics fetch for every type. The
	 * alarms are shown before the fetch completes. The stamp marks today as fully loaded for the
	 * day-change check in loadStatNoRepeat.
	 */
	public void loadData() {
		resetAllInfo();
		showBabyInfo();
		loadStatOnePass(ActivityType.ActivityTypeAll);
		showAlarmInfo();
		lastTimeUpdateStat = new Date();
	}
	
	/**
	 * Schedules the repeating refresh after a delay given in seconds. For example, 5 becomes 5000
	 * ms. It does not remove earlier postings first.
	 */
	public void loadStatRepeatDelay(int aDelaySec) {
		handler.postDelayed(runable, aDelaySec * 1000);
	}
	
	/**
	 * Removes any pending posting first so only one chain of refreshes is queued, then runs a
	 * refresh at once. That run schedules the next one.
	 */
	public void loadStatRepeat() {
		cancelAllRepeatRoutine();
		runable.run();
	}
	
	/**
	 * One tick of the periodic refresh. If everything is stale, it redraws baby info and alarms.
	 * Otherwise it redraws baby info only when the age in days changed, and marks all types stale
	 * on a new calendar day unless onlyLast is set. It then fetches the stale types and clears the
	 * set.
	 */
	private void loadStatNoRepeat() {
		Date date = new Date();
		if (baby != null) {

			if (staleType.containsAll(ActivityType.ActivityTypeAll)) {
				showBabyInfoNoPhoto();
				showAlarmInfo();
			} else {
				// Compares the baby's age in days at the last info update with its age now, so age
				// text changes around midnight without reloading the photo.
				if (BTDateTime.ageDays(baby.getBirthDay(), lastTimeUpdateBabyInfo) != BTDateTime.ageDays(baby.getBirthDay(), date)) {
					showBabyInfoNoPhoto();
				}
				if (!onlyLast && !BTDateTime.isSameDay(date, lastTimeUpdateStat)) {
					staleType = ActivityType.ActivityTypeAll;
				}
			}
		}
		// The fetch is asynchronous, and its callback redraws the fetched types later. The call
		// just below immediately redraws every last-event label from the current snapshot, so
		// time-since strings advance on every tick even when nothing was stale.
		loadStatOnePass(staleType);
		showStatInfo(ActivityType.ActivityTypeAll, true);
		
		// Cleared after the fetch is issued, so types marked stale while a tick runs are also
		// dropped.
		staleType = EnumSet.noneOf(ActivityType.class);
		
	}
	
	public void cancelAllRepeatRoutine() {
		handler.removeCallbacks(runable);
	}

	/**
	 * Supplies the views for each getter's fallback, one per label or button. Any of them may
	 * return null, and that view is then skipped. onNeedLockView(true) is called before each
	 * statistics query and onNeedLockView(false) when its callback runs.
	 */
	public interface MainViewModuleView {
		ImageView getBabyImage();
		TextView getLabelBabyAge();
		TextView getLabelBabyName();
		
		TextView getLabelFeedLastTime();
		TextView getLabelFeedLastDetails();
		TextView getLabelFeedStat();
		
		TextView getLabelDiaperLastTime();
		TextView getLabelDiaperLastDetails();
		TextView getLabelDiaperStat();
		
		TextView getLabelSleepLastTime();
		TextView getLabelSleepLastDetails();
		TextView getLabelSleepStat();
		
		TextView getLabelOtherLastTime();
		TextView getLabelOtherLastDetails();
		
		TextView getLabelPumpLastTime();
		TextView getLabelPumpLastDetails();
		TextView getLabelPumpStat();

		Button getButtonFeedAlarm();
		Button getButtonDiaperAlarm();
		Button getButtonSleepAlarm();
		Button getButtonTemperatureAlarm();
		Button getButtonMedicationAlarm();
		Button getButtonPumpingAlarm();
		Button getButtonOthersAlarm();
		
		void onNeedLockView(boolean aLock);
	}

}
