/*
 * The camera is opened in onResume and released in onPause, while the surface comes and goes on
 * its own schedule, so whichever arrives second attaches the preview to the other. Each tap on
 * capture asks for the next frame, which is written to a temporary JPEG and appended to pages. The
 * pages button count follows that list, an edit swaps one entry for the edited file, and done
 * hands the list back.
 */
package com.android.inder.scanapp.feature.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.android.inder.scanapp.feature.edit.EditActivity;
import com.taltarix.scanapp.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.camera.id.support.PreviewFrameCallback;
import app.gallery.listeners.ImageSliderDialog;
import c.a.a.a.e.share.ShareActivity;
import imaging.processing.util.export.ImageFiles;

/**
 * Document camera: a live preview of the back camera, a capture button that keeps the current
 * preview frame as a JPEG page, the pages taken so far in ImageSliderDialog (where one can be
 * edited), and done, which returns the pages as "PreviewImages".
 */
public class CameraActivity extends ShareActivity implements SurfaceHolder.Callback {
    public static final int CAPTURE_REQUEST_CODE = 1313;
    public static final int EDIT_REQUEST_CODE = 1314;

    public Camera camera;
    /**
     * Null while no surface exists; onResume checks it before attaching the preview.
     */
    public SurfaceHolder surfaceHolder;
    public Button pagesButton;
    /**
     * Absolute paths of the pages in capture order; editIndex points into this list.
     */
    public ArrayList<String> pages = new ArrayList<>();
    public ImageSliderDialog pagesDialog;
    public int editIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        ((SurfaceView) findViewById(R.id.cameraSurface)).getHolder().addCallback(this);
        pagesButton = findViewById(R.id.btnPages);
        pagesButton.setOnClickListener(this::showPages);
        findViewById(R.id.btnCapture).setOnClickListener(this::capture);
        findViewById(R.id.btnDone).setOnClickListener(this::done);
        // Runs while the list is still empty, so the button starts at zero pages and disabled.
        showPageCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preview may start before the surface exists; the surface joins it when created.
        camera = Camera.open();
        try {
            if (surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        camera.stopPreview();
        // Released on every pause so the camera is free while the screen is hidden; onResume opens
        // it again.
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        try {
            if (camera != null) {
                // Only attaches the display, because the preview was already started in onResume.
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the holder is forgotten; stopping and releasing the camera is left to onPause.
        surfaceHolder = null;
    }

    /**
     * The next preview frame becomes a page.
     */
    public void capture(View view) {
        // The camera delivers the next frame to this callback on the main thread, since the camera
        // was opened from onResume.
        camera.setOneShotPreviewCallback((data, frameCamera) -> {
            Camera.Size size = frameCamera.getParameters().getPreviewSize();
            try {
                File page = File.createTempFile("page", ".jpg", getExternalFilesDir("TEMP"));
                ImageFiles.writeJpeg(this, PreviewFrameCallback.toBitmap(data, size.width, size.height), page.getAbsolutePath());
                // The path is added only after the JPEG is written, so a failed write leaves both
                // the list and the count unchanged.
                pages.add(page.getAbsolutePath());
                showPageCount();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    public void showPageCount() {
        pagesButton.setText(getString(R.string.lbl_pages, pages.size()));
        // Disabled while the list is empty, which keeps showPages from opening at position -1.
        pagesButton.setEnabled(!pages.isEmpty());
    }

    public void showPages(View view) {
        pagesDialog = new ImageSliderDialog();
        Bundle arguments = new Bundle();
        arguments.putStringArray("path", pages.toArray(new String[0]));
        arguments.putInt("position", pages.size() - 1);
        arguments.putInt("total", pages.size());
        arguments.putString("name", getString(R.string.lbl_document_scan));
        pagesDialog.setArguments(arguments);
        pagesDialog.show(getSupportFragmentManager(), "pages");
        // Runs the pending show at once so the dialog's views exist and its ocrButton and drawView
        // can be hidden straight after.
        getSupportFragmentManager().executePendingTransactions();
        // Reading and signing work on saved documents only.
        pagesDialog.ocrButton.setVisibility(View.GONE);
        pagesDialog.drawView.setVisibility(View.GONE);
    }

    /**
     * Edits page position; the edited image replaces it.
     */
    public void editImage(int position) {
        // Remembered because the edit result carries only the new path, not which page it belongs
        // to.
        editIndex = position;
        startActivityForResult(new Intent(this, EditActivity.class).putExtra("path", pages.get(position)), EDIT_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit, or a result without "preview", leaves the page as it was.
        if (requestCode == EDIT_REQUEST_CODE && resultCode == RESULT_OK && data.getStringExtra("preview") != null) {
            pages.set(editIndex, data.getStringExtra("preview"));
            // The open viewer is given the new list so it shows the edited page without being
            // reopened.
            if (pagesDialog != null && pagesDialog.getDialog() != null) {
                pagesDialog.setPaths(pages.toArray(new String[0]));
            }
        }
    }

    public void done(View view) {
        if (!pages.isEmpty()) {
            // With no pages no result is set, so the caller gets the default cancelled result.
            setResult(RESULT_OK, new Intent().putExtra("PreviewImages", pages.toArray(new String[0])));
        }
        finish();
    }
}
