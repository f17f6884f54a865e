/*
 * Shows a help page in a WebView, loading a URL taken from a string resource, with an OK button
 * that asks the host activity to go back. If the layout holding the WebView fails to inflate, a
 * fallback view from Utility is returned and webViewAlive stays false. onResume logs an analytics
 * screen view and uses that flag to record "faq" or "none" through BTCrashKeys. onPause resets the
 * key to "none", so it names this page only while the page is resumed.
 */
package com.pelromex.babytracker_android.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.utility.BTCrashKeys;
import com.pelromex.babytracker_android.utility.Utility;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SettingsFAQ4 extends Fragment {

    static final XLogger log = XLoggerFactory.getXLogger(SettingsFAQ4.class);
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Set true only after the WebView is configured and loading. onResume reads it to choose the
     * crash key value.
     */
    private boolean webViewAlive = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log.entry("onCreateView");

        // Set before inflation so the field is also ready on the fallback path. onResume uses it
        // without a null check.
        firebaseAnalytics = FirebaseAnalytics.getInstance(inflater.getContext());

        View win = null;
        // Catching Throwable also covers Errors raised while the WebView itself is created, not
        // only Exceptions.
        try {
            win = inflater.inflate(R.layout.web_view4, container, false);
        } catch (Throwable e) {
            log.error("settings faq: webview unavailable: " + e);
            webViewAlive = false;
            // The fallback's back action matches the OK button below. The cast assumes the host
            // activity implements MainActions.
            return Utility.webViewUnavailableView(inflater.getContext(), () -> {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
            });
        }

        Button btn = win.findViewById(R.id.input_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
            }
        });

        WebView web = win.findViewById(R.id.web_view_web);
        // Initial scale 1, together with overview mode and a wide viewport, makes the page start
        // zoomed out to the screen width.
        web.setInitialScale(1);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        web.setScrollbarFadingEnabled(false);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(win.getResources().getString(R.string.http_www_pelromex_com_babytracker_faq_m_html));
        webViewAlive = true;

        return win;
    }

    @Override
    public void onResume() {
        super.onResume();
        log.entry("onResume");

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Settings FAQs");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        }

        BTCrashKeys.webViewScreen(webViewAlive ? "faq" : "none");

    }

    @Override
    public void onPause() {
        super.onPause();
        log.entry("onPause");
        BTCrashKeys.webViewScreen("none");
    }
}
