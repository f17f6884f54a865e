/*
 * Plain stand-in for com.draratix.android.sdk.jsAlertDialog.JsAlertDialogHost of the bundled ad
 * SDK (not the real SDK): points back at its AlertDialogController.
 */
package com.draratix.android.sdk.jsAlertDialog;

public class JsAlertDialogHost {
    public AlertDialogController controller;
}
