/*
 * Runs a batch of scan edits in the background. It reads an array of quadrilateral states from the
 * intent, and for each one whose path is already recorded in FILE_DETAILS it loads the image with
 * OpenCV, crops it to the quadrilateral, filters and rotates it, and writes it to a temporary
 * JPEG. It then re-encodes that file at the quality set in preferences into a second file, points
 * the database row at that file and sends the returned id as a local broadcast. A foreground
 * notification shows percentage progress and is removed once the loop ends.
 */
package com.android.inder.scanapp.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import scan.database.ScanDatabaseHelper;
import scan.model.QuadrilateralState;

import imaging.processing.util.export.ImageExporter;

import com.taltarix.scanapp.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ImageProcessingService extends IntentService {

    /**
     * Filled from the "ImageProperties" extra on each intent and handled in array order; each
     * entry's name is both the database lookup key and the path read from disk.
     */
    public QuadrilateralState[] imageProperties;
    public ImageProcessingService() {
        super("ImageProcessingService");
    }

    @SuppressLint("NewApi")
    @Override
    public void onHandleIntent(Intent intent) {
        imageProperties = (QuadrilateralState[]) intent.getExtras().get("ImageProperties");
        final int image_count = imageProperties.length;
        final String notificationTitle = getString(R.string.lbl_file_processing);
        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification.Builder mBuilder;
        // Falls back to 50 when the preference is unset; the same value is passed to
        // compressToFile for every image in the batch.
        int quality = PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_scannedQuality", 50);
        // From Android 8.0 a notification must belong to a channel, so the channel is created
        // before the builder is tied to it; older versions use the channel-less constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "com.android.inder.mscanner.imageprocessing";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    notificationTitle,
                    NotificationManager.IMPORTANCE_HIGH);

            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            manager.createNotificationChannel(channel);

            mBuilder = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                    .setContentTitle(getString(R.string.lbl_img_processing))
                    .setContentText(getString(R.string.lbl_img_processing_count, image_count));
        } else {
            mBuilder = new Notification.Builder(this)
                    .setContentTitle(getString(R.string.lbl_img_processing))
                    .setContentText(getString(R.string.lbl_img_processing_count, image_count));
        }

        // Only the first posting alerts the user, so the repeated notify calls in the loop update
        // the text silently.
        mBuilder.setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.ic_process_image)
                .setTicker(getString(R.string.img_lbl_processing_ticker));

        // The loop's notify calls reuse id 2797, so progress replaces this foreground notification
        // instead of adding new ones.
        startForeground(2797, mBuilder.build());
        ScanDatabaseHelper scanDatabaseHelper=new  ScanDatabaseHelper(this);
        // Holds the row id returned by updateScannedFile; -1 means the update failed, and that
        // image gets no broadcast.
        int id = -1;

        for (int pos = 0; pos < image_count; pos++) {
            // Integer division gives the share finished before this image: with 4 images it shows
            // 0, 25, 50 and 75 %, and 100 % is never shown.
            String percent= (pos*100)/image_count +" % ";
            mBuilder.setContentText(getString(R.string.lbl_img_processing_progress,percent))
                    .setTicker(getString(R.string.img_lbl_processing_ticker_progress, percent));
            manager.notify(2797, mBuilder.build());

            String fileName = imageProperties[pos].name;
            SQLiteDatabase db = scanDatabaseHelper.getWritableDatabase();

            // Only images already recorded under this original path are processed; any other entry
            // is skipped without notice.
            Cursor cursor = db.rawQuery("SELECT * FROM FILE_DETAILS WHERE file_detail_original_file=?",
                    new String[]{String.valueOf(fileName)});
            cursor.moveToFirst();
            Boolean isExisted = cursor.getCount() > 0;
            cursor.close();
            if (isExisted) {

                String existingFileOriginal = imageProperties[pos].name;

                // IMREAD_UNCHANGED keeps the stored channel count and depth rather than forcing a
                // 3-channel colour image.
                Mat img = Imgcodecs.imread(existingFileOriginal, Imgcodecs.IMREAD_UNCHANGED);

                img = ImageExporter.cropToQuadrilateral(img, imageProperties[pos].getPoints());

                try {
                    final File imageFile = createImageFile();

                    ImageExporter.applyFilter(img, imageProperties[pos].filterType, imageProperties[pos].sharpness, imageProperties[pos].blockSize, 2.0f);

                    // rotation in quarter turns
                    int rotationCount = (int) imageProperties[pos].angle / 90 % 4;
                    if (rotationCount == 1) {
                        // The cast binds to rotation before
                        // the division, so 270 gives 3 and 450 gives 1, while negative values
                        // match no branch and leave the image unrotated.
                        Core.rotate(img, img, Core.ROTATE_90_CLOCKWISE);
                    } else if (rotationCount == 2) {
                        Core.rotate(img, img, Core.ROTATE_180);
                    } else if (rotationCount == 3) {
                        Core.rotate(img, img, Core.ROTATE_90_COUNTERCLOCKWISE);
                    }
                    // The rotated image goes to a first temporary file, which only serves as input
                    // for the compression step.
                    Imgcodecs.imwrite(imageFile.getAbsolutePath(), img);

                    // Release the native matrix memory
                    img.release();
                    // Re-encode the image at the configured quality into a new file
                    final File thumbnailFile = createImageFile();
                    // The compressed copy in the second file is the one kept and recorded; the
                    // first file is deleted straight after.
                    ImageExporter.compressToFile(imageFile.getAbsolutePath(), quality, thumbnailFile.getAbsolutePath());
                    imageFile.delete();
                    id = scanDatabaseHelper.updateScannedFile(imageProperties[pos].name, thumbnailFile.getAbsolutePath());
                    // When the database update fails, the compressed file is deleted so no
                    // unrecorded file is left, and the loop moves on without broadcasting.
                    if (id == -1) {
                        thumbnailFile.delete();
                        continue;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // No new scan was made, so none is announced.
                    continue;
                }
                // Receivers registered with LocalBroadcastManager for this exact action string get
                // the updated row id under "ID", one broadcast per stored image.
                Intent broadcastIntent = new Intent("ImageProcessingCompleteBrodcast");
                broadcastIntent.putExtra("ID", id);
                LocalBroadcastManager.getInstance(ImageProcessingService.this).sendBroadcast(broadcastIntent);
            }
        }
        // Passing true also removes the progress notification.
        stopForeground(true);
    }
    public final File createImageFile() throws IOException {
        // The timestamp is only a prefix; createTempFile adds a unique part, so two files made in
        // the same second get different names.
        String imageFileName = "img" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + "_";
        return File.createTempFile(imageFileName, ".jpg", getExternalFilesDir("mScanner"));
    }
}
