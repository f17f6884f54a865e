/*
 * Shows and edits the night mode settings kept in the application configuration: an on/off toggle,
 * a choice between automatic and shake activation, and a sensitivity slider for automatic mode.
 * Each control writes its change straight to the configuration, and the toggle and radio listeners
 * then call showConfig, which reads the configuration back into the controls and sets which
 * dependent groups are visible. The OK button only asks the host to go back, because every change
 * is already stored.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class NightModeActivity extends Fragment {
    static final XLogger log = XLoggerFactory.getXLogger(NightModeActivity.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        log.entry("onCreateView");

        View view = inflater.inflate(R.layout.night_mode_activity, container, false);

        ImageButton okButton = view.findViewById(R.id.InputBSave);
        // Not focusable in touch mode, so a single tap clicks the button instead of first focusing
        // it.
        okButton.setFocusableInTouchMode(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOK();
            }
        });

        ToggleButton activate = view.findViewById(R.id.NightModeOn);
        activate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BabyTrackerApplication.getInstance().getConfiguration().setNightMode(isChecked);
                showConfig();
            }
        });

        RadioGroup method = view.findViewById(R.id.NightModeActiveMethod);
        method.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked button other than the automatic one means shake mode.
                BabyTrackerApplication.getInstance().getConfiguration().setNightModeAuto(checkedId == R.id.NightModeAuto);
                showConfig();
            }
        });

        SeekBar seek = view.findViewById(R.id.AutoSensitivity);
        // Slider range is 0 to 80; the stored threshold is truncated to int for the start
        // position, and every change, including while dragging, is written at once.
        seek.setMax(80);
        seek.setProgress((int)BabyTrackerApplication.getInstance().getConfiguration().getNightModeThreshold());
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                BabyTrackerApplication.getInstance().getConfiguration().setNightModeThreshold(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        log.entry("onResume");

        // Refreshes the controls from the configuration each time the page returns.
        showConfig();

        super.onResume();
    }

    /**
     * Setting the toggle or radio group here fires their listeners only when the state actually
     * changes; the listener writes the same value back and calls showConfig again, which then
     * finds nothing to change, so the re-entry stops after one round.
     */
    private void showConfig() {
        log.entry("showConfig");

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        boolean nightActive = BabyTrackerApplication.getInstance().getConfiguration().isNightMode();
        ToggleButton activate = activity.findViewById(R.id.NightModeOn);
        activate.setChecked(nightActive);

        ViewGroup group = activity.findViewById(R.id.ActivateMethod);
        // The activation method shows only while night mode is on, and the sensitivity group only
        // in automatic mode.
        if (nightActive) {
            group.setVisibility(View.VISIBLE);

            boolean auto = BabyTrackerApplication.getInstance().getConfiguration().isNightModeAuto();
            RadioGroup method = activity.findViewById(R.id.NightModeActiveMethod);
            ViewGroup sensitivityGroup = activity.findViewById(R.id.AutoSensitivityGP);
            if (auto) {
                method.check(R.id.NightModeAuto);
                sensitivityGroup.setVisibility(View.VISIBLE);
            } else {
                method.check(R.id.NightModeShake);
                sensitivityGroup.setVisibility(View.GONE);
            }
        } else {
            group.setVisibility(View.GONE);
        }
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
