/*
 * Hosts a SurfaceView for camera preview and starts the camera only after two things have
 * happened: a start has been requested through startRequested, and the surface has been created.
 * Whichever of these happens second triggers startIfReady. That method opens the camera under the
 * CameraSource lock and starts the preview. It then starts the frame-processing thread, sizes the
 * overlay to the preview in the current orientation and clears the overlay's old graphics.
 */
package com.android.inder.scanapp.feature.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import scanner.app.shared.core.feature.camera.CameraSource;

import com.android.inder.scanapp.customWidget.GraphicOverlay;
import com.google.android.gms.common.images.Size;

import java.io.IOException;

public class CameraSourcePreview extends ViewGroup {

    public Context context;

    public SurfaceView surfaceView;

    /**
     * Both flags must be true for startIfReady to act; surfaceReady follows the surface callbacks.
     */
    public boolean startRequested;
    public boolean surfaceReady;

    public CameraSource cameraSource;
    public GraphicOverlay graphicOverlay;


    public CameraSourcePreview(Context pContext, AttributeSet attributeSet) {
        super(pContext, attributeSet);
        this.context = pContext;
        startRequested = false;
        surfaceReady = false;

        // init surface view
        surfaceView = new SurfaceView(pContext);
        // The callback sets surfaceReady and calls startIfReady, so the camera can start only once
        // the surface exists.
        surfaceView.getHolder().addCallback(new CameraSurfaceCallback());
        addView(this.surfaceView);
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    /**
     * Method to start the camera if all is good
     *
     * @throws IOException
     */
    public final void startIfReady() throws IOException {
        if (startRequested && surfaceReady) {
            // cameraSource must be set before both flags are true, because it is read here without
            // a check.
            CameraSource source = this.cameraSource;
            SurfaceHolder holder = surfaceView.getHolder();
            // The CameraSource lock is held while the camera field is checked and set, so two
            // calls cannot both open a camera.
            synchronized (source.cameraLock) {
                Camera camera = source.camera;
                // Open the camera and start the preview and frame processing only once
                if (camera == null) {
                    source.camera = source.createCamera();
                    // The preview display is attached before startPreview, so frames go to this
                    // view's surface.
                    source.camera.setPreviewDisplay(holder);
                    source.camera.startPreview();
                    source.processingThread = new Thread(source.frameProcessor);
                    CameraSource.FrameProcessor processor = source.frameProcessor;
                    // The processor is marked active and any thread waiting on its lock is woken
                    // before the thread starts, so the new loop sees active = true.
                    synchronized (processor.lock) {
                        processor.active = true;
                        processor.lock.notifyAll();
                    }
                    source.processingThread.start();
                }
            }

            if (graphicOverlay != null) {

                Size tSize = this.cameraSource.previewSize;
                // For the overlay, the preview's shorter and longer sides are chosen based on
                // orientation, whatever order the camera reports them in.
                int min = Math.min(tSize.getWidth(), tSize.getHeight());
                int max = Math.max(tSize.getWidth(), tSize.getHeight());

                // Find out if currently we are in portrait mode
                boolean isPortraitMode;
                switch (context.getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        isPortraitMode = false;
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                        isPortraitMode = true;
                        break;
                    default:
                        Log.d("CameraSourcePreview", "isPortraitMode returning false by default");
                        isPortraitMode = false;
                        break;
                }

                // In portrait the overlay gets the short side as width; a 1280x720 preview gives
                // setReferenceSize(720, 1280), and landscape gives (1280, 720).
                if (isPortraitMode) {
                    graphicOverlay.setReferenceSize(min, max, this.cameraSource.facing);
                } else {
                    graphicOverlay.setReferenceSize(max, min, this.cameraSource.facing);
                }

                // Delete all graphics from overlay when restarting the preview
                GraphicOverlay overlay = graphicOverlay;
                // The graphics are cleared under the overlay's lock, and firstGraphic is cleared
                // with them.
                synchronized (overlay.lock) {
                    overlay.graphics.clear();
                    overlay.firstGraphic = null;
                }
                // postInvalidate asks for a redraw on the UI thread even when called from another
                // thread.
                overlay.postInvalidate();
            }
            // Clearing the request means a later surfaceCreated does not start the camera again
            // unless a new start is requested.
            startRequested = false;
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    /////////////////////////// SURFACE VIEW CALLBACK /////////////////////////
    ///////////////////////////////////////////////////////////////////////////


    public class CameraSurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The flag is set before startIfReady, which returns at once if it is false.
            surfaceReady = true;

            try {
                startIfReady();
            } catch (SecurityException e) {
                // Failures are only logged here, and startRequested stays true, so a later surface
                // creation tries again.
                Log.e("CameraSourcePreview", "Do not have permission to start the camera", e);
            } catch (IOException e) {
                Log.e("CameraSourcePreview", "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only the flag is cleared here, and the camera is left as it is.
            surfaceReady = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }
}
