/*
 * Forwards each focus request unchanged to the preview given at construction. Whether a focus
 * actually starts is decided inside CameraPreview.focus.
 */
package app.camera.id.support;

import com.taltarix.idcardcamera.camera.CameraPreview;

/**
 * Called by the SensorController when the device has settled after a move: focuses the preview.
 */
public class CameraFocusListener {

    public CameraPreview cameraPreview;

    public CameraFocusListener(CameraPreview cameraPreview) {
        this.cameraPreview = cameraPreview;
    }

    public void onFocus() {
        cameraPreview.focus();
    }
}
