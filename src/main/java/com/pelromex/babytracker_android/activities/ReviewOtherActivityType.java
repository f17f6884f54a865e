/*
 * Lets the user choose which kind of "other" activity to review, from fixed radio buttons in the
 * layout plus one radio button per description loaded from the database service. Each onResume
 * binds to BTDatabaseService with this fragment as the connection. Once connected, it loads the
 * descriptions asynchronously if none are shown, builds a row for each, and checks the button that
 * matches the current param. Save maps the checked button back into param and pops the back stack.
 * beforeReload does the same mapping without leaving, then clears list so the buttons are rebuilt.
 */
package com.pelromex.babytracker_android.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.OtherActivityDescription;
import com.pelromex.babytracker_android.data_objects.OtherSelectionType;
import com.pelromex.babytracker_android.data_objects.ReviewOtherTypeParam;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Implements ServiceConnection so the fragment itself is passed to bindService and unbindService
 * and receives the binder in onServiceConnected.
 */
public class ReviewOtherActivityType extends Fragment implements ServiceConnection,
        NightModeChangedInterface{
    static final XLogger log = XLoggerFactory.getXLogger(ReviewOtherActivityType.class);
    /**
     * Selection state taken from the host activity in onCreate; showSelected reads it, and
     * onSaveClick and beforeReload write the chosen type and description into it.
     */
    private ReviewOtherTypeParam param;
    private ReviewOtherTypeParam savedParam;

    /**
     * Null until onServiceConnected supplies the service; reset to null at every onResume and on
     * disconnect.
     */
    protected BTDatabaseService dbService=null;
    /**
     * True only between onResume and onPause; the load callback checks it so a result that arrives
     * after a pause does not touch the views.
     */
    protected boolean visible=false;
    /**
     * Descriptions currently shown as dynamic buttons; null or empty means onServiceConnected must
     * load them, and the save and reload paths search it by object ID.
     */
    protected ArrayList<OtherActivityDescription> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.entry("onCreate");
        Activity activity=getActivity();
        if(activity!=null){
            // The cast requires the host activity to implement FragmentParamInterface and to
            // supply a ReviewOtherTypeParam; param stays null when there is no activity.
            param= (ReviewOtherTypeParam) ((FragmentParamInterface)activity).getFragmentParam();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");

        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        View v = inflater.inflate(R.layout.review_other_type, container, false);

        ImageButton button=v.findViewById(R.id.InputBSave);
        // Not focusable in touch mode, so the first tap fires the click instead of only moving
        // focus to the button.
        button.setFocusableInTouchMode(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.entry("buttonSave click");
                ReviewOtherActivityType.this.onSaveClick();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        log.entry("onResume");
        visible=true;
        Activity activity=getActivity();
        // Cleared before binding so no stale service reference is used until onServiceConnected
        // delivers the new one.
        dbService =null;
        if(activity!=null){
            Intent intent=new Intent(activity,BTDatabaseService.class);
            // BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
            // onServiceConnected, not from this call.
            activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } else {
            log.error("no activity");
        }
    }

    @Override
    public void onPause() {
        log.entry("onPause");
        visible=false;
        Activity activity=getActivity();
        if(activity!=null){
            // Pairs with the bind in onResume, so each resume and pause binds and unbinds once.
            activity.unbindService(this);
        }
        super.onPause();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        log.entry("onServiceConnected");
        // The cast works only with the binder BTDatabaseService returns to a client in the same
        // process.
        BTDatabaseService.DatabaseBinder binder = (BTDatabaseService.DatabaseBinder) service;
        dbService = binder.getService();

        // Buttons are appended rather than replaced, so loading only when nothing is shown keeps a
        // reconnect after a pause from adding a second set of rows.
        if(list==null || list.size()==0){
            loadSelections();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        log.entry("onServiceDisconnected");
        dbService = null;
    }

    private void loadSelections() {
        log.entry("loadSelections");
        // Locks before the async call; the callback unlocks before checking visible, so the UI is
        // unlocked even when the fragment has already paused.
        lockUI(true);
        dbService.getAllOtherActivityDescAsync(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                lockUI(false);
                if(!visible){
                    return;
                }
                loadDBCallback(result);
            }
        },null);
        return;
    }

    private void loadDBCallback(DatabaseResult result) {
        log.entry("loadDBCallback");
        // A resultCode of 0 counts as success; any other code shows an empty list, so only the
        // fixed buttons appear and showSelected still runs.
        if(result.resultCode==0){
            // Unchecked cast: resultValue is expected to hold an ArrayList of
            // OtherActivityDescription.
            showSelections((ArrayList<OtherActivityDescription>) result.resultValue);
        } else {
            showSelections(new ArrayList<OtherActivityDescription>());
        }
        return;
    }

    protected void showSelections(final ArrayList<OtherActivityDescription> list) {
        log.entry("showSelections");
        // Stored before the activity check, so the ID lookups in onSaveClick and beforeReload
        // still see the list even when no views were built.
        this.list=list;
        Activity activity=getActivity();
        if(activity==null) {
            return;
        }

        RadioGroup radioGroup=activity.findViewById(R.id.SelectionRG);
        LinearLayout selectionSeperateLine=activity.findViewById(R.id.SelectionSeperateLineBG);
        // Each description adds three views: a background row and a separator line into the line
        // container, and a radio button into the group.
        for(OtherActivityDescription description:this.list){
            int seperateLineWidth =getResources().getDimensionPixelOffset(R.dimen.line_height);
            // A dimension that rounds to zero pixels is raised to 1 so the separator stays
            // visible.
            if(seperateLineWidth ==0){
                seperateLineWidth =1;
            }
            // The background is shortened by the separator so row plus line match the button
            // height; for example, a list_height of 48px and a 1px line give a 47px row plus 1px,
            // which is 48px.
            int listHeight =getResources().getDimensionPixelOffset(R.dimen.list_height)
                    - seperateLineWidth;

            //sline1 is the row background behind the radio button
            int lineBackgroundColor=Utility.getAttributeColor(R.attr.background_white,getActivity());
            int lineColor1=Utility.getAttributeColor(R.attr.light_gray,getActivity());
            View sline1=new View(activity);
            sline1.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,listHeight));
            sline1.setBackgroundColor(lineBackgroundColor);
            selectionSeperateLine.addView(sline1);

            //sline2 is the visual effect seperate line
            View sline2=new View(activity);
            sline2.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,seperateLineWidth));
            sline2.setBackgroundColor(lineColor1);
            selectionSeperateLine.addView(sline2);

            Drawable bDrawable=Utility.getAttributeDrawable(R.attr.rb__nursing_side_custom,getActivity());
            int textColor=Utility.getAttributeColor(R.attr.text_black,getActivity());
            RadioButton rb=new RadioButton(activity);
            // The object ID tag lets showSelected find this button for a saved description and
            // lets the save path map the checked button back to its description.
            rb.setTag(description.getObjectID());
            ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.list_height));
            rb.setLayoutParams(layoutParams);
            rb.setButtonDrawable(bDrawable);
            rb.setSingleLine();
            rb.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.textbox_text_size));
            rb.setTextColor(textColor);
            rb.setEnabled(true);
            rb.setClickable(true);
            rb.setText(description.getName(getActivity()));
            rb.setPadding(getResources().getDimensionPixelSize(R.dimen.text_margin_double),0,
                    getResources().getDimensionPixelSize(R.dimen.text_margin),0);
            // The button has no id of its own, so RadioGroup gives it a generated id when it is
            // added; getCheckedRadioButtonId then returns that id, which reaches the default
            // branch of the save switch.
            radioGroup.addView(rb);
        }
        selectionSeperateLine.invalidate();
        radioGroup.invalidate();
        // Runs after all rows are added so that a saved custom description can find its dynamic
        // button by tag.
        showSelected();
    }

    private void showSelected() {
        log.entry("showSelected");
        Activity activity=getActivity();
        if(activity==null) {
            return;
        }
        RadioButton rb=null;
        RadioGroup radioGroup=activity.findViewById(R.id.SelectionRG);
        // Cleared first so that only the button matching param ends up checked.
        radioGroup.clearCheck();
        switch (param.otherSelectionType){
            case OtherSelectionTypeOther:
                // A saved custom description is found by its object ID tag; if it is no longer in
                // the list, nothing is checked.
                if(param.otherActivityDescription!=null){
                    rb=radioGroup.findViewWithTag(param.otherActivityDescription.getObjectID());
                }
                break;
            case OtherSelectionTypeAll:
                rb=activity.findViewById(R.id.OtherTypeAll);
                break;
            case OtherSelectionTypeTemperature:
                rb=activity.findViewById(R.id.OtherTypeTemperature);
                break;
            case OtherSelectionTypeMedication:
                rb=activity.findViewById(R.id.OtherTypeMedication);
                break;
            case OtherSelectionTypeVaccine:
                rb=activity.findViewById(R.id.OtherTypeVaccine);
                break;
            case OtherSelectionTypeMilestone:
                rb=activity.findViewById(R.id.OtherTypeMilestone);
                break;
            case OtherSelectionTypeGrowth:
                rb=activity.findViewById(R.id.OtherTypeGrowth);
                break;
            case OtherSelectionTypeOtherAll:
                rb=activity.findViewById(R.id.OtherTypeAllOther);
                break;
            case OtherSelectionTypePhoto:
                // The photo type maps to the OtherTypeJoy button, matching the reverse mapping in
                // onSaveClick and beforeReload.
                rb=activity.findViewById(R.id.OtherTypeJoy);
                break;
        }
        // A type with no matching button leaves the group unchecked.
        if(rb!=null){
            rb.setChecked(true);
        }
    }


    private void onSaveClick() {
        log.entry("onSaveClick");
        Activity activity=getActivity();
        if(activity==null) {
            return;
        }
        boolean done=false;
        RadioGroup radioGroup=activity.findViewById(R.id.SelectionRG);
        int i=radioGroup.getCheckedRadioButtonId();
        // RadioGroup returns -1 when nothing is checked; the error dialog is shown and param is
        // left as it was.
        if(i==-1){
            final AlertDialog.Builder alert = new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setMessage(R.string.please_select_a_type)
                    .setTitle(R.string.Error)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            alert.show();
            return;
        }
        // Fixed layout ids map directly to enum values; any other id belongs to a dynamic
        // description button.
        switch(i){
            case R.id.OtherTypeAll:
                param.otherSelectionType=OtherSelectionType.OtherSelectionTypeAll;
                done=true;
                break;
            case R.id.OtherTypeTemperature:
                param.otherSelectionType=OtherSelectionType.OtherSelectionTypeTemperature;
                done=true;
                break;
            case R.id.OtherTypeMedication:
                param.otherSelectionType=OtherSelectionType.OtherSelectionTypeMedication;
                done=true;
                break;
            case R.id.OtherTypeVaccine:
                param.otherSelectionType=OtherSelectionType.OtherSelectionTypeVaccine;
                done=true;
                break;
            case R.id.OtherTypeMilestone:
                param.otherSelectionType=OtherSelectionType.OtherSelectionTypeMilestone;
                done=true;
                break;
            case R.id.OtherTypeGrowth:
                param.otherSelectionType=OtherSelectionType.OtherSelectionTypeGrowth;
                done=true;
                break;
            case R.id.OtherTypeAllOther:
                param.otherSelectionType=OtherSelectionType.OtherSelectionTypeOtherAll;
                done=true;
                break;
            case R.id.OtherTypeJoy:
                param.otherSelectionType=OtherSelectionType.OtherSelectionTypePhoto;
                done=true;
                break;
            default:
                // done stays false if the tag is null, the list is null, or no description has
                // that ID, which leads to the same error dialog below.
                RadioButton rb=radioGroup.findViewById(i);
                String objectID=(String)rb.getTag();
                if(objectID==null) {
                    break;
                }
                if(list==null) {
                    break;
                }
                for(OtherActivityDescription description:this.list){
                    if(description.getObjectID().equals(objectID)){
                        param.otherSelectionType=OtherSelectionType.OtherSelectionTypeOther;
                        param.otherActivityDescription=description;
                        done=true;
                        break;
                    }
                }
        }
        // The back stack is popped only after param has been updated, so leaving this screen
        // always follows a successful mapping.
        if(done){
            FragmentManager fm=getFragmentManager();
            fm.popBackStack();
        } else {
            final AlertDialog.Builder alert = new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setMessage(R.string.please_select_a_type)
                    .setTitle(R.string.Error)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            alert.show();
        }
    }

    /**
     * Asks the host activity, through MainActions, to lock or unlock the UI. Any exception,
     * including a missing host or one that does not implement MainActions, is caught and logged
     * with its stack trace instead of being thrown.
     */
    protected void lockUI(final boolean lock){
        try{
            MainActions mainActions=(MainActions) getActivity();
            mainActions.onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI,lock);
        }catch (Exception e){
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            String errorString=errors.toString();
            String errorMsg=e.getMessage()+"\r\n"+errorString;
            log.error(errorMsg);
        }
    }

    @Override
    public void beforeReload() {
        log.entry("beforeReload");
        Activity activity=getActivity();
        if(activity==null) {
            // With no activity there are no views to read, so only the list is cleared.
            list=null;
            return;
        }
        RadioGroup radioGroup=activity.findViewById(R.id.SelectionRG);
        int i=radioGroup.getCheckedRadioButtonId();
        // Nothing is checked, so param keeps its earlier selection.
        if(i==-1){
        } else {
            switch(i){
                case R.id.OtherTypeAll:
                    param.otherSelectionType=OtherSelectionType.OtherSelectionTypeAll;
                    break;
                case R.id.OtherTypeTemperature:
                    param.otherSelectionType=OtherSelectionType.OtherSelectionTypeTemperature;
                    break;
                case R.id.OtherTypeMedication:
                    param.otherSelectionType=OtherSelectionType.OtherSelectionTypeMedication;
                    break;
                case R.id.OtherTypeVaccine:
                    param.otherSelectionType=OtherSelectionType.OtherSelectionTypeVaccine;
                    break;
                case R.id.OtherTypeMilestone:
                    param.otherSelectionType=OtherSelectionType.OtherSelectionTypeMilestone;
                    break;
                case R.id.OtherTypeGrowth:
                    param.otherSelectionType=OtherSelectionType.OtherSelectionTypeGrowth;
                    break;
                case R.id.OtherTypeAllOther:
                    param.otherSelectionType=OtherSelectionType.OtherSelectionTypeOtherAll;
                    break;
                case R.id.OtherTypeJoy:
                    param.otherSelectionType=OtherSelectionType.OtherSelectionTypePhoto;
                    break;
                default:
                    RadioButton rb=radioGroup.findViewById(i);
                    String objectID=(String)rb.getTag();
                    if(objectID==null) {
                        break;
                    }
                    if(list==null) {
                        break;
                    }
                    for(OtherActivityDescription description:this.list){
                        if(description.getObjectID().equals(objectID)){
                            param.otherSelectionType=OtherSelectionType.OtherSelectionTypeOther;
                            param.otherActivityDescription=description;
                            break;
                        }
                    }
            }
        }
        // Cleared on every path so that the next onServiceConnected reloads the descriptions and
        // rebuilds their buttons.
        list=null;
    }

    @Override
    public void afterReload() {
        log.entry("afterReload");
    }

}
