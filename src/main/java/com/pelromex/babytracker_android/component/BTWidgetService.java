/*
 * Hands widget collection views a new BTWidghetRemoteViewsFactory per request, built from the
 * application context and request intent.
 */
package com.pelromex.babytracker_android.component;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class BTWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		
		return new BTWidghetRemoteViewsFactory(this.getApplicationContext(),
                intent);
	}
	

}
