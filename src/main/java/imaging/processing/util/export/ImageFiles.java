/*
 * Both helpers work on plain file paths and leave their Context unused. writeJpeg closes its
 * stream through try-with-resources on success and on failure.
 */
package imaging.processing.util.export;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's file helpers for page images.
 */
public class ImageFiles {

    /**
     * Writes bitmap as a JPEG to path, replacing what was there, and returns path; null when the
     * file can't be written.
     */
    public static String writeJpeg(Context context, Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean deleteFile(Context context, String path) {
        // Returns false when nothing was deleted, including when no file exists at path.
        return new File(path).delete();
    }
}
