/*
 * Medication version of the inherited vaccine selection screen: it supplies the medication adapter
 * and view holder and routes each list operation to the medication calls of the database service.
 * Every database operation follows the same order: lock the interface, run the asynchronous call,
 * then unlock in the callback before acting on the result. The inherited includeHide flag decides
 * whether hidden medication types are loaded and whether hiding an item keeps it marked or removes
 * it from the list. Adding, editing and saving are passed to the host activity through
 * MainActions, and saving also stores the chosen selection on the inherited activity record, cast
 * to Medication.
 */
package com.pelromex.babytracker_android.activities;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.SelectionMedicationAdapter4;
import com.pelromex.babytracker_android.component.SelectionMedicationItemViewHolder4;
import com.pelromex.babytracker_android.component.SelectionVaccineAdapter4;
import com.pelromex.babytracker_android.data_objects.EditableSelection;
import com.pelromex.babytracker_android.data_objects.EditableSelectionHolder;
import com.pelromex.babytracker_android.data_objects.Medication;
import com.pelromex.babytracker_android.data_objects.MedicationSelection;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class MedicationSelectionActivity4 extends VaccineSelectionActivity4 {
    final static XLogger log = XLoggerFactory.getXLogger(MedicationSelectionActivity4.class);

    @Override
    protected String screenName() {
        return "Medication Select";
    }

    @Override
    protected String getTitleIconString() {
        return "q";
    }

    @Override
    protected SelectionVaccineAdapter4 createAdapter(Context mContext) {
        // Builds the medication adapter but returns it as the vaccine adapter type, so the
        // inherited list code can use it unchanged.
        return new SelectionMedicationAdapter4(mContext, this);
    }

    @Override
    protected Class<?> getSwipeViewHolderClass() {
        return SelectionMedicationItemViewHolder4.class;
    }

    @Override
    public void itemUnhidden(int position) {
        log.entry("itemUnhidden");
        // Quietly does nothing if the database service is missing, as every database operation
        // here does.
        if(dbService == null) return;

        if (adapter.getSelectionList() == null || position < 0 || position >= adapter.getSelectionList().size()) {
            return;
        }

        MedicationSelection sel = (MedicationSelection) adapter.getSelectionList().get(position).getSelection();

        lockUI(true);
        dbService.unHideMedicineTypeAsync(sel, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                FragmentActivity act = getActivity();
                if (act == null) {
                    return;
                }

                if (result.resultCode != 0) {
                    Utility.showErrorAlert(act, R.string.unexpected_error);
                    return;
                }

                // The position is checked again because the list can change while the asynchronous
                // call runs.
                if (position < 0 || position >= adapter.getSelectionList().size()) {
                    return;
                }
                adapter.getSelectionList().get(position).setHidden(false);
                adapter.notifyChanges(position);

                // Ends at the first item that is still hidden. Only when none remain does the
                // screen stop including hidden items and update the hide button.
                for (EditableSelectionHolder it : adapter.getSelectionList()) {
                    if (it.isHidden()) {
                        return;
                    }
                }

                // no hidden items remain
                includeHide = false;
                showHideButton(false, !includeHide);
            }
        }, null);
    }

    @Override
    protected void deleteItem(int position) {
        log.entry("deleteItem");
        if(dbService == null) return;

        if (position < 0 || position >= adapter.getSelectionList().size()) {
            return;
        }
        final EditableSelectionHolder holder = adapter.getSelectionList().get(position);
        final MedicationSelection s = (MedicationSelection) holder.getSelection();

        lockUI(true);
        // On success the item is removed by its position and the whole list is refreshed. Any
        // nonzero result code is reported with the message about data that has records, whatever
        // the actual cause was.
        dbService.deleteMedicineSelectionAsync(s, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);

                if (result.resultCode == 0) {
                    adapter.getSelectionList().remove(position);
                    adapter.notifyChanges();
                }
                else {
                    FragmentActivity act = getActivity();
                    if (act == null) {
                        return;
                    }
                    Utility.showErrorAlert(act, R.string.cannot_delete_data_with_records);
                }
            }
        }, null);
    }

    @Override
    protected void hideItem(int position) {
        log.entry("hideItem");
        if(dbService == null) return;

        if (position < 0 || position >= adapter.getSelectionList().size()) {
            return;
        }
        MedicationSelection sel = (MedicationSelection) adapter.getSelectionList().get(position).getSelection();
        lockUI(true);

        dbService.hideMedicineTypeAsync(sel, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                FragmentActivity act = getActivity();
                if (act == null) {
                    return;
                }

                if (result.resultCode != 0) {
                    Utility.showErrorAlert(act, R.string.unexpected_error);
                    return;
                }

                // Checked again after the asynchronous call for the same reason as when unhiding.
                if (position < 0 || position >= adapter.getSelectionList().size()) {
                    return;
                }

                // When hidden items are shown, the row stays in place and is marked hidden.
                // Otherwise it leaves the list; for example, hiding position 2 of 5 items leaves
                // 4.
                if (includeHide) {
                    adapter.getSelectionList().get(position).setHidden(true);
                    adapter.notifyChanges(position);
                }
                else {
                    adapter.getSelectionList().remove(position);
                    adapter.notifyChanges();
                }
                // At least one hidden item now exists, so the first argument is always true here.
                showHideButton(true, !includeHide);
            }
        }, null);
    }

    @Override
    protected void loadSelections() {
        log.entry("loadSelections");

        if (dbService == null) {
            return;
        }

        lockUI(true);
        // includeHide decides whether hidden medication types are part of the result.
        dbService.getAllMedicineSelectionIncludeHideAsync(includeHide, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                // Drops the result when the screen is no longer visible, so a late callback does
                // not fill a list that is not on screen.
                if (!visible) {
                    return;
                }

                ArrayList<EditableSelectionHolder> values;
                // On failure the screen shows an empty list instead of an error.
                if (result.resultCode == 0) {
                    values = (ArrayList<EditableSelectionHolder>) result.resultValue;
                }
                else {
                    values = new ArrayList<>();
                }
                setSelectionList(values);
            }
        }, null);
    }
    @Override
    protected void loadInitSelected(ArrayList<EditableSelectionHolder> values) {
        log.entry("loadInitSelected");
        // Reads the selection already stored on the medication record; the list flags are changed
        // only when that selection is non-null.
        MedicationSelection initSel = ((Medication)activity).getMedicationSelection();
        if (initSel != null) {
            for (EditableSelectionHolder holder : values) {

                // Matches by object ID, so any holder with the current selection's ID ends up
                // selected and all others are cleared.
                if (holder.getSelection().getObjectID().equals(initSel.getObjectID())) {
                    holder.setSelected(true);
                }
                else {
                    holder.setSelected(false);
                }

            }

        }
    }

    @Override
    protected void checkHasHidden() {
        log.entry("checkHasHidden");
        if (dbService == null) {
            return;
        }
        lockUI(true);
        dbService.checkHasHiddenMedicineTypeAsync(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);

                boolean hasHidden = false;

                // A failed query is treated as no hidden types.
                if (result.resultCode == 0) {
                    hasHidden = (Boolean) result.resultValue;
                }

                showHideButton(hasHidden, true);
            }
        }, null);
    }

    @Override
    protected void onAdd() {
        log.entry("onAdd");
        FragmentActivity act = getActivity();
        if (act == null) {
            return;
        }

        ((MainActions)act).onMainActions(MainActions.MainActionsType.MainActionsTypeMedicationSelectionEdit, null);
    }

    @Override
    public void editItem(int pos) {
        log.entry("editItem");
        // A position outside the list is ignored with no message.
        if (pos >= 0 && pos < adapter.getSelectionList().size()) {

            EditableSelection sel = adapter.getSelectionList().get(pos).getSelection();
            FragmentActivity act = getActivity();
            if (act != null) {
                ((MainActions)act).onMainActions(MainActions.MainActionsType.MainActionsTypeMedicationSelectionEdit, sel);
            }
        }
    }

    @Override
    protected void onSave() {
        log.entry("onSave");
        FragmentActivity act = getActivity();
        if (act == null) {
            return;
        }

        MedicationSelection s = null;
        if (adapter.getSelectionList() != null) {
            // Takes the first selected holder and stops there, so if several were flagged, the
            // earliest in the list is the one saved.
            for (EditableSelectionHolder it : adapter.getSelectionList()) {
                if (it.isSelected()) {
                    s = (MedicationSelection) it.getSelection();
                    break;

                }
            }
        }

        if (s == null) {
            Utility.showErrorAlert(act, R.string.please_select_a_medication);
            return;
        }

        ((Medication)activity).setMedicationSelection(s);

        ((MainActions)act).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
    }
}
