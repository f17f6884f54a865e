/*
 * Shows a list of VaccineSelection items in reusable VaccineSelectCell views. When a cell asks to
 * edit, its position is mapped back to the matching item and passed to one registered listener.
 * setItemList replaces the list as a whole and refreshes the view.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelromex.babytracker_android.data_objects.VaccineSelection;

import java.util.ArrayList;

public class VaccineSelectAdapter extends BaseAdapter {

    private ArrayList<VaccineSelection> itemList;
    private Context context;
    /**
     * Optional. Edit requests are dropped while it is null.
     */
    private VaccineSelectAdapterEditItemListener listener;

    public interface VaccineSelectAdapterEditItemListener {
        public void onEditItem(VaccineSelection select);
    }

    public VaccineSelectAdapter(Context c) {
        super();
        itemList = new ArrayList<>();
        context = c;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int pos) {
        if (pos < 0 || pos >= itemList.size()) return null;
        return itemList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every item reports ID 0.
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup arg0) {
        // Out-of-range positions yield null rather than a view.
        if (pos < 0 || pos >= itemList.size()) return null;
        VaccineSelectCell cell;
        // A recycled cell keeps the edit listener it got when it was created. Only its item and
        // position are updated, so the callback reports the row the cell currently shows.
        if (convertView != null && convertView instanceof VaccineSelectCell) {
            cell = (VaccineSelectCell) convertView;
        } else {
            cell = new VaccineSelectCell(context, null);

            cell.setListener(new VaccineSelectCell.VaccineSelectCellEditListener() {
                @Override
                public void onCellEdit(int pos) {
                    onCellItemEdit(pos);
                }
            });
        }
        cell.setVaccineType(itemList.get(pos));
        cell.setPosition(pos);
        return cell;
    }

    private void onCellItemEdit(int pos) {
        if (listener == null) return;
        // The position is checked again against the current list, which setItemList may have
        // replaced since the cell was bound.
        if (pos < 0 || pos >= itemList.size()) return;
        listener.onEditItem(itemList.get(pos));
    }

    public void setItemList(ArrayList<VaccineSelection> list) {
        // Keeps the caller's list object itself, not a copy, then tells the view to redraw.
        itemList = list;
        notifyDataSetChanged();
    }

    public void setListener(VaccineSelectAdapterEditItemListener listener) {
        this.listener = listener;
    }
}
