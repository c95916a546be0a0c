// Stand-in for OpenCV's Android loader: loads the desktop OpenCV native library of the
// org.openpnp jar once.
package i.a.a;

public class a_2 {
    public static boolean loaded;

    public static synchronized boolean a() {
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
