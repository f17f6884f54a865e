/*
 * Reads MobileFuse settings from the AdMob mediation server parameters, checks the app key and
 * placement ID before starting the SDK, maps AdMob banner sizes to MobileFuse sizes, reports load
 * failures, and turns version strings into VersionInfo. A parameter lookup goes to the
 * configuration's server parameters Bundle. It tries a direct key first, then a JSON string stored
 * under "parameter". Any exception is logged and becomes null. initializeSdkForAdLoad builds on
 * these lookups: it fails the callback early when a value is blank, and otherwise calls
 * MobileFuseHelper.initSdk, running the supplied block only after initialization succeeds.
 */
package com.google.ads.mediation.mobilefuse

import android.os.Bundle
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.mobilefuse.sdk.MobileFuse
import com.mobilefuse.sdk.MobileFuseBannerAd
import com.mobilefuse.sdk.StabilityHelper
import org.json.JSONObject

internal fun AdMobError(code: Int, message: String) =
    AdError(code, message, "com.google.ads.mediation.mobilefuse")

/**
 * Null only when the parameter is absent or the lookup failed. Any value other than "true",
 * ignoring case, gives false.
 */
internal fun MediationAdConfiguration.getBooleanParamOrNull(paramName: String): Boolean? {
    return getParamOrNull(paramName)?.toBoolean()
}

/**
 * Returns null when serverParameters is null. Exceptions are logged against this configuration and
 * swallowed, so the caller only sees null.
 */
internal fun MediationAdConfiguration.getParamOrNull(paramName: String): String? {
    return try {
        serverParameters?.getParamOrNull(paramName)
    } catch (ex: Throwable) {
        StabilityHelper.logException(this, ex)
        null
    }
}

/**
 * Works the same way as the MediationAdConfiguration overload: a missing Bundle or a thrown
 * exception gives null.
 */
internal fun MediationConfiguration.getParamOrNull(paramName: String): String? {
    return try {
        serverParameters?.getParamOrNull(paramName)
    } catch (ex: Throwable) {
        StabilityHelper.logException(this, ex)
        null
    }
}

/**
 * A top-level key wins over the JSON. For example, a Bundle holding placementId="a" and
 * parameter={"placementId":"b"} returns "a".
 */
private fun Bundle.getParamOrNull(paramName: String): String? {
    return try {
        if (containsKey(paramName)) {
            return getString(paramName)
        }
        // With neither a direct key nor a "parameter" string, the lookup ends with null.
        val configurationParams = getString("parameter") ?: return null
        // Malformed JSON throws here, and the catch below turns that into null.
        val configurationParameters = JSONObject(configurationParams)
        if (configurationParameters.has(paramName)) {
            return configurationParameters.getString(paramName)
        }
        null
    } catch (ex: Throwable) {
        StabilityHelper.logException(this, ex)
        null
    }
}

internal fun MediationConfiguration.getAppKeyOrNull(): String? {
    return getParamOrNull(MobileFuseHelper.PARAM_NAME_APP_KEY)
}

internal fun MediationAdConfiguration.getAppKeyOrNull(): String? {
    return getParamOrNull(MobileFuseHelper.PARAM_NAME_APP_KEY)
}

internal fun MediationAdConfiguration.getPlacementIdOrNull(): String? {
    return getParamOrNull(MobileFuseHelper.PARAM_NAME_PLACEMENT_ID)
}

internal fun MediationAdConfiguration.getInitiallyMutedOrNull(): Boolean? {
    return getBooleanParamOrNull(MobileFuseHelper.PARAM_NAME_INITIALLY_MUTED)
}

