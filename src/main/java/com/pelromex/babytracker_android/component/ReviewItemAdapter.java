/*
 * Adapts a list of Activity objects for a ListView, wrapping each one in a ReviewItem. For any
 * review type except ReviewTypeOther, position 0 is a disabled statistics row and item n appears
 * at position n+1; for ReviewTypeOther positions map straight to items. In delete mode, cells
 * report checks through itemChecked, which sets ReviewItem.needDelete; getDeleteList collects the
 * marked items, and leaving delete mode clears the marks.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.ReviewItem;
import com.pelromex.babytracker_android.data_objects.ReviewStatInfo;
import com.pelromex.babytracker_android.data_objects.ReviewType;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ReviewItemAdapter extends BaseAdapter implements ReviewItemCell.ReviewItemCellCheckListerner{
	static final XLogger log = XLoggerFactory.getXLogger(ReviewItemAdapter.class);

    /**
     * May be null; getReviewType reads null as ReviewTypeAll.
     */
    private ReviewType reviewType;
    private Date reviewDay;
    private ArrayList<ReviewItem> itemList = new ArrayList<ReviewItem>();
    private ReviewStatInfo statInfo = null;
    private EnumSet<ActivityType> activityTypes = null;

    private boolean isDeleteMode = false;

    private Context context;

    public ReviewItemAdapter(Context context) {
    	this.context = context;
    }

    @Override
    public int getCount() {
    	// The extra row is the statistics header, so 3 items give a count of 4, or 3 for
    	// ReviewTypeOther.
    	if (getReviewType() != ReviewType.ReviewTypeOther) {
    		return itemList.size() + 1;
    	}
       	return itemList.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public Object getItem(int i) {
    	if (getReviewType() != ReviewType.ReviewTypeOther) {
            // The header at position 0 and any out-of-range index return null; position 1 maps to
            // item 0.
            return i > 0 && i <= itemList.size() ? itemList.get(i-1).activity : null;
    	} else {
            return i >= 0 && i < itemList.size() ? itemList.get(i).activity : null;
    	}
    }

    @Override
    public View getView(int i, View convertView, ViewGroup vg) {
    	if (getReviewType() != ReviewType.ReviewTypeOther) {
            if (i >= 0 && i <= itemList.size()) {
            	if (i == 0) {
                    // A recycled view is reused only when it has the right cell class, because
                    // this list mixes header and item cells.
                    ReviewStatCell cell = convertView != null && convertView instanceof ReviewStatCell ?
                                                              (ReviewStatCell)convertView : new ReviewStatCell(context, null);
                    FrameLayout layout = cell.findViewById(R.id.ReviewStatisticsTitle);
                    FrameLayout.MarginLayoutParams marginLayoutParams = (FrameLayout.MarginLayoutParams)layout.getLayoutParams();
                    // The statistics title's top margin is forced to 0 on every bind.
                    marginLayoutParams.topMargin = 0;
                    layout.setLayoutParams(marginLayoutParams);
                    cell.setStatInfo(statInfo, activityTypes, reviewType);
                    return cell;
            	} else {
            		ReviewItemCell cell =
            		convertView != null && convertView instanceof ReviewItemCell ?
            				(ReviewItemCell)convertView :
            					new ReviewItemCell(context, null);
            		// Passes the list position i rather than the item index, so the position that
            		// comes back through itemChecked must have one subtracted.
            		cell.setActivity(itemList.get(i-1), i, isDeleteMode(), getReviewDay());
            		// The cell reports checkbox changes back to this adapter.
            		cell.listerner = this;
            		return cell;
            	}
            } else {
             return null;   
            }
    	} else {
    		if (i >= 0 && i < itemList.size()) {
    			ReviewItemCell cell =
    					convertView != null && convertView instanceof ReviewItemCell ?
    					(ReviewItemCell)convertView :
    						new ReviewItemCell(context, null);
    					cell.setActivity(itemList.get(i), i, isDeleteMode(), getReviewDay());
    					cell.listerner = this;
    					return cell;
    		} else {
    			return null;
    		}
    	}
    }

    @Override
    public boolean areAllItemsEnabled() {
    	// False whenever the header row exists, because isEnabled turns off position 0.
    	return getReviewType() == ReviewType.ReviewTypeOther;
    }

    @Override
    public boolean isEnabled(int position) {
    	if (getReviewType() != ReviewType.ReviewTypeOther) {
    		return position != 0;
    	} else {
    		return true;
    	}
    }



	public Date getReviewDay() {
		return reviewDay;
	}

	public void setReviewDay(Date reviewDay) {
		this.reviewDay = reviewDay;
	}

	public ReviewType getReviewType() {
    	if (reviewType == null) {
    		reviewType = ReviewType.ReviewTypeAll;
    	}
		return reviewType;
	}

	public void setReviewType(ReviewType reviewType) {
		log.entry("setReviewType");
		// Only a real change triggers a refresh.
		if (reviewType != this.reviewType) {
			this.reviewType = reviewType;
			this.notifyDataSetChanged();
		}
	}
	public boolean hasItem() {
		return itemList.size() > 0;
	}
	/**
	 * Returns the live list, so changes made by the caller affect what the adapter shows.
	 */
	public ArrayList<ReviewItem> getItemList() {
		return itemList;
	}
	public void setItemList(ArrayList<Activity> activityList) {
		log.entry("setItemList");
		// Builds a new list, so all needDelete marks are lost; a null input leaves the list empty.
		itemList = new ArrayList<ReviewItem>();
		if (activityList != null) {
			for (Activity activity : activityList) {
				ReviewItem item = new ReviewItem(activity);
				itemList.add(item);
			}
		}
		notifyDataSetChanged();
	}
	public ArrayList<Activity> getActivityList() {
		log.entry("getActivityList");
		ArrayList<Activity> activityList = new ArrayList<Activity>();
		if (itemList != null) {
			for (ReviewItem item:itemList) {
				activityList.add(item.activity);
			}
		}
		return activityList;
	}
	public void setStatInfo(ReviewStatInfo statInfo, EnumSet<ActivityType> activityTypes) {
		log.entry("setStatInfo");
		this.statInfo = statInfo;
		this.activityTypes = activityTypes;

		// The header cell reads these on its next bind.
		this.notifyDataSetChanged();
	}
	public ReviewStatInfo getStatInfo() {
		return statInfo;
	}
	public boolean isDeleteMode() {
		return isDeleteMode;
	}
	public void setDeleteMode(boolean isDeleteMode) {
		log.entry("setDeleteMode");
		if (this.isDeleteMode != isDeleteMode) {
			this.isDeleteMode = isDeleteMode;
			// Leaving delete mode clears every mark so none carry into the next delete session.
			if (!isDeleteMode) {
				for (ReviewItem item:itemList) {
					item.needDelete = false;
				}
			}
			this.notifyDataSetChanged();
		}
	}
	public ArrayList<Activity> getDeleteList() {
		log.entry("getDeleteList");
		ArrayList<Activity> deleteList = new ArrayList<Activity>();
		for (ReviewItem item: itemList) {
			if (item.needDelete) {
				deleteList.add(item.activity);
			}
		}
		return deleteList;
	}

	@Override
	public void itemChecked(int position, boolean checked) {
		log.entry("itemChecked");
    	// Positions follow the same header-shifted scheme as getView; out-of-range positions are
    	// ignored.
    	if (getReviewType() != ReviewType.ReviewTypeOther) {
            if (position > 0 && position <= itemList.size()) {
            	itemList.get(position - 1).needDelete = checked;
            }
    	} else {
            if (position >= 0 && position < itemList.size() ) {
            	itemList.get(position).needDelete = checked;
            }
    	}
	}
}
