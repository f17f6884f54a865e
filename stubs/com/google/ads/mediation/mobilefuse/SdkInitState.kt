/*
 * Plain stand-in for com.google.ads.mediation.mobilefuse.SdkInitState of the MobileFuse AdMob
 * mediation adapter (not the real adapter): the states that the project's MobileFuseHelper keeps.
 */
package com.google.ads.mediation.mobilefuse

/**
 * Where the MobileFuse SDK start of one app key stands.
 */
internal enum class SdkInitState {
    IDLE,
    INITIALIZING,
    INITIALIZED,
    FAILED
}
