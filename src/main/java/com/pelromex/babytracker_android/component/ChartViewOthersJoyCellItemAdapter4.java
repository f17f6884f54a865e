/*
 * Turns a list of activities into joy cells, one row per activity in list order. Each new holder
 * gets a callback that maps a tapped row position back to the list, either to open a photo viewer
 * over the first picture of every activity or to open the activity editor, and both are reported
 * through the listener field. setList replaces the list and redraws every row; a null list gives
 * zero rows.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.PhotoViewParam;
import com.pelromex.babytracker_android.data_objects.Picture;

import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartViewOthersJoyCellItemAdapter4 extends RecyclerView.Adapter {

    static final XLogger log = XLoggerFactory.getXLogger(ChartViewOthersJoyCellItemAdapter4.class);

    /**
     * Read both when binding and when a holder callback runs, so a tap after setList refers to the
     * new list.
     */
    private ArrayList<Activity> list;

    public ChartViewBase4.ChartViewListener4 listener;

    public void setList(ArrayList<Activity> l) {
        list = l;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // 引入布局文件，生成对象
        View itemView = inflater.inflate(R.layout.chart_others_joy_cell4, parent, false);
        // 将对象给viewHolder对象
        ChartViewOthersJoyCellViewHolder4 viewHolder = new ChartViewOthersJoyCellViewHolder4(itemView);
        // One callback per holder, but it reads the adapter's list and listener fields at tap time
        // rather than capturing them.
        viewHolder.callback = new ChartViewOthersJoyCellViewHolder4.CellCallback() {
            @Override
            public void showPhoto(int activityPosition) {
                // Collects the first picture of each activity that has any, skipping activities
                // without pictures, so photo indices differ from row indices. Example: rows 0 and
                // 2 have pictures and row 1 has none; tapping row 2 gives photoPos 1 in a
                // two-photo list.
                ArrayList<Picture> pList = new ArrayList<>();
                int photoPos = -1;
                if (list != null) {
                    int i = 0;
                    int j = 0;
                    for (Activity a : list) {
                        ArrayList<Picture> pictureNote = a.getPictureNote();
                        if (pictureNote != null && pictureNote.size() > 0) {
                            pList.add(pictureNote.get(0));
                            if (i == activityPosition) {
                                photoPos = j;
                            }
                            j++;
                        }
                        i ++;
                    }
                }
                // photoPos stays -1 when the tapped row has no picture or the position is out of
                // range, including RecyclerView.NO_POSITION (-1), and then no viewer opens.
                if (photoPos >= 0) {
                    if (listener != null) {
                        PhotoViewParam p = new PhotoViewParam();
                        p.pictureList = pList;
                        p.startIndex = photoPos;
                        listener.showPhotos(p);
                    }
                }
            }
            @Override
            public void showActivity(int activityPosition) {
                if (list != null) {
                    // Rejects NO_POSITION (-1) and positions left stale after the list shrank.
                    if (activityPosition >= 0 && activityPosition < list.size()) {
                        if (listener != null) {
                            Activity activity = list.get(activityPosition);
                            listener.showActivityEditor(activity);
                        }
                    }
                }
            }
        };

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // 绑定数据
        if (position >= 0 && list != null && position < list.size()) {
            // When the position is out of range the holder is not rebound and keeps whatever it
            // showed before.
            Activity ac = list.get(position);
            // 将数据给ViewHolder，让ViewHolder更新布局显示
            ChartViewOthersJoyCellViewHolder4 vh = (ChartViewOthersJoyCellViewHolder4)holder;
            vh.setActivity(ac);
        }
    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }
}
