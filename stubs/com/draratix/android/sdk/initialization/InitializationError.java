/*
 * Plain stand-in for com.draratix.android.sdk.initialization.InitializationError of the bundled
 * ad SDK (not the real SDK): only the type the init listeners are told; no listener reads it here.
 */
package com.draratix.android.sdk.initialization;

public final class InitializationError {
    public InitializationError(String message) {}
}
