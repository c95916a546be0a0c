/*
 * Click listener that ignores its constructor argument and does nothing when clicked.
 */
package app.gallery.listeners;

import android.view.View;

import com.android.inder.scanapp.feature.viewfile.AddNewFileActivity;

public class EmptyClickListener implements View.OnClickListener {
    public EmptyClickListener(AddNewFileActivity.ProcessImagesTask activity) {
    }

    @Override
    public void onClick(View view) {

    }
}
