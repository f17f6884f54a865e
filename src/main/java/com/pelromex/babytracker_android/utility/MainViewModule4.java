/*
 * Fills a baby tracker's main screen with the current baby's name, age and photo, the next alarm
 * times, and one block per activity section (diaper, feed, sleep, pump, other) showing the latest
 * entry and the day's totals. Totals come from an asynchronous database request; its callback
 * replaces the cached MainStats and redraws only the types that were requested. A runnable on a
 * main-thread Handler calls loadStatNoRepeat and then reposts itself after getRepeatDelay, so
 * relative times keep moving and stale types get reloaded. Widgets are looked up through the
 * MainViewModuleView4 on each access. showStatInfo draws each section either as its last-entry
 * labels or as its summary line, depending on its onlyLast argument.
 */
package com.pelromex.babytracker_android.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.TextViewCompat;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.component.CenterVAbsoluteSizeSpan;
import com.pelromex.babytracker_android.component.CustomTypefaceSpan;
import com.pelromex.babytracker_android.component.IconFontHelper;
import com.pelromex.babytracker_android.component.ResetBaseLineAbsoluteSizeSpan;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Alarm4;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.Formula;
import com.pelromex.babytracker_android.data_objects.Growth;
import com.pelromex.babytracker_android.data_objects.MainStats;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.Nursing;
import com.pelromex.babytracker_android.data_objects.NursingSession;
import com.pelromex.babytracker_android.data_objects.OtherActivity;
import com.pelromex.babytracker_android.data_objects.OtherActivitySession;
import com.pelromex.babytracker_android.data_objects.OtherFeed;
import com.pelromex.babytracker_android.data_objects.PumpSession;
import com.pelromex.babytracker_android.data_objects.Pumped;
import com.pelromex.babytracker_android.data_objects.Supplements4;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.Date;
import java.util.EnumSet;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The refresh loop stops only through cancelAllRepeatRoutine, because the runnable posts itself
 * again after every run.
 */
public class MainViewModule4 {
	static final XLogger log = XLoggerFactory.getXLogger(MainViewModule4.class);
	//------------------------------------------------------------------------------------------
	//Interface
	//------------------------------------------------------------------------------------------
	public interface MainViewModuleView4 {
		/**
		 * Called with true just before each stats request and with false in that request's
		 * callback, whatever the result code, so the view sees a bracket around every load in
		 * flight.
		 */
		void onNeedLockView(boolean needLock);
		/**
		 * Receives the loaded bitmap when a picture file exists. It receives null after the
		 * default image is applied, and also when no baby is set.
		 */
		void onBabyPhotoLoaded(Bitmap bitmap);
		/**
		 * These getters are the only source of widgets. The private getter of the same name below
		 * returns its own field when that field is non-null and otherwise asks this interface
		 * again on each call.
		 */
		ImageView getBabyImage();
		TextView getLabelBabyAge();
		TextView getLabelBabyName();
		TextView getLabelFeedLastTime();
		TextView getLabelFeedLastDetails();
		TextView getLabelFeedStat();
		TextView getLabelFeedTips();
		TextView getLabelDiaperLastTime();
		TextView getLabelDiaperLastDetails();
		TextView getLabelDiaperStat();
		TextView getLabelDiaperTips();
		TextView getLabelPumpLastTime();
		TextView getLabelPumpLastDetails();
		TextView getLabelPumpStat();
		TextView getLabelPumpTips();
		TextView getLabelOtherLastTime();
		TextView getLabelOtherLastDetails();
		TextView getLabelOtherSession();
		TextView getLabelOtherTips();
		TextView getLabelSleepLastTime();
		TextView getLabelSleepLastDetails();
		TextView getLabelSleepStat();
		TextView getLabelSleepTips();
		Button getButtonFeedAlarm();
		Button getButtonDiaperAlarm();
		Button getButtonSleepAlarm();
		Button getButtonPumpingAlarm();
		Button getButtonOthersAlarm();
		TextView getButtonFeedAlarmTitle();
		TextView getButtonDiaperAlarmTitle();
		TextView getButtonSleepAlarmTitle();
		TextView getButtonPumpingAlarmTitle();
		TextView getButtonOthersAlarmTitle();
	}
	
	//------------------------------------------------------------------------------------------
	//Members
	//------------------------------------------------------------------------------------------
	private Context context;
	/**
	 * Read on every widget lookup. loadStatOnePass calls onNeedLockView on it without a null
	 * check, so a view must be set before any stats load passes the baby and service checks.
	 */
	private MainViewModuleView4 mainView;
	/**
	 * Supplies MainStats. When it is null, loadStatOnePass only logs an error and the labels keep
	 * what they show.
	 */
	private BTDatabaseService dbService;
	/**
	 * When null, the header is cleared to the default photo and empty texts, and no stats request
	 * is sent.
	 */
	private Baby baby;
	private Handler handler;
	/**
	 * Starts as an empty MainStats built in the constructor, so drawing before the first load
	 * works on whatever that empty object reports. Each successful database callback replaces it
	 * with the returned object.
	 */
	private MainStats stats;
	/**
	 * Activity types whose numbers must be fetched on the next tick. A set holding every type also
	 * makes the tick redraw the baby header and alarm titles. loadStatNoRepeat points it at a new
	 * empty set after queuing the request.
	 */
	private EnumSet<ActivityType> staleType;
	/**
	 * When the name and age were last written. The tick compares the baby's age in days at this
	 * time with the age now, so the age text is rewritten only when the day count changes.
	 */
	private Date lastTimeUpdateBabyInfo;
	/**
	 * Written only by loadData. The tick compares its calendar day with today, and a different day
	 * marks every type stale so the daily totals are fetched anew.
	 */
	private Date lastTimeUpdateStat;
	/**
	 * One run refreshes stats and then schedules the same object again on the main handler after
	 * getRepeatDelay milliseconds.
	 */
	private Runnable runable;


	//------------------------------------------------------------------------------------------
	//Properties
	//------------------------------------------------------------------------------------------
	public void setContext(Context newValue) {context = newValue;}
	
	/**
	 * Widget getters consult mainView on each call, so a new view is used from the next redraw on
	 * without rebinding anything.
	 */
	public void setMainView(MainViewModuleView4 newValue) {mainView = newValue;}
	
	public void setDbService(BTDatabaseService newValue) {dbService = newValue;}
	
	public void setBaby(Baby newValue) {baby = newValue;}
	
	/**
	 * Read only in loadStatNoRepeat: while it is false, a calendar day change since
	 * lastTimeUpdateStat marks every type stale. It is a different value from the onlyLast
	 * parameter of showStatInfo.
	 */
	private boolean onlyLast;
	private int repeatDelay;
	/**
	 * Settles lazily: a stored positive value is returned as is; otherwise 6 × 5 × 1000 = 30000 ms
	 * is stored and returned, and later calls reuse it.
	 */
	public int getRepeatDelay() {
		if (repeatDelay > 0 ) return repeatDelay;
		repeatDelay = 6 * 5 * 1000; //30 seconds
		return repeatDelay;
	}
	
	/**
	 * Returns the cached object, which the next successful load replaces rather than updates.
	 */
	public MainStats getStats() {return stats;}
	public void setStats(MainStats value) {stats = value;}
	
	/**
	 * Each flag records whether its section's last-time label was last drawn as a clock time
	 * (true) or as a distance from now (false). showStatInfo rewrites the matching flag whenever
	 * it fills that section's time.
	 */
	private boolean showingClockOnDiaper;
	private boolean showingClockOnFeed;
	private boolean showingClockOnSleep;
	private boolean showingClockOnOthers;
	private boolean showingClockOnPump;
	
	private ImageView babyImage = null;
	/**
	 * All widget getters follow this pattern. The field is returned when set; otherwise, with a
	 * view attached, the interface is asked. With neither, the result is null, which is why most
	 * callers check before using it.
	 */
	private ImageView getBabyImage() {
		if (babyImage == null && mainView != null) {
			return mainView.getBabyImage();
		}
		return babyImage;
	}
	
	/**
	 * Shows the bundled default image centred and moves it down by half the status bar's top
	 * inset. Example: a 48 px inset gives translationY 24. When the view is not attached,
	 * getRootWindowInsets returns null and the offset stays 0. setTranslationY replaces the
	 * previous value, so repeated calls do not add up.
	 */
	private static void setDefaultBabyPhoto(ImageView imageView) {
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		imageView.setImageResource(R.drawable.default_baby_photo50x60);
		int top = 0;
		WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(imageView);
		if (insets != null) {
			androidx.core.graphics.Insets realInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
			top = realInsets.top;
		}
		imageView.setTranslationY(top / 2.f);
	}
	
	private TextView labelBabyAge = null;
	private TextView getLabelBabyAge() {
		if (labelBabyAge == null && mainView != null) {
			return mainView.getLabelBabyAge();
		}
		return labelBabyAge;
	}

