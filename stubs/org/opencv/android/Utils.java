// Stand-in for OpenCV's Android bridge between Bitmap and Mat, whose native side exists only on
// Android: the same copies, made with Bitmap pixels and Mat.get/put.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

import java.lang.reflect.Field;

public class Utils {

    /**
     * Fills mat with the bitmap's pixels as 8-bit RGBA.
     */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Bitmap.getPixels gives unpremultiplied colors, while OpenCV's native bitmapToMat copies
        // the bitmap's stored bytes as they are.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            rgba[4 * i] = (byte) (pixels[i] >> 16);
            rgba[4 * i + 1] = (byte) (pixels[i] >> 8);
            rgba[4 * i + 2] = (byte) pixels[i];
            rgba[4 * i + 3] = (byte) (pixels[i] >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /**
     * Copies the 8-bit Mat at matAddress, grey (1 channel) or RGBA (4 channels), into the bitmap of
     * the same size.
     */
    public static void nMatToBitmap2(long matAddress, Bitmap bitmap, boolean premultiplied) {
        // premultiplied is ignored here, whereas OpenCV premultiplies the RGBA data when it is
        // true.
        Mat mat = new Mat(matAddress);
        try {
            int channels = mat.channels();
            byte[] data = new byte[(int) mat.total() * channels];
            mat.get(0, 0, data);
            int[] pixels = new int[(int) mat.total()];
            for (int i = 0; i < pixels.length; i++) {
                int r = data[i * channels] & 0xff;
                int g = channels == 1 ? r : data[i * channels + 1] & 0xff;
                int b = channels == 1 ? r : data[i * channels + 2] & 0xff;
                int a = channels == 4 ? data[i * channels + 3] & 0xff : 0xff;
                pixels[i] = a << 24 | r << 16 | g << 8 | b;
            }
            bitmap.setPixels(pixels, 0, mat.cols(), 0, 0, mat.cols(), mat.rows());
        } finally {
            // The wrapper borrows the caller's Mat; cleared, its finalizer leaves that Mat alone.
            try {
                Field nativeObj = Mat.class.getField("nativeObj");
                nativeObj.setAccessible(true);
                nativeObj.setLong(mat, 0);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
