/*
 * Builds the What's Next widget from a snapshot made in the test, applies the resulting
 * RemoteViews to a spare FrameLayout and reads the texts back by view ID. A content snapshot must
 * fill the name, headline and prediction rows and hide the message group. Switching the same
 * snapshot to the needs-models state must show the message group with the unavailable text
 * instead.
 */
package com.pelromex.babytracker_android.btai;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

/**
 * The What's Next widget's RemoteViews built for a snapshot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BTAIWidgetRenderTest {

    /**
     * Assumes the ID names a TextView in the applied layout; otherwise the lookup or the cast
     * fails.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void rendersPredictionsAndMessageState() {
        Context context = RuntimeEnvironment.getApplication();
        // Seconds since the epoch, the unit the snapshot fields use. Every prediction below is an
        // offset from it, so the relative texts are fixed.
        double now = 1_900_000_000.0;
        BTAIWhatsNextSnapshot s = new BTAIWhatsNextSnapshot();
        s.babyID = "b1";
        s.babyName = "Mia";
        s.state = BTAIWhatsNextSnapshot.STATE_CONTENT;
        s.generatedAt = now;
        s.p50 = now + 30 * 60;
        s.feed = now + 90 * 60;
        s.diaper = now + 45 * 60;
        s.validUntil = now + 3 * 3600;

        View v = new BTAIWidgetRender(context, s, now, 1).build(250, 110).apply(context, new FrameLayout(context));
        // Expected clock times use the same locale-dependent time format, so the assertions hold
        // under both 12- and 24-hour settings.
        String onset = DateFormat.getTimeFormat(context).format(new Date((long) (s.p50 * 1000)));
        String feedAt = DateFormat.getTimeFormat(context).format(new Date((long) (s.feed * 1000)));
        assertEquals("Mia", text(v, R.id.wn_baby_name));
        assertEquals("Around " + onset, text(v, R.id.wn_headline));
        // 90 * 60 = 5400 s from now, which the row shows as "1h 30m" together with the clock time.
        assertEquals("Feed in 1h 30m, around " + feedAt, text(v, R.id.wn_row_feed));
        // 45 * 60 = 2700 s gives "45m" with no hour part and no clock time.
        assertEquals("Diaper change in 45m", text(v, R.id.wn_row_diaper));
        assertEquals(View.GONE, v.findViewById(R.id.wn_message_group).getVisibility());

        // Only the state changes and the predictions stay set, so the message group must be chosen
        // by state alone.
        s.state = BTAIWhatsNextSnapshot.STATE_NEEDS_MODELS;
        View m = new BTAIWidgetRender(context, s, now, 1).build(250, 110).apply(context, new FrameLayout(context));
        assertEquals(View.VISIBLE, m.findViewById(R.id.wn_message_group).getVisibility());
        assertEquals(context.getString(R.string.btai_state_unavailable), text(m, R.id.wn_message));
    }
}
