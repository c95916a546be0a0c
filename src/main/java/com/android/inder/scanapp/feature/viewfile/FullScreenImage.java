/*
 * Shows one image file full screen in a zoomable, subsampling view, with a toolbar that a tap on
 * the image hides or shows. The path comes from the "path" extra on first creation and from the
 * saved state after recreation.
 */
package com.android.inder.scanapp.feature.viewfile;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.taltarix.scanapp.R;

public class FullScreenImage extends AppCompatActivity {
    public SubsamplingScaleImageView imageView;
    public String imagePath;

    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_image);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // With no extras the path is null.
            imagePath = extras == null ? null : extras.getString("path");
        } else {
            // Reads the path stored by onSaveInstanceState, so the same image comes back after
            // recreation such as a rotation.
            imagePath = (String) savedInstanceState.getSerializable("path");
        }

        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.VISIBLE);

        imageView = (SubsamplingScaleImageView) findViewById(R.id.imgDisplay);
        // Loads the path through ImageSource.uri.
        imageView.setImage(ImageSource.uri(imagePath));

        // Tapping the image toggles the toolbar
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int visi = toolbar.getVisibility();
                if (visi == View.VISIBLE) toolbar.setVisibility(View.GONE);
                else toolbar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "path" key that onCreate reads back.
        outState.putSerializable("path", imagePath);
    }
}
