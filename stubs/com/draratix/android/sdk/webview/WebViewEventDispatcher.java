/*
 * Plain stand-in for com.draratix.android.sdk.webview.WebViewEventDispatcher of the bundled ad
 * SDK (not the real SDK): takes the events the JS interfaces post.
 */
package com.draratix.android.sdk.webview;

public interface WebViewEventDispatcher {
    void postEvent(String event, String message);
}
