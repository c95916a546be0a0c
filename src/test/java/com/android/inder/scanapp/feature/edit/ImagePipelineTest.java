/*
 * Tests the scanning pipeline and holds helpers that the other test classes reuse. page draws and
 * saves a synthetic JPEG, and store inserts pages as a saved document in the File and FILE_DETAILS
 * tables. waitFor pumps the main looper until a condition holds, edit opens the edit screen and
 * waits for its thumbnails, and shared pulls the URIs out of a share chooser. The tests drive the
 * edit screen's black-and-white save, the crop screen's corner drag, ImageProcessingService's
 * reprocessing of stored pages, and ShareActivity's JPEG and PDF export. store clears
 * FileProvider's static root cache, so it has to run before anything in the test shares a file.
 */
package com.android.inder.scanapp.feature.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.inder.scanapp.service.ImageProcessingService;
import com.lowagie.text.pdf.PdfReader;
import com.taltarix.scanapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.Point;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import c.a.a.a.e.share.ShareActivity;
import scan.database.ScanDatabaseHelper;
import scan.model.FileRecord;
import scan.model.QuadrilateralState;

@RunWith(RobolectricTestRunner.class)
public class ImagePipelineTest {

    /** A 400x300 page: dark strokes on light grey, or a white quad on black when quad is given. */
    public static String page(String name, float[] quad) throws Exception {
        // Both branches paint the same 400x300 canvas, so tests can check output sizes against
        // these numbers. The service test, for example, expects 300x400 after a 90-degree turn.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // Without a quad, seven horizontal strokes sit at y = 40, 80, ..., 280. Rows at multiples
        // of 40 are therefore dark, and a row such as y = 60 between them is paper.
        if (quad == null) {
            canvas.drawColor(Color.rgb(200, 200, 200));
            paint.setColor(Color.rgb(40, 40, 40));
            paint.setStrokeWidth(4);
            for (int y = 40; y < 300; y += 40) {
                canvas.drawLine(20, y, 380, y, paint);
            }
        } else {
            canvas.drawColor(Color.BLACK);
            paint.setColor(Color.WHITE);
            // The quad holds four x,y pairs in the order top-left, top-right, bottom-left,
            // bottom-right. The path therefore visits indices 0, 1, 3, 2 to trace the outline
            // without crossing itself. Drawing the corners in stored order would give a bow-tie.
            Path path = new Path();
            path.moveTo(quad[0], quad[1]);
            path.lineTo(quad[2], quad[3]);
            path.lineTo(quad[6], quad[7]);
            path.lineTo(quad[4], quad[5]);
            path.close();
            canvas.drawPath(path, paint);
        }
        // Pages go into the app's external mScanner directory. The returned absolute path is the
        // value the screens and the database rows refer to.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("mScanner"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps strokes and edges close to their drawn values after JPEG loss,
            // which the pixel thresholds in the tests depend on.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with 25 ms sleeps, about five seconds in all. The main looper is
        // idled each round so that results posted from background threads get delivered.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A last idle followed by the assertion makes a timeout fail the test instead of returning
        // quietly.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    public static EditActivity edit(String path) throws InterruptedException {
        // The path extra names the image to edit. setup runs create, start and resume, and the
        // screen begins building its filter thumbnails from that image.
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("path", path)).setup().get();
        // The thumbnail chain ends with the seventh filter.
        waitFor(() -> activity.denoisedView.getDrawable() != null);
        return activity;
    }

    /**
     * Stores one document with these pages as document id, as a save from the add screen does.
     * FileProvider keeps the storage root of the first test that shared in a static cache, while
     * every test has its own, so the cache is emptied for this test's documents.
     */
    public static void store(int id, String name, String... pages) throws Exception {
        // sCache is a private static field, so it is reached by reflection and cleared before the
        // database rows are written.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A new helper on the application context opens the same database that the screens read.
        SQLiteDatabase db = new ScanDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues file = new ContentValues();
        // The same _id goes into the File row and into every FILE_DETAILS row, which ties the
        // pages to their document. file_total records pages.length.
        file.put("_id", id);
        file.put("file_total", pages.length);
        file.put("file_name", name);
        file.put("file_created_dateTime", imaging.processing.util.export.ImageExporter.currentDateTime());
        db.insert("File", null, file);
        // file_detail_sequence numbers pages from 0 in argument order. The original and scanned
        // columns both point at the same file, as if no reprocessing had happened yet.
        for (int i = 0; i < pages.length; i++) {
            ContentValues page = new ContentValues();
            page.put("_id", id);
            page.put("file_detail_sequence", i);
            page.put("file_detail_original_file", pages[i]);
            page.put("file_detail_scanned_file", pages[i]);
            db.insert("FILE_DETAILS", null, page);
        }
    }

    @Test
    public void blackAndWhiteEditIsSavedWithItsSettings() throws Exception {
        String strokes = page("strokes.jpg", null);
        // Saved after the last thumbnail, the preview is the default black and white, not that thumbnail.
        EditActivity untouched = edit(strokes);
        shadowOf(untouched).clickMenuItem(R.id.action_save);
        Bitmap kept = BitmapFactory.decodeFile(shadowOf(untouched).getResultIntent().getStringExtra("preview"));
        // Row 40 lies on a stroke and row 60 on paper; the source greys there are 40 and 200. A
        // red value below 80 at row 40 and above 200 at row 60 shows a thresholded page, not the
        // grey source.
        assertTrue(Color.red(kept.getPixel(200, 40)) < 80 && Color.red(kept.getPixel(200, 60)) > 200);

        EditActivity activity = edit(strokes);

        // Choosing the first black-and-white layout starts processTask. The save is clicked only
        // after that task reports FINISHED.
        activity.blackWhite1Layout.performClick();
        waitFor(() -> activity.processTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The result carries the edit settings as a QuadrilateralState under imageProperty, and
        // the saved image path under preview.
        QuadrilateralState state = (QuadrilateralState) result.getExtras().get("imageProperty");
        assertEquals(EditActivity.FilterType.BLACK_AND_WHITE1, state.filterType);
        // blockSize 9 and sharpness 2.0 are the values recorded for this filter choice.
        assertEquals(9, state.blockSize);
        assertEquals(2.0, state.sharpness, 0.001);
        // With no cropping, corner 3 (bottom-right) keeps the full image's x of 400.
        assertEquals(400.0, state.xs[3], 0.001);
        Bitmap preview = BitmapFactory.decodeFile(result.getStringExtra("preview"));
        // Strokes come out black and the paper white.
        assertTrue(Color.red(preview.getPixel(200, 40)) < 80);
        assertTrue(Color.red(preview.getPixel(200, 60)) > 200);
    }

    @Test
    public void cropToFourCornersStraightensThePage() throws Exception {
        // The corners are in top-left, top-right, bottom-left, bottom-right order. page draws this
        // white quad on black, and the same points are then dragged into place on the crop screen.
        float[] quad = {60, 40, 340, 70, 40, 260, 360, 240};
        EditActivity edit = edit(page("skewed.jpg", quad));
        shadowOf(edit).clickMenuItem(R.id.action_crop);
        // The crop menu item starts CropActivity for a result. Its intent is reused here to build
        // the crop screen directly.
        Intent cropIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        // The polygon has four points once the crop screen has loaded the image and placed its
        // handles.
        waitFor(() -> crop.polygonView.getPoints().size() == 4);

        // The image view shows the 400-pixel-wide page scaled to the view's width. Multiplying an
        // image coordinate by shown gives the matching view coordinate.
        float shown = crop.imageView.getWidth() / 400f;
        int padding = crop.polygonView.padding;
        for (int i = 0; i < 4; i++) {
            PointF from = crop.polygonView.getPoints().get(i);
            // Handle points are held without the view's padding, while touches arrive in view
            // coordinates, so padding is added to land on each handle.
            float fromX = from.x + padding, fromY = from.y + padding;
            crop.polygonView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
            // Each handle is dragged to the matching quad corner, scaled and padded the same way.
            crop.polygonView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, quad[2 * i] * shown + padding, quad[2 * i + 1] * shown + padding, 0));
            crop.polygonView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        shadowOf(crop).clickMenuItem(R.id.action_done);
        // Delivering the crop result to the edit screen makes it warp the source image to the
        // chosen corners.
        shadowOf(edit).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        // The quad's longer sides make the page about 321 x 220, and it is white edge to edge.
        assertEquals(321, edit.sourceMat.cols(), 3);
        assertEquals(220, edit.sourceMat.rows(), 3);
        // A first-channel mean above 220 shows that only the white quad survived, with no black
        // border left.
        assertTrue(Core.mean(edit.sourceMat).val[0] > 220);
        // The saved corners come back in source pixels, within 3 pixels: corner 1's x of 340 and
        // corner 2's y of 260.
        assertEquals(340, edit.imageProperty.xs[1], 3);
        assertEquals(260, edit.imageProperty.ys[2], 3);
    }

    @Test
    public void serviceReprocessesStoredPagesAndSkipsOthers() throws Exception {
        // No activity runs in this test, so OpenCV is loaded here before the service uses it.
        OpenCVLoader.initDebug();
        Context context = RuntimeEnvironment.getApplication();
        String original = page("stored.jpg", null);
        // Only original is stored, as page 0 of document 0. unknown.jpg below is never stored.
        store(0, "Letter", original);
        List<Integer> ids = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            // A value of -2 would mark a broadcast without an ID. The list records every document
            // the service reports as finished.
            @Override public void onReceive(Context c, Intent intent) { ids.add(intent.getIntExtra("ID", -2)); }
        }, new IntentFilter("ImageProcessingCompleteBrodcast"));
        // Keys 0 to 3 are the top-left, top-right, bottom-left and bottom-right corners of the
        // full 400x300 page, so the crop keeps everything.
        HashMap<Integer, PointF> corners = new HashMap<>();
        corners.put(0, new PointF(0, 0));
        corners.put(1, new PointF(400, 0));
        corners.put(2, new PointF(0, 300));
        corners.put(3, new PointF(400, 300));
        Point[] points = imaging.processing.util.export.ImageExporter.toPointArray(corners);
        QuadrilateralState stored = new QuadrilateralState(original, points, EditActivity.FilterType.GRAYSCALE);
        // A 90-degree turn makes the output size show the rotation: 400x300 becomes 300 wide and
        // 400 high.
        stored.angle = 90;
        QuadrilateralState unknown = new QuadrilateralState(page("unknown.jpg", null), points, EditActivity.FilterType.GRAYSCALE);
        Intent intent = new Intent(context, ImageProcessingService.class).putExtra("ImageProperties", new QuadrilateralState[]{stored, unknown});

        // onHandleIntent is called on the test thread, so all processing ends before the next line
        // runs. The idle then delivers the local broadcast.
        Robolectric.buildService(ImageProcessingService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();

        // There is exactly one broadcast, for document 0. The page that is not in the database
        // produces none.
        assertEquals(List.of(0), ids);
        FileRecord record = new ScanDatabaseHelper(context).loadFile(0);
        Bitmap scanned = BitmapFactory.decodeFile(record.scannedFiles[0]);
        assertEquals(300, scanned.getWidth());
        assertEquals(400, scanned.getHeight());
        // The original column still points at the source image.
        assertEquals(original, record.originalFiles[0]);
        // Never set, the quality is the sheet's Medium, 50: libjpeg's base table, first step 16.
        byte[] jpeg = Files.readAllBytes(new File(record.scannedFiles[0]).toPath());
        // A JPEG opens with the two-byte SOI marker, so the search for the first DQT marker, FF
        // DB, starts at index 2.
        int table = 2;
        while ((jpeg[table] & 0xff) != 0xff || (jpeg[table + 1] & 0xff) != 0xdb) {
            table++;
        }
        // The marker is followed by a two-byte length and a precision/table-id byte, so table + 5
        // is the first quantization value.
        assertEquals(16, jpeg[table + 5]);
    }

    @Test
    public void documentsExportAsJpegPagesOrOnePdfEachEvenUnderOneName() throws Exception {
        // Two documents share the name Receipt: id 0 with two pages and id 1 with one. Export must
        // still keep them apart.
        store(0, "Receipt", page("one.jpg", null), page("two.jpg", null));
        store(1, "Receipt", page("three.jpg", null));
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        activity.progressBar = new ProgressBar(activity);

        // A first argument of 1 exports documents 0 and 1 as PDFs.
        activity.startShare(1, new Integer[]{0, 1}, -1);
        List<Uri> pdfs = shared(activity);
        assertEquals(2, pdfs.size());
        for (int i = 0; i < 2; i++) {
            try (InputStream in = activity.getContentResolver().openInputStream(pdfs.get(i))) {
                // Each PDF has one page per stored page. Document 0 gives 2 and document 1 gives
                // 1, which is 2 - i in list order.
                assertEquals(2 - i, new PdfReader(in).getNumberOfPages());
            }
        }

        // A first argument of 0 shares the same documents as JPEG pages instead.
        activity.startShare(0, new Integer[]{0, 1}, -1);
        List<Uri> images = shared(activity);
        // There are three distinct URIs, one per stored page, even though both documents are named
        // Receipt.
        assertEquals(3, new HashSet<>(images).size());
        try (InputStream in = activity.getContentResolver().openInputStream(images.get(1))) {
            // The second image, the second of the three stored pages, keeps the 400-pixel width it
            // was drawn with.
            assertEquals(400, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    public static List<Uri> shared(Activity activity) throws InterruptedException {
        // The chooser is started asynchronously, so this waits for it. It then unwraps the
        // ACTION_SEND intent inside and returns that intent's EXTRA_STREAM list.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send);
        return send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }
}
