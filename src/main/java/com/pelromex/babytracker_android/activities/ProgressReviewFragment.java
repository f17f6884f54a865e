/*
 * Shows a baby's latest progress records as a list that can be narrowed to one category with five
 * filter buttons. onResume binds the database service. onServiceConnected then fetches the whole
 * record list asynchronously, and the callback stores it in fullList. Every later filter change
 * re-filters that cached list in memory and does not query again. typeChanged is the single point
 * that recolors the buttons and hands the filtered list to the adapter. onPause unbinds the
 * service, so each return to the screen reloads the data.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.graphics.Color;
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

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ProgressLast;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The fragment is its own ServiceConnection, so the binding made in onResume reports back to
 * onServiceConnected on this instance.
 */
public class ProgressReviewFragment extends Fragment implements ServiceConnection {
    static final XLogger log = XLoggerFactory.getXLogger(ProgressReviewFragment.class);

    public enum FilterType {
        ALL,
        FEED,
        DIAPER,
        SLEEP,
        PUMP
    }

    private static final int COLOR_UNSELECTED = Color.parseColor("#808080");

    /**
     * This field is not final because onCreateView replaces it with the theme color. The literal
     * is only the fallback used when the theme attribute does not resolve.
     */
    private int COLOR_SELECTED = Color.parseColor("#3E80C8");

    /**
     * The filter defaults to ALL unless newInstance supplies another type.
     */
    private FilterType filterType = FilterType.ALL;

    private Button buttonAll;
    private Button buttonFeed;
    private Button buttonDiaper;
    private Button buttonSleep;
    private Button buttonPump;
    private RecyclerView recyclerView;

    private Baby baby;
    private BTDatabaseService dbService = null;
    private ProgressReviewAdapter adapter;

    /**
     * Holds the unfiltered query result. It starts empty, so any filtering done before the query
     * finishes shows an empty list.
     */
    private List<ProgressLast> fullList = new ArrayList<>();

    /**
     * The baby and filter are assigned straight onto the fields. A null baby is filled in later by
     * onCreate.
     */
    public static ProgressReviewFragment newInstance(Baby baby, FilterType type) {
        ProgressReviewFragment fragment = new ProgressReviewFragment();
        fragment.baby = baby;
        fragment.filterType = type;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Runs only when no baby was supplied. The host activity must implement
            // FragmentParamInterface, or the cast throws ClassCastException.
            if (baby == null) {
                baby = (Baby) ((FragmentParamInterface) activity).getFragmentParam();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_progress_review, container, false);

        // The OK button does not close anything itself; onBack asks the host activity to perform
        // the back action.
        view.findViewById(R.id.progressReviewButtonOk).setOnClickListener(v -> onBack());

        buttonAll = view.findViewById(R.id.progressReviewButtonAll);
        buttonFeed = view.findViewById(R.id.progressReviewButtonFeed);
        buttonDiaper = view.findViewById(R.id.progressReviewButtonDiaper);
        buttonSleep = view.findViewById(R.id.progressReviewButtonSleep);
        buttonPump = view.findViewById(R.id.progressReviewButtonPump);
        recyclerView = view.findViewById(R.id.progressReviewList);

        buttonAll.setOnClickListener(v -> onFilterSelected(FilterType.ALL));
        buttonFeed.setOnClickListener(v -> onFilterSelected(FilterType.FEED));
        buttonDiaper.setOnClickListener(v -> onFilterSelected(FilterType.DIAPER));
        buttonSleep.setOnClickListener(v -> onFilterSelected(FilterType.SLEEP));
        buttonPump.setOnClickListener(v -> onFilterSelected(FilterType.PUMP));

        // The adapter is created empty here. It receives rows only through typeChanged, after the
        // database callback fires.
        adapter = new ProgressReviewAdapter(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);

        // Reads the theme's theme_color attribute. getColor returns the current COLOR_SELECTED if
        // the attribute is missing, and recycle releases the TypedArray.
        TypedArray ta = requireContext().obtainStyledAttributes(new int[]{ R.attr.theme_color });
        COLOR_SELECTED = ta.getColor(0, COLOR_SELECTED);
        ta.recycle();

        // Colors the buttons for the initial filter. It must run after the findViewById calls
        // above, because setFilterButtonColor dereferences each button.
        updateFilterButtons();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // The host activity must implement MainActions, because the cast on the next line is
        // unchecked.
        if (activity == null) return;
        ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);

