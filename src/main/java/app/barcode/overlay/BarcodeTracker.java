package app.barcode.overlay;

import com.android.inder.scanapp.customWidget.GraphicOverlay;

/**
 * Keeps one graphic in the overlay while updates arrive, and removes it again in a() and b().
 */
public class BarcodeTracker extends c.d.a.b.o.d_2 {
    public GraphicOverlay<BarcodeGraphic> overlay;
    public BarcodeGraphic graphic;

    public BarcodeTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic) {
        this.overlay = overlay;
        this.graphic = graphic;
    }

    @Override
    public void a() {
        overlay.removeGraphic(this.graphic);
    }

    // Does nothing beyond requiring a graphic to be present.
    @Override
    public void c(int id, Object barcode) {
        if (graphic == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Start tracking the detected item instance within the item overlay.
     */
    @Override
    public void d(c.d.a.b.o.a_2.a_3 detections, Object barcode) {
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
        graphic.barcode = (c.d.a.b.o.e.a_2) barcode;
        graphic.updateListener.refresh();
        graphic.overlay.postInvalidate();
    }

    @Override
    public void b(c.d.a.b.o.a_2.a_3 detections) {
        overlay.removeGraphic(this.graphic);
    }
}
