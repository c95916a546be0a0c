package app.barcode.overlay;

import android.app.Activity;

import com.android.inder.scanapp.customWidget.GraphicOverlay;

/**
 * Holds an activity and a BarcodeGraphic overlay. Declares no methods of its own.
 */
public class TrackerFactory implements c.d.a.b.o.c_2.a_2<c.d.a.b.o.e.a_2> {
    public Activity activity;
    public GraphicOverlay<BarcodeGraphic> overlay;

    public TrackerFactory(Activity activity, GraphicOverlay<BarcodeGraphic> barcodeGraphicOverlay) {
        this.activity = activity;
        overlay = barcodeGraphicOverlay;
    }
}
