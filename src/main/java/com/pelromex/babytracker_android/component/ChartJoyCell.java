/*
 * Fills a milestone-style chart row for any activity on the calling thread: date-only text, the
 * activity type's string form as the name, the note, and the first picture's thumbnail decoded
 * right away. It reuses the parent's inflated layout, its click handlers and its hasPic and
 * position fields, so the photo button reports a tap only when a thumbnail was found.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.Picture;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.ArrayList;

public class ChartJoyCell extends ChartMilestoneCell {

    public ChartJoyCell(Context context) {
        super(context);
    }

    public ChartJoyCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the parent, it does not check the activity type or start a background load; a null
     * picture list, an empty list or a null thumbnail all fall back to the default photo.
     */
    @Override
    public void setActivity(Activity activity, int position) {
        ImageButton pictureButton = (ImageButton)this.findViewById(R.id.ChartMilestonePic);
        TextView dateText = (TextView)this.findViewById(R.id.ChartMilestoneDate);
        TextView nameText = (TextView)this.findViewById(R.id.ChartMilestoneName);
        TextView noteText = (TextView)this.findViewById(R.id.ChartMilestoneNote);

        dateText.setText(BTDateTime.shortStringForDateOnly(this.getContext(), activity.getTime()));
        nameText.setText(activity.getActivityType().toString());
        // A null note clears whatever text the recycled cell already held.
        if (activity.getNote() != null)
            noteText.setText(activity.getNote());
        else
            noteText.setText("");

        Bitmap bitmap = null;
        ArrayList<Picture> pictures = activity.getPictureNote();
        if (pictures != null && pictures.size() > 0)
            bitmap = pictures.get(0).getThumbnail(this.getContext());

        // hasPic set here gates the photo tap in the parent and the bitmap recycle that the parent
        // does on detach.
        if (bitmap == null) {
            pictureButton.setScaleType(ImageView.ScaleType.CENTER);
            pictureButton.setImageResource(R.drawable.default_baby_photo_s);
            hasPic = false;
        } else {
            pictureButton.setImageBitmap(bitmap);
            pictureButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
            hasPic = true;
        }

        this.position = position;
    }

}
