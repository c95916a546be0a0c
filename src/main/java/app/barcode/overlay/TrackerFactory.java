package app.barcode.overlay;

import android.app.Activity;

import com.android.inder.scanapp.customWidget.GraphicOverlay;

/**
 * Makes the tracker of each new barcode, with a graphic in the overlay that reports to the activity.
 */
public class TrackerFactory implements c.d.a.b.o.c_2.a_2<c.d.a.b.o.e.a_2> {
    public Activity activity;
    public GraphicOverlay<BarcodeGraphic> overlay;

    public TrackerFactory(Activity activity, GraphicOverlay<BarcodeGraphic> barcodeGraphicOverlay) {
        this.activity = activity;
        overlay = barcodeGraphicOverlay;
    }

    @Override
    public c.d.a.b.o.d_2 a(c.d.a.b.o.e.a_2 barcode) {
        return new BarcodeTracker(overlay, new BarcodeGraphic(activity, overlay));
    }
}
