/*
 * Plain stand-in for Google Mobile Ads' MediationAdConfiguration (not the real SDK): the context
 * and server parameters of one ad request.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationAdConfiguration {
    private final Context context;
    private final Bundle serverParameters;
    private final boolean testRequest;

    public MediationAdConfiguration(Context context, Bundle serverParameters, boolean testRequest) {
        this.context = context;
        this.serverParameters = serverParameters;
        this.testRequest = testRequest;
    }

    public Context getContext() { return context; }
    public Bundle getServerParameters() { return serverParameters; }
    public boolean isTestRequest() { return testRequest; }
}
