/*
 * Shows a static legend layout with an OK button that asks the host activity, through MainActions,
 * to go back. onResume logs an analytics screen view and reports MainActionsTypePageLoaded.
 */
package com.pelromex.babytracker_android.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SettingsIconLegend4 extends Fragment {

    static final XLogger log = XLoggerFactory.getXLogger(SettingsIconLegend4.class);
    private FirebaseAnalytics firebaseAnalytics;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log.entry("onCreateView");

        View win = inflater.inflate(R.layout.settings_icon_legend4, container, false);

        // Stored for onResume, which the lifecycle calls after onCreateView, so the field is set
        // by then.
        firebaseAnalytics = FirebaseAnalytics.getInstance(win.getContext());

        Button btn = win.findViewById(R.id.input_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A detached fragment has no activity, so the click is ignored. Otherwise the host
                // must implement MainActions, or the cast throws ClassCastException.
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
            }
        });

        return win;
    }

    @Override
    public void onResume() {
        super.onResume();
        log.entry("onResume");

        // getClass().getSimpleName() reports the runtime class, so a subclass would log its own
        // name here.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Settings Icon Legend");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
    }
}
