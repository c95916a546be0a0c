/*
 * Robolectric tests that store pages for document 0, open ViewFilesActivity on it and tap the
 * first page to bring up the ImageSliderDialog viewer. From that viewer the OCR, signature and
 * edit buttons each start another activity. The test then builds that activity from the recorded
 * intent and drives it by hand. Helpers idle the main looper, or poll with waitFor, before each
 * assertion, because the work they wait on is posted rather than run inline. The flows covered are
 * OCR into TextReaderActivity, signing through SignaturePadActivity and DrawActivity, paging and
 * the toolbar in the viewer, and edit followed by reprocessing in ImageProcessingService.
 */
package com.android.inder.scanapp.feature.viewfile;

import static com.android.inder.scanapp.ScreensTest.jpeg;
import static com.android.inder.scanapp.feature.edit.ImagePipelineTest.store;
import static com.android.inder.scanapp.feature.edit.ImagePipelineTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.android.inder.scanapp.feature.edit.EditActivity;
import com.android.inder.scanapp.feature.ocr.TextReaderActivity;
import com.android.inder.scanapp.feature.signature.DrawActivity;
import com.android.inder.scanapp.feature.signature.SignaturePadActivity;
import com.android.inder.scanapp.service.ImageProcessingService;
import com.taltarix.scanapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.gallery.listeners.ImageSliderDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewFilesTest {

    static ActivityController<ViewFilesActivity> open() {
        // The ID extra 0 matches the document number every test passes first to store, so the
        // activity opens the pages just stored.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewFilesActivity.class).putExtra("ID", 0);
        return Robolectric.buildActivity(ViewFilesActivity.class, intent).setup();
    }

    static ImageSliderDialog tapPage(ViewFilesActivity activity) {
        // Clicks the first page held by the activity's pager. Idling the main looper runs the
        // posted work before the lookup by tag, which returns null if the dialog has not been
        // added yet.
        activity.pager.getChildAt(0).findViewById(R.id.ivPage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ImageSliderDialog) activity.getSupportFragmentManager().findFragmentByTag("viewerFragment");
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0 and meta state is 0; the events are dispatched
        // straight to the view, not through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static TextReaderActivity reader(ViewFilesActivity activity) throws InterruptedException {
        // Builds the reader from the intent the viewer just started. It then waits until the
        // loading panel is gone, which is the point at which the test treats the recognised text
        // as filled in.
        TextReaderActivity reader = Robolectric.buildActivity(TextReaderActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(() -> reader.loadingPanel.getVisibility() == View.GONE);
        return reader;
    }

    @Test
    public void ocrReadsThePrintedWordsAndTellsWhenThereAreNone() throws Exception {
        // A white 800 by 200 page with 60-pixel text whose baseline sits at y 120, starting 40
        // pixels in, so the words fall well inside the image.
        Bitmap words = Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888);
        words.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(60);
        new Canvas(words).drawText("HELLO WORLD", 40, 120, paint);
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("test"), "words.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            words.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String blankPage = jpeg("blank.jpg", 400, 200, Color.WHITE);
        // Page 0 holds the words and page 1 is blank; runOcr(1) below reaches the blank page
        // without going through the viewer.
        store(0, "Letter", file.getAbsolutePath(), blankPage);
        ViewFilesActivity activity = open().get();

        tapPage(activity).ocrButton.performClick();
        TextReaderActivity reader = reader(activity);
        assertEquals("HELLO WORLD", reader.ocrText.getText().toString());
        // The copy action puts the recognised text on the clipboard as the first item of the
        // primary clip.
        shadowOf(reader).clickMenuItem(R.id.action_copy);
        assertEquals("HELLO WORLD", reader.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        activity.runOcr(1);
        TextReaderActivity blank = reader(activity);
        // For a page with no text, the reader shows an empty result and a toast rather than
        // finishing.
        assertEquals("", blank.ocrText.getText().toString());
        assertEquals(blank.getString(R.string.lbl_no_text_ocr), ShadowToast.getTextOfLatestToast());

        // A page whose image file has gone is reported, and the reader closes.
        new File(blankPage).delete();
        activity.runOcr(1);
        // Here the reader is already finishing straight after setup, with the missing-file toast
        // as the latest one.
        TextReaderActivity missing = Robolectric.buildActivity(TextReaderActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(missing.isFinishing());
        assertEquals(missing.getString(R.string.lbl_file_missing_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signatureIsPlacedTurnedAndSavedOntoThePage() throws Exception {
        String page = jpeg("grey.jpg", 400, 300, Color.LTGRAY);
        store(0, "Letter", page);
        ActivityController<ViewFilesActivity> controller = open();
        ViewFilesActivity activity = controller.get();
        tapPage(activity).drawView.performClick();
        SignaturePadActivity pad = Robolectric.buildActivity(SignaturePadActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Done on an untouched pad must not finish it, since there is no signature yet.
        shadowOf(pad).clickMenuItem(R.id.action_done);
        assertFalse(pad.isFinishing());
        // A stroke across the middle of the pad.
        View sheet = pad.signatureView;
        float middle = sheet.getHeight() / 2f;
        touch(sheet, MotionEvent.ACTION_DOWN, 20, middle);
        // Moves run from x 40 in steps of 20 up to 20 pixels short of the right edge, all at
        // mid-height, giving one horizontal stroke.
        for (int x = 40; x <= sheet.getWidth() - 20; x += 20) {
            touch(sheet, MotionEvent.ACTION_MOVE, x, middle);
        }
        touch(sheet, MotionEvent.ACTION_UP, sheet.getWidth() - 20, middle);
        // While no file can be made for it, the signature stays on the pad.
        File temp = pad.getExternalFilesDir("TEMP");
        // File.delete only removes an empty directory. Putting a plain file in the TEMP
        // directory's place means nothing can be created under it, and both steps must succeed for
        // the setup to hold.
        assertTrue(temp.delete() && temp.createNewFile());
        shadowOf(pad).clickMenuItem(R.id.action_done);
        assertFalse(pad.isFinishing());
        // With the blocking file gone, the next Done goes through and starts DrawActivity for a
        // result.
        assertTrue(temp.delete());
        shadowOf(pad).clickMenuItem(R.id.action_done);

        DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, shadowOf(pad).getNextStartedActivityForResult().intent).setup().get();
        ImageView sign = draw.fingerView.getMainView();
        waitFor(() -> draw.previewImage.getDrawable() != null && sign.getDrawable() != null);
        // The signature's centre before any gesture, in the container's coordinates, since getX
        // and getY include translation.
        float cx = sign.getX() + sign.getWidth() / 2f, cy = sign.getY() + sign.getHeight() / 2f;
        // The handle turns and scales the signature, then the signature is dragged up and left.
        View handle = draw.fingerView.getController();
        // The handle's centre comes from its layout bounds; touches go to the container so it can
        // route them to the handle or the signature.
        float hx = handle.getLeft() + handle.getWidth() / 2f, hy = handle.getTop() + handle.getHeight() / 2f;
        touch(draw.container, MotionEvent.ACTION_DOWN, hx, hy);
        touch(draw.container, MotionEvent.ACTION_MOVE, hx + 20, hy + 40);
        touch(draw.container, MotionEvent.ACTION_UP, hx + 20, hy + 40);
        shadowOf(Looper.getMainLooper()).idle();
        // Dragging the handle by 20 right and 40 down must both turn the signature by more than 5
        // degrees and widen it past 200 pixels.
        assertTrue(sign.getRotation() > 5 && sign.getWidth() > 200);
        touch(draw.container, MotionEvent.ACTION_DOWN, cx, cy);
        touch(draw.container, MotionEvent.ACTION_MOVE, cx - 20, cy - 60);
        touch(draw.container, MotionEvent.ACTION_UP, cx - 20, cy - 60);
        shadowOf(Looper.getMainLooper()).idle();
        // The drag starts at the old centre and moves 20 left and 60 up. Only the vertical centre
        // is checked, within a pixel of cy − 60.
        assertEquals(cy - 60, sign.getY() + sign.getHeight() / 2f, 1);
        shadowOf(draw).clickMenuItem(R.id.action_save);
        // Saving is given 300 ms of looper time. The result is written back over the page's own
        // file, which is why the same path is decoded below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Bitmap saved = BitmapFactory.decodeFile(page);
        // The dark pixels are the stroke: centred on the signature, at its angle, nowhere else.
        int n = 0, sumX = 0, sumY = 0, left = 9999, leftY = 0, right = -1, rightY = 0;
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                // Red below 128 counts as stroke; the light grey page has red 204, so only the ink
                // qualifies.
                if (Color.red(saved.getPixel(x, y)) < 128) {
                    n++;
                    sumX += x;
                    sumY += y;
                    // leftY is set before left changes, so it compares against the old minimum. In
                    // a row-major scan the strict < keeps the topmost pixel of the leftmost
                    // column, and rightY does the same for the rightmost column.
                    leftY = x < left ? y : leftY;
                    left = Math.min(x, left);
                    rightY = x > right ? y : rightY;
                    right = Math.max(x, right);
                }
            }
        }
        assertEquals(sign.getX() + sign.getWidth() / 2f, sumX / (float) n, 4);
        assertEquals(sign.getY() + sign.getHeight() / 2f, sumY / (float) n, 4);
        // atan2(dy, dx) with y pointing down gives a clockwise angle, matching View rotation. For
        // example, 20 pixels of drop over 200 across gives about 5.7 degrees.
        assertEquals(sign.getRotation(), Math.toDegrees(Math.atan2(rightY - leftY, right - left)), 3);
        // Inside the signature's box, away from the stroke, the page itself still shows.
        assertEquals(Color.red(Color.LTGRAY), Color.red(saved.getPixel((int) (sign.getX() + sign.getWidth() / 2f), (int) (sign.getY() + sign.getHeight() * 0.75f))), 8);
        // The viewer shows the signed page when it comes back.
        controller.pause().resume();
        ImageView shown = activity.pager.getChildAt(0).findViewById(R.id.ivPage);
        assertEquals(saved.getHeight(), ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void viewerTitleFollowsTheSwipeAndATapHidesItsToolbar() throws Exception {
        store(0, "Letter", jpeg("a.jpg", 300, 400, Color.RED), jpeg("b.jpg", 300, 400, Color.GREEN), jpeg("c.jpg", 300, 400, Color.BLUE));
        ViewFilesActivity activity = open().get();
        ImageSliderDialog dialog = tapPage(activity);
        // The title is the document name with a 1-based page number and the page count.
        assertEquals("Letter [1/3]", dialog.toolbar.getTitle());

        ViewPager pager = dialog.viewPager;
        int width = pager.getWidth();
        // A drag from 90% to 10% of the pager's width, released at 10%, pages forward by one.
        touch(pager, MotionEvent.ACTION_DOWN, width * 0.9f, 200);
        touch(pager, MotionEvent.ACTION_MOVE, width * 0.5f, 200);
        touch(pager, MotionEvent.ACTION_MOVE, width * 0.1f, 200);
        touch(pager, MotionEvent.ACTION_UP, width * 0.1f, 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Letter [2/3]", dialog.toolbar.getTitle());
        pager.getChildAt(1).findViewById(R.id.ivPage).performClick();
        assertEquals(View.GONE, dialog.toolbar.getVisibility());
        dialog.ocrButton.performClick();
        // The OCR intent carries the zero-based position 1 for the page titled 2/3.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("position", -1));
    }

    @Test
    public void pageEditedFromTheViewerIsProcessedAgain() throws Exception {
        String page = jpeg("grey.jpg", 400, 300, Color.GRAY);
        store(0, "Letter", page);
        ViewFilesActivity activity = open().get();
        tapPage(activity).editButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, started.intent).setup().get();
        waitFor(() -> edit.denoisedView.getDrawable() != null);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // Feeds the editor's result intent back to ViewFilesActivity as if EditActivity had
        // returned RESULT_OK.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs the started service's intent synchronously on the test thread, then idles so
        // results posted back to the activity are applied.
        Robolectric.buildService(ImageProcessingService.class, service).create().get().onHandleIntent(service);
        shadowOf(Looper.getMainLooper()).idle();
        // Reprocessing keeps the original path but points the scanned entry at a new file that
        // exists.
        assertEquals(page, activity.file.originalFiles[0]);
        assertNotEquals(page, activity.file.scannedFiles[0]);
        assertTrue(new File(activity.file.scannedFiles[0]).isFile());
    }
}
