/*
 * Diaper input screen that maps a four-option radio group to and from the Diaper record held in
 * the base class's activity field. showActivityInfo checks the button matching the stored status.
 * prepareActivity writes the selection back, also setting the amount for dry and wet.
 * saveActivityDB passes the record to the async diaper save, and beforeReload copies the selection
 * into savedActivity so it survives a reload.
 */
package com.pelromex.babytracker_android.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Diaper;
import com.pelromex.babytracker_android.data_objects.DiaperAmount;
import com.pelromex.babytracker_android.data_objects.DiaperStatus;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputDiaperActivity4 extends InputBaseActivity4 {
    static final XLogger log = XLoggerFactory.getXLogger(InputDiaperActivity4.class);
    private RadioGroup radioGroup;

    @Override
    protected String screenName() {return "Diaper Input";}

    @Override
    protected int getLayoutID() {
        return R.layout.input_diaper4;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        log.entry("onCreateView");
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.diaper_state);
        return rootView;
    }

    @Override
    protected void showActivityInfo() {
        log.entry("showActivityInfo");
        super.showActivityInfo();
        Diaper diaper = (Diaper) activity;
        // Wet and any status not listed both select the wet button.
        switch (diaper.getStatus()) {
            case DiaperStatusDry:
                radioGroup.check(R.id.diaper_dry);
                break;
            case DiaperStatusPoopy:
                radioGroup.check(R.id.diaper_dirty);
                break;
            case DiaperStatusMixed:
                radioGroup.check(R.id.diaper_mixed);
                break;
            case DiaperStatusWet:
            default:
            radioGroup.check(R.id.diaper_wet);
                break;

        }
    }

    @Override
    protected boolean prepareActivity(boolean validate) {
        log.entry("prepareActivity");
        boolean result = super.prepareActivity(validate);
        if (!result && validate) return false;
        // With no host activity the record is not prepared, even if validation passed.
        if (getActivity()==null) return false;
        Diaper diaper = (Diaper) activity;
        {
            // Dirty and mixed keep the existing amount. Dry forces None, and everything else,
            // including no selection (-1), becomes wet with Normal amount. Example: nothing
            // checked gives DiaperStatusWet and DiaperAmountNormal.
            int selectedId = radioGroup.getCheckedRadioButtonId();
            if (selectedId == R.id.diaper_dirty) {
                diaper.setStatus(DiaperStatus.DiaperStatusPoopy);
            } else if (selectedId == R.id.diaper_dry) {
                diaper.setStatus(DiaperStatus.DiaperStatusDry);
                diaper.setAmount(DiaperAmount.DiaperAmountNone);
            } else if (selectedId == R.id.diaper_mixed) {
                diaper.setStatus(DiaperStatus.DiaperStatusMixed);
            } else {
                diaper.setStatus(DiaperStatus.DiaperStatusWet);
                diaper.setAmount(DiaperAmount.DiaperAmountNormal);
            }
        }
        return result;
    }

    @Override
    protected void saveActivityDB() {
        log.entry("saveActivityDB");
        if (dbService ==null) return;
        dbService.saveDiaperAsync((Diaper)activity, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult pack) {
                // The save result is handled by the base class's onSaveDBCallBack.
                onSaveDBCallBack(pack);
            }
        }, null);
    }

    @Override
    public void beforeReload() {
        log.entry("beforeReload");
        super.beforeReload();
        // savedActivity comes from the base class and may be null. Only the status is copied here,
        // unlike prepareActivity, which also sets the amount.
        Diaper diaper= (Diaper)savedActivity;
        if (diaper==null) return;
        int selectedId = radioGroup.getCheckedRadioButtonId();
        if (selectedId == R.id.diaper_dirty) {
            diaper.setStatus(DiaperStatus.DiaperStatusPoopy);
        } else if (selectedId == R.id.diaper_dry) {
            diaper.setStatus(DiaperStatus.DiaperStatusDry);
        } else if (selectedId == R.id.diaper_mixed) {
            diaper.setStatus(DiaperStatus.DiaperStatusMixed);
        } else {
            diaper.setStatus(DiaperStatus.DiaperStatusWet);
        }
    }
}
