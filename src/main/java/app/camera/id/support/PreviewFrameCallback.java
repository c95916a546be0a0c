/*
 * Converts the raw preview frame to a bitmap and stops the preview so the picture stays still. It
 * then hands the bitmap to the crop overlay before swapping the visible views.
 */
package app.camera.id.support;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;

import com.taltarix.idcardcamera.camera.CameraActivity;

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
        // The frame has the preview size set in the camera parameters, so the size is read from
        // them rather than worked out from the byte count.
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap bitmap = toBitmap(data, size.width, size.height);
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

    /**
     * The frame is NV21: a full Y plane, then V and U interleaved at half the width and height. It
     * is turned to RGB as a JPEG decoder would (full-range BT.601).
     */
    public static Bitmap toBitmap(byte[] data, int width, int height) {
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            // Each pair of rows shares one VU row of width bytes after the Y plane. For example,
            // with width 4 and height 2, row 1 gives vu = 8, so column 3 reads V at 10 and U at
            // 11.
            int vu = width * height + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                int y = data[row * width + col] & 0xff;
                // col & ~1 rounds down to an even column, so two neighbouring pixels share one V,U
                // pair. data must hold at least width*height*3/2 bytes.
                int v = (data[vu + (col & ~1)] & 0xff) - 128;
                int u = (data[vu + (col & ~1) + 1] & 0xff) - 128;
                // Each channel is clamped to 0..255. A grey sample, with U and V both 128, gives r
                // = g = b = y, so y 100 gives (100,100,100).
                int r = Math.max(0, Math.min(255, Math.round(y + 1.402f * v)));
                int g = Math.max(0, Math.min(255, Math.round(y - 0.344f * u - 0.714f * v)));
                int b = Math.max(0, Math.min(255, Math.round(y + 1.772f * u)));
                pixels[row * width + col] = Color.rgb(r, g, b);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
