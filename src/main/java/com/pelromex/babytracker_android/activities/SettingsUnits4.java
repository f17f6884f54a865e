/*
 * Shows four radio groups for choosing English or other units of bottle volume, length, weight and
 * temperature, plus an OK button. onCreateView sets each group's checked button from the shared
 * configuration returned by SingletoneHolder. It then attaches a listener to each group that
 * writes every change straight back to that configuration, so there is no separate save step. The
 * OK button and onResume both report to the hosting activity through the MainActions interface.
 * onResume also logs a Firebase screen-view event using the analytics instance created in
 * onCreateView.
 */
package com.pelromex.babytracker_android.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SettingsUnits4 extends Fragment {

    static final XLogger log = XLoggerFactory.getXLogger(SettingsUnits4.class);

    /**
     * Created in onCreateView and used in onResume; the fragment lifecycle runs onCreateView
     * first, so it is set by the time the event is logged.
     */
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");
        View result = inflater.inflate(R.layout.settings_units4, container, false);


        this.firebaseAnalytics = FirebaseAnalytics.getInstance(result.getContext());

        RadioGroup unitMeasureSelector = (RadioGroup) result.findViewById(R.id.settings_units_bottle);
        // The initial check is applied before the listener is attached, so setting the starting
        // state does not write back to the configuration.
        if (SingletoneHolder.getInstance(result.getContext()).getConfiguration().isUsesEnglishVolumeMeasure()) {
            unitMeasureSelector.check(R.id.settings_units_bottle_1);
        } else {
            unitMeasureSelector.check(R.id.settings_units_bottle_2);
        }
        unitMeasureSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // getActivity returns null once the fragment is detached; the change is then
                // dropped rather than written.
                FragmentActivity activity = getActivity();
                if(activity == null) {
                    return;
                }
                // Only the first button means English units; any other checked id, such as the
                // second button, stores false.
                SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration()
                        .setUsesEnglishVolumeMeasure(checkedId == R.id.settings_units_bottle_1);
            }
        });

        RadioGroup lengthMeasureSelector = (RadioGroup) result.findViewById(R.id.settings_units_length);
        if (SingletoneHolder.getInstance(result.getContext()).getConfiguration().isUsesEnglishLengthMeasure()) {
            lengthMeasureSelector.check(R.id.settings_units_length_1);
        } else {
            lengthMeasureSelector.check(R.id.settings_units_length_2);
        }
        lengthMeasureSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentActivity activity = getActivity();
                if(activity == null) {
                    return;
                }
                SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration()
                        .setUsesEnglishLengthMeasure(checkedId == R.id.settings_units_length_1);
            }
        });

        RadioGroup weightMeasureSelector = (RadioGroup) result.findViewById(R.id.settings_units_weight);
        if (SingletoneHolder.getInstance(result.getContext()).getConfiguration().isUsesEnglishWeightMeasure()) {
            weightMeasureSelector.check(R.id.settings_units_weight_1);
        } else {
            weightMeasureSelector.check(R.id.settings_units_weight_2);
        }
        weightMeasureSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentActivity activity = getActivity();
                if(activity == null) {
                    return;
                }
                SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration()
                        .setUsesEnglishWeightMeasure(checkedId == R.id.settings_units_weight_1);
            }
        });

        RadioGroup temperatureMeasureSelector = (RadioGroup) result.findViewById(R.id.settings_units_temperature);
        if (SingletoneHolder.getInstance(result.getContext()).getConfiguration().isUsesEnglishTemperatureMeasure()) {
            temperatureMeasureSelector.check(R.id.settings_units_temperature_1);
        } else {
            temperatureMeasureSelector.check(R.id.settings_units_temperature_2);
        }
        temperatureMeasureSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentActivity activity = getActivity();
                if(activity == null) {
                    return;
                }
                SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration()
                        .setUsesEnglishTemperatureMeasure(checkedId == R.id.settings_units_temperature_1);
            }
        });

        Button btnOk = (Button) result.findViewById(R.id.input_ok);
        // Pressing OK only asks the host to go back, because each unit choice was already stored
        // when its radio button changed. The host activity must implement MainActions or the cast
        // throws a ClassCastException.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if(activity == null) {
                    return;
                }
                ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
            }
        });

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        log.entry("onResume");

        // Log firebase for page visit
        Bundle bundle = new Bundle();
        // The screen name is a fixed label, while the class is read from the runtime class name.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Settings Units");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        this.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        // The page-loaded notice reaches the host only while the fragment is attached; the
        // analytics event above is logged either way.
        FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }
        ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
    }
}
