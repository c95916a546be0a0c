// Stand-in for the Play services vision Barcode: one detected code.
package c.d.a.b.o.e;

import android.graphics.Point;

public class a_2 {
    /** The code's value. */
    public String c_4;
    /** The points that locate the code in the frame. */
    public Point[] f;
}