	/**
	 * Sets the name label's minimum height to the line height of its largest auto-size text size,
	 * so the label does not get shorter when auto-sizing shrinks the text for a long name. A
	 * positive minimum height means the work is already done, so this runs once per label. It is
	 * skipped when auto-size reports no positive maximum.
	 */
	private void ensureBabyNameMinHeight() {
		TextView label = getLabelBabyName();
		if (label == null)
			return;
		if (label.getMinHeight() > 0)
			return;
		int autoSizeTextSize = TextViewCompat.getAutoSizeMaxTextSize(label);
		if (autoSizeTextSize <= 0)
			return;
		// Works on a copy so that changing the text size for measuring leaves the label's own
		// paint as it was.
		Paint paint = new Paint(label.getPaint());
		paint.setTextSize(autoSizeTextSize);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// Height is bottom minus top of the font metrics, rounded up, plus one pixel. Example: top
		// −38.2 and bottom 9.7 give ceil(47.9) + 1 = 49 px.
		label.setMinHeight((int) Math.ceil(metrics.bottom - metrics.top) + 1);
	}
	private TextView labelBabyName = null;
	private TextView getLabelBabyName() {
		if (labelBabyName == null && mainView != null) {
			return mainView.getLabelBabyName();
		}
		return labelBabyName;
	}
	private TextView labelFeedLastTime = null;
	private TextView getLabelFeedLastTime() {
		if (labelFeedLastTime == null && mainView != null) {
			return mainView.getLabelFeedLastTime();
		}
		return labelFeedLastTime;
	}
	private TextView labelFeedLastDetails = null;
	private TextView getLabelFeedLastDetails() {
		if (labelFeedLastDetails == null && mainView != null) {
			return mainView.getLabelFeedLastDetails();
		}
		return labelFeedLastDetails;
	}
	private TextView labelFeedStat = null;
	private TextView getLabelFeedStat() {
		if (labelFeedStat == null && mainView != null) {
			return mainView.getLabelFeedStat();
		}
		return labelFeedStat;
	}
	private TextView labelFeedTips = null;
	private TextView getLabelFeedTips() {
		if (labelFeedTips == null && mainView != null) {
			return mainView.getLabelFeedTips();
		}
		return labelFeedTips;
	}
	private TextView labelDiaperLastTime = null;
	private TextView getLabelDiaperLastTime() {
		if (labelDiaperLastTime == null && mainView != null) {
			return mainView.getLabelDiaperLastTime();
		}
		return labelDiaperLastTime;
	}
	private TextView labelDiaperLastDetails = null;
	private TextView getLabelDiaperLastDetails() {
		if (labelDiaperLastDetails == null && mainView != null) {
			return mainView.getLabelDiaperLastDetails();
		}
		return labelDiaperLastDetails;
	}
	private TextView labelDiaperStat = null;
	private TextView getLabelDiaperStat() {
		if (labelDiaperStat == null && mainView != null) {
			return mainView.getLabelDiaperStat();
		}
		return labelDiaperStat;
	}
	private TextView labelDiaperTips = null;
	private TextView getLabelDiaperTips() {
		if (labelDiaperTips == null && mainView != null) {
			return mainView.getLabelDiaperTips();
		}
		return labelDiaperTips;
	}
	private TextView labelSleepLastTime = null;
	private TextView getLabelSleepLastTime() {
		if (labelSleepLastTime == null && mainView != null) {
			return mainView.getLabelSleepLastTime();
		}
		return labelSleepLastTime;
	}
	private TextView labelSleepLastDetails = null;
	private TextView getLabelSleepLastDetails() {
		if (labelSleepLastDetails == null && mainView != null) {
			return mainView.getLabelSleepLastDetails();
		}
		return labelSleepLastDetails;
	}
	private TextView labelSleepStat = null;
	private TextView getLabelSleepStat() {
		if (labelSleepStat == null && mainView != null) {
			return mainView.getLabelSleepStat();
		}
		return labelSleepStat;
	}
	private TextView labelSleepTips = null;
	private TextView getLabelSleepTips() {
		if (labelSleepTips == null && mainView != null) {
			return mainView.getLabelSleepTips();
		}
		return labelSleepTips;
	}
	private TextView labelOtherLastTime = null;
	private TextView getLabelOtherLastTime() {
		if (labelOtherLastTime == null && mainView != null) {
			return mainView.getLabelOtherLastTime();
		}
		return labelOtherLastTime;
	}
	private TextView labelOtherLastDetails = null;
	private TextView getLabelOtherLastDetails() {
		if (labelOtherLastDetails == null && mainView != null) {
			return mainView.getLabelOtherLastDetails();
		}
		return labelOtherLastDetails;
	}
	private TextView labelOtherSession = null;
	/**
	 * This getter is public, unlike its siblings. resetAllInfo and showStatInfo both hide this
	 * label whenever no running session is to be shown.
	 */
	public TextView getLabelOtherSession() {
		if (labelOtherLastDetails == null && mainView != null) {
			return mainView.getLabelOtherSession();
		}
		return labelOtherSession;
	}
	private TextView labelOtherTips = null;
	private TextView getLabelOtherTips() {
		if (labelOtherTips == null && mainView != null) {
			return mainView.getLabelOtherTips();
		}
		return labelOtherTips;
	}
	private TextView labelPumpLastTime = null;
	private TextView getLabelPumpLastTime() {
		if (labelPumpLastTime == null && mainView != null) {
			return mainView.getLabelPumpLastTime();
		}
		return labelPumpLastTime;
	}
	private TextView labelPumpLastDetails = null;
	private TextView getLabelPumpLastDetails() {
		if (labelPumpLastDetails == null && mainView != null) {
			return mainView.getLabelPumpLastDetails();
		}
		return labelPumpLastDetails;
	}
	private TextView labelPumpStat = null;
	private TextView getLabelPumpStat() {
		if (labelPumpStat == null && mainView != null) {
			return mainView.getLabelPumpStat();
		}
		return labelPumpStat;
	}
	private TextView labelPumpTips = null;
	private TextView getLabelPumpTips() {
		if (labelPumpStat == null && mainView != null) {
			return mainView.getLabelPumpTips();
		}
		return labelPumpTips;
	}

	private Button buttonFeedAlarm = null;
	private Button getButtonFeedAlarm() { 
		if (buttonFeedAlarm == null && mainView != null) {
			return mainView.getButtonFeedAlarm();
		}
		return buttonFeedAlarm;
	}
	private Button buttonDiaperAlarm = null;
	private Button getButtonDiaperAlarm() { 
		if (buttonDiaperAlarm == null && mainView != null) {
			return mainView.getButtonDiaperAlarm();
		}
		return buttonDiaperAlarm;
	}
	private Button buttonSleepAlarm = null;
	private Button getButtonSleepAlarm() { 
		if (buttonSleepAlarm == null && mainView != null) {
			return mainView.getButtonSleepAlarm();
		}
		return buttonSleepAlarm;
	}
	private Button buttonPumpingAlarm = null;
	private Button getButtonPumpingAlarm() { 
		if (buttonPumpingAlarm == null && mainView != null) {
			return mainView.getButtonPumpingAlarm();
		}
		return buttonPumpingAlarm;
	}
	private Button buttonOthersAlarm = null;
	private Button getButtonOthersAlarm() { 
		if (buttonOthersAlarm == null && mainView != null) {
			return mainView.getButtonOthersAlarm();
		}
		return buttonOthersAlarm;
	}
	private TextView buttonFeedAlarmTitle = null;
	private TextView getButtonFeedAlarmTitle() { 
		if (buttonFeedAlarmTitle == null && mainView != null) {
			return mainView.getButtonFeedAlarmTitle();
		}
		return buttonFeedAlarmTitle;
	}
	private TextView buttonDiaperAlarmTitle = null;
	private TextView getButtonDiaperAlarmTitle() { 
		if (buttonDiaperAlarmTitle == null && mainView != null) {
			return mainView.getButtonDiaperAlarmTitle();
		}
		return buttonDiaperAlarmTitle;
	}
	private TextView buttonSleepAlarmTitle = null;
	private TextView getButtonSleepAlarmTitle() { 
		if (buttonSleepAlarmTitle == null && mainView != null) {
			return mainView.getButtonSleepAlarmTitle();
		}
		return buttonSleepAlarmTitle;
	}
	private TextView buttonPumpingAlarmTitle = null;
	private TextView getButtonPumpingAlarmTitle() { 
		if (buttonPumpingAlarmTitle == null && mainView != null) {
			return mainView.getButtonPumpingAlarmTitle();
		}
		return buttonPumpingAlarmTitle;
	}
	private TextView buttonOthersAlarmTitle = null;
	private TextView getButtonOthersAlarmTitle() { 
		if (buttonOthersAlarmTitle == null && mainView != null) {
			return mainView.getButtonOthersAlarmTitle();
		}
		return buttonOthersAlarmTitle;
	}
	
	//------------------------------------------------------------------------------------------
	//Constructor
	//------------------------------------------------------------------------------------------
	public MainViewModule4(Baby baby, Context context, MainViewModuleView4 mainView, BTDatabaseService dbService)
	{
		// The context also builds the empty MainStats and serves every string resource and
		// singleton configuration lookup below.
		this.context = context;
		this.mainView = mainView;
		this.dbService = dbService;
		this.baby = baby;
		// Gives the drawing code an object to read before the first database result arrives.
		stats = new MainStats(context);
		// Everything starts stale, so the first tick redraws the header and alarm titles and
		// requests every type.
		staleType = ActivityType.ActivityTypeAll;
		// Epoch start dates make the first age-day and calendar-day comparisons differ from now.
		lastTimeUpdateBabyInfo = new Date(0);
		lastTimeUpdateStat = new Date(0);
		
		// Bound to the main looper, so the runnable and every view change it makes run on the UI
		// thread, whichever thread posted it.
		handler = new Handler(Looper.getMainLooper());
		runable = new Runnable() {
			@Override
			public void run() {
				loadStatNoRepeat();
				handler.postDelayed(runable, getRepeatDelay());
			}
		};
	}
	
