package app.camera.id.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.View;

import com.taltarix.idcardcamera.camera.CameraActivity;

import java.io.ByteArrayOutputStream;

/**
 * Receives the one preview frame the capture button asks for, shows it for cropping and switches
 * the screen from preview to result, the inverse of CameraActivity.resetToPreview.
 */
public class PreviewFrameCallback implements Camera.PreviewCallback {

    public CameraActivity activity;

    public PreviewFrameCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame is NV21 at the preview size; it goes through a JPEG to become a bitmap.
        Camera.Size size = camera.getParameters().getPreviewSize();
        YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, out);
        byte[] jpeg = out.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        camera.stopPreview();

        activity.cropImageView.cropOverlayView.setBitmap(bitmap);
        activity.cropIcon.setVisibility(View.GONE);
        // Hiding the preview destroys its surface, which releases the camera until cancel.
        activity.cameraPreview.setVisibility(View.INVISIBLE);
        activity.optionLayout.setVisibility(View.GONE);
        activity.cropImageView.setVisibility(View.VISIBLE);
        activity.resultLayout.setVisibility(View.VISIBLE);
        // Tapping focuses no more.
        activity.focusHint.setText("");
    }
}
