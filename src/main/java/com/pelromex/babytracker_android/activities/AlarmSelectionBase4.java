/*
 * Lists one baby's alarms of a category chosen by a subclass and lets the user edit, add, delete,
 * enable or disable them. onCreate takes the Baby from the host activity. onCreateView builds the
 * buttons, a RecyclerView backed by AlarmSelectionAdapter4, a swipe-to-delete helper and a
 * battery-optimisation warning. onResume logs an analytics screen view and reloads the list from
 * the shared alarm handler. Subclasses supply the type set, cell layout, colours, add behaviour
 * and edit action. Deletes and enable or disable toggles go through the alarm handler and then
 * call loadData, so the list is rebuilt from stored state.
 */
package com.pelromex.babytracker_android.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.component.AlarmSelectionAdapter4;
import com.pelromex.babytracker_android.component.AlarmSelectionViewHolder4;
import com.pelromex.babytracker_android.component.SwipeHelper;
import com.pelromex.babytracker_android.data_objects.Alarm4;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public abstract class AlarmSelectionBase4 extends Fragment
        implements AlarmSelectionViewHolder4.Callback {
    static final XLogger log = XLoggerFactory.getXLogger(AlarmSelectionBase4.class);

    protected FirebaseAnalytics firebaseAnalytics;
    protected RecyclerView rv;
    protected AlarmSelectionAdapter4 adapter;
    protected SwipeHelper swipeHelper;
    protected Button buttonSave;
    protected Button buttonAdd;
    protected TextView icon;

    /**
     * This warning banner is hidden once the app is exempt from battery optimisation.
     */
    protected View warringBG;
    protected Button warringButton;

    /**
     * The launcher is registered as a field initializer because AndroidX requires
     * registerForActivityResult to be called before the fragment is created. When the settings
     * screen returns, the exemption is checked again and the banner is hidden only if it was
     * granted; a refusal leaves the banner visible.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    String packageName = AlarmSelectionBase4.this.getContext().getPackageName();
                    PowerManager powerManager = (PowerManager) AlarmSelectionBase4.this.getContext().getSystemService(Context.POWER_SERVICE);
                    if (powerManager != null && powerManager.isIgnoringBatteryOptimizations(packageName)) {
                        warringBG.setVisibility(View.GONE);
                    }
                }
            });


    protected Baby baby;

    protected View titleLine;

    /**
     * By default this is the runtime class's simple name, so each subclass reports itself unless
     * it overrides this.
     */
    protected String screenName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.entry("onCreate");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The host must implement FragmentParamInterface, or this cast throws
            // ClassCastException. Its parameter is taken as the Baby that loadData later uses to
            // select alarms.
            FragmentParamInterface fpi = (FragmentParamInterface) activity;
            if (fpi != null) {
                baby = (Baby) fpi.getFragmentParam();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        log.entry("onCreateView");
        View root = inflater.inflate(getLayoutID(), container, false);
        // Set here and used in onResume, which runs after onCreateView in the fragment lifecycle.
        firebaseAnalytics = FirebaseAnalytics.getInstance(root.getContext());

        buttonSave = root.findViewById(R.id.input_ok);
        buttonSave.setTextColor(getButtonTextColor());
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClick();
            }
        });
        icon = root.findViewById(R.id.input_title_icon);
        icon.setText(getIconText());
        icon.setTextColor(getBaseColor());
        titleLine = root.findViewById(R.id.input_title_line);
        titleLine.setBackgroundColor(getBaseColor());

        buttonAdd = root.findViewById(R.id.alarm_select_add);
        buttonAdd.setTextColor(getButtonTextColor());
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddClick();
            }
        });

        rv = root.findViewById(R.id.selection_list);
        // The fragment passes itself as the AlarmSelectionViewHolder4.Callback, together with the
        // cell layout its subclass chose.
        adapter = new AlarmSelectionAdapter4(root.getContext(), this, getCellLayoutID());
        rv.setAdapter(adapter);

        rv.setLayoutManager(new LinearLayoutManager(root.getContext()));
        // Swiping applies to AlarmSelectionViewHolder4 rows, and each row gets one underlay button
        // that deletes its alarm.
        swipeHelper = new SwipeHelper(getContext(), rv) {
            @Override
            public Class<?> getSwipeViewHolderType() {
                return AlarmSelectionViewHolder4.class;
            }

            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        AlarmSelectionBase4.this.getContext(),
                        "T",
                        AlarmSelectionBase4.this.getResources().getColor(R.color.alarm),
                        new SwipeHelper.UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                log.entry("delete clicked");
                                // The position is checked against the current list size, so an
                                // out-of-range value is ignored instead of throwing
                                // IndexOutOfBoundsException.
                                if (pos >= 0 && pos < adapter.getList().size()) {
                                    Alarm4 alarm = adapter.getList().get(pos);
                                    deleteAlarm(alarm);
                                }
                            }
                        }
                ));

            }
        };

        warringBG = root.findViewById(R.id.alarm_select_warring);
        warringButton = root.findViewById(R.id.alarm_select_warring_button);
        String packageName = getContext().getPackageName();
        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        // The banner stays visible with a working button only when the app is not yet exempt. If
        // it is exempt, or no PowerManager is available, the banner is hidden.
        if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(packageName))  {
            warringButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    // The package URI names this app, so the request concerns only this app's
                    // exemption.
                    intent.setData(Uri.parse("package:" + packageName));
                    activityResultLauncher.launch(intent);
                }
            });
        } else {
            warringBG.setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        log.entry("onResume");

        // Each resume logs a screen_view event carrying the overridable screenName and the class's
        // simple name.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName());
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The host must implement MainActions; it is told the page has loaded.
            MainActions ma = (MainActions) activity;
            ma.onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        }

        // Reloading on every resume picks up alarm changes made while this fragment was paused.
        loadData();
    }

    protected abstract EnumSet<Alarm4.AlarmType4> getAlarmTypeSet();

    protected int getLayoutID() {
        return R.layout.alarm_select4;
    }

    protected abstract int getCellLayoutID();

    protected String getIconText() {
        return "w";
    }

    protected abstract int getBaseColor();

    protected abstract ColorStateList getButtonTextColor();

    protected abstract void onAddClick();

    protected void onSaveClick() {
        log.entry("onSaveClick");
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        MainActions ma = (MainActions) activity;
        ma.onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
    }

    protected void loadData() {
        // Fetches the alarms for the current baby, limited to the subclass's type set, and
        // replaces the adapter's contents with them.
        ArrayList<Alarm4> list = SingletoneHolder.getInstance(getActivity())
                .getAlarmHandler4().getAlarmList(baby, getAlarmTypeSet());

        adapter.setList(list);
    }

    protected abstract MainActions.MainActionsType getEditActionType();

    protected void deleteAlarm(Alarm4 alarm) {
        log.entry("deleteAlarm");
        // If the handler reports failure, an error alert is shown when an activity is still
        // attached. The list is reloaded either way so it matches stored state.
        if (!SingletoneHolder.getInstance(getActivity())
                .getAlarmHandler4().deleteAlarm(alarm)) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Utility.showErrorAlert(activity, R.string.unexpected_error);
            }
        }

        loadData();
    }

    protected void lockUI(boolean lock) {
        // If the host is missing or does not implement MainActions, the call ends in the catch,
        // which logs the message and full stack trace instead of letting the exception escape.
        try {
            MainActions ma = (MainActions) getActivity();
            ma.onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, lock);
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            String error = errors.toString();
            String msg = e.getMessage() + "\r\n" + error;
            log.error(msg);
        }
    }

    @Override
    public void onDisabled(int position, boolean isDisabled) {
        log.entry("onDisabled");
        // Callbacks that arrive before the list exists, or with a position outside it, are
        // ignored.
        if (adapter == null || adapter.getList() == null) {
            return;
        }
        if (position < 0 || position >= adapter.getList().size()) {
            return;
        }
        Alarm4 alarm = adapter.getList().get(position);
        // True disables the alarm and false enables it through the shared handler, and the list is
        // then reloaded to show the new state.
        if (isDisabled) {
            SingletoneHolder.getInstance(getActivity()).getAlarmHandler4().disableAlarm(alarm);
        } else {
            SingletoneHolder.getInstance(getActivity()).getAlarmHandler4().enableAlarm(alarm);
        }

        loadData();
    }

    @Override
    public void onSelected(int position) {
        log.entry("onSelected");
        FragmentActivity activity =getActivity();
        if (activity == null) {
            return;
        }
        if (adapter == null || adapter.getList() == null) {
            return;
        }
        if (position < 0 || position >= adapter.getList().size()) {
            return;
        }

        // A new Alarm4 is built from the list entry and marked isNew false, then passed with the
        // subclass's edit action type to the host.
        Alarm4 alarm = new Alarm4(adapter.getList().get(position));
        alarm.isNew = false;
        MainActions ma = (MainActions) activity;
        ma.onMainActions(getEditActionType(), alarm);
    }

    @Override
    public void onPermission() {
        log.entry("onPermission");
        // POST_NOTIFICATIONS became a runtime permission in Android 13 (TIRAMISU), so older
        // versions skip the request. Request code 1 identifies the result in the activity's
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this.getActivity(), new String [] {Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }
    }
}
