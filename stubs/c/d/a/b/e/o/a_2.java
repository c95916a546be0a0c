// Stand-in for the Play services Size: a camera preview size.
package c.d.a.b.e.o;

public class a_2 {
    public int a;
    public int b;

    public a_2(int width, int height) {
        a = width;
        b = height;
    }
}
