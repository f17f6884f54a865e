/*
 * Supplies the OtherFeed-specific parts of the base selection screen. It reads and writes the feed
 * type on the edited OtherFeed and loads, deletes and creates OtherFeedSelection rows through
 * dbService, and it provides the prompts and the layout. Each database call locks the UI, unlocks
 * in its callback, drops the result if the page is no longer visible, and then reports to a base
 * method: showSelections, selectionDeleteDone or selectionSaveDone.
 */
package com.pelromex.babytracker_android.activities;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.EditableSelection;
import com.pelromex.babytracker_android.data_objects.OtherFeed;
import com.pelromex.babytracker_android.data_objects.OtherFeedSelection;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Selection screen for an OtherFeed's type (a supplement), backed by OtherFeedSelection rows.
 */
public class SelectionOtherFeedActivity extends SelectionBaseActivity {

    final static XLogger log = XLoggerFactory.getXLogger(SelectionOtherFeedActivity.class);

    @Override
    protected EditableSelection getSelectionFromActivity() {
        // The field set in onCreate must be an OtherFeed here, otherwise this cast throws.
        return ((OtherFeed)activity).getFeedType();
    }

    @Override
    protected void setSelectionForActivity(EditableSelection selection) {
        ((OtherFeed)activity).setFeedType((OtherFeedSelection)selection);
    }

    /**
     * Requires dbService to be connected; it is only called from onServiceConnected.
     */
    @Override
    protected void loadSelections() {
        log.entry("loadSelections");

        lockUI(true);

        dbService.getAllOtherFeedSelectionAsync(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                // Unlocking comes before the visibility check, so the lock is released even when
                // the page has gone.
                lockUI(false);

                if (!visible) { // if disappeared
                    return;
                }

                ArrayList<EditableSelection> selections = null;
                // A non-zero result code is shown as an empty list instead of an error.
                if (result.resultCode == 0) {
                    // Unchecked cast: the result value is taken as a list of selections without
                    // checking its element type.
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
        // The name depends on the host activity, which may be used for localized names.
        return selection.getName(getActivity());
    }

    @Override
    protected String getSelectTypeMsg() {
        return getResources().getString(R.string.please_select_a_supplement);
    }

    @Override
    protected void deleteSelection(final String objID) {
        log.entry("deleteSelection");

        // Builds an OtherFeedSelection carrying only the object id for the delete call.
        final OtherFeedSelection feedType = new OtherFeedSelection(objID);

        lockUI(true);

        // Delete goes through the service, and only the success flag reaches the base class.
        dbService.deleteOtherFeedSelectionAsync(feedType, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);

                if (!visible) { // if disappeared
                    return;
                }

                // The base class gets the deleted id and whether the result code was 0.
                selectionDeleteDone(objID, result.resultCode == 0);
            }
        }, null);
    }

    @Override
    protected String getEnterNameForOthersMsg() {
        return getString(R.string.please_enter_a_name);
    }

    @Override
    protected String getOtherNameDuplicatedMsg(String name) {
        // Inserts the duplicated name into the localized template.
        return String.format(getString(R.string.supplement_exists_f37673f931d2d1120696bbbd066324e3), name);
    }

    @Override
    protected void saveOthers(String name) {
        log.entry("saveOthers");

        // A new selection with only a name is created; the same instance is handed to
        // selectionSaveDone and becomes the supplement's type.
        final OtherFeedSelection feedType = new OtherFeedSelection();
        feedType.setName(name);

        lockUI(true);

        dbService.saveOtherFeedSelectionAsync(feedType, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);

                if (!visible) { // if disappeared
                    return;
                }

                // The base class receives the same instance that was saved, together with whether
                // the result code was 0.
                selectionSaveDone(feedType, result.resultCode == 0);
            }
        }, null);
    }

    /**
     * Layout of this selection page, used by the base class when inflating.
     */
    protected int getLayoutID() {
        return R.layout.other_feed_selection;
    }
}
