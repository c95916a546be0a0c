/*
 * Moves a view with the finger, keeping it inside its parent. ACTION_DOWN starts a drag, records
 * the offset between the view's position and the raw pointer, and reads the view size and parent
 * bounds only while the shared flag is clear. Later events place the view at pointer plus offset,
 * clamped to those bounds. Up or cancel ends the drag and calls the optional callback.
 */
package app.barcode.gesture;

import android.view.MotionEvent;
import android.view.View;

import com.android.inder.scanapp.customWidget.SingleFingerView;

public class DragTouchListener implements View.OnTouchListener {

    public float offsetX, offsetY;
    public float minX, minY, maxX, maxY;
    public int viewWidth, viewHeight;
    public View view, parentView;
    public DragCallback callback;

    public boolean dragging;

    public DragTouchListener(View view) {
        // dragBoundsRead is static and shared with RotateScaleTouchListener. Once it is true,
        // ACTION_DOWN stops re-reading the sizes and parent bounds.
        SingleFingerView.dragBoundsRead = false;
        this.view = view;
        this.parentView = (View) view.getParent();
        dragging = false;
        callback = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Until an ACTION_DOWN arrives, other events fall through to return false and are not
        // consumed.
        if (dragging) {
            float nextX, nextY;
            // The clamped position is computed on every event while dragging, but only ACTION_MOVE
            // applies it.
            nextX = event.getRawX() + offsetX;
            if (nextX < minX) {
                nextX = minX;
            }
            // The max check runs after the min check, so it wins. With maxX 500 and viewWidth 120,
            // a nextX of 450 becomes 380. A view wider than its parent can therefore end up with
            // nextX below minX.
            if (nextX + viewWidth > maxX) {
                nextX = maxX;
                nextX -= viewWidth;
            }
            nextY = event.getRawY() + offsetY;
            if (nextY < minY) {
                nextY = minY;
            }
            if (nextY + viewHeight > maxY) {
                nextY = maxY;
                nextY -= viewHeight;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // A zero-duration animation moves the view at once, on each move event.
                    this.view.animate().x(nextX).y(nextY).setDuration(0).start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (callback != null) {
                        callback.onDragEnd(view);
                    }
                    offsetX = offsetY = 0.f;
                    dragging = false;
                    break;
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = true;
            if (!SingleFingerView.dragBoundsRead) {
                viewWidth = view.getWidth();
                offsetX = 0.f;
                viewHeight = view.getHeight();
                offsetY = 0.f;
                // Movement is bounded by the parent view.
                minX = 0.f;
                maxX = parentView.getWidth() + 0.f;
                minY = 0.f;
                maxY = parentView.getHeight() + 0.f;
                SingleFingerView.dragBoundsRead = true;
            }
            // With the view at x 100 and the finger at raw x 300, offsetX is -200. Moving the
            // finger to 350 then gives nextX 150, so the view keeps its grab point.
            offsetX = v.getX() - event.getRawX();
            offsetY = v.getY() - event.getRawY();
            if (callback != null) {
                callback.onDragStart(view);
            }
            return true;
        }
        return false;
    }

    public interface DragCallback {
        void onDragStart(View view);

        void onDragEnd(View view);
    }
}
