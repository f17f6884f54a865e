/*
 * A base fragment for a selection screen: it lists stored selections in a RecyclerView with a
 * free-text "other" row, lets the user pick one or more items, and returns the picked items when
 * OK is pressed. Subclasses load the data, choose the initial picks and do the rename, hide,
 * unhide, delete and save work. The matching *Done methods then update the adapter list and the
 * hidden-items toggle. The database service is bound in onResume and unbound in onPause. The list
 * is first loaded only once the service connects and only if the adapter has no list yet.
 * beforeReload snapshots adapter and toggle state, and onCreateView puts that snapshot back into
 * the new views.
 */
package com.pelromex.babytracker_android.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.SelectionAdapter4;
import com.pelromex.babytracker_android.component.SelectionItemCallback4;
import com.pelromex.babytracker_android.component.SelectionItemEditViewHolder4;
import com.pelromex.babytracker_android.component.SelectionItemViewHolder4;
import com.pelromex.babytracker_android.component.SelectionOtherItemViewHolder4;
import com.pelromex.babytracker_android.component.SwipeHelper;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.EditableSelection;
import com.pelromex.babytracker_android.data_objects.EditableSelectionHolder;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Adapter position 0 is the "other" text row, so list item i sits at adapter position i+1. Each
 * position-based method reads index position-1 and ignores positions outside 1..size.
 */
public abstract class SelectionBaseActivity4 extends Fragment implements ServiceConnection, SelectionItemCallback4, NightModeChangedInterface {
    static final XLogger log = XLoggerFactory.getXLogger(SelectionBaseActivity4.class);

    /**
     * Set to null on every onResume and filled in onServiceConnected. Code that needs the database
     * can only rely on it after the binding completes.
     */
    protected BTDatabaseService dbService = null;
    /**
     * The project's own data object, not android.app.Activity; the Android host is always referred
     * to by its fully qualified name here.
     */
    protected Activity activity = null;
    private SelectionAdapter4 adapter = null;
    protected RecyclerView rv;
    /**
     * True between onResume and onPause.
     */
    protected boolean visible = false;
    /**
     * Mirrors the show-hidden toggle; subclasses read it when loading so that hidden items are
     * included or left out.
     */
    protected boolean includeHide = false;

    private ToggleButton buttonHide;
    private Button buttonOK;

    protected FirebaseAnalytics firebaseAnalytics;

    /**
     * Snapshot taken by beforeReload and consumed by the next onCreateView. A non-null value is
     * what triggers the restore.
     */
    protected ArrayList<EditableSelectionHolder> savedList = null;
    protected String savedOtherText = null;
    /**
     * True means the toggle was GONE at snapshot time. The default true restores a hidden toggle.
     */
    protected boolean savedHide = true;
    protected boolean savedIncludeHide = false;

    protected int getLayoutID() {
        return R.layout.selection_base4;
    }

    abstract int getTitleColor();
    protected String screenName() {
        return this.getClass().getSimpleName();
    }

    abstract String getTitle();

