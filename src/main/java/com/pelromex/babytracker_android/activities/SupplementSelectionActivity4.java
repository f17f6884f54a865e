/*
 * Supplies the supplement-specific parts of a SelectionBaseActivity4 list screen. Each list action
 * calls the matching asynchronous OtherFeedSelection operation on dbService and reports back to
 * the base class's matching Done method. Every operation returns early when dbService is null,
 * locks the UI before the call and unlocks it in the callback. Row indexes travel through the
 * database call as its context argument and come back as result.callContext. The initial checked
 * state and the final chosen list are both matched by object ID against the other-feed list of the
 * Supplements4 activity, and several supplements may be chosen at once.
 */
package com.pelromex.babytracker_android.activities;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.EditableSelection;
import com.pelromex.babytracker_android.data_objects.EditableSelectionHolder;
import com.pelromex.babytracker_android.data_objects.OtherFeed;
import com.pelromex.babytracker_android.data_objects.OtherFeedSelection;
import com.pelromex.babytracker_android.data_objects.Supplements4;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.HashSet;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SupplementSelectionActivity4 extends SelectionBaseActivity4 {

    static final XLogger log = XLoggerFactory.getXLogger(SupplementSelectionActivity4.class);

    @Override
    protected String screenName() {
        return "Supplement Select";
    }

    @Override
    int getTitleColor() {
        return Utility.getAttributeColor(R.attr.feeding, this.getContext());
    }

    @Override
    String getTitle() {
        return "l";
    }

    @Override
    protected void loadSelections() {
        log.entry("loadSelections");
        if(this.dbService == null) {
            return;
        }

        this.lockUI(true);
        this.dbService.getAllOtherFeedSelectionIncludeHideAsync(this.includeHide, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                // Results that arrive after the screen is no longer visible are dropped; the UI
                // has already been unlocked above.
                if(!visible) {
                    return;
                }
                ArrayList<EditableSelectionHolder> items = new ArrayList<>();
                // A nonzero resultCode leaves items empty, so a failed load passes an empty list
                // to setSelectionList.
                if(result.resultCode == 0) {
                    items = (ArrayList<EditableSelectionHolder>) result.resultValue;
                    items.sort(EditableSelectionHolder::compareTo);
                }

                setSelectionList(items);
            }
        }, null);
    }

    @Override
    void checkHasHidden() {
        log.entry("checkHasHidden");
        if(this.dbService == null) {
            return;
        }
        this.lockUI(true);
        this.dbService.checkHasHiddenOtherFeedSelectionAsync(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                boolean hasHiddenSelection = false;
                lockUI(false);
                if(result.resultCode == 0) {
                    // On failure the flag stays false, so showHideButton is called with false.
                    hasHiddenSelection = (Boolean)result.resultValue;
                }
                showHideButton(hasHiddenSelection, true);
            }
        }, null);
    }

    @Override
    void hideSelection(EditableSelection sel, int row) {
        log.entry("hideSelection");
        if(this.dbService == null) {
            return;
        }
        this.lockUI(true);
        this.dbService.hideOtherFeedSelectionAsync((OtherFeedSelection) sel, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);

                // The row passed as the call's context comes back in callContext, so the base
                // class can update the right row without keeping it in a field.
                hideSelectionDone(result.resultCode == 0, (Integer)result.callContext);
            }
        }, row);
    }

    @Override
    void unHideSelection(EditableSelection sel, int row) {
        log.entry("unHideSelection");
        if(this.dbService == null) {
            return;
        }
        this.lockUI(true);
        this.dbService.unHideOtherFeedSelectionAsync((OtherFeedSelection) sel, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);

                unHideSelectionDone(result.resultCode == 0, (Integer)result.callContext);
            }
        }, row);
    }

    @Override
    void modifySelectionName(final String name, EditableSelection sel, final int row) {
        log.entry("modifySelectionName");
        if(this.dbService == null) {
            return;
        }
        // The name is set on the selection before saving, so the object keeps the new name even if
        // the save fails; the callback passes on success, the name and the row.
        sel.setName(name);
        this.lockUI(true);
        this.dbService.saveOtherFeedSelectionAsync((OtherFeedSelection) sel, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);

                modifySelectionNameDone(result.resultCode == 0, name, (Integer)result.callContext);
            }
        }, row);
    }

    @Override
    void deleteSelection(EditableSelection sel, int row) {
        log.entry("deleteSelection");
        if(this.dbService == null) {
            return;
        }
        this.lockUI(true);
        this.dbService.deleteOtherFeedSelectionAsync((OtherFeedSelection) sel, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);

                deleteSelectionDone(result.resultCode == 0, (Integer)result.callContext);
            }
        }, row);
    }

    @Override
    void loadInitSelected(ArrayList<EditableSelectionHolder> selections) {
        log.entry("loadInitSelected");
        Supplements4 ms = (Supplements4)this.activity;

        // Collects the object IDs of the feed types already on the activity's list, skipping feeds
        // without a type. Example: feeds typed A and B with selections A and C leave A selected
        // and C cleared.
        HashSet<Object> init = new HashSet<>();
        for(OtherFeed feed : ms.getOtherList()){
            if(feed.getFeedType() != null) {
                init.add(feed.getFeedType().getObjectID());
            }
        }

        for(EditableSelectionHolder holder : selections) {
            if(init.contains(holder.getSelection().getObjectID())) {
                holder.setSelected(true);
            } else {
                holder.setSelected(false);
            }
        }
    }

    @Override
    protected String getOtherNameDuplicatedMsg(String name) {
        log.entry("getOtherNameDuplicatedMsg");
        // The resource is a format string whose placeholder is filled with the duplicated name.
        return String.format(getResources().getString(R.string.supplement_exists_f37673f931d2d1120696bbbd066324e3), name);
    }

    @Override
    protected String getSelectTypeMsg() {
        return getResources().getString(R.string.please_select_a_supplement);
    }

    @Override
    protected void saveOthers(final String name) {
        log.entry("saveOthers");
        if(this.dbService == null) {
            return;
        }
        // A new OtherFeedSelection with only its name set is saved, and the same object is handed
        // to saveOthersDone together with whether the save succeeded.
        final OtherFeedSelection otherFeedSelection = new OtherFeedSelection();
        otherFeedSelection.setName(name);
        this.lockUI(true);
        this.dbService.saveOtherFeedSelectionAsync(otherFeedSelection, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                if(!visible) {
                    return;
                }
                saveOthersDone(otherFeedSelection, result.resultCode == 0);
            }
        }, null);
    }

    @Override
    protected boolean isSupportMultipleSelection() {
        // true lets several supplements be checked, which loadInitSelected and
        // attachSelectedSelections handle by matching every chosen ID.
        return true;
    }

    @Override
    void attachSelectedSelections(ArrayList<EditableSelection> list) {
        log.entry("attachSelectedSelections");
        Supplements4 ms = (Supplements4)this.activity;

        // First keeps each existing feed whose type is among the chosen selections, so its stored
        // data carries over; feeds whose types are no longer chosen are dropped.
        ArrayList<OtherFeed> list2 = new ArrayList<>();
        for(OtherFeed feed : ms.getOtherList()){
            if(feed.getFeedType() != null) {
                for(EditableSelection sel : list) {
                    if(sel.getObjectID().equals(feed.getFeedType().getObjectID())) {
                        list2.add(feed);
                    }
                }
            }
        }

        // Then adds a new OtherFeed for the baby for each chosen selection that had no existing
        // feed. Example: feeds typed A and B with A and C chosen give the old A feed plus a new C
        // feed.
        for(EditableSelection sel : list){
            boolean found = false;
            for(OtherFeed feed : list2) {
                if(feed.getFeedType().getObjectID().equals(sel.getObjectID())) {
                    found = true;
                    break;
                }
            }
            if(!found) {
                OtherFeed newFeed = new OtherFeed(ms.getBaby());
                newFeed.setFeedType((OtherFeedSelection) sel);
                list2.add(newFeed);
            }
        }
        // The rebuilt list replaces the activity's list as a whole.
        ms.setOtherList(list2);
    }
}
