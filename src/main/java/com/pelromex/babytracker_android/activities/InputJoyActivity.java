/*
 * A photo-based entry form built on InputBaseWithPhotoActivity. prepareActivity runs the base
 * checks first, then refuses to proceed unless the record has a picture note, showing an error
 * dialog. saveActivityDB passes the record, cast to Joy, to dbService asynchronously and forwards
 * the result to onSaveDBCallBack.
 */
package com.pelromex.babytracker_android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Joy;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputJoyActivity extends InputBaseWithPhotoActivity {
    static final XLogger log = XLoggerFactory.getXLogger(InputJoyActivity.class);

    @Override protected int getLayoutID() {return R.layout.input_joy;}

    @Override
    protected boolean prepareActivity(){
        log.entry("prepareActivity");
        boolean ret=super.prepareActivity();
        if(ret==false)
            return false;

        FragmentActivity fragmentActivity=getActivity();
        if(fragmentActivity==null)
            return false;

        // A photo is required for this record type. Without a picture note, a dismiss-only dialog
        // asks for one and saving stops.
        if(activity.isHasPictureNote()==false){
            new AlertDialog.Builder(fragmentActivity)
                    .setCancelable(true)
                    .setMessage(getString(R.string.please_take_a_photo))
                    .setTitle(R.string.Error)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            return false;
        }
        return true;
    }

    @Override
    protected void saveActivityDB(){
        log.entry("saveActivityDB");
        dbService.saveJoyAsync((Joy) activity, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                onSaveDBCallBack(result);
            }
        }, null);
    }

}
