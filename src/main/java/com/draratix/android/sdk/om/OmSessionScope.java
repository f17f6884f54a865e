/*
 * Coroutine scope tied to an OM partner that runs in its parent scope's context; the session field
 * is left for callers to set.
 */
package com.draratix.android.sdk.om;

import com.draratix.android.sdk.network.NetworkConnection;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine scope for a session.
 */
public final class OmSessionScope implements CoroutineScope {
    public OpenMeasurementJSAdSession session;
    public final com.iab.omid.library.jungroup.adsession.Partner partner;
    public final CoroutineScope scope;

    public OmSessionScope(com.iab.omid.library.jungroup.adsession.Partner partner, NetworkConnection networkConnection,
                          CoroutineScope parentScope, CoroutineDispatcher overridingDispatcher) {
        this.partner = partner;
        scope = parentScope;
    }

    /**
     * Delegates to the parent scope, so cancelling that scope also cancels work launched in this
     * one.
     */
    @Override
    public final CoroutineContext getCoroutineContext() {
        return scope.getCoroutineContext();
    }
}
