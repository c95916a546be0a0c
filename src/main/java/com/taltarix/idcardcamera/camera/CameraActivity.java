/*
 * Full-screen camera for capturing one side of an ID card. It first checks storage and camera
 * permissions, and only once they are granted does it size a crop frame, show the live preview and
 * wire the buttons. The shutter grabs a single preview frame; after the user sets four corners on
 * the crop overlay, confirming maps them to bitmap pixels, cuts out and straightens the
 * quadrilateral and passes the result to CropCallback, while cancel restarts the preview. onStart
 * and onStop register and unregister the preview's sensor listener and focus listener.
 */
package com.taltarix.idcardcamera.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.camera.id.R;
import app.camera.id.support.CameraFocusListener;
import app.camera.id.support.CropCallback;
import app.camera.id.support.PreviewFrameCallback;
import app.camera.id.support.SensorController;
import app.device.camera.common.util.shared.CameraHolder;

import com.taltarix.idcardcamera.cropper.CropImageView;
import com.taltarix.idcardcamera.cropper.CropOverlayView;

import java.util.ArrayList;

/**
 * Every clickable view uses this activity as its listener, and onClick dispatches on the view id.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener {

    public CameraPreview cameraPreview;
    public View cropContainer;
    public CropImageView cropImageView;
    public ImageView cropIcon, flashIcon;
    public View optionLayout, resultLayout;
    public TextView focusHint;
    public FrameLayout optionContainer;
    public View cropLeftView;

    /**
     * Read from the "take_type" extra; 1 and 2 pick the front or back hint toast, and any other
     * value shows none.
     */
    public int takeType;
    public Bitmap cropBitmap;

    /**
     * Limits the "Please grant permission." toast to one per permission result; it is set back to
     * true after each result.
     */
    public boolean permissionWarned = true;
    public ArrayList<String> denied = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_camera);

        // 状态栏颜色 Colors of status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The status bar colour only takes effect while the window draws its system bar
        // backgrounds, which the flag added above enables.
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        // Request any permissions not yet granted
        String permissions[] ={
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        };
        ArrayList<String> denied=new ArrayList<String>();
        for(String permission :permissions)
        {
            if(ContextCompat.checkSelfPermission(this,permission)!=PackageManager.PERMISSION_GRANTED)
            {
                denied.add(permission);
            }
        }
        // With any permission missing, view setup waits for onRequestPermissionsResult (request
        // code 18), so cameraPreview stays null until then, which is why onStart and onStop check
        // it.
        if(!denied.isEmpty())
        {
            ActivityCompat.requestPermissions(this,denied.toArray(new String[denied.size()]),18);
        }

        else
        {
            takeType = getIntent().getIntExtra("take_type", 0);
            initViews();
            bindClickListeners();
        }
    }

    public final void initViews() {
        cameraPreview = findViewById(R.id.camera_preview);
        cropContainer = findViewById(R.id.ll_camera_crop_container);
        cropIcon = findViewById(R.id.iv_camera_crop);
        flashIcon = findViewById(R.id.iv_camera_flash);
        optionLayout = findViewById(R.id.ll_camera_option);
        resultLayout = findViewById(R.id.ll_camera_result);
        cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        focusHint = (TextView) findViewById(R.id.view_camera_crop_bottom);
        optionContainer = (FrameLayout) findViewById(R.id.fl_camera_option);
        cropLeftView = findViewById(R.id.view_camera_crop_left);


        // adjustment of crop rectangle size
        int screenWidth = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        int screenHeight = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        int cropHeight = (int) (screenWidth * 0.75);
        int cropWidth = (int) (cropHeight * 75f / 47f);
        int otherWidth = (int) ((screenHeight - cropWidth) / 2f);

        // The crop container gets the frame width at full height, the crop icon the exact frame
        // size, and the option column half of the leftover width.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(cropWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams cropParam = new LinearLayout.LayoutParams(cropWidth, cropHeight);
        LinearLayout.LayoutParams otherParam = new LinearLayout.LayoutParams(otherWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        cropContainer.setLayoutParams(param);
        cropIcon.setLayoutParams(cropParam);
        optionContainer.setLayoutParams(otherParam);

        switch (takeType) {
            case 1:
                Toast.makeText(this, getString(R.string.lbl_front_side), Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this, getString(R.string.lbl_back_side), Toast.LENGTH_LONG).show();
        }

        // Shows the preview 500 ms after setup; the Handler is made on the main thread here, so
        // the runnable already runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cameraPreview.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 500);
    }

    public final void bindClickListeners() {
        cameraPreview.setOnClickListener(this);
        flashIcon.setOnClickListener(this);
        findViewById(R.id.iv_camera_close).setOnClickListener(this);
        findViewById(R.id.iv_camera_take).setOnClickListener(this);
        final View ok = findViewById(R.id.iv_camera_result_ok);
        ok.setOnClickListener(this);
        findViewById(R.id.iv_camera_result_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.camera_preview) {
            cameraPreview.focus();
        } else if (id == R.id.iv_camera_close) {
            finish();
        } else if (id == R.id.iv_camera_take) {
            // ignore repeated taps within one second
            boolean isFastClick = true;
            long currentTime = System.currentTimeMillis();
            // lastClickTime is a static field on CameraHolder, so the one-second window holds even
            // across new instances of this activity.
            if (currentTime - CameraHolder.lastClickTime >= 1000L) {
                CameraHolder.lastClickTime = currentTime;
                isFastClick = false;
            }
            if (!isFastClick) {
                // Preview taps are turned off until cancel turns them back on, and the next
                // preview frame alone is delivered to PreviewFrameCallback. This uses
                // CameraHolder.camera, not cameraPreview.camera.
                cameraPreview.setEnabled(false);
                CameraHolder.camera.setOneShotPreviewCallback(new PreviewFrameCallback(this));
            }
        } else if (id == R.id.iv_camera_flash) {
            // Switches between torch and off: any mode other than OFF, such as auto, turns the
            // flash off, and with no open camera the icon shows off.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                boolean on = true;
                Camera camera = cameraPreview.camera;
                if (camera != null) {
                    Camera.Parameters parameters = camera.getParameters();
                    if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        cameraPreview.camera.setParameters(parameters);
                    } else {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        cameraPreview.camera.setParameters(parameters);
                        on = false;
                    }
                } else {
                    on = false;
                }
                flashIcon.setImageResource(on ? R.drawable.ic_flash_on_white_24dp : R.drawable.ic_flash_off_white_24dp);
            } else {
                Toast.makeText(this, R.string.no_flash, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.iv_camera_result_ok) {
            CropCallback cropCallback = new CropCallback(CameraActivity.this);
            CropOverlayView overlay = cropImageView.cropOverlayView;
            // With no corners on the overlay, confirming does nothing and the callback is not
            // called.
            if (overlay.topLeft != null) {
                // map the overlay corners onto the bitmap
                float maxScale = Math.max(overlay.bitmap.getWidth() * 1.0f / overlay.getWidth(),
                        overlay.bitmap.getHeight() * 1.0f / overlay.getHeight());
                Log.e("stk", "maxScale=" + maxScale);
                Point topLeft = new Point((int) ((overlay.topLeft.x - overlay.offsetX) * maxScale),
                        (int) ((overlay.topLeft.y - overlay.offsetY) * maxScale));
                Point topRight = new Point((int) ((overlay.topRight.x - overlay.offsetX) * maxScale),
                        (int) ((overlay.topRight.y - overlay.offsetY) * maxScale));
                Point bottomLeft = new Point((int) ((overlay.bottomLeft.x - overlay.offsetX) * maxScale),
                        (int) ((overlay.bottomLeft.y - overlay.offsetY) * maxScale));
                Point bottomRight = new Point((int) ((overlay.bottomRight.x - overlay.offsetX) * maxScale),
                        (int) ((overlay.bottomRight.y - overlay.offsetY) * maxScale));
                Log.e("stk", "bitmapPoints=" + topLeft.toString() + " " + topRight.toString() + " "
                        + bottomRight.toString() + " " + bottomLeft.toString() + " ");

                // keep only the pixels inside the selected quadrilateral
                Bitmap maskedBitmap = Bitmap.createBitmap(overlay.bitmap.getWidth() + 1, overlay.bitmap.getHeight() + 1,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(maskedBitmap);
                Paint paint = new Paint();
                Path path = new Path();
                path.moveTo(topLeft.x, topLeft.y);
                path.lineTo(topRight.x, topRight.y);
                path.lineTo(bottomRight.x, bottomRight.y);
                path.lineTo(bottomLeft.x, bottomLeft.y);
                path.close();
                canvas.drawPath(path, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(overlay.bitmap, 0.0f, 0.0f, paint);
                // Bounding box of the four corners; when it has zero width or height the callback
                // gets null instead of a bitmap.
                Rect bounds = new Rect(Math.min(topLeft.x, bottomLeft.x), Math.min(topLeft.y, topRight.y),
                        Math.max(bottomRight.x, topRight.x), Math.max(bottomRight.y, bottomLeft.y));
                if (bounds.width() > 0 && bounds.height() > 0) {
                    Bitmap croppedBitmap = Bitmap.createBitmap(maskedBitmap, bounds.left, bounds.top, bounds.width(), bounds.height());
                    Point cutTopLeft = new Point();
                    Point cutTopRight = new Point();
                    Point cutBottomLeft = new Point();
                    Point cutBottomRight = new Point();
                    // Cut points are the corners relative to the bounding box. For topLeft
                    // (10,20), topRight (200,0), bottomRight (210,90), bottomLeft (0,100) the box
                    // is 210x100 and the points come out as (10,20), (200,0), (210,90), (0,100).
                    cutTopLeft.x = topLeft.x > bottomLeft.x ? topLeft.x - bottomLeft.x : 0;
                    cutTopLeft.y = topLeft.y > topRight.y ? topLeft.y - topRight.y : 0;
                    cutTopRight.x = topRight.x > bottomRight.x ? bounds.width() : bounds.width() - Math.abs(bottomRight.x - topRight.x);
                    cutTopRight.y = topLeft.y > topRight.y ? 0 : Math.abs(topLeft.y - topRight.y);
                    cutBottomLeft.x = topLeft.x > bottomLeft.x ? 0 : Math.abs(topLeft.x - bottomLeft.x);
                    cutBottomLeft.y = bottomLeft.y > bottomRight.y ? bounds.height() : bounds.height() - Math.abs(bottomRight.y - bottomLeft.y);
                    cutBottomRight.x = topRight.x > bottomRight.x ? bounds.width() - Math.abs(bottomRight.x - topRight.x) : bounds.width();
                    cutBottomRight.y = bottomLeft.y > bottomRight.y ? bounds.height() - Math.abs(bottomRight.y - bottomLeft.y) : bounds.height();
                    Log.e("stk", croppedBitmap.getWidth() + "x" + croppedBitmap.getHeight());
                    Log.e("stk", "cutPoints=" + cutTopLeft.toString() + " " + cutTopRight.toString() + " "
                            + cutBottomRight.toString() + " " + cutBottomLeft.toString() + " ");

                    // warp the quadrilateral onto a rectangle
                    float width = croppedBitmap.getWidth();
                    float height = croppedBitmap.getHeight();
                    float[] src = {cutTopLeft.x, cutTopLeft.y, cutTopRight.x, cutTopRight.y,
                            cutBottomRight.x, cutBottomRight.y, cutBottomLeft.x, cutBottomLeft.y};
                    // A four-point setPolyToPoly gives a perspective matrix that sends the cut
                    // quadrilateral onto the full rectangle; concatenating it on the canvas warps
                    // whatever is drawn next.
                    float[] dst = {0.0f, 0.0f, width, 0.0f, width, height, 0.0f, height};
                    Matrix matrix = new Matrix();
                    matrix.setPolyToPoly(src, 0, dst, 0, 4);
                    Bitmap resultBitmap = Bitmap.createBitmap(croppedBitmap.getWidth(), croppedBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas resultCanvas = new Canvas(resultBitmap);
                    resultCanvas.concat(matrix);
                    int meshWidth = overlay.meshWidth;
                    int meshHeight = overlay.meshHeight;
                    int bitmapWidth = croppedBitmap.getWidth();
                    int bitmapHeight = croppedBitmap.getHeight();
                    // Holds one x,y pair per mesh point. The vertices are spaced evenly over the
                    // cropped bitmap, so the mesh itself adds no distortion and the warp comes
                    // from the matrix.
                    float[] verts = new float[(meshHeight + 1) * (meshWidth + 1) * 2];
                    float cellWidth = (float) bitmapWidth / meshWidth;
                    float cellHeight = (float) bitmapHeight / meshHeight;
                    for (int row = 0; row <= overlay.meshHeight; row++) {
                        for (int col = 0; col <= overlay.meshWidth; col++) {
                            int index = col * 2 + (overlay.meshHeight + 1) * 2 * row;
                            verts[index] = col * cellWidth;
                            verts[index + 1] = row * cellHeight;
                        }
                    }
                    resultCanvas.drawBitmapMesh(croppedBitmap, meshWidth, meshHeight, verts, 0, null, 0, null);
                    // The straightened bitmap is the same size as the cropped box.
                    cropCallback.onCropFinished(resultBitmap);
                } else {
                    cropCallback.onCropFinished(null);
                }
            }
        } else if (id == R.id.iv_camera_result_cancel) {
            // Turns preview taps back on after a capture, reopens the camera and restarts the
            // preview before the capture views are shown again.
            cameraPreview.setEnabled(true);
            cameraPreview.prepareCamera();
            if (cameraPreview.camera != null) cameraPreview.camera.startPreview();
            flashIcon.setImageResource(R.drawable.ic_flash_off_white_24dp);
            resetToPreview();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // granted stays true only if no result is DENIED; an empty result array, which the
        // platform returns when the request is interrupted, leaves it true.
        boolean granted=true;
        for(int i=0;i<permissions.length;i++)
        {
            if(grantResults[i]==PackageManager.PERMISSION_DENIED)
            {
                granted=false;
                // shouldShowRequestPermissionRationale returns false after a denial with "don't
                // ask again", which is when the toast is shown.
                if(!ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[i]))
                {
                    if(permissionWarned)
                    {
                        Toast.makeText(this,"Please grant permission.",Toast.LENGTH_SHORT).show();
                        permissionWarned=false;
                    }
                }
            }
        }
        permissionWarned=true;
        if(granted)
        {
            Log.d("onRequestPermission","onRequestPermissionsResult: granted");
            // Same setup as the granted path in onCreate; on any denial the activity closes
            // instead.
            takeType = getIntent().getIntExtra("take_type", 0);
            initViews();
            bindClickListeners();
        }
        else
        {
            Log.d("onRequestPermission","onRequestPermissionsResult: denied");
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // cameraPreview is null while permissions are still pending, so nothing is prepared then.
        if (cameraPreview != null) {
            cameraPreview.prepareCamera();
            SensorController sensorController = cameraPreview.sensorController;
            if (sensorController != null) {
                // Sensor state is reset so motion is measured fresh after each restart rather than
                // against readings from before the stop.
                sensorController.status = SensorController.STATUS_NONE;
                sensorController.focusing = false;
                sensorController.lastX = 0;
                sensorController.lastY = 0;
                sensorController.lastZ = 0;
                sensorController.sensorManager.registerListener(sensorController, sensorController.sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
                // A new focus listener is attached on each start; onStop detaches it.
                cameraPreview.sensorController.focusListener = new CameraFocusListener(cameraPreview);
            }
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        if (cameraPreview != null) {
            SensorController sensorController = cameraPreview.sensorController;
            if (sensorController != null) {
                sensorController.focusListener = null;
                // Unregistering stops sensor events while the activity is not visible.
                sensorController.sensorManager.unregisterListener(sensorController, sensorController.sensor);
            }
        }
    }
    /**
     * Shows the preview, crop frame and options again, hides the crop and result views, and
     * refocuses.
     */
    public final void resetToPreview() {
        cropIcon.setVisibility(View.VISIBLE);
        cameraPreview.setVisibility(View.VISIBLE);
        optionLayout.setVisibility(View.VISIBLE);
        cropImageView.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        focusHint.setText(getString(R.string.touch_to_focus));
        cameraPreview.focus();
    }
}
