/*
 * Detects a shake from sensor readings. A reading counts as a movement when the sum of its axes
 * differs from the last kept reading by more than MIN_FORCE. Three movements, each less than 200
 * ms apart and all within 400 ms of the first, fire the listener, at most once per 2000 ms. The
 * timing fields and last axis values persist across calls and are cleared by resetShakeParameters.
 */
package com.solnovik.confpal.c;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeEventListener implements SensorEventListener {

    public static final String LOG_PREFIX_CONFPAL = "ShakeEventListener";
    private static final int MIN_FORCE = 15;
    private static final int MIN_DIRECTION_CHANGE = 3;
    private static final int MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE = 200;
    private static final int MAX_TOTAL_DURATION_OF_SHAKE = 400;
	private static final int INTERVAL_OF_SHAKES = 2000; 

    private long lastCallingShakeTime = 0;
	private long mFirstDirectionChangeTime = 0;
	private long mLastDirectionChangeTime;

    private int mDirectionChangeCount = 0;

    private float lastX = 0, lastY = 0, lastZ = 0;

    private OnShakeListener mShakeListener;

    public void setOnShakeListener(OnShakeListener listener) {
        mShakeListener = listener;
    }

    public interface OnShakeListener {
        public void onShake();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent se) {

        // get sensor data
        float x = se.values[SensorManager.DATA_X];
        float y = se.values[SensorManager.DATA_Y];
        float z = se.values[SensorManager.DATA_Z];

        // Compares sums of the three axes rather than a vector length. After a reset the last
        // values are zero, so a reading summing to 9.8 gives 9.8 and is ignored, while one summing
        // to 20 counts.
        float totalMovement = Math.abs(x + y + z - lastX - lastY - lastZ);

        if (totalMovement > MIN_FORCE) {

            // get time
            long now = System.currentTimeMillis();

            // store first movement time
			if (mFirstDirectionChangeTime == 0) {
				mFirstDirectionChangeTime = now;
				mLastDirectionChangeTime = now;
			}

            // check if the last movement was not long ago
			long lastChangeWasAgo = now - mLastDirectionChangeTime;
			// A gap of 200 ms or more since the last counted movement discards the whole sequence.
			if (lastChangeWasAgo < MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE) {

                // store movement data
				mLastDirectionChangeTime = now;
                mDirectionChangeCount++;

                // store last sensor data
                lastX = x;
                lastY = y;
                lastZ = z;

                // check how many movements are so far
				if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE) {

					// check total duration
					long totalDuration = now - mFirstDirectionChangeTime;

					// If three movements take 400 ms or more, or come within 2000 ms of the last
					// shake, nothing is reset here. The duration then only grows, and nothing
					// fires until a pause of 200 ms resets the state. setOnShakeListener must be
					// called before events arrive, since onShake is called on mShakeListener
					// directly.
					if (totalDuration < MAX_TOTAL_DURATION_OF_SHAKE && now - lastCallingShakeTime > INTERVAL_OF_SHAKES) {
					    // store lastest calling to shake 
						lastCallingShakeTime = now;
						
                        // erase parameters
						resetShakeParameters();

                        // it's a shake! notify listener
                        mShakeListener.onShake();

                    }
                }

            } else {
                // it's not a shake, erase parameters
                resetShakeParameters();
            }
        }
    }

    private void resetShakeParameters() {
		mFirstDirectionChangeTime = 0;
        mDirectionChangeCount = 0;
		mLastDirectionChangeTime = 0;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }
}
