/*
 * Shows a hidden item. The name and checked state are displayed read-only, the edit box and item
 * button are removed, and only the hide button is visible. Tapping that button reports
 * itemUnhidden with the row's current adapter position. Nothing changes locally, so the row only
 * switches kind after the owner updates the item and the adapter rebinds.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.EditableSelectionHolder;

public class SelectionItemCoverViewHolder4 extends RecyclerView.ViewHolder {

    private SelectionItemCallback4 callback;

    private CheckedTextView textView;
    /**
     * Protected so that SelectionItemCoverDisableViewHolder4 can disable it.
     */
    protected Button buttonHide;

    public SelectionItemCoverViewHolder4(View v) {
        super(v);
        EditText editText = v.findViewById(R.id.selection_edit);
        editText.setVisibility(View.GONE);
        buttonHide = v.findViewById(R.id.selection_hide);
        buttonHide.setVisibility(View.VISIBLE);
        buttonHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.itemUnhidden(getBindingAdapterPosition());
                }
            }
        });
        Button button = v.findViewById(R.id.selection_item_button);
        button.setEnabled(false);
        button.setClickable(false);
        button.setVisibility(View.GONE);
        textView = v.findViewById(R.id.selection_item);
        textView.setVisibility(View.VISIBLE);
    }

    public void bindSelection(EditableSelectionHolder editable) {
        // The name is resolved through the application context, then shown with the stored
        // selected state.
        textView.setText(editable.getSelection().getName(textView.getContext().getApplicationContext()));
        textView.setChecked(editable.isSelected());
    }

    public void setCallback(SelectionItemCallback4 callback) {
        this.callback = callback;
    }
}
