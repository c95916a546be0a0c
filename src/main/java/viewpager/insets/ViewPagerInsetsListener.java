package viewpager.insets;

import android.graphics.Rect;
import android.view.View;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

/**
 * Gives the same insets to every page, then reports the smallest system-window inset on each side.
 */
public class ViewPagerInsetsListener implements OnApplyWindowInsetsListener {
    public final ViewPager mPager;
    public final Rect mMinInsets;

    public ViewPagerInsetsListener(ViewPager pager) {
        mPager = pager;
        mMinInsets = new Rect();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // First, apply the insets to the ViewPager itself
        insets = ViewCompat.onApplyWindowInsets(v, insets);
        if (insets.isConsumed()) {
            // If the insets have been fully consumed, just return them
            return insets;
        }
        
        // Now we'll find out what the minimum insets are in our children.
        // Start by resetting any member variables...
        final Rect res = mMinInsets;
        // The result is seeded from the pager's own remaining insets, so the reported minimum
        // never exceeds them.
        res.left = insets.getSystemWindowInsetLeft();
        res.top = insets.getSystemWindowInsetTop();
        res.right = insets.getSystemWindowInsetRight();
        res.bottom = insets.getSystemWindowInsetBottom();

        // Now loop through our children and find the minimum
        for (int i = 0, z = mPager.getChildCount(); i < z; i++) {
            final View child = mPager.getChildAt(i);
            // Each child gets the original insets, not insets reduced by earlier children.
            final WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(child, insets);
            res.left = Math.min(childInsets.getSystemWindowInsetLeft(), res.left);
            res.top = Math.min(childInsets.getSystemWindowInsetTop(), res.top);
            res.right = Math.min(childInsets.getSystemWindowInsetRight(), res.right);
            res.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), res.bottom);
        }
        // mMinInsets is reused across calls; only the returned insets are new.
        return insets.replaceSystemWindowInsets(res.left, res.top, res.right, res.bottom);
    }
}
