/*
 * Down and up notifications for a touch, with no event data.
 */
package app.barcode.gesture;

public interface TouchCallback {
    void onTouchDown();

    void onTouchUp();
}
