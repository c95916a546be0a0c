// Stand-in for the Play services vision MultiProcessor: makes a tracker per new item id through its
// factory and drives it: new, update, missing, and done after MAX_GAP frames missing or on release.
package com.google.android.gms.vision;

import android.util.SparseArray;
import android.util.SparseIntArray;

public class MultiProcessor<T> {
    public static final int MAX_GAP = 3;
    public Factory<T> factory;
    public final SparseArray<Tracker> trackers = new SparseArray<>();
    public final SparseIntArray gaps = new SparseIntArray();

    /**
     * The builder is ignored and factory must be assigned directly; the library takes the factory
     * from its Builder.
     */
    public MultiProcessor(Object builder) {
    }

    /** Makes the tracker of a newly seen item. */
    public interface Factory<T> {
        Tracker create(T item);
    }

    /** Receives one frame's detections. */
    public void receiveDetections(Detector.Detections<T> detections) {
        for (int i = 0; i < detections.detectedItems.size(); i++) {
            int id = detections.detectedItems.keyAt(i);
            T item = detections.detectedItems.valueAt(i);
            Tracker tracker = trackers.get(id);
            if (tracker == null) {
                tracker = factory.create(item);
                trackers.put(id, tracker);
                tracker.onNewItem(id, item);
            }
            gaps.put(id, 0);
            tracker.onUpdate(detections, item);
        }
        for (int i = trackers.size() - 1; i >= 0; i--) {
            int id = trackers.keyAt(i);
            if (detections.detectedItems.indexOfKey(id) >= 0) {
                continue;
            }
            int gap = gaps.get(id) + 1;
            gaps.put(id, gap);
            if (gap > MAX_GAP) {
                trackers.valueAt(i).onDone();
                trackers.removeAt(i);
            } else {
                trackers.valueAt(i).onMissing(detections);
            }
        }
    }

    /** Releases the processor: every tracker is done. */
    public void release() {
        for (int i = 0; i < trackers.size(); i++) {
            trackers.valueAt(i).onDone();
        }
        trackers.clear();
        gaps.clear();
    }
}
