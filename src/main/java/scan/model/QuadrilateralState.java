/*
 * Serializable edit state of a page outline: four corners kept as parallel x and y arrays, plus
 * filter settings. getPoints rebuilds OpenCV Points from the arrays, and rotate turns the corners
 * a quarter turn in place.
 */
package scan.model;

import com.android.inder.scanapp.feature.edit.EditActivity;

import org.opencv.core.Point;

import java.io.Serializable;

public class QuadrilateralState implements Serializable {

    public Double[] xs;
    public Double[] ys;
    public String name;
    public double sharpness;
    public int blockSize;
    public float angle;
    public EditActivity.FilterType filterType;

    /**
     * points must hold at least four entries, and only the first four are copied.
     */
    public QuadrilateralState(String name, Point[] points, EditActivity.FilterType filterType) {
        xs = new Double[4];
        ys = new Double[4];
        sharpness = 2;
        blockSize = 9;
        angle = 0;
        this.name = name;
        this.filterType = filterType;
        for (int i = 0; i < 4; i++){
            xs[i] = points[i].x;
            ys[i] = points[i].y;
        }
    }

    public Point[] getPoints(){
        Point[] r = {
                new Point(xs[0],ys[0]),
                new Point(xs[1],ys[1]),
                new Point(xs[2],ys[2]),
                new Point(xs[3],ys[3])
        };
        return r;
    }

    public void rotate(int height){
        // Corners are reordered first (new 0 = old 1, 1 = old 3, 3 = old 2, 2 = old 0), then each
        // (x, y) becomes (y, height - x); with height 100, (10, 20) becomes (20, 90).
        double tempX = xs[0];
        double tempY = ys[0];

        xs[0] = xs[1];
        ys[0] = ys[1];

        xs[1] = xs[3];
        ys[1] = ys[3];

        xs[3] = xs[2];
        ys[3] = ys[2];

        xs[2] = tempX;
        ys[2] = tempY;

        for(int i = 0; i < 4; i++) {
            tempY = ys[i];
            ys[i] = height - xs[i];
            xs[i] = tempY;
        }
    }

}
