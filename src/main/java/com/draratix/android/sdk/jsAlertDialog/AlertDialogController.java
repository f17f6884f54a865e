/*
 * Bundles a dialog host with two view controllers and an insertion-ordered map of pending alerts,
 * and links the host back to this controller on construction so the host can reach these fields.
 */
package com.draratix.android.sdk.jsAlertDialog;

import com.draratix.android.sdk.activity.DraraTixBaseViewController;

import java.util.LinkedHashMap;

/**
 * Holds the dialog host and view controllers for JavaScript alert dialogs and registers itself with the host.
 */
public final class AlertDialogController {
    public final JsAlertDialogHost handler;
    public final DraraTixBaseViewController topViewController;
    public final DraraTixBaseViewController parentViewController;
    public final LinkedHashMap pendingAlerts;

    public AlertDialogController(JsAlertDialogHost handler,
                                 DraraTixBaseViewController topViewController,
                                 DraraTixBaseViewController parentViewController) {
        this.handler = handler;
        this.topViewController = topViewController;
        this.parentViewController = parentViewController;
        pendingAlerts = new LinkedHashMap<>();
        // Assigned last, so the host is only handed this controller once every field is set.
        handler.controller = this;
    }
}
