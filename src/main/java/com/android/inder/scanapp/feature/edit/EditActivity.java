/*
 * Lets the user filter, crop and rotate one scanned page and returns the settings plus a rendered
 * preview file to the calling screen. onCreate decodes the file named by the "path" extra at
 * reduced size into originalMat, which keeps the uncropped pixels, and sourceMat, which every
 * render reads and a crop replaces. Choosing a filter or moving a seekbar starts a
 * ProcessImageTask for the large view. When the first one finishes, a chain of FilterPreviewTasks
 * renders the seven thumbnails one at a time. All renders go through the synchronized
 * renderFilter, which writes the shared workingMat and processedBitmap fields.
 */
package com.android.inder.scanapp.feature.edit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.taltarix.scanapp.R;
import c.a.a.a.e.edit.EditAnimatorListener;
import c.a.a.a.e.share.ShareActivity;
import scan.model.QuadrilateralState;
import imaging.processing.util.export.ImageExporter;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.HashMap;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Extends ShareActivity and adds the editing screen. Most state is held in public fields shared by
 * the listeners, the inner tasks and the menu handlers.
 */
public class EditActivity extends ShareActivity {

  public ImageView modifyImageView;
  public TextView percentView;
  public ImageView originalView;
  public ImageView greyView;
  public ImageView sharpView;
  public ImageView blackWhite1View;
  public ImageView blackWhite2View;
  public ImageView perfectView;
  public ImageView denoisedView;
  public LinearLayout originalLayout;
  public LinearLayout greyLayout;
  public LinearLayout sharpLayout;
  public LinearLayout blackWhite1Layout;
  public LinearLayout blackWhite2Layout;
  public LinearLayout denoisedLayout;
  public LinearLayout perfectLayout;
  public Bitmap originalBitmap;
  public Bitmap processedBitmap;
  public FilterType filterType;
  /**
   * Full-resolution size of the file. It is static, so it is shared by every instance of this
   * screen.
   */
  public static int imageWidth, imageHeight;
  public QuadrilateralState imageProperty;
  /**
   * Decoded height divided by full height. It maps full-resolution corner points onto the smaller
   * Mats.
   */
  public double scaleFactor;
  public String path;
  public Mat workingMat, originalMat, sourceMat;
  public int cachedHeight = 0, cachedWidth = 0;
  public boolean actionsEnabled = true;
  /**
   * Must stay odd. The seekbar keeps it as 1 + 2k, and the default 9 matches a progress of 4.
   */
  public int blockSize = 9;
  public boolean firstLoad = true;
  public double contrast = 2.0;
  public SharedPreferences prefs;
  public ProcessImageTask processTask;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit);
    modifyImageView = findViewById(R.id.imageView_modify);
    percentView = findViewById(R.id.tvShowPercent);
    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.lbl_edit);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    originalView = findViewById(R.id.ivOriginal);
    greyView = findViewById(R.id.ivGrey);
    sharpView = findViewById(R.id.ivSharp);
    blackWhite1View = findViewById(R.id.ivBnW1);
    blackWhite2View = findViewById(R.id.ivBnW2);
    denoisedView = findViewById(R.id.ivDenoised);
    perfectView = findViewById(R.id.ivPerfect);

    originalLayout = findViewById(R.id.llOriginal);
    greyLayout = findViewById(R.id.llGrey);
    sharpLayout = findViewById(R.id.llSharp);
    blackWhite1Layout = findViewById(R.id.llBlackNWhite1);
    blackWhite2Layout = findViewById(R.id.llBlackNWhite2);
    denoisedLayout = findViewById(R.id.llDenoised);
    perfectLayout = findViewById(R.id.llPerfect);

    SeekBar controlSeekbar = (SeekBar) findViewById(R.id.seekBar2);
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // The stored preference string is used as an index into FilterType.values(). The default "3"
    // selects BLACK_AND_WHITE1, and any value outside 0–6 throws.
    int thresholdType = Integer.parseInt(prefs.getString("pref_scanningType", "3"));
    filterType = FilterType.values()[thresholdType];
    controlSeekbar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Higher progress gives a smaller block: progress 0 gives 19 and progress 4 gives 11.
            // The value is updated before the range check, so it changes even when no render
            // follows.
            blockSize = 1 + 2 * (9 - progress);
            if (progress > -1 && progress < 11) {
              // Converts the 0–10 position to a percentage; progress 7 shows 70.
              int value1 = (int) (progress * 100) / 10;

              percentView.setVisibility(View.VISIBLE);
              percentView.setText(value1 + getString(R.string.lbl_pop));

              // A cancelled AsyncTask does not call onPostExecute, so a stale render cannot
              // overwrite the newer one in the view.
              if (processTask.getStatus() == AsyncTask.Status.RUNNING) {
                processTask.cancel(true);
              }
              processTask = new ProcessImageTask(filterType, modifyImageView);
              processTask.execute();
            }
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {}

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
            percentView.setVisibility(View.GONE);
          }
        });
    SeekBar sizeSeekbar = (SeekBar) findViewById(R.id.contrastSeekbar);
    sizeSeekbar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Maps progress 0–10 linearly onto 1.5–2.5; progress 5 gives the default 2.0.
            contrast = 1.5 + 0.1 * progress;
            if (progress > -1 && progress < 11) {
              int value1 = (int) (progress * 100) / 10;
              percentView.setVisibility(View.VISIBLE);
              percentView.setText(value1 + getString(R.string.lbl_contrast));

              if (processTask.getStatus() == AsyncTask.Status.RUNNING) {
                processTask.cancel(true);
              }
              processTask = new ProcessImageTask(filterType, modifyImageView);
              processTask.execute();
            }
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {}

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
            percentView.setVisibility(View.GONE);
          }
        });

    // OpenCV must be loaded before any Mat is created below. If loading fails, the screen closes
    // instead.
    if (!OpenCVLoader.initDebug()) {
      finish();
      return;
    }
    path = getIntent().getExtras().getString("path");
    // Half the screen width is used as both the requested width and height for the sampled decode.
    int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
    originalBitmap = ImageExporter.decodeSampledBitmap(path, width, width);

    if (originalBitmap == null) {
      Toast.makeText(this, R.string.lbl_file_missing_error, Toast.LENGTH_LONG).show();
      finish();
      return;
    }

    // The size pair is read with second as the width and first as the height.
    imageWidth = (Integer) ImageExporter.getImageSize(path).second;
    imageHeight = (Integer) ImageExporter.getImageSize(path).first;
    // The default quad is the whole image, keyed 0–3 in the order top-left, top-right,
    // bottom-left, bottom-right, in full-resolution pixels.
    HashMap<Integer, PointF> points = new HashMap<>();
    points.put(0, new PointF(0, 0));
    points.put(1, new PointF(imageWidth, 0));
    points.put(2, new PointF(0, imageHeight));
    points.put(3, new PointF(imageWidth, imageHeight));
    imageProperty = new QuadrilateralState(path, ImageExporter.toPointArray(points), filterType);
    // Example: a 1000-pixel decoded height from a 4000-pixel file gives 0.25.
    scaleFactor = originalBitmap.getHeight() * 1.0 / imageHeight;

    // The 8-bit four-channel type matches the bitmap's ARGB pixels.
    originalMat = new Mat(originalBitmap.getHeight(), originalBitmap.getWidth(), CvType.CV_8UC4);
    Utils.bitmapToMat(originalBitmap, originalMat);
    // The bitmap is recycled once its pixels are copied, so later code reads only the Mats.
    originalBitmap.recycle();
    sourceMat = originalMat.clone();

    // Each tile stores its filter in the field, so the seekbars and Save use it. selectFilter then
    // highlights the tile and renders.
    originalLayout.setOnClickListener(
        v -> {
          filterType = FilterType.ORIGINAL;
          selectFilter(filterType, modifyImageView);
        });
    sharpLayout.setOnClickListener(
        v -> {
          filterType = FilterType.SHARP;
          selectFilter(filterType, modifyImageView);
        });
    greyLayout.setOnClickListener(
        v -> {
          filterType = FilterType.GRAYSCALE;
          selectFilter(filterType, modifyImageView);
        });
    blackWhite1Layout.setOnClickListener(
        v -> {
          filterType = FilterType.BLACK_AND_WHITE1;
          selectFilter(filterType, modifyImageView);
        });
    blackWhite2Layout.setOnClickListener(
        v -> {
          filterType = FilterType.BLACK_AND_WHITE2;
          selectFilter(filterType, modifyImageView);
        });
    perfectLayout.setOnClickListener(
        v -> {
          filterType = FilterType.PERFECT;
          selectFilter(filterType, modifyImageView);
        });

    denoisedLayout.setOnClickListener(
        v -> {
          filterType = FilterType.DENOISED;
          selectFilter(filterType, modifyImageView);
        });

    // This first render uses the filter taken from the preference. Its completion starts the
    // thumbnail chain.
    selectFilter(filterType, modifyImageView);
  }

  /**
   * Renders the current filter into one view. contrast and blockSize are read from the activity
   * when the render runs, not when the task is created.
   */
  public class ProcessImageTask extends AsyncTask<Void, Void, Bitmap> {
    public FilterType filterType;
    public ImageView targetView;

    public ProcessImageTask(FilterType filterType, ImageView targetView) {
      this.filterType = filterType;
      this.targetView = targetView;
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    public Bitmap doInBackground(Void... uri) {
      // Raises the worker thread's priority so the visible image is not starved by other
      // background work.
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
      return renderFilter(filterType);
    }

    @Override
    public void onPostExecute(Bitmap result) {
      super.onPostExecute(result);
      targetView.setImageBitmap(result);
      // firstLoad makes the thumbnail chain start once, after the first large render, and never
      // again for later renders.
      if (firstLoad) {
        previewFilter(EditActivity.this, 1);
        firstLoad = false;
      }
    }
  }

  /**
   * Maps levels 1–7 to one filter and its thumbnail view each. Any other level starts nothing.
   */
  public static void previewFilter(EditActivity activity, int level) {
    switch (level) {
      case 1:
        activity.new FilterPreviewTask(
                FilterType.ORIGINAL, level, activity.originalView)
            .execute();
        break;
      case 2:
        activity.new FilterPreviewTask(
                FilterType.GRAYSCALE, level, activity.greyView)
            .execute();
        break;
      case 3:
        activity.new FilterPreviewTask(
                FilterType.PERFECT, level, activity.perfectView)
            .execute();
        break;
      case 4:
        activity.new FilterPreviewTask(
                FilterType.BLACK_AND_WHITE1, level, activity.blackWhite1View)
            .execute();
        break;
      case 5:
        activity.new FilterPreviewTask(
                FilterType.BLACK_AND_WHITE2, level, activity.blackWhite2View)
            .execute();
        break;
      case 6:
        activity.new FilterPreviewTask(
                FilterType.SHARP, level, activity.sharpView)
            .execute();
        break;
      case 7:
        activity.new FilterPreviewTask(
                FilterType.DENOISED, level, activity.denoisedView)
            .execute();
        break;
    }
  }

  /**
   * Renders one thumbnail, then starts the next level. Thumbnails therefore appear in the order
   * ORIGINAL, GRAYSCALE, PERFECT, BLACK_AND_WHITE1, BLACK_AND_WHITE2, SHARP, DENOISED, using the
   * contrast and blockSize current at each render.
   */
  public class FilterPreviewTask extends AsyncTask<Void, Void, Bitmap> {
    public FilterType filterType;
    public ImageView targetView;
    public int level = 0;

    public FilterPreviewTask(FilterType filterType, int level, ImageView targetView) {
      this.filterType = filterType;
      this.targetView = targetView;
      this.level = level;
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    public Bitmap doInBackground(Void... uri) {
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
      // renderFilter also leaves its output in the shared workingMat and processedBitmap fields,
      // which a later render replaces; onPostExecute gets this render's own bitmap.
      return renderFilter(filterType);
    }

    @Override
    public void onPostExecute(Bitmap result) {
      super.onPostExecute(result);
      // The bitmap is shown at once. Glide then loads the same bitmap again, center-cropped to
      // fill the thumbnail.
      targetView.setImageBitmap(result);
      Glide.with(EditActivity.this)
          .load(result)
          .apply(
              RequestOptions.bitmapTransform(
                  new CenterCrop()))
          .into(targetView);
      // chain the previews one after another through all filters
      if (level < 7) {
        previewFilter(EditActivity.this, ++level);
      }
    }
  }

  /**
   * Synchronized on the activity, so the large view's task and a thumbnail task never run filters
   * at the same time. The source is cloned first, so applyFilter never alters sourceMat and every
   * filter starts from the same pixels.
   */
  public synchronized Bitmap renderFilter(FilterType filterType) {
    workingMat = sourceMat.clone();
    ImageExporter.applyFilter(workingMat, filterType, contrast, blockSize, 4.0f);
    // The bitmap is sized cols by rows, in ARGB_8888 to match the four-channel Mat.
    this.processedBitmap =
        Bitmap.createBitmap(workingMat.cols(), workingMat.rows(), Bitmap.Config.ARGB_8888);
    Mat mat = workingMat;
    if (mat == null) {
      throw new IllegalArgumentException("mat == null");
    }
    if (this.processedBitmap == null) {
      throw new IllegalArgumentException("bmp == null");
    }
    // This is the native call behind OpenCV's Utils.matToBitmap. false means the alpha channel is
    // not premultiplied.
    Utils.nMatToBitmap2(mat.nativeObj, this.processedBitmap, false);
    return this.processedBitmap;
  }

  /**
   * All seven tiles are reset to the border drawable before the chosen one is filled. The new task
   * is stored in processTask so the seekbars can cancel it.
   */
  public final void selectFilter(FilterType filterType, ImageView targetView) {
    originalLayout.setBackground(getDrawable(R.drawable.preview_border));
    sharpLayout.setBackground(getDrawable(R.drawable.preview_border));
    greyLayout.setBackground(getDrawable(R.drawable.preview_border));
    blackWhite1Layout.setBackground(getDrawable(R.drawable.preview_border));
    blackWhite2Layout.setBackground(getDrawable(R.drawable.preview_border));
    perfectLayout.setBackground(getDrawable(R.drawable.preview_border));
    denoisedLayout.setBackground(getDrawable(R.drawable.preview_border));

    switch (filterType) {
      case ORIGINAL:
        originalLayout.setBackgroundColor(
            ContextCompat.getColor(this, R.color.colorPrimaryDark));
        break;
      case SHARP:
        sharpLayout.setBackgroundColor(
            ContextCompat.getColor(this, R.color.colorPrimaryDark));
        break;
      case GRAYSCALE:
        greyLayout.setBackgroundColor(
            ContextCompat.getColor(this, R.color.colorPrimaryDark));
        break;
      case BLACK_AND_WHITE1:
        blackWhite1Layout.setBackgroundColor(
            ContextCompat.getColor(this, R.color.colorPrimaryDark));
        break;
      case BLACK_AND_WHITE2:
        blackWhite2Layout.setBackgroundColor(
            ContextCompat.getColor(this, R.color.colorPrimaryDark));
        break;
      case PERFECT:
        perfectLayout.setBackgroundColor(
            ContextCompat.getColor(this, R.color.colorPrimaryDark));
        break;
      case DENOISED:
        denoisedLayout.setBackgroundColor(
            ContextCompat.getColor(this, R.color.colorPrimaryDark));
        break;
    }
    processTask = new ProcessImageTask(filterType, targetView);
    processTask.execute();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // 112 is the request code used when the crop action starts CropActivity.
    if (requestCode == 112 && resultCode == RESULT_OK) {
      PointF point1 = (PointF) data.getExtras().get("Point1");
      PointF point2 = (PointF) data.getExtras().get("Point2");
      PointF point3 = (PointF) data.getExtras().get("Point3");
      PointF point4 = (PointF) data.getExtras().get("Point4");

      HashMap<Integer, PointF> points = new HashMap<>();
      points.put(0, point1);
      points.put(1, point2);
      points.put(2, point3);
      points.put(3, point4);
      org.opencv.core.Point[] pointD = ImageExporter.toPointArray(points);
      // The four returned corners are scaled by the returned Ratio extra and copied into
      // imageProperty in the same 0–3 order.
      ImageExporter.scalePoints(pointD, (Double) data.getExtras().get("Ratio"));
      for (int i = 0; i < 4; i++) {
        imageProperty.xs[i] = pointD[i].x;
        imageProperty.ys[i] = pointD[i].y;
      }

      double rotation = modifyImageView.getRotation();
      // The accumulated view rotation is reduced to quarter turns; 450 degrees gives 5 % 4 = 1.
      int rotate = ((int) (rotation / 90)) % 4;
      // Turns the corner points once per quarter turn, alternating the dimension passed. For 270
      // degrees the calls use imageHeight, then imageWidth, then imageHeight.
      for (int i = rotate; i > 0; i--) {
        if (i % 2 == 0) {
          this.imageProperty.rotate(imageWidth);
        } else {
          this.imageProperty.rotate(imageHeight);
        }
      }
      // The crop always starts from the uncropped originalMat, so repeated crops do not stack on
      // an earlier crop.
      Mat croppedMat = originalMat;
      org.opencv.core.Point[] actualpoints = imageProperty.getPoints();
      // scaleFactor converts the full-resolution corners into the decoded Mat's pixel coordinates.
      ImageExporter.scalePoints(actualpoints, scaleFactor);
      sourceMat = ImageExporter.cropToQuadrilateral(croppedMat, actualpoints);
      // This render runs on the UI thread, not through a task.
      modifyImageView.setImageBitmap(renderFilter(filterType));
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_edit, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      case R.id.action_save:
        {
          Intent result = new Intent();
          // The chosen contrast, block size and filter are stored so the caller can repeat the
          // same processing.
          imageProperty.sharpness = contrast;
          imageProperty.blockSize = blockSize;
          imageProperty.filterType = filterType;
          // The chosen filter is rendered again here: workingMat holds whichever render ran last,
          // often another filter's thumbnail.
          Mat workingMat = sourceMat.clone();
          ImageExporter.applyFilter(workingMat, filterType, contrast, blockSize, 4.0f);
          // imwrite expects channels in BGR(A) order, while the Mat holds RGBA from bitmapToMat.
          // Only these two filters are reordered here.
          if (filterType == FilterType.ORIGINAL || filterType == FilterType.PERFECT) {
            Imgproc.cvtColor(workingMat, workingMat, Imgproc.COLOR_RGBA2BGRA);
          }
          imageProperty.angle = modifyImageView.getRotation();
          // The cast applies to the rotation before dividing: 90 gives a clockwise turn, 180 a
          // half turn and 270 a counterclockwise turn.
          int numOfRotations = (int) modifyImageView.getRotation() / 90 % 4;
          if (numOfRotations == 1) {
            Core.rotate(workingMat, workingMat, Core.ROTATE_90_CLOCKWISE);
          } else if (numOfRotations == 2) {
            Core.rotate(workingMat, workingMat, Core.ROTATE_180);
          } else if (numOfRotations == 3) {
            Core.rotate(workingMat, workingMat, Core.ROTATE_90_COUNTERCLOCKWISE);
          }
          // The preview goes to a new temp JPEG in the app's external "TEMP" directory. If writing
          // fails, the "preview" extra is omitted but the result is still returned.
          try {
            File tempImage =
                File.createTempFile(
                    "tmp",
                    ".jpg",
                    getExternalFilesDir("TEMP"));
            Imgcodecs.imwrite(tempImage.getAbsolutePath(), workingMat);
            result.putExtra("preview", tempImage.getAbsolutePath());
          } catch (Exception e) {
            e.printStackTrace();
          }

          result.putExtra("imageProperty", imageProperty);
          setResult(RESULT_OK, result);
          finish();
          break;
        }
      case R.id.action_crop:
        // Skipped while actionsEnabled is false. The current view rotation is passed along with
        // the path.
        if (actionsEnabled) {
          Intent i = new Intent(EditActivity.this, CropActivity.class);
          i.putExtra("path", path);
          i.putExtra("rotation", modifyImageView.getRotation());
          startActivityForResult(i, 112);
        }
        break;
      case R.id.action_rotate:
        // The size is recorded only at an even number of quarter turns. A mid-animation angle such
        // as 45 gives 0.5, which is not 0.
        if (((modifyImageView.getRotation() / 90) % 2) == 0) {
          cachedHeight = modifyImageView.getHeight();
          cachedWidth = modifyImageView.getWidth();
        }
        if (actionsEnabled) {
          float scale = 1.0f;
          // A portrait bitmap that is about to turn sideways is shrunk by width/height so it fits
          // the view; a 1080×1500 view gives 0.72. Turning back to an even angle resets the scale
          // to 1.0.
          if (processedBitmap.getHeight() > processedBitmap.getWidth()
              && ((modifyImageView.getRotation() / 90) % 2) == 0) {
            scale *= (1.0f * cachedWidth / cachedHeight);
          }
          modifyImageView
              .animate()
              .rotationBy(90)
              .scaleX(scale)
              .scaleY(scale)
              .setDuration(150)
              .setInterpolator(new LinearInterpolator())
              .setListener(new EditAnimatorListener(this))
              .start();
        }
        break;
    }
    // This runs after the Save case too, once finish has already been requested.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  /**
   * The constant order matters, because the stored preference is read as an index into values().
   */
  public enum FilterType {
    ORIGINAL,
    GRAYSCALE,
    PERFECT,
    BLACK_AND_WHITE1,
    BLACK_AND_WHITE2,
    SHARP,
    DENOISED
  }
}
