/*
 * Robolectric tests of the ID-card camera that grant permissions, open CameraActivity and feed the
 * shadow camera a synthetic NV21 preview frame of a light quadrilateral on a dark table. shoot
 * resets CameraHolder's click guard, taps capture and delivers the frame. The tests then check two
 * things: the front-then-back hand-off that returns two JPEG paths, and the crop overlay, whose
 * dragged corners decide whether a perspective-corrected crop is written. Corner positions pass
 * between frame pixels and overlay pixels through the overlay's offsets and maxScale.
 */
package com.taltarix.idcardcamera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.camera.id.R;
import app.device.camera.common.util.shared.CameraHolder;

import com.taltarix.idcardcamera.cropper.CropOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IdCardCameraTest {

    // A card tilted in the frame: its corners clockwise from top-left, in frame pixels.
    static final float[] CARD = {200, 130, 470, 100, 450, 360, 180, 380};

    /** Opens the ID camera as AddNewFileActivity does, every permission granted, preview shown. */
    public static CameraActivity open(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // One second of looper time lets the activity finish starting the preview before a test
        // taps capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** Taps capture (past the one-second guard) and feeds an NV21 frame of a light card on a dark table. */
    public static void shoot(CameraActivity activity) {
        // Resetting the shared last-click time makes the click land outside the one-second guard,
        // even after an earlier shot.
        CameraHolder.lastClickTime = 0;
        activity.findViewById(R.id.iv_camera_take).performClick();
        // The frame is built at the camera's current preview size so its byte length matches what
        // the callback expects.
        Camera.Size size = CameraHolder.camera.getParameters().getPreviewSize();
        Bitmap scene = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        scene.eraseColor(Color.rgb(30, 30, 30));
        Path card = new Path();
        card.moveTo(CARD[0], CARD[1]);
        for (int i = 2; i < 8; i += 2) card.lineTo(CARD[i], CARD[i + 1]);
        Paint light = new Paint();
        light.setColor(Color.rgb(230, 230, 230));
        new Canvas(scene).drawPath(card, light);
        // NV21 is a full-size luma plane followed by interleaved chroma at quarter resolution, so
        // the frame is width × height × 3/2 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Index i maps row-major to x = i % width and y = i / width. The scene is grey, so its red
        // channel serves as luma: 30 for table, 230 for card.
        for (int i = 0; i < size.width * size.height; i++) frame[i] = (byte) Color.red(scene.getPixel(i % size.width, i / size.width));
        // Chroma bytes of 128 mean no colour, keeping the decoded image grey.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        shadowOf(CameraHolder.camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void drag(CropOverlayView overlay, float fromX, float fromY, float toX, float toY) {
        // All three events share one timestamp, so the drag is a single jump from start to end.
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void frontThenBackComeBackAsTwoJpegs() {
        // take_type 1 is the front side; confirming it starts a second camera with take_type 2 for
        // the back.
        CameraActivity front = open(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("take_type", 1));
        shoot(front);
        assertEquals(View.VISIBLE, front.resultLayout.getVisibility());
        assertEquals(View.GONE, front.optionLayout.getVisibility());
        front.findViewById(R.id.iv_camera_result_ok).performClick();

        Intent back = shadowOf(front).getNextStartedActivity();
        assertTrue(front.isFinishing());
        assertEquals(2, back.getIntExtra("take_type", 0));
        // FORWARD_RESULT makes the back camera's result go to whoever started the front one, which
        // has already finished.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        CameraActivity second = open(back);
        shoot(second);
        second.findViewById(R.id.iv_camera_result_ok).performClick();

        // The back camera returns result code 17 with both side paths in the image_path list.
        assertEquals(17, shadowOf(second).getResultCode());
        ArrayList<String> paths = shadowOf(second).getResultIntent().getStringArrayListExtra("image_path");
        assertEquals(2, paths.size());
        for (String path : paths) {
            Bitmap side = BitmapFactory.decodeFile(path);
            assertEquals(640, side.getWidth(), 1);
            assertEquals(480, side.getHeight(), 1);
        }
    }

    @Test
    public void cornersDraggedOntoTheCardGiveItStraightAndAnEmptySelectionStays() {
        CameraActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("take_type", 1));
        shoot(activity);
        CropOverlayView overlay = activity.cropImageView.cropOverlayView;
        // maxScale is frame pixels per overlay pixel: a frame point maps to offset + frame /
        // scale, so CARD's 200 at scale 2 lands 100 past offsetX.
        float scale = overlay.maxScale();
        PointF[] corners = {overlay.topLeft, overlay.topRight, overlay.bottomRight, overlay.bottomLeft};

        // the corners on one line: nothing is saved and the result screen stays
        float left = overlay.offsetX, right = overlay.getWidth() - left, middle = overlay.getHeight() / 2f;
        // All four corners go onto one horizontal line at mid-height, a shape with no area, so
        // confirming must neither start an activity nor leave the result screen.
        float[] line = {left + 10, right - 10, right - 50, left + 50};
        for (int i = 0; i < 4; i++) drag(overlay, corners[i].x, corners[i].y, line[i], middle);
        activity.findViewById(R.id.iv_camera_result_ok).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.resultLayout.getVisibility());

        // each corner onto the card's corner
        for (int i = 0; i < 4; i++) {
            // Each drag starts from the corner's current position and ends on the matching card
            // corner, clockwise from top-left as in CARD.
            drag(overlay, corners[i].x, corners[i].y, overlay.offsetX + CARD[2 * i] / scale, overlay.offsetY + CARD[2 * i + 1] / scale);
        }
        activity.findViewById(R.id.iv_camera_result_ok).performClick();
        // With take_type 1 the confirmed crop goes to the back-side camera's intent as its first
        // path.
        String path = shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("image_path").get(0);
        // the card's bounds, light up to its corners: the tilted card fills the rectangle
        Bitmap card = BitmapFactory.decodeFile(path);
        int w = card.getWidth(), h = card.getHeight();
        assertEquals(290, w, 2);
        assertEquals(280, h, 2);
        // The centre and points 5% in from each corner must all read above 180 red: the card is
        // 230 and the table 30, so a crop that kept table at its corners would fail.
        for (int[] p : new int[][]{{w / 2, h / 2}, {w / 20, h / 20}, {w - w / 20, h / 20}, {w - w / 20, h - h / 20}, {w / 20, h - h / 20}}) {
            assertTrue(Color.red(card.getPixel(p[0], p[1])) > 180);
        }
    }
}
