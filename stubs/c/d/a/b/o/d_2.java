// Stand-in for the Play services vision Tracker: the callbacks a multi-processor makes for one item.
package c.d.a.b.o;

public abstract class d_2 {
    /** Done: the item is gone for good. */
    public void a() {
    }

    /** The item is missing from this frame's detections. */
    public void b(a_2.a_3 detections) {
    }

    /** A new item, with its id. */
    public void c(int id, Object item) {
    }

    /** The item as found in this frame's detections. */
    public void d(a_2.a_3 detections, Object item) {
    }
}
