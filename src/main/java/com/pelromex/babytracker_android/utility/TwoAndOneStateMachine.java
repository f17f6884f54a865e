/*
 * Tracks which of three linked values (slots 0, 1 and 2) the user has entered, and once any two
 * are present, asks the listener to derive the third and locks that slot. Callers build the
 * machine with a listener, call start to reset the views, then call setValueSignal when a slot
 * gets a value and clearSignal when one is emptied. Each transition runs through one private enter
 * method, which issues enable/disable, clear, show and generate callbacks for the slots, stores
 * the new state, and ends with onStateChanged. isDisabled reads the stored state to report which
 * slot is currently derived.
 */
package com.pelromex.babytracker_android.utility;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TwoAndOneStateMachine {
    final static XLogger log = XLoggerFactory.getXLogger(TwoAndOneStateMachine.class);

    /**
     * Receives every view-side effect of a transition; the index arguments are slot numbers 0 to
     * 2, the same values as the signals.
     */
    public interface OnTwoAndOneStateMachineStateChangedListener {
        void onStateChanged(TwoAndOneStateMachine machine, TwoAndOneStateMachineState state);
        void onDisableLabel(boolean disabled, int index);
        void onClearInfoOn(int index);
        void onShowInfoOn(int index);
        void onGenerateAndShowInfoOn(int index); // This function will fill one value on the specified index so that the data is complete.
    }

    /**
     * Names record which slots hold user-entered values: One, Two and Three stand for slots 0, 1
     * and 2. Paired names mean both are set, so OneTwoInputted means slots 0 and 1 are entered and
     * slot 2 is derived.
     */
    public enum TwoAndOneStateMachineState {
        TwoAndOneStateMachineStateStart(0),
        TwoAndOneStateMachineStateOneInputted(1),
        TwoAndOneStateMachineStateTwoInputted(2),
        TwoAndOneStateMachineStateThreeInputted(3),
        TwoAndOneStateMachineStateOneTwoInputted(4),
        TwoAndOneStateMachineStateTwoThreeInputted(5),
        TwoAndOneStateMachineStateOneThreeInputted(6);

        /**
         * Fixed numeric code per constant, 0 to 6 in declaration order, exposed through getValue.
         */
        private int val;

        TwoAndOneStateMachineState(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

    /**
     * Starts at Start, so signals are already handled before start() is called, although no
     * listener callbacks have been made at that point.
     */
    private TwoAndOneStateMachineState state = TwoAndOneStateMachineState.TwoAndOneStateMachineStateStart;
    private OnTwoAndOneStateMachineStateChangedListener listener;
    private int id;

    public TwoAndOneStateMachine(OnTwoAndOneStateMachineStateChangedListener listener) {
        // A null listener is rejected here with ExceptionInInitializerError, so every enter method
        // can call the listener without a null check.
        if (null == listener) {
            throw new ExceptionInInitializerError();
        }
        this.listener = listener;
    }

    public TwoAndOneStateMachineState getState() {
        return state;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The constructor makes no listener calls, so this is the first point at which all three slots
     * are cleared and enabled.
     */
    public void start() {
        log.entry("start");
        enterEmptyState();
    }

    // State change function
    private void enterEmptyState() {
        // Clears and enables all three slots, then sets Start; reached from start() and from
        // clearSignal when the only entered value is removed.
        log.entry("enterEmptyState");
        for (int i = 0; i < 3; i++) {
            this.listener.onClearInfoOn(i);
            this.listener.onDisableLabel(false, i);
        }
        this.state = TwoAndOneStateMachineState.TwoAndOneStateMachineStateStart;
        this.listener.onStateChanged(this, this.state);
    }

    /**
     * Slot 0 is the only entered value. Every label is re-enabled so a slot locked in a paired
     * state is unlocked, slots 1 and 2 are emptied, including any value derived earlier, and slot
     * 0 is shown again.
     */
    private void enterStartInputedState() {
        log.entry("enterStartInputedState");
        for (int i = 0; i < 3; i++) {
            this.listener.onDisableLabel(false, i);
        }
        for (int i = 1; i < 3; i++) {
            this.listener.onClearInfoOn(i);
        }
        this.listener.onShowInfoOn(0);
        this.state = TwoAndOneStateMachineState.TwoAndOneStateMachineStateOneInputted;
        this.listener.onStateChanged(this, this.state);
    }

    /**
     * Counterpart of enterStartInputedState for slot 1: slots 0 and 2 are emptied and slot 1 is
     * shown with all labels enabled.
     */
    private void enterEndInputedState() {
        log.entry("enterEndInputedState");
        for (int i = 0; i < 3; i++) {
            this.listener.onDisableLabel(false, i);
        }
        this.listener.onClearInfoOn(0);
        this.listener.onClearInfoOn(2);
        this.listener.onShowInfoOn(1);
        this.state = TwoAndOneStateMachineState.TwoAndOneStateMachineStateTwoInputted;
        this.listener.onStateChanged(this, this.state);
    }

    /**
     * Slot 2 alone: the second loop clears slots 0 and 1, then slot 2 is shown with all labels
     * enabled.
     */
    private void enterDurationInputedState() {
        log.entry("enterDurationInputedState");
        for (int i = 0; i < 3; i++) {
            this.listener.onDisableLabel(false, i);
        }
        for (int i = 0; i < 2; i++) {
            this.listener.onClearInfoOn(i);
        }
        this.listener.onShowInfoOn(2);
        this.state = TwoAndOneStateMachineState.TwoAndOneStateMachineStateThreeInputted;
        this.listener.onStateChanged(this, this.state);
    }

    /**
     * Slots 0 and 1 are entered, so slot 2 is locked and derived. Slot 2 is cleared before
     * onGenerateAndShowInfoOn, so the derived value replaces whatever the slot held.
     */
    private void enterStartEndInputedState() {
        log.entry("enterStartEndInputedState");
        for (int i = 0; i < 2; i++) {
            this.listener.onDisableLabel(false, i);
        }
        this.listener.onDisableLabel(true, 2);
        this.listener.onShowInfoOn(0);
        this.listener.onShowInfoOn(1);
        this.listener.onClearInfoOn(2);
        this.listener.onGenerateAndShowInfoOn(2);
        this.state = TwoAndOneStateMachineState.TwoAndOneStateMachineStateOneTwoInputted;
        this.listener.onStateChanged(this, this.state);
    }

    /**
     * Slots 0 and 2 are entered; slot 1 is locked, cleared and then filled by the listener from
     * the other two. Labels are set one by one because the locked slot sits between the two
     * enabled ones.
     */
    private void enterStartDurationInputState() {
        log.entry("enterStartDurationInputState");
        this.listener.onDisableLabel(false, 0);
        this.listener.onDisableLabel(true, 1);
        this.listener.onDisableLabel(false, 2);
        this.listener.onShowInfoOn(0);
        this.listener.onClearInfoOn(1);
        this.listener.onShowInfoOn(2);
        this.listener.onGenerateAndShowInfoOn(1);
        this.state = TwoAndOneStateMachineState.TwoAndOneStateMachineStateOneThreeInputted;
        this.listener.onStateChanged(this, this.state);
    }

    /**
     * Slots 1 and 2 are entered; slot 0 is locked, cleared and regenerated, in the same
     * clear-then-generate order as the other paired states.
     */
    private void enterEndDurationInputedState() {
        log.entry("enterEndDurationInputedState");
        this.listener.onDisableLabel(true, 0);
        this.listener.onDisableLabel(false, 1);
        this.listener.onDisableLabel(false, 2);
        this.listener.onClearInfoOn(0);
        this.listener.onShowInfoOn(1);
        this.listener.onShowInfoOn(2);
        this.listener.onGenerateAndShowInfoOn(0);
        this.state = TwoAndOneStateMachineState.TwoAndOneStateMachineStateTwoThreeInputted;
        this.listener.onStateChanged(this, this.state);
    }

    // Event entrance
    /**
     *
     * @param signal Valid value is below:
     *               0 start
     *               1 end
     *               2 duration
     */
    public void setValueSignal(int signal) {
        // Dispatch is on the current state first, then on the signal. Setting a slot that is
        // already entered re-runs the current enter method, which refreshes the views and, in a
        // paired state, regenerates the derived slot. Setting a locked slot only logs an error.
        // Signals other than 0, 1 and 2 match no case and change nothing.
        log.entry("setValueSignal");
        switch (this.state) {
            case TwoAndOneStateMachineStateStart:
                switch (signal) {
                    case 0: enterStartInputedState();
                        break;
                    case 1: enterEndInputedState();
                        break;
                    case 2: enterDurationInputedState();
                        break;
                }
                break;
            // Example: from OneInputted, signal 2 moves to OneThreeInputted, locking slot 1 and
            // asking the listener to derive it from slots 0 and 2; isDisabled(1) then returns
            // true.
            case TwoAndOneStateMachineStateOneInputted:
                switch (signal) {
                    case 0: enterStartInputedState();
                        break;
                    case 1: enterStartEndInputedState();
                        break;
                    case 2: enterStartDurationInputState();
                        break;
                }
                break;
            case TwoAndOneStateMachineStateTwoInputted:
                switch (signal) {
                    case 0: enterStartEndInputedState();
                        break;
                    case 1: enterEndInputedState();
                        break;
                    case 2: enterEndDurationInputedState();
                        break;
                }
                break;
            case TwoAndOneStateMachineStateThreeInputted:
                switch (signal) {
                    case 0: enterStartDurationInputState();
                        break;
                    case 1: enterEndDurationInputedState();
                        break;
                    case 2: enterDurationInputedState();
                        break;
                }
                break;
            case TwoAndOneStateMachineStateOneTwoInputted:
                switch (signal) {
                    case 0: enterStartEndInputedState();
                        break;
                    case 1: enterStartEndInputedState();
                        break;
                    case 2: log.error("error state");
                        break;
                }
                break;
            case TwoAndOneStateMachineStateTwoThreeInputted:
                switch (signal) {
                    case 0: log.error("error state");
                        break;
                    case 1: enterEndDurationInputedState();
                        break;
                    case 2: enterEndDurationInputedState();
                        break;
                }
                break;
            case TwoAndOneStateMachineStateOneThreeInputted:
                switch (signal) {
                    case 0: enterStartDurationInputState();
                        break;
                    case 1: log.error("error state");
                        break;
                    case 2: enterStartDurationInputState();
                        break;
                }
                break;
        }
    }

    /**
     *
     * @param signal Valid value is below:
     *               0 start
     *               1 end
     *               2 duration
     */
    public void clearSignal(int signal) {
        // Clearing steps back to the state that holds the remaining entered value. In a paired
        // state the derived slot is emptied by the target state's enter method. Clearing a slot
        // that holds no user value, or the locked slot, only logs an error, and other signal
        // values change nothing.
        switch (this.state) {
            case TwoAndOneStateMachineStateStart:
                switch (signal) {
                    case 0: log.error("error state");
                        break;
                    case 1: log.error("error state");
                        break;
                    case 2: log.error("error state");
                        break;
                }
                break;
            case TwoAndOneStateMachineStateOneInputted:
                switch (signal) {
                    case 0: enterEmptyState();
                        break;
                    case 1: log.error("error state");
                        break;
                    case 2: log.error("error state");
                        break;
                }
                break;
            case TwoAndOneStateMachineStateTwoInputted:
                switch (signal) {
                    case 0: log.error("error state");
                        break;
                    case 1: enterEmptyState();
                        break;
                    case 2: log.error("error state");
                        break;
                }
                break;
            case TwoAndOneStateMachineStateThreeInputted:
                switch (signal) {
                    case 0: log.error("error state");
                        break;
                    case 1: log.error("error state");
                        break;
                    case 2: enterEmptyState();
                        break;
                }
                break;
            case TwoAndOneStateMachineStateOneTwoInputted:
                // Example: with slots 0 and 1 entered and slot 2 derived, clearing slot 0 moves to
                // TwoInputted, which empties slots 0 and 2, re-enables slot 2 and keeps slot 1.
                if (0 == signal) {
                    enterEndInputedState();
                } else if (1 == signal) {
                    enterStartInputedState();
                } else if (2 == signal) {
                    log.error("error state");
                }
                break;
            // Clearing slot 1 leaves only slot 2 entered, and clearing slot 2 leaves only slot 1;
            // the derived slot 0 is emptied in both cases.
            case TwoAndOneStateMachineStateTwoThreeInputted:
                switch (signal) {
                    case 0: log.error("error state");
                        break;
                    case 1: enterDurationInputedState();
                        break;
                    case 2: enterEndInputedState();
                        break;
                }
                break;
            // Clearing slot 0 leaves only slot 2, and clearing slot 2 leaves only slot 0; the
            // derived slot 1 is emptied either way.
            case TwoAndOneStateMachineStateOneThreeInputted:
                switch (signal) {
                    case 0: enterDurationInputedState();
                        break;
                    case 1: log.error("error state");
                        break;
                    case 2: enterStartInputedState();
                        break;
                }
                break;
        }
    }

    /**
     * Result comes from the state alone: a slot is locked only in the paired state that lacks it,
     * which is the same label that state's enter method disabled. Indices outside 0 to 2 return
     * false.
     */
    public boolean isDisabled(int index) {
        boolean success = false;

        switch (index) {
            case 0:
                success = (this.state == TwoAndOneStateMachineState.TwoAndOneStateMachineStateTwoThreeInputted);
                break;
            case 1:
                success = (this.state == TwoAndOneStateMachineState.TwoAndOneStateMachineStateOneThreeInputted);
                break;
            case 2:
                success = (this.state == TwoAndOneStateMachineState.TwoAndOneStateMachineStateOneTwoInputted);
                break;
        }
        return success;
    }
}
