package app.gallery.listeners;

import androidx.viewpager.widget.ViewPager;

/**
 * Declares no members; handed to the pager together with true.
 */
public class EmptyPageChangeListener implements ViewPager.i_2 {
}
