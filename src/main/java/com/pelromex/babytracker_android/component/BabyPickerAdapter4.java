/*
 * RecyclerView adapter for the baby picker that shows one row per BabyHolder, followed by a single
 * add row. getItemViewType sorts positions into three kinds, and onCreateViewHolder inflates a
 * matching holder and gives it the item callback. onBindViewHolder then pushes the BabyHolder into
 * baby rows. The list is exposed by reference through getBabyList, and the notifyChanges methods
 * post redraw requests to the main looper, so they can be called from a background thread.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.BabyHolder;

import java.util.ArrayList;

public class BabyPickerAdapter4 extends RecyclerView.Adapter {

    private ArrayList<BabyHolder> babyList = new ArrayList<>();
    private BabyPickerItemCallback4 itemCallback = null;
    private Context context = null;

    public BabyPickerAdapter4(Context context, BabyPickerItemCallback4 cb) {
        itemCallback = cb;
        this.context = context;
    }

    public void setBabyList(ArrayList<BabyHolder> list) {
        babyList.clear();
        babyList.addAll(list);

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type 1 is the add row; types 2 and 0 share the baby layout and differ only in holder
        // class, with 2 used for hidden babies.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.baby_select_cell_add4, parent, false);
            BabyPickerAddViewHolder4 viewHolder = new BabyPickerAddViewHolder4(view);
            viewHolder.setCallback(itemCallback);
            return viewHolder;
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.baby_select_cell4, parent, false);
            BabyPickerHiddenViewHolder4 viewHolder = new BabyPickerHiddenViewHolder4(view);
            viewHolder.setCallback(itemCallback);
            return viewHolder;
        } else {
            View view = inflater.inflate(R.layout.baby_select_cell4, parent, false);
            BabyPickerViewHolder4 viewHolder = new BabyPickerViewHolder4(view);
            viewHolder.setCallback(itemCallback);
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The add button cell needs no binding.
        if (position < babyList.size()) {
            // The cast holds for both type 0 and type 2, because BabyPickerHiddenViewHolder4
            // extends BabyPickerViewHolder4.
            BabyPickerViewHolder4 viewHolder = (BabyPickerViewHolder4) holder;
            viewHolder.bindBaby(babyList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // One more than the list size for the add row, so an empty list still shows one row.
        return babyList.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: three babies with the second hidden give types 0, 2 and 0 for positions 0 to 2,
        // and type 1 for position 3.
        if (position < babyList.size()) {
            BabyHolder baby = babyList.get(position);
            if (baby.isHidden()) {
                return 2;
            }
            return 0;
        } else {
            return 1;
        }
    }

    public ArrayList<BabyHolder> getBabyList() {
        // Returns the live list; edits made through it show on screen only after a notifyChanges
        // call.
        return babyList;
    }

    public void notifyChanges() {
        // Posting to the main looper moves the notification onto the UI thread, where RecyclerView
        // expects it; it runs later, not before this method returns.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void notifyChanges(int position) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // position is captured when the runnable is posted and is not checked against the
                // list size here.
                notifyItemChanged(position);
            }
        });
    }
}
