/*
 * Shows a RecyclerView list driven by SettingsHideButtonAdapter4, plus an OK button that sends
 * MainActionsTypeInputBack to the host activity. Taps on list rows reach the fragment through the
 * adapter's callback field. The callback forwards the row's SettingHideButtonItemType to the
 * private onClick, which only writes an entry log. onResume logs an analytics screen view and
 * tells the host that the page has loaded.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.SettingsHideButtonAdapter4;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SettingsHideButton4 extends Fragment {

    static final XLogger log = XLoggerFactory.getXLogger(SettingsHideButton4.class);
    private FirebaseAnalytics firebaseAnalytics;
    private SettingsHideButtonAdapter4 adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log.entry("onCreateView");

        View win = inflater.inflate(R.layout.settings_hide_button4, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(win.getContext());

        RecyclerView list = win.findViewById(R.id.settings_list);

        adapter = new SettingsHideButtonAdapter4();
        // The callback is assigned before the adapter is attached to the list, so it is in place
        // before any row can be shown or tapped.
        adapter.callback = new SettingsHideButtonAdapter4.ItemCallback() {
            @Override
            public void clickOnItem(SettingHideButtonItemType itemType) {
                SettingsHideButton4.this.onClick(itemType);
            }
        };
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(win.getContext()));

        Button btn = win.findViewById(R.id.input_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getActivity() returns null once the fragment is detached, so a late click is
                // dropped. The cast assumes the host implements MainActions.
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

        // firebaseAnalytics was set in onCreateView, which the fragment lifecycle runs before
        // onResume. The event carries a fixed screen name and the runtime class's simple name.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Settings Hide Button");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
    }

    /**
     * Values passed to clickOnItem to identify which row was tapped.
     */
    public enum SettingHideButtonItemType {
        MainHead,
        FeedingSubHead,
        Nursing,
        Pumped,
        Formula,
        Supplement,
        DiaperHead,
        Diaper,
        SleepHead,
        Sleep,
        PumpHead,
        Pump,
        OthersHead,
        OthersSubHead,
        Growth,
        Milestone,
        Others,
        Joy,
        Temperature,
        Medication,
        Vaccine,
    }

    private void onClick(SettingHideButtonItemType itemType) {
        log.entry("onClick");
    }
}
