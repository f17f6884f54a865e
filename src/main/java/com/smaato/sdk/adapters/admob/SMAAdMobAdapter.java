/*
 * Connects AdMob mediation to the Smaato SDK by pulling Smaato settings out of AdMob's server
 * parameters and starting the Smaato SDK when needed. The "parameter" server value is parsed as a
 * URL query into a case-insensitive map, and both the ad space ID and the publisher ID are read
 * from it. isNotInitialised and initialiseSdk read the same publisher ID, so a caller can test
 * whether the SDK already runs for that publisher before initialising it. The version getters
 * report a version parsed from the adapter constant.
 */
package com.smaato.sdk.adapters.admob;

import android.app.Application;
import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;

import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.log.LogLevel;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SMAAdMobAdapter extends Adapter {

    private static final String TAG = SMAAdMobAdapter.class.getSimpleName();
    private static final String SMA_ADMOB_ADAPTER_VERSION = "23.2.2";
    private static final String AD_SPACE_ID_KEY = "adSpaceId";
    private static final String PUBLISHER_ID_KEY = "publisher_v2";
    private static final String PARAMETER_KEY = "parameter";

    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, @NonNull List<MediationConfiguration> mediationConfigurations) {
        // Reports success at once without starting the Smaato SDK, which is started per request by
        // initialiseSdk with that request's publisher ID.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    /**
     * Gets the adapter version and returns it as a VersionInfo object.
     *
     * @return the SMA adapter version.
     */
    @Override
    public VersionInfo getVersionInfo() {
        return createVersionInfo();
    }

    /**
     * Returns the adapter version as a VersionInfo object.
     *
     * @return the SMA adapter version.
     */
    @Override
    public VersionInfo getSDKVersionInfo() {
        // Returns the adapter constant, not a version queried from the Smaato SDK, so both version
        // getters give the same value.
        return createVersionInfo();
    }

    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    protected @Nullable String extractAdspaceId(MediationAdConfiguration mediationAdConfiguration) {
        // For a value like "AdSpaceId=130&publisher_v2=110", the case-insensitive lookup of
        // "adSpaceId" gives "130"; a missing key, or a null or empty parameter, gives null.
        Map<String, String> smaatoParamsMap = parseQueryToCaseInsensitiveMap(mediationAdConfiguration.getServerParameters().getString(PARAMETER_KEY));

        return smaatoParamsMap.get(AD_SPACE_ID_KEY);
    }

    protected @Nullable String extractPublisherId(MediationAdConfiguration mediationAdConfiguration) {
        Map<String, String> smaatoParamsMap = parseQueryToCaseInsensitiveMap(mediationAdConfiguration.getServerParameters().getString(PARAMETER_KEY));

        return smaatoParamsMap.get(PUBLISHER_ID_KEY);
    }

    /**
     * With a publisher ID, this returns false only if the SDK is initialised with a non-empty ID
     * equal to it ignoring case: SDK on "abc" and target "ABC" gives false, target "xyz" gives
     * true. Without one, it returns true only if the SDK is not initialised or has a null or empty
     * publisher ID.
     */
    protected boolean isNotInitialised(MediationAdConfiguration configuration) {
        String targetPublisherId = extractPublisherId(configuration);
        if (!TextUtils.isEmpty(targetPublisherId))
            return !SmaatoSdk.isSmaatoSdkInitialised() || TextUtils.isEmpty(SmaatoSdk.getPublisherId())
                    || !targetPublisherId.equalsIgnoreCase(SmaatoSdk.getPublisherId());

        return !SmaatoSdk.isSmaatoSdkInitialised() || SmaatoSdk.getPublisherId() == null
                || (SmaatoSdk.getPublisherId() != null && SmaatoSdk.getPublisherId().isEmpty());
    }

    protected void initialiseSdk(MediationAdConfiguration configuration, Application context) {
        String targetPublisherId = extractPublisherId(configuration);

        // Test requests log at DEBUG and all others at ERROR.
        Config smaatoConfig = Config.builder()
                .setLogLevel(configuration.isTestRequest()
                        ? LogLevel.DEBUG
                        : LogLevel.ERROR)
                .build();
        // Without a publisher ID or context nothing is initialised, so isNotInitialised keeps
        // returning true.
        if (!TextUtils.isEmpty(targetPublisherId) && context != null) {
            SmaatoSdk.init(context, smaatoConfig, targetPublisherId);
        }
    }

    protected String getSmaatoAdapterVersion() {
        return SMA_ADMOB_ADAPTER_VERSION;
    }

    private static VersionInfo createVersionInfo() {
        try {
            // The dot is escaped because split takes a regex: "23.2.2" becomes ["23","2","2"] and
            // VersionInfo(23, 2, 2).
            String[] versionString = SMA_ADMOB_ADAPTER_VERSION.split("\\.");
            return new VersionInfo(Integer.parseInt(versionString[0]), Integer.parseInt(versionString[1]), Integer.parseInt(versionString[2]));
        } catch (Exception e) {
            Log.d(TAG, "Invalid version name:".concat(SMA_ADMOB_ADAPTER_VERSION));
            return new VersionInfo(0, 0, 0);
        }
    }

    public TreeMap<String, String> parseQueryToCaseInsensitiveMap(String url) {
        // If raw keys differ only by case, a single entry survives, and which value wins depends
        // on HashMap iteration order.
        TreeMap<String, String> parameters = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Map<String, String> rawParams = parseQuery(url);
        parameters.putAll(rawParams);
        return parameters;
    }

    public Map<String, String> parseQuery(String url) {
        if (url == null || url.isEmpty()) {
            return Collections.emptyMap();
        }

        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
        // Nothing is registered with the sanitizer, so without this every key would be dropped.
        sanitizer.setAllowUnregisteredParamaters(true);
        sanitizer.parseQuery(url);
        // Each parsed pair becomes a key-to-value entry.
        return toMap(
                sanitizer.getParameterList(),
                p -> p.mParameter,
                p -> p.mValue
        );
    }

    public <F, K, V> Map<K, V> toMap(
            Iterable<F> list,
            Function<F, K> keySelector,
            Function<F, V> valueSelector
    ) {
        // A repeated key keeps the value of its later occurrence in the list.
        Map<K, V> map = new HashMap<>();
        for (F val : list) {
            map.put(keySelector.apply(val), valueSelector.apply(val));
        }
        return map;
    }

}