	//------------------------------------------------------------------------------------------
	//Other Methods
	//------------------------------------------------------------------------------------------
	private void loadStatNoRepeat() {
		// The header is handled first. With a fully stale set, name, age and alarm titles are
		// redrawn. Otherwise the name and age are redrawn only on an age-day change, and a new
		// calendar day marks every type stale. Without a baby the tick still reaches the load
		// below, which logs and returns.
		if (baby != null) {
			Date today = new Date();
			if (staleType.containsAll(ActivityType.ActivityTypeAll)) {
				showBabyInfoNoPhoto();
				showAlarmInfo();
			} else {
				//update baby info
				if ( BTDateTime.ageDays(baby.getBirthDay(), lastTimeUpdateBabyInfo) != BTDateTime.ageDays(baby.getBirthDay(), today)) {
					showBabyInfoNoPhoto();
				}
				if (!onlyLast) {
					//if stat is not belong to today
					if (!BTDateTime.isSameDay(today, lastTimeUpdateStat)) {
						staleType = ActivityType.ActivityTypeAll;
					}
				}
			}
		}
		
		// The set is handed to the request by reference. The field is afterwards pointed at a new
		// empty set, not cleared in place, so the callback still sees the types it asked for.
		loadStatOnePass(staleType);
		// Draws from the cached stats right away, so times shown as a distance from now move on
		// every tick even when nothing is stale. New numbers come later through the callback.
		showStatInfo(ActivityType.ActivityTypeAll, true);
		staleType = EnumSet.noneOf(ActivityType.class);
	}
	
	/**
	 * The parameter hides the field of the same name, and the callback captures this parameter.
	 * With no baby or no service the method returns before locking the view.
	 */
	private void loadStatOnePass(EnumSet<ActivityType> staleType) {
		if (baby == null || dbService == null) {
			log.error("baby or dbservice is null");
			return;
		}
		
		Date today = new Date();
		// The view is unlocked in the callback for any result code. A non-zero code leaves the old
		// stats and labels in place.
		mainView.onNeedLockView(true);
		// Sends the current stats object, today's date and the requested types. On result code 0
		// the callback casts resultValue to MainStats, so the service must return that type on
		// success.
		dbService.getMainStatInfoAsync(staleType, baby, today, stats, 
				new DatabaseCallback() {
					@Override
					public void DatabaseDone(DatabaseResult result) {
						mainView.onNeedLockView(false);
						if (result.resultCode == 0) {
							stats = (MainStats)result.resultValue;
							// Summary lines are drawn first and last-entry labels second, both
							// only for the requested types.
							showStatInfo(staleType, false);
							showStatInfo(staleType, true);
						}
					}
				}, null);
	}
	
	
	
	public void loadData()
	{
		// Clears every label and marks all types stale. Then it redraws the header with the photo,
		// requests every type, refreshes alarm titles, and stamps lastTimeUpdateStat so the loop's
		// day check counts from now. The stale set stays full, so the next tick requests
		// everything and redraws the header again.
		resetAllInfo();
		showBabyInfo();
		loadStatOnePass(ActivityType.ActivityTypeAll);
		showAlarmInfo();
		
		lastTimeUpdateStat = new Date();
	}
	
	/**
	 * The delay is in seconds. Example: 5 posts the runnable after 5000 ms, and from then on it
	 * reposts itself every getRepeatDelay.
	 */
	public void loadStatRepeatDelay(int delay)
	{
		handler.postDelayed(runable, delay * 1000);
	}
	
	public void loadStatRepeat()
	{
		// Pending posts are removed first so only one chain of the runnable remains. The first
		// tick then runs directly on the caller's thread, and its repost goes to the main handler.
		cancelAllRepeatRoutine();
		runable.run();
	}
	
	/**
	 * Lighter redraw used by the tick: only age and name, with the photo left as it is. The
	 * timestamp is stamped even when no baby is set, which keeps the age-day comparison from
	 * firing again right away.
	 */
	public void showBabyInfoNoPhoto() {
		ensureBabyNameMinHeight();
		if (baby != null) {
            if (getLabelBabyAge() != null) getLabelBabyAge().setText(BTDateTime.ageString(context, baby.getBirthDay()));
			if (getLabelBabyName() != null) getLabelBabyName().setText(baby.getName());
		} else {
            if (getLabelBabyAge() != null) getLabelBabyAge().setText("");
			if (getLabelBabyName() != null) getLabelBabyName().setText("");
		}
		lastTimeUpdateBabyInfo = new Date();
	}
	
    public void showBabyInfo()
    {
		// Full header redraw. With a baby, name and age are set and then the photo: a picture file
		// starts an asynchronous load, while no file gets the default image and a null report.
		// Without a baby, the default image, a null report and empty texts are used.
		ensureBabyNameMinHeight();
		//load baby photo
		if (baby != null) {
            if (getLabelBabyAge() != null) getLabelBabyAge().setText(BTDateTime.ageString(context, baby.getBirthDay()));
			if (getLabelBabyName() != null) getLabelBabyName().setText(baby.getName());
			
			ImageView babyImage = getBabyImage();
			if (babyImage != null) {
				File photoFile = baby.getPictureFile(context);
				if (photoFile != null)
				{
					// The lambda reads mainView only when the load finishes, so a view swapped in
					// meanwhile is the one notified.
					LoadMainBabyPhotoTask4 task = new LoadMainBabyPhotoTask4(babyImage, bitmap -> {
						if (mainView != null) {
							mainView.onBabyPhotoLoaded(bitmap);
						}
					});
					task.execute(photoFile);
				} else {
					setDefaultBabyPhoto(babyImage);
					
					if (mainView != null) {
						mainView.onBabyPhotoLoaded(null);
					}
				}
			}
			
		} else {
			if (getBabyImage() != null) setDefaultBabyPhoto(getBabyImage());
			if (mainView != null) mainView.onBabyPhotoLoaded(null);
            if (getLabelBabyAge() != null) getLabelBabyAge().setText("");
			if (getLabelBabyName() != null) getLabelBabyName().setText("");
		}

        lastTimeUpdateBabyInfo = new Date();
    }
    
    /**
     * Sets each of the five alarm titles to the next time its alarm group goes off after now, in
     * short time form, or to empty when there is none. The titles are used without null checks, so
     * all five must be available. Feed covers nursing, pumped, formula and supplements; others
     * covers medicine, others and temperature.
     */
    public void showAlarmInfo() {
    	log.entry("showAlarmInfo");
    	AlarmHandler4 alramHandler = SingletoneHolder.getInstance(context).getAlarmHandler4();
    	
    	Date today = new Date();
    	Date nextFeedAlarm = alramHandler.getNextOffTime(baby, EnumSet.of(Alarm4.AlarmType4.AlarmTypeNursing,
    			Alarm4.AlarmType4.AlarmTypePumped, Alarm4.AlarmType4.AlarmTypeFormula, Alarm4.AlarmType4.AlarmTypeSupplements),
    			today);
    	if (nextFeedAlarm != null) {
    		getButtonFeedAlarmTitle().setText(BTDateTime.shortStringForTimeOnly(context, nextFeedAlarm));
    	} else {
    		getButtonFeedAlarmTitle().setText("");
    	}
    	Date nextDiaperAlarm = alramHandler.getNextOffTime(baby, Alarm4.AlarmType4.AlarmTypeDiaper, today);
    	if (nextDiaperAlarm != null) {
    		getButtonDiaperAlarmTitle().setText(BTDateTime.shortStringForTimeOnly(context, nextDiaperAlarm));
    	} else {
    		getButtonDiaperAlarmTitle().setText("");
    	}
    	Date nextSleepAlarm = alramHandler.getNextOffTime(baby, Alarm4.AlarmType4.AlarmTypeSleep, today);
    	if (nextSleepAlarm != null) {
    		getButtonSleepAlarmTitle().setText(BTDateTime.shortStringForTimeOnly(context, nextSleepAlarm));
    	} else {
    		getButtonSleepAlarmTitle().setText("");
    	}
    	// Pump alarms use the overload without a baby, so this title is looked up the same way
    	// whichever baby is selected.
    	Date nextPumpAlarm = alramHandler.getNextOffTime(Alarm4.AlarmType4.AlarmTypePump, today);
    	if (nextPumpAlarm != null) {
    		getButtonPumpingAlarmTitle().setText(BTDateTime.shortStringForTimeOnly(context, nextPumpAlarm));
    	} else {
    		getButtonPumpingAlarmTitle().setText("");
    	}
    	Date nextOthersAlarm = alramHandler.getNextOffTime(baby, EnumSet.of(Alarm4.AlarmType4.AlarmTypeMedicine, 
    			Alarm4.AlarmType4.AlarmTypeOthers, Alarm4.AlarmType4.AlarmTypeTemperature), today);
    	if (nextOthersAlarm != null) {
    		getButtonOthersAlarmTitle().setText(BTDateTime.shortStringForTimeOnly(context, nextOthersAlarm));
    	} else {
    		getButtonOthersAlarmTitle().setText("");
    	}
    	
    }
    
