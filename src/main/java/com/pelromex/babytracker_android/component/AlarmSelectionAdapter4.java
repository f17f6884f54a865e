/*
 * Feeds Alarm4 rows to a RecyclerView using a layout ID chosen by the caller. The adapter keeps
 * its own list, and it registers itself as the callback of every holder it creates. Holder events
 * such as toggling, selecting or asking for permission pass through it to the caller's callback,
 * together with the holder's adapter position. The notifyChanges methods post refreshes to the
 * context's main looper.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.data_objects.Alarm4;

import java.util.ArrayList;

public class AlarmSelectionAdapter4 extends RecyclerView.Adapter implements AlarmSelectionViewHolder4.Callback {

    /**
     * Layout inflated for every row; the caller supplies it.
     */
    private int cellLayoutID;
    /**
     * Used only to find the main looper for posted refreshes.
     */
    private Context context;

    private AlarmSelectionViewHolder4.Callback callback;
    private ArrayList<Alarm4> list;

    public AlarmSelectionAdapter4(Context holderContext, AlarmSelectionViewHolder4.Callback holderCallback, int layoutID) {
        this.callback = holderCallback;
        this.list = new ArrayList<>();
        this.cellLayoutID = layoutID;
        this.context = holderContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(cellLayoutID, parent, false);
        AlarmSelectionViewHolder4 holder = new AlarmSelectionViewHolder4(v);
        // The adapter, not the outer callback, is set on each holder, so every event passes
        // through the relay methods below.
        holder.setCallback(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions outside the list are skipped, leaving the holder's old contents.
        if (position >= 0 && position < list.size()) {
            ((AlarmSelectionViewHolder4) holder).bindAlarm(list.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if (list == null) return 0;
        return list.size();
    }

    /**
     * Returns the adapter's own list, so edits made through it change the rows directly and need a
     * notify call afterwards.
     */
    public ArrayList<Alarm4> getList() {
        return list;
    }

    public void setList(ArrayList<Alarm4> mList) {
        this.list = new ArrayList<>();
        // The items are copied into a new list, so later changes to the caller's list are not seen
        // until setList is called again.
        this.list.addAll(mList);
        notifyDataSetChanged();
    }

    public void notifyChanges() {
        // Posting lets these be called from any thread; the refresh runs later on the main thread.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void notifyChanges(final int position) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public void onDisabled(int position, boolean disabled) {
        // Each relay drops the event when no outer callback was given.
        if (callback != null) callback.onDisabled(position, disabled);
    }

    @Override
    public void onSelected(int position) {
        if (callback != null) callback.onSelected(position);
    }

    @Override
    public void onPermission() {
        if (callback != null) callback.onPermission();
    }

}
