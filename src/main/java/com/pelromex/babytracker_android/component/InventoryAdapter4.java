/*
 * A RecyclerView adapter that shows Pump entries, one inventory_cell4 row each, bound through
 * InventoryViewHolder4. setList copies the given entries into the adapter's own list and refreshes
 * all rows. getList returns that internal list itself, so changes made through it happen without
 * any notify call.
 */
package com.pelromex.babytracker_android.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Pump;

import java.util.ArrayList;

public class InventoryAdapter4 extends RecyclerView.Adapter {
    private ArrayList<Pump> list = new ArrayList<>();

    public void setList(ArrayList<Pump> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public ArrayList<Pump> getList() {
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inventory_cell4, parent, false);
        return new InventoryViewHolder4(cellView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InventoryViewHolder4 inventoryViewHolder = (InventoryViewHolder4) holder;
        inventoryViewHolder.setPump(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
