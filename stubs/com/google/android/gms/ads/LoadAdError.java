/*
 * Plain stand-in for com.google.android.gms.ads.LoadAdError of Google Mobile Ads (not the real
 * SDK): an AdError of a banner load.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
