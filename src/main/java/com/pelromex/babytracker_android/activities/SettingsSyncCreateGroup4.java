/*
 * Shows a form that creates a sync group from an email and a password, each entered twice, and
 * sends the request to SyncService. The fragment binds to the service in onResume and unbinds in
 * onPause; onServiceConnected fills syncService, so onOK can submit only after that asynchronous
 * connection has arrived. During the request the host's UI is locked and the screen kept on. The
 * visible flag lets the progress and completion callbacks skip UI work once the page is paused.
 * Every view except text fields gets a touch listener so that tapping outside a field hides the
 * keyboard.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.sync.SyncCallback;
import com.pelromex.babytracker_android.sync.SyncResult;
import com.pelromex.babytracker_android.sync.SyncService;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SettingsSyncCreateGroup4 extends Fragment implements ServiceConnection, NightModeChangedInterface {
	
	static final XLogger log = XLoggerFactory.getXLogger(SettingsSyncCreateGroup4.class);

	/**
	 * Set only by onServiceConnected and cleared on resume, pause and disconnect, so a non-null
	 * value means a live binding.
	 */
	private SyncService syncService = null;
	private FirebaseAnalytics firebaseAnalytics;
	/**
	 * True only between onResume and onPause; the sync callbacks read it to decide whether to
	 * touch the UI.
	 */
	protected boolean visible = false;
	private EditText textEmail;
	private EditText textEmailRepeat;
	private EditText textPassword;
	private EditText textPasswordRepeat;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		log.entry("onCreateView");
		 
		View view = inflater.inflate(R.layout.settings_sync_create_group4, container, false);
		
		firebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());
		
		textEmail = view.findViewById(R.id.settings_sync_create_group_email);
		textEmailRepeat = view.findViewById(R.id.settings_sync_create_group_reenter_email);
		textPassword = view.findViewById(R.id.settings_sync_create_group_password);
		textPasswordRepeat = view.findViewById(R.id.settings_sync_create_group_reenter_password);
		
		Button btnOK = view.findViewById(R.id.input_ok);
		btnOK.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onOK();
			}});
		
		setupTouchHideKeyboard(view);
		
		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		log.entry("onResume");
		
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Sync Create Group");
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
		
		Activity a = getActivity();
		if (a != null){
			((MainActions)a).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
		}

		visible = true;
		// Cleared before binding so that onOK cannot use a reference left from an earlier binding
		// before the new connection arrives.
		syncService = null;
		
		// BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
		// onServiceConnected.
		if (a != null) a.bindService(new Intent(a, SyncService.class), this, Context.BIND_AUTO_CREATE);
		else log.error("no activity");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		log.entry("onPause");
		visible = false;
		
		Activity a = getActivity();
		if (a != null){
			// Matches the bind in onResume, so each resume/pause cycle holds exactly one
			// connection.
			a.unbindService(this);
			syncService = null;
		}
	}

	/**
	 * Walks the view tree depth-first and gives every view that is neither an EditText nor tagged
	 * with the not_hide_keyboard string a listener. On a touch-down that listener hides the
	 * keyboard and moves focus to an enabled OK button.
	 */
	private void setupTouchHideKeyboard(View view) {
		log.entry("setupTouchHideKeyboard");
		
		//Set up touch listener for non-text box views to hide keyboard.
		if(!(view instanceof EditText) && 
		   (view.getTag()==null || 
		     !view.getTag().equals(getText(R.string.not_hide_keyboard)))) {

		 	view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
						hideSoftKeyboard();
						Activity a = getActivity();
						if(a != null){
							Button buttonOK = a.findViewById(R.id.input_ok);
							if(buttonOK.isEnabled()){
								buttonOK.setFocusable(true);
								buttonOK.setFocusableInTouchMode(true);
								buttonOK.requestFocus();
							}
						}
					}
					// Returning false leaves the touch unconsumed, so the touched view still
					// handles its own clicks.
					return false;
				}
			});
		}

		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				setupTouchHideKeyboard(((ViewGroup)view).getChildAt(i));
			}
		}
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		log.entry("onServiceConnected");
		// The cast fails if the binder does not come from SyncService; the fragment then stays
		// without a service and onOK reports an error.
		try{
			SyncService.SyncBinder binder = (SyncService.SyncBinder) service;
			//get the service object
			syncService = binder.getService();
		}
		catch(ClassCastException ex){
			log.error("onServiceConnected cast failed: {}", ex.getMessage());
			syncService = null;
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		log.entry("onServiceDisconnected");
		syncService = null;
	}	
	
	/**
	 * Checks are made in order and the first failure shows an alert and stops. For example, a
	 * valid, matching email with the password "abc123" (6 characters) stops at the length check.
	 * Emails are trimmed before comparison, but passwords are not, so spaces count toward the
	 * 8-character minimum.
	 */
	private void onOK() {
		log.entry("onOK");

		final Activity a = getActivity();
		if (a == null) return;
		
		hideSoftKeyboard();
		
		String email = textEmail.getText().toString().trim();
		if(android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches() != true){
			Utility.showErrorAlert(a, R.string.please_enter_a_valid_email_address);
			return;
		}
		
		if(!email.equals(textEmailRepeat.getText().toString().trim())) {
			Utility.showErrorAlert(a, R.string.email_address_did_not_match_please_try_again);
			return;
		}
		
		String password = textPassword.getText().toString();
		if(password.length()<8) {
			Utility.showErrorAlert(a, R.string.password_must_be_at_least_8_characters);
			return;
		}
		
		if(!password.equals(textPasswordRepeat.getText().toString())) {
			Utility.showErrorAlert(a, R.string.password_did_not_match_please_try_again);
			return;
		}
		
		// The binding is asynchronous, so a tap that comes right after resume can arrive before
		// the service is connected.
		if(syncService == null){
			Utility.showErrorAlert(a, R.string.unexpected_error);
			return;
		}
		
		// Locks the host UI and keeps the screen on for the length of the request; the empty
		// message clears any text left on the lock overlay.
		lockUI(true);
		a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		showMsgOnLock("");
		
		syncService.createGroup(email, password, new SyncCallback(){

			@Override
			public void SyncPrograss(SyncResult syncResult) {
				// Progress text is passed to the lock overlay only while the page is shown;
				// resultValue is expected to hold a String status.
				if(!visible) return;
				String status = (String)syncResult.resultValue;
				showMsgOnLock(status);
			}

			@Override
			public void SyncDone(SyncResult syncResult) {
				// Unlocking and clearing the keep-screen-on flag happen before the visibility
				// check, so they are undone even if the user left the page.
				lockUI(false);
				Activity a = getActivity();
				if(a != null) a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
				if(!visible) return;
				if(a == null) return;
				
				// A result code of 0 means the group was created and the page closes; any other
				// code shows the error's message, or the generic text when there is no error
				// object.
				if(syncResult.resultCode  == 0){
					((MainActions)a).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
				}
				else {
					Utility.showErrorAlert(a, syncResult.error != null ? syncResult.error.getMessage() : a.getString(R.string.unexpected_error));
				}
			}}, null);
	}

	/**
	 * Does nothing unless some view has focus; afterwards focus moves to the OK button if the
	 * layout has one.
	 */
	protected void hideSoftKeyboard() {
		log.entry("hideSoftKeyboard");
		Activity a = getActivity();
		if(a != null && a.getCurrentFocus()!=null){
		    InputMethodManager inputMethodManager = (InputMethodManager) a.getSystemService(Activity.INPUT_METHOD_SERVICE);
		    inputMethodManager.hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(), 0);
		    Button buttonOK = a.findViewById(R.id.input_ok);
		    if(buttonOK!=null) buttonOK.requestFocus();
		}
	}

	private void showMsgOnLock(String msg){
		Activity a = getActivity();
		if (a == null) return;
		((MainActions)a).onMainActions(MainActions.MainActionsType.MainActionsTypeShowMsgOnMsgLock, msg);
	}
	
	/**
	 * Any exception from the host call is caught and logged with its stack trace, including a
	 * NullPointerException when the fragment is detached or a ClassCastException when the host is
	 * not MainActions.
	 */
	private void lockUI(boolean isLock){
		try{
			((MainActions)getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeMsgLockUI, isLock);
		}catch(Exception ex){
			StringWriter errors = new StringWriter();
		    ex.printStackTrace(new PrintWriter(errors));
		    String stack = errors.toString();
		    String message = ex.getMessage() + "\r\n" + stack;
		    log.error(message);
		}
	}
	
	@Override
	public void beforeReload() {
		log.entry("beforeReload");
		hideSoftKeyboard();
	}

	@Override
	public void afterReload() {
		//Do nothing
	}
}
