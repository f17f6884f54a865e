/*
 * Plain stand-in for com.google.ads.mediation.mobilefuse.MobileFuseAdapter of the MobileFuse AdMob
 * mediation adapter (not the real adapter): the class that the manifest names, that the project's
 * MobileFuseAdapterExtensions extend and that starts the SDK through the project's MobileFuseHelper.
 */
package com.google.ads.mediation.mobilefuse

import android.content.Context
import android.view.View
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.mobilefuse.sdk.MobileFuseBannerAd

/**
 * The MobileFuse adapter that AdMob mediation loads by class name: starts the SDK for the app
 * keys of its configurations and loads banners.
 */
class MobileFuseAdapter : Adapter() {

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    ) {
        val appKeys = mediationConfigurations.mapNotNull { it.getAppKeyOrNull() }.toSet()
        // No configuration names an app key: the SDK is started per ad request instead.
        if (appKeys.isEmpty()) {
            initializationCompleteCallback.onInitializationSucceeded()
            return
        }
        MobileFuseHelper.initSdkWithMultipleAppKeys(context, appKeys) { success ->
            if (success) {
                initializationCompleteCallback.onInitializationSucceeded()
            } else {
                initializationCompleteCallback.onInitializationFailed("MobileFuse SDK initialization error")
            }
        }
    }

    override fun getVersionInfo(): VersionInfo = getAdapterVersionInfo()

    override fun getSDKVersionInfo(): VersionInfo = getMobileFuseSdkVersionInfo()

    override fun loadBannerAd(
        mediationBannerAdConfiguration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        initializeSdkForAdLoad(mediationBannerAdConfiguration, callback) { placementId ->
            val bannerAd = MobileFuseBannerAd(
                mediationBannerAdConfiguration.context,
                placementId,
                mediationBannerAdConfiguration.adSize.getMobileFuseAdSize()
            )
            bannerAd.setListener(object : MobileFuseBannerAd.Listener {
                override fun onAdLoaded() {
                    callback.onSuccess(object : MediationBannerAd {
                        override fun getView(): View = bannerAd
                    })
                }

                override fun onAdNotFilled() {
                    callback.onAdNotFilledFailure()
                }
            })
            bannerAd.loadAd()
        }
    }
}
