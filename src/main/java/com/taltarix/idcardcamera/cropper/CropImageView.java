/*
 * Creates one CropOverlayView in the constructor and stretches it over the whole frame. The public
 * field gives callers that overlay as soon as the layout is inflated.
 */
package com.taltarix.idcardcamera.cropper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows the captured frame with four draggable corners over it; both are drawn by its
 * CropOverlayView, which fills it.
 */
public class CropImageView extends FrameLayout {

    public CropOverlayView cropOverlayView;

    public CropImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        cropOverlayView = new CropOverlayView(context);
        addView(cropOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
