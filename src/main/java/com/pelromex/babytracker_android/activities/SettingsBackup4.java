/*
 * Shows the cloud backup screen, whose list is filled from a bound BackupService and lets the user
 * start a backup, restore one, or turn backup off. onResume binds the service and onPause unbinds
 * it. Once onServiceConnected stores the service, loadData fetches the backup collection and hands
 * it to the adapter. The adapter's callback sends taps to turnOffBackup, doBackup and doRestore,
 * and each of these returns early while backupService is null. Service calls that take time sit
 * between lockUI(true) and lockUI(false), and results and navigation go to the host activity,
 * which is cast to MainActions.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.backup.BackupCallback;
import com.pelromex.babytracker_android.backup.BackupCollectionInfo;
import com.pelromex.babytracker_android.backup.BackupFileInfo;
import com.pelromex.babytracker_android.backup.BackupResult;
import com.pelromex.babytracker_android.backup.BackupService;
import com.pelromex.babytracker_android.component.SettingsBackupAdapter4;
import com.pelromex.babytracker_android.utility.Configuration;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The fragment is also the ServiceConnection, so the same object is passed to bindService and
 * unbindService and receives both connection callbacks.
 */
public class SettingsBackup4 extends Fragment implements ServiceConnection {
    static final XLogger log = XLoggerFactory.getXLogger(SettingsBackup4.class);

    public enum SettingItemType {
        CloudTypeHeader,
        CloudTypeSwitch,
        BackupNowHeader,
        BackupNow,
        BackupItemHeader
    }

    private FirebaseAnalytics firebaseAnalytics;

