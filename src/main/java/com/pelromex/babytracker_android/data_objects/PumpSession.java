/*
 * Tracks a live pumping session for the left and right sides as a small state machine built on
 * Pump. Callers drive it with sendSignal, which moves each side between start, running and stopped
 * and appends a start or stop timestamp. Per-side durations are then summed from those timestamp
 * pairs, and a pair still open is counted up to the current clock. The detailed flag switches
 * duration reads to the stored Pump values instead, and every signal clears it. Once no side is
 * running, back2Pump copies the result into a plain Pump record.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import com.pelromex.babytracker_android.R;

import java.util.ArrayList;
import java.util.Date;

public class PumpSession extends Pump {

    /**
     * Per-side state; both begin at PumpSessionStateStart and change only through enterRunning and
     * enterStopped.
     */
    private PumpSessionState leftState;
    private PumpSessionState rightState;
    /**
     * Start and stop markers for each side, appended in signal order; nothing in this class
     * removes them.
     */
    private ArrayList<NursingSessionTimestamp> leftTimestamps;
    private ArrayList<NursingSessionTimestamp> rightTimestamps;
    /**
     * When true, getLeftSessionDuration and getRightSessionDuration return the stored Pump
     * durations instead of values derived from timestamps; setDetailed sets it and every
     * sendSignal call clears it.
     */
    private boolean detailed = false;

    public PumpSession()
    {
        super(true,0,0,0,0,0);

        // Amounts are cleared to null so a new session starts with no recorded volume, and both
        // sides start idle with empty timestamp lists.
        setRightAmount(null);
        setLeftAmount(null);
        setAmount(null);
        leftTimestamps = new ArrayList<>();
        rightTimestamps = new ArrayList<>();
        leftState = PumpSessionState.PumpSessionStateStart;
        rightState = PumpSessionState.PumpSessionStateStart;
        detailed = false;
    }

    /**
     * Copies states and the flag, and rebuilds each timestamp through NursingSessionTimestamp's
     * copy constructor into fresh lists.
     */
    public PumpSession(PumpSession input)
    {
        super(input);
        // A null input leaves states, lists and the flag at their field defaults.
        if (input == null) return;
        // Looks the state up by its number, which works because each PumpSessionState value equals
        // its ordinal.
        if (input.leftState != null) leftState = PumpSessionState.values()[input.leftState.getValue()];
        else leftState = null;
        if (input.rightState != null) rightState = PumpSessionState.values()[input.rightState.getValue()];
        else rightState = null;

        leftTimestamps = new ArrayList<>();
        rightTimestamps = new ArrayList<>();

        if (input.leftTimestamps != null)
        {
            for (NursingSessionTimestamp item : input.leftTimestamps)
            {
                NursingSessionTimestamp newItem = new NursingSessionTimestamp(item);
                leftTimestamps.add(newItem);
            }
        }

        if (input.rightTimestamps != null)
        {
            for (NursingSessionTimestamp item : input.rightTimestamps)
            {
                NursingSessionTimestamp newItem = new NursingSessionTimestamp(item);
                rightTimestamps.add(newItem);
            }
        }

        this.detailed = input.detailed;
    }

    public PumpSession(String identifier)
    {
        super(identifier, true, 0, 0, 0, 0,0);

        setRightAmount(null);
        setLeftAmount(null);
        setAmount(null);

        leftTimestamps = new ArrayList<>();
        rightTimestamps = new ArrayList<>();
        leftState = PumpSessionState.PumpSessionStateStart;
        rightState = PumpSessionState.PumpSessionStateStart;
        detailed = false;
    }

    public boolean isDetailed() {
        return detailed;
    }

    public void setDetailed(boolean detailed) {
        this.detailed = detailed;
    }

    public PumpSessionState getLeftSessionState()
    {
        return leftState;
    }

    public PumpSessionState getRightSessionState()
    {
        return rightState;
    }

    /**
     * True when neither side is running, which includes a session that was never started.
     */
    public boolean isStopped()
    {
        return leftState != PumpSessionState.PumpSessionStateRunning && rightState != PumpSessionState.PumpSessionStateRunning;
    }

    public boolean isNotStarted()
    {
        return leftState == PumpSessionState.PumpSessionStateStart && rightState == PumpSessionState.PumpSessionStateStart;
    }

    /**
     * Picks the side whose first timestamp is earlier, e.g. left first at 10:00 and right at 10:05
     * gives left. A side with no timestamps loses to one that has any, while equal first times or
     * no timestamps at all give none.
     */
    @Override
    public PumpFinishSide getFinishSide()
    {
        NursingSessionTimestamp left = null;
        NursingSessionTimestamp right = null;

        if (leftTimestamps != null && leftTimestamps.size()>0)
            left = leftTimestamps.get(0);

        if (rightTimestamps != null && rightTimestamps.size()>0)
            right = rightTimestamps.get(0);

        if (left == null && right == null) return PumpFinishSide.PumpFinishSideNone;
        else if (left == null) return PumpFinishSide.PumpFinishSideRight;
        else if (right == null) return PumpFinishSide.PumpFinishSideLeft;

        if (left.getTime().before(right.getTime())) return PumpFinishSide.PumpFinishSideLeft;
        else if (left.getTime().after(right.getTime())) return PumpFinishSide.PumpFinishSideRight;

        return PumpFinishSide.PumpFinishSideNone;
    }

    /**
     * Classifies by counted seconds: both when each side has time, otherwise the side that has
     * time; when neither has any it still reports both.
     */
    @Override
    public PumpSides getSides()
    {
        int left = getLeftSessionDurationOnSec();
        int right = getRightSessionDurationOnSec();

        if (left>0 && right>0) return PumpSides.PumpSidesBoth;
        if (left>0) return PumpSides.PumpSidesLeft;
        if (right>0) return PumpSides.PumpSidesRight;
        return PumpSides.PumpSidesBoth;
    }

    /**
     * Names the sides running right now; with no side running only the base pumping label is
     * returned.
     */
    @Override
    public String toReviewString(Context context) {
        String result = context.getString(R.string.Pumping);

        if (PumpSessionState.PumpSessionStateRunning == getLeftSessionState() && PumpSessionState.PumpSessionStateRunning == getRightSessionState())
        {
            result += context.getString(R.string.both_sides_8e87b6051ba6b030f6c2727f06defb0a);
        } else if (PumpSessionState.PumpSessionStateRunning == getLeftSessionState()) {
            result += context.getString(R.string.left_side_e769a33108cfbdc20d7f43cea23d7497);
        } else if (PumpSessionState.PumpSessionStateRunning == getRightSessionState()) {
            result += context.getString(R.string.right_side_54ce6e83a02421aaf856f5fc4bd0c1fa);
        }
        return result;
    }

    /**
     * Non-detailed sessions round counted seconds to whole minutes, e.g. 89 s gives 1 and 90 s
     * gives 2.
     */
    public int getLeftSessionDuration()
    {
        if (detailed) {
            return getLeftDuration();
        }
        return (int) Math.round(getLeftSessionDurationOnSec()/60.);
    }

    public int getRightSessionDuration()
    {
        if (detailed) {
            return getRightDuration();
        }
        return (int) Math.round(getRightSessionDurationOnSec()/60.);
    }

    public int getLeftSessionDurationOnSec()
    {
        int totalSec = durationSecondsOnTimestamps(leftTimestamps);
        return totalSec;
    }

    public int getRightSessionDurationOnSec()
    {
        int totalSec = durationSecondsOnTimestamps(rightTimestamps);
        return totalSec;
    }

    /**
     * Returns null while either side is running. Durations come from the stored Pump fields, not
     * from the timestamps, while finish side and sides are derived from the timestamps.
     */
    public Pump back2Pump()
    {
        if (!isStopped()) return null;
        Pump pump = new Pump(true, 0, 0, 0,0,0);
        pump.setAmount(getAmount());
        pump.setLeftAmount(getLeftAmount());
        pump.setRightAmount(getRightAmount());
        pump.setTime(getTime());
        pump.setFinishSide(getFinishSide());
        pump.setSides(getSides());
        pump.setLeftDuration(getLeftDuration());
        pump.setRightDuration(getRightDuration());
        pump.setNote(getNote());
        return pump;
    }

    /**
     * Each signal acts only on a side in a state it applies to: starts are ignored on a running
     * side and stops unless the side is running, so repeated signals add no duplicate markers.
     */
    public void sendSignal(PumpSessionSignal signal, Date date)
    {
        // Any signal drops back to timestamp-based durations.
        detailed = false;
        switch (signal)
        {
            case PumpSessionSignalLeftStart:
                switch (leftState) {
                    case PumpSessionStateStart:
                    case PumpSessionStateStopped:
                    {
                        Date startTime = date;
                        // The very first start of the session is backdated to the record time when
                        // that time is earlier, e.g. record time 9:50 and a first signal at 10:00
                        // starts the side at 9:50.
                        if (leftTimestamps.size() == 0 && rightTimestamps.size() == 0 && getTime().before(date))
                            startTime = getTime();
                        enterRunning(true, startTime);
                        break;
                    }
                    case PumpSessionStateRunning:
                        break;
                }
                break;
            case PumpSessionSignalLeftStop:
                switch (leftState) {
                    case PumpSessionStateRunning:
                        // Falls through into the stopped case's break, so only one stop marker is
                        // added.
                        enterStopped(true, date);
                    case PumpSessionStateStopped:
                        break;
                    case PumpSessionStateStart:
                        break;
                }
                break;
            case PumpSessionSignalRightStart:
                switch (rightState)
                {
                    case PumpSessionStateRunning:
                        break;
                    case PumpSessionStateStopped:
                    case PumpSessionStateStart:
                    {
                        Date startTime = date;
                        if (leftTimestamps.size() == 0 && rightTimestamps.size() == 0 && getTime().before(date))
                            startTime = getTime();
                        enterRunning(false, startTime);
                        break;
                    }
                }
                break;
            case PumpSessionSignalRightStop:
                switch (rightState) {
                    case PumpSessionStateRunning:
                        enterStopped(false, date);
                    case PumpSessionStateStopped:
                    case PumpSessionStateStart:
                        break;
                }
                break;
            case PumpSessionSignalBothStart:
            {
                // The start time is fixed before either side starts, because once the left side
                // adds its marker the lists are no longer empty and the right side would lose the
                // backdating.
                Date startTime = date;
                if (leftTimestamps.size() == 0 && rightTimestamps.size() == 0 && getTime().before(date)) startTime = getTime();
                switch (leftState) {
                    case PumpSessionStateStart:
                    case PumpSessionStateStopped:
                        enterRunning(true, startTime);
                    case PumpSessionStateRunning:
                        break;
                }
                switch (rightState)
                {
                    case PumpSessionStateStart:
                    case PumpSessionStateStopped:
                        enterRunning(false, startTime);
                    case PumpSessionStateRunning:
                        break;
                }
            }
            break;
            case PumpSessionSignalBothStop:
                switch (leftState) {
                    case PumpSessionStateRunning:
                        enterStopped(true, date);
                    case PumpSessionStateStopped:
                    case PumpSessionStateStart:
                        break;
                }
                switch (rightState) {
                    case PumpSessionStateRunning:
                        enterStopped(false, date);
                    case PumpSessionStateStopped:
                    case PumpSessionStateStart:
                        break;
                }
                break;
        }
    }

    /**
     * Every start resets both stored durations to 0, discarding any earlier detailed values, then
     * appends a start marker.
     */
    private void enterRunning(boolean leftSide, Date time)
    {
        setLeftDuration(0);
        setRightDuration(0);
        if (leftSide) {
            leftTimestamps.add(new NursingSessionTimestamp(true, time));
            leftState = PumpSessionState.PumpSessionStateRunning;
        } else {
            rightTimestamps.add(new NursingSessionTimestamp(true, time));
            rightState = PumpSessionState.PumpSessionStateRunning;
        }
    }

    private void enterStopped(boolean leftSide, Date time)
    {
        if (leftSide) {
            leftTimestamps.add(new NursingSessionTimestamp(false, time));
            leftState = PumpSessionState.PumpSessionStateStopped;
        } else {
            rightTimestamps.add(new NursingSessionTimestamp(false, time));
            rightState = PumpSessionState.PumpSessionStateStopped;
        }
    }

    /**
     * Pairs start and stop markers in order, skipping any marker of the unexpected kind, such as a
     * second start in a row or a stop before any start. Each pair adds its span truncated to whole
     * seconds, so 10:00:00 to 10:01:30.9 adds 90.
     */
    private int durationSecondsOnTimestamps(ArrayList<NursingSessionTimestamp> values)
    {
        boolean nextItemStart = true;
        Date start = null;
        int totalSec = 0;

        for (NursingSessionTimestamp item : values)
        {
            if (item.isStartItem() == nextItemStart)
            {
                if (nextItemStart) {
                    start = item.getTime();
                    nextItemStart = false;
                } else {
                    // A stop with a missing time is skipped but the open start is kept, so the
                    // next stop pairs with it.
                    if (start == null || item.getTime() == null) continue;
                    long diff = item.getTime().getTime() - start.getTime();
                    totalSec += (int) (diff/1000);
                    start = null;
                    nextItemStart = true;
                }
            }
        }

        // a session still running counts up to now
        if (!nextItemStart && start != null)
        {
            // The result therefore grows between calls while a side is running.
            long diff = new Date().getTime() - start.getTime();
            return totalSec + (int) (diff/1000);
        }
        else return totalSec;

    }
}
