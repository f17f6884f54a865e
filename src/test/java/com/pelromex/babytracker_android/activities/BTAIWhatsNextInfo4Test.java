/*
 * Saves a baby so that the launch lands on home rather than on the baby info input, then waits for
 * the card's info button to be visible. It taps the button and waits until BTAIWhatsNextInfo4 is
 * both shown and resumed. The title view must then read the What's Next title string, and tapping
 * OK must bring HomeActivity4 back.
 */
package com.pelromex.babytracker_android.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.database.BTDatabaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The (i) of the What's Next card on home opens the What's Next info under its title, and its OK
 * leads back home.
 */
@RunWith(RobolectricTestRunner.class)
public class BTAIWhatsNextInfo4Test {

    @Test
    public void infoOpensFromTheCardUnderItsTitle() throws Exception {
        BTDatabaseService db = StartTestSupport.start();
        StartTestSupport.saveBaby(db, "Mia");
        Application app = RuntimeEnvironment.getApplication();
        MainActivity4 main = StartTestSupport.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // isShown is true only when the button and all its ancestors are visible, so a card that
        // is present but hidden keeps the wait going.
        StartTestSupport.waitUntil("the What's Next card", () -> StartTestSupport.shown(main) instanceof HomeActivity4
                && main.findViewById(R.id.btai_info) != null && main.findViewById(R.id.btai_info).isShown());

        main.findViewById(R.id.btai_info).performClick();
        // Requiring isResumed as well as the fragment type means the info has passed its view
        // setup before its title is read.
        StartTestSupport.waitUntil("the What's Next info", () -> StartTestSupport.shown(main) instanceof BTAIWhatsNextInfo4
                && StartTestSupport.shown(main).isResumed());
        // The title is compared with the string resource fetched through the activity, so the
        // check holds under any locale the test runs in.
        assertEquals(main.getString(R.string.btai_whats_next_title), ((TextView) main.findViewById(R.id.input_title_icon)).getText().toString());

        main.findViewById(R.id.input_ok).performClick();
        StartTestSupport.waitUntil("home again", () -> StartTestSupport.shown(main) instanceof HomeActivity4);
    }
}
