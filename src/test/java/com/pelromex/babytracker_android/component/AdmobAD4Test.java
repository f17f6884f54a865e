/*
 * Adds an AdmobAD4 fragment to a bare activity and waits for its consent flow to finish. The
 * fragment's root must hold an AdView. Once the consent work, the engine start and the banner load
 * have run, the AdView holds one child, the ad-free view is hidden, and both the MobileFuse and
 * the Smaato SDKs report being set up.
 */
package com.pelromex.babytracker_android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdView;
import com.mobilefuse.sdk.MobileFuse;
import com.pelromex.babytracker_android.R;
import com.smaato.sdk.core.SmaatoSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * AdmobAD4's consent flow against the UMP stand-in (a user who has not been asked and no form to
 * ask with): the ad SDKs are still started and the banner loads its placeholder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdmobAD4Test {

    @Test
    public void consentFlowStartsAdEnginesAndLoadsBanner() throws Exception {
        // setup() takes the activity to resumed, so commitNow can attach the fragment at once.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AdmobAD4 ad = new AdmobAD4();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ad).commitNow();

        View root = ad.getView();
        AdView adView = null;
        // Only direct children of the root are searched; the last AdView found wins.
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            if (((ViewGroup) root).getChildAt(i) instanceof AdView) adView = (AdView) ((ViewGroup) root).getChildAt(i);
        }
        assertNotNull(adView);
        // consent update, form dismissal, engine init on its thread, then the banner load
        long until = System.currentTimeMillis() + 10000;
        // Polls in real time for up to ten seconds because part of the flow runs off the main
        // thread. Each pass idles the main looper so that callbacks posted back to it run.
        while (adView.getChildCount() == 0 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, adView.getChildCount());
        // The ad-free view stays hidden because the consent flow did not end in an ad-free state.
        assertEquals(View.GONE, root.findViewById(R.id.ad_free).getVisibility());
        assertNotNull(MobileFuse.getPrivacyPreferences());
        assertTrue(SmaatoSdk.isSmaatoSdkInitialised());
    }
}
