/*
 * Shows a full-screen reminder over the lock screen: it wakes the device, vibrates once and loops
 * the default alarm tone until the user answers or a three-minute timeout fires. The alarm's
 * fields arrive as intent extras and are rebuilt into an Alarm in onCreate. While resumed, the
 * activity binds to the database service only to load the baby's photo. Each exit path (snooze,
 * OK, OK-repeat, timeout) calls stopAlarm first, then reschedules through the application's
 * AlarmHandler, then cleanUp to drop the window flags and wake lock, and finally finish.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Alarm;
import com.pelromex.babytracker_android.data_objects.AlarmType;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.AlarmHandler;
import com.pelromex.babytracker_android.utility.LoadAlarmBabyPhotoTask;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class AlarmActivity extends Activity implements ServiceConnection {
	static final XLogger log = XLoggerFactory.getXLogger(AlarmActivity.class);

	/**
	 * Used as the wake lock's tag.
	 */
	public final String TAG = "AlarmActivity:Alarm";

	private PowerManager.WakeLock wakeLock = null;
	private Vibrator vibrator = null;
	private MediaPlayer mediaPlayer;
	private Alarm alarm;
	private BTDatabaseService dbService = null;
	/**
	 * True between onResume and onPause; the database callback checks it so it does not touch
	 * views after the activity is paused.
	 */
	protected boolean visible = false;

	/**
	 * 180000 ms is three minutes. It is the auto-dismiss delay, and with 2000 ms added it is the
	 * wake lock timeout, so the lock outlives the timeout by two seconds.
	 */
	private static final int WAKELOCK_TIMEOUT = 180000;

	/**
	 * Reset in onResume and set once a picture file is found for the baby.
	 */
	private boolean hasPic = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		log.entry("onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_window);

		// These flags let the window appear over the keyguard and switch the screen on; cleanUp
		// clears all of them except FLAG_FULLSCREEN.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		PowerManager powerManager = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);

		if(wakeLock == null) {
			log.info("created wake lock");
			wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
		}
		if(!wakeLock.isHeld()) {
			// A timed acquire lets the lock expire by itself after 182 s even if cleanUp or onStop
			// never runs.
			wakeLock.acquire(WAKELOCK_TIMEOUT + 2000);
			log.info("wake lock acquired");
		}

		alarm = new Alarm();
		// Missing extras fall back to defaults: ID -1, time 0 (the epoch), type index 0, interval
		// 0, snooze 5 minutes and vibration on. The type extra is used as an index into
		// AlarmType.values(), so an out-of-range value throws.
		alarm.id = getIntent().getIntExtra("AlarmID", -1);
		alarm.alarmTime = new Date(getIntent().getLongExtra("AlarmAlarmTime", 0));
		alarm.alarmType = AlarmType.values()[getIntent().getIntExtra("AlarmTypeID", 0)];
		alarm.babyID = getIntent().getStringExtra("AlarmBabyID");
		alarm.babyName = getIntent().getStringExtra("AlarmBabyName");
		alarm.interval = getIntent().getIntExtra("AlarmAlarmInterval", 0);
		alarm.snoozeMin = getIntent().getIntExtra("AlarmSnoozeMin", 5);
		alarm.vibration = getIntent().getBooleanExtra("AlarmVibration", true);

		// Volume keys then adjust the alarm stream, the same stream the player uses.
		setVolumeControlStream(AudioManager.STREAM_ALARM);

		if(alarm.vibration) {
			vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			// A single half-second pulse, not a repeating pattern; stopAlarm cancels it if it is
			// still running.
			vibrator.vibrate(500);
		}

		// Falls back from the default alarm tone to the notification tone and then to the ringtone
		// when a default is not set.
		Uri toneSelected = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		if(toneSelected == null) {
			toneSelected = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			if(toneSelected == null) {
				toneSelected = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			}
		}

		// If setup or prepare fails, the error is logged and the reminder screen still shows,
		// without sound.
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mediaPlayer.setDataSource(getBaseContext(), toneSelected);
			// Looping keeps the tone playing until stopAlarm stops the player.
			mediaPlayer.setLooping(true);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			String debugString = sw.toString();
			debugString = e.getMessage() + "\r\n" + debugString;
			log.error(debugString);
		}

		TextView tvAlarmTitle = (TextView)findViewById(R.id.AlarmTitle);
		// Unknown types leave the title empty instead of failing.
		switch (alarm.alarmType) {
			case AlarmTypeFeed:
				tvAlarmTitle.setText(R.string.feeding_reminder);
				break;
			case AlarmTypeDiaper:
				tvAlarmTitle.setText(R.string.diaper_change_reminder);
				break;
			case AlarmTypeSleep:
				tvAlarmTitle.setText(R.string.sleep_reminder);
				break;
			case AlarmTypeTemperature:
				tvAlarmTitle.setText(R.string.temperature_reminder);
				break;
			case AlarmTypeMedication:
				tvAlarmTitle.setText(R.string.medication_reminder);
				break;
			case AlarmTypePumping:
				tvAlarmTitle.setText(R.string.pumping_reminder);
				break;
			default:
				tvAlarmTitle.setText("");
				break;
		}
		TextView tvAlarmBabyName = (TextView)findViewById(R.id.AlarmBabyName);
		tvAlarmBabyName.setText(alarm.babyName);



		Button btSnooze = (Button)findViewById(R.id.AlarmSnooze);
		btSnooze.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSnooze();
			}
		});
		Button btOkRepeat = (Button)findViewById(R.id.AlarmOKRepeat);
		btOkRepeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onOKRepeat();
			}
		});
		Button btOK = (Button)findViewById(R.id.AlarmOK);
		btOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onOK();
			}
		});

		// If the user does nothing for WAKELOCK_TIMEOUT, timeoutStop dismisses the alarm the way
		// OK does, but without opening the main screen.
		Runnable timeoutRunnable = new Runnable() {
			@Override
			public void run() {
				timeoutStop();
			}
		};
		Handler timeoutHandler = new Handler();
		timeoutHandler.postDelayed(timeoutRunnable, WAKELOCK_TIMEOUT);
	}

	@Override
	public void onResume() {
		super.onResume();
		log.entry("onResume");
		visible = true;
		// Cleared before binding; onServiceConnected sets it again once the bind completes.
		dbService = null;
		hasPic = false;

		Intent i = new Intent(AlarmActivity.this, BTDatabaseService.class);
		bindService(i, AlarmActivity.this, Context.BIND_AUTO_CREATE);
	}
	@Override
	public void onPause(){
		log.entry("onPause");
		visible = false;

		// Pairs with the bindService call in onResume, so the connection exists only while the
		// activity is in the foreground.
		unbindService(AlarmActivity.this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Releases the lock early when the activity stops, for example when another window covers
		// it, rather than waiting for the timed expiry.
		if(wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			log.info("wake lock released in onStop");
		}
		super.onStop();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		log.entry("onServiceConnected");
		BTDatabaseService.DatabaseBinder binder = (BTDatabaseService.DatabaseBinder) service;
		dbService = binder.getService();
		// Looks up the baby by ID. On success, when the baby has a picture file,
		// LoadAlarmBabyPhotoTask loads it into the photo view, and it is given the name view as
		// well.
		dbService.getBabyWithBabyIDAsync(alarm.babyID, new DatabaseCallback() {
			@Override
			public void DatabaseDone(DatabaseResult result) {
				log.entry("get baby DatabaseDone");
				if(!visible) {
					return;
				}
				// A result code of 0 means success; other codes leave the name-only layout
				// unchanged.
				if(result.resultCode == 0) {
					Baby baby = (Baby)result.resultValue;
					if(baby != null) {
						File file = baby.getPictureFile(getApplicationContext());
						if(file != null) {
							ImageView ivAlarmBabyPhoto = (ImageView) findViewById(R.id.AlarmBabyPhoto);
							TextView tvAlarmBabyName = (TextView) findViewById(R.id.AlarmBabyName);
							if(ivAlarmBabyPhoto != null && tvAlarmBabyName != null) {
								new LoadAlarmBabyPhotoTask(ivAlarmBabyPhoto, tvAlarmBabyName).execute(file);
							}
							hasPic = true;
						}
					}
				}
			}
		}, null);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		log.entry("onServiceDisconnected");
		dbService = null;
	}




	private void onSnooze() {
		log.entry("onSnooze");
		stopAlarm();

		// setup alarm for x more minutes
		AlarmHandler alarmHandler = BabyTrackerApplication.getInstance().getAlarmHandler();
		// Snooze counts from the scheduled time, not from now. For example, an alarm set for 10:00
		// with snoozeMin 5 is re-added for 10:05 even if it was answered at 10:03.
		Date nextDate = new Date(alarm.alarmTime.getTime() + alarm.snoozeMin*60*1000);
		alarmHandler.addAlarm(alarm.babyID, alarm.babyName, alarm.alarmType, nextDate, alarm.interval, alarm.snoozeMin, alarm.vibration);

		cleanUp();
		finish();
	}

	private void onOK() {
		log.entry("onOK");
		stopAlarm();

		// next alarm
		startMain();
		// Unlike snooze and repeat, no new entry is added here; the handler's setAlarm is called
		// without arguments.
		BabyTrackerApplication.getInstance().getAlarmHandler().setAlarm();
		cleanUp();
		finish();
	}

	private void onOKRepeat() {
		log.entry("onOKRepeat");
		stopAlarm();

		// setup next alarm
		AlarmHandler alarmHandler = BabyTrackerApplication.getInstance().getAlarmHandler();
		// The repeat is also based on the scheduled time. For example, interval 180 gives 13:00
		// for a 10:00 alarm.
		Date nextDate = new Date(alarm.alarmTime.getTime() + alarm.interval*60*1000);
		alarmHandler.addAlarm(alarm.babyID, alarm.babyName, alarm.alarmType, nextDate, alarm.interval, alarm.snoozeMin, alarm.vibration);

		startMain();
		cleanUp();
		finish();
	}


	/**
	 * Each resource is stopped in its own try block, so a player failure still lets the vibrator
	 * be cancelled. The released player is replaced with a new, unprepared one, so a later call
	 * finds mediaPlayer non-null.
	 */
	private void stopAlarm() {
		log.entry("stopAlarm");
		try {
			if(mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = new MediaPlayer();
			} else {
				log.error("mediaplayer is null");
			}
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			String debugString = sw.toString();
			debugString = e.getMessage() + "\r\n" + debugString;
			log.error(debugString);
		}
		try {
			if(vibrator != null) {
				vibrator.cancel();
			}
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			String debugString = sw.toString();
			debugString = e.getMessage() + "\r\n" + debugString;
			log.error(debugString);
		}
	}

	private void startMain() {
		log.entry("startMain");
		// The main screen is started only when this activity is the root of its task, meaning it
		// was launched on its own. Otherwise, finishing returns to the screen already underneath.
		if (this.isTaskRoot()) {
			Intent mainActivator = new Intent(getApplicationContext(), MainActivity4.class);
			startActivity(mainActivator);
		}
	}

	/**
	 * Runs after stopAlarm on every exit path, so the device can sleep and lock again once the
	 * reminder is gone.
	 */
	private void cleanUp() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		if(wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * Posted from onCreate. It runs even if the user has already answered, because the posted
	 * callback is not removed.
	 */
	private void timeoutStop() {
		stopAlarm();
		BabyTrackerApplication.getInstance().getAlarmHandler().setAlarm();
		cleanUp();
		finish();
	}
}
