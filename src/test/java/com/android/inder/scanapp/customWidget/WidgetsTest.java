/*
 * Robolectric checks of three custom widgets, driven by synthetic MotionEvents and explicit
 * measure and layout calls rather than a real window. event builds a single-pointer event at a
 * point local to the view.
 */
package com.android.inder.scanapp.customWidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import app.barcode.gesture.DragTouchListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    static MotionEvent event(int action, float x, float y) {
        // The arguments are downTime, eventTime, action, x, y and metaState, with both times and
        // the meta state at 0.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void verticalSeekBarTakesProgressFromTheTouchHeight() {
        VerticalSeekBar bar = new VerticalSeekBar(RuntimeEnvironment.getApplication(), null);
        bar.setMax(100);
        // The bar is 200 px tall, so y = 50 lies a quarter of the way down: 100 - 25 = 75.
        bar.layout(0, 0, 40, 200);
        int[] reported = {-1};
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar s, int progress, boolean fromUser) { reported[0] = progress; }
            @Override public void onStartTrackingTouch(SeekBar s) { }
            @Override public void onStopTrackingTouch(SeekBar s) { }
        });

        // DOWN starts the touch and MOVE at the same point reports the progress.
        bar.onTouchEvent(event(MotionEvent.ACTION_DOWN, 20, 50));
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 20, 50));

        // The top is the maximum: a quarter of the way down leaves 75.
        assertEquals(75, bar.getProgress());
        assertEquals(75, reported[0]);
    }

    @Test
    public void dragStopsAtTheParentEdges() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View child = new View(parent.getContext());
        parent.addView(child, new FrameLayout.LayoutParams(100, 100));
        // An exact 500x500 size gives the drag fixed limits to stop at.
        parent.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 500, 500);
        DragTouchListener listener = new DragTouchListener(child);

        listener.onTouch(child, event(MotionEvent.ACTION_DOWN, 30, 30));
        // Moves far past the right edge and above the top. The child can go at most to 500 - 100 =
        // 400 across and no higher than 0.
        listener.onTouch(child, event(MotionEvent.ACTION_MOVE, 900, -200));
        // Runs anything the listener posted to the main thread before the position is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(400f, child.getX(), 0.01f);
        assertEquals(0f, child.getY(), 0.01f);
    }

    @Test
    public void singleFingerViewCentresItsImageAlsoWhenItWrapsItsContent() {
        SingleFingerView view = new SingleFingerView(RuntimeEnvironment.getApplication(), null);
        view.mainWidth = 200;
        view.mainHeight = 100;
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // With AT_MOST 600x400, the expected margins centre the 200x100 image in the full bounds:
        // (600 - 200) / 2 = 200 and (400 - 100) / 2 = 150.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));

        FrameLayout.LayoutParams main = (FrameLayout.LayoutParams) view.getMainView().getLayoutParams();
        assertEquals(200, main.leftMargin);
        assertEquals(150, main.topMargin);
    }
}
