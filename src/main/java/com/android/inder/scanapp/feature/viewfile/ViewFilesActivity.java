/*
 * Reads the document record from the database each time pages load and rebuilds the pager from its
 * scanned files, keeping the page in view. Tapping a page opens ImageSliderDialog. Edit, OCR and
 * sign act on the page at a given position, and edits go to ImageProcessingService. Pages reload
 * on every resume and every processing broadcast. Adding pages goes through AddNewFileActivity,
 * and sharing goes through the inherited startShare.
 */
package com.android.inder.scanapp.feature.viewfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.inder.scanapp.feature.edit.EditActivity;
import com.android.inder.scanapp.feature.ocr.TextReaderActivity;
import com.android.inder.scanapp.feature.signature.SignaturePadActivity;
import com.android.inder.scanapp.service.ImageProcessingService;
import com.taltarix.scanapp.R;

import app.gallery.listeners.ImageSliderDialog;
import c.a.a.a.e.share.ShareActivity;
import imaging.processing.util.export.ImageExporter;
import scan.database.ScanDatabaseHelper;
import scan.model.FileRecord;
import scan.model.QuadrilateralState;
import viewpager.insets.ViewPagerInsetsListener;

/**
 * One document, started with its "ID": its pages one at a time, the page viewer with edit, OCR and
 * sign, pages added from the camera, the gallery or an ID card, and sharing of the document or of
 * the page in view.
 */
public class ViewFilesActivity extends ShareActivity {
    /**
     * Request code matched in onActivityResult for edits started by editImage.
     */
    public static final int EDIT_REQUEST_CODE = 1212;

    /**
     * 0 when the intent has no "ID" extra.
     */
    public int fileId;
    /**
     * Replaced on every loadPages. The adapter reads its arrays at call time, so it always follows
     * the latest load.
     */
    public FileRecord file;
    public ScanDatabaseHelper database;
    public ViewPager pager;
    /**
     * Set by showPage. editImage and openDraw dismiss it, so they must only run after a page has
     * been opened.
     */
    public ImageSliderDialog sliderDialog;
    /**
     * Registered from onCreate to onDestroy, so a broadcast that arrives while another screen is
     * on top also reloads the pages.
     */
    public BroadcastReceiver processedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPages();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_files);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // progressBar is not declared in this class, so it is the field inherited from
        // ShareActivity.
        progressBar = findViewById(R.id.pgBar);
        pager = findViewById(R.id.viewpager);
        ViewCompat.setOnApplyWindowInsetsListener(pager, new ViewPagerInsetsListener(pager));
        database = new ScanDatabaseHelper(this);
        fileId = getIntent().getIntExtra("ID", 0);
        // The action string must match the sender's exactly for the reload to happen.
        LocalBroadcastManager.getInstance(this).registerReceiver(processedReceiver, new IntentFilter("ImageProcessingCompleteBrodcast"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages may have been added, edited or signed meanwhile.
        loadPages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(processedReceiver);
    }

    public void loadPages() {
        // Read before setting the new adapter, which puts the pager back at page 0. Restoring it
        // without animation keeps the user on the same page, and the pager clamps it if pages were
        // removed.
        int current = pager.getCurrentItem();
        file = database.loadFile(fileId);
        getSupportActionBar().setTitle(file.fileName);
        // A new adapter rebuilds every page view, so edited or signed files show their new
        // content.
        pager.setAdapter(new PagesAdapter());
        pager.setCurrentItem(current, false);
    }

    public class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return file.scannedFiles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_image_slider, container, false);
            ImageView image = page.findViewById(R.id.ivPage);
            int side = getResources().getDisplayMetrics().widthPixels;
            // Requested with the screen width as the limit on both sides.
            image.setImageBitmap(ImageExporter.decodeSampledBitmap(file.scannedFiles[position], side, side));
            // position is captured per page view, so the viewer opens at the tapped page.
            image.setOnClickListener(v -> showPage(position));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Opens the page viewer at position.
     */
    public void showPage(int position) {
        sliderDialog = new ImageSliderDialog();
        Bundle arguments = new Bundle();
        // The viewer gets all scanned files, not just the tapped one, so it can page through the
        // whole document.
        arguments.putStringArray("path", file.scannedFiles);
        arguments.putInt("position", position);
        arguments.putInt("total", file.scannedFiles.length);
        arguments.putString("name", file.fileName);
        arguments.putBoolean("fromOcr", false);
        sliderDialog.setArguments(arguments);
        sliderDialog.show(getSupportFragmentManager(), "viewerFragment");
    }

    /**
     * Edits the page's original; the service then makes its scan again with the new settings.
     */
    public void editImage(int position) {
        sliderDialog.dismiss();
        // The original file is edited, not the scan; the result comes back in onActivityResult.
        startActivityForResult(new Intent(this, EditActivity.class).putExtra("path", file.originalFiles[position]), EDIT_REQUEST_CODE);
    }

    /**
     * Unlike edit and sign, this leaves the viewer open behind the reader.
     */
    public void runOcr(int position) {
        Intent intent = new Intent(this, TextReaderActivity.class);
        intent.putExtra("path", file.scannedFiles[position]);
        // GroupId and position identify the page within this document.
        intent.putExtra("GroupId", fileId);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    public void openDraw(int position) {
        sliderDialog.dismiss();
        Intent intent = new Intent(this, SignaturePadActivity.class);
        intent.putExtra("fromViewFile", true);
        // The scanned file, not the original, is opened for signing.
        intent.putExtra("path", file.scannedFiles[position]);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_REQUEST_CODE && resultCode == RESULT_OK) {
            // The edit result carries the page's QuadrilateralState under "imageProperty".
            QuadrilateralState imageProperty = (QuadrilateralState) data.getExtras().get("imageProperty");
            Intent intent = new Intent(this, ImageProcessingService.class);
            // Sent as a one-element array. The pager refreshes on the next resume or processing
            // broadcast.
            intent.putExtra("ImageProperties", new QuadrilateralState[]{imageProperty});
            startService(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_files, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add_camera || id == R.id.action_add_gallery || id == R.id.action_add_id_card) {
            Intent intent = new Intent(this, AddNewFileActivity.class);
            intent.putExtra("ID", fileId);
            // Mode 0 is camera, 1 gallery and 2 ID card. The "ID" extra tells the new screen which
            // document it is working on.
            intent.putExtra("CAPTURE_MODE", id == R.id.action_add_camera ? 0 : id == R.id.action_add_gallery ? 1 : 2);
            startActivity(intent);
        } else if (id == R.id.action_share || id == R.id.action_share_page) {
            chooseShare(id == R.id.action_share ? -1 : pager.getCurrentItem());
        } else if (id == R.id.action_full_screen) {
            // Shows the scan of the page now in view.
            startActivity(new Intent(this, FullScreenImage.class).putExtra("path", file.scannedFiles[pager.getCurrentItem()]));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Asks PDF or images, then shares page (-1 for the whole document).
     */
    public void chooseShare(int page) {
        View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_share, null);
        AlertDialog alert = new AlertDialog.Builder(this).setView(dialogView).create();
        dialogView.findViewById(R.id.cvPdf).setOnClickListener(v -> {
            // 1 selects PDF and 0 images; the document id goes as a one-element array.
            startShare(1, new Integer[]{fileId}, page);
            alert.dismiss();
        });
        dialogView.findViewById(R.id.cvImage).setOnClickListener(v -> {
            startShare(0, new Integer[]{fileId}, page);
            alert.dismiss();
        });
        alert.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
