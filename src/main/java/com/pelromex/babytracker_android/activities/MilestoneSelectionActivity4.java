/*
 * Milestone version of the selection list screen: it supplies the colors, title and messages, and
 * runs each list operation against BTDatabaseService. Each operation returns early when dbService
 * is null, locks the UI before its asynchronous call, and unlocks it first in the callback.
 * Rename, hide, unhide and delete pass the row index as the call context, and the callback returns
 * it to the matching base-class completion method. The selected milestone type is read from and
 * written to the inherited activity field, cast to Milestone.
 */
package com.pelromex.babytracker_android.activities;

import android.content.res.ColorStateList;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.EditableSelection;
import com.pelromex.babytracker_android.data_objects.EditableSelectionHolder;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.MilestoneSelection;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class MilestoneSelectionActivity4 extends SelectionBaseActivity4 {
    static final XLogger log = XLoggerFactory.getXLogger(MilestoneSelectionActivity4.class);

    @Override
    protected String screenName() {
        return "Milestone select";
    }

    @Override
    int getTitleColor() {
        return Utility.getAttributeColor(R.attr.activity, getContext());
    }

    @Override
    protected ColorStateList getCheckboxTextColor() {
        // Checked boxes use the activity color and unchecked boxes use dark gray. ColorStateList
        // picks the first entry whose states match, so the order here decides the result.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked}, // checked
                new int[] {-android.R.attr.state_checked}, // unchecked
        };

        int[] colors = new int[] {
                Utility.getAttributeColor(R.attr.activity, getContext()),
                Utility.getAttributeColor(R.attr.textDarkGray, getContext())
        };

        ColorStateList result = new ColorStateList(states, colors);
        return result;
    }

    @Override
    protected int getOtherBackgroundColor() {
        return Utility.getAttributeColor(R.attr.activity10, getContext());
    }

    @Override
    String getTitle() {
        return "e";
    }

    @Override
    void modifySelectionName(final String name, EditableSelection selection, final int selectionIndex) {
        log.entry("modifySelectionName");
        if (dbService == null) {
            return;
        }

        // The new name is set on the object before the save, so the object carries it whatever the
        // result code turns out to be.
        selection.setName(name);
        lockUI(true);
        // selectionIndex is passed as the call context and comes back as result.callContext, where
        // it is unboxed with an int cast so the base class knows which row to update.
        this.dbService.saveMilestoneSelectionAsync((MilestoneSelection) selection,
                new DatabaseCallback() {
                    @Override
                    public void DatabaseDone(DatabaseResult result) {
                        lockUI(false);
                        modifySelectionNameDone(result.resultCode == 0,
                                name, (int) result.callContext);
                    }
                }, selectionIndex);
    }

    @Override
    void checkHasHidden() {
        log.entry("checkHasHidden");
        if (dbService == null) {
            return;
        }

        lockUI(true);
        dbService.checkHasHiddenMilestoneSelectionAsync(
        new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                // Defaults to false when the query fails, so the hide button is shown as if there
                // were no hidden entries.
                boolean hasHidden = false;
                if (result.resultCode == 0) {
                    hasHidden = (boolean)result.resultValue;
                }
                showHideButton(hasHidden, true);
            }
        }, null);
    }

    @Override
    void unHideSelection(EditableSelection selection, final int selectionIndex) {
        log.entry("unHideSelection");
        if (dbService == null) {
            return;
        }

        lockUI(true);
        this.dbService.unHideMilestoneSelectionAsync((MilestoneSelection)selection,
        new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                unHideSelectionDone(result.resultCode == 0, (int)result.callContext);
            }
        }, selectionIndex);
    }


    @Override
    void hideSelection(EditableSelection selection, final int selectionIndex) {
        log.entry("hideSelection");
        if (dbService == null) {
            return;
        }

        lockUI(true);
        this.dbService.hideMilestoneSelectionAsync((MilestoneSelection)selection, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                hideSelectionDone(result.resultCode == 0, (int)result.callContext);
            }
        }, selectionIndex);
    }

    @Override
    void deleteSelection(EditableSelection selection, final int selectionIndex) {
        log.entry("deleteSelection");
        if (dbService == null) {
            return;
        }

        lockUI(true);
        this.dbService.deleteMilestoneSelectionAsync((MilestoneSelection)selection, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                deleteSelectionDone(result.resultCode == 0, (int)result.callContext);
            }
        }, selectionIndex);
    }

    @Override
    void loadInitSelected(ArrayList<EditableSelectionHolder> results) {
        log.entry("loadInitSelected");
        // get selected milestone
        Milestone v = (Milestone)activity;

        for (EditableSelectionHolder holder : results) {
            // A milestone with no type yet leaves every row unselected.
            if (v.getMilestoneType() == null) {
                holder.setSelected(false);
                continue;
            }
            // A row is selected when its object ID equals the milestone type's ID. Every row that
            // matches is marked, and all others are cleared.
            if (v.getMilestoneType().getObjectID().equals(holder.getSelection().getObjectID())) {
                holder.setSelected(true);
            } else {
                holder.setSelected(false);
            }
        }
    }

    @Override
    protected void loadSelections() {
        log.entry("loadSelections");
        if (dbService == null) {
            return;
        }

        lockUI(true);
        // The inherited includeHide flag decides whether hidden selections are listed as well.
        this.dbService.getAllMilestoneSelectionIncludeHideAsync(includeHide, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                if (!visible) {
                    return;
                }
                // A failed load shows an empty list rather than passing null to setSelectionList.
                ArrayList<EditableSelectionHolder> results = (result.resultCode == 0) ?
                        (ArrayList<EditableSelectionHolder>)result.resultValue : new ArrayList<EditableSelectionHolder>();
                setSelectionList(results);
            }
        }, null);
    }

    @Override
    protected void saveOthers(String name) {
        log.entry("saveOthers");
        if (dbService == null) {
            return;
        }

        // An entry typed as "other" becomes a new selection with only a name. The callback hands
        // that same object to saveOthersDone.
        final MilestoneSelection selection = new MilestoneSelection();
        selection.setName(name);

        lockUI(true);
        this.dbService.saveMilestoneSelectionAsync(selection, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                if (!visible) {
                    return;
                }
                saveOthersDone(selection, result.resultCode == 0);
            }
        }, null);
    }

    @Override
    void attachSelectedSelections(ArrayList<EditableSelection> selected) {
        log.entry("attachSelectedSelections");
        // Only the first selected entry is used. An empty list leaves the milestone type
        // unchanged.
        if (selected.size() > 0) {
            ((Milestone) activity).setMilestoneType((MilestoneSelection) selected.get(0));
        }
    }

    @Override
    String getOtherNameDuplicatedMsg(String name) {
        log.entry("getOtherNameDuplicatedMsg");
        // The string resource is a format whose placeholder is filled with the duplicated name.
        String format = getResources().getString(R.string.milestone_exists);
        return String.format(format, name);
    }

    @Override
    protected String getSelectTypeMsg() {
        return getResources().getString(R.string.please_select_a_milestone);
    }
}
