/*
 * Scans barcodes through the back camera and returns the first detected value to the caller.
 * onCreate reads the intent options (auto focus, flash, title), measures the screen, lays out the
 * preview, and then either builds the camera source through createCameraSource or asks for the
 * camera permission, whose grant builds the source in onRequestPermissionsResult.
 * createCameraSource connects a native barcode detector to a MultiProcessor whose TrackerFactory
 * draws on graphicOverlay, and feeds it from a CameraSource sized from the screen.
 * startCameraSource, called from onResume and after a flash toggle, hands that source to the
 * preview; onPause stops the preview's source and onDestroy releases it. refresh, the
 * RefreshListener callback, reads the overlay's first graphic and returns its trimmed raw value as
 * the result.
 */
package com.android.inder.scanapp.feature.qrcode;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.inder.scanapp.customWidget.GraphicOverlay;
import com.android.inder.scanapp.feature.camera.CameraSourcePreview;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.Size;
import com.google.android.gms.internal.vision.BarcodeDetectorOptions;
import com.google.android.gms.internal.vision.NativeBarcodeDetector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.snackbar.Snackbar;
import com.taltarix.scanapp.R;

import java.io.IOException;

import app.barcode.overlay.BarcodeGraphic;
import app.barcode.overlay.RefreshListener;
import app.barcode.overlay.ScanButtonListener;
import app.barcode.overlay.TrackerFactory;
import scanner.app.shared.core.feature.camera.CameraSource;
import c.a.a.a.e.share.ShareActivity;

/**
 * Activity that scans barcodes with the camera and returns the value of the first one detected.
 */
public class BarcodeReaderActivity extends ShareActivity implements RefreshListener {
    private static final String TAG = "Barcode-reader";
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult handles only results
     * that carry this code.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    /**
     * Request code given to the Play services error dialog in startCameraSource.
     */
    private static final int RC_HANDLE_GMS = 9001;
    // value passed by intent to auto focus
    public boolean autoFocus;
    // value passed by intent to use flash
    public boolean useFlash;
    // value passed by intent for header label
    public String title;
    /**
     * Must be assigned before createCameraSource runs, because the TrackerFactory there receives
     * it.
     */
    public GraphicOverlay<BarcodeGraphic> graphicOverlay;
    public CameraSourcePreview preview;
    /**
     * Stays null until the camera permission is granted, and goes back to null if starting fails;
     * the flash menu returns false while it is null.
     */
    public CameraSource cameraSource;
    /**
     * Filled from the display metrics in onCreate; createCameraSource uses them as the requested
     * preview size.
     */
    public int screenWidth, screenHeight;

    /**
     * Creates the barcode detector and the camera source that feeds it.
     */
    @SuppressLint("InlinedApi")
    public final void createCameraSource(boolean autoFocus, boolean useFlash) {
        // The application context is used here, not the activity itself.
        Context context = getApplicationContext();

        // A barcode detector is created to track barcodes.  An associated multi-processor instance
        // is set to receive the barcode detection results, track the barcodes, and maintain
        // graphics for each barcode on screen.  The factory is used by the multi-processor to
        // create a separate tracker instance for each barcode.
        BarcodeDetectorOptions detectorOptions = new BarcodeDetectorOptions();
        NativeBarcodeDetector nativeDetector = new NativeBarcodeDetector(context, detectorOptions);
        BarcodeDetector barcodeDetector = new BarcodeDetector(nativeDetector, null);
        // The factory gets this activity and the overlay.
        TrackerFactory barcodeFactory = new TrackerFactory(this, graphicOverlay);

        MultiProcessor<Barcode> processor = new MultiProcessor<>(null);
        processor.factory = barcodeFactory;
        // releases any previous processor before the new one is set
        synchronized (barcodeDetector.processorLock) {
            if (barcodeDetector.processor != null) {
                barcodeDetector.processor.release();
            }
            barcodeDetector.processor = processor;
        }

        // When the native detector is not operational, the problem is only logged (plus a toast on
        // low storage), and the camera source is still built.
        if (!barcodeDetector.nativeDetector.isOperational()) {
            Log.w(TAG, "Detector dependencies are not yet available.");
            // Check for low storage.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver returns the current sticky ACTION_DEVICE_STORAGE_LOW
            // broadcast if there is one, so a non-null result means storage is low right now.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Log.w(TAG, getString(R.string.low_storage_error));
            }
        }

