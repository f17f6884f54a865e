/*
 * Replaces AppWidgetManager.notifyAppWidgetViewDataChanged for tests that name this shadow. Each
 * call is recorded instead of reaching a host, and all other calls fall through to
 * ShadowAppWidgetManager.
 */
package com.pelromex.babytracker_android.component;

import android.appwidget.AppWidgetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the widget host's side of AppWidgetManager, which Robolectric leaves out: it
 * keeps each "list changed" the app sends, as "widget ID list view ID".
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {
    /**
     * Grows with every call; nothing in this class clears it.
     */
    public final List<String> listsChanged = new ArrayList<>();

    @Implementation
    protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
        // Adds one record per widget ID, so a single call for three widgets adds three entries.
        for (int id : appWidgetIds) {
            listsChanged.add(id + " " + viewId);
        }
    }
}
