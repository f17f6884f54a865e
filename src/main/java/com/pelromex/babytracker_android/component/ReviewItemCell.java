/*
 * Renders one activity as a review list row inflated from the review_cell layout, with a delete
 * checkbox, a type icon, a time, a colored description and an optional note. setActivity binds a
 * ReviewItem and remembers the activity type, so the icon and description color are looked up
 * again only when a reused cell switches to a different type. In deleting mode, checkbox clicks
 * are reported to the public listener with the position stored by the latest bind. isChecked reads
 * the checkbox directly, so it reflects toggles the user has made since the bind.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.ReviewItem;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ReviewItemCell extends LinearLayout {

    /**
     * Receives the row position stored at bind time and the checkbox state after the click has
     * toggled it.
     */
    public interface ReviewItemCellCheckListerner {
        void itemChecked(int position, boolean checked);

    }

    static final XLogger log = XLoggerFactory.getXLogger(ReviewItemCell.class);

    /**
     * The click handler reads this field when the click happens, not a captured copy, so a cell
     * bound again reports its new position.
     */
    private int position;
    /**
     * Null until the first successful bind; compared on each bind to decide whether the icon and
     * color must be reloaded.
     */
    private ActivityType activityType;
    /**
     * May be null, in which case checkbox clicks change only the box and notify no one.
     */
    public ReviewItemCellCheckListerner listerner;

    /**
     * isDeleting shows or hides the checkbox; startDay, when it falls on the same day as the
     * activity, shortens the shown time to the time of day only.
     */
    public void setActivity(ReviewItem item, int position, boolean isDeleting, Date startDay) {
        // A null item or activity returns before anything is touched, so the row keeps whatever
        // the previous bind showed.
        if (item == null || item.activity == null) {
            log.error("set null activity");
            return;
        }
        Activity activity = item.activity;
        this.position = position;
        // Handles cell reuse: a cell last showing a Sleep and now given a Diaper gets needRefresh
        // true, while a second Sleep keeps the icon and color already set.
        boolean needRefresh = activityType == null || activityType != activity.getActivityType();
        CheckBox checkBox = findViewById(R.id.ReviewDeleteCheckBox);
        ImageView iconImageView = findViewById(R.id.ReviewIVIcon);
        TextView timeTextView = findViewById(R.id.ReviewTVTime);
        TextView descTextView = findViewById(R.id.ReviewTVDesc);
        TextView noteTextView = findViewById(R.id.ReviewTVNote);
        // The checked state is restored from the item's needDelete flag on every bind, even when
        // hidden, so a reused cell does not carry another row's check.
        checkBox.setChecked(item.needDelete);
        checkBox.setVisibility(isDeleting ? VISIBLE : GONE);
        if (needRefresh) {
            Drawable drawable = null;
            switch (activity.getActivityType()) {
                case ActivityTypeSleep:
                    drawable = Utility.getAttributeDrawable(R.attr.icon_review_sleep, getContext());
                    break;
                case ActivityTypeDiaper:
                    drawable = Utility.getAttributeDrawable(R.attr.icon_review_diaper, getContext());
                    break;
                case ActivityTypeFormula:
                    drawable = Utility.getAttributeDrawable(R.attr.icon_review_formula, getContext());
                    break;
                case ActivityTypeNursing:
                    drawable = Utility.getAttributeDrawable(R.attr.icon_review_nursing, getContext());
                    break;
                case ActivityTypeOtherFeed:
                    drawable = Utility.getAttributeDrawable(R.attr.icon_review_supplement, getContext());
                    break;
                case ActivityTypePumped:
                    drawable = Utility.getAttributeDrawable(R.attr.icon_review_pumped, getContext());
                    break;
                case ActivityTypePump:
                    drawable = Utility.getAttributeDrawable(R.attr.icon_review_pumping, getContext());
                    break;
                case ActivityTypeMilestone:
                    drawable = Utility.getAttributeDrawable(R.attr.icon_review_milestone, getContext());
                    break;
                case ActivityTypeGrowth:
                    drawable = Utility.getAttributeDrawable(R.attr.icon_review_growth, getContext());
                    break;
                case ActivityTypeVaccine:
                    drawable = Utility.getAttributeDrawable(R.attr.icon_review_vaccine, getContext());
                    break;
                case ActivityTypeMedicine:
                    drawable = Utility.getAttributeDrawable(R.attr.icon_review_medicine, getContext());
                    break;
                case ActivityTypeTemperature:
                    drawable = Utility.getAttributeDrawable(R.attr.icon_review_temperature, getContext());
                    break;
                case ActivityTypeOtherActivity:
                    drawable = Utility.getAttributeDrawable(R.attr.icon_review_activities, getContext());
                    break;
                case ActivityTypeJoy:
                    drawable = Utility.getAttributeDrawable(R.attr.icon_review_joy, getContext());
                    break;
            }
            // A type with no case leaves drawable null, and the icon from the previous bind stays
            // in place.
            if (drawable != null) {
                iconImageView.setImageDrawable(drawable);
            }
        }
        // A null startDay or an activity on a different day shows date and time; an activity on
        // the same day as startDay shows only its time.
        if (startDay == null || !BTDateTime.isSameDay(startDay, activity.getTime())) {
            timeTextView.setText(BTDateTime.shortStringForDateTime(getContext(), activity.getTime(), false));
        } else {
            timeTextView.setText(BTDateTime.shortStringForTimeOnly(getContext(), activity.getTime()));
        }
        if (needRefresh) {
            // Black is kept for any type not named in the switch below.
            int color = Color.BLACK;
            switch (activity.getActivityType()) {
                case ActivityTypeSleep:
                    color = Utility.getAttributeColor(R.attr.text_sleeping_green, getContext());
                    break;
                case ActivityTypeOtherFeed:
                case ActivityTypePumped:
                case ActivityTypeNursing:
                case ActivityTypeFormula:
                    color = Utility.getAttributeColor(R.attr.text_feeding_orange, getContext());
                    break;
                case ActivityTypeDiaper:
                    color = Utility.getAttributeColor(R.attr.text_diaper_blue, getContext());
                    break;
                case ActivityTypeMilestone:
                case ActivityTypeGrowth:
                case ActivityTypeVaccine:
                case ActivityTypeMedicine:
                case ActivityTypeTemperature:
                case ActivityTypeOtherActivity:
                case ActivityTypeJoy:
                    color = Utility.getAttributeColor(R.attr.text_others_green, getContext());
                    break;
                case ActivityTypePump:
                    color = Utility.getAttributeColor(R.attr.text_pumping_gold, getContext());
                    break;
            }
            descTextView.setTextColor(color);
        }
        descTextView.setText(activity.toReviewString(getContext()));
        // A null or empty note hides the note view with GONE, so it takes no space in the row.
        if (activity.getNote() == null || activity.getNote().length() == 0) {
            noteTextView.setVisibility(GONE);
        } else {
            noteTextView.setVisibility(VISIBLE);
            noteTextView.setText(activity.getNote());
        }
        // isChecked is read inside the click handler, after the click has already toggled the box,
        // so the listener gets the new state.
        if (isDeleting) {
            checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listerner != null) {
                        listerner.itemChecked(ReviewItemCell.this.position, checkBox.isChecked());
                    }
                }
            });
        }
        // Stored last, so the next bind compares its type against this one.
        activityType = activity.getActivityType();
    }

    public boolean isChecked() {
        CheckBox checkBox = findViewById(R.id.ReviewDeleteCheckBox);
        return checkBox.isChecked();
    }

    /**
     * Inflates review_cell with this LinearLayout as parent, which is what lets the findViewById
     * calls in setActivity and isChecked find the child views.
     */
    public ReviewItemCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.review_cell, this);
    }
}
