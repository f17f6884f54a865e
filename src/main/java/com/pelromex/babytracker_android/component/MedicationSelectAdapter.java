/*
 * A BaseAdapter that presents MedicationSelection items as MedicationSelectCell rows and turns a
 * cell's edit request into an onEditItem call with the matching item. Each cell carries its row
 * position: getView resets it on every bind, the cell reports it back through its listener, and
 * onCellItemEdit looks the item up again by that position after a bounds check. setItemList keeps
 * the caller's list object rather than copying it.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelromex.babytracker_android.data_objects.MedicationSelection;

import java.util.ArrayList;

public class MedicationSelectAdapter extends BaseAdapter {
    private Context context;
    public MedicationSelectAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        if(position >= 0 && position < itemList.size()) {
            return itemList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(position >= 0 && position < itemList.size()) {
            MedicationSelectCell cell;
            // Recycled views are reused only when they are cells. The edit listener is attached
            // once, at creation, and still works after reuse because it receives the position from
            // the cell.
            if (convertView == null || !(convertView instanceof MedicationSelectCell)) {
                cell = new MedicationSelectCell(context, null);
                cell.setListener(new MedicationSelectCell.MedicationSelectCellEditListener() {
                    @Override
                    public void onCellEdit(int cellPosition) {
                        onCellItemEdit(cellPosition);
                    }
                });
            } else {
                cell = (MedicationSelectCell) convertView;
            }
            cell.setMedicationType(itemList.get(position));
            // Reset on every bind so a recycled cell reports its current row, not the one it was
            // created for.
            cell.setPosition(position);
            return cell;
        } else {
            return null;
        }
    }

    private void onCellItemEdit(int position) {
        if(listener != null && position >= 0 && position < itemList.size()) {
            listener.onEditItem(itemList.get(position));
        }
    }

    private ArrayList<MedicationSelection> itemList = new ArrayList<>();
    public void setItemList(ArrayList<MedicationSelection> items) {
        this.itemList = items;
        notifyDataSetChanged();
    }

    private MedicationSelectAdapterEditItemListener listener;
    public void setListener(MedicationSelectAdapterEditItemListener listener) {
        this.listener = listener;
    }
    public interface MedicationSelectAdapterEditItemListener {
        void onEditItem(MedicationSelection item);
    }

}
