// Stand-in for OpenCV's Android loader: loads the desktop OpenCV native library of the
// org.openpnp jar once.
package org.opencv.android;

public class OpenCVLoader {
    public static boolean loaded;

    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return loaded;
    }
}
