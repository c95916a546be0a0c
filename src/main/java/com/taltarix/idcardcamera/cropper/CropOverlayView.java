/*
 * The crop corners are mutable PointF objects, and a drag moves the grabbed one in place. Any code
 * holding these references therefore sees each move without copying. setBitmap and onSizeChanged
 * both end in resetCorners, so the corners appear once both a bitmap and a nonzero size exist, and
 * they snap back whenever either changes. onDraw and onTouchEvent do nothing while the corners are
 * null.
 */
package com.taltarix.idcardcamera.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the bitmap fit-centre, scaled by 1 / maxScale with its top-left at (offsetX, offsetY),
 * and four corners over it that the user drags onto the card's corners. The corners are in view
 * coordinates; CameraActivity maps them back onto the bitmap. They are null until both the bitmap
 * and the view size are known, and then start at the bitmap's corners.
 */
public class CropOverlayView extends View {

    public Bitmap bitmap;
    public PointF topLeft, topRight, bottomLeft, bottomRight;
    public float offsetX, offsetY;
    // The grid CameraActivity warps the selection with. It steps its vertex rows by meshHeight + 1,
    // so the two are kept equal.
    public int meshWidth = 10;
    public int meshHeight = 10;

    /**
     * Points at one of the four corner objects itself, so dragged.set moves that corner. It is
     * null when the gesture began outside every corner's reach.
     */
    public PointF dragged;
    public Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A touch must land within this many pixels (32dp) of a corner to grab it. The drawn dot is
     * half this wide in radius.
     */
    public float touchRadius;

    public CropOverlayView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 32 * density;
        linePaint.setColor(Color.parseColor("#ff9800"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        cornerPaint.setColor(Color.parseColor("#ff9800"));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCorners();
        invalidate();
    }

    public final float maxScale() {
        // The larger bitmap-to-view ratio, so dividing by it fits the whole bitmap inside the
        // view. Example: a 2000x1000 bitmap in a 500x500 view gives max(4, 2) = 4 and is drawn as
        // 500x250.
        return Math.max(bitmap.getWidth() * 1.0f / getWidth(), bitmap.getHeight() * 1.0f / getHeight());
    }

    /**
     * Works out the offsets and puts the corners on the bitmap's corners.
     */
    public final void resetCorners() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            topLeft = topRight = bottomLeft = bottomRight = null;
            return;
        }
        float maxScale = maxScale();
        float width = bitmap.getWidth() / maxScale;
        float height = bitmap.getHeight() / maxScale;
        // Centres the fitted bitmap. In the example above, offsetX = 0 and offsetY = (500 - 250) /
        // 2 = 125.
        offsetX = (getWidth() - width) / 2;
        offsetY = (getHeight() - height) / 2;
        topLeft = new PointF(offsetX, offsetY);
        topRight = new PointF(offsetX + width, offsetY);
        bottomRight = new PointF(offsetX + width, offsetY + height);
        bottomLeft = new PointF(offsetX, offsetY + height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetCorners();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // topLeft is null until resetCorners has seen a bitmap and a size. That also keeps
        // maxScale from running on a zero-sized view.
        if (bitmap == null || topLeft == null) return;
        float scale = 1 / maxScale();
        // Translating before scaling puts bitmap pixel (0,0) at (offsetX, offsetY), so the bitmap
        // fills exactly the rectangle resetCorners computed. restore keeps this transform off the
        // outline drawn after it.
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.restore();
        // The corners are joined in clockwise order (TL, TR, BR, BL), so the outline is the
        // quadrilateral, not a crossed figure.
        Path path = new Path();
        path.moveTo(topLeft.x, topLeft.y);
        path.lineTo(topRight.x, topRight.y);
        path.lineTo(bottomRight.x, bottomRight.y);
        path.lineTo(bottomLeft.x, bottomLeft.y);
        path.close();
        canvas.drawPath(path, linePaint);
        for (PointF corner : new PointF[]{topLeft, topRight, bottomRight, bottomLeft}) {
            canvas.drawCircle(corner.x, corner.y, touchRadius / 2, cornerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (topLeft == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the nearest corner within reach of the finger
                dragged = null;
                // The search starts at touchRadius, so only corners within reach qualify. Because
                // the test is <=, a later corner wins a tie.
                float nearest = touchRadius;
                for (PointF corner : new PointF[]{topLeft, topRight, bottomRight, bottomLeft}) {
                    float distance = (float) Math.hypot(corner.x - event.getX(), corner.y - event.getY());
                    if (distance <= nearest) {
                        nearest = distance;
                        dragged = corner;
                    }
                }
                // Returning false when no corner is near refuses the gesture, so this view
                // receives no MOVE events for it.
                return dragged != null;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    // Kept on the drawn bitmap, so that every corner maps to a pixel of it.
                    float right = getWidth() - offsetX;
                    float bottom = getHeight() - offsetY;
                    dragged.set(Math.max(offsetX, Math.min(right, event.getX())),
                            Math.max(offsetY, Math.min(bottom, event.getY())));
                    invalidate();
                }
                return true;
            default:
                // UP, CANCEL and every other action end the drag, so a later MOVE moves nothing
                // until a new DOWN grabs a corner.
                dragged = null;
                return true;
        }
    }
}
