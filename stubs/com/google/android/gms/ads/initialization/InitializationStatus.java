/*
 * Plain stand-in for Google Mobile Ads' InitializationStatus (not the real SDK): each mediation
 * adapter's state by class name.
 */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
