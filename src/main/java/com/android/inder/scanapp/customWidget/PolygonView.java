/*
 * Draws an outline through the corners plus a dot on each, and lets one corner at a time be
 * dragged. Every on-screen position is the image position shifted by padding. The map belongs to
 * the caller, so dragging changes the PointF objects the caller holds.
 */
package com.android.inder.scanapp.customWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.taltarix.scanapp.R;

import java.util.HashMap;

/**
 * Four draggable corners (0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right) over an image
 * that lies padding pixels inside this view on every side. Points are in image coordinates and stay
 * within the image.
 */
public class PolygonView extends View {
    /**
     * Keys must be 0 to 3, because drawing and hit testing look corners up by those keys.
     */
    public HashMap<Integer, PointF> points = new HashMap<>();
    public int padding;
    /**
     * Key of the corner being dragged, or -1 when none is.
     */
    public int dragged = -1;
    public Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16 dp; at density 2 that is 32 pixels, which gives corner dots of 16 pixels radius and a
        // grab range of 64 pixels.
        padding = (int) (16 * getResources().getDisplayMetrics().density);
        linePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        cornerPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void setPoints(HashMap<Integer, PointF> points) {
        // The map is kept, not copied, so getPoints hands back the same map with any drags
        // applied.
        this.points = points;
        invalidate();
    }

    public HashMap<Integer, PointF> getPoints() {
        return points;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until all four corners are set, so the lookups by order below never
        // return null.
        if (points.size() < 4) {
            return;
        }
        Path path = new Path();
        // Around the quad: top-left, top-right, bottom-right, bottom-left.
        int[] order = {0, 1, 3, 2};
        for (int i = 0; i < 4; i++) {
            PointF point = points.get(order[i]);
            if (i == 0) {
                path.moveTo(point.x + padding, point.y + padding);
            } else {
                path.lineTo(point.x + padding, point.y + padding);
            }
        }
        path.close();
        canvas.drawPath(path, linePaint);
        for (PointF point : points.values()) {
            canvas.drawCircle(point.x + padding, point.y + padding, padding / 2f, cornerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - padding, y = event.getY() - padding;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The corner nearest the finger is taken, if it lies within two paddings.
                double nearest = 2 * padding;
                // The test uses <=, so when two corners are equally near, the one with the higher
                // key wins.
                for (int i = 0; i < points.size(); i++) {
                    double distance = Math.hypot(points.get(i).x - x, points.get(i).y - y);
                    if (distance <= nearest) {
                        nearest = distance;
                        dragged = i;
                    }
                }
                // Returning false on a miss means this view gets no MOVE or UP events for that
                // gesture.
                return dragged != -1;
            case MotionEvent.ACTION_MOVE:
                if (dragged != -1) {
                    // Clamped to the image area, which is the view less padding on each side. In a
                    // 600 pixel wide view with 32 pixel padding, x stays within 0..536.
                    points.get(dragged).set(Math.max(0, Math.min(x, getWidth() - 2 * padding)), Math.max(0, Math.min(y, getHeight() - 2 * padding)));
                    invalidate();
                }
                return true;
            default:
                // UP, CANCEL and any other action end the drag.
                dragged = -1;
                return true;
        }
    }
}
