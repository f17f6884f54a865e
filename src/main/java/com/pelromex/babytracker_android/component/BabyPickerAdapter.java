/*
 * Feeds a picker widget one cell per Baby plus a trailing add cell. It builds
 * BabyPickerItemBabyView or BabyPickerItemAddView cells and gives each cell the adapter itself as
 * its BabyPickerItemCallback. Cell events pass from the view to this adapter and on to the
 * callback given at construction. That callback may be null, in which case the events are dropped.
 * setBabyList replaces the list contents and triggers a redraw, and getCount and getView both
 * treat an index equal to the list size as the add cell.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelromex.babytracker_android.data_objects.Baby;

import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class BabyPickerAdapter extends BaseAdapter implements BabyPickerItemCallback {
    static final XLogger log = XLoggerFactory.getXLogger(BabyPickerAdapter.class);

    private Context context;
    /**
     * The adapter's own list, filled by setBabyList with the caller's elements, so later changes
     * to the caller's list are not seen until setBabyList is called again.
     */
    private ArrayList<Baby> babyList;
    /**
     * Receives every cell event forwarded by the callback methods below; may be null.
     */
    private BabyPickerItemCallback callback;

    public BabyPickerAdapter(Context context, BabyPickerItemCallback callback) {
        log.entry("BabyPickerAdapter");

        this.context = context;
        this.babyList = new ArrayList<>();

        this.callback = callback;
    }

    public void setBabyList(ArrayList<Baby> list) {
        log.entry("setBabyList");

        // Clearing first makes a repeated call replace the contents rather than append, and
        // notifyDataSetChanged makes the widget call getCount and getView again.
        babyList.clear();
        babyList.addAll(list);

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        // A fresh cell: an index below the list size gets a baby cell bound to that Baby, and the
        // index equal to the size gets the add cell; with two babies, indices 0 and 1 become baby
        // cells and index 2 the add cell.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (index < babyList.size()) {
                Baby baby = babyList.get(index);
                view = new BabyPickerItemBabyView(context, null, this);
                ((BabyPickerItemBabyView) view).setBaby(baby);
            } else {
                view = new BabyPickerItemAddView(context, null, this);
            }
        } else {
            // A recycled cell may be of either kind, so its item type decides whether it can be
            // reused; the cast assumes every recycled view was built by this method.
            BabyPickerItemViewBase viewBase = (BabyPickerItemViewBase)view;
            if (index < babyList.size()) {
                Baby baby = babyList.get(index);
                // Only a cell of the wrong kind is replaced; a reused baby cell is rebound through
                // setBaby, which cancels a pending delete when the Baby object differs.
                if (viewBase.getItemType() != BabyPickerItemViewBase.BabyPickerItemType.BabyPickerItemTypeBaby) {
                    view = new BabyPickerItemBabyView(context, null, this);
                }
                ((BabyPickerItemBabyView) view).setBaby(baby);
            } else {
                if (viewBase.getItemType() != BabyPickerItemViewBase.BabyPickerItemType.BabyPickerItemTypeAddNew) {
                    view = new BabyPickerItemAddView(context, null, this);
                }
            }
        }

        return view;
    }

    @Override
    public int getCount() {
        return babyList.size() + 1; // One extra item for the add-baby cell
    }

    @Override
    public Object getItem(int i) {
        // Valid only for indices below the list size; the trailing add cell has no Baby behind it.
        return babyList.get(i);
    }

    /**
     * Each callback method logs and then forwards its argument unchanged to the outer callback, so
     * the adapter keeps no state of its own for the delete flow.
     */
    @Override
    public void onBabyTapped(Baby baby) {
        log.entry("onBabyTapped");
        if (callback != null) {
            callback.onBabyTapped(baby);
        }
    }

    @Override
    public void onBabyLongPressed(Baby baby) {
        log.entry("onBabyLongPressed");
        if (callback != null) {
            callback.onBabyLongPressed(baby);
        }
    }

    @Override
    public void onDeletingBaby(BabyPickerItemBabyView babyView) {
        log.entry("onDeletingBaby");
        if (callback != null) {
            callback.onDeletingBaby(babyView);
        }
    }

    @Override
    public void onCancelDeletingBaby() {
        log.entry("onCancelDeletingBaby");
        if (callback != null) {
            callback.onCancelDeletingBaby();
        }
    }

    @Override
    public void onDeleteBaby(Baby baby) {
        log.entry("onDeleteBaby");
        if (callback != null) {
            callback.onDeleteBaby(baby);
        }
    }

    @Override
    public void onAddBaby() {
        log.entry("onAddBaby");
        if (callback != null) {
            callback.onAddBaby();
        }
    }
}
