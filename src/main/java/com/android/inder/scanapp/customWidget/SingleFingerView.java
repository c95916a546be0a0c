/*
 * Hosts an image the user can drag with one finger, plus a small handle that drives rotation and
 * scaling of that image through RotateScaleTouchListener. The constructor reads sizes, margins and
 * drawables from the sfv_ XML attributes, inflates the child layout and wires the two touch
 * listeners. The first onMeasure that sees layout params then sizes the image, places it either
 * centered or at the given margins, and centers the handle on the image's bottom-right corner.
 * paramsApplied makes this placement run once per instance.
 */
package com.android.inder.scanapp.customWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.barcode.gesture.DragTouchListener;
import app.barcode.gesture.RotateScaleTouchListener;

import com.taltarix.scanapp.R;

public class SingleFingerView extends LinearLayout
{
    public ImageView controller;
    public ImageView mainView;
    /**
     * Pixels per dp; for example, 3.0 on a screen where 1dp is 3 px, so 200dp becomes 600 px.
     */
    public float density;
    public Drawable mainBackground;
    public float mainWidth;
    public float mainHeight;
    public Drawable controllerDrawable;
    public float controllerWidth;
    public float controllerHeight;
    /**
     * When true, sfv_left and sfv_top are ignored and the image is centered in the measured size.
     */
    public boolean centered = true;
    public int marginLeft = 0;
    public int marginTop = 0;
    public Context context;

    public static boolean dragBoundsRead = false;

    public SingleFingerView(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        paramsApplied = false;
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        if(attrs!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SingleFingerView);
            if(typedArray!=null){
                // Only attributes actually set in XML are visited, so the 200dp and 30dp fallbacks
                // do not cover an absent size attribute; an unset size stays 0 and later gives a
                // zero-sized view.
                int count = typedArray.getIndexCount();
                // attribute indices within the SingleFingerView styleable
                for (int i=0;i<count;i++){
                    int index = typedArray.getIndex(i);
                    if(index==R.styleable.SingleFingerView_sfv_centered){
                        centered = typedArray.getBoolean(index,true);
                    } else if (index == R.styleable.SingleFingerView_sfv_image){
                        mainBackground = typedArray.getDrawable(index);
                    } else if(index == R.styleable.SingleFingerView_sfv_image_height){
                        mainHeight = typedArray.getDimension(index, 200 * density);
                    } else if(index == R.styleable.SingleFingerView_sfv_image_width){
                        mainWidth = typedArray.getDimension(index, 200 * density);
                    } else if(index == R.styleable.SingleFingerView_sfv_push_image){
                        controllerDrawable = typedArray.getDrawable(index);
                    } else if(index == R.styleable.SingleFingerView_sfv_push_image_width){
                        controllerWidth =  typedArray.getDimension(index, 30 * density);
                    } else if(index == R.styleable.SingleFingerView_sfv_push_image_height){
                        controllerHeight =  typedArray.getDimension(index, 30 * density);
                    } else if (index == R.styleable.SingleFingerView_sfv_left){
                        marginLeft = (int) typedArray.getDimension(index,0 * density);
                    } else if (index == R.styleable.SingleFingerView_sfv_top){
                        marginTop = (int) typedArray.getDimension(index,0 * density);
                    }
                }
            }
        }
        // The layout is inflated without a parent and then added to fill this view; it must
        // contain the push_view and view ids used below.
        View root = inflate(context, R.layout.test_image_view, null);
        addView(root,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

        this.controller = (ImageView) root.findViewById(R.id.push_view);
        this.mainView = (ImageView) root.findViewById(R.id.view);

        this.controller.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
        // The handle's listener also receives the main image, so touches on the handle act on that
        // image rather than on the handle alone.
        this.controller.setOnTouchListener(new RotateScaleTouchListener(mainView,controller));
        this.mainView.setOnTouchListener(new DragTouchListener(this.mainView));
        this.context = context;
    }

    /**
     * Guards onMeasure so the placement below happens only on the first measure pass that has
     * layout params, not on every re-measure.
     */
    public boolean paramsApplied = false;
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if ( this.getLayoutParams()!=null && !paramsApplied){
            System.out.println(" setParamsForView");
            paramsApplied = true;
//          when match_parent or wrap_content
            int parentWidth = 0;
            // For match_parent or wrap_content, the measure spec size is the space the parent
            // offers.
            if ( this.getLayoutParams().width==ViewGroup.LayoutParams.MATCH_PARENT || this.getLayoutParams().width==ViewGroup.LayoutParams.WRAP_CONTENT ){
                parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            } else {
                // A fixed size is taken as is.
                parentWidth = this.getLayoutParams().width;
            }
            int parentHeight = 0;
            if ( this.getLayoutParams().height==ViewGroup.LayoutParams.MATCH_PARENT || this.getLayoutParams().height==ViewGroup.LayoutParams.WRAP_CONTENT ){
                parentHeight = MeasureSpec.getSize(heightMeasureSpec);
            } else {
                parentHeight = this.getLayoutParams().height;
            }

            if ( mainBackground!=null ) this.mainView.setBackgroundDrawable(mainBackground);
            if (controllerDrawable!=null) {
                // The sfv_push_image drawable only switches this branch on; the icon shown is
                // always the fixed rotation resource.
                this.controller.setImageResource(R.drawable.ic_3d_rotation_black_24dp);
                this.controller.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                this.controller.setPadding(10,10,10,10);
            }

            // This cast holds only if the image's parent in the inflated layout is a FrameLayout,
            // and the margins set below depend on that.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mainView.getLayoutParams();
            lp.width = (int) mainWidth;
            lp.height = (int) mainHeight;
            this.controller.setPadding(10,10,10,10);
            int leftMargin = 0;
            int topMargin = 0;
            if ( centered ){ // centered comes from the layout attributes
                // Example: a 1080x1920 space and a 600x600 image give a left margin of 240 and a
                // top margin of 660.
                leftMargin = (parentWidth/2-(lp.width/2));
                topMargin = (parentHeight/2-(lp.height/2));
            } else {
                // A zero or negative margin leaves the image at 0 on that axis.
                if (marginLeft > 0){
                    leftMargin = marginLeft;
                }
                if (marginTop > 0){
                    topMargin = marginTop;
                }
            }
            lp.leftMargin = leftMargin;
            lp.topMargin = topMargin;
            mainView.setLayoutParams(lp);
            FrameLayout.LayoutParams pushViewLayoutParams = (FrameLayout.LayoutParams) controller.getLayoutParams();
            pushViewLayoutParams.width = (int) controllerWidth;
            pushViewLayoutParams.height = (int) controllerHeight;

            // These are the image's right and bottom edges, which is its bottom-right corner
            // rather than its center; with the example above they are 840 and 1260, so a 90 px
            // handle gets margins of 795 and 1215.
            float centerX = lp.leftMargin + mainWidth;
            float centerY = lp.topMargin + mainHeight;
            int pushViewLeftMargin = (int) (centerX-(controllerWidth/2));
            int pushViewTopMargin = (int) (centerY-(controllerHeight/2));
            pushViewLayoutParams.leftMargin = pushViewLeftMargin;
            pushViewLayoutParams.topMargin = pushViewTopMargin;
            controller.setLayoutParams(pushViewLayoutParams);
        }
    }

    public ImageView getController() {
        return controller;
    }

    public ImageView getMainView() {
        return mainView;
    }
}
