/*
 * Gathers static helpers that each build one platform object, cast a value, read a dialog's back
 * dispatcher or write one field on an object the caller passes in. The object holds no state, so
 * the helpers share nothing and need no call order. Each helper does one direct call with no
 * checks of its own, so any invalid argument goes straight to the platform call.
 */
package androidx.activity

import android.app.NotificationChannel
import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.media.session.MediaSession
import android.os.Bundle
import android.view.WindowManager
import android.view.inspector.InspectionCompanion
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

object ComponentDialogApiModelOutline0 {
    @JvmStatic
    fun createNotificationChannel(id: String, name: CharSequence, importance: Int): NotificationChannel =
        NotificationChannel(id, name, importance)

    @JvmStatic
    fun createJobWorkItem(intent: Intent): JobWorkItem = JobWorkItem(intent)

    @JvmStatic
    fun createShortcutInfoBuilder(context: Context, id: String): ShortcutInfo.Builder =
        ShortcutInfo.Builder(context, id)

    @JvmStatic
    fun createMediaSession(context: Context, tag: String, sessionInfo: Bundle?): MediaSession =
        MediaSession(context, tag, sessionInfo)

    @JvmStatic
    fun createUninitializedPropertyMapException() = InspectionCompanion.UninitializedPropertyMapException()

    /**
     * A null argument returns null, but a non-null value that is not an OnBackInvokedCallback
     * throws ClassCastException.
     */
    @JvmStatic
    fun castToOnBackInvokedCallback(o: Any?): OnBackInvokedCallback? = (o as OnBackInvokedCallback?)

    @JvmStatic
    fun getOnBackInvokedDispatcher(dialog: ComponentDialog): OnBackInvokedDispatcher = dialog.onBackInvokedDispatcher

    /**
     * Has no body or effect, so calling it any number of times changes nothing.
     */
    @JvmStatic
    fun doNothing() {
        // no-op
    }

    @JvmStatic
    fun setColorMode(configuration: Configuration, colorMode: Int) {
        // Writes into the caller's Configuration in place and returns nothing, so the change shows
        // wherever that instance is shared.
        configuration.colorMode = colorMode
    }

    @JvmStatic
    fun setLayoutInDisplayCutoutMode(params: WindowManager.LayoutParams, layoutInDisplayCutoutMode: Int) {
        // Changes the given LayoutParams in place without checking the mode value.
        params.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
    }
}
