// Stand-in for ML Kit's input image: an image file and its size, read from the file.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class InputImage {

    public File file;
    // Width and height in pixels.
    private int width;
    private int height;

    // Reads the size of the image file the uri points to; fails if it is missing or no image.
    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        // The uri's path is read as a file, so content uris fail; the library opens it through the
        // content resolver.
        File file = new File(uri.getPath());
        if (!file.isFile()) {
            throw new FileNotFoundException(uri.toString());
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + uri);
        }
        InputImage image = new InputImage();
        image.file = file;
        image.width = bounds.outWidth;
        image.height = bounds.outHeight;
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