    private SettingsBackupAdapter4 adapter;
    /**
     * Non-null only from onServiceConnected until the next onServiceDisconnected or onPause, and
     * every action checks it before touching the service.
     */
    private BackupService backupService = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");
        View rootView = inflater.inflate(R.layout.settings_backup_cloud_select4, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(rootView.getContext());
        RecyclerView list = rootView.findViewById(R.id.settings_list);
        this.adapter = new SettingsBackupAdapter4(rootView.getContext());
        // The adapter calls back through this object, and each hook forwards to a private method
        // that checks for a bound service before doing anything.
        this.adapter.callback  = new SettingsBackupAdapter4.ItemCallback() {
            @Override
            public void turnOff() {
                turnOffBackup();
            }

            @Override
            public void backupNow() {
                doBackup();
            }

            @Override
            public void clickOnBackupItem(BackupFileInfo info) {
                doRestore(info);
            }
        };
        list.setAdapter(this.adapter);
        list.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

        // The OK button only navigates back. The cast needs the host activity to implement
        // MainActions, and a detached fragment ignores the tap.
        Button okButton = rootView.findViewById(R.id.input_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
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
        // A screen view is logged on every resume, so coming back to this screen counts again.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Settings Backup");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        this.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        Activity activity = getActivity();
        if (activity != null) {
            ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        }
        // Cleared before binding so that taps arriving before onServiceConnected find no service
        // and return early. BIND_AUTO_CREATE starts the service if it is not already running.
        this.backupService = null;
        if (activity != null) {
            Intent intent = new Intent(activity, BackupService.class);
            activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onPause() {
        log.entry("onPause");
        Activity activity = getActivity();
        if (activity != null) {
            // Pairs with the bindService in onResume. The field is cleared afterwards so that no
            // action reaches a service this fragment no longer holds a binding to.
            activity.unbindService(this);
        }
        this.backupService = null;
        super.onPause();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        log.entry("onServiceConnected");
        // The cast ties this connection to BackupService's own BackupBinder. The list is loaded as
        // soon as the service is known, because there is nothing to show before that.
        this.backupService = ((BackupService.BackupBinder)service).getService();
        this.loadData();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        log.entry("onServiceDisconnected");
        this.backupService = null;
    }

    /**
     * Asks the service for the backup collection and passes it to the adapter, or passes null to
     * empty the list when resultCode is not 0. Nothing happens if no service is bound.
     */
    private void loadData() {
        log.entry("loadData");
        if (this.backupService != null) {
            lockUI(true);
            this.backupService.getBackupCollection(new BackupCallback() {
                @Override
                public void BackupDone(BackupResult result) {
                    lockUI(false);
                    // resultValue is read as a BackupCollectionInfo only when resultCode is 0,
                    // which is the success value in all these callbacks.
                    if (result.resultCode == 0) {
                        BackupCollectionInfo info = (BackupCollectionInfo) result.resultValue;
                        SettingsBackup4.this.adapter.setCollectionInfo(info);
                    } else {
                        SettingsBackup4.this.adapter.setCollectionInfo(null);
                    }
                }
            }, null);
        }
    }

    /**
     * Writes CloudBackendTypeNone both to the shared Configuration and to the service, then leaves
     * the screen. Without an activity or a service, nothing is changed.
     */
    private void turnOffBackup() {
        log.entry("turnOffBackup");
        Activity activity = getActivity();
        if (activity == null || this.backupService == null) {
            return;
        }
        SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().setCloudType(Configuration.CloudBackendType.CloudBackendTypeNone);
        this.backupService.setCloudType(Configuration.CloudBackendType.CloudBackendTypeNone, null, null);
        ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
    }

    private void doBackup() {
        log.entry("doBackup");
        if (this.backupService == null) {
            return;
        }
        lockUI(true);
        // On success, cleanOldBackup runs before the list is reloaded, so the list shows the
        // collection after cleanup. On failure an error alert is shown unless the fragment is
        // already detached.
        this.backupService.doBackup(new BackupCallback() {
            @Override
            public void BackupDone(BackupResult result) {
                lockUI(false);
                if (result.resultCode == 0) {
                    // The service is checked again because the fragment may have paused and
                    // unbound while the backup ran. With no service, the cleanup is skipped and
                    // only the reload is tried.
                    if (SettingsBackup4.this.backupService != null) {
                        lockUI(true);
                        SettingsBackup4.this.backupService.cleanOldBackup(new BackupCallback() {
                            @Override
                            public void BackupDone(BackupResult result) {
                                // The cleanup result is not inspected, so the list is reloaded
                                // whether or not cleanup succeeded.
                                lockUI(false);
                                SettingsBackup4.this.loadData();
                            }
                        }, null);
                    } else {
                        SettingsBackup4.this.loadData();
                    }
                } else {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    Utility.showErrorAlert(activity, R.string.unexpected_error);
                }
            }
        }, null);
    }

    /**
     * Restores the chosen backup. On success every alarm is cleared through the shared
     * AlarmHandler4 and the screen is left, and on failure an error alert is shown.
     */
    private void doRestore(BackupFileInfo info) {
        log.entry("doRestore");
        if (this.backupService == null) {
            return;
        }
        lockUI(true);
        this.backupService.restoreData(info, new BackupCallback() {
            @Override
            public void BackupDone(BackupResult result) {
                // Unlocking comes before the detached check, so the lock is released even when no
                // alert or navigation can follow.
                lockUI(false);
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                if (result.resultCode == 0) {
                    SingletoneHolder.getInstance(activity.getApplicationContext()).getAlarmHandler4().clearAllAlarms();
                    ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
                } else {
                    Utility.showErrorAlert(activity, R.string.unexpected_error);
                }
            }
        }, null);
    }

    /**
     * Passes the lock flag to the host. Any exception, such as a NullPointerException when the
     * fragment is no longer attached, is caught and its message and stack trace are logged, so a
     * late callback cannot crash the app.
     */
    private void lockUI(boolean locked) {
        try {
            ((MainActions)getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, locked);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String exceptionDetails = sw.toString();
            String errorMessage = e.getMessage() + "\r\n" + exceptionDetails;
            log.error(errorMessage);
        }
    }
}
