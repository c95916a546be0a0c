/*
 * Builds the shown image once in onCreate. Two posted steps then size the image view to fit the
 * frame and place the corners over it through CropLayoutTask. Done reads the dragged corners back
 * from PolygonView and adds the scale needed to map them onto the file at full size.
 */
package com.android.inder.scanapp.feature.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.android.inder.scanapp.customWidget.PolygonView;
import com.taltarix.scanapp.R;

import java.util.HashMap;

import c.a.a.a.e.edit.CropLayoutTask;
import c.a.a.a.e.share.ShareActivity;
import imaging.processing.util.export.ImageExporter;

/**
 * Shows the image at "path" turned by "rotation" degrees, with four corners to drag. Done returns
 * the corners as "Point1".."Point4" in the shown image's pixels and "Ratio", the factor to the full
 * image's pixels.
 */
public class CropActivity extends ShareActivity {
    public ImageView imageView;
    public PolygonView polygonView;
    public String path;
    public float rotation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.lbl_crop);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        imageView = findViewById(R.id.imageView);
        polygonView = findViewById(R.id.polygonView);

        path = getIntent().getStringExtra("path");
        rotation = getIntent().getFloatExtra("rotation", 0);
        int side = getResources().getDisplayMetrics().widthPixels;
        // Decoded at a reduced size for display; the full file is only measured, in
        // onOptionsItemSelected.
        Bitmap bitmap = ImageExporter.decodeSampledBitmap(path, side / 2, side / 2);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // Rotated with filtering into a new bitmap; for 90 or 270 degrees its width and height are
        // swapped.
        Bitmap shown = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(shown);

        // Once the frame has its size, the image is fitted inside it, and the corners are placed
        // after that layout.
        View frame = findViewById(R.id.cropFrame);
        frame.post(() -> {
            int padding = polygonView.padding;
            // The largest scale that fits inside the frame less padding on both sides. A frame of
            // 1000 by 1400, padding 40 and an image of 500 by 700 give min(1.84, 1.89) = 1.84, so
            // the view is 920 by 1288.
            float scale = Math.min((frame.getWidth() - 2f * padding) / shown.getWidth(), (frame.getHeight() - 2f * padding) / shown.getHeight());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(shown.getWidth() * scale), Math.round(shown.getHeight() * scale));
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);
            // Posted again so the corners are placed only after the image view has been laid out
            // at its new size.
            imageView.post(new CropLayoutTask(this, padding));
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            HashMap<Integer, PointF> points = polygonView.getPoints();
            Pair<Integer, Integer> size = ImageExporter.getImageSize(path);
            // A quarter turn swaps the sides of the full image.
            int fullWidth = ((int) rotation / 90) % 2 == 0 ? size.second : size.first;
            Intent result = new Intent();
            for (int i = 0; i < 4; i++) {
                // Corners are put as Parcelable PointF extras for keys 0 to 3, so Point1 is the
                // top-left corner.
                result.putExtra("Point" + (i + 1), points.get(i));
            }
            // For example, a full width of 3000 pixels over a shown width of 920 gives a ratio of
            // about 3.26.
            result.putExtra("Ratio", (double) fullWidth / imageView.getWidth());
            setResult(RESULT_OK, result);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Leaving this way sets no result, so the caller sees a cancel.
        onBackPressed();
        return true;
    }
}
