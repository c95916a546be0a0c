/*
 * Drives the home screen from a splash start, reusing ImagePipelineTest's page, store, waitFor and
 * shared helpers to seed documents and wait on background work. start, loaded and row form the
 * common path. The app is launched through the splash screen, the test waits for every queued
 * LoadFilesTask, and the list is laid out so that a row's view holder exists. The tests cover
 * listing and opening a document, drag reordering with the service broadcast refresh, multi-select
 * delete and PDF sharing. They also cover saved settings, the boom menu's permission flow and
 * scanners, and the overflow menu's links.
 */
package com.android.inder.scanapp.feature.home;

import static com.android.inder.scanapp.feature.edit.ImagePipelineTest.page;
import static com.android.inder.scanapp.feature.edit.ImagePipelineTest.shared;
import static com.android.inder.scanapp.feature.edit.ImagePipelineTest.store;
import static com.android.inder.scanapp.feature.edit.ImagePipelineTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import c.a.a.a.e.home.HomeAdapter;
import c.a.a.a.e.home.HomeDragListener;
import com.lowagie.text.pdf.PdfReader;
import com.taltarix.scanapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import scan.database.ScanDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Starts the app as its launcher does: the splash screen opens the home screen and finishes. */
    static HomeActivity start() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash screen is already finishing after setup, and the home intent is its next
        // started activity.
        assertTrue(splash.isFinishing());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        loaded();
        return home;
    }

    /** Waits until every LoadFilesTask queued so far has put its list on screen. */
    static void loaded() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        // AsyncTask.SERIAL_EXECUTOR runs tasks one after another, so this marker runs only after
        // every load queued before it. waitFor then idles the main looper, which delivers those
        // loads' results to the list.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
    }

    static HomeAdapter.HomeViewHolder row(HomeActivity home, int position) {
        RecyclerView list = home.dragListView.getRecyclerView();
        // The list is measured and laid out at a fixed 720x1280 so that it binds rows.
        // findViewHolderForAdapterPosition can then return a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return (HomeAdapter.HomeViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void startListsSavedDocumentsAndATapOpensOne() throws Exception {
        store(0, "Letter", page("letter-1.jpg", null), page("letter-2.jpg", null));
        store(1, "Bill", page("bill.jpg", null));
        HomeActivity home = start();

        // With documents stored, the empty-state layout is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.llEmptyLayout).getVisibility());
        assertEquals("Letter", text(row(home, 0).itemView, R.id.text_listItem));
        // Document 0 was stored with two pages, so its row shows 2 pages.
        assertEquals("2 pages", text(row(home, 0).itemView, R.id.pages_listItem));
        // The date column shows the stored creation time in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(text(row(home, 1).itemView, R.id.dateTime_listItem).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The thumbnail arrives after the text, so the test waits for the image before tapping.
        waitFor(() -> row(home, 1).thumbnail.getDrawable() != null);

        row(home, 1).itemView.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("com.android.inder.scanapp.feature.viewfile.ViewFilesActivity", open.getComponent().getClassName());
        // The tapped row's document id reaches the viewer as the ID extra.
        assertEquals(1, open.getIntExtra("ID", -1));
    }

    @Test
    public void dragSwapsDocumentsInBothTablesAndTheServiceBroadcastRefreshesThem() throws Exception {
        String letter = page("letter.jpg", null);
        // letter is both pages of document 0, which the drag below moves to id 1.
        store(0, "Letter", letter, letter);
        store(1, "Bill", page("bill.jpg", null));
        HomeActivity home = start();

        // Dragging row 0 onto row 1 swaps the two documents. Their names and their page rows trade
        // ids in the database.
        new HomeDragListener(home).onItemDragEnded(0, 1);
        ScanDatabaseHelper db = new ScanDatabaseHelper(home);
        // Id 0 now holds Bill and id 1 holds the letter's two pages, and the first row on screen
        // reads Bill.
        assertEquals("Bill", db.loadFile(0).fileName);
        assertEquals(2, db.loadFile(1).scannedFiles.length);
        assertEquals("Bill", text(row(home, 0).itemView, R.id.text_listItem));

        String scan = page("letter-scan.jpg", null);
        // Only the database changes here. The list's copy is refreshed when the broadcast for
        // document 1 arrives.
        db.updateScannedFile(letter, scan);
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("ImageProcessingCompleteBrodcast").putExtra("ID", 1));
        // pageItems[1] is the letter's entry after the swap. Its first scanned page becomes scan
        // once the refresh completes.
        waitFor(() -> scan.equals(home.fileAdapter.pageItems[1].scannedFiles[0]));
    }

    @Test
    public void multiSelectThenDeleteRemovesTheDocumentAndItsFiles() throws Exception {
        String bill = page("bill.jpg", null);
        store(0, "Letter", page("letter.jpg", null));
        store(1, "Bill", bill);
        HomeActivity home = start();

        // A long press turns on multi-select with row 0 chosen, and each plain click then toggles
        // a row. The title shows chosen over total: 2/2, then 1/2 once row 0 is cleared, leaving
        // only Bill.
        row(home, 0).itemView.performLongClick();
        row(home, 1).itemView.performClick();
        assertEquals("2/2", home.getSupportActionBar().getTitle());
        row(home, 0).itemView.performClick();
        assertEquals("1/2", home.getSupportActionBar().getTitle());

        shadowOf(home).clickMenuItem(R.id.action_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation message counts the selected documents.
        assertEquals("Delete 1 selected files?", text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete reloads the list through a LoadFilesTask, so the test waits for it.
        loaded();
        // Only Bill is gone: one document is left, Letter is still at id 0, and Bill's image file
        // is removed from disk.
        assertEquals(1, home.fileStore.countFiles());
        assertEquals("Letter", home.fileStore.loadFile(0).fileName);
        assertFalse(new File(bill).exists());
        assertEquals(1, home.fileAdapter.getItemCount());
        // Leaving multi-select after the delete restores the app title.
        assertEquals("Document Scanner", home.getSupportActionBar().getTitle());
    }

    @Test
    public void shareGivesAChooserWithAPdfOfTheDocumentsPages() throws Exception {
        store(0, "Letter", page("one.jpg", null), page("two.jpg", null));
        HomeActivity home = start();

        row(home, 0).itemView.performLongClick();
        shadowOf(home).clickMenuItem(R.id.action_share);
        // The share dialog's PDF card exports the selected document.
        ShadowDialog.getLatestDialog().findViewById(R.id.cvPdf).performClick();
        List<Uri> pdfs = shared(home);
        assertEquals(1, pdfs.size());
        try (InputStream in = home.getContentResolver().openInputStream(pdfs.get(0))) {
            // There is one PDF holding both stored pages, and sharing also ends multi-select.
            assertEquals(2, new PdfReader(in).getNumberOfPages());
        }
        assertFalse(home.fileAdapter.multiSelectEnabled);

        // The navigation button leaves multi-select.
        row(home, 0).itemView.performLongClick();
        // The navigation button is found as the toolbar's ImageButton child and clicked.
        for (int i = 0; i < home.toolbar.getChildCount(); i++) {
            if (home.toolbar.getChildAt(i) instanceof ImageButton) {
                home.toolbar.getChildAt(i).performClick();
            }
        }
        assertFalse(home.fileAdapter.multiSelectEnabled);
    }

    @Test
    public void settingsAreSavedAndShownAgainOnTheNextStart() throws Exception {
        HomeActivity home = start();
        // With no stored documents, the empty-state layout is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.llEmptyLayout).getVisibility());

        shadowOf(home).clickMenuItem(R.id.action_setting);
        // Opening the settings moves the sheet out of state 4, the state it returns to when
        // settingLabel is tapped below.
        assertTrue(home.settingsBehavior.getState() != 4);
        // Low quality and the Sharp scan type are chosen. Tapping settingLabel then closes the
        // sheet and keeps them.
        home.findViewById(R.id.rbLow).performClick();
        home.findViewById(R.id.rbSharp).performClick();
        home.settingLabel.performClick();
        assertEquals(4, home.settingsBehavior.getState());

        // A fresh start builds a new home screen, which reads the saved choices back into both
        // radio groups.
        HomeActivity again = start();
        assertEquals(R.id.rbLow, again.qualityGroup.getCheckedRadioButtonId());
        assertEquals(R.id.rbSharp, again.scanTypeGroup.getCheckedRadioButtonId());
    }

    @Test
    public void boomMenuAsksForPermissionsThenStartsTheScannersAndShowsTheBarcode() throws Exception {
        HomeActivity home = start();
        home.boomMenu.mainButton.performClick();
        // The first boom button asks for permissions with request code 123 before starting any
        // scanner.
        home.boomMenu.buttons.getChildAt(0).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        // Two denials (-1 is PERMISSION_DENIED) show a snackbar asking for camera access and open
        // this app's system settings page.
        home.onRequestPermissionsResult(123, request.requestedPermissions, new int[]{-1, -1});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.lbl_allow_camera_access), text(home.getWindow().getDecorView(), R.id.snackbar_text));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // With both permissions granted, a result of 0 (PERMISSION_GRANTED) starts the scanner
        // whose button was pressed. That is why index 0 needs no click in the loop.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(123, request.requestedPermissions, new int[]{0, 0});
        for (int i = 0; i < 4; i++) {
            if (i > 0) {
                home.boomMenu.mainButton.performClick();
                home.boomMenu.buttons.getChildAt(i).performClick();
            }
            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            // Buttons 0 to 2 start AddNewFileActivity with request code 1001 and CAPTURE_MODE
            // equal to the button index. For example, button 1 gives "AddNewFileActivity 1001 1".
            // Button 3 starts BarcodeReaderActivity with 121 and no mode, which reads as -1.
            assertEquals(i < 3 ? "AddNewFileActivity 1001 " + i : "BarcodeReaderActivity 121 -1", started.intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + started.requestCode + " " + started.intent.getIntExtra("CAPTURE_MODE", -1));
            if (i == 3) {
                // A barcode result carrying data shows that text in a dialog.
                shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("data", "HELLO 42"));
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("HELLO 42", text(dialog.getWindow().getDecorView(), R.id.ivScannedResult));
        // Copy puts the text on the clipboard and dismisses the dialog.
        dialog.findViewById(R.id.tvCopy).performClick();
        assertEquals("HELLO 42", home.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void menuOpensPrivacyPolicyShareAppAndFeedback() throws Exception {
        HomeActivity home = start();
        shadowOf(home).clickMenuItem(R.id.action_privacy);
        assertTrue(shadowOf(home).getNextStartedActivity().getComponent().getClassName().endsWith("PrivacyPolicyActivity"));
        shadowOf(home).clickMenuItem(R.id.action_share_app);
        // Share app starts a chooser that wraps an ACTION_SEND intent.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        shadowOf(home).clickMenuItem(R.id.action_feedback);
        // Feedback opens the app's store listing through a market URI built from the package name.
        assertEquals("market://details?id=com.taltarix.scanapp", shadowOf(home).getNextStartedActivity().getDataString());
    }
}
