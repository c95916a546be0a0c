/*
 * Tests the add-pages screen in each capture mode: camera frames, gallery picks and the two-sided
 * ID card. It also covers saving a new or appended document and editing or deleting a page in the
 * preview strip. start opens the screen with CAPTURE_MODE and an optional document ID, and the
 * screen at once starts its source screen for a result. returnTo feeds that result back and waits
 * for the ready flag. pick seeds Pictures and ticks images in the picker, and strip fetches a
 * laid-out strip item. The tests check that the screen's path, preview and property lists stay in
 * step.
 */
package com.android.inder.scanapp.feature.viewfile;

import static com.android.inder.scanapp.feature.edit.ImagePipelineTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.android.inder.scanapp.ScreensTest;
import com.android.inder.scanapp.feature.camera.CameraActivity;
import com.android.inder.scanapp.feature.edit.EditActivity;
import com.android.inder.scanapp.feature.edit.ImagePipelineTest;
import com.android.inder.scanapp.service.ImageProcessingService;
import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.taltarix.idcardcamera.camera.IdCardCameraTest;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import scan.database.ScanDatabaseHelper;
import scan.model.FileRecord;

@RunWith(RobolectricTestRunner.class)
public class AddNewFileTest {

    /** Opens the add screen as the home screen does. */
    static AddNewFileActivity start(int mode, Integer id) {
        // As the tests below use it, CAPTURE_MODE 0 is the camera, 1 the gallery picker and 2 the
        // ID card camera. An ID extra adds pages to an existing document.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNewFileActivity.class).putExtra("CAPTURE_MODE", mode);
        if (id != null) intent.putExtra("ID", id);
        return Robolectric.buildActivity(AddNewFileActivity.class, intent).setup().get();
    }

