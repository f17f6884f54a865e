/*
 * Feeds review rows to a RecyclerView in one of two modes. In detail mode, ReviewData4 decides
 * which row is a statistics row, an activity row or the loading row. In summary mode, each entry
 * of reviewData.list is a statistics row, followed by one trailing loading row. View types are 1
 * for statistics, 2 for statistics under ReviewTypeOther, 3 for loading and 0 for activities.
 * Every holder gets the same callback. setReviewData takes effect only on the main thread, while
 * notifyChanges posts its refresh to the main looper.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.activities.ReviewActivity4;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.ReviewData4;
import com.pelromex.babytracker_android.data_objects.ReviewDataItem4;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ReviewItemAdapter4 extends RecyclerView.Adapter {
    static final XLogger log = XLoggerFactory.getXLogger(ReviewItemAdapter4.class);
    private Context context;
    private ReviewItemCallback4 callback;
    /**
     * Chooses between statistics layouts 1 and 2; changing it does not refresh the list.
     */
    private ReviewActivity4.ReviewType4 reviewType = ReviewActivity4.ReviewType4.ReviewTypeAll;
    private ReviewData4 reviewData;
    /**
     * The loading row is set to loading only while this is false.
     */
    private boolean noMoreData = false;
    /**
     * Selects detail or summary position mapping; setShowDetail does not notify, so the caller
     * must refresh afterwards.
     */
    private boolean showDetail = true;

    public ReviewItemAdapter4(Context context, ReviewItemCallback4 callback) {
        this.context = context;
        this.callback = callback;
        this.reviewData = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType comes from getItemViewType; any value other than 1, 2 or 3 (normally 0) gets an
        // activity row.
        switch (viewType) {
            case 1:{
                View view = inflater.inflate(R.layout.review_stat_cell4, parent, false);
                holder = new ReviewItemStatViewHolder4(view);
                ((ReviewItemStatViewHolder4)holder).setCallback(this.callback);
                break;
            }
            case 2: {
                View view = inflater.inflate(R.layout.review_stat_other_cell4, parent, false);
                holder = new ReviewItemStatOtherViewHolder4(view);
                ((ReviewItemStatOtherViewHolder4)holder).setCallback(this.callback);
                break;
            }
            case 3: {
                View view = inflater.inflate(R.layout.review_loading_cell4, parent, false);
                holder = new ReviewItemLoadingViewHolder4(view);
                ((ReviewItemLoadingViewHolder4)holder).setCallback(this.callback);
                break;
            }
            default: {
                View view = inflater.inflate(R.layout.review_cell4, parent, false);
                holder = new ReviewItemViewHolder4(view);
                ((ReviewItemViewHolder4)holder).setCallback(this.callback);
                break;
            }

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        // In detail mode every position lookup goes through ReviewData4.
        if (showDetail) {
            if (h instanceof ReviewItemViewHolder4) {
                Activity activity = reviewData.getActivity(position);
                ((ReviewItemViewHolder4) h).bindData(activity);
            } else if (h instanceof ReviewItemStatOtherViewHolder4) {
                ReviewDataItem4 item = reviewData.getDataItem(position);
                ((ReviewItemStatOtherViewHolder4) h).bindData(item);
            } else if (h instanceof ReviewItemStatViewHolder4) {
                ReviewDataItem4 item = reviewData.getDataItem(position);
                ((ReviewItemStatViewHolder4) h).bindData(item);
            } else if (h instanceof ReviewItemLoadingViewHolder4) {
                ((ReviewItemLoadingViewHolder4) h).setLoading(!noMoreData);
            }
        } else {
            // In summary mode, positions past the list are the trailing loading row.
            if (reviewData == null || reviewData.list == null || position >= reviewData.list.size()) {
                if (h instanceof ReviewItemLoadingViewHolder4) {
                    ((ReviewItemLoadingViewHolder4) h).setLoading(!noMoreData);
                }
            } else {
                if (h instanceof ReviewItemStatOtherViewHolder4) {
                    ReviewDataItem4 item = reviewData.list.get(position);
                    ((ReviewItemStatOtherViewHolder4) h).bindData(item);
                } else if (h instanceof ReviewItemStatViewHolder4) {
                    ReviewDataItem4 item = reviewData.list.get(position);
                    ((ReviewItemStatViewHolder4) h).bindData(item);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if (reviewData == null){
            return  0;
        } else {
            // Empty data shows no rows at all, not even the loading row.
            if (reviewData.isEmpty()) {
                return 0;
            } else {
                // In summary mode a list of 5 entries gives 6 rows, the last being the loading
                // row.
                return (showDetail ? reviewData.size(): reviewData.list.size()) + 1;// extra loading cell
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (reviewData == null) {
            return 0;
        } else {
            if (showDetail) {
                // Types other than Stat and Loading fall through to 0, the activity row.
                switch (reviewData.getType(position)) {
                    case ReviewTypeStat:
                        return reviewType==ReviewActivity4.ReviewType4.ReviewTypeOther? 2: 1;
                    case ReviewTypeLoading:
                        return 3;
                }
            } else {
                // For a list of 5 entries, positions 0 to 4 are statistics rows and 5 is the
                // loading row.
                if (position < reviewData.list.size()) {
                    return reviewType==ReviewActivity4.ReviewType4.ReviewTypeOther? 2: 1;
                } else {
                    return 3;
                }
            }
            return 0;
        }

    }

    public void setReviewData(ReviewData4 reviewData) {
        Looper mainLooper = Looper.getMainLooper();
        Looper curLooper = Looper.myLooper();
        // When called off the main thread, the data is not replaced and only an error is logged;
        // RecyclerView adapter changes must happen on the main thread.
        if (curLooper == mainLooper) {
            this.reviewData = reviewData;
            notifyDataSetChanged();
        } else {
            log.error("setReviewData on other thread");
        }
    }

    public ReviewData4 getReviewData() {
        return reviewData;
    }

    public void setReviewType(ReviewActivity4.ReviewType4 reviewType) {
        this.reviewType = reviewType;
    }

    public void setNoMoreData(boolean noMoreData){
        this.noMoreData = noMoreData;
    }

    public boolean isNoMoreData(){
        return this.noMoreData;
    }

    public void setShowDetail(boolean showDetail) {this.showDetail = showDetail;}

    public Date getLastDataItemDay(){
        // Returns null when there is no data item.
        if (reviewData == null || reviewData.list == null || reviewData.list.size()==0) {
            return null;
        } else {
            return reviewData.list.get(reviewData.list.size()-1).day;
        }
    }

    public Date getItemDay(int position){
        if (reviewData == null || reviewData.list == null || reviewData.list.size()==0){
            return null;
        }
        Date dataItemDate;
        if (showDetail) {
            dataItemDate = reviewData.getItemDate(position);
        } else {
            // Out-of-range positions give null; detail mode leaves range checks to ReviewData4.
            if (position >= reviewData.list.size() || position < 0) {
                return null;
            }
            dataItemDate = reviewData.list.get(position).day;
        }
        return dataItemDate;
    }

    /**
     * In summary mode, returns the index of the first entry whose day starts no later than the
     * given date's day. For entries dated the 12th, 11th and 10th and a date on the 11th, the
     * result is 1. Returns -1 when nothing matches or there is no data.
     */
    public  int getItemPosition(Date date) {
        int position = -1;
        if (!showDetail) {
            if (reviewData != null && reviewData.list != null) {
                int i = -1;
                for (ReviewDataItem4 item : reviewData.list) {
                    ++i;
                    if (BTDateTime.startTimeOfTheDay(date).compareTo(BTDateTime.startTimeOfTheDay(item.day)) >= 0){
                        position = i;
                        break;
                    }
                }
            }
        } else {
            if (reviewData != null) {
                position = reviewData.getItemPosition(date);
            }
        }
        return position;
    }

    public void notifyChanges(){
        // Posting to the main looper makes this callable from any thread; the refresh runs later,
        // not before the method returns.
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                ReviewItemAdapter4.this.notifyDataSetChanged();
            }
        };
        mainHandler.post(myRunnable);
    }

    public void notifyChanges(int position){
        // Same as notifyChanges(), but only the row at the given position is marked changed.
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                ReviewItemAdapter4.this.notifyItemChanged(position);
            }
        };
        mainHandler.post(myRunnable);
    }
}
