/*
 * Plain stand-in for com.google.android.gms.ads.AdError of Google Mobile Ads (not the real SDK):
 * only the members the project calls, so the ad code compiles and runs here.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() { return code; }
    public String getMessage() { return message; }

    /**
     * Plain text here; the SDK's AdError prints these fields as JSON.
     */
    @Override
    public String toString() { return domain + " " + code + ": " + message; }
}
