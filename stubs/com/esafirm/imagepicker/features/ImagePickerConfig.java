// Stand-in for the image picker's configuration, passed to ImagePickerActivity under the extra
// "ImagePickerConfig" (its simple name).
package com.esafirm.imagepicker.features;

import com.esafirm.imagepicker.model.Image;

import java.io.Serializable;
import java.util.ArrayList;

public class ImagePickerConfig implements Serializable {

    // Kept as given: the stand-in picker always ticks several.
    public int mode;
    // The most images that may be ticked.
    public int limit;
    // Kept as given; the stand-in picker has no camera and no folder view.
    public boolean showCamera;
    public boolean folderMode;
    // Kept as given: images to tick when the picker opens; its caller gives none.
    public ArrayList<Image> selectedImages;
    public ImagePickerSavePath savePath;
    public ReturnMode returnMode;
    // Folder title and image title, shown above the list.
    public String folderTitle;
    public String imageTitle;
    // Theme of the picker screen.
    public int theme;
    // Text of the done button.
    public String doneButtonText;
}
