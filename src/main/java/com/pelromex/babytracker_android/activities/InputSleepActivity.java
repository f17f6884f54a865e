/*
 * Edits a Sleep record whose end is kept as a duration in minutes after its start time, not as a
 * separate wake-up time. onCreateView relabels the time title and wires the wake-up and delete
 * buttons, and showWakeup shows the wake-up time and duration, or clears them when the duration is
 * zero. The wake-up picker reports back through setNewDate with tag WakeupTimeWheelTag, which
 * recomputes the duration. Any other tag is a start-time change, which goes to the parent first
 * and then has its duration adjusted so the wake-up time stays where it was. beforeReload
 * dismisses a picker that is still open.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.BTTimePicker;
import com.pelromex.babytracker_android.data_objects.Sleep;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputSleepActivity extends InputBaseActivity {
	
	final static XLogger log = XLoggerFactory.getXLogger(InputSleepActivity.class);

	/**
	 * Request code given to setTargetFragment, so setNewDate can tell the wake-up picker's result
	 * from a start-time change.
	 */
	final static int WakeupTimeWheelTag = 100;
	/**
	 * Fragment tag used both to show the wake-up picker and to find it again in beforeReload.
	 */
	private final String WakeupTimeWheelTagStr = "InputSleepActivityWakeupTimeWheelTagStr";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View ret = super.onCreateView(inflater, container, savedInstanceState);
		
		TextView tvTitle = (TextView)ret.findViewById(R.id.TVTimeTitle);
		tvTitle.setText(R.string.fell_asleep);
		
		Button btnWokeTime = (Button)ret.findViewById(R.id.WokeBTime);
		btnWokeTime.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onWakeupTimeClick();
			}});
		
		ImageButton btnWokeDelete = (ImageButton)ret.findViewById(R.id.WokeUpTimeIBDelete);
		btnWokeDelete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onDeleteWakeup();
			}});
		
		return ret;
	}

	@Override
	protected void showActivityInfo() {
		log.entry("showActivityInfo");
		super.showActivityInfo();
		
		showWakeup();
	}

	private void showWakeup() {
		log.entry("showWakeup");
		
		Activity activity = this.getActivity();
		// Views are looked up through the host activity, so nothing is drawn while the fragment is
		// detached.
		if( activity == null ) {
			return;
		}
		
		Sleep sleep = (Sleep)this.activity;
		TextView tvWokeUpTime = (TextView)activity.findViewById(R.id.TVWokeUpTime);
		TextView tvDuration = (TextView)activity.findViewById(R.id.TVDuration);
		ImageButton btnDelete = (ImageButton)activity.findViewById(R.id.WokeUpTimeIBDelete);
		// A duration of zero means no wake-up time is set. For example, a start of 22:00 with a
		// duration of 480 shows a wake-up of 06:00 the next day.
		if(sleep.getDuration() > 0) {
			Date wakeupDate = new Date(sleep.getTime().getTime() + sleep.getDuration() * 60 * 1000);
			tvWokeUpTime.setText(BTDateTime.shortStringForDateTime(getActivity(), wakeupDate, true));
			tvDuration.setText(BTDateTime.durationString(getActivity(), sleep.getDuration()));
			btnDelete.setVisibility(View.VISIBLE);
		}
		else {
			btnDelete.setVisibility(View.GONE);
			tvWokeUpTime.setText("");
			tvDuration.setText("");
		}
	}

	private void onDeleteWakeup() {
		log.entry("onDeleteWakeup");
		((Sleep)this.activity).setDuration(0);
		showWakeup();
	}
	
	private void onWakeupTimeClick() {
		log.entry("onWakeupTimeClick");
		try {
			BTTimePicker timePicker = new BTTimePicker();
			Bundle args = new Bundle();
			
			Sleep sleep = (Sleep)this.activity;
			Date nowDate = null;
			// The picker opens at the current wake-up time if there is one, otherwise at the
			// present moment.
			if(sleep.getDuration() > 0) {
				nowDate = new Date(sleep.getTime().getTime() + sleep.getDuration() * 60 * 1000);
			}
			else {
				nowDate = new Date();
			}
			// The initial date is passed to the picker in epoch milliseconds.
			args.putLong("TimePickerInitDateKey", nowDate.getTime());
			
			timePicker.setArguments(args);
			timePicker.setTargetFragment(this, WakeupTimeWheelTag);
			timePicker.show(getFragmentManager(), WakeupTimeWheelTagStr);
		}
		catch (Exception e) {
	        final Writer result = new StringWriter();
	        final PrintWriter printWriter = new PrintWriter(result);
	        e.printStackTrace(printWriter);
	        String s = result.toString();
	        
			String message = e.getMessage() + "\r\n" + s;
			log.error(message);
		}
	}
	
	@Override
	public void setNewDate(Date newDate, int tag) {
		log.entry("setNewDate");
		if( tag == WakeupTimeWheelTag ) {//wakeup time
			Sleep sleep = (Sleep)activity;
			// The picker supplies a time of day, which is placed on the calendar day of the sleep
			// start.
			Date newDateMergeCurrentDay = BTDateTime.mergeDayandTime(sleep.getTime(), newDate);//use current sleep time's day
			// For a start of 22:30 and a pick of 06:15, 06:15 on the same day falls before the
			// start, so the next day is used and the duration becomes 465 minutes.
			if(newDateMergeCurrentDay.getTime() < sleep.getTime().getTime()) {//if wakeup time is before sleep time, use it on the next day
				newDateMergeCurrentDay = BTDateTime.mergeDayandTime( BTDateTime.nextdaySameTime(sleep.getTime()), newDate);//use current sleep time's next day
				newDate = newDateMergeCurrentDay;
			}
			else {//if not, use the day of current sleep time
				newDate = newDateMergeCurrentDay;
			}
			sleep.setDuration(BTDateTime.minutesFrom(sleep.getTime(), newDate));
			
			showWakeup();
		}
		else {//sleep start time
			Sleep sleep = (Sleep)activity;
			// Keeps the start time and duration as they were before the parent applies the new
			// start.
			Date oldWakeup = sleep.getTime();
			int oldDuration = sleep.getDuration();
			
			super.setNewDate(newDate, tag);
			
			if(oldDuration > 0) {
				// Subtracts the shift of the start from the old duration, so the wake-up time
				// stays fixed. For example, a start of 22:00 with 480 minutes wakes at 06:00;
				// moving the start to 23:00 gives 480 − 60 = 420, which still wakes at 06:00.
				int duration = oldDuration - BTDateTime.minutesFrom(oldWakeup, sleep.getTime());
				Date possiableNewWakeup = new Date( sleep.getTime().getTime() + duration * 60 * 1000 );
				Date nowDate = new Date();
				// If the kept wake-up time would be in the future, the duration is cut so the
				// sleep ends now.
				if( possiableNewWakeup.compareTo(nowDate) > 0 ) {
					duration = BTDateTime.minutesFrom(sleep.getTime(), nowDate);
				}
				sleep.setDuration( duration );
			}
			else {
				sleep.setDuration(0);
			}
			
			showWakeup();
		}
	}
	

	@Override
	protected boolean prepareActivity() {
		log.entry("prepareActivity");

		// No checks are added beyond the parent's.
		boolean result = super.prepareActivity();
		if(!result) {
			return false;
		}
		
		return true;
	}
	
	@Override
	protected void saveActivityDB() {
		log.entry("saveActivityDB");
		dbService.saveSleepAsync( (Sleep) activity, new DatabaseCallback() {
			@Override
			public void DatabaseDone(DatabaseResult result) {
				onSaveDBCallBack(result);
			}} , null);
	}

	@Override
	public void beforeReload() {
		log.entry("beforeReload");
		
		super.beforeReload();
		
		FragmentManager fragmentMgr = getFragmentManager();
		
		// Closes a wake-up picker that is still showing when the screen reloads.
		Fragment fragmentExistWakeup = fragmentMgr.findFragmentByTag(WakeupTimeWheelTagStr);
		if(fragmentExistWakeup != null)
		{
			((BTTimePicker)fragmentExistWakeup).dismiss();
		}
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.input_sleep;
	}
}
