// Stand-in for the Play services vision Barcode: one detected code.
package com.google.android.gms.vision.barcode;

import android.graphics.Point;

public class Barcode {
    /** The code's value. */
    public String rawValue;
    /** The points that locate the code in the frame. */
    public Point[] cornerPoints;
}
