// Stand-in for ML Kit's input image: an image file and its size, read from the file.
package c.d.c.b.a;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class a_2 {

    public File file;
    // Width and height in pixels.
    public int b;
    public int c_4;

    // Reads the size of the image file the uri points to; fails if it is missing or no image.
    public static a_2 a(Context context, Uri uri) throws IOException {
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
        a_2 image = new a_2();
        image.file = file;
        image.b = bounds.outWidth;
        image.c_4 = bounds.outHeight;
        return image;
    }
}
