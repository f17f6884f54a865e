/*
 * A fragment that lists stored vaccine types in a grid and lets the user pick one for a Vaccine
 * object supplied by the host activity. onCreate reads that Vaccine through FragmentParamInterface
 * and remembers its current type. onResume binds to BTDatabaseService; once connected, all vaccine
 * selections are loaded asynchronously into the adapter and the entry whose object ID matches the
 * remembered type is checked. A grid tap replaces the remembered choice, and save writes it into
 * the Vaccine and asks the host to go back; add and per-item edit hand control to the host's edit
 * page. The visible flag, set in onResume and cleared in onPause, stops late database results from
 * updating a paused screen.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.VaccineSelectAdapter;
import com.pelromex.babytracker_android.data_objects.Vaccine;
import com.pelromex.babytracker_android.data_objects.VaccineSelection;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class VaccineSelectActivity extends Fragment implements ServiceConnection
{
    static final XLogger log = XLoggerFactory.getXLogger(VaccineSelectActivity.class);

    //
    // adapter
    //
    private VaccineSelectAdapter adapter;

    //
    // constants & variables
    //
    private Vaccine vaccine = null;
    /**
     * Current choice: it starts as the vaccine's existing type and is replaced by grid taps and by
     * the matching loaded instance in showCheckedItem. A null value means nothing is chosen, which
     * onSave rejects.
     */
    private VaccineSelection vaccineSelection = null;

    //
    // service
    //
    protected BTDatabaseService dbService = null;

    //
    // UI visible
    //
    protected boolean visible = false;

    //
    // implement Fragment
    //
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        log.entry("onCreate");

        FragmentActivity parentActivity = getActivity();
        if (parentActivity != null) {
            // The host must implement FragmentParamInterface, and its parameter is cast to
            // Vaccine. The returned object is changed in place later by onSave.
            FragmentParamInterface fragmentParamIf = ((FragmentParamInterface) parentActivity);
            if (fragmentParamIf != null) {
                vaccine = ((Vaccine) fragmentParamIf.getFragmentParam());
                if (vaccine != null) {
                    vaccineSelection = vaccine.getVaccineType();
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        log.entry("onCreateView");

        // get root view
        View rootView = inflater.inflate(R.layout.vaccine_select, container, false);

        // A new adapter is built for each created view. Its edit listener forwards an item's edit
        // request to onEditItemClick.
        adapter = new VaccineSelectAdapter(rootView.getContext());
        adapter.setListener(new VaccineSelectAdapter.VaccineSelectAdapterEditItemListener()
        {
            @Override
            public void onEditItem(final VaccineSelection item)
            {
                onEditItemClick(item);
            }
        });

        final GridView vaccineList = rootView.findViewById(R.id.VaccineList);
        vaccineList.setAdapter(adapter);
        vaccineList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // Marks the tapped cell as checked and stores the adapter's item at that position
                // as the new choice. Nothing is written to the Vaccine until save.
                vaccineList.setItemChecked(position, true);
                vaccineSelection = (VaccineSelection) adapter.getItem(position);
            }
        });

        ImageButton btn = rootView.findViewById(R.id.VaccineAdd);
        btn.setOnClickListener(new View.OnClickListener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onClick(View v)
            {
                onAddClick();
            }
        });

        btn = rootView.findViewById(R.id.InputBSave);
        btn.setFocusableInTouchMode(false);
        btn.setOnClickListener(new View.OnClickListener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onClick(View v)
            {
                onSave();
            }
        });

        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume()
    {
        super.onResume();
        log.entry("onResume");

        final Activity parentActivity = getActivity();
        if (parentActivity != null) {
            ((MainActions) parentActivity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        }

        visible = true;
        // Cleared before binding so that a non-null dbService means onServiceConnected has run for
        // this bind.
        dbService = null;

        if (parentActivity != null) {
            // BIND_AUTO_CREATE starts the service if needed. The connection arrives in
            // onServiceConnected, and the binding is released in onPause.
            parentActivity.bindService(new Intent(parentActivity, BTDatabaseService.class), this, Context.BIND_AUTO_CREATE);
        } else {
            log.error("no activity");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause()
    {
        log.entry("onPause");

        visible = false;

        final Activity parentActivity = getActivity();
        if (parentActivity != null) {
            // Releases the binding made in onResume, keeping binds and unbinds paired across pause
            // and resume.
            parentActivity.unbindService(this);
        }

        super.onPause();
    }

    //
    // implement ServiceConnection
    //

    /**
     * {@inheritDoc}
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        log.entry("onServiceConnected");

        // Assumes the IBinder is the DatabaseBinder returned by BTDatabaseService, so the service
        // instance can be obtained directly.
        BTDatabaseService.DatabaseBinder binder = (BTDatabaseService.DatabaseBinder) service;
        dbService = binder.getService();

        // The UI stays locked while the list loads. The callback unlocks it before checking
        // visibility, so the lock is released even when the result is discarded.
        lockUI(true);
        dbService.getAllVaccineSelectionAsync(new DatabaseCallback()
        {
            @Override
            public void DatabaseDone(DatabaseResult result)
            {
                lockUI(false);
                // After onPause has cleared visible, the loaded result is dropped rather than
                // applied to a paused screen.
                if (visible == false) {
                    return;
                }
                // A resultCode of 0 counts as success and resultValue is treated as the list of
                // selections. Any other code shows an empty grid.
                if (result.resultCode == 0) {
                    adapter.setItemList((ArrayList<VaccineSelection>) result.resultValue);
                    // Runs after setItemList so that the found index refers to the list the grid
                    // now displays.
                    showCheckedItem((ArrayList<VaccineSelection>) result.resultValue);
                } else {
                    adapter.setItemList(new ArrayList<VaccineSelection>());
                }
            }
        }, null);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onServiceDisconnected(ComponentName className)
    {
        log.entry("onServiceDisconnected");

        dbService = null;
    }

    //
    // Show Values
    //
    private void showCheckedItem(ArrayList<VaccineSelection> values)
    {
        log.entry("showCheckedItem");

        final Activity parentActivity = getActivity();
        if (parentActivity == null) {
            return;
        }

        if (vaccineSelection != null) {
            int position = 0;
            boolean found = false;
            // Linear search by object ID in which position counts the entries passed. For loaded
            // IDs [a, b, c] and a remembered b, position ends at 1 and the second cell is checked.
            // The remembered choice is swapped for the loaded instance.
            for (VaccineSelection value : values) {
                if (value.getObjectID().equals(vaccineSelection.getObjectID())) {
                    vaccineSelection = value;
                    found = true;
                    break;
                }
                position++;
            }

            if (found == true) {
                final GridView vaccineList = parentActivity.findViewById(R.id.VaccineList);
                vaccineList.setItemChecked(position, true);
                vaccineList.smoothScrollToPosition(position);
            } else {
                // With no match, the choice keeps the old object and no cell is checked.
                log.error("can't find matched item");
            }
        }
    }

    //
    // Actions
    //
    private void onEditItemClick(VaccineSelection vaccineSelection)
    {
        log.entry("onEditItemClick");

        FragmentActivity parentActivity = getActivity();
        if (parentActivity == null) {
            return;
        }
        MainActions mainActions = (MainActions) parentActivity;
        // The edit page receives a new instance built from the tapped item rather than the
        // adapter's own object.
        VaccineSelection vaccineSelectionParam = new VaccineSelection(vaccineSelection);
        mainActions.onMainActions(MainActions.MainActionsType.MainActionsTypeVaccineSelectionEdit, vaccineSelectionParam);
    }

    private void onAddClick()
    {
        log.entry("onAddClick");

        FragmentActivity parentActivity = getActivity();
        if (parentActivity == null) {
            return;
        }
        MainActions mainActions = (MainActions) parentActivity;
        // A null parameter to the same edit action is how the add path differs from editing an
        // existing item.
        mainActions.onMainActions(MainActions.MainActionsType.MainActionsTypeVaccineSelectionEdit, null);
    }

    private void onSave()
    {
        log.entry("onSave");

        FragmentActivity parentActivity = getActivity();
        if (parentActivity == null) {
            return;
        }

        // check
        if (vaccineSelection == null) {
            // Without a choice the user gets an error dialog whose OK button only dismisses it,
            // and the page stays open.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(parentActivity)
                .setCancelable(true)
                .setMessage(R.string.please_select_a_vaccine)
                .setTitle(R.string.Error)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                    }
                });
            alertBuilder.show();
            return;
        }

        // If the host supplied no Vaccine, there is nothing to update and the fragment just goes
        // back.
        if (vaccine != null) {
            vaccine.setVaccineType(vaccineSelection);
        }
        MainActions mainActions = (MainActions) parentActivity;
        mainActions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
    }

    // for UI lock
    protected void lockUI(final boolean lock)
    {
        // This is called from the async database callback, when getActivity may be null or the
        // host may not implement MainActions. Any exception is logged with its message and stack
        // trace and not rethrown.
        try {
            ((MainActions) getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, lock);
        } catch (Exception ex) {
            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));
            String stack = errors.toString();
            stack = ex.getMessage() + "\r\n" + stack;
            log.error(stack);
        }
    }
}
