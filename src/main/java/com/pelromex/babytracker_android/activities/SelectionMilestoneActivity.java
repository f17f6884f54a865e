/*
 * Milestone form of the selection screen: lists milestone selections from the database service and
 * stores the chosen one as the milestone type of the carried Milestone object. Each database call
 * locks the host UI and unlocks it in its callback. The callback then drops the result if the
 * fragment is no longer visible, and otherwise passes it to the base class's showSelections,
 * selectionDeleteDone or selectionSaveDone.
 */
package com.pelromex.babytracker_android.activities;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.EditableSelection;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.MilestoneSelection;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SelectionMilestoneActivity extends SelectionBaseActivity {

    final static XLogger log = XLoggerFactory.getXLogger(SelectionMilestoneActivity.class);

    @Override
    protected EditableSelection getSelectionFromActivity() {
        // Casts the base's activity object, so this screen must be opened for a Milestone.
        return ((Milestone)activity).getMilestoneType();
    }

    @Override
    protected void setSelectionForActivity(EditableSelection selection) {
        ((Milestone)activity).setMilestoneType((MilestoneSelection)selection);
    }

    @Override
    protected void loadSelections() {
        log.entry("loadSelections");

        lockUI(true);

        // Runs from onServiceConnected, after dbService is set. A non-zero resultCode shows an
        // empty list rather than an error.
        dbService.getAllMilestoneSelectionAsync(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                // Unlocking comes before the visibility check, so the host is not left locked when
                // the result is dropped.
                lockUI(false);

                if (!visible) { // if disappeared
                    return;
                }

                ArrayList<EditableSelection> selections = null;
                if (result.resultCode == 0) {
                    selections = (ArrayList<EditableSelection>)result.resultValue;
                } else {
                    selections = new ArrayList<>();
                }

                showSelections(selections);
            }
        }, null);
    }

    @Override
    protected String getSelectionName(EditableSelection selection) {
        return selection.getName(getActivity());
    }

    @Override
    protected String getSelectTypeMsg() {
        return getResources().getString(R.string.please_select_a_milestone);
    }

    @Override
    protected void deleteSelection(final String objID) {
        log.entry("deleteSelection");

        // Built from the ID alone, which is what names the record to delete.
        final MilestoneSelection milestone = new MilestoneSelection(objID);

        lockUI(true);

        dbService.deleteMilestoneSelectionAsync(milestone, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);

                if (!visible) { // if disappeared
                    return;
                }

                selectionDeleteDone(objID, result.resultCode == 0);
            }
        }, null);
    }

    @Override
    protected String getEnterNameForOthersMsg() {
        return getString(R.string.please_enter_a_name_for_the_milestone);
    }

    @Override
    protected String getOtherNameDuplicatedMsg(String name) {
        // The entered name is substituted into the milestone_exists format string.
        return String.format(getString(R.string.milestone_exists), name);
    }

    @Override
    protected void saveOthers(String name) {
        log.entry("saveOthers");

        // A new selection holding only the name. The same object goes to selectionSaveDone and
        // becomes the milestone type on success.
        final MilestoneSelection milestone = new MilestoneSelection();
        milestone.setName(name);

        lockUI(true);

        dbService.saveMilestoneSelectionAsync(milestone, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);

                if (!visible) { // if disappeared
                    return;
                }

                selectionSaveDone(milestone, result.resultCode == 0);
            }
        }, null);
    }

    protected int getLayoutID() {
        return R.layout.milestone_selection;
    }
}
