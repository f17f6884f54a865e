/*
 * Shows a page of parenting books in a WebView, with an OK button that asks the host activity to
 * go back. The address comes from a string resource, with a built-in fallback used when the
 * fragment has no activity.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ParentingBooksActivity extends Fragment {
    static final XLogger log = XLoggerFactory.getXLogger(ParentingBooksActivity.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        log.entry("onCreateView");

        View view = inflater.inflate(R.layout.web_view, container, false);

        final ImageButton saveButton = view.findViewById(R.id.InputBSave);
        // Not focusable in touch mode, so one tap clicks the button instead of first focusing it.
        saveButton.setFocusableInTouchMode(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onOK();
            }
        });

        WebView webView = (WebView) view.findViewById(R.id.webview);

        // Scale 1 together with overview mode and a wide viewport makes the page start zoomed out
        // to the screen width; the single-column layout and largest text size keep it readable at
        // that zoom.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);

        Activity activity = getActivity();
        if (activity != null) {
            webView.loadUrl(activity.getString(R.string.parenting_books_url));
        } else {
            // Fallback address, used only when the fragment is not attached to an activity.
            webView.loadUrl("https://parenting-books.example/books/US/contents.html");
        }

        return view;
    }

    private void onOK() {
        log.entry("onOK");

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
    }
}
