// Stand-in for the Play services vision BarcodeDetector: ZXing reads the codes in each frame's
// luminance, and they go to the processor, each distinct value under an id of its own.
package com.google.android.gms.vision.barcode;

import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.internal.vision.NativeBarcodeDetector;
import com.google.android.gms.vision.Detector;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.HashMap;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {
    public NativeBarcodeDetector nativeDetector;
    public final MultiFormatReader reader = new MultiFormatReader();
    public final Map<String, Integer> ids = new HashMap<>();

    public BarcodeDetector(NativeBarcodeDetector nativeDetector, Object unused) {
        this.nativeDetector = nativeDetector;
    }

    /** Reads the codes in one NV21 frame (its first width*height bytes are the luminance). */
    public void receiveFrame(byte[] frame, int width, int height) {
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false)));
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap);
        } catch (NotFoundException e) {
            results = new Result[0];
        }
        SparseArray<Barcode> items = new SparseArray<>();
        for (Result result : results) {
            Integer id = ids.get(result.getText());
            if (id == null) {
                id = ids.size();
                ids.put(result.getText(), id);
            }
            Barcode barcode = new Barcode();
            barcode.rawValue = result.getText();
            // ZXing gives two result points for a 1D code and three or four for a QR code, so
            // these are not always the four corners the library reports.
            barcode.cornerPoints = new Point[result.getResultPoints().length];
            for (int i = 0; i < barcode.cornerPoints.length; i++) {
                barcode.cornerPoints[i] = new Point((int) result.getResultPoints()[i].getX(),
                        (int) result.getResultPoints()[i].getY());
            }
            items.put(id, barcode);
        }
        synchronized (processorLock) {
            if (processor != null) {
                processor.receiveDetections(new Detections<>(items));
            }
        }
    }
}