    /** Hands the started screen's result back to the add screen and waits for the pages. */
    static void returnTo(AddNewFileActivity addNew, ShadowActivity.IntentForResult started, Activity from) throws Exception {
        // by request code: the ID camera's back side starts with an intent equal to the front's
        shadowOf(addNew).callOnActivityResult(started.requestCode, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // ready turns true once the returned images have become pages.
        waitFor(() -> addNew.ready);
    }

    /** Puts one image per colour in Pictures, ticks them all in the picker and returns them. */
    static void pick(AddNewFileActivity addNew, int... colours) throws Exception {
        // The picker lists the shared Pictures directory, so each test image is moved there after
        // the directory is created.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (int i = 0; i < colours.length; i++) {
            new File(ScreensTest.jpeg("p" + i + ".jpg", 300, 200, colours[i])).renameTo(new File(pictures, "p" + i + ".jpg"));
        }
        ShadowActivity.IntentForResult started = shadowOf(addNew).getNextStartedActivityForResult();
        // 553 is the request code the add screen uses for the picker.
        assertEquals(553, started.requestCode);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, started.intent).setup().get();
        // Rows 0 to n-1 are ticked, one per image moved in.
        for (int i = 0; i < colours.length; i++) picker.list.setItemChecked(i, true);
        picker.findViewById(R.id.picker_done).performClick();
        returnTo(addNew, started, picker);
    }

    static int red(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // The red channel of the centre pixel stands for the whole single-colour image.
        return Color.red(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    @Test
    public void cameraFramesBecomeFilteredPagesAndAnEditedShotIsKept() throws Exception {
        // Mode 0 starts CameraActivity at once with its capture request code.
        AddNewFileActivity addNew = start(0, null);
        ShadowActivity.IntentForResult started = shadowOf(addNew).getNextStartedActivityForResult();
        assertEquals(CameraActivity.CAPTURE_REQUEST_CODE, started.requestCode);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        Camera.Size size = camera.camera.getParameters().getPreviewSize();
        // Two shots are taken, of uniform grey 90 and 160. Each capture click is followed by a
        // preview frame whose Y plane is that grey and whose chroma is neutral 128.
        for (int grey : new int[]{90, 160}) {
            camera.findViewById(R.id.btnCapture).performClick();
            byte[] nv21 = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(nv21, 0, size.width * size.height, (byte) grey);
            Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
            shadowOf(camera.camera).invokePreviewCallback(nv21);
        }
        // The pages button counts both captures.
        assertEquals(camera.getString(R.string.lbl_pages, 2), camera.pagesButton.getText().toString());

        camera.pagesButton.performClick();
        // The pages dialog hides its OCR button here.
        assertEquals(View.GONE, camera.pagesDialog.ocrButton.getVisibility());
        camera.pagesDialog.editButton.performClick();
        ShadowActivity.IntentForResult editing = shadowOf(camera).getNextStartedActivityForResult();
        EditActivity edit = ImagePipelineTest.edit(editing.intent.getStringExtra("path"));
        shadowOf(edit).clickMenuItem(R.id.action_rotate);
        // Idling for a second lets delayed main-thread work from the rotation run before the save.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(edit).clickMenuItem(R.id.action_save);
        shadowOf(camera).receiveResult(editing.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // the last page, where the viewer opens, is replaced by its edit (turned upright), also in the viewer
        assertEquals(shadowOf(edit).getResultIntent().getStringExtra("preview"), camera.pages.get(1));
        boolean upright = false;
        for (int i = 0; i < camera.pagesDialog.viewPager.getChildCount(); i++) {
            Drawable shown = ((ImageView) camera.pagesDialog.viewPager.getChildAt(i).findViewById(R.id.ivPage)).getDrawable();
            // Some page in the viewer is now taller than it is wide, which shows the edit's
            // rotation in place.
            upright |= shown.getIntrinsicHeight() > shown.getIntrinsicWidth();
        }
        assertTrue(upright);

        camera.findViewById(R.id.btnDone).performClick();
        returnTo(addNew, started, camera);
        // Both frames come back as pages.
        assertEquals(2, addNew.previewPaths.size());
        // the frame is the page; the default scan type (black and white) whitens its preview
        assertEquals(90, red(addNew.scannedPaths.get(0)), 2);
        assertEquals(255, red(addNew.previewPaths.get(0)), 2);
    }

    @Test
    public void twoPickedImagesSaveAsATwoPageDocumentOnceNamed() throws Exception {
        AddNewFileActivity addNew = start(1, null);
        addNew.saveButton.performClick();
        // Saving before any page exists shows the no_data_found toast.
        assertEquals(addNew.getString(R.string.no_data_found), ShadowToast.getTextOfLatestToast());

        pick(addNew, Color.rgb(100, 100, 100), Color.rgb(160, 160, 160));
        assertEquals(2, addNew.previewRecycler.getAdapter().getItemCount());
        // An empty name is refused with a toast, and the screen stays open.
        addNew.nameInput.setText("");
        addNew.saveButton.performClick();
        assertEquals("Name can't be null", ShadowToast.getTextOfLatestToast());
        assertFalse(addNew.isFinishing());

        addNew.nameInput.setText("Receipts");
        addNew.saveButton.performClick();
        assertTrue(addNew.isFinishing());
        // The first document gets id 0 and its originals are the picked pages in order. The save
        // starts ImageProcessingService with the same image properties.
        FileRecord saved = new ScanDatabaseHelper(addNew).loadFile(0);
        assertEquals("Receipts", saved.fileName);
        assertArrayEquals(addNew.scannedPaths.toArray(), saved.originalFiles);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ImageProcessingService.class.getName(), service.getComponent().getClassName());
        assertArrayEquals(addNew.imageProperties.toArray(), (Object[]) service.getExtras().get("ImageProperties"));
    }

    @Test
    public void anIdCardsTwoSidesBecomeOneStackedPage() throws Exception {
        AddNewFileActivity addNew = start(2, null);
        ShadowActivity.IntentForResult started = shadowOf(addNew).getNextStartedActivityForResult();
        // Mode 2 opens the ID camera with request code 1. Once the front is accepted, it starts
        // the back side itself, and the back's result goes to the add screen.
        assertEquals(1, started.requestCode);
        var front = IdCardCameraTest.open(started.intent);
        IdCardCameraTest.shoot(front);
        front.findViewById(app.camera.id.R.id.iv_camera_result_ok).performClick();
        var back = IdCardCameraTest.open(shadowOf(front).getNextStartedActivity());
        IdCardCameraTest.shoot(back);
        back.findViewById(app.camera.id.R.id.iv_camera_result_ok).performClick();
        returnTo(addNew, started, back);

        // The two sides make a single page.
        assertEquals(1, addNew.scannedPaths.size());
        // each 640 x 480 side with 100 px around and 200 px between
        Bitmap page = BitmapFactory.decodeFile(addNew.scannedPaths.get(0));
        // That gives 640 + 2 x 100 = 840 wide and 2 x 480 + 2 x 100 + 200 = 1360 high.
        assertEquals(840, page.getWidth(), 2);
        assertEquals(1360, page.getHeight(), 4);

        // Where the stacked page can't be written, no page comes and the screen stays usable.
        File temp = addNew.getExternalFilesDir("TEMP");
        // TEMP is moved aside and replaced by a plain file of the same name, so the stacked page
        // has nowhere to be written.
        assertTrue(temp.renameTo(new File(temp.getParent(), "kept")) && temp.createNewFile());
        ArrayList<String> sides = new ArrayList<>(Arrays.asList(ScreensTest.jpeg("front.jpg", 640, 480, Color.GRAY), ScreensTest.jpeg("back.jpg", 640, 480, Color.GRAY)));
        // Two grey sides are sent straight in under request code 1, with result code 17, which is
        // not RESULT_CANCELED (0).
        shadowOf(addNew).callOnActivityResult(1, 17, new Intent().putStringArrayListExtra("image_path", sides));
        // ready is already true when the call returns, and the page count stays at 1.
        assertTrue(addNew.ready);
        assertEquals(1, addNew.scannedPaths.size());
    }

    @Test
    public void aStripPageEditedKeepsItsSettingsAndADeletedOneLeavesTheOthersInOrder() throws Exception {
        AddNewFileActivity addNew = start(1, null);
        // Three pages are picked, with reds of 60, 120 and 180.
        pick(addNew, Color.rgb(60, 60, 60), Color.rgb(120, 120, 120), Color.rgb(180, 180, 180));
        // Edit on strip item 0 starts EditActivity with that page's scanned path.
        strip(addNew, 0).editButton.performClick();
        ShadowActivity.IntentForResult editing = shadowOf(addNew).getNextStartedActivityForResult();
        // the page's original is edited; the edit's preview and settings take its place
        assertEquals(addNew.scannedPaths.get(0), editing.intent.getStringExtra("path"));
        // The edit screen is built from the path directly and saved unchanged.
        EditActivity edit = ImagePipelineTest.edit(addNew.scannedPaths.get(0));
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Intent edited = shadowOf(edit).getResultIntent();
        shadowOf(addNew).receiveResult(editing.intent, shadowOf(edit).getResultCode(), edited);
        assertEquals(edited.getStringExtra("preview"), addNew.previewPaths.get(0));
        // The page's entry is replaced by the very same QuadrilateralState object that the result
        // carries.
        assertSame(edited.getExtras().get("imageProperty"), addNew.imageProperties.get(0));

        String deleted = addNew.scannedPaths.get(1);
        // Deleting item 1 removes its file, and the strip, path and property lists close up. Red
        // 60 stays first and 180 moves to index 1, with its property still naming its path.
        strip(addNew, 1).deleteButton.performClick();
        assertFalse(new File(deleted).exists());
        assertEquals(2, addNew.previewRecycler.getAdapter().getItemCount());
        assertEquals(60, red(addNew.scannedPaths.get(0)), 2);
        assertEquals(180, red(addNew.scannedPaths.get(1)), 2);
        assertEquals(addNew.scannedPaths.get(1), addNew.imageProperties.get(1).name);
    }

    @Test
    public void appendedPagesAreNumberedAfterTheDocumentsOwn() throws Exception {
        // Document 0 starts with two pages.
        ImagePipelineTest.store(0, "Letter", ScreensTest.jpeg("a.jpg", 300, 200, Color.GRAY), ScreensTest.jpeg("b.jpg", 300, 200, Color.GRAY));
        AddNewFileActivity addNew = start(1, 0);
        assertEquals("Letter", addNew.nameInput.getText().toString());
        // When appending, the screen shows the document's name and locks it.
        assertFalse(addNew.nameInput.isEnabled());
        pick(addNew, Color.rgb(200, 200, 200));
        addNew.saveButton.performClick();

        ScanDatabaseHelper db = new ScanDatabaseHelper(addNew);
        // There is still one document, now with three pages, and the new page is stored at index 2
        // after its two earlier pages.
        assertEquals(1, db.countFiles());
        FileRecord document = db.loadFile(0);
        assertEquals(3, document.originalFiles.length);
        assertEquals(addNew.scannedPaths.get(0), document.originalFiles[2]);
    }

    /** The strip's item at position, once laid out. */
    static AddNewFileActivity.GalleryAdapter.GalleryViewHolder strip(AddNewFileActivity addNew, int position) {
        // Idling for 100 ms lets the strip lay out so that the holder exists.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return (AddNewFileActivity.GalleryAdapter.GalleryViewHolder) addNew.previewRecycler.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void theScreenStaysForAResultAndClosesWhenItComesBackWithNothing() throws Exception {
        // As on a device, the picker stops the add screen, which is started again before the
        // result arrives and resumed after it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNewFileActivity.class).putExtra("CAPTURE_MODE", 1);
        ActivityController<AddNewFileActivity> picked = Robolectric.buildActivity(AddNewFileActivity.class, intent).setup();
        // The screen is stopped and restarted before the result arrives, as happens on a device
        // when the picker covers it.
        picked.pause().stop().restart();
        pick(picked.get(), Color.BLUE);
        picked.resume();
        // The picked page arrived, so the resumed screen stays open.
        assertFalse(picked.get().isFinishing());
        assertEquals(1, picked.get().previewPaths.size());

        ActivityController<AddNewFileActivity> cancelled = Robolectric.buildActivity(AddNewFileActivity.class, intent).setup();
        // Resumed with no result, the screen closes.
        cancelled.pause().stop().restart().resume();
        assertTrue(cancelled.get().isFinishing());
    }
}
