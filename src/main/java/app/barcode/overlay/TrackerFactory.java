package app.barcode.overlay;

import android.app.Activity;

import com.android.inder.scanapp.customWidget.GraphicOverlay;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Makes the tracker of each new barcode, with a graphic in the overlay that reports to the activity.
 */
public class TrackerFactory implements MultiProcessor.Factory<Barcode> {
    public Activity activity;
    public GraphicOverlay<BarcodeGraphic> overlay;

    public TrackerFactory(Activity activity, GraphicOverlay<BarcodeGraphic> barcodeGraphicOverlay) {
        this.activity = activity;
        overlay = barcodeGraphicOverlay;
    }

    @Override
    public Tracker create(Barcode barcode) {
        return new BarcodeTracker(overlay, new BarcodeGraphic(activity, overlay));
    }
}
