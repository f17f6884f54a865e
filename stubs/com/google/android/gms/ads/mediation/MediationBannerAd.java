/*
 * Plain stand-in for Google Mobile Ads' MediationBannerAd (not the real SDK).
 */
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
