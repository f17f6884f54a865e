/*
 * Calls methods of AdJsInterface and MraidJsInterface as a creative's script would, and records
 * what each hands to its callback as event=message strings in call order. Plain arguments arrive
 * as their text form, and a call with no argument posts a null message. setOrientationProperties
 * instead packs its two arguments into a JSON object.
 */
package com.draratix.android.sdk.jsinterface;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The creative's JS calls handed on to the web view's event source under their event names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsInterfaceTest {

    @Test
    public void callsArePostedAsEvents() throws Exception {
        List<String> events = new ArrayList<>();
        // Both interfaces add to the same list, so the indexes below follow the order of the calls
        // across both interfaces.
        AdJsInterface ad = new AdJsInterface((event, message) -> events.add(event + "=" + message));
        MraidJsInterface mraid = new MraidJsInterface((event, message) -> events.add(event + "=" + message));

        ad.startOMSession("{\"forVideo\":true}");
        ad.setClosable(true);
        ad.closeAd();
        mraid.createCalendarEvent("{\"description\":\"x\"}");
        mraid.setOrientationProperties(false, "portrait");

        assertEquals("startOMSession={\"forVideo\":true}", events.get(0));
        assertEquals("setClosable=true", events.get(1));
        assertEquals("closeAd=null", events.get(2));
        assertEquals("createCalendarEvent={\"description\":\"x\"}", events.get(3));
        // The event prefix is cut off so the rest parses as a JSON object. getString then reads
        // the boolean back in its text form.
        JSONObject orientation = new JSONObject(events.get(4).substring("setOrientationProperties=".length()));
        assertEquals("false", orientation.getString("allowOrientationChange"));
        assertEquals("portrait", orientation.getString("forceOrientationChange"));
    }
}