        dbService = null;
        Intent intent = new Intent(activity, BTDatabaseService.class);
        // BIND_AUTO_CREATE starts the service if needed. The binder arrives asynchronously in
        // onServiceConnected.
        activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        Activity activity = getActivity();
        if (activity != null) {
            // Pairs with the bindService call in onResume. dbService is cleared so nothing uses a
            // service that is no longer bound.
            activity.unbindService(this);
            dbService = null;
        }
        super.onPause();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        log.entry("onServiceConnected");
        BTDatabaseService.DatabaseBinder binder = (BTDatabaseService.DatabaseBinder) iBinder;
        dbService = binder.getService();
        // Locks the UI before the query. The callback unlocks it first, whatever the result code.
        lockUI(true);
        dbService.getProgressLastRecordListForBabyAsync(baby, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult databaseResult) {
                lockUI(false);
                // Result code 0 means success. A null list and any failure both become an empty
                // list, so the screen shows no rows rather than stale ones.
                if (databaseResult.resultCode == 0) {
                    // The cast assumes this query returns a List of ProgressLast records.
                    List<ProgressLast> list = (List<ProgressLast>) databaseResult.resultValue;
                    fullList = list == null ? new ArrayList<>() : list;
                } else {
                    fullList = new ArrayList<>();
                }
                // Applies the current filter to the fresh data. It relies on the adapter and
                // buttons already created in onCreateView.
                typeChanged();
            }
        }, null);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        dbService = null;
    }

    private void onFilterSelected(FilterType type) {
        // Tapping the filter that is already active does nothing, which avoids a needless
        // re-render.
        if (filterType != type) {
            filterType = type;
            typeChanged();
        }
    }

    private void typeChanged() {
        updateFilterButtons();
        adapter.setList(buildShowList());
    }

    /**
     * For ALL the cached fullList itself goes to the adapter. Every other filter builds a new list
     * by testing each record with matchesFilter.
     */
    private List<ProgressLast> buildShowList() {
        if (filterType == FilterType.ALL) return fullList;

        List<ProgressLast> shown = new ArrayList<>();
        for (ProgressLast l : fullList) {
            if (matchesFilter(l)) {
                shown.add(l);
            }
        }
        return shown;
    }

    /**
     * Maps each filter to its record types. For example, FEED accepts seven types covering feed,
     * nursing, expressed and formula records. ALL never reaches this switch because buildShowList
     * returns early, and the default branch returns false.
     */
    private boolean matchesFilter(ProgressLast l) {
        switch (filterType) {
            case FEED:
                return l.lastType == ProgressLast.ProgressLastType.ProgressLastTypeFeedCount
                        || l.lastType == ProgressLast.ProgressLastType.ProgressLastTypeNursingCount
                        || l.lastType == ProgressLast.ProgressLastType.ProgressLastTypeNursingMinute
                        || l.lastType == ProgressLast.ProgressLastType.ProgressLastTypeExpressedCount
                        || l.lastType == ProgressLast.ProgressLastType.ProgressLastTypeExpressedAmount
                        || l.lastType == ProgressLast.ProgressLastType.ProgressLastTypeFormulaCount
                        || l.lastType == ProgressLast.ProgressLastType.ProgressLastTypeFormulaAmount;
            case DIAPER:
                return l.lastType == ProgressLast.ProgressLastType.ProgressLastTypeDiaperCount;
            case SLEEP:
                return l.lastType == ProgressLast.ProgressLastType.ProgressLastTypeSleepMaxMinute;
            case PUMP:
                return l.lastType == ProgressLast.ProgressLastType.ProgressLastTypePumpCount
                        || l.lastType == ProgressLast.ProgressLastType.ProgressLastTypePumpMinute
                        || l.lastType == ProgressLast.ProgressLastType.ProgressLastTypePumpAmount;
            default:
                return false;
        }
    }

    /**
     * Exactly one button gets the selected color, the one whose type equals filterType.
     */
    private void updateFilterButtons() {
        setFilterButtonColor(buttonAll, filterType == FilterType.ALL);
        setFilterButtonColor(buttonFeed, filterType == FilterType.FEED);
        setFilterButtonColor(buttonDiaper, filterType == FilterType.DIAPER);
        setFilterButtonColor(buttonSleep, filterType == FilterType.SLEEP);
        setFilterButtonColor(buttonPump, filterType == FilterType.PUMP);
    }

    private void setFilterButtonColor(Button button, boolean selected) {
        button.setTextColor(selected ? COLOR_SELECTED : COLOR_UNSELECTED);
    }

    private void onBack() {
        MainActions actions = (MainActions) getActivity();
        if (actions != null) {
            actions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
        }
    }

    /**
     * Any exception is caught and logged with its stack trace. That includes the
     * NullPointerException raised when the fragment is detached and the ClassCastException raised
     * when the activity is not MainActions.
     */
    private void lockUI(boolean lock) {
        try {
            MainActions actions = (MainActions) getActivity();
            actions.onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, lock);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String exceptionAsString = sw.toString();
            String msg = e.getMessage() + "\r\n" + exceptionAsString;
            log.error(msg);
        }
    }
}
