/*
 * Shows the default timer settings list with a button that goes back through the host activity.
 * The adapter reports each tap as one of the three SettingDefaultTimerItemType values, and it
 * reaches onClick, which only logs the entry, so this fragment changes nothing in response. Each
 * resume logs an analytics screen view and tells the host that the page has loaded.
 */
package com.pelromex.babytracker_android.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.SettingsDefaultTimerAdapter4;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SettingsDefaultTimer4 extends Fragment {
    static final XLogger log = XLoggerFactory.getXLogger(SettingsDefaultTimer4.class);

    public enum SettingDefaultTimerItemType {
        Nursing,
        Pump,
        Others
    }

    private FirebaseAnalytics firebaseAnalytics;

    private SettingsDefaultTimerAdapter4 adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");
        View rootView = inflater.inflate(R.layout.settings_default_timer4, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(rootView.getContext());
        RecyclerView list = rootView.findViewById(R.id.settings_list);
        this.adapter = new SettingsDefaultTimerAdapter4();
        // The adapter passes the tapped item's type, and this hook forwards it to onClick
        // unchanged.
        this.adapter.callback  = new SettingsDefaultTimerAdapter4.ItemCallback() {
            @Override
            public void clickOnItem(SettingDefaultTimerItemType type) {
                onClick(type);
            }
        };
        list.setAdapter(this.adapter);
        list.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

        Button okButton = rootView.findViewById(R.id.input_ok);
        // The host must implement MainActions, or the cast throws a ClassCastException. A detached
        // fragment ignores the tap.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        log.entry("onResume");
        // Logged on every resume rather than once per creation, so returning to this screen counts
        // as a new screen view.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Settings Default Timer");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        this.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        }
    }

    /**
     * Receives the tapped type and does nothing beyond writing the entry log.
     */
    private void onClick(SettingDefaultTimerItemType type) {
        log.entry("onClick");
    }

}