        // Sets up the back camera with a preview sized to the screen.
        Context appContext = getApplicationContext();
        CameraSource source = new CameraSource(null);
        if (appContext == null) {
            throw new IllegalArgumentException("No context supplied.");
        }
        source.context = appContext;
        source.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Width and height are swapped, so a portrait screen of 1080x1920 asks for a 1920x1080
        // preview. Because both come from the display metrics, they are zero until onCreate has
        // measured the screen, and the check below would then throw.
        int previewWidth = screenHeight;
        int previewHeight = screenWidth;
        // Each side must be between 1 and 1000000 pixels inclusive; anything else throws
        // IllegalArgumentException.
        if (previewWidth <= 0 || previewWidth > 1000000 || previewHeight <= 0 || previewHeight > 1000000) {
            throw new IllegalArgumentException("Invalid preview size: " + previewWidth + "x" + previewHeight);
        }
        source.requestedPreviewWidth = previewWidth;
        source.requestedPreviewHeight = previewHeight;
        source.requestedFps = 30.0f;

        // "torch" and "continuous-picture" are the Camera.Parameters string values for torch flash
        // and continuous picture focus. When the flag is false the field is left null.
        source.flashMode = useFlash ? "torch" : null;
        source.focusMode = autoFocus ? "continuous-picture" : null;
        // The frame processor passes camera frames to the detector built above, which ties
        // detection to this source.
        source.frameProcessor = source.new FrameProcessor(barcodeDetector);

