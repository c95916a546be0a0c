// Stand-in for the Play services vision barcode engine. ZXing (in BarcodeDetector) decodes in
// process and needs no download, so the engine is always operational.
package com.google.android.gms.internal.vision;

import android.content.Context;

public class NativeBarcodeDetector {
    public NativeBarcodeDetector(Context context, BarcodeDetectorOptions options) {
    }

    /** Whether the engine can detect. */
    public boolean isOperational() {
        return true;
    }
}
