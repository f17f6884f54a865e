/*
 * Plain stand-in for com.mobilefuse.sdk.SdkInitListener of the MobileFuse SDK (not the real SDK).
 */
package com.mobilefuse.sdk;

public interface SdkInitListener {
    void onInitSuccess();
    void onInitError();
}
