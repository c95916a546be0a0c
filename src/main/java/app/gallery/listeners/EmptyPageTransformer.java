/*
 * transformPage leaves every page untouched, so pages appear exactly where the pager's own
 * scrolling places them.
 */
package app.gallery.listeners;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Declares no members; handed to the pager together with true.
 */
public class EmptyPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
    }
}
