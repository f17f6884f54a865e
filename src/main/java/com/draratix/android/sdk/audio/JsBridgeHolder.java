/*
 * Keeps a single QuickJsEngine reference in one final field, so the engine can be passed around as
 * one object.
 */
package com.draratix.android.sdk.audio;

import com.draratix.android.sdk.core.js.QuickJsEngine;

import org.jetbrains.annotations.NotNull;

public final class JsBridgeHolder {

    @NotNull
    public final QuickJsEngine jsBridge;

    public JsBridgeHolder(@NotNull QuickJsEngine jsBridge) {
        this.jsBridge = jsBridge;
    }
}
