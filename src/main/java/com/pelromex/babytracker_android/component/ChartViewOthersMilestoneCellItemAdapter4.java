/*
 * Binds a list of milestones to cell views and turns taps on a cell into photo-viewer or editor
 * requests for its listener. setList replaces the list and redraws every row, and a null list
 * shows no rows. Each created cell gets a callback that looks up the tapped position in whatever
 * list is current when the tap happens.
 */
package com.pelromex.babytracker_android.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.PhotoViewParam;
import com.pelromex.babytracker_android.data_objects.Picture;

import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartViewOthersMilestoneCellItemAdapter4 extends RecyclerView.Adapter {
    static final XLogger log = XLoggerFactory.getXLogger(ChartViewOthersMilestoneCellItemAdapter4.class);

    public ChartViewBase4.ChartViewListener4 listener;
    /**
     * The adapter keeps a reference to the list it was given, not a copy, and it is null until
     * setList is called.
     */
    private ArrayList<Milestone> list;

    public void setList(ArrayList<Milestone> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v = layoutInflater.inflate(R.layout.chart_others_milestone_cell4, parent, false);

        ChartViewOthersMilestoneCellViewHolder4 vh = new ChartViewOthersMilestoneCellViewHolder4(v);
        vh.callback = new ChartViewOthersMilestoneCellViewHolder4.CellCallback() {
            @Override
            public void showPhoto(int cellIndex) {
                // Builds the viewer's list from the first picture of each milestone that has any
                // pictures, skipping milestones without them, and maps the tapped row to its slot
                // in that list. Example: if rows 0, 1 and 2 exist and only rows 0 and 2 have
                // pictures, pictureList is [p0, p2], and tapping row 2 gives startIndex 1.
                ArrayList<Picture> pictureList = new ArrayList<>();
                int indexInPictureList = -1;
                if (list != null) {
                    int indexInList = 0;
                    for (Activity activity : list) {
                        ArrayList<Picture> pics = activity.getPictureNote();
                        if (pics != null && pics.size() > 0) {
                            pictureList.add(pics.get(0));
                            if (indexInList == cellIndex) {
                                indexInPictureList = pictureList.size() - 1;
                            }
                        }
                        ++indexInList;
                    }
                }
                // If the tapped row has no picture, or the position is -1
                // (RecyclerView.NO_POSITION), nothing matched, so no viewer opens.
                if (indexInPictureList >= 0 && listener != null) {
                    PhotoViewParam p = new PhotoViewParam();
                    p.pictureList = pictureList;
                    p.startIndex = indexInPictureList;
                    listener.showPhotos(p);
                }
            }

            @Override
            public void showActivity(int cellIndex) {
                // The bounds check rejects NO_POSITION and any position that is stale after the
                // list was replaced.
                if (list != null && cellIndex >= 0 && cellIndex < list.size() && listener != null) {
                    Activity activity = list.get(cellIndex);
                    listener.showActivityEditor(activity);
                }
            }
        };
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This guard keeps a bind with an out-of-range position, or one made before any list was
        // set, from throwing.
        if (position < 0 || list == null || position >= list.size()) {
            return;
        }
        Milestone activity = list.get(position);
        ChartViewOthersMilestoneCellViewHolder4 vh = (ChartViewOthersMilestoneCellViewHolder4) holder;
        vh.setMilestone(activity);
    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }
}
