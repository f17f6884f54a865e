/*
 * Holds one type row: shows an OtherSelectionType's text and check state and reports taps by
 * adapter position through callback, which the adapter sets.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.OtherSelectionType;

public class ReviewOtherTypeSelectTypeViewHolder4 extends RecyclerView.ViewHolder{
    private CheckedTextView textView;
    private Button button;
    public ReviewOtherTypeSelectAdapter4.SelectCallback callback;

    public ReviewOtherTypeSelectTypeViewHolder4(View view){
        super(view);

        textView = view.findViewById(R.id.selection_item);
        button = view.findViewById(R.id.selection_item_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null){
                    // The position is read at tap time; -1 from an unbound holder fails the
                    // adapter's range check.
                    callback.selectedItem(ReviewOtherTypeSelectTypeViewHolder4.this.getBindingAdapterPosition());
                }
            }
        });
    }

    public void setType(OtherSelectionType type, boolean bSet){
        // The label comes from the enum's toString(Context), not from its default name.
        textView.setText(type.toString(textView.getContext()));
        textView.setChecked(bSet);
    }
}
