/*
 * Surface callbacks drive the camera: creation marks the surface ready and calls prepareCamera,
 * and destruction stops and releases the camera. focus brackets each auto focus with the
 * SensorController's focusing flag, so focus requests triggered by motion wait until the current
 * one ends.
 */
package com.taltarix.idcardcamera.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.camera.id.support.SensorController;
import app.device.camera.common.util.shared.CameraHolder;

import java.io.IOException;

/**
 * Live preview of the back camera. prepareCamera opens the camera (also kept in CameraHolder) and
 * the preview runs while this surface exists. The camera is released when the surface goes, that
 * is when the view is hidden or the screen leaves, and opened again by the next prepareCamera.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {

    public Camera camera;
    // null on a device without an accelerometer
    public SensorController sensorController;
    /**
     * True only between surfaceCreated and surfaceDestroyed; prepareCamera starts the preview only
     * while it holds.
     */
    public boolean surfaceReady;

    public CameraPreview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        getHolder().addCallback(this);
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without an accelerometer no controller exists, and focus simply skips the flag.
        if (sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            sensorController = new SensorController(sensorManager);
        }
    }

    /**
     * Opens the back camera if it is not open yet, and shows its preview once the surface exists.
     */
    public void prepareCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                // the camera is in use or missing
                Log.e("CameraPreview", "open camera", e);
                // camera stays null, so focus does nothing and the next prepareCamera tries again.
                return;
            }
        }
        CameraHolder.camera = camera;
        // Before the surface exists nothing starts; surfaceCreated calls prepareCamera again once
        // it does.
        if (camera != null && surfaceReady) {
            try {
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
            } catch (IOException e) {
                Log.e("CameraPreview", "start preview", e);
            }
        }
    }

    /**
     * Starts an auto focus. It fails quietly while the preview is stopped.
     */
    public void focus() {
        if (camera == null) return;
        try {
            // Raised before the call and lowered again if autoFocus throws, so a failed start does
            // not block later requests.
            if (sensorController != null) sensorController.focusing = true;
            camera.autoFocus(this);
        } catch (RuntimeException e) {
            if (sensorController != null) sensorController.focusing = false;
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Cleared whether or not the focus succeeded, so the next still period can try again.
        if (sensorController != null) sensorController.focusing = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        prepareCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Cleared only if it still refers to this camera, so a camera opened by another
            // preview stays shared.
            if (CameraHolder.camera == camera) CameraHolder.camera = null;
            camera = null;
        }
    }
}
