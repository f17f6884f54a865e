/*
 * Runs when an armed alarm fires: it opens AlarmActivity with the alarm's extras, then removes
 * that alarm from the application's shared AlarmHandler, which arms the next one.
 */
package com.pelromex.babytracker_android.utility;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.activities.AlarmActivity;
import com.pelromex.babytracker_android.data_objects.AlarmType;

public class AlarmService extends Service {
    public AlarmService() {
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no alarm, so nothing is shown or removed.
        if(intent == null){
            return super.onStartCommand(intent, flags, startId);
        }
        Intent i = new Intent(getBaseContext(), AlarmActivity.class);
        // NEW_TASK is required to start an activity from a service context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtras(intent);
        getApplication().startActivity(i);

        // remove this alarm
        AlarmType type = AlarmType.values()[intent.getIntExtra(AlarmHandler.AlarmTypeID, 0)];
        String babyID = intent.getStringExtra(AlarmHandler.AlarmBabyID);
        BabyTrackerApplication.getInstance().getAlarmHandler().removeAlarm(babyID, type);
        // The alarm has just come due, so getAlarm inside removeAlarm purges it itself; this call
        // re-arms the next alarm on either path.
        BabyTrackerApplication.getInstance().getAlarmHandler().setAlarm();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
