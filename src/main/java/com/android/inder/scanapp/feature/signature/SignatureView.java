/*
 * Captures finger strokes for the signature pad. Each stroke is built as a smoothed Path while the
 * finger moves and is drawn over a backing bitmap in onDraw; when the finger lifts, the path is
 * painted into that bitmap and reset. The backing bitmap and its canvas are created on the first
 * size change, and the hosting context must implement TouchCallback, which is notified after each
 * handled touch. getmBitmap renders the whole view to a standalone bitmap for saving.
 */
package com.android.inder.scanapp.feature.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.barcode.gesture.TouchCallback;

public class SignatureView
  extends View
{
  public Bitmap bitmap;
  public Canvas canvas;
  public Paint strokePaint;
  public Paint bitmapPaint;
  public Path path;
  public float lastX;
  public float lastY;
  public TouchCallback listener;

  public SignatureView(Context context, AttributeSet attributeSet){
    super(context, attributeSet);
    init(context);
  }

  public final void init(Context paramContext)
  {
    // Paints and path are created once, only while both paints are still null.
    if ((this.strokePaint == null) && (this.bitmapPaint == null))
    {
      // The view's context must implement TouchCallback; any other context makes this cast throw
      // ClassCastException.
      this.listener = ((TouchCallback)paramContext);
      this.strokePaint = new Paint();
      this.path = new Path();
      this.bitmapPaint = new Paint(Paint.DITHER_FLAG);
      this.strokePaint.setAntiAlias(true);
      this.strokePaint.setDither(true);
      this.strokePaint.setColor(Color.parseColor("#455a64"));
      this.strokePaint.setStyle(Paint.Style.STROKE);
      this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
      this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
      this.strokePaint.setStrokeWidth( 10);
      // This overrides the colour set above, so strokes are drawn opaque black.
      this.strokePaint.setARGB(255, 0, 0, 0);
      this.strokePaint.setStyle(Paint.Style.STROKE);
      return;
    }
  }

  public Bitmap getmBitmap()
  {
    // The drawing cache holds the view's full rendering (background, backing bitmap and any stroke
    // in progress); createBitmap copies it so the result stays valid after the cache is disabled.
    setDrawingCacheEnabled(true);
    buildDrawingCache();

    Bitmap localBitmap = Bitmap.createBitmap(getDrawingCache());
    setDrawingCacheEnabled(false);
    return localBitmap;
  }

  @Override
  public void onDraw(Canvas paramCanvas)
  {
    paramCanvas.drawBitmap(this.bitmap, 0.0F, 0.0F, this.bitmapPaint);
    paramCanvas.drawPath(this.path, this.strokePaint);
  }

  @Override
  public void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
    // Only the first size is used: a later resize keeps the original bitmap and its strokes, and
    // drawing beyond its bounds is lost.
    if (this.bitmap == null)
    {
      this.bitmap = Bitmap.createBitmap(paramInt1, paramInt2, Bitmap.Config.ARGB_8888);
      this.canvas = new Canvas(this.bitmap);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    float f1 = paramMotionEvent.getX();
    float f2 = paramMotionEvent.getY();
    switch (paramMotionEvent.getAction())
    {
    // Other actions, such as a cancel, return without redrawing or calling the listener, and leave
    // the current path as it is.
    default:
      return true;
    case MotionEvent.ACTION_DOWN:
      this.path.reset();
      this.path.moveTo(f1, f2);
      this.lastX = f1;
      this.lastY = f2;
      break;
    case MotionEvent.ACTION_MOVE:
      float f3 = Math.abs(f1 - this.lastX);
      float f4 = Math.abs(f2 - this.lastY);
      // Only extend the stroke once the finger has moved far enough
      if ((f3 >= 4.0F) || (f4 >= 4.0F))
      {
        // Curves to the midpoint using the previous point as control, e.g. last (100,100), finger
        // (103,105): dy 5 passes the threshold and the curve ends at (101.5,102.5).
        this.path.quadTo(this.lastX, this.lastY, (f1 + this.lastX) / 2.0F, (f2 + this.lastY) / 2.0F);
        this.lastX = f1;
        this.lastY = f2;
      }
      break;
    case MotionEvent.ACTION_UP:
      // Closes the stroke from the last midpoint to the last accepted point, then paints it into
      // the backing bitmap; resetting the path stops onDraw from drawing it a second time.
      this.path.lineTo(this.lastX, this.lastY);
      this.canvas.drawPath(this.path, this.strokePaint);
      this.path.reset();
    }
    invalidate();
    // Called after down, move and up alike, so the host marks the pad signed as soon as a finger
    // touches it.
    this.listener.onTouchUp();
    return true;
  }
}
