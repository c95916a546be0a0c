/*
 * Both fields are static, so one value of each is shared across the process. CameraPreview sets
 * camera when it opens the camera and clears it on release.
 */
package app.device.camera.common.util.shared;

import android.hardware.Camera;

/**
 * State shared by every ID card camera screen: the open camera, which the preview stores and the
 * capture button reads its frame from, and the time of the last accepted capture tap.
 */
public class CameraHolder {

    public static long lastClickTime;
    public static Camera camera;
}
