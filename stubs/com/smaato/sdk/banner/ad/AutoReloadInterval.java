/*
 * Plain stand-in for com.smaato.sdk.banner.ad.AutoReloadInterval of the Smaato SDK (not the real SDK).
 */
package com.smaato.sdk.banner.ad;

public enum AutoReloadInterval { DISABLED, DEFAULT }
