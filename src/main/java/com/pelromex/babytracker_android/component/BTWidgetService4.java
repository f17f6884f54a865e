/*
 * Supplies the widget host with a new BTWidgetRemoteViewsFactory4 for each request, passing the
 * application context and the widget's intent.
 */
package com.pelromex.babytracker_android.component;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class BTWidgetService4 extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(final Intent intent) {
        return new BTWidgetRemoteViewsFactory4(getApplicationContext(), intent);
    }
}
