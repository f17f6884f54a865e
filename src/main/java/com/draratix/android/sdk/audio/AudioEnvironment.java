/*
 * Bundles the Android context, coroutine scope, dispatcher and JavaScript engine holder that the
 * audio code shares. At construction it wires a native audio listener into the JavaScript engine.
 * The volume observer is built lazily on first access, so no main-looper Handler or observer
 * exists until a listener method reads it.
 */
package com.draratix.android.sdk.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.draratix.android.sdk.core.js.QuickJsEngine;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

public final class AudioEnvironment {

    @NotNull
    public final Context context;

    @NotNull
    public final JsBridgeHolder jsHolder;

    @NotNull
    public final CoroutineScope scope;

    @NotNull
    public final CoroutineDispatcher dispatcher;

    @NotNull
    public final Lazy volumeObserver;

    public AudioEnvironment(@NotNull Context context, @NotNull CoroutineScope scope, @NotNull JsBridgeHolder jsHolder, @NotNull QuickJsEngine jsBridge, @NotNull CoroutineDispatcher scoreboardIo) {
        this.context = context;
        this.scope = scope;
        this.jsHolder = jsHolder;
        this.dispatcher = scoreboardIo;
        // The listener is not stored here; it receives this environment and exposes itself in the
        // engine.
        new NativeAudioListener(jsBridge, this);
        this.volumeObserver = LazyKt.lazy(() -> createVolumeObserver(this));
    }

    /**
     * Gives the observer a Handler bound to the main looper, plus the environment's own context,
     * scope and dispatcher.
     */
    public static final VolumeObserver createVolumeObserver(AudioEnvironment environment) {
        return new VolumeObserver(environment, environment.context, environment.scope, environment.dispatcher, new Handler(Looper.getMainLooper()));
    }
}
