/*
 * Tracks MobileFuse SDK initialization for each app key, so requests for one key start the SDK
 * once and every waiting caller hears the result. initSdk answers at once when the key is
 * INITIALIZED. Otherwise it queues the callback, and from IDLE or FAILED it sets INITIALIZING and
 * calls MobileFuse.init. The init listener records the final state and runs that key's queue.
 * initSdkWithMultipleAppKeys runs initSdk over a set of keys one after another and reports whether
 * any succeeded. State lives in two companion maps shared by all callers.
 */
package com.google.ads.mediation.mobilefuse

import android.content.Context
import com.mobilefuse.sdk.MobileFuse
import com.mobilefuse.sdk.MobileFuseSettings
import com.mobilefuse.sdk.SdkInitListener
import kotlin.jvm.JvmStatic

internal class MobileFuseHelper {
    companion object {
        const val PARAM_NAME_APP_KEY = "appKey"
        const val PARAM_NAME_PLACEMENT_ID = "placementId"
        const val PARAM_NAME_INITIALLY_MUTED = "initiallyMuted"

        /**
         * A key with no entry is treated as IDLE. FAILED lets the next initSdk call try again.
         */
        private val sdkStates = mutableMapOf<String, SdkInitState>()

        /**
         * Callbacks waiting on an initialization in progress, stored per app key. The whole list
         * is removed when the SDK reports back, so each callback runs once.
         */
        private val awaitingInitListeners = mutableMapOf<String, MutableList<(success: Boolean) -> Unit>>()

        @JvmStatic
        fun initSdk(
            context: Context,
            appKey: String,
            completeAction: (success: Boolean) -> Unit
        ) {
            val initState = getInitState(appKey) ?: SdkInitState.IDLE
            if (initState == SdkInitState.INITIALIZED) {
                // The SDK has already been initialized
                completeAction(true)
                return
            }

            // The SDK has not been initialized yet
            if (awaitingInitListeners[appKey] == null) {
                awaitingInitListeners[appKey] = mutableListOf()
            }
            // The callback is queued even while initialization is in progress, so a second caller
            // during INITIALIZING gets the same result as the first.
            awaitingInitListeners[appKey]?.add(completeAction)

            when (initState) {
                SdkInitState.IDLE,
                SdkInitState.FAILED -> {
                    // The state is set before MobileFuse.init, so calls that arrive while it runs
                    // only queue.
                    setInitState(appKey, SdkInitState.INITIALIZING)

                    // Tells the SDK which adapter is calling before init. The version matches the
                    // string parsed in getAdapterVersionInfo.
                    MobileFuseSettings.setSdkAdapter(
                        "admob_custom",
                        "1.12.0.0"
                    )

                    MobileFuse.init(context, appKey, object : SdkInitListener {
                        override fun onInitSuccess() {
                            setInitState(appKey, SdkInitState.INITIALIZED)
                            synchronized(Companion) {
                                // remove, not get, empties the queue, so a retry after FAILED
                                // starts with a fresh list.
                                val completeActions = awaitingInitListeners.remove(appKey)
                                completeActions?.forEach { it(true) }
                            }
                        }

                        override fun onInitError() {
                            setInitState(appKey, SdkInitState.FAILED)
                            synchronized(Companion) {
                                val completeActions = awaitingInitListeners.remove(appKey)
                                completeActions?.forEach { it(false) }
                            }
                        }
                    })
                }

                else -> {
                    // MobileFuse SDK initialization has already started
                    // Result listener registered for later case
                    // Do nothing
                }
            }
        }

        fun initSdkWithMultipleAppKeys(
            context: Context,
            appKeys: Set<String>,
            completeAction: (success: Boolean) -> Unit
        ) {

            // An empty set fails at once, because no key can succeed.
            if (appKeys.isEmpty()) {
                completeAction(false)
                return
            }

            val appKeysIterator = appKeys.iterator()
            // completed counts finished keys. completeSucceed turns true on the first success and
            // stays true.
            var completed = 0
            var completeSucceed = false
            fun appKeyCompleteAction(success: Boolean) {
                completed++
                if (success) {
                    completeSucceed = true
                }

                // Keys run one after another: the next starts only after the previous one reports.
                // For example, with {A, B}, A fails and B succeeds, and the result is
                // completeAction(true) after two callbacks.
                if (completed >= appKeys.size || !appKeysIterator.hasNext()) {
                    completeAction(completeSucceed)
                    return
                }

                val nextAppKey = appKeysIterator.next()
                // Recursive call
                initSdk(context, nextAppKey, ::appKeyCompleteAction)
            }

            // Call initialization for first app key in the iterator
            val nextAppKey = appKeysIterator.next()
            initSdk(context, nextAppKey, ::appKeyCompleteAction)
        }

        private fun getInitState(appKey: String) = sdkStates[appKey]

        private fun setInitState(appKey: String, initState: SdkInitState) = initState.apply {
            sdkStates[appKey] = this
        }
    }
}
