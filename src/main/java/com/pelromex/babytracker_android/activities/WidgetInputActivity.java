/*
 * Shows a single input form for one baby, launched from a home-screen widget with a baby ID, an
 * activity type and a widget ID in its Intent. onCreate rejects an unknown widget ID and shows an
 * error text; for most valid types it immediately adds the matching form fragment, seeded with a
 * data object. Nursing in timer mode and sleep add no fragment in onCreate: once the database
 * service binds in onResume, they query it and add their fragment from the callback. Hosted
 * fragments call back through onMainActions to open selection screens, lock the UI or flag photo
 * capture, and read their input object through getFragmentParam. A shake or the light sensor can
 * switch the night theme, which reloads the current fragment, and onStop closes the activity
 * unless a photo is being taken.
 */
package com.pelromex.babytracker_android.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.TransparentProgressDialog;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.Diaper;
import com.pelromex.babytracker_android.data_objects.Formula;
import com.pelromex.babytracker_android.data_objects.Growth;
import com.pelromex.babytracker_android.data_objects.Joy;
import com.pelromex.babytracker_android.data_objects.Medication;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.Nursing;
import com.pelromex.babytracker_android.data_objects.NursingSession;
import com.pelromex.babytracker_android.data_objects.OtherActivity;
import com.pelromex.babytracker_android.data_objects.OtherFeed;
import com.pelromex.babytracker_android.data_objects.Pump;
import com.pelromex.babytracker_android.data_objects.Pumped;
import com.pelromex.babytracker_android.data_objects.Sleep;
import com.pelromex.babytracker_android.data_objects.Temperature;
import com.pelromex.babytracker_android.data_objects.Vaccine;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.ShakeDetector;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class WidgetInputActivity extends FragmentActivity implements MainActions, FragmentParamInterface, ServiceConnection, ShakeDetector.Listener, SensorEventListener {
    /**
     * Intent extra keys read in onCreate: a string baby ID, an integer ActivityType value and an
     * integer widget ID.
     */
    public static final String  kBabyIDParam = "kBabyIDParam";
    public static final String kActivityType = "kActivityType";
    public static final String kWidgetID = "kWidgetID";
    final static XLogger log = XLoggerFactory.getXLogger(WidgetInputActivity.class);
    /**
     * Tag given to the nursing timer fragment when it is added, so onBackPressed can find it again
     * and cancel it.
     */
    final static String NursingTimerInputTag = "NursingTimerInputTag";
    /**
     * Holds the bound database service. It is null until onServiceConnected runs, and again after
     * onServiceDisconnected or at each onResume before rebinding, so every database path checks it
     * before use.
     */
    private BTDatabaseService dbService = null;
    /**
     * One shared slot holding the object for the next fragment shown; each navigation case and
     * startup path writes it before committing, and getFragmentParam returns it, so the last write
     * wins.
     */
    private Object fragmentParam = null;
    private String babyID;
    private ActivityType activityType;
    /**
     * True only between onResume and onPause; database callbacks and startNursingTimer check it
     * and drop their work when the activity is not in front.
     */
    private boolean visible = false;
    /**
     * Nesting count for lockUI; the window ignores touches while it is above zero.
     */
    private AtomicInteger lockCount = new AtomicInteger(0);
    /**
     * Gray spinner that lockRunable shows only when a lock is still held 2000 ms after it began.
     */
    private TransparentProgressDialog lockSpin;
    private Handler lockHandler;
    private Runnable lockRunable;
    /**
     * Set when the widget ID fails validation in onCreate; onResume and onPause then skip binding
     * and unbinding the database service.
     */
    private boolean invalid = false;
    /**
     * True while a fragment is taking a photo, so onStop does not finish the activity while
     * another screen covers it.
     */
    private boolean photoing = false;
    private ShakeDetector shakeDetector = new ShakeDetector(this);
    /**
     * Time of the last shake or light-sensor theme switch; both handlers ignore changes within
     * 3000 ms of it.
     */
    private Date lastNightModeChangedTime = null;
    /**
     * Whether the night theme is the one currently applied to this activity.
     */
    private boolean onNightMode = false;
    private Sensor lightSensor;


    /**
     * Handles requests from the hosted fragments. Each selection case stores param as
     * fragmentParam and then replaces the container's fragment, pushing the change onto the back
     * stack so that back returns to the form that asked. A failed commit is only logged, and
     * unknown actions are logged and ignored.
     */
    @Override
    public void onMainActions(MainActionsType act, Object param) {
        log.entry("onMainActions");
        switch(act)
        {
            case MainActionsTypeInputBack:
                // Routes through this activity's own onBackPressed, so the pop, timer cancel and
                // finish rules there apply.
                this.onBackPressed();
                break;
            case MainActionsTypeInputMilestoneType:
            {
                // Must be stored before the commit, because the new fragment reads it through
                // getFragmentParam.
                this.fragmentParam = param;
                SelectionMilestoneActivity fragment = new SelectionMilestoneActivity();
                FragmentManager fm = getSupportFragmentManager();
                if(fm != null)
                {
                    try {
                        fm.beginTransaction().replace(R.id.main_container_widget, fragment).addToBackStack(null).commit();
                    }
                    catch (Exception ex)
                    {
                        // Joins the message and the full stack trace into one string, so the
                        // failure is a single error log entry.
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        ex.printStackTrace(pw);
                        String sStackTrace = sw.toString(); // stack trace as a string
                        String sError = ex.getMessage() + "\r\n" + sStackTrace;
                        log.error(sError);
                    }
                }
                break;
            }
            case MainActionsTypeInputOtherActivityType:
            {
                this.fragmentParam = param;
                SelectionOtherActivityActivity fragment = new SelectionOtherActivityActivity();
                FragmentManager fm = getSupportFragmentManager();
                if(fm != null)
                {
                    try {
                        fm.beginTransaction().replace(R.id.main_container_widget, fragment).addToBackStack(null).commit();
                    }
                    catch (Exception ex)
                    {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        ex.printStackTrace(pw);
                        String sStackTrace = sw.toString(); // stack trace as a string
                        String sError = ex.getMessage() + "\r\n" + sStackTrace;
                        log.error(sError);
                    }
                }
                break;
            }
            case MainActionsTypeVaccineSelectionEdit:
            {
                this.fragmentParam = param;
                VaccineSelectionEditActivity fragment = new VaccineSelectionEditActivity();
                FragmentManager fm = getSupportFragmentManager();
                if(fm != null)
                {
                    try {
                        fm.beginTransaction().replace(R.id.main_container_widget, fragment).addToBackStack(null).commit();
                    }
                    catch (Exception ex)
                    {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        ex.printStackTrace(pw);
                        String sStackTrace = sw.toString(); // stack trace as a string
                        String sError = ex.getMessage() + "\r\n" + sStackTrace;
                        log.error(sError);
                    }
                }
                break;
            }
            case MainActionsTypeVaccineSelect:
            {
                this.fragmentParam = param;
                VaccineSelectActivity fragment = new VaccineSelectActivity();
                FragmentManager fm = getSupportFragmentManager();
                if(fm != null)
                {
                    try {
                        fm.beginTransaction().replace(R.id.main_container_widget, fragment).addToBackStack(null).commit();
                    }
                    catch (Exception ex)
                    {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        ex.printStackTrace(pw);
                        String sStackTrace = sw.toString(); // stack trace as a string
                        String sError = ex.getMessage() + "\r\n" + sStackTrace;
                        log.error(sError);
                    }
                }
                break;
            }
            case MainActionsTypeMedicationSelectionEdit:
            {
                this.fragmentParam = param;
                MedicationSelectionEditActivity fragment = new MedicationSelectionEditActivity();
                FragmentManager fm = getSupportFragmentManager();
                if(fm != null)
                {
                    try {
                        fm.beginTransaction().replace(R.id.main_container_widget, fragment).addToBackStack(null).commit();
                    }
                    catch (Exception ex)
                    {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        ex.printStackTrace(pw);
                        String sStackTrace = sw.toString(); // stack trace as a string
                        String sError = ex.getMessage() + "\r\n" + sStackTrace;
                        log.error(sError);
                    }
                }
                break;
            }
            case MainActionsTypeMedicationSelect:
            {
                this.fragmentParam = param;
                MedicationSelectActivity fragment = new MedicationSelectActivity();
                FragmentManager fm = getSupportFragmentManager();
                if(fm != null)
                {
                    try {
                        fm.beginTransaction().replace(R.id.main_container_widget, fragment).addToBackStack(null).commit();
                    }
                    catch (Exception ex)
                    {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        ex.printStackTrace(pw);
                        String sStackTrace = sw.toString(); // stack trace as a string
                        String sError = ex.getMessage() + "\r\n" + sStackTrace;
                        log.error(sError);
                    }
                }
                break;
            }
            case MainActionsTypeInputOtherFeedType:
            {
                this.fragmentParam = param;
                SelectionOtherFeedActivity fragment = new SelectionOtherFeedActivity();
                FragmentManager fm = getSupportFragmentManager();
                if(fm != null)
                {
                    try {
                        fm.beginTransaction().replace(R.id.main_container_widget, fragment).addToBackStack(null).commit();
                    }
                    catch (Exception ex)
                    {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        ex.printStackTrace(pw);
                        String sStackTrace = sw.toString(); // stack trace as a string
                        String sError = ex.getMessage() + "\r\n" + sStackTrace;
                        log.error(sError);
                    }
                }
                break;
            }
            case MainActionsTypeLockUI:
            {
                try {
                    // The cast throws on a non-Boolean param, and unboxing a null throws when
                    // lockUI is called; either is caught and logged instead of crashing the
                    // activity.
                    Boolean lock = (Boolean) param;
                    lockUI(lock);
                } catch (Exception ex) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    ex.printStackTrace(pw);
                    String sStackTrace = sw.toString(); // stack trace as a string
                    String sError = ex.getMessage() + "\r\n" + sStackTrace;
                    log.error(sError);
                }
                break;
            }
            case MainActionsTypeWidgetPhoto:
            {
                // Cleared again by the matching got-photo action; until then onStop keeps the
                // activity alive.
                photoing = true;
                break;
            }
            case MainActionsTypeWidgetGotPhoto:
            {
                photoing = false;
                break;
            }
            default:
            {
                log.info("action: " + act);
                break;
            }
        }
    }

    /**
     * May return null when nothing has been stored yet, for example before the nursing timer or
     * sleep lookup has finished.
     */
    @Override
    public Object getFragmentParam() {
        return fragmentParam;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        log.entry("onServiceConnected");
        // The cast relies on the binder coming from BTDatabaseService, the only service bound in
        // onResume.
        dbService = ((BTDatabaseService.DatabaseBinder) service).getService();
        // Nursing (when the timer is the default) and sleep need a database lookup before their
        // fragment can be chosen. For these, onCreate adds nothing, and the work starts here once
        // the service is bound. Binding happens on every onResume, so nothing is added once the
        // container already holds a fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.main_container_widget) == null)
        switch (activityType)
        {
            // When the timer is not the default, onCreate already added the plain nursing form, so
            // nothing is started here.
            case ActivityTypeNursing:if(BabyTrackerApplication.getInstance().getConfiguration().isDefaultOnNursingTimer())
                onNursing();
            break;
            case ActivityTypeSleep:onSleep();
            break;
            default:
                break;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        log.entry("onServiceDisconnected");
        // With the reference cleared, the nursing and sleep helpers skip their queries until the
        // next bind.
        dbService = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.entry("onCreate");
        // The theme must be set before setContentView, otherwise the layout inflates with the
        // default theme.
        onNightMode = BabyTrackerApplication.getInstance().getConfiguration().isNightModeTriggered(this);
        if(onNightMode)
            setTheme(R.style.AppThemeNight);
        else
            setTheme(R.style.AppTheme);

        setContentView(R.layout.widget_input);
        // The spinner, handler and runnable are created once here and reused by every lockUI call.
        this.lockSpin = new TransparentProgressDialog(this, R.drawable.spin_gray);
        this.lockHandler = new Handler();
        this.lockRunable = new Runnable() {
            public void run() {
                // The runnable can fire up to two seconds after it was posted, when the activity
                // may already be finishing; showing the dialog is skipped then.
                if (lockSpin != null && !WidgetInputActivity.this.isFinishing()) {
                    lockSpin.show();
                }
            }
        };

        babyID = getIntent().getStringExtra(kBabyIDParam);
        // A missing extra reads as 0 and is mapped by fromValue; a type with no case below falls
        // to the default branch and no fragment is added.
        activityType = ActivityType.fromValue(getIntent().getIntExtra(kActivityType, 0));
        Fragment fragment = null;
        int widgetID = getIntent().getIntExtra(kWidgetID, 0);
        // A widget ID of 0 counts as missing, and any other ID must also be known to the
        // configuration; otherwise only the error text is shown.
        if(widgetID == 0 || !BabyTrackerApplication.getInstance().getConfiguration().isWidgetIDValid(widgetID))
        {
            TextView tvError = (TextView)findViewById(R.id.TVError);
            tvError.setText(R.string.please_reinstall_the_baby_tracker_widget);
            tvError.setVisibility(View.VISIBLE);
            invalid = true;
            // Returns before any fragment is added, and invalid stays set for the whole life of
            // this activity.
            return;
        }
        else
        {
            switch (activityType) {
                case ActivityTypeNursing: {
                    // Timer mode: no fragment here, because onServiceConnected starts the session
                    // lookup once the service binds.
                    if (BabyTrackerApplication.getInstance().getConfiguration().isDefaultOnNursingTimer()) {
                    } else {
                        fragment = new WidgetNursingActivity();
                        // The manual nursing form is prefilled with the minutes per side saved
                        // last time in the configuration.
                        fragmentParam = new Nursing(new Baby(babyID), BabyTrackerApplication.getInstance().getConfiguration().getLastNursingMinsSide());
                    }
                    break;
                }
                case ActivityTypeSleep: {
                    // Sleep waits for the database, since onSleep shows either the still-open last
                    // sleep or a new one.
                    break;
                }
                case ActivityTypePump: {
                    fragment = new InputPumpActivity();
                    // Pump is built with no Baby; it is seeded with the volume unit plus the last
                    // saved total, left and right amounts and left and right durations.
                    fragmentParam = new Pump(BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishVolumeMeasure(), BabyTrackerApplication.getInstance().getConfiguration().getLastPumpAmount(), BabyTrackerApplication.getInstance().getConfiguration().getLastPumpAmountLeft(), BabyTrackerApplication.getInstance().getConfiguration().getLastPumpAmountRight(), BabyTrackerApplication.getInstance().getConfiguration().getLastPumpDurationLeft(), BabyTrackerApplication.getInstance().getConfiguration().getLastPumpDurationRight());
                    break;
                }
                case ActivityTypePumped: {
                    fragment = new InputPumpedActivity();
                    fragmentParam = new Pumped(new Baby(babyID), BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishVolumeMeasure(), BabyTrackerApplication.getInstance().getConfiguration().getLastPumpedAmount());
                    break;
                }
                case ActivityTypeDiaper: {
                    fragment = new InputDiaperActivity();
                    fragmentParam = new Diaper(new Baby(babyID));
                    break;
                }
                case ActivityTypeFormula: {
                    fragment = new InputFormulaActivity();
                    fragmentParam = new Formula(new Baby(babyID), BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishVolumeMeasure(), BabyTrackerApplication.getInstance().getConfiguration().getLastFormulaAmount());
                    break;
                }
                case ActivityTypeGrowth: {
                    fragment = new InputGrowthActivity();
                    fragmentParam = new Growth(new Baby(babyID));
                    break;
                }
                case ActivityTypeMilestone: {
                    fragment = new InputMilestoneActivity();
                    fragmentParam = new Milestone(new Baby(babyID));
                    break;
                }
                case ActivityTypeOtherActivity: {
                    fragment = new InputOtherActivityActivity();
                    fragmentParam = new OtherActivity(new Baby(babyID));
                    break;
                }
                case ActivityTypeJoy: {
                    fragment = new InputJoyActivity();
                    fragmentParam = new Joy(new Baby(babyID));
                    break;
                }
                case ActivityTypeTemperature: {
                    fragment = new InputTemperatureActivity();
                    fragmentParam = new Temperature(new Baby(babyID), BabyTrackerApplication.getInstance().getConfiguration().isUsesEnglishTemperatureMeasure());
                    break;
                }
                case ActivityTypeMedicine: {
                    fragment = new InputMedicationActivity();
                    fragmentParam = new Medication(new Baby(babyID));
                    break;
                }
                case ActivityTypeVaccine: {
                    fragment = new InputVaccineActivity();
                    fragmentParam = new Vaccine(new Baby(babyID));
                    break;
                }
                case ActivityTypeOtherFeed: {
                    fragment = new InputOtherFeed();
                    fragmentParam = new OtherFeed(new Baby(babyID));
                    break;
                }
                default:
                    break;
            }
        }
        // The fragment stays null for nursing in timer mode, for sleep and for unmatched types;
        // those show nothing until the database path adds a fragment.
        if(fragment != null)
        {
            FragmentManager fm = getSupportFragmentManager();
            try {
                // Uses add because the container starts empty; the back-stack entry makes the
                // count 1, which onBackPressed treats as the first form.
                fm.beginTransaction().add(R.id.main_container_widget, fragment).addToBackStack(null).commit();
            }
            catch (Exception ex)
            {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                String sStackTrace = sw.toString(); // stack trace as a string
                String sError = ex.getMessage() + "\r\n" + sStackTrace;
                log.error(sError);
            }
        }
    }

    @Override
    protected void onResume() {
        log.entry("onResume");
        super.onResume();
        // The configuration may have changed while this activity was paused, so it is read again
        // and the theme is switched and the fragment reloaded only when it differs.
        boolean onNightModeFlag = BabyTrackerApplication.getInstance().getConfiguration().isNightModeTriggered(this);
        if (onNightMode != onNightModeFlag) {
            onNightMode = !onNightMode;
            if(onNightMode)
                setTheme(R.style.AppThemeNight);
            else
                setTheme(R.style.AppTheme);
            switchNightMode();
        }
        visible = true;
        if(!invalid) {
            // Cleared before binding so no database call uses the old connection until
            // onServiceConnected stores the new one.
            dbService = null;
            // BIND_AUTO_CREATE starts the service if needed; onServiceConnected is called later
            // and asynchronously, not inside this call.
            bindService(new Intent(this, BTDatabaseService.class), this, Context.BIND_AUTO_CREATE);
        }
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            // Shake and light listeners are registered here and removed in onPause, so theme
            // changes happen only while the activity is in front.
            shakeDetector.start(sensorManager);
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            // On devices without a light sensor only the shake toggle can change the theme.
            if(lightSensor != null)
                sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }


    @Override
    protected void onPause() {
        log.entry("onPause");
        super.onPause();
        // Cleared first so database callbacks arriving from now on return without adding
        // fragments.
        visible = false;
        // Mirrors onResume, which binds only when the widget ID was valid.
        if(!invalid)
            unbindService(this);
        shakeDetector.stop();
        if (lightSensor != null) {
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            if (sensorManager != null) {
                sensorManager.unregisterListener(this, lightSensor);
                // Nulled after unregistering; onResume looks the sensor up again.
                lightSensor = null;
            }
        }
    }

    /**
     * Finishes the activity whenever it stops being visible, so the next widget tap starts with a
     * fresh form. It is kept only while a photo is being taken, because the camera screen covers
     * this one and the user comes back to it.
     */
    @Override
    protected void onStop() {
        log.entry("onStop");
        super.onStop();
        if(photoing)
            return;
        if(isFinishing())
            return;
        log.info("finishing in onStop");
        finish();
    }

    /**
     * First step of the timer flow: asks the service for the baby's current nursing session and
     * passes a successful result, which may be null, to onNursingStep2. Non-zero result codes are
     * dropped without a message, and nothing is asked when the service is unbound or the baby ID
     * is missing.
     */
    private void onNursing() {
        log.entry("onNursing");
        if (dbService != null && babyID != null) {
            Baby baby = new Baby(babyID);
            dbService.getNursingSessionForBabyAsync(baby, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult result)
                {
                    // The callback can arrive after onPause; nothing is added to an activity that
                    // is no longer in front.
                    if(!visible)
                        return;
                    if (result.resultCode == 0) {
                        onNursingStep2((NursingSession) result.resultValue);
                    }
                }
            }, null);
        }
    }
    /**
     * Opens the timer on the existing session, or else asks the service to create one and opens
     * the timer on that. A successful create that returns no session is only logged, and no timer
     * appears.
     */
    private void onNursingStep2(NursingSession lastNursingSession)
    {
        log.entry("onNursingSet2");
        if(!visible)
            return;
        if (lastNursingSession != null) {
            startNursingTimer(lastNursingSession);
        }
        else {
            if (dbService != null && babyID != null) {
                Baby baby = new Baby(babyID);
                dbService.createNursingSessionForBabyAsync(baby, new DatabaseCallback() {
                    @Override
                    public void DatabaseDone(DatabaseResult result) {
                        if(!visible)
                            return;
                        if (result.resultCode == 0) {
                            if (result.resultValue != null)
                                startNursingTimer((NursingSession) result.resultValue);
                            else
                                log.info("trying add > 2 nursing session");
                        }

                    }
                }, null);
            }
        }
    }
    private void startNursingTimer(NursingSession session)
    {
        log.entry("startNursingTimer");
        // All three must hold at the moment the callback arrives; otherwise the timer is not shown
        // and the container stays empty.
        if(dbService != null && babyID != null && visible) {

            WidghetNursingTimerActivity fragment = new WidghetNursingTimerActivity();
            // The timer fragment reads this session back through getFragmentParam.
            this.fragmentParam = new NursingSession(session);
            FragmentManager fm = getSupportFragmentManager();
            try {
                // Added under the timer tag so onBackPressed can reach this fragment with
                // findFragmentByTag.
                fm.beginTransaction().add(R.id.main_container_widget, fragment, NursingTimerInputTag).addToBackStack(null).commit();
            }
            catch (Exception ex)
            {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                String sStackTrace = sw.toString(); // stack trace as a string
                String sError = ex.getMessage() + "\r\n" + sStackTrace;
                log.error(sError);
            }
        }

    }
    /**
     * Asks the service for the baby's last sleep and adds the sleep form from the callback, seeded
     * with either that sleep or a new one. The lookup is skipped when the service is unbound or
     * the activity is not visible.
     */
    private void onSleep() {
        log.entry("onSleep");
        if (babyID == null)
            return;
        if (dbService != null && visible) {
            Baby baby = new Baby(babyID);
            dbService.getLastSleepForBabyAsync(baby, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult result) {
                    if(!visible)
                        return;
                    if (result.resultCode == 0) {
                        Sleep lastSleep = (Sleep) result.resultValue;
                        Sleep newSleep;
                        //If last sleep is not ended, show input current ended
                        if (lastSleep != null && lastSleep.getDuration() == 0) {
                            Date sleepTime = lastSleep.getTime();
                            Date now = new Date();
                            int duration = BTDateTime.minutesFrom(sleepTime, now);
                            lastSleep.setDuration(duration);
                            newSleep = lastSleep;
                        } else {
                            newSleep = new Sleep(new Baby(babyID));
                        }
                        InputSleepActivity fragment = new InputSleepActivity();
                        // Set inside the callback, just before the commit, so the sleep form reads
                        // the chosen object.
                        fragmentParam = newSleep;
                        FragmentManager fm = getSupportFragmentManager();
                        try {
                            fm.beginTransaction().add(R.id.main_container_widget, fragment).addToBackStack(null).commit();
                        }
                        catch (Exception ex)
                        {
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            ex.printStackTrace(pw);
                            String sStackTrace = sw.toString(); // stack trace as a string
                            String sError = ex.getMessage() + "\r\n" + sStackTrace;
                            log.error(sError);
                        }
                    }

                }
            }, null);
        }
    }

    /**
     * More than one back-stack entry means a selection screen is on top, so back pops to the form
     * below. At one or zero entries, the first form is showing: a visible nursing timer is
     * cancelled first, then the activity finishes. Example: milestone form (1 entry), then choose
     * a type (2 entries); the first back returns to the form and the second closes the activity.
     */
    @Override
    public void onBackPressed()
    {
        FragmentManager mgr = getSupportFragmentManager();
        int backCount = mgr.getBackStackEntryCount();
        if(backCount > 1)
            mgr.popBackStack();
        else if(backCount <= 1)
        {
            WidghetNursingTimerActivity fragment = (WidghetNursingTimerActivity)mgr.findFragmentByTag(NursingTimerInputTag);
            if(fragment != null && fragment.isVisible())
            {
                // Only a visible timer is cancelled; if another fragment covers it, it is left as
                // it is.
                fragment.onCancel();
            }
            // Skips the call when the activity is already closing.
            if(isFinishing() == false)
                finish();
        }
    }
    /**
     * Counts nested locks. The first lock makes the window ignore touches and schedules the
     * spinner for 2000 ms later; when unlocks bring the count to zero or below, the pending
     * spinner is removed, a shown spinner is dismissed and touches are allowed again. Example:
     * lock, lock, unlock leaves it locked at 1; the next unlock releases it, and a lock released
     * within 2 s never shows the spinner.
     */
    private void lockUI(boolean lock){
        if (lock) {
            if (this.lockCount.incrementAndGet() == 1) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                this.lockHandler.postDelayed(this.lockRunable, 2000);
            }
        } else {
            if (this.lockCount.decrementAndGet() <= 0) {
                this.lockHandler.removeCallbacks(this.lockRunable);
                if (this.lockSpin != null && this.lockSpin.isShowing())
                    this.lockSpin.dismiss();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Manual theme toggle, used only when night mode is enabled and not automatic. The new state
     * is saved in the configuration so onResume and other screens see it, the theme is applied and
     * the fragment reloaded. The 3000 ms guard means a shake at 0 s toggles, one at 2.5 s is
     * ignored, and one at 3.1 s toggles back.
     */
    @Override
    public void hearShake() {
        if(BabyTrackerApplication.getInstance().getConfiguration().isNightMode() == false)
            return;
        if(BabyTrackerApplication.getInstance().getConfiguration().isNightModeAuto() == true)
            return;
        if(this.lastNightModeChangedTime != null)
        {
            Date now = new Date();
            long interval = now.getTime() - this.lastNightModeChangedTime.getTime();
            if(interval < 3000)
                return;
        }
        onNightMode = !onNightMode;
        BabyTrackerApplication.getInstance().getConfiguration().setNightModeTriggered(onNightMode);
        lastNightModeChangedTime = new Date();
        if(onNightMode)
            setTheme(R.style.AppThemeNight);
        else
            setTheme(R.style.AppTheme);
        switchNightMode();
    }

    /**
     * Automatic mode: a light reading below the configured threshold means night. With a threshold
     * of 10, a reading of 4 switches to night, and a later reading of 12 switches back only if at
     * least 3000 ms have passed since the last switch. The timestamp is updated only when the mode
     * actually changes, so steady readings do not reset the guard.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() != Sensor.TYPE_LIGHT)
            return;
        if(BabyTrackerApplication.getInstance().getConfiguration().isNightMode() == false)
            return;
        if(BabyTrackerApplication.getInstance().getConfiguration().isNightModeAuto() == false)
            return;
        if(this.lastNightModeChangedTime != null)
        {
            Date now = new Date();
            long interval = now.getTime() - this.lastNightModeChangedTime.getTime();
            if(interval < 3000)
                return;
        }
        if(event.values != null && event.values.length > 0)
        {
            boolean currentNightMode = false;
            if(event.values[0] < BabyTrackerApplication.getInstance().getConfiguration().getNightModeThreshold())
            {
                currentNightMode = true;
            }
            if(onNightMode != currentNightMode)
            {
                BabyTrackerApplication.getInstance().getConfiguration().setNightModeTriggered(currentNightMode);
                onNightMode = currentNightMode;
                if(onNightMode)
                    setTheme(R.style.AppThemeNight);
                else
                    setTheme(R.style.AppTheme);
                lastNightModeChangedTime = new Date();
                switchNightMode();
            }
        }
    }
    /**
     * setTheme affects only views inflated afterwards, so the fragment in the container is
     * detached and attached again to rebuild its view under the new theme. Fragments implementing
     * NightModeChangedInterface get beforeReload first and afterReload in the finally block, so
     * afterReload runs whether or not the reload succeeded.
     */
    private void switchNightMode()
    {

        // A finishing activity is not reloaded.
        if(isFinishing())
            return;
        FragmentManager fm = getSupportFragmentManager();
        if(fm == null)
            return;
        Fragment f = fm.findFragmentById(R.id.main_container_widget);
        NightModeChangedInterface fragmentWithNightMode = null;
        if (f instanceof NightModeChangedInterface) {
            fragmentWithNightMode = (NightModeChangedInterface) f;
        }
        if(fragmentWithNightMode != null)
            fragmentWithNightMode.beforeReload();
        try {
            FragmentTransaction transaction = fm.beginTransaction();
            // With reordering turned off, the detach and attach run in order, so the fragment
            // really rebuilds its view.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                transaction.setReorderingAllowed(false);
            // commitAllowingStateLoss lets the reload go through even after state was saved, and
            // executePendingTransactions runs it now, before afterReload is called.
            transaction.detach(f).attach(f).commitAllowingStateLoss();
            fm.executePendingTransactions();
        } catch (Exception ex) {
            // a failed reload is ignored; afterReload still runs below
        } finally {
            if (fragmentWithNightMode != null)
                fragmentWithNightMode.afterReload();
        }
    }
}
