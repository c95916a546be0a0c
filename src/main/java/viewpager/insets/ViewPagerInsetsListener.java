package viewpager.insets;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

import androidx.viewpager.widget.ViewPager;

import b.g.l.i_2;
import b.g.l.k;
import b.g.l.t;

/**
 * Gives the same insets to every page, then reports the smallest system-window inset on each side.
 */
public class ViewPagerInsetsListener implements i_2 {
    public final ViewPager mPager;
    public final Rect mMinInsets;

    public ViewPagerInsetsListener(ViewPager pager) {
        mPager = pager;
        mMinInsets = new Rect();
    }

    @Override
    public t a(View v, t insets) {
        // First, apply the insets to the ViewPager itself
        insets = k.K(v, insets);
        if (insets.e()) {
            // If the insets have been fully consumed, just return them
            return insets;
        }
        
        // Now we'll find out what the minimum insets are in our children.
        // Start by resetting any member variables...
        final Rect res = mMinInsets;
        // The result is seeded from the pager's own remaining insets, so the reported minimum
        // never exceeds them.
        res.left = insets.b();
        res.top = insets.d();
        res.right = insets.c();
        res.bottom = insets.a();

        // Now loop through our children and find the minimum
        for (int i = 0, z = mPager.getChildCount(); i < z; i++) {
            final View child = mPager.getChildAt(i);
            // Each child gets the original insets, not insets reduced by earlier children.
            final t childInsets = k.d(child, insets);
            res.left = Math.min(childInsets.b(), res.left);
            res.top = Math.min(childInsets.d(), res.top);
            res.right = Math.min(childInsets.c(), res.right);
            res.bottom = Math.min(childInsets.a(), res.bottom);
        }
        // mMinInsets is reused across calls; only the returned insets are new.
        return new t(((WindowInsets)insets.a)
                .replaceSystemWindowInsets(res.left, res.top, res.right, res.bottom));
    }
}
