/*
 * Starts the app on its main screen as a trial install with a saved current baby, then drives the
 * banner through window focus and the hide-ad action. The preference write and the trial flag are
 * set before the launch because they decide whether ads are shown at all. The banner is found by
 * walking the ad container's children, so the lookup returns null once the fragment is removed.
 */
package com.pelromex.babytracker_android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.activities.MainActions;
import com.pelromex.babytracker_android.activities.MainActivity4;
import com.pelromex.babytracker_android.activities.StartTestSupport;
import com.pelromex.babytracker_android.btai.BTAIPlusManager;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.database.BTDatabaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The banner on the main screen: MainActivity4 adds AdmobAD4 at its first window focus (ShowAD),
 * and HideAd takes it away.
 */
@RunWith(RobolectricTestRunner.class)
public class AdmobAD4BannerTest {

    /**
     * Descends from the container, always taking the last child, and returns the first AdView it
     * reaches. It returns null when a level has no children or is not a group.
     */
    private static AdView banner(MainActivity4 main) {
        ViewGroup container = main.findViewById(R.id.ad_container4);
        for (View v = container; v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0; ) {
            View child = ((ViewGroup) v).getChildAt(((ViewGroup) v).getChildCount() - 1);
            if (child instanceof AdView) return (AdView) child;
            v = child;
        }
        return null;
    }

    @Test
    public void bannerShownAndHiddenThroughMainActions() throws Exception {
        BTDatabaseService db = StartTestSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        // BTAI sets up its plus manager once per process, so an earlier test's app would answer.
        BTAIPlusManager.initialize(app);
        // a trial install that is not fresh any more shows ads
        app.getSharedPreferences("btai_plus", Context.MODE_PRIVATE).edit().putBoolean("fresh_install", false).commit();
        // The current baby is set before the launch so that the main screen opens on it.
        Baby baby = StartTestSupport.saveBaby(db, "Mia");
        SingletoneHolder.getInstance(app).getConfiguration().setCurrentBabyID(baby.getObjectID());
        SingletoneHolder.getInstance(app).getConfiguration().setTrialVersion(true);
        // Launches through the package's launch intent, the same path a launcher takes.
        MainActivity4 main = StartTestSupport.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        // Ads are only added at the first focus, so the test fires that focus by hand.
        main.onWindowFocusChanged(true);
        // One child inside the AdView means the placeholder ad has loaded.
        StartTestSupport.waitUntil("the banner placeholder", () -> banner(main) != null && banner(main).getChildCount() == 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad_container4).getVisibility());

        // The action is sent the way other screens send it, with no payload.
        main.onMainActions(MainActions.MainActionsType.MainActionsTypeHideAd, null);
        StartTestSupport.waitUntil("the banner removed", () -> banner(main) == null);
        assertEquals(View.GONE, main.findViewById(R.id.ad_container4).getVisibility());
        // The fragment itself is removed from the container, not only hidden.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.ad_container4));
    }
}
