/*
 * Plain stand-in for Google Mobile Ads' MediationAdLoadCallback (not the real SDK).
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT mediationAd);
    void onFailure(AdError adError);
}
