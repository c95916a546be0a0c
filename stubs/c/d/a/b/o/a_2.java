// Stand-in for the Play services vision Detector base: the processor that receives the
// detections, the lock that guards it, and one frame's detections.
package c.d.a.b.o;

import android.util.SparseArray;

public class a_2<T> {
    public final Object a = new Object();
    public c_2<T> b;

    /** One frame's detections: the items found, keyed by id. */
    public static class a_3<T> {
        public final SparseArray<T> a;

        public a_3(SparseArray<T> items) {
            a = items;
        }
    }
}
