/*
 * Each reading is truncated to whole units and compared with the previous one. The status goes
 * from NONE to FOCUSED on the first reading, to MOVE on a jump, to STILL on the next calm reading,
 * and back to FOCUSED when focus is requested. CameraPreview sets focusing around each auto focus.
 */
package app.camera.id.support;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer. Once the device has moved and then held still for half a second it
 * asks the focus listener to focus again, unless a focus is already running.
 */
public class SensorController implements SensorEventListener {

    // status: no reading yet, moving, still (since a move), focused since the last move
    public static final int STATUS_NONE = 0;
    public static final int STATUS_MOVE = 1;
    public static final int STATUS_STILL = 2;
    public static final int STATUS_FOCUSED = 3;

    public int status;
    /**
     * Set by CameraPreview while an auto focus runs. While it is true, a STILL status waits and is
     * retried on later readings.
     */
    public boolean focusing;
    public int lastX, lastY, lastZ;
    public long stillSince;

    public SensorManager sensorManager;
    public Sensor sensor;
    public CameraFocusListener focusListener;

    public SensorController(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int x = (int) event.values[0];
        int y = (int) event.values[1];
        int z = (int) event.values[2];
        long now = System.currentTimeMillis();
        if (status == STATUS_NONE) {
            // The first reading after registering only gives the starting position.
            status = STATUS_FOCUSED;
        } else {
            // The distance is taken on truncated values. From (0,9,3) to (1,9,4) it is √2 ≈ 1.41,
            // which counts as a move; a change of 1 on a single axis gives 1 and is ignored.
            double moved = Math.sqrt((x - lastX) * (x - lastX) + (y - lastY) * (y - lastY) + (z - lastZ) * (z - lastZ));
            if (moved > 1.4) {
                status = STATUS_MOVE;
            } else if (status == STATUS_MOVE) {
                status = STATUS_STILL;
                // Only the step from MOVE to STILL starts the clock, so the half second counts
                // from the first calm reading.
                stillSince = now;
            } else if (status == STATUS_STILL && now - stillSince > 500 && !focusing) {
                status = STATUS_FOCUSED;
                if (focusListener != null) focusListener.onFocus();
            }
        }
        lastX = x;
        lastY = y;
        lastZ = z;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
