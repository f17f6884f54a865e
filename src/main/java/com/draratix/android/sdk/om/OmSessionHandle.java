/*
 * Groups an OM SDK ad session, its event publisher and the partner they belong to; only the
 * partner is fixed at construction.
 */
package com.draratix.android.sdk.om;

/**
 * Handle to an OM SDK session.
 */
public final class OmSessionHandle {
    public com.iab.omid.library.jungroup.adsession.AdSession adSession;
    public com.iab.omid.library.jungroup.adsession.AdEvents adEvents;
    public final com.iab.omid.library.jungroup.adsession.Partner partner;
    
    public OmSessionHandle(com.iab.omid.library.jungroup.adsession.Partner partner) {
        this.partner = partner;
    }
}