internal fun MobileFuseAdapter.initializeSdkForAdLoad(
    adConfiguration: MediationAdConfiguration,
    adLoadCallback: MediationAdLoadCallback<*, *>,
    sdkInitSuccessBlock: (placementId: String) -> Unit
) {
    val context = adConfiguration.context
    val appKey = adConfiguration.getAppKeyOrNull()
    val placementId = adConfiguration.getPlacementIdOrNull()

    // A blank value counts as missing, so a whitespace-only key never reaches SDK initialization.
    if (appKey.isNullOrBlank() || placementId.isNullOrBlank()) {
        // Names only the missing values. If both are blank the message is "Missing App Key and
        // Placement ID"; if only the placement is blank it is "Missing Placement ID".
        val missingParamsStr = listOfNotNull(
            "App Key".takeIf { appKey.isNullOrBlank() },
            "Placement ID".takeIf { placementId.isNullOrBlank() }
        ).joinToString(" and ")
        adLoadCallback.onFailure(
            AdMobError(
                5,
                "Missing $missingParamsStr"
            )
        )
        return
    }

    // The callback may run at once when this key is already initialized, or later from the SDK
    // listener. Either way the success block gets the placementId already checked above.
    MobileFuseHelper.initSdk(
        context = context,
        appKey = appKey
    ) { isSuccess ->
        if (isSuccess) {
            sdkInitSuccessBlock.invoke(placementId)
        } else {
            adLoadCallback.onFailure(
                AdMobError(
                    0,
                    "MobileFuse SDK initialization error"
                )
            )
        }
    }
}

/**
 * Four standard sizes are matched exactly; any other size is chosen by its shape.
 */
internal fun AdSize.getMobileFuseAdSize(): MobileFuseBannerAd.AdSize {
    val w = width
    val h = height

    return when {
        w == 320 && h == 50 -> MobileFuseBannerAd.AdSize.BANNER_320x50
        w == 300 && h == 50 -> MobileFuseBannerAd.AdSize.BANNER_300x50
        w == 300 && h == 250 -> MobileFuseBannerAd.AdSize.BANNER_300x250
        w == 728 && h == 90 -> MobileFuseBannerAd.AdSize.BANNER_728x90

        else -> {
            // Examples: 336x280 has ratio 1.2, which is below 3, so it maps to 300x250. 320x100
            // has ratio 3.2 and width 320 <= 520, so it maps to 320x50. 970x90 maps to 728x90. A
            // zero height gives an infinite or NaN ratio, which never passes "< 3", so the width
            // decides.
            val aspectRatio = w.toFloat() / h.toFloat()
            when {
                aspectRatio < 3 -> MobileFuseBannerAd.AdSize.BANNER_300x250
                w <= 520 -> MobileFuseBannerAd.AdSize.BANNER_320x50
                else -> MobileFuseBannerAd.AdSize.BANNER_728x90
            }
        }
    }
}

/**
 * Uses the same code as onAdapterInternalFailure; only the message tells them apart.
 */
internal fun MediationAdLoadCallback<*, *>.onAdNotFilledFailure() {
    onFailure(
        AdMobError(
            1,
            "Can't load MobileFuse Ad due no fill"
        )
    )
}

internal fun MediationAdLoadCallback<*, *>.onAdapterInternalFailure() {
    onFailure(
        AdMobError(
            1,
            "Can't load MobileFuse Ad internal error"
        )
    )
}

/**
 * Keeps the text before the first "-" and needs three numeric parts separated by dots. For
 * example, "1.9.2-beta" gives 1.9.2. A non-numeric part throws and ends in 0.0.0.
 */
internal fun MobileFuseAdapter.getMobileFuseSdkVersionInfo(): VersionInfo {
    return try {
        val versionStr = MobileFuse.sdkVersion.split("-").first()
        val versions = versionStr.split(".")
        if (versions.size >= 3) {
            val major = versions[0].toInt()
            val minor = versions[1].toInt()
            val micro = versions[2].toInt()

            VersionInfo(major, minor, micro)
        } else {
            VersionInfo(0, 0, 0)
        }
    } catch (ex: Throwable) {
        StabilityHelper.logException(this, ex)

        VersionInfo(0, 0, 0)
    }
}

internal fun MobileFuseAdapter.getAdapterVersionInfo(): VersionInfo {
    return try {
        val versionStr = "1.12.0.0".split("-").first()
        val versions = versionStr.split(".")
        if (versions.size >= 4) {
            val major = versions[0].toInt()
            val minor = versions[1].toInt()
            val micro = versions[2].toInt() * 100 + versions[3].toInt()

            VersionInfo(major, minor, micro)
        } else {
            VersionInfo(0, 0, 0)
        }
    } catch (ex: Throwable) {
        StabilityHelper.logException(this, ex)

        VersionInfo(0, 0, 0)
    }
}
