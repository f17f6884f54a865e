package com.pelromex.babytracker_android.component;

import static com.pelromex.babytracker_android.activities.StartTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.activities.StartTestSupport;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.Diaper;
import com.pelromex.babytracker_android.data_objects.DiaperStatus;
import com.pelromex.babytracker_android.data_objects.WidgetSettings;
import com.pelromex.babytracker_android.database.BTDatabaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.EnumSet;

/**
 * The home-screen widget's list: a widget set up for a baby shows that baby's last entries, read
 * through the database service the widget's factory binds.
 */
@RunWith(RobolectricTestRunner.class)
public class BTWidgetRemoteViewsFactory4Test {

    @Test
    public void listShowsTheBabysLastDiaper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BTDatabaseService service = StartTestSupport.start();
        Baby baby = new Baby();
        baby.setName("Ann");
        baby.setDob(new Date(System.currentTimeMillis() - 60L * 24 * 3600 * 1000));
        assertEquals(0, call(cb -> service.saveBabyAsync(baby, cb, null)).resultCode);
        Diaper diaper = new Diaper(baby);
        diaper.setStatus(DiaperStatus.DiaperStatusPoopy);
        assertEquals(0, call(cb -> service.saveDiaperAsync(diaper, cb, null)).resultCode);

        // The widget added for the baby, as its configuration screen stores it.
        WidgetSettings settings = new WidgetSettings();
        settings.widgetID = 7;
        settings.baby = baby;
        settings.buttonSet = EnumSet.of(ActivityType.ActivityTypeDiaper);
        SingletoneHolder.getInstance(app).getConfiguration().setWidgetSettings(app, settings);

        Intent intent = new Intent(app, BTWidgetService4.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        BTWidgetRemoteViewsFactory4 factory = (BTWidgetRemoteViewsFactory4) Robolectric.buildService(BTWidgetService4.class, intent)
                .create().get().onGetViewFactory(intent);
        factory.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The host calls this on a binder thread, which waits for the data while the answer
        // comes through the main looper.
        Thread host = new Thread(factory::onDataSetChanged);
        host.start();
        for (int i = 0; i < 2000 && host.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            host.join(10);
        }

        assertEquals(1, factory.getCount());
        RemoteViews row = factory.getViewAt(0);
        View view = row.apply(app, new FrameLayout(app));
        TextView last = view.findViewById(R.id.widget_item_last);
        assertEquals(DiaperStatus.DiaperStatusPoopy.toString(app), last.getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.widget_item_time)).getText().length() > 0);
    }
}
