// Stand-in for the Play services vision barcode engine's options: the ZXing engine needs none.
package com.google.android.gms.internal.vision;

public class BarcodeDetectorOptions {
}
