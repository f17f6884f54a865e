/*
 * Shows a settings list whose adapter reports item taps and font-scale changes to this fragment. A
 * tap is passed straight to the host as MainActionsTypeUIModeChanged. A scale change is only kept
 * in newScale until OK is pressed. OK then writes the scale to the shared Configuration and sends
 * MainActionsTypeFontScaleChanged instead of the usual back action.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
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
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.component.SettingsColorAdapter4;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SettingsColor4 extends Fragment {
    static final XLogger log = XLoggerFactory.getXLogger(SettingsColor4.class);

    public enum SettingColorItemType {
        FontSize,
        ColorHead,
        ColorScheme,
        ColorBlindHead,
        ColorBlind
    }

    private FirebaseAnalytics firebaseAnalytics;

    private SettingsColorAdapter4 adapter;
    /**
     * -1 means the scale has not been moved since the view was created. A positive value is a
     * pending scale that has not yet been written to Configuration.
     */
    private float newScale = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");
        View rootView = inflater.inflate(R.layout.settings_color4, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(rootView.getContext());
        RecyclerView list = rootView.findViewById(R.id.settings_list);
        this.adapter = new SettingsColorAdapter4();
        // Both hooks forward to private methods: taps act at once, while scale changes are only
        // recorded.
        this.adapter.callback  = new SettingsColorAdapter4.ItemCallback() {
            @Override
            public void clickOnItem(SettingColorItemType type) {
                onClick(type);
            }

            @Override
            public void onScaleChanged(float scale) {
                onScale(scale);
            }
        };
        list.setAdapter(this.adapter);
        list.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

        Button okButton = rootView.findViewById(R.id.input_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Only a positive pending scale that differs from the stored one is saved. For
                // example, with 1.0 stored, a newScale of 1.2 is saved and signals the font
                // change, while 1.0 or -1 just goes back. The return keeps the back action from
                // being sent as well.
                if (newScale > 0) {
                    float oldScale = SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().getFontScale();
                    if (newScale != oldScale) {
                        SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().setFontScale(newScale);
                        ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeFontScaleChanged, null);
                        return;
                    }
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
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Settings Color");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        // A screen view is logged on every resume, and the host is then told that the page has
        // loaded.
        this.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        }
    }

    /**
     * The type is not read: every item sends the same UIModeChanged action, and only while the
     * fragment is attached.
     */
    private void onClick(SettingColorItemType type) {
        log.entry("onClick");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypeUIModeChanged, null);
    }

    /**
     * Called for each scale change, and only the last value counts when OK is pressed.
     */
    private void onScale(float scale) {
        this.newScale = scale;
    }

}
