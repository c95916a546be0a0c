/*
 * Draws, measures and handles touch for a seek bar that stands vertically, with its minimum at the
 * bottom and its maximum at the top. Width and height are swapped wherever they pass to the
 * superclass, and the canvas is rotated before the superclass draws. Touch moves are turned into
 * progress here, and the result is reported to a listener kept in this class's own field.
 */
package com.android.inder.scanapp.customWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {

    /**
     * Set through setOnSeekBarChangeListener and called only from onTouchEvent; it may be null, so
     * each call checks for it first.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas c) {
        // Rotating by -90 degrees and then shifting left by the view height puts the superclass's
        // horizontal track into the view's vertical bounds, with its start at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are passed swapped, so the superclass measures a horizontal bar, and the
        // result is swapped back before it is stored.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the sizes swapped so the superclass lays out a horizontal bar of the rotated
        // size.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        int progress = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setSelected(true);
                setPressed(true);
                if (seekBarListener != null) {
                    seekBarListener.onStartTrackingTouch(this);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Y grows downward, so it is inverted; with max 100 and height 200, a touch at y =
                // 50 gives 100 - 25 = 75, and y = 0 gives 100.
                progress = getMax() - (int)(getMax() * event.getY() / getHeight());

                // Draw progress
                setProgress(progress);
                // Runs the size-change handling again so the superclass recomputes its drawing for
                // the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);

                if (seekBarListener != null) {
                    seekBarListener.onProgressChanged(this, progress, true);
                }
                break;

            case MotionEvent.ACTION_UP:
                setSelected(false);
                setPressed(false);
                if (seekBarListener != null) {
                    seekBarListener.onStopTrackingTouch(this);
                }
                break;
        }
        // Every event is consumed once the bar is enabled, including actions with no case here.
        return true;
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        // The listener is kept here instead of being passed to the superclass, so only
        // onTouchEvent reports to it.
        this.seekBarListener = onSeekBarChangeListener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
