/*
 * Input screen for a diaper record that maps the record's status to one of four radio buttons and
 * back. showActivityInfo checks the button for the stored status. prepareActivity writes the
 * checked button into the record before saving, saveActivityDB stores the record and passes the
 * result to the base callback, and beforeReload copies the current choice into savedActivity. An
 * unknown status, or no checked button, becomes wet.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.widget.RadioGroup;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Diaper;
import com.pelromex.babytracker_android.data_objects.DiaperStatus;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputDiaperActivity extends InputBaseActivity {

    static final XLogger log = XLoggerFactory.getXLogger(InputDiaperActivity.class);

    @Override
    protected int getLayoutID() {
        return R.layout.input_diaper;
    }

    // ***************** UI
    @Override
    protected void showActivityInfo() {
        log.entry("showActivityInfo");

        super.showActivityInfo();

        final Activity _this = getActivity();
        if(_this == null) {
            return;
        }

        RadioGroup rg = _this.findViewById(R.id.DiaperStatusRG);

        Diaper diaper = (Diaper) activity;
        // Any status outside these four shows as wet.
        switch (diaper.getStatus()) {
            case DiaperStatusWet:
                rg.check(R.id.DiaperRBWet);
                break;
            case DiaperStatusPoopy:
                rg.check(R.id.DiaperRBDirty);
                break;
            case DiaperStatusMixed:
                rg.check(R.id.DiaperRBMixed);
                break;
            case DiaperStatusDry:
                rg.check(R.id.DiaperRBDry);
                break;
            default:
                rg.check(R.id.DiaperRBWet);
                break;
        }
    }

    @Override
    protected boolean prepareActivity() {
        log.entry("prepareActivity");

        if(!super.prepareActivity()) {
            return false;
        }

        final Activity _this = getActivity();
        if (_this == null) {
            return false;
        }

        RadioGroup rg = _this.findViewById(R.id.DiaperStatusRG);
        Diaper diaper = (Diaper) activity;
        // With nothing checked, getCheckedRadioButtonId returns -1, which falls to default and
        // stores wet.
        switch (rg.getCheckedRadioButtonId()) {
            case R.id.DiaperRBWet:
            default:
                diaper.setStatus(DiaperStatus.DiaperStatusWet);
                break;
            case R.id.DiaperRBDirty:
                diaper.setStatus(DiaperStatus.DiaperStatusPoopy);
                break;
            case R.id.DiaperRBMixed:
                diaper.setStatus(DiaperStatus.DiaperStatusMixed);
                break;
            case R.id.DiaperRBDry:
                diaper.setStatus(DiaperStatus.DiaperStatusDry);
                break;
        }

        return true;
    }

    @Override
    protected void saveActivityDB() {
        log.entry("saveActivityDB");

        // The result goes to the base class's onSaveDBCallBack, so the shared post-save handling
        // runs.
        dbService.saveDiaperAsync(
                (Diaper) activity,
                new DatabaseCallback() {
                    @Override
                    public void DatabaseDone(DatabaseResult res) {
                        onSaveDBCallBack(res);
                    }
                },
                null);
    }

    @Override
    public void beforeReload() {
        log.entry("beforeReload");

        super.beforeReload();

        final Activity _this = getActivity();
        if(_this == null) {
            return;
        }

        RadioGroup rg = _this.findViewById(R.id.DiaperStatusRG);
        Diaper diaper = (Diaper) savedActivity;

        // Without a saved copy the current choice is not kept across the reload.
        if(diaper == null) {
            return;
        }

        switch (rg.getCheckedRadioButtonId()) {
            case R.id.DiaperRBWet:
            default:
                diaper.setStatus(DiaperStatus.DiaperStatusWet);
                break;
            case R.id.DiaperRBDirty:
                diaper.setStatus(DiaperStatus.DiaperStatusPoopy);
                break;
            case R.id.DiaperRBMixed:
                diaper.setStatus(DiaperStatus.DiaperStatusMixed);
                break;
            case R.id.DiaperRBDry:
                diaper.setStatus(DiaperStatus.DiaperStatusDry);
                break;
        }
    }
}
