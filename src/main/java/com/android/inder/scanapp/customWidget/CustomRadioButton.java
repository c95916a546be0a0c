/*
 * Draws a segmented-style radio button: when checked, it paints a solid color block with corners
 * rounded according to the position attribute and cuts the label out of that block, so the text
 * shows as transparent; when unchecked, it falls back to the normal radio button drawing. The
 * constructor reads the position, corner radius and fill color, and onDraw uses them on every
 * checked draw.
 */
package com.android.inder.scanapp.customWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.taltarix.scanapp.R;

public class CustomRadioButton extends AppCompatRadioButton {
    public float cornerRadius;
    public int color;
    /**
     * The constructor replaces this default with the XML position attribute, which is null when
     * that attribute is absent; in that case no branch in onDraw matches and radii stays null.
     */
    public String position = "left";
    @Override
    public void onDraw(Canvas canvas) {
        if (this.isChecked()) {
            //Create bitmap for background with rounded corners depending on position.
            Bitmap oBitmap = Bitmap.createBitmap(this.getWidth(),this.getHeight(), Bitmap.Config.ARGB_8888);
            // Eight values: an x and a y radius for each corner, in the order top-left, top-right,
            // bottom-right, bottom-left. Left rounds the two left corners, right rounds the two
            // right corners, and center rounds none.
            float[] radii = null;
            if("left".equals(position)){
                radii = new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius}; //{top left, top right, bottom right, bottom left}
            } else if("center".equals(position)){
                radii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
            } else if("right".equals(position)){
                radii = new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0};
            }
            ShapeDrawable oDrawable = new ShapeDrawable(new RoundRectShape(radii,null,null));
            oDrawable.setBounds(0,0, this.getWidth(), this.getHeight());
            oDrawable.getPaint().setAntiAlias(true);
            oDrawable.getPaint().setStyle(Paint.Style.FILL);

            //Change color
            oDrawable.getPaint().setColor(color);
            oDrawable.draw(new Canvas(oBitmap));

            //Create bitmap for overwriting text
            Bitmap textBitmap = Bitmap.createBitmap(this.getWidth(),this.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(this.getTextSize());
            paint.setTextAlign(Paint.Align.CENTER);
            // Black text is centered horizontally at width/2 because of the CENTER alignment and
            // placed vertically on the widget's own baseline, so the cutout lines up with where
            // the normal label sits.
            new Canvas(textBitmap).drawText(this.getText().toString(), this.getWidth()/2f, this.getBaseline() , paint);

            //Clear text from the other bitmap
            Bitmap result = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(result);

            // BG
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setFilterBitmap(false);
            tempCanvas.drawBitmap(oBitmap, 0, 0, p);

            // Text
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            tempCanvas.drawBitmap(textBitmap, 0, 0, p);

            // back to other paint mode
            p.setXfermode(null);
            canvas.drawBitmap(result, 0f, 0f, new Paint(Paint.ANTI_ALIAS_FLAG));
        } else {
            super.onDraw(canvas);
        }
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute is read without a namespace, so in XML it must be written as a plain
        // position attribute.
        position = attrs.getAttributeValue(null,"position");
        cornerRadius = getResources().getDimension(R.dimen.radio_corner_radius);
        color = getResources().getColor(R.color.colorPrimaryDark);
    }
}
