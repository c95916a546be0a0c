/*
 * Runs once per card side, after the crop is confirmed. The bitmap is written as a JPEG at quality
 * 100, and its path is appended to the list this screen was started with. That list then either
 * travels on to the next screen or goes back as the result.
 */
package app.camera.id.support;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.taltarix.idcardcamera.camera.CameraActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Saves the straightened card side under the app's TEMP folder. After the front (take_type 1) the
 * back is taken by a new CameraActivity (take_type 2), which is handed the paths so far and
 * answers the caller in this one's place; after any other side the screen finishes with result
 * code 17 and every path in "image_path".
 */
public class CropCallback {

    public CameraActivity activity;

    public CropCallback(CameraActivity activity) {
        this.activity = activity;
    }

    public void onCropFinished(Bitmap bitmap) {
        // An empty selection keeps the result screen, so the corners can be set again.
        if (bitmap == null) return;
        String path;
        try {
            // createTempFile adds a unique middle part to the name, so the front and back files
            // never overwrite each other.
            File file = File.createTempFile("idCard", ".jpg", activity.getExternalFilesDir("TEMP"));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            path = file.getAbsolutePath();
        } catch (IOException e) {
            Log.e("CropCallback", "save card", e);
            return;
        }
        // The front screen has no such extra, so its list starts empty. The back screen receives
        // the front's path here and ends with two entries.
        ArrayList<String> paths = activity.getIntent().getStringArrayListExtra("image_path");
        if (paths == null) paths = new ArrayList<String>();
        paths.add(path);
        if (activity.takeType == 1) {
            Intent intent = new Intent(activity, CameraActivity.class);
            intent.putExtra("take_type", 2);
            intent.putStringArrayListExtra("image_path", paths);
            // With this flag the new screen's setResult reaches the original caller, so this
            // screen finishes without setting a result of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            activity.startActivity(intent);
        } else {
            Intent data = new Intent();
            data.putStringArrayListExtra("image_path", paths);
            activity.setResult(17, data);
        }
        activity.finish();
    }
}
