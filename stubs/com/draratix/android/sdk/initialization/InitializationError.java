/*
 * Plain stand-in for com.draratix.android.sdk.initialization.InitializationError of the bundled
 * ad SDK (not the real SDK).
 */
package com.draratix.android.sdk.initialization;

public final class InitializationError {
    private final String message;

    public InitializationError(String message) {
        this.message = message;
    }

    public String getMessage() { return message; }
}
