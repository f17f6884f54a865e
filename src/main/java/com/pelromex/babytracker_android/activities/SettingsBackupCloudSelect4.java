/*
 * Lets the user choose Dropbox or Google Drive as the backup backend, through a list and a bound
 * BackupService. onResume binds the service, onPause unbinds it, and list taps go through onClick
 * to onGoogleDrive or onDropbox. Google Drive is set on the service directly. Dropbox first starts
 * an OAuth2 PKCE login that leaves the app, and the state field marks that login as pending so
 * that onServiceConnected, after the app resumes and binds again, calls onDropboxLoginBack to
 * finish it. In both paths the backend is written to the shared Configuration and the screen is
 * left only when the service reports resultCode 0.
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

import com.dropbox.core.oauth.DbxCredential;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.backup.BackupCallback;
import com.pelromex.babytracker_android.backup.BackupDropboxImple;
import com.pelromex.babytracker_android.backup.BackupResult;
import com.pelromex.babytracker_android.backup.BackupService;
import com.pelromex.babytracker_android.component.SettingsBackupCloudSelectAdapter4;
import com.pelromex.babytracker_android.utility.Configuration;

import java.util.Arrays;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SettingsBackupCloudSelect4 extends Fragment implements ServiceConnection {
    static final XLogger log = XLoggerFactory.getXLogger(SettingsBackupCloudSelect4.class);

    /**
     * Records whether a Dropbox login has been started and still waits to be finished. It is set
     * back to SelectStateNone when finishing the login or switching the backend fails.
     */
    private enum SelectState {
        SelectStateNone,
        SelectStateDropboxLogin
    }

    public enum SettingItemType {
        Header,
        Dropbox,
        GoogleDrive
    }

    private SelectState state = SelectState.SelectStateNone;
    private FirebaseAnalytics firebaseAnalytics;

    private SettingsBackupCloudSelectAdapter4 adapter;
    /**
     * Set in onServiceConnected and cleared on disconnect and on each resume. onGoogleDrive and
     * onDropboxLoginBack check it before use.
     */
    private BackupService backupService = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");
        View rootView = inflater.inflate(R.layout.settings_backup_cloud_select4, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(rootView.getContext());
        RecyclerView list = rootView.findViewById(R.id.settings_list);
        this.adapter = new SettingsBackupCloudSelectAdapter4();
        // The adapter reports the tapped row type, and onClick decides what to do with it.
        this.adapter.callback  = new SettingsBackupCloudSelectAdapter4.ItemCallback() {
            @Override
            public void clickOnItem(SettingItemType type) {
                onClick(type);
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
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Settings Cloud Select");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        this.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        Activity activity = getActivity();
        if (activity != null) {
            ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        }
        // Cleared before binding, so a tap made before the connection callback finds no service
        // and does nothing.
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
            // Undoes the binding made in onResume. Leaving the app for the Dropbox login passes
            // through here, and the next resume binds again.
            activity.unbindService(this);
        }
        super.onPause();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        log.entry("onServiceConnected");
        // Connecting is what resumes a pending login, because finishing it needs the service to
        // switch the backend.
        this.backupService = ((BackupService.BackupBinder)service).getService();
        // Finish a pending Dropbox login once the service is available again
        switch (this.state) {
            case SelectStateDropboxLogin:
                this.onDropboxLoginBack();
                return;
            default:;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        log.entry("onServiceDisconnected");
        this.backupService = null;
    }

    /**
     * Only Dropbox and GoogleDrive act, and a Header tap falls through to default.
     */
    private void onClick(SettingItemType type) {
        log.entry("onClick");
        switch (type) {
            case Dropbox: {
                onDropbox();
                break;
            }
            case GoogleDrive: {
                onGoogleDrive();
                break;
            }
            default:;
        }
    }

    /**
     * Asks the service to switch to Google Drive. The result is handled inside runOnUiThread, so
     * the Configuration write and the navigation run on the main thread whatever thread the
     * service calls back on.
     */
    private void onGoogleDrive() {
        log.entry("onGoogleDrive");

        if (this.backupService == null) {
            return;
        }
        BackupService service = this.backupService;
        service.setCloudType(Configuration.CloudBackendType.CloudBackendTypeGoogleDrive, new BackupCallback() {
            @Override
            public void BackupDone(BackupResult result) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            // The stored cloud type changes only after the service accepts the
                            // backend, so a failed switch leaves Configuration as it was.
                            if (result.resultCode == 0) {
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().setCloudType(Configuration.CloudBackendType.CloudBackendTypeGoogleDrive);
                            ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
                        } else {
                            state = SelectState.SelectStateNone;
                        }
                    }
                });
            }
        }, null);
    }

    /**
     * Clears the stored Dropbox credential and access value before the login starts, so an old
     * token does not outlive a new attempt. The pending state is set first because the login
     * leaves the app, and the fragment pauses and resumes before it can be finished.
     */
    private void onDropbox() {
        log.entry("onDropbox");
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        this.state = SelectState.SelectStateDropboxLogin;
        SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().setDropboxCredential(null);
        SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().setDropboxAccess(null);
        // Requests these four scopes for the login, using a request config built by
        // BackupDropboxImple.
        DropboxAuthHelper.startOAuth2PKCE(activity.getApplicationContext(), "YOUR_DROPBOX_APP_KEY",
                BackupDropboxImple.newRequestConfig(activity.getApplicationContext()),
                Arrays.asList("account_info.read", "files.metadata.read", "files.content.read", "files.content.write"));
    }

    /**
     * Runs when the service reconnects while a login is pending. The login is finished
     * asynchronously and reports through FinishCallback. With no service, the pending mark is
     * dropped and the login is not finished.
     */
    private void onDropboxLoginBack() {
        log.entry("onDropboxLoginBack");
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (this.backupService == null) {
            this.state = SelectState.SelectStateNone;
            return;
        }
        DropboxAuthHelper.finishAuthAsync(activity.getApplicationContext(), new DropboxAuthHelper.FinishCallback() {
            @Override
            public void onSuccess(DbxCredential credential) {
                Activity activity = getActivity();
                // The fragment may have paused while finishAuthAsync ran, which unbinds the
                // service, and a resume nulls the field until it is bound again, so both values
                // are checked again here.
                if (activity == null || backupService == null) {
                    state = SelectState.SelectStateNone;
                    return;
                }
                // The credential is saved in its string form before setCloudType is called, so it
                // is already stored while the service switches to Dropbox.
                SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().setDropboxCredential(credential.toString());
                backupService.setCloudType(Configuration.CloudBackendType.CloudBackendTypeDropbox, new BackupCallback() {
                    @Override
                    public void BackupDone(BackupResult result) {
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // As in the Google Drive path, Configuration is updated and the
                                // screen left only on resultCode 0.
                                if (result.resultCode == 0) {
                                    Activity activity = getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().setCloudType(Configuration.CloudBackendType.CloudBackendTypeDropbox);
                                    ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
                                } else {
                                    state = SelectState.SelectStateNone;
                                }
                            }
                        });
                    }
                }, null);
            }

            @Override
            public void onError() {
                // A failed login only clears the pending mark. The credentials cleared in
                // onDropbox stay cleared, and the backend stays as it was.
                state = SelectState.SelectStateNone;
            }
        });
    }
}
