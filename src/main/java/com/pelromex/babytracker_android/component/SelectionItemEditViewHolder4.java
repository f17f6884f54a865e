/*
 * Row for the item being renamed: the hide and item buttons are removed, and an EditText is shown
 * holding the item's current name. Pressing the keyboard's Done action reports the text through
 * itemEdited with the row's adapter position and drops focus; other editor actions are ignored.
 */
package com.pelromex.babytracker_android.component;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.EditableSelectionHolder;

public class SelectionItemEditViewHolder4 extends RecyclerView.ViewHolder {

    private SelectionItemCallback4 callback;
    private EditText editText;

    public SelectionItemEditViewHolder4(View v) {
        super(v);
        Button buttonHide = v.findViewById(R.id.selection_hide);
        buttonHide.setVisibility(View.GONE);
        CheckedTextView textView = v.findViewById(R.id.selection_item);
        textView.setVisibility(View.VISIBLE);
        Button button = v.findViewById(R.id.selection_item_button);
        button.setEnabled(false);
        button.setClickable(false);
        button.setVisibility(View.GONE);
        editText = v.findViewById(R.id.selection_edit);
        editText.setVisibility(View.VISIBLE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // With no callback set, Done does nothing and the box keeps focus.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    if (callback !=null) {
                        callback.itemEdited(textView.getText().toString(), getBindingAdapterPosition());
                        editText.clearFocus();
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // for the action still runs.
                return false;
            }
        });
    }

    public void bindSelection(EditableSelectionHolder editable) {
        editText.setText(editable.getSelection().getName(editText.getContext().getApplicationContext()));
        // Focus is requested on each bind, so the edit box takes focus whenever this row is
        // refreshed.
        editText.requestFocus();
    }

    public void setCallback(SelectionItemCallback4 callback) {
        this.callback = callback;
    }

    /**
     * Reads the text as currently typed, whether or not Done was pressed.
     */
    public String getEditedText() {
        return editText.getText().toString();
    }
}
