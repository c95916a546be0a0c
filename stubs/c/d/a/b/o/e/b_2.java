// Stand-in for the Play services vision BarcodeDetector: ZXing reads the codes in each frame's
// luminance, and they go to the processor, each distinct value under an id of its own.
package c.d.a.b.o.e;

import android.graphics.Point;
import android.util.SparseArray;

import c.d.a.b.i.l.p7;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.HashMap;
import java.util.Map;

public class b_2 extends c.d.a.b.o.a_2<a_2> {
    public p7 c_4;
    public final MultiFormatReader reader = new MultiFormatReader();
    public final Map<String, Integer> ids = new HashMap<>();

    public b_2(p7 engine, Object unused) {
        c_4 = engine;
    }

    /** Reads the codes in one NV21 frame (its first width*height bytes are the luminance). */
    public void c(byte[] frame, int width, int height) {
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false)));
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap);
        } catch (NotFoundException e) {
            results = new Result[0];
        }
        SparseArray<a_2> items = new SparseArray<>();
        for (Result result : results) {
            Integer id = ids.get(result.getText());
            if (id == null) {
                id = ids.size();
                ids.put(result.getText(), id);
            }
            a_2 barcode = new a_2();
            barcode.c_4 = result.getText();
            barcode.f = new Point[result.getResultPoints().length];
            for (int i = 0; i < barcode.f.length; i++) {
                barcode.f[i] = new Point((int) result.getResultPoints()[i].getX(),
                        (int) result.getResultPoints()[i].getY());
            }
            items.put(id, barcode);
        }
        synchronized (a) {
            if (b != null) {
                b.c(new a_3<>(items));
            }
        }
    }
}
