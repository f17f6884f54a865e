/*
 * Wraps an EditableSelection with list-screen flags for selected, hidden and editing; new holders
 * start with all three false, and ordering delegates to the wrapped selection's name order.
 */
package com.pelromex.babytracker_android.data_objects;

public class EditableSelectionHolder implements Comparable<EditableSelectionHolder> {
    private EditableSelection selection;
    private boolean isSelected;
    private boolean isHidden;
    private boolean isEditing;

    public EditableSelectionHolder(EditableSelection selection) {
        this.selection = selection;
        this.isSelected = false;
        this.isHidden = false;
        this.isEditing = false;
    }

    /**
     * Copies selected and hidden from other but always resets editing; other must not be null.
     */
    public EditableSelectionHolder(EditableSelectionHolder other) {
        this.selection = other.getSelection();
        this.isSelected = other.isSelected();
        this.isHidden = other.isHidden();
        this.isEditing = false;
    }

    public EditableSelection getSelection() {
        return selection;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    public boolean isEditing() {
        return isEditing;
    }

    /**
     * A holder with no selection sorts last, and one compared against a null holder or an empty
     * holder sorts first; otherwise the selections' name order decides.
     */
    @Override
    public int compareTo(EditableSelectionHolder another) {
        if (selection == null) {
            return 1;
        }

        if (another == null || another.getSelection() == null) {
            return -1;
        }

        return selection.compareTo(another.getSelection());
    }
}
