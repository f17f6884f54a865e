/*
 * Times a nursing session on a left and a right side as a small state machine. sendSignal is the
 * one entry point: each Left, Right, Stop or Switch signal moves state and, through the enter/exit
 * helpers, appends start or stop NursingSessionTimestamp marks to the per-side lists. On Stop,
 * generateDuration turns the paired marks into rounded minute totals and stores them through the
 * inherited duration setters. While detailed is false, the overrides of isValid, getBothDuration
 * and getFinishSide take their answers from state and the mark lists instead of the inherited
 * values.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;
import java.util.Date;

public class NursingSession extends Nursing {
    /** Nursing detailed state (start, both stopped etc) */
    private NursingSessionState state;
    /** Nursing detailed state in pair session */
    private NursingSessionState pairSessionState;
    /** Detailed mode flag */
    private boolean detailed;
    
    /** Nursing timestamp list (left) */
    private ArrayList<NursingSessionTimestamp> leftTimestamps;
    /** Nursing timestamp list (right) */
    private ArrayList<NursingSessionTimestamp> rightTimestamps;

    // Constructor
    public NursingSession() {
        // A new session begins in Start with empty side lists; pairSessionState stays null and
        // detailed stays false.
        state = NursingSessionState.NursingSessionStateStart;
        leftTimestamps = new ArrayList<NursingSessionTimestamp>();
        rightTimestamps = new ArrayList<NursingSessionTimestamp>();
    }

    /**
     * Same starting state as the no-argument constructor, with the object ID handed to the parent.
     */
    public NursingSession(String objectID) {
        super(objectID);
        state = NursingSessionState.NursingSessionStateStart;
        leftTimestamps = new ArrayList<NursingSessionTimestamp>();
        rightTimestamps = new ArrayList<NursingSessionTimestamp>();
    }

    /**
     * Makes a deep copy: states are looked up by number and each timestamp is copied, so edits to
     * the copy's lists or marks leave the source untouched. A null source list becomes an empty
     * list.
     */
    public NursingSession(NursingSession nursingSession) {
        super(nursingSession);

        if (nursingSession != null) {
            if (nursingSession.getState() != null) {
                // The values()[getValue()] lookup relies on each NursingSessionState number
                // matching its declaration position.
                this.state = NursingSessionState.values()[nursingSession.getState().getValue()];
            } else {
                this.state = null;
            }
            if (nursingSession.getPairSessionState() != null) {
                this.pairSessionState = NursingSessionState.values()[nursingSession.getPairSessionState().getValue()];
            } else {
                this.pairSessionState = null;
            }
            this.detailed = nursingSession.isDetailed();

            if (nursingSession.leftTimestamps != null) {
                leftTimestamps = new ArrayList<NursingSessionTimestamp>(nursingSession.leftTimestamps.size());
                for (NursingSessionTimestamp timestamp:nursingSession.leftTimestamps) {
                    NursingSessionTimestamp copyTimestamp = new NursingSessionTimestamp(timestamp);
                    leftTimestamps.add(copyTimestamp);
                }
            } else {
                leftTimestamps = new ArrayList<>();
            }
            
            if (nursingSession.rightTimestamps != null) {
                rightTimestamps = new ArrayList<NursingSessionTimestamp>(nursingSession.rightTimestamps.size());
                for (NursingSessionTimestamp timestamp:nursingSession.rightTimestamps) {
                    NursingSessionTimestamp copyTimestamp = new NursingSessionTimestamp(timestamp);
                    rightTimestamps.add(copyTimestamp);
                }
            } else {
                rightTimestamps = new ArrayList<>();
            }
        }
    }

    // Properties
    public NursingSessionState getState() {
        return state;
    }

    public NursingSessionState getPairSessionState() {
        return pairSessionState;
    }

    /**
     * Null clears the pair state; any other value is resolved by number, as in the copy
     * constructor.
     */
    public void setPairSessionState(NursingSessionState pairSessionState) {
        if (pairSessionState != null) {
            this.pairSessionState = NursingSessionState.values()[pairSessionState.getValue()];
        } else {
            this.pairSessionState = null;
        }
    }

    public boolean isDetailed() {
        return detailed;
    }

    public void setDetailed(boolean detailed) {
        this.detailed = detailed;
    }

    /**
     * Seconds are rounded to the nearest minute: 89 s gives 1, 90 s gives 2 and 29 s gives 0.
     */
    public int getLeftSessionDuration() {
        return (int)Math.round((double)getLeftSessionDurationOnSec()/60.0);
    }

    public int getRightSessionDuration() {
        return (int)Math.round((double)getRightSessionDurationOnSec()/60.0);
    }

    /**
     * Includes the open interval up to now while the left side runs, so repeated calls return
     * growing values.
     */
    public int getLeftSessionDurationOnSec() {
        return durationSecondsOnTimestamps(leftTimestamps);
    }

    public int getRightSessionDurationOnSec() {
        return durationSecondsOnTimestamps(rightTimestamps);
    }


    // Public function
    public void sendSignal(NursingSessionSignal signal) {
        // Left and Right toggle their own side. From Start, BothStopped or either paused state
        // they start that side. While the other side runs they close it first, so only one side
        // runs at a time. Pressing the side that is already running pauses it. Any state not
        // listed, such as End, ignores the signal.
        switch (signal) {
            case NursingSessionSignalLeft:
                switch (state) {
                    case NursingSessionStateStart:
                    case NursingSessionStateBothStopped:
                    case NursingSessionStateLeftPaused:
                    case NursingSessionStateRightPaused:
                        enterLeftRunning();
                        state = NursingSessionState.NursingSessionStateLeftRunning;
                        break;
                    case NursingSessionStateRightRunning:
                        exitRightRunning();
                        enterLeftRunning();
                        state = NursingSessionState.NursingSessionStateLeftRunning;
                        break;
                    case NursingSessionStateLeftRunning:
                        exitLeftRunning();
                        state = NursingSessionState.NursingSessionStateLeftPaused;
                        break;
                    default:
                        break;
                }
                break;
            case NursingSessionSignalRight:
                switch (state) {
                    case NursingSessionStateStart:
                    case NursingSessionStateBothStopped:
                    case NursingSessionStateLeftPaused:
                    case NursingSessionStateRightPaused:
                        enterRightRunning();
                        state = NursingSessionState.NursingSessionStateRightRunning;
                        break;
                    case NursingSessionStateRightRunning:
                        exitRightRunning();
                        state = NursingSessionState.NursingSessionStateRightPaused;
                        break;
                    case NursingSessionStateLeftRunning:
                        exitLeftRunning();
                        enterRightRunning();
                        state = NursingSessionState.NursingSessionStateRightRunning;
                        break;
                    default:
                        break;
                }
                break;
            // Stop closes whichever side is running, recomputes the minute totals and ends in
            // BothStopped, even when sent from Start or a paused state.
            case NursingSessionSignalStop:
                switch (state) {
                    case NursingSessionStateLeftRunning:
                        exitLeftRunning();
                        break;
                    case NursingSessionStateRightRunning:
                        exitRightRunning();
                        break;
                    default:
                        break;
                }
                generateDuration();
                state = NursingSessionState.NursingSessionStateBothStopped;
                break;
            case NursingSessionSignalSwitch:
                // Switch moves everything recorded so far to the opposite side. The lists, the
                // stored minute totals and any running or paused state are mirrored, while Start,
                // BothStopped and End are kept.
                ArrayList<NursingSessionTimestamp> swapList = leftTimestamps;
                leftTimestamps = rightTimestamps;
                rightTimestamps = swapList;

                int swapInt = getLeftDuration();
                setLeftDuration(getRightDuration());
                setRightDuration(swapInt);
                switch (state) {
                    case NursingSessionStateLeftRunning:
                        state = NursingSessionState.NursingSessionStateRightRunning;
                        break;
                    case NursingSessionStateLeftPaused:
                        state = NursingSessionState.NursingSessionStateRightPaused;
                        break;
                    case NursingSessionStateRightPaused:
                        state = NursingSessionState.NursingSessionStateLeftPaused;
                        break;
                    case NursingSessionStateRightRunning:
                        state = NursingSessionState.NursingSessionStateLeftRunning;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    // Private function
    private void enterLeftRunning() {
        // Starting a side clears detailed, so the timer-based rules in the overrides below apply
        // again.
        setDetailed(false);
        NursingSessionTimestamp timestamp = new NursingSessionTimestamp(true);
        // Only the first start of the session, on either side, is moved back: if the inherited
        // session time is earlier than now, the start takes that time. Example: session time 9:50
        // and Left pressed at 10:00 gives a left start at 9:50, so stopping at 10:05 yields 15
        // minutes.
        if ((leftTimestamps.size() == 0) && (rightTimestamps.size() == 0) && getTime().before(timestamp.getTime())) {
            // Start time set to past
            timestamp.setTime(getTime());
        }
        leftTimestamps.add(timestamp);
    }

    private void exitLeftRunning() {
        // Each exit appends a stop mark at the current time, which pairs with the latest start.
        leftTimestamps.add(new NursingSessionTimestamp(false));
    }

    private void enterRightRunning() {
        setDetailed(false);
        NursingSessionTimestamp timestamp = new NursingSessionTimestamp(true);
        if ((rightTimestamps.size() == 0) && (leftTimestamps.size() == 0) && getTime().before(timestamp.getTime())) {
            // Start time set to past
            timestamp.setTime(getTime());
        }
        rightTimestamps.add(timestamp);
    }

    private void exitRightRunning() {
        rightTimestamps.add(new NursingSessionTimestamp(false));
    }

    /**
     * Walks the list expecting start and stop marks in turn and adds each start-to-stop gap in
     * whole seconds, since the integer division drops fractions. A mark of the unexpected kind is
     * skipped: [start 10:00:00, start 10:01:00, stop 10:05:30] counts from 10:00:00 and gives 330
     * s. A stop with a null time is skipped without flipping. A start with a null time leaves
     * startTime null, so later stops add nothing.
     */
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

        // If the last start has no stop, the time up to the current clock is added; this is how a
        // running side reports live time.
        if (startSurpposedToShow == false && startTime != null) {
            // Add the still running interval
            Date now = new Date();
            long diff = now.getTime() - startTime.getTime();
            seconds += (int)(diff / 1000);
        }

        return seconds;
    }

    private void generateDuration() {
        // Both duration is zeroed because getBothDuration reports it only for detailed sessions.
        setBothDuration(0);
        setRightDuration((int)Math.round((double)durationSecondsOnTimestamps(rightTimestamps)/60.0));
        setLeftDuration((int)Math.round((double)durationSecondsOnTimestamps(leftTimestamps)/60.0));

        // When both sides round to zero minutes (each under 30 s), one minute is credited so that
        // a stopped session never totals zero. The minute goes to the right side if its list has
        // more marks, otherwise to the left: with 2 marks on each side, left gets 1.
        if (getRightDuration() == 0 && getLeftDuration() == 0) {
            // Check if zero duration because too short
            if (rightTimestamps.size() > leftTimestamps.size()) {
                setRightDuration(1);
            } else {
                setLeftDuration(1);
            }
        }
    }

    @Override
    public boolean isValid() {
        // For detailed sessions the parent's rules alone decide. Otherwise the inherited isNew
        // must also hold and the timer must be in BothStopped.
        if (isDetailed()) {
            return super.isValid();
        }

        // Undetailed session must be new and stopped
        return super.isValid() && (isNew() && (state == NursingSessionState.NursingSessionStateBothStopped));
    }

    @Override
    public int getBothDuration() {
        // Won't count both duration if not detailed
        if (isDetailed()) {
            return super.getBothDuration();
        }
        return 0;
    }

    @Override
    public NursingFinishSide getFinishSide() {
        // We'll pick finish side automatically if not detailed
        if (isDetailed()) {
            return super.getFinishSide();
        }
        // For a timer-driven session a side is chosen only in BothStopped or End; any other state
        // yields NotSet.
        if ((state != NursingSessionState.NursingSessionStateBothStopped && state != NursingSessionState.NursingSessionStateEnd) || (state == NursingSessionState.NursingSessionStateStart)) {
            // Nursing not finished
            return NursingFinishSide.NursingFinishSideNotSet;
        }

        NursingSessionTimestamp leftFirstTimestamp = null;
        NursingSessionTimestamp rightFirstTimestamp = null;
        if (leftTimestamps.size() > 0) {
            leftFirstTimestamp = leftTimestamps.get(0);
        }
        if (rightTimestamps.size() > 0) {
            rightFirstTimestamp = rightTimestamps.get(0);
        }
        // If only one side has marks, that side is returned. With both, the earlier first mark
        // wins: left first at 10:00 and right first at 10:07 gives Left. Equal times give Right
        // because before is strict.
        if (leftFirstTimestamp == null && rightFirstTimestamp == null) {
            return NursingFinishSide.NursingFinishSideNotSet;
        } else if (leftFirstTimestamp == null) {
            return NursingFinishSide.NursingFinishSideRight;
        } else if (rightFirstTimestamp == null) {
            return NursingFinishSide.NursingFinishSideLeft;
        } else {
            // Return the side started first
            if (leftFirstTimestamp.getTime().before(rightFirstTimestamp.getTime())) {
                return NursingFinishSide.NursingFinishSideLeft;
            } else {
                return NursingFinishSide.NursingFinishSideRight;
            }
        }
    }
}
