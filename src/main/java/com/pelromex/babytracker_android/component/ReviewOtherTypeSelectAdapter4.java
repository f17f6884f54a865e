/*
 * Lists rows in two sections of one RecyclerView: first OtherSelectionType rows, then one row per
 * OtherActivityDescription in list. A position below OtherSelectionTypeOther.getValue() is a type
 * row, and any other position is a description row whose list index is the position minus that
 * value. A tap on either row comes back through SelectCallback as an adapter position, is turned
 * into a new ReviewOtherTypeParam and is passed up through SelectUpCallback. Check marks come only
 * from param, so the owner must call setParam after a selection for the check to move.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.OtherActivityDescription;
import com.pelromex.babytracker_android.data_objects.OtherSelectionType;
import com.pelromex.babytracker_android.data_objects.ReviewOtherTypeParam;

import java.util.ArrayList;

public class ReviewOtherTypeSelectAdapter4 extends RecyclerView.Adapter{
    /**
     * Description rows; null is treated like an empty list, leaving only the type rows.
     */
    private ArrayList<OtherActivityDescription> list;
    /**
     * Current selection, used only to draw check marks; null means no row is checked.
     */
    private ReviewOtherTypeParam param;
    /**
     * The redraw is posted through notifyChanges, so it runs after this call returns, not during
     * it.
     */
    public void setList(ArrayList<OtherActivityDescription> list){
        this.list = list;
        notifyChanges();
    }
    public ArrayList<OtherActivityDescription> getList(){
        return list;
    }
    public void setParam(ReviewOtherTypeParam param){
        this.param = param;
        notifyChanges();
    }
    /**
     * Row-level callback that receives the adapter position of the tapped row.
     */
    public interface SelectCallback{
        void selectedItem(int position);
    }

    /**
     * Owner-level callback that receives the selection built from that position.
     */
    public interface SelectUpCallback{
        void selected(ReviewOtherTypeParam param);
    }
    /**
     * Kept only for its main looper in notifyChanges.
     */
    private Context context;
    public SelectUpCallback callback;
    public ReviewOtherTypeSelectAdapter4(Context context){
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0){
            View v = inflater.inflate(R.layout.review_other_type_type_cell4, parent, false);
            ReviewOtherTypeSelectTypeViewHolder4 vh = new ReviewOtherTypeSelectTypeViewHolder4(v);
            vh.callback = new SelectCallback() {
                @Override
                public void selectedItem(int position) {
                    // Maps a type-row position to the enum constant by ordinal; an out-of-range
                    // position, including -1 from an unbound holder, is ignored.
                    if (position >= 0 && position < OtherSelectionType.values().length){
                        OtherSelectionType type = OtherSelectionType.values()[position];
                        if (callback != null){
                            ReviewOtherTypeParam p = new ReviewOtherTypeParam();
                            // A type selection carries no description.
                            p.otherActivityDescription = null;
                            p.otherSelectionType = type;
                            callback.selected(p);
                        }
                    }
                }
            };
            return vh;
        }else {
            View v = inflater.inflate(R.layout.review_other_type_desc_cell4, parent, false);
            ReviewOtherTypeSelectDescViewHolder4 vh = new ReviewOtherTypeSelectDescViewHolder4(v);
            vh.callback = new SelectCallback() {
                @Override
                public void selectedItem(int position) {
                    if (callback!= null) {
                        // For example, if getValue() returned 3, position 5 would give list index
                        // 2; an index outside list is dropped without a callback.
                        int otherIndex = position - OtherSelectionType.OtherSelectionTypeOther.getValue();
                        if (otherIndex >= 0 && list != null && otherIndex < list.size()) {
                            OtherActivityDescription desc = list.get(otherIndex);
                            ReviewOtherTypeParam p = new ReviewOtherTypeParam();
                            p.otherActivityDescription = desc;
                            p.otherSelectionType = OtherSelectionType.OtherSelectionTypeOther;
                            callback.selected(p);
                        }
                    }
                }
            };
            return vh;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A type row is checked when param's type is that row's constant.
        if (position >= 0 && position < OtherSelectionType.OtherSelectionTypeOther.getValue()){
            OtherSelectionType type = OtherSelectionType.values()[position];
            boolean set = param == null? false: param.otherSelectionType == type;
            ((ReviewOtherTypeSelectTypeViewHolder4)holder).setType(type, set);
            return;
        } else if (position >= 0) {
            int otherIndex = position - OtherSelectionType.OtherSelectionTypeOther.getValue();
            if (otherIndex >= 0 && list != null && otherIndex < list.size()) {
                OtherActivityDescription desc = list.get(otherIndex);
                // A description row is checked only when the Other type is selected and the object
                // IDs match by equals, so a different instance with the same ID still matches.
                boolean set = param == null? false: (param.otherSelectionType == OtherSelectionType.OtherSelectionTypeOther && param.otherActivityDescription != null && param.otherActivityDescription.getObjectID().equals(desc.getObjectID()));
                ((ReviewOtherTypeSelectDescViewHolder4)holder).setDesc(desc, set);
            }
        }

    }

    @Override
    public int getItemCount() {
        // The count puts values().length - 1 type rows ahead of the description rows; with a null
        // or empty list only those type rows are shown.
        if (list == null || list.size() == 0)
            return (OtherSelectionType.values().length - 1);
        return list.size() + (OtherSelectionType.values().length - 1);
    }

    @Override
    public int getItemViewType(int position) {
        int i = 0;
        // View type 0 makes a type cell and 1 makes a description cell, using the same boundary as
        // onBindViewHolder and the callbacks.
        if (position < OtherSelectionType.OtherSelectionTypeOther.getValue()){
            i = 0;
        }
        else{
            i = 1;
        }
        return i;
    }
    public void notifyChanges(){
        // A new Handler on the main looper is made on each call, so notifyDataSetChanged runs
        // later on the main thread.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
}
