/*
 * Draws an outlined box around a detected barcode on the overlay. A tracker stores the newest
 * Barcode in the volatile field. draw reads that field once into a local, so an update on another
 * thread cannot swap it halfway through. A null barcode draws nothing.
 */
package app.barcode.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.android.inder.scanapp.customWidget.GraphicOverlay;
import com.google.android.gms.vision.barcode.Barcode;
import com.taltarix.scanapp.R;

public class BarcodeGraphic extends GraphicOverlay.Graphic {

    public Paint boxPaint;

    public Paint textPaint;

    public RefreshListener updateListener;

    public volatile Barcode barcode;

    public BarcodeGraphic(Context context, GraphicOverlay overlay) {
        super(overlay);

        // The context must implement RefreshListener, or this cast throws ClassCastException.
        updateListener = (RefreshListener) context;

        boxPaint = new Paint();
        boxPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(4.0f);

        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        textPaint.setTextSize(36.0f);
    }


    /**
     * Draws the box around the barcode's corner points on the supplied canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        Barcode thisBarcode = barcode;
        if (thisBarcode == null) {
            return;
        }


        // Here bottom collects the smallest y and top the largest. Rect(left, bottom, right, top)
        // therefore puts the smallest y in its top edge. Corners (10,40), (90,40), (90,80) and
        // (10,80) give Rect(10, 40, 90, 80).
        int top = Integer.MIN_VALUE;
        int right = Integer.MIN_VALUE, left = Integer.MAX_VALUE, bottom = Integer.MAX_VALUE;
        for (int i = 0; i < thisBarcode.cornerPoints.length; ++i) {
            Point p = thisBarcode.cornerPoints[i];
            left = Math.min(left, p.x);
            right = Math.max(right, p.x);
            bottom = Math.min(bottom, p.y);
            top = Math.max(top, p.y);
        }

        Rect rect = new Rect(left, bottom, right, top);
        RectF rectF = new RectF(rect);
        // X goes through translateX, while Y is only multiplied by scaleY.
        rectF.left = translateX(rectF.left);
        rectF.top *= overlay.scaleY;
        rectF.right = translateX(rectF.right);
        rectF.bottom *= overlay.scaleY;
        canvas.drawRect(rectF, boxPaint);
    }
}
