/*
 * Tests the QR scanner screen without real hardware: ShadowCamera supplies a back camera and frame
 * builds NV21 preview bytes with a QR code drawn in. feed pushes a frame through the preview
 * callback and waits for CameraSource's processing thread to take it. The first test creates the
 * preview surface by hand so the camera starts. It then checks that a blank frame is ignored and
 * that a coded frame ends the screen with the trimmed text. The second test covers the permission
 * request, the denial dialog and a later grant.
 */
package com.android.inder.scanapp.feature.qrcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

import scanner.app.shared.core.feature.camera.CameraSource;

@RunWith(RobolectricTestRunner.class)
public class BarcodeReaderTest {

    /** Starts the reader as the home screen does, on a device with a back camera. */
    static ActivityController<BarcodeReaderActivity> start(boolean cameraAllowed) {
        // Without this grant, the activity asks for CAMERA itself when it is created.
        if (cameraAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is registered as back-facing, giving the camera source a back camera to open.
        ShadowCamera.addCameraInfo(0, back);
        // AutoFocus true matches the extra the home screen passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeReaderActivity.class)
                .putExtra("AutoFocus", true);
        return Robolectric.buildActivity(BarcodeReaderActivity.class, intent).setup();
    }

    /** An NV21 preview frame, white, with the QR code of text (if any) in its middle. */
    static byte[] frame(int width, int height, String text) throws Exception {
        // NV21 holds a full-size Y plane followed by interleaved V and U at quarter resolution,
        // width*height*3/2 bytes in all. Y 255 is white and chroma 128 is neutral, so the frame
        // starts plain white.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        if (text != null) {
            // The code fills three quarters of the shorter side, for example 360x360 in a 640x480
            // frame, which leaves a white margin around it.
            int side = Math.min(width, height) * 3 / 4;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        // Dark modules only change the Y plane. They are offset by half the spare
                        // width and height, which centres the code.
                        nv21[(y + (height - side) / 2) * width + x + (width - side) / 2] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    /** Feeds a frame and waits until the frame processor has handed it to the detector. */
    static void feed(CameraSource source, byte[] frame) throws Exception {
        // invokePreviewCallback hands the bytes to the camera source on the test thread, while
        // detection runs on processingThread.
        shadowOf(source.camera).invokePreviewCallback(frame);
        for (int i = 0; i < 200; i++) {
            // The loop stops once the pending frame has been taken and the thread is waiting
            // again, checked under the processor's lock. It polls for up to 200 x 20 ms, four
            // seconds, and a timeout falls through to the test's assertions.
            synchronized (source.frameProcessor.lock) {
                if (source.frameProcessor.pendingFrame == null
                        && source.processingThread.getState() == Thread.State.WAITING) {
                    break;
                }
            }
            Thread.sleep(20);
        }
        // Idling the main looper delivers whatever the detector posted, such as the result that
        // finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aQrCodeInAPreviewFrameIsReturnedAndAFrameWithoutOneIsNot() throws Exception {
        ActivityController<BarcodeReaderActivity> controller = start(true);
        BarcodeReaderActivity activity = controller.get();
        // The device creates the preview's surface; under Robolectric the test does it.
        SurfaceHolder holder = activity.preview.surfaceView.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(activity.preview.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        CameraSource source = activity.cameraSource;
        Camera camera = source.camera;
        // The preview is running once the surface exists.
        assertTrue(shadowOf(camera).isPreviewing());
        int width = source.previewSize.getWidth();
        int height = source.previewSize.getHeight();

        feed(source, frame(width, height, null));
        // A blank frame leaves the screen open with nothing drawn on the overlay.
        assertFalse(activity.isFinishing());
        assertNull(activity.graphicOverlay.getFirstGraphic());

        feed(source, frame(width, height, " SCAN-42 "));
        // The decoded text comes back trimmed: " SCAN-42 " is returned as SCAN-42.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("SCAN-42", shadowOf(activity).getResultIntent().getStringExtra("data"));

        // Pausing releases the camera and clears processingThread.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(source.processingThread);
    }

    @Test
    public void withoutTheCameraPermissionItAsksAndADenialClosesTheScreen() {
        BarcodeReaderActivity activity = start(false).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request uses code 2 for CAMERA alone, and no camera source exists before a grant.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertNull(activity.cameraSource);

        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // After a denial, the dialog's positive button closes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Granted for a caller that gave no focus extra, the camera focuses itself, as on creation.
        activity.getIntent().removeExtra("AutoFocus");
        // The grant builds the camera source that was skipped on create.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(activity.cameraSource);
        assertEquals("continuous-picture", activity.cameraSource.focusMode);
    }
}
