/*
 * Draws ruled, notebook-style lines behind the text of an edit field, then lets the normal
 * EditText drawing put the text on top.
 */
package com.android.inder.scanapp.customWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.taltarix.scanapp.R;

public class LinedEditText extends EditText {

    public Rect textBounds = new Rect();
    public Paint linePaint;

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(ContextCompat.getColor(context,R.color.list_item_background));
    }

    @Override
    public void onDraw(Canvas canvas) {
        int lines = 0;
        int viewHeight = this.getHeight();
        int lineHeight = this.getLineHeight();
        // The number of rules is the larger of how many lines fit in the view and how many the
        // text has; for example, height 500 and line height 40 give 12, raised to 15 if the text
        // has 15 lines.
        int calculatedLines = viewHeight / lineHeight;
        int internalLines = this.getLineCount();
        if (internalLines>calculatedLines){
            lines = internalLines;
        } else {
            lines = calculatedLines;
        }
        Rect bounds = textBounds;
        Paint paint = linePaint;
        // getLineBounds fills bounds with the first line's horizontal extent and returns its
        // baseline; each rule sits 1 px below a baseline and steps down one line height.
        int baseline = getLineBounds(0, bounds);
        for (int i = 0; i < lines; i++) {
            canvas.drawLine(bounds.left, baseline + 1, bounds.right, baseline + 1, paint);
            baseline += getLineHeight();
        }
        // Runs last so the text is drawn over the rules.
        super.onDraw(canvas);
    }
}
