/*
 * Click listener that shows the slider dialog's toolbar when it is hidden and hides it when it is
 * visible. It reaches the dialog through the pager adapter's dialog field.
 */
package app.gallery.listeners;

import android.view.View;

public class ToggleToolbarListener implements View.OnClickListener {

    public final ImageSliderDialog.ImagePagerAdapter pagerAdapter;

    public ToggleToolbarListener(ImageSliderDialog.ImagePagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public void onClick(View view) {
        ImageSliderDialog dialog = pagerAdapter.dialog;
        int visibility = dialog.toolbar.getVisibility();
        // Hidden uses GONE, so the toolbar's space is released while it is off.
        dialog.toolbar.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
