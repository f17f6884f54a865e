/*
 * Plain stand-in for com.draratix.android.sdk.webview.WebViewEventSource of the bundled ad SDK
 * (not the real SDK): the web view side that the JS interfaces post to.
 */
package com.draratix.android.sdk.webview;

public interface WebViewEventSource extends WebViewEventDispatcher {
}
