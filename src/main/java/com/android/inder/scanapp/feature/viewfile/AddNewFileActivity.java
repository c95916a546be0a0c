/*
 * Collects pages for a scanned document and saves them as a new file or adds them to an existing
 * one. On creation it opens one capture source, chosen by the CAPTURE_MODE extra: the in-app
 * camera, the ID card camera or a gallery picker. Each returned image passes through
 * ProcessImagesTask, which copies it into app storage, writes a filtered preview with processImage
 * and appends to three index-aligned lists. GalleryAdapter shows the previews in a horizontal
 * snapping list. On save, database rows are written, the quadrilateral states go to
 * ImageProcessingService and the activity finishes. resultReceived is set on each result and
 * cleared in onStop, and onResume uses it to decide whether an empty screen closes.
 */
package com.android.inder.scanapp.feature.viewfile;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.request.RequestOptions;


import com.android.inder.scanapp.feature.edit.EditActivity;
import com.android.inder.scanapp.service.ImageProcessingService;
import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.esafirm.imagepicker.features.ImagePickerConfig;
import com.esafirm.imagepicker.features.ImagePickerSavePath;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.helper.IpLogger;
import com.esafirm.imagepicker.model.Image;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.taltarix.idcardcamera.camera.CameraActivity;
import com.taltarix.scanapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import imaging.processing.util.export.ImageExporter;
import imaging.processing.util.export.ImageFiles;
import scan.database.ScanDatabaseHelper;
import c.a.a.a.e.share.ShareActivity;
import app.gallery.listeners.DeleteItemListener;
import app.gallery.listeners.EditItemListener;
import app.gallery.listeners.EmptyClickListener;
import scan.model.QuadrilateralState;

public class   AddNewFileActivity extends ShareActivity {
    public EditText nameInput;
    public RecyclerView previewRecycler;
    public ImageButton saveButton;
    public FloatingActionButton galleryButton, addButton;
    public Toolbar toolbar;
    /**
     * groupId is -1 for a new file, otherwise the id of the file that pages are added to;
     * captureMode picks the source in onCreate (0 camera, 2 ID card camera, anything else the
     * gallery picker); editIndex is the list position that a 1212 edit result replaces.
     */
    public int groupId, captureMode, editIndex;
    /**
     * Set when a capture result arrives and cleared in onStop; onResume reads it to decide whether
     * to close.
     */
    public boolean resultReceived;
    /**
     * Index i of previewPaths, scannedPaths and imageProperties describes the same page, because
     * doInBackground appends to all three together; previewPaths is the list the adapter displays.
     */
    public ArrayList<String> previewPaths, scannedPaths;
    public ArrayList<QuadrilateralState> imageProperties;
    /**
     * False while ProcessImagesTask runs, so save clicks are ignored until the lists stop
     * changing.
     */
    public Boolean ready = true;
    public ScanDatabaseHelper dbHelper;
    public String firstImagePath, secondImagePath;
    public SharedPreferences prefs;

