/*
 * Specializes a base selection screen for picking the description of an "other activity": it
 * supplies the colors and strings the base class asks for, and routes rename, hide, unhide,
 * delete, add and load to the matching asynchronous database call. Each call locks the UI before
 * it starts and unlocks it first thing in its callback, then hands a success flag to a base-class
 * completion method. Row calls pass the row position as the last argument and read it back from
 * result.callContext, so the completion method knows which row to update. loadInitSelected and
 * attachSelectedSelections share the description stored on the OtherActivity in the activity
 * field: the first reads it to preselect a row, the second writes the first chosen selection back
 * into it.
 */
package com.pelromex.babytracker_android.activities;

import android.content.res.ColorStateList;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.EditableSelection;
import com.pelromex.babytracker_android.data_objects.EditableSelectionHolder;
import com.pelromex.babytracker_android.data_objects.OtherActivity;
import com.pelromex.babytracker_android.data_objects.OtherActivityDescription;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class OtherActivitySelectionActivity4 extends SelectionBaseActivity4 {
    @Override protected String screenName() { return "Other Activity Select"; }

	static final XLogger log = XLoggerFactory.getXLogger(OtherActivitySelectionActivity4.class);

	@Override
	int getTitleColor() {
		return Utility.getAttributeColor(R.attr.activity, this.getContext());
	}

    @Override
    protected ColorStateList getCheckboxTextColor() {
        // The states and colors arrays pair up by index: the checked state gets the activity
        // color, and the unchecked state gets dark gray.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked state
                new int[]{-android.R.attr.state_checked},
        };
        int[] colors = new int[]{
                Utility.getAttributeColor(R.attr.activity, this.getContext()),
                Utility.getAttributeColor(R.attr.textDarkGray, this.getContext()), // unchecked state
        };
        return new ColorStateList(states, colors);
    }

	@Override
	protected int getOtherBackgroundColor() { return Utility.getAttributeColor(R.attr.activity10, this.getContext()); }

	@Override
	String getTitle() {
		return "n";
	}

	@Override
    void modifySelectionName(final String name, final EditableSelection selection, final int position) {
        log.entry("modifySelectionName");

		// The new name is set on the object before the save, so the row is persisted with the new
		// name; modifySelectionNameDone also receives the name for its own use.
		selection.setName(name);

        lockUI(true);
        dbService.saveOtherActivityDescAsync((OtherActivityDescription) selection, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                // A resultCode of 0 means success, and callContext unboxes to the position passed
                // as the last argument of the save call.
                modifySelectionNameDone(result.resultCode == 0, name, (Integer) result.callContext);
            }
        }, position);
    }

    @Override
    void checkHasHidden() {
        log.entry("checkHasHidden");

        lockUI(true);
        dbService.checkHasHiddenOtherActivityDescAsync(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);

                // If the query fails, hasHidden stays false, so a failed lookup is handled the
                // same as having no hidden entries.
                boolean hasHidden = false;
                if(result.resultCode == 0)
                    hasHidden = (boolean) result.resultValue;

                showHideButton(hasHidden,true);
            }
        }, null);
    }

    @Override
    void unHideSelection(EditableSelection selection, int position) {
        log.entry("unHideSelection");

        lockUI(true);
        dbService.unHideOtherActivityDescAsync((OtherActivityDescription) selection, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                unHideSelectionDone(result.resultCode == 0, (Integer) result.callContext);
            }
        }, position);
    }

    @Override
    void hideSelection(EditableSelection selection, int position) {
        log.entry("hideSelection");

        lockUI(true);
        dbService.hideOtherActivityDescAsync((OtherActivityDescription) selection, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                hideSelectionDone(result.resultCode == 0, (Integer) result.callContext);
            }
        }, position);
    }

    @Override
    void deleteSelection(EditableSelection selection, int position) {
        log.entry("deleteSelection");

        lockUI(true);
        dbService.deleteOtherActivityDescAsync((OtherActivityDescription) selection, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                deleteSelectionDone(result.resultCode == 0, (Integer) result.callContext);
            }
        }, position);
    }

    @Override
	void loadInitSelected(ArrayList<EditableSelectionHolder> currentSelections) {
        log.entry("loadInitSelected");

        OtherActivity renewedActivity = (OtherActivity)this.activity;
        // Only holders whose object ID equals the current description's ID are marked, and every
        // other holder is cleared. If the activity has no description yet, every holder ends up
        // unselected.
        for(EditableSelectionHolder holder : currentSelections) {
            if(renewedActivity.getDesc() != null && renewedActivity.getDesc().getObjectID().equals(holder.getSelection().getObjectID()))
                holder.setSelected(true);
            else
                holder.setSelected(false);
        }
    }

    @Override
    protected void loadSelections() {
        log.entry("loadSelections");

        lockUI(true);
        // The includeHide field decides whether hidden descriptions are fetched as well; no row
        // position is needed, so the call context is null.
        dbService.getAllOtherActivityDescIncludeHideAsync(includeHide,new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);

                // The UI is unlocked before this check, so a result that arrives after the screen
                // is no longer visible still releases the lock but leaves the list alone.
                if(visible == false)
                    return;

                ArrayList<EditableSelectionHolder> selections = null;
                // On success the list is sorted with the holders' own compareTo. On failure an
                // empty list is set, so the screen shows nothing rather than an old list.
                if(result.resultCode == 0) {
                    selections = (ArrayList<EditableSelectionHolder>) result.resultValue;
                    selections.sort((l,r)->l.compareTo(r));
                } else {
                    selections = new ArrayList<>();
                }

                setSelectionList(selections);
            }
        }, null);
    }

	@Override
	protected void saveOthers(final String name) {
		log.entry("saveOthers");

		// A fresh description carries only the name; the same object is handed to saveOthersDone
		// once the save finishes.
		OtherActivityDescription desc = new OtherActivityDescription();
		desc.setName(name);
		lockUI(true);
		dbService.saveOtherActivityDescAsync(desc,new DatabaseCallback() {
			@Override
			public void DatabaseDone(DatabaseResult result) {
				lockUI(false);

				if(visible == false)
					return;
				saveOthersDone(desc, result.resultCode == 0);
			}
		},null);
	}

	@Override
	void attachSelectedSelections(ArrayList<EditableSelection> selection) {
		// An empty selection leaves the activity's description as it was, and only the first
		// element is used when several are passed.
		if(selection.size() > 0) {
			OtherActivity otherActivity = (OtherActivity)activity;
			OtherActivityDescription desc = (OtherActivityDescription) selection.get(0);
			otherActivity.setDesc(desc);
		}
	}

	@Override
	String getOtherNameDuplicatedMsg(String name) {
		log.entry("getOtherNameDuplicatedMsg");
		// The entered name is substituted into the activity_exists format string.
		return String.format(getResources().getString(R.string.activity_exists), name);
	}

    @Override
    protected String getSelectTypeMsg() {
        return getResources().getString(R.string.please_select_an_activity);
    }

}
