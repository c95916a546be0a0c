// Stand-in for the image picker screen: lists the image files in the device's Pictures and DCIM
// folders, lets the user tick up to config.limit of them and returns the ticked ones as
// "selectedImages" with RESULT_OK; back returns nothing.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.esafirm.imagepicker.model.Image;
import com.taltarix.scanapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ImagePickerActivity extends Activity {

    public ImagePickerConfig config;
    // The image files found, in path order; row i of the list shows images[i].
    public List<File> images = new ArrayList<>();
    public ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        config = (ImagePickerConfig) getIntent().getSerializableExtra(ImagePickerConfig.class.getSimpleName());
        if (config.theme != 0) {
            setTheme(config.theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_picker);
        Toolbar toolbar = findViewById(R.id.picker_toolbar);
        toolbar.setTitle(config.folderTitle);
        toolbar.setSubtitle(config.imageTitle);

        // Images are found by walking the Pictures and DCIM folders for .jpg, .jpeg and .png
        // names, while the library's picker queries the MediaStore, so images stored elsewhere are
        // not listed here.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        Collections.sort(images);
        List<String> names = new ArrayList<>();
        for (File image : images) {
            names.add(image.getParentFile().getName() + "/" + image.getName());
        }

        list = findViewById(R.id.picker_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (list.getCheckedItemCount() > config.limit) {
                list.setItemChecked(position, false);
                Toast.makeText(this, getString(R.string.picker_limit, config.limit), Toast.LENGTH_SHORT).show();
            }
        });

        Button doneButton = findViewById(R.id.picker_done);
        doneButton.setText(config.doneButtonText);
        doneButton.setOnClickListener(v -> done());
    }

    // Adds the jpg, jpeg and png files under dir, and in its subfolders, to images.
    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                collect(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file);
            }
        }
    }

    // Returns the ticked images and closes the picker.
    private void done() {
        ArrayList<Image> picked = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < images.size(); i++) {
            if (checked.get(i)) {
                picked.add(new Image(images.get(i).getAbsolutePath()));
            }
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("selectedImages", picked));
        finish();
    }
}
