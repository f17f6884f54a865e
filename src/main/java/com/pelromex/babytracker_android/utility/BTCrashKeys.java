package com.pelromex.babytracker_android.utility;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Crashlytics custom keys describing the user's recent in-app context
 * (ad state, last navigation, ...). Each call overwrites a single key.
 * Every call is wrapped so telemetry failures are only logged.
 */
public final class BTCrashKeys {

    static final XLogger log = XLoggerFactory.getXLogger(BTCrashKeys.class);

    private BTCrashKeys() {
    }

    /**
     * Catches Throwable, not just Exception, so even errors from Crashlytics stay out of the
     * caller.
     */
    private static void set(String key, String value) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        } catch (Throwable t) {
            // must never affect app behavior
            log.error("crash keys: " + key + " failed: " + t);
        }
    }

    /**
     * Same guard as the String overload, keeping the value typed as a long.
     */
    private static void set(String key, long value) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        } catch (Throwable t) {
            // must never affect app behavior
            log.error("crash keys: " + key + " failed: " + t);
        }
    }

    /**
     * Same guard as the String overload, keeping the value typed as a boolean.
     */
    private static void set(String key, boolean value) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        } catch (Throwable t) {
            // must never affect app behavior
            log.error("crash keys: " + key + " failed: " + t);
        }
    }

    /**
     * A null state is passed through unchanged, unlike adNetwork.
     */
    public static void adState(String state) {
        set("ad_state", state);
    }

    // null or empty network is recorded as "none"
    public static void adNetwork(String network) {
        set("ad_network", (network == null || network.isEmpty()) ? "none" : network);
    }

    /**
     * Stored under a key ending in _ms, so pass epoch milliseconds.
     */
    public static void adLoadedAt(long epochMillis) {
        set("ad_loaded_at_ms", epochMillis);
    }

    public static void adPaused(boolean paused) {
        set("ad_paused", paused);
    }

    // screen keys for in-app WebViews (FAQ, What's Next Info)
    public static final String SCREEN_FAQ = "faq";
    public static final String SCREEN_WHATS_NEXT_INFO = "whats_next_info";
    /**
     * Used in place of null navigation names, so the keys never hold null.
     */
    public static final String NONE = "none";

    // the WebView screen currently shown, or none
    public static void webViewScreen(String screenKey) {
        set("webview_screen", screenKey);
    }

    // a navigation: requested action, the focus before it, and where it settled
    public static void navigation(String actionName, String currentBeforeName,
                                  String resolvedName) {
        set("nav_action", actionName == null ? NONE : actionName);
        set("nav_focus_before", currentBeforeName == null ? NONE : currentBeforeName);
        set("nav_focus_settled",
                resolvedName == null ? NONE : resolvedName);
        // a single timestamp slot: when the last navigation happened
        set("nav_at_ms", System.currentTimeMillis());
    }

}
