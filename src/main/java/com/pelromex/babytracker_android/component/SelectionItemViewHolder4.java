/*
 * Selectable item row: it hides the hide button and edit box and shows the name in a
 * CheckedTextView whose checked state mirrors the item's selected flag. Tapping the row button
 * reports itemUnSelected or itemSelected with the row's adapter position. The fields are protected
 * so the disabled subclass can replace the listener.
 */
package com.pelromex.babytracker_android.component;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.EditableSelectionHolder;

public class SelectionItemViewHolder4 extends RecyclerView.ViewHolder  {

    protected SelectionItemCallback4 callback;
    protected CheckedTextView textView;
    protected Button button;

    public SelectionItemViewHolder4(View v) {
        super(v);
        Button buttonHide = v.findViewById(R.id.selection_hide);
        buttonHide.setVisibility(View.GONE);
        EditText editText = v.findViewById(R.id.selection_edit);
        editText.setVisibility(View.GONE);
        textView = v.findViewById(R.id.selection_item);
        button = v.findViewById(R.id.selection_item_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    // The choice is made from what the view currently shows, not from the data;
                    // the check mark itself only changes when the owner updates the item and the
                    // row is rebound.
                    if (textView.isChecked()) {
                        callback.itemUnSelected(getBindingAdapterPosition());
                    } else {
                        callback.itemSelected(getBindingAdapterPosition());
                    }
                }
            }
        });
    }

    public void bindSelection(EditableSelectionHolder editable) {
        textView.setText(editable.getSelection().getName(textView.getContext().getApplicationContext()));
        textView.setChecked(editable.isSelected());
    }

    public void setCallback(SelectionItemCallback4 callback) {
        this.callback = callback;
    }

    /**
     * Applied by the adapter when the holder is created; binding does not reapply it.
     */
    public void setTextColor(ColorStateList colors) {
        textView.setTextColor(colors);
    }
}
