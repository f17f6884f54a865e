/*
 * Adds a start/stop timer to an OtherActivity. sendSignal appends NursingSessionTimestamp marks to
 * a single list and moves between Start, Running and Stopped. getSessionDuration sums the marked
 * intervals in minutes, or uses the stored duration while detailed is set. Once stopped,
 * back2OtherActivity turns the session into a plain OtherActivity with the same object ID,
 * description, baby, time, note and duration.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import com.pelromex.babytracker_android.R;

import java.util.ArrayList;
import java.util.Date;

public class OtherActivitySession extends OtherActivity {
    /** Timestamp list */
    private ArrayList<NursingSessionTimestamp> timestampList;
    /** Session state */
    private OtherActivitySessionState sessionState;
    /** Detailed mode flag */
    private boolean detailed = false;

    /**
     * A new session is in Start, with no marks and not detailed.
     */
    public OtherActivitySession() {
        super();

        timestampList = new ArrayList<>();
        sessionState = OtherActivitySessionState.OtherActivitySessionStateStart;
        detailed = false;
    }

    /**
     * Copies the state by number and each timestamp one by one, so the new session shares no
     * timestamp objects with the source.
     */
    public OtherActivitySession(OtherActivitySession session) {
        super(session);

        if (session.getSessionState() != null) {
            this.sessionState = OtherActivitySessionState.values()[session.getSessionState().getValue()];
        } else {
            this.sessionState = null;
        }
        this.timestampList = new ArrayList<>();
        if (session.getTimestampList() != null) {
            for (NursingSessionTimestamp timestamp:session.getTimestampList()) {
                NursingSessionTimestamp newTimestamp = new NursingSessionTimestamp(timestamp);
                this.timestampList.add(newTimestamp);
            }
        }
        this.detailed = session.detailed;
    }

    public OtherActivitySession(String objectID) {
        super(objectID);

        timestampList = new ArrayList<>();
        sessionState = OtherActivitySessionState.OtherActivitySessionStateStart;
    }

    public OtherActivitySessionState getSessionState() {
        return sessionState;
    }

    public ArrayList<NursingSessionTimestamp> getTimestampList() {
        return timestampList;
    }
    
    /**
     * True in Start as well as in Stopped, so a session that was never started counts as stopped
     * and can be converted.
     */
    public boolean isStopped() {
        return sessionState != OtherActivitySessionState.OtherActivitySessionStateRunning;
    }

    public boolean isNotStarted() {
        return sessionState == OtherActivitySessionState.OtherActivitySessionStateStart;
    }

    public boolean isDetailed() {
        return detailed;
    }

    public void setDetailed(boolean detailed) {
        this.detailed = detailed;
    }

    @Override
    public String toReviewString(Context context) {
        String strReview = (getDesc() != null && getDesc().getName(context) != null) ? getDesc().getName(context) : context.getString(R.string.other_activity);
        if (sessionState == OtherActivitySessionState.OtherActivitySessionStateRunning) {
            strReview += context.getString(R.string.timer_active);
        }
        return strReview;
    }

    /**
     * Detailed sessions report the stored minutes. Otherwise the seconds from the marks are
     * rounded: 150 s gives 3 minutes (2.5 rounds up) and 149 s gives 2.
     */
    public int getSessionDuration() {
        if (isDetailed()) {
            return getDuration();
        }
        return (int)Math.round((double)getSessionDurationOnSec()/60.0);
    }

    public int getSessionDurationOnSec() {
        return durationSecondsOnTimestamps(timestampList);
    }

    // Public function
    public OtherActivity back2OtherActivity() {
        if (!isStopped()) {
            // Stop action before convert to OtherActivity
            return null;
        }

        if (getDesc() == null) {
            // Desc required
            return null;
        }
        if (getBaby() == null) {
            // Baby required
            return null;
        }
        if (getTime() == null) {
            // Time required
            return null;
        }

        // New a other activity
        OtherActivity otherActivity = new OtherActivity(getObjectID());

        otherActivity.setTime(getTime());
        otherActivity.setBaby(getBaby());
        otherActivity.setDesc(getDesc());
        // A positive stored duration takes priority over the timer total.
        otherActivity.setDuration(getDuration() > 0 ? getDuration() : getSessionDuration());
        otherActivity.setNote(getNote());
        // Picture notes carry over only when present and loaded; otherwise the result gets an
        // empty list.
        if (isHasPictureNote() && isPictureLoaded()) {
            otherActivity.loadPictureNote(getPictureNote());
        } else {
            otherActivity.loadPictureNote(new ArrayList<>());
        }
        otherActivity.resetToNew();

        return otherActivity;
    }

    public void sendSignal(OtherActivitySessionSignal signal, Date timestamp) {
        // Start is honoured only from Start or Stopped, and Stop only from Running. Every other
        // pairing is ignored, so repeated signals add no extra marks.
        switch (signal) {
            case OtherActivitySessionSignalStart:
                switch (sessionState) {
                    case OtherActivitySessionStateStart:
                    case OtherActivitySessionStateStopped:
                        enterRunningWithTime(timestamp);
                        break;
                    default:
                        break;
                }
                break;

            case OtherActivitySessionSignalStop:
                switch (sessionState) {
                    case OtherActivitySessionStateRunning:
                        enterStoppedWithTime(timestamp);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    // Private functions
    private int durationSecondsOnTimestamps(ArrayList<NursingSessionTimestamp> timestampArray) {
        int seconds = 0;
        Date startTime = null;
        boolean startSurpposedToShow = true;
        for (NursingSessionTimestamp timestamp:timestampArray) {
            if (timestamp.isStartItem() != startSurpposedToShow) {
                // Only count real start/stop pair
                continue;
            }
            if (startSurpposedToShow) {
                startTime = timestamp.getTime();
            } else {
                if (startTime == null || timestamp.getTime() == null) {
                    continue;
                }
                long diff = timestamp.getTime().getTime() - startTime.getTime();
                startTime = null;
                seconds += (int)(diff / 1000);
            }
            startSurpposedToShow = !startSurpposedToShow;
        }

        if (startSurpposedToShow == false && startTime != null) {
            // Add the still running interval
            Date now = new Date();
            long diff = now.getTime() - startTime.getTime();
            seconds += (int)(diff / 1000);
        }

        return seconds;
    }

    private void enterRunningWithTime(Date timestamp) {
        // Restarting clears detailed and the stored duration, so getSessionDuration and
        // back2OtherActivity fall back to the timer total.
        detailed = false;
        setDuration(0);
        NursingSessionTimestamp timestampObj = new NursingSessionTimestamp(true, timestamp);
        // Only the first mark is pulled back to the inherited activity time, and only when that
        // time is earlier: a session set to 14:00 and started at 14:10 counts from 14:00. The
        // given timestamp must not be null.
        if ((timestampList.size() == 0) && (getTime().compareTo(timestampObj.getTime()) < 0)) {
            // Start time set to past
            timestampObj.setTime(getTime());
        }
        timestampList.add(timestampObj);
        sessionState = OtherActivitySessionState.OtherActivitySessionStateRunning;
    }

    private void enterStoppedWithTime(Date timestamp) {
        // Normal enter stop
        NursingSessionTimestamp stopTimestamp = new NursingSessionTimestamp(false, timestamp);
        timestampList.add(stopTimestamp);

        sessionState = OtherActivitySessionState.OtherActivitySessionStateStopped;
    }
}
