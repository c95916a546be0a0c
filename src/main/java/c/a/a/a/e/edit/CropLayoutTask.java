/*
 * Sets the crop polygon's four corners to the corners of the image view, then sizes the polygon
 * view to the image plus padding on every side and centers it in its FrameLayout. It reads the
 * image view's current width and height, so it only gives a usable result once that view has been
 * laid out.
 */
package c.a.a.a.e.edit;

import android.graphics.PointF;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.inder.scanapp.feature.edit.CropActivity;

import java.util.HashMap;

public class CropLayoutTask implements Runnable {
    public final CropActivity activity;
    public final int padding;

    public CropLayoutTask(CropActivity activity, int padding) {
        this.activity = activity;
        this.padding = padding;
    }

    @Override public void run() {
        ImageView imageView = activity.imageView;
        // Place the crop corners on the corners of the image.
        HashMap<Integer, PointF> points = new HashMap<>();
        // Keys 0 to 3 are top-left, top-right, bottom-left and bottom-right, in image view pixels.
        points.put(0, new PointF(0, 0));
        points.put(1, new PointF(imageView.getWidth(), 0));
        points.put(2, new PointF(0, imageView.getHeight()));
        points.put(3, new PointF(imageView.getWidth(), imageView.getHeight()));

        activity.polygonView.setPoints(points);

        // With padding 20 and a 300 x 400 image view, the polygon view becomes 340 x 440.
        int width = activity.imageView.getWidth() + (padding * 2);
        int height = activity.imageView.getHeight() + (padding * 2);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        activity.polygonView.setLayoutParams(layoutParams);
    }
}
