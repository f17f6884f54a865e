/*
 * Exposes itself to the QuickJS engine as a global at construction, so script code can report
 * audio start and end, each forwarded on a new coroutine to the SDK audio ad listener.
 */
package com.draratix.android.sdk.audio

import com.draratix.android.sdk.core.SdkState
import com.draratix.android.sdk.core.js.QuickJsEngine
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Publishes audio start/end events. */
internal class AudioEventPublisher(
    engine: QuickJsEngine,
    private val scope: CoroutineScope,
) : AudioEventListener, CoroutineScope by scope {
    init {
        engine.exposeGlobal("HYPRAudioEventPublisherNative", this)
    }

    override fun onAudioEnd() {
        // The listener is read when the coroutine runs, and nothing happens if none is set.
        launch {
            SdkState.instance.audioAdListener?.onAdAudioEnd()
        }
    }

    override fun onAudioStart() {
        launch {
            SdkState.instance.audioAdListener?.onAdAudioStart()
        }
    }
}
