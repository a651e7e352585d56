/*
 * Counts strong accelerometer readings and reports a shake once four of them fall within half a
 * second of the first. Each reading passes through a per-axis low-pass filter that tracks gravity.
 * The largest remaining component is compared with a threshold of 5. start must run before
 * registerSensor, because it obtains the manager and sensor that registration uses.
 */
package com.dortevia.sdk.managers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dortevia.sdk.network.StringDecoder;
import com.dortevia.sdk.utils.Logger;

/**
 * Detects shakes from accelerometer readings and notifies a listener.
 */
public class ShakeDetector implements SensorEventListener {

    private Sensor accelerometer;

    private SensorManager sensorManager;

    /* Low-pass filtered gravity estimate per axis */
    private float gravity[] = new float[3];

    /**
     * The number of shakes we have
     */
    private int shakeCount;

    /**
     * When the current shake sequence started
     */
    private long lastShakeTime;

    /**
     * The listener
     */
    private SdkListener listener;

    public void setListener(final SdkListener listener) {
        this.listener = listener;
    }

    public void start(final Context context) {
        sensorManager = (SensorManager) context.getSystemService(StringDecoder.decode(""));
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        registerSensor();
    }

    public void registerSensor() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {

        // The delta is signed, so only a positive spike counts. For example, from rest a first
        // reading of 10 on one axis gives gravity 2 and a delta of 8.
        if (maxDelta(event) >= 5f) {
            if (shakeCount == 0) {
                shakeCount++;

                lastShakeTime = System.currentTimeMillis();
            } else {
                // The window runs from the first reading of the sequence, since later readings do
                // not update lastShakeTime. A late reading starts a new sequence and counts as its
                // first.
                if (System.currentTimeMillis() - lastShakeTime >= 500) {
                    reset();
                    shakeCount++;

                    return;
                }

                shakeCount++;

                Logger.debug(StringDecoder.decode("") + shakeCount);

                // Readings at 0, 100, 200 and 300 ms reach four and fire.
                if (shakeCount >= 4 && listener != null) {
                    listener.onShake();
                    reset();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    private float maxDelta(final SensorEvent event) {
        gravity[0] = smooth(event.values[0], 0);
        gravity[1] = smooth(event.values[1], 1);
        gravity[2] = smooth(event.values[2], 2);

        float dX = event.values[0] - gravity[0];
        float dY = event.values[1] - gravity[1];
        float dZ = event.values[2] - gravity[2];

        return (Math.max(Math.max(dX, dY), dZ));
    }

    private float smooth(final float input, final int pos) {
        final float alpha = 0.8f;

        // With alpha 0.8, the estimate keeps 80% of its old value and takes 20% of the new
        // reading.
        return alpha * gravity[pos] + (1 - alpha) * input;
    }

    private void reset() {
        shakeCount = 0;
        lastShakeTime = System.currentTimeMillis();
    }
}
