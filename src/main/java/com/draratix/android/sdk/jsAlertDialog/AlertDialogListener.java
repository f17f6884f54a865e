package com.draratix.android.sdk.jsAlertDialog;

/**
 * Listener interface for receiving a message from an alert dialog.
 */
public interface AlertDialogListener {
    /**
     * Propagate a message from an alert dialog.
     * @param message The message.
     */
    void onMessage(String message);
}
