// Stand-in for the Play services vision MultiProcessor: makes a tracker per new item id through its
// factory and drives it: new, update, missing, and done after MAX_GAP frames missing or on release.
package c.d.a.b.o;

import android.util.SparseArray;
import android.util.SparseIntArray;

public class c_2<T> {
    public static final int MAX_GAP = 3;
    public a_2<T> a;
    public final SparseArray<d_2> trackers = new SparseArray<>();
    public final SparseIntArray gaps = new SparseIntArray();

    public c_2(Object builder) {
    }

    /** Makes the tracker of a newly seen item. */
    public interface a_2<T> {
        d_2 a(T item);
    }

    /** Receives one frame's detections. */
    public void c(c.d.a.b.o.a_2.a_3<T> detections) {
        for (int i = 0; i < detections.a.size(); i++) {
            int id = detections.a.keyAt(i);
            T item = detections.a.valueAt(i);
            d_2 tracker = trackers.get(id);
            if (tracker == null) {
                tracker = a.a(item);
                trackers.put(id, tracker);
                tracker.c(id, item);
            }
            gaps.put(id, 0);
            tracker.d(detections, item);
        }
        for (int i = trackers.size() - 1; i >= 0; i--) {
            int id = trackers.keyAt(i);
            if (detections.a.indexOfKey(id) >= 0) {
                continue;
            }
            int gap = gaps.get(id) + 1;
            gaps.put(id, gap);
            if (gap > MAX_GAP) {
                trackers.valueAt(i).a();
                trackers.removeAt(i);
            } else {
                trackers.valueAt(i).b(detections);
            }
        }
    }

    /** Releases the processor: every tracker is done. */
    public void b() {
        for (int i = 0; i < trackers.size(); i++) {
            trackers.valueAt(i).a();
        }
        trackers.clear();
        gaps.clear();
    }
}
