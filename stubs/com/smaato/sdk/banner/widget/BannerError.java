/*
 * Plain stand-in for com.smaato.sdk.banner.widget.BannerError of the Smaato SDK (not the real SDK).
 */
package com.smaato.sdk.banner.widget;

public enum BannerError { NO_AD_AVAILABLE, INVALID_REQUEST, NETWORK_ERROR }
