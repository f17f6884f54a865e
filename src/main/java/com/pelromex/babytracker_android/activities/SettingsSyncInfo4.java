/*
 * Shows sync status and offers two actions through a bound SyncService. onResume tells the host
 * the page has loaded, fills the last sync time and binds the service; onPause unbinds and drops
 * the reference. The buttons therefore act only between connection and pause, and otherwise show
 * an unexpected-error alert. Checking runs checkNewTransactionRoutine and refreshes the time,
 * while turning off calls disconnect and then returns to the previous page. lockUI forwards the
 * lock state to the host and only logs failures.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.sync.SyncCallback;
import com.pelromex.babytracker_android.sync.SyncResult;
import com.pelromex.babytracker_android.sync.SyncService;
import com.pelromex.babytracker_android.utility.Configuration;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Shown from the settings page while sync is on: the group's account and the last sync time, a
 * manual sync check, and turning sync off. Binds SyncService while resumed, like the other sync
 * pages.
 */
public class SettingsSyncInfo4 extends Fragment implements ServiceConnection, NightModeChangedInterface {

	static final XLogger log = XLoggerFactory.getXLogger(SettingsSyncInfo4.class);

	/**
	 * Set only in onServiceConnected and cleared on resume, pause and disconnect, so it never
	 * outlives the current binding.
	 */
	private SyncService syncService = null;
	/**
	 * Cleared in onPause so that sync callbacks arriving later skip their UI work.
	 */
	protected boolean visible = false;
	private TextView textLastSync;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		log.entry("onCreateView");

		View view = inflater.inflate(R.layout.settings_sync_info4, container, false);

		Configuration config = SingletoneHolder.getInstance(view.getContext().getApplicationContext()).getConfiguration();
		TextView textGroup = view.findViewById(R.id.settings_sync_info_group);
		// The group label is the stored user name.
		textGroup.setText(config.getUserName());
		textLastSync = view.findViewById(R.id.settings_sync_info_last_sync);

		Button btnCheck = view.findViewById(R.id.settings_sync_info_check_sync);
		btnCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCheckSync();
			}
		});

		Button btnTurnOff = view.findViewById(R.id.settings_sync_info_turn_off);
		btnTurnOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTurnOff();
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		log.entry("onResume");

		Activity a = getActivity();
		if (a != null) {
			((MainActions) a).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
		}

		visible = true;
		showLastSyncTime();
		// Cleared before binding so that no service from an earlier binding is used.
		syncService = null;
		if (a != null) a.bindService(new Intent(a, SyncService.class), this, Context.BIND_AUTO_CREATE);
		else log.error("no activity");
	}

	@Override
	public void onPause() {
		super.onPause();
		log.entry("onPause");
		visible = false;

		Activity a = getActivity();
		if (a != null) {
			// Pairs with the bind in onResume.
			a.unbindService(this);
			syncService = null;
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		log.entry("onServiceConnected");
		try {
			// A binder of another type leaves syncService null and the buttons show an error.
			syncService = ((SyncService.SyncBinder) service).getService();
		} catch (ClassCastException ex) {
			log.error("onServiceConnected cast failed: {}", ex.getMessage());
			syncService = null;
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		log.entry("onServiceDisconnected");
		syncService = null;
	}

	private void showLastSyncTime() {
		Activity a = getActivity();
		if (a == null || textLastSync == null) return;
		Date last = SingletoneHolder.getInstance(a.getApplicationContext()).getConfiguration().getLastSyncTime();
		// A missing time shows as empty text; otherwise the date and the time use the device's
		// locale formats.
		textLastSync.setText(last == null ? "" :
				DateFormat.getDateFormat(a).format(last) + " " + DateFormat.getTimeFormat(a).format(last));
	}

	private void onCheckSync() {
		log.entry("onCheckSync");
		final Activity a = getActivity();
		if (a == null) return;
		if (syncService == null) {
			Utility.showErrorAlert(a, R.string.unexpected_error);
			return;
		}

		lockUI(true);
		syncService.checkNewTransactionRoutine(new SyncCallback() {
			@Override
			public void SyncPrograss(SyncResult syncResult) {
			}

			@Override
			public void SyncDone(SyncResult syncResult) {
				// Unlocking comes before the visibility check, so the lock is released even after
				// the page is paused.
				lockUI(false);
				if (!visible) return;
				Activity a = getActivity();
				if (a == null) return;
				showLastSyncTime();
				// A failure shows the exception message, or a generic message when the result
				// carries no exception.
				if (syncResult.resultCode != 0) {
					Utility.showErrorAlert(a, syncResult.error != null ? syncResult.error.getMessage() : a.getString(R.string.unexpected_error));
				}
			}
		}, null);
	}

	private void onTurnOff() {
		log.entry("onTurnOff");
		final Activity a = getActivity();
		if (a == null) return;
		if (syncService == null) {
			Utility.showErrorAlert(a, R.string.unexpected_error);
			return;
		}

		lockUI(true);
		// SyncImple turns sync off locally whatever the server answers, so the page always
		// closes.
		syncService.disconnect(new SyncCallback() {
			@Override
			public void SyncPrograss(SyncResult syncResult) {
			}

			@Override
			public void SyncDone(SyncResult syncResult) {
				lockUI(false);
				if (!visible) return;
				Activity a = getActivity();
				// The page closes whatever the result code, once the callback arrives while the
				// page is visible.
				if (a == null) return;
				((MainActions) a).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
			}
		}, null);
	}

	/**
	 * Any exception, including a host that is null or does not implement MainActions, is logged
	 * with its stack trace and not rethrown.
	 */
	private void lockUI(boolean isLock) {
		try {
			((MainActions) getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeMsgLockUI, isLock);
		} catch (Exception ex) {
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			log.error(ex.getMessage() + "\r\n" + errors.toString());
		}
	}

	@Override
	public void beforeReload() {
		// Only logs; this page keeps no state that must change on a reload.
		log.entry("beforeReload");
	}

	@Override
	public void afterReload() {
		//Do nothing
	}
}
