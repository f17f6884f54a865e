/*
 * Covers two paths of the home-screen widget. In the first, settings for widget 7 are stored; a
 * diaper save must be reported to ShadowWidgetHost as a change of that widget's list; and the
 * factory from BTWidgetService4 must then yield one row with the diaper's status and time. In the
 * second, the widget is bound from provider info read out of the manifest and its configure screen
 * is saved. The widget view must then show the baby's name, and its diaper button must lead
 * MainActivity4 to the diaper screen. Both tests need StartTestSupport.start() to bind the
 * database service first.
 */
package com.pelromex.babytracker_android.component;

import static com.pelromex.babytracker_android.activities.StartTestSupport.call;
import static com.pelromex.babytracker_android.activities.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.activities.InputDiaperActivity4;
import com.pelromex.babytracker_android.activities.MainActivity4;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.Date;
import java.util.EnumSet;

/**
 * The home-screen widget as a launcher places it: set up through the configure screen its provider
 * info names, its buttons open their screens, and its list shows the baby's last entries, read
 * through the database service the widget's factory binds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class BTWidgetRemoteViewsFactory4Test {

    @Test
    public void listShowsTheBabysLastDiaper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BTDatabaseService service = StartTestSupport.start();
        Baby baby = new Baby();
        baby.setName("Ann");
        // Born sixty days before now, so the baby has a past birth date.
        baby.setDob(new Date(System.currentTimeMillis() - 60L * 24 * 3600 * 1000));
        // A result code of 0 means the save succeeded.
        assertEquals(0, call(cb -> service.saveBabyAsync(baby, cb, null)).resultCode);

        // The widget added for the baby, as its configuration screen stores it.
        WidgetSettings settings = new WidgetSettings();
        // ID 7 must match the intent extra below and the expected "7 <list id>" record.
        settings.widgetID = 7;
        settings.baby = baby;
        settings.buttonSet = EnumSet.of(ActivityType.ActivityTypeDiaper);
        SingletoneHolder.getInstance(app).getConfiguration().setWidgetSettings(app, settings);

        // An entry written through the database service tells the host that the widget's list
        // changed, and the host reloads it.
        Diaper diaper = new Diaper(baby);
        diaper.setStatus(DiaperStatus.DiaperStatusPoopy);
        assertEquals(0, call(cb -> service.saveDiaperAsync(diaper, cb, null)).resultCode);
        ShadowWidgetHost widgetHost = Shadow.extract(AppWidgetManager.getInstance(app));
        // The record is the widget ID, a space and the view ID, as ShadowWidgetHost writes it. The
        // whole list is printed if the check fails.
        assertTrue(widgetHost.listsChanged.toString(), widgetHost.listsChanged.contains("7 " + R.id.widget_list));

        Intent intent = new Intent(app, BTWidgetService4.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        // The factory comes from the created service for the same intent, so it reads the settings
        // of widget 7.
        BTWidgetRemoteViewsFactory4 factory = (BTWidgetRemoteViewsFactory4) Robolectric.buildService(BTWidgetService4.class, intent)
                .create().get().onGetViewFactory(intent);
        factory.onCreate();
        // Lets work posted by onCreate finish before the data load starts.
        shadowOf(Looper.getMainLooper()).idle();
        // The host calls this on a binder thread, which waits for the data while the answer
        // comes through the main looper.
        Thread host = new Thread(factory::onDataSetChanged);
        // onDataSetChanged blocks until its answer arrives through the main looper, so it runs on
        // its own thread while this thread idles the looper.
        host.start();
        // Up to 2000 passes of a 10 ms join, about twenty seconds in all, ending early once the
        // thread finishes.
        for (int i = 0; i < 2000 && host.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            host.join(10);
        }

        // Only one entry was saved, so the list holds one row.
        assertEquals(1, factory.getCount());
        RemoteViews row = factory.getViewAt(0);
        View view = row.apply(app, new FrameLayout(app));
        TextView last = view.findViewById(R.id.widget_item_last);
        // The expected text is the status as the app formats it for this context, not a fixed
        // string.
        assertEquals(DiaperStatus.DiaperStatusPoopy.toString(app), last.getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.widget_item_time)).getText().length() > 0);
    }

    @Test
    public void widgetIsSetUpThroughItsConfigureScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BTDatabaseService service = StartTestSupport.start();
        StartTestSupport.saveBaby(service, "Ann");
        // The launcher binds the widget with the provider info of the manifest, has the provider
        // update it and opens the configure screen that the info names.
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The info is built from the manifest rather than filled in by hand, so a missing
        // configure attribute fails the test.
        AppWidgetProviderInfo info = providerInfo(app, BTWidgetProvider4.class);
        shadowOf(manager).addInstalledProvider(info);
        shadowOf(manager).bindAppWidgetId(8, info.provider);
        // The provider runs its update before the configure screen opens, in the order a launcher
        // uses.
        new BTWidgetProvider4().onUpdate(app, manager, new int[]{8});
        assertNotNull("no configure screen", info.configure);
        Intent configure = new Intent().setComponent(info.configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8);
        // The configure class is loaded by name and must be an Activity, or asSubclass throws.
        Activity screen = Robolectric.buildActivity(Class.forName(info.configure.getClassName()).asSubclass(Activity.class), configure)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving on the configure screen stores the settings and finishes the screen. waitUntil
        // polls for finishing because the save answers asynchronously.
        screen.findViewById(R.id.InputBSave).performClick();
        waitUntil("the widget set up", screen::isFinishing);

        // The view the manager holds for widget 8 after the configure screen updated it.
        View widget = shadowOf(manager).getViewFor(8);
        TextView name = widget.findViewById(R.id.widget_baby_name);
        assertNotNull("not the widget's own layout", name);
        assertEquals("Ann", name.getText().toString());
        widget.findViewById(R.id.widget_diaper).performClick();
        // The button's intent is the next started activity; feeding it to MainActivity4 must route
        // to the diaper input screen.
        MainActivity4 main = Robolectric.buildActivity(MainActivity4.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitUntil("the diaper screen", () -> StartTestSupport.shown(main) instanceof InputDiaperActivity4);
    }

    /** What a launcher reads from the manifest's provider info: the provider and its configure screen. */
    private static AppWidgetProviderInfo providerInfo(Application app, Class<?> provider) throws Exception {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        // Loads the XML named by the receiver's appwidget-provider meta-data. This throws if the
        // receiver or its meta-data is missing.
        XmlResourceParser xml = app.getPackageManager().getReceiverInfo(info.provider, PackageManager.GET_META_DATA)
                .loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Skips ahead to the first start tag, the root element, which carries the provider
        // attributes.
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        // The configure attribute is read in the Android namespace and holds the activity's class
        // name.
        String configure = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
        if (configure != null) {
            // The name is used as given, so it must be fully qualified for Class.forName in the
            // test to load it.
            info.configure = new ComponentName(app.getPackageName(), configure);
        }
        return info;
    }
}
