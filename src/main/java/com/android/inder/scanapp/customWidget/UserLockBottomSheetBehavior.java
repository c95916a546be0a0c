/*
 * Subclasses BottomSheetBehavior and overrides its gesture entry points with empty bodies or false
 * returns; everything else, such as state changes made from code, stays with the superclass.
 */
package com.android.inder.scanapp.customWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

// Bottom sheet behavior that ignores touch and nested scroll events, so the user can't drag the sheet.
public class UserLockBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public UserLockBottomSheetBehavior(){}

    /**
     * CoordinatorLayout uses this constructor when the behavior is named in a layout's
     * layout_behavior attribute.
     */
    public UserLockBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout,  V child,  View target) {
        // Do Nothing
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,  V child,  View target, int dx, int dy, int[] consumed) {
        // Do Nothing
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout,  V child,  View target, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Returning false declines the nested scroll, so CoordinatorLayout does not route the
     * pre-scroll, fling or stop calls for that scroll here.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent,  V child,  View dependency, View nestedScrollingChild, int nestedScrollAxes) {
        return false;
    }

    /**
     * Not intercepting leaves the touch stream to the sheet's child views.
     */
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return false;
    }
}
