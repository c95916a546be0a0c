/*
 * Resizes and rotates a target view around its center while a separate handle view is dragged,
 * then moves the handle onto the target's rotated bottom-right corner. ACTION_DOWN takes a
 * snapshot of the target's size, margins and rotation, the handle's size, the touch point and the
 * center. Each later move derives the scale and the rotation from that snapshot. The scale is a
 * ratio of distances from the center, and the rotation is the angle between the start and current
 * touch vectors. onTouch returns false and never runs the inherited drag logic.
 */
package app.barcode.gesture;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.inder.scanapp.customWidget.SingleFingerView;
import scan.model.ScanPoint;

public class RotateScaleTouchListener extends DragTouchListener {

    public FrameLayout.LayoutParams viewParams;
    public FrameLayout.LayoutParams targetParams;
    public ScanPoint startPoint;
    public int startWidth;
    public int startHeight;
    public int startLeft;
    public int startTop;
    public int startRotation;
    public float lastRawX = -1;
    public float lastRawY = -1;
    public View rotatedView;
    public ScanPoint centerPoint;
    public double lastAngle;
    public int viewWidthOffset;
    public int viewHeightOffset;

    public RotateScaleTouchListener(View targetView, View handler) {
        super(handler);
        rotatedView = targetView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking drops the pointer index bits, so secondary pointer events compare by action type
        // alone.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Clears the shared flag so the next drag reads fresh bounds after this resize.
                SingleFingerView.dragBoundsRead = false;

                viewParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                targetParams = (FrameLayout.LayoutParams) rotatedView.getLayoutParams();

                // The handle's margins plus the event's coordinates within the handle give a point
                // in the parent's layout space, the same space as centerPoint.
                startPoint = touchPointIn(viewParams, event);

                startWidth = targetParams.width;
                startHeight = targetParams.height;
                startLeft = targetParams.leftMargin;
                startTop = targetParams.topMargin;
                startRotation = (int) (rotatedView.getRotation());

                viewWidthOffset = viewParams.width;
                viewHeightOffset = viewParams.height;

                lastRawX = event.getRawX();
                lastRawY = event.getRawY();

                // The center is fixed at DOWN. Later moves shift the margins by half the size
                // change, which keeps the center in place up to integer rounding.
                int centerX = rotatedView.getLeft() + (rotatedView.getWidth() / 2);
                int centerY = rotatedView.getTop() + (rotatedView.getHeight() / 2);
                centerPoint = new ScanPoint(centerX, centerY);
                break;
            case MotionEvent.ACTION_MOVE:
                float eventRawX = event.getRawX();
                float eventRawY = event.getRawY();

                // Moves under 5 pixels on both axes since the last sample are skipped. A lastRawX
                // of -1 means there is no previous sample yet.
                if (lastRawX != -1
                        && Math.abs(eventRawX - lastRawX) < 5
                        && Math.abs(eventRawY - lastRawY) < 5) {
                    break;
                }

                lastRawX = eventRawX;
                lastRawY = eventRawY;

                ScanPoint movePoint = touchPointIn(viewParams, event);

                float startDistance = distance(centerPoint, startPoint);
                float moveDistance = distance(centerPoint, movePoint);

                // “缩放”
                float scale = moveDistance / startDistance;
                // With startDistance 100 and moveDistance 150, scale is 1.5, so a width of 200
                // becomes 300.
                int finalWidth = (int) (startWidth * scale);
                int finalHeight = (int) (startHeight * scale);

                // Shifting by half the growth keeps the center fixed. In the example the left
                // margin drops by 50.
                targetParams.leftMargin = startLeft - (finalWidth - startWidth) / 2;
                targetParams.topMargin = startTop - (finalHeight - startHeight) / 2;
                targetParams.width = finalWidth;
                targetParams.height = finalHeight;
                rotatedView.setLayoutParams(targetParams);

                // “旋转”
                float moveX = movePoint.x - centerPoint.x;
                float startX = startPoint.x - centerPoint.x;
                float moveY = movePoint.y - centerPoint.y;
                float startY = startPoint.y - centerPoint.y;
                // The dot product over the product of lengths gives the cosine of the turn. A
                // start vector (100,0) and a move vector (0,100) give 0, so the angle is 90.
                float cosfi = (moveX * startX + moveY * startY) / (startDistance * moveDistance);
                double fi = Math.acos(cosfi);
                double angle = 180 * fi / 3.14159265359;
                // Float rounding can push cosfi just outside [-1, 1], which makes acos return NaN.
                // The last angle then picks whichever of 0 or 180 is nearer.
                if (Double.isNaN(angle)) {
                    if (lastAngle < 90 || lastAngle > 270) {
                        angle = 0;
                    } else {
                        angle = 180;
                    }
                } else {
                    // The sign of the cross product picks the direction. With y pointing down, a
                    // move vector of (0,-100) from (100,0) gives -10000 < 0, so 90 becomes 270.
                    if ((startPoint.x - centerPoint.x) * (movePoint.y - centerPoint.y) < (movePoint.x - centerPoint.x) * (startPoint.y - centerPoint.y)) {
                        angle = 360 - angle;
                    }
                }

                lastAngle = angle;
                angle += startRotation;
                // The % operator keeps the sign of its left operand, so a negative sum stays
                // negative.
                angle = (float) angle % 360;
                rotatedView.setRotation((float) (angle));
                {
                    int vleft = rotatedView.getLeft();
                    int vright = vleft + rotatedView.getWidth();
                    int vtop = rotatedView.getTop();
                    int vbottom = vtop + rotatedView.getHeight();

                    // The half diagonal is the distance from the center to the bottom-right
                    // corner, truncated to two decimals as in distance().
                    double halfdiagonal = Math.sqrt((centerPoint.y - vbottom) * (centerPoint.y - vbottom) + (centerPoint.x - vright) * (centerPoint.x - vright));
                    halfdiagonal = ((int) (halfdiagonal * 100)) / 100f;

                    // The bottom-right corner lies right of and below the center, so acos alone
                    // gives its angle from the x axis.
                    double originAngle = Math.acos((vright - centerPoint.x) / (float) halfdiagonal);
                    double rotateAngleArc = (angle) * 3.14159265359 / 180;
                    int x1 = (int) (centerPoint.x + halfdiagonal * Math.cos(originAngle + rotateAngleArc));
                    int y1 = (int) (centerPoint.y + halfdiagonal * Math.sin(originAngle + rotateAngleArc));

                    FrameLayout.LayoutParams layoutParams = viewParams;
                    // The handle is centered on the rotated corner using its size from the DOWN
                    // snapshot.
                    layoutParams.leftMargin = (int) ((x1) - viewWidthOffset / 2);
                    layoutParams.topMargin = (int) (y1 - viewHeightOffset / 2);
                    v.setLayoutParams(layoutParams);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return false;
    }

    public final float distance(ScanPoint point, ScanPoint other) {
        double distance = Math.sqrt((point.y - other.y) * (point.y - other.y) + (point.x - other.x) * (point.x - other.x));
        // Truncates to two decimals: 12.3456 becomes 12.34.
        return ((int) (distance * 100)) / 100f;
    }

    public final ScanPoint touchPointIn(FrameLayout.LayoutParams params, MotionEvent event) {
        return new ScanPoint(params.leftMargin + (int) event.getX(), params.topMargin + (int) event.getY());
    }
}
