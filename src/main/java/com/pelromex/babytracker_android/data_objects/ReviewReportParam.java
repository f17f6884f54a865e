/*
 * Bundles what a review report needs: the baby, day, activity list, filter type, other-activity
 * options and statistics.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;
import java.util.Date;

public class ReviewReportParam {
    public Baby baby;
    public Date reviewDay;
    public ArrayList<Activity> activityList;
    public ReviewType reviewType;
    public ReviewOtherTypeParam otherTypeParam;
    public ReviewStatInfo statInfo;
}
