/*
 * Reuses the nursing timer screen with its detail button hidden, and replaces its save step.
 * Saving first copies the note field into the shared session. A session still in its start state
 * is then deleted. A finished session first takes any durations typed into the side fields, and is
 * then saved asynchronously. Each database callback records success in saved. If the screen is
 * still visible, the callback sets canceled and sends the back action through MainActions. A later
 * call to this method then returns at once.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.NursingFinishSide;
import com.pelromex.babytracker_android.data_objects.NursingSessionState;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class WidghetNursingTimerActivity extends InputNursingTimerActivity {

	static final XLogger log = XLoggerFactory.getXLogger(WidghetNursingTimerActivity.class);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View myView = super.onCreateView(inflater, container, savedInstanceState);
		
        ImageButton imgibdetail = (ImageButton) myView
                .findViewById(R.id.NursingIBDetail);
        ((View)imgibdetail).setVisibility(View.GONE);
		
		return myView;
	}
	
	@Override
	protected void onSaveClick(final boolean isAutoSave){
		log.entry("onSaveClick");
		// canceled is set just before navigating back, so any save request after that, such as a
		// pending auto save, is ignored.
		if (canceled) return;
		if (dbService == null) return;
		final Activity act = this.getActivity();
		if (act==null) return;
        
		EditText netNotes = (EditText) act.findViewById(R.id.NursingETNote);
        String sNotes = netNotes.getText().toString();
        // An empty field stores an empty string, so clearing the text also clears a note saved
        // earlier.
        if (sNotes!=null && sNotes.length() > 0){
        	session.setNote(sNotes);
        }else{
        	session.setNote("");
        }

        switch (session.getState()){
        // A session that never got past its start state is deleted rather than saved. The return
        // skips the shared save call below.
        case NursingSessionStateStart:
        {
    		this.dbService.deleteNursingSessionAsync(this.session, new DatabaseCallback(){
    			@Override
    			public void DatabaseDone(DatabaseResult result) {
    				WidghetNursingTimerActivity.this.saved=(result.resultCode == 0);
    				if (!visible) return;
    				canceled = true;
    				((MainActions)act).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
    			}}, null);
    		return;
        }
        // Both finished states take the same path: typed durations may override the timer values
        // before saving.
        case NursingSessionStateEnd:
        case NursingSessionStateBothStopped:
        {
            NursingFinishSide finishSide = session.getFinishSide();
            int ld = this.session.getLeftSessionDuration();
            int rd = this.session.getRightSessionDuration();
            session.setDetailed(true);
            
            // The R field feeds v1, which becomes the right duration; the L field feeds v2, which
            // becomes the left duration.
            EditText et = (EditText) act.findViewById(R.id.NursingTimerTVSideR);
        	EditText et2 = (EditText) act.findViewById(R.id.NursingTimerTVSideL);

        	int v2 = 0;
        	int v1 = 0;
        	// An empty or non-numeric field leaves its value at 0.
        	try{
        		v2 = Integer.parseInt(et2.getText().toString());
        	}catch(Exception ex){}

        	try{
        		v1 = Integer.parseInt(et.getText().toString());
        	}catch(Exception ex){}

        	// entered durations replace the timer durations when any is set
        	if (v1+v2 > 0){
        		// For example, timer durations 300 and 200 with fields L=0 and R=5 give v1+v2=5,
        		// so left becomes 0 and right becomes 5. With both fields at 0, the timer values
        		// 300 and 200 are kept.
        		ld = v2;
        		rd = v1;
        	}
        	session.setLeftDuration(ld);
        	session.setRightDuration(rd);
        	// The finish side read before the setters ran is written back, so it keeps its earlier
        	// value.
        	session.setFinishSide(finishSide);
        }
        // The finished-state block falls through to here. Any other state is saved with only its
        // note updated.
        default:
        	break;
        
        }

        // Input stays locked until the callback unlocks it, which it does first, whatever the
        // result.
        this.lockUI(true);
        this.dbService.saveNursingSessionAsync(this.session, new DatabaseCallback(){
			@Override
			public void DatabaseDone(DatabaseResult result) {
				WidghetNursingTimerActivity.this.lockUI(false);
				WidghetNursingTimerActivity.this.saved=(result.resultCode == 0);
				// When the screen is no longer visible, only the saved flag is updated.
				if (!visible) return;
				if (result.resultCode == 0){
					// A manual save always leaves the screen. An auto save leaves only once the
					// session has reached an end state, so a running timer stays on screen.
					if (!isAutoSave || 
							session.getState() == NursingSessionState.NursingSessionStateEnd || session.getState() ==NursingSessionState.NursingSessionStateBothStopped
								){
						canceled = true;
						((MainActions)act).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
					}
				}else{
					// A manual save that fails shows an error dialog, whose OK button only
					// dismisses it. A failed auto save is only logged.
					if (!isAutoSave){
				    	DialogInterface.OnClickListener listener = new AlertDialog.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
							}};
						AlertDialog.Builder builder = new AlertDialog.Builder(act)
							.setCancelable(true)
							.setMessage(getString(R.string.unexpected_error))
							.setTitle(R.string.Error)
							.setPositiveButton(R.string.OK, listener);
						builder.show();
					}else{
						log.error("auto save nursing session error");
					}
				}
			}}, null);
        
	}

}
