/*
 * Backs a RecyclerView whose row 0 is a free-text "other" entry and whose rows 1..n show
 * selectionList, so a list index is always the row position minus one. getItemViewType picks one
 * of four row kinds (other, normal, hidden, editing); while editMode is on, it picks a disabled
 * variant of each instead, numbered 100 higher. onCreateViewHolder builds the matching holder, and
 * onBindViewHolder casts to it using the same hidden-then-editing checks. Each holder gets this
 * adapter as its callback, and the adapter forwards every event to the outer callback. enterEdit
 * and endEdit flip editMode and the item's editing flag, then refresh all rows by posting to the
 * main thread.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.EditableSelectionHolder;

import java.util.ArrayList;

public class SelectionAdapter4 extends RecyclerView.Adapter implements SelectionItemCallback4 {

    /**
     * Used for resource lookups and for the main looper that notifyChanges posts to.
     */
    private Context context;
    /**
     * Outer listener; it may be null, and then forwarded events are dropped.
     */
    private SelectionItemCallback4 callback;

    /**
     * True between enterEdit and endEdit; it switches getItemViewType to the 100-series disabled
     * row types.
     */
    private boolean editMode;

    /**
     * 0 means unset, so getOtherBackgroundColor falls back to the feeding10 resource; a literal 0
     * colour therefore cannot be chosen.
     */
    private int otherBackgroundColor = 0;

    /**
     * Owned by this adapter and filled by setSelectionList; it is null until the first call, and
     * getItemCount then reports only the other row.
     */
    private ArrayList<EditableSelectionHolder> selectionList = null;

    private String otherString;

    private ColorStateList checkboxTextColor;

    public String getOtherString() {
        return otherString;
    }

    public void setOtherString(String string) {
        otherString = string;
        // Only row 0 shows this text, so only it is refreshed; with a null or empty list nothing
        // is notified.
        if (this.selectionList != null && this.selectionList.size() > 0) {
            notifyChanges(0);
        }
    }

    public ColorStateList getCheckboxTextColor() {
        // Null means unset, and the button_supplement_checkbox colour resource is looked up and
        // returned on each call instead.
        if (checkboxTextColor == null) {
            return context.getResources().getColorStateList(R.color.button_supplement_checkbox);
        }
        return checkboxTextColor;
    }

    public void setCheckboxTextColor(ColorStateList checkboxTextColor) {
        this.checkboxTextColor = checkboxTextColor;
    }

    public SelectionAdapter4(Context context, SelectionItemCallback4 callback) {
        super();
        this.callback = callback;
        editMode = false;
        otherString = "";
        this.context = context;
    }

    public int getOtherBackgroundColor() {
        if (otherBackgroundColor == 0) {
            return context.getResources().getColor(R.color.feeding10);
        } else {
            return otherBackgroundColor;
        }
    }

    public void setOtherBackgroundColor(int otherBackgroundColor) {
        this.otherBackgroundColor = otherBackgroundColor;
    }

    public void setSelectionList(ArrayList<EditableSelectionHolder> selectionList) {
        // Entries are copied into a list this adapter owns, so later changes to the caller's list
        // are not seen, though the EditableSelectionHolder objects themselves are shared. A null
        // argument makes addAll throw NullPointerException.
        if (this.selectionList == null) {
            this.selectionList = new ArrayList<>();
        } else {
            this.selectionList.clear();
        }
        this.selectionList.addAll(selectionList);
        notifyChanges();
    }

    public ArrayList<EditableSelectionHolder> getSelectionList() {
        return selectionList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View v;
        switch (viewType) {
            // Types 3 and 103 share the edit holder, and 101 and 102 get the variants whose
            // buttons are rewired or disabled. Type 100, and any type in the default branch other
            // than 1, gets an other-entry cell with the configured background.
            case 101:
                v = li.inflate(R.layout.selection_cell4, parent, false);
                SelectionItemDisableViewHolder4 viewHolder101 = new SelectionItemDisableViewHolder4(v);
                viewHolder101.setCallback(this);
                return viewHolder101;
            case 102:
                v = li.inflate(R.layout.selection_cell4, parent, false);
                SelectionItemCoverDisableViewHolder4 viewHolder102 = new SelectionItemCoverDisableViewHolder4(v);
                viewHolder102.setCallback(this);
                return viewHolder102;
            case 2:
                v = li.inflate(R.layout.selection_cell4, parent, false);
                SelectionItemCoverViewHolder4 viewHolder2 = new SelectionItemCoverViewHolder4(v);
                viewHolder2.setCallback(this);
                return viewHolder2;
            case 3:
                // no break
            case 103:
                v = li.inflate(R.layout.selection_cell4, parent, false);
                SelectionItemEditViewHolder4 viewHolder3 = new SelectionItemEditViewHolder4(v);
                viewHolder3.setCallback(this);
                return viewHolder3;
            case 100:
                v = li.inflate(R.layout.selection_other_cell4, parent, false);
                SelectionOtherItemDisableViewHolder4 viewHolder100 = new SelectionOtherItemDisableViewHolder4(v);
                viewHolder100.setBackgroundColor(getOtherBackgroundColor());
                viewHolder100.setCallback(this);
                return viewHolder100;
            default:
                if (viewType != 1) {
                    // 0, -1
                    v = li.inflate(R.layout.selection_other_cell4, parent, false);
                    SelectionOtherItemViewHolder4 viewHolderOther = new SelectionOtherItemViewHolder4(v);
                    viewHolderOther.setBackgroundColor(getOtherBackgroundColor());
                    viewHolderOther.setCallback(this);
                    return viewHolderOther;
                } else {
                    v = li.inflate(R.layout.selection_cell4, parent, false);
                    SelectionItemViewHolder4 viewHolder1 = new SelectionItemViewHolder4(v);
                    // Only enabled normal rows are given the checkbox text colour; type 101 rows
                    // are created without it.
                    viewHolder1.setTextColor(getCheckboxTextColor());
                    viewHolder1.setCallback(this);
                    return viewHolder1;
                }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Row 0 yields -1 here and receives the other text; rows past the end of the list are left
        // unbound.
        int selIndex = position - 1;
        if (selectionList != null && selIndex>=0 && selIndex < selectionList.size()) {
            EditableSelectionHolder selection = selectionList.get(selIndex);
            // The checks run in the same order as in getItemViewType (hidden before editing), so
            // each cast matches the holder built for that row's view type.
            if (selection.isHidden()) {
                ((SelectionItemCoverViewHolder4) holder).bindSelection(selection);
            } else if (selection.isEditing()) {
                ((SelectionItemEditViewHolder4) holder).bindSelection(selection);
            } else {
                ((SelectionItemViewHolder4) holder).bindSelection(selection);
            }
        } else if (selIndex == -1) {
            ((SelectionOtherItemViewHolder4) holder).setText(otherString);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is added for the other entry; for example, 3 selections give 4 rows.
        return selectionList == null ? 1 : (selectionList.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with editMode on, three items and item index 1 editing, position 2 returns 103,
        // positions 1 and 3 return 101 (or 102 if hidden), and position 0 returns 100.
        if (editMode) {
            if (position == 0 || selectionList == null || position-1 >= selectionList.size()) {
                return 100;     // Disabled list with other editable
            }
            if (selectionList.get(position-1).isHidden()) {
                return 102;     // Hidden disabled
            } else if (selectionList.get(position-1).isEditing()) {
                return 103;     // Disabled edit box
            } else {
                return 101;     // Normal list (disable state)
            }
        } else {
            if (position == 0 || selectionList == null) {
                return 0;     // Normal list with other editable
            }
            if (position-1 >= selectionList.size()) {
                return 1;
            }
            if (selectionList.get(position-1).isHidden()) {
                return 2;     // Hidden disabled
            } else if (selectionList.get(position-1).isEditing()) {
                return 3;     // Enabled edit box
            } else {
                return 1;     // Normal list (enabled state)
            }
        }
    }



    /**
     * selectionPos is a row position (list index + 1), as the holders report it; out-of-range
     * positions, including row 0, are ignored. Turning editMode on makes the other rows render
     * with the disabled types.
     */
    public void enterEdit(int selectionPos) {
        int pos = selectionPos-1;
        if (selectionList != null && pos>=0 && pos < selectionList.size()) {
            editMode = true;
            EditableSelectionHolder holder = selectionList.get(pos);
            holder.setEditing(true);
            notifyChanges();
        }
    }

    /**
     * Stores the edited text as the item's name, clears its editing flag and leaves edit mode;
     * positions outside 1..size do nothing.
     */
    public void endEdit(String editedString, int selectionPos) {
        int pos = selectionPos-1;
        if (selectionList != null && pos>=0 && pos < selectionList.size()) {
            editMode = false;
            EditableSelectionHolder holder = selectionList.get(pos);
            holder.getSelection().setName(editedString);
            holder.setEditing(false);
            notifyChanges();
        }
    }

    /**
     * Return the selection item position that is editing, return -1 if no item is being edited
     * @return the editing item position
     */
    public int editingPosition() {
        if (selectionList == null) {
            return -1;
        }
        // Returns a row position, not a list index; for example, if the third holder is editing,
        // the result is 3.
        int i = 0;
        for (EditableSelectionHolder h : selectionList) {
            if (h.isEditing()) {
                return i+1;
            }
            i += 1;
        }
        return -1;
    }

    // Posts the notification to the main thread
    public void notifyChanges() {
        // Posting lets callers use this from any thread; the refresh runs later on the main
        // thread, not before this method returns.
        Handler h = new Handler(context.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void notifyChanges(int position) {
        Handler h = new Handler(context.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public void otherEdited(String newString) {
        // The text is stored before forwarding so that a later rebind of row 0 shows what was
        // typed.
        otherString = newString;
        if (callback != null) {
            callback.otherEdited(newString);
        }
    }

    @Override
    public void itemSelected(int selPos) {
        // The holders take selPos from getBindingAdapterPosition, so it is a row position that
        // counts the other row and can be RecyclerView.NO_POSITION; it is passed on unchanged.
        if (callback != null) {
            callback.itemSelected(selPos);
        }
    }

    @Override
    public void itemUnSelected(int selPos) {
        if (callback != null) {
            callback.itemUnSelected(selPos);
        }
    }

    @Override
    public void itemUnhidden(int selPos) {
        if (callback != null) {
            callback.itemUnhidden(selPos);
        }
    }

    @Override
    public void itemEdited(String newString, int selPos) {
        if (callback != null) {
            callback.itemEdited(newString, selPos);
        }
    }

    @Override
    public void shouldEndEdit() {
        if (callback != null) {
            callback.shouldEndEdit();
        }
    }

    @Override
    public void editItem(int selPos) {
        if (callback != null) {
            callback.editItem(selPos);
        }
    }
}
