/*
 * Plain stand-in for com.google.android.gms.ads.AdRequest of Google Mobile Ads (not the real
 * SDK): an empty request, built as the project builds it.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
