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
