// Stand-in for the Play services vision Tracker: the callbacks a multi-processor makes for one item.
package com.google.android.gms.vision;

public abstract class Tracker {
    /** Done: the item is gone for good. */
    public void onDone() {
    }

    /** The item is missing from this frame's detections. */
    public void onMissing(Detector.Detections detections) {
    }

    /** A new item, with its id. */
    public void onNewItem(int id, Object item) {
    }

    /** The item as found in this frame's detections. */
    public void onUpdate(Detector.Detections detections, Object item) {
    }
}