    /**
     * Single selection by default. Subclasses return true to let several items stay selected and
     * to stop the other text from clearing them.
     */
    protected boolean isSupportMultipleSelection() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must implement FragmentParamInterface, and its param must be a data
        // Activity, or the casts throw. With no host attached the field stays null.
        FragmentActivity a = getActivity();
        if (a != null) {
            this.activity = (Activity) ((FragmentParamInterface) a).getFragmentParam();
        }
    }

    protected ColorStateList getCheckboxTextColor() {
        // ColorStateList takes the first spec that matches, so checked items get the feeding
        // colour and all others the dark gray.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked },
                new int[] { -android.R.attr.state_checked },
        };
        int[] colors = new int[] {
                Utility.getAttributeColor(R.attr.feeding, getContext()),
                Utility.getAttributeColor(R.attr.textDarkGray, getContext()),
        };
        return new ColorStateList(states, colors);
    }

    protected int getOtherBackgroundColor() {
        return Utility.getAttributeColor(R.attr.feeding10, getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        log.entry("onCreateView");

        // The view is inflated without attaching, as a Fragment must. The title strip colour and
        // text come from the subclass.
        View view = inflater.inflate(getLayoutID(), container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());

        view.findViewById(R.id.input_title_bg).setBackgroundColor(getTitleColor());
        ((TextView)view.findViewById(R.id.input_title_icon)).setText(getTitle());

        rv = (RecyclerView)view.findViewById(R.id.selection_list);
        adapter = new SelectionAdapter4(view.getContext(), this);
        adapter.setOtherBackgroundColor(getOtherBackgroundColor());
        adapter.setCheckboxTextColor(getCheckboxTextColor());
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(view.getContext()));

        // Adds three swipe buttons only to ordinary item rows, not to the other row or edit rows.
        // Delete and hide map the adapter position to list index pos-1 after the range check. Edit
        // passes the raw adapter position to the adapter.
        new SwipeHelper(getContext(), rv) {
            @Override
            public Class<?> getSwipeViewHolderType() {
                return SelectionItemViewHolder4.class;
            }

            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {

                underlayButtons.add(new UnderlayButton(
                        SelectionBaseActivity4.this.getContext(),
                        "T",
                        SelectionBaseActivity4.this.getResources().getColor(R.color.alarm),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                SelectionBaseActivity4.log.entry("delete clicked");

                                if (pos <= 0 || pos > SelectionBaseActivity4.this.adapter.getSelectionList().size()) {
                                    return;
                                }
                                EditableSelection selection = SelectionBaseActivity4.this.adapter.getSelectionList().get(pos - 1).getSelection();
                                SelectionBaseActivity4.this.deleteSelection(selection, pos);
                            }
                        }
                ));

                underlayButtons.add(new UnderlayButton(
                        SelectionBaseActivity4.this.getContext(),
                        "Y",
                        SelectionBaseActivity4.this.getResources().getColor(R.color.darkGray),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                SelectionBaseActivity4.log.entry("hide clicked");

                                if (pos <= 0 || pos > SelectionBaseActivity4.this.adapter.getSelectionList().size()) {
                                    return;
                                }
                                EditableSelection selection = SelectionBaseActivity4.this.adapter.getSelectionList().get(pos - 1).getSelection();
                                SelectionBaseActivity4.this.hideSelection(selection, pos);
                            }
                        }
                ));

                underlayButtons.add(new UnderlayButton(
                        SelectionBaseActivity4.this.getContext(),
                        "#",
                        SelectionBaseActivity4.this.getResources().getColor(R.color.lightGray),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                SelectionBaseActivity4.log.entry("edit clicked");
                                SelectionBaseActivity4.this.adapter.enterEdit(pos);
                            }
                        }
                ));
            }
        };

        buttonHide = view.findViewById(R.id.selection_show_hidden);
        // CompoundButton calls this only when the checked state really changes. So
        // showHideButton's setChecked calls can also land here and trigger a reload.
        buttonHide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                includeHide = isChecked;
                switchShowAll();
            }
        });

        buttonOK = view.findViewById(R.id.input_ok);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.entry("buttonSave click");

                onSaveClick();
            }
        });

        // Must run after the whole layout is inflated, because it walks the view tree as it exists
        // at this moment.
        setupTouchHideKeyboard(view);

        // Restores a snapshot from beforeReload. Show is true when the toggle was visible, and
        // hide is the inverse of its checked state, so both come back as they were. Only the list
        // and text are cleared afterwards; the two booleans keep their values.
        if (savedList != null) {
            adapter.setOtherString(savedOtherText);
            adapter.setSelectionList(savedList);
            showHideButton(!savedHide, !savedIncludeHide);

            savedList = null;
            savedOtherText = null;
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        log.entry("onResume");

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, this.screenName());
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        // A screen_view analytics event is logged on each resume with the subclass-specific screen
        // name.
        this.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        android.app.Activity a = getActivity();
        // The host must implement MainActions; it is told the page loaded before the service
        // binding starts.
        if (a != null) {
            ((MainActions) a).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        }

        visible = true;
        dbService = null;

        if (a != null) {
            Intent intent = new Intent(a, BTDatabaseService.class);
            // The service is bound on every resume and unbound in onPause, so onServiceConnected
            // can run many times over one fragment's life.
            a.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } else {
            log.error("no activity");
        }
    }

    @Override
    public void onPause() {
        log.entry("onPause");

        visible = false;

        android.app.Activity a = getActivity();
        if (a != null) {
            // Balances the bindService from onResume. Without it the connection would leak while
            // paused.
            a.unbindService(this);
        }
        super.onPause();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        log.entry("onServiceConnected");

        BTDatabaseService.DatabaseBinder binder = (BTDatabaseService.DatabaseBinder)service;
        dbService = binder.getService();

        // The list loads only on the first connection or when nothing was restored. Later
        // reconnects keep the user's current picks instead of reloading.
        if (adapter.getSelectionList() == null) {
            checkHasHidden();
            loadSelections();
        }
    }

    abstract void checkHasHidden();

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        log.entry("onServiceDisconnected");

        dbService = null;
    }

    protected abstract void loadSelections();

    abstract void loadInitSelected(ArrayList<EditableSelectionHolder> selections);


    @Override
    public void otherEdited(String text) {
        log.entry("otherEdited");

        // In single-selection mode, typing any other text clears every list pick, and
        // updateSelected clears the other text in turn. The two never stay selected together.
        if (text.length() > 0 && !isSupportMultipleSelection()) {
            clearSelected();
        }
    }

    @Override
    public void editItem(int position) {
    }

    @Override
    public void itemSelected(int position) {
        log.entry("itemSelected");

        hideSoftKeyboard();

        updateSelected(position);
    }

    @Override
    public void itemUnSelected(int position) {
        log.entry("itemUnSelected");

        hideSoftKeyboard();

        // Unselecting changes only the one item, even in single-selection mode.
        if (position <= 0 || position > adapter.getSelectionList().size()) {
            return;
        }

        adapter.getSelectionList().get(position - 1).setSelected(false);
        adapter.notifyChanges(position);
    }

    @Override
    public void itemUnhidden(int position) {
        log.entry("itemUnhidden");

        hideSoftKeyboard();
        if (position <= 0 || position > adapter.getSelectionList().size()) {
            return;
        }

        EditableSelection selection = adapter.getSelectionList().get(position - 1).getSelection();
        unHideSelection(selection, position);
    }


    @Override
    public void itemEdited(String text, int position) {
        log.entry("itemEdited");

        hideSoftKeyboard();

        android.app.Activity a = getActivity();
        if (a == null) {
            return;
        }

        if (position <= 0 || position > adapter.getSelectionList().size()) {
            return;
        }

        EditableSelection selection = adapter.getSelectionList().get(position - 1).getSelection();
        // An empty or unchanged name ends the edit at once as a success and skips
        // modifySelectionName. Only a real change goes to the subclass.
        if (text.length() == 0 || text.equals(selection.getName(a.getApplicationContext()))) {
            modifySelectionNameDone(true, text, position);
        } else {
            modifySelectionName(text, selection, position);
        }
    }

    @Override
    public void shouldEndEdit() {
        log.entry("shouldEndEdit");

        android.app.Activity a = getActivity();
        if (a == null) {
            return;
        }

        hideSoftKeyboard();

        // Reads the text from the row currently being edited. If that row is not bound to a
        // visible holder, findViewHolderForAdapterPosition gives null and nothing happens.
        int position = adapter.editingPosition();
        if (position <= 0 || position > adapter.getSelectionList().size()) {
            return;
        }

        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(position);
        if (vh instanceof SelectionItemEditViewHolder4) {
            String text = ((SelectionItemEditViewHolder4)vh).getEditedText();
            EditableSelection selection = adapter.getSelectionList().get(position - 1).getSelection();
            if (text.length() == 0 || text.equals(selection.getName(a.getApplicationContext()))) {
                modifySelectionNameDone(true, text, position);
            } else {
                modifySelectionName(text, selection, position);
            }
        }

    }

    abstract void modifySelectionName(String text, EditableSelection selection, int position) ;
    /**
     * Called with the rename outcome. Failure shows a generic error and leaves the row in edit
     * mode; success ends the edit with the new text.
     */
    protected void modifySelectionNameDone(boolean success, String text, int position) {
        log.entry("modifySelectionNameDone");

        FragmentActivity a = getActivity();
        if (a == null) {
            return;
        }

        if (!success) {
            Utility.showErrorAlert(a, R.string.unexpected_error);
            return;
        }

        adapter.endEdit(text, position);
    }

    abstract void hideSelection(EditableSelection selection, int position);

    /**
     * With show true, the toggle becomes visible and both includeHide and the checked state are
     * set to !hide. With show false, the toggle is removed and unchecked. Unchecking a checked
     * toggle fires the listener, which reloads the list.
     */
    protected void showHideButton(boolean show, boolean hide) {
        log.entry("showHideButton");

        if (show) {
            buttonHide.setVisibility(View.VISIBLE);
            includeHide = !hide;
            buttonHide.setChecked(!hide);
        } else {
            buttonHide.setVisibility(View.GONE);
            buttonHide.setChecked(false);
        }
    }

    abstract void unHideSelection(EditableSelection selection, int position);
    /**
     * After a successful unhide the item's hidden flag is cleared. If no hidden items remain, the
     * toggle is hidden. For example, unhiding the only hidden item of three finds none left and
     * calls showHideButton(false, true).
     */
    protected void unHideSelectionDone(boolean success, int position) {
        log.entry("unHideSelectionDone");

        FragmentActivity a = getActivity();
        if (a == null) {
            return;
        }

        if (!success) {
            Utility.showErrorAlert(a, R.string.unexpected_error);
            return;
        }
        if (position <= 0 || position > adapter.getSelectionList().size()) {
            return;
        }

        EditableSelectionHolder holder = adapter.getSelectionList().get(position - 1);
        holder.setHidden(false);
        adapter.notifyChanges(position);

        boolean hasHidden = false;
        for (EditableSelectionHolder h: adapter.getSelectionList()) {
            if (h.isHidden()) {
                hasHidden = true;
                break;
            }
        }
        if (!hasHidden) {
            includeHide = false;
            showHideButton(false, true);
        }
    }

    /**
     * When hidden items are shown, the row is kept and marked hidden. Otherwise it is removed from
     * the list. Either way the toggle becomes visible with its checked state equal to includeHide,
     * so the listener does not fire.
     */
    protected void hideSelectionDone(boolean success, int position) {
        log.entry("hideSelectionDone");

        FragmentActivity a = getActivity();
        if (a == null) {
            return;
        }

        if (!success) {
            Utility.showErrorAlert(a, R.string.unexpected_error);
            return;
        }
        if (position <= 0 || position > adapter.getSelectionList().size()) {
            return;
        }

        if (includeHide) {
            EditableSelectionHolder holder = adapter.getSelectionList().get(position - 1);
            holder.setHidden(true);
            adapter.notifyChanges(position);
        } else {
            adapter.getSelectionList().remove(position - 1);
            adapter.notifyChanges();
        }
        showHideButton(true, !includeHide);
    }

    abstract void deleteSelection(EditableSelection selection, int position);
    /**
     * Failure shows the "cannot delete data with records" alert rather than the generic error. On
     * success the item is removed and the whole list is refreshed.
     */
    protected void deleteSelectionDone(boolean success, int position) {
        log.entry("deleteSelection");

        FragmentActivity a = getActivity();
        if (a == null) {
            return;
        }

        if (!success) {
            Utility.showErrorAlert(a, R.string.cannot_delete_data_with_records);
            return;
        }

        if (position <= 0 || position > adapter.getSelectionList().size()) {
            return;
        }

        adapter.getSelectionList().remove(position - 1);
        adapter.notifyChanges();
        return;
    }

    /**
     * Marks the item at the adapter position as selected and, in single-selection mode, clears
     * every other pick. Only rows whose state changed are refreshed. Example: item 2 selected,
     * item 3 tapped, so changed is [2, 3], and both rows plus the cleared other text are updated.
     */
    private void updateSelected(int position) {
        ArrayList<Integer> changed = new ArrayList<Integer>();
        int index = 1;
        for (EditableSelectionHolder selection : adapter.getSelectionList()) {
            if (index == position) {
                if (!selection.isSelected()) {
                    changed.add(index);
                }
                selection.setSelected(true);
            } else {
                if (!isSupportMultipleSelection()) {
                    if (selection.isSelected()) {
                        changed.add(index);
                    }
                    selection.setSelected(false);
                }
            }
            ++index;
        }

        for (Integer p: changed) {
            adapter.notifyChanges(p);
        }

        if (!isSupportMultipleSelection()) {
            adapter.setOtherString("");
        }
    }

    /**
     * Unselects every item and refreshes only the rows that had been selected.
     */
    private void clearSelected() {
        ArrayList<Integer> changed = new ArrayList<Integer>();
        int index = 1;
        for (EditableSelectionHolder selection : adapter.getSelectionList()) {
            if (selection.isSelected()) {
                changed.add(index);
            }
            selection.setSelected(false);
            ++index;
        }

        for (Integer p: changed) {
            adapter.notifyChanges(p);
        }
    }

    protected void switchShowAll() {
        log.entry("switchShowAll");

        loadSelections();
    }

    /**
     * The first load passes the list to the subclass to mark initial picks. Later reloads keep
     * picks by matching object IDs, since the new holders are different objects. An item picked
     * before the reload that is not in the new list is dropped.
     */
    protected void setSelectionList(ArrayList<EditableSelectionHolder> selections) {
        log.entry("setSelectionList");

        if (adapter.getSelectionList() == null) {
            loadInitSelected(selections);
        } else {
            Set<Object> selected_obj_id = new HashSet<>();
            for (EditableSelectionHolder s: adapter.getSelectionList()) {
                if (s.isSelected()) {
                    selected_obj_id.add(s.getSelection().getObjectID());
                }
            }
            for (EditableSelectionHolder s: selections) {
                if (selected_obj_id.contains(s.getSelection().getObjectID())) {
                    s.setSelected(true);
                } else {
                    s.setSelected(false);
                }
            }
        }
        adapter.setSelectionList(selections);
    }

    /**
     * A non-empty other name must not equal any listed name, or a duplicate alert is shown and
     * nothing is saved. An empty name goes straight to saveOthersDone with no new selection.
     */
    protected void onSaveClick() {
        log.entry("onSaveClick");

        FragmentActivity a = getActivity();
        if (a == null) {
            return;
        }

        String name = getTypedOtherName();

        if (name.length() > 0) {
            if (checkOtherDuplicate(name)) {
                Utility.showErrorAlert(a, getOtherNameDuplicatedMsg(name));
            } else {
                saveOthers(name);
            }
        } else {
            saveOthersDone(null, true);
        }
    }

    abstract String getOtherNameDuplicatedMsg(String name);

    /**
     * Exact, case-sensitive comparison against each item's localized name. With no list or no host
     * it reports no duplicate.
     */
    protected boolean checkOtherDuplicate(String other) {
        log.entry("checkOtherDuplicate");

        if (adapter.getSelectionList() == null) {
            return false;
        }
        android.app.Activity a = getActivity();
        if (a == null) {
            return false;
        }

        for (EditableSelectionHolder one : adapter.getSelectionList()) {
            if (one.getSelection().getName(a.getApplicationContext()).equals(other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the other row at adapter position 0. It returns "" when that row is not bound, such as
     * when scrolled off screen, or when there is no host.
     */
    protected String getTypedOtherName() {
        log.entry("getTypedOtherName");

        if (getActivity() == null) {
            return "";
        }

        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(0);
        if (vh instanceof SelectionOtherItemViewHolder4) {
            return ((SelectionOtherItemViewHolder4)vh).getTypedText();
        }
        return "";
    }

    protected abstract void saveOthers(String name);
    /**
     * The new other selection, if any, comes first, then every selected item that is not hidden.
     * With none, the subclass message is shown and the screen stays. Otherwise the picks are
     * attached and the back stack is popped to close this screen.
     */
    protected void saveOthersDone(EditableSelection others, boolean success) {
        log.entry("saveOthersDone");

        if (!success) {
            FragmentActivity a = getActivity();
            if (a != null) {
                Utility.showErrorAlert(a, R.string.unexpected_error);
            }
            return;
        }

        ArrayList<EditableSelection> selections = new ArrayList<>();
        if (others != null) {
            selections.add(others);
        }

        if (this.adapter.getSelectionList() != null) {
            for (EditableSelectionHolder eh : adapter.getSelectionList()) {
                if (eh.isSelected() && !eh.isHidden()) {
                    selections.add(eh.getSelection());
                }
            }
        }

        if (selections.size() == 0) {
            FragmentActivity a = getActivity();
            if (a != null) {
                Utility.showErrorAlert(a, this.getSelectTypeMsg());
            }
        } else {
            attachSelectedSelections(selections);
            FragmentActivity a = getActivity();
            if (a != null) {
                FragmentManager fm = a.getSupportFragmentManager();
                if (fm != null) {
                    fm.popBackStack();
                }
            }
        }
    }

    protected abstract String getSelectTypeMsg();
    abstract void attachSelectedSelections(ArrayList<EditableSelection> selections);

    /**
     * Any failure, including a missing host or one that does not implement MainActions, is caught
     * and logged with its full stack trace instead of being thrown.
     */
    protected void lockUI(boolean lock) {
        try {
            ((MainActions) getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, lock);
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            String stack = errors.toString();
            String msg = e.getMessage() + "\r\n" + stack;
            log.error(msg);
        }
    }

    protected void hideSoftKeyboard() {
        log.entry("hideSoftKeyboard");

        android.app.Activity a = getActivity();
        // Acts only when some view has focus, since the focused view's window token is needed.
        // Focus then moves to OK so no text field keeps it.
        if (a != null && a.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(), 0);
            if (buttonOK != null) {
                buttonOK.requestFocus();
            }
        }
    }

    /**
     * Walks the view tree recursively. It skips EditText views and any view tagged with the
     * not_hide_keyboard text, so those keep normal touch handling.
     */
    private void setupTouchHideKeyboard(View view) {
        log.entry("setupTouchHideKeyboard");

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)
                && (view.getTag() == null || !view.getTag().equals(getText(R.string.not_hide_keyboard)))) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        hideSoftKeyboard();
                        if (buttonOK.isEnabled()) {
                            buttonOK.setFocusable(true);
                            buttonOK.setFocusableInTouchMode(true);
                            buttonOK.requestFocus();
                        }
                    }
                    // Returning false leaves the touch unconsumed, so clicks and scrolls on the
                    // view still work.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupTouchHideKeyboard(innerView);
            }
        }
    }

    /**
     * Takes the snapshot that onCreateView restores. The adapter's list object itself is kept, so
     * its selection state survives view recreation.
     */
    public void beforeReload() {
        log.entry("beforeReload");

        savedList = adapter.getSelectionList();
        savedOtherText = getTypedOtherName();
        savedHide = (buttonHide.getVisibility() == View.GONE);
        savedIncludeHide = buttonHide.isChecked();
    }

    /**
     * Only logs; restoring happens in onCreateView.
     */
    public void afterReload() {
        log.entry("afterReload");
    }
}
