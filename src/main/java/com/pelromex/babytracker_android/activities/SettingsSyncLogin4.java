/*
 * Handles the sync login form. Before any network call it checks the email, then runs one of two
 * flows from the reset checkbox: joinGroup after one confirmation, or resetGroup after two. The
 * SyncService is bound in onResume and unbound in onPause, and visible gates every callback so a
 * late result does not touch a paused page. Progress messages and the UI lock go to the host
 * through MainActions. On success the page closes; in the forced baby-info flow a join instead
 * notifies the host.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.BTWidgetHelper4;
import com.pelromex.babytracker_android.sync.SyncCallback;
import com.pelromex.babytracker_android.sync.SyncResult;
import com.pelromex.babytracker_android.sync.SyncService;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Login page for joining an existing sync group or resetting the group from this device. The
 * hosting activity must implement FragmentParamInterface and MainActions, because both are cast
 * without a check.
 */
public class SettingsSyncLogin4 extends Fragment implements ServiceConnection, NightModeChangedInterface {
	final static XLogger log = XLoggerFactory.getXLogger(SettingsSyncLogin4.class);
	
	/**
	 * Set in onServiceConnected and cleared on resume and disconnect; onOK uses it without
	 * checking.
	 */
	private SyncService syncService = null;
	/**
	 * Read once in onCreateView; it hides the create-group button and changes what a successful
	 * join does.
	 */
	private boolean onForceBabyInfo = false;
	/**
	 * True between onResume and onPause.
	 */
	protected boolean visible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    						 Bundle savedInstanceState) {
    	log.entry("onCreateView");
    	
    	FragmentActivity activity = getActivity();
		if(activity != null){
			// The fragment param must be a non-null Boolean, or unboxing throws. When true, the
			// page is shown as part of the forced baby-info flow.
			onForceBabyInfo = (Boolean)((FragmentParamInterface)activity).getFragmentParam();
		}
    	
    	View v = inflater.inflate(R.layout.log_in,
        		container, false);
    	
    	
    	Button createGroup = (Button)v.findViewById(R.id.LoginCreateGroup);
    	// In the forced flow the user may only log in, so the create-group button is removed
    	// rather than just disabled.
    	if(onForceBabyInfo){
    		createGroup.setVisibility(View.GONE);
    	}else{
    		createGroup.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				onCreateGroup();
    			}
    		});
    	}
    	
    	Button resetPassword = (Button)v.findViewById(R.id.LoginResetPassword);
    	resetPassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onResetPassword();
			}
		});
    	
    	// Not focusable in touch mode, so the first tap runs onOK instead of only taking focus.
    	ImageButton saveButton = (ImageButton) v.findViewById(R.id.InputBSave);
		saveButton.setFocusableInTouchMode(false);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOK();
			}
		});
		
		// The stored user name comes from the application-wide configuration.
		String userName = BabyTrackerApplication.getInstance().getConfiguration().getUserName();
		// Without a stored user name there is no group to reset, so the reset-group frame is
		// hidden. INVISIBLE keeps its space in the layout.
		if(userName == null || userName.length() == 0){
			LinearLayout resetGrounFrame = (LinearLayout)v.findViewById(R.id.LoginResetGroupBG); 
			resetGrounFrame.setVisibility(View.INVISIBLE);
		}
    	
        return v;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	log.entry("onResume");
    	
    	Activity activity = getActivity();
    	if(activity != null){
			((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
		}
    	
    	visible = true;
    	// Cleared before binding so that no binder from an earlier resume is used. It is set again
    	// only in onServiceConnected.
    	syncService = null;
    	if(activity != null){
	    	Intent intentSync = new Intent(activity, SyncService.class);
	    	activity.bindService(intentSync, this, Context.BIND_AUTO_CREATE);
    	}
    	else{
    		log.error("no activity");
    	}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	log.entry("onPause");
    	
    	// Cleared first so that sync callbacks arriving after this point skip their UI work.
    	visible = false;
    	
    	Activity activity = getActivity();
    	if(activity != null){
    		// Pairs with the bindService call in onResume. Unbinding without a matching bind would
    		// throw.
    		activity.unbindService(this);
    	}
    }

    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		log.entry("onServiceConnected");
		
		// The cast assumes the binder comes from SyncService, which holds because only that
		// service is bound here.
		SyncService.SyncBinder binder = (SyncService.SyncBinder) iBinder;
		syncService = binder.getService();
	}

	public void onServiceDisconnected(ComponentName componentName) {
		log.entry("onServiceDisconnected");
		syncService = null;
	}
	
	private void onCreateGroup(){
    	log.entry("onCreateGroup");
    	
    	// Without a host activity the request is dropped.
    	FragmentActivity activity = getActivity();
    	if(activity == null){
    		return;
    	}
    	
    	((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeSyncCreateGroup, null);
	}
    
    private void onResetPassword(){
    	log.entry("onResetPassword");
    	
    	FragmentActivity activity = getActivity();
    	if(activity == null){
    		return;
    	}
    	
    	((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeSyncResetPassword, null);
	}

	/**
	 * Validates the input, asks for confirmation, then joins the group, or resets it when the
	 * checkbox is set. The sync service must already be connected: syncService is dereferenced
	 * without a null check.
	 */
	private void onOK(){
    	log.entry("onOK");
    	
    	// The keyboard is hidden before the dialogs open, so it does not cover them.
    	hideSoftKeyboard();
    	
    	final Activity activity = getActivity();
    	if(activity == null){
    		return;
    	}
    	
    	// The fields are looked up on the activity, so this page's view must already be attached
    	// to it.
    	EditText emailField = (EditText)activity.findViewById(R.id.LoginEmail);
    	EditText passwordField = (EditText)activity.findViewById(R.id.LoginPassword);
    	
    	final String emailAddress = emailField.getText().toString();
    	// Rejects an empty or malformed address before any network call.
    	if(!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()){
    		new AlertDialog.Builder(activity)
   				.setCancelable(true)
	   			.setMessage(getString(R.string.please_enter_a_valid_email_address))
	   			.setTitle(R.string.Error)
	   	    	.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
	   	    		public void onClick(DialogInterface dialog, int which) {
	   	    			//nothing to do
	   	    		}
	   	    	})
	   	    	.show();
    		return;
    	}

    	// The password is passed on as typed, with no check here.
    	final String password = passwordField.getText().toString();
    	
    	// The checkbox chooses between the reset flow and the join flow.
    	CheckBox resetGroup = (CheckBox)activity.findViewById(R.id.LoginResetGroup);
    	
    	// Resetting overwrites the server data, so it goes through two identical confirmations.
    	// The join path needs only one.
    	if(resetGroup.isChecked()){
    		
    		// First confirmation; Cancel dismisses it and nothing else happens.
    		new AlertDialog.Builder(activity)
    		.setCancelable(true)
    		.setMessage(getString(R.string.this_will_overwrite_all_records_on_the_server_with_the_data_on_this_device_do_you_want_to_processed))
    		.setTitle(R.string.Warning)
    		.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// Second confirmation, opened only from the first one's OK.
					new AlertDialog.Builder(activity)
					.setCancelable(true)
					.setMessage(getString(R.string.this_will_overwrite_all_records_on_the_server_with_the_data_on_this_device_do_you_want_to_processed))
					.setTitle(R.string.Warning)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// The UI stays locked until SyncDone unlocks it, whatever the result.
							lockUI(true);
							
				    		syncService.resetGroup(emailAddress, password, new SyncCallback() {

								public void SyncPrograss(SyncResult result) {
									// Progress that arrives after the page is paused is dropped.
									if(!visible){
										return; // prevent pending callback
									}
									
									// Progress results carry a String, which is cast and shown on
									// the lock overlay.
									String msg = (String)result.resultValue;
									showMsgOnLock(msg);
								}

								public void SyncDone(SyncResult result) {
									// Unlocking comes before the visibility check, so the lock is
									// released even when the page is gone.
									lockUI(false);
									
									if(!visible){
										return; // prevent pending callback
									}
									
									// A successful reset returns to the previous page.
									if(result.resultCode == 0){	// ok									
										((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
									}else{
										// 6000 is the code for a wrong group or password. It gets
										// its own message instead of the generic error.
										if(result.resultCode == 6000){
											String msgString = getString(R.string.the_group_doesnt_exist_or_the_password_is_incorrect);
											
									    	new AlertDialog.Builder(activity)
							   				.setCancelable(true)
								   			.setMessage(msgString)
								   			.setTitle(R.string.Error)
								   	    	.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
								   	    		public void onClick(DialogInterface dialog, int which) {
								   	    			//nothing to do
								   	    		}
								   	    	})
								   	    	.show();
										}else{
											String errorMessage = null;
											
											// Falls back to a generic message when the result
											// carries no exception.
											if(result.error != null){
												errorMessage = result.error.getMessage();
											}else{
												errorMessage = getString(R.string.unexpected_error);
											}

									    	new AlertDialog.Builder(activity)
							   				.setCancelable(true)
								   			.setMessage(errorMessage)
								   			.setTitle(R.string.Error)
								   	    	.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
								   	    		public void onClick(DialogInterface dialog, int which) {
								   	    			//nothing to do
								   	    		}
								   	    	})
								   	    	.show();
										}
									}
								}
				    		},null);
						}
					})
					.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
				}
			})
   	    	.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
   	    		public void onClick(DialogInterface dialog, int which) {
   	    		}
   	    	})
   	    	.show();	   	    	
    	}
    	else{
	    	// Join confirmation; the order of the two button calls does not change what they do.
	    	new AlertDialog.Builder(activity)
   				.setCancelable(true)
	   			.setMessage(getString(R.string.all_data_on_this_device_will_be_overwritten_by_the_group_seed_do_you_want_to_proceed))
	   			.setTitle(R.string.Warning)
	   	    	.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			//nothing to do
		    		}
		    	})
	   	    	.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int sel) {
						// Locked until SyncDone, which always unlocks first.
						lockUI(true);
						
						// Joining replaces the local data with the group seed. The warning shown
						// above states this.
						syncService.joinGroup(emailAddress, password, new SyncCallback() {
							public void SyncPrograss(SyncResult result) {
								if(!visible){
									return; // prevent pending callback
								}
								
								String msg = (String)result.resultValue;
								showMsgOnLock(msg);
							}
							
							public void SyncDone(SyncResult result) {
								lockUI(false);
								
								if(!visible){
									return; // prevent pending callback
								}
								
								if(result.resultCode == 0){	// ok
									// In the forced flow the host is told about the login, instead
									// of navigating back.
									if(onForceBabyInfo){
										((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeSyncLoginOnForceBabyInfo, null);
									}
									else{
										// Existing widgets are disabled after a join, and the user
										// is asked to reinstall them before the page closes.
										if(BabyTrackerApplication.getInstance().getConfiguration().hasWidget()){
											// Widgets are disabled before the notice is shown; the
											// page closes only when OK is pressed.
											BTWidgetHelper4.disableAllWidget(activity);
											
									    	new AlertDialog.Builder(activity)
									    	.setCancelable( true)
						   					.setMessage(getString(R.string.please_reinstall_the_baby_tracker_widget))
						   					.setTitle( R.string.Success)
						   	    	    	.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							   	    	        public void onClick(DialogInterface dialog, int which) { 
							   	    	            ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
							   	    	        }
							   	    	    })
						   	    		.show();
										}
										else{
											((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
										}
									}	
								}else{
									// Same wrong-group or wrong-password handling as in the reset
									// flow.
									if(result.resultCode == 6000){
										String msgString = getString(R.string.the_group_doesnt_exist_or_the_password_is_incorrect);
										
								    	new AlertDialog.Builder(activity)
						   				.setCancelable(true)
							   			.setMessage(msgString)
							   			.setTitle(R.string.Error)
							   	    	.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							   	    		public void onClick(DialogInterface dialog, int which) {
							   	    			//nothing to do
							   	    		}
							   	    	})
							   	    	.show();
									}else{
										String errorMessage = null;
										
										if(result.error != null){
											errorMessage = result.error.getMessage();
										}else{
											errorMessage = getString(R.string.unexpected_error);
										}

								    	new AlertDialog.Builder(activity)
						   				.setCancelable(true)
							   			.setMessage(errorMessage)
							   			.setTitle(R.string.Error)
							   	    	.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							   	    		public void onClick(DialogInterface dialog, int which) {
							   	    			//nothing to do
							   	    		}
							   	    	})
							   	    	.show();
									}
								}
							}
						},null);
					}
				})
	   	    .show();
    	}
	}
    
    /**
     * Hides the keyboard only when some view has focus, since its window token is needed.
     */
    private void hideSoftKeyboard() {
    	Activity activity = getActivity();
    	if(activity == null){
    		return;
    	}
    	
	    InputMethodManager imm = (InputMethodManager)activity.getSystemService(
	      Context.INPUT_METHOD_SERVICE);
	    // With no focused view there is no window token to pass, and the keyboard is left as it
	    // is.
	    if(activity.getCurrentFocus() != null){
	    	imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
	        0);
	    }
	}
    
    /**
     * Text shown on the host's lock overlay; nothing happens without a host activity.
     */
    private void showMsgOnLock(String msg){
    	FragmentActivity activity = getActivity();
    	if(activity == null){
    		return;
    	}
    	
    	((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeShowMsgOnMsgLock, msg);
    }
    
    /**
     * Lock errors are only logged. For example, getActivity() returning null makes the cast call
     * throw, and that exception is caught here.
     */
    private void lockUI(boolean lock){
    	try{
    		((MainActions)getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeMsgLockUI, lock);
    	}catch(Exception e){
    		StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String stack = sw.toString(); // stack trace as a string
			
			String errorMsg = e.getMessage();
			// The log line is the exception message, then CRLF, then the full stack trace. The
			// message may be "null".
			errorMsg = errorMsg + "\r\n" + stack;
			log.error(errorMsg);
    	}
    	
    }
    
    public void beforeReload(){
    	log.entry("beforeReload");
    	
    	// Closes the keyboard before the host reloads the page.
    	hideSoftKeyboard();
    }
    
	public void afterReload(){
		// Only logs; the page keeps no state to restore after a reload.
		log.entry("afterReload");
    }
}
