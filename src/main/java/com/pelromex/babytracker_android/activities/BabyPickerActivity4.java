/*
 * Lists the babies in a RecyclerView and lets the user pick, add, edit, hide, unhide or delete
 * them. It binds to BTDatabaseService in onResume and unbinds in onPause. Once connected, it
 * checks for hidden babies and then loads the list. Each database call runs asynchronously between
 * lockUI(true) and lockUI(false). Its callback then updates the adapter, the show-hidden toggle
 * and the swipe switch. Swiping a row reveals two underlay buttons that delete or hide that baby.
 * Swiping is enabled only while more than one baby is listed. Picking a baby stores its ID as the
 * current baby and sends the host a back action.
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
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.component.BabyPickerAdapter4;
import com.pelromex.babytracker_android.component.BabyPickerItemCallback4;
import com.pelromex.babytracker_android.component.BabyPickerViewHolder4;
import com.pelromex.babytracker_android.component.SwipeHelper;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.BabyHolder;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class BabyPickerActivity4 extends Fragment implements ServiceConnection, BabyPickerItemCallback4 {

    static final XLogger log = XLoggerFactory.getXLogger(BabyPickerActivity4.class);

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Null until onServiceConnected; every database method returns early while it is null.
     */
    private BTDatabaseService dbService = null;
    private BabyPickerAdapter4 adapter = null;
    private SwipeHelper swipeHelper;
    private ToggleButton buttonHide;
    /**
     * Set true in onResume and false in onPause; loadBabyList's callback drops its result while
     * this is false.
     */
    protected boolean visible = false;
    /**
     * Passed to the list query and mirrored by the show-hidden toggle.
     */
    protected boolean includeHide = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");
        final View view = inflater.inflate(R.layout.activity_baby_select4, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());

        RecyclerView recyclerView = view.findViewById(R.id.baby_select_list);

        adapter = new BabyPickerAdapter4(view.getContext(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));



        // Only rows held by BabyPickerViewHolder4 can be swiped. Each swipe reveals the two
        // buttons below.
        swipeHelper = new SwipeHelper(getContext(), recyclerView) {
            @Override
            public Class<?> getSwipeViewHolderType() {
                return BabyPickerViewHolder4.class;
            }

            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                // Deletes the swiped baby. The position is checked against the current list
                // because the list may have changed since the swipe.
                underlayButtons.add(new UnderlayButton(BabyPickerActivity4.this.getContext(),
                        "T",
                        BabyPickerActivity4.this.getResources().getColor(R.color.alarm),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                BabyPickerActivity4.log.entry("delete clicked");
                                if (pos >= 0 && pos < BabyPickerActivity4.this.adapter.getBabyList().size()) {
                                    Baby baby = BabyPickerActivity4.this.adapter.getBabyList().get(pos).getBaby();
                                    BabyPickerActivity4.this.deleteBaby(baby, pos);
                                }
                            }
                        }
                ));
                // Hides the swiped baby, with the same position check.
                underlayButtons.add(new UnderlayButton(BabyPickerActivity4.this.getContext(),
                        "Y",
                        BabyPickerActivity4.this.getResources().getColor(R.color.darkGray),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                BabyPickerActivity4.log.entry("hide clicked");
                                if (pos >= 0 && pos < BabyPickerActivity4.this.adapter.getBabyList().size()) {
                                    Baby baby = BabyPickerActivity4.this.adapter.getBabyList().get(pos).getBaby();
                                    BabyPickerActivity4.this.hideBaby(baby, pos);
                                }
                            }
                        }
                ));
            }

            @Override
            protected int getButtonWidth(int position) {
                // Each underlay button gets the fixed width of 180, whatever the row.
                return 180;
            }
        };
        // Off until a list arrives. loadBabyList then enables it only for more than one baby, so a
        // sole baby can't be swiped away (size 1 gives false).
        swipeHelper.enableSwipe = false;

        Button button = view.findViewById(R.id.input_ok);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FragmentActivity inputActivity = getActivity();
                if (inputActivity == null) {
                    return;
                }

                ((MainActions) inputActivity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
            }
        });

        buttonHide = view.findViewById(R.id.baby_select_show_hidden);
        // Every toggle change, including a setChecked call from showHideButton that changes the
        // state, updates includeHide and reloads the list.
        buttonHide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                includeHide = isChecked;
                loadBabyList();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        log.entry("onResume");

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Baby Picker");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        // If the fragment is detached, it returns before setting visible or binding, so no service
        // connection is made on this resume.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);

        // Set before binding so the callbacks started from onServiceConnected apply their results.
        visible = true;
        // Cleared so that any call made before the new connection arrives returns early instead of
        // using the previous binding.
        dbService = null;
        // Bind to the DatabaseService
        Intent intent = new Intent(activity, BTDatabaseService.class);
        activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }


    @Override
    public void onPause() {
        log.entry("onPause");
        // Cleared first, so a list result arriving after pause is ignored. Unbinding here pairs
        // with the bind in onResume.
        visible = false;
        final Activity activity = getActivity();
        if (activity != null) {
            activity.unbindService(this);
        }
        super.onPause();
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        log.entry("onServiceConnected");
        // Bound to the database service: cast the IBinder and get the service instance
        BTDatabaseService.DatabaseBinder binder = (BTDatabaseService.DatabaseBinder) service;
        dbService = binder.getService();
        // Both calls are asynchronous. The hidden check sets the toggle, and the list query uses
        // includeHide as it stands now.
        checkHasHide();
        loadBabyList();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        log.entry("onServiceDisconnected");
        dbService = null;
    }

    @Override
    public void onBabySelected(Baby baby) {
        log.entry("onBabySelected");
        switchBaby(baby);
    }

    @Override
    public void onAddBaby() {
        log.entry("onAddBaby");
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypeBabyEdit, new Baby());
    }

    @Override
    public void onEditBaby(Baby baby) {
        log.entry("onEditBaby");
        editBaby(baby);
    }

    @Override
    public void onHideBaby(Baby baby) {
        log.entry("onHideBaby");
    }

    @Override
    public void onUnHideBaby(Baby baby) {
        log.entry("onUnHideBaby");
        if (dbService == null) {
            log.error("dbservice is null");
            return;
        }

        lockUI(true);
        // After a successful unhide, the hidden-baby check runs again because the number of hidden
        // babies has changed, and the list is reloaded.
        dbService.unHideBabyAsync(baby.getObjectID(), new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);

                long resultCode = result.resultCode;
                if (resultCode == 0) {
                    checkHasHide();
                    loadBabyList();
                }
            }
        }, null);
    }

    private void editBaby(Baby baby) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypeBabyEdit, baby);
    }

    private void switchBaby(Baby baby) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Stores the choice in the shared configuration before navigating back, so the previous
        // screen can read the new current baby.
        SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().setCurrentBabyID(baby.getObjectID());
        ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
    }

    /**
     * Asks whether any hidden baby exists and treats a failed query as none. It passes
     * !includeHide so the toggle keeps its current checked state when it is shown.
     */
    private void checkHasHide() {
        log.entry("loadBabyList");
        if (dbService == null) {
            log.error("dbservice is null");
            return;
        }

        lockUI(true);
        dbService.checkHasHiddenBabyAsync(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);

                long resultCode = result.resultCode;
                boolean hasHidden = false;
                if (resultCode == 0) {
                    hasHidden = (boolean) result.resultValue;
                }
                showHideButton(hasHidden, !includeHide);
            }
        }, null);
    }

    /**
     * unchecked is the inverse of the wanted state. For example, hasHidden true with unchecked
     * false sets includeHide true and checks the toggle. With no hidden babies the toggle is
     * hidden and unchecked. That fires the change listener and reloads without hidden babies if
     * the toggle was on.
     */
    protected void showHideButton(boolean hasHidden, boolean unchecked) {
        log.entry("showHideButton");
        if (hasHidden) {
            buttonHide.setVisibility(View.VISIBLE);
            includeHide = !unchecked;
            buttonHide.setChecked(!unchecked);
        } else {
            buttonHide.setVisibility(View.GONE);
            buttonHide.setChecked(false);
        }
    }

    private void loadBabyList() {
        log.entry("loadBabyList");
        if (dbService == null) {
            log.error("dbservice is null");
            return;
        }

        lockUI(true);

        // The unlock runs before the visibility check, so a result dropped after pause still
        // releases the lock.
        dbService.getAllBabyIncludeHideAsync(includeHide, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                if (!visible) {
                    return;
                }

                long resultCode = result.resultCode;
                if (resultCode == 0) {
                    ArrayList<BabyHolder> babyList = (ArrayList<BabyHolder>) result.resultValue;
                    adapter.setBabyList(babyList);
                    // Two or more babies enable swiping; zero or one disables it.
                    swipeHelper.enableSwipe = babyList.size() > 1;
                }
            }
        }, null);
    }

    private void deleteBaby(Baby baby, final int position) {
        log.entry("deleteBaby");
        if (dbService == null) {
            log.error("dbservice is null");
            return;
        }

        lockUI(true);
        // On success the row is removed from the local list instead of reloading. On failure an
        // error alert is shown.
        dbService.deleteBabyAsync(baby, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);

                long resultCode = result.resultCode;
                if (resultCode == 0) {
                    if (position >= 0 && position < adapter.getBabyList().size()) {
                        adapter.getBabyList().remove(position);
                        swipeHelper.enableSwipe = adapter.getBabyList().size() > 1;
                    }
                } else {
                    final FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    Utility.showErrorAlert(activity, R.string.cannot_delete_data_with_records);
                }
                // Refreshes the adapter after either outcome. The early return for a detached
                // activity skips this refresh.
                adapter.notifyChanges();
            }
        }, null);
    }

    private void hideBaby(Baby baby, final int position) {
        log.entry("");
        if (dbService == null) {
            log.error("dbservice is null");
            return;
        }

        lockUI(true);
        // On success with hidden babies included, the row stays and is marked hidden. Otherwise it
        // is removed from the list.
        dbService.hideBabyAsync(baby.getObjectID(), new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);

                long resultCode = result.resultCode;
                if (resultCode == 0) {
                    if (position >= 0 && position < adapter.getBabyList().size()) {
                        if (includeHide) {
                            // modify current
                            BabyHolder holder = adapter.getBabyList().get(position);
                            holder.setHidden(true);
                            adapter.notifyChanges(position);
                        } else {
                            adapter.getBabyList().remove(position);
                            adapter.notifyChanges();
                        }
                        // At least one hidden baby now exists, so the toggle is shown and keeps
                        // its current checked state.
                        showHideButton(true, !includeHide);
                        swipeHelper.enableSwipe = adapter.getBabyList().size() > 1;
                    }
                } else {
                    final FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    Utility.showErrorAlert(activity, R.string.unexpected_error);
                }
            }
        }, null);
    }

    /**
     * Asks the host to lock or unlock input. If there is no host, or it does not implement
     * MainActions, the resulting exception is logged with its stack trace and not rethrown.
     */
    private void lockUI(boolean lockUI) {
        try {
            ((MainActions) getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, lockUI);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            String str =  e.getMessage() + "\r\n" + exceptionAsString;
            log.error(str);
        }
    }
}
