/*
 * Shows a full-screen web page, with a title and an OK button, whose URL comes from a string
 * resource plus a light or dark theme query. If inflating the layout fails, it returns a fallback
 * view from Utility instead. Both that fallback and the OK button send the host activity a back
 * action. onResume reports a screen view and tells the host the page has loaded. It also tags
 * crash reports with this screen, but only while the WebView is live, and onPause clears that tag.
 */
package com.pelromex.babytracker_android.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.utility.BTCrashKeys;
import com.pelromex.babytracker_android.utility.Utility;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class BTAIWhatsNextInfo4 extends Fragment {

    static final XLogger log = XLoggerFactory.getXLogger(BTAIWhatsNextInfo4.class);

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * True only once the page load has been started; it stays false when the fallback view was
     * returned. onResume reads it to choose the crash-key value.
     */
    private boolean webViewAlive = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");

        // Kept for onResume, which assumes onCreateView has already run and set it.
        firebaseAnalytics = FirebaseAnalytics.getInstance(inflater.getContext());

        View view;
        // Inflating this layout constructs the WebView. Catching Throwable, not only Exception,
        // turns any failure there into the fallback view instead of a crash.
        try {
            view = inflater.inflate(R.layout.web_view4, container, false);
        } catch (Throwable e) {
            log.error("btai whats next info: webview unavailable: " + e);
            webViewAlive = false;
            // The fallback's action does the same back navigation as the OK button. The null check
            // covers a fragment that has been detached by the time the callback fires.
            return Utility.webViewUnavailableView(inflater.getContext(), () -> {
                FragmentActivity inputActivity = getActivity();
                if (inputActivity == null) {
                    return;
                }

                ((MainActions) inputActivity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
            });
        }

        TextView textView = view.findViewById(R.id.input_title_icon);
        textView.setText(R.string.btai_whats_next_title);

        Button button = view.findViewById(R.id.input_ok);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() returns null once the fragment is detached, so the click is
                // ignored then.
                final FragmentActivity inputActivity = getActivity();
                if (inputActivity == null) {
                    return;
                }

                ((MainActions) inputActivity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
            }
        });

        WebView webView = view.findViewById(R.id.web_view_web);
        // A scale of 1 together with overview mode and a wide viewport makes the page lay out at
        // its full width and then zoom out to fit the screen.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        // A plain WebViewClient keeps link navigations inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());

        String urlTemplate = view.getResources().getString(R.string.btai_whats_next_info_url);
        boolean isNightMode = SingletoneHolder.getInstance(view.getContext().getApplicationContext()).getConfiguration().isNightModeTriggered(view.getContext().getApplicationContext());
        // For example, with night mode on, a template ending in "/info" becomes
        // "/info?theme=dark". The template must carry no query of its own, because '?' is appended
        // directly.
        String url = urlTemplate + (isNightMode ? "?theme=dark" : "?theme=light");
        webView.loadUrl(url);

        // Set only after the load has been started, so onResume reports this screen.
        webViewAlive = true;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        log.entry("onResume");

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "WhatsNextInfo");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        final FragmentActivity inputActivity = getActivity();
        if (inputActivity != null) {
            ((MainActions) inputActivity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        }

        // Recorded on each resume, so crash reports name this screen only while its WebView
        // exists.
        BTCrashKeys.webViewScreen(webViewAlive ? "whats_next_info" : "none");
    }

    @Override
    public void onPause() {
        super.onPause();
        log.entry("onPause");

        // Cleared on pause, so crashes on later screens are not attributed to this one.
        BTCrashKeys.webViewScreen("none");
    }
}
