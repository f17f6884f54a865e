/*
 * Input screen for a joy entry, built on the photo-capable input base. It adds one rule: a joy
 * cannot be saved without a picture note. It saves through the database service's joy call and
 * hands the result back to the base's save callback.
 */
package com.pelromex.babytracker_android.activities;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Joy;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.Utility;

public class InputJoyActivity4 extends  InputBaseWithPhotoActivity4 {

    public InputJoyActivity4() {
        super();
    }

    protected String screenName() { return "Joy Input"; }
    protected int getLayoutID() { return R.layout.input_joy4;}

    @Override
    protected boolean prepareActivity(boolean showError) {
        log.entry("prepareActivity");
        boolean result = super.prepareActivity(showError);
        // When errors are to be shown, a failed base check returns here so only one alert appears.
        // In silent mode the photo check still runs and can only lower the result.
        if (showError && result==false) {
            return false;
        }
        // A missing picture note fails validation whether or not errors are shown. The alert's OK
        // handler calls showScrollPic so the user is taken back to the picture area.
        if (!this.activity.isHasPictureNote()) {
            if (showError) {
                FragmentActivity activity = getActivity();
                if (activity==null) return false;
                Utility.showErrorAlert(activity, getString(R.string.Error), getString(R.string.please_take_a_photo), getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showScrollPic();
                    }
                });

            }
            return false;
        }
        return result;
    }

    @Override
    protected void saveActivityDB() {
        log.entry("saveActivityDB");
        // The entry is cast to Joy, so the base must hold a Joy here; the async result is routed
        // to onSaveDBCallBack.
        dbService.saveJoyAsync((Joy)activity, new DatabaseCallback(){
            @Override
            public void DatabaseDone( DatabaseResult result ) {
                onSaveDBCallBack(result);
            }
        }, null);
    }

}
