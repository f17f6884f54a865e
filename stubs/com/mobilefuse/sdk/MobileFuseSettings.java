/*
 * Plain stand-in for com.mobilefuse.sdk.MobileFuseSettings of the MobileFuse SDK (not the real SDK).
 */
package com.mobilefuse.sdk;

public final class MobileFuseSettings {
    private static volatile String sdkAdapterName;
    private static volatile String sdkAdapterVersion;

    private MobileFuseSettings() {}

    public static void setSdkAdapter(String name, String version) {
        sdkAdapterName = name;
        sdkAdapterVersion = version;
    }
}
