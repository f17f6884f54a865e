/*
 * Tests the joy screen, which requires a photo before it will save. saveJoyWithGalleryPhoto writes
 * a JPEG to the cache, answers the screen's gallery request with it, and saves. joyReviewRow opens
 * the list from openReview and returns the view of the first Joy row. Together these check that
 * the row shows an image and that a stored photo panned and then deleted blocks the next save.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Joy;
import com.pelromex.babytracker_android.data_objects.ReviewData4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InputJoyActivity4Test extends LoggingScreenTestBase {

    @Test
    public void joyWithoutPhotoIsRefused() throws Exception {
        click(R.id.main_other);
        click(R.id.other_button_group_joy);
        waitForScreen(InputJoyActivity4.class);
        type(R.id.input_note, "first smile");
        click(R.id.input_ok);
        waitUntil(() -> alertMessage() != null);

        assertEquals(app.getString(R.string.please_take_a_photo), alertMessage().trim());
        // Nothing of the joy type may be stored after the refusal.
        assertTrue(saved(ActivityType.ActivityTypeJoy).isEmpty());
    }

    @Test
    public void joyPhotoPickedFromTheGalleryShowsOnItsReviewRow() throws Exception {
        saveJoyWithGalleryPhoto();

        assertEquals(View.VISIBLE, joyReviewRow().findViewById(R.id.review_cell_image).getVisibility());
    }

    @Test
    public void aStoredPhotoPannedAndThenDeletedIsNotKept() throws Exception {
        saveJoyWithGalleryPhoto();

        // The joy opened again from the review, its photo panned and then deleted.
        joyReviewRow().findViewById(R.id.review_cell_select).performClick();
        waitForScreen(InputJoyActivity4.class);
        View image = main.findViewById(R.id.input_image);
        // Waits for both the delete button and a loaded drawable, so the touches below act on the
        // stored photo as shown.
        waitUntil(() -> main.findViewById(R.id.input_image_delete).getVisibility() == View.VISIBLE && ((ImageView) image).getDrawable() != null);
        // The down, move and up events share one uptime base and are 50 ms apart. They drag 40
        // pixels to the right, with x going from 50 to 90 and y fixed at 50.
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 90, 50, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 90, 50, 0));
        click(R.id.input_image_delete);
        click(R.id.input_image_delete_confirm);

        // Without a photo the joy is not saved.
        click(R.id.input_ok);
        waitUntil(() -> alertMessage() != null);
        assertEquals(app.getString(R.string.please_take_a_photo), alertMessage().trim());
    }

    /** A joy saved with a photo picked from the gallery, back on home. */
    private void saveJoyWithGalleryPhoto() throws Exception {
        // A blank 200 by 150 bitmap compressed to JPEG at quality 90 gives a real image file for
        // the gallery result to point to.
        File picked = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(R.id.main_other);
        click(R.id.other_button_group_joy);
        waitForScreen(InputJoyActivity4.class);
        click(R.id.input_image_photo);
        // Takes the intent the photo button started for a result and answers it with RESULT_OK and
        // a file Uri, as a gallery pick would.
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The delete button becoming visible is the signal that the picked photo is in place, so
        // the save waits for it.
        waitUntil(() -> main.findViewById(R.id.input_image_delete).getVisibility() == View.VISIBLE);
        saveAndReturnHome();
    }

    /** The joy's row on the review, scrolled into view. */
    private View joyReviewRow() throws Exception {
        ReviewData4 review = openReview();
        RecyclerView list = main.findViewById(R.id.review_list);
        int row = 0;
        while (!(review.getActivity(row) instanceof Joy)) row++;
        final int joyRow = row;
        // The row is scrolled into view and waited for, because findViewHolderForAdapterPosition
        // returns null for rows not laid out yet.
        list.scrollToPosition(joyRow);
        waitUntil(() -> list.findViewHolderForAdapterPosition(joyRow) != null);
        return list.findViewHolderForAdapterPosition(joyRow).itemView;
    }
}
