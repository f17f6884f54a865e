/*
 * Plain stand-in for com.mobilefuse.sdk.MobileFuseSettings of the MobileFuse SDK (not the real SDK):
 * no MobileFuse server is reached from here, so the adapter's name and version go unused.
 */
package com.mobilefuse.sdk;

public final class MobileFuseSettings {
    private MobileFuseSettings() {}

    public static void setSdkAdapter(String name, String version) {}
}
