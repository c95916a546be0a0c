package app.barcode.overlay;

import com.android.inder.scanapp.customWidget.GraphicOverlay;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Keeps one graphic in the overlay while updates arrive, and removes it again in onDone() and
 * onMissing().
 */
public class BarcodeTracker extends Tracker {
    public GraphicOverlay<BarcodeGraphic> overlay;
    public BarcodeGraphic graphic;

    public BarcodeTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic) {
        this.overlay = overlay;
        this.graphic = graphic;
    }

    @Override
    public void onDone() {
        overlay.removeGraphic(this.graphic);
    }

    // Does nothing beyond requiring a graphic to be present.
    @Override
    public void onNewItem(int id, Object barcode) {
        if (graphic == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Start tracking the detected item instance within the item overlay.
     */
    @Override
    public void onUpdate(Detector.Detections detections, Object barcode) {
        // The add and the firstGraphic check share overlay.lock. firstGraphic is set only while it
        // is still null.
        synchronized (overlay.lock) {
            overlay.graphics.add(graphic);
            if (overlay.firstGraphic == null) {
                overlay.firstGraphic = graphic;
            }
        }
        // postInvalidate may be called from any thread, not just the UI thread.
        overlay.postInvalidate();
        // The cast throws ClassCastException unless the detection has this exact type.
        graphic.barcode = (Barcode) barcode;
        graphic.updateListener.refresh();
        graphic.overlay.postInvalidate();
    }

    @Override
    public void onMissing(Detector.Detections detections) {
        overlay.removeGraphic(this.graphic);
    }
}
