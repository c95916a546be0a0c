/*
 * Passes preview frames from the camera to the barcode detector. The preview callback set in
 * createCamera stores each frame in FrameProcessor.pendingFrame. The thread running
 * FrameProcessor.run takes it under the same lock and calls detector.receiveFrame with
 * previewSize. stop clears active, wakes and joins that thread, then stops and releases the camera
 * under cameraLock. createCamera returns the camera rather than storing it, so stop releases only
 * one that was put into the camera field. frameProcessor must be set before frames arrive and
 * before stop or release.
 */
package scanner.app.shared.core.feature.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * The barcode camera: opens the camera that faces {@link #facing} with the requested preview size,
 * fps, flash and focus modes, and its FrameProcessor thread hands each preview frame to the
 * detector while it is active.
 */
public class CameraSource {
    public Context context;
    /**
     * Uses the back camera unless changed before createCamera.
     */
    public int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    public int requestedPreviewWidth;
    public int requestedPreviewHeight;
    public float requestedFps;
    // Camera.Parameters modes; null leaves the camera's own.
    public String flashMode;
    public String focusMode;
    // Set when the camera opens, from the supported size nearest the requested one.
    public Size previewSize;
    // Guards camera.
    public final Object cameraLock = new Object();
    public Camera camera;
    public Thread processingThread;
    public FrameProcessor frameProcessor;

    public CameraSource(Context context) {
        this.context = context;
    }

    /**
     * Opens and configures the camera; its preview frames go to the frame processor.
     */
    public Camera createCamera() throws IOException {
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop stops at the first camera with the wanted facing.
        for (int i = 0; i < Camera.getNumberOfCameras() && id == -1; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
            }
        }
        if (id == -1) {
            throw new IOException("No camera facing " + facing);
        }
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();

        // The size nearest the requested one, and the fps range nearest the requested fps.
        Camera.Size size = null;
        for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
            // Chooses by the sum of width and height differences. Example: for a 1280x720 request,
            // 1920x1080 scores 1000 and 1024x768 scores 304, so 1024x768 wins. Because the test is
            // strict <, the first size wins a tie.
            if (size == null || Math.abs(s.width - requestedPreviewWidth) + Math.abs(s.height - requestedPreviewHeight)
                    < Math.abs(size.width - requestedPreviewWidth) + Math.abs(size.height - requestedPreviewHeight)) {
                size = s;
            }
        }
        // Fps ranges are given in thousandths of a frame per second, so 30 fps becomes 30000.
        int fps = (int) (requestedFps * 1000.0f);
        int[] range = null;
        for (int[] r : parameters.getSupportedPreviewFpsRange()) {
            // Example: for 30000, [15000, 30000] scores 15000 and [30000, 30000] scores 0, so the
            // fixed range is chosen.
            if (range == null || Math.abs(fps - r[0]) + Math.abs(fps - r[1])
                    < Math.abs(fps - range[0]) + Math.abs(fps - range[1])) {
                range = r;
            }
        }
        parameters.setPreviewSize(size.width, size.height);
        parameters.setPreviewFpsRange(range[0], range[1]);
        // The frames passed to receiveFrame are NV21 bytes at previewSize.
        parameters.setPreviewFormat(ImageFormat.NV21);
        // A mode is applied only when the camera lists it, because setParameters throws a
        // RuntimeException on unsupported values.
        if (focusMode != null && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        if (flashMode != null && parameters.getSupportedFlashModes() != null
                && parameters.getSupportedFlashModes().contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        camera.setParameters(parameters);
        // Set before the preview callback exists, so the processing thread always has a size for
        // the first frame.
        previewSize = new Size(size.width, size.height);

        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Replaces any frame not yet taken, so the detector always gets the newest frame.
                frameProcessor.setNextFrame(data);
            }
        });
        return camera;
    }

    /**
     * Ends frame processing and closes the camera; a later start opens it again.
     */
    public void stop() {
        // Clearing active and waking the waiting thread makes run return. Without this, the join
        // below could block forever.
        synchronized (frameProcessor.lock) {
            frameProcessor.active = false;
            frameProcessor.pendingFrame = null;
            frameProcessor.lock.notifyAll();
        }
        if (processingThread != null) {
            try {
                // Waits for any receiveFrame in progress to finish before the camera is released.
                processingThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            processingThread = null;
        }
        synchronized (cameraLock) {
            if (camera != null) {
                camera.stopPreview();
                // Removing the callback stops any further frames from reaching setNextFrame once
                // the camera is released.
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Stops, and releases the detector's processor.
     */
    public void release() {
        stop();
        BarcodeDetector detector = frameProcessor.detector;
        // Uses processorLock, so releasing the processor does not interleave with other code
        // holding that lock.
        synchronized (detector.processorLock) {
            if (detector.processor != null) {
                detector.processor.release();
                detector.processor = null;
            }
        }
    }

    /**
     * Hands the newest preview frame to the detector while active; a frame that arrives before
     * the last one was taken replaces it.
     */
    public class FrameProcessor implements Runnable {
        public BarcodeDetector detector;
        // Guards active and pendingFrame.
        public final Object lock = new Object();
        public boolean active;
        public byte[] pendingFrame;

        public FrameProcessor(BarcodeDetector detector) {
            this.detector = detector;
        }

        public void setNextFrame(byte[] data) {
            synchronized (lock) {
                pendingFrame = data;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                byte[] data;
                synchronized (lock) {
                    // The wait sits in a loop because wait() can return with nothing changed. It
                    // ends on a new frame or on deactivation.
                    while (active && pendingFrame == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            // An interrupt ends the thread just as stop does.
                            return;
                        }
                    }
                    if (!active) {
                        return;
                    }
                    data = pendingFrame;
                    pendingFrame = null;
                }
                // Runs outside the lock, so the callback can store new frames meanwhile. Frames
                // that arrive during detection collapse into the newest one.
                detector.receiveFrame(data, previewSize.getWidth(), previewSize.getHeight());
            }
        }
    }
}
