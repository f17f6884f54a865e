/*
 * Shows the about screen: it inflates the layout, fills the version label from the installed
 * package info, and wires three buttons. One button returns through the host's MainActions
 * callback, and the other two open web addresses from string resources in an outside viewer. Each
 * resume logs a screen view to Firebase Analytics and tells the host the page has loaded. The host
 * activity must implement MainActions, because both the OK handler and onResume cast getActivity()
 * to it.
 */
package com.pelromex.babytracker_android.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.activities.MainActions.MainActionsType;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SettingsAbout4 extends Fragment {

    static final XLogger log = XLoggerFactory.getXLogger(SettingsAbout4.class);
    /**
     * Created in onCreateView and read in onResume, so onResume relies on the view having been
     * created first.
     */
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log.entry("onCreateView");
        View view = inflater.inflate(R.layout.fragment_settings_about, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());

        // A click can arrive after the fragment is detached, when getActivity() is null, so the
        // handler returns without acting.
        view.findViewById(R.id.input_ok).setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            ((MainActions) activity).onMainActions(MainActionsType.MainActionsTypeInputBack, null);
        });
        ((TextView) view.findViewById(R.id.settings_about_version)).setText(appVersionString(view));

        view.findViewById(R.id.settings_about_privacy).setOnClickListener(v -> {
            // Failures such as no app able to open the link are only logged, so the tap does
            // nothing instead of crashing.
            try {
                Intent browserIntent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.btai_paywall_privacy_url)));
                startActivity(browserIntent);
            } catch (Exception e) {
                log.error("about: privacy link failed: " + e);
            }
        });
        // Same pattern as the privacy link, using the subscription-management address.
        view.findViewById(R.id.settings_about_manage_subscription).setOnClickListener(v -> {
            try {
                Intent browserIntent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.btai_manage_subscription_url)));
                startActivity(browserIntent);
            } catch (Exception e) {
                log.error("about: manage subscription link failed: " + e);
            }
        });

        return view;
    }

    @NonNull
    private String appVersionString(@NonNull View view) {
        String version = "";
        try {
            PackageInfo info = view.getContext().getApplicationContext().getPackageManager().getPackageInfo(
                    view.getContext().getApplicationContext().getPackageName(), 0);
            long versionNumber;
            // From P onward the long version code is read; older releases only offer the int
            // versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
              versionNumber = info.getLongVersionCode();
            } else {
              versionNumber = info.versionCode;
            }
            version = info.versionName + "(" + versionNumber + ")";
        } catch (Exception e) {
            // version stays empty when the package info is unavailable
        }
        return version;
    }

    @Override
    public void onResume() {
        super.onResume();
        log.entry("onResume");

        Bundle bundle = new Bundle();
        // The screen name is fixed text, but the class is read at run time, so a subclass reports
        // its own class name.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "SettingsAbout");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        FragmentActivity activity = getActivity();
        if(activity != null) {
            ((MainActions) activity).onMainActions(MainActionsType.MainActionsTypePageLoaded, null);
        }
    }
}
