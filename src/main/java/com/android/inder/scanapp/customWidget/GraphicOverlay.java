package com.android.inder.scanapp.customWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Draws graphics positioned in a reference frame, scaled to this view's size.
 */
public class GraphicOverlay <T extends GraphicOverlay.Graphic> extends View {

    /**
     * Guards graphics, firstGraphic, the reference size and mirror mode; onDraw holds it while
     * drawing every graphic.
     */
    public final Object lock = new Object();
    public int referenceWidth;
    public int referenceHeight;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public int mirrorMode = 0;
    public T firstGraphic;
    /**
     * Iteration order, and so draw order, is unspecified; graphics equal by equals() are kept
     * once.
     */
    public Set<T> graphics = new HashSet<>();

    /**
     * Base class for a custom graphics object to be rendered within the graphic overlay. Subclass
     * this and implement the {@link GraphicOverlay.Graphic#draw(Canvas)} method to define the
     * graphics element.
     */
    public static abstract class Graphic {
        public GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        /**
         * Draw the graphic on the supplied canvas. Drawing should use
         * {@link GraphicOverlay.Graphic#translateX(float)} to convert the x coordinate from the
         * reference to the current view coordinate.
         *
         * @param canvas drawing canvas
         */
        public abstract void draw(Canvas canvas);

        /**
         * Adjusts the x coordinate from the reference scale to the current view scale. The
         * returned value is mirrored when the overlay's mirror mode is 1.
         *
         * @param x the x coordinate in the reference scale
         * @return the x coordinate in the current view scale
         */
        public float translateX(float x) {
            // Mirrored x is measured from the right edge: width 1080, scaleX 1.5, x 100 gives 930.
            if (overlay.mirrorMode == 1) {
                return overlay.getWidth() - x * overlay.scaleX;
            } else {
                return x * overlay.scaleX;
            }
        }

    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes a graphic from the overlay.
     */
    public void removeGraphic(T graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
            // Cleared so getFirstGraphic never returns a removed graphic.
            if(firstGraphic!=null && firstGraphic.equals(graphic))
                firstGraphic = null;
        }
        // Outside the lock; postInvalidate may be called from any thread.
        postInvalidate();
    }

    /**
     * Sets the reference size and mirroring.
     *
     * @param width  width of the reference frame
     * @param height height of the reference frame
     * @param facing mirror mode; 1 mirrors the x coordinates
     */
    public void setReferenceSize(int width, int height, int facing) {
        synchronized (lock) {
            this.referenceWidth = width;
            this.referenceHeight = height;
            this.mirrorMode = facing;
        }
        postInvalidate();
    }

    public T getFirstGraphic(){
        synchronized (lock){
            return firstGraphic;
        }
    }

    /**
     * Draws the overlay with its associated graphic objects.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {
            // Skipped while either reference size is 0, so there is no division by zero, and the
            // last scales stay. A canvas 1080 wide over reference 720 gives scaleX 1.5.
            if ((referenceWidth != 0) && (referenceHeight != 0)) {
                scaleX = (float) canvas.getWidth() / (float) referenceWidth;
                scaleY = (float) canvas.getHeight() / (float) referenceHeight;
            }

            for (T graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
