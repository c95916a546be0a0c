// Stand-in for the image picker's save-path setting; the stand-in picker takes no photos, so only
// the default is kept in the config.
package com.esafirm.imagepicker.features;

public enum ImagePickerSavePath {
    DEFAULT
}
