/*
 * Shows a frequently-asked-questions page in a WebView inside the fragment's layout, with a button
 * that asks the host activity, through MainActions, to go back.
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

public class FAQActivity extends Fragment {
	static final XLogger log = XLoggerFactory.getXLogger(FAQActivity.class);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		log.entry("onCreateView");
		View ret =  inflater.inflate(R.layout.web_view, container, false);

		ImageButton okButton = (ImageButton) ret.findViewById(R.id.InputBSave);
		okButton.setFocusableInTouchMode(false);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOK();
				}
		});
		
		WebView mWebView = (WebView) ret.findViewById(R.id.webview);
		// Starting at scale 1 with overview mode and a wide viewport zooms the page out to fit the
		// screen width, and SINGLE_COLUMN reflows text into one column.
		mWebView.setInitialScale(1);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(false);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		Activity activity = getActivity();
		// The address comes from a string resource when the fragment is attached; otherwise a
		// fixed address is loaded, since no activity is available to read resources from.
		if (activity != null) {
			mWebView.loadUrl(activity.getString(R.string.http_www_pelromex_com_babytracker_faq_m_html));
		} else {
			mWebView.loadUrl("http://www.babyapp.example/babytracker/android/faq_m.html");
		}
		
		return ret;
	}
	

	private void onOK() {
		log.entry("onOK");
		FragmentActivity activity = getActivity();
		if (activity == null) return;
		// The cast throws ClassCastException if the host does not implement MainActions.
		Object a = activity;
		((MainActions)a).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
	}
}
