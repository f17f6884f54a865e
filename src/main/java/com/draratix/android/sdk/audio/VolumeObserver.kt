/*
 * Reports the music stream volume, as a fraction of its maximum, to the script's
 * HYPRAudioStatusManager.onVolumeChange through the JS bridge whenever the observed content
 * changes. A change arriving 150 ms or more after the last immediately handled one is reported at
 * once on the dispatcher. Changes inside that window cancel and replace one delayed job that
 * reports after 200 ms, so a burst ends with a single final report. The maximum volume is read
 * only once, at construction.
 */
package com.draratix.android.sdk.audio

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.os.RemoteException
import androidx.core.content.ContextCompat
import com.draratix.android.sdk.utility.DraraTixLog
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VolumeObserver(
    private val status: AudioEnvironment,
    private val context: Context,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    handler: Handler
) : ContentObserver(handler) {

    private companion object {
        /**
         * The !! throws if the AudioManager system service is unavailable.
         */
        fun resolveAudioManager(observer: VolumeObserver): AudioManager =
            ContextCompat.getSystemService(observer.context, AudioManager::class.java)!!
    }

    /**
     * Starts at 0, so the first change always passes the throttle.
     */
    private val lastChangeTime = AtomicLong(0)
    private val throttleMs = 150L
    private val debounceMs = 200L

    /**
     * The AudioManager instance used to manage volume.
     */
    val audioManager: AudioManager by lazy { resolveAudioManager(this) }

    /**
     * Built during construction, which forces the lazy audioManager lookup then; on
     * RemoteException the maximum falls back to 1, keeping the later division away from zero.
     */
    private val volumeState = VolumeState(
        try {
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        } catch (e: RemoteException) {
            DraraTixLog.e("DraraTixAudioManager", "There was an error getting the current volume.")
            0
        },
        try {
            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        } catch (e: RemoteException) {
            DraraTixLog.e("DraraTixAudioManager", "There was an error getting stream's max volume.")
            1
        },
        0
    )

    /**
     * Holds only the latest delayed report, so at most one is pending.
     */
    private var debounceJob: Job? = null

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        val currentTime = System.currentTimeMillis()
        // Example: last handled at 1000 ms, a change at 1100 ms is deferred, one at 1150 ms runs
        // now.
        if (currentTime - lastChangeTime.get() >= throttleMs) {
            // Process immediately if throttle duration has passed
            lastChangeTime.set(currentTime)
            // This path does not cancel a pending delayed job, which may still report afterward.
            scope.launch(dispatcher) {
                DraraTixLog.d("DraraTixAudioManager", "Volume change processed via throttle")
                val volumeRatio = (try {
                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                } catch (e: RemoteException) {
                    DraraTixLog.e(
                        "DraraTixAudioManager",
                        "There was an error getting the current volume."
                    )
                    0
                }) / volumeState.maxVolumeLevel.toFloat()
                status.jsHolder.jsBridge.evaluate("HYPRAudioStatusManager.onVolumeChange($volumeRatio);")
            }
        } else {
            // Debounce if within throttle duration
            DraraTixLog.d("DraraTixAudioManager", "Volume change ignored by throttle, scheduling debounce")
            debounceJob?.cancel()
            debounceJob = scope.launch(dispatcher) {
                delay(debounceMs)
                DraraTixLog.d("DraraTixAudioManager", "Volume change processed via debounce")
                val volumeRatio = (try {
                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                } catch (e: RemoteException) {
                    DraraTixLog.e(
                        "DraraTixAudioManager",
                        "There was an error getting the current volume."
                    )
                    0
                }) / volumeState.maxVolumeLevel.toFloat()
                status.jsHolder.jsBridge.evaluate("HYPRAudioStatusManager.onVolumeChange($volumeRatio);")
            }
        }
    }

}
