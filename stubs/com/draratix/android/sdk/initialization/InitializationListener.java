/*
 * Plain stand-in for com.draratix.android.sdk.initialization.InitializationListener of the
 * bundled ad SDK (not the real SDK).
 */
package com.draratix.android.sdk.initialization;

public interface InitializationListener {
    void onError(InitializationError error);
}
