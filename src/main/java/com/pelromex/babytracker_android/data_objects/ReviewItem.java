/*
 * Pairs an activity with a delete flag that starts false.
 */
package com.pelromex.babytracker_android.data_objects;

public class ReviewItem {
    public Activity activity;
    public boolean needDelete;

    public ReviewItem(Activity obj)
    {
        activity = obj;
        needDelete = false;
    }

}
