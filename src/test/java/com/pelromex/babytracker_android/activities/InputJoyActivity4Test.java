package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ActivityType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertTrue(saved(ActivityType.ActivityTypeJoy).isEmpty());
    }
}
