/*
 * Input screen for a milestone entry that can carry a photo. A type button shows either a prompt
 * or the chosen MilestoneSelection's name. Tapping it asks the host activity, cast to MainActions,
 * to open the milestone-type picker. prepareActivity refuses to save until a type is chosen.
 * saveActivityDB then passes the milestone to the database service's async save and returns its
 * result through the base callback.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.MilestoneSelection;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.Utility;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputMilestoneActivity4 extends InputBaseWithPhotoActivity4 {
    static final XLogger log = XLoggerFactory.getXLogger(InputMilestoneActivity4.class);

    protected String screenName() { return "Milestone Input"; }
    protected int getLayoutID() { return R.layout.input_milestone4;}

    /**
     * Bound in onCreateView and restyled by showActivityInfo every time the entry is shown.
     */
    private Button buttonType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");
        View view = super.onCreateView(inflater, container, savedInstanceState);

        buttonType = view.findViewById(R.id.milestone_type);
        buttonType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onType();
            }
        });

        return view;
    }

    @Override
    protected void showActivityInfo() {
        // show milestone type
        log.entry("showActivityInfo");
        super.showActivityInfo();
        Activity activity = getActivity();
        if (activity == null) return;

        Milestone milestone = (Milestone)this.activity;

        // Hard colors style the prompt and soft colors a chosen type. Each array lines up entry by
        // entry with the enabled and pressed specs in state.
        int[] colorHard = new int[] {
                Utility.getAttributeColor(R.attr.textLightGray, getContext()),
                Utility.getAttributeColor(R.attr.pressedF, getContext()),
        };
        int[] colorSoft = new int[] {
                Utility.getAttributeColor(R.attr.textDarkGray, getContext()),
                Utility.getAttributeColor(R.attr.textLightGray, getContext()),
        };
        int[][] state = new int[][] {
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] { android.R.attr.state_pressed}  // pressed
        };

        ColorStateList colorListHard = new ColorStateList(state, colorHard);
        ColorStateList colorListSoft = new ColorStateList(state, colorSoft);

        MilestoneSelection milestoneType = milestone.getMilestoneType();
        // With no type yet, the button shows the select prompt instead of a name.
        if (milestoneType == null) {
            buttonType.setText(getString(R.string.select_a_milestone));
            buttonType.setTextColor(colorListHard);
        }
        else {
            // The name is looked up with the application context, not with the fragment's host.
            buttonType.setText(milestone.getMilestoneType().getName(activity.getApplicationContext()));
            buttonType.setTextColor(colorListSoft);
        }
    }

    @Override
    protected boolean prepareActivity(boolean showError) {
        log.entry("prepareActivity");
        boolean result = super.prepareActivity(showError);
        // A base failure in shown mode returns at once so only one alert appears. In silent mode
        // the type check still runs.
        if (showError && result==false) {
            return false;
        }
        Milestone milestone = (Milestone) this.activity;
        MilestoneSelection type = milestone.getMilestoneType();
        // A missing type fails validation in both modes. In shown mode the alert's OK handler
        // calls showScrollPic.
        if (type == null) {
            if (showError) {
                FragmentActivity activity = getActivity();
                if (activity==null) return false;
                Utility.showErrorAlert(activity, getString(R.string.Error), getString(R.string.please_select_a_milestone), getString(R.string.OK), new DialogInterface.OnClickListener() {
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
        // Without a database service nothing is saved and onSaveDBCallBack never fires.
        if (dbService==null) return;
        dbService.saveMilestoneAsync((Milestone) this.activity, new DatabaseCallback(){
            @Override
            public void DatabaseDone( DatabaseResult result ) {
                onSaveDBCallBack(result);
            }
        }, null);
    }

    private void onType() {
        log.entry("onType");
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // The host must implement MainActions, or this cast throws. It is handed this milestone so
        // the type picker can act on it.
        MainActions delegate = (MainActions)activity;
        delegate.onMainActions(MainActions.MainActionsType.MainActionsTypeInputMilestoneType, this.activity);
    }

}
