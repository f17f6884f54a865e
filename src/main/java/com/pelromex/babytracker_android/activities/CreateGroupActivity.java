/*
 * Shows a form that creates a group from an email address and password and hands it to
 * SyncService, which is bound in onResume and unbound in onPause. The OK button runs onOK, which
 * validates the four fields in order, locks the host's UI and calls createGroup with a callback.
 * That callback reports progress and the outcome to the host, which must implement MainActions.
 * The visible flag, true only between onResume and onPause, stops the callback from touching the
 * UI after the fragment has left the screen.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.sync.SyncCallback;
import com.pelromex.babytracker_android.sync.SyncResult;
import com.pelromex.babytracker_android.sync.SyncService;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class CreateGroupActivity extends Fragment implements ServiceConnection, NightModeChangedInterface {
	static final XLogger log = XLoggerFactory.getXLogger(CreateGroupActivity.class);
	/**
	 * Set from the binder in onServiceConnected; null until the binding completes, after
	 * onServiceDisconnected, and at the start of every onResume.
	 */
	private SyncService syncService = null;
	/**
	 * Read by the createGroup callback, which runs after onOK has returned, to decide whether
	 * progress and results may still be shown.
	 */
	protected boolean visible = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		log.entry("onCreateView");
		View ret =  inflater.inflate(R.layout.registration, container, false);
		ImageButton okButton = (ImageButton) ret.findViewById(R.id.InputBSave);
		okButton.setFocusableInTouchMode(false);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOK();
				}
		});
		
		return ret;
	}
	@Override
	public void onResume() {
		super.onResume();
		log.entry("onResume");
		Activity activity = getActivity();
		if (activity == null) return;
		Object a = activity;
		((MainActions)a).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
		visible = true;

		// Cleared before binding so a tap before onServiceConnected finds null rather than a
		// service from an earlier resume. onOK returns without sending when it is null, so an
		// early tap does nothing.
		syncService = null;
		Intent intent = new Intent(activity, SyncService.class);	
		activity.bindService(intent, CreateGroupActivity.this, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onPause() {
		super.onPause();
		log.entry("onPause");

		visible = false;
		Activity activity = getActivity();
		if (activity != null)
			activity.unbindService(CreateGroupActivity.this);	
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		log.entry("onServiceConnected");
		this.syncService = ((SyncService.SyncBinder) service).getService();
	}
	@Override
	public void onServiceDisconnected(ComponentName name) {
		log.entry("onServiceDisconnected");
		this.syncService = null;
	}
	
	private void onOK() {
		log.entry("onOK");
		final Activity activity = getActivity();
		if (activity == null) return;
		
		hideSoftKeyboard();

		// Fields are looked up through the host activity, not the view from onCreateView, so they
		// must be in the activity's current view hierarchy.
		final EditText editTextEmail = (EditText) activity.findViewById(R.id.CreateGroupEmail);
		final EditText editTextReenterEmail = (EditText) activity.findViewById(R.id.CreateGroupReenterEmail);
		final EditText editTextPassword = (EditText) activity.findViewById(R.id.CreateGroupPassword);
		final EditText editTextReenterPassword = (EditText) activity.findViewById(R.id.CreateGroupReenterPassword);
		String email = editTextEmail.getText().toString();
		
		// Checks run in a fixed order and the first failure shows one dialog and returns; for
		// example an address without an @ stops here, before the re-entered address is compared.
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			new AlertDialog.Builder(activity)
			.setCancelable(true)
			.setMessage(getString(R.string.please_enter_a_valid_email_address))
			.setTitle(R.string.Error)
			.setPositiveButton(R.string.OK,
				      new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int whichButton) {
				          }
				      }).show();
			return;
		}
		
		if (!email.equals(editTextReenterEmail.getText().toString())) {
			new AlertDialog.Builder(activity)
			.setCancelable(true)
			.setMessage(getString(R.string.email_address_did_not_match_please_try_again))
			.setTitle(R.string.Error)
			.setPositiveButton(R.string.OK,
				      new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int whichButton) {
				          }
				      }).show();
			return;
		}

		String password = editTextPassword.getText().toString();
		// Only the length is checked: a 7-character password is rejected and 8 or more pass, with
		// no rule on which characters are used.
		if (password.length() < 8) {
			new AlertDialog.Builder(activity)
			.setCancelable(true)
			.setMessage(getString(R.string.password_must_be_at_least_8_characters))
			.setTitle(R.string.Error)
			.setPositiveButton(R.string.OK,
				      new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int whichButton) {
				          }
				      }).show();
			return;
		}
		
		if (!password.equals(editTextReenterPassword.getText().toString())) {
			new AlertDialog.Builder(activity)
			.setCancelable(true)
			.setMessage(getString(R.string.password_did_not_match_please_try_again))
			.setTitle(R.string.Error)
			.setPositiveButton(R.string.OK,
				      new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int whichButton) {
				          }
				      }).show();
			return;
		}
		
		// Reached only with valid input; if the service is not bound yet, the tap is dropped
		// without a message and the UI stays unlocked.
		if (syncService == null) return;
		// Locked before the request so the user cannot submit twice; SyncDone is what unlocks it.
		lockUI(true);

		syncService.createGroup(
				email, 
				password,
				new SyncCallback() {
					@Override
					public void SyncPrograss(SyncResult result) {
						// Progress arriving after onPause is dropped; resultValue is expected to
						// hold a String here, otherwise the cast throws.
						if (!CreateGroupActivity.this.visible) {
							return;
						}

						String msg = (String)result.resultValue;
						CreateGroupActivity.this.showMsgOnLock(msg);
					}

					@Override
					public void SyncDone(SyncResult result) {
						// Unlocking happens before the visibility check so the lock is released
						// even when the result arrives after onPause.
						CreateGroupActivity.this.lockUI(false);
						if (!CreateGroupActivity.this.visible) {
							return;
						}
						FragmentActivity activity = CreateGroupActivity.this.getActivity();
						if (activity == null) return;
						// A resultCode of 0 means success and navigates back; any other code shows
						// the error's message, or a generic string when no exception is attached.
						if (result.resultCode == 0) {
							((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
						} else {
							String msg = result.error != null ? result.error.getMessage() : getString(R.string.unexpected_error);
							new AlertDialog.Builder(activity)
							.setCancelable(true)
							.setMessage(msg)
							.setTitle(R.string.Error)
							.setPositiveButton(R.string.OK,
								      new DialogInterface.OnClickListener() {
								          public void onClick(DialogInterface dialog, int whichButton) {
								          }
								      }).show();
						}
					}
				},
				null);
	}
	private void hideSoftKeyboard() {
		Activity activity = getActivity();
		if (activity == null) return;
        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to close the keyboard from, so nothing
        // is done.
        if (activity.getCurrentFocus() != null)
        	inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);    
	}
	
	private void showMsgOnLock(String msg) {
		FragmentActivity activity = getActivity();
		if (activity == null) return;
		Object a = activity;
		((MainActions)a).onMainActions(MainActions.MainActionsType.MainActionsTypeShowMsgOnMsgLock, msg);
	}

	private void lockUI(final boolean on) {
		// Failures are logged, not thrown: a null activity gives a NullPointerException and a host
		// without MainActions a ClassCastException, logged as message plus stack trace joined by
		// CRLF.
		try {
			Object a = getActivity();
			((MainActions)a).onMainActions(MainActions.MainActionsType.MainActionsTypeMsgLockUI, on);
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			String exceptionAsString = sw.toString();
			String msg = e.getMessage() + "\r\n" + exceptionAsString;
			log.error(msg);
		}
	}

	@Override
	public void beforeReload() {
		log.entry("beforeReload");
		hideSoftKeyboard();
	}

	@Override
	public void afterReload() {
		log.entry("afterReload");
	}

}
