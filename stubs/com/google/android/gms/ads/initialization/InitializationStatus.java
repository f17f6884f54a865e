/*
 * Plain stand-in for Google Mobile Ads' InitializationStatus (not the real SDK): only the type the
 * completion listener takes.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