        // The field is set only after the source is fully configured, so startCameraSource never
        // sees a half-built source.
        cameraSource = source;
    }

    /**
     * Restarts the camera.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Starting the camera is left to onResume, so it also restarts after every pause; it does
        // nothing while cameraSource is still null.
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (preview != null) {
            // The source is stopped through the preview's reference, which startCameraSource set
            // to the same object as the field.
            CameraSource cameraSource = preview.cameraSource;
            if (cameraSource != null) {
                cameraSource.stop();
            }
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_barcode_reader);

        // read parameters from the intent used to launch the activity.
        autoFocus = getIntent().getBooleanExtra("AutoFocus", true);
        useFlash = getIntent().getBooleanExtra("UseFlash", false);
        title = getIntent().getStringExtra("title");
        if (title == null)
            title = getString(R.string.qrCodeScanner);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // These must be set before createCameraSource, which derives the preview size from them.
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        preview = (CameraSourcePreview) findViewById(R.id.preview);
        if (preview != null) {
            int width = screenWidth;
            int height = screenHeight;
            CameraSource cameraSource = preview.cameraSource;
            if (cameraSource != null) {
                Size size = cameraSource.previewSize;
                if (size != null) {
                    // When the preview already has a source with a known preview size, that size
                    // replaces the screen size for the layout below.
                    width = size.getWidth();
                    height = size.getHeight();
                }
            }

            int layoutWidth = width;
            int layoutHeight = height;

            // Computes height and width for potentially doing fit width.
            int childWidth = layoutWidth;
            // Because layoutWidth equals width, the ratio is 1 and childHeight comes out as
            // height. For 1080x1920 the children are laid out at 1080x1920, and the fit-height
            // branch is not taken.
            int childHeight = (int) (((float) layoutWidth / (float) width) * height);

            // If height is too tall using fit width, does fit height instead.
            if (childHeight > layoutHeight) {
                childHeight = layoutHeight;
                childWidth = (int) (((float) layoutHeight / (float) height) * width);
            }

            for (int i = 0; i < preview.getChildCount(); ++i) {
                preview.getChildAt(i).layout(0, 0, childWidth, childHeight);
            }

            try {
                // Exceptions from starting are only logged, so the activity stays open without a
                // running camera.
                preview.startIfReady();
            } catch (SecurityException se) {
                Log.e("CameraSourcePreview", "Do not have permission to start the camera", se);
            } catch (IOException e) {
                Log.e("CameraSourcePreview", "Could not start camera source.", e);
            }
        }
        // Assigned before the permission check, because createCameraSource passes it to the
        // TrackerFactory and the rationale Snackbar is anchored on it.
        graphicOverlay = (GraphicOverlay<BarcodeGraphic>) findViewById(R.id.graphicOverlay);

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource(autoFocus, useFlash);
        } else {
            Log.w(TAG, "Camera permission is not granted. Requesting permission");
            final String[] permissions = new String[]{Manifest.permission.CAMERA};
            // With no rationale needed, the system dialog is requested straight away and its
            // answer arrives in onRequestPermissionsResult.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
                return;
            }
            final Activity thisActivity = this;

            ScanButtonListener listener1 = new ScanButtonListener(this, thisActivity, permissions);

            // With a rationale needed, an indefinite Snackbar waits for the user to press OK,
            // which hands control to ScanButtonListener along with the permission array.
            Snackbar snackbar = Snackbar.make(graphicOverlay, R.string.permission_camera_rationale, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.lbl_ok, listener1);
            snackbar.show();

        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Returns the value of the first detected barcode to the calling activity.
     */
    @Override
    public void refresh() {
        // The overlay read, setResult and finish all run on the UI thread, whichever thread called
        // refresh.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the overlay's first graphic is read; when several barcodes are on screen,
                // the one returned is whichever that call gives back.
                BarcodeGraphic graphic = graphicOverlay.getFirstGraphic();
                if (graphic != null) {
                    Barcode barcode = graphic.barcode;
                    if (barcode != null) {
                        Intent data = new Intent();
                        // The caller receives the trimmed raw value under the "data" key with
                        // RESULT_OK, and the scanner then closes.
                        data.putExtra("data", barcode.rawValue.trim());
                        Log.d("TAG", "data" + barcode.rawValue.trim());
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        Log.d(TAG, "barcode data is null");
                    }
                } else {
                    Log.d(TAG, "no barcode detected");
                }

            }
        });
    }

    /**
     * Handles the requesting of the camera permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty grantResults array counts as a denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source");
            // We have permission, so create the camerasource
            boolean autoFocus = getIntent().getBooleanExtra("AutoFocus", true);
            boolean useFlash = getIntent().getBooleanExtra("UseFlash", false);
            // Only the source is built here; it is started later by startCameraSource, which
            // onResume calls.
            createCameraSource(autoFocus, useFlash);
            return;
        }

        // Logs the first result code, or "(empty)" when no results came back.
        Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Pressing OK in the denial dialog closes the scanner without setting a result.
                finish();
            }
        };

        new AlertDialog.Builder(this)
                .setTitle("Multitracker sample")
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.lbl_ok, listener)
                .show();
    }

    /**
     * Starts the camera source in the preview, after checking that play services are available.
     */
    public final void startCameraSource() {
        // check that the device has play services available; 0 means available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        if (code != 0) {
            // The error dialog is shown, but the method goes on to try to start the camera anyway.
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS, null);
            dlg.show();
        }

        if (cameraSource != null) {
            try {
                // hands the camera source and overlay to the preview and starts it
                preview.graphicOverlay = graphicOverlay;
                if (cameraSource == null) {
                    CameraSource current = preview.cameraSource;
                    if (current != null) {
                        current.stop();
                    }
                }
                // The preview takes the same source object as the field, so onPause, onDestroy and
                // the flash toggle can reach it through the preview.
                preview.cameraSource = cameraSource;
                if (cameraSource != null) {
                    preview.startRequested = true;
                    preview.startIfReady();
                }
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                // After a start failure the source is released and the field set to null, so later
                // calls skip starting and the flash menu returns false.
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.scanner_menu, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (preview != null) {
            CameraSource cameraSource = preview.cameraSource;
            if (cameraSource != null) {
                // Releasing and clearing the preview's reference means the source is not reused
                // after the activity is destroyed.
                cameraSource.release();
                preview.cameraSource = null;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menuFlash) {
            // With no camera source (permission missing or start failed), the item is not handled.
            if (cameraSource == null) return false;
            // The icon is chosen from the value before the toggle: if flash was off, the "flash
            // on" icon is shown.
            item.setIcon(!useFlash ? R.drawable.ic_flash_on_white_24dp : R.drawable.ic_flash_off_white_24dp);
            useFlash = !useFlash;
            // Uses the "on" and "off" flash-mode strings here, not the "torch" value that
            // createCameraSource uses.
            String flashMode = useFlash ? "on" : "off";
            // applies the flash mode to the open camera when the camera supports it
            synchronized (cameraSource.cameraLock) {
                if (cameraSource.camera != null) {
                    Camera.Parameters parameters = cameraSource.camera.getParameters();
                    // The mode is applied only when the open camera lists it among its supported
                    // flash modes; otherwise the camera parameters stay as they were.
                    if (parameters.getSupportedFlashModes() != null
                            && parameters.getSupportedFlashModes().contains(flashMode)) {
                        parameters.setFlashMode(flashMode);
                        cameraSource.camera.setParameters(parameters);
                        cameraSource.flashMode = flashMode;
                    }
                }
            }
            // The old source is released and a new one built with the toggled flag, then started.
            if (preview != null) {
                CameraSource cameraSource = preview.cameraSource;
                if (cameraSource != null) {
                    cameraSource.release();
                }
            }
            // The replacement source is built with the toggled flag, so flash on becomes "torch"
            // in createCameraSource, and startCameraSource then hands it to the preview and starts
            // it.
            createCameraSource(autoFocus, useFlash);
            startCameraSource();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