    /**
     * reset all labels
     */
    public void resetAllInfo()
    {
    	// Marks every type stale before clearing, so the next tick fetches and redraws all
    	// sections. Tips visibility and alarm titles are left as they are.
    	staleType = ActivityType.ActivityTypeAll;
    	try {
	    	if (getBabyImage() != null) setDefaultBabyPhoto(getBabyImage());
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
	    	if (getLabelOtherSession() != null) {
                getLabelOtherSession().setText("");
                getLabelOtherSession().setVisibility(View.GONE);
            }
	    	if (getLabelPumpLastTime() != null) getLabelPumpLastTime().setText("");
	    	if (getLabelPumpLastDetails() != null) getLabelPumpLastDetails().setText("");
	    	if (getLabelPumpStat() != null) getLabelPumpStat().setText("");
    	} catch (Exception ex) {
    		// The stack trace is printed into a string so message and trace go out as one error
    		// entry. Labels after the one that threw stay uncleared.
    		final Writer result = new StringWriter();
    		final PrintWriter printWriter = new PrintWriter(result);
    		ex.printStackTrace(printWriter);
    		String stacktrace = result.toString();
    		String details = ex.getMessage() + "\r\n" + stacktrace;
    		log.error(details);
    	}
    }
    
    /**
     * Builds the summary line of each section named in type from the cached stats. The pieces are
     * styled spans joined with TextUtils.concat, which keeps each piece's spans. Icons are single
     * characters set in the icon font, sized with CenterVAbsoluteSizeSpan from both dimensions and
     * tinted with the section's colour attribute. Text pieces use the default typeface,
     * ResetBaseLineAbsoluteSizeSpan at the note size, and dark gray. A section whose main count is
     * zero gets an empty label.
     */
    private void showStatLine(EnumSet<ActivityType> type) {
    	Typeface iconTypeface = IconFontHelper.getTypeface(context);
    	// Falls back to the system font so the icon characters still draw, as ordinary characters.
    	if (iconTypeface == null)
    		iconTypeface = Typeface.DEFAULT;
		int iconSize1;
		int factorSize;
    	Typeface defaultTypeface = Typeface.DEFAULT;

		// Both sizes are read through the diaper stat label's resources, so that label must exist
		// even when only other sections are requested.
		iconSize1 = getLabelDiaperStat().getResources().getDimensionPixelSize(R.dimen.Text1);
		factorSize = getLabelDiaperStat().getResources().getDimensionPixelSize(R.dimen.note2);

    	if (type.contains(ActivityType.ActivityTypeDiaper) 
    			|| type.contains(ActivityType.ActivityTypeDiaperPee) 
    			|| type.contains(ActivityType.ActivityTypeDiaperPoo)
    			|| type.contains(ActivityType.ActivityTypeDiaperMixed)) {
    		// Example: 5 changes with 3 wet, 2 dirty and no mixed or dry give the diaper icon, the
    		// count text followed by " ( ", the wet icon with " 3 ", the dirty icon with " 2", and
    		// finally " )". A zero sub-count leaves out both its icon and its number.
    		if (stats.getTotalDiaperTimes() > 0) {
    			//need show stat
        		if (getLabelDiaperStat() != null) {
        			String tmpString;
        			SpannableString s; 
            		//diaper
        			tmpString = "a";
        			s = new SpannableString(tmpString);
        			s.setSpan(new CustomTypefaceSpan("", iconTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            		s.setSpan(new CenterVAbsoluteSizeSpan(iconSize1, factorSize, tmpString), 0, tmpString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            		s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.diaper, context)), 0, tmpString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            		SpannableString s1 = s;
            		
            		//times
            		tmpString = " " + BTDateTime.timesStringShowZero(context, stats.getTotalDiaperTimes()) + " ( ";
					s = new SpannableString(tmpString);
					s.setSpan(new ResetBaseLineAbsoluteSizeSpan(factorSize), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s.setSpan(new CustomTypefaceSpan("", defaultTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.darkGray, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					SpannableString s2 = s;
    				CharSequence cs = TextUtils.concat(s1, s2);
                    
                    //wet times
                    if (stats.getTotalWetTimes() > 0) {
                    	tmpString = "g";
            			s = new SpannableString(tmpString);
            			s.setSpan(new CustomTypefaceSpan("", iconTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                		s.setSpan(new CenterVAbsoluteSizeSpan(iconSize1, factorSize, "a"), 0, tmpString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                		s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.diaper, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                		s1 = s;
                		cs = TextUtils.concat(cs, s1);
                		//wet times
                        tmpString = " " + String.format("%d", stats.getTotalWetTimes());
        				tmpString += " ";
    					s = new SpannableString(tmpString);
    					s.setSpan(new ResetBaseLineAbsoluteSizeSpan(factorSize), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					s.setSpan(new CustomTypefaceSpan("", defaultTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.darkGray, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					s2 = s;
    					cs = TextUtils.concat(cs, s2);
                    }
                    
                    //dirty times
                    if (stats.getTotalDirtyTimes() > 0) {
                    	tmpString = "f";
            			s = new SpannableString(tmpString);
            			s.setSpan(new CustomTypefaceSpan("", iconTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                		s.setSpan(new CenterVAbsoluteSizeSpan(iconSize1, factorSize, "f"), 0, tmpString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                		s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.diaper, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                		s1 = s;
                		cs = TextUtils.concat(cs, s1);
                		//dirty times
                        tmpString = " " + String.format("%d", stats.getTotalDirtyTimes());
    					s = new SpannableString(tmpString);
    					s.setSpan(new ResetBaseLineAbsoluteSizeSpan(factorSize), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					s.setSpan(new CustomTypefaceSpan("", defaultTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.darkGray, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					s2 = s;
    					cs = TextUtils.concat(cs, s2);
                    }
                    
                    //mixed times
                    if (stats.getTotalMixedTimes() > 0) {
                    	tmpString = "h";
            			s = new SpannableString(tmpString);
            			s.setSpan(new CustomTypefaceSpan("", iconTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                		s.setSpan(new CenterVAbsoluteSizeSpan(iconSize1, factorSize, "h"), 0, tmpString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                		s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.diaper, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                		s1 = s;
                		cs = TextUtils.concat(cs, s1);
                		//mixed times
                        tmpString = " " + String.format("%d", stats.getTotalMixedTimes());
    					s = new SpannableString(tmpString);
    					s.setSpan(new ResetBaseLineAbsoluteSizeSpan(factorSize), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					s.setSpan(new CustomTypefaceSpan("", defaultTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.darkGray, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					s2 = s;
    					cs = TextUtils.concat(cs, s2);
                    }
                    
    				//dry times
                    if (stats.getTotalDryTimes() > 0) {
                    	tmpString = "\u00a3";
            			s = new SpannableString(tmpString);
            			s.setSpan(new CustomTypefaceSpan("", iconTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                		s.setSpan(new CenterVAbsoluteSizeSpan(iconSize1, factorSize, "\u00a3"), 0, tmpString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                		s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.diaper, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                		s1 = s;
                		cs = TextUtils.concat(cs, s1);
                		//dry times
                        tmpString = " " + String.format("%d", stats.getTotalDryTimes());
    					s = new SpannableString(tmpString);
    					s.setSpan(new ResetBaseLineAbsoluteSizeSpan(factorSize), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					s.setSpan(new CustomTypefaceSpan("", defaultTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.darkGray, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					s2 = s;
    					cs = TextUtils.concat(cs, s2);
                    }
                    
                    //end )
                    tmpString = " )";
					s = new SpannableString(tmpString);
					s.setSpan(new ResetBaseLineAbsoluteSizeSpan(factorSize), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s.setSpan(new CustomTypefaceSpan("", defaultTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.darkGray, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s2 = s;
					cs = TextUtils.concat(cs, s2);
                    
					getLabelDiaperStat().setText(cs);
        		}
    		} else {
				if (getLabelDiaperStat() != null) getLabelDiaperStat().setText("");
			}	
    	}
    	
    	if (type.contains(ActivityType.ActivityTypeSleep)) {
    		// Sleep line: icon, then the count, plus " / " and the total duration when total
    		// minutes are positive. Naps are added only when their count is positive, inside
    		// brackets with their own icon and the same count-and-duration rule.
    		if (stats.getTotalSleepTimes() > 0) {
    			if (getLabelSleepStat() != null) {
    				String tmpString;
    				SpannableString s;
            		CharSequence cs;
            		SpannableString s1;
            		SpannableString s2;
            		//sleep
            		tmpString = "c";
					s = new SpannableString(tmpString);
					s.setSpan(new CustomTypefaceSpan("", iconTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s.setSpan(new CenterVAbsoluteSizeSpan(iconSize1, factorSize, "a"), 0, tmpString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.sleep, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s1 = s;
					
					//sleep
					if (stats.getTotalSleepMins() > 0) {
						tmpString = " " + BTDateTime.timesStringShowZero(context, stats.getTotalSleepTimes()) + " / " + BTDateTime.durationShortString(context, stats.getTotalSleepMins());
					} else {
						tmpString = " " + BTDateTime.timesStringShowZero(context, stats.getTotalSleepTimes());
					}					
					s = new SpannableString(tmpString);
					s.setSpan(new ResetBaseLineAbsoluteSizeSpan(factorSize), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s.setSpan(new CustomTypefaceSpan("", defaultTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.darkGray, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s2 = s;
					
    				cs = TextUtils.concat(s1, s2);
    				
    				//naps
    				if (stats.getTotalNapTimes() > 0) {
						//begin (
						tmpString = " ( ";
						s = new SpannableString(tmpString);
						s.setSpan(new ResetBaseLineAbsoluteSizeSpan(factorSize), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						s.setSpan(new CustomTypefaceSpan("", defaultTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.darkGray, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						s2 = s;
						cs = TextUtils.concat(cs, s2);
						
						//nap
						tmpString = "W";
    					s = new SpannableString(tmpString);
    					s.setSpan(new CustomTypefaceSpan("", iconTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                		s.setSpan(new CenterVAbsoluteSizeSpan(iconSize1, factorSize, "\u00a3"), 0, tmpString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                		s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.sleep, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                		s1 = s;
                		
						cs = TextUtils.concat(cs, s1);
						if (stats.getTotalNapMins() > 0) {
							tmpString = " " + BTDateTime.timesStringShowZero(context, stats.getTotalNapTimes()) + " / " + BTDateTime.durationShortString(context, stats.getTotalNapMins());
						} else {
							tmpString = " " + BTDateTime.timesStringShowZero(context, stats.getTotalNapTimes());
						}
						s = new SpannableString(tmpString);
						s.setSpan(new ResetBaseLineAbsoluteSizeSpan(factorSize), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						s.setSpan(new CustomTypefaceSpan("", defaultTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.darkGray, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						s2 = s;
						cs = TextUtils.concat(cs, s2);
						
    					//end )
                        tmpString = " )";
    					s = new SpannableString(tmpString);
    					s.setSpan(new ResetBaseLineAbsoluteSizeSpan(factorSize), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					s.setSpan(new CustomTypefaceSpan("", defaultTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.darkGray, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					s2 = s;
    					cs = TextUtils.concat(cs, s2);
                    }
    				
            		getLabelSleepStat().setText(cs);
    			}
    		} else {
				if (getLabelSleepStat() != null) getLabelSleepStat().setText("");
			}
    	}
    	
    	
    	if (type.contains(ActivityType.ActivityTypePump)) {
    		// Pump line: icon, count and " (", then the pumped amount, left duration and right
    		// duration, each only when positive. The separator adds a space only after the first
    		// part. Example: no amount, left 10 and right 8 minutes give "(L" with 10, then " R"
    		// with 8, then ")". The breast milk inventory follows when positive.
    		if (stats.getTotalPumpTimes() > 0) {
    			if (getLabelPumpStat() != null) {
    				String tmpString;
    				SpannableString s;
            		CharSequence cs;
            		SpannableString s1;
            		SpannableString s2;
            		String separator = "";
            		//pumped
            		tmpString = "d";
					s = new SpannableString(tmpString);
					s.setSpan(new CustomTypefaceSpan("", iconTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s.setSpan(new CenterVAbsoluteSizeSpan(iconSize1, factorSize, "a"), 0, tmpString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.pumping, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s1 = s;
					
					//pumpped
                    tmpString = " " + BTDateTime.timesStringShowZero(context, stats.getTotalPumpTimes()) + " (";
                    if (stats.getTotalPump() != null && stats.getTotalPump().getValue() > 0) {
                    	tmpString += stats.getTotalPump().getValueStringOnSetting(context);
                    	tmpString += " ";
                    	separator = " ";
                    }
                    if (stats.getLeftPumpDuration() > 0) {
                    	tmpString += separator + context.getString(R.string.L) + " " + BTDateTime.durationShortString(context, stats.getLeftPumpDuration());
                    	separator = " ";
                    }
                    if (stats.getRightPumpDuration() > 0) {
                    	tmpString += separator  + context.getString(R.string.R) + " " + BTDateTime.durationShortString(context, stats.getRightPumpDuration());
                    }
                    tmpString += ")  ";
                    
					s = new SpannableString(tmpString);
					s.setSpan(new ResetBaseLineAbsoluteSizeSpan(factorSize), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s.setSpan(new CustomTypefaceSpan("", defaultTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.darkGray, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s2 = s;
					
    				cs = TextUtils.concat(s1, s2);
    				
    				//breast milk inventory
    				if (stats.getBreastMilkInventory() != null && stats.getBreastMilkInventory().getValue() > 0) {
    					//pumped
						tmpString = "z";
						s = new SpannableString(tmpString);
						s.setSpan(new CustomTypefaceSpan("", iconTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						s.setSpan(new CenterVAbsoluteSizeSpan(iconSize1, factorSize, "z"), 0, tmpString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.pumping, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						s1 = s;
						cs = TextUtils.concat(cs, s1);
						
						//pumpped val
	                    tmpString = " " + stats.getBreastMilkInventory().getValueStringOnSetting(context);
						s = new SpannableString(tmpString);
						s.setSpan(new ResetBaseLineAbsoluteSizeSpan(factorSize), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						s.setSpan(new CustomTypefaceSpan("", defaultTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.darkGray, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						s2 = s;
						cs = TextUtils.concat(cs, s2);
                    }
                    
                    getLabelPumpStat().setText(cs);
    			}
    		} else {
				// With no pump sessions counted, the label still shows the breast milk inventory
				// when it is positive; otherwise it is cleared.
				if (getLabelPumpStat() != null) {
					//breast milk inventory
					if (stats.getBreastMilkInventory() != null && stats.getBreastMilkInventory().getValue() > 0) {
						String tmpString;
	    				SpannableString s;
		        		CharSequence cs;
		        		SpannableString s1;
		        		SpannableString s2;
		        		
						//pumped
		        		tmpString = "z";
						s = new SpannableString(tmpString);
						s.setSpan(new CustomTypefaceSpan("", iconTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						s.setSpan(new CenterVAbsoluteSizeSpan(iconSize1, factorSize, "z"), 0, tmpString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.pumping, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						s1 = s;
						
						//pumpped val
	                    tmpString = " " + stats.getBreastMilkInventory().getValueStringOnSetting(context);
						s = new SpannableString(tmpString);
						s.setSpan(new ResetBaseLineAbsoluteSizeSpan(factorSize), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						s.setSpan(new CustomTypefaceSpan("", defaultTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.darkGray, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						s2 = s;
						
	    				cs = TextUtils.concat(s1, s2);
	    				
	    				getLabelPumpStat().setText(cs);
					} else {
						getLabelPumpStat().setText("");
					}
				}
			}
    	}
    	

    	if (type.contains(ActivityType.ActivityTypeFormula) 
    			|| type.contains(ActivityType.ActivityTypeNursing) 
    			|| type.contains(ActivityType.ActivityTypePumped) 
    			|| type.contains(ActivityType.ActivityTypeOtherFeed)) {
    		// Feed line: icon, count and " (", then nursing minutes, pumped amount and formula
    		// amount, each only when positive. hasContent puts one space between them, and " )"
    		// closes the line. Example: 25 nursing minutes and some formula with no pumped milk
    		// give nursing icon and duration, a space, then formula icon and amount. With nothing
    		// positive the brackets enclose nothing.
    		if (stats.getTotalFeedTimes() > 0) {
        		if (getLabelFeedStat() != null) {
        			String tmpString;
        			SpannableString s;
            		CharSequence cs;
            		SpannableString s1;
            		SpannableString s2;
        			boolean hasContent = false;
        			
        			//feed
        			tmpString = "b";
					s = new SpannableString(tmpString);
					s.setSpan(new CustomTypefaceSpan("", iconTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s.setSpan(new CenterVAbsoluteSizeSpan(iconSize1, factorSize, "b"), 0, tmpString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.feeding, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s1 = s;
					
					//times
                    tmpString = " " + BTDateTime.timesStringShowZero(context, stats.getTotalFeedTimes()) + " (";
					s = new SpannableString(tmpString);
					s.setSpan(new ResetBaseLineAbsoluteSizeSpan(factorSize), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s.setSpan(new CustomTypefaceSpan("", defaultTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.darkGray, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s2 = s;
					
    				cs = TextUtils.concat(s1, s2);
    				
                    //nursing
                    if (stats.getTotalBreastBreastfeedingMinutes() > 0) {
                    	hasContent = true;
                        //nursing icon
                        tmpString = "i";
            			s = new SpannableString(tmpString);
            			s.setSpan(new CustomTypefaceSpan("", iconTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                		s.setSpan(new CenterVAbsoluteSizeSpan(iconSize1, factorSize, "i"), 0, tmpString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                		s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.feeding, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                		s1 = s;
                		
                		cs = TextUtils.concat(cs, s1);
                		
                        tmpString = " " + BTDateTime.durationShortString(context, stats.getTotalBreastBreastfeedingMinutes());
    					s = new SpannableString(tmpString);
    					s.setSpan(new ResetBaseLineAbsoluteSizeSpan(factorSize), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					s.setSpan(new CustomTypefaceSpan("", defaultTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.darkGray, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					
    					s2 = s;
    					cs = TextUtils.concat(cs, s2);
                    }
                    
                    //pumped
                    if (stats.getTotalPumped() != null && stats.getTotalPumped().getValue() > 0) {
                        if (hasContent) {
                        	tmpString = " ";
                        	s = new SpannableString(tmpString);
        					s.setSpan(new ResetBaseLineAbsoluteSizeSpan(factorSize), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        					s.setSpan(new CustomTypefaceSpan("", defaultTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        					s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.darkGray, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        					s2 = s;
        					cs = TextUtils.concat(cs, s2);
                        } else {
                        	hasContent = true;
                        }
                        //pumped icon
                        tmpString = "j";
            			s = new SpannableString(tmpString);
            			s.setSpan(new CustomTypefaceSpan("", iconTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                		s.setSpan(new CenterVAbsoluteSizeSpan(iconSize1, factorSize, "j"), 0, tmpString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                		s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.feeding, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                		s1 = s;
                		
                		cs = TextUtils.concat(cs, s1);
                		
                        tmpString = " " + stats.getTotalPumped().getValueStringOnSetting(context);
    					s = new SpannableString(tmpString);
    					s.setSpan(new ResetBaseLineAbsoluteSizeSpan(factorSize), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					s.setSpan(new CustomTypefaceSpan("", defaultTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.darkGray, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					
    					s2 = s;
    					cs = TextUtils.concat(cs, s2);
                    }
                    
                    // Formula
                    if (stats.getTotalFormula() != null && stats.getTotalFormula().getValue() > 0) {
                        if (hasContent) {
                        	tmpString = " ";
                        	s = new SpannableString(tmpString);
        					s.setSpan(new ResetBaseLineAbsoluteSizeSpan(factorSize), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        					s.setSpan(new CustomTypefaceSpan("", defaultTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        					s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.darkGray, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        					s2 = s;
        					cs = TextUtils.concat(cs, s2);
                        }
                        //formula icon
                        tmpString = "k";
            			s = new SpannableString(tmpString);
            			s.setSpan(new CustomTypefaceSpan("", iconTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                		s.setSpan(new CenterVAbsoluteSizeSpan(iconSize1, factorSize, "k"), 0, tmpString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                		s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.feeding, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                		s1 = s;
                		
                		cs = TextUtils.concat(cs, s1);
                		
                        tmpString = " " + stats.getTotalFormula().getValueStringOnSetting(context);
    					s = new SpannableString(tmpString);
    					s.setSpan(new ResetBaseLineAbsoluteSizeSpan(factorSize), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					s.setSpan(new CustomTypefaceSpan("", defaultTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.darkGray, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    					
    					s2 = s;
    					cs = TextUtils.concat(cs, s2);
                    }
                    
                    //end )
                    tmpString = " )";
					s = new SpannableString(tmpString);
					s.setSpan(new ResetBaseLineAbsoluteSizeSpan(factorSize), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s.setSpan(new CustomTypefaceSpan("", defaultTypeface), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s.setSpan(new ForegroundColorSpan(Utility.getAttributeColor(R.attr.darkGray, context)), 0, tmpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					s2 = s;
					cs = TextUtils.concat(cs, s2);
                    
        			getLabelFeedStat().setText(cs);
        		}
        	} else {
				if (getLabelFeedStat() != null) getLabelFeedStat().setText("");
			}
    	}
    	
    }
    
    /**
     * For each requested section, onlyLast chooses between the last-entry labels and the summary
     * line drawn by showStatLine. A per-section setting chooses the form of the time: clock mode
     * shows the entry's date and time and adds a tap hint when getShowTimeFormatSwitchTip() is 1;
     * otherwise the distance from now is shown. A section with no entry clears its labels and
     * shows its tips label; one with an entry hides it. Other activities have only the last-entry
     * form.
     */
    public void showStatInfo(EnumSet<ActivityType> type, boolean onlyLast)
    {
    	Date today = new Date();
    	try {
	    	//diaper
			if (type.contains(ActivityType.ActivityTypeDiaper) 
					|| type.contains(ActivityType.ActivityTypeDiaperPee) 
					|| type.contains(ActivityType.ActivityTypeDiaperPoo) 
					|| type.contains(ActivityType.ActivityTypeDiaperMixed)) {
                // showClear turns false when there is no last diaper, so the drawing block below
                // is skipped and its getLastDiaper calls never meet null.
                boolean showClear = true;
				if (onlyLast) {
                    if (showClear) {
                        if (stats.getLastDiaper() == null) {
                            showClear = false;
                            if (getLabelDiaperLastTime() != null) getLabelDiaperLastTime().setText("");
                            if (getLabelDiaperLastDetails() != null) getLabelDiaperLastDetails().setText("");
                            if (getLabelDiaperTips() != null) getLabelDiaperTips().setVisibility(View.VISIBLE);
                        }
                    }
                    if (showClear) {
                        //last diaper time
						boolean isShowingClock = SingletoneHolder.getInstance(context).getConfiguration().isShowingClockOnDiaper();
						if (isShowingClock) {
				    		String timeString = BTDateTime.shortStringForDateTime(context, stats.getLastDiaper().getTime(), true);
				    		if (SingletoneHolder.getInstance(context).getConfiguration().getShowTimeFormatSwitchTip() == 1) {
				    			timeString = timeString + context.getString(R.string.tap_4f9f859efda8f99c19f535cad23479f5);
				    		}
							if (getLabelDiaperLastTime() != null) getLabelDiaperLastTime().setText(timeString);
							showingClockOnDiaper = true;
						} else {
							if (getLabelDiaperLastTime() != null) getLabelDiaperLastTime().setText(BTDateTime.timeDeltaString(context, stats.getLastDiaper().getTime(), today));
							showingClockOnDiaper = false;
						}
		    			// Details come from the entry's status rendered with the context.
		    			if (getLabelDiaperLastDetails() != null) getLabelDiaperLastDetails().setText(stats.getLastDiaper().getStatus().toString(context));
		    			if (getLabelDiaperTips() != null) getLabelDiaperTips().setVisibility(View.GONE);
                    }
	    		} else {
					// showStatLine gets the whole type set and draws the line of every requested
					// section, not only the diaper line.
					showStatLine(type);
				}
			}	

	    	//feeding
			if (type.contains(ActivityType.ActivityTypeFormula) 
					|| type.contains(ActivityType.ActivityTypeNursing) 
					|| type.contains(ActivityType.ActivityTypePumped) 
					|| type.contains(ActivityType.ActivityTypeOtherFeed)) {
				if (onlyLast) {
					if (stats.getLastFeed() == null) {
						if (getLabelFeedLastTime() != null) getLabelFeedLastTime().setText("");
						if (getLabelFeedLastDetails() != null) getLabelFeedLastDetails().setText("");
						if (getLabelFeedTips() != null) getLabelFeedTips().setVisibility(View.VISIBLE);
					} else {
		    			//last feed time
		    			boolean isShowingClock = SingletoneHolder.getInstance(context).getConfiguration().isShowingClockOnFeed();
		    			if (isShowingClock) {
		    		    	String feedTimeString = BTDateTime.shortStringForDateTime(context, stats.getLastFeed().getTime(), true);
		    		    	if (SingletoneHolder.getInstance(context).getConfiguration().getShowTimeFormatSwitchTip() == 1) {
		    		    		feedTimeString = feedTimeString + context.getString(R.string.tap_4f9f859efda8f99c19f535cad23479f5);
		    		    	}
		    		    	if (getLabelFeedLastTime() != null) getLabelFeedLastTime().setText(feedTimeString);
		    		    	showingClockOnFeed = true;
		    			} else {
		    				if (getLabelFeedLastTime() != null) getLabelFeedLastTime().setText(BTDateTime.timeDeltaString(context, stats.getLastFeed().getTime(), today));
		    				showingClockOnFeed = false;
		    			}
		    			
                        //details
                        if (stats.getLastFeed() instanceof Formula) {
                            // Details follow the runtime class of the last feed, tested in this
                            // order: Formula, Pumped, OtherFeed, Supplements4, Nursing. A class
                            // matching none of them leaves the details label as it was, though the
                            // tips label below is still hidden.
                            Formula formula = (Formula)stats.getLastFeed();
                            // The format resource takes one argument, the amount rendered with the
                            // user's unit setting.
                            if (getLabelFeedLastDetails() != null) getLabelFeedLastDetails().setText(String.format(context.getString(R.string.formula_6a0d3c745b680fe8ae9df3153023e75a), formula.getAmount().getValueStringOnSetting(context)));
                        } else if (stats.getLastFeed() instanceof Pumped) {
                            Pumped pumped = (Pumped)stats.getLastFeed();
                            if (getLabelFeedLastDetails() != null) getLabelFeedLastDetails().setText(String.format(context.getString(R.string.pumped_edf6288fe4181d8aa8b9af11fa482fcb), pumped.getAmount().getValueStringOnSetting(context)));
                        } else if (stats.getLastFeed() instanceof OtherFeed) {
                            OtherFeed otherFeed = (OtherFeed)stats.getLastFeed();
                            String feedText;
                            NumberFormat nf;
                            // The text starts with the feed type's name, or the generic supplement
                            // string when there is no type. The amount is added only when
                            // positive, with at most two fraction digits, and the unit only when
                            // non-empty. Example: 2.5 stays "2.5" and 3.0 becomes "3".
                            if (otherFeed.getFeedType() != null) {
                                feedText = otherFeed.getFeedType().getName(context);
                                if (otherFeed.getAmount() != null && otherFeed.getAmount().getValue() > 0) {
                                    nf = NumberFormat.getInstance();
                                    nf.setMaximumFractionDigits(2);
                                    
                                    feedText += " " + nf.format(otherFeed.getAmount().getValue());
                                    if (otherFeed.getUnit() != null && otherFeed.getUnit().length() > 0) {
                                        feedText += " " + otherFeed.getUnit();
                                    } 
                                }
                            } else {
                                feedText = context.getString(R.string.Supplement);
                                if (otherFeed.getAmount() != null && otherFeed.getAmount().getValue() > 0) {
                                    nf = NumberFormat.getInstance();
                                    nf.setMaximumFractionDigits(2);
                                    
                                    feedText += " " + nf.format(otherFeed.getAmount().getValue());
                                    if (otherFeed.getUnit() != null && otherFeed.getUnit().length() > 0) {
                                        feedText += " " + otherFeed.getUnit();
                                    } 
                                }
                            }
                            if (getLabelFeedLastDetails() != null) getLabelFeedLastDetails().setText(feedText);
                        } else if (stats.getLastFeed() instanceof Supplements4) {
                            Supplements4 supplements = (Supplements4)stats.getLastFeed();
                            if (getLabelFeedLastDetails() != null) getLabelFeedLastDetails().setText(supplements.toReviewString(context));
                        } else if (stats.getLastFeed() instanceof Nursing) {
                            // A running or paused session shows its state as details and adds a
                            // marker after the time: one marker for left or right running, another
                            // for either side paused, none for other states. This time label
                            // overwrites the one written above.
                            if (stats.getLastFeed() instanceof NursingSession) {
                                NursingSession session = (NursingSession)stats.getLastFeed();
                                String details;
                                String clockTipsString;
                                switch (session.getState()) {
                                case NursingSessionStateLeftRunning:
	                            	details = context.getString(R.string.nursing_on_left);
                                    clockTipsString = " \u25B6";
                                    break;
                                case NursingSessionStateRightRunning:
	                            	details = context.getString(R.string.nursing_on_right);
                                    clockTipsString = " \u25B6";
                                    break;
                                case NursingSessionStateLeftPaused:
                                case NursingSessionStateRightPaused:
                                	details = context.getString(R.string.nursing_paused);
                                    clockTipsString = " \u2759\u2759";
                                    break;
                                default:
                                    details = context.getString(R.string.Nursing);
                                    clockTipsString = "";
                                    break;
                                }
                                if (getLabelFeedLastDetails() != null) getLabelFeedLastDetails().setText(details);
                                
                                String feedTimeString;
                    			boolean isShowingClockOnSession = SingletoneHolder.getInstance(context).getConfiguration().isShowingClockOnFeed();
                    			if (isShowingClockOnSession) {
                    		    	feedTimeString = BTDateTime.shortStringForDateTime(context, stats.getLastFeed().getTime(), true) + clockTipsString;
                    		    	if (SingletoneHolder.getInstance(context).getConfiguration().getShowTimeFormatSwitchTip() == 1) {
                    		    		feedTimeString = feedTimeString + context.getString(R.string.tap_4f9f859efda8f99c19f535cad23479f5);
                    		    	}
                    		    	showingClockOnFeed = true;
                                } else {
                    				feedTimeString = BTDateTime.timeDeltaString(context, stats.getLastFeed().getTime(), today) + clockTipsString;
                    				showingClockOnFeed = false;
                                }
                    			if (getLabelFeedLastTime() != null) getLabelFeedLastTime().setText(feedTimeString);
                            } else {
                                // A finished nursing shows the left and right durations summed,
                                // followed by the side it finished on when that side is left or
                                // right.
                                Nursing nursing = (Nursing)stats.getLastFeed();
                                String details = context.getString(R.string.nursing_6815a490b7f95946ed8884e9be86ed4f);
                                details = String.format(details, BTDateTime.durationString(context, nursing.getLeftDuration() + nursing.getRightDuration()));
                                switch (nursing.getFinishSide()) {
                                case NursingFinishSideLeft:
                                    details += " " + context.getString(R.string.L);
                                    break;
                                case NursingFinishSideRight:
                                    details += " " + context.getString(R.string.R);
                                    break;
                                default:
                                    break;
                                }
                                if (getLabelFeedLastDetails() != null) getLabelFeedLastDetails().setText(details);
                                
                                //show time from the end of nursing
                                if (!SingletoneHolder.getInstance(context).getConfiguration().isNursingStatFromBegin()) {
	                                // Unless the setting counts from the start, the time is moved
	                                // to the end of the feed, since the durations are minutes.
	                                // Example: start 10:00 with left 12 and right 8 gives 10:20.
	                                // It is shown as a clock time or a distance from now and
	                                // replaces the start-based label written above.
	                                Date timeToUse = new Date(nursing.getTime().getTime() + (nursing.getLeftDuration() + nursing.getRightDuration()) * 60 * 1000);
	                    			if (SingletoneHolder.getInstance(context).getConfiguration().isShowingClockOnFeed()) {
	                    		    	String timeString = BTDateTime.shortStringForDateTime(context, timeToUse, true);
	                    		    	if (SingletoneHolder.getInstance(context).getConfiguration().getShowTimeFormatSwitchTip() == 1) {
	                    		    		timeString = timeString + context.getString(R.string.tap_4f9f859efda8f99c19f535cad23479f5);
	                    		    	}
	                    		    	if (getLabelFeedLastTime() != null) getLabelFeedLastTime().setText(timeString);
	                    		    	showingClockOnFeed = true;
	                                } else {
	                    				if (getLabelFeedLastTime() != null) getLabelFeedLastTime().setText(BTDateTime.timeDeltaString(context, timeToUse, today));
	                    				showingClockOnFeed = false;
	                                }
                                }
                            }
                        }
                    	// Reached for every non-null last feed, whether or not a details branch
                    	// matched.
                    	if (getLabelFeedTips() != null) getLabelFeedTips().setVisibility(View.GONE);
					}
				} else {
					showStatLine(type);
				}
			}

			//sleep
			if (type.contains(ActivityType.ActivityTypeSleep)) {
				if (onlyLast) {
					if (stats.getLastSleep() != null) {
			    		boolean isLastSleepOnGoing = false;
			    		int minutesSinceStartSleep = 0;
			    		
			            // A duration of zero or less means the sleep is still going. Its length is
			            // then the minutes since it began, clamped at zero for a start later than
			            // now. Example: started 21:00, now 22:15, gives 75.
			            int duration = stats.getLastSleep().getDuration();
			            if (duration <= 0) {
			            	isLastSleepOnGoing = true;
			            	minutesSinceStartSleep = BTDateTime.minutesFrom(stats.getLastSleep().getTime(), today);
			            	if (minutesSinceStartSleep < 0) minutesSinceStartSleep = 0;
			            	duration = minutesSinceStartSleep;
			            }
			            
			            if (getLabelSleepLastDetails() != null) {
			            	if (duration <= 0) {
								getLabelSleepLastDetails().setText(context.getString(R.string.fell_asleep));
			            	} else {
			            		getLabelSleepLastDetails().setText(String.format(context.getString(R.string.slept), BTDateTime.durationString(context, duration)));
			            	}
			            }
			            
			            //update time 
			            boolean isShowingClock = SingletoneHolder.getInstance(context).getConfiguration().isShowingClockOnSleep();
						// In clock mode an ongoing sleep shows its start, and a finished one shows
						// "start - end" with end equal to start plus the duration in minutes:
						// 21:00 with 90 gives 21:00 - 22:30. In delta mode the distance counts
						// from the start while the sleep goes on and from the end once it has
						// finished.
						if (isShowingClock) {
			            	if (isLastSleepOnGoing) {
				    		    String sleepTimeString = BTDateTime.shortStringForDateTime(context, stats.getLastSleep().getTime(), true);
				    		    if (SingletoneHolder.getInstance(context).getConfiguration().getShowTimeFormatSwitchTip() == 1) {
				    		    	sleepTimeString = sleepTimeString + context.getString(R.string.tap_4f9f859efda8f99c19f535cad23479f5);
				    		    }
				    		    if (getLabelSleepLastTime() != null) getLabelSleepLastTime().setText(sleepTimeString);
				    		    showingClockOnSleep = true;
			            	} else {
			            		Date showingTime = new Date(stats.getLastSleep().getTime().getTime() + duration * 60 * 1000);
				    		    if (getLabelSleepLastTime() != null) getLabelSleepLastTime().setText(String.format("%s - %s", BTDateTime.shortStringForDateTime(context, stats.getLastSleep().getTime(), true),
				    		    		BTDateTime.shortStringForDateTime(context, showingTime, true)));
				    		    showingClockOnSleep = true;
			    		    }
			            } else {
			            	Date showingTime = stats.getLastSleep().getTime();
			            	if (isLastSleepOnGoing) ;
			    		    else {
			    		    	showingTime = new Date(showingTime.getTime() + duration * 60 * 1000);
			    		    }
							if (getLabelSleepLastTime() != null) getLabelSleepLastTime().setText(BTDateTime.timeDeltaString(context, showingTime, today));
							showingClockOnSleep = false;
			            }
			            // The suffix is added to whatever the time label now holds, so it comes
			            // after the tap hint when one was written.
			            if (isLastSleepOnGoing) {
			                if (getLabelSleepLastTime() != null) {
	                            String stringBefore = getLabelSleepLastTime().getText().toString();
								String sleepBeginTimeString = stringBefore + " \ud83d\udca4";
			    		    	getLabelSleepLastTime().setText(sleepBeginTimeString);
			    		    }
			            }

		    			if (getLabelSleepTips() != null) getLabelSleepTips().setVisibility(View.GONE);
		    		} else {
		    			if (getLabelSleepLastTime() != null) getLabelSleepLastTime().setText("");
		    			if (getLabelSleepLastDetails() != null) getLabelSleepLastDetails().setText("");
		    			if (getLabelSleepTips() != null) getLabelSleepTips().setVisibility(View.VISIBLE);
		    		}
	    		} else {
					showStatLine(type);
				}
			}
			
			//other activity:, weigth, height, vaccine, medicine, fever, etc
			if ((type.contains(ActivityType.ActivityTypeOtherActivity) 
					|| type.contains(ActivityType.ActivityTypeMilestone) 
					|| type.contains(ActivityType.ActivityTypeGrowth) 
					|| type.contains(ActivityType.ActivityTypeTemperature) 
					|| type.contains(ActivityType.ActivityTypeMedicine) 
					|| type.contains(ActivityType.ActivityTypeVaccine)) && onlyLast) {
                // With no entry the labels clear, the tips label shows, and the session label is
                // emptied and hidden.
                Activity otherActivity = stats.getLastOther();
                if (otherActivity == null ){
                    if (getLabelOtherLastTime() != null) getLabelOtherLastTime().setText("");
                    if (getLabelOtherLastDetails() != null) getLabelOtherLastDetails().setText("");
                    if (getLabelOtherTips() != null) getLabelOtherTips().setVisibility(View.VISIBLE);
                    if (getLabelOtherSession() != null) {
                        getLabelOtherSession().setText("");
                        getLabelOtherSession().setVisibility(View.GONE);
                    }
                } else {
	                //other activity view time as other times
	    			boolean isShowingClock = SingletoneHolder.getInstance(context).getConfiguration().isShowingClockOnOthers();
	    			if (isShowingClock) {
			    		String timeString = BTDateTime.shortStringForDateTime(context, otherActivity.getTime(), true);
			    		if (SingletoneHolder.getInstance(context).getConfiguration().getShowTimeFormatSwitchTip() == 1) {
			    			timeString = timeString + context.getString(R.string.tap_4f9f859efda8f99c19f535cad23479f5);
			    		}
	    				if (getLabelOtherLastTime() != null) getLabelOtherLastTime().setText(timeString);
	    				showingClockOnOthers = true;
	    			} else {
	    				if (getLabelOtherLastTime() != null) getLabelOtherLastTime().setText(BTDateTime.timeDeltaString(context, otherActivity.getTime(), today));
	    				showingClockOnOthers = false;
	    			}
	    			//weigth, height, head size
                    if (otherActivity instanceof Growth) {
                        // Length, weight and head size are added in that order, each only when
                        // present and positive. Example: only a weight gives the growth title
                        // followed by the weight string.
                        Growth growth = (Growth)otherActivity;
                        String content = context.getString(R.string.Growth);
                        if (growth.getLength() != null && growth.getLength().getValue() > 0) {
                            content += " " + growth.getLength().getValueStringOnSetting(context);
                        }
                        if (growth.getWeight() != null && growth.getWeight().getValue() > 0) {
                            content += " " + growth.getWeight().getValueStringOnSetting(context);
                        }
                        if (growth.getHead() != null && growth.getHead().getValue() > 0) {
                            content += " " + growth.getHead().getValueStringOnSetting(context);
                        }
                        if (getLabelOtherLastDetails() != null) getLabelOtherLastDetails().setText(content);
                    } else if (otherActivity instanceof Milestone) {
                        Milestone milestone = (Milestone)otherActivity;
                        if (getLabelOtherLastDetails() != null) {
                            if (milestone.getMilestoneType() != null) {
                                getLabelOtherLastDetails().setText(milestone.getMilestoneType().getName(context));
                            } else {
                                getLabelOtherLastDetails().setText(context.getString(R.string.Milestone));
                            }
                        }
                    } else if (otherActivity instanceof OtherActivity) {
                        OtherActivity other = (OtherActivity)otherActivity;
                        if (getLabelOtherLastDetails() != null) getLabelOtherLastDetails().setText(other.toReviewString(context));
                        // A running session replaces the time label just written with one that
                        // ends in the running marker, in both time forms.
                        if (otherActivity instanceof OtherActivitySession) {
                            String clockTipsString = " \u25B6";
                            String timeString;
                            
                			boolean isShowingClockOnSession = SingletoneHolder.getInstance(context).getConfiguration().isShowingClockOnOthers();
                			if (isShowingClockOnSession) {
                				timeString = BTDateTime.shortStringForDateTime(context, otherActivity.getTime(), true) + clockTipsString;
                		    	if (SingletoneHolder.getInstance(context).getConfiguration().getShowTimeFormatSwitchTip() == 1) {
                		    		timeString = timeString + context.getString(R.string.tap_4f9f859efda8f99c19f535cad23479f5);
                		    	}
                		    	if (getLabelOtherLastTime() != null) getLabelOtherLastTime().setText(timeString);
		    					showingClockOnOthers = true;
                			} else {
			    				if (getLabelOtherLastTime() != null) getLabelOtherLastTime().setText(BTDateTime.timeDeltaString(context, otherActivity.getTime(), today) + clockTipsString);
			    				showingClockOnOthers = false;
                			}
                        }
                    } else {
                        if (getLabelOtherLastDetails() != null) getLabelOtherLastDetails().setText(otherActivity.toReviewString(context));
                    }
	    			if (getLabelOtherTips() != null) getLabelOtherTips().setVisibility(View.GONE);
	    			//running session of other activity
                    if (getLabelOtherSession() != null) {
                        // When the latest other entry is not itself a session, a running
                        // OtherActivitySession from getLastOtherActivity is shown here; otherwise
                        // the label hides. When the latest entry is a session, it already fills
                        // the main labels, so this label is hidden.
                        if (!(otherActivity instanceof OtherActivitySession)) {
                            OtherActivity session = stats.getLastOtherActivity();
                            if (session == null || (!(session instanceof OtherActivitySession))) {
                                getLabelOtherSession().setText("");
                                getLabelOtherSession().setVisibility(View.GONE);
                            } else {
                            	String sessionString = session.toReviewString(context);
                                getLabelOtherSession().setText(sessionString);
                                getLabelOtherSession().setVisibility(View.VISIBLE);
                            }
                        } else {
                            getLabelOtherSession().setText("");
                            getLabelOtherSession().setVisibility(View.GONE);
                        }
                    }
                }
			}
			
			//pumping
			if (type.contains(ActivityType.ActivityTypePump)) {
				if (onlyLast) {
	    			if (stats.getLastPump() != null) {
	    				String clockTipsString = "";
	                    // Pump sessions get the running marker after the time, in both clock and
	                    // delta form.
	                    if (stats.getLastPump() instanceof PumpSession) {
	                        clockTipsString = " \u25B6";
	                    }
		    			boolean isShowingClock = SingletoneHolder.getInstance(context).getConfiguration().isShowingClockOnPump();
		    			if (isShowingClock) {
				    		String timeString = BTDateTime.shortStringForDateTime(context, stats.getLastPump().getTime(), true) + clockTipsString;
				    		if (SingletoneHolder.getInstance(context).getConfiguration().getShowTimeFormatSwitchTip() == 1) {
				    			timeString = timeString + context.getString(R.string.tap_4f9f859efda8f99c19f535cad23479f5);
				    		}
		    				if (getLabelPumpLastTime() != null) getLabelPumpLastTime().setText(timeString);
		    				showingClockOnPump = true;
		    			} else {
		    				if (getLabelPumpLastTime() != null) getLabelPumpLastTime().setText(BTDateTime.timeDeltaString(context, stats.getLastPump().getTime(), today) + clockTipsString);
		    				showingClockOnPump = false;
		    			}
	    				
		    			if (getLabelPumpLastDetails() != null) getLabelPumpLastDetails().setText(stats.getLastPump().toReviewString(context));
		    			if (getLabelPumpTips() != null) getLabelPumpTips().setVisibility(View.GONE);
		    		} else {
		    			if (getLabelPumpLastTime() != null) getLabelPumpLastTime().setText("");
		    			if (getLabelPumpLastDetails() != null) getLabelPumpLastDetails().setText("");
		    			if (getLabelPumpTips() != null) getLabelPumpTips().setVisibility(View.VISIBLE);
		    		}
				} else {
	    			showStatLine(type);
				}
			}
			
		} catch (Exception ex) {
			final Writer result = new StringWriter();
    		final PrintWriter printWriter = new PrintWriter(result);
    		ex.printStackTrace(printWriter);
    		String stacktrace = result.toString();
    		String details = ex.getMessage() + "\r\n" + stacktrace;
    		log.error(details);
    		
    		// On any rendering failure the stats are reloaded once for the currently stale types,
    		// and the callback then redraws; the stale set is cleared first, so a redraw that fails
    		// again does not reload them all again.
    		EnumSet<ActivityType> reloadType = this.staleType;
    		this.staleType = EnumSet.noneOf(ActivityType.class);
    		loadStatOnePass(reloadType);
		}
    }

    /**
     * Removes every pending post of the shared runnable, whether it came from the loop itself or
     * from loadStatRepeatDelay.
     */
    public void cancelAllRepeatRoutine() {
		handler.removeCallbacks(runable);
	}
}
