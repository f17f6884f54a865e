/*
 * Other-activity form of the selection screen: lists activity descriptions from the database
 * service and stores the chosen one as the description of the carried OtherActivity object. Every
 * database call locks the host UI, unlocks it when the callback arrives, and ignores the result
 * once the fragment is no longer visible. Otherwise it hands the result to the base class's
 * showSelections, selectionDeleteDone or selectionSaveDone.
 */
package com.pelromex.babytracker_android.activities;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.EditableSelection;
import com.pelromex.babytracker_android.data_objects.OtherActivity;
import com.pelromex.babytracker_android.data_objects.OtherActivityDescription;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SelectionOtherActivityActivity extends SelectionBaseActivity {

    final static XLogger log = XLoggerFactory.getXLogger(SelectionOtherActivityActivity.class);

    @Override
    protected EditableSelection getSelectionFromActivity() {
        // Casts the base's activity object, so this screen must be opened for an OtherActivity.
        return ((OtherActivity)activity).getDesc();
    }

    @Override
    protected void setSelectionForActivity(EditableSelection selection) {
        ((OtherActivity)activity).setDesc((OtherActivityDescription)selection);
    }

    @Override
    protected void loadSelections() {
        log.entry("loadSelections");

        lockUI(true);

        // Runs from onServiceConnected, so dbService is set. A failed read, meaning a non-zero
        // resultCode, is shown as an empty list.
        dbService.getAllOtherActivityDescAsync(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                // Unlocked before the visibility check, so a dropped result never leaves the host
                // locked.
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
    protected void deleteSelection(final String objID) {
        log.entry("deleteSelection");

        // Only the ID is needed to identify the description to delete.
        final OtherActivityDescription desc = new OtherActivityDescription(objID);

        lockUI(true);

        dbService.deleteOtherActivityDescAsync(desc, new DatabaseCallback() {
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
        return getString(R.string.please_enter_a_name_for_the_activity);
    }

    @Override
    protected String getOtherNameDuplicatedMsg(String name) {
        // Substitutes the entered name into the activity_exists format string.
        return String.format(getString(R.string.activity_exists), name);
    }

    @Override
    protected String getSelectTypeMsg() {
        return getResources().getString(R.string.please_select_an_activity);
    }

    protected void saveOthers(String name) {
        log.entry("saveOthers");

        // A new description carrying just the name. It is passed to selectionSaveDone and becomes
        // the activity's description if the save succeeds.
        final OtherActivityDescription desc = new OtherActivityDescription();
        desc.setName(name);

        lockUI(true);

        dbService.saveOtherActivityDescAsync(desc, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);

                if (!visible) { // if disappeared
                    return;
                }

                selectionSaveDone(desc, result.resultCode == 0);
            }
        }, null);
    }

    protected int getLayoutID() {
        return R.layout.other_activity_selection;
    }
}
