package com.pelromex.babytracker_android.component;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.EditableSelectionHolder;

/**
 * Row for a visible medication entry: select and edit are shown, and hide is gone.
 */
public class SelectionMedicationItemViewHolder4 extends RecyclerView.ViewHolder {
    protected SelectionItemCallback4 callback;

    public void setCallback(SelectionItemCallback4 callback) {
        this.callback = callback;
    }

    private TextView textName, textDesc;
    private Button buttonEdit;

    public SelectionMedicationItemViewHolder4(@NonNull View itemView) {
        super(itemView);

        Button button = (Button) itemView.findViewById(R.id.selection_select);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The medication adapter has no "other" row, so the adapter position is the list
                // index the callback receives.
                if (callback == null) return;
                if (itemView.isActivated()) {
                    callback.itemUnSelected(getBindingAdapterPosition());
                }
                else {
                    callback.itemSelected(getBindingAdapterPosition());
                }
            }
        });

        textName = (TextView)itemView.findViewById(R.id.selection_name);
        textDesc = (TextView)itemView.findViewById(R.id.selection_desc);

        buttonEdit = itemView.findViewById(R.id.selection_edit);
        buttonEdit.setVisibility(View.VISIBLE);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.editItem(getBindingAdapterPosition());
                }
            }
        });

        button = itemView.findViewById(R.id.selection_hide);
        button.setVisibility(View.GONE);
    }

    public void bindSelection(EditableSelectionHolder selection) {
        itemView.setActivated(selection.isSelected());
        textName.setText(selection.getSelection().getName(textName.getContext().getApplicationContext()));
        textDesc.setText(selection.getSelection().getDesc(textDesc.getContext().getApplicationContext()));
    }
}
