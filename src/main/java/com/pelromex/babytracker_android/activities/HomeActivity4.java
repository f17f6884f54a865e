/*
 * Runs the home screen as a fragment. On each resume it binds a database service and, when a cloud
 * backend is configured, a backup service. The database binding then drives startup through one of
 * several paths: a widget launch, a baby ID handed in, a clone import, or the normal load. The
 * normal load fills a swipeable baby image pager, resolves the current baby and hands it to a
 * MainViewModule4, which fills the labels and alarm buttons this fragment exposes through its
 * getters and refreshes them on a repeating schedule. Category buttons either open a row of
 * sub-buttons or ask the host activity, which must implement MainActions, to show an input screen
 * with a new or resumed record. The visible flag, true only between onResume and onPause, gates
 * most database callbacks, and most handlers share dbService, currentBaby and subButtons.
 */
package com.pelromex.babytracker_android.activities;

import android.Manifest;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.backup.BackupService;
import com.pelromex.babytracker_android.btai.BTAIPlusManager;
import com.pelromex.babytracker_android.btai.BTAIWhatsNextCardView;
import com.pelromex.babytracker_android.btai.BTAIWhatsNextController;
import com.pelromex.babytracker_android.component.BTWidgetHelper4;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.BabyHolder;
import com.pelromex.babytracker_android.data_objects.Diaper;
import com.pelromex.babytracker_android.data_objects.Formula;
import com.pelromex.babytracker_android.data_objects.Growth;
import com.pelromex.babytracker_android.data_objects.Joy;
import com.pelromex.babytracker_android.data_objects.Medication;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.Nursing;
import com.pelromex.babytracker_android.data_objects.NursingSession;
import com.pelromex.babytracker_android.data_objects.OtherActivity;
import com.pelromex.babytracker_android.data_objects.OtherActivitySession;
import com.pelromex.babytracker_android.data_objects.Pump;
import com.pelromex.babytracker_android.data_objects.PumpSession;
import com.pelromex.babytracker_android.data_objects.Pumped;
import com.pelromex.babytracker_android.data_objects.Sleep;
import com.pelromex.babytracker_android.data_objects.Supplements4;
import com.pelromex.babytracker_android.data_objects.Temperature;
import com.pelromex.babytracker_android.data_objects.Vaccine;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.Configuration;
import com.pelromex.babytracker_android.utility.MainViewModule4;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.EnumSet;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * One fragment object is the ServiceConnection for both service bindings, so the connect and
 * disconnect callbacks tell the two apart by the component's class name. It is also the
 * MainViewModuleView4 that the view module writes its labels and alarm titles into.
 */
public class HomeActivity4 extends Fragment implements ServiceConnection, MainViewModule4.MainViewModuleView4 {
	
	static final XLogger log = XLoggerFactory.getXLogger(HomeActivity4.class);
	
	static float ratio = 1.77f;
	
	/**
	 * Launch parameters read during the database connection: widgetActivityType picks the input
	 * screen that onWidgetAction opens, and widgetBabyID names the baby to make current.
	 */
	public ActivityType widgetActivityType = null;
	public String widgetBabyID = null;
	public boolean hasDataClone = false; // on launch for imported data clone
	public boolean failedImport = false; // on launch but missing permission
	public boolean launchedForImport = false; // finish right away instead of loading the babies
	/**
	 * Zero means the launch did not come from a widget. onPause resets it together with
	 * hasDataClone and failedImport, so these launch flags take effect for one resume only.
	 */
	public int widgetID = 0;
	
	/**
	 * Null from connectDB until the binding completes, and again after a disconnect. Action
	 * handlers that need the database return early while it is null instead of waiting for it.
	 */
	private BTDatabaseService dbService;
	private BackupService backupService = null;
	
	private ConstraintLayout rootLayout;
	
	private ViewPager babyImgPager;
	/**
	 * Pager positions are not baby indexes. With more than one baby, position 0 and position
	 * count+1 act as wraparound pages and the real babies sit at positions 1 to count.
	 * virtualPageFor converts a baby index to a pager position.
	 */
	private HomeBabyImagePagerAdapter homeBabyPagerAdapter;
	private TextView textBabyInfoTips;
	private TextView textBabySwipeTips;
	private LinearLayout babyImgDots;
	/**
	 * Holds one bullet per baby, coloured by updateBabyDot. It is null when there is one baby or
	 * none, which makes updateBabyDot a no-op.
	 */
	private TextView[] babyImgDotViews;
	private View babyImgBG;
	
	private Button buttonFeed;
	private ViewGroup buttonFeedGroup;
	private Button buttonFormula;
	private TextView buttonFormulaTitle;
	private Button buttonSupplement;
	private TextView buttonSupplementTitle;
	private Button buttonPumped;
	private TextView buttonPumpedTitle;
	private Button buttonNursing;
	private TextView buttonNursingTitle;
	
	private Button buttonOthers;
	private ViewGroup buttonOtherGroup;
	private Button buttonVaccine;
	private TextView buttonVaccineTitle;
	private Button buttonMedication;
	private TextView buttonMedicationTitle;
	private Button buttonMilestone;
	private TextView buttonMilestoneTitle;
	private Button buttonJoy;
	private TextView buttonJoyTitle;
	private Button buttonGrowth;
	private TextView buttonGrowthTitle;
	private Button buttonOtherActivity;
	private TextView buttonOtherActivityTitle;
	private Button buttonTemperature;
	private TextView buttonTemperatureTitle;
	
	private Button buttonDiaper;
	
	private Button buttonSleep;
	
	private Button buttonPump;
	
	private Button buttonReview;
	private Button buttonChart;
	private Button buttonProgress;
	private Button buttonSettings;
	private Button buttonSettingsBG;
	
	private TextView labelBabyAge;
	private TextView labelBabyName;
	
	private TextView labelFeedLastTime;
	private TextView buttonFeedIcon;
	private Button buttonFeedLastTime;
	private TextView labelFeedLastDetails;
	private TextView labelFeedStat;
	private TextView labelFeedTips;
	
	private TextView labelDiaperLastTime;
	private TextView buttonDiaperIcon;
	private Button buttonDiaperLastTime;
	private TextView labelDiaperLastDetails;
	private TextView labelDiaperStat;
	private TextView labelDiaperTips;
	
	private TextView labelSleepLastTime;
	private TextView buttonSleepIcon;
	private Button buttonSleepLastTime;
	private TextView labelSleepLastDetails;
	private TextView labelSleepStat;
	private TextView labelSleepTips;
	
	private TextView labelOtherLastTime;
	private TextView buttonOthersIcon;
	private Button buttonOtherLastTime;
	private TextView labelOtherLastDetails;
	private TextView labelOtherSession;
	private TextView labelOtherTips;
	
	private TextView labelPumpLastTime;
	private TextView buttonPumpIcon;
	private Button buttonPumpLastTime;
	private TextView labelPumpLastDetails;
	private TextView labelPumpStat;
	private TextView labelPumpTips;
	
	private View viewFeedDivide;
	private View viewDiaperDivide;
	private View viewSleepDivide;
	private View viewPumpDivide;
	
	private Button buttonFeedAlarm;
	private TextView buttonFeedAlarmTitle;
	private Button buttonDiaperAlarm;
	private TextView buttonDiaperAlarmTitle;
	private Button buttonSleepAlarm;
	private TextView buttonSleepAlarmTitle;
	private Button buttonPumpingAlarm;
	private TextView buttonPumpingAlarmTitle;
	private Button buttonOthersAlarm;
	private TextView buttonOthersAlarmTitle;
	
	private ConstraintLayout barsLayout;
	private SwipeRefreshLayout refreshLayout;
	
	/**
	 * Set true in onResume and false in onPause. Database callbacks that arrive after the pause
	 * check it and skip UI work and host actions.
	 */
	protected boolean visible = false;
	
	// back end data
	private ArrayList<Baby> allBabies;
	/**
	 * Only onGetCurrentBaby assigns it, and only with a non-null baby, so it keeps the last
	 * selection until another baby is chosen. Most input handlers return while it is null.
	 */
	private Baby currentBaby;
	/**
	 * Created for the first non-null baby and reused afterwards. On each later selection its baby,
	 * context, view and service are replaced through setters.
	 */
	private MainViewModule4 module;
	
	private FirebaseAnalytics firebaseAnalytics;
	
	private HorizontalScrollView otherGroupScroll;
	/**
	 * Each flag records that its slide transition has been built for the current view. init clears
	 * both, so a newly created view builds its own transition.
	 */
	private boolean isSetFeedAnimation;
	private boolean isSetOtherAnimation;
	
	/**
	 * The sub-button group that is currently open, or null. dismissSubButtons hides it and clears
	 * this field, and its true result lets a tap close the group without doing anything else.
	 */
	private ViewGroup subButtons;
	
	// warning
	private ConstraintLayout warningView;
	private TextView warningTitle;
	private TextView warningSubtitle;
	private Button buttonWarning;
	private Button buttonCancelWarning;
	
	/**
	 * True only while setAdapter runs in setupBabyPager, so the page-selected callback ignores any
	 * selection that the adapter swap causes.
	 */
	private boolean isSettingUpPager = false;
	
	private int babyDotThemeColor = Color.DKGRAY;
	
	/**
	 * Multi-window state captured in onResume. In split mode onLayout does nothing and
	 * adjustImageHeight hides the image background.
	 */
	private boolean isSplit;
	
	/**
	 * Set while onLayout applies a new image ratio, so the layout pass caused by that change does
	 * not grow the ratio again straight away.
	 */
	private boolean adjustingHeight = false;
	
	/**
	 * Clears per-view state before a new view is wired up. The public launch fields are not
	 * touched here; onPause resets some of them.
	 */
	private void init() {
		this.dbService = null;
		this.currentBaby = null;
		this.subButtons = null;
		
		this.isSetFeedAnimation = false;
		this.isSetOtherAnimation = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		log.entry("onCreateView");
		// Inflated without attaching, because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.activity_home4, container, false);
		
		this.init();
		
		this.firebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());
		
		this.rootLayout = view.findViewById(R.id.ActivityHome4);
		
		// Both sub-button groups start hidden. onFeed and onOthers show them, and
		// dismissSubButtons hides them again.
		this.buttonFeedGroup = (ViewGroup) view.findViewById(R.id.feed_button_group);
		this.buttonFeedGroup.setVisibility(View.GONE);
		
		this.buttonOtherGroup = (ViewGroup) view.findViewById(R.id.other_button_group);
		this.buttonOtherGroup.setVisibility(View.GONE);
		this.otherGroupScroll = (HorizontalScrollView) view.findViewById(R.id.other_button_group_scroll);
		
		this.textBabyInfoTips = view.findViewById(R.id.main_baby_tips);
		// Moves the tip down by half the status bar's top inset, for example 24 px for a 48 px
		// inset. Returning CONSUMED stops the insets from being dispatched further down this
		// view's subtree.
		ViewCompat.setOnApplyWindowInsetsListener(this.textBabyInfoTips, (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
			v.setTranslationY((float) insets.top / 2f);
			return WindowInsetsCompat.CONSUMED;
		});
		
		this.textBabySwipeTips = view.findViewById(R.id.main_baby_swipe_tips);
		this.textBabySwipeTips.setVisibility(View.INVISIBLE);
		
