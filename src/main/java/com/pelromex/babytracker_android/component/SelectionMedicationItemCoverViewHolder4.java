package com.pelromex.babytracker_android.component;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.EditableSelectionHolder;

/**
 * Row for a hidden medication entry: only the unhide button is shown, and select and edit are
 * gone.
 */
public class SelectionMedicationItemCoverViewHolder4 extends RecyclerView.ViewHolder {
    protected SelectionItemCallback4 callback;

    public void setCallback(SelectionItemCallback4 callback) {
        this.callback = callback;
    }

    private TextView textName, textDesc;

    public SelectionMedicationItemCoverViewHolder4(@NonNull View itemView) {
        super(itemView);

        Button button = (Button) itemView.findViewById(R.id.selection_select);
        button.setVisibility(View.GONE);

        textName = (TextView)itemView.findViewById(R.id.selection_name);
        textDesc = (TextView)itemView.findViewById(R.id.selection_desc);

        button = itemView.findViewById(R.id.selection_edit);
        button.setVisibility(View.GONE);

        button = itemView.findViewById(R.id.selection_hide);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.itemUnhidden(getBindingAdapterPosition());
                }
            }
        });
    }

    public void bindSelection(EditableSelectionHolder selection) {
        itemView.setActivated(selection.isSelected());
        textName.setText(selection.getSelection().getName(textName.getContext().getApplicationContext()));
        textDesc.setText(selection.getSelection().getDesc(textDesc.getContext().getApplicationContext()));
    }
}
