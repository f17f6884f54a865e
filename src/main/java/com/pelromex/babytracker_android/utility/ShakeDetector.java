/*
 * Detects shakes from accelerometer samples kept in a sliding time window in a deque. A running
 * count of the accelerating samples means each new sample costs constant work apart from pruning.
 * onSensorChanged drops old samples, appends the new one and tests the window; a hit empties the
 * window before the listener is called. start and stop register and unregister with the sensor
 * manager, and stop also empties the window so a restart begins fresh.
 */
package com.pelromex.babytracker_android.utility;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Listens to the accelerometer and tells its listener when the device is shaken: within a window
 * of the last 0.5 s, at least three quarters of the samples (and at least 4) must be accelerating.
 */
public class ShakeDetector implements SensorEventListener {
    static final XLogger log = XLoggerFactory.getXLogger(ShakeDetector.class);

    /** Called on the main thread when a shake is heard. */
    public interface Listener {
        void hearShake();
    }

    // Squared magnitude (m/s^2) above which a sample counts as accelerating.
    private static final int ACCELERATION_THRESHOLD = 13;
    private static final long MAX_WINDOW_SIZE = 500000000L; // 0.5 s in ns
    /**
     * A window must span at least 0.25 s before it can count as a shake.
     */
    private static final long MIN_WINDOW_SIZE = MAX_WINDOW_SIZE >> 1;
    private static final int MIN_QUEUE_SIZE = 4;

    private final Listener listener;
    private SensorManager sensorManager;
    private Sensor accelerometer;

    // Samples of the current window, oldest first: timestamp and whether it was accelerating.
    private final java.util.ArrayDeque<long[]> samples = new java.util.ArrayDeque<>();
    /**
     * Always equals the number of samples in the deque whose flag is 1; every add and removal
     * updates it.
     */
    private int acceleratingCount = 0;

    public ShakeDetector(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts listening; returns false when the device has no accelerometer. A second start while
     * running keeps the first registration.
     */
    public boolean start(SensorManager sensorManager) {
        log.entry("start");
        if (accelerometer != null) {
            return true;
        }
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            this.sensorManager = sensorManager;
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        }
        return accelerometer != null;
    }

    public void stop() {
        log.entry("stop");
        if (accelerometer != null) {
            clear();
            sensorManager.unregisterListener(this, accelerometer);
            sensorManager = null;
            accelerometer = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float ax = event.values[0];
        float ay = event.values[1];
        float az = event.values[2];
        double magnitudeSquared = ax * ax + ay * ay + az * az;
        // The threshold is squared to match the sum, so a sample counts when the sum exceeds 169,
        // a magnitude over 13 m/s². Comparing squares avoids a square root.
        boolean accelerating = magnitudeSquared > ACCELERATION_THRESHOLD * ACCELERATION_THRESHOLD;

        // Event timestamps are in nanoseconds, matching the window constants. Pruning only starts
        // once 4 samples are held, so a sparse stream keeps samples older than 0.5 s.
        long timestamp = event.timestamp;
        // Drop samples that fell out of the window.
        while (samples.size() >= MIN_QUEUE_SIZE && timestamp - samples.peekFirst()[0] > MAX_WINDOW_SIZE) {
            long[] old = samples.pollFirst();
            if (old[1] == 1) acceleratingCount--;
        }
        samples.addLast(new long[]{timestamp, accelerating ? 1 : 0});
        if (accelerating) acceleratingCount++;

        long windowSize = timestamp - samples.peekFirst()[0];
        // The two shifts give roughly three quarters, each term rounded down: 4 samples need 2+1 =
        // 3 accelerating, and 10 need 5+2 = 7.
        boolean shaking = windowSize >= MIN_WINDOW_SIZE && samples.size() >= MIN_QUEUE_SIZE
                && acceleratingCount >= (samples.size() >> 1) + (samples.size() >> 2);
        if (shaking) {
            // Clearing first means the next shake needs a fresh window of samples, so one shake
            // fires once rather than on every sample that follows.
            clear();
            listener.hearShake();
        }
    }

    private void clear() {
        samples.clear();
        acceleratingCount = 0;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
