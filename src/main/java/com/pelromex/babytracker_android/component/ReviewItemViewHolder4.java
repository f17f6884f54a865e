/*
 * Binds one Activity into a review list row: a type-dependent icon string and color, a start time
 * (a start–end range for sleeps with a duration), the review description, an optional note with a
 * category-tinted background, and the thumbnail of the first picture when one is available.
 * Tapping the select button reports the holder's current adapter position to the callback's
 * itemEdit. The color and icon helpers group activity types into categories and resolve colors
 * from theme attributes through the item view's context. getBitmapWorkerTask and
 * cancelPotentialWork work on a bitmap loading task attached to the image view through an
 * AsyncDrawable.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Diaper;
import com.pelromex.babytracker_android.data_objects.DiaperAmount;
import com.pelromex.babytracker_android.data_objects.Picture;
import com.pelromex.babytracker_android.data_objects.Sleep;
import com.pelromex.babytracker_android.utility.AsyncDrawable;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.LoadFileBitmapTask;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

public class ReviewItemViewHolder4 extends RecyclerView.ViewHolder {
    private TextView iconText;
    private TextView timeText;
    private TextView detailText;
    private TextView noteText;
    private ImageView imageView;
    /**
     * Application context, used for the review description text.
     */
    private Context context;
    private ReviewItemCallback4 callback;

    /**
     * A null activity blanks the three texts and hides the note and image, so a recycled row keeps
     * nothing from its previous activity.
     */
    public void bindData(Activity activity) {
        if (activity == null) {
            iconText.setText("");
            timeText.setText("");
            detailText.setText("");
            noteText.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        } else {
            iconText.setText(getIconString(activity));
            iconText.setTextColor(getActivityColor(activity));
            // Only sleeps get a time range; the cast relies on a Sleep type meaning the object is
            // a Sleep.
            if (activity.getActivityType() == ActivityType.ActivityTypeSleep) {
                Sleep sleepActivity = (Sleep) activity;
                if (sleepActivity.getDuration() > 0) {
                    // Duration is in minutes, turned into milliseconds: a sleep starting at 21:00
                    // with duration 90 adds 90 × 60000 = 5,400,000 ms, showing "21:00 - 22:30" in
                    // the locale's short time format.
                    Date endTime = new Date(sleepActivity.getTime().getTime() + sleepActivity.getDuration() * 60000);
                    timeText.setText(BTDateTime.shortStringForTimeOnly(timeText.getContext(), activity.getTime())
                           + " - " + BTDateTime.shortStringForTimeOnly(timeText.getContext(), endTime));
                } else {
                    timeText.setText(BTDateTime.shortStringForTimeOnly(timeText.getContext(), activity.getTime()));
                }
            } else {
                timeText.setText(BTDateTime.shortStringForTimeOnly(timeText.getContext(), activity.getTime()));
            }
            // The description uses the application context, while the times use the time view's
            // own context.
            detailText.setText(activity.toReviewString(context));
            detailText.setTextColor(getActivityColor(activity));
            // A note gets a background from getActivityNoteColor; a null or empty note hides the
            // view.
            if (activity.getNote() != null && activity.getNote().length() != 0) {
                noteText.setVisibility(View.VISIBLE);
                noteText.setText(activity.getNote());
                noteText.setBackgroundColor(getActivityNoteColor(activity));
            } else {
                noteText.setVisibility(View.GONE);
            }
            // Only the first picture is shown; a null list, an empty list or a null thumbnail all
            // hide the image view.
            ArrayList<Picture> pictures = activity.getPictureNote();
            if (pictures != null) {
                if (pictures.size() > 0) {
                    Bitmap bitmap = pictures.get(0).getThumbnail(imageView.getContext());
                    if (bitmap != null) {
                        imageView.setVisibility(View.VISIBLE);
                        // CENTER_CROP fills the view and crops whatever part of the thumbnail
                        // falls outside it.
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                } else {
                    imageView.setVisibility(View.GONE);
                }
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    public ReviewItemViewHolder4(@NonNull View itemView) {
        super(itemView);
        this.context = itemView.getContext().getApplicationContext();
        iconText = itemView.findViewById(R.id.review_cell_icon);
        timeText = itemView.findViewById(R.id.review_cell_time);
        detailText = itemView.findViewById(R.id.review_cell_detail);
        noteText = itemView.findViewById(R.id.review_cell_note);
        imageView = itemView.findViewById(R.id.review_cell_image);
        // The listener is set once here rather than on each bind, and it reads the callback field
        // when clicked, so a later setCallback takes effect.
        Button selectButton = itemView.findViewById(R.id.review_cell_select);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The position is read when the click happens, so it follows moves made after
                    // the bind; RecyclerView returns NO_POSITION (-1) when the holder is no longer
                    // bound to an adapter item.
                    callback.itemEdit(getBindingAdapterPosition());
                }
            }
        });
    }

    public void setCallback(ReviewItemCallback4 callback) {
        this.callback = callback;
    }

    /**
     * Sleep, the four feeding types, diaper, pump and the remaining activity types each map to a
     * theme color; a null activity or an unlisted type gets textDarkGray.
     */
    private int getActivityColor(Activity activity) {
        if (activity == null) return Utility.getAttributeColor(R.attr.textDarkGray, this.itemView.getContext());
        switch (activity.getActivityType()) {

            case ActivityTypeSleep:
                return Utility.getAttributeColor(R.attr.sleep, this.itemView.getContext());
            case ActivityTypeNursing:
            case ActivityTypePumped:
            case ActivityTypeFormula:
            case ActivityTypeOtherFeed:
                return Utility.getAttributeColor(R.attr.feeding, this.itemView.getContext());
            case ActivityTypeDiaper:
                return Utility.getAttributeColor(R.attr.diaper, this.itemView.getContext());
            case ActivityTypePump:
                return Utility.getAttributeColor(R.attr.pumping, this.itemView.getContext());
            case ActivityTypeGrowth:
            case ActivityTypeMedicine:
            case ActivityTypeMilestone:
            case ActivityTypeOtherActivity:
            case ActivityTypeTemperature:
            case ActivityTypeVaccine:
            case ActivityTypeJoy:
                return Utility.getAttributeColor(R.attr.activity, this.itemView.getContext());
            default:
                return Utility.getAttributeColor(R.attr.textDarkGray, this.itemView.getContext());
        }
    }

    /**
     * Returns true when no task is attached, or when the attached task loads the same file and has
     * been cancelled with interruption allowed.
     */
    private boolean cancelPotentialWork(String filePath) {
        LoadFileBitmapTask bitmapWorkerTask = getBitmapWorkerTask();
        if (bitmapWorkerTask != null) {
            String bitmapPath = bitmapWorkerTask.getFilePath();
            // A task for a different or unknown file is left running
            if (bitmapPath == null || !bitmapPath.equals(filePath)) {
                return false;
            }
            bitmapWorkerTask.cancel(true);
        }
        // No task associated with the ImageView, or an existing task was cancelled
        return true;
    }

    /**
     * Returns the task carried by the image view's drawable when that drawable is an
     * AsyncDrawable; any other drawable, or a null imageView, gives null.
     */
    private LoadFileBitmapTask getBitmapWorkerTask() {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * The note background uses the "10" attribute for each category; a null activity gives
     * textLightGray, while an unlisted type gives textDarkGray.
     */
    private int getActivityNoteColor(Activity activity) {
        if (activity == null) return Utility.getAttributeColor(R.attr.textLightGray, this.itemView.getContext());
        switch (activity.getActivityType()) {
            case ActivityTypeSleep:
                return Utility.getAttributeColor(R.attr.sleep10,itemView.getContext());
            case ActivityTypeNursing:
            case ActivityTypePumped:
            case ActivityTypeFormula:
            case ActivityTypeOtherFeed:
                return Utility.getAttributeColor(R.attr.feeding10, itemView.getContext());
            case ActivityTypePump:
                return Utility.getAttributeColor(R.attr.pumping10,itemView.getContext());
            case ActivityTypeDiaper:
                return Utility.getAttributeColor(R.attr.diaper10, itemView.getContext());
            case ActivityTypeGrowth:
            case ActivityTypeMedicine:
            case ActivityTypeMilestone:
            case ActivityTypeOtherActivity:
            case ActivityTypeTemperature:
            case ActivityTypeVaccine:
            case ActivityTypeJoy:
                return Utility.getAttributeColor(R.attr.activity10,itemView.getContext());
            default:
                return Utility.getAttributeColor(R.attr.textDarkGray, this.itemView.getContext());
        }
    }

    /**
     * Returns a fixed string per type for the icon text view; diapers depend on their status and
     * amount, and sleeps on whether they start inside the configured nap window.
     */
    private String getIconString(Activity activity) {
        if (activity == null) {
            return "";
        }
        switch (activity.getActivityType()) {
            case ActivityTypeSleep:
                // Sleep leaves the switch to reach the nap-window check after it.
                break;
            case ActivityTypeNursing:
                return "i";
            case ActivityTypePumped:
                return "j";
            case ActivityTypeFormula:
                return "k";
            case ActivityTypeOtherFeed:
                return "l";
            case ActivityTypePump:
                return "d";
            case ActivityTypeDiaper:
                Diaper d = (Diaper) activity;
                // Dry, or wet with an amount of DiaperAmountNone, share one string; any other wet
                // amount gets its own.
                switch (d.getStatus()) {
                    case DiaperStatusDry:
                        return "£";
                    case DiaperStatusWet:
                        if (d.getAmount() == DiaperAmount.DiaperAmountNone) {
                            return "£";
                        } else {
                            return "g";
                        }
                    case DiaperStatusPoopy:
                        return "f";
                    case DiaperStatusMixed:
                        return "h";
                }
                break;
            case ActivityTypeMilestone:
                return "e";
            case ActivityTypeGrowth:
                return "m";
            case ActivityTypeOtherActivity:
                return "n";
            case ActivityTypeJoy:
                return "o";
            case ActivityTypeTemperature:
                return "p";
            case ActivityTypeMedicine:
                return "q";
            case ActivityTypeVaccine:
                return "r";
            default:
                return "";
        }
        // Sleep icon: nap or night depending on the configured nap window
        if (activity.getTime() != null) {
            Date napStart = BTDateTime.timeOfTheDay(activity.getTime(), SingletoneHolder.getInstance(iconText.getContext()).getConfiguration().getNapStartMinute());
            Date napEnd = BTDateTime.timeOfTheDay(activity.getTime(), SingletoneHolder.getInstance(iconText.getContext()).getConfiguration().getNapEndMinute());
            if (activity.getTime().compareTo(napStart) >= 0 && activity.getTime().compareTo(napEnd) < 0) {
                return "W";
            }
            return "V";
        }
        // A sleep whose time is null gets a third string.
        return "c";
    }
}
