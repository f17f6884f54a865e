/*
 * Shows a one-field form that asks SyncService to send a password-reset email for the entered
 * address. The service is bound in onResume and unbound in onPause, and onServiceConnected sets
 * syncService, which onOK needs before it can submit. While the request runs the host UI is
 * locked, and progress text goes to the lock overlay only while the visible flag is set. On
 * success a dialog confirms that the email was sent, and its OK button returns to the previous
 * page; failures show an alert. Tapping anywhere outside a text field hides the keyboard.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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

public class SettingsSyncForgotPassword4 extends Fragment implements ServiceConnection, NightModeChangedInterface {

	static final XLogger log = XLoggerFactory.getXLogger(SettingsSyncForgotPassword4.class);
	
	/**
	 * Non-null only between onServiceConnected and the next pause or disconnect.
	 */
	private SyncService syncService = null;
	private FirebaseAnalytics firebaseAnalytics;
	/**
	 * Set in onResume and cleared in onPause; the request callbacks skip all UI work once it is
	 * false.
	 */
	private boolean visible = false;
	private EditText textEmail;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		log.entry("onCreateView");
		 
		View view = inflater.inflate(R.layout.settings_sync_forgot_password4, container, false);
		firebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());
		
		textEmail = view.findViewById(R.id.settings_sync_forgot_password_email);
		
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
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Sync Forgot Password");
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
		
		Activity a = getActivity();
		if (a != null){
			((MainActions)a).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
		}
		
		visible = true;
		// Cleared before binding so that only the connection made on this resume can set it again.
		syncService = null;
		
		if (a != null) a.bindService(new Intent(a, SyncService.class), this, Context.BIND_AUTO_CREATE);
		else log.error("no activity");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		visible = false;
		log.entry("onPause");
		
		Activity a = getActivity();
		if (a != null){
			// Balances the bindService call in onResume.
			a.unbindService(this);
			syncService = null;
		}
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		log.entry("onServiceConnected");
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
	 * The keyboard is hidden before the activity check, which is harmless because hideSoftKeyboard
	 * does its own null check. Only the email's format is validated, after trimming.
	 */
	private void onOK() {
		log.entry("onOK");

        hideSoftKeyboard();

        final Activity a = getActivity();
        if (a == null) return;
		
		String email = textEmail.getText().toString().trim();
		if(android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches() != true){
			Utility.showErrorAlert(a, R.string.please_enter_a_valid_email_address);
			return;
		}
		
		// Binding is asynchronous, so a quick tap after resume can find no connected service yet.
		if(syncService == null){
			Utility.showErrorAlert(a, R.string.unexpected_error);
			return;
		}
		
		// Unlike group creation, this request does not keep the screen on.
		lockUI(true);
		
		syncService.resetPassword(email, new SyncCallback(){

			@Override
			public void SyncPrograss(SyncResult syncResult) {
				if(!visible) return;
				String status = (String)syncResult.resultValue;
				showMsgOnLock(status);
			}

			@Override
			public void SyncDone(SyncResult syncResult) {
				// The UI is unlocked before the visibility check, so the lock is released even
				// after the user has left the page.
				lockUI(false);

				if(!visible) return;
				
				// Result codes are handled as follows: 0 means success and shows a confirmation
				// dialog, 400 means the group does not exist, and anything else shows the generic
				// error.
				if(syncResult.resultCode  == 0){
					// The dialog's OK handler uses the activity captured when onOK started, and
					// only that tap navigates back.
					Utility.showErrorAlert(a, getString(R.string.password_reset_email_sent),
							getString(R.string.follow_the_directions_in_the_email_to_reset_your_password),
							getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {								
									((MainActions)a).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
								}
							});
				}
				else if (syncResult.resultCode == 400){
					Utility.showErrorAlert(a, R.string.the_group_does_not_exist);
				}
				else{
					String errorMsg = (syncResult.error != null) ? syncResult.error.getMessage() : getString(R.string.unexpected_error);
					// Other failures always show the generic unexpected-error text.
					Utility.showErrorAlert(a, R.string.unexpected_error);
				}
			}}, null);
	}

	/**
	 * Recursively gives every non-EditText view without the not_hide_keyboard tag a touch-down
	 * listener that hides the keyboard and focuses an enabled OK button; returning false still
	 * lets the view handle the touch itself.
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

	/**
	 * Works only when some view has focus, because the window token used to hide the keyboard is
	 * taken from that view.
	 */
	private void hideSoftKeyboard() {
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
		FragmentActivity a = getActivity();
		if (a == null) return;
		((MainActions)a).onMainActions(MainActions.MainActionsType.MainActionsTypeShowMsgOnMsgLock, msg);
	}
	
	/**
	 * Exceptions from the host call are logged with their stack trace rather than thrown, so a
	 * detached fragment or a host that does not implement MainActions does not crash the callback.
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
