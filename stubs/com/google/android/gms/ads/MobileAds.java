/*
 * Plain stand-in for com.google.android.gms.ads.MobileAds of Google Mobile Ads (not the real
 * SDK). There is no ad server to name the mediation adapters, so the adapter classes are read
 * from the manifest meta-data "com.google.android.gms.ads.MEDIATION_ADAPTERS" (comma-separated),
 * created by reflection as the SDK creates them, and initialized; a failure is logged.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;

import java.util.Collections;

public final class MobileAds {
    private static final String ADAPTERS_META_DATA = "com.google.android.gms.ads.MEDIATION_ADAPTERS";
    private static final String TAG = "MobileAds";

    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        for (String name : adapterClassNames(context)) {
            try {
                Adapter adapter = (Adapter) Class.forName(name).getDeclaredConstructor().newInstance();
                // Every adapter gets an empty configuration list, where the SDK passes the ones
                // its server sends.
                adapter.initialize(context, new InitializationCompleteCallback() {
                    @Override public void onInitializationSucceeded() {}

                    @Override public void onInitializationFailed(String error) {
                        Log.w(TAG, name + " not ready: " + error);
                    }
                }, Collections.<MediationConfiguration>emptyList());
            } catch (Exception | LinkageError e) {
                Log.w(TAG, name + " not ready: " + e);
            }
        }
        // Completion is posted without waiting for the adapters' callbacks, and the status names
        // no adapter, unlike the SDK's.
        InitializationStatus status = new InitializationStatus() {};
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }

    private static String[] adapterClassNames(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            String names = meta == null ? null : meta.getString(ADAPTERS_META_DATA);
            return names == null || names.trim().isEmpty() ? new String[0] : names.trim().split("\\s*,\\s*");
        } catch (PackageManager.NameNotFoundException e) {
            return new String[0];
        }
    }
}