    /**
     * Decodes the image downsampled against half the screen width, converts it to OpenCV's BGRA
     * channel order, applies the filter picked by the pref_scanningType preference and writes a
     * temporary JPEG under the TEMP files directory. It returns that file's path, or null after
     * logging if any step throws. For example, on a 1080 px wide screen the decode targets 540 x
     * 540.
     */
    public String processImage(String pathOfOriginImage) {
        try {
            File file = File.createTempFile("tmp", ".jpg", AddNewFileActivity.this.getExternalFilesDir("TEMP"));

                int dimension = Resources.getSystem().getDisplayMetrics().widthPixels;
                Bitmap bitmap = ImageExporter.decodeSampledBitmap(pathOfOriginImage, dimension / 2, dimension / 2);
                // A four-channel 8-bit Mat, the type that Utils.bitmapToMat fills from the bitmap.
                Mat mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
                Utils.bitmapToMat(bitmap, mat);
                // The pixels now live in the Mat, so the bitmap's memory is released straight
                // away.
                bitmap.recycle();
                Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGBA2BGRA);

                // The preference holds an index as a string (default "3") into
                // FilterType.values(); a non-numeric or out-of-range value throws here and the
                // method returns null.
                ImageExporter.applyFilter(mat, EditActivity.FilterType.values()[Integer.parseInt(prefs.getString("pref_scanningType", "3"))],
                        2.0, 9, 2.0f);

                Imgcodecs.imwrite(file.getAbsolutePath(), mat);
                return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e("mapp", "m", e);
        }
        return null;
    }

    /**
     * Runs the given image paths through copy, preview and default-corner setup off the UI thread,
     * then rebuilds the preview list on the UI thread.
     */
    public class ProcessImagesTask extends AsyncTask<Void, Void, Void> {
        public String imagePaths[];

        public ProcessImagesTask(String[] imagePaths) {
            this.imagePaths = imagePaths;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shows the loading panel and detaches the add button's listener, so no new capture
            // starts while the lists are being filled.
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            addButton.setOnClickListener(null);
            ready = false;
            ((TextView) findViewById(R.id.loadingText)).setText("Processing..");
        }

        @Override
        public Void doInBackground(Void... voids) {
            for (String path : imagePaths) {
                try {
                    // Loads the OpenCV native library, which must be ready before processImage
                    // creates a Mat.
                    OpenCVLoader.initDebug();
                    // Each source image is copied to a uniquely named "Orig" file in the app's
                    // mScanner directory, and all later steps use that copy.
                    File origPath = File.createTempFile("Orig", ".jpg", AddNewFileActivity.this.getExternalFilesDir("mScanner"));
                    File temp = new File(path);
                    if (temp.exists()) {
                        FileInputStream in = new FileInputStream(temp);
                        @SuppressWarnings("resource")
                        FileChannel src = in.getChannel();
                        @SuppressWarnings("resource")
                        FileChannel dst = (new FileOutputStream(origPath)).getChannel();
                        if (dst != null && src != null) {
                            // Copies the whole source, from position 0 up to its size, into the
                            // new file.
                            dst.transferFrom(src, 0, src.size());
                        }
                        if (src != null) {
                            src.close();
                        }
                        if (dst != null) {
                            dst.close();
                        }
                    }
                    // The preview path may be null if processImage failed, and it is still added
                    // to previewPaths below.
                    String previewPath = processImage(origPath.getAbsolutePath());

                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, decodeFile only fills in outWidth and outHeight
                    // of the full-size copy, without allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(origPath.getAbsolutePath(), options);
                    final int imageHeight = options.outHeight;
                    final int imageWidth = options.outWidth;
                    // Default corners cover the whole image: 0 top-left, 1 top-right, 2
                    // bottom-left, 3 bottom-right. A 3000 x 4000 image gives (0,0), (3000,0),
                    // (0,4000) and (3000,4000).
                    HashMap<Integer, PointF> defaultPoints = new HashMap<>();
                    defaultPoints.put(0, new PointF(0, 0));
                    defaultPoints.put(1, new PointF(imageWidth, 0));
                    defaultPoints.put(2, new PointF(0, imageHeight));
                    defaultPoints.put(3, new PointF(imageWidth, imageHeight));

                    // Stores the original copy's path, the default corners and the same filter
                    // index as the preview, for the later full processing.
                    QuadrilateralState qps = new QuadrilateralState(origPath.getAbsolutePath(), ImageExporter.toPointArray(defaultPoints), EditActivity.FilterType.values()[Integer.parseInt(prefs.getString("pref_scanningType", "3"))]);
                    // The three lists only grow here, after every step that can throw, so they
                    // keep the same length.
                    imageProperties.add(qps);
                    previewPaths.add(previewPath);
                    scannedPaths.add(origPath.getAbsolutePath());

                } catch (IOException e) {
                    // An IOException skips this image only: none of the three lists gets an entry,
                    // and the loop moves on to the next path.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Only an empty name is replaced with the current date and time, so a name the user
            // typed or one loaded for an existing file stays.
            if (((nameInput).getText() == null) || (nameInput.getText().toString().isEmpty()))
                nameInput.setText(ImageExporter.currentDateTime());
            AddNewFileActivity.this.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            ready = true;
            Parcelable recyclerViewState;
            // A new adapter is set, and the layout manager's saved state is restored afterwards so
            // the scroll position survives the swap.
            recyclerViewState = previewRecycler.getLayoutManager().onSaveInstanceState();//Save recycle view scroll position
            previewRecycler.setAdapter(new GalleryAdapter(previewPaths, R.layout.gallery_item, AddNewFileActivity.this));
            previewRecycler.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            // Puts a listener back on the add button, which onPreExecute had removed.
            addButton.setOnClickListener(new EmptyClickListener(this));
        }
    }

    /**
     * Adds spacing pixels on the left and right of each item, so neighbours end up 2 x spacing
     * apart (4 px with the 2 used in onCreate).
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        public int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
        }

    }

    /**
     * Binds preview file paths to gallery_item views. It reads the list it was given directly, so
     * changes to previewPaths show up once the adapter is rebound or replaced.
     */
    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
        public ArrayList<String> paths;
        public int itemLayoutRes;
        public Context context;
        /**
         * Gives item listeners that receive this adapter a way to reach the activity's lists and
         * fields.
         */
        public final AddNewFileActivity activity = AddNewFileActivity.this;

        public class GalleryViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            public ImageButton editButton, deleteButton;
            public TextView indexText;

            public GalleryViewHolder(View v) {
                super(v);
                image = (ImageView) v.findViewById(R.id.gallery_image);
                editButton = (ImageButton) v.findViewById(R.id.gallery_item_edit);
                deleteButton = (ImageButton) v.findViewById(R.id.gallery_item_delete);
                indexText=v.findViewById(R.id.itemNo);
            }
        }

        public GalleryAdapter(ArrayList<String> paths, int itemLayoutRes, Context ctx) {
            this.context = ctx;
            this.paths = paths;
            this.itemLayoutRes = itemLayoutRes;
        }

        @Override
        public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(itemLayoutRes, parent, false);
            GalleryViewHolder vh = new GalleryViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(GalleryViewHolder holder, final int position) {
            // Glide loads the preview file with CenterInside, so the whole page fits inside the
            // image view without cropping.
            Glide.with(context).load(paths.get(position)).apply(RequestOptions.bitmapTransform(new CenterInside())).into(holder.image);
            holder.image.setBackground(ContextCompat.getDrawable(context, R.drawable.preview_border));
            // Shows a 1-based page number: position 0 is labelled "1".
            holder.indexText.setText(position+1+"");
            // Both listeners get the adapter and the holder, so they can find the item's current
            // position when clicked.
            holder.deleteButton.setOnClickListener(new DeleteItemListener(this, holder));
            holder.editButton.setOnClickListener(new EditItemListener(this, holder));

        }


        @Override
        public int getItemCount() {
            return paths.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new);
        previewRecycler = findViewById(R.id.previewImageRecyclerView);
        nameInput = findViewById(R.id.etGroupName);
        saveButton = findViewById(R.id.btnSave);
        addButton = findViewById(R.id.fabAdd);
        galleryButton = findViewById(R.id.fabGallery);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        previewRecycler.setLayoutManager(layoutManager);


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing while ProcessImagesTask is running.
                if (ready) {
                    if (previewRecycler.getAdapter().getItemCount() == 0) {
                        Toast.makeText(AddNewFileActivity.this, R.string.no_data_found, Toast.LENGTH_SHORT).show();
                    } else {
                        if (!nameInput.getText().toString().equals("")) {
                            // Append the images to an existing file
                            if (groupId != -1) {
                                // Adding to an existing file: the new pages' original-copy paths
                                // are turned into an array for the inserts.
                                int count = scannedPaths.size();
                                String[] imageArray = new String[count];
                                scannedPaths.toArray(imageArray);

                                ScanDatabaseHelper dbScannerHelper = dbHelper;
                                int fileId = groupId;


                                SQLiteDatabase db = dbScannerHelper.getWritableDatabase();
                                // Counts the FILE_DETAILS rows already stored under this file id;
                                // that count becomes the first new sequence number. With 3
                                // existing pages and 2 new ones, the new rows get sequences 3 and
                                // 4.
                                Cursor cursor = db.rawQuery("SELECT * FROM FILE_DETAILS " +
                                                "WHERE " + "_id" + "=" + fileId + ";",
                                        null);

                                cursor.moveToFirst();
                                int order = cursor.getCount();
                                cursor.close();

                                try {
                                    // The detail inserts commit together; if anything throws
                                    // before setTransactionSuccessful, endTransaction rolls all of
                                    // them back.
                                    db.beginTransaction();
                                    ContentValues values = new ContentValues();
                                    for (int s = 0; s < count; s++) {
                                        values.clear();
                                        values.put("_id", fileId);
                                        values.put("file_detail_sequence", order + s);
                                        // Both the original and the scanned column get the copied
                                        // original's path at this stage.
                                        values.put("file_detail_original_file", imageArray[s]);
                                        values.put("file_detail_scanned_file", imageArray[s]);
                                        values.put("file_detail_is_tagged", 0);
                                        db.insert("FILE_DETAILS", null, values);

                                    }
                                    db.setTransactionSuccessful();
                                } finally {
                                    db.endTransaction();
                                }

                                setResult(Activity.RESULT_OK);

                            } else {
                                int count = scannedPaths.size();
                                String[] imageArray = new String[count];
                                scannedPaths.toArray(imageArray);
                                String groupName = nameInput.getText().toString();
                                String groupCreatedAt = ImageExporter.currentDateTime();

                                ScanDatabaseHelper dbScannerHelper = dbHelper;
                                // The new file's id is the current file count (5 stored files give
                                // id 5). This local variable hides the groupId field inside this
                                // branch.
                                int groupId = dbScannerHelper.countFiles();


                                SQLiteDatabase db = dbScannerHelper.getWritableDatabase();

                                ContentValues values = new ContentValues();
                                values.put("_id", groupId);
                                values.put("file_total", count);
                                values.put("file_name", groupName);
                                values.put("file_created_dateTime", groupCreatedAt);
                                // The File row is inserted before the transaction starts, so it
                                // stays even if the detail inserts below are rolled back.
                                db.insert("File", null, values);

                                try {
                                    db.beginTransaction();

                                    for (int s = 0; s < count; s++) {
                                        values.clear();
                                        values.put("_id", groupId);
                                        // A new file's pages are numbered from 0 in list order.
                                        values.put("file_detail_sequence", s);
                                        values.put("file_detail_original_file", imageArray[s]);
                                        values.put("file_detail_scanned_file", imageArray[s]);
                                        values.put("file_detail_is_tagged", 0);
                                        db.insert("FILE_DETAILS", null, values);

                                    }

                                    db.setTransactionSuccessful();
                                } finally {
                                    db.endTransaction();
                                }


                            }

                            // Both branches continue here: the service receives every page's
                            // corners and filter and does the full processing after this screen
                            // has closed.
                            Context context = getBaseContext();
                            //Start the image processing service
                            Intent i = new Intent(context, ImageProcessingService.class);

                            //Converting array list to array
                            int count = imageProperties.size();
                            // The list is copied into an array of the same size to pass it as a
                            // single intent extra.
                            QuadrilateralState[] mProperties = new QuadrilateralState[count];
                            imageProperties.toArray(mProperties);

                            //Passing image properties to intent
                            i.putExtra("ImageProperties", mProperties);
                            startService(i);

                            setResult(Activity.RESULT_OK);
                            // Finishing right after starting the service returns RESULT_OK to the
                            // caller.
                            finish();

                        } else
                            Toast.makeText(AddNewFileActivity.this, "Name can't be null", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The add button opens the ID card camera through onCameraClick.
        addButton.setOnClickListener(this::onCameraClick);

        galleryButton.setOnClickListener(v-> {
        });
        previewRecycler.addItemDecoration(new SpacingDecoration(2));
        // The lists are created before the adapter, so the adapter wraps this exact previewPaths
        // instance that doInBackground later fills.
        previewPaths = new ArrayList<>(4);
        scannedPaths = new ArrayList<>(4);
        imageProperties = new ArrayList<>(4);
        previewRecycler.setAdapter(new GalleryAdapter(previewPaths, R.layout.gallery_item, this));
        // Snaps scrolling so that one preview settles at a time.
        new PagerSnapHelper().attachToRecyclerView(previewRecycler);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        dbHelper = new ScanDatabaseHelper(this);

        try {
            // With no extras, getExtras() returns null and the resulting NullPointerException is
            // caught: groupId becomes -1 and captureMode stays 0, so the in-app camera opens.
            captureMode = getIntent().getExtras().getInt("CAPTURE_MODE");
            groupId = getIntent().getExtras().getInt("ID", -1);
        } catch (NullPointerException ex) {
            groupId = -1;
        }

        if (groupId != -1) {
            // For an existing file its stored name is shown and the field is locked, since save
            // adds pages under that id and does not rename the file.
            String groupName = dbHelper.loadFile(groupId).fileName;
            nameInput.setText(groupName);
            nameInput.setEnabled(false);
        }

        // Set so the first onResume does not close the screen before any capture screen has
        // returned.
        resultReceived = true;

        // captureMode 0 opens the in-app camera, 2 opens the ID card camera, and any other value
        // opens the gallery picker.
        if (captureMode == 0) {
            Intent intent = new Intent(this, com.android.inder.scanapp.feature.camera.CameraActivity.class);
            intent.putExtra("option", com.android.inder.scanapp.feature.camera.CameraActivity.CAPTURE_REQUEST_CODE);
            startActivityForResult(intent, com.android.inder.scanapp.feature.camera.CameraActivity.CAPTURE_REQUEST_CODE);
        } else if (captureMode == 2) {
            // Launch the ID card camera
            WeakReference<Activity> weakRefActivity = new WeakReference<>(this);
            // The fragment reference is always null here, so the activity itself starts the ID
            // card camera with request code 1, which onActivityResult checks.
            WeakReference<Fragment> weakFragmentActivity = new WeakReference<>(null);
            Activity mActivity = weakRefActivity.get();
            Fragment mFragmentActivity = weakFragmentActivity.get();
            Intent mCamera = new Intent(mActivity, CameraActivity.class);
            mCamera.putExtra("take_type", 1);
            if (mFragmentActivity != null) {
                mFragmentActivity.startActivityForResult(mCamera, 1);
            } else
                mActivity.startActivityForResult(mCamera, 1);

        } else {
            ImagePickerConfig config = new ImagePickerConfig();
            // Some fields are set twice and the later value wins: mode ends as 2, limit as 10,
            // showCamera as false and folderMode as true.
            config.mode = 2;
            config.limit = 999;
            config.showCamera = true;
            config.folderMode = false;
            config.selectedImages = new ArrayList<>();
            config.savePath = ImagePickerSavePath.DEFAULT;
            config.returnMode = ReturnMode.NONE;
            config.folderMode = true;
            config.folderTitle = getString(R.string.lbl_gallary);
            config.imageTitle = getString(R.string.lbl_tab_select);
            config.showCamera = false;
            config.mode = 2;
            config.limit = 10;
            config.theme = R.style.ImagePickerTheme;
            config.doneButtonText = getString(R.string.lbl_select);

            // Turns off the picker library's logging.
            IpLogger.getInstance().isEnable = false;

            ImageExporter.sharedState=null;

            // With returnMode set to ReturnMode.NONE above, this check never throws.
            if (config.mode != 1 &&
                    (config.returnMode == ReturnMode.GALLERY_ONLY
                            || config.returnMode == ReturnMode.ALL)) {
                throw new IllegalStateException("ReturnMode.GALLERY_ONLY and ReturnMode.ALL is only applicable in Single Mode!");
            }
            Intent mGallery = new Intent(AddNewFileActivity.this, ImagePickerActivity.class);
            mGallery.putExtra(ImagePickerConfig.class.getSimpleName(), config);
            // Request code 553 marks the picker's result in onActivityResult.
            startActivityForResult(mGallery, 553);
        }
    }

    /**
     * Launches the ID card camera.
     */
    public void onCameraClick(View view) {
        // Starts the same ID card camera, with the same extras and request code 1, as captureMode
        // 2 does in onCreate.
        WeakReference<Activity> weakRefActivity = new WeakReference<>(this);
        WeakReference<Fragment> weakFragmentActivity = new WeakReference<>(null);
        Activity mActivity = weakRefActivity.get();
        Fragment mFragmentActivity = weakFragmentActivity.get();
        Intent mCamera = new Intent(mActivity, CameraActivity.class);
        mCamera.putExtra("take_type", 1);
        if (mFragmentActivity != null) {
            mFragmentActivity.startActivityForResult(mCamera, 1);
        } else
            mActivity.startActivityForResult(mCamera, 1);
    }

    //Handles results from the cameras, the image picker and image editing
    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //ID card camera result
        if (resultCode == 17) {
            // A result code of 17 together with request code 1 is treated as the ID card camera's
            // answer; at least two paths are needed to build a page.
            resultReceived = true;
            if (requestCode == 1) {
                List<String> listPath = null;
                if (data != null) {
                    listPath = data.getStringArrayListExtra("image_path");
                    if (listPath != null && listPath.size() > 1) {

                        firstImagePath = listPath.get(0);
                        secondImagePath = listPath.get(1);


                        // Stack both captured sides into one image
                        Bitmap mBitmapOne = BitmapFactory.decodeFile(firstImagePath);
                        Bitmap mBitmapTwo = BitmapFactory.decodeFile(secondImagePath);
                        // The canvas is the first side's width plus 200 and twice its height plus
                        // 400. For a 1000 x 600 first side the canvas is 1200 x 1600; the first
                        // side is drawn at (100, 100) and the second at (100, 800).
                        Bitmap mBitmapFinal = Bitmap.createBitmap(mBitmapOne.getWidth() + 200, mBitmapOne.getHeight() * 2 + 400, mBitmapOne.getConfig());
                        Canvas mCanvas = new Canvas(mBitmapFinal);

                        mCanvas.drawBitmap(mBitmapOne, 100, 100, null);
                        mCanvas.drawBitmap(mBitmapTwo, 100, mBitmapOne.getHeight() + 200, null);

                        String outpath = null;
                        try {
                            File file = File.createTempFile("tmpId", ".jpg", AddNewFileActivity.this.getExternalFilesDir("TEMP"));
                            // writeJpeg writes the stacked bitmap to the temp file and returns the
                            // path that is then processed.
                            outpath = ImageFiles.writeJpeg(AddNewFileActivity.this, mBitmapFinal, file.getAbsolutePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Without the stacked image there is no page to add.
                        if (outpath != null) {
                            (AddNewFileActivity.this.new ProcessImagesTask(new String[]{outpath})).execute();
                        }
                    }

                }
            }
        }

        // Camera result
        if (requestCode == com.android.inder.scanapp.feature.camera.CameraActivity.CAPTURE_REQUEST_CODE && resultCode == RESULT_OK) {
            resultReceived = true;
            // The in-app camera returns its captured images as a String array under PreviewImages.
            String[] images = (String[]) data.getExtras().get("PreviewImages");
            if (images.length > 0) {
                (new ProcessImagesTask(images)).execute(new Void[0]);
            }
            // Returning here keeps a camera result from reaching the gallery and edit checks below
            // and the superclass call.
            return;
        }

        // Images picked from the gallery
        boolean isImage = data != null?(requestCode == 553) && (resultCode == RESULT_OK):false;

        // A picker result counts only with request code 553, RESULT_OK and non-null data.
        if (isImage) {
            {
                if (((nameInput).getText() == null) || (nameInput.getText().toString().isEmpty()))
                    nameInput.setText(ImageExporter.currentDateTime());
            }
            resultReceived = true;
            List<Image> images = null;
            if (data != null) {
                // The picker returns Image objects, and only their file paths are passed on to
                // processing.
                images = data.getParcelableArrayListExtra("selectedImages");
            }
            String[] allImages = new String[images.size()];
            for(int i=0;i<images.size();i++){
                allImages[i]=images.get(i).getPath();
            }
            if (allImages.length > 0) {
                (new ProcessImagesTask(allImages)).execute(new Void[0]);
            }
        } else if (requestCode == 1212 && resultCode == RESULT_OK) {
            {
                if (((nameInput).getText() == null) || (nameInput.getText().toString().isEmpty()))
                    nameInput.setText(ImageExporter.currentDateTime());
            }
            // An edit result (request 1212) replaces only the preview and the quadrilateral state
            // at editIndex; scannedPaths keeps the original copy's path.
            previewPaths.set(editIndex, data.getExtras().getString("preview"));
            imageProperties.set(editIndex, (QuadrilateralState) data.getExtras().get("imageProperty"));

            Parcelable state = previewRecycler.getLayoutManager().onSaveInstanceState();//Save recycle view scroll position
            // As in onPostExecute, a fresh adapter is set and the scroll position is restored so
            // the changed preview shows in place.
            previewRecycler.setAdapter(new GalleryAdapter(previewPaths, R.layout.gallery_item, AddNewFileActivity.this));
            previewRecycler.getLayoutManager().onRestoreInstanceState(state);

        }else super.onActivityResult(requestCode, resultCode, data);
        }


        /**
         * Up navigation behaves like the back button.
         */
        @Override
        public boolean onSupportNavigateUp() {
            // Returning true marks the up action as handled.
            onBackPressed();
            return true;
        }

        /**
         * Closes the activity when no result came back and there are no images to show. This runs
         * in onResume: a screen coming back is started again before its result arrives.
         */
        @Override
        public void onResume() {
            super.onResume();
            // For example, if the user cancels the first camera screen, onStop has already cleared
            // resultReceived and no result set it again, so with no previews the activity closes.
            if (!resultReceived && previewRecycler.getAdapter().getItemCount() == 0) {
                finish();
            }
        }

        @Override
        public void onStop() {
            // The superclass's onStop runs first, then the flag is cleared.
            super.onStop();
            // Cleared on every stop. Only a result received before the next onResume keeps the
            // screen open.
            resultReceived = false;
        }

    }
