/*
 * Lets the user pick which other-activity type or description to review and hands the choice back
 * to the host activity. onCreate makes a working copy of the host's parameter object. The adapter
 * edits that copy through its callback, and the OK button writes it back into the host's object.
 * Each onResume binds the database service, and onServiceConnected loads the description list into
 * the adapter. The visible flag, set in onResume and cleared in onPause, lets the async load drop
 * results that arrive after the fragment is paused.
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.ReviewOtherTypeSelectAdapter4;
import com.pelromex.babytracker_android.data_objects.OtherActivityDescription;
import com.pelromex.babytracker_android.data_objects.OtherSelectionType;
import com.pelromex.babytracker_android.data_objects.ReviewOtherTypeParam;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ReviewOtherTypeActivity4 extends Fragment implements ServiceConnection
{
    static final XLogger log = XLoggerFactory.getXLogger(ReviewOtherTypeActivity4.class);

    protected BTDatabaseService dbService = null;
    protected boolean visible = false;

    private RecyclerView rv;
    private Button buttonOK;
    /**
     * The host's own object, which is written only in onSaveClick, so leaving without OK keeps the
     * host's values unchanged.
     */
    private ReviewOtherTypeParam origParam;
    /**
     * Working copy that the adapter shows and that selections replace.
     */
    private ReviewOtherTypeParam param;
    private ReviewOtherTypeSelectAdapter4 adapter;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        // Without a host activity no parameter can be read, so both param fields stay null.
        if(activity == null)
            return;

        // The host must implement FragmentParamInterface, or this cast throws ClassCastException.
        origParam = (ReviewOtherTypeParam)((FragmentParamInterface)activity).getFragmentParam();
        param = new ReviewOtherTypeParam();
        if (origParam != null) {
            // create a copy for modification
            param.otherSelectionType = origParam.otherSelectionType;
            if (origParam.otherActivityDescription != null) {
                // Copy constructor, so editing the description cannot change the host's object
                // before OK is pressed.
                param.otherActivityDescription = new OtherActivityDescription(origParam.otherActivityDescription);
            } else {
                param.otherActivityDescription = null;
            }
        } else {
            // no param passed in, default to all types
            param.otherSelectionType = OtherSelectionType.OtherSelectionTypeAll;
            param.otherActivityDescription = null;
            // Here both fields point at the same object, so the copy in onSaveClick assigns each
            // value to itself.
            origParam = param;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        log.entry("onCreateView");
        View view = inflater.inflate(R.layout.review_other_type4, container, false);
        firebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());

        rv = view.findViewById(R.id.selection_list);
        adapter = new ReviewOtherTypeSelectAdapter4(view.getContext());
        // Each selection in the list comes back through this callback and replaces the working
        // param.
        adapter.callback = new ReviewOtherTypeSelectAdapter4.SelectUpCallback() {
            @Override
            public void selected(ReviewOtherTypeParam param) {
                onParamChanged(param);
            }
        };
        adapter.setParam(param);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager((view.getContext())));

        buttonOK = view.findViewById(R.id.input_ok);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReviewOtherTypeActivity4.log.entry("buttonSave click");
                onSaveClick();
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        log.entry("onResume");
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Review Other Type");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        visible = true;

        Activity activity = getActivity();
        // Cleared so nothing uses a service from before the last pause until onServiceConnected
        // sets it again.
        dbService = null;
        if (activity != null) {
            Intent intent = new Intent(activity, BTDatabaseService.class);
            // Binding is asynchronous, so the list is loaded later, from onServiceConnected, not
            // here.
            activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
            ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        } else
            log.error("no activity");
    }

    @Override
    public void onPause()
    {
        log.entry("onPause");
        visible = false;

        Activity activity = getActivity();
        if (activity != null) {
            // Pairs with the bindService call in onResume, so each resume and pause binds and
            // unbinds once.
            activity.unbindService(this);
        }

        super.onPause();
    }

    private void onSaveClick()
    {
        log.entry("onSaveClick");
        FragmentActivity activity = getActivity();
        if(activity == null)
            return;

        // Fields are copied into the existing object instead of replacing the reference, because
        // the host keeps its own reference to origParam.
        origParam.otherSelectionType = param.otherSelectionType;
        origParam.otherActivityDescription = param.otherActivityDescription;
        ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
    }

    private void onParamChanged(ReviewOtherTypeParam newParam)
    {
        log.entry("onParamChanged");

        param = newParam;
        // Gives the adapter the new selection so the list can show it.
        adapter.setParam(param);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        log.entry("onServiceConnected");

        dbService = ((BTDatabaseService.DatabaseBinder)binder).getService();
        // After a pause and resume the adapter still holds its list, so rebinding does not query
        // again. Only a null or zero-length list triggers a load.
        if(adapter.getList() == null || adapter.getList().size() == 0) {
            // reload only if necessary
            loadSelections();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        log.entry("onServiceDisconnected");

        dbService = null;
    }

    private void loadSelections()
    {
        log.entry("loadSelections");

        // The UI is locked while the query runs. It is unlocked before the visible check, so the
        // lock is released even when the fragment was paused meanwhile.
        lockUI(true);
        dbService.getAllOtherActivityDescAsync(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);

                if(!visible)
                    return;

                // A resultCode of 0 means the query succeeded. Any other code shows an empty list
                // instead of keeping stale rows.
                if(result.resultCode == 0)
                    adapter.setList((ArrayList<OtherActivityDescription>)result.resultValue);
                else
                    adapter.setList(new ArrayList<OtherActivityDescription>());
            }
        }, null);
    }

    protected void lockUI(boolean lock)
    {
        // If the fragment is detached (getActivity returns null) or the host is not a MainActions,
        // the exception is logged with its stack trace rather than thrown.
        try {
            ((MainActions)getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, lock);
        } catch (Exception e) {
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            log.error(e.getMessage() + "\r\n" + writer.toString());
        }

    }
}