		this.babyImgPager = view.findViewById(R.id.main_baby_img_pager);
		// The single-tap callback fires only after the detector rules out a double tap. A plain
		// tap on the pager therefore opens baby selection, while swipes still reach the pager.
		GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				HomeActivity4.this.onBabyInfo();
				return true;
			}
		});
		this.babyImgPager.setOnTouchListener((v, event) -> {
			gestureDetector.onTouchEvent(event);
			// Return false so the ViewPager still handles swipes
			return false;
		});
		this.babyImgPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			
			}
			
			@Override
			public void onPageSelected(int i) {
				// Ignores selections made while the adapter is being replaced, and any that arrive
				// before both the baby list and the adapter exist.
				if (HomeActivity4.this.isSettingUpPager || HomeActivity4.this.allBabies == null || HomeActivity4.this.allBabies.isEmpty() || HomeActivity4.this.homeBabyPagerAdapter == null) {
					return;
				}
				
				final int realCount = HomeActivity4.this.allBabies.size();
				// Wraparound pages jump to their real twin without animation, and the jump selects
				// a new page that re-enters this method with a real position. With three babies,
				// position 0 jumps to 3 (the last baby) and position 4 jumps to 1 (the first
				// baby).
				if (realCount > 1) {
					if (i == 0) {
						babyImgPager.setCurrentItem(realCount, false);
						return;
					}
					
					if (i == realCount + 1) {
						babyImgPager.setCurrentItem(1, false);
						return;
					}
				}
				
				// A single baby has no wraparound pages, so its position is 0. Otherwise the real
				// index is the position minus one; for example, position 2 is baby 1.
				int babyIdx;
				if (realCount == 1) {
					babyIdx = 0;
				} else {
					babyIdx = i - 1;
				}
				
				HomeActivity4.this.updateBabyDot(babyIdx);
				
				Baby selectedBaby = HomeActivity4.this.allBabies.get(babyIdx);
				// Acts only when the selected baby differs by object ID from the current one. The
				// choice is saved as the current baby ID, and the baby is loaded through
				// onGetCurrentBaby. If the swipe tip was showing, it is hidden and switched off in
				// the configuration.
				if (HomeActivity4.this.currentBaby == null || !selectedBaby.getObjectID().equals(HomeActivity4.this.currentBaby.getObjectID())) {
					final Activity act = getActivity();
					if (act != null) {
						Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
						configuration.setCurrentBabyID(selectedBaby.getObjectID());
					}
					if (HomeActivity4.this.textBabySwipeTips.getVisibility() == View.VISIBLE) {
						HomeActivity4.this.textBabySwipeTips.setVisibility(View.INVISIBLE);
						final Activity act2 = getActivity();
						if (act2 != null) {
							Configuration configuration = SingletoneHolder.getInstance(act2.getApplicationContext()).getConfiguration();
							configuration.setShowBabySwipeTip(false);
						}
					}
					HomeActivity4.this.onGetCurrentBaby(selectedBaby);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int i) {
			
			}
		});
		this.babyImgBG = view.findViewById(R.id.main_baby_img_bg);
		
		this.babyImgDots = view.findViewById(R.id.main_baby_dots);
		
		// Reads the theme colour for the highlighted dot, falling back to dark grey when the
		// attribute is absent. The TypedArray is recycled once the value has been read.
		TypedArray a = view.getContext().obtainStyledAttributes(new int[]{R.attr.theme_color});
		this.babyDotThemeColor = a.getColor(0, Color.DKGRAY);
		a.recycle();
		
		this.buttonFeed = view.findViewById(R.id.main_feed);
		this.buttonFeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onFeed();
			}
		});
		this.buttonFeedIcon = view.findViewById(R.id.main_feed_icon);
		this.viewFeedDivide = view.findViewById(R.id.main_feed_divider);
		
		this.buttonOthers = view.findViewById(R.id.main_other);
		this.buttonOthers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onOthers();
			}
		});
		this.buttonOthersIcon = view.findViewById(R.id.main_other_icon);
		
		this.buttonDiaper = view.findViewById(R.id.main_diaper);
		this.buttonDiaper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onDiaper();
			}
		});
		this.buttonDiaperIcon = view.findViewById(R.id.main_diaper_icon);
		this.viewDiaperDivide = view.findViewById(R.id.main_diaper_divider);
		
		this.buttonSleep = view.findViewById(R.id.main_sleep);
		this.buttonSleep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onSleep();
			}
		});
		this.buttonSleepIcon = view.findViewById(R.id.main_sleep_icon);
		this.viewSleepDivide = view.findViewById(R.id.main_sleep_divider);
		
		this.buttonFormula = view.findViewById(R.id.feed_button_formula);
		this.buttonFormula.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onFormula();
			}
		});
		this.buttonFormulaTitle = view.findViewById(R.id.feed_button_formula_title);
		
		this.buttonPumped = view.findViewById(R.id.feed_button_pumped);
		this.buttonPumped.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onPumped();
			}
		});
		this.buttonPumpedTitle = view.findViewById(R.id.feed_button_pumped_title);
		
		this.buttonSupplement = view.findViewById(R.id.feed_button_other);
		this.buttonSupplement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onSupplement();
			}
		});
		this.buttonSupplementTitle = view.findViewById(R.id.feed_button_other_title);
		
		this.buttonNursing = view.findViewById(R.id.feed_button_nursing);
		this.buttonNursing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onNursing();
			}
		});
		this.buttonNursingTitle = view.findViewById(R.id.feed_button_nursing_title);
		
		this.buttonPump = view.findViewById(R.id.main_pump);
		this.buttonPump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onPump();
			}
		});
		this.buttonPumpIcon = view.findViewById(R.id.main_pump_icon);
		this.viewPumpDivide = view.findViewById(R.id.main_pump_divider);
		
		this.buttonVaccine = view.findViewById(R.id.other_button_group_vaccine);
		this.buttonVaccine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onVaccine();
			}
		});
		this.buttonVaccineTitle = view.findViewById(R.id.other_button_group_vaccine_title);
		
		this.buttonMedication = view.findViewById(R.id.other_button_group_medication);
		this.buttonMedication.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onMedication();
			}
		});
		this.buttonMedicationTitle = view.findViewById(R.id.other_button_group_medication_title);
		
		this.buttonMilestone = view.findViewById(R.id.other_button_group_milestone);
		this.buttonMilestone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onMilestone();
			}
		});
		this.buttonMilestoneTitle = view.findViewById(R.id.other_button_group_milestone_title);
		
		this.buttonJoy = view.findViewById(R.id.other_button_group_joy);
		this.buttonJoy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onJoy();
			}
		});
		this.buttonJoyTitle = view.findViewById(R.id.other_button_group_joy_title);
		
		this.buttonGrowth = view.findViewById(R.id.other_button_group_growth);
		this.buttonGrowth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onGrowth();
			}
		});
		this.buttonGrowthTitle = view.findViewById(R.id.other_button_group_growth_title);
		
		this.buttonOtherActivity = view.findViewById(R.id.other_button_group_other);
		this.buttonOtherActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onOtherActivity();
			}
		});
		this.buttonOtherActivityTitle = view.findViewById(R.id.other_button_group_other_title);
		
		this.buttonTemperature = view.findViewById(R.id.other_button_group_temperature);
		this.buttonTemperature.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onTemperature();
			}
		});
		this.buttonTemperatureTitle = view.findViewById(R.id.other_button_group_temperature_title);
		
		this.buttonReview = view.findViewById(R.id.main_review);
		this.buttonReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onReview();
			}
		});
		
		this.buttonChart = view.findViewById(R.id.main_chart);
		this.buttonChart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onChart();
			}
		});
		
		this.buttonProgress = view.findViewById(R.id.main_progress);
		this.buttonProgress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onProgress();
			}
		});
		
		this.buttonSettings = view.findViewById(R.id.main_setting);
		this.buttonSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onSettings();
			}
		});
		// The background behind the settings button opens settings as well, so a tap on either
		// view has the same effect.
		this.buttonSettingsBG = view.findViewById(R.id.main_setting_bg);
		this.buttonSettingsBG.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onSettings();
			}
		});
		
		this.labelBabyAge = view.findViewById(R.id.main_age);
		this.labelBabyName = view.findViewById(R.id.main_name);
		
		this.labelFeedLastTime = view.findViewById(R.id.main_feed_time);
		this.buttonFeedLastTime = view.findViewById(R.id.main_feed_time_button);
		this.labelFeedLastDetails = view.findViewById(R.id.main_feed_detail);
		this.labelFeedStat = view.findViewById(R.id.main_feed_stats);
		this.labelFeedTips = view.findViewById(R.id.main_feed_tips);
		
		this.labelDiaperLastTime = view.findViewById(R.id.main_diaper_time);
		this.buttonDiaperLastTime = view.findViewById(R.id.main_diaper_time_button);
		this.labelDiaperLastDetails = view.findViewById(R.id.main_diaper_detail);
		this.labelDiaperStat = view.findViewById(R.id.main_diaper_stats);
		this.labelDiaperTips = view.findViewById(R.id.main_diaper_tips);
		
		this.labelSleepLastTime = view.findViewById(R.id.main_sleep_time);
		this.buttonSleepLastTime = view.findViewById(R.id.main_sleep_time_button);
		this.labelSleepLastDetails = view.findViewById(R.id.main_sleep_detail);
		this.labelSleepStat = view.findViewById(R.id.main_sleep_stats);
		this.labelSleepTips = view.findViewById(R.id.main_sleep_tips);
		
		this.labelOtherLastTime = view.findViewById(R.id.main_other_time);
		this.buttonOtherLastTime = view.findViewById(R.id.main_other_time_button);
		this.labelOtherLastDetails = view.findViewById(R.id.main_other_detail);
		this.labelOtherSession = view.findViewById(R.id.main_other_session);
		this.labelOtherTips = view.findViewById(R.id.main_other_tips);
		
		this.labelPumpLastTime = view.findViewById(R.id.main_pump_time);
		this.buttonPumpLastTime = view.findViewById(R.id.main_pump_time_button);
		this.labelPumpLastDetails = view.findViewById(R.id.main_pump_detail);
		this.labelPumpStat = view.findViewById(R.id.main_pump_stats);
		this.labelPumpTips = view.findViewById(R.id.main_pump_tips);
		
		// alarm button in main screen
		this.buttonFeedAlarm = view.findViewById((R.id.main_feed_clock));
		this.buttonFeedAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onAlarmFeed();
			}
		});
		this.buttonFeedAlarmTitle = view.findViewById(R.id.main_feed_clock_time);
		
		this.buttonDiaperAlarm = view.findViewById((R.id.main_diaper_clock));
		this.buttonDiaperAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onAlarmDiaper();
			}
		});
		this.buttonDiaperAlarmTitle = view.findViewById(R.id.main_diaper_clock_time);
		
		this.buttonSleepAlarm = view.findViewById((R.id.main_sleep_clock));
		this.buttonSleepAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onAlarmSleep();
			}
		});
		this.buttonSleepAlarmTitle = view.findViewById(R.id.main_sleep_clock_time);
		
		this.buttonPumpingAlarm = view.findViewById((R.id.main_pump_clock));
		this.buttonPumpingAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onAlarmPump();
			}
		});
		this.buttonPumpingAlarmTitle = view.findViewById(R.id.main_pump_clock_time);
		
		this.buttonOthersAlarm = view.findViewById((R.id.main_other_clock));
		this.buttonOthersAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity4.this.onAlarmOthers();
			}
		});
		this.buttonOthersAlarmTitle = view.findViewById(R.id.main_other_clock_time);
		
		this.warningView = view.findViewById(R.id.main_backup_warning);
		this.warningTitle = view.findViewById(R.id.main_backup_warning_title);
		this.warningSubtitle = view.findViewById(R.id.main_backup_warning_subtitle);
		this.buttonWarning = view.findViewById(R.id.main_backup_warning_enable);
		this.buttonCancelWarning = view.findViewById(R.id.main_backup_warning_cancel);
		
		this.barsLayout = view.findViewById(R.id.main_bars);
		this.refreshLayout = view.findViewById(R.id.main_refresh);
		// Pull-to-refresh uploads new transactions only when sync is on. Otherwise, or with no
		// bound database service, the spinner stops at once. onResume also disables the gesture
		// entirely while sync is off.
		this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (HomeActivity4.this.dbService == null) {
					HomeActivity4.this.refreshLayout.setRefreshing(false);
					return;
				}
				final Activity act = getActivity();
				boolean isSyncOn = false;
				if (act != null) {
					Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
					isSyncOn = configuration.isSync();
				}
				if (isSyncOn) {
					HomeActivity4.this.refreshLayout.setRefreshing(true);
					HomeActivity4.this.dbService.startUploadNewTransaction(new DatabaseCallback() {
						@Override
						public void DatabaseDone(DatabaseResult result) {
							// If the fragment has paused by the time the upload finishes, the
							// callback returns without touching the spinner.
							if (!HomeActivity4.this.visible) {
								return;
							}
							HomeActivity4.this.refreshLayout.setRefreshing(false);
						}
					}, null);
				} else {
					HomeActivity4.this.refreshLayout.setRefreshing(false);
				}
			}
		});
		
		// The listener sits on the window's observer, so it is taken off while this view is
		// detached; otherwise each new view of this screen would add one more.
		final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				HomeActivity4.this.onLayout();
			}
		};
		view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				// Removing the listener before adding it keeps a single registration. Without
				// this, the listener added just above, or one from an earlier attach, would be
				// registered a second time when the view attaches.
				v.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
				v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
			}
			@Override
			public void onViewDetachedFromWindow(View v) {
				v.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			}
		});
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		log.entry("onResume");
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		// Read on every resume, so entering or leaving multi-window mode takes effect the next
		// time the screen resumes.
		this.isSplit = act.isInMultiWindowMode();
		
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Home Activity");
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
		this.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
		// The host activity is cast to MainActions without a check. A host that does not implement
		// it fails here with a ClassCastException.
		MainActions actions = (MainActions) act;
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
		
		this.visible = true;
		
		this.clearInfoShow();
		
		this.connectDB();
		
		this.connectBackup();
		
		// Asks the host to show or hide ads, depending on whether BTAIPlusManager reports the
		// ad-free state.
		if (!BTAIPlusManager.getShared().isAdFree()) {
			actions.onMainActions(MainActions.MainActionsType.MainActionsTypeShowAD, null);
		} else {
			actions.onMainActions(MainActions.MainActionsType.MainActionsTypeHideAd, null);
		}
		
		// Registered here and unregistered in onPause, so a database reset broadcast reloads the
		// babies only while the screen is resumed.
		LocalBroadcastManager.getInstance(act).registerReceiver(this.databaseResetReceiver, new IntentFilter("DatabaseResetBroadcast"));
		
		// ai tips
		View v = this.getView();
		if (null != v) {
			// The AI card is attached to its shared controller only when the configuration allows
			// it, and onPause detaches it again. Otherwise the card is hidden.
			BTAIWhatsNextCardView card = v.findViewById(R.id.btai_whatsnext_card);
			if (null != card) {
				// show ai
				boolean isShowAI = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().isShowAI();
				if (isShowAI) {
					BTAIWhatsNextController.getShared().attachCard(card, act);
				} else {
					card.setVisibility(View.GONE);
				}
			}
		}
		
		Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
		// The refresh gesture is enabled only while sync is on, which matches the check inside the
		// refresh listener.
		this.refreshLayout.setEnabled(configuration.isSync());
		
		// The warning type is recomputed on every resume, so changes made in settings show up when
		// the screen returns.
		this.warningType = this.checkWarningType();
		this.showWarningMsg(this.warningType);
		
		// Applies the stored image ratio. On the first resume the root may not be laid out yet,
		// and then only the upper bound of 2 inside adjustImageHeight applies.
		float imageRatio = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().getMainImageRatio();
		this.adjustImageHeight(imageRatio);
		
		// show/hide buttons
		this.setupShowHideButtons();
		
		// time switching, etc.
		this.setupTimeSwitch();
	}
	
	@Override
	public void onPause() {
		log.entry("onPause");
		this.visible = false;
		Activity act = this.getActivity();
		if (act != null) {
			// Both bindService calls used this fragment as the connection, and this call unbinds
			// using it. dbService itself is not cleared here; connectDB clears it on the next
			// resume.
			act.unbindService(this);
		}
		// Stops the periodic stat reload that loadStatRepeat started in onGetCurrentBaby.
		if (this.module != null) {
			this.module.cancelAllRepeatRoutine();
		}
		
		this.hasDataClone = false;
		this.failedImport = false;
		this.widgetID = 0;
		
		if (act != null) {
			LocalBroadcastManager.getInstance(act).unregisterReceiver(this.databaseResetReceiver);
		}
		
		BTAIWhatsNextController.getShared().detachCard();
		
		super.onPause();
	}
	
	// =======================
	// service
	// =======================
	
	private void connectDB() {
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		this.dbService = null;
		Intent intent = new Intent(act, BTDatabaseService.class);
		act.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Binds the backup service only when a cloud backend is selected. With none configured,
	 * backupService stays null for this resume.
	 */
	private void connectBackup() {
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		this.backupService = null;
		Configuration.CloudBackendType cloudType = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().getCloudType();
		if (cloudType != Configuration.CloudBackendType.CloudBackendTypeNone) {
			Intent intent = new Intent(act, BackupService.class);
			act.bindService(intent, this, Context.BIND_AUTO_CREATE);
		}
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		HomeActivity4.log.entry("onServiceConnected");
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		String serviceName = name.getClassName();
		if (serviceName.equals(BTDatabaseService.class.getName())) {
			// If the binder is not the expected DatabaseBinder, the cast throws and the binding is
			// requested again from scratch.
			try {
				this.dbService = ((BTDatabaseService.DatabaseBinder) service).getService();
			} catch (Exception e) {
				this.dbService = null;
				this.connectDB();
				return;
			}
			
			Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
			// The swipe tip appears only when it is still enabled in the configuration and there
			// is more than one baby. The UI stays locked while the count is fetched.
			if (configuration.isShowBabySwipeTip() && this.dbService != null) {
				this.lockUI(true);
				this.dbService.getBabyCountAsync(new DatabaseCallback() {
					@Override
					public void DatabaseDone(DatabaseResult result) {
						HomeActivity4.this.lockUI(false);
						int count = (Integer) result.resultValue;
						if (count > 1) {
							HomeActivity4.this.textBabySwipeTips.setVisibility(View.VISIBLE);
						} else {
							HomeActivity4.this.textBabySwipeTips.setVisibility(View.INVISIBLE);
						}
					}
				}, null);
			} else {
				this.textBabySwipeTips.setVisibility(View.INVISIBLE);
			}
			
			// Before API level 30, a launch flagged as a failed import asks for external storage
			// write permission (request code 100) if it is missing. The flag is cleared either
			// way, so the request is made at most once per launch.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
				if (failedImport) {
					if (act.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						act.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
					}
					failedImport = false;
				}
			}
			
			// Widget launch: with a widget ID the configuration still accepts and a baby ID, the
			// baby is loaded, made current, and the widget's input screen is opened through
			// onWidgetAction. A missing baby falls back to the normal load. widgetID is cleared
			// only after a successful lookup. When the baby is found, startNormalRoutine is not
			// run, so the pager is not rebuilt; onGetCurrentBaby skips its pager sync while no
			// baby list is loaded.
			if (this.widgetID != 0 && SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().isWidgetIDValid(this.widgetID)) {
				if (this.widgetBabyID != null && this.widgetBabyID.length() > 0) {
					this.lockUI(true);
					this.dbService.getBabyWithBabyIDAsync(this.widgetBabyID, new DatabaseCallback() {
						@Override
						public void DatabaseDone(DatabaseResult result) {
							HomeActivity4 thiz = HomeActivity4.this;
							thiz.lockUI(false);
							if (result.resultCode == 0) {
								Baby baby = (Baby) result.resultValue;
								if (baby != null) {
									Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
									configuration.setCurrentBabyID(baby.getObjectID());
									thiz.onGetCurrentBaby(baby);
									thiz.onWidgetAction();
								} else {
									thiz.startNormalRoutine();
								}
								thiz.widgetID = 0;
							}
						}
					}, null);
				} else {
					this.startNormalRoutine();
				}
			} else {
				// A baby ID without a valid widget only stores that baby as current in the
				// configuration. The normal load follows whether or not the lookup succeeded. The
				// ID is cleared right after the request, so later resumes do not repeat it.
				if (this.widgetBabyID != null && this.widgetBabyID.length() > 0) {
					this.lockUI(true);
					this.dbService.getBabyWithBabyIDAsync(this.widgetBabyID, new DatabaseCallback() {
						@Override
						public void DatabaseDone(DatabaseResult result) {
							HomeActivity4.this.lockUI(false);
							if (result.resultCode == 0) {
								Baby baby = (Baby) result.resultValue;
								if (baby != null) {
									Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
									configuration.setCurrentBabyID(baby.getObjectID());
								}
							}
							HomeActivity4.this.startNormalRoutine();
						}
					}, null);
					this.widgetBabyID = null;
				} else if (this.hasDataClone) {
					this.lockUI(false);
					if (SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().isSync()) {
						Utility.showErrorAlert(act, act.getString(R.string.Error), act.getString(R.string.cannot_import_clone_data_when_syncing_is_on_please_turn_off_sync_first), act.getString(R.string.OK), (dialog, which) -> HomeActivity4.this.startNormalRoutine());
					} else {
						Utility.showWarringAlert(act, R.string.Warning, R.string.all_data_on_this_device_will_be_overwritten_by_this_imported_clone_data_do_you_want_to_proceed, R.string.Clone, R.string.Cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								HomeActivity4.this.doClone();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								HomeActivity4.this.lockUI(true);
								HomeActivity4.this.startNormalRoutine();
							}
						});
					}
					this.hasDataClone = false;
					this.failedImport = false;
				} else {
					this.startNormalRoutine();
					this.failedImport = false;
				}
			}
		} else if (serviceName.equals(BackupService.class.getName())) {
			try {
				this.backupService = ((BackupService.BackupBinder) service).getService();
			} catch (Exception e) {
				this.backupService = null;
				this.connectBackup();
				return;
			}
			Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
			Configuration.CloudBackendType cloudType = configuration.getCloudType();
			if (this.backupService.getCloudType() != cloudType) {
				this.backupService.setCloudType(cloudType, null, null);
			}
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		HomeActivity4.log.entry("onServiceDisconnected");
		String serviceName = name.getClassName();
		if (serviceName.equals(BTDatabaseService.class.getName())) {
			this.dbService = null;
		} else if (serviceName.equals(BackupService.class.getName())) {
			this.backupService = null;
		}
	}
	
	// ========================
	// UI actions
	// ========================
	
	private void onWidgetAction() {
		log.entry("onWidgetAction");
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		if (this.widgetActivityType == null || this.widgetID == 0) {
			return;
		}
		Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
		if (!configuration.isWidgetIDValid(this.widgetID)) {
			return;
		}
		
		switch (this.widgetActivityType) {
			case ActivityTypeNone: {
				this.startNormalRoutine();
				break;
			}
			case ActivityTypeFormula: {
				this.onFormula();
				break;
			}
			case ActivityTypeJoy: {
				this.onJoy();
				break;
			}
			case ActivityTypeMedicine: {
				this.onMedication();
				break;
			}
			case ActivityTypeMilestone: {
				this.onMilestone();
				break;
			}
			case ActivityTypeNursing: {
				this.onNursing();
				break;
			}
			case ActivityTypeOtherFeed: {
				this.onSupplement();
				break;
			}
			case ActivityTypePumped: {
				this.onPumped();
				break;
			}
			case ActivityTypeVaccine: {
				this.onVaccine();
				break;
			}
			case ActivityTypeDiaper: {
				this.onDiaper();
				break;
			}
			case ActivityTypeGrowth: {
				this.onGrowth();
				break;
			}
			case ActivityTypeOtherActivity: {
				this.onOtherActivity();
				break;
			}
			case ActivityTypePump: {
				this.onPump();
				break;
			}
			case ActivityTypeSleep: {
				this.onSleep();
				break;
			}
			case ActivityTypeTemperature: {
				this.onTemperature();
				break;
			}
		}
	}
	
	/**
	 * When a sub-button group is open, the tap only closes it. Otherwise the baby info tip is
	 * switched off in the configuration and the host is asked to show baby selection.
	 */
	private void onBabyInfo() {
		log.entry("onBabyInfo");
		if (this.dismissSubButtons()) {
			return;
		}
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
		configuration.setShowBabyInfoTip(false);
		
		MainActions actions = (MainActions) act;
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeBabySelect, null);
	}
	
	/**
	 * A tap while any sub-button group is open only closes that group, so tapping feed a second
	 * time closes its own row. Otherwise a single visible feeding type opens its screen directly.
	 * With several types, an open nursing session is resumed before the feed row is offered.
	 */
	private void onFeed() {
		log.entry("onFeed");
		final Activity act = this.getActivity();
		if (act == null || this.dismissSubButtons()) {
			return;
		}
		
		// Builds a LayoutTransition on the bars layout that slides children in from the left by
		// the bars' width and back out, 300 ms each way with no start delay. The width is read at
		// the first tap. onOthers installs its own transition on the same layout, and whichever is
		// installed last stays in place.
		if (!this.isSetFeedAnimation) {
			int barsWidth = this.barsLayout.getWidth();
			
			ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this.barsLayout, "translationX", -barsWidth, 0f);
			ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this.barsLayout, "translationX", 0f, -barsWidth);
			
			LayoutTransition transition = new LayoutTransition();
			transition.setAnimator(LayoutTransition.APPEARING, fadeIn);
			transition.setAnimator(LayoutTransition.DISAPPEARING, fadeOut);
			
			transition.setStartDelay(LayoutTransition.APPEARING, 0);
			transition.setDuration(LayoutTransition.APPEARING, 300);
			transition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
			transition.setDuration(LayoutTransition.DISAPPEARING, 300);
			
			this.barsLayout.setLayoutTransition(transition);
			
			this.isSetFeedAnimation = true;
		}
		
		// When getFeedingButtonType finds exactly one visible feeding type, the tap skips the row
		// and opens that type; for example, with only formula visible it goes straight to
		// onFormula. ActivityTypeNone falls through to the row below.
		ActivityType feedingButtonType = this.getFeedingButtonType();
		switch (feedingButtonType) {
			case ActivityTypeNursing: {
				this.onNursing();
				return;
			}
			case ActivityTypePumped: {
				this.onPumped();
				return;
			}
			case ActivityTypeFormula: {
				this.onFormula();
				return;
			}
			case ActivityTypeOtherFeed: {
				this.onSupplement();
				return;
			}
		}
		
		// test if there is nursing session
		if (this.dbService != null) {
			// An unfinished nursing session takes priority over the row, and the timer screen is
			// reopened for it. A failed lookup is treated the same as having no session.
			this.dbService.getNursingSessionForBabyAsync(this.currentBaby, new DatabaseCallback() {
				@Override
				public void DatabaseDone(DatabaseResult result) {
					if (!HomeActivity4.this.visible) {
						return;
					}
					NursingSession nurseSession = null;
					if (result.resultCode == 0) {
						nurseSession = (NursingSession) result.resultValue;
					}
					if (nurseSession != null) {
						HomeActivity4.this.onNursingStep2(nurseSession);
					} else {
						// With tap-to-switch on, the feed last-time button is disabled while the
						// row is open, so taps there do not toggle the time format.
						// dismissSubButtons re-enables it.
						HomeActivity4.this.subButtons = HomeActivity4.this.buttonFeedGroup;
						Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
						if (configuration.isTapToSwitchTimeFormat()) {
							HomeActivity4.this.buttonFeedLastTime.setEnabled(false);
							HomeActivity4.this.buttonFeedLastTime.setClickable(false);
						}
						HomeActivity4.this.buttonFeedGroup.setVisibility(View.VISIBLE);
					}
				}
			}, null);
		} else {
			// Without a database service, the row is shown without checking for a nursing session.
			this.subButtons = this.buttonFeedGroup;
			Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
			if (configuration.isTapToSwitchTimeFormat()) {
				this.buttonFeedLastTime.setEnabled(false);
				this.buttonFeedLastTime.setClickable(false);
			}
			this.buttonFeedGroup.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The sub-button handlers call dismissSubButtons but ignore its result, so a tap on a
	 * sub-button both closes its row and opens the input screen. Each one sends the host a new
	 * record for the current baby.
	 */
	private void onGrowth() {
		log.entry("onGrowth");
		this.dismissSubButtons();
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		if (this.currentBaby == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputGrowth, new Growth(this.currentBaby));
	}
	
	private void onTemperature() {
		log.entry("onTemperature");
		this.dismissSubButtons();
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		if (this.currentBaby == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
		// The temperature record is created with the configured unit choice.
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputTemperature, new Temperature(this.currentBaby, configuration.isUsesEnglishTemperatureMeasure()));
	}
	
	/**
	 * Resumes an open activity session for the current baby if there is one. Otherwise, when the
	 * activity timer option is on, a new session is created and opened, falling back to the plain
	 * activity form if creation yields nothing. The UI lock is released before the visible check,
	 * so it is lifted even after a pause.
	 */
	private void onOtherActivity() {
		log.entry("onOtherActivity");
		this.dismissSubButtons();
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		if (this.dbService == null || this.currentBaby == null) {
			return;
		}
		
		this.lockUI(true);
		this.dbService.getOtherActivitySessionForBabyAsync(this.currentBaby, new DatabaseCallback() {
			@Override
			public void DatabaseDone(DatabaseResult result) {
				HomeActivity4 thiz = HomeActivity4.this;
				thiz.lockUI(false);
				
				if (!thiz.visible) {
					return;
				}
				
				OtherActivitySession session = null;
				if (result.resultCode == 0) {
					session = (OtherActivitySession) result.resultValue;
				}
				if (session != null) {
					thiz.showOtherActivitySession(session);
				} else {
					final Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
					if (configuration.isUseOtherActivityTimer()) {
						thiz.lockUI(true);
						thiz.dbService.createOtherActivitySessionForBabyAsync(thiz.currentBaby, new DatabaseCallback() {
							@Override
							public void DatabaseDone(DatabaseResult result) {
								HomeActivity4.this.lockUI(false);
								if (!HomeActivity4.this.visible) {
									return;
								}
								OtherActivitySession session = null;
								if (result.resultCode == 0) {
									session = (OtherActivitySession) result.resultValue;
								}
								if (session == null) {
									HomeActivity4.this.showOtherActivity();
								} else {
									HomeActivity4.this.showOtherActivitySession(session);
								}
							}
						}, null);
					} else {
						thiz.showOtherActivity();
					}
				}
			}
		}, null);
	}
	
	private void showOtherActivitySession(OtherActivitySession session) {
		log.entry("showOtherActivitySession");
		final FragmentActivity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		if (session == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		// The host receives a new OtherActivitySession built from the loaded one, under the same
		// input action that a plain OtherActivity uses.
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputOtherActivity, new OtherActivitySession(session));
	}
	
	private void showOtherActivity() {
		log.entry("showOtherActivity");
		final FragmentActivity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		if (this.currentBaby == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputOtherActivity, new OtherActivity(this.currentBaby));
	}
	
	/**
	 * Works like onFeed for the other-activities row, but it also requires a current baby before
	 * doing anything else.
	 */
	private void onOthers() {
		log.entry("onOthers");
		final Activity act = this.getActivity();
		if (act == null || this.dismissSubButtons()) {
			return;
		}
		
		if (this.currentBaby == null) {
			return;
		}
		
		// Same slide transition as onFeed. When the scroll hint setting is on, a listener scrolls
		// the row fully right as it starts appearing, then smoothly scrolls back to the start 400
		// ms after it finishes. Each of these two steps counts one showing through
		// addShowOtherSubButtonScrollTimes.
		if (!this.isSetOtherAnimation) {
			int barsWidth = this.barsLayout.getWidth();
			
			ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this.barsLayout, "translationX", -barsWidth, 0f);
			ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this.barsLayout, "translationX", 0f, -barsWidth);
			
			LayoutTransition transition = new LayoutTransition();
			transition.setAnimator(LayoutTransition.APPEARING, fadeIn);
			transition.setAnimator(LayoutTransition.DISAPPEARING, fadeOut);
			
			transition.setStartDelay(LayoutTransition.APPEARING, 0);
			transition.setDuration(LayoutTransition.APPEARING, 300);
			transition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
			transition.setDuration(LayoutTransition.DISAPPEARING, 300);
			
			// test show other sub-buttons
			Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
			if (configuration.isShowOtherSubButtonScroll()) {
				transition.addTransitionListener(new LayoutTransition.TransitionListener() {
					@Override
					public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
						if (transitionType == LayoutTransition.APPEARING) {
							Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
							// The setting is checked again at each transition, so the scrolling
							// stops as soon as the configuration stops reporting it, even though
							// the listener stays attached.
							if (configuration.isShowOtherSubButtonScroll()) {
								HomeActivity4.this.otherGroupScroll.fullScroll(View.FOCUS_RIGHT);
								configuration.addShowOtherSubButtonScrollTimes();
							}
						}
					}
					
					@Override
					public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
						if (transitionType == LayoutTransition.APPEARING) {
							Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
							if (configuration.isShowOtherSubButtonScroll()) {
								HomeActivity4.this.otherGroupScroll.postDelayed(new Runnable() {
									@Override
									public void run() {
										HomeActivity4.this.otherGroupScroll.smoothScrollTo(0, 0);
									}
								}, 400);
								configuration.addShowOtherSubButtonScrollTimes();
							}
						}
					}
				});
			}
			
			this.barsLayout.setLayoutTransition(transition);
			
			this.isSetOtherAnimation = true;
		}
		
		// A single visible other type opens its screen directly, following the same rule as
		// onFeed.
		ActivityType otherActivityType = this.getOthersButtonType();
		switch (otherActivityType) {
			case ActivityTypeGrowth: {
				this.onGrowth();
				return;
			}
			case ActivityTypeJoy: {
				this.onJoy();
				return;
			}
			case ActivityTypeMilestone: {
				this.onMilestone();
				return;
			}
			case ActivityTypeOtherActivity: {
				this.onOtherActivity();
				return;
			}
			case ActivityTypeTemperature: {
				this.onTemperature();
				return;
			}
			case ActivityTypeMedicine: {
				this.onMedication();
				return;
			}
			case ActivityTypeVaccine: {
				this.onVaccine();
				return;
			}
		}
		
		// With several visible types, the row opens. With tap-to-switch on, the others last-time
		// button stays disabled until the row is dismissed.
		this.subButtons = this.buttonOtherGroup;
		Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
		if (configuration.isTapToSwitchTimeFormat()) {
			this.buttonOtherLastTime.setEnabled(false);
			this.buttonOtherLastTime.setClickable(false);
		}
		this.buttonOtherGroup.setVisibility(View.VISIBLE);
	}
	
	private void onJoy() {
		log.entry("onJoy");
		this.dismissSubButtons();
		final FragmentActivity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		if (this.currentBaby == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputJoy, new Joy(this.currentBaby));
	}
	
	private void onMilestone() {
		log.entry("onMilestone");
		this.dismissSubButtons();
		final FragmentActivity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		if (this.currentBaby == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputMilestone, new Milestone(this.currentBaby));
	}
	
	private void onVaccine() {
		log.entry("onVaccine");
		this.dismissSubButtons();
		final FragmentActivity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		if (this.currentBaby == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputVaccine, new Vaccine(this.currentBaby));
	}
	
	private void onMedication() {
		log.entry("onMedication");
		this.dismissSubButtons();
		final FragmentActivity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		if (this.currentBaby == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputMedication, new Medication(this.currentBaby));
	}
	
	private void onFormula() {
		log.entry("onFormula");
		this.dismissSubButtons();
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		if (this.currentBaby == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
		// Formula and pumped records start with the configured volume unit and the last amount
		// entered, so repeated entries are prefilled.
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputFormula, new Formula(this.currentBaby, configuration.isUsesEnglishVolumeMeasure(), configuration.getLastFormulaAmount()));
	}
	
	private void onPumped() {
		log.entry("onPumped");
		this.dismissSubButtons();
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		if (this.currentBaby == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputPumped, new Pumped(this.currentBaby, configuration.isUsesEnglishVolumeMeasure(), configuration.getLastPumpedAmount()));
	}
	
	private void onSupplement() {
		log.entry("onSupplement");
		this.dismissSubButtons();
		final FragmentActivity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		if (this.currentBaby == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputOtherFeed, new Supplements4(this.currentBaby));
	}
	
	/**
	 * A main-row button: when a sub-button group is open, the tap only closes it. The same rule
	 * holds for the sleep, pump, alarm, review, chart, progress and settings buttons.
	 */
	private void onDiaper() {
		log.entry("onDiaper");
		if (this.dismissSubButtons()) {
			return;
		}
		final FragmentActivity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		if (this.currentBaby == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputDiaper, new Diaper(this.currentBaby));
	}
	
	/**
	 * Reopens the last sleep when it is still running, which is detected by a zero duration. Any
	 * other last sleep, or none at all, starts a fresh Sleep for the current baby. For example, a
	 * last sleep with duration 0 is passed on as is, while one with a nonzero duration is
	 * replaced. A failed lookup opens nothing.
	 */
	private void onSleep() {
		log.entry("onSleep");
		if (this.dismissSubButtons()) {
			return;
		}
		
		if (this.currentBaby == null || this.dbService == null) {
			return;
		}
		this.lockUI(true);
		this.dbService.getLastSleepForBabyAsync(this.currentBaby, new DatabaseCallback() {
			@Override
			public void DatabaseDone(DatabaseResult result) {
				HomeActivity4 thiz = HomeActivity4.this;
				thiz.lockUI(false);
				if (!thiz.visible) {
					return;
				}
				FragmentActivity act = HomeActivity4.this.getActivity();
				if (act == null) {
					return;
				}
				if (result.resultCode != 0) {
					return;
				}
				Sleep session = (Sleep) result.resultValue;
				if (session == null || session.getDuration() != 0) {
					session = new Sleep(HomeActivity4.this.currentBaby);
				}
				
				MainActions actions = (MainActions) act;
				actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputSleep, session);
			}
		}, null);
	}
	
	private void onPump() {
		log.entry("onPump");
		if (this.dismissSubButtons()) {
			return;
		}
		
		if (this.dbService == null) {
			return;
		}
		this.lockUI(true);
		// Pump sessions are fetched without a baby, unlike nursing and activity sessions, so this
		// path does not check for a current baby.
		this.dbService.getPumpSessionAsync(new DatabaseCallback() {
			@Override
			public void DatabaseDone(DatabaseResult result) {
				HomeActivity4 thiz = HomeActivity4.this;
				thiz.lockUI(false);
				if (!thiz.visible) {
					return;
				}
				if (result.resultCode != 0) {
					return;
				}
				
				PumpSession pumpSession = (PumpSession) result.resultValue;
				HomeActivity4.this.onPumpStep2(pumpSession);
			}
		}, null);
	}
	
	/**
	 * An open pump session goes to the timer screen. With none, the pump timer option decides
	 * between creating a session for the timer and opening the plain pump form. A failed or empty
	 * creation also falls back to the plain form.
	 */
	private void onPumpStep2(PumpSession pumpSession) {
		log.entry("onPumpStep2");
		final Activity act = this.getActivity();
		if (act == null || this.dbService == null) {
			return;
		}
		
		if (pumpSession != null) {
			this.startPumpTimer(pumpSession);
		} else {
			Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
			if (configuration.isUsePumpTimer()) {
				this.lockUI(true);
				this.dbService.createPumpSessionAsync(new DatabaseCallback() {
					@Override
					public void DatabaseDone(DatabaseResult result) {
						HomeActivity4.this.lockUI(false);
						
						if (result.resultCode != 0) {
							HomeActivity4.this.startPump();
							return;
						}
						
						PumpSession pumpSession = (PumpSession) result.resultValue;
						if (pumpSession != null) {
							HomeActivity4.this.startPumpTimer(pumpSession);
						} else {
							HomeActivity4.this.startPump();
						}
					}
				}, null);
			} else {
				this.startPump();
			}
		}
	}
	
	/**
	 * Like the other sub-button handlers, it carries on after closing a row.
	 */
	private void onNursing() {
		log.entry("onNursing");
		this.dismissSubButtons();
		
		if (this.dbService == null || this.currentBaby == null) {
			return;
		}
		this.lockUI(true);
		this.dbService.getNursingSessionForBabyAsync(this.currentBaby, new DatabaseCallback() {
			@Override
			public void DatabaseDone(DatabaseResult result) {
				HomeActivity4 thiz = HomeActivity4.this;
				thiz.lockUI(false);
				if (!thiz.visible) {
					return;
				}
				if (result.resultCode != 0) {
					return;
				}
				
				NursingSession nursingSession = (NursingSession) result.resultValue;
				HomeActivity4.this.onNursingStep2(nursingSession);
			}
		}, null);
	}
	
	/**
	 * An existing session reopens the nursing timer. With none and the default-timer option off,
	 * the plain nursing form opens. With the option on, a session is created and opened; an empty
	 * result is logged and falls back to the plain form, and a failed creation opens nothing.
	 */
	private void onNursingStep2(NursingSession nursingSession) {
		log.entry("onNursingSet2");
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		if (nursingSession != null) {
			this.startNursingTimer(nursingSession);
		} else {
			Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
			if (!configuration.isDefaultOnNursingTimer()) {
				this.startNursing();
			} else {
				if (this.dbService == null || this.currentBaby == null) {
					return;
				}
				this.lockUI(true);
				this.dbService.createNursingSessionForBabyAsync(this.currentBaby, new DatabaseCallback() {
					@Override
					public void DatabaseDone(DatabaseResult result) {
						HomeActivity4 thiz = HomeActivity4.this;
						thiz.lockUI(false);
						if (!thiz.visible) {
							return;
						}
						if (result.resultCode != 0) {
							return;
						}
						if (result.resultValue != null) {
							HomeActivity4 thiz2 = HomeActivity4.this;
							thiz2.startNursingTimer((NursingSession) result.resultValue);
						} else {
							HomeActivity4.log.info("trying add > 2 nursing session");
							HomeActivity4.this.startNursing();
						}
					}
				}, null);
			}
		}
	}
	
	/**
	 * The alarm buttons pass the current baby, which can still be null, to the host. The pump
	 * alarm passes null instead.
	 */
	private void onAlarmFeed() {
		log.entry("onAlarmFeed");
		if (this.dismissSubButtons()) {
			return;
		}
		final FragmentActivity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeAlarmFeedSelect, this.currentBaby);
	}
	
	private void onAlarmDiaper() {
		log.entry("onAlarmDiaper");
		if (this.dismissSubButtons()) {
			return;
		}
		final FragmentActivity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeAlarmDiaperSelect, this.currentBaby);
	}
	
	private void onAlarmSleep() {
		log.entry("onAlarmSleep");
		if (this.dismissSubButtons()) {
			return;
		}
		final FragmentActivity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeAlarmSleepSelect, this.currentBaby);
	}
	
	
	private void onAlarmPump() {
		log.entry("onAlarmPump");
		if (this.dismissSubButtons()) {
			return;
		}
		final FragmentActivity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeAlarmPumpSelect, null);
	}
	
	private void onAlarmOthers() {
		log.entry("onAlarmOthers");
		if (this.dismissSubButtons()) {
			return;
		}
		final FragmentActivity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeAlarmOtherSelect, this.currentBaby);
	}
	
	/**
	 * Review, chart and progress need both a bound database and a current baby, and do nothing
	 * otherwise.
	 */
	private void onReview() {
		log.entry("onReview");
		if (this.dismissSubButtons()) {
			return;
		}
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		if (this.dbService == null || this.currentBaby == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeReview, this.currentBaby);
	}
	
	private void onChart() {
		log.entry("onChart");
		if (this.dismissSubButtons()) {
			return;
		}
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		if (this.dbService == null || this.currentBaby == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeChart, this.currentBaby);
	}
	
	private void onProgress() {
		log.entry("onProgress");
		if (this.dismissSubButtons()) {
			return;
		}
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		if (this.dbService == null || this.currentBaby == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeProgress, this.currentBaby);
	}
	
	private void onSettings() {
		log.entry("onSettings");
		if (this.dismissSubButtons()) {
			return;
		}
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		MainActions actions = (MainActions) act;
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeSettings, null);
	}
	
	/**
	 * Switches one category's last-time label between its two display formats. The repeating
	 * refresh is stopped first so it cannot redraw in between. The tapped category's flag is then
	 * flipped in the configuration, only that category is redrawn, and the periodic reload resumes
	 * after 30 000 ms. The feed button passes ActivityTypeNursing, so the feed flag sits under
	 * that case; any other type only redraws.
	 */
	private void onLastTimeClick(ActivityType type) {
		log.entry("onLastTimeClick");
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		if (this.dismissSubButtons()) {
			return;
		}
		
		// Without a view module there is nothing to redraw, so the tap changes nothing.
		if (this.module == null) {
			return;
		}
		
		// cancel the routine
		this.module.cancelAllRepeatRoutine();
		
		// toggle format
		switch (type) {
			case ActivityTypeNursing:
				SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().setShowingClockOnFeed(!SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().isShowingClockOnFeed());
				break;
			case ActivityTypeSleep:
				SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().setShowingClockOnSleep(!SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().isShowingClockOnSleep());
				break;
			case ActivityTypeDiaper:
				SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().setShowingClockOnDiaper(!SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().isShowingClockOnDiaper());
				break;
			case ActivityTypeOtherActivity:
				SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().setShowingClockOnOthers(!SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().isShowingClockOnOthers());
				break;
			case ActivityTypePump:
				SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().setShowingClockOnPump(!SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().isShowingClockOnPump());
				break;
			default:
				break;
		}
		
		this.module.showStatInfo(EnumSet.of(type), true);
		
		// re-enable the routine after some delay
		this.module.loadStatRepeatDelay(30 * 1000);
	}
	
	// =======================
	// main view interface
	// =======================
	
	@Override
	public ImageView getBabyImage() {
		// Returns the image view for the page currently shown, which may be a wraparound page.
		// Returns null before the adapter is set.
		if (this.homeBabyPagerAdapter != null && this.babyImgPager != null) {
			return this.homeBabyPagerAdapter.getImageView(this.babyImgPager.getCurrentItem());
		}
		return null;
	}
	
	@Override
	public TextView getLabelBabyAge() {
		return this.labelBabyAge;
	}
	
	@Override
	public TextView getLabelBabyName() {
		return this.labelBabyName;
	}
	
	@Override
	public TextView getLabelFeedLastTime() {
		return this.labelFeedLastTime;
	}
	
	@Override
	public TextView getLabelFeedLastDetails() {
		return this.labelFeedLastDetails;
	}
	
	@Override
	public TextView getLabelFeedStat() {
		return this.labelFeedStat;
	}
	
	@Override
	public TextView getLabelFeedTips() {
		return this.labelFeedTips;
	}
	
	@Override
	public TextView getLabelDiaperLastTime() {
		return this.labelDiaperLastTime;
	}
	
	@Override
	public TextView getLabelDiaperLastDetails() {
		return this.labelDiaperLastDetails;
	}
	
	@Override
	public TextView getLabelDiaperStat() {
		return this.labelDiaperStat;
	}
	
	@Override
	public TextView getLabelDiaperTips() {
		return this.labelDiaperTips;
	}
	
	@Override
	public TextView getLabelSleepLastTime() {
		return this.labelSleepLastTime;
	}
	
	@Override
	public TextView getLabelSleepLastDetails() {
		return this.labelSleepLastDetails;
	}
	
	@Override
	public TextView getLabelSleepStat() {
		return this.labelSleepStat;
	}
	
	@Override
	public TextView getLabelSleepTips() {
		return this.labelSleepTips;
	}
	
	@Override
	public TextView getLabelOtherLastTime() {
		return this.labelOtherLastTime;
	}
	
	@Override
	public TextView getLabelOtherLastDetails() {
		return this.labelOtherLastDetails;
	}
	
	@Override
	public TextView getLabelOtherSession() {
		return this.labelOtherSession;
	}
	
	@Override
	public TextView getLabelOtherTips() {
		return this.labelOtherTips;
	}
	
	@Override
	public TextView getLabelPumpLastTime() {
		return this.labelPumpLastTime;
	}
	
	@Override
	public TextView getLabelPumpLastDetails() {
		return this.labelPumpLastDetails;
	}
	
	@Override
	public TextView getLabelPumpStat() {
		return this.labelPumpStat;
	}
	
	@Override
	public TextView getLabelPumpTips() {
		return this.labelPumpTips;
	}
	
	@Override
	public Button getButtonFeedAlarm() {
		return this.buttonFeedAlarm;
	}
	
	@Override
	public TextView getButtonFeedAlarmTitle() {
		return this.buttonFeedAlarmTitle;
	}
	
	@Override
	public Button getButtonDiaperAlarm() {
		return this.buttonDiaperAlarm;
	}
	
	@Override
	public TextView getButtonDiaperAlarmTitle() {
		return this.buttonDiaperAlarmTitle;
	}
	
	@Override
	public TextView getButtonSleepAlarmTitle() {
		return this.buttonSleepAlarmTitle;
	}
	
	@Override
	public Button getButtonSleepAlarm() {
		return this.buttonSleepAlarm;
	}
	
	@Override
	public Button getButtonPumpingAlarm() {
		return this.buttonPumpingAlarm;
	}
	
	@Override
	public TextView getButtonPumpingAlarmTitle() {
		return this.buttonPumpingAlarmTitle;
	}
	
	@Override
	public Button getButtonOthersAlarm() {
		return this.buttonOthersAlarm;
	}
	
	@Override
	public TextView getButtonOthersAlarmTitle() {
		return this.buttonOthersAlarmTitle;
	}
	
	/**
	 * Lets the view module lock and unlock the host's UI through the same path that this
	 * fragment's own calls use.
	 */
	@Override
	public void onNeedLockView(boolean lock) {
		this.lockUI(lock);
	}
	
	@Override
	public void onBabyPhotoLoaded(Bitmap bitmap) {
		Activity act = this.getActivity();
		if (act instanceof MainActivity4) {
			((MainActivity4) act).updateStatusBarForBitmap(bitmap);
		}
	}
	
	/**
	 * Returns true when a sub-button group was open and is now hidden, which callers treat as the
	 * tap being used up. Returns false when no group is open or there is no activity. With
	 * tap-to-switch on, it re-enables both last-time buttons that opening a row had disabled.
	 */
	public boolean dismissSubButtons() {
		Activity act = this.getActivity();
		if (act == null) {
			return false;
		}
		
		boolean dismissed = false;
		
		if (this.subButtons != null) {
			dismissed = true;
			
			Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
			if (configuration.isTapToSwitchTimeFormat()) {
				this.buttonOtherLastTime.setEnabled(true);
				this.buttonOtherLastTime.setClickable(true);
				
				this.buttonFeedLastTime.setEnabled(true);
				this.buttonFeedLastTime.setClickable(true);
			}
			
			this.subButtons.setVisibility(View.GONE);
			
			this.subButtons = null;
		}
		
		return dismissed;
	}
	
	/**
	 * Rebuilds the bars from the configuration: each category row is shown or hidden, the visible
	 * sub-buttons of the feed and other rows are laid out side by side, and the visible main rows
	 * are chained vertically inside barsLayout. It runs on every resume, so changes made in
	 * settings take effect when the screen returns.
	 */
	private void setupShowHideButtons() {
		log.entry("setupShowHideButtons");
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
		if (configuration == null) {
			return;
		}
		
		// layout for constraint set
		ArrayList<View> mainLayouts = new ArrayList<View>();
		
		// mainLayouts collects the visible main buttons and their dividers in a fixed order: feed,
		// diaper, sleep, pump, others. A hidden category adds nothing, and every view in its row
		// goes GONE.
		if (configuration.isHideAllFeeding()) {
			// hide all
			
			this.buttonFeed.setVisibility(View.GONE);
			this.buttonFeedIcon.setVisibility(View.GONE);
			this.labelFeedLastTime.setVisibility(View.GONE);
			this.labelFeedLastDetails.setVisibility(View.GONE);
			this.labelFeedStat.setVisibility(View.GONE);
			this.labelFeedTips.setVisibility(View.GONE);
			this.buttonFeedAlarm.setVisibility(View.GONE);
			this.buttonFeedAlarmTitle.setVisibility(View.GONE);
			this.viewFeedDivide.setVisibility(View.GONE);
			this.buttonFeedLastTime.setVisibility(View.GONE);
		} else {
			mainLayouts.add(this.buttonFeed);
			mainLayouts.add(this.viewFeedDivide);
			
			this.buttonFeed.setVisibility(View.VISIBLE);
			this.buttonFeedIcon.setVisibility(View.VISIBLE);
			this.labelFeedLastTime.setVisibility(View.VISIBLE);
			this.labelFeedLastDetails.setVisibility(View.VISIBLE);
			this.labelFeedStat.setVisibility(View.VISIBLE);
			this.labelFeedTips.setVisibility(View.VISIBLE);
			this.buttonFeedAlarm.setVisibility(View.VISIBLE);
			this.buttonFeedAlarmTitle.setVisibility(View.VISIBLE);
			this.viewFeedDivide.setVisibility(View.VISIBLE);
			this.buttonFeedLastTime.setVisibility(View.VISIBLE);
			
			// Holds the visible feed sub-buttons in the order nursing, pumped, formula,
			// supplement.
			ArrayList<View> feedTabButtons = new ArrayList<View>();
			
			if (configuration.isHideNursing()) {
				this.buttonNursing.setVisibility(View.GONE);
				this.buttonNursingTitle.setVisibility(View.GONE);
			} else {
				feedTabButtons.add(this.buttonNursing);
				this.buttonNursing.setVisibility(View.VISIBLE);
				this.buttonNursingTitle.setVisibility(View.VISIBLE);
			}
			
			if (configuration.isHidePumped()) {
				this.buttonPumped.setVisibility(View.GONE);
				this.buttonPumpedTitle.setVisibility(View.GONE);
			} else {
				feedTabButtons.add(this.buttonPumped);
				this.buttonPumped.setVisibility(View.VISIBLE);
				this.buttonPumpedTitle.setVisibility(View.VISIBLE);
			}
			
			if (configuration.isHideFormula()) {
				this.buttonFormula.setVisibility(View.GONE);
				this.buttonFormulaTitle.setVisibility(View.GONE);
			} else {
				feedTabButtons.add(this.buttonFormula);
				this.buttonFormula.setVisibility(View.VISIBLE);
				this.buttonFormulaTitle.setVisibility(View.VISIBLE);
			}
			
			if (configuration.isHideSupplement()) {
				this.buttonSupplement.setVisibility(View.GONE);
				this.buttonSupplementTitle.setVisibility(View.GONE);
			} else {
				feedTabButtons.add(this.buttonSupplement);
				this.buttonSupplement.setVisibility(View.VISIBLE);
				this.buttonSupplementTitle.setVisibility(View.VISIBLE);
			}
			
			// Starts from the group's current constraints and links each visible button from left
			// to right. The first attaches to the parent's left, each later one to the previous
			// button's right, and the last also to the parent's right. With nursing, pumped and
			// formula visible, pumped follows nursing and formula ends at the parent's right.
			ConstraintSet constraintSet = new ConstraintSet();
			constraintSet.clone((ConstraintLayout) this.buttonFeedGroup);
			// add buttonNursing, buttonPumped, buttonFormula, buttonSupplement
			View preView = null;
			for (View btn : feedTabButtons) {
				boolean isLastOne = feedTabButtons.indexOf(btn) == (feedTabButtons.size() - 1);
				if (preView == null) {
					constraintSet.connect(btn.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
				} else {
					constraintSet.connect(btn.getId(), ConstraintSet.LEFT, preView.getId(), ConstraintSet.RIGHT);
				}
				if (isLastOne) {
					constraintSet.connect(btn.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
				}
				preView = btn;
			}
			// With one visible type, onFeed opens that type directly, so the main feed button's
			// text becomes the letter tied to that type instead of "B".
			if (feedTabButtons.size() == 1) {
				// no chain, aka: pack
				int subBtnId = feedTabButtons.get(0).getId();
				if (subBtnId == R.id.feed_button_nursing) {
					this.buttonFeed.setText("I");
				} else if (subBtnId == R.id.feed_button_pumped) {
					this.buttonFeed.setText("J");
				} else if (subBtnId == R.id.feed_button_formula) {
					this.buttonFeed.setText("K");
				} else if (subBtnId == R.id.feed_button_other) {
					this.buttonFeed.setText("L");
				} else {
					this.buttonFeed.setText("B");
				}
			} else {
				// Two or more buttons are then joined into a spread chain across the group's
				// width, which spaces them evenly.
				this.buttonFeed.setText("B");
				// add chain
				int[] idArray = new int[feedTabButtons.size()];
				for (int i = 0; i < feedTabButtons.size(); i++) {
					idArray[i] = feedTabButtons.get(i).getId();
				}
				constraintSet.createHorizontalChain(ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, idArray, null, ConstraintSet.CHAIN_SPREAD);
			}
			
			constraintSet.applyTo((ConstraintLayout) this.buttonFeedGroup);
		}
		
		if (configuration.isHideDiaper()) {
			this.buttonDiaper.setVisibility(View.GONE);
			this.buttonDiaperIcon.setVisibility(View.GONE);
			this.labelDiaperLastTime.setVisibility(View.GONE);
			this.labelDiaperLastDetails.setVisibility(View.GONE);
			this.labelDiaperStat.setVisibility(View.GONE);
			this.labelDiaperTips.setVisibility(View.GONE);
			this.buttonDiaperAlarm.setVisibility(View.GONE);
			this.buttonDiaperAlarmTitle.setVisibility(View.GONE);
			this.viewDiaperDivide.setVisibility(View.GONE);
			this.buttonDiaperLastTime.setVisibility(View.GONE);
		} else {
			mainLayouts.add(this.buttonDiaper);
			mainLayouts.add(this.viewDiaperDivide);
			
			this.buttonDiaper.setVisibility(View.VISIBLE);
			this.buttonDiaperIcon.setVisibility(View.VISIBLE);
			this.labelDiaperLastTime.setVisibility(View.VISIBLE);
			this.labelDiaperLastDetails.setVisibility(View.VISIBLE);
			this.labelDiaperStat.setVisibility(View.VISIBLE);
			this.labelDiaperTips.setVisibility(View.VISIBLE);
			this.buttonDiaperAlarm.setVisibility(View.VISIBLE);
			this.buttonDiaperAlarmTitle.setVisibility(View.VISIBLE);
			this.viewDiaperDivide.setVisibility(View.VISIBLE);
			this.buttonDiaperLastTime.setVisibility(View.VISIBLE);
		}
		
		if (configuration.isHideSleep()) {
			this.buttonSleep.setVisibility(View.GONE);
			this.buttonSleepIcon.setVisibility(View.GONE);
			this.labelSleepLastTime.setVisibility(View.GONE);
			this.labelSleepLastDetails.setVisibility(View.GONE);
			this.labelSleepStat.setVisibility(View.GONE);
			this.labelSleepTips.setVisibility(View.GONE);
			this.buttonSleepAlarm.setVisibility(View.GONE);
			this.buttonSleepAlarmTitle.setVisibility(View.GONE);
			this.viewSleepDivide.setVisibility(View.GONE);
			this.buttonSleepLastTime.setVisibility(View.GONE);
		} else {
			mainLayouts.add(this.buttonSleep);
			mainLayouts.add(this.viewSleepDivide);
			
			this.buttonSleep.setVisibility(View.VISIBLE);
			this.buttonSleepIcon.setVisibility(View.VISIBLE);
			this.labelSleepLastTime.setVisibility(View.VISIBLE);
			this.labelSleepLastDetails.setVisibility(View.VISIBLE);
			this.labelSleepStat.setVisibility(View.VISIBLE);
			this.labelSleepTips.setVisibility(View.VISIBLE);
			this.buttonSleepAlarm.setVisibility(View.VISIBLE);
			this.buttonSleepAlarmTitle.setVisibility(View.VISIBLE);
			this.viewSleepDivide.setVisibility(View.VISIBLE);
			this.buttonSleepLastTime.setVisibility(View.VISIBLE);
		}
		
		if (configuration.isHidePumping()) {
			this.buttonPump.setVisibility(View.GONE);
			this.buttonPumpIcon.setVisibility(View.GONE);
			this.labelPumpLastTime.setVisibility(View.GONE);
			this.labelPumpLastDetails.setVisibility(View.GONE);
			this.labelPumpStat.setVisibility(View.GONE);
			this.labelPumpTips.setVisibility(View.GONE);
			this.buttonPumpingAlarm.setVisibility(View.GONE);
			this.buttonPumpingAlarmTitle.setVisibility(View.GONE);
			this.viewPumpDivide.setVisibility(View.GONE);
			this.buttonPumpLastTime.setVisibility(View.GONE);
		} else {
			mainLayouts.add(this.buttonPump);
			mainLayouts.add(this.viewPumpDivide);
			
			this.buttonPump.setVisibility(View.VISIBLE);
			this.buttonPumpIcon.setVisibility(View.VISIBLE);
			this.labelPumpLastTime.setVisibility(View.VISIBLE);
			this.labelPumpLastDetails.setVisibility(View.VISIBLE);
			this.labelPumpStat.setVisibility(View.VISIBLE);
			this.labelPumpTips.setVisibility(View.VISIBLE);
			this.buttonPumpingAlarm.setVisibility(View.VISIBLE);
			this.buttonPumpingAlarmTitle.setVisibility(View.VISIBLE);
			this.viewPumpDivide.setVisibility(View.VISIBLE);
			this.buttonPumpLastTime.setVisibility(View.VISIBLE);
		}
		
		// The others row is handled like the feed row, except that it has no divider and adds only
		// its button to the vertical chain.
		if (configuration.isHideAllOther()) {
			// hide all
			this.buttonOthers.setVisibility(View.GONE);
			this.buttonOthersIcon.setVisibility(View.GONE);
			this.labelOtherLastTime.setVisibility(View.GONE);
			this.labelOtherLastDetails.setVisibility(View.GONE);
			this.labelOtherTips.setVisibility(View.GONE);
			this.buttonOthersAlarm.setVisibility(View.GONE);
			this.buttonOthersAlarmTitle.setVisibility(View.GONE);
			this.buttonOtherLastTime.setVisibility(View.GONE);
		} else {
			mainLayouts.add(this.buttonOthers);
			
			this.buttonOthers.setVisibility(View.VISIBLE);
			this.buttonOthersIcon.setVisibility(View.VISIBLE);
			this.labelOtherLastTime.setVisibility(View.VISIBLE);
			this.labelOtherLastDetails.setVisibility(View.VISIBLE);
			this.labelOtherTips.setVisibility(View.VISIBLE);
			this.buttonOthersAlarm.setVisibility(View.VISIBLE);
			this.buttonOthersAlarmTitle.setVisibility(View.VISIBLE);
			this.buttonOtherLastTime.setVisibility(View.VISIBLE);
			
			// Holds the visible other sub-buttons in the order growth, milestone, other activity,
			// joy, temperature, medication, vaccine. They get the same left-to-right linking and
			// single-button text change as the feed row.
			ArrayList<View> otherTabButtons = new ArrayList<View>();
			
			if (configuration.isHideGrowth()) {
				this.buttonGrowth.setVisibility(View.GONE);
				this.buttonGrowthTitle.setVisibility(View.GONE);
			} else {
				otherTabButtons.add(this.buttonGrowth);
				this.buttonGrowth.setVisibility(View.VISIBLE);
				this.buttonGrowthTitle.setVisibility(View.VISIBLE);
			}
			
			if (configuration.isHideMilestone()) {
				this.buttonMilestone.setVisibility(View.GONE);
				this.buttonMilestoneTitle.setVisibility(View.GONE);
			} else {
				otherTabButtons.add(this.buttonMilestone);
				this.buttonMilestone.setVisibility(View.VISIBLE);
				this.buttonMilestoneTitle.setVisibility(View.VISIBLE);
			}
			
			if (configuration.isHideOthers()) {
				this.buttonOtherActivity.setVisibility(View.GONE);
				this.buttonOtherActivityTitle.setVisibility(View.GONE);
			} else {
				otherTabButtons.add(this.buttonOtherActivity);
				this.buttonOtherActivity.setVisibility(View.VISIBLE);
				this.buttonOtherActivityTitle.setVisibility(View.VISIBLE);
			}
			
			if (configuration.isHideJoy()) {
				this.buttonJoy.setVisibility(View.GONE);
				this.buttonJoyTitle.setVisibility(View.GONE);
			} else {
				otherTabButtons.add(this.buttonJoy);
				this.buttonJoy.setVisibility(View.VISIBLE);
				this.buttonJoyTitle.setVisibility(View.VISIBLE);
			}
			
			if (configuration.isHideTemperature()) {
				this.buttonTemperature.setVisibility(View.GONE);
				this.buttonTemperatureTitle.setVisibility(View.GONE);
			} else {
				otherTabButtons.add(this.buttonTemperature);
				this.buttonTemperature.setVisibility(View.VISIBLE);
				this.buttonTemperatureTitle.setVisibility(View.VISIBLE);
			}
			
			if (configuration.isHideMedicine()) {
				this.buttonMedication.setVisibility(View.GONE);
				this.buttonMedicationTitle.setVisibility(View.GONE);
			} else {
				otherTabButtons.add(this.buttonMedication);
				this.buttonMedication.setVisibility(View.VISIBLE);
				this.buttonMedicationTitle.setVisibility(View.VISIBLE);
			}
			
			if (configuration.isHideVaccine()) {
				this.buttonVaccine.setVisibility(View.GONE);
				this.buttonVaccineTitle.setVisibility(View.GONE);
			} else {
				otherTabButtons.add(this.buttonVaccine);
				this.buttonVaccine.setVisibility(View.VISIBLE);
				this.buttonVaccineTitle.setVisibility(View.VISIBLE);
			}
			
			ConstraintSet constraintSet = new ConstraintSet();
			constraintSet.clone((ConstraintLayout) this.buttonOtherGroup);
			// add the visible other-activity buttons side by side
			View preView = null;
			for (View btn : otherTabButtons) {
				boolean isLastOne = otherTabButtons.indexOf(btn) == (otherTabButtons.size() - 1);
				if (preView == null) {
					constraintSet.connect(btn.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
				} else {
					constraintSet.connect(btn.getId(), ConstraintSet.LEFT, preView.getId(), ConstraintSet.RIGHT);
				}
				if (isLastOne) {
					constraintSet.connect(btn.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
				}
				preView = btn;
			}
			if (otherTabButtons.size() == 1) {
				// no chain, aka: pack
				int subBtnId = otherTabButtons.get(0).getId();
				if (subBtnId == R.id.other_button_group_growth) {
					this.buttonOthers.setText("M");
				} else if (subBtnId == R.id.other_button_group_milestone) {
					this.buttonOthers.setText("E");
				} else if (subBtnId == R.id.other_button_group_other) {
					this.buttonOthers.setText("N");
				} else if (subBtnId == R.id.other_button_group_joy) {
					this.buttonOthers.setText("O");
				} else if (subBtnId == R.id.other_button_group_temperature) {
					this.buttonOthers.setText("P");
				} else if (subBtnId == R.id.other_button_group_medication) {
					this.buttonOthers.setText("Q");
				} else if (subBtnId == R.id.other_button_group_vaccine) {
					this.buttonOthers.setText("R");
				} else {
					this.buttonOthers.setText("E");
				}
			} else {
				this.buttonOthers.setText("E");
				// add chain
				int[] idArray = new int[otherTabButtons.size()];
				for (int i = 0; i < otherTabButtons.size(); i++) {
					idArray[i] = otherTabButtons.get(i).getId();
				}
				constraintSet.createHorizontalChain(ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, idArray, null, ConstraintSet.CHAIN_SPREAD);
			}
			
			constraintSet.applyTo((ConstraintLayout) this.buttonOtherGroup);
		}
		
		// Chains the visible main rows from top to bottom in barsLayout. The first attaches to the
		// parent's top, each later one below the previous, and the last to the parent's bottom.
		// With diaper and sleep hidden, the order is feed, feed divider, pump, pump divider,
		// others.
		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(this.barsLayout);
		View preView = null;
		for (View btn : mainLayouts) {
			boolean isLastOne = mainLayouts.indexOf(btn) == (mainLayouts.size() - 1);
			if (preView == null) {
				constraintSet.connect(btn.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
			} else {
				constraintSet.connect(btn.getId(), ConstraintSet.TOP, preView.getId(), ConstraintSet.BOTTOM);
			}
			if (isLastOne) {
				constraintSet.connect(btn.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
			}
			preView = btn;
		}
		// A vertical spread chain is built only with two or more views; a single row keeps just
		// its top and bottom links.
		if (mainLayouts.size() > 1) {
			int[] idArray = new int[mainLayouts.size()];
			for (int i = 0; i < mainLayouts.size(); i++) {
				idArray[i] = mainLayouts.get(i).getId();
			}
			constraintSet.createVerticalChain(ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, idArray, null, ConstraintSet.CHAIN_SPREAD);
		}
		constraintSet.applyTo(this.barsLayout);
	}
	
	/**
	 * Overwrites this device's data with the imported clone. On success, the current baby ID is
	 * cleared and all alarms are removed; after the success dialog, any installed widgets are
	 * disabled and the user is asked to reinstall them. On success or failure, dismissing the
	 * dialog locks the UI and reloads through startNormalRoutine.
	 */
	private void doClone() {
		log.entry("doClone");
		if (this.dbService == null || this.getActivity() == null) {
			return;
		}
		this.lockUI(true);
		this.dbService.importDataCloneAsync(new DatabaseCallback() {
			@Override
			public void DatabaseDone(DatabaseResult result) {
				HomeActivity4 thiz = HomeActivity4.this;
				thiz.lockUI(false);
				
				if (!thiz.visible) {
					return;
				}
				final Activity act = HomeActivity4.this.getActivity();
				if (act == null) {
					return;
				}
				if (result.resultCode == 0) {
					Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
					configuration.setCurrentBabyID(null);
					SingletoneHolder.getInstance(act.getApplicationContext()).getAlarmHandler4().clearAllAlarms();
					Utility.showErrorAlert(act, HomeActivity4.this.getString(R.string.Clone), HomeActivity4.this.getString(R.string.Success), HomeActivity4.this.getString(R.string.OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
							if (configuration.hasWidget()) {
								BTWidgetHelper4.disableAllWidget(act);
								Utility.showErrorAlert(act, HomeActivity4.this.getString(R.string.Clone), HomeActivity4.this.getString(R.string.please_reinstall_the_baby_tracker_widget));
							}
							HomeActivity4.this.lockUI(true);
							HomeActivity4.this.startNormalRoutine();
						}
					});
				} else {
					Utility.showErrorAlert(act, HomeActivity4.this.getString(R.string.Failed), HomeActivity4.this.getString(R.string.unexpected_error), HomeActivity4.this.getString(R.string.OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							HomeActivity4.this.lockUI(true);
							HomeActivity4.this.startNormalRoutine();
						}
					});
				}
			}
		}, null);
	}
	
	/**
	 * Loads the babies, builds the pager and selects the current baby. When the launch was only
	 * for an import, it finishes the activity instead. The UI is locked for the duration and
	 * unlocked in each completion branch.
	 */
	private void startNormalRoutine() {
		log.entry("startNormalRoutine");
		if (this.launchedForImport) {
			Activity act = this.getActivity();
			if (act != null) {
				act.finish();
			}
			return;
		}
		if (this.dbService == null) {
			return;
		}
		this.lockUI(true);
		this.dbService.getAllBabyIncludeHideAsync(false, new DatabaseCallback() {
			@Override
			public void DatabaseDone(DatabaseResult result) {
				// The result is cast to a list of BabyHolder, and a null list is treated as empty.
				ArrayList<BabyHolder> babyHolders = (ArrayList<BabyHolder>) result.resultValue;
				final ArrayList<Baby> babies = new ArrayList<Baby>();
				if (babyHolders != null) {
					for (BabyHolder babyHolder : babyHolders) {
						babies.add(babyHolder.getBaby());
					}
				}
				
				// With no babies, onGetCurrentBaby(null) sends the host to the forced baby-info
				// input.
				if (babies.isEmpty()) {
					HomeActivity4.this.lockUI(false);
					HomeActivity4.this.onGetCurrentBaby(null);
				} else {
					// The pager is built before the current baby is fetched, so the page jump
					// below has an adapter to work with.
					HomeActivity4.this.setupBabyPager(babies);
					if (HomeActivity4.this.dbService == null) {
						HomeActivity4.this.lockUI(false);
						return;
					}
					HomeActivity4.this.dbService.getCurrentBabyAsync(new DatabaseCallback() {
						@Override
						public void DatabaseDone(DatabaseResult result) {
							HomeActivity4 thiz = HomeActivity4.this;
							thiz.lockUI(false);
							
							// Builds the pager again if the first attempt returned early because
							// the activity or the pager was missing at that moment.
							if (thiz.homeBabyPagerAdapter == null) {
								HomeActivity4.this.setupBabyPager(babies);
							}
							
							// A found current baby moves the pager to its page without animation
							// and highlights its dot. A null baby goes on to onGetCurrentBaby,
							// which forces baby input.
							Baby baby = (Baby) result.resultValue;
							if (baby != null) {
								int indexOfBaby = HomeActivity4.this.indexOfBaby(babies, baby);
								if (HomeActivity4.this.homeBabyPagerAdapter != null) {
									HomeActivity4.this.babyImgPager.setCurrentItem(HomeActivity4.this.homeBabyPagerAdapter.virtualPageFor(indexOfBaby), false);
									thiz.updateBabyDot(indexOfBaby);
								}
							}
							
							HomeActivity4.this.onGetCurrentBaby(baby);
						}
					}, null);
				}
			}
		}, null);
	}
	
	/**
	 * The list is stored even when the pager cannot be built, so onPageSelected and
	 * onGetCurrentBaby can still see it.
	 */
	private void setupBabyPager(ArrayList<Baby> allBabies) {
		this.allBabies = allBabies;
		FragmentActivity act = this.getActivity();
		if (act == null || this.babyImgPager == null) {
			return;
		}
		// Guards the adapter swap, so the page-selected callback it may trigger does not change
		// the current baby.
		this.isSettingUpPager = true;
		this.homeBabyPagerAdapter = new HomeBabyImagePagerAdapter(act, allBabies);
		this.babyImgPager.setAdapter(this.homeBabyPagerAdapter);
		this.isSettingUpPager = false;
		
		// rebuild slide dots
		this.setupBabyDots(allBabies.size());
	}
	
	/**
	 * Highlights the dot at the given index with the theme colour and greys the rest. An index
	 * outside the array leaves every dot grey.
	 */
	private void updateBabyDot(int currentBabyIdx) {
		if (this.babyImgDotViews == null) {
			return;
		}
		for (int i = 0; i < this.babyImgDotViews.length; i++) {
			this.babyImgDotViews[i].setTextColor(i == currentBabyIdx ? this.babyDotThemeColor : Color.LTGRAY);
		}
	}
	
	private void setupBabyDots(int numOfBaby) {
		if (this.babyImgDots == null) {
			return;
		}
		
		// Dots are rebuilt from scratch each time; with one baby or none, no dots are shown.
		this.babyImgDots.removeAllViews();
		
		if (numOfBaby <= 1) {
			this.babyImgDotViews = null;
			return;
		}
		
		// Creates one 32 sp bullet per baby with no font padding. The first is highlighted until
		// updateBabyDot moves the highlight.
		this.babyImgDotViews = new TextView[numOfBaby];
		for (int i = 0; i < numOfBaby; i++) {
			TextView tv = new TextView(this.getContext());
			tv.setText("\u2022");
			tv.setTextSize(32f);
			tv.setTextColor(i == 0 ? this.babyDotThemeColor : Color.LTGRAY);
			tv.setIncludeFontPadding(false);
			tv.setPadding(0, 0, 0, 0);
			this.babyImgDots.addView(tv);
			this.babyImgDotViews[i] = tv;
		}
	}
	
	/**
	 * Finds the baby by object ID. A null baby, or one not in the list, gives 0, so the pager
	 * falls back to the first baby.
	 */
	private int indexOfBaby(ArrayList<Baby> allBabies, Baby baby) {
		if (baby == null) {
			return 0;
		}
		for (int i = 0; i < allBabies.size(); i++) {
			if (allBabies.get(i).getObjectID().equals(baby.getObjectID())) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Makes the given baby the current one or, for null, asks the host to force entry of a new
	 * baby. Calls after onPause are ignored, so late callbacks do not start the view module.
	 */
	private void onGetCurrentBaby(Baby baby) {
		log.entry("onGetCurrentBaby");
		if (!this.visible) {
			return;
		}
		
		final FragmentActivity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		if (baby == null) {
			// Force user jump to baby info screen
			MainActions actions = (MainActions) act;
			actions.onMainActions(MainActions.MainActionsType.MainActionsTypeGoBabyInfoForceInput, new Baby());
		} else {
			this.currentBaby = baby;
			
			// Keeps the pager in step when the baby came from somewhere other than a swipe, such
			// as a widget or the stored current ID. The jump is skipped if the pager already shows
			// that baby.
			if (this.allBabies != null && !this.allBabies.isEmpty() && this.babyImgPager != null && this.homeBabyPagerAdapter != null) {
				int indexOfCurrent = indexOfBaby(this.allBabies, baby);
				int virtualPage = this.homeBabyPagerAdapter.virtualPageFor(indexOfCurrent);
				if (virtualPage != this.babyImgPager.getCurrentItem()) {
					this.babyImgPager.setCurrentItem(virtualPage, false);
				}
			}
			
			// update UI
			if (this.module == null) {
				// The first baby creates the module. Later calls hand it the new baby, the current
				// activity, this view and the service reference from the latest binding, because a
				// new view replaces the labels and each resume rebinds.
				this.module = new MainViewModule4(baby, act, this, this.dbService);
			} else {
				this.module.setBaby(baby);
				this.module.setContext(act);
				this.module.setMainView(this);
				this.module.setDbService(this.dbService);
			}
			// loadData fills the labels now, and loadStatRepeat starts the periodic refresh that
			// onPause and onLastTimeClick cancel.
			this.module.loadData();
			this.module.loadStatRepeat();
		}
	}
	
	/**
	 * Counts the visible feeding types and returns the type only when exactly one is visible;
	 * otherwise it returns ActivityTypeNone. With only pumped visible, the count is 1 and
	 * ActivityTypePumped is returned. With nursing and formula visible, the count is 2 and the row
	 * is used instead.
	 */
	private ActivityType getFeedingButtonType() {
		ActivityType typeFeeding = ActivityType.ActivityTypeNone;
		final Activity act = this.getActivity();
		if (act == null) {
			return typeFeeding;
		}
		Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
		if (configuration == null) {
			return typeFeeding;
		}
		int numOfValidFeedingType = 0;
		
		if (!configuration.isHideNursing()) {
			numOfValidFeedingType++;
			typeFeeding = ActivityType.ActivityTypeNursing;
		}
		if (!configuration.isHidePumped()) {
			numOfValidFeedingType++;
			typeFeeding = ActivityType.ActivityTypePumped;
		}
		if (!configuration.isHideFormula()) {
			numOfValidFeedingType++;
			typeFeeding = ActivityType.ActivityTypeFormula;
		}
		if (!configuration.isHideSupplement()) {
			numOfValidFeedingType++;
			typeFeeding = ActivityType.ActivityTypeOtherFeed;
		}
		
		if (numOfValidFeedingType == 1) {
			return typeFeeding;
		}
		
		return ActivityType.ActivityTypeNone;
	}
	
	/**
	 * Applies the same rule to the other-activity types: one visible type is returned, while zero
	 * or several give ActivityTypeNone.
	 */
	private ActivityType getOthersButtonType() {
		ActivityType typeOthers = ActivityType.ActivityTypeNone;
		final Activity act = this.getActivity();
		if (act == null) {
			return typeOthers;
		}
		Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
		if (configuration == null) {
			return typeOthers;
		}
		int numOfValidActivityType = 0;
		
		if (!configuration.isHideGrowth()) {
			numOfValidActivityType++;
			typeOthers = ActivityType.ActivityTypeGrowth;
		}
		if (!configuration.isHideMilestone()) {
			numOfValidActivityType++;
			typeOthers = ActivityType.ActivityTypeMilestone;
		}
		if (!configuration.isHideOthers()) {
			numOfValidActivityType++;
			typeOthers = ActivityType.ActivityTypeOtherActivity;
		}
		if (!configuration.isHideJoy()) {
			numOfValidActivityType++;
			typeOthers = ActivityType.ActivityTypeJoy;
		}
		if (!configuration.isHideTemperature()) {
			numOfValidActivityType++;
			typeOthers = ActivityType.ActivityTypeTemperature;
		}
		if (!configuration.isHideMedicine()) {
			numOfValidActivityType++;
			typeOthers = ActivityType.ActivityTypeMedicine;
		}
		if (!configuration.isHideVaccine()) {
			numOfValidActivityType++;
			typeOthers = ActivityType.ActivityTypeVaccine;
		}
		
		if (numOfValidActivityType == 1) {
			return typeOthers;
		}
		
		return ActivityType.ActivityTypeNone;
	}
	
	/**
	 * With tap-to-switch on, the five last-time buttons become clickable, and each toggles its own
	 * category's format. With it off, they are disabled. The listeners are set on each resume and
	 * replace the earlier ones.
	 */
	private void setupTimeSwitch() {
		log.entry("setupTimeSwitch");
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
		boolean canSwitch = configuration.isTapToSwitchTimeFormat();
		if (canSwitch) {
			this.buttonFeedLastTime.setEnabled(true);
			this.buttonDiaperLastTime.setEnabled(true);
			this.buttonSleepLastTime.setEnabled(true);
			this.buttonPumpLastTime.setEnabled(true);
			this.buttonOtherLastTime.setEnabled(true);
			
			this.buttonFeedLastTime.setClickable(true);
			this.buttonDiaperLastTime.setClickable(true);
			this.buttonSleepLastTime.setClickable(true);
			this.buttonPumpLastTime.setClickable(true);
			this.buttonOtherLastTime.setClickable(true);
			
			// add bind
			
			this.buttonFeedLastTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HomeActivity4.this.onLastTimeClick(ActivityType.ActivityTypeNursing);
				}
			});
			
			this.buttonDiaperLastTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HomeActivity4.this.onLastTimeClick(ActivityType.ActivityTypeDiaper);
				}
			});
			
			this.buttonSleepLastTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HomeActivity4.this.onLastTimeClick(ActivityType.ActivityTypeSleep);
				}
			});
			
			this.buttonPumpLastTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HomeActivity4.this.onLastTimeClick(ActivityType.ActivityTypePump);
				}
			});
			
			this.buttonOtherLastTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HomeActivity4.this.onLastTimeClick(ActivityType.ActivityTypeOtherActivity);
				}
			});
		} else {
			this.buttonFeedLastTime.setEnabled(false);
			this.buttonDiaperLastTime.setEnabled(false);
			this.buttonSleepLastTime.setEnabled(false);
			this.buttonPumpLastTime.setEnabled(false);
			this.buttonOtherLastTime.setEnabled(false);
			
			this.buttonFeedLastTime.setClickable(false);
			this.buttonDiaperLastTime.setClickable(false);
			this.buttonSleepLastTime.setClickable(false);
			this.buttonPumpLastTime.setClickable(false);
			this.buttonOtherLastTime.setClickable(false);
		}
	}
	
	/**
	 * Shows the baby info tip until onBabyInfo turns it off in the configuration. INVISIBLE keeps
	 * the tip's layout space.
	 */
	private void clearInfoShow() {
		log.entry("clearInfoShow");
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
		boolean showInfo = configuration.isShowBabyInfoTip();
		this.textBabyInfoTips.setVisibility(showInfo ? View.VISIBLE : View.INVISIBLE);
	}
	
	// ===============================
	// launch activity
	// ===============================
	
	private void startNursingTimer(NursingSession session) {
		log.entry("startNursingTimer");
		if (this.dbService == null || currentBaby == null) {
			return;
		}
		
		final FragmentActivity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputNursingTimer, new NursingSession(session));
	}
	
	/**
	 * The plain nursing form starts from the last minutes-per-side value stored in the
	 * configuration.
	 */
	private void startNursing() {
		log.entry("startNursing");
		if (this.dbService == null || this.currentBaby == null) {
			return;
		}
		
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
		
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputNursing, new Nursing(this.currentBaby, configuration.getLastNursingMinsSide()));
	}
	
	private void startPumpTimer(PumpSession session) {
		log.entry("startPumpTimer");
		if (this.dbService == null) {
			return;
		}
		
		final FragmentActivity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputPump, new PumpSession(session));
	}
	
	/**
	 * The plain pump form is prefilled with the volume unit and the last stored total, left and
	 * right amounts and durations. It takes no baby.
	 */
	private void startPump() {
		log.entry("startPump");
		if (this.dbService == null) {
			return;
		}
		
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		MainActions actions = (MainActions) act;
		Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
		Pump pump = new Pump(configuration.isUsesEnglishVolumeMeasure(), configuration.getLastPumpAmount(), configuration.getLastPumpAmountLeft(), configuration.getLastPumpAmountRight(), configuration.getLastPumpDurationLeft(), configuration.getLastPumpDurationRight());
		actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputPump, pump);
	}
	
	// ===============================
	// helpers
	// ===============================
	
	private void lockUI(boolean locked) {
		try {
			((MainActions) this.getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, locked);
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			String desc = ex.getMessage() + "\r\n" + sw.toString();
			HomeActivity4.log.error(desc);
		}
	}
	
	/**
	 * Grows the image ratio when the rows do not fit. If any category's stat label ends below its
	 * divider, the stored ratio rises by 0.2 and is applied; a larger width-to-height ratio gives
	 * a shorter image background. Starting from 1.8 with overflow, one pass stores 2.0, the next
	 * stores 2.2 (applied as 2), and the pass after that stops because 2.2 is above 2.
	 */
	private void onLayout() {
		if (this.isSplit || this.adjustingHeight) {
			return;
		}
		
		Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		float imageRatio = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().getMainImageRatio();
		if (imageRatio > 2.f) {
			return;
		}
		
		// The rows fit when each stat label's bottom is at or above its divider's bottom; in that
		// case nothing changes.
		if (this.labelFeedStat.getBottom() <= this.viewFeedDivide.getBottom() &&
				this.labelDiaperStat.getBottom() <= this.viewDiaperDivide.getBottom() &&
				this.labelSleepStat.getBottom() <= this.viewSleepDivide.getBottom() &&
				this.labelPumpStat.getBottom() <= this.viewPumpDivide.getBottom()) {
			return;
		}
		
		// need adjust
		imageRatio += 0.2f;
		SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().setMainImageRation(imageRatio);
		
		// adjustingHeight is cleared by a runnable posted to the root view, so layout callbacks
		// handled before that runnable runs are skipped.
		this.adjustingHeight = true;
		
		this.adjustImageHeight(imageRatio);
		
		this.rootLayout.post(() -> adjustingHeight = false);
	}
	
	/**
	 * Sets the background's width-to-height ratio. The value is capped at 2. Once the root has a
	 * width, it is also capped at that width divided by the settings button's top margin plus its
	 * height plus the side margin, which keeps the background at least that tall. With a 1080 px
	 * root and 600 px for the settings area, the cap is 1.8, giving a 600 px background.
	 */
	private void adjustImageHeight(float imageRatio) {
		// adjust for screen limit
		imageRatio = Math.min(imageRatio, 2f);
		int rootWidth = this.rootLayout.getWidth();
		if (rootWidth > 0) {
			// measure setting button
			if (this.buttonSettings != null) {
				int settingHeight = ((ViewGroup.MarginLayoutParams) this.buttonSettings.getLayoutParams()).topMargin + this.buttonSettings.getMeasuredHeight() + this.getResources().getDimensionPixelSize(R.dimen.marginLR);
				if (settingHeight > 0) {
					imageRatio = Math.min(imageRatio, (float) rootWidth / settingHeight);
				}
			}
		}
		
		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(this.rootLayout);
		constraintSet.setDimensionRatio(this.babyImgBG.getId(), String.valueOf(imageRatio));
		constraintSet.applyTo(this.rootLayout);
		
		// In split mode the background is hidden entirely.
		if (this.isSplit) {
			this.babyImgBG.setVisibility(View.GONE);
		} else {
			this.babyImgBG.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns the screen height in dp as the pixel height divided by the density, so 2400 px at
	 * density 3.0 gives 800. Without an activity, or with zero density, it returns 400.
	 */
	private float getScreenHeightDP() {
		log.entry("getScreenHeightDP");
		Activity act = this.getActivity();
		if (act == null) {
			return 400;
		}
		Display display = act.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);
		
		float density  = getResources().getDisplayMetrics().density;
		if (density == 0.f) {
			return 400;
		}
		float screenHeight = outMetrics.heightPixels / density;
		
		return screenHeight;
	}
	
	private enum WarningType {
		WarningTypeNone,
		WarningTypeBackup,
		WarningTypeSync
	}
	
	/**
	 * The warning currently shown; it is recomputed on resume and after either cancel button is
	 * pressed.
	 */
	private WarningType warningType = WarningType.WarningTypeNone;
	
	/**
	 * The backup warning takes precedence: it shows when no cloud backend is chosen and it has not
	 * been dismissed. Only when it does not apply does the sync warning show, provided the
	 * configuration flags sync as off and that warning has not been dismissed.
	 */
	private WarningType checkWarningType() {
		final Activity act = this.getActivity();
		if (act == null) {
			return WarningType.WarningTypeNone;
		}
		Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
		if (configuration.getCloudType() == Configuration.CloudBackendType.CloudBackendTypeNone && !configuration.isDisableBackupWarning()) {
			return WarningType.WarningTypeBackup;
		} else if (configuration.isShowSyncOffWarning() && !configuration.isDisableSyncWarning()) {
			return WarningType.WarningTypeSync;
		}
		
		return WarningType.WarningTypeNone;
	}
	
	/**
	 * Fills the banner for the given type and rebinds both buttons, so the listeners match the
	 * text shown. For WarningTypeNone, the banner is hidden and both listeners are set to null.
	 */
	private void showWarningMsg(WarningType type) {
		final Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		switch (type) {
			case WarningTypeNone:
				this.warningView.setVisibility(View.GONE);
				break;
			case WarningTypeBackup: {
				this.warningView.setVisibility(View.VISIBLE);
				this.warningTitle.setText(R.string.whoops_we_couldnt_back_up_your_data);
				this.warningSubtitle.setText(R.string.to_enable_cloud_backup_please_select_a_provider);
				this.buttonWarning.setText(R.string.enable_backup);
				this.buttonCancelWarning.setText(R.string.Cancel);
				break;
			}
			case WarningTypeSync: {
				this.warningView.setVisibility(View.VISIBLE);
				this.warningTitle.setText(R.string.sync_is_disabled);
				// An empty or missing stored error falls back to a generic sync message.
				String error = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().getSyncOffErrorString();
				if (error == null || error.length() == 0) {
					error = HomeActivity4.this.getString(R.string.synchronization_is_turned_off_due_to_an_unexpected_error);
				}
				this.warningSubtitle.setText(error);
				this.buttonWarning.setText(R.string.check_sync);
				this.buttonCancelWarning.setText(R.string.Cancel);
				break;
			}
		}
		
		this.buttonWarning.setOnClickListener(this.getWarningEnableOp(type));
		this.buttonCancelWarning.setOnClickListener(this.getWarningCancelOp(type));
	}
	
	/**
	 * Each listener is created on first use and reused on every later showWarningMsg call.
	 */
	private View.OnClickListener enableBackupOp = null;
	private View.OnClickListener cancelBackupOp = null;
	private View.OnClickListener enableSyncOp = null;
	private View.OnClickListener cancelSyncOp = null;
	
	/**
	 * Enable backup asks the host for cloud provider selection; check sync asks the host for sync
	 * login, passing false.
	 */
	private View.OnClickListener getWarningEnableOp(WarningType type) {
		switch (type) {
			case WarningTypeNone:
				return null;
			case WarningTypeBackup: {
				if (this.enableBackupOp == null) {
					this.enableBackupOp = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							FragmentActivity act = HomeActivity4.this.getActivity();
							if (act == null) {
								return;
							}
							MainActions actions = (MainActions) act;
							actions.onMainActions(MainActions.MainActionsType.MainActionsTypeSettingsBackupCloudSelect, null);
						}
					};
				}
				return this.enableBackupOp;
			}
			case WarningTypeSync: {
				if (this.enableSyncOp == null) {
					this.enableSyncOp = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							FragmentActivity act = HomeActivity4.this.getActivity();
							if (act == null) {
								return;
							}
							MainActions actions = (MainActions) act;
							actions.onMainActions(MainActions.MainActionsType.MainActionsTypeSyncLogin, false);
						}
					};
				}
				return this.enableSyncOp;
			}
		}
		return null;
	}
	
	/**
	 * Cancel stores the dismissal and recomputes the type, so dismissing the backup warning can
	 * bring up the sync warning right away.
	 */
	private View.OnClickListener getWarningCancelOp(WarningType type) {
		switch (type) {
			case WarningTypeNone:
				return null;
			case WarningTypeBackup: {
				if (this.cancelBackupOp == null) {
					this.cancelBackupOp = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Activity act = HomeActivity4.this.getActivity();
							if (act == null) {
								return;
							}
							Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
							configuration.setDisableBackupWarning(true);
							HomeActivity4.this.warningType = HomeActivity4.this.checkWarningType();
							HomeActivity4.this.showWarningMsg(HomeActivity4.this.warningType);
						}
					};
				}
				return this.cancelBackupOp;
			}
			case WarningTypeSync: {
				if (this.cancelSyncOp == null) {
					this.cancelSyncOp = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Activity act = HomeActivity4.this.getActivity();
							if (act == null) {
								return;
							}
							Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
							configuration.setDisableSyncWarning(true);
							HomeActivity4.this.warningType = HomeActivity4.this.checkWarningType();
							HomeActivity4.this.showWarningMsg(HomeActivity4.this.warningType);
						}
					};
				}
				return this.cancelSyncOp;
			}
		}
		return null;
	}
	
	/**
	 * Registered only between onResume and onPause. A database reset reloads the babies through
	 * startNormalRoutine.
	 */
	private BroadcastReceiver databaseResetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// reload on the main thread
			new Handler(context.getApplicationContext().getMainLooper())
					.post(new Runnable() {
						@Override
						public void run() {
							// startNormalRoutine returns early while no database service is bound,
							// so a reset that arrives before the binding reloads nothing.
							HomeActivity4.this.startNormalRoutine();
						}
					});
		}
	};
}
