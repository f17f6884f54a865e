/*
 * A fragment that lists one baby's logged activities grouped by day, starting at the newest loaded
 * day and reaching older days in batches of LoadCount as the user scrolls down. Loading waits on
 * the bound database service: onResume binds it, and onServiceConnected reapplies the current
 * filter, which clears the adapter and reloads down to reviewDay. reviewDay is shared state that
 * scrolling, the day picker, edits and deletes all update, and that reloads use as the day the
 * data must reach. Filters, edits, exports and navigation go to the host activity through
 * MainActions. A rate-the-app prompt is prepared in onCreate and shown after the service connects.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.component.BTDayPicker;
import com.pelromex.babytracker_android.component.DatePickerCallbackInterface;
import com.pelromex.babytracker_android.component.EndlessRecyclerViewScrollListener;
import com.pelromex.babytracker_android.component.ReviewItemAdapter4;
import com.pelromex.babytracker_android.component.ReviewItemCallback4;
import com.pelromex.babytracker_android.component.ReviewItemViewHolder4;
import com.pelromex.babytracker_android.component.SwipeHelper;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.BabyActivity;
import com.pelromex.babytracker_android.data_objects.OtherActivityDescription;
import com.pelromex.babytracker_android.data_objects.OtherSelectionType;
import com.pelromex.babytracker_android.data_objects.ReviewData4;
import com.pelromex.babytracker_android.data_objects.ReviewDataItem4;
import com.pelromex.babytracker_android.data_objects.ReviewOtherTypeParam;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Configuration;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ReviewActivity4 extends Fragment implements ServiceConnection, ReviewItemCallback4, DatePickerCallbackInterface {

    /**
     * Shared by every instance; each method logs its entry through it so the order of lifecycle
     * and load calls can be followed in the logs.
     */
    static final XLogger log = XLoggerFactory.getXLogger(ReviewActivity4.class);
    /**
     * Batch size sent to the database with each review query; a reply whose list is shorter than
     * this is taken as the end of the data.
     */
    static final int   LoadCount          = 5;

    /**
     * Filters behind the radio group; getActivityType turns each into the set of ActivityType
     * values queried, and the adapter is told the current one too.
     */
    public enum ReviewType4 {
        ReviewTypeAll,
        ReviewTypeFeed,
        ReviewTypeDiaper,
        ReviewTypeSleep,
        ReviewTypePump,
        ReviewTypeOther
    }

    /**
     * Set in onServiceConnected and cleared on pause or disconnect; while it is null, loadData and
     * itemDelete return without doing anything.
     */
    @Nullable
    private BTDatabaseService dbService = null;

    /**
     * Taken from the host activity in onCreate; stays null if the fragment has no activity then,
     * and is passed as-is to queries, edits and navigation.
     */
    @Nullable
    private Baby baby = null;
    /**
     * True only between onResume and onPause.
     */
    protected boolean visible = false;
    /**
     * Stops overlapping queries: set just before the async request and cleared in its callback or
     * by resetData.
     */
    private boolean loadingData = false;
    /**
     * Kept equal to the adapter's flag through setNoMoreData; once true, loadData does nothing
     * until resetData clears it.
     */
    private boolean noMoreData = false;
    @NonNull
    private ReviewType4 reviewType = ReviewType4.ReviewTypeAll;

    @NonNull
    private Date reviewDay = new Date();

    private RecyclerView rv;
    private ReviewItemAdapter4 adapter;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Package-private so the scroll listener subclass below can also read the last visible
     * position.
     */
    LinearLayoutManager layoutManager;
    private Button buttonTitle;
    private TextView textName;
    private Button buttonOtherType;
    private SwipeHelper swipeHelper;
    /**
     * Sub-filter used when reviewType is ReviewTypeOther. The host activity gets this same object
     * to edit it, and getActivityType, loadData and onExport read it.
     */
    private ReviewOtherTypeParam otherTypeParam;
    /**
     * First visible position saved before an edit or delete; the next finished load scrolls back
     * to it if it is above 0 and then sets it to -1.
     */
    private int reservePosition = -1;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Filled asynchronously in onCreate; if it is still null when the user accepts the prompt,
     * askRate opens the store listing instead of the in-app review.
     */
    @Nullable
    private ReviewInfo reviewInfo = null;
    /**
     * Days that must pass since the last prompt; the check is strictly greater than, so a gap of
     * exactly 5 days does not yet qualify.
     */
    static final int AskRateGap = 5;
    /**
     * Prompt count limit: the count goes up after each prompt until it reaches this value, and the
     * next prompt after that sets donotRate. Starting from 0 this allows four prompts.
     */
    static final int AskRateCountMax = 3;

    /**
     * Updates the adapter when it exists, because it is created only in onCreateView, and always
     * updates the fragment's own flag.
     */
    public void setNoMoreData(boolean nomore)
    {
        // Null before onCreateView, so only the field is set then.
        if (adapter != null) {
            adapter.setNoMoreData(nomore);
        }
        this.noMoreData = nomore;
    }

    /**
     * Reads the baby from the host and, when a rating prompt may be due, asks Play for a
     * ReviewInfo in advance so the prompt can start the review flow without waiting.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Activity act = getActivity();
        if (act != null) {
            // The host must implement FragmentParamInterface and hand over a Baby; any other host
            // fails this cast.
            baby = (Baby) ((FragmentParamInterface)act).getFragmentParam();
        }

        // Default sub-filter: all "other" kinds and no specific user-defined description.
        otherTypeParam = new ReviewOtherTypeParam();
        otherTypeParam.otherSelectionType = OtherSelectionType.OtherSelectionTypeAll;
        otherTypeParam.otherActivityDescription = null;

        Configuration configuration = act != null ? SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration() : null;
        if (configuration != null){
            if (!configuration.isDonotRate()) {
                // The same conditions askRate checks later, so the ReviewInfo is requested only
                // when a prompt could actually be shown.
                if (BTDateTime.daysBetween(configuration.getLastAskRateDay(), new Date()) > AskRateGap) {
                    ReviewManager manager = ReviewManagerFactory.create(act);
                    Task<ReviewInfo> request = manager.requestReviewFlow();
                    // Completes later on the main thread; reviewInfo stays null until then, and
                    // also stays null if the request fails.
                    request.addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            // We got the ReviewInfo object
                            reviewInfo = task.getResult();
                        } else {
                            reviewInfo = null;
                            log.error("can not get review info.");
                            // There was some problem, continue regardless of the result.
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the views and wires every listener. The list stays empty here because loading starts
     * only once the service connects after onResume.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        log.entry("onCreateView");
        View view = inflater.inflate(R.layout.review_activity4, container, false);
        // Kept for onResume, which logs the screen view and so relies on this view having been
        // created first.
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());

        Button button = view.findViewById(R.id.review_title_chart);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChart();
            }
        });
        button = view.findViewById(R.id.review_title_progress);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProgress();
            }
        });
        button = view.findViewById(R.id.review_title_home);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHome();
            }
        });
        Configuration configuration = null;
        if (getActivity() != null) {
            configuration = SingletoneHolder.getInstance(getActivity().getApplicationContext()).getConfiguration();
        }
        // The stored setting means "hide details", so a checked toggle means details are hidden
        // and the listener passes the inverse to onDetail. Without a configuration the toggle
        // starts unchecked.
        ToggleButton toggleButton = view.findViewById(R.id.review_detail);
        boolean showDetail = configuration != null ? configuration.isReviewHideDetails() : false;
        toggleButton.setChecked(showDetail);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onDetail(!isChecked);
            }
        });
        textName = view.findViewById(R.id.review_title_name);

        String name = null;
        // The baby's name replaces the generic title only when several babies exist and the name
        // is not empty.
        if ((configuration != null ? configuration.isHasMultipleBaby() : false) &&
                (baby != null && baby.getName() != null && baby.getName().length() > 0))
        {
            String orginalName = baby.getName();
            // Names of 30 characters or more are cut to 27 plus "...", so a 35-character name is
            // shown as 30 characters.
            String cutName = (orginalName.length() < 30) ? baby.getName() : baby.getName().substring(0, 27) + "...";
            name = cutName;
        }
        else
        {
            name = getString(R.string.Review);
        }
        textName.setVisibility(View.VISIBLE);
        textName.setText(name);

        buttonTitle = view.findViewById(R.id.review_title_date);
        buttonTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDate();
            }
        });
        button = view.findViewById(R.id.review_title_export);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExport();
            }
        });
        buttonOtherType = view.findViewById(R.id.review_other_type);
        buttonOtherType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOtherTypeClick();
            }
        });

        rv = view.findViewById(R.id.review_list);
        adapter = new ReviewItemAdapter4(view.getContext(), this);
        // Details are shown by default when no configuration is available.
        adapter.setShowDetail(configuration == null ? true : !configuration.isReviewHideDetails());
        rv.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(view.getContext());
        rv.setLayoutManager(layoutManager);

        // onLoadMore passes null so the next batch is simply appended with no target day;
        // onFirstPositionChanged keeps reviewDay and the title in step with what is on screen.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                log.entry("onLoadMore");
                loadData(null);
            }

            @Override
            public void onFirstPositionChanged(int firstPosition, RecyclerView view) {
                // The callback supplies only the first position, so the last visible one is read
                // from the shared layout manager.
                onItemPositionChanged(firstPosition, layoutManager.findLastVisibleItemPosition());
            }
        };
        // Adds the scroll listener to RecyclerView
        rv.addOnScrollListener(scrollListener);

        // Swiping a ReviewItemViewHolder4 row reveals one underlay button in the alarm color, and
        // tapping it deletes the record at that adapter position.
        swipeHelper = new SwipeHelper(ReviewActivity4.this.getContext(), rv) {
            @Override
            public Class<?> getSwipeViewHolderType() {
                return ReviewItemViewHolder4.class;
            }

            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<SwipeHelper.UnderlayButton> underlayButtons) {
                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        ReviewActivity4.this.getContext(),
                        "T",
                        ReviewActivity4.this.getResources().getColor(R.color.alarm),
                        new SwipeHelper.UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                log.entry("delete clicked");
                                itemDelete(pos);
                            }
                        }
                ));
            }

            @Override
            protected int getButtonWidth(int position) {
                // Keeps whatever width SwipeHelper computes unless it exceeds 180, in which case
                // 180 is used.
                int buttonWidth = super.getButtonWidth(position);
                if (buttonWidth > 180) {
                    buttonWidth = 180;
                }
                return buttonWidth;
            }
        };
        RadioGroup radioGroup = view.findViewById(R.id.review_type);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each recognised id resets and reloads the list through onReviewType; any other
                // id is ignored.
                if (checkedId == R.id.review_type_all)
                {
                    onReviewType(ReviewType4.ReviewTypeAll);
                }
                else if (checkedId == R.id.review_type_feed)
                {
                    onReviewType(ReviewType4.ReviewTypeFeed);
                }
                else if (checkedId == R.id.review_type_diaper)
                {
                    onReviewType(ReviewType4.ReviewTypeDiaper);
                }
                else if (checkedId == R.id.review_type_sleep)
                {
                    onReviewType(ReviewType4.ReviewTypeSleep);
                }
                else if (checkedId == R.id.review_type_pump)
                {
                    onReviewType(ReviewType4.ReviewTypePump);
                }
                else if (checkedId == R.id.review_type_other)
                {
                    onReviewType(ReviewType4.ReviewTypeOther);
                }
            }
        });

        // The title shows today until scrolling or a load moves reviewDay.
        showReviewDate(new Date());

        return view;
    }

    /**
     * Logs the screen view, tells the host the page is loaded, and binds the database service.
     * Each bind here is paired with the unbind in onPause.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        log.entry("onResume");
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Review");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        this.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        Activity act = getActivity();
        if (act == null)
        {
            return;
        }
        ((MainActions)act).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        visible = true;
        // Cleared before binding so nothing uses a service object from an earlier binding before
        // onServiceConnected supplies a new one.
        dbService = null;
        if (act != null) {
            Intent serviceIntent = new Intent(act, BTDatabaseService.class);
            act.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
        } else {
            log.error("no activity");
        }
    }

    @Override
    public void onPause()
    {
        log.entry("onPause");
        visible = false;

        Activity act = getActivity();
        if(act != null) {
            // Pairs with bindService in onResume; dbService is cleared so loads and deletes stop
            // until the next connection.
            act.unbindService(this);
            dbService = null;
        }

        super.onPause();
    }

    /**
     * Each connection, including the one after every resume, reapplies the current filter, which
     * resets the list and reloads it down to reviewDay. A rating prompt may follow.
     */
    @Override
    public void onServiceConnected(@NonNull ComponentName arg0, @NonNull IBinder arg1) {
        log.entry("onServiceConnected");
        dbService = ((BTDatabaseService.DatabaseBinder)arg1).getService();
        this.onReviewType(reviewType);

        Activity act = getActivity();
        askRate(act);
    }

    @Override
    public void onServiceDisconnected(@NonNull ComponentName arg0) {
        log.entry("onServiceDisconnected");
        dbService = null;
    }

    /**
     * Jumps to a day chosen in BTDayPicker; loadData also calls it with tag 2, and the tag is not
     * used. If the day is older than the oldest loaded day and more data exists, it loads toward
     * that day and returns; that load's callback calls back here once data exists. If no more data
     * exists, it scrolls to the oldest loaded day instead. For example, with days loaded down to
     * the 10th and no older data, picking the 3rd scrolls to the 10th.
     */
    @Override
    public void setNewDate(Date date, int tag)
    {
        log.entry("setNewDate");
        if (getActivity() == null || date == null)
        {
            return;
        }

        Date shouldScrollTo = date;
        // A null last day means nothing is loaded yet, so any date counts as not covered.
        if (adapter.getLastDataItemDay() == null || shouldScrollTo.before(adapter.getLastDataItemDay())) {
            if (!adapter.isNoMoreData()) {
                loadData(shouldScrollTo);
                shouldScrollTo = null;
            }
            else
            {
                shouldScrollTo = adapter.getLastDataItemDay();
            }
        }

        if (shouldScrollTo == null)
        {
            return;
        }

        int pos = adapter.getItemPosition(shouldScrollTo);
        if (pos >= 0) {
            final int position = pos;
            // Posted so the scroll runs after the RecyclerView has laid out any pending adapter
            // changes.
            rv.post(new Runnable() {
                @Override
                public void run() {
                    rv.scrollToPosition(position);
                }
            });
        }
    }

    /**
     * Shows the rating dialog when rating is not turned off and more than AskRateGap days have
     * passed since the last prompt; hasRate false means a prompt is due. Unlike onCreate, this
     * assumes the configuration is not null.
     */
    private void askRate(Activity act)
    {
        if (act != null)
        {
            Configuration configuration = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration();
            boolean hasRate = true;
            if (!configuration.isDonotRate())
            {
                if (BTDateTime.daysBetween(SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().getLastAskRateDay(), new Date()) > AskRateGap) {
                    hasRate = false;
                }
            }

            if (!hasRate)
            {
                Utility.showWarringAlert(
                        act,
                        getString(R.string.love_baby_tracker),
                        getString(R.string.a_five_star_rating),
                        getString(R.string.five_stars),
                        getString(R.string.no_thanks),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With a ReviewInfo, the in-app review flow is used; otherwise the
                                // Play Store listing is opened.
                                if (reviewInfo != null) {
                                    ReviewManager manager = ReviewManagerFactory.create(act);
                                    Task<Void> flow = manager.launchReviewFlow(act, reviewInfo);
                                    // The flow reports nothing about what the user did, so rating
                                    // is turned off whenever it completes.
                                    flow.addOnCompleteListener(task -> {
                                        // The flow has finished. The API does not indicate whether the user
                                        // reviewed or not, or even whether the review dialog was shown. Thus, no
                                        // matter the result, we continue our app flow.
                                        SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().setDonotRate(true);
                                    });
                                } else {
                                    String url = "market://details?id=" + act.getPackageName();
                                    Uri uri = Uri.parse(url);
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    // A device with no app for the market scheme throws
                                    // ActivityNotFoundException, and the same listing is then
                                    // opened as a web page.
                                    try {
                                        startActivity(goToMarket);
                                    } catch (ActivityNotFoundException e) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("http://play.google.com/store/apps/details?id=" + act.getPackageName())));
                                    }
                                    SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().setDonotRate(true);
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                );
                // Recorded as soon as the dialog is requested, whatever the answer, so the next
                // prompt waits another AskRateGap days even after "no thanks".
                SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().setLastAskRateDay(new Date());
                int cnt = SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().getAskRateCount();
                // Example: a stored count of 2 becomes 3; at 3 the count stays and rating is
                // turned off, so no further prompt appears.
                if (cnt < AskRateCountMax)
                {
                    SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().setAskRateCount(cnt+1);
                }
                else
                {
                    SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().setDonotRate(true);
                }
            }
        }
    }

    /**
     * Deletes the record at the swiped position. Before deleting, it saves the scroll position and
     * sets reviewDay to the last visible day, so the rebuilt list reaches far enough to scroll
     * back.
     */
    private void itemDelete(final int position)
    {
        log.entry("itemDelete");
        if (dbService == null || adapter.getReviewData() == null) {
            return;
        }
        com.pelromex.babytracker_android.data_objects.Activity activity2 = adapter.getReviewData().getActivity(position);
        if (activity2 != null)
        {
            reservePosition = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            // If the last visible row has no day, the row above it is tried, but only when lastPos
            // is above 1. If neither has a day, the deleted record's own time is used.
            Date last = adapter.getItemDay(lastPos);
            if (last == null && lastPos > 1) {
                last = adapter.getItemDay(lastPos-1);
            }
            if (last != null) {
                log.info(BTDateTime.fullStringForDateOnly(last));
                reviewDay = last;
            } else {
                reviewDay = activity2.getTime();
            }

            // Kept locked until the delete callback runs.
            lockUI(true);
            dbService.deleteActivityAsync(activity2, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult result) {
                    lockUI(false);
                    // On success all loaded data is dropped and reloaded down to reviewDay; the
                    // early return leaves reservePosition set so that load's callback restores the
                    // scroll.
                    if (result.resultCode == 0) {
                        resetData();
                        loadData(reviewDay);
                        return;
                    } else {
                        FragmentActivity act = getActivity();
                        if (act == null) {
                            return;
                        }
                        if (result.resultCode != 0) {
                            // On failure an error is shown and OK slides any open swipe rows back;
                            // there is no reload, so the saved position is cleared below.
                            Utility.showErrorAlert(
                                    act,
                                    getString(R.string.Error),
                                    getString(R.string.unexpected_error),
                                    getString(R.string.OK),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            swipeHelper.recoverAllItems();
                                        }
                                    }
                            );
                        }
                    }
                    reservePosition = -1;
                }
            }, null);
        }
    }

    /**
     * Opens the editor for a tapped row. If a swipe button is showing, the tap only closes it.
     * Otherwise it saves the scroll position and reviewDay as itemDelete does, then asks the host
     * for the input screen that matches the record's type. When this fragment resumes,
     * onServiceConnected reloads the list and the saved position is restored.
     */
    @Override
    public void itemEdit(final int position)
    {
        log.entry("itemEdit");

        if(swipeHelper.isShowingSwipeButton())
        {
            swipeHelper.recoverAllItems();
            return;
        }

        Activity activity = getActivity();
        if (activity == null)
        {
            return;
        }
        if (adapter.getReviewData() == null) {
            return;
        }

        com.pelromex.babytracker_android.data_objects.Activity activity2 = adapter.getReviewData().getActivity(position);
        if (activity2 == null)
        {
            return;
        }

        reservePosition = layoutManager.findFirstVisibleItemPosition();
        int lastPos = layoutManager.findLastVisibleItemPosition();
        Date last = adapter.getItemDay(lastPos);
        if (last == null && lastPos > 1) {
            last = adapter.getItemDay(lastPos-1);
        }
        if (last != null) {
            log.info(BTDateTime.fullStringForDateOnly(last));
            reviewDay = last;
        } else {
            reviewDay = activity2.getTime();
        }

        // Records tied to a baby get this fragment's baby attached before going to the host.
        if (activity2 instanceof BabyActivity)
        {
            BabyActivity babyActivity = (BabyActivity)activity2;
            babyActivity.setBaby(this.baby);
        }

        MainActions mainActivity = (MainActions) activity;
        switch(activity2.getActivityType())
        {
            // All four diaper variants open the same diaper input screen.
            case ActivityTypeDiaperPee:
            case ActivityTypeDiaperPoo:
            case ActivityTypeDiaperMixed:
            case ActivityTypeDiaper:
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputDiaper, activity2);
                break;
            case ActivityTypeSleep:
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputSleep, activity2);
                break;
            case ActivityTypeNursing:
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputNursing, activity2);
                break;
            case ActivityTypePumped:
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputPumped, activity2);
                break;
            case ActivityTypeFormula:
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputFormula, activity2);
                break;
            case ActivityTypeOtherFeed:
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputOtherFeed, activity2);
                break;
            case ActivityTypeMilestone:
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputMilestone, activity2);
                break;
            case ActivityTypePump:
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputPump, activity2);
                break;
            case ActivityTypeGrowth:
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputGrowth, activity2);
                break;
            case ActivityTypeVaccine:
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputVaccine, activity2);
                break;
            case ActivityTypeMedicine:
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputMedication, activity2);
                break;
            case ActivityTypeTemperature:
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputTemperature, activity2);
                break;
            case ActivityTypeOtherActivity:
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputOtherActivity, activity2);
                break;
            case ActivityTypeJoy:
                mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeInputJoy, activity2);
                break;
            // Types without a case open nothing, though the scroll state above has already been
            // saved.
            default:
                break;
        }
    }

    /**
     * Applies a filter: stores it, tells the adapter, clears the list and reloads down to
     * reviewDay. It also shows the "other" selector only for ReviewTypeOther. It needs
     * onCreateView to have run, because it uses the adapter and buttonOtherType.
     */
    private void onReviewType(@NonNull ReviewType4 type)
    {
        log.entry("onReviewType");
        Activity act = getActivity();
        if (act == null)
        {
            return;
        }

        reviewType = type;
        adapter.setReviewType(type);
        resetData();
        loadData(reviewDay);

        if (type == ReviewType4.ReviewTypeOther)
        {
            buttonOtherType.setVisibility(View.VISIBLE);
            if (otherTypeParam != null && otherTypeParam.otherSelectionType != null)
            {
                // Predefined sub-selections show their own label; a user-defined one shows its
                // description name, or nothing if none is chosen.
                if (otherTypeParam.otherSelectionType != OtherSelectionType.OtherSelectionTypeOther)
                {
                    buttonOtherType.setText(otherTypeParam.otherSelectionType.toString(act.getApplicationContext()));
                }
                else
                {
                    OtherActivityDescription t = otherTypeParam.otherActivityDescription;
                    if (t == null)
                    {
                        buttonOtherType.setText("");
                    }
                    else
                    {
                        buttonOtherType.setText(otherTypeParam.otherActivityDescription.getName(act.getApplicationContext()));
                    }
                }
            }
            else
            {
                buttonOtherType.setText("");
            }
        }
        else
        {
            buttonOtherType.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the host everything it needs to export a date range: the baby, the current type set,
     * a specific description only when a user-defined one is selected, and the earliest record
     * time. That time is null when nothing is loaded yet.
     */
    private void onExport()
    {
        log.entry("onExport");
        MainActions mainActivity = (MainActions)getActivity();
        if (mainActivity == null)
        {
            return;
        }

        Date startDate;
        if (adapter.getReviewData() != null)
            startDate = adapter.getReviewData().firstRecordTime;
        else
            startDate = null;
        OtherActivityDescription other = otherTypeParam != null && otherTypeParam.otherSelectionType == OtherSelectionType.OtherSelectionTypeOther ? otherTypeParam.otherActivityDescription : null;

        ReviewExportRange4.ExportParam param = new ReviewExportRange4.ExportParam();
        param.baby = baby;
        param.activityTypes = getActivityType();
        param.otherActivityDescription = other;
        param.firstRecordTime = startDate;
        mainActivity.onMainActions(MainActions.MainActionsType.MainActionsTypeReviewExportRange, param);
    }

    /**
     * Fragment-manager tag for the day picker dialog.
     */
    static final String dayPickerTag = "ReviewActivity4DayPickerTag";
    /**
     * Request code given to setTargetFragment; the picker reports back through setNewDate.
     */
    static final int DayDateWheelTag = 2;
    /**
     * Opens the day picker starting on reviewDay. Any exception from building or showing it is
     * logged with its stack trace instead of crashing the screen.
     */
    private void onDate()
    {
        log.entry("onDate");
        if (getActivity() == null)
        {
            return;
        }
        final FragmentManager fm = getParentFragmentManager();

        try
        {
            BTDayPicker dateFragment = new BTDayPicker();
            Bundle args = new Bundle();
            args.putLong(BTDayPicker.DatePickerInitDateKey, reviewDay.getTime());
            dateFragment.setArguments(args);
            dateFragment.setTargetFragment(this, DayDateWheelTag);
            dateFragment.showNow(fm, dayPickerTag);
        }
        catch(Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            String errorStr = errors.toString();
            String message = e.getMessage();
            message += "\r\n" + errorStr;
            log.error(message);
        }
    }

    /**
     * Each of these three navigation handlers hands the host its action plus the baby, and does
     * nothing when the fragment is detached.
     */
    private void onChart()
    {
        log.entry("onChart");
        FragmentActivity act = getActivity();
        if (act == null)
        {
            return;
        }

        ((MainActions)act).onMainActions(MainActions.MainActionsType.MainActionsTypeReview2Chart, baby);
    }

    private void onProgress()
    {
        log.entry("onProgress");
        FragmentActivity act = getActivity();
        if (act == null)
        {
            return;
        }

        ((MainActions)act).onMainActions(MainActions.MainActionsType.MainActionsTypeReview2Progress, baby);
    }

    private void onHome()
    {
        log.entry("onHome");
        FragmentActivity act = getActivity();
        if (act == null)
        {
            return;
        }

        ((MainActions)act).onMainActions(MainActions.MainActionsType.MainActionsTypeReview2Home, baby);
    }

    /**
     * Stores the inverse of detail as the hide-details setting, then reads it back for the
     * adapter. The list is rebuilt down to reviewDay because the row layout changes.
     */
    private void onDetail(boolean detail)
    {
        log.entry("onDetail");
        Activity act = getActivity();
        if (act == null)
        {
            return;
        }
        SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().setReviewHideDetails(!detail);
        adapter.setShowDetail(!SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().isReviewHideDetails());
        resetData();
        loadData(reviewDay);
    }

    /**
     * Hands the host the shared otherTypeParam object to edit; the new selection takes effect on
     * the next onReviewType.
     */
    private void onOtherTypeClick()
    {
        log.entry("onOtherTypeClick");
        FragmentActivity act = getActivity();
        if (act == null)
        {
            return;
        }

        ((MainActions)act).onMainActions(MainActions.MainActionsType.MainActionsTypeReviewOtherType, otherTypeParam);
    }

    /**
     * Decides which day the title shows from the visible rows. At the top it uses the first row's
     * day, or today if that row has none. Otherwise, if neither end has a day it uses today, and
     * if only one end has a day it uses that one. The title is redrawn only when the day changes.
     */
    private void onItemPositionChanged(int firstPosition, int lastPosition)
    {
        Date oldFirstItemDay = reviewDay;
        if (firstPosition == 0)
        {
            Date day = adapter.getItemDay(firstPosition);
            if (day == null)
            {
                day =  new Date();
            }
            reviewDay = day;
        }
        else {
            Date dayFirst = adapter.getItemDay(firstPosition);
            Date dayLast = adapter.getItemDay(lastPosition);
            if (dayFirst == null && dayLast == null) {
                Date day = new Date();
                reviewDay = day;
            } else if (dayFirst == null) {
                Date day = dayLast;
                reviewDay = day;
            } else if (dayLast == null) {
                Date day = dayFirst;
                int ty = adapter.getItemViewType(lastPosition);
                // When only the first row has a day and the last row is view type 3 with more than
                // one row visible, the row above the last is tried first.
                if (ty == 3 && lastPosition > firstPosition) {
                    day = adapter.getItemDay(lastPosition-1);
                    if (day == null)
                    {
                        day = dayFirst;
                    }
                }
                reviewDay = day;
            } else {
                // When both ends have days, a single day on screen wins. A first row of view type
                // 1 or 2 keeps its day. Otherwise the first later day is chosen: for visible days
                // 10th, 10th, 9th, 9th the title moves to the 9th.
                if (BTDateTime.isSameDay(dayFirst, dayLast)) {
                    reviewDay = dayFirst;
                } else {
                    int ftype = adapter.getItemViewType(firstPosition);
                    if (ftype == 1 || ftype == 2)
                    {
                        Date day = dayFirst;
                        reviewDay = day;
                    }
                    else {
                        Date day = dayFirst;
                        reviewDay = day;
                        for (int i = firstPosition; i <= lastPosition; i++) {
                            Date day2 = adapter.getItemDay(i);
                            if (day2 != null && !BTDateTime.isSameDay(day, day2)) {
                                day = day2;
                                reviewDay = day;
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (oldFirstItemDay == null || !BTDateTime.isSameDay(oldFirstItemDay, reviewDay))
        {
            showReviewDate(reviewDay);
        }
    }

    /**
     * Empties the list and the paging state; callers then call loadData. Clearing loadingData lets
     * that load start even if an earlier request has not answered yet.
     */
    private void resetData()
    {
        log.entry("resetData");
        scrollListener.resetState();
        adapter.setReviewData(null);
        loadingData = false;
        this.setNoMoreData(false);
    }

    /**
     * Loads the next batch below what is already loaded. mustNewestDay is the day the result must
     * reach, or null when appending on scroll. The call returns without doing anything if there is
     * no service, no more data, or a load in progress.
     */
    private void loadData(final Date mustNewestDay)
    {
        log.entry("loadData");
        if (dbService == null)
        {
            return;
        }

        if (noMoreData)
        {
            return;
        }

        if (loadingData)
        {
            return;
        }
        loadingData = true;

        Date lastDataday = adapter.getLastDataItemDay();
        // Null on the first load; otherwise it is derived from the oldest loaded day through
        // nextdaySameTime with an offset of -1.
        Date startFrom = lastDataday != null ? BTDateTime.nextdaySameTime(lastDataday, -1) : lastDataday;
        Date known = null;
        if (adapter.getReviewData() != null) {
            // The earliest record time from an earlier reply is sent back with the query.
            known = adapter.getReviewData().firstRecordTime;
        }

        // A specific description is sent only for the user-defined sub-selection; getActivityType
        // then returns an empty set, so the description alone selects records.
        OtherActivityDescription other = otherTypeParam != null && otherTypeParam.otherSelectionType == OtherSelectionType.OtherSelectionTypeOther ? otherTypeParam.otherActivityDescription : null;

        lockUI(true);
        dbService.getReviewDataForBabyAsync(this.baby, getActivityType(), other, startFrom, LoadCount, mustNewestDay, known, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                loadingData = false;
                if (result.resultCode == 0)
                {
                    ReviewData4 reviewData4 = (ReviewData4)result.resultValue;
                    // No earliest record means nothing matches the filter: the list becomes empty,
                    // paging stops, and the title moves to today.
                    if (reviewData4.firstRecordTime == null)
                    {
                        ReviewData4 d = new ReviewData4();
                        d.list = new ArrayList<ReviewDataItem4>();
                        d.firstRecordTime = null;
                        adapter.setReviewData(d);
                        setNoMoreData(true);
                        reviewDay = new Date();
                        showReviewDate(reviewDay);
                        return;
                    }

                    // New items are appended to the adapter's current list; a new one is created
                    // after a reset.
                    ReviewData4 d = adapter.getReviewData();
                    if (d == null) {
                        d = new ReviewData4();
                        d.list = new ArrayList<ReviewDataItem4>();
                    } else if (d.list == null) {
                        d.list = new ArrayList<>();
                    }
                    d.firstRecordTime = reviewData4.firstRecordTime;

                    Date lastLoadedDay = null;
                    if (d.list.size() > 0)
                    {
                        lastLoadedDay = BTDateTime.startTimeOfTheDay(d.list.get(d.list.size()-1).day);
                    }

                    Date startDay = null;
                    if (reviewData4.list.size() > 0)
                    {
                        startDay = BTDateTime.startTimeOfTheDay(reviewData4.list.get(0).day);
                    }

                    // A batch that starts on or after the start of the last loaded day overlaps
                    // the list. This is logged, and only the items the loop keeps are appended.
                    if (lastLoadedDay != null && startDay != null && startDay.compareTo(lastLoadedDay) >= 0)
                    {
                        // should not happened;
                        log.error("has duplicated record.");
                        for(ReviewDataItem4 item : reviewData4.list)
                        {
                            if (item.day.compareTo(lastLoadedDay) > 0)
                            {
                                d.list.add(item);
                            }
                        }
                    }
                    else {
                        d.list.addAll(reviewData4.list);
                    }

                    // A short batch ends paging. A full batch also ends it when the earliest
                    // record falls on or after the start of the oldest loaded day. For example,
                    // earliest 3rd 08:00 and oldest loaded 3rd 21:00 gives a start of 3rd 00:00,
                    // and 08:00 is later, so nothing older remains.
                    if (reviewData4.list.size() < LoadCount)
                    {
                        setNoMoreData(true);
                    }
                    else
                    {
                        if (!noMoreData && d.firstRecordTime != null && d.list.size() > 0)
                        {
                            Date lastWholeDay = d.list.get(d.list.size()-1).day;
                            if (d.firstRecordTime.compareTo(BTDateTime.startTimeOfTheDay(lastWholeDay)) >= 0)
                            {
                                setNoMoreData(true);
                            }
                        }
                    }
                    adapter.setReviewData(d);

                    // When a target day was requested and the title day differs, setNewDate either
                    // loads further toward it or scrolls to it.
                    if (mustNewestDay != null && reviewDay != null) {
                        if (!BTDateTime.isSameDay(mustNewestDay, reviewDay)) {
                            setNewDate(mustNewestDay, 2);
                        }
                    }
                }

                // Runs after both success and failure. A saved 0 or -1 is skipped, and the
                // position is cleared so only one load restores it.
                if (reservePosition > 0) {
                    final int scrollPosition = reservePosition;
                    rv.post(new Runnable() {
                        @Override
                        public void run() {
                            rv.scrollToPosition(scrollPosition);
                        }
                    });
                    reservePosition = -1;
                }
            }
        }, null);
    }

    /**
     * Formats the day for the title button; it is skipped when the fragment is detached.
     */
    private void showReviewDate(@NonNull Date reviewDay)
    {
        log.entry("showReviewDate");
        Activity act = getActivity();
        if (act == null)
        {
            return;
        }
        String date = BTDateTime.reviewDayString(act.getApplicationContext(), reviewDay);
        buttonTitle.setText(date);
    }

    /**
     * Maps the filter to the activity types sent to queries and exports. Sub-selections without a
     * case, such as the user-defined one, give an empty set. With no otherTypeParam, the pump set
     * is used.
     */
    private EnumSet<ActivityType> getActivityType()
    {
        EnumSet<ActivityType> type;
        switch (reviewType)
        {
            default:
            case ReviewTypeAll:
                type = ActivityType.ActivityTypeAll;
                break;
            case ReviewTypeFeed:
                type = ActivityType.ActivityTypeAllFeeding;
                break;
            case ReviewTypeDiaper:
                type = EnumSet.of(ActivityType.ActivityTypeDiaper);
                break;
            case ReviewTypeSleep:
                type = EnumSet.of(ActivityType.ActivityTypeSleep);
                break;
            case ReviewTypePump:
                type = EnumSet.of(ActivityType.ActivityTypePump);
                break;
            case ReviewTypeOther:
                {
                    if (otherTypeParam != null) {
                        switch (otherTypeParam.otherSelectionType) {
                            case OtherSelectionTypeAll:
                                type = ActivityType.ActivityTypeAllOthers;
                                break;
                            case OtherSelectionTypeMedication:
                                type = EnumSet.of(ActivityType.ActivityTypeMedicine);
                                break;
                            case OtherSelectionTypeTemperature:
                                type = EnumSet.of(ActivityType.ActivityTypeTemperature);
                                break;
                            case OtherSelectionTypeMilestone:
                                type = EnumSet.of(ActivityType.ActivityTypeMilestone);
                                break;
                            case OtherSelectionTypeOtherAll:
                                type = EnumSet.of(ActivityType.ActivityTypeOtherActivity);
                                break;
                            case OtherSelectionTypeVaccine:
                                type = EnumSet.of(ActivityType.ActivityTypeVaccine);
                                break;
                            case OtherSelectionTypeGrowth:
                                type = EnumSet.of(ActivityType.ActivityTypeGrowth);
                                break;
                            case OtherSelectionTypePhoto:
                                type = EnumSet.of(ActivityType.ActivityTypeJoy);
                                break;
                            default:
                                type = EnumSet.noneOf(ActivityType.class);
                                break;
                        }
                    }
                    else
                    {
                        type = EnumSet.of(ActivityType.ActivityTypePump);
                    }
                }
                break;
        }

        return type;
    }

    /**
     * Asks the host to lock or unlock input. If the fragment is detached or the host is not
     * MainActions, the call throws, and the error is logged instead, so late database callbacks do
     * not crash.
     */
    protected void lockUI(boolean lock)
    {
        try {
            ((MainActions)getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, lock);
        }
        catch(Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            String errorStr = errors.toString();
            String message = e.getMessage();
            message += "\r\n" + errorStr;
            log.error(message);
        }
    }
}
