/*
 * Plain stand-in for com.draratix.android.sdk.core.JsBridge of the bundled ad SDK (not the real
 * SDK). The real bridge calls a function of the ad script in QuickJS and waits for its answer;
 * no script engine runs here, so a call fails with the call it was asked to make.
 */
package com.draratix.android.sdk.core;

public final class JsBridge {
    public JsBridge(Object engine) {}

    public Object callSuspend(String function, String objectName, String argumentsJson) {
        throw new UnsupportedOperationException("No script engine in the JsBridge stand-in for "
                + objectName + "." + function + "(" + argumentsJson + ")");
    }
}
