/*
 * Lets the user choose which activity types a home-screen widget shows, then saves that choice and
 * draws the widget. onCreate reads the widget ID from the launching intent, checks four default
 * types and wires one checkbox per type to a shared EnumSet capped at five entries. The database
 * service is bound in onResume and unbound in onPause, and the save button does nothing until
 * onServiceConnected has stored the service. Saving asks the service for the current baby
 * asynchronously. configFinish then stores the WidgetSettings, pushes RemoteViews built by the
 * helper that matches the widget's provider, and returns RESULT_OK with the widget ID.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.RemoteViews;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.BTWidgetHelper;
import com.pelromex.babytracker_android.component.BTWidgetHelper4;
import com.pelromex.babytracker_android.component.BTWidgetProvider4;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.WidgetSettings;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.util.EnumSet;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Acts as its own ServiceConnection, so the same instance is passed to both bindService and
 * unbindService, and the two calls must match for the unbind to succeed.
 */
public class WidgetConfigActivity extends Activity implements ServiceConnection {
    static final XLogger log = XLoggerFactory.getXLogger(WidgetConfigActivity.class);

    /**
     * Upper bound on checked types: a listener adds its type only while the set holds fewer than
     * this, so the set never grows past five entries.
     */
    private final int MaxButtonCount = 5;

    /**
     * Null from onResume until onServiceConnected, and again after onServiceDisconnected.
     * configDone treats null as the signal that saving is not yet possible.
     */
    private BTDatabaseService dbService;

    /**
     * Set in onCreate from EXTRA_APPWIDGET_ID. It falls back to INVALID_APPWIDGET_ID when the
     * extra or the whole extras bundle is absent, and an invalid ID blocks saving.
     */
    private int widgetID;
    /**
     * The types chosen so far. configFinish hands this same set object to WidgetSettings, and as
     * an EnumSet it holds each type at most once, whatever order the boxes are toggled in.
     */
    private EnumSet<ActivityType> buttonSet = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log.entry("onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.widget_setting);

        // Without extras the ID falls back to INVALID_APPWIDGET_ID, which configDone treats as a
        // reason not to save.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }else {
            widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
        }

        // The field starts null on a new instance, so this always seeds the four defaults:
        // nursing, diaper, sleep and pump.
        if (buttonSet == null) {
            buttonSet = EnumSet.of(ActivityType.ActivityTypeNursing, ActivityType.ActivityTypeDiaper, ActivityType.ActivityTypeSleep, ActivityType.ActivityTypePump);
        }

        // The boxes are checked before any listener is attached, so these setChecked calls do not
        // run the listeners; the set already holds these types.
        for (ActivityType type: buttonSet) {
            showType(type, true);
        }

