/*
 * Holds one description row: a CheckedTextView with the description's name and check state, and a
 * Button whose tap reports this holder's current adapter position to callback, which the adapter
 * sets when it creates the holder.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.OtherActivityDescription;

public class ReviewOtherTypeSelectDescViewHolder4 extends RecyclerView.ViewHolder {
    private CheckedTextView textView;
    private Button button;
    public ReviewOtherTypeSelectAdapter4.SelectCallback callback;

    public ReviewOtherTypeSelectDescViewHolder4(View view){
        super(view);

        textView = view.findViewById(R.id.selection_item);
        button = view.findViewById(R.id.selection_item_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null){
                    // The position is read at tap time, so it reflects moves since binding; -1
                    // from an unbound holder fails the adapter's index checks.
                    callback.selectedItem(ReviewOtherTypeSelectDescViewHolder4.this.getBindingAdapterPosition());
                }
            }
        });
    }

    public void setDesc(OtherActivityDescription desc, boolean bSet){
        // With a null desc the text is left as it was and only the check state changes.
        if (desc != null){
            textView.setText(desc.getName(textView.getContext().getApplicationContext()));
        }
        textView.setChecked(bSet);
    }
}
