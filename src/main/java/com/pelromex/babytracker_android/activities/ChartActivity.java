/*
 * A fragment that charts one baby's recorded activities for the selected review tab, period type
 * and review day. The review day and period type are stored in the application configuration, so
 * they persist beyond this fragment. onResume binds to BTDatabaseService, and onServiceConnected
 * then loads data into the current chart view. Later date, period or tab changes reload that view.
 * getCurrentChartView builds or reuses the one chart view that matches the tab, places it in the
 * container, and wires its callbacks for UI locking, editors, full-screen screens and swipe
 * navigation. Sharing runs ChartReportTask and hands the resulting file to an ACTION_SEND intent.
 * The host activity is cast to FragmentParamInterface and MainActions, so it must implement both.
 */
package com.pelromex.babytracker_android.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.activities.MainActions.MainActionsType;
import com.pelromex.babytracker_android.component.BTChartPeriodPicker;
import com.pelromex.babytracker_android.component.BTChartPeriodPicker.BTChartPeriodPickerListener;
import com.pelromex.babytracker_android.component.BTDayPicker;
import com.pelromex.babytracker_android.component.ChartViewAll;
import com.pelromex.babytracker_android.component.ChartViewBase;
import com.pelromex.babytracker_android.component.ChartViewBase.ChartViewListener;
import com.pelromex.babytracker_android.component.ChartViewDiaper;
import com.pelromex.babytracker_android.component.ChartViewFeed;
import com.pelromex.babytracker_android.component.ChartViewOthers;
import com.pelromex.babytracker_android.component.ChartViewSleep;
import com.pelromex.babytracker_android.component.DatePickerCallbackInterface;
import com.pelromex.babytracker_android.component.ReviewTabView;
import com.pelromex.babytracker_android.component.ReviewTabView.ReviewTabClickListener;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ChartGrowthViewParams;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartReportParam;
import com.pelromex.babytracker_android.data_objects.ChartViewParams;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.data_objects.PhotoViewParam;
import com.pelromex.babytracker_android.data_objects.ReviewType;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.BTDatabaseService.DatabaseBinder;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.ChartReportTask;
import com.pelromex.babytracker_android.utility.ChartReportTask.ChartReportListener;
import com.pelromex.babytracker_android.utility.URLUtility;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartActivity extends Fragment implements ServiceConnection, DatePickerCallbackInterface, ReviewTabClickListener, NightModeChangedInterface {

    /**
     * Request code given to the day picker as its target; setNewDate acts only on this tag, and
     * moveToNextPeriod passes the literal 1, which equals it.
     */
    final static int DayDateWheelTag = 1;
    /**
     * Request code for the period picker's target. setNewDate has no case for it, because the
     * chosen period arrives through the picker's listener instead.
     */
    final static int PeriodPickerTag = 2;

    /**
     * Set in onServiceConnected and cleared in onCreateView, onResume and onServiceDisconnected;
     * loadData can receive null if a reload starts before the service connects.
     */
    private BTDatabaseService dbService = null;
    /**
     * Taken from the host's fragment parameter in onCreate; stays null if the fragment had no
     * activity then.
     */
    private Baby baby = null;

    /**
     * Null until the first getPeriodType call copies it from the configuration; after that it is
     * the cached value.
     */
    private ChartPeriodType _periodType;
    /**
     * Used only when the configuration holds no saved review day.
     */
    private Date _reviewDay = new Date();

    /**
     * Selects which chart view subclass getCurrentChartView builds.
     */
    private ReviewType reviewType = ReviewType.ReviewTypeAll;

    final static XLogger log = XLoggerFactory.getXLogger(ChartActivity.class);
    
    /**
     * True between onResume and onPause.
     */
    protected boolean visible = false;

	/**
	 * Real chart type captured in onPause or beforeReload. It is consumed once when a feed or
	 * other chart view is next built, so that view's chosen sub-chart survives re-creation.
	 */
	private ChartViewType savedChartViewType = null;
	
    /**
     * A day saved in the configuration always wins; the field is only a fallback, set to the
     * current moment the first time it is needed.
     */
    protected Date getReviewDay() {
    	Date r = BabyTrackerApplication.getInstance().getConfiguration().getSavedChartReviewDay();
    	if (r != null) {
    		return r;
    	}
    	if (_reviewDay == null)
    		_reviewDay = new Date();
        return _reviewDay;
    }

    /**
     * Writes both the configuration and the field, so getReviewDay returns the new day whichever
     * source it reads.
     */
    protected void setReviewDay(Date date) {
		BabyTrackerApplication.getInstance().getConfiguration().setSavedChartReviewDay(date);
        this._reviewDay = date;
    }

    /**
     * Reads the configuration only while the cache is null; setPeriodType keeps the cache and the
     * configuration in step.
     */
    protected ChartPeriodType getPeriodType() {
    	if (_periodType == null) {
    		_periodType = BabyTrackerApplication.getInstance().getConfiguration().getSavedChartPeriodType();
    	}        
        return _periodType;
    }

    protected void setPeriodType(ChartPeriodType type) {
		BabyTrackerApplication.getInstance().getConfiguration().setSavedChartPeriodType(type);
        this._periodType = type;
    }

    /**
     * The host's fragment parameter is cast to Baby, which every chart load and report then uses.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Activity activity = this.getActivity();
		if (activity == null)
				return;	
		FragmentParamInterface paramInterface = (FragmentParamInterface) activity;
		this.baby = (Baby) paramInterface.getFragmentParam();
    }

	/**
	 * Every new layout starts with no chart view and no service, since any previous chart view
	 * belonged to the old hierarchy. The buttons and tab only forward clicks to the handlers
	 * below.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
    	log.entry("onCreateView");
		View v = inflater.inflate(R.layout.chart_activity, container, false);
    
		// Clearing this forces getCurrentChartView to build a fresh chart inside the new
		// container.
		currentChartView = null;
		dbService = null;
		
        Button periodTypeButton = (Button)v.findViewById(R.id.ChartPeriodType);
        periodTypeButton.setOnClickListener(
        		new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onPeriod();						
					}
				});
        
        Button dateButton = (Button)v.findViewById(R.id.ChartDate);
        dateButton.setOnClickListener(
        		new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onDate();						
					}
				});
        
		// The tab view reports the user's choice back through onReviewTypeChanged.
		ReviewTabView rt = (ReviewTabView) v.findViewById(R.id.ReviewTabChart);
		rt.setListener(this);
		
        // buttons
        ImageButton backButton = (ImageButton)v.findViewById(R.id.ChartBack);
        backButton.setOnClickListener(
        		new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onBackClick();
					}
				});
                
        ImageButton shareButton = (ImageButton)v.findViewById(R.id.ChartShare);
        shareButton.setOnClickListener(
        		new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onShareClick();
					
					}
				});
		return v;
	}

	/**
	 * Views are looked up through the activity here because the fragment's layout is attached by
	 * now. Data is not loaded in this method; loading waits for onServiceConnected.
	 */
	@Override
	public void onResume() {
		super.onResume();
		log.entry("onResume");
		final Activity ma = getActivity();
		if (ma == null)
				return;	
		MainActions ui = (MainActions) ma;		
		ui.onMainActions(MainActionsType.MainActionsTypePageLoaded, null);
		
		visible = true;
		// Cleared before binding so that nothing uses an old service reference before the new
		// connection callback arrives.
		dbService = null;
		Intent serviceIntent = new Intent(ma, BTDatabaseService.class);
		ma.bindService(serviceIntent, this, Activity.BIND_AUTO_CREATE);
        ReviewTabView rt = (ReviewTabView) ma.findViewById(R.id.ReviewTabChart);
        rt.setReviewType(reviewType);
				
		// Labels and the date button's enabled state are set before the chart is placed. The chart
		// is attached here only; its data arrives once the service connects.
		showDateInfo();
		
		getCurrentChartView();
	}
	
	@Override
	public void onPause() {
		log.entry("onPause");
		// The unbind pairs with the bind in onResume. The chart's real type is saved so the view
		// rebuilt on the next resume can restore it.
		visible = false;
		Activity ma = this.getActivity();
		if (ma != null) {
			ma.unbindService(this);
		}
		if (this.currentChartView != null) {
			this.savedChartViewType = this.currentChartView.getRealChartViewType();
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/*
     * Service connection interfaces
     */
    
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// This is where data first loads after a resume. lockUI(true) is released by the chart
		// listener's onLoadDataDone.
		log.entry("onServiceConnected");
		DatabaseBinder binder = (DatabaseBinder) service;
		dbService = binder.getService();
		
		final ChartViewBase chartView = getCurrentChartView();
		if (chartView != null) {
			lockUI(true);
			chartView.loadData(baby, getReviewDay(), getPeriodType(), dbService);			
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		log.entry("onServiceDisconnected");
		dbService = null;
	}

	/**
	 * Only day-picker results are handled. A date on the same calendar day as the current review
	 * day is ignored, so picking 15:00 on the day already shown (saved at 09:00) causes no reload.
	 */
	@Override
	public void setNewDate(Date date, int pickerTag) {
		log.entry("setNewDate");
		switch (pickerTag) {
		case DayDateWheelTag:
			if (!BTDateTime.isSameDay(date, getReviewDay())) {
		        // SET DATE
		        setReviewDay(date);
		        // Only the date label changes; the period type and the date button's state stay as
		        // they were.
		        showReviewDate();

				final ChartViewBase chartView = getCurrentChartView();
				if (chartView != null) {
					lockUI(true);
					chartView.loadData(baby, getReviewDay(), getPeriodType(), dbService);			
				}
			}	       			
			break;
		}
		
	}

	/**
	 * The field is set first, so getCurrentChartView finds the old view's type no longer matches
	 * the tab and replaces it before loading.
	 */
	@Override
	public void onReviewTypeChanged(ReviewType type) {
		log.entry("onReviewTypeChanged");
		this.reviewType = type;		
		
		final ChartViewBase chartView = getCurrentChartView();
		if (chartView != null) {
			lockUI(true);
			chartView.loadData(baby, getReviewDay(), getPeriodType(), dbService);			
		}
	}
	
	/**
	 * Without WRITE_EXTERNAL_STORAGE the method requests it with code 100 and returns, so no
	 * report is made on that tap even if the permission is then granted.
	 */
	private void onShareClick() {
		log.entry("onShareClick");
    	final Activity act = this.getActivity();
    	if (act == null)
    		return;

    	if ( act.checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED  ) {
    		act.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE	}, 100 );
    		return;
    	}
    	final ChartViewBase chartView = getCurrentChartView();
    	if (chartView == null)
    		return;
    	
    	// Gathers everything the report task needs from the current chart: its real type, its
    	// report items and its list of other activities.
    	ChartReportParam param = new ChartReportParam();
    	param.baby = baby;
    	param.reviewDay = getReviewDay();
    	param.periodType = getPeriodType();
    	param.chartViewType = chartView.getRealChartViewType(); 
    	param.itemList = chartView.getReportParam();    	
    	param.otherList = chartView.getOtherActivityList();
    	
    	// If no report folder is available, an error dialog is shown and no task is started.
    	File dir = URLUtility.getReportFolder(getActivity());
    	if (dir == null) {				    			
	    	new AlertDialog.Builder(act)
	        .setCancelable(true)
	        .setMessage(getString( R.string.unexpected_error))
	        .setTitle(R.string.Error)
	        .setPositiveButton(R.string.OK,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    }
	                }).show();
	    	return;
    	}
    	
    	// The UI stays locked while the report is built; onReportCreated unlocks it whether or not
    	// a file was produced.
    	lockUI(true);
		new ChartReportTask(getActivity(), dir, new ChartReportListener(){

			@Override
			public void onReportCreated(File reportFile) {
				log.entry("onReportCreated");
				lockUI(false);
				// A null file means the task failed, so an error dialog is shown instead of
				// starting the send intent.
				if (reportFile != null) {
					//report generated, email it					
					Uri fileUri = null;
	            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	            		fileUri = FileProvider.getUriForFile( getActivity(), "com.pelromex.babytracker_android.provider", reportFile);
	            	} else {
	            		fileUri = Uri.fromFile(reportFile);
	            	}
	            	startSendEmailIntent(fileUri);
				}
				else {   // Error occurred                			   
                	new AlertDialog.Builder(act)
                    .setCancelable(true)
                    .setMessage(getString( R.string.unexpected_error))
                    .setTitle(R.string.Error)
                    .setPositiveButton(R.string.OK,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                	return;
				}
			}}).execute(param);
	}

	/**
	 * Sends the report as an HTML-typed stream attachment, with a body stamped with the current
	 * date and time. Any exception, such as no app able to handle ACTION_SEND, is logged with its
	 * stack trace rather than rethrown.
	 */
	private void startSendEmailIntent(Uri reportFileUri) {
		try {
             Intent intent = new Intent(Intent.ACTION_SEND);
             intent.setType("text/html");
             intent.putExtra(Intent.EXTRA_SUBJECT, "Baby Tracker Report");
             intent.putExtra(Intent.EXTRA_STREAM, reportFileUri);
             String bdy = "Baby Tracker Report, created on " + BTDateTime.shortStringForDateOnly(getActivity(), new Date()) + " at " + BTDateTime.shortStringForTimeOnly(getActivity(), new Date());
             intent.putExtra(Intent.EXTRA_TEXT, bdy); 
             startActivity(intent);
         }
         catch(Exception e) {
     		StringWriter sw = new StringWriter();
     		e.printStackTrace(new PrintWriter(sw));
     		String stackTrace = sw.toString();	    
     		String errMsg = e.getMessage() + "\r\n" + stackTrace;
 			log.error(errMsg);
         }

	}

	/**
	 * Back navigation is left to the host through the InputBack action.
	 */
	private void onBackClick() {
		log.entry("onBackClick");
    	final Activity act = this.getActivity();
    	if (act != null) {
			MainActions ui = (MainActions) act;		
			ui.onMainActions(MainActionsType.MainActionsTypeInputBack, null);
    	}
	}
    
	/**
	 * The picker starts at the review day's epoch milliseconds. Setting this fragment as target
	 * with DayDateWheelTag routes the picked date to setNewDate.
	 */
	private void onDate() {
		log.entry("onDate");
        FragmentManager fm = this.getFragmentManager();
        if (fm == null)
        	return;
        
        BTDayPicker dlg = new BTDayPicker();
        Bundle arg = new Bundle(); 
        arg.putLong(BTDayPicker.DatePickerInitDateKey, getReviewDay().getTime());
        dlg.setArguments(arg);
        dlg.setTargetFragment(this, DayDateWheelTag);
        dlg.show(fm, "");
	}
	
	/**
	 * The picker starts from the period type's integer value, and its choice comes back through
	 * the listener to onPeriodTypeChange.
	 */
	private void onPeriod()	{
		log.entry("onPeriod");
        FragmentManager fm = this.getFragmentManager();
        if (fm == null)
        	return;
        
		BTChartPeriodPicker dlg = new BTChartPeriodPicker();
		dlg.listener = new BTChartPeriodPickerListener() {
			
			@Override
			public void setNewPeriodType(ChartPeriodType periodType) {
				onPeriodTypeChange(periodType);
			}
		};
		
        Bundle arg = new Bundle();  
        arg.putInt("BTChartPeriodPickerInitValKey", getPeriodType().getValue());
        dlg.setArguments(arg);
        dlg.setTargetFragment(this, PeriodPickerTag);
        dlg.show(fm, "");
	}
	
	/**
	 * Choosing the current type again does nothing. The last-7-days and last-30-days types reset
	 * the review day to now, so switching to them from a weekly view of an older week shows the
	 * range ending today.
	 */
	private void onPeriodTypeChange(ChartPeriodType periodType) {
		log.entry("onPeriodTypeChange");
		if (periodType != getPeriodType()) {
			setPeriodType(periodType);
			if (this.getPeriodType() == ChartPeriodType.ChartPeriodTypeLast30Days ||
					this.getPeriodType() == ChartPeriodType.ChartPeriodTypeLast7Days) {
				setReviewDay(new Date());
			}
			showDateInfo();
			final ChartViewBase chartView = getCurrentChartView();
			if (chartView != null) {
				lockUI(true);
				chartView.loadData(baby, getReviewDay(), getPeriodType(), dbService);			
			}
		}
	}
	
	/**
	 * The last-7-days and last-30-days types disable the date button, since their range does not
	 * depend on a chosen day.
	 */
	private void showDateInfo() {
    	final Activity act = this.getActivity();
    	if (act == null)
    		return;
    	
		showPeriodType();
		showReviewDate();
		Button dateButton = (Button)act.findViewById(R.id.ChartDate);
        if (this.getPeriodType() == ChartPeriodType.ChartPeriodTypeLast30Days || 
        		this.getPeriodType() == ChartPeriodType.ChartPeriodTypeLast7Days) {
        	dateButton.setEnabled(false);
        }
        else {
        	dateButton.setEnabled(true);
        }
	}
	
	/**
	 * The button label is the period enum's toString.
	 */
	private void showPeriodType	() {
		log.entry("showPeriodType");
		final Activity act = this.getActivity();
    	if (act == null)
    		return;
    	Button periodButton = (Button)act.findViewById(R.id.ChartPeriodType);
    	periodButton.setText(this.getPeriodType().toString());
	}
	
	/**
	 * Shows the range as "start ~ end", using the days BTDateTime.periodStartDay and periodEndDay
	 * compute from the review day and period type.
	 */
	private void showReviewDate() {
		log.entry("showReviewDate");
		final Activity act = this.getActivity();
    	if (act == null)
    		return;
		
		Button dateButton = (Button)act.findViewById(R.id.ChartDate);
        dateButton.setText(
        		BTDateTime.shortStringForDateOnly(getActivity(), BTDateTime.periodStartDay(getReviewDay(), this.getPeriodType()), true) +
        		" ~ " +
        		BTDateTime.shortStringForDateOnly(getActivity(), BTDateTime.periodEndDay(getReviewDay(), this.getPeriodType()), true));
	}

	private ReviewType getReviewType() {
        return reviewType;
    }

    /**
     * Updates the field and the tab view only. The chart is not rebuilt or reloaded until
     * getCurrentChartView and loadData are next called.
     */
    public void setReviewType(ReviewType reviewType) {
        this.reviewType = reviewType;
		final Activity act = this.getActivity();
    	if (act == null)
    		return;
        ReviewTabView rt = (ReviewTabView) act.findViewById(R.id.ReviewTabChart);
        rt.setReviewType(reviewType);
    }

    /**
     * Returns null when the fragment is detached; callers skip adding or removing views in that
     * case.
     */
    private LinearLayout getChartViewBG() {
    	final Activity act = this.getActivity();
    	if (act != null) {
    		return (LinearLayout)act.findViewById(R.id.ChartViewBG);
    	}
    	return null;
    }
    
    /**
     * At most one chart view exists at a time. It is reused while its type maps to the current
     * review type.
     */
    private ChartViewBase currentChartView = null;
    
    /**
     * Returns null when detached. A view whose type still matches the tab is reused. A mismatched
     * view is removed and a new one is built, wired with its listener and added to the container.
     */
    private ChartViewBase getCurrentChartView() {
		log.entry("getCurrentChartView");
		final Activity act = this.getActivity();
    	if (act == null)
    		return null;
    	
    	if (currentChartView != null) {
    		
    		if (currentChartView.getChartViewType().toReviewType() == this.getReviewType()) {
    			// When the chart view reports it is not attached, it is taken out of any old
    			// parent before being added again, because a view can have only one parent.
    			if (!currentChartView.isAttached()) {
    				final ViewGroup parent = (ViewGroup) currentChartView.getParent();
    				if (parent != null )
    					parent.removeView(currentChartView);
    				
    				currentChartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    				final LinearLayout pl = getChartViewBG();
    				if (pl != null)
    					pl.addView(currentChartView);
    			}
    			return currentChartView;
    		}
    		// The tab changed, so the container is emptied before the replacement view is added.
    		final LinearLayout l = getChartViewBG();
    		if (l != null) {
    			l.removeAllViews();    			
    		}
    		currentChartView = null;			
		}
    	
    	switch (this.getReviewType()) {
    	case ReviewTypeAll:
    		currentChartView = new ChartViewAll(act);
    		break;
    	case ReviewTypeDiaper:
    		currentChartView = new ChartViewDiaper(act);
    		break;
    	case ReviewTypeSleep:
    		currentChartView = new ChartViewSleep(act);
    		break;
    	case ReviewTypeFeed:
    		// The saved type is consumed once, so later rebuilds of this chart start from its
    		// default view.
    		if (savedChartViewType != null) {
    			currentChartView = new ChartViewFeed(act, savedChartViewType);
    			savedChartViewType = null;
    		}
    		else {
    			currentChartView = new ChartViewFeed(act);
    		}
    		break;
    	case ReviewTypeOther:
    		if (savedChartViewType != null) {
    			currentChartView = new ChartViewOthers(act, savedChartViewType);
    			savedChartViewType = null;
    		}
    		else {
    			currentChartView = new ChartViewOthers(act);
    		}
    		break;
		default:
			break;

    	}
    	
		if (currentChartView  != null) {
			// Period controls are shown by default; the chart can hide them through
			// setEnableReviewPeriod.
			this.setEnablePeriod(true);
			currentChartView.listener = new ChartViewListener() {
				
				@Override
				public void onLoadData() {
					lockUI(true);
					
				}
				
				@Override
				public void showActivityEditor(com.pelromex.babytracker_android.data_objects.Activity activity) {
		    		final MainActions ma = (MainActions) act;
					
					switch(activity.getActivityType()) {
					case ActivityTypeDiaper:
					case ActivityTypeDiaperPee:
					case ActivityTypeDiaperPoo:
					case ActivityTypeDiaperMixed:
						ma.onMainActions(MainActionsType.MainActionsTypeInputDiaper, activity);
						break;
					case ActivityTypeSleep:
						ma.onMainActions(MainActionsType.MainActionsTypeInputSleep, activity);
						break;
					case ActivityTypeNursing:
						ma.onMainActions(MainActionsType.MainActionsTypeInputNursing, activity);
						break;
					case ActivityTypePumped:
						ma.onMainActions(MainActionsType.MainActionsTypeInputPumped, activity);
						break;
					case ActivityTypeFormula:
						ma.onMainActions(MainActionsType.MainActionsTypeInputFormula, activity);
						break;
					case ActivityTypeOtherFeed:
						ma.onMainActions(MainActionsType.MainActionsTypeInputOtherFeed, activity);
						break;
					case ActivityTypeMilestone:
						ma.onMainActions(MainActionsType.MainActionsTypeInputMilestone, activity);
						break;
					case ActivityTypePump:
						ma.onMainActions(MainActionsType.MainActionsTypeInputPump, activity);
						break;
					case ActivityTypeGrowth:
						ma.onMainActions(MainActionsType.MainActionsTypeInputGrowth, activity);
						break;
					case ActivityTypeVaccine:
						ma.onMainActions(MainActionsType.MainActionsTypeInputVaccine, activity);
						break;
					case ActivityTypeMedicine:
						ma.onMainActions(MainActionsType.MainActionsTypeInputMedication, activity);
						break;
					case ActivityTypeTemperature:
						ma.onMainActions(MainActionsType.MainActionsTypeInputTemperature, activity);
						break;
					case ActivityTypeOtherActivity:
						ma.onMainActions(MainActionsType.MainActionsTypeInputOtherActivity, activity);
						break;
					case ActivityTypeJoy:
						ma.onMainActions(MainActionsType.MainActionsTypeInputJoy, activity);
						break;
					default:
						break;
					}
				}
				
				@Override
				public void setEnableReviewPeriod(boolean isEnable) {
					setEnablePeriod(isEnable);
				}
				
				@Override
				public void onLoadDataDone() {
					lockUI(false);
					
				}

				@Override
				public void showFullChartView(ChartViewParams chartParams) {
					// Chart parameters cross to the full-screen activity as a Gson JSON string
					// under a fixed extra key, which that activity must read back.
					Intent intent = new Intent(act, ChartFullScreenActivity.class);
					Gson gson = new Gson();
					String json = gson.toJson(chartParams, ChartViewParams.class);
					intent.putExtra("ChartFullScreenActivityParam", json);
					startActivity(intent);
				}

				@Override
				public void showFullGrowthChartView(ChartGrowthViewParams chartParams) {
					Intent intent = new Intent(act, ChartGrowthFullScreenActivity.class);
					Gson gson = new Gson();
					String json = gson.toJson(chartParams, ChartGrowthViewParams.class);
					intent.putExtra("ChartGrowthFullScreenActivityParam", json);
					startActivity(intent);
				}

				@Override
				public void showPhotos(PhotoViewParam param) {
					Intent intent = new Intent(act, PhotoViewActivity.class);
					Gson gson = new Gson();
					String json = gson.toJson(param, PhotoViewParam.class);
					intent.putExtra("PhotoViewActivityParam", json);
					startActivity(intent);
				}

				// A left swipe moves forward one period and a right swipe moves back.
				@Override
				public void onSwipeLeft() {
					moveToNextPeriod(false);					
				}

				@Override
				public void onSwipeRight() {
					moveToNextPeriod(true);				
				}
				
			};
			// The chart fills the container in both directions.
			currentChartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			final LinearLayout pl = getChartViewBG();
			if (pl != null)
				pl.addView(currentChartView);
		}
		return currentChartView;
	}
    
	// previous == true steps one period back, otherwise one period forward
	private void moveToNextPeriod(boolean previous) {
		// Rolling periods are anchored at the current time, so swiping does not change them.
		if (this.getPeriodType() == ChartPeriodType.ChartPeriodTypeLast7Days ||
				this.getPeriodType() == ChartPeriodType.ChartPeriodTypeLast24Hours ||
				this.getPeriodType() == ChartPeriodType.ChartPeriodTypeLast30Days)
			return;
		// For any other period type the day stays the same, and setNewDate then treats it as the
		// same day and does nothing.
		Date nd = this.getReviewDay();
		switch(this.getPeriodType()) {
		case ChartPeriodTypeDaily:
			// Each step keeps the time of day: with the daily type and previous true, the offset
			// is -1 and the review day becomes the day before.
			nd = BTDateTime.nextdaySameTime(this.getReviewDay(), previous ? -1 : 1);
			break;
		case ChartPeriodTypeWeekly:
			nd = BTDateTime.nextWeekSameTime(this.getReviewDay(), previous ? -1 : 1);
			break;
		case ChartPeriodTypeMonthly:
			nd = BTDateTime.nextMonthSameTime(this.getReviewDay(), previous ? -1 : 1);
			break;
		default:
			break;
		}
		// Uses the day-picker path, so the label update, reload and UI lock happen only when the
		// day actually changes.
		this.setNewDate(nd, 1);
	}
	
	/**
	 * GONE is used rather than INVISIBLE so the hidden controls give up their space in the layout.
	 */
	private void setEnablePeriod(boolean isEnable) {
		Activity ma = this.getActivity();
		if (ma == null)
			return;	
    	final Button periodTypeButton = (Button)ma.findViewById(R.id.ChartPeriodType);
		final Button dateButton = (Button)ma.findViewById(R.id.ChartDate);
    	final TextView seperate = (TextView)ma.findViewById(R.id.ReviewTitleSeperateChart);
    	if (isEnable) {
    		seperate.setVisibility(View.VISIBLE);
    		dateButton.setVisibility(View.VISIBLE);
    		periodTypeButton.setVisibility(View.VISIBLE);
    	}
    	else {
    		seperate.setVisibility(View.GONE);
    		dateButton.setVisibility(View.GONE);
    		periodTypeButton.setVisibility(View.GONE);
    	}
	}
	
	/**
	 * The host receives the boolean as the LockUI argument. Any exception, including a failed cast
	 * or a null activity after detach, is logged and swallowed.
	 */
	private void lockUI(boolean isLock) {	
		MainActions ui;
		try {
			ui = (MainActions) this.getActivity();		
			ui.onMainActions(MainActionsType.MainActionsTypeLockUI, isLock);
		}
		catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			String stackTrace = sw.toString();	    
			String errMsg = e.getMessage() + "\r\n" + stackTrace;
			log.error(errMsg);
		}
	}

	/**
	 * Called before a night-mode reload; saving the chart's real type lets the rebuilt feed or
	 * other view reopen on the same sub-chart.
	 */
	@Override
	public void beforeReload() {
		log.entry("beforeReload");
		if (this.currentChartView != null) {
			this.savedChartViewType = this.currentChartView.getRealChartViewType();
		}
	}

	/**
	 * Nothing is needed here; the saved type is applied when getCurrentChartView next builds a
	 * feed or other chart.
	 */
	@Override
	public void afterReload() {
		log.entry("afterReload");

	}

	@Override
	public void onChartClicked() {
	}
}
