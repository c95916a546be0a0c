// Stand-in for the image picker's global settings holder; the stand-in picker reads nothing from it.
package c.c.a.i;

public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    public boolean a;

    public static b_2 c() {
        return INSTANCE;
    }
}
