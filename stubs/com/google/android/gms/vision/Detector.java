// Stand-in for the Play services vision Detector base: the processor that receives the
// detections, the lock that guards it, and one frame's detections.
package com.google.android.gms.vision;

import android.util.SparseArray;

public class Detector<T> {
    public final Object processorLock = new Object();
    public MultiProcessor<T> processor;

    /** One frame's detections: the items found, keyed by id. */
    public static class Detections<T> {
        public final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> items) {
            detectedItems = items;
        }
    }
}
