/*
 * Plain stand-in for com.draratix.android.sdk.activity.DraraTixBaseViewController of the bundled
 * ad SDK (not the real SDK): only the type AlertDialogController holds.
 */
package com.draratix.android.sdk.activity;

public abstract class DraraTixBaseViewController {
}
