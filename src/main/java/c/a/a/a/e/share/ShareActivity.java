/*
 * Exports scanned pages as JPEG images or PDF on a background AsyncTask, then opens a share
 * chooser with the resulting URIs. startShare creates the task. The task shows progressBar, calls
 * ImageExporter's exportAll or exportSelected off the UI thread, then hides the bar and sends an
 * ACTION_SEND_MULTIPLE intent. progressBar is not assigned in this class, so it must be set before
 * startShare is called.
 */
package c.a.a.a.e.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.taltarix.scanapp.R;

import app.filetype.FileType;

import imaging.processing.util.export.ImageExporter;

import java.util.ArrayList;

/**
 * Activity that exports pages in the background and shares the result.
 */
public class ShareActivity extends AppCompatActivity {
    public ProgressBar progressBar;

    /**
     * exportType 0 exports images and 1 exports PDF. selectedPage -1 exports every page of the
     * files in uniqueIds and any other value exports only that page.
     */
    public void startShare(int exportType, Integer[] uniqueIds, int selectedPage) {
        // A new task is created each call because an AsyncTask instance can only execute once.
        ShareTask shareTask = new ShareTask(exportType, uniqueIds, selectedPage);
        shareTask.execute();
    }

    public class ShareTask extends AsyncTask<Void, Void, ArrayList<Uri>> {
        public int mode;
        public Integer[] fileIds;
        public int selectedPage;
        public ShareTask(int exportType, Integer[] uniqueIds, int selectedPage) {
            mode = exportType;
            fileIds = uniqueIds;
            this.selectedPage = selectedPage;
        }
        @Override public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override public ArrayList<Uri> doInBackground(Void... params) {
            ArrayList<Uri> files = null;

            // mode chooses the file type and selectedPage chooses between exporting every page and
            // exporting only that page.
            if(mode == 0) {
                if(selectedPage == -1) {
                    files = ImageExporter.exportAll(ShareActivity.this, fileIds, FileType.images);
                }
                else {
                    files = ImageExporter.exportSelected(ShareActivity.this, selectedPage, fileIds, FileType.images);
                }
            }
            else if(mode == 1) {
                if(selectedPage == -1) {
                    files = ImageExporter.exportAll(ShareActivity.this, fileIds, FileType.pdf);
                }
                else {
                    files = ImageExporter.exportSelected(ShareActivity.this, selectedPage, fileIds, FileType.pdf);
                }
            }

            return files;
        }
        @Override public void onPostExecute(ArrayList<Uri> exportedFiles) {
            super.onPostExecute(exportedFiles);
            progressBar.setVisibility(View.GONE);
            Context context = ShareActivity.this;
            String shareTitle;

            Intent shareIntent = null;
            // mode 0 maps to images and every other value maps to pdf.
            switch (mode == 0 ? FileType.images : FileType.pdf) {
                case pdf:
                    // When nothing was exported, no chooser opens; the progress bar has already
                    // been hidden.
                    if (!exportedFiles.isEmpty()) {
                        shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, exportedFiles);
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // This setFlags replaces the previous one, granting the receiving app both
                        // read and write access to the URIs.
                        shareIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // PDFs are shared as application/pdf with the lbl_share chooser title.
                        shareIntent.setType("application/pdf");
                        shareTitle = context.getString(R.string.lbl_share);
                        context.startActivity(Intent.createChooser(shareIntent, shareTitle));
                    }
                    break;
                case images:
                    if (!exportedFiles.isEmpty()) {
                        shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, exportedFiles);
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Images are shared as image/jpeg with the lbl_image chooser title.
                        shareIntent.setType("image/jpeg");
                        shareTitle = context.getString(R.string.lbl_image);
                        context.startActivity(Intent.createChooser(shareIntent, shareTitle));
                    }
            }
        }
    }
}