        ((CheckBox)findViewById(R.id.CBNursing)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                // Every listener below follows this pattern for its own type. Example: with the
                // four defaults checked, checking Formula finds size 4, which is below 5, so the
                // set grows to 5. Checking Joy next finds size 5, which is not below 5, so the box
                // is unticked again.
                if (checked) {
                    if (buttonSet.size() < MaxButtonCount) {
                        buttonSet.add(ActivityType.ActivityTypeNursing);
                    } else {
                        // Unticking here runs this same listener again with checked false. That
                        // call removes a type that was never added, so the set is left unchanged.
                        view.setChecked(false);
                    }
                } else {
                    buttonSet.remove(ActivityType.ActivityTypeNursing);
                }
            }
        });
        ((CheckBox)findViewById(R.id.CBPumped)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                if (checked) {
                    if (buttonSet.size() < MaxButtonCount) {
                        // CBPumped stores ActivityTypePumped, while CBPumping further down stores
                        // ActivityTypePump, and showType uses the same pairing.
                        buttonSet.add(ActivityType.ActivityTypePumped);
                    } else {
                        view.setChecked(false);
                    }
                } else {
                    buttonSet.remove(ActivityType.ActivityTypePumped);
                }
            }
        });
        ((CheckBox)findViewById(R.id.CBFormula)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                if (checked) {
                    if (buttonSet.size() < MaxButtonCount) {
                        buttonSet.add(ActivityType.ActivityTypeFormula);
                    } else {
                        view.setChecked(false);
                    }
                } else {
                    buttonSet.remove(ActivityType.ActivityTypeFormula);
                }
            }
        });
        ((CheckBox)findViewById(R.id.CBSupplement)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                if (checked) {
                    if (buttonSet.size() < MaxButtonCount) {
                        // CBSupplement stores ActivityTypeOtherFeed, matching the pairing in
                        // showType.
                        buttonSet.add(ActivityType.ActivityTypeOtherFeed);
                    } else {
                        view.setChecked(false);
                    }
                } else {
                    buttonSet.remove(ActivityType.ActivityTypeOtherFeed);
                }
            }
        });
        ((CheckBox)findViewById(R.id.CBDiaper)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                if (checked) {
                    if (buttonSet.size() < MaxButtonCount) {
                        buttonSet.add(ActivityType.ActivityTypeDiaper);
                    } else {
                        view.setChecked(false);
                    }
                } else {
                    buttonSet.remove(ActivityType.ActivityTypeDiaper);
                }
            }
        });
        ((CheckBox)findViewById(R.id.CBSleep)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                if (checked) {
                    if (buttonSet.size() < MaxButtonCount) {
                        buttonSet.add(ActivityType.ActivityTypeSleep);
                    } else {
                        view.setChecked(false);
                    }
                } else {
                    buttonSet.remove(ActivityType.ActivityTypeSleep);
                }
            }
        });
        ((CheckBox)findViewById(R.id.CBPumping)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                if (checked) {
                    if (buttonSet.size() < MaxButtonCount) {
                        buttonSet.add(ActivityType.ActivityTypePump);
                    } else {
                        view.setChecked(false);
                    }
                } else {
                    buttonSet.remove(ActivityType.ActivityTypePump);
                }
            }
        });
        ((CheckBox)findViewById(R.id.CBGrowth)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                if (checked) {
                    if (buttonSet.size() < MaxButtonCount) {
                        buttonSet.add(ActivityType.ActivityTypeGrowth);
                    } else {
                        view.setChecked(false);
                    }
                } else {
                    buttonSet.remove(ActivityType.ActivityTypeGrowth);
                }
            }
        });
        ((CheckBox)findViewById(R.id.CBMilestone)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                if (checked) {
                    if (buttonSet.size() < MaxButtonCount) {
                        buttonSet.add(ActivityType.ActivityTypeMilestone);
                    } else {
                        view.setChecked(false);
                    }
                } else {
                    buttonSet.remove(ActivityType.ActivityTypeMilestone);
                }
            }
        });
        ((CheckBox)findViewById(R.id.CBOtherActivity)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                if (checked) {
                    if (buttonSet.size() < MaxButtonCount) {
                        buttonSet.add(ActivityType.ActivityTypeOtherActivity);
                    } else {
                        view.setChecked(false);
                    }
                } else {
                    buttonSet.remove(ActivityType.ActivityTypeOtherActivity);
                }
            }
        });
        ((CheckBox)findViewById(R.id.CBJoy)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                if (checked) {
                    if (buttonSet.size() < MaxButtonCount) {
                        buttonSet.add(ActivityType.ActivityTypeJoy);
                    } else {
                        view.setChecked(false);
                    }
                } else {
                    buttonSet.remove(ActivityType.ActivityTypeJoy);
                }
            }
        });
        ((CheckBox)findViewById(R.id.CBTemprature)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                if (checked) {
                    if (buttonSet.size() < MaxButtonCount) {
                        buttonSet.add(ActivityType.ActivityTypeTemperature);
                    } else {
                        view.setChecked(false);
                    }
                } else {
                    buttonSet.remove(ActivityType.ActivityTypeTemperature);
                }
            }
        });
        ((CheckBox)findViewById(R.id.CBMedication)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                if (checked) {
                    if (buttonSet.size() < MaxButtonCount) {
                        buttonSet.add(ActivityType.ActivityTypeMedicine);
                    } else {
                        view.setChecked(false);
                    }
                } else {
                    buttonSet.remove(ActivityType.ActivityTypeMedicine);
                }
            }
        });
        ((CheckBox)findViewById(R.id.CBVaccine)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                if (checked) {
                    if (buttonSet.size() < MaxButtonCount) {
                        buttonSet.add(ActivityType.ActivityTypeVaccine);
                    } else {
                        view.setChecked(false);
                    }
                } else {
                    buttonSet.remove(ActivityType.ActivityTypeVaccine);
                }
            }
        });

        ((ImageButton) findViewById(R.id.InputBSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving can do nothing without any feedback (no service yet, an invalid ID or an
                // empty set), in which case the activity stays open and the button can be pressed
                // again.
                configDone();
            }
        });
    }

    @Override
    protected void onResume() {
        log.entry("onResume");

        super.onResume();

        // Cleared before binding so that a reference from an earlier binding is not used before
        // the new connection reports in.
        dbService = null;
        // BIND_AUTO_CREATE creates the service if needed. The connection arrives later in
        // onServiceConnected, so dbService stays null for a while after each resume.
        bindService(new Intent(this, BTDatabaseService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        // Pairs with the bind in onResume, so each resume and pause cycle holds at most one
        // binding.
        unbindService(this);

        super.onPause();
    }

    private void configDone()
    {
        log.entry("configDone");

        // With no connection yet, the press is ignored without any message to the user.
        if (dbService == null) {
            return;
        }

        // All three conditions must hold. Unchecking every box leaves the set empty, and the save
        // button then does nothing.
        if (widgetID != AppWidgetManager.INVALID_APPWIDGET_ID && buttonSet != null && buttonSet.size() != 0 ) {
            // The current baby is fetched asynchronously, and the rest of the work continues in
            // configFinish when the service calls back. The second argument is passed as null.
            dbService.getCurrentBabyAsync(new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult result) {
                    configFinish(result);
                }
            }, null);
        }
    }

    private void configFinish(DatabaseResult result) {
        log.entry("configFinish");

        // A nonzero resultCode or a null value means there is no current baby. The method only
        // logs and returns, leaving the activity open with nothing saved.
        if (result.resultCode != 0 || result.resultValue == null) {
            log.error("Can not get current baby");
            return;
        }

        // save widget settings
        WidgetSettings settings = new WidgetSettings();
        settings.widgetID = widgetID;
        settings.buttonSet = buttonSet;
        // resultValue is cast to Baby, so on success the callback must deliver a Baby or this line
        // throws.
        settings.baby = (Baby)result.resultValue;
        // Widgets set up by this activity always get buttonOnly false.
        settings.buttonOnly = false;

        // The settings are stored before any views are built, and the same settings object then
        // feeds the helper calls below.
        BabyTrackerApplication.getInstance().getConfiguration().setWidgetSettings(this, settings);

        // refresh widget views
        AppWidgetManager appManager = AppWidgetManager.getInstance(this);
        // The widget host does not redraw a newly configured widget by itself, so the views are
        // built and pushed here, by the helper of the widget's own provider.
        if (BTWidgetProvider4.class.getName().equals(appManager.getAppWidgetInfo(widgetID).provider.getClassName())) {
            // Widgets whose provider is BTWidgetProvider4 are built, filled and scheduled through
            // BTWidgetHelper4.
            RemoteViews views = BTWidgetHelper4.getRemoteView(this, settings);

            // getRemoteView creates the views and setWidgetViews fills them from the settings.
            // Only then is the result sent to the host for this widget ID.
            BTWidgetHelper4.setWidgetViews(this, views, settings);
            appManager.updateAppWidget(widgetID, views);

            // schedule widget info update
            BTWidgetHelper4.scheduleWidgetInfoUpdate(this);
        } else {
            // Any other provider falls to this branch and uses BTWidgetHelper for the same three
            // steps.
            RemoteViews views = BTWidgetHelper.getRemoteView(this, settings);

            BTWidgetHelper.setWidgetViews(this, views, settings);
            appManager.updateAppWidget(widgetID, views);

            // schedule widget info update
            BTWidgetHelper.scheduleWidgetInfoUpdate(this);
        }

        // finish activity with success
        Intent result_intent = new Intent();
        // The widget host expects RESULT_OK together with the same EXTRA_APPWIDGET_ID. If the
        // activity finishes any other way, for example through back, the result stays
        // RESULT_CANCELED and the host drops the new widget.
        result_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        setResult(RESULT_OK, result_intent);
        finish();

    }

    /**
     * Maps each type to its checkbox and sets that box's state. A type with no case here leaves cb
     * null and is skipped. It is called only from onCreate, with show true, before any listener
     * exists.
     */
    private void showType(ActivityType type, boolean show) {
        CheckBox cb = null;
        switch(type) {
            case ActivityTypeNursing:
                cb = (CheckBox)findViewById(R.id.CBNursing);
                break;
            case ActivityTypePumped:
                cb = (CheckBox)findViewById(R.id.CBPumped);
                break;
            case ActivityTypeFormula:
                cb = (CheckBox)findViewById(R.id.CBFormula);
                break;
            case ActivityTypeOtherFeed:
                cb = (CheckBox)findViewById(R.id.CBSupplement);
                break;
            case ActivityTypeDiaper:
                cb = (CheckBox)findViewById(R.id.CBDiaper);
                break;
            case ActivityTypeSleep:
                cb = (CheckBox)findViewById(R.id.CBSleep);
                break;
            case ActivityTypePump:
                cb = (CheckBox)findViewById(R.id.CBPumping);
                break;
            case ActivityTypeGrowth:
                cb = (CheckBox)findViewById(R.id.CBGrowth);
                break;
            case ActivityTypeMilestone:
                cb = (CheckBox)findViewById(R.id.CBMilestone);
                break;
            case ActivityTypeOtherActivity:
                cb = (CheckBox)findViewById(R.id.CBOtherActivity);
                break;
            case ActivityTypeJoy:
                cb = (CheckBox)findViewById(R.id.CBJoy);
                break;
            case ActivityTypeTemperature:
                cb = (CheckBox)findViewById(R.id.CBTemprature);
                break;
            case ActivityTypeMedicine:
                cb = (CheckBox)findViewById(R.id.CBMedication);
                break;
            case ActivityTypeVaccine:
                cb = (CheckBox)findViewById(R.id.CBVaccine);
                break;
        }
        if (cb != null) {
            cb.setChecked(show);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        log.entry("onServiceConnected");

        // The binder must be the service's DatabaseBinder, and getService yields the instance that
        // configDone later calls.
        dbService = ((BTDatabaseService.DatabaseBinder)service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        log.entry("onServiceDisconnected");

        // Cleared when the connection is lost, so saving is ignored until the service connects
        // again.
        dbService = null;
    }
}
